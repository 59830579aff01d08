/*
 * Paces the reading of one frame body so that no more than a set number of bytes comes from the
 * transceiver in each one-second window. overLimit takes bodies larger than the budget and
 * unlimited takes those that fit. Both pick a helper by the window state. The helpers read a
 * piece, sleep out the window when needed, and call back into overLimit or unlimited with the
 * remaining length. Every piece is appended to the caller's stream, and the whole frame goes into
 * recvList only after its last piece is read.
 */
package com.evvato.net.parser;

import com.evvato.net.data.IData_Transceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Reads a frame in pieces of at most limitBytes bytes per one-second window, sleeping out the
 * window between pieces. lastTime is the window start, with 0 meaning none is open, and lastValue
 * is the bytes already read in it.
 */
public class NetFlowControl{
	private IData_Transceiver transceiver = null;
	/**
	 * currentTime marks when the latest window's first read began. It becomes lastTime once that
	 * read ends within a second.
	 */
	private long lastTime=0, currentTime=0;
	private int lastValue=0;
	private int limitSize = 0;
	/**
	 * limitBytes is limitSize × 1024 and is set only through setLimitSize, so it stays 0 until
	 * that call.
	 */
	private int limitBytes=0;	
	public NetFlowControl(IData_Transceiver transceiver) {
		this.transceiver = transceiver;
	}
		
	/**
	 * Expects dataLen above limitBytes. If a window is still open, the rest of its budget is read
	 * first. Otherwise a fresh window starts with a piece of the full budget.
	 */
	public int overLimit(List<byte[]> recvList, int dataLen, ByteArrayOutputStream byteOutputStream) {
		if (lastTime!=0) {
			if (getTime() - lastTime >= 1000) {
				lastTime = 0;
				lastValue = 0;
				return limit_Start(recvList,dataLen,byteOutputStream);
			} else {
				return limit_lastValue(recvList,dataLen,byteOutputStream);
			}
		} else {  //第一次超过限制
			return limit_Start(recvList,dataLen,byteOutputStream);
		}
	}
	
	public int unlimited(List<byte[]> recvList, int dataLen, ByteArrayOutputStream byteOutputStream) {
		if (lastTime!=0) {
			if (getTime() - lastTime >= 1000) {
				lastTime = 0;
				lastValue = 0;
				return unlimit_Start(recvList,dataLen,byteOutputStream);
			} else {
				// If the body fits in what is left of the current window, it is read at once.
				// Otherwise the rest of the budget is read, the window is waited out, and the tail
				// is read after.
				if (limitBytes-lastValue >= dataLen) {
					return unlimitWithinBudget(recvList,dataLen,byteOutputStream);
				} else {
					return unlimitOverBudget(recvList,dataLen,byteOutputStream);
				}
			}
		} else {  //第一次未超过限制
			return unlimit_Start(recvList,dataLen,byteOutputStream);
		}
	}
	
