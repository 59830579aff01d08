package com.evvato.net.parser;

import java.net.UnknownHostException;
import java.util.List;

/**
 * Frames outgoing data with a 4-byte length header and strips that header from incoming frames.
 */
public interface IData_Parser {
	
	/**
	 * 连接服务器
	 * @param url
	 * @param portNo
	 */
	public int conn(String url,int portNo,int timeout) throws UnknownHostException; 
	
	/**
	 * @param data 需要添加帧头的数据
	 * @param length
	 */
	public int addFrameHead(byte[] data,int length);
	
	/**
	 * recvList 接收数据List
	 * @return 接收状态
	 */
	
	public int removeFrameHead(List<byte[]> recvList);

	/**
	 * 关闭连接
	 */
	public void close();

}
