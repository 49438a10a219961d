package com.galtenor.staticslio.reflect.proxy;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the outside statistics SDK's reflective proxy (the real SDK class it reaches,
 * such as com.galtenor.staticslio.StatisticsManager, is not part of this project). create() gives
 * one proxy per manager class name; the proxy is ready at once and keeps the properties it is
 * given in memory. Nothing is sent anywhere.
 */
public class StatisticsProxy {

    private static final String TAG = "StatisticsProxy";

    private static final Map<String, StatisticsProxy> proxies = new HashMap<>();

    private final String className;
    private final Map<String, Object> properties = new HashMap<>();

    private StatisticsProxy(String className) {
        this.className = className;
    }

    public static synchronized StatisticsProxy create(Context context, String className) {
        StatisticsProxy proxy = proxies.get(className);
        if (proxy == null) {
            proxy = new StatisticsProxy(className);
            proxies.put(className, proxy);
        }
        return proxy;
    }

    public boolean isReady() {
        return true;
    }

    public synchronized void setProperty(String key, Object value) {
        properties.put(key, value);
        Log.d(TAG, className + " " + properties);
    }
}
