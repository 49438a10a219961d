/*
 * Judges whether watched apps were killed in the background, using flags kept in the
 * "background_resident" SharedPreferences file. recordStart writes a flag for a watched package
 * three seconds after it starts, keyed by package alone or by package plus uid. isKilled and
 * isUidKilled later read those flags and ask PlatSdk whether the app still runs, and they keep a
 * true result in static fields. Both checks return false unless markFirstInstall has set
 * "first_install". isFirstStart and clearFirstStart manage one-shot first-start flags, with
 * separate keys for the engine case, and the device model check helps decide them.
 */
package com.galtenor.kxqp.guideline;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.guideline.device.DeviceModel;

import java.util.Arrays;
import java.util.List;

public class ResidentJudge {
    /**
     * Only packages in this array are recorded by recordStart and checked by isKilled and
     * isUidKilled.
     */
    static final String[] watchedPackages = {
            "com.tencent.mm",
    };
    /**
     * Once either is true, the matching check returns true at once without reading preferences;
     * nothing in this class sets them back to false.
     */
    public static boolean killedCached, uidKilledCached;

    /**
     * Built on the first recordStart call as a list view of watchedPackages.
     */
    private static List watchedPackageList;

    public static void markFirstInstall(Context context) {
        context.getSharedPreferences("background_resident", Context.MODE_PRIVATE)
                .edit().putBoolean("first_install", true).apply();
    }

    public static boolean isFirstInstall(Context context) {
        return context.getSharedPreferences("background_resident", Context.MODE_PRIVATE)
                .getBoolean("first_install", false);
    }

    public static void recordStart(final Context context, String pkg) {
        recordStart(context, pkg, 0);
    }

