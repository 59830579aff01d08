package com.evvato.net.out;

/**
 * 网络状态与接收数据的回调接口
 */
public interface IReceiver {

	/**
	 * @param socketID   客户端名称唯一标示
	 * @param state      信息状态
	 * @param data       发送的数据
	 */
	public void sendState(String socketID, int state,byte[] data);

	
	/**
	 * 回传接收到的数据
	 * @param conn_md5
	 * @param recvData
	 */
	public void dealBackData(String conn_md5, byte[] recvData);
	
	
	/**
	 * 连接状态变化
	 * @param ID
	 * @param state
	 */
	public void stateChange(String ID , int state , Object connMsg);





}
