/*
 * Runs the connect, reconnect and close steps for one server address. It uses the parser, send
 * queue, send thread and receive thread that the processor supplies. conn makes one attempt.
 * reConn repeats attempts with a growing back-off until one succeeds, reConnflag is cleared, or
 * the processor's exit flag is set. close ends that loop and reports every queued message back to
 * its sender as failed. All three methods are synchronized on this object, and reConn's waits
 * release the monitor so close can run during them.
 */
package com.evvato.net.processor;

import android.util.Log;

import com.evvato.net.bean.ConnMsg;
import com.evvato.net.bean.SendMsg;
import com.evvato.net.constant.ConnStateConstant;
import com.evvato.net.constant.SendStateConstant;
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
public class ConnManager {
	private IData_Parser parser = null;  //数据处理类
	private String ip;  //服务器ip
	private int port;  //服务器监听连接端口
	private LinkedBlockingDeque<SendMsg> sendList;  //发送队列
	private RecvThread recvThread;
	private int reConnCount;  //重连次数
	/**
	 * The back-off for each attempt is reConnCount × interval, capped at maxWaitTime. Attempt 3
	 * waits 12,000 ms, and attempt 25 or later waits 100,000 ms.
	 */
	private int interval = 4000;//重连等待时间的递增间隔(毫秒)
	private int maxWaitTime = 100000;// 重连最大值(毫秒)
	private int currentWaitTime = 0;// 当前代码等待时间(毫秒)
	/**
	 * Only close() clears this. While it is false, reConn does nothing until setReConnflag(true)
	 * is called.
	 */
	private boolean reConnflag = true; //标记是否重连
	private int timeout = 4000;
	private Data_ProcessorImpl processor;
	private SendThread sendThread;
	/**
	 * 构造方法
	 * @param ip 服务器ip
	 * @param port 服务器监听连接端口
	 * @param processor 数据处理器
	 */
	public ConnManager(String ip, int port, IData_Processor processor) {
		this.ip = ip;
		this.port = port;
		this.processor = (Data_ProcessorImpl) processor;
		parser = this.processor.getParser();
		this.sendList = this.processor.getRegisterSend();
		// Taken from the processor. reConn's attempts use this stored value.
		timeout = getTimeout();
	}

	synchronized int conn(int timeout)throws UnknownHostException {
		Log.i("Data_TransceiverImpl", "----------------1");
		int conn = parser.conn(ip, port,timeout);
		// The thread references are refreshed on every attempt, before the outcome is known, so
		// closeNotNotify can reach the receive thread.
		recvThread = this.processor.getRecvThread();
		sendThread = this.processor.getSendThread();
		if (conn == 1) {
			reConnCount = 0; // 表示链接成功,重连次数归0
			currentWaitTime = 0;
		} else {
			Log.i("Data_TransceiverImpl", "连接出现异常,关闭连接");
			closeNotNotify();
		}
		return conn;
	}

