package com.galtenor.kxqp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SmtCntService (written as aidl would generate it), the twin of
 * ISmtServComp. A client binds to keep the ":smtcnt" process alive; its one call, empty(), does
 * nothing and only shows that the service still answers. SmtCntService.CntServiceHelper implements
 * it; no code of the app calls it through a proxy, so none is written.
 */
public interface ISmtCntComp extends IInterface {

    void empty() throws RemoteException;

    abstract class Stub extends Binder implements ISmtCntComp {
        private static final String DESCRIPTOR = "com.galtenor.kxqp.ISmtCntComp";

        static final int TRANSACTION_empty = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_empty:
                    data.enforceInterface(DESCRIPTOR);
                    empty();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
