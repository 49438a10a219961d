package com.galtenor.appmanager.util;

import android.os.Build;

/**
 * Whether this device's platform supports the engine's extra reporting (app list and icon
 * statistics): read once in init from the Android version, then asked with isEnabled.
 */
public class PlatformCheck {
    private static boolean enabled;

    public static void init() {
        enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
