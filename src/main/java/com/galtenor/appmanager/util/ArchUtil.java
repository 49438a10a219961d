package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.PtLoader;
import com.galtenor.kxqp.PlatSdk;

/**
 * Whether a 64-bit app can be started now: the 64-bit helper is present and the app already runs
 * in it.
 */
public class ArchUtil {
    public static boolean isReady(Context context, String pkg, int uid) {
        return PtLoader.isLoaded() && PlatSdk.getInstance().isAppRunning(context, pkg, uid);
    }
}
