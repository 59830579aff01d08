/*
 * Pairs a received packet's bytes with its source connection id; the array is kept as given, not
 * copied.
 */
package com.evvato.filetransfer.transfer;

/**
 * A received packet and the id of the connection it came from.
 */
public class DataBean {
	private byte[] data;
	private String id;

	public DataBean(byte[] data, String id) {
		this.data = data;
		this.id = id;
	}

	public byte[] getData() {
		return data;
	}

	public String getId() {
		return id;
	}
}
