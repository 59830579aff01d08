/*
 * A base receiver for one transfer object's connection-state broadcasts. regist listens for
 * "FILETRANSFER_STATE_ACTION." plus the id, accepting only senders that hold the custom
 * permission. onReceive unpacks three int extras into onStateChange.
 */
package com.evvato.filetransfer.mutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class FileStateBroadcastReceiver extends BroadcastReceiver {
	private Context context;

	protected void regist(Context context, String id) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter("FILETRANSFER_STATE_ACTION."
				+ id);
		try {
        	context.registerReceiver(this, intentFilter, "com.permission.MyBroadcast",null);
        }catch (Exception e) {
        }
	}

	public void unRegist() {
		try {
			this.context.unregisterReceiver(this);
		} catch (Exception e) {
		}
		this.context = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras arrive as Integer.MIN_VALUE.
		int state = intent.getIntExtra("state",
				Integer.MIN_VALUE);
		int reCount = intent.getIntExtra("reCount",
				Integer.MIN_VALUE);
		int waitTime = intent.getIntExtra("waitTime",
				Integer.MIN_VALUE);
		this.onStateChange(state, reCount, waitTime);
	}

	public abstract void onStateChange(int state, int reCount, int waitTime);
}
