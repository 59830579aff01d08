/*
 * Writes and reads a control header as six fields in one fixed order: context pointer, protocol,
 * command, parameter count, data size and return code. Decoding takes 4+2+2+2+4+4 = 18 bytes. Ints
 * go through ByteUtil's _c and _C helpers both ways, while shorts are written by
 * ByteUtil.shortToByte and read back by the local little-endian byteToShort. The no-argument
 * constructor prepares a header for sending, and the byte-array constructor fills one from
 * received bytes.
 */
package com.meltevan.command.packhead;

import com.evnetix.utils.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ControlPackHead implements IHandShake {

	/**
	 * 32位 包上下文指针
	 */
	private int m_dwPtrContext;
	
	/**
	 * 当前协议版本号
	 */
	private short m_wProtocol;
	/**
	 * 命令码
	 */
	private short m_wCommand;
	/**
	 * 指令参数个数
	 */
	private short m_wParamCount;
	/**
	 * 数据内容长度
	 */
	private int m_iDataSize;
	/**
	 * 返回码
	 */
	private int m_iReturn;
	
	/**
	 * The context gets the low 32 bits of the current time in milliseconds and the return code
	 * gets 1, while every other field starts at 0.
	 */
	public ControlPackHead() {
		setPtrContext((int) System.currentTimeMillis());
		setReturn(1);
	}
	
	public ControlPackHead(byte[] datas) {
		initHandShake(datas);
	}

	@Override
	public byte[] initByte() {
		byte[] datas = null;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			bo.write(ByteUtil.int2Byte_c(m_dwPtrContext));
			bo.write(ByteUtil.shortToByte(m_wProtocol));
			bo.write(ByteUtil.shortToByte(m_wCommand));
			bo.write(ByteUtil.shortToByte(m_wParamCount));
			bo.write(ByteUtil.int2Byte_c(m_iDataSize));
			bo.write(ByteUtil.int2Byte_c(m_iReturn));
			
			datas = bo.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return datas;
	}

	@Override
	public void initHandShake(byte[] datas) {
		ByteArrayInputStream in = new ByteArrayInputStream(datas);
		byte[] data = new byte[4];
		
		// If the input runs short, read copies fewer bytes or none, and the unfilled bytes of the
		// fresh buffer stay 0 before decoding.
		in.read(data, 0, 4);
		m_dwPtrContext = ByteUtil.byte2Int_C(data);
		data = new byte[2];
		
		in.read(data, 0, 2);
		m_wProtocol = byteToShort(data);
		data = new byte[2];
		
		in.read(data, 0, 2);
		m_wCommand = byteToShort(data);
		data = new byte[2];
		
		in.read(data, 0, 2);
		m_wParamCount = byteToShort(data);
		data = new byte[4];
		
		in.read(data, 0, 4);
		m_iDataSize = ByteUtil.byte2Int_C(data);
		data = new byte[4];
		
		in.read(data, 0, 4);
		m_iReturn = ByteUtil.byte2Int_C(data);	
		
	}

	/**
	 * Little-endian: b[0] is the low byte, so {0x34, 0x12} gives 0x1234, and masking each byte
	 * with 0xff stops sign extension.
	 */
	private short byteToShort(byte[] b) {
		return (short) (((b[1] & 0xff) << 8) | (b[0] & 0xff));
	}
	
	public int getPtrContext() {
		return m_dwPtrContext;
	}

	public void setPtrContext(int m_dwPtrContext) {
		this.m_dwPtrContext = m_dwPtrContext;
	}

	public short getProtocol() {
		return m_wProtocol;
	}

	public void setProtocol(short m_wProtocol) {
		this.m_wProtocol = m_wProtocol;
	}

	public short getCommand() {
		return m_wCommand;
	}

	public void setCommand(short m_wCommand) {
		this.m_wCommand = m_wCommand;
	}

	public short getParamCount() {
		return m_wParamCount;
	}

	public void setParamCount(short m_wParamCount) {
		this.m_wParamCount = m_wParamCount;
	}

	public int getDataSize() {
		return m_iDataSize;
	}

	public void setDataSize(int m_iDataSize) {
		this.m_iDataSize = m_iDataSize;
	}

	public int getReturn() {
		return m_iReturn;
	}

	public void setReturn(int m_iReturn) {
		this.m_iReturn = m_iReturn;
	}
	
	@Override
	public String toString() {
		// The context pointer is left out of this text.
		StringBuilder bs = new StringBuilder("ControlPackHead.toString(): \n");
		bs.append("protocol: ").append(m_wProtocol).append("\n");
		bs.append("command: ").append(m_wCommand).append("\n");
		bs.append("param_count: ").append(m_wParamCount).append("\n");
		bs.append("data_size: ").append(m_iDataSize).append("\n");
		bs.append("return: ").append(m_iReturn).append("\n");
		return bs.toString();
	}
}
