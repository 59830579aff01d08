/*
 * Connects to one server and, on failure, retries by recursion rather than a loop. Each failed
 * reConn attempt reports its state, waits a back-off of reConnCount × 4,000 ms capped at 100,000
 * ms, and calls itself again, so every failure adds a nested call. On success it starts a new
 * SendThread, turns receiving back on, puts the handshake at the head of the send queue, sends a
 * heartbeat and reports RECONN_SUCCESS. Retries stop only on success, an unknown host, or the
 * processor's exit flag.
 */
package com.evvato.net.processor;

import android.util.Log;

import com.evvato.net.bean.ConnMsg;
import com.evvato.net.bean.SendMsg;
import com.evvato.net.constant.ConnStateConstant;
import com.evvato.net.connectpackshake.ConnectPackShake;
import com.evvato.net.out.IReceiver;
import com.evvato.net.parser.IData_Parser;

import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 
 * 对socket进行处理的类
 *
 */
public class ConnManager_ {

	private IData_Parser parser = null;  //数据处理类
	private String ip;  //服务器ip
	private int port;  //服务器监听连接端口
	private LinkedBlockingDeque<SendMsg> sendList;  //发送队列
	private RecvThread recvThread;
	private int reConnCount;  //重连次数
	private int interval = 4000;//重连等待时间的递增间隔(毫秒)
	private int maxWaitTime = 100000;// 重连最大值(毫秒)
	private int currentWaitTime = 0;// 当前代码等待时间(毫秒)
	private int timeout = 4000;
	private Data_ProcessorImpl processor;
	private SendThread sendThread;
	/**
	 * 构造方法
	 * @param ip 服务器ip
	 * @param port 服务器监听连接端口
	 * @param processor 数据处理器
	 */
	public ConnManager_(String ip, int port, IData_Processor processor) {
		this.ip = ip;
		this.port = port;
		this.processor = (Data_ProcessorImpl) processor;
		parser = this.processor.getParser();
		this.sendList = this.processor.getRegisterSend();
		timeout = getTimeout();
	}

	/**
	 * The timeout parameter is passed through, and reConn always supplies the value read from the
	 * processor in the constructor.
	 */
	synchronized int conn(int timeout)throws UnknownHostException {
		int conn = parser.conn(ip, port,timeout);
		// The thread references are taken before the outcome is known, so closeNotNotify can reach
		// the receive thread on failure.
		recvThread = this.processor.getRecvThread();
		sendThread = this.processor.getSendThread();
		if (conn == 1) {
			reConnCount = 0; // 表示链接成功,重连次数归0
			currentWaitTime = 0; //每次从重新连接开始,更新时间
		} else {
			Log.i("Data_TransceiverImpl", "连接出现异常,关闭连接");
			closeNotNotify();
		}
		return conn;
	}

	synchronized void reConn(IReceiver receiver) {
		reConnCount++;
		Log.d("", "重连中.....重连次数----"+reConnCount);
		receiver.stateChange(processor.getID(), ConnStateConstant.RECONNECTING, new ConnMsg(reConnCount, 0));
		// For example, the third attempt gives 12,000 ms, and the twenty-fifth and later are
		// capped at 100,000 ms.
		currentWaitTime = reConnCount * interval;
		try {
			if (currentWaitTime>=maxWaitTime) {
			 currentWaitTime=maxWaitTime;
			}

			//添加时间显示
			long startTime = System.currentTimeMillis();
			Log.d("",startTime+"---------startTime-----------------"+currentWaitTime+"     currentWaitTime ");
			// The first attempt runs at once, and the back-off applies only after a failure.
			int conn = conn(timeout);
			long endTime = System.currentTimeMillis();
			Log.d("",endTime+"============endTime================");
			long runTime = endTime-startTime;
			Log.d("",runTime+"--------------runTime---------------");
			if (conn == -1) {  //重连失败
				ConnMsg msg = new ConnMsg();
				msg.setReCount(reConnCount);
				msg.setWaitTime(currentWaitTime);
				receiver.stateChange(processor.getID(), ConnStateConstant.RECONN_EXCEPTION, msg); //回调当前重连状态
				Log.d("", "重连失败 ,等待时间"+currentWaitTime/1000+"秒后开始重连");

				if (processor.isExitFlag()) {
					System.out.println("没wait--就出来 了----------------");
					return;
				}

				System.out.println(System.currentTimeMillis()+"-------------------waitTime之前");
				try {
					// wait releases the monitor, so close() can run meanwhile, and its notify
					// wakes this wait early. That alone does not stop retries; only the exit flag
					// checked next does.
					wait(currentWaitTime);
				} catch (InterruptedException e) {
					reConn(receiver);
					e.printStackTrace();
				}
				System.out.println(System.currentTimeMillis()+"-------------------waitTime之后");
				//等待的时候也有判定一次
				if (processor.isExitFlag()) {
					return;
				}

				reConn(receiver);


			} else {
				Log.d("", "重连成功");
				// A new SendThread is created and started on every success, and it draws from the
				// same sendList.
				sendThread = new SendThread(sendList, receiver, processor);
				sendThread.start();
				Log.d("", "发线程启动");
				recvThread.setRecvFlag(true);
				Log.d("", "收的标志位已设置");
				reConnCount = 0; // 表示链接成功,重连次数归0
				// addFirst puts the handshake ahead of any messages queued while disconnected.
				sendList.addFirst(new SendMsg(ConnectPackShake.sendConnectPackShake(), null)); //这个发送包是连接成功后自动发送的  , append 在发线程中无需设置，所以这里统一为null
				recvThread.updateHeartTime();  //更新心跳时间标记为最新 ,方便接收中的判断
				recvThread.sendHeartbeat(); //发送一个心跳包，测试是否真的连接成功
				receiver.stateChange(processor.getID(), ConnStateConstant.RECONN_SUCCESS, null);
			}
		} catch (UnknownHostException e) { //重连ip，或port端口号不正确
			Log.i("", "ip或端口号不正确,正在关闭连接");
			receiver.stateChange(processor.getID(), ConnStateConstant.UNKNOWN_HOST_EXCEPTION, null);
			// close() here clears the queue without reporting anything to the messages' senders.
			close();
			Log.d("", "连接已关闭");
			receiver.stateChange(processor.getID(), ConnStateConstant.CONN_CLOSED, null);
			e.printStackTrace();
		}
		
	}
	
	synchronized void close(){
		// Wakes a reConn thread waiting on this object once this method returns. recvThread must
		// already be set by conn.
		notify();
		recvThread.closeTimer();
		parser.close();
		processor.getRegisterSend().clear();
	}
	
	synchronized void closeNotNotify(){
		recvThread.closeTimer();
		parser.close();
		processor.getRegisterSend().clear(); //连接出现异常也清除已发送的数据
	}
	
	
	public int getTimeout() {
		if (processor!=null) {
			return processor.getTimeout();
		}
		return timeout;
	}
}
