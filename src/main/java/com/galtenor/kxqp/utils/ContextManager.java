package com.galtenor.kxqp.utils;

import android.content.Context;

/**
 * Holds the application context for the component workers.
 */
public class ContextManager {
    private static final ContextManager INSTANCE = new ContextManager();

    private Context context;

    private ContextManager() {
    }

    public static ContextManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }
}
