/*
 * Singleton that binds to the multi-connection network service and hands out NetService objects
 * built on its binder. Binding is asynchronous, so newInstance works only after onServiceConnected
 * has stored the binder. A disconnect clears the binder and rebinds with the saved context.
 * unBindService unbinds and drops the singleton, so the next getInstance starts over.
 */
package com.evvato.netlogic.mutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvato.IntentUtils;
import com.evvato.netlogic.aidl.IMultNetServiceAidl;

public class NetServiceFactroy {
	private static NetServiceFactroy instance;

	/**
	 * 通讯类型
	 */
	private static final String ACTION = "com.evvato.MultNetService";
	/**
	 * 网络通讯IAIDL
	 */
	private IMultNetServiceAidl iNetServiceAidl;
	private Context context;

	private ServiceConnection niisNetServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iNetServiceAidl = null;

			// The rebind uses bindService, the implicit-intent path, not _bindService.
			if (null != context) {
				bindService(context);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iNetServiceAidl = IMultNetServiceAidl.Stub.asInterface(service);
		}
	};

	private NetServiceFactroy() {
	}

	public static NetServiceFactroy getInstance() {
		if (instance == null) {
			instance = new NetServiceFactroy();
		}
		return instance;
	}

	public NetService newInstance(Context context, String host, int port,
			boolean isLong, NetServiceIntentFilter npFilter) {
		try {
			// If the binder is still null or the remote call fails, the exception is caught and
			// null is returned, so callers must check the result.
			NetService service = new NetService(this.iNetServiceAidl
					.newInstance(host, port, isLong));
			service.registNetServiceIntentFilter(context, npFilter);
			return service;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 绑定网络通讯服务
	 * 
	 * @param context
	 */
	public boolean bindService(final Context context) {
		this.context = context;
		Intent server = new Intent();
		server.setAction(ACTION);
		server.setPackage("com.evvato.netservice");
		// Starting the service before binding keeps it running independently of this binding.
		context.startService(server);
		return context.bindService(server, niisNetServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public boolean _bindService(final Context context) {
		try {
			this.context = context;
			Intent server = new Intent();
			server.setAction(ACTION);
			server.setPackage("com.evvato.netservice");
			// An explicit intent from IntentUtils is preferred when it is non-null, and any
			// exception makes the method return false.
			Intent explicitIntent = IntentUtils.getExplicitIntent(context, server);
			if (explicitIntent != null) {
				context.startService(explicitIntent);
				return context.bindService(explicitIntent, niisNetServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				context.startService(server);
				return context.bindService(server, niisNetServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void unBindService() {
		if (this.niisNetServiceConnection != null && null != this.context) {
			this.context.unbindService(this.niisNetServiceConnection);
		}
		this.context = null;
		instance = null;
	}
}
