/*
 * Contract for a blocking byte transport: connect to a host and port, send or fill buffers, and
 * close; the int methods return 1 on success and -1 on failure.
 */
package com.evvato.net.data;

import java.net.UnknownHostException;

public interface IData_Transceiver {

	/**
	 * 连接上
	 * 
	 * @param hostAddress
	 * @param port
	 * @param timeOut
	 * @return 1 成功 -1 失败
	 * @throws UnknownHostException
	 */
	public int conn(String hostAddress, int port, int timeOut)
			throws UnknownHostException;

	/**
	 * 读满len个字节,阻塞
	 * 
	 * @param buf
	 * @param len
	 * @return 1 成功 -1 失败
	 */
	public int recv(byte[] buf, int len);

	/**
	 * 发送buf,阻塞
	 * 
	 * @param buf
	 * @param len
	 * @return 1 成功 -1 失败
	 */
	public int send(byte[] buf, int len);

	/**
	 * 关闭连接
	 */
	public void close();

}
