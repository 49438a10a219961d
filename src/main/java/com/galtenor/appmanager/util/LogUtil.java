package com.galtenor.appmanager.util;

import android.util.Log;

/**
 * The app's log switch. Debug output (d, debug, log, logDebug, i, print) goes to logcat only while
 * {@link #enabled} is on; error output (e, error) while the error switch is on. PlatSdk.initProcess
 * turns both off for a release process and the hidden About gesture flips {@link #enabled}.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "LogUtil";

    public static boolean enabled = false;

    private static boolean errorEnabled = true;

    public static void setup(boolean debugEnabled, boolean errorLogEnabled) {
        enabled = debugEnabled;
        errorEnabled = errorLogEnabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void print(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
