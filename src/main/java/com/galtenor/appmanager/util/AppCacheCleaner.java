package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.File;

/**
 * Clears what the app keeps as cache for a package in its apk folder
 * (ActionManager.getAppDir): the "cache" folder and unfinished ".tmp" copies.
 */
public class AppCacheCleaner {
    private static final String TAG = "AppCacheCleaner";

    /**
     * Cleans before a launch from the grid. Unless force is set, an app that is running in its
     * space is left alone.
     */
    public static void clean(Context context, GaltenorAppInfo info, boolean force) {
        if (info == null || info.getAppPackageName() == null) {
            return;
        }
        if (!force && ActionManager.isRunning64(info.getAppPackageName(), info.getUid())) {
            return;
        }
        cleanDir(context, info.getAppPackageName());
    }

    /** Cleans once the app was started in the main space. */
    public static void cleanAfterStart(Context context, String pkg, int uid) {
        if (pkg == null) {
            return;
        }
        cleanDir(context, pkg);
    }

    private static void cleanDir(Context context, String pkg) {
        File dir = new File(ActionManager.getAppDir(context, pkg));
        FileUtil.deleteRecursively(new File(dir, "cache"));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".tmp")) {
                    f.delete();
                }
            }
        }
        LogUtil.debug(TAG, "clean: " + pkg);
    }
}
