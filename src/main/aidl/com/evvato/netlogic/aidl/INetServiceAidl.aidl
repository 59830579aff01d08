package com.evvato.netlogic.aidl;

import com.evvato.netlogic.aidl.ByteArrayData;

interface INetServiceAidl {
	void send(in ByteArrayData data);

	boolean isConnect();
}
