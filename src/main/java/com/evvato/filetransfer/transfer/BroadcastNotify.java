/*
 * Lazily created singleton that sends Android broadcasts only to receivers holding the
 * com.permission.MyBroadcast permission. setContext must be called before send; otherwise send
 * throws NullPointerException.
 */
package com.evvato.filetransfer.transfer;

import android.content.Context;
import android.content.Intent;

public class BroadcastNotify {

	private Context context;

	private static BroadcastNotify instance = null;

	private BroadcastNotify() {
		
	};
	
	public synchronized static BroadcastNotify getBroadcast() {
		if(instance == null) {
			instance = new BroadcastNotify();
		}
		return instance;
	}
	
	public void send(Intent intent) {
		context.sendBroadcast(intent, "com.permission.MyBroadcast");
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
}
