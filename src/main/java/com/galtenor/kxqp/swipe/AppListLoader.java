package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.galtenor.appmanager.util.BlackListProvider;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the apps installed on the device from the PackageManager, for the first-run guide, the
 * main screen's app list cache and the add-app screen.
 * <p>
 * {@link #packageNames} holds the candidate apps of the last read: the packages with a launcher
 * entry ({@link #prepareApps}), or, where the app list cannot be read, the hot packages
 * ({@link #fetchApps}), whose presence callers then probe one by one.
 * <p>
 * Some ROMs gate reading the app list behind their own runtime permission
 * ({@value #PERMISSION_GET_INSTALLED_APPS}); where the device defines it, the list is readable
 * only once it is granted.
 */
public class AppListLoader {
    private static final String TAG = "AppListLoader";

    private static final String PERMISSION_GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    /** Preferences holding the flag of a pending app-list cache (see getCacheFlag). */
    private static final String CACHE_FILE = "app_list_cache";
    private static final String KEY_CACHE_FLAG = "cache_flag";

    /** Package names of the candidate apps, in the order they were found; empty before a read. */
    public static String[] packageNames = new String[0];

    /**
     * Fills packageNames with the packages that have a launcher entry (MAIN / LAUNCHER), this app
     * excluded, each once.
     */
    public static void prepareApps(Context context) {
        List<String> names = new ArrayList<>();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(launcher, 0);
            String own = context.getPackageName();
            if (entries != null) {
                for (ResolveInfo entry : entries) {
                    if (entry.activityInfo == null) {
                        continue;
                    }
                    String pkg = entry.activityInfo.packageName;
                    if (!TextUtils.isEmpty(pkg) && !pkg.equals(own) && !names.contains(pkg)) {
                        names.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareApps: " + e);
        }
        packageNames = names.toArray(new String[0]);
    }

    /**
     * Where the app list cannot be read: takes the hot packages (BlackListProvider) as the
     * candidates in packageNames.
     */
    public static void fetchApps(Context context) {
        packageNames = BlackListProvider.getInstance().getHotPackages(context);
    }

    /**
     * Forgets the candidates of the last read.
     */
    public static void release() {
        packageNames = new String[0];
    }

    /**
     * Whether this app may read the list of installed apps. request and callback are as the
     * callers pass them (false, null): the check only looks and never asks the user.
     */
    public static boolean canReadAppList(Context context, Boolean request, Object callback) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPermissionInfo(PERMISSION_GET_INSTALLED_APPS, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // This ROM does not gate the list.
            return true;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return context.checkSelfPermission(PERMISSION_GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Every installed app (system apps included) as the PackageManager lists it; an empty list
     * when it cannot be read. Never null.
     */
    public static List<ApplicationInfo> getInstalledApps(Context context) {
        List<ApplicationInfo> apps = null;
        try {
            apps = context.getPackageManager().getInstalledApplications(0);
        } catch (Exception e) {
            Log.e(TAG, "getInstalledApps: " + e);
        }
        return apps != null ? apps : new ArrayList<ApplicationInfo>();
    }

    /**
     * Whether an app is left out of the add-app list: a system app that was not updated by the
     * user.
     */
    public static boolean isFiltered(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
    }

    /**
     * Whether the main screen has written its cache of the app list
     * (&lt;res&gt;game_res/3rd/config/cache_list.config, see MainActivity).
     */
    public static boolean hasAppListCache(Context context) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        return new File(versionManager.getResPath() + "game_res/3rd/config/cache_list.config").exists();
    }

    /**
     * The flag stored while an app-list cache is still on its way; empty when none is.
     */
    public static String getCacheFlag(Context context) {
        return PrefsHelper.getString(context, CACHE_FILE, KEY_CACHE_FLAG, "");
    }

    public static void clearCacheFlag(Context context) {
        PrefsHelper.remove(context, CACHE_FILE, KEY_CACHE_FLAG);
    }

    /**
     * The device maker, lower case (e.g. "huawei").
     */
    public static String getManufacturer(Context context) {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer == null ? "" : manufacturer.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Whether this app's notifications are allowed. request and callback are as the callers pass
     * them (false, null): the check only looks.
     */
    public static boolean isNotificationEnabled(Context context, Boolean request, Object callback) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system screen of this app's notification settings (its app details screen before
     * Android 8).
     */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openNotificationSettings: " + e);
        }
    }
}
