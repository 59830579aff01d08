/*
 * Listens for one broadcast action, reads the byte array in its "param0" extra, parses it with
 * ProtolcolHandShake and hands the resulting type ID to the subclass through authorization. Call
 * registe before unRegiste, since unregistering uses the context that registe stores.
 */
package com.evvato.initnetstate.authorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meltevan.command.packhead.ProtolcolHandShake;

public abstract class AuthorizationReceiver extends BroadcastReceiver {
	public final static int AUTHOR_AURHORISED = 4;
	public final static int AUTHOR_UNAURHORIZED = 5;
	public final static int AUTHOR_IDCONFLICT = 6;
	public final static int AUTHOR_MORE = 7;
	public final static int AUTHOR_NAMECONFLICT = 10;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] result = intent.getByteArrayExtra("param0");
		ProtolcolHandShake phs = new ProtolcolHandShake();
		phs.initHandShake(result);
		authorization(phs.getTypeID());
	}

	public void registe(Context context) {
		this.context = context;
		// Only senders holding the named permission can reach this receiver; a null scheduler
		// means onReceive runs on the main thread.
		context.registerReceiver(this, new IntentFilter(
				"Action.NIIS.network.273.1"), "com.permission.MyBroadcast",
				null);
	}

	public void unRegiste() {
		context.unregisterReceiver(this);
	}

	public abstract void authorization(int authorType);

}