    public static void recordStart(final Context context, final String pkg, final int uid) {
        Log.v("Judge", "recordStart");
        if (watchedPackageList == null) {
            watchedPackageList = Arrays.asList(watchedPackages);
        }

        if (watchedPackageList != null && watchedPackageList.contains(pkg)) {
            // The write happens on a new thread after a 3000 ms sleep; if the sleep is
            // interrupted, the flag is still written. commit() blocks only this background thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
                    // Uid 0 is stored under the bare package name, other uids get a "_uid" suffix
                    if (uid == 0) {
                        sp.edit().putBoolean(pkg, true).commit();
                    } else {
                        sp.edit().putBoolean(pkg + "_" + uid, true).commit();
                    }
                }
            }.start();
        }
    }

    public static void recordOnceKilled(FragmentActivity context) {
        recordOnceKilled(context, false);
    }

    /**
     * The flag is written only when Guideline.showLaunchGuideline returns true. engine picks
     * "background_resident_engine" over "background_resident", the same keys isResidentFlagSet
     * reads.
     */
    public static void recordOnceKilled(FragmentActivity context, boolean engine) {
        Log.v("Judge", "recordOnceKilled :");
        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        if (engine) {
            if (!Guideline.showLaunchGuideline(context, true)) {
                return;
            }
            sp.edit().putBoolean("background_resident_engine", true).apply();
        } else {
            if (!Guideline.showLaunchGuideline(context, false)) {
                return;
            }
            sp.edit().putBoolean("background_resident", true).apply();
        }
    }

    /**
     * Checks in order: the cache, the first-install gate, the resident flag, then each watched
     * package flagged under uid 0. A set resident flag returns true without filling killedCached;
     * only a flagged package that is not running does.
     */
    public static boolean isKilled(final Context context) {
        if (killedCached) {
            return true;
        }
        boolean isFirstInstall = isFirstInstall(context);
        if (!isFirstInstall) {
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        if (isResident(context)) {
            return true;
        }
        for (String pkg : watchedPackages) {
            if (sp.getBoolean(pkg, false)) {
                Log.v("Judge", "isKilled :" + pkg);
                boolean appRunning = PlatSdk.getInstance().isAppRunning(context, pkg, 0);
                if (!appRunning) {
                    killedCached = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans uids 1 through maxUid inclusive. For each package it stops at the first uid that is
     * both flagged and installed, whether or not that app runs. Example: maxUid 3, flags "_1" and
     * "_3", uid 1 installed and running: the loop breaks and uid 3 is never checked. The result is
     * the cache itself, so it is true only if some checked app was not running; with maxUid below
     * 1 it is false.
     */
    public static boolean isUidKilled(final Context context) {
        if (uidKilledCached) {
            return true;
        }
        boolean isFirstInstall = isFirstInstall(context);
        if (!isFirstInstall) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        VersionManager vm = VersionManager.getInstance();
        PlatSdk sdk = PlatSdk.getInstance();
        int maxUid = PlatSdk.getMaxUid(context);
        for (String pkg : watchedPackages) {
            boolean appRunning;
            for (int i = 1; i < maxUid + 1; i++) {
                if (sp.getBoolean(pkg + "_" + i, false)) {
                    Log.v("Judge", "isKilled :" + pkg + " uid = " + i);
                    if (vm.isAppInstalled(context, pkg, i)) {
                        appRunning = sdk.isAppRunning(context, pkg, i);
                        if (!appRunning) {
                            uidKilledCached = true;
                        }
                        break;
                    }
                }
            }
        }
        return uidKilledCached;
    }

    public static boolean isFirstStart(Context context, boolean engine) {
        SharedPreferences sp =
                context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        boolean firststart = sp.getBoolean(engine ? "first_start_app_engine" : "first_start_app", true);

        boolean hasNotification = Guideline.hasNotificationMain(context);
        boolean residentSpecialModel = isRestrictedDevice(context);
        boolean firstInstall = isFirstInstall(context);
        Log.d("Judge", "isFirtStartApp: " + firststart + ", " + hasNotification + ", " + residentSpecialModel + ", " + firstInstall);
        // && binds tighter than ||, so this clears the flag and returns false when not
        // first-installed, or when the flag is still set and either the notification is off or the
        // model is not restricted. True comes back only for first install, flag set, notification
        // on and a restricted model; with the flag already false it returns false without writing.
        if (firststart && (!hasNotification || !residentSpecialModel) || !firstInstall) {
            Log.d("Judge", "isFirtStartApp: recordHaveStartAppTag");
            clearFirstStart(context, engine);
            return false;
        }

        return firststart;
    }

    /**
     * The keys default to true, so a key that was never written is also written as false; a key
     * that is already false causes no write.
     */
    public static void clearFirstStart(Context context, boolean engine) {
        SharedPreferences sp =
                context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        if (engine) {
            if (sp.getBoolean("first_start_app_engine", true)) {
                sp.edit().putBoolean("first_start_app_engine", false).apply();
            }
        } else {
            if (sp.getBoolean("first_start_app", true)) {
                sp.edit().putBoolean("first_start_app", false).apply();
            }
        }
    }

    public static boolean isResident(Context context) {
        return isResidentFlagSet(context, false);
    }

    /**
     * Both keys default to false; engine only picks which key is read.
     */
    public static boolean isResidentFlagSet(Context context, boolean engine) {
        boolean isRed = false;
        SharedPreferences sp =
                context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        if (engine) {
            isRed = sp.getBoolean("background_resident_engine", false);
            if (isRed) {
                return true;
            }
        } else {
            isRed = sp.getBoolean("background_resident", false);
            if (isRed) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRestrictedDevice(Context context) {
        String modelName = DeviceModel.getModelName(context);
        return isRestrictedModel(modelName);
    }

    /**
     * The match is exact and case-sensitive via List.contains, so only these lowercase strings
     * count, and "OPPO R9" would not match.
     */
    public static boolean isRestrictedModel(String modelName) {
        boolean isSpecial = false;
        String[] models = new String[]{"oppo r9", "oppo r7", "vtr-al00", "gionee s10c", "vivo x21a", "pacm00"};
        List<String> collects = Arrays.asList(models);
        if (collects.contains(modelName)) {
            isSpecial = true;
        }
        return isSpecial;
    }

}
