/*
 * Keeps one process-wide binding to the remote network service and routes each reply back to the
 * caller that sent the request. bindService or _bindService starts the service and binds it.
 * onServiceConnected stores the binder, and onServiceDisconnected clears it and rebinds with the
 * saved context. sendData stores a one-shot callback under the packet's first four bytes and then
 * sends the packet. returnCallBack later finds that key in the reply head, removes the entry and
 * invokes the callback, and unBindService tears everything down and drops the singleton.
 */
package com.evvato.netlogic.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.evnetix.utils.ByteUtil;
import com.meltevan.command.packhead.ControlPackHead;
import com.evvato.IntentUtils;

import java.util.List;

/**
 * 客户端---->远程服务的连接
 */
public class NiisServiceAidlImp {
	private static NiisServiceAidlImp instance;

	/**
	 * 通讯类型
	 */
	private static final String ACTION = "com.evvato.NiisNetService";
	/**
	 * 网络通讯IAIDL
	 */
	private INetServiceAidl niisNetServiceAidl;
	private Context context;

	private ServiceConnection niisNetServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the binder makes sendData and isConnect treat the service as absent until
			// the rebind below connects again.
			niisNetServiceAidl = null;

			if (null != context) {
				_bindService(context);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			niisNetServiceAidl = INetServiceAidl.Stub.asInterface(service);
		}
	};

	/**
	 * 请求返回集合
	 */
	private SparseArray<INetRequestReturn> iReturnSparse;

	private NiisServiceAidlImp() {
		iReturnSparse = new SparseArray<INetRequestReturn>();
	}

	public static NiisServiceAidlImp getInstance() {
		if (instance == null) {
			instance = new NiisServiceAidlImp();
		}
		return instance;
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
			// When IntentUtils yields a non-null explicit intent, that intent is used; otherwise
			// the implicit intent with action and package is used, as in bindService, and any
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

	/**
	 * 数据发送,并注册回复数据事件
	 * 
	 * @param data
	 * @param iRequestReturn
	 */
	public void sendData(byte[] data, INetRequestReturn iRequestReturn) {
		// With no binder yet, the packet is not sent and no callback is stored; only a rebind is
		// started, so the caller has to send again once connected.
		if (this.niisNetServiceAidl == null) {
			_bindService(context);
			return;
		}
		// The first four bytes become the request key, so data must hold at least four bytes; if
		// the key is already present, the first callback stays and the new one is ignored.
		int requestContext = ByteUtil.byte2Int_C(new byte[] { data[0], data[1],
				data[2], data[3] });
		if (iReturnSparse.get(requestContext) == null) {
			iReturnSparse.append(requestContext, iRequestReturn);
		}
		ByteArrayData datas = new ByteArrayData();
		datas.setI(data);
		try {
			this.niisNetServiceAidl.send(datas);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取是否连接成功
	 * 
	 * @return
	 */
	public boolean isConnect() {
		try {
			if (this.niisNetServiceAidl == null) {
				return false;
			} else {
				return this.niisNetServiceAidl.isConnect();
			}
		} catch (RemoteException e) {
			return false;
		}
	}

	public void unBindService() {
		if (this.niisNetServiceConnection != null && null != this.context) {
			this.context.unbindService(this.niisNetServiceConnection);
		}
		iReturnSparse.clear();
		iReturnSparse = null;
		this.context = null;
		instance = null;
	}

	public void returnCallBack(ControlPackHead head, List<byte[]> list) {
		// Removing the entry before invoking it means each callback fires at most once, and a
		// reply whose key is not stored is ignored.
		INetRequestReturn returns = iReturnSparse.get(head.getPtrContext());
		if (returns != null) {
			iReturnSparse.remove(head.getPtrContext());
			returns.requesReturn(head, list);
		}
	}

}
