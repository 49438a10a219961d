package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * App lock records: an app (package and user) that the user locked must pass the unlock screen
 * before it starts. Records live in the "app_lock" preferences, one key per app.
 */
public class AppInstallChecker {
    private static final String FILE = "app_lock";
    private static final AppInstallChecker INSTANCE = new AppInstallChecker();

    public static AppInstallChecker getInstance() {
        return INSTANCE;
    }

    private static String key(GaltenorAppInfo info) {
        return info.getAppPackageName() + "_" + info.getUid();
    }

    public boolean isLocked(Context context, GaltenorAppInfo info) {
        if (context == null || info == null) {
            return false;
        }
        return PrefsHelper.getBoolean(context, FILE, key(info), false);
    }

    /** True when the launch is taken over by the unlock screen, so no launch animation is shown. */
    public boolean check(Context context, GaltenorAppInfo info) {
        return isLocked(context, info);
    }

    public void onAppRemoved(Context context, GaltenorAppInfo info) {
        PrefsHelper.remove(context, FILE, key(info));
    }
}
