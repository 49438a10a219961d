/*
 * Reads build and channel values from a map that a separately loaded class supplies through
 * reflection, and reports the installed package's version code and name from the package manager.
 * loadInfos fills the shared static infoMap on first use, or again when forced; the channel
 * getters and getPlatform/getVersionName reuse the cached map, while the version getters force a
 * fresh reflective load on every call. intInfo turns a loaded string into an int and falls back to
 * 0 when nothing is loaded or the key is absent. The version code and name are each looked up once
 * and kept in static fields, guarded by double-checked locking on the class.
 */
package com.galtenor.kxqp.util.info;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class ApkInfo {

    /**
     * Shared by every getter; stays null until a load succeeds, and a failed reload keeps whatever
     * map was loaded before.
     */
    public static Map<String, String> infoMap;

    /**
     * Fully qualified name of the class whose static getAllInfos(Context) loadInfos calls; a
     * replacement via setGameUtilClassName is used on the next load that actually runs, which is
     * the first one or any forced one.
     */
    public static String gameUtilClassName = "com.galtenor.kxqp.GameUtilBuild";

    /**
     * 0 means not yet read; getApkVersionCode keeps retrying the lookup while it is 0.
     */
    private static int versionCode;

    /**
     * Empty means not yet read, so getApkVersionName retries until a non-empty name is stored.
     */
    private static String versionName = "";

    public static void setGameUtilClassName(String gameUtilClassName) {
        ApkInfo.gameUtilClassName = gameUtilClassName;
    }

    /**
     * Without force, a map already loaded is reused; with force, getAllInfos runs again and its
     * result replaces the map. Exceptions are logged, and NoClassDefFoundError is swallowed, so in
     * both cases infoMap keeps its previous value, possibly null.
     */
    public static void loadInfos(Context context, boolean force) {
        if (infoMap == null || force) {
            try {
                // initialize=false defers the class's static initialization until the method is
                // invoked.
                Class classRule = Class
                        .forName(gameUtilClassName, false, context.getApplicationContext().getClassLoader());
                Method method = classRule.getDeclaredMethod("getAllInfos",
                        Context.class);
                method.setAccessible(true);
                // The receiver is null because getAllInfos is static; the returned map is cast
                // unchecked and stored as is.
                infoMap = (Map<String, String>) method.invoke(null, context);
            } catch (Exception e) {
                Log.e("FATAL EXCEPTION", "getAllInfos: error " + gameUtilClassName);
                e.printStackTrace();
            } catch (NoClassDefFoundError error) {
                //忽略掉
            }
        }
    }

    /**
     * The loaded value under key as an int; 0 when nothing is loaded or the key is missing.
     */
    private static int intInfo(String key) {
        String value = infoMap != null ? infoMap.get(key) : null;
        // A key that is present but not numeric, the empty string included, makes parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(value != null ? value : "0");
    }

    /**
     * 获取主渠道
     */
    public static int getMainChannel(Context context) {
        return resolveMainChannel(context, false);
    }

    /**
     * 读取主渠道
     */
    public static int readMainChannel(Context context) {
        loadInfos(context, false);
        return intInfo("mainch");
    }

    /**
     * 根据开关选择解析主渠道的方法
     */
    public static int resolveMainChannel(Context context, boolean prepare) {
        // prepare=false reads key "mainch" through readMainChannel, prepare=true reads
        // "apkmainch"; both use the cached map without forcing a reload.
        if (!prepare) {
            return readMainChannel(context);
        } else {
            loadInfos(context, false);
            return intInfo("apkmainch");
        }
    }

    /**
     * 获取子渠道
     */
    public static int getSubChannel(Context context) {
        return resolveSubChannel(context, false);
    }

    /**
     * 读取子渠道
     */
    public static int readSubChannel(Context context) {
        loadInfos(context, false);
        return intInfo("subch");
    }

    /**
     * 根据开关选择解析子渠道的方法
     */
    public static int resolveSubChannel(Context context, boolean prepare) {
        // Same split as for the main channel: "subch" when prepare is false, "apksubch" when true.
        if (!prepare) {
            return readSubChannel(context);
        } else {
            loadInfos(context, false);
            return intInfo("apksubch");
        }
    }

    /**
     * ota版本
     */
    public static int getOtaVersion(Context context) {
        // Forced reload so each call sees the latest values from getAllInfos, at the cost of one
        // reflective call per read.
        loadInfos(context, true);
        return intInfo("otaver");
    }

    /**
     * 获取组件中记录的主版本
     */
    public static int getMainVersion(Context context) {
        loadInfos(context, true);
        return intInfo("mainver");
    }

    /**
     * 获取组件中记录的组件版本
     */
    public static int getCompVersion(Context context) {
        loadInfos(context, true);
        return intInfo("compver");
    }

    /**
     * 获取组件中记录的platform，没有记录时为"19"
     */
    public static String getPlatform(Context context) {
        loadInfos(context, false);
        String platform = "19";
        // containsKey then get, so a key that is present but mapped to null returns null rather
        // than "19".
        if (infoMap != null && infoMap.containsKey("platform")) {
            platform = infoMap.get("platform");
        }
        return platform;
    }

    /**
     * 获取组件中记录的当前组件版本
     */
    public static String getCurrentCompVersion(Context context) {
        loadInfos(context, true);
        // "0" is returned only when no map is loaded; a loaded map without the key yields null.
        return infoMap != null ? infoMap.get("currcompver") : "0";
    }

    public static String getVersionName(Context context) {
        loadInfos(context, false);
        // "" only when no map is loaded; a loaded map without "vername" yields null.
        return infoMap != null ? infoMap.get("vername") : "";
    }

    public static String getCurrentMainVersion(Context context) {
        loadInfos(context, true);
        return infoMap != null ? infoMap.get("currmainver") : "0";
    }

    public static int getApkVersionCode(Context context) {
        // The outer check skips the lock once the code is known; the inner check stops a second
        // waiting thread from repeating the lookup.
        if (versionCode == 0) {
            synchronized (ApkInfo.class) {
                if (versionCode == 0) {
                    try {
                        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        Log.d("DualaidApkInfoUser", String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionCode(%s) ",
                                Thread.currentThread().getName(), versionCode));
                    } catch (Exception e) {
                        // On failure versionCode stays 0, so the next call tries again.
                        Log.e("DualaidApkInfoUser", "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }
        return versionCode;
    }

    public static String getApkVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            synchronized (ApkInfo.class) {
                if (TextUtils.isEmpty(versionName)) {
                    try {
                        // If the package manager reports a null name, the isEmpty check stays true
                        // and later calls repeat the lookup.
                        versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        Log.d("DualaidApkInfoUser", String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionName(%s) ",
                                Thread.currentThread().getName(), versionName));
                    } catch (Exception e) {
                        Log.e("DualaidApkInfoUser", "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }
        return versionName;
    }

}
