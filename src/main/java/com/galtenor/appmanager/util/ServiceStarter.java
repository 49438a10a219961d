package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's own service SmtServService with action "&lt;pkg&gt;.action.pg" when an app is
 * launched in a space.
 */
public class ServiceStarter {
    private static final String TAG = "ServiceStarter";
    private static ServiceStarter instance;

    public static synchronized ServiceStarter getInstance() {
        if (instance == null) {
            instance = new ServiceStarter();
        }
        return instance;
    }

    public void start(Context context) {
        try {
            Intent intent = new Intent(context.getPackageName() + ".action.pg");
            intent.setClassName(context, "com.galtenor.kxqp.SmtServService");
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.debug(TAG, "start: " + e);
        }
    }
}
