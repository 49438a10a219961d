package com.galtenor.kxqp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of SmtServService (written as aidl would generate it). Its clients
 * (MainActivity, SmtCntService) bind only to keep the service and its process alive, so it has no
 * calls of its own.
 */
public interface ISmtServComp extends IInterface {

    abstract class Stub extends Binder implements ISmtServComp {
        private static final String DESCRIPTOR = "com.galtenor.kxqp.ISmtServComp";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the service runs in the caller's process, otherwise a proxy.
         */
        public static ISmtServComp asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISmtServComp) {
                return (ISmtServComp) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISmtServComp {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
