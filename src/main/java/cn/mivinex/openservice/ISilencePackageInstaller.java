/*
 * Defines a Binder interface with one call that takes an APK path and author-info bytes and
 * returns an int, plus the Stub and Proxy pair that carries that call between processes. A caller
 * turns an IBinder into the interface with asInterface. The Proxy writes the interface token, the
 * path and the bytes into a Parcel and transacts. The Stub's onTransact checks the token, reads
 * the same fields in the same order, runs installSilent, and writes back a no-exception marker
 * followed by the int.
 */
package cn.mivinex.openservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISilencePackageInstaller extends IInterface {
    /**
     * 静默安装APK.
     * 
     * @param filePath
     *            APK路径
     * @param authorInfo
     *            认证信息
     * @return 安装结果
     */
    int installSilent(String filePath, byte[] authorInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements ISilencePackageInstaller {
        /**
         * Token that the Proxy writes and the Stub checks; both sides must use the same string or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "cn.mivinex.packageinstaller.ISilencePackageInstaller";

        static final int TRANSACTION_INSTALLSILENT = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISilencePackageInstaller asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // queryLocalInterface finds an object only if attachInterface registered it under this
            // descriptor in this process, which lets same-process callers skip Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISilencePackageInstaller)
                return (ISilencePackageInstaller) iin;
            // A binder from another process, or one registered under a different descriptor, is
            // wrapped in a Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int _result;
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_INSTALLSILENT: {
                data.enforceInterface(DESCRIPTOR);
                // Reads must mirror the Proxy's write order: token, then string, then byte array.
                String filePath = data.readString();
                byte authorInfo[] = data.createByteArray();
                _result = this.installSilent(filePath, authorInfo);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISilencePackageInstaller {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int installSilent(String filePath, byte[] authorInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeByteArray(authorInfo);
                    mRemote.transact(TRANSACTION_INSTALLSILENT, _data, _reply, 0);
                    // readException rethrows an exception the remote side recorded; it must come
                    // before readInt because the marker precedes the result in the reply.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels come from the shared pool, so they are returned in finally even
                    // when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
