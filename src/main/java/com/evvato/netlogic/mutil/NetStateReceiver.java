/*
 * Forwards network state broadcasts for one connection id to an INetState callback, using 0 for a
 * missing state and -1 for a missing reCount or waitTime.
 */
package com.evvato.netlogic.mutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NetStateReceiver extends BroadcastReceiver {
	public static final String NETACTION = "CMD_STATE_ACTION.";
	private INetState netState;
	private String ID;

	public NetStateReceiver(String id) {
		this.ID = id;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra("state", 0);
		int reCount = intent.getIntExtra("reCount", -1);
		int waitTime = intent.getIntExtra("waitTime", -1);
		// 状态回调可能尚未注册
		if (this.netState == null) {
			return;
		}
		this.netState.netStateChange(state, reCount, waitTime);
	}

	public void regist(Context context) {
		IntentFilter netStateFilter = new IntentFilter();
		// The action is the prefix plus the id, so id "A1" gives "CMD_STATE_ACTION.A1", and only
		// broadcasts from senders holding the permission are delivered.
		netStateFilter.addAction(NETACTION + this.ID);
		context.registerReceiver(this, netStateFilter, "com.permission.MyBroadcast", null);
	}

	public void unRegist(Context context) {
		context.unregisterReceiver(this);
	}

	public INetState getNetState() {
		return netState;
	}

	public void setNetState(INetState netState) {
		this.netState = netState;
	}

}
