package com.evvato.netlogic.mutil;

/**
 * Receives connection state broadcasts. reCount and waitTime are -1 when absent.
 */
public interface INetState {

	/**
	 * 网络状态变化返回
	 * 
	 * @param state
	 * @param reCount
	 * @param waitTime
	 */
	public void netStateChange(int state, int reCount, int waitTime);
}
