/*
 * Joins an ip and a port into one map key, for example "host_._80".
 */
package com.evvato.netservice;

public class IpPortUtil {
	private static final String split = "_._";
	public static String makeKey(String ip, int port)
	{
		return ip + split + port;
	}
}
