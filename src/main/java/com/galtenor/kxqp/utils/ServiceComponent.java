package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

/**
 * Base of work components that run a service's job on their own thread with the service's
 * context (system services are reached through it).
 */
public class ServiceComponent extends ContextWrapper {

    public ServiceComponent(Context context) {
        super(context);
    }

    /**
     * Called at the start of the worker thread: gives that thread a Looper, so handlers and
     * callbacks can be created on it.
     */
    protected void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
