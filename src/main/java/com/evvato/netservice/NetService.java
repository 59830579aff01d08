/*
 * Keeps one connection to a configured server open from a background service. Connection settings
 * come from MeltevanProviderPreference and may be replaced by a DNS lookup and an HTTP redirect
 * lookup before they are handed to a Data_ProcessorImpl, which calls back into this service as
 * IReceiver. Bound clients send raw packets through the AIDL binder, and received packets are
 * decoded and broadcast under a permission. Each successful connection sends a handshake, and the
 * authorization result then either sends a follow-up command or drops the processor. Closed or
 * failed connections schedule openConn again on a Timer with a growing delay from ReconnectIS, and
 * processObject is held wherever processor is replaced or cleared.
 */
package com.evvato.netservice;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.evnetix.utils.ByteUtil;
import com.evnetix.utils.IPUtile;
import com.meltevan.command.packhead.ControlPackHead;
import com.meltevan.command.packhead.HandShakeCreator;
import com.meltevan.command.packhead.ProtolcolHandShake;
import com.meltevan.log.OLogger;
import com.meltevan.preference.NiisPlayerFilePath;
import com.meltevan.preference.MeltevanProviderPreference;
import com.evvato.AutoLaunch;
import com.evvato.NiisPlayerSharePreferences;
import com.evvato.filetransfer.utils.FileUtils;
import com.evvato.initnetstate.authorization.AuthorizationReceiver;
import com.evvato.initnetstate.netstate.GetServerConfigReceive;
import com.evvato.net.bean.ConnMsg;
import com.evvato.net.constant.ConnStateConstant;
import com.evvato.net.out.IReceiver;
import com.evvato.net.processor.ConnManager;
import com.evvato.net.processor.Data_ProcessorImpl;
import com.evvato.net.processor.RecvThread;
import com.evvato.netlogic.aidl.ByteArrayData;
import com.evvato.netlogic.aidl.INetServiceAidl;
import com.evvato.netservice.is.HttpIS;
import com.evvato.netservice.is.IpAndPort;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NetService extends Service implements IReceiver {

    private static final String TAG = "NetService";
    /**
     * The single binder instance handed to every client; its calls forward to sendData and to
     * processor.
     */
    private IBinder binder = new NIISNetServiceAidl();
    private Data_ProcessorImpl processor;
    /**
     * Lock held while processor is swapped or cleared in openConn, in the authorization callback
     * and in stateChange, so one thread cannot close or overwrite a processor another thread has
     * just set up.
     */
    private final Object processObject = new Object();
    private String currentIp = "";//当前服务连接的服务器地址，用于保存，以判断本次是否到另外一个服务器
    private int currentPort = 0;//当前服务连接的服务器端口，用于保存，以判断本次是否到另外一个服务器
    private String currentName = "";//当前服务连接的服务器名称，用于保存，以判断本次是否到另外一个服务器
    private OLogger instance;

    /**
     * Set once onStartCommand has launched openConn, so onBind starts a connection only when the
     * service was bound without being started.
     */
    private boolean isStart = false;
    private boolean destroyed = false;
    /**
     * Holds the one pending reconnect; it is replaced on each reconnect-worthy state and cancelled
     * on success or in onDestroy.
     */
    private Timer timer;

    //授权结果接口回调
    private AuthorizationReceiver authorizationReceiver = new AuthorizationReceiver() {
        @Override
        public void authorization(int foo) {
            // The raw result is stored under niis_author before branching, so that preference
            // always holds the last result, whichever branch runs.
            MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_author", foo + "");
            // Only a result of 4 is logged as success. It answers with a packet built by
            // HandShakeCreator with protocol 273 and command 100, sent through sendData.
            if (foo == 4) {
                Netlog.i("授权成功");
                HandShakeCreator creator = new HandShakeCreator();
                creator.setProtocol((short) 273);
                creator.setCommond((short) 100);
                try {
                    sendData(creator.paserByte());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Netlog.i("授权失败---");
                // Any other result resets closeCount, which restarts the count toward the
                // peer-server fallback in stateChange.
                closeCount=0;

                if (foo == 6) {
                    Netlog.i("授权ID冲突");
                    // mPreferences is set in onCreate only on the first-run branch, so it is
                    // fetched here if it is still null before the ID is regenerated.
                    if (mPreferences == null) {
                        mPreferences = NiisPlayerSharePreferences.getInstance(NetService.this.getApplicationContext());
                    }
                    mPreferences.refreshId();
                } else if (foo == 10) {
                    Netlog.i("名称冲突");
                }
                // Every failure ends by closing and clearing processor under the lock, so sendData
                // drops packets until openConn builds a new processor.
                synchronized (processObject) {
                    if (processor != null) {
                        processor.close();
                        processor = null;
                    }
                }
            }

        }
    };

    private ClientConfigRecieve clientConfigRecieve = new ClientConfigRecieve();
    /**
     * May stay null after onCreate when niis_ip was already set, so readers must check it first.
     */
    private NiisPlayerSharePreferences mPreferences;
    private GetServerConfigReceive configReceive = new GetServerConfigReceive();

    /**
     * Restarts AutoLaunch, initialises file paths and logging, seeds the provider preferences on
     * first run and registers the three receivers that onDestroy releases.
     */
    public void onCreate() {
        super.onCreate();
        try {
            // AutoLaunch is stopped and then started. Any exception from either call is only
            // printed, so service creation still continues.
            AutoLaunch.getInstance().stop();
            AutoLaunch.getInstance().start(NetService.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Netlog.i("固件版本:" + Build.DEVICE);
        NiisPlayerFilePath.init(NetService.this);
        Netlog.init(NetService.this);

        // An empty niis_ip marks a first run. IP, port and ID are then copied from
        // NiisPlayerSharePreferences into the provider preferences.
        if (MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_ip").equals("")) {
            mPreferences = NiisPlayerSharePreferences.getInstance(getApplicationContext());
            MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_ip", mPreferences.getIP());
            MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_port", mPreferences.getPort() + "");
            MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_ID", mPreferences.getID());
            // The name is copied only when the stored one is NIIS_ANDROID or empty, so a name
            // already set by the user is kept.
            if (MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_name").equals("NIIS_ANDROID") ||
                    MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_name") == null ||
                    "".equals(MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_name"))) {
                MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_name", mPreferences.getName());
            }
        } else {
            // On later runs the stored ID is written to the SD card instead.
            NiisPlayerSharePreferences.writeIdToSdcard(MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_ID"));
        }
        // A command logger named net_CMD under the log path; it is started here and stopped in
        // onDestroy.
        instance = new OLogger(NiisPlayerFilePath.getLogPath(), "net_CMD");
        instance.start();
        authorizationReceiver.registe(NetService.this);
        configReceive.regist(this);
        clientConfigRecieve.registe(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread() {
            public void run() {
                openConn();
            }
        }.start();
        isStart = true;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Synchronized on the service, so calls from start, bind and the reconnect timer run one at a
     * time. Without an IP, a port and an ID it returns before touching processor.
     */
    private synchronized void openConn() {
        String ip = MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_ip");
        String strPort = MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_port");
        String authorId = MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_ID");
        String name = MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_name");
        if (ip == null || ip.equals("") || strPort == null || strPort.equals("") || authorId == null || authorId.equals("")) {
            Netlog.i("IP  或  端口  不合法或授权ID为空 ，断开连接，不做后续操作");
            return;
        }
        String realm_host = MeltevanProviderPreference.getMeltevanPreference(NetService.this, "realm_host");
        Log.d(TAG, "域名地址为:" + realm_host);
        // When realm_host is set and resolves, its address replaces niis_ip. A failed lookup
        // returns an empty string, and the stored IP is kept.
        if (!TextUtils.isEmpty(realm_host)) {
            String ipValue = getNetAddress(realm_host);
            if (!TextUtils.isEmpty(ipValue)) {
                Log.d(TAG, "域名返回的IP为" + ipValue);
                ip = ipValue;
            }
        }
        // strPort must hold a decimal number; the check above only rules out null and empty.
        int port = Integer.parseInt(strPort);

        String httpAddressType = "http://";
        IpAndPort link = HttpIS.link(httpAddressType + ip + ":" + port + "/player");
        if (link.port > 0) {
            ip = link.ip;
            port = link.port;
        }
        // The address actually used is saved as niis_real_ip and niis_real_port, apart from the
        // configured one.
        MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_real_ip", ip);
        MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_real_port", port + "");
        synchronized (processObject) {
            // Same IP, port and name as the last open: a processor is built only if the old one
            // was cleared by a failure or a close, and a live one is left untouched.
            if (ip.equals(currentIp) && port == currentPort && currentName.equals(name)) {
                if (processor == null) {
                    processor = new Data_ProcessorImpl();
                    processor.registerRecv(NetService.this);
                    processor.registerConnState(NetService.this);
                    processor.open(ip, port);
                }
            } else {
                // A different target: the old processor is closed only when both its ConnManager
                // and its RecvThread exist. A new processor is then always built, and the current
                // fields record the new target for the next comparison.
                if (processor != null) {
                    final ConnManager connManager = processor.getConnManager();
                    final RecvThread recvThread = processor.getRecvThread();
                    if (connManager != null && recvThread != null) {
                        processor.close();
                        processor = null;
                    }
                }
                processor = new Data_ProcessorImpl();
                processor.registerRecv(NetService.this);
                processor.registerConnState(NetService.this);
                processor.open(ip, port);
                currentIp = ip;
                currentPort = port;
                currentName = name;
            }
        }
    }

    /**
     * When the service was not started, binding alone triggers openConn on a new thread. Every
     * bind returns the same binder.
     */
    public IBinder onBind(Intent intent) {
        if (isStart == false) {
            new Thread() {
                @Override
                public void run() {
                    openConn();
                }
            }.start();
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(configReceive);
        authorizationReceiver.unRegiste();
        clientConfigRecieve.unRegiste();
        // Closing the processor reports CONN_CLOSED afterwards on its own thread; destroyed keeps
        // that from scheduling a reconnect, and cancelling the timer drops one already pending.
        destroyed = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (processor != null) {
            processor.close();
        }

        instance.stop();
        Netlog.close();
        try {
            AutoLaunch.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * AIDL stub for clients. send passes the packet bytes to sendData, and isConnect reports false
     * while no processor exists.
     */
    private class NIISNetServiceAidl extends INetServiceAidl.Stub {

        @Override
        public void send(ByteArrayData str) throws RemoteException {
            byte[] data = str.getI();
            sendData(data);
        }

        @Override
        public boolean isConnect() throws RemoteException {
            if (processor != null) {
                return processor.isConnect();
            }
            return false;
        }
    }

    /**
     * The first 18 bytes are parsed into a ControlPackHead, and the whole array then goes to
     * processor. Shorter input leaves the rest of head zero, because ByteArrayInputStream.read
     * copies only what is there. With no processor the packet is dropped without error.
     */
    private void sendData(byte[] data) {
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        byte[] head = new byte[18];
        is.read(head, 0, 18);
        ControlPackHead controlPackHead = new ControlPackHead();
        controlPackHead.initHandShake(head);
        if (processor != null) {
            processor.send(data, this);
        }
    }

    @Override
    public void dealBackData(String sessionid, byte[] pac) {
        //将解析后的命令广播出去
        Intent returnIntent = null;
        returnIntent = CommondAnalyse.analyse(pac, null);
        this.sendBroadcast(returnIntent, "com.permission.MyBroadcast");
    }

    @Override
    public void sendState(String name, int state, byte[] send) {

    }

    /**
     * Reset only in the authorization failure path, so once it reaches 5, every further close of
     * CONN_CLOSED or CONN_EXCEPTION repeats the fallback below.
     */
    int closeCount=0;

    @Override
    public void stateChange(String name, int state, Object object) {
        Log.d(TAG, "stateChange: 连接情况state = "+state);
        // A connection or reconnection starts the handshake here and cancels any pending reconnect
        // further down.
        if (state == ConnStateConstant.CONN_SUCCESS || state == ConnStateConstant.RECONN_SUCCESS) {
            sendProtocolHandShake();
        }

        int retryCount = 0;
        int waitTime = 0;
        if (object != null && object instanceof ConnMsg) {
            retryCount = ((ConnMsg) object).getReCount();
            waitTime = ((ConnMsg) object).getWaitTime();
        }
        Intent intent = new Intent("CMD_STATE_ACTION");
        intent.putExtra("state", state);
        intent.putExtra("reCount", retryCount);
        intent.putExtra("waitTime", waitTime);
        sendBroadcast(intent, "com.permission.MyBroadcast");
        // From the fifth close or exception on, niis_ip and niis_port are overwritten with
        // peerServerIp and peerServerPort when both are set. This does not reconnect by itself;
        // the next openConn reads the new values. CONN_EXCEPTION counts here but does not schedule
        // a reconnect below.
        if (state == ConnStateConstant.CONN_CLOSED || state == ConnStateConstant.CONN_EXCEPTION) {
            closeCount++;
            Log.d(TAG, "stateChange: closeCount = "+closeCount);
            if (closeCount >= 5) {
                Log.d(TAG, "stateChange: 已经连续关闭5次");
                String peerServerIp = MeltevanProviderPreference.getMeltevanPreference(NetService.this, "peerServerIp");
                String peerServerPort = MeltevanProviderPreference.getMeltevanPreference(NetService.this, "peerServerPort");
                if (!TextUtils.isEmpty(peerServerIp) && !TextUtils.isEmpty(peerServerPort)) {
                    Log.i(TAG, "stateChange: 重新设置回原先IP跟端口，方便认证");
                    MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_ip", peerServerIp);
                    MeltevanProviderPreference.setMeltevanPreference(NetService.this, "niis_port", peerServerPort);
                }
            }
        }
        // CONN_CLOSED both counts toward the fallback and schedules a reconnect. The previous timer
        // is cancelled so that only one reconnect is ever pending.
        if ((state == ConnStateConstant.RECONN_EXCEPTION || state == ConnStateConstant.CONN_CLOSED
                || state == ConnStateConstant.RECV_DATA_OVER_MAX_EXCEPTION) && !destroyed) {
            synchronized (processObject) {
                // A processor that openConn has already replaced reports its CONN_CLOSED late and
                // must neither close the new one nor schedule a reconnect.
                if (processor != null && !processor.getID().equals(name)) {
                    return;
                }
                if (processor != null) {
                    processor.close();
                    processor = null;
                }
            }
            // ReconnectIS grows the delay by 4000 ms per call up to 40000 ms. For example, the
            // third failure in a row waits 12000 ms.
            int reconnectIS = ReconnectIS.getNextTimeConnect();
            Netlog.i("IS 下次访问时间 " + reconnectIS);
            if (timer != null) {
                timer.cancel();
            }
            // The task runs openConn on the Timer's own thread. openConn's synchronized keeps it
            // from overlapping a start or a bind.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    openConn();
                }
            }, reconnectIS);
        } else if (state == ConnStateConstant.CONN_SUCCESS || state == ConnStateConstant.RECONN_SUCCESS) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Builds the handshake and sends it. The ProtolcolHandShake bytes come first, then the
     * version, the used-storage percent and the total storage bytes, each a NUL-terminated GBK
     * string, appended in that order.
     */
    private void sendProtocolHandShake() {
        ProtolcolHandShake shake = new ProtolcolHandShake();
        shake.setTypeID(0);
        shake.setChID(MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_ID"));
        // getMacBytes places the six MAC bytes at indexes 2 to 7 of an 8-byte array, and ByteUtil
        // turns that array into the long sent.
        long mac = ByteUtil.bytes2Long(getMacBytes(MacUtil.getMacAdress(getApplicationContext())));
        shake.setMac(mac);
        Netlog.i("mac：" + mac);
        shake.setNetByteOrderLocalIP(IPUtile.getIpAddressInt(this));
        shake.setAutoUploadStatLog('1');
        // redirect_url is queried for the external IP; when it is empty, getNetIp falls back to
        // its fixed service.
        String ip = MeltevanProviderPreference.getMeltevanPreference(getApplicationContext(), "redirect_url");
        String netIp = getNetIp(ip);
        Netlog.i("外网IP：" + netIp);
        shake.setNetByteOrderRedirectIP(IPUtile.strToIntForIP(netIp));
        shake.setHostByteOrderRedirectPort((short) 3256);
        String name = MeltevanProviderPreference.getMeltevanPreference(NetService.this, "niis_name");
        // Pads the name with NUL characters to 63 characters. A 10-character name, for example,
        // gets 53 zero bytes.
        shake.setName(name + new String(new byte[63 - name.length()]));
        HandShakeCreator creator = new HandShakeCreator();
        creator.setProtocol((short) 273);
        creator.setCommond((short) 1);
        creator.addParams(shake.initByte());
        String versionName = FileUtils.getSoftwareVersion(this) + '\0';
        try {
            creator.addParams(versionName.getBytes("GBK"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        List<String> listpath = new ArrayList<String>();
        // Above API 24 the paths are the primary external storage plus any readable SD volume. At
        // 24 and below they come from parsing the mount table.
        if (Build.VERSION.SDK_INT > 24) {
            listpath.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            String sdCardPath = getSdCardPath();
            if (!sdCardPath.equals("")) {
                listpath.add(sdCardPath);
            }
        } else {
            listpath = getAppRootOfSdCardRemovable();
        }
        long lTotalMem = 0;
        long lAvailMem = 0;
        long rate;
        long blockSize = 0;
        long blockCount = 0;
        long availCount = 0;
        // Each path adds block count times block size to the total, and available blocks times
        // block size to the free space.
        for (int i = 0; i < listpath.size(); i++) {
            Log.i(TAG, "sendProtocolHandShake: path " + listpath.size() + " list.get(" + i + ")=" + listpath.get(i));
            StatFs sf = new StatFs(listpath.get(i));
            blockCount = sf.getBlockCount();
            blockSize = sf.getBlockSize();
            availCount = sf.getAvailableBlocks();
            lTotalMem += blockCount * blockSize;
            lAvailMem += availCount * blockSize;
        }
        // The sizes are summed over all paths. For example, 1000 total and 250 available bytes
        // give (750 * 100) / 1000 = 75; with no storage found the rate is 0.
        rate = lTotalMem == 0 ? 0 : (lTotalMem - lAvailMem) * 100 / lTotalMem;
        Netlog.i("内存：" + lTotalMem + " 已用占比：" + rate);
        try {
            creator.addParams((String.valueOf(rate) + '\0').getBytes("GBK"));
            creator.addParams((String.valueOf(lTotalMem) + '\0').getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            Netlog.i("发送授权握手包");
            byte[] shakeByte = creator.paserByte();
            sendData(shakeByte);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统的SD卡的路径
     */
    public String getSdCardPath() {
        // Uses reflection on the hidden VolumeInfo class. It returns the path of the first volume
        // whose type is 0 and that is mounted readable, or "" when none is found or any reflective
        // call fails.
        StorageManager mStorageManager = getSystemService(StorageManager.class);
        try {
            Class<?> mVolumeInfo = Class.forName("android.os.storage.VolumeInfo");
            Method getVolumes = mStorageManager.getClass().getMethod("getVolumes");
            Method getType = mVolumeInfo.getMethod("getType");
            Method isReadable = mVolumeInfo.getMethod("isMountedReadable");
            Method getPath = mVolumeInfo.getMethod("getPath");
            List mListVolumeinfo = (List) getVolumes.invoke(mStorageManager);

            android.util.Log.d("getSdCardPath", "mListVolumeinfo.size=" + mListVolumeinfo.size());
            for (int i = 0; i < mListVolumeinfo.size(); i++) {
                int mType = (Integer) getType.invoke(mListVolumeinfo.get(i));
                android.util.Log.d("getSdCardPath", "mType=" + mType);
                if (mType == 0) {
                    boolean misMount = (Boolean) isReadable.invoke(mListVolumeinfo.get(i));
                    android.util.Log.d("getSdCardPath", "misMount=" + misMount);
                    if (misMount) {
                        File pathFile = (File) getPath.invoke(mListVolumeinfo.get(i));
                        if (pathFile != null) {
                            String path = pathFile.getAbsolutePath();
                            android.util.Log.d("getSdCardPath", "path=" + path);
                            return path;
                        }
                    }

                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * 获取可以写的sdcard的路径
     */
    public List<String> getAppRootOfSdCardRemovable() {
        // Collects the primary external directory when it is mounted and writable, then scans the
        // output of mount. For example, "/dev/block/vold/179:1 /mnt/sdcard2 vfat rw" matches
        // "fat", and /mnt/sdcard2 is added if it is a writable directory and differs from the
        // primary directory.
        List<String> listpath = new ArrayList<String>();
        String emmcState = Environment.getExternalStorageState();
        File emmcFile = Environment.getExternalStorageDirectory();
        if (emmcState.equals(Environment.MEDIA_MOUNTED)) {
            if (emmcFile.exists() && emmcFile.isDirectory() && emmcFile.canWrite()) {
                listpath.add(emmcFile.getAbsolutePath());
            }
        }
        try {
            Process process = Runtime.getRuntime().exec("mount");
            InputStream ins = process.getInputStream();
            InputStreamReader inst = new InputStreamReader(ins);
            java.io.BufferedReader bufferedReader = new java.io.BufferedReader(inst);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                if ((line.contains("fat") || (line.contains("fuse") || line.contains("storage")))
                        && !line.contains("secure")
                        && !line.contains("asec")
                        && !line.contains("firmware")
                        && !line.contains("shell")
                        && !line.contains("obb")
                        && !line.contains("legacy")
                        && !line.contains("data")) {
                    String[] info = line.split(" ");
                    // A line needs at least two space-separated fields, because the mount point is
                    // taken from the second one.
                    if (1 >= info.length) {
                        continue;
                    }
                    String path = info[1];
                    if (!path.contains("/")) {
                        continue;
                    } else if (!path.contains("data") && !path.contains("Data")) {
                        File usbFile = new File(path);
                        if (usbFile.exists() && usbFile.isDirectory() && usbFile.canWrite()) {
                            if (!path.equals(emmcFile.getAbsolutePath())) {
                                listpath.add(path);
                            }
                        }
                    } else {
                        continue;
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listpath;
    }


    /**
     * Writes the value big-endian through DataOutputStream, always giving 8 bytes with the most
     * significant first.
     */
    public byte[] longToByteArray(long uuid) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeLong(uuid);
        byte[] data = baos.toByteArray();
        return data;
    }

    /**
     * Little-endian: the lowest byte comes first. For example, 0x0102 gives {0x02, 0x01, 0, 0, 0,
     * 0, 0, 0}.
     */
    public byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(temp & 0xff).byteValue();//将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }


    /**
     * An empty url falls back to a fixed public lookup service. The "cip" field is read from the
     * first {...} in the body. The method returns "" on a non-200 response or an I/O error, but
     * null if the body was read and held no {...} or its JSON failed to parse, because line ends
     * as null.
     */
    public static String getNetIp(String url) {
        URL infoUrl = null;
        InputStream inStream = null;
        String line = "";
        boolean isEmpty = TextUtils.isEmpty(url);
        try {
            url = isEmpty ? "http://pv.sohu.com/cityjson?ie=utf-8" : url;
            infoUrl = new URL(url);
            URLConnection connection = infoUrl.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                while ((line = reader.readLine()) != null)
                    strber.append(line + "\n");
                inStream.close();
                int start = strber.indexOf("{"), end = strber.indexOf("}");
                String jsonstr = start >= 0 && end > start ? strber.substring(start, end + 1) : null;
                if (jsonstr != null) {
                    try {
                        JSONObject jsondata = new JSONObject(jsonstr);
                        // optString returns an empty string when the JSON has no cip field.
                        return jsondata.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }


    /**
     * 把string类型mac地址转换成byte数组
     */
    public byte[] getMacBytes(String mac) {
        byte[] device2 = new byte[8];
        for (int i = 0; i < device2.length; i++) {
            device2[i] = 0;
        }
        if (mac == null) {
            return device2;
        }
        String[] split = mac.split(":");
        for (int i = 0; i < split.length; i++) {
            String w = split[i];
            byte w1 = (byte) Integer.parseInt(w, 16);
            device2[i + 2] = w1;
        }
        return device2;
    }


    /**
     * 获取指定域名的IP地址
     *
     * @param hostName
     * @return 如果返回空字符串（eg:""），则说明解析错误
     */
    public static String getNetAddress(String hostName) {
        try {
            InetAddress address = InetAddress.getByName(hostName);
            String ip = address.getHostAddress();
            return ip;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "";
    }


}
