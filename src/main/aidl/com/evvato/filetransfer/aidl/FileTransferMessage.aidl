package com.evvato.filetransfer.aidl;

parcelable FileTransferMessage;
