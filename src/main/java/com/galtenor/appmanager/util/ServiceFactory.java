/*
 * Hands out one lazily created ConfigStore, built under a class lock with a double null check, or
 * a fresh StatisticsBySpImpl for a given package, fragment and Context.
 */
package com.galtenor.appmanager.util;

import android.content.Context;

public class ServiceFactory {
    private static volatile ConfigStore mThis;

    public static ConfigStore getInstance() {
        if (mThis == null) {
            synchronized (ServiceFactory.class) {
                if (mThis == null) {
                    mThis = new StatisticsBySpImpl();
                }
            }
        }
        return mThis;
    }

    public static ConfigStore create(String pkg, String fragment, Context context) {
        return new StatisticsBySpImpl(pkg, fragment, context);
    }
}
