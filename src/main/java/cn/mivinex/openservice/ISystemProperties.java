/*
 * Binder interface for setting one system property from a key, a value and author-info bytes,
 * built with the same Stub and Proxy pattern. asInterface returns the local object for
 * same-process callers and a Proxy otherwise. The Proxy marshals the token, key, value and bytes
 * in that order. onTransact verifies the token, unmarshals the fields in the same order, calls
 * set, and replies with only the no-exception marker because set returns nothing.
 */
package cn.mivinex.openservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemProperties extends IInterface {
    /**
     * Sets a system property.
     * 
     * @param prop
     *            Properties Key
     * @param val
     *            Properties Value
     * @param authorInfo
     *            认证信息
     */
    void set(String prop, String val, byte[] authorInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements ISystemProperties {
        private static final String DESCRIPTOR = "cn.mivinex.packageinstaller.ISystemProperties";

        /**
         * Call code for set; the Stub and the Proxy must agree on it.
         */
        static final int TRANSACTION_INSTALLSILENT = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISystemProperties asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps an object registered under this descriptor from being
            // cast to the wrong type.
            if (iin != null && iin instanceof ISystemProperties)
                return (ISystemProperties) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_INSTALLSILENT: {
                // Rejects a Parcel whose leading token is not this DESCRIPTOR before any field is
                // read.
                data.enforceInterface(DESCRIPTOR);
                String prop = data.readString();
                String val = data.readString();
                byte authorInfo[] = data.createByteArray();
                this.set(prop, val, authorInfo);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISystemProperties {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void set(String prop, String val, byte[] authorInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(prop);
                    _data.writeString(val);
                    _data.writeByteArray(authorInfo);
                    mRemote.transact(TRANSACTION_INSTALLSILENT, _data, _reply, 0);
                    // No return value follows, so the reply is complete after readException, which
                    // rethrows any exception recorded on the remote side.
                    _reply.readException();
                } finally {
                    // Pooled parcels are recycled in finally so a failed transact does not keep
                    // them.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
