/*
 * Finds login plugin packages whose cached package info no longer matches the installed app, and
 * rebuilds their caches. checkLoginSdkPkg scans the per-uid plugin folder, uses checkNeedReMake to
 * compare the cached and installed source paths, and queues the packages that need work in
 * pendingLoginPkgs. updateLoginSdkPkg later drains that queue through PlatSdk. The queue lives in
 * the single shared instance, so the check has to run before the update for the update to do
 * anything.
 */
package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.swipe.GlobalConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StartCheckUtil {
    private static StartCheckUtil mThis;
    private PackageManager packageManager;
    /**
     * Queue of plugin packages filled by checkLoginSdkPkg and emptied by updateLoginSdkPkg.
     */
    private ArrayList<String> pendingLoginPkgs = new ArrayList<>();
    /**
     * Lazily creates the shared instance under a class lock with a second null check.
     */
    public static StartCheckUtil getInstance() {
        if (mThis == null) {
            synchronized (StartCheckUtil.class) {
                if (mThis == null) {
                    mThis = new StartCheckUtil();
                }
            }
        }
        return mThis;
    }

    /**
     * Does nothing when the queue is empty; otherwise each queued package with an existing plugin
     * file gets its cache rebuilt for this uid.
     */
    public void updateLoginSdkPkg(Context context, int uid) {
        Log.d("StartCheckUtil", "updateLoginSdkPkg: ");
        if (!pendingLoginPkgs.isEmpty()) {
            AppHelper appHelper = AppHelper.getInstance();
            appHelper.init(context);
            for (String pkg : pendingLoginPkgs) {
                String path = appHelper.getPluginPath(pkg);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    // The package and uid are set on the static PlatSdk fields before
                    // makeAppCacheWithExt runs, so that call can see which package and uid are
                    // being rebuilt.
                    PlatSdk.pendingPkg = pkg;
                    PlatSdk.pendingUid = uid;
                    Log.d("StartCheckUtil", "updateLoginSdkPkg: PlatSdk ");
                    Log.d("StartCheckUtil", "checkPkgUpdate: ret = "
                            + PlatSdk.getInstance().makeAppCacheWithExt(context, path, false, uid, false, false));
                }
            }
            // The whole queue is cleared afterwards, including packages skipped for a missing
            // path, so each queued entry gets a single attempt.
            pendingLoginPkgs.clear();
        }
    }

    /**
     * A null context falls back to the one held by GlobalConfigStore; a null context or app info
     * gives false. Returns true when at least one plugin package was queued.
     */
    public boolean checkLoginSdkPkg(Context context, GaltenorAppInfo appInfo) {
        if (context == null) {
            context = GlobalConfigStore.getContext();
        }
        if (context == null || appInfo == null) {
            return false;
        }
        String applicationPackageName = appInfo.getAppPackageName();
        int uid = appInfo.getUid();
        Log.d("StartCheckUtil", "checkLoginSdkPkg: " + applicationPackageName + "," + uid);
        boolean result = false;
        // Packages that VersionManager says to skip are never scanned and leave any earlier queue
        // untouched.
        boolean skipCheck = VersionManager.getInstance().shouldSkipLoginSdk(context, applicationPackageName, uid);
        Log.d("StartCheckUtil", "checkLoginSdkPkg: " + skipCheck + ", " + AppHelper.isLoginPluginEnabled());
        if (skipCheck) {
            return false;
        }
        if (AppHelper.isLoginPluginEnabled()) {
            AppHelper appHelper = AppHelper.getInstance();
            appHelper.init(context);

            // Plugins live under the data directory in gameplugins, with a uid subfolder when uid
            // is positive: uid 3 gives ".../gameplugins/3/", while uid 0 uses ".../gameplugins/"
            // itself.
            String sandboxActivity = context.getApplicationInfo().dataDir + "/gameplugins/";
            String uidPath = "";
            if (uid > 0) {
                uidPath = uid + "/";
            }
            File uidFolder = new File(sandboxActivity + uidPath);
            if (uidFolder.exists()) {
                // The queue is reset only when the folder exists; with no folder, entries from an
                // earlier check stay queued.
                pendingLoginPkgs.clear();
                for (String pluginPkg : AppHelper.PLUGIN_PKGS) {
                    // The app being launched is never queued as its own plugin.
                    if (!pluginPkg.equals(appInfo.getAppPackageName())) {
                        boolean recheck = true;
                        // The "com.taobao.taobao" plugin is checked only for hosts listed in
                        // CompatPackages.TAOBAO_HOST_PKGS.
                        if (TextUtils.equals(pluginPkg, "com.taobao.taobao")) {
                            // 仅对指定的应用生效
                            if (!Arrays.asList(CompatPackages.TAOBAO_HOST_PKGS).contains(appInfo.getAppPackageName())) {
                                recheck = false;
                            }
                        }
                        if (recheck) {
                            boolean recheckPkg = new File(sandboxActivity + uidPath + pluginPkg).exists();
                            if (recheckPkg) {
                                boolean reMake = checkNeedReMake(context, pluginPkg, uid);
                                Log.d("StartCheckUtil", "checkLoginSdkPkg: pkg =" + pluginPkg + " reMake = " + reMake);
                                // The two Google packages are excluded from queueing even when
                                // their source path changed.
                                if (reMake && !TextUtils.equals(pluginPkg, "com.android.vending")
                                        && !TextUtils.equals(pluginPkg, "com.google.android.play.games")) {
                                    // A package is queued only if ActionManager reports a matching
                                    // ARM build for it.
                                    boolean armMatch = ActionManager.isArmMatch(context, pluginPkg, null);
                                    Log.d("StartCheckUtil", "checkLoginSdkPkg: arm match = " + armMatch);
                                    if (armMatch) {
                                        pendingLoginPkgs.add(pluginPkg);
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.d("StartCheckUtil", "checkLoginSdkPkg: end = " + result);
        return result;
    }
    
    /**
     * Compares the package info cached for this uid with the installed one; a lookup that throws
     * is logged and treated as null.
     */
    public boolean checkNeedReMake(Context context, String pkg, int uid) {
        PackageInfo oldInfo = null;
        try {
            oldInfo = AppInfoCache.getInstance().getPackageInfo(uid, pkg, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PackageInfo newInfo = null;
        try {
            // The PackageManager is taken from the application context once and reused by later
            // calls.
            if (packageManager == null) {
                packageManager = context.getApplicationContext().getPackageManager();
            }
            newInfo = packageManager.getPackageInfo(pkg, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("StartCheckUtil", "checkNeedReMake: info = " + (oldInfo != null ? oldInfo.applicationInfo != null ? oldInfo.applicationInfo.sourceDir : "" : "null") + ", newInfo = " + newInfo + (newInfo != null ? ", " + newInfo.applicationInfo.sourceDir : ""));
        // Nothing cached: a rebuild is needed only if the package is installed.
        if (oldInfo == null) {
            if (newInfo == null) {
                return false;
            }
            return true;
        } else {
            // A cached path containing "dygameres.apps" or this package's app directory from
            // ActionManager never needs a rebuild.
            if (oldInfo.applicationInfo.sourceDir.contains("dygameres.apps") || oldInfo.applicationInfo.sourceDir.contains(ActionManager.getAppDir(context, pkg))) {
                return false;
            }
            // Otherwise a rebuild is needed when the installed source path differs, e.g. cached
            // "/data/app/x-1/base.apk" against installed "/data/app/x-2/base.apk".
            return newInfo != null && !TextUtils.equals(newInfo.applicationInfo.sourceDir, oldInfo.applicationInfo.sourceDir);
        }
    }
}
