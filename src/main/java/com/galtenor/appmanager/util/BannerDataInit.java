package com.galtenor.appmanager.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Storage permission gate for starting and adding apps. init reads whether the permission is
 * held; a start or add made without it asks for it first (request code PERMISSION_REQUEST_CODE)
 * and the interrupted action goes on once the user grants it. The gate is switched off while an
 * install is being handled.
 */
public class BannerDataInit {
    public static final int PERMISSION_REQUEST_CODE = 2;
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static boolean enabled = true;
    private static boolean granted;
    private static DialogUtil.SimpleCallback pending;

    public static void init(Context context) {
        granted = Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Returns true when the launch of pkg is held back to ask for the permission; callback then
     * runs after the user grants it (see isPermissionGranted).
     */
    public static boolean interceptLaunch(Context context, String pkg, DialogUtil.SimpleCallback callback) {
        if (!enabled || !(context instanceof Activity)) {
            return false;
        }
        init(context);
        if (granted) {
            return false;
        }
        pending = callback;
        ((Activity) context).requestPermissions(new String[]{PERMISSION}, PERMISSION_REQUEST_CODE);
        return true;
    }

    /** Handles one permission result; true when it is the gate's permission and it was granted. */
    public static boolean isPermissionGranted(Context context, int requestCode, String permission, int grantResult) {
        if (requestCode != PERMISSION_REQUEST_CODE || !PERMISSION.equals(permission)) {
            return false;
        }
        granted = grantResult == PackageManager.PERMISSION_GRANTED;
        DialogUtil.SimpleCallback callback = pending;
        pending = null;
        if (granted && callback != null) {
            callback.onCallback();
        }
        return granted;
    }
}
