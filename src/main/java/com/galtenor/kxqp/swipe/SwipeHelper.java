package com.galtenor.kxqp.swipe;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;

/**
 * Work done just before the app kills its own process (CrashHandler after a crash).
 */
public class SwipeHelper {
    private static final String TAG = "SwipeHelper";

    /**
     * Finishes and removes this app's tasks, so that the system does not bring the crashed screens
     * back once the process is gone. Uses the context kept by GlobalConfig (its context, else its
     * application); with neither set there is nothing to do.
     */
    public static void prepareExit() {
        Context context = GlobalConfig.context != null ? GlobalConfig.context : GlobalConfig.application;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> tasks = am != null ? am.getAppTasks() : null;
            if (tasks == null) {
                return;
            }
            for (ActivityManager.AppTask task : tasks) {
                task.finishAndRemoveTask();
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareExit: " + e);
        }
    }
}
