package com.galtenor.kxqp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Small pieces of app state kept between screens: the packages the user picked on the guide
 * page, and starting the app's own services in a way the running Android version allows.
 */
public class AppStateHelper {
    private static final String TAG = "AppStateHelper";

    /** Keeps the picked packages, ';'-joined, in prefs "guide_add" key "selected_apps". */
    public static void saveSelectedApps(Context context, ArrayList<String> pkgs) {
        SharedPreferences sp = context.getSharedPreferences("guide_add", Context.MODE_PRIVATE);
        sp.edit().putString("selected_apps", pkgs == null ? "" : TextUtils.join(";", pkgs)).apply();
    }

    /**
     * Starts a service of this app. From Android 8 a background start is refused with an
     * IllegalStateException; then it is started as a foreground service.
     */
    public static ComponentName startService(Context context, Intent intent) {
        try {
            return context.startService(intent);
        } catch (IllegalStateException e) {
            Log.w(TAG, "startService refused in background: " + e.getMessage());
            if (Build.VERSION.SDK_INT >= 26) {
                return context.startForegroundService(intent);
            }
            return null;
        }
    }

    /** Records when the package was last added ("app_added" prefs, time in ms). */
    public static void onAppAdded(Context context, String pkg) {
        context.getSharedPreferences("app_added", Context.MODE_PRIVATE).edit()
                .putLong(pkg, System.currentTimeMillis()).apply();
    }

    /** Records when the package's tile was last clicked ("app_clicked" prefs, time in ms). */
    public static void recordAppClick(Context context, String pkg) {
        context.getSharedPreferences("app_clicked", Context.MODE_PRIVATE).edit()
                .putLong(pkg, System.currentTimeMillis()).apply();
    }
}
