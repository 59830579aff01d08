/*
 * Wraps one blocking TCP client socket: conn opens it and takes its streams, send and recv do
 * whole-buffer blocking I/O on them, and close tears it down. Each method reports 1 for success
 * and -1 for failure, and every failure path clears successFlag. This class only ever sets
 * successFlag to false, so connectIsSuccess turns true only after a caller calls
 * setSuccessFlag(true). conn and close share the instance monitor, while send and recv take no
 * lock.
 */
package com.evvato.net.data;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class Data_TransceiverImpl implements IData_Transceiver {
	private Socket clientSocket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private int connCount = 0;
	private int successConnNum=0;
	/**
	 * A separate lock for successFlag, so reading or setting it never waits on a conn that holds
	 * the instance monitor while connecting.
	 */
	private Object obj = new Object();
	private boolean successFlag = false;


	/**
	 * 创建客户端socket 并打开输出输入流
	 */
	@Override
	public synchronized int conn(String hostAddress, int port, int timeOut)
			throws UnknownHostException {
		try {
			connCount++;
			Log.i("Data_TransceiverImpl","开始连接 " + hostAddress + " port " + port + "  连接总数 "
					+ connCount);
			clientSocket = new Socket();
			Log.i("Data_TransceiverImpl", "连接中....");
			
			// Blocks up to timeOut milliseconds; 0 waits without limit. An unresolved host
			// surfaces here as UnknownHostException, which the IOException catch takes, so it ends
			// as -1 instead of leaving the method.
			clientSocket.connect(
					new InetSocketAddress(hostAddress, port), timeOut);

			
			in = clientSocket.getInputStream();
			out = clientSocket.getOutputStream();
			successConnNum++;
			Log.i("Data_TransceiverImpl",
					"客户端socket创建成功   " + hostAddress+ " port " + port+ "  时间  "+ System.currentTimeMillis() + "  连接成功数 "
							+ successConnNum);
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			close();
			setSuccessFlag(false);
			return -1;
		}
	}

	/**
	 * 发包
	 */
	@Override
	public int send(byte[] buf, int len) {
		try {
			if (clientSocket != null && socketIsConnect()) {
				Log.d("Data_TransceiverImpl"," befort  write  线程id "+ Thread.currentThread().getId());
				
				try{
					Log.d("Data_TransceiverImpl", "发包时的host="+clientSocket.getInetAddress().getHostAddress());
					
				}catch(Exception e){
					e.printStackTrace();
				}
				// Writes all of buf; len is not used, so callers set the size through the array
				// length.
				out.write(buf);
				
				Log.d("Data_TransceiverImpl", buf.length + "      ----- -----     发包完成          "
						+ System.currentTimeMillis()+"  线程id "+ Thread.currentThread().getId());
				return 1;
			} else {
				Log.i("testNet", "clientSocket 为空 send"	+ System.currentTimeMillis());
				setSuccessFlag(false);
				return -1;
			}
		} catch (SocketException e) {
			e.printStackTrace();
			Log.i("Data_TransceiverImpl",
					"发包时---socketException!"	+ System.currentTimeMillis());
			if (clientSocket != null) {
				Log.i("", " close  " + clientSocket.isClosed() + "  connect"
						+ clientSocket.isConnected());
			}
			setSuccessFlag(false);
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			setSuccessFlag(false);
			return -1;
		}
	}

	/**
	 * 收包 阻塞 每次读len个字节,直到读够len个字节 存入buf中
	 */
	@Override
	public int recv(byte[] buf, int len) {
		try {
			if (clientSocket != null && socketIsConnect()) {
				Log.i("Data_TransceiverImpl", "before recv  线程id "+ Thread.currentThread().getId());
				try{
					Log.i("Data_TransceiverImpl", "收包时的host="+clientSocket.getInetAddress().getHostAddress());
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				int result = 0;
				int lengthRemain = len;
				// Loops because one read may return fewer bytes than asked. For len 8, a first
				// read of 5 leaves lengthRemain 3, and the next read fills offsets 5 to 7. buf
				// must hold at least len bytes; len 0 returns 1 without reading. No read timeout
				// is set in this class, so a silent peer blocks here.
				while (lengthRemain > 0) {
					result = in.read(buf, len - lengthRemain,lengthRemain);
					
					switch (result) {
					// -1 means the peer closed its side, so any partial data already in buf is
					// abandoned.
					case -1:
						Log.i("testNet", "in.read返回了-1 " + System.currentTimeMillis());
						setSuccessFlag(false);
						return -1;
					default:
						lengthRemain -= result;
						continue;
					}
				}
				Log.i("Data_TransceiverImpl", buf.length + "       ------------     收包完成          "
						+ System.currentTimeMillis()+"  线程id "+ Thread.currentThread().getId());
				return 1;
			} else {
				Log.i("testNet", "clientSocket recv 为空"
						+ System.currentTimeMillis());
				setSuccessFlag(false);
				return -1;
			}
		} catch (SocketException e) {
			e.printStackTrace();
			Log.i("Data_TransceiverImpl", "收包时   socketException!"
					+ (System.currentTimeMillis()));  
			Log.i("jjjjjjjj ", "recv: "+e.toString());
			Socket socket = clientSocket;
			if (socket != null) {
				Log.i("", " close  " + socket.isClosed() + "  connect"
						+ socket.isConnected());
			}
			setSuccessFlag(false);
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			setSuccessFlag(false);
			return -1;
		}
	}

	/**
	 * 关闭客户端
	 */
	@Override
	public synchronized void close() {
		Log.i("Data_TransceiverImpl","close");
		setSuccessFlag(false);
		if (clientSocket != null) {
			try {
				// Closing the socket also closes in and out. If close throws, clientSocket stays
				// set.
				clientSocket.close();
				clientSocket = null;
			} catch (IOException e) {

				e.printStackTrace();

			}
		}
	}
	
	public boolean socketIsConnect(){
		boolean result=false;
		Socket socket=clientSocket;
		if(socket!=null){
			result=socket.isConnected();
			if(result){
				// isConnected stays true after a socket is closed, so isClosed must also be
				// checked.
				if(socket.isClosed()){
					result=false;
				}
			}
		}
		return result;
	}

	public boolean connectIsSuccess() {
		if (clientSocket == null || !isSuccessFlag()) {
			Log.i("状态", successFlag + "successFlagfalse");
			return false;
		}
		Log.i("状态--", successFlag + "--successFlag--");
		return true;
	}

	public boolean isSuccessFlag() {
		synchronized (obj) {
			return successFlag;
		}
	}

	public void setSuccessFlag(boolean successFlag) {
		synchronized (obj) {
			this.successFlag = successFlag;
		}
	}

	public SocketAddress getRemoteAddress() {
		if(clientSocket!=null){
			return clientSocket.getRemoteSocketAddress();
		}else{
			return null;
		}
		
	}

}
