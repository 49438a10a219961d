package com.galtenor.kxqp.ui.notify;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * The app's own switch for the notifications of a package ("vs_notification" prefs, key pkg,
 * off until set).
 */
public class VsUtil {
    private static final String FILE = "vs_notification";

    public static boolean isNotificationEnabled(Context context, String pkg) {
        return PrefsHelper.getBoolean(context, FILE, pkg, false);
    }

    public static void setNotificationEnabled(Context context, String pkg, boolean enabled) {
        PrefsHelper.putBoolean(context, FILE, pkg, enabled);
    }
}
