package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Records installs into a space ("install_record" prefs, key pkg_uid): when one began, and on
 * success when it ended and how long it took.
 */
public class InstallRecordUtil {
    private static final String TAG = "InstallRecordUtil";
    private static final String FILE = "install_record";

    public static void onInstallStart(Context context, String pkg, int uid) {
        String key = pkg + "_" + uid;
        PrefsHelper.putLong(context, FILE, "start_" + key, System.currentTimeMillis());
        LogUtil.debug(TAG, "onInstallStart: " + key);
    }

    public static void onInstallSuccess(Context context, String pkg, int uid) {
        String key = pkg + "_" + uid;
        long now = System.currentTimeMillis();
        long start = PrefsHelper.getLong(context, FILE, "start_" + key, 0L);
        PrefsHelper.putLong(context, FILE, "success_" + key, now);
        if (start > 0) {
            PrefsHelper.putLong(context, FILE, "cost_" + key, now - start);
        }
        LogUtil.debug(TAG, "onInstallSuccess: " + key + ", cost = " + (start > 0 ? now - start : -1));
    }
}
