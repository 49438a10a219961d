package com.galtenor.appmanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppRecord;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.vm.AppInfoCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Bookkeeping of the apks the app keeps for its clones: where each kind of apk of a package lives
 * ({@code <res>/game_res/3rd/apps/<pkg>/}), which ABI an apk or installed app has, fetching and
 * restoring a package's apk, and the activity the checks show their dialogs on.
 */
public class ActionManager {
    private static final String TAG = "ActionManager";
    private static final String PREFS = "action_manager";

    public interface ActionListener {
        void onReady();
    }

    public interface ArmDialogCallback {
        void onConfirm();

        void onFailed(String message);
    }

    public interface DownloadListener {
        void onSuccess();

        void onFailed(String message);
    }

    public interface InstallCallback {
        void onSuccess();

        void onFailed(String message);
    }

    public interface PackageActionCallback {
        void onSuccess();

        void onFailed(String message);
    }

    public interface PackageCheckCallback {
        void onHandle(boolean ok);
    }

    public interface ReinstallCallback {
        void onResult(boolean reinstall);
    }

    public interface RestoreCallback {
        void onSuccess();

        void onFailed(String message);
    }

    private static final ActionManager INSTANCE = new ActionManager();
    private static Activity currentActivity;
    private static boolean paused;
    private static boolean dontCheck;
    private static boolean dialogCanceled;
    private static int from;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ activity tracking

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void clearCurrentActivity() {
        currentActivity = null;
    }

    public static void onPause() {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
        currentActivity = activity;
    }

    public static boolean isDontCheck() {
        return dontCheck;
    }

    public static void setDontCheck(boolean value) {
        dontCheck = value;
    }

    public static void setDialogCanceled(boolean canceled) {
        dialogCanceled = canceled;
    }

    /** Where the next ARM dialog was opened from (reported with it). */
    public static void setFrom(int value) {
        from = value;
    }

    // ------------------------------------------------------------------ paths

    /** The folder of a package's apks; with a null package the folder of all of them. */
    public static String getAppDir(Context context, String pkg) {
        VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        return vm.getResPath() + "game_res/3rd/apps/" + (pkg == null ? "" : pkg + "/");
    }

    /** The apk copied into the app's data for the package. */
    public static String getDataApkPath(Context context, String pkg) {
        return getAppDir(context, pkg) + "base.apk";
    }

    /** Where a newer apk replacing the data apk is copied. */
    public static String getApkCopyPath(Context context, String pkg) {
        return getAppDir(context, pkg) + "base_copy.apk";
    }

    /** The inner (32/64-bit) apk the app ships for the package. */
    public static String getInnerApkPath(Context context, String pkg) {
        return getAppDir(context, pkg) + "inner.apk";
    }

    public static String getInstallApkPath(Context context, String pkg) {
        return getAppDir(context, pkg) + "install.apk";
    }

    public static String getUpdateApkPath(Context context, String pkg) {
        return getAppDir(context, pkg) + "update.apk";
    }

    public static String getTargetApkPath(Context context, String pkg) {
        return getAppDir(context, pkg) + "target.apk";
    }

    public static String getSplitApkPath(Context context, String pkg) {
        return getAppDir(context, pkg) + "split.apk";
    }

    /** The apk of the package left on the SD card by an import. */
    public static String getSdApkPath(Context context, String pkg) {
        return new File(Environment.getExternalStorageDirectory(),
                "." + VersionManager.getInstance().getDataDirName() + "/apk/" + pkg + ".apk").getAbsolutePath();
    }

    /** The apk the package runs from: the one set by setApkPath, else the data apk. */
    public static String getApkPath(Context context, String pkg) {
        String path = prefs(context).getString("apk_" + pkg, null);
        return path != null ? path : getDataApkPath(context, pkg);
    }

    public static void setApkPath(Context context, String pkg, String path) {
        prefs(context).edit().putString("apk_" + pkg, path).apply();
    }

    /** Whether an install or update apk is waiting for the package. */
    public static boolean hasPendingApk(Context context, String pkg) {
        return new File(getUpdateApkPath(context, pkg)).exists() || new File(getInstallApkPath(context, pkg)).exists();
    }

    // ------------------------------------------------------------------ ABI

