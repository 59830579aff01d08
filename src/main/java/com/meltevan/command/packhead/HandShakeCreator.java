/*
 * Assembles a control command as a ControlPackHead followed by length-prefixed parameters, and
 * splits such bytes back into parameters. Callers set protocol and command, add parameters, then
 * call paserByte, which fills in the context, count and size fields just before encoding.
 * parseByte appends decoded parameters to the same live list that addParams and getDatas use, and
 * it never clears that list.
 */
package com.meltevan.command.packhead;

import com.evnetix.utils.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 控制指令构造工具类
 */
public class HandShakeCreator {
	private ControlPackHead packHead;
	private List<byte[]> datas;
	
	public HandShakeCreator() {
		packHead = new ControlPackHead();
		datas = new ArrayList<byte[]>();
	}
	
	public ControlPackHead getPackHead() {
		return this.packHead;
	}
	
	public void addParams(byte[] data) {
		datas.add(data);
	}
	
	public void removeAllParams() {
		datas.clear();
	}
	
	public List<byte[]> getDatas() {
		return datas;
	}
	
	public void setProtocol(short protocol) {
		packHead.setProtocol(protocol);
	}
	
	public void setCommond(short command) {
		packHead.setCommand(command);
	}
	
	public byte[] paserByte() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		
		// Example: parameters of 3 and 5 bytes give a parameter count of 2 and a data size of 8,
		// and that size leaves out the length prefix written before each parameter.
		packHead.setPtrContext(AutoCounter.getCounter());
		packHead.setParamCount((short) datas.size());
		packHead.setDataSize(getdataSize());
		bo.write(packHead.initByte());
		// 增加指令参数
		for (byte[] data : datas) {
			bo.write(ByteUtil.int2Byte_c(data.length));
			bo.write(data);
		}
		return bo.toByteArray();
	}
	
	/**
	 * 获取数据内容的长度<br/> 
	 * 用来设置控制头的DataSize字段
	 */
	public int getdataSize(){
		int dataSize = 0;
		for(byte[] data : datas){
			dataSize += data.length;
		}
		return dataSize;
	}
	
	public void parseByte(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		int dataRead = 0;
		int dataLength = 0;
		byte[] intData;
		
		// 读取控制头（18字节），解析结果不保存
		byte[] controlPackbuf = new byte[18];
		// The header is parsed and thrown away, and dataRead counts consumed bytes so the loop
		// stops at the end of the input.
		dataRead = 18;
		
		in.read(controlPackbuf, 0, 18);
		new ControlPackHead().initHandShake(controlPackbuf);
		
		while (dataRead < data.length) {
			intData = new byte[4];
			in.read(intData, 0, 4);
			dataRead += 4;
			dataLength = ByteUtil.byte2Int_C(intData);
			// A negative length, or one larger than the bytes left, ends parsing and keeps the
			// parameters read so far.
			if (dataLength < 0 || dataLength > in.available()) {
				break;
			}
			byte[] xbuf = new byte[dataLength];
			
			in.read(xbuf, 0, dataLength);
			dataRead += dataLength;
			
			datas.add(xbuf);
		}
	}
}
