/*
 * initByte serialises the part to bytes, and initHandShake fills it back in from bytes.
 */
package com.meltevan.command.packhead;

/**
 * A packet part that is written to and read from its bytes.
 */
public interface IHandShake {
	public byte[] initByte();

	public void initHandShake(byte[] datas);
}
