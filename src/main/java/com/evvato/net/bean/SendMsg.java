/*
 * An immutable queue entry whose packet bytes and owner are fixed at construction; the array is
 * kept without copying.
 */
package com.evvato.net.bean;

/**
 * One packet of the send queue. appObj is the IReceiver told of the send state; null marks an
 * internal packet (handshake, heartbeat).
 */
public class SendMsg {
	private byte[] data;
	private Object appObj;

	public SendMsg(byte[] data, Object appObj) {
		this.data = data;
		this.appObj = appObj;
	}

	public byte[] getData() {
		return data;
	}

	public Object getAppObj() {
		return appObj;
	}
}
