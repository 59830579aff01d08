/*
 * Runs one connection's receive side. On start it connects through ConnManager; on success it
 * enables SendThread, puts the handshake at the head of the shared deque and starts a one-second
 * heartbeat timer. Its loop then reads frames with parser.removeFrameHead and dispatches on the
 * result code. Until the handshake reply matches, packets are checked against the handshake; after
 * that they go to registerRecv. On a read failure it stops SendThread through the shared lock and
 * condition, reports the closure and asks ConnManager to reconnect unless the processor is
 * closing.
 */
package com.evvato.net.processor;

import android.util.Log;

import com.evvato.net.bean.SendMsg;
import com.evvato.net.constant.ConnStateConstant;
import com.evvato.net.connectpackshake.ConnectPackShake;
import com.evvato.net.data.Data_TransceiverImpl;
import com.evvato.net.out.IReceiver;
import com.evvato.net.parser.Data_ParserImpl;
import com.evnetix.utils.ByteUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class RecvThread extends Thread {
	// 数据解析器
	private Data_ParserImpl parser = null;
	// 线程退出标识 true 不退出   false 退出
    private boolean exitFlag = true;
    //收包标志
    private boolean recvFlag = false;
    // 数据分析
    private List<byte[]> dataList = null;
    // 数据发送接收对象
    private Data_TransceiverImpl transceiver = null;
    // 握手包匹配成功次数
    private int handshakeCount = 0;
	// 数据接收监听器
    private IReceiver registerRecv;
	// 连接状态监听器
    private IReceiver registerConnState;
    // 底层发包管理，启动
    private Data_ProcessorImpl processor;
    // 存储发送消息
    private LinkedBlockingDeque<SendMsg> sendList;
    //用来阻塞发送线程
	private Lock lock;
	private Condition condition_recv;
	// 数据发送接收connmanage对象
	private ConnManager connManager;
	
	
///////////////////关于心跳相关的属性////////////////////////
	//连接成功后，每次收到数据以及发送心跳，都会更新这个时间戳(系统当前时间 + frequency)
	private long timeStamp = System.currentTimeMillis();
	//频率，单位 ms , 初始设置为预设值
	private int frequency = 90000;	
	//超时时间（频率的一半)
	private long timeOut = frequency / 2;
	/**
	 * timeOut starts at 90000 / 2 = 45000 ms; setFrequency sets it to half the new frequency.
	 */
	private Timer timer = new Timer();		//定时器
	
	//超时 标志位:true 超时
	private boolean timeOutFlag = false;	//当前是否处于超时状态
	
	/**
	 * 构造一个接收线程
	 */
	public RecvThread(IReceiver registerRecv, IReceiver registerConnState,
			IData_Processor processor) {
		this.registerRecv = registerRecv;	//注册数据监听器
		this.registerConnState = registerConnState;	//注册连接监听器
		this.processor = (Data_ProcessorImpl) processor;	//数据处理底层
		this.parser = (Data_ParserImpl)this.processor.getParser();	//获取解析器
		this.transceiver = (Data_TransceiverImpl) this.parser.getTransceiver();	//数据发送接收层

		this.sendList = this.processor.getRegisterSend();
		this.lock = this.processor.getLock();
		this.condition_recv = this.processor.getCondition_recv();
		this.connManager = this.processor.getConnManager();
		this.dataList = new ArrayList<byte[]>();
	}

	@Override
	public void run() {
		try {
			Log.i("Data_TransceiverImpl", "----------------2");
			int soTime = this.connManager.getTimeout();	//返回连接超时时间
			int result = this.connManager.conn(soTime);	//发起连接，返回连接结果
			// On failure recvFlag stays false, so the loop below only sleeps in 100 ms steps until
			// something sets recvFlag or exitFlag changes.
			if (result == -1) {	//连接失败
				Log.d("RecvThread", "连接失败");
				this.registerConnState.stateChange(processor.getID(), ConnStateConstant.CONN_EXCEPTION,null);	//连接监听器报告连接异常
				this.connManager.reConn(this.registerConnState);	//重新连接
			} else {
				Log.d("RecvThread", "连接成功");
				//将发包flag设置为true
				this.processor.getSendThread().setSendFlag(true);
				// 添加数据缓冲队列
				try {
					// putFirst places the handshake ahead of anything already queued, and
					// SendThread can take it because sendFlag was just set.
					this.sendList.putFirst(new SendMsg(ConnectPackShake.sendConnectPackShake(), null));//添加数据缓冲队列
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i("", "连接握手包加入队头");
				
				//将收包flag设置成true
				setRecvFlag(true);
			
				// The first deadline is set before the timer starts, so the first active heartbeat
				// is due one frequency, 90 s by default, after connecting.
				updateHeartTime();
				sendHeartbeat();
			}
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// The outer loop keeps the thread alive across reconnects; the inner loop runs only while
		// recvFlag is true, and recvExciptionExit clears it.
		while (exitFlag) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			//收包标志
			while (recvFlag) {
				
				
				// 收包操作
				
				int result = parser.removeFrameHead(dataList);
				Log.i("RecvThread", "removeFH === " + result);
				//result:收包结果
				switch (result) {
				// The cases are removeFrameHead's result codes; on 1 the received packet is taken
				// from dataList.
				case -1:	//-1判定为发生异常,重新建立连接
		    		Log.d("RecvThread", "收到  -1" + System.currentTimeMillis());
		    		recvExciptionExit();
		    		break;
				case -2://收到心跳包
					// Each recognised frame clears timeOutFlag, which the heartbeat timer checks
					// before closing the link.
					this.timeOutFlag = false;
					updateHeartTime();
   					Log.d("RecvThread", "收到被动心跳包-----开始发送主动心跳包" + System.currentTimeMillis());
					break;
				case 0://收到主动心跳包
					this.timeOutFlag = false;
					
					Log.i("RecvThread", "收到主动心跳包" + System.currentTimeMillis());
					try {
						// The reply goes to the head of the deque so it is sent before any waiting
						// user data.
						this.sendList.putFirst(new SendMsg(ByteUtil.int2Byte_c(-1), null));	//回复心跳，发送缓冲区队头添加回复主动心跳包的标志包
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Log.d("RecvThread", "发送了---被动心跳包      添加进缓冲队列        " + System.currentTimeMillis());
					updateHeartTime();
					break;
				case 1:
					this.timeOutFlag = false;
					updateHeartTime();
					if (dataList.size() > 0) {
						// Packets are consumed in arrival order from index 0.
						byte[] tmpData = dataList.remove(0);
						Log.d("RecvThread", "" + tmpData.length+"==========================");
						// Until the handshake succeeds only 12-byte packets are examined; a packet
						// of any other length is dropped without reaching registerRecv.
						if (!transceiver.isSuccessFlag()) {// 重连后第一收到包若是成功包则认为连接是打开的
							if (tmpData.length == 12) {
								Log.i("RecvThread", "收到连接握手吧,--------------");
								byte[] sendPackage = ConnectPackShake.sendConnectPackShake();
								// Only bytes 0 and 8 of the reply are compared with the locally
								// built handshake packet.
								if (sendPackage[0] == tmpData[0]&& sendPackage[8] == tmpData[8]) {// 握手包匹配
									Log.i("连接握手包", "握手包匹配" +sendPackage[0] + "   " + sendPackage[8]);
									handshakeCount++;
									// handshakeCount counts matched handshakes over the life of
									// this thread. The first reports CONN_SUCCESS, and any later
									// one reports RECONN_SUCCESS.
									if (handshakeCount <= 1) {
										Log.i("", "连接成功--------------" + handshakeCount);
										//成功标识置true
										this.transceiver.setSuccessFlag(true);
										this.registerConnState.stateChange(processor.getID(), ConnStateConstant.CONN_SUCCESS, null);
									} else {
										Log.i("", "重连成功---------------------" + handshakeCount);
										//成功标识置true
										this.transceiver.setSuccessFlag(true);
										this.registerConnState.stateChange(processor.getID(), ConnStateConstant.RECONN_SUCCESS, null);
									}
								} else {// 连接失败
									Log.i("连接握手包", "连接握手包不匹配" +sendPackage[0] + " " + sendPackage[8] + "   后面是收到的" + tmpData[0] + "  " + tmpData[8]);
									//失败退出流程
									recvExciptionExit();
								}
							}
						} else {
							// 如果连接成功，只做数据处理
							this.registerRecv.dealBackData(processor.getID(), tmpData);
							
						}
					}
					break;
				case 2://数据包过大
					Log.d("RecvThread","数据包过大");
					this.registerConnState.stateChange(processor.getID(), ConnStateConstant.RECV_DATA_OVER_MAX_EXCEPTION,null);
					this.connManager.closeNotNotify();
					// Returning ends run, so this thread stops without going through
					// recvExciptionExit or reconnecting.
					return;
				default:
					break;
				}
				

				
			}
		}

	}
	
	
	//收包异常退出函数
	private void recvExciptionExit() {
		
    	// Clearing recvFlag first makes the inner receive loop end once this method returns.
    	setRecvFlag(false);
    	lock.lock();
    	
    	try {
    		// The lock is held across this check and the await below. SendThread's interrupt
    		// handler takes the same lock before it signals, so the signal cannot arrive before
    		// this thread is waiting.
    		boolean flag = this.processor.getSendThread().getSendFlag();
    		if (flag) {
				this.processor.getSendThread().interrupt();
				try {
					// await releases lock until SendThread signals, then takes it back before the
					// reports below.
					this.condition_recv.await();	//等待发包线程通知
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Log.i("RecvThread", "收包异常,正在关闭连接   " + System.currentTimeMillis());
			
			//连接断开,调用监听函数（底层发现连接断开,-4）
			this.registerConnState.stateChange(processor.getID(), ConnStateConstant.RECV_EXCEPTION,
					null);
			Log.i("RecvThread", "连接已关闭");
			this.registerConnState.stateChange(processor.getID(), ConnStateConstant.CONN_CLOSED,null);
			// The processor's flag is true only after close(), so any other failure leads to a
			// reconnect.
			if (!this.processor.isExitFlag()) {// 如果断开连接不是停止操作引起的，就需要重连
				this.connManager.reConn(this.registerConnState);
			}

		} finally {
			lock.unlock();
		}
	}
    
    
    /**
	 *定时检查心跳超时并发送主动心跳
	 **/
    void sendHeartbeat(){
	    // The old timer is cancelled first, so calling this again never leaves two timers firing.
	    this.closeTimer();
	    this.timer = new Timer();
    	timer.schedule(new TimerTask() {
	     	   public void run() {
 	     		  long t = System.currentTimeMillis();
	     		  // Example with the defaults: an update at T=0 sets timeStamp to 90000. At 90000
	     		  // a heartbeat is queued and timeOutFlag set. Its send moves timeStamp to 180000,
	     		  // so from 135000 on, if no reply has cleared the flag, the socket is closed.
	     		  if (t >= (timeStamp - timeOut) ){
	     			  if(timeOutFlag){
	     				  Log.i("timeout", "心跳超时");
	     				  // Closing the socket ends the receive thread's blocked read, and that
	     				  // thread then closes down and reconnects as on any receive failure.
	     				  transceiver.close();
	     			  }
	     		  }
	     		  if (t >= timeStamp){
	     			  Log.i("", "currentTimeMillis == timeStamp---时间到发主动心跳-----");
	     			  // A new active heartbeat is queued only when the deque is empty; pending
	     			  // traffic moves timeStamp forward itself when SendThread sends it.
	     			  if(sendList.size()==0){
	     				
	     					try {
								sendList.putFirst(new SendMsg(ByteUtil.int2Byte_c(0), null));	//添加发送心跳包到缓冲区
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							Log.i("", "添加到缓冲区成功===sendHeartbeat=主动心跳=============");
							// Stays true until a received frame clears it, which arms the timeout
							// check above.
							timeOutFlag = true;
	     				  
	     			  }
	     		  }
	     	   }
	     	  }, 1000, 1000  );
    
    }

 
	/**
	 * 收线程是否退出
	 */
	public boolean isExitFlag() {
		return exitFlag;
	}

	/**
	 * 设置是否退出标识
	 * @param exitFlag
	 */
	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	/**
	 * 获取收线程接收包的状态
	 * @return
	 */
	public boolean isRecvFlag() {
		return recvFlag;
	}

	/**
	 * 改变收线程接收包的状态
	 * @param recvFlag
	 */
	public void setRecvFlag(boolean recvFlag) {
		this.recvFlag = recvFlag;
	}

	/**
	 * 获得心跳频率
	 * @return
	 */
	public int getFrequency() {
		return frequency;
	}

	/**
	 * 重设置心跳频率 
	 * @param frequency
	 */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
		// Example: 60000 gives a 30000 ms timeout. timeOut applies on the next tick, while
		// timeStamp changes only at the next updateHeartTime.
		this.timeOut = frequency / 2;
	}
	/**
	 * 关闭定时器
	 */
	public void closeTimer() {
        if (timer !=null){
            // A cancelled Timer cannot schedule again, which is why sendHeartbeat builds a new
            // one.
            timer.cancel();
            System.out.println("取消定时器");
            timer = null;
        }
    }
	/**
	 * 返回状态 true 超时
	 * @return
	 */
	public boolean isTimeOutFlag() {
		return timeOutFlag;
	}
	/**
	 * 设置超时标志
	 * @param timeOutFlag
	 */
	public void setTimeOutFlag(boolean timeOutFlag) {
		this.timeOutFlag = timeOutFlag;
	}
	/**
	 * 动态更新下次心跳发送时间<br>
	 */
    void updateHeartTime(){
  	   // Called on each received frame, at connect and through the processor after each send.
  	   this.timeStamp = System.currentTimeMillis() + this.frequency;
    }


}
