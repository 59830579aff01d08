/*
 * Binder interface for one remote call that returns a Bitmap of a second display. A service
 * subclasses Stub and implements getSecondDisplayBitmap, and clients pass the IBinder they receive
 * to Stub.asInterface. In the same process that gives back the Stub itself; in another process it
 * gives a Proxy. Proxy and onTransact must agree on the descriptor token, on transaction code 1
 * and on the reply layout: an exception header, then the int 1 followed by the parcelled Bitmap,
 * or the int 0 for null.
 */
package com.evvato.screenshot.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISecondShotAidlInterface extends IInterface {
    Bitmap getSecondDisplayBitmap() throws RemoteException;

    abstract class Stub extends Binder implements ISecondShotAidlInterface {
        private static final String DESCRIPTOR = "com.evvato.screenshot.aidl.ISecondShotAidlInterface";
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, and Proxy sends this code for
         * getSecondDisplayBitmap.
         */
        static final int TRANSACTION_getSecondDisplayBitmap = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface returns it, which lets
            // asInterface skip the Proxy in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecondShotAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof ISecondShotAidlInterface) {
                    return (ISecondShotAidlInterface) iInterface;
                } else {
                    return new Proxy(binder);
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's request for the interface name.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getSecondDisplayBitmap:
                // Throws SecurityException unless the caller wrote the same token with
                // writeInterfaceToken.
                data.enforceInterface(DESCRIPTOR);
                Bitmap bitmap = getSecondDisplayBitmap();
                // Must come before the payload because Proxy calls readException before reading
                // the flag.
                reply.writeNoException();
                if (bitmap != null) {
                    // The 1 or 0 flag lets Proxy tell a Bitmap from null before reading any Bitmap
                    // data.
                    reply.writeInt(1);
                    bitmap.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Codes other than these two go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISecondShotAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bitmap getSecondDisplayBitmap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking call that waits until the reply parcel is filled.
                    mRemote.transact(Stub.TRANSACTION_getSecondDisplayBitmap, data, reply, 0);
                    // Rethrows here any exception the service side wrote into the reply.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return Bitmap.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    // Both parcels go back to the pool in finally, so they are released on the
                    // early return, on the normal return and when an exception is thrown.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
