/*
 * Frames outgoing data with a 4-byte length header and reads incoming frames back off the same
 * transceiver, adding finished bodies to a list the caller supplies. When sending, 4-byte
 * heartbeats go out with no header. When receiving, the header is read first, and heartbeat or
 * bad-length headers are answered with status codes. The body is then read in one call, or through
 * NetFlowControl when setNetLimited has turned a limit on. NetFlowControl shares the transceiver
 * created in the constructor.
 */
package com.evvato.net.parser;

import android.util.Log;

import com.evvato.net.data.Data_TransceiverImpl;
import com.evvato.net.data.IData_Transceiver;
import com.evnetix.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 
 * 发送通讯类，将数据组包并拆包
 *
 */
public class Data_ParserImpl implements IData_Parser {
	/**
	 * Upper bound on a decoded frame length: 5 × 1024 × 1024 = 5,242,880 bytes. A larger header
	 * makes removeFrameHead return 2 without reading the body.
	 */
	public static final int MAX_DATA_LENGTH = (1024 * 1024) * 5; //以5M流量为最大限度
	private IData_Transceiver transceiver = null;
	private boolean isLimit = false;
    private NetFlowControl netFlowControl;
    
	public Data_ParserImpl(){
		transceiver = new Data_TransceiverImpl();
		netFlowControl = new NetFlowControl(transceiver);
	}
    @Override
    public int conn(String url, int port , int timeout) throws UnknownHostException{
    	return transceiver.conn(url, port , timeout);
    }
    
    /**
     * 心跳包发送不需要处理
     */
    @Override
    public int addFrameHead(byte[] data,int len) {
    	// A 4-byte payload whose int value is 0 or -1 is a heartbeat and goes out as is. Any other
    	// payload, including other 4-byte ones, gets a header.
    	if (len==4) { //心跳包发送不需要处理
			int headLen = ByteUtil.byte2Int_C(data);
			if (headLen == 0||headLen==-1) { //如果是心跳包或者被动心跳包就不用写数据的类型
				Log.i("Data_ParserImpl", "发送了心跳包"+"     "+headLen+"这是心跳"+"          "+getTime());
				return transceiver.send(data, len);
			}
		}
    	//不是心跳包
		len = len + 4;
		byte[] frameDataLen = ByteUtil.int2Byte_c(len);
		byte[] sendData = data2Frame(frameDataLen,  data);
		return transceiver.send(sendData, sendData.length);
    }
    
	public IData_Transceiver getTransceiver() {
		return transceiver;
	}
	public void setTransceiver(IData_Transceiver transceiver) {
		this.transceiver = transceiver;
	}
    
    
	@Override
	public int removeFrameHead(List<byte[]> recvList) {
		byte[] dataLength = new byte[4];
		// A recv result of -1 means the header could not be read, and that status is passed
		// straight back.
		int state = transceiver.recv(dataLength, 4);
		if (state == -1) {
			return state;
		}
		// Status codes: 0 for a header of 0, -2 for a header of -1, and 2 for a length above the
		// limit or below 4. Otherwise the result of the body read is returned.
		int dataLen = ByteUtil.byte2Int_C(dataLength);
		if (dataLen > MAX_DATA_LENGTH) {
			Log.i("Data_ParserImpl", ("数据包超过5M----removeFrameHead"+dataLen));
			return 2;
		}
		if (dataLen==0) {
			Log.i("Data_ParserImpl", "接收到主动心跳包"+"   "+getTime());
			return dataLen;
		} else if(dataLen==-1){
			Log.i("Data_ParserImpl", "接收到被动 beidong心跳包"+"   "+getTime());
			return -2;
		}
		// The -1 heartbeat is matched before this check, so any other negative value lands here.
		if (dataLen < 4) {
			Log.i("Data_ParserImpl", ("数据包长度无效----removeFrameHead"+dataLen));
			return 2;
		}
		// Example: a header of 104 leaves a 100-byte body to read.
		dataLen = dataLen - 4;//减去帧头的4字节
		if (isLimit) {
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(dataLen);
			//此处判断超限，或未超限接收
			if (netFlowControl.getLimitSize()*1024 < dataLen) {
				return netFlowControl.overLimit(recvList,dataLen,byteOutputStream);
	    	} else {
	    		return netFlowControl.unlimited(recvList,dataLen,byteOutputStream);
			}
		}else{
			Log.i("Data_ParserImpl", dataLen+"数据的长度"+"---------------");
			byte[] data = new byte[dataLen];
			state = transceiver.recv(data, dataLen);
			// A body is stored only on a status of 1, and any other read result is reported as -1.
			if (state==1) {
				recvList.add(data);
				return state;
			}
		}
		return -1;
	}
	private long getTime(){
		return System.currentTimeMillis();
	}
	@Override
	public void close() {
		transceiver.close();
	}

	/**
	 * Joins the header and the whole data array. flip sets the position back to 0, so get copies
	 * from the header's first byte.
	 */
	private byte[] data2Frame(byte[] frameLength,byte[] data) {

		ByteBuffer buff = ByteBuffer.allocate(frameLength.length + data.length);
		buff.put(frameLength, 0, frameLength.length);
		buff.put(data, 0, data.length);
		((Buffer) buff).flip();
		int dataLength = data.length;
		int frameHeadLength = frameLength.length;
		byte[] dataFrame = new byte[dataLength+frameHeadLength];
		buff.get(dataFrame);
		return dataFrame;
	}

	
	/**
	 * sizeLimit is in KB, so 64 gives a budget of 65,536 bytes a second. Zero or negative turns
	 * limiting off and leaves the earlier budget in place.
	 */
	public void setNetLimited(boolean bool , int sizeLimit){
		this.isLimit = bool;
		if (sizeLimit <= 0) {  //如果设置是流量过小，就设置为不限制流量接收
			this.isLimit = false;
		}
		if (this.isLimit) {
			netFlowControl.setLimitSize(sizeLimit);
		}
		
	}
	
	/**
	 * This and the next two methods cast the transceiver to Data_TransceiverImpl. They give a
	 * fallback value only when it is null.
	 */
	public boolean socketIsConnect(){
		if (transceiver != null) {
			return  ((Data_TransceiverImpl)transceiver).socketIsConnect();
		}
		return false;
	}

	public boolean connectIsSuccess(){
		if (transceiver != null) {
			return ((Data_TransceiverImpl)transceiver).connectIsSuccess();
		}
		return false;
	}

	public SocketAddress getRemoteAddress(){
		if (transceiver != null) {
			return ((Data_TransceiverImpl)transceiver).getRemoteAddress();
		}
		return null;
	}

}
