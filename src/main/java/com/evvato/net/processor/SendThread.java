/*
 * Runs one connection's send side. It idles until RecvThread sets sendFlag after connecting, then
 * takes messages from the head of the shared deque, so internal packets put there with putFirst go
 * out before user data. It sends each one through parser.addFrameHead and reports the result to
 * the message's own listener. On a send failure or oversize data it closes the connection and
 * signals condition_recv. An interrupt while waiting for a message clears sendFlag and signals the
 * receive thread, which may be waiting in recvExciptionExit.
 */
package com.evvato.net.processor;

import android.util.Log;

import com.evvato.net.bean.SendMsg;
import com.evvato.net.constant.ConnStateConstant;
import com.evvato.net.constant.SendStateConstant;
import com.evvato.net.out.IReceiver;
import com.evvato.net.parser.IData_Parser;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class SendThread extends Thread {

	// 数据发送队列
	private LinkedBlockingDeque<SendMsg> sendList = null;
	// 数据解析器
	private IData_Parser parser = null;
	// 线程退出标识 true 不退出   false 退出
    private volatile boolean exitFlag = true;
    // 发送标识  true 可发送  false 不可发送
    private volatile Boolean sendFlag = false;
    // 发送失败或未连接接收监听器
    private IReceiver registerConnState;
    // 底层发包管理，启动
    private Data_ProcessorImpl processor;
    // 网络连接管理对象
    private ConnManager connManager;
    //用来阻塞发送线程
	private Lock lock;
	/**
	 * Shared with RecvThread through the processor; signalled whenever this thread stops sending.
	 */
	private Condition condition_recv;

    
	/**
	 * 构造一个发包线程
	 */
	public SendThread(LinkedBlockingDeque<SendMsg> sendList,IReceiver registerConnState, IData_Processor processor) {
		this.registerConnState = registerConnState;	//连接监听器
		this.sendList = sendList;
		this.processor = (Data_ProcessorImpl) processor;
		this.parser = this.processor.getParser();
		this.connManager = this.processor.getConnManager();
		this.lock = this.processor.getLock();
		this.condition_recv = this.processor.getCondition_recv();
	}
	/**
	 * 发包线程主循环
	 */
	@Override
	public void run() {

		// The outer loop idles in 100 ms steps while sendFlag is false, and ends once exitFlag is
		// set to false.
		while (exitFlag) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//发包标识位被标(设置)成true
			while(sendFlag){
				SendMsg message;
				try {
					message = this.sendList.takeFirst();	//返回并移除此双端队列的第一个元素。如果此双端队列为空，在有元素可用之前一直阻塞
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt here comes from RecvThread or close(). The flag is cleared and
					// the condition signalled under the lock, so a receive thread waiting for it
					// wakes.
					lock.lock();
					try {
						this.sendFlag = false;
						this.condition_recv.signal();	//通知上面阻塞的线程
						Log.i("sendThread", "告诉收线程,发这里出错了");
					} finally {
						lock.unlock();
					}
					// break returns to the outer loop, which waits for sendFlag to be set again.
					break;
				}
				byte[] data = message.getData();	//获取消息体里的实际数据
				
				// A null listener marks internal packets (handshake, heartbeat). That is why
				// failure reports CONN_EXCEPTION for them and SEND_EXCEPTION for user data.
				IReceiver listener = (IReceiver) message.getAppObj();	//得到当前消息体的发送状态监听器
				// 1 is reported as SEND_SUCCESS and -1 as a failure; any other value is treated as
				// oversize data.
				int state = this.parser.addFrameHead(data, data.length);
				if (state == 1) {// 添加数据包层包头包尾成功
					// Pushes RecvThread's heartbeat deadline a full frequency ahead, since data
					// just went out.
					this.processor.updateHeartTime();//更新心跳
					if (listener != null) {
						listener.sendState(this.processor.getID(), SendStateConstant.SEND_SUCCESS,
								data);//上层走的注册的接口，
					}
				} else if (state == -1) {// 添加数据包层包头包尾失败
					lock.lock();
					try {
						if (listener != null) {
							listener.sendState(this.processor.getID(), SendStateConstant.SEND_EXCIPTION,
									data);
							Log.i("SendThread", "发包异常"+ Arrays.toString(data));
							this.registerConnState.stateChange(processor.getID(),
									ConnStateConstant.SEND_EXCEPTION, null);
						} else {
							Log.i("SendThread", "心跳包发送异常,连接异常"+ Arrays.toString(data));
							this.registerConnState.stateChange(processor.getID(),
									ConnStateConstant.CONN_EXCEPTION, null);
						}
						exit();
					} finally {
						lock.unlock();
					}
				} else {// 数据大于5M
					Log.i("SendThread", "数据长度超过5M");
					this.registerConnState.stateChange(this.processor.getID(),
							ConnStateConstant.RECV_DATA_OVER_MAX_EXCEPTION, null);
					exit();
				}
			}
			
		}
	}
	/**
	 * Clears sendFlag so the inner loop ends and closes the connection with closeNotNotify. It
	 * reports CONN_CLOSED itself, then signals condition_recv in case RecvThread is waiting in
	 * recvExciptionExit.
	 */
	private void exit() {
    	setSendFlag(false);
    	Log.i("SendThread", "关闭连接");
    	this.connManager.closeNotNotify();
    	this.registerConnState.stateChange(this.processor.getID(), ConnStateConstant.CONN_CLOSED,null);
    	lock.lock();
    	try {
			this.condition_recv.signal();
		} finally {
			lock.unlock();
		}
		
	}
	/**
	 * 是否退出发包线程
	 * @return
	 */
	public boolean isExitFlag() {
		return exitFlag;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}
	/**
	 * 获取发包线程的状态
	 * @return
	 */
	public Boolean getSendFlag() {
		return sendFlag;
	}

	/**
	 * 改变发包线程的状态
	 * @param sendFlag
	 */
	public void setSendFlag(Boolean sendFlag) {
		this.sendFlag = sendFlag;
	}
	
}
