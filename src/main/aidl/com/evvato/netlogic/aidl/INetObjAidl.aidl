package com.evvato.netlogic.aidl;

import com.evvato.netlogic.aidl.ByteArrayData;

interface INetObjAidl {
	String getId();

	boolean send(in ByteArrayData data);

	boolean isConnect();

	void closed();

	String getRemoteAddress();
}
