package com.evvato.netlogic.mutil;

import com.evvato.netlogic.aidl.INetRequestReturn;

/**
 * One connection to the remote network service. Replies and state changes arrive through the
 * registered callbacks.
 */
public interface INetService {

	/**
	 * 关闭与服务端连接
	 */
	public void close();

	/**
	 * 注册服务端返回事件
	 * 
	 * @param requestReturn
	 */
	public void registServerRetrun(INetRequestReturn requestReturn);

	/**
	 * 注册网络状态返回事件
	 */
	public void registNetStateReturn(INetState netState);

	/**
	 * 获取网络连接状态
	 * 
	 * @return
	 */
	public boolean isConnect();

	/**
	 * 发送数据，并注册返回事件
	 * 
	 * @param data
	 * @param iRequestReturn
	 */
	public void sendData(byte[] data, INetRequestReturn iRequestReturn);
}
