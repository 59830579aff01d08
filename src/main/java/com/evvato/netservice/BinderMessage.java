/*
 * Holds a network binder together with the ip and port it was opened to; all three are set at
 * construction and only read afterwards.
 */
package com.evvato.netservice;

/**
 * A connection handed out by MultNetService, with the address it was opened to.
 */
public class BinderMessage {
	private MultNetService.INetObjAidlImpl instance;
	private String ip;
	private int port;

	public BinderMessage(MultNetService.INetObjAidlImpl instance, String ip, int port, boolean persistence) {
		this.instance = instance;
		this.ip = ip;
		this.port = port;
	}

	public MultNetService.INetObjAidlImpl getInstance() {
		return instance;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