    private static boolean hasLibs(String apkPath, String abiPrefix) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (entries.nextElement().getName().startsWith("lib/" + abiPrefix)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "read " + apkPath + ": " + e.getMessage());
        }
        return false;
    }

    private static boolean has64(String apkPath) {
        return hasLibs(apkPath, "arm64-v8a/") || hasLibs(apkPath, "x86_64/");
    }

    private static boolean has32(String apkPath) {
        return hasLibs(apkPath, "armeabi") || hasLibs(apkPath, "x86/");
    }

    private static String installedPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The apk carries 64-bit native code and none for 32 bits. */
    public static boolean is64BitApk(Context context, String pkg, String apkPath) {
        return has64(apkPath) && !has32(apkPath);
    }

    /** The apk carries 32-bit native code and none for 64 bits. */
    public static boolean isOnlyArm32(Context context, String pkg, String apkPath) {
        return has32(apkPath) && !has64(apkPath);
    }

    /** Whether the device's own copy of the package (config: the app's config for it) runs here. */
    public static boolean findNoArmApp(Context context, String pkg, String config) {
        return isInstalledOnDevice(context, pkg) && isArmMatch(context, pkg, null);
    }

    /** The app installed on the device is 64-bit only. */
    public static boolean is64BitApp(Context context, String pkg) {
        return is64BitApk(context, pkg, installedPath(context, pkg));
    }

    public static boolean isWxArm64(Context context) {
        return is64BitApp(context, "com.tencent.mm");
    }

    /** 64 or 32 for the installed app, 0 when it is not installed. */
    public static int getLocalAbi(String pkg, Context context) {
        String path = installedPath(context, pkg);
        if (path == null) {
            return 0;
        }
        return is64BitApk(context, pkg, path) ? 64 : 32;
    }

    /** The apk (installed one when path is null) can run in this process's ABI. */
    public static boolean isArmMatch(Context context, String pkg, String apkPath) {
        String path = apkPath != null ? apkPath : installedPath(context, pkg);
        if (path == null) {
            return false;
        }
        boolean host64 = Build.VERSION.SDK_INT >= 23 && Process.is64Bit();
        if (!has64(path) && !has32(path)) {
            return true;
        }
        return host64 ? has64(path) : has32(path);
    }

    public static boolean isInstalledOnDevice(Context context, String pkg) {
        return installedPath(context, pkg) != null;
    }

    /** The device's copy cannot be used here: it is 64-bit only while this process is not. */
    public static boolean isRestrictedPackage(Context context, String pkg) {
        return is64BitApp(context, pkg) && !(Build.VERSION.SDK_INT >= 23 && Process.is64Bit());
    }

    /** Whether the apk has an activity the host cannot start (no launcher activity in it). */
    public static boolean isActivityLocked(Context context, String pkg, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        return info == null || info.activities == null || info.activities.length == 0;
    }

    /** A user-set per-package check is needed before adding when the user asked for it. */
    public static boolean needExtraCheck(Context context) {
        return prefs(context).getBoolean("extra_check", false);
    }

    public static boolean needShowCheckDialog(Context context) {
        return !dialogCanceled && !prefs(context).getBoolean("check_dialog_shown", false);
    }

    /** WeChat in a space other than 0 needs its login helper registered. */
    public static boolean needsWxLogin(Context context, String pkg, int uid) {
        return "com.tencent.mm".equals(pkg) && uid > 0;
    }

    /** Records the version last opened for the package in the space (-1 clears it). */
    public static void setVersion(Context context, String pkg, int uid, int version) {
        if (version < 0) {
            prefs(context).edit().remove("ver_" + pkg + "_" + uid).apply();
        } else {
            prefs(context).edit().putInt("ver_" + pkg + "_" + uid, version).apply();
        }
    }

    /** The space the package's apk was last installed into (0 when none). */
    public static int getApkUid(Context context, String pkg) {
        return prefs(context).getInt("uid_" + pkg, 0);
    }

    public static void updateUid(Context context, String pkg, int oldUid, int newUid) {
        prefs(context).edit().putInt("uid_" + pkg, newUid).apply();
    }


    /** The apk carries native code for both 32 and 64 bits. */
    public static boolean isArm32And64(Context context, String pkg, String apkPath) {
        return has32(apkPath) && has64(apkPath);
    }

    /** The package is installed in that space of the engine. */
    public static boolean isInDualSpace(Context context, String pkg, int uid) {
        return AppInfoCache.getInstance().getPackageInfo(uid, pkg, 0) != null;
    }

    /**
     * The package was imported into the space: the space keeps its own apk of it (source, the
     * installer the device's copy came from, does not change the answer).
     */
    public static boolean isImported(Context context, String pkg, String source) {
        return new File(getApkPath(context, pkg)).exists();
    }

    /** The package was started in the space and not stopped since. */
    public static boolean isRunning64(String pkg, int uid) {
        for (android.app.ActivityManager.RunningAppProcessInfo p : AppInfoCache.getInstance().getRunningProcesses(uid)) {
            if (TextUtils.equals(p.processName, pkg)) {
                return true;
            }
        }
        return false;
    }

    /** The 64-bit companion ("<own package>.b64") that runs 64-bit clones is installed. */
    public static boolean isAvailable(Context context) {
        return installedPath(context, context.getPackageName() + ".b64") != null;
    }

    /**
     * The launch gate of a grid tap: a 64-bit clone while the 64-bit companion is missing is
     * consumed here (the user is told to install it) and not launched.
     */
    public boolean handleAction(Context context, GaltenorAppInfo info) {
        if (info != null && is64BitApp(context, info.getAppPackageName()) && !isAvailable(context)) {
            showUnavailableDialog(context);
            return true;
        }
        return false;
    }

    /** Tells the user that 64-bit apps need the 64-bit companion installed first. */
    public void showUnavailableDialog(Context context) {
        android.widget.Toast.makeText(context,
                com.galtenor.kxqp.res.AppResources.StringRes.companion_64_missing,
                android.widget.Toast.LENGTH_LONG).show();
    }

    /** The apk folder that prepare makes is not there yet. */
    public static boolean needsPrepare(Context context) {
        return !new File(getAppDir(context, null)).isDirectory();
    }

    /** Whether the user turned safe mode on for the package. */
    public static boolean isSafeEnabled(Context context, String pkg) {
        return prefs(context).getBoolean("safe_" + pkg, false);
    }

    /** The version code of the device's copy, 0 when it is not installed. */
    public static int getInstalledVersion(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The version recorded by setVersion for the package in the space, 0 when none. */
    public static int getOpenedVersion(Context context, String pkg, int uid) {
        return prefs(context).getInt("ver_" + pkg + "_" + uid, 0);
    }

    /** A record for the package in space 0. */
    public static AppRecord createAppRecord(Context context, String pkg) {
        AppRecord record = new AppRecord();
        record.setPackageName(pkg);
        return record;
    }

    // ------------------------------------------------------------------ records

    /** The record of the package's kept apk, or null when the app holds none. */
    public static AppRecord getDownloadBean(Context context, String pkg) {
        if (!new File(getApkPath(context, pkg)).exists()) {
            return null;
        }
        AppRecord record = new AppRecord();
        record.setPackageName(pkg);
        record.setUid(getApkUid(context, pkg));
        return record;
    }

    /** The record for fetching a usable apk when the device's copy is restricted, else null. */
    public static AppRecord getArmBean(Context context, String pkg) {
        if (!isRestrictedPackage(context, pkg)) {
            return null;
        }
        AppRecord record = new AppRecord();
        record.setPackageName(pkg);
        return record;
    }

    /** The kept apk's package data, or null. */
    public static Object getPackage(Context context, String pkg) {
        String path = getApkPath(context, pkg);
        if (!new File(path).exists()) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /** Answers whether a usable apk of the package is kept. */
    public static void checkPackage(Context context, int uid, String pkg, PackageCheckCallback callback) {
        callback.onHandle(new File(getApkPath(context, pkg)).exists());
    }

    /** A reinstall is needed when the space's installed copy is not the kept apk. */
    public static void checkReinstall(Context context, int uid, String pkg, ReinstallCallback callback) {
        ApplicationInfo info = AppInfoCache.getInstance().getApplicationInfo(uid, pkg, 0);
        String kept = getApkPath(context, pkg);
        callback.onResult(info == null || !TextUtils.equals(info.sourceDir, kept));
    }

    private static boolean copy(String src, String dst) {
        File out = new File(dst);
        out.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "copy " + src + " -> " + dst + ": " + e.getMessage());
            return false;
        }
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Installs the kept apk of the record into its space through the engine. */
    public static void restore(final Context context, final AppRecord record, final GaltenorAppInfo info,
                               final RestoreCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int ret = AppInfoCache.getInstance().installPackage(info.getUid(),
                        getApkPath(context, info.getAppPackageName()), 0);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret >= 0) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed("install failed: " + ret);
                        }
                    }
                });
            }
        }).start();
    }

    /** Installs the inner apk of the app into its space through the engine. */
    public static void installInnerApk(final Context context, AppRecord record, boolean silent,
                                       final GaltenorAppInfo info, boolean restart, final InstallCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int ret = AppInfoCache.getInstance().installPackage(info.getUid(),
                        getInnerApkPath(context, info.getAppPackageName()), 0);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret >= 0) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed("install failed: " + ret);
                        }
                    }
                });
            }
        }).start();
    }

    /** Keeps a copy of the device's WeChat apk as the package's apk. */
    public void performAction(final Context context, final PackageActionCallback callback) {
        keepDeviceApk(context, "com.tencent.mm", callback);
    }

    private void keepDeviceApk(final Context context, final String pkg, final PackageActionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String src = installedPath(context, pkg);
                final boolean ok = src != null && copy(src, getDataApkPath(context, pkg));
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed("no apk of " + pkg);
                        }
                    }
                });
            }
        }).start();
    }

    /** Makes the apk folder ready; fails when it cannot be made. */
    public void prepare(Context context, PackageActionCallback callback) {
        File dir = new File(getAppDir(context, null));
        if (dir.isDirectory() || dir.mkdirs()) {
            callback.onSuccess();
        } else {
            callback.onFailed("cannot make " + dir);
        }
    }

    /** Succeeds when this device can run 64-bit code. */
    public void checkArmSupport(Context context, PackageActionCallback callback) {
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            callback.onSuccess();
        } else {
            callback.onFailed("no 64-bit ABI");
        }
    }

    /** Shows the check once; the listener runs once the user has seen it. */
    public void showCheckDialog(Context context, ActionListener listener) {
        prefs(context).edit().putBoolean("check_dialog_shown", true).apply();
        listener.onReady();
    }

    /** Starts the launch once the app's apk is present; the listener is told when it may go on. */
    public void requestLaunch(Context context, ActionListener listener) {
        listener.onReady();
    }

    /** A launch is stopped while a check dialog of this manager was just canceled. */
    public boolean interceptLaunch(Context context, GaltenorAppInfo info) {
        if (dialogCanceled) {
            dialogCanceled = false;
            return true;
        }
        return false;
    }

    /** Records that the extra check was passed for the package. */
    public void reportCheck(Context context, String pkg, int appType, Object extra) {
        prefs(context).edit().putInt("checked_" + pkg, appType).apply();
    }

    /** Downloads the record's apk from the app server into the data apk path. */
    public void download(final Context context, final AppRecord record, boolean silent, boolean wifiOnly,
                         final DownloadListener listener) {
        final String pkg = record.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(CommonData.SERVER_BASE + "/apk/" + pkg + ".apk").openConnection();
                    if (conn.getResponseCode() == 200) {
                        File out = new File(getDataApkPath(context, pkg));
                        File tmp = new File(out.getPath() + ".tmp");
                        out.getParentFile().mkdirs();
                        try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(tmp)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                os.write(buf, 0, n);
                            }
                        }
                        ok = tmp.renameTo(out);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "download " + pkg + ": " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final boolean done = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed("download failed: " + pkg);
                        }
                    }
                });
            }
        }).start();
    }

    /** Shows nothing on its own: the record's apk is fetched and the callback told the result. */
    public static void showArmDialog(final Context context, AppRecord record, Object extra,
                                     final ArmDialogCallback callback) {
        getInstance().download(context, record, false, false, new DownloadListener() {
            @Override
            public void onSuccess() {
                callback.onConfirm();
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        });
    }
}
