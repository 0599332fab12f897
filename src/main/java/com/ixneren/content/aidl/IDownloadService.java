/*
 * Carries one call, startDownload, across processes. Proxy writes the interface token and the
 * three arguments into a Parcel and transacts. Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the implementation. asInterface picks between the
 * two, so callers in the service's own process skip parceling.
 */
package com.ixneren.content.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The download service's binder interface (written out as aidl would generate it). */
public interface IDownloadService extends IInterface {

    /** Downloads the book's first count chapters (all of them when count <= 0). */
    void startDownload(String bookId, String bookName, int count) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {

        private static final String DESCRIPTOR = "com.ixneren.content.aidl.IDownloadService";
        private static final int TRANSACTION_START_DOWNLOAD = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this stub under DESCRIPTOR so queryLocalInterface finds it when the caller
            // shares the process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A null binder gives null. In the same process the stub itself is returned and calls
            // are direct; otherwise a Proxy parcels them.
            return local instanceof IDownloadService ? (IDownloadService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_START_DOWNLOAD) {
                // Throws SecurityException when the caller wrote a different interface token.
                data.enforceInterface(DESCRIPTOR);
                // The reads must follow Proxy's write order: bookId, bookName, then count.
                startDownload(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            }
            // Other transaction codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startDownload(String bookId, String bookName, int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(bookId);
                    data.writeString(bookName);
                    data.writeInt(count);
                    // Flags 0 make the call wait for the reply; readException rethrows any
                    // exception written by the other side.
                    remote.transact(TRANSACTION_START_DOWNLOAD, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so both pooled parcels are returned even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
