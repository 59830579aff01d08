/*
 * Carries one remote call across a Binder. A client wraps the service's IBinder with
 * Stub.asInterface, and the returned Proxy packs ip, port and the connection flag into a Parcel
 * and sends them as transaction 1. On the service side, Stub.onTransact checks the interface
 * token, unpacks the same three values in the same order, calls the concrete newInstance, and
 * writes back the resulting ITransferObjAidl as a binder. The Proxy turns that binder back into an
 * interface through ITransferObjAidl.Stub.asInterface. The descriptor string ties both ends
 * together and must be identical in each process.
 */
package com.evvato.filetransfer.aidl;

import android.os.Binder;
import android.os.IInterface;

/**
 * Binder interface for opening a transfer object to a file server's address and port, either a
 * new connection or a shared one. Stub is the service side and Proxy is the client side.
 */
public interface ITransferServiceAidl extends IInterface
{
    public static abstract class Stub extends Binder implements com.evvato.filetransfer.aidl.ITransferServiceAidl
    {
        /**
         * Interface token that Proxy writes and enforceInterface checks; it is also the key
         * queryLocalInterface uses to find an object living in the same process.
         */
        private static final java.lang.String DESCRIPTOR = "com.evvato.filetransfer.aidl.ITransferServiceAidl";
        /**
         * Code 1 selects newInstance in onTransact; if only one side changed it, the call would
         * fall through to Binder's default handling.
         */
        static final int TRANSACTION_newInstance = 1;

        /**
         * Returns null for a null binder, and the local Stub itself when the binder is in this
         * process, so those calls skip parceling. Any other binder gets a new Proxy that marshals
         * each call.
         */
        public static com.evvato.filetransfer.aidl.ITransferServiceAidl asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.evvato.filetransfer.aidl.ITransferServiceAidl))) {
                return ((com.evvato.filetransfer.aidl.ITransferServiceAidl)iin);
            }
            return new Proxy(obj);
        }
        /**
         * Registering this object under DESCRIPTOR is what lets asInterface hand it back directly
         * to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        private static class Proxy implements com.evvato.filetransfer.aidl.ITransferServiceAidl
        {
            /**
             * Binder of the service process; every call made through this Proxy goes through its
             * transact.
             */
            private android.os.IBinder mRemote;
            
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            /**
             * The call is synchronous (flags 0) and blocks until the service replies; the boolean
             * travels as the int 1 or 0. readException rethrows an exception the service wrote
             * before the result binder is read, and a null reply binder gives a null result.
             */
            public com.evvato.filetransfer.aidl.ITransferObjAidl newInstance(java.lang.String ip, int port, boolean newConnect) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                com.evvato.filetransfer.aidl.ITransferObjAidl _result;
                try {
                    // The write order (token, ip, port, flag) must match the read order in
                    // onTransact exactly, because a Parcel carries no field names.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ip);
                    data.writeInt(port);
                    data.writeInt(((newConnect)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_newInstance, data, reply, 0);
                    reply.readException();
                    _result = com.evvato.filetransfer.aidl.ITransferObjAidl.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    // Both parcels are recycled on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code)
            {
                // Answers the standard descriptor query, so a client can check which interface
                // this binder implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_newInstance:
                {
                    // A parcel whose token isn't DESCRIPTOR is rejected here with a
                    // SecurityException, before any argument is read.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    boolean _arg2;
                    // Any nonzero int reads as true, which matches the Proxy's 1/0 encoding.
                    _arg2 = (0!=data.readInt());
                    com.evvato.filetransfer.aidl.ITransferObjAidl _result = this.newInstance(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // A null result is sent as a null binder, which the Proxy's asInterface turns
                    // back into null.
                    reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
                    return true;
                }
            }
            // Codes other than these two are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
    /**
     * Called directly for same-process callers and through onTransact for remote ones; it may
     * return null.
     */
    public com.evvato.filetransfer.aidl.ITransferObjAidl newInstance(java.lang.String ip, int port, boolean newConnect) throws android.os.RemoteException;
}
