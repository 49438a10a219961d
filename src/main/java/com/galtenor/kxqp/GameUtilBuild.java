package com.galtenor.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.galtenor.kxqp.swipe.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts fixed when this build was made: platform (domestic/overseas), channel, main version, and
 * the style rules of the first-run guide. ApkInfo reads getAllInfos by reflection through
 * ApkInfo.gameUtilClassName.
 */
public class GameUtilBuild {
    /**
     * 0: domestic build, 1: overseas build (HelloActivity stores it as pref platform/ptype; -1 there
     * means first use).
     */
    private static final int PLATFORM_TYPE = 0;
    /** Display style whose guide is a single splash page that leads straight to the home screen. */
    private static final int STYLE_NO_GUIDE = 9;

    private static GameUtilBuild instance;
    private Context context;

    public static synchronized GameUtilBuild getIntance() {
        if (instance == null) {
            instance = new GameUtilBuild();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * The main version this APK was built as (its versionCode); 0 before setContext.
     */
    public int getMainVersion() {
        return getBuiltVersion(context);
    }

    /**
     * The main version in use: a newer one installed later (pref platform/new_main_version) or the
     * built one.
     */
    public String getCurrentMainVersion() {
        return String.valueOf(getCurrentMainVersion(context));
    }

    private static int getBuiltVersion(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static int getCurrentMainVersion(Context context) {
        int built = getBuiltVersion(context);
        if (context == null) {
            return built;
        }
        SharedPreferences platform = context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int newer = platform.getInt("new_main_version", -1);
        return newer > built ? newer : built;
    }

    /**
     * Build facts by key, read by ApkInfo: mainch/apkmainch and subch/apksubch (manifest meta-data
     * "MainChId"/"SubChId", 0 when absent), mainver/currmainver, compver/currcompver, otaver, platform,
     * vername.
     */
    public static Map<String, String> getAllInfos(Context context) {
        Map<String, String> infos = new HashMap<>();
        int chId = 0;
        int subChId = 0;
        String verName = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                chId = appInfo.metaData.getInt("MainChId");
                subChId = appInfo.metaData.getInt("SubChId");
            }
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pkgInfo.versionName != null) {
                verName = pkgInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int built = getBuiltVersion(context);
        int current = getCurrentMainVersion(context);
        infos.put("mainch", String.valueOf(chId));
        infos.put("apkmainch", String.valueOf(chId));
        infos.put("subch", String.valueOf(subChId));
        infos.put("apksubch", String.valueOf(subChId));
        infos.put("mainver", String.valueOf(built));
        infos.put("currmainver", String.valueOf(current));
        infos.put("compver", String.valueOf(built));
        infos.put("currcompver", String.valueOf(current));
        infos.put("otaver", "0");
        infos.put("platform", String.valueOf(PLATFORM_TYPE));
        infos.put("vername", verName);
        return infos;
    }

    /**
     * Root folder of the app's own data (its data dir), e.g. for "game_res/adverinfo.cfg".
     */
    public static String getAppRootDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    public static int getPlatformType() {
        return PLATFORM_TYPE;
    }

    /**
     * True for the display style that has no guide pages.
     */
    public static boolean checkIsNoGuid(int displayStyle) {
        return displayStyle == STYLE_NO_GUIDE;
    }

    /**
     * True when the style belongs to an "I" test group (I2, I3 in GlobalConfig.styleTable).
     */
    public static boolean checkIsUserI(int displayStyle) {
        for (String[] row : GlobalConfig.styleTable) {
            if (Integer.parseInt(row[0]) == displayStyle) {
                return row[1].startsWith("I");
            }
        }
        return false;
    }

    /**
     * Puts the A/B style key once into the "statistics" counters that the following upload sends.
     * Returns true if it had already been put there.
     */
    public static boolean checkSent(Context context, String styleKey) {
        if (context == null || styleKey == null || styleKey.length() == 0) {
            return false;
        }
        SharedPreferences statistics = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        if (statistics.contains(styleKey)) {
            return true;
        }
        statistics.edit().putInt(styleKey, 1).commit();
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkWifiState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
