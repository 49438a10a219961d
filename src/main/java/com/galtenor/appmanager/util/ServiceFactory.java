package com.galtenor.appmanager.util;

import android.content.Context;

public class ServiceFactory {
    private static ServiceApi mThis;

    /**
     * Shared lazily created instance. create() instead returns a new one on every call.
     */
    public static ServiceApi getInstance() {
        if (mThis == null) {
            synchronized (ServiceFactory.class) {
                if (mThis == null) {
                    mThis = new StatisticsBySpImpl();
                }
            }
        }
        return mThis;
    }

    public static ServiceApi create(String pkg, String fragment, Context context) {
        return new StatisticsBySpImpl(pkg, fragment, context);
    }
}
