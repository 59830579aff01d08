/*
 * A bound Android service that hands out network connection objects to clients over AIDL.
 * newInstance either shares one non-persistent connection per ip and port, or opens a new
 * persistent connection on each call. Three synchronized maps track connection id to
 * BinderMessage, ip:port key to id, and id to reference count. Each connection's Receiver turns
 * incoming packets into broadcasts through CommondAnalyse and reports link state as
 * "CMD_STATE_ACTION.<id>" broadcasts, both sent under the MyBroadcast permission. Calling closed
 * lowers the count, and the last holder closes the connection and removes all three map entries.
 */
package com.evvato.netservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meltevan.command.packhead.ControlPackHead;
import com.meltevan.log.OLogger;
import com.meltevan.preference.NiisPlayerFilePath;
import com.evvato.net.bean.ConnMsg;
import com.evvato.net.constant.SendStateConstant;
import com.evvato.net.out.IReceiver;
import com.evvato.net.processor.Data_ProcessorImpl;
import com.evvato.net.processor.IData_Processor;
import com.evvato.netlogic.aidl.ByteArrayData;
import com.evvato.netlogic.aidl.IMultNetServiceAidl;
import com.evvato.netlogic.aidl.INetObjAidl;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultNetService extends Service
{
    /**
     * Maps a connection id to the client object plus the ip, port and persistence it was created
     * with.
     */
    private Map<String, BinderMessage> connID2IBinder = Collections.synchronizedMap(new LinkedHashMap<String, BinderMessage>());
    
    /**
     * Maps an IpPortUtil key to the connection id, and getBinder uses it to find a connection it
     * can share.
     */
    private Map<String, String> ipPort2connID = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    
    /**
     * Counts how many callers hold each connection id; closed releases the connection only when
     * the count is 1 or lower.
     */
    private Map<String, ReferenceNum> id2ReferenceNum = Collections.synchronizedMap(new LinkedHashMap<String, ReferenceNum>());
    
    /**
     * Lock shared by every connection, so registering and opening happen one connection at a time.
     */
    private Object processObject = new Object();
    
    private static final String SPLIT = ":";
    
    /**
     * Log writer that starts in onCreate and stops in onDestroy.
     */
    private OLogger instance;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // NiisPlayerFilePath must be initialised before getLogPath is read on the next line.
        NiisPlayerFilePath.init(this);
        instance = new OLogger(NiisPlayerFilePath.getLogPath(), "net_CMD_new");
        instance.start();
        Log.i("", "onCreate netService_new");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public IBinder onBind(Intent arg0)
    {
        Log.i("fuck", "IBinder onBind");
        return new NIISNetServiceAidl();
    }
    
    private class NIISNetServiceAidl extends IMultNetServiceAidl.Stub
    {
        /**
         * An ip that is null or empty, or a port of 0 or less, gives null and opens no connection.
         */
        @Override
        public INetObjAidl newInstance(String ip, int port, boolean persistence) throws RemoteException
        {
            if (ip != null && !"".equals(ip) && port > 0)
            {
                if (!persistence)
                {
                    return getBinder(ip, port, persistence);
                }
                else
                {
                    INetObjAidlImpl client = new INetObjAidlImpl();
                    client.connect(ip, port);
                    init(client.getId(), client, ip, port, persistence);
                    return client;
                }
            }
            else
            {
                return null;
            }
        }
        
        // Non-persistent connections to the same ip and port share one instance
        private synchronized INetObjAidl getBinder(String ip, int port, boolean persistence)
        {
            String ipPort = IpPortUtil.makeKey(ip, port);
            String connid = ipPort2connID.get(ipPort);
            BinderMessage binderMessage = connID2IBinder.get(connid);
            if (binderMessage == null)
            {
                INetObjAidlImpl client = new INetObjAidlImpl();
                client.connect(ip, port);
                try
                {
                    // getId declares RemoteException, so the call must be wrapped here.
                    init(client.getId(), client, ip, port, persistence);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                return client;
            }
            else
            {
                ReferenceNum referenceNum = id2ReferenceNum.get(connid);
                referenceNum.add();
                id2ReferenceNum.put(connid, referenceNum);
                return binderMessage.getInstance();
            }
        }
        
    }
    
    /**
     * Records the id under its ip:port key and its BinderMessage, then raises the id's reference
     * count, or starts a new count at 1.
     */
    private void init(String ID, INetObjAidlImpl client, String ip, int port, boolean persistence)
    {
        ipPort2connID.put(IpPortUtil.makeKey(ip, port), ID);
        connID2IBinder.put(ID, new BinderMessage(client, ip, port, persistence));
        ReferenceNum reference = id2ReferenceNum.get(ID);
        if (reference != null)
        {
            reference.add();
            id2ReferenceNum.put(ID, reference);
        }
        else
        {
            reference = new ReferenceNum();
            reference.add();
            id2ReferenceNum.put(ID, reference);
        }
        
    }
    
    @Override
    public void onDestroy()
    {
        System.out.println("onDestroy netService");
        instance.stop();
        
        super.onDestroy();
    }
    
    /**
     * Each instance owns one Data_ProcessorImpl and a Receiver bound to that processor's id.
     */
    class INetObjAidlImpl extends INetObjAidl.Stub
    {
        private Data_ProcessorImpl processor;
        
        private IReceiver receiver;
        
        public INetObjAidlImpl()
        {
            create();
        }
        
        private void create()
        {
            processor = new Data_ProcessorImpl();
            receiver = new Receiver(processor.getID());
            
        }
        
        @Override
        public String getId() throws RemoteException
        {
            return processor.getID();
        }
        
        /**
         * The receiver is registered for both data and connection state before open is called, and
         * all of it runs under processObject.
         */
        private String connect(String ip, int port)
        {
            synchronized (processObject)
            {
                processor.registerRecv(receiver);
                processor.registerConnState(receiver);
                processor.open(ip, port);
                Log.i("fuck", "processor.open  ");
            }
            return processor.getID();
        }
        
        @Override
        public boolean send(ByteArrayData info) throws RemoteException
        {
            byte[] data = info.getI();
            if (processor != null && receiver != null)
            {
                return sendData(processor, receiver, data);
            }
            else
            {
                return false;
            }
        }
        
        @Override
        public boolean isConnect() throws RemoteException
        {
            if (processor != null)
            {
                return processor.isConnect();
            }
            else
            {
                return false;
            }
        }
        
        /**
         * If two callers share a connection, the count is 2: the first closed lowers it to 1, and
         * the second closes and releases it. An id with no count entry is ignored.
         */
        @Override
        public synchronized void closed() throws RemoteException
        {
            ReferenceNum referenceNum = id2ReferenceNum.get(processor.getID());
            if (referenceNum != null)
            {
                if (referenceNum.getResult() <= 1)
                {
                    release(processor);
                }
                else
                {
                    referenceNum.reduce();
                    id2ReferenceNum.put(processor.getID(), referenceNum);
                }
            }
        }
        
        /**
         * Closes the socket processor and removes its id from all three maps, including the
         * ip:port key recorded in its BinderMessage.
         */
        private void release(IData_Processor processor)
        {
            if (processor != null)
            {
                processor.close();
                id2ReferenceNum.remove(processor.getID());
                BinderMessage binderMessage = connID2IBinder.remove(processor.getID());
                if (binderMessage != null)
                {
                    ipPort2connID.remove(IpPortUtil.makeKey(binderMessage.getIp(), binderMessage.getPort()));
                }
            }
        }
        
        @Override
        public String getRemoteAddress() throws RemoteException
        {
            if (processor != null)
            {
                // The result is "hostAddress:port", joined with SPLIT, or null when no remote
                // address is known.
                InetSocketAddress address = (InetSocketAddress)processor.getRemoteAddress();
                if (address != null)
                {
                    return address.getAddress().getHostAddress() + SPLIT + address.getPort();
                }
            }
            return null;
            
        }
        
    }
    
    /**
     * Uses the connection id given at construction for both the action of incoming packets and the
     * action of state broadcasts.
     */
    private class Receiver implements IReceiver
    {
        private String ID;
        
        public Receiver(String ID)
        {
            this.ID = ID;
        }
        
        @Override
        public void sendState(String id, int state, byte[] send)
        {
            // Only a failed send is logged; the payload is decoded as GBK.
            if (state == SendStateConstant.SEND_EXCIPTION)
            {
                String mes;
                try
                {
                    mes = new String(send, "gbk");
                    Log.d("testNet", mes + "发送失败");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                
            }
            
        }
        
        @Override
        public void dealBackData(String id, byte[] data)
        {
            Intent intent = CommondAnalyse.analyse(data, ID);
            
            Log.d("", "收到服务端信息后发送分发给其他模块");
            
            sendBroadcast(intent, Manifest.permission.MyBroadcast);
            
            String action = intent.getAction();
            Log.d("", action);
            StringBuffer result = new StringBuffer();
            result.append("recive").append("\n");
            result.append("Context: " + intent.getIntExtra("Context", 0)).append("\n");
            result.append("Protocol:" + intent.getShortExtra("Protocol", (short)0)).append("\n");
            result.append("Command:" + intent.getShortExtra("Command", (short)0)).append("\n");
            result.append("ParamCount: " + intent.getShortExtra("ParamCount", (short)0)).append("\n");
            result.append("DataSize: " + intent.getIntExtra("DataSize", 0)).append("\n");
            result.append("iReturn: " + intent.getIntExtra("iReturn", 0)).append("\n");
            testIntent(result.toString());
            
        }
        
        @Override
        public void stateChange(String id, int state, Object send)
        {
            notifyState(state, send);
        }
        
        /**
         * reCount and waitTime stay 0 unless the state object is a ConnMsg.
         */
        private void notifyState(int state, Object obj)
        {
            Log.d("", "网络底层连接状态上报   " + state);
            int reCount = 0;
            int waitTime = 0;
            if (obj != null)
            {
                if (obj instanceof ConnMsg)
                {
                    ConnMsg info = (ConnMsg)obj;
                    
                    reCount = info.getReCount();
                    
                    waitTime = info.getWaitTime();
                }
            }
            Intent intent = new Intent("CMD_STATE_ACTION." + ID);
            intent.putExtra("state", state);
            intent.putExtra("reCount", reCount);
            intent.putExtra("waitTime", waitTime);
            sendBroadcast(intent, Manifest.permission.MyBroadcast);
            Log.i("", "IS state " + state + " reCount:" + reCount + " waitTime" + waitTime);
        }
    }
    
    private void testIntent(String value)
    {
    }
    
    /**
     * The 18-byte head is decoded only for logging; the whole data array, head included, is handed
     * to the processor.
     */
    private boolean sendData(IData_Processor processor, IReceiver receiver, byte[] data)
    {
        ByteArrayInputStream ins = new ByteArrayInputStream(data);
        byte[] headBytes;
        int length = 18;
        headBytes = new byte[length];
        ins.read(headBytes, 0, length);
        ControlPackHead head = new ControlPackHead();
        head.initHandShake(headBytes);
        
        Log.d("test",
              "command " + head.getCommand() + " dataSize " + head.getDataSize() + " paramCount " + head.getParamCount() + " protocol " + head.getProtocol() 
              + " ptrContext " + head.getPtrContext() + " return1 "+ head.getReturn() + "send before");
        
        if (processor != null)
        {
            return processor.send(data, receiver);
        }
        else
        {
            return false;
        }
    }
    
}