	synchronized void reConn(IReceiver receiver) {
		while (reConnflag) {
			reConnCount++;
			Log.i("Data_TransceiverImpl", "重连中.....重连次数----"+reConnCount);
			receiver.stateChange(processor.getID(), ConnStateConstant.RECONNECTING, new ConnMsg(reConnCount, 0));
			currentWaitTime = reConnCount * interval;
			try {
				if (currentWaitTime>=maxWaitTime) {
					currentWaitTime=maxWaitTime;
				}

				//添加时间显示
				long startTime = System.currentTimeMillis();
				Log.d("Data_TransceiverImpl",startTime+"---------startTime-----------------"+currentWaitTime+"     currentWaitTime ");
				try {
					// Every attempt first waits 6,000 ms. close() can end this wait early through
					// notify, and the reConnflag check below then stops the loop.
					wait(6000L);
				} catch (InterruptedException e) {
					reConn(receiver);
					e.printStackTrace();
				}
				//等待期间连接可能已关闭
				if (!reConnflag) {
					return;
				}
				int conn = conn(timeout);
				long endTime = System.currentTimeMillis();
				Log.d("Data_TransceiverImpl",endTime+"============endTime================");
				long runTime = endTime-startTime;
				Log.d("Data_TransceiverImpl",runTime+"--------------runTime---------------");
				// Only -1 counts as failure here. Any other result takes the success path.
				if (conn == -1) {  //重连失败
					ConnMsg msg = new ConnMsg();
					msg.setReCount(reConnCount);
					msg.setWaitTime(currentWaitTime);
					receiver.stateChange(processor.getID(), ConnStateConstant.RECONN_EXCEPTION, msg); //回调当前重连状态
					Log.i("Data_TransceiverImpl", "重连失败 ,等待时间"+currentWaitTime/1000+"秒后开始重连");
				} else {
					Log.i("Data_TransceiverImpl", "重连成功");
					// Order: sending is re-enabled, then the handshake is put at the head of the
					// queue so it precedes earlier messages. Receiving is re-enabled, a heartbeat
					// is sent, and RECONN_SUCCESS is reported last.
					sendThread.setSendFlag(true);
					Log.i("Data_TransceiverImpl", "发线程启动");
					try {
						sendList.putFirst(new SendMsg(ConnectPackShake.sendConnectPackShake(), null)); //这个发送包是连接成功后自动发送的  , append 在发线程中无需设置，所以这里统一为null
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("Data_TransceiverImpl", "重连成功发送连接握手包");
					recvThread.setRecvFlag(true);
					Log.i("Data_TransceiverImpl", "收的标志位已设置");
					reConnCount = 0; // 表示链接成功,重连次数归0
					recvThread.updateHeartTime();  //更新心跳时间标记为最新 ,方便接收中的判断
					recvThread.sendHeartbeat(); //发送一个心跳包，测试是否真的连接成功

					receiver.stateChange(processor.getID(), ConnStateConstant.RECONN_SUCCESS, null);
					break;
				}

				if (processor.isExitFlag()) {
					System.out.println("没wait--就出来 了----------------");
					break;
				}

				try {
					// close() can also cut this back-off wait short. The loop condition then sees
					// reConnflag false.
					wait(currentWaitTime);
				} catch (InterruptedException e) {
					reConn(receiver);
					e.printStackTrace();
				}
				//等待的时候也有判定一次
				if (processor.isExitFlag()) {
					break;
				}

			} catch (UnknownHostException e) { //重连ip，或port端口号不正确
				Log.i("Data_TransceiverImpl", "ip或端口号不正确,正在关闭连接");
				// close() clears reConnflag, so continue leaves the loop after
				// UNKNOWN_HOST_EXCEPTION and CONN_CLOSED are reported.
				receiver.stateChange(processor.getID(), ConnStateConstant.UNKNOWN_HOST_EXCEPTION, null);
				close();
				Log.d("Data_TransceiverImpl", "连接已关闭");
				receiver.stateChange(processor.getID(), ConnStateConstant.CONN_CLOSED, null);
				e.printStackTrace();
				continue;
			}
		}
		
	}
	
	synchronized void close(){
		// notify wakes a waiting reConn, but that thread regains the monitor only after this
		// method returns, so it sees reConnflag false.
		notify();
		reConnflag = false;
		if (recvThread!=null) {
			recvThread.closeTimer();
		}
		if (parser!=null) {
			parser.close();
		}
		// Must run before clear(), so that every queued message with a receiver gets
		// SEND_EXCIPTION.
		loopCallback();
		processor.getRegisterSend().clear();
	}
	
	private void loopCallback(){
		//关闭连接的时候遍历出sendList数据一次回传
		for (SendMsg sendMsg : processor.getRegisterSend()) {
			// appObj is cast to IReceiver. Messages queued without one, such as the handshake, get
			// no callback.
			IReceiver appObj = (IReceiver) sendMsg.getAppObj();
			if (appObj!=null) {
				appObj.sendState(processor.getID(), SendStateConstant.SEND_EXCIPTION , sendMsg.getData());
			}
		}
	}
	
	synchronized void closeNotNotify(){
		// Leaves reConnflag untouched, so a reConn loop keeps retrying. recvThread must already be
		// set, which conn does before calling this.
		recvThread.closeTimer();
		parser.close();
		loopCallback();
		processor.getRegisterSend().clear(); //连接出现异常也清除已发送的数据
	}
	
	
	public int getTimeout() {
		if (processor!=null) {
			return processor.getTimeout();
		}
		return timeout;
	}

	public boolean isReConnflag() {
		return reConnflag;
	}
	
	/**
	 * Must be set back to true before reConn can loop again after close().
	 */
	public void setReConnflag(boolean reConnflag) {
		this.reConnflag = reConnflag;
	}
}
