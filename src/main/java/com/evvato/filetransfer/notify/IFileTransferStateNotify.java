/*
 * Callback reporting a connection state change for an IP, with an untyped attachment.
 */
package com.evvato.filetransfer.notify;

public interface IFileTransferStateNotify {

	void transferConnStateChange(String connIP, int connState, Object attach);
}
