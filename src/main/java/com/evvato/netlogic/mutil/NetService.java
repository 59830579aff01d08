/*
 * Wraps one remote connection object obtained from the service binder and pairs it with two
 * broadcast receivers in this process. registNetServiceIntentFilter has to run first: it fills the
 * filter with the connection's id, registers a state receiver for that id and registers a reply
 * receiver for the filter. Only after that can the regist methods and sendData use those
 * receivers. close shuts the remote connection and unregisters both receivers.
 */
package com.evvato.netlogic.mutil;

import android.content.Context;
import android.os.RemoteException;

import com.evnetix.utils.ByteUtil;
import com.evvato.netlogic.aidl.ByteArrayData;
import com.evvato.netlogic.aidl.INetObjAidl;
import com.evvato.netlogic.aidl.INetRequestReturn;

public class NetService implements INetService {
	/**
	 * 服务AIDL
	 */
	private INetObjAidl iNetObjAidl;
	private NetServiceReceiver netServiceReceiver;
	private NetStateReceiver netStateBroadcast;
	private Context context;

	protected NetService(INetObjAidl iNetObjAidl) {
		this.iNetObjAidl = iNetObjAidl;
	}

	protected void registNetServiceIntentFilter(Context context,
			NetServiceIntentFilter npFilter) {
		this.context = context;
		try {
			// Both the filter actions and the state action embed this id, so they match only
			// broadcasts carrying this connection's id.
			npFilter.init(this.iNetObjAidl.getId());
			this.netStateBroadcast = new NetStateReceiver(
					this.iNetObjAidl.getId());
			this.netStateBroadcast.regist(context);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		this.netServiceReceiver = new NetServiceReceiver();
		this.netServiceReceiver.registRecevice(context, npFilter);
	}

	/**
	 * 注册服务端返回事件
	 * 
	 * @param requestReturn
	 */
	public void registServerRetrun(INetRequestReturn requestReturn) {
		this.netServiceReceiver.setServerRecevier(requestReturn);
	}

	/**
	 * 注册网络状态返回事件
	 */
	public void registNetStateReturn(INetState netState) {
		this.netStateBroadcast.setNetState(netState);
	}

	/**
	 * 发送数据
	 */
	public void sendData(byte[] data, INetRequestReturn iRequestReturn) {
		if (this.iNetObjAidl == null) {
			return;
		}
		int requestContext = ByteUtil.byte2Int_C(new byte[] { data[0], data[1],
				data[2], data[3] });
		// The callback is stored under the packet's first four bytes before sending, so a reply
		// that arrives quickly can already find it.
		this.netServiceReceiver.addRecevier(requestContext, iRequestReturn);
		ByteArrayData datas = new ByteArrayData();
		datas.setI(data);
		try {
			this.iNetObjAidl.send(datas);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取连接状态
	 */
	public boolean isConnect() {
		try {
			if (null == this.iNetObjAidl) {
				return false;
			} else {
				return this.iNetObjAidl.isConnect();
			}
		} catch (RemoteException e) {
			return false;
		}
	}

	public String getRemoteAddress() {
		try {
			// Any failure, including a null binder, yields null.
			return this.iNetObjAidl.getRemoteAddress();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		try {
			if (this.iNetObjAidl != null) {
				this.iNetObjAidl.closed();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		this.netServiceReceiver.unRegistRecevice(context);
		this.netStateBroadcast.unRegist(context);
	}

}
