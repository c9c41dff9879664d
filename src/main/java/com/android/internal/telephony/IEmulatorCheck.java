/*
 * Binder plumbing for one remote call, getFS, which takes an app id string and returns a string.
 * Stub is the service side: a service subclasses it and implements getFS, and onTransact unpacks
 * incoming calls into that method. asInterface gives a caller either the Stub itself, when it
 * lives in the caller's process, or a Proxy that packs the argument into a Parcel and sends it
 * over the IBinder. Proxy and Stub must write and read the interface token, the app id and the
 * reply in the same order.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The device-check binder interface (as its AIDL compiler would write it): getFS answers the
 * check string for an app id.
 */
public interface IEmulatorCheck extends IInterface {
    String getFS(String appId) throws RemoteException;

    abstract class Stub extends Binder implements IEmulatorCheck {
        private static final String DESCRIPTOR = "com.android.internal.telephony.IEmulatorCheck";
        /**
         * The single method takes the first user transaction code, and Proxy and onTransact must
         * agree on it.
         */
        static final int TRANSACTION_getFS = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEmulatorCheck asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub that attachInterface registered in the
            // constructor, so a same-process caller gets the object directly and nothing is
            // parceled.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEmulatorCheck) {
                return (IEmulatorCheck) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getFS) {
                // Rejects a parcel whose interface token is not DESCRIPTOR, which is the token
                // Proxy writes first.
                data.enforceInterface(DESCRIPTOR);
                String result = getFS(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IEmulatorCheck {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getFS(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    remote.transact(TRANSACTION_getFS, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply;
                    // writeNoException on the Stub side lets the call pass on to readString.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
