package com.evvato.netlogic.aidl;

import com.evvato.netlogic.aidl.INetObjAidl;

interface IMultNetServiceAidl {
	INetObjAidl newInstance(String ip, int port, boolean persistence);
}
