package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galtenor.kxqp.PtLoader;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;

/**
 * Checks made right before an app starts: 64-bit apps start through the 64-bit helper and take
 * longer, and a 64-bit app without the helper asks the user before going on.
 */
public class AppLaunchChecker {

    public interface LaunchCallback {
        void onContinue();
    }

    /** Apps started through the 64-bit helper are slow to start. */
    public static boolean needsLongLaunchTimeout(String pkg) {
        return pkg != null && CompatPackages.arm64Pkgs.contains(pkg);
    }

    /** Debug builds keep the splash pause long so a launch can be followed in the log. */
    public static boolean useLongPauseDelay() {
        return LogUtil.enabled;
    }

    /**
     * Returns true when it takes the launch over: a 64-bit app while the 64-bit helper is missing
     * asks first, and onContinue runs only when the user goes on.
     */
    public static boolean interceptLaunch(Context context, GaltenorAppInfo info, final LaunchCallback callback) {
        if (!(context instanceof Activity) || !info.isArm64() || PtLoader.isLoaded()) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setMessage(AppResources.StringRes.launch_without_64_helper)
                .setPositiveButton(AppResources.StringRes.launch_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onContinue();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
