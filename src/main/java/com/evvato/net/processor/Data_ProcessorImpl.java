/*
 * Owns one client connection: it builds the parser, a 50-slot send deque, and the lock and
 * condition pair that RecvThread and SendThread share. open() starts those two threads over a
 * fresh ConnManager. Callers queue outgoing bytes with send or send4fullWait, and both accept data
 * only once the handshake has matched. RecvThread then connects, queues the handshake and reads,
 * while SendThread drains the deque. Register listeners before open(), since each thread copies
 * them when it is built; close() stops both threads and the socket.
 */
package com.evvato.net.processor;

import android.util.Log;

import com.evvato.net.bean.SendMsg;
import com.evvato.net.constant.SendStateConstant;
import com.evvato.net.out.IReceiver;
import com.evvato.net.parser.Data_ParserImpl;
import com.evvato.net.parser.IData_Parser;

import java.net.SocketAddress;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Data_ProcessorImpl implements IData_Processor {
	// 解析器对象
	private IData_Parser parser = null;
	// 发送数据缓存队列
	private LinkedBlockingDeque<SendMsg> registerSend = null;
	// 接收数据处理器
	private IReceiver registerRecv = null;
	// 接收连接状态处理器
	private IReceiver registerConnState = null;
	// 网络连接管理对象
	private ConnManager connManager = null;
	// 收包线程
	private RecvThread recvThread = null;
	// 发包线程
	private SendThread sendThread = null;
	// 线程退出标识
	private boolean exitFlag = false;
	// 连接超时时间
	private int timeout = 4000;
	// 通道id
	private String id = null;
	//发送包的阻塞锁
	private Lock lock;
	/**
	 * Created from lock and handed to both threads: RecvThread waits on it after interrupting
	 * SendThread, and SendThread signals it once it has stopped sending.
	 */
	private Condition condition_recv;

	/**
	 * 构造一个初始化类
	 */
	public Data_ProcessorImpl() {
		this.parser = new Data_ParserImpl();
		// Capacity 50: with 50 messages waiting, send() gets false from offerLast, while
		// send4fullWait blocks until a slot frees.
		this.registerSend = new LinkedBlockingDeque<SendMsg>(50);
		this.lock = new ReentrantLock();
		this.condition_recv = lock.newCondition();
		// Random per instance and passed as the first argument of every listener callback made by
		// this class and both threads.
		this.id = UUID.randomUUID().toString();
		//初始化无限网络限流
		setNetLimited(false,100);
	}

	@Override
	public synchronized void open(String ip, int port) {
		Log.i("Data_ProcessorImpl", "开启连接 " + ip + "  " + port);
		// 初始化网络管理对象
		this.connManager = new ConnManager(ip, port, this);
		// 初始化接收及发送数据线程
		this.recvThread = new RecvThread(this.registerRecv, this.registerConnState, this);
		// Both thread constructors read the ConnManager, parser, lock and listeners from this
		// object, so connManager must be set first, and the listeners registered before this call
		// are the ones the threads keep.
		this.sendThread = new SendThread(this.registerSend, this.registerConnState, this);
		// 线程退出标志
		setExitFlag(false);
		
		// The exit flag is cleared before the threads start, so a drop after a reopen makes
		// RecvThread reconnect rather than treat it as a requested stop.
		this.recvThread.start();
		this.sendThread.start();
	}

	@Override
	public void registerRecv(IReceiver receiver) {
		// Only threads built by a later open() see this receiver; running threads keep the one
		// they copied.
		this.registerRecv = receiver;
	}

	@Override
	public void registerConnState(IReceiver receiver) {
		this.registerConnState = receiver;
	}

	@Override
	public synchronized boolean send(byte[] data, IReceiver receiver) {

		boolean flag = false;
		SendMsg msg = new SendMsg(data, receiver);
		
		// Data is queued only after the handshake has succeeded. Otherwise the receiver, if any,
		// gets SEND_EXCIPTION and the method returns false.
		if (((Data_ParserImpl) this.parser).connectIsSuccess()) {// 连接成功条件下发送
			// offerLast never blocks: when all 50 slots are taken it returns false and the
			// receiver is not called.
			flag = this.registerSend.offerLast(msg);	//将发送报文放入缓冲区
		} else {//连接不成功条件下发送
			Log.d("testNet", "send 网络断开,不能发送数据,数据没有添加进缓冲区");
			if (receiver != null) {
				//未连接成功，不能发送数据，将sendState设置为 -1
				receiver.sendState(id, SendStateConstant.SEND_EXCIPTION, data);
			}
		}
		return flag;
	}

	@Override
	public boolean send4fullWait(byte[] data, IReceiver receiver) {
		boolean flag = false;
		SendMsg msg = new SendMsg(data, receiver);
		if (((Data_ParserImpl) this.parser).connectIsSuccess()) {// 连接成功条件下发送
										
			try {
			
				// put blocks while the queue is full. The method holds no lock, so send(), open()
				// and close() go on meanwhile.
				this.registerSend.put(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			flag = true;
		} else {//连接不成功条件下发送
			Log.d("testNet", "send 网络断开,不能发送数据,数据没有添加进缓冲区");
			if (receiver != null) {
				//未连接成功，不能发送数据，将sendState设置为 -1
				receiver.sendState(id, SendStateConstant.SEND_EXCIPTION, data);
			}
		}
		return flag;
	}


	@Override
	public synchronized void close() {
		// Set first so that RecvThread, once the closed socket makes its read fail, sees a
		// requested stop and skips reconnecting.
		this.setExitFlag(true);	//收包、发包线程退出标志为true
		if (this.sendThread != null && this.sendThread.isAlive()) {
			// The interrupt wakes SendThread from sleep or takeFirst; in the thread classes false
			// means stop, so their outer loops then end.
			this.sendThread.interrupt();	//中断等待发包报文线程
			this.sendThread.setExitFlag(false);	//发包线程设置为关闭
		}
		if (this.recvThread != null && this.recvThread.isAlive()) {
			this.recvThread.interrupt();	//中断收包线程阻塞
			this.recvThread.setExitFlag(false);	//收包线程设置为关闭
		}

		if (this.connManager != null) {
			this.connManager.close();//底层close socket 连接
		}
	}

	/**
	 * 修改连接超时时间
	 * 
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		// Zero or negative values are ignored and the previous value, 4000 ms at start, stays.
		if (timeout > 0) {
			this.timeout = timeout;
		}
	}

	/**
	 * 获得连接超时时间
	 * 
	 * @return
	 */
	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * 设置心跳频率
	 * 
	 * @param frequency
	 */
	public void setHeartbeatFrequency(int frequency) {
		// Has no effect before open(), when there is no receive thread. Example: 60000 gives a
		// heartbeat every 60 s and a 30 s reply timeout.
		if (frequency > 0) {
			if (this.recvThread != null) {
				this.recvThread.setFrequency(frequency);
			}
		}
	}

	public ConnManager getConnManager() {
		return connManager;
	}

	public IData_Parser getParser() {
		return parser;
	}

	public void setConnManager(ConnManager connManager) {
		this.connManager = connManager;
	}

	public RecvThread getRecvThread() {
		return recvThread;
	}

	public SendThread getSendThread() {
		return sendThread;
	}

	public LinkedBlockingDeque<SendMsg> getRegisterSend() {
		return registerSend;
	}

	public IReceiver getRegisterRecv() {
		return registerRecv;
	}

	public void setRegisterRecv(IReceiver registerRecv) {
		this.registerRecv = registerRecv;
	}

	public IReceiver getRegisterConnState() {
		return registerConnState;
	}

	public void setRegisterConnState(IReceiver registerConnState) {
		this.registerConnState = registerConnState;
	}

	public boolean isExitFlag() {
		return exitFlag;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	public Lock getLock() {
		return lock;
	}

	public Condition getCondition_recv() {
		return condition_recv;
	}

	public boolean isSuccess() {
		if (this.parser != null) {
			// True once the handshake reply has matched, the same test send() uses; isConnect
			// below asks the parser about the socket instead.
			return ((Data_ParserImpl) this.parser).connectIsSuccess();
		}
		return false;
	}

	public boolean isConnect() {
		if (this.parser != null) {
			return ((Data_ParserImpl) this.parser).socketIsConnect();
		}
		return false;
	}

	@Override
	public void setNetLimited(boolean isNetLimited, int netLimitedTime) {
		if (this.parser != null) {
			((Data_ParserImpl) this.parser).setNetLimited(isNetLimited,netLimitedTime);
		}
	}

	@Override
	public String getID() {
		return this.id;
	}

	public SocketAddress getRemoteAddress() {
		if (this.parser != null) {
			return ((Data_ParserImpl) this.parser).getRemoteAddress();
		}
		return null;
	}

	/**
	 * 更新收包线程的下次心跳时间
	 */
	void updateHeartTime() {
		// Called by SendThread after each successful send, so any outgoing traffic postpones the
		// next active heartbeat by a full frequency.
		if (this.recvThread != null) {
			this.recvThread.updateHeartTime();
		}
	}
	
	
}
