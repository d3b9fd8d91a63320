/*
 * Declares the callback set a save-file service uses to report a pack job, with both Binder ends
 * in one place. The app subclasses Stub and passes it as a binder, and the service wraps that
 * binder with asInterface. Each Proxy method writes the interface token and its arguments into a
 * Parcel, transacts it with a fixed code and waits for the reply. Stub.onTransact checks the
 * token, reads the arguments in the same order and dispatches to the subclass. This set has one
 * more callback than the unpack listener, onInitConfig, so every code from onComplete on is
 * shifted by one.
 */
package com.inject;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.jaldara.lib.savefile.domain.SaveFile;

/**
 * Progress and result of a pack done by a game's save-file service.
 * Written as aidl would generate it from:
 * <pre>
 * interface AIDLEncodeListener {
 *     void onPacking(long progress, long len);
 *     void onInitConfig();
 *     void onComplete(in SaveFile sf);
 *     void onError(int errorCode);
 *     void onCancel();
 * }
 * </pre>
 */
public interface AIDLEncodeListener extends IInterface {

    void onPacking(long progress, long len) throws RemoteException;

    void onInitConfig() throws RemoteException;

    void onComplete(SaveFile sf) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onCancel() throws RemoteException;

    /**
     * Extend this to receive pack callbacks; the constructor registers the object so that lookups
     * in the same process find it directly.
     */
    abstract class Stub extends Binder implements AIDLEncodeListener {

        private static final String DESCRIPTOR = "com.inject.AIDLEncodeListener";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's index: onComplete here is +2 where
         * the unpack listener uses +1, so the two listeners' codes cannot be swapped.
         */
        static final int TRANSACTION_onPacking = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onInitConfig = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder belongs to this
         * process, and otherwise a Proxy that sends every call through the binder.
         */
        public static AIDLEncodeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AIDLEncodeListener) {
                return (AIDLEncodeListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without reading an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPacking:
                    // Throws on a parcel whose leading token is not this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so progress is read before len, the
                    // same order in which the Proxy's onPacking writes them.
                    onPacking(data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onInitConfig:
                    data.enforceInterface(DESCRIPTOR);
                    // Carries no arguments; only the token is read.
                    onInitConfig();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag from the sender becomes a null SaveFile here; otherwise the object
                    // follows the flag.
                    onComplete(AIDLParcels.readSaveFile(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCancel:
                    data.enforceInterface(DESCRIPTOR);
                    onCancel();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled above go to Binder, which returns false for codes it does
                    // not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Forwards every callback through the held binder to a listener in another process.
         */
        private static class Proxy implements AIDLEncodeListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPacking(long progress, long len) throws RemoteException {
                // Parcels come from the pool and go back in finally, so an exception from transact
                // or readException does not leak them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(progress);
                    data.writeLong(len);
                    // Flag 0 means a two-way call: this blocks until the listener has handled
                    // onPacking and replied.
                    mRemote.transact(TRANSACTION_onPacking, data, reply, 0);
                    // Turns an exception the listener reported into a thrown one here; when there
                    // is none, it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInitConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onInitConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete(SaveFile sf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a 0 flag alone for a null SaveFile, otherwise a 1 flag and then the
                    // object.
                    AIDLParcels.writeSaveFile(data, sf);
                    mRemote.transact(TRANSACTION_onComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onCancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
