/*
 * Callback for a reply: the parsed head and the reply's parameters, each as raw bytes.
 */
package com.evvato.netlogic.aidl;

import com.meltevan.command.packhead.ControlPackHead;

import java.util.List;

/**
 * Called with the head and parameters of the reply to a request.
 */
public interface INetRequestReturn {
	public void requesReturn(ControlPackHead head, List<byte[]> params);
}
