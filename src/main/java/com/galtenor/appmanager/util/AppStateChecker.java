package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Checks whether an app's running record is stale: true when the engine has no running entry for
 * its package, so a "running" answer for it should not be trusted.
 */
public class AppStateChecker {
    private static final AppStateChecker INSTANCE = new AppStateChecker();

    public static AppStateChecker getInstance() {
        return INSTANCE;
    }

    public boolean checkState(Context context, GaltenorAppInfo info) {
        return !PlatSdk.getInstance().isRunningPkg(info.getAppPackageName());
    }
}
