/*
 * Mutable holder for the server IP and port that HttpIS.link fills.
 */
package com.evvato.netservice.is;

public class IpAndPort {
	/**
	 * ip地址
	 */
	public String ip;
	/**
	 * 端口号
	 */
	public int port;
}
