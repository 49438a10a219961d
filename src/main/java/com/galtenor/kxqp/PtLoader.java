package com.galtenor.kxqp;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.swipe.GlobalConfig;

/**
 * Whether the 64-bit helper package ("&lt;app package&gt;.b64", the one startGame64 launches) is
 * present on the device.
 */
public class PtLoader {
    public static boolean isLoaded() {
        Context context = GlobalConfig.getApplication();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(context.getPackageName() + ".b64", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
