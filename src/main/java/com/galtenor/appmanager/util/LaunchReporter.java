package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Keeps the launch and install results of apps in the main space (uid 0), per package, in the
 * "launch_report" prefs: starts, failed starts, the last install result.
 */
public class LaunchReporter {
    private static final String TAG = "LaunchReporter";
    private static final String FILE = "launch_report";

    public static void onStart(Context context, String pkg) {
        int count = PrefsHelper.getInt(context, FILE, "start_count_" + pkg, 0);
        PrefsHelper.putInt(context, FILE, "start_count_" + pkg, count + 1);
        PrefsHelper.putLong(context, FILE, "start_time_" + pkg, System.currentTimeMillis());
        LogUtil.debug(TAG, "onStart: " + pkg + ", " + (count + 1));
    }

    public static void onStartFailed(Context context, boolean failed, String from, String pkg) {
        LogUtil.debug(TAG, "onStartFailed: " + pkg + ", " + failed + ", from " + from);
        if (failed) {
            int count = PrefsHelper.getInt(context, FILE, "start_failed_" + pkg, 0);
            PrefsHelper.putInt(context, FILE, "start_failed_" + pkg, count + 1);
        }
    }

    public static void onInstallResult(Context context, String pkg, boolean success) {
        LogUtil.debug(TAG, "onInstallResult: " + pkg + ", " + success);
        PrefsHelper.putBoolean(context, FILE, "install_success_" + pkg, success);
    }

    /** Clears what is kept for pkg, so a repaired (re-added) app starts counting again. */
    public static void resetData(Context context, String pkg) {
        LogUtil.debug(TAG, "resetData: " + pkg);
        PrefsHelper.remove(context, FILE, "start_count_" + pkg);
        PrefsHelper.remove(context, FILE, "start_time_" + pkg);
        PrefsHelper.remove(context, FILE, "start_failed_" + pkg);
        PrefsHelper.remove(context, FILE, "install_success_" + pkg);
    }
}
