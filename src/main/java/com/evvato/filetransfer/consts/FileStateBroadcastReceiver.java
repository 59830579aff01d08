/*
 * Subclasses supply onStateChange. regist listens on the action FILETRANSFER_STATE_ACTION followed
 * by a dot and the given id, and accepts only senders holding com.permission.MyBroadcast. It also
 * stores the context that unRegist later uses and clears.
 */
package com.evvato.filetransfer.consts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the transfer state broadcasts for one connection id and passes the three int extras to
 * onStateChange.
 */
public abstract class FileStateBroadcastReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		// An extra missing from the intent arrives as Integer.MIN_VALUE, so the callback can tell
		// it apart from a real value.
		int state = intent.getIntExtra("state", Integer.MIN_VALUE);
		int reCount = intent.getIntExtra("reCount", Integer.MIN_VALUE);
		int waitTime = intent.getIntExtra("waitTime", Integer.MIN_VALUE);
		onStateChange(state, reCount, waitTime);
	}

	public void regist(Context context, String switcherID) {

		this.context = context;
		IntentFilter intentFilter = new IntentFilter(
				"FILETRANSFER_STATE_ACTION"
						+ "." + switcherID);
		try {
			context.registerReceiver(this, intentFilter,
					"com.permission.MyBroadcast", null);
		} catch (Exception e) {
			// If registering throws, the receiver is unregistered and then registered once more
			// with the same filter.
			context.unregisterReceiver(this);
			context.registerReceiver(this, intentFilter,
					"com.permission.MyBroadcast", null);
		}
	}

	public void unRegist() {

		// Failures here are ignored, so unRegist can be called when the receiver was never
		// registered or was already unregistered.
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {
		}
		context = null;
	}

	public abstract void onStateChange(int state, int reCount, int waitTime);
}
