/*
 * Declares the save-file service interface and both of its Binder ends. A client asks the service
 * to unpack or pack a SaveFile, passing a listener binder, or asks it to cancel. Proxy.call writes
 * the interface token, the flagged SaveFile and the listener binder, in that order.
 * Stub.onTransact reads them back in the same order and turns the listener binder into an
 * AIDLDecodeListener or an AIDLEncodeListener through their asInterface. Each method returns void,
 * leaving progress and results to the listener callbacks.
 */
package com.inject;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.jaldara.lib.savefile.domain.SaveFile;

/**
 * Save-file service that a game may offer under the action "action.&lt;package&gt;.mzwservice".
 * Written as aidl would generate it from:
 * <pre>
 * interface AIDLSaveFileController {
 *     void unpack(in SaveFile saveFile, AIDLDecodeListener listener);
 *     void pack(in SaveFile saveFile, AIDLEncodeListener listener);
 *     void cancel();
 * }
 * </pre>
 */
public interface AIDLSaveFileController extends IInterface {

    void unpack(SaveFile saveFile, AIDLDecodeListener listener) throws RemoteException;

    void pack(SaveFile saveFile, AIDLEncodeListener listener) throws RemoteException;

    void cancel() throws RemoteException;

    /**
     * Server base: a service implements unpack, pack and cancel in a subclass and returns it as
     * its binder.
     */
    abstract class Stub extends Binder implements AIDLSaveFileController {

        private static final String DESCRIPTOR = "com.inject.AIDLSaveFileController";

        /**
         * Codes are fixed by position, with unpack at 0, pack at 1 and cancel at 2 past
         * FIRST_CALL_TRANSACTION; both ends must agree on them.
         */
        static final int TRANSACTION_unpack = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pack = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Null in gives null; a local implementation found by descriptor is returned as it is; any
         * other binder is wrapped in a Proxy.
         */
        public static AIDLSaveFileController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AIDLSaveFileController) {
                return (AIDLSaveFileController) iin;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_unpack:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener binder read here is wrapped, so the service's callbacks cross
                    // back to the caller's process; a null binder gives a null listener.
                    unpack(AIDLParcels.readSaveFile(data),
                            AIDLDecodeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pack:
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as unpack, but here the binder becomes an AIDLEncodeListener.
                    pack(AIDLParcels.readSaveFile(data),
                            AIDLEncodeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client the app uses to reach a service in another process.
         */
        private static class Proxy implements AIDLSaveFileController {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void unpack(SaveFile saveFile, AIDLDecodeListener listener) throws RemoteException {
                // A null listener is sent as a null binder; otherwise the listener's binder
                // travels so the service can call it.
                call(TRANSACTION_unpack, saveFile, listener == null ? null : listener.asBinder());
            }

            @Override
            public void pack(SaveFile saveFile, AIDLEncodeListener listener) throws RemoteException {
                call(TRANSACTION_pack, saveFile, listener == null ? null : listener.asBinder());
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by unpack and pack, it writes the token, then the presence flag and SaveFile,
             * then the listener binder; onTransact reads them in exactly this order, so changing
             * it breaks both ends.
             */
            private void call(int code, SaveFile saveFile, IBinder listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    AIDLParcels.writeSaveFile(data, saveFile);
                    data.writeStrongBinder(listener);
                    // Flag 0 blocks until the service method returns and replies.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
