package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Links the app (the client of the multi-app engine) to the apps it runs in each space: it keeps,
 * per pkg_uid, when the app was last installed and last started ("client_binding" prefs).
 */
public class ClientBinding {
    private static final String TAG = "ClientBinding";
    private static final String FILE = "client_binding";
    private static ClientBinding instance;
    private final Context appContext;

    private ClientBinding(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ClientBinding get(Context context) {
        if (instance == null) {
            instance = new ClientBinding(context);
        }
        return instance;
    }

    public void onAppStart(int uid, String pkg) {
        LogUtil.debug(TAG, "onAppStart: " + pkg + ", " + uid);
        PrefsHelper.putLong(appContext, FILE, "started_" + pkg + "_" + uid, System.currentTimeMillis());
    }

    public void onAppInstalled(int uid, String pkg) {
        LogUtil.debug(TAG, "onAppInstalled: " + pkg + ", " + uid);
        PrefsHelper.putLong(appContext, FILE, "installed_" + pkg + "_" + uid, System.currentTimeMillis());
    }
}
