/*
 * A process-wide lazy singleton that binds to the remote transfer service and builds FileService
 * objects from its binder. bindService, or _bindService, which prefers an explicit intent, must be
 * called, and onServiceConnected must fire, before newInstance can succeed. Before that, the
 * binder is null and newInstance returns null. On disconnect the binder is dropped and the factory
 * rebinds with the last context. unBindService forgets both the context and the singleton.
 */
package com.evvato.filetransfer.mutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvato.IntentUtils;
import com.evvato.filetransfer.aidl.ITransferServiceAidl;

public class FileServiceFactroy {
	private static FileServiceFactroy instance;
	private ITransferServiceAidl iTransferServiceAidl;

	private FileServiceFactroy() {
	}

	public static FileServiceFactroy getInstance() {
		// unBindService resets the instance, so the next call builds a fresh factory with no
		// binder.
		if (instance == null) {
			instance = new FileServiceFactroy();
		}
		return instance;
	}

	public FileService newInstance(Context context, String ip,
			int port, boolean newConnect) {
		try {
			// Any exception yields null, including the NullPointerException thrown while no
			// service is connected, and remote failures.
			return new FileService(context, this.iTransferServiceAidl
					.newInstance(ip, port, newConnect));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Set by both bind methods and used for unbinding and for rebinding after a disconnect.
	 */
	private Context context;

	public boolean bindService(Context context) {
		this.context = context;
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.setPackage("com.evvato.netservice");
		// The service is started as well as bound, so it is not destroyed just because this
		// binding ends.
		context.startService(intent);
		return context.bindService(intent, niisNetServiceConnection,
				Context.BIND_AUTO_CREATE);
	}
	public boolean _bindService(Context context) {
		try{
		this.context = context;
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.setPackage("com.evvato.netservice");
		Intent newIntent = IntentUtils.getExplicitIntent(context, intent);
		if(null!=newIntent){
			context.startService(newIntent);
			return context.bindService(newIntent, niisNetServiceConnection,Context.BIND_AUTO_CREATE);
		}else{
			// When IntentUtils gives no explicit intent, the package-scoped implicit intent is
			// used as it is.
			context.startService(intent);
			return context.bindService(intent, niisNetServiceConnection,Context.BIND_AUTO_CREATE);
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public void unBindService() {
		if (null != this.niisNetServiceConnection && this.context != null) {
			this.context.unbindService(this.niisNetServiceConnection);
		}
		// A null context stops onServiceDisconnected from rebinding.
		this.context = null;
		instance = null;
	}

	private ServiceConnection niisNetServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iTransferServiceAidl = null;
			if (context != null) {
				// The rebind always goes through bindService, even if _bindService made the first
				// binding.
				bindService(context);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iTransferServiceAidl = ITransferServiceAidl.Stub
					.asInterface(service);
		}
	};
	public static final String ACTION = "com.evvato.MutilFileTransferService";

}
