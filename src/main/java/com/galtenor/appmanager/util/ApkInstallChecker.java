package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.vm.AppInfoCache;

import java.io.File;
import java.util.List;

/**
 * Checks that the apps added to the spaces are really installed in the multi-app engine, and
 * installs again from their apk the ones that are missing (the "repair").
 */
public class ApkInstallChecker {
    private static final String TAG = "ApkInstallChecker";
    private static ApkInstallChecker instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static synchronized ApkInstallChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ApkInstallChecker();
        }
        return instance;
    }

    /**
     * The apk at apkPath is what the engine has installed for pkg in the main space (same version
     * code; any installed version when apkPath is null).
     */
    public static boolean isApkInstalled(Context context, String pkg, String apkPath) {
        PackageInfo info = AppInfoCache.getInstance().getPackageInfo(0, pkg, 0);
        if (info == null) {
            return false;
        }
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return true;
        }
        return info.versionCode == AppHelper.getApkVersionCode(context, apkPath);
    }

    /**
     * The version kept for pkg (prefs "user_phone_info", key pkg) is the version code of the apk
     * at apkPath.
     */
    public static boolean isSameVersion(Context context, String pkg, String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return false;
        }
        String saved = PrefsHelper.getString(context, "user_phone_info", pkg, "");
        return TextUtils.equals(saved, String.valueOf(AppHelper.getApkVersionCode(context, apkPath)));
    }

    /**
     * Installs the app again in its space when the engine does not have it and its apk is there.
     * The callback (may be null) gets a Message with what = 1 when the app is installed at the
     * end, 0 when not.
     */
    public static boolean checkInstall(Context context, Handler.Callback callback, GaltenorAppInfo appInfo) {
        boolean installed = false;
        if (appInfo != null) {
            String pkg = appInfo.getAppPackageName();
            int uid = appInfo.getUid();
            AppInfoCache am = AppInfoCache.getInstance();
            installed = am.getPackageInfo(uid, pkg, 0) != null;
            if (!installed) {
                String apk = ActionManager.getApkPath(context, pkg);
                if (apk != null && new File(apk).exists()) {
                    int ret = am.installPackage(uid, apk, 0);
                    installed = am.getPackageInfo(uid, pkg, 0) != null;
                    LogUtil.debug(TAG, "checkInstall: reinstall " + pkg + "_" + uid + ", ret = " + ret);
                }
            }
        }
        if (callback != null) {
            Message msg = Message.obtain();
            msg.what = installed ? 1 : 0;
            callback.handleMessage(msg);
        }
        return installed;
    }

    /**
     * Checks every app of every space in the background, then calls back on the main thread with
     * what = the number of apps still not installed.
     */
    public void repairAll(final Context context, final Handler.Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int missing = 0;
                List<GaltenorAppInfo> apps = InitialData.getInstance(context).getAppList(-1);
                if (apps != null) {
                    for (GaltenorAppInfo info : apps) {
                        if (!checkInstall(context, null, info)) {
                            missing++;
                        }
                    }
                }
                final int result = missing;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            Message msg = Message.obtain();
                            msg.what = result;
                            callback.handleMessage(msg);
                        }
                    }
                });
            }
        }).start();
    }
}
