package com.evvato.net.processor;

import com.evvato.net.out.IReceiver;

/**
 * send() does not block and returns false when the buffer is full. send4fullWait() waits for room
 * and inserts at the tail.
 */
public interface IData_Processor {

	/**
	 * 创建连接
	 * 
	 * @param ip
	 *            IP地址
	 * @param port
	 *            端口号
	 */

	public void open(String ip, int port);

	/**
	 * 注册数据处理监听器
	 * 
	 * @param receiver
	 *            数据处理监听器
	 */
	public void registerRecv(IReceiver receiver);

	/**
	 * 注册连接状态处理监听器
	 * 
	 * @param receiver
	 *            状态处理监听器
	 */
	public void registerConnState(IReceiver receiver);

	/**
	 * 发送数据
	 * 
	 * @param data
	 *            发送数据
	 * @param receiver
	 *            发送状态处理器
	 */
	public boolean send(byte[] data, IReceiver receiver);

	/**
	 * 发送数据,缓存满时等待.插入到队尾 
	 * 
	 * @param data
	 *            发送数据
	 * @param receiver
	 *            发送状态处理器
	 */
	public boolean send4fullWait(byte[] data, IReceiver receiver);


	/**
	 * 释放资源
	 */
	public void close();

	/**
	 * 获取链接ID
	 * 
	 * @return 连接ID
	 */
	public String getID();

	/**
	 * 设置网络限流
	 */
	public void setNetLimited(boolean isNetLimited, int netLimitedTime);
	
}
