/*
 * Holds a transfer binder together with the ip and port it was opened to; all three are set at
 * construction and only read afterwards.
 */
package com.evvato.filetransferservice;

/**
 * A transfer connection handed out by MutilFileTransferService, with the address it was opened to.
 */
public class BinderMessage {
	private MutilFileTransferService.ITransferObjAidlImpl instance;
	private String ip;
	private int port;

	public BinderMessage(MutilFileTransferService.ITransferObjAidlImpl instance, String ip, int port,
			boolean newConnect) {
		this.instance = instance;
		this.ip = ip;
		this.port = port;
	}

	public MutilFileTransferService.ITransferObjAidlImpl getInstance() {
		return instance;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
