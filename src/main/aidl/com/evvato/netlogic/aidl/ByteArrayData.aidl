package com.evvato.netlogic.aidl;

parcelable ByteArrayData;