	/**
	 * 剩余数据包大于剩余流量
	 * @param recvList
	 * @param dataLen
	 * @param byteOutputStream
	 * @return
	 */
	private int unlimitOverBudget(List<byte[]> recvList, int dataLen, ByteArrayOutputStream byteOutputStream) {
		// Example: limitBytes 65,536 and lastValue 60,000 give 5,536 bytes read now.
		byte[] data = new byte[limitBytes-lastValue];
		int state = transceiver.recv(data, limitBytes-lastValue);
		if (state == 1) {
			try {
				byteOutputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// lastValue is left unchanged here, so unlimit_lastData works out the same remaining
			// budget to size the tail.
			if (getTime() - lastTime >= 1000) {  //刚好超过一秒
				return unlimit_lastData(recvList,dataLen,byteOutputStream);
			} else {
				// This is time already spent in the window, and waited turns it into the time
				// still left. For example, 300 ms spent gives a 700 ms wait.
				long waitTime = getTime() - lastTime;
				if (waitTime > 0) {
					waited(waitTime);	
				}
				return unlimit_lastData(recvList,dataLen,byteOutputStream);
			}
		}
		return state;
	}
	
	/**
	 * 等待到一秒结束
	 * @param leftTime 已经过的时间
	 */
	private void waited(long leftTime){
		// wait releases this object's monitor and returns after the timeout, on notify, or on
		// interrupt. An interrupt is printed and the pacing goes on.
		synchronized (this) {
			long waitTime = 1000-leftTime;
			if (waitTime>0) {
				try {
					wait(waitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 剩余数据包小于剩余流量时
	 * @param recvList
	 * @param dataLen
	 * @param byteOutputStream
	 * @return
	 */
	private int unlimitWithinBudget(List<byte[]> recvList, int dataLen, ByteArrayOutputStream byteOutputStream) {
		byte[] data = new byte[dataLen];
		int state = transceiver.recv(data, dataLen);
		if (state == 1) {
			try {
				byteOutputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the window ran out during the read, the state resets. Otherwise lastValue grows
			// by this body, e.g. 18,928 + 10,000 = 28,928 bytes counted in the window.
			if (getTime() - lastTime >= 1000) {
				lastTime = 0;
				lastValue = 0;
				currentTime = 0;
			} else {
				lastTime = currentTime;
				lastValue = lastValue+dataLen;
			}
			// The stream holds any earlier pieces of the same frame, so the whole frame is added
			// as one entry.
			recvList.add(byteOutputStream.toByteArray());
		}
		return state;
	}

	/**
	 * 未超过流量限制,从现在开始记录时间
	 * @param dataLen 
	 * @return 
	 */
	private int unlimit_Start(List<byte[]> recvList, int dataLen, ByteArrayOutputStream byteOutputStream) {
		byte[] data = new byte[dataLen];
		// Taken before the read so that the window includes the time the read itself takes.
		currentTime = getTime();
		int state = transceiver.recv(data, dataLen);
		if (state == 1) {
			try {
				byteOutputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			checkTime(dataLen);
			recvList.add(byteOutputStream.toByteArray());
		}
		return state;
	}

	/**
	 * 接收剩余流量之外的剩余数据
	 * @param recvList
	 * @param dataLen
	 * @param byteOutputStream
	 * @return
	 */
	private int unlimit_lastData(List<byte[]> recvList, int dataLen, ByteArrayOutputStream byteOutputStream) {
		// Tail of a frame after the remaining budget. For example, dataLen 10,000 with 5,536 bytes
		// of budget left reads 4,464 bytes, and those open a new window.
		byte[] data = new byte[dataLen-(limitBytes-lastValue)];
		currentTime = getTime();
		int state = transceiver.recv(data, data.length);
		if (state == 1) {
			try {
				byteOutputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (getTime() - currentTime >= 1000) {  //刚好超过一秒
				lastTime = 0;
				lastValue = 0;
				currentTime = 0;
			} else {
				lastTime = currentTime;
				lastValue = data.length;
			}
			recvList.add(byteOutputStream.toByteArray());
		}
		return state;
	}
	/**
	 * 校正时间
	 * @param dataLen
	 */
	private void checkTime(int dataLen) {
		long current = getTime();
		// If the read took under a second, the window opens at currentTime with dataLen bytes
		// counted. Otherwise no window is kept.
		if (current-currentTime<1000) {
			lastTime = currentTime;
			lastValue = dataLen;
		} else {  //大于1s;将以下参数置为开始状态;
			lastTime = 0;
			lastValue = 0;
			currentTime = 0;
		}
	}

	/**
	 *  再次超过限制流量,先接收剩余流量的数据
	 * @param recvList 
	 * @param dataLen 
	 * @return 接收状态
	 */
	private int limit_lastValue(List<byte[]> recvList, int dataLen, ByteArrayOutputStream byteOutputStream) {
		byte[] data = new byte[limitBytes-lastValue];
		int state = transceiver.recv(data, limitBytes-lastValue);
		if (state == 1) {
			try {
				byteOutputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// dataLen now counts what is left after this piece.
			dataLen = dataLen - (limitBytes-lastValue);
			if (getTime()-lastTime >= 1000) {  //刚好超过一秒
				lastValue = 0;
				lastTime = 0;
				if (dataLen>limitBytes) {
					return overLimit(recvList,dataLen,byteOutputStream);
				} else {
					return unlimited(recvList,dataLen,byteOutputStream);
				}
				
			}else{  //未超过一秒暂停此线程
				// Once the wait runs its full time, the window has passed. overLimit or unlimited
				// then find it expired and reset lastTime and lastValue themselves.
				long waitTime = getTime()-lastTime;
				waited(waitTime);
				if (dataLen > limitBytes) {
					return overLimit(recvList,dataLen,byteOutputStream);
				}else{
					return unlimited(recvList,dataLen,byteOutputStream);
				}
			}
		}
		return state;
	}
	
	/**
	 *  第一次超过限制流量，在记录此时的时间
	 * @param recvList 
	 * @param dataLen	
	 * @param byteOutputStream 
	 * @return 返回-1，代表异常
	 * @return 返回1,代表数据接收成功
	 */
	private int limit_Start(List<byte[]> recvList, int dataLen, ByteArrayOutputStream byteOutputStream) {
		// Trace with limitBytes 65,536 and dataLen 150,000. This reads 65,536 bytes, waits out the
		// second, and passes the remaining 84,464 to overLimit. lastTime is still 0, so overLimit
		// comes back here for another 65,536 bytes. The last 18,928 go through unlimited to
		// unlimit_Start, which stores the frame and opens a window holding 18,928 bytes.
		byte[] data = new byte[limitBytes];
		currentTime = getTime();
		int state = transceiver.recv(data, limitBytes);
		if (state == 1) {
			try {
				byteOutputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The frame's result is that of reading its rest.
			if (getTime() - currentTime >= 1000) {  //刚好超过一秒
				if (dataLen - limitBytes > limitBytes){
					state = overLimit(recvList,dataLen-limitBytes,byteOutputStream);
				}else{
					state = unlimited(recvList,dataLen-limitBytes,byteOutputStream);
				}
			} else {	
				waited(getTime() - currentTime);
				// A remainder equal to limitBytes goes to unlimited, because overLimit handles
				// only bodies strictly larger than the budget.
				if (dataLen-limitBytes>limitBytes) {
					state = overLimit(recvList,dataLen-limitBytes,byteOutputStream);
				} else{
					state = unlimited(recvList,dataLen-limitBytes,byteOutputStream);
				}
			}
			return state;
		}else{
			// A failed piece drops the frame, and recvList gets nothing.
			return -1;  //接收失败
		}
	}
	
	private long getTime() {
		return System.currentTimeMillis();
	}
	
	public int getLimitSize() {
		return limitSize;
	}
	
	/**
	 * 设置每秒接收的流量限制
	 * @param limitSize 单位(kb)
	 */
	public void setLimitSize(int limitSize) {
		// Data_ParserImpl.setNetLimited passes only positive sizes here.
		this.limitSize = limitSize;
		this.limitBytes = limitSize * 1024; //字节数
	}

}
