/*
 * Tracks an integer path value for each (uid, package) pair, using 100 as the unset value. A
 * static current path, default 100, is set by setPath and stored for a pair by recordPathAndReset,
 * which then restores 100. Per-pair values live in the singleton's in-memory map and in the
 * statistic preferences under add_path_<uid>_<pkg>; getPath(uid, pkg) falls back to the static
 * current path when the value is 100. addPkg and stayPop are plain static holders.
 */
package com.galtenor.appmanager.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.common.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class AddPathRecordUtil {

    private static AddPathRecordUtil instance;
    private final Context appContext;
    private static int path = 100;
    private static String addPkg;
    private Map<String, Integer> pathCache = new HashMap<>();
    private static boolean stayPop;

    private AddPathRecordUtil(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Packs path and flag as path * 10 + flag: path 3 with onlyIcon true gives 31, and a pair with
     * no value under the default path 100 gives 1000 or 1001.
     */
    public static int buildPathKey(Context context, String pkg, int uid) {
        Boolean onlyIcon = PrefsHelper.getBoolean(context,
                "statistic", "add_path_only_icon_" + uid + "_" + pkg, false);
        int key = AddPathRecordUtil.getInstance(context).getPath(uid, pkg) * 10 + (onlyIcon ? 1 : 0);
        Log.d("AddPathRecordUtil", "getIntkey3: " + key + ", " + pkg + ", " + uid);
        return key;
    }

    /**
     * Synchronized so only one instance is created; the first caller's context supplies the
     * application context and later contexts are ignored.
     */
    public static synchronized AddPathRecordUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AddPathRecordUtil(context);
        }
        return instance;
    }

    public static void setAddPkg(String pkg) {
        LogUtil.debug("AddPathRecordUtil", "setAddPkg: " + pkg);
        addPkg = pkg;
    }

    public static String getAddPkg() {
        LogUtil.debug("AddPathRecordUtil", "getAddPkg: " + addPkg);
        return addPkg;
    }

    public static void setPath(int pathValue) {
        LogUtil.debug("AddPathRecordUtil", "setPath: " + pathValue);
        path = pathValue;
    }

    public static int getPath() {
        return path;
    }

    public static void setStayPop(boolean pop) {
        Log.d("AddPathRecordUtil", "setStayPop: " + pop);
        stayPop = pop;
    }

    public static boolean isStayPop() {
        return stayPop;
    }

    public int getSavedPath(String key) {
        return PrefsHelper.getInt(appContext, "statistic",
                "add_path_" + key, 100);
    }

    public void recordPathAndReset(int uid, String pkg) {
        putPath(uid, pkg, AddPathRecordUtil.getPath());
        // After the reset, pairs without their own value fall back to 100 until setPath runs
        // again.
        path = 100;
    }

    public void putPath(int uid, String pkg, int pathValue) {
        LogUtil.debug("AddPathRecordUtil", "setPath: " + uid + ", " + pkg + ", " + pathValue);
        String key = buildKey(uid, pkg);
        pathCache.put(key, pathValue);
        savePathToSp(key, pathValue);
    }

    public void savePathToSp(String key, int pathValue) {
        int path = getSavedPath(key);
        Log.d("AddPathRecordUtil", "savePathToSp: " + key + ", " + pathValue + ", " + path);
        // The write is skipped when the stored value already matches; storing 100 under a missing
        // key is skipped too, because the read default is 100.
        if (pathValue != path) {
            PrefsHelper.putInt(appContext, "statistic",
                    "add_path_" + key, pathValue);
        }
    }

    public int getPath(int uid, String pkg) {
        Integer ret;
        String key = buildKey(uid, pkg);
        // A cache miss reads preferences and caches the result, 100 included, so each key is read
        // from preferences at most once per instance.
        if((ret = pathCache.get(key)) == null){
            ret = getSavedPath(key);
            pathCache.put(key, ret);
        }
        // 100 means no value for this pair, so the current static path is returned; the cache
        // keeps 100, so later setPath changes still show through.
        if(ret == 100) {
            ret = AddPathRecordUtil.getPath();
        }
        Log.d("AddPathRecordUtil", "getPath: " + uid + ", " + pkg + ", " + key + ", " + ret);
        return ret;
    }

    public String buildKey(int uid, String pkg) {
        return uid + "_" + pkg;
    }
}
