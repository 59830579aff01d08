/*
 * Receives reply broadcasts, rebuilds a packet head and parameter list from the intent extras, and
 * hands them to a callback. Heads whose context lies in a fixed low range go to the single
 * callback set by setServerRecevier. Other contexts go to the one-shot callback that addRecevier
 * stored under that context.
 */
package com.evvato.netlogic.mutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.meltevan.command.packhead.ControlPackHead;
import com.evvato.netlogic.aidl.INetRequestReturn;

import java.util.ArrayList;
import java.util.List;

public class NetServiceReceiver extends BroadcastReceiver {

	private INetRequestReturn serverRecevier;
	/**
	 * 请求返回集合
	 */
	private SparseArray<INetRequestReturn> iReturnSparse;

	public NetServiceReceiver() {
		iReturnSparse = new SparseArray<INetRequestReturn>();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ControlPackHead head = new ControlPackHead();
		// Missing extras fall back to defaults: a missing context of 0 routes to the server
		// callback. A missing ParamCount makes the loop run 32767 times, and each absent param
		// adds a null entry.
		head.setPtrContext(intent.getIntExtra("Context", 0));
		head.setProtocol(intent.getShortExtra("Protocol", Short.MAX_VALUE));
		head.setCommand(intent.getShortExtra("Command", Short.MAX_VALUE));
		head.setParamCount(intent.getShortExtra("ParamCount", Short.MAX_VALUE));
		head.setDataSize(intent.getIntExtra("DataSize", Integer.MAX_VALUE));
		head.setReturn(intent.getIntExtra("iReturn", Integer.MAX_VALUE));

		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < head.getParamCount(); i++) {
			list.add(intent.getByteArrayExtra("param" + i));
		}
		if (head.getPtrContext() >= 0 && head.getPtrContext() <= 134567) {
			if (this.serverRecevier == null) {
				return;
			}
			this.serverRecevier.requesReturn(head, list);
		} else {
			// The callback is removed before it runs, so each request context is answered at most
			// once.
			INetRequestReturn returns = iReturnSparse.get(head.getPtrContext());
			if (returns != null) {
				iReturnSparse.remove(head.getPtrContext());
				returns.requesReturn(head, list);
			}
		}
	}

	public void setServerRecevier(INetRequestReturn serverRecevier) {
		this.serverRecevier = serverRecevier;
	}

	/**
	 * 注册网络服务返回广播
	 * 
	 * @param context
	 */
	public void registRecevice(Context context, IntentFilter intentFilter) {
		// Only senders holding this permission can reach the receiver.
		context.registerReceiver(this, intentFilter, "com.permission.MyBroadcast", null);
	}

	public void addRecevier(int requestContext, INetRequestReturn requestReturn) {
		// An existing entry keeps the first callback.
		if (iReturnSparse.get(requestContext) == null) {
			iReturnSparse.append(requestContext, requestReturn);
		}
	}

	/**
	 * 取消注册网络服务返回广播
	 * 
	 * @param context
	 */
	public void unRegistRecevice(Context context) {
		this.serverRecevier = null;
		context.unregisterReceiver(this);
	}
}
