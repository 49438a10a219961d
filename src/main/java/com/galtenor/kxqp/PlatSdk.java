/*
 * Installs APKs into space 0 and numbered extra spaces, launches, stops and tracks them, and backs
 * up or restores their folders under gameplugins. Most work goes through the AppInfoCache
 * singleton, which must be ready (waitForServiceReady, bindService) before install or launch
 * calls. Apps that VersionManager.isExtApp marks as extension-hosted in spaces above 0 are instead
 * forwarded as intents to the package from AppHelper.getExtPkg, through callMultiAction. Installs
 * end in makeAppCacheNew, and launches go from startAppNew through a background hop into
 * startAppInternal. Shared state sits in static fields (maxUid, runningMap, memoryMap, appContext,
 * pendingPkg/pendingUid) and in SharedPreferences files such as "space_data" and "ext_app_info".
 */
package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.config.LocalConfig;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.guideline.ResidentJudge;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.DummyActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.multiple.MultiAppManager;
import com.galtenor.kxqp.ui.notify.VsUtil;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.AddPathRecordUtil;
import com.galtenor.appmanager.util.ApkCopier;
import com.galtenor.appmanager.util.ApkInstallChecker;
import com.galtenor.appmanager.util.AppCacheCleaner;
import com.galtenor.appmanager.util.AppInstallUtil;
import com.galtenor.appmanager.util.ClassLoaderHolder;
import com.galtenor.appmanager.util.ClientBinding;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.FileUtil;
import com.galtenor.appmanager.util.InstallPrepHelper;
import com.galtenor.appmanager.util.InstallRecordUtil;
import com.galtenor.appmanager.util.LaunchReporter;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.ServiceStarter;
import com.galtenor.appmanager.util.StartCheckUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.WxDataOwner;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.vm.AppInfoCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk 入口。
 */
public class PlatSdk implements ServiceConnection, IPlatSdk {
    private final String[] gmsPackages = new String[]{"com.google.android.gms", "com.google.android.play.games", "com.android.vending"};
    /**
     * Cached highest space id seen so far; -1 means not yet loaded. getMaxUid, scanMaxUid,
     * setMaxUid, registerAppInstall and makeAppCacheNew all write it, and its persisted copy is
     * "user_max_space_num" in the "space_data" preferences.
     */
    public static int maxUid = -1;//应用分身空间最大Id
    /**
     * Gates the extra debug logging in several methods; the plain LogUtil.debug calls run
     * regardless.
     */
    public static boolean debugEnabled = false;
    public static boolean startupChecked = false;
    /**
     * Keys are "<package>_<uid>" strings, the same form built by removeRunningEntry and
     * inRunningList. Only the presence of a key is checked. setRunningList fills it and
     * clearRunningList empties it.
     */
    public static Map<String, Boolean> runningMap = new HashMap<String, Boolean>();//正在运行的pkg
    /**
     * Uses the same "<package>_<uid>" keys as runningMap and holds the numbers parsed from the
     * second list given to setRunningList. An entry exists only when its number parsed.
     */
    public static Map<String, Long> memoryMap = new HashMap<String, Long>();
    private static String TAG = "PlatSdk";
    /**
     * Singleton created by getInstance.
     */
    private static PlatSdk instance;
    /**
     * Set to true by startAppNew whenever it is called with a context that is not a
     * ShortCutActivity; nothing in this class resets it.
     */
    public static boolean launchedOutsideShortcut = false;
    /**
     * Maps plugin package names to short plugin names. It is filled lazily on the first
     * getPluginName call.
     */
    public static final HashMap<String, String> pluginNames = new HashMap<String, String>();
    /**
     * Application context captured by startAppNew, makeAppCacheNew and sdkInit. isRunning,
     * resolvePackageName, backupAppData, restoreAppData and the sdkAction cases read it directly.
     * Only clearAppData, clearAppDataByPkgName, saveWhitelistPkg and sdkExit check it for null.
     */
    private static Context appContext;
    /**
     * Package and uid of an install announced ahead of time. makeAppCacheNew clears both when it
     * installs the matching pair, and for that install it skips the type-147 event and the later
     * sendFlaggedStartRequest.
     */
    public static String pendingPkg = null;
    public static int pendingUid = 0;
    /**
     * Set by sdkInit through reflection. Every delegate method below returns false, null or
     * nothing while it is null.
     */
    private PlatformBridge platformBridge;
    private AppInfoCache appManager;
    /**
     * Marks that the current install follows a finished download. makeAppCacheNew sets it when the
     * app info has download status 8 and clears it after sending statistics.
     */
    private boolean downloadFinished;//是否下载完成
    /**
     * Read and then reset to false by makeAppCacheNew. While it is false, the enabled check for
     * extension installs falls back to per-package and per-space preferences.
     */
    public boolean newSpace = false;//是否是新分身
    /**
     * Set in startAppInternal when the first start returns -100 for an APK inside this app's own
     * package. It is passed as the silent-install flag to the retry install and reset after the
     * launch block.
     */
    public boolean installPending = false;
    /**
     * Launch order of "<package>_<uid>" entries. updateRunningList moves a started app to the end
     * and removes stopped ones, and hasRunningEntry reads the list when stopOtherApps chooses what
     * to stop.
     */
    private ArrayList<String> runningList = new ArrayList<String>();
    /**
     * Main-looper handler, used for the delayed VIP prompt (10 s) and the delayed preStartWx call
     * (1 s).
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Packages registered by addInstallAppPkgName. Duplicates are kept, and removeFromInstallList
     * removes one occurrence per call.
     */
    private List<String> installPkgList = new ArrayList<>();

    /**
     * Private, so instances come only from getInstance.
     */
    private PlatSdk() {
    }


    /**
     * Returns the highest space id. It reads "space_data" on every call and scans the disk only
     * when the stored value is negative. The scan result is written back with apply(), so later
     * calls skip the scan. Example: with nothing stored and config files ending in app_list12 and
     * app_list20, the result is 20 and 20 is saved.
     */
    public static int getMaxUid(Context c) {
        SharedPreferences sd = c.getSharedPreferences("space_data", 0);
        maxUid = sd.getInt("user_max_space_num", -1);
        if (maxUid < 0) {
            maxUid = computeMaxUid(c);
            //不需要执着于判断apply的结果，没有就算了
            sd.edit().putInt("user_max_space_num", maxUid).apply();
        }
        LogUtil.debug(TAG, String.format("PlatSdk/getMaxUid:thread(%s) maxUid(%s)", Thread.currentThread().getName(), maxUid));
        return maxUid;
    }

    /**
     * Scans the config folder under one base path for files whose path contains "app_list"
     * followed by at least two characters. It strips everything but digits from that tail and
     * keeps the largest number. Example: ".../config/app_list12" gives 12, and "app_list_x" strips
     * to an empty string whose parse fails and is ignored. The static maxUid is also overwritten
     * with the result.
     */
    private static int scanMaxUid(Context c, boolean folderName) {
        int max = 0;
        final String CONFIG_PATH = "app_list";
        String dataPath = VersionManager.getInstance().getBasePath(c, folderName) + "game_res" + File.separator + "3rd" + File.separator;
        String path = dataPath + "config";
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    String absPath = f.getAbsolutePath();
                    if (absPath != null) {
                        int index = absPath.lastIndexOf(CONFIG_PATH);
                        // index < length - 9 means at least two characters follow the 8-character
                        // marker, so a tail like "app_list7" is skipped. index > 0 excludes a path
                        // that starts with the marker.
                        if (index > 0 && index < absPath.length() - 9) {//和CONFIG_PATH前缀分开
                            String uidStr = absPath.substring(index + CONFIG_PATH.length(), absPath.length());
                            // Removes extensions and separators, e.g. "12.json" becomes "12".
                            uidStr = stripNonDigits(uidStr);
                            try {
                                int a = Integer.parseInt(uidStr);
                                if (max < a) {
                                    max = a;
                                }
                            } catch (Exception e) {
                                //有可能出现文件不规范命名问题
                            }
                        }
                    }
                }
            }
        }
        LogUtil.debug(TAG, "max:" + max);
        maxUid = max;
        return max;
    }

    /**
     * Copies the content behind a URI into dstPath with a 1 KiB buffer and returns a file URI for
     * the copy. It returns null when opening, reading or writing throws, and dispatchIntent then
     * keeps the original URI.
     */
    private Uri copyUriToFile(Context ctx, Uri src, String dstPath) {
        BufferedInputStream in = null;
        BufferedOutputStream output = null;
        InputStream is = null;
        try {
            is = ctx.getContentResolver().openInputStream(src);
            in = new BufferedInputStream(is);
            output = new BufferedOutputStream(new FileOutputStream(dstPath));
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer, 0, 1024)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Errors while closing are swallowed so they never replace the result.
            try {
                if (output != null)
                    output.close();
                if (in != null)
                    in.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
        return Uri.fromFile(new File(dstPath));
    }

    /**
     * 校准最大分身空间id
     */
    public static void setMaxUid(Context c, int uid) {
        // Only raises the cached maximum; a smaller or equal uid changes neither memory nor
        // preferences. Example: with maxUid 5, setMaxUid(c, 3) returns at once and setMaxUid(c, 8)
        // stores 8 in both places.
        if (uid <= maxUid) {
            return;
        }
        maxUid = uid;
        SharedPreferences sp = c.getSharedPreferences("space_data", 0);
        sp.edit().putInt("user_max_space_num", maxUid).apply();
    }

    /**
     * Keeps per-space bookkeeping in "ext_app_info" for type 1 (add through addMultiApp) and type
     * 3 (remove through removeMultiApp); other types only log. The keys are the "<pkg>_<uid>" and
     * "<pkg>_<uid>_added" flags, "multi_user_<uid>" as the number of apps in that space, and the
     * space count that AppHelper keeps per extension package.
     */
    private void handleMultiSp(Context context, int type, String srcPkg, int uid, String extPkg) {
        if (debugEnabled) {
            LogUtil.debug(TAG, "handleMultiSp: type = " + type + ", pkg = " + srcPkg + ", uid = " + uid + "" + extPkg);
        }
        // The stored default extension package. It is used when the caller passes none, and
        // isExtPkg then tells whether the package in use is that default.
        String ffhPkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
        extPkg = (extPkg == null || TextUtils.isEmpty(extPkg)) ? ffhPkg : extPkg;
        LogUtil.debug(TAG, "handleMultiSp: ffhPkg = " + extPkg);
        boolean isExtPkg = TextUtils.equals(ffhPkg, extPkg);
        if (debugEnabled) {
            LogUtil.debug(TAG, "handleMultiSp: isExtPkg=" + isExtPkg + "" + ffhPkg);
        }
        if (type == 1 || type == 3) {
            // currentCount is the number of spaces holding apps for this extension package; mcount
            // is the number of apps inside space uid.
            int currentCount = AppHelper.getMultiCount(context, extPkg);
            int mcount = PrefsHelper.getInt(context, "ext_app_info", "multi_user_" + uid, 0);
            if (type == 3) {
                if (debugEnabled) {
                    boolean added = PrefsHelper.getBoolean(context, "ext_app_info", srcPkg + "_" + uid + "_added", false);
                    LogUtil.debug(TAG, "handleMultiSp: 1remove added = " + added);
                }
                PrefsHelper.remove(context, "ext_app_info", srcPkg + "_" + uid);
                PrefsHelper.remove(context, "ext_app_info", srcPkg + "_" + uid + "_added");
                if (debugEnabled) {
                    boolean added = PrefsHelper.getBoolean(context, "ext_app_info", srcPkg + "_" + uid + "_added", false);
                    LogUtil.debug(TAG, "handleMultiSp:2 remove added = " + added);
                }
                // Example: space 2 holds one app, so mcount drops from 1 to 0. The multi_user_2
                // key is removed and the space count falls by one, e.g. from 3 to 2.
                mcount -= 1;
                if (debugEnabled) {
                    LogUtil.debug(TAG, "handleMultiSp: mcount = " + mcount);
                }
                if (mcount <= 0) {
                    PrefsHelper.remove(context, "ext_app_info", "multi_user_" + uid);
                    currentCount -= 1;
                } else {
                    PrefsHelper.putInt(context, "ext_app_info", "multi_user_" + uid, mcount);
                }
                // When the default package is empty or the same one is in use, the regular removal
                // runs; any other extension package uses the special variant, which also receives
                // extPkg.
                if (isExtPkg || TextUtils.isEmpty(ffhPkg)) {
                    VersionManager.getInstance().removeMultiApp(context, srcPkg, uid);
                } else {
                    //特殊的分身
                    VersionManager.getInstance().removeSpecialMultiApp(context, srcPkg, uid, extPkg);
                }
            } else {
                // A space is counted once, when its first app arrives (mcount 0); adding to a
                // space that already has apps keeps the count.
                currentCount += mcount == 0 ? 1 : 0;
                if (debugEnabled) {
                    LogUtil.debug(TAG, "handleMultiSp: currentCount = " + currentCount);
                }
                //避免重复添加
                boolean added = PrefsHelper.getBoolean(context, "ext_app_info", srcPkg + "_" + uid + "_added", false);
                LogUtil.debug(TAG, "handleMultiSp: added = " + added);
                if (!added) {
                    PrefsHelper.putBoolean(context, "ext_app_info", srcPkg + "_" + uid + "_added", true);
                    if (isExtPkg || TextUtils.isEmpty(ffhPkg)) {
                        VersionManager.getInstance().addMultiApp(context, srcPkg, uid);
                    } else {
                        //特殊的分身
                        VersionManager.getInstance().addSpecialMultiApp(context, srcPkg, uid, extPkg);
                    }
                    PrefsHelper.putInt(context, "ext_app_info", "multi_user_" + uid, mcount + 1);
                }
            }
            if (debugEnabled) {
                LogUtil.debug(TAG, "handleMultiSp: currentCount=" + currentCount);
            }
            // Clamped at zero, so repeated removals cannot store a negative count.
            AppHelper.setMultiCount(context, extPkg, currentCount < 0 ? 0 : currentCount);
        }
    }

    /**
     * Installs the stored plugin file into app pkg in space uid through the given AppInfoCache. By
     * operator precedence, the gate is (numeric plugin version above 4 and the app is not a stub
     * shell) OR pkg is the one hard-wired package, which always proceeds. The path and flag come
     * from "feature_all" keys built from the type string: "current_plugin_path_<type>" and
     * "<type>_flag".
     */
    private void installPlugin(Context context, int uid, String pkg, AppInfoCache am) {
        AppHelper.getInstance().init(context);
        String type = "illegal";
        String pluginVersion = AppHelper.getInstance().getPluginVersion(type);
        boolean versionToSet = TextUtils.isDigitsOnly(pluginVersion)
                && Integer.valueOf(pluginVersion) > 4
                && !isStubShellPackage(context, pkg)
                || TextUtils.equals("com.tencent.mm", pkg);
        if (!versionToSet) {
            LogUtil.debug(TAG, "installPlugin: " + pluginVersion + "\t" + pkg);
            return;
        }
        // Opened with MODE_MULTI_PROCESS from API 11 on, so values written by other processes are
        // read again.
        SharedPreferences sp = context.getSharedPreferences(
                "feature_all", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        String s_path = sp.getString("current_plugin_path_" + type, null);
        int flag = sp.getInt(type + "_flag", 0);
        boolean is64bit = false;
        String abiCache = Build.CPU_ABI;
        String abiProp = VersionManager.getSystemProperty("ro.product.cpu.abi");
        if ((abiCache != null && abiCache.contains("")) || (abiProp != null && abiProp.contains(""))) {
            is64bit = true;
        }
        LogUtil.debug(TAG, "installPlugin: " + flag + "\t" + s_path + "\t" + type);
        // The install runs only when is64bit stayed false, bit 0 of the flag is set and the stored
        // plugin file exists; otherwise the method only logs.
        if (!is64bit) {
            if ((flag & 1) == 1) {
                if (s_path != null && new File(s_path).exists()) {
                    int install = am.installPlugin(uid, pkg, s_path, 2);
                    LogUtil.debug(TAG, "installPlugin install = " + install);
                } else {
                    LogUtil.debug(TAG, "installPlugin not exits");
                }
            }
        }
    }

    /**
     * Calls callMultiAction with flag false and no extension package, so callMultiAction picks the
     * package itself.
     */
    private void dispatchMultiAction(Context context, int type, String path, String pkg, int uid) {
        dispatchMultiActionWithFlag(context, type, path, pkg, uid, false);
    }

    /**
     * For types 1 and 2, flag becomes the "pre_start" extra, and true also stops callMultiAction
     * from waiting for the extension to connect.
     */
    private void dispatchMultiActionWithFlag(Context context, int type, String path, String pkg, int uid, boolean flag) {
        callMultiAction(context, type, path, pkg, uid, flag, null);
    }

    /**
     * 移除分身缓存
     */
    public static void removeAppCache(Context context, GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            LogUtil.debug(TAG, "removeAppCache: appInfo is null");
            return;
        }
        // The data dir is looked up through AppInfoCache, so nothing is deleted until AppHelper
        // reports it initialised.
        if (!AppHelper.isVmInitialized()) {
            Log.e(TAG, "removeAppCache: 注意vm初始化是否已完成");
            return;
        }
        String cacheDir = "";
        // The dataDir reported for the package in that space is used first. Without it the
        // gameplugins layout applies: uid 0 uses dataDir/gameplugins/<pkg> and others use
        // dataDir/gameplugins/<uid>/<pkg>. Example: uid 3 and com.a give .../gameplugins/3/com.a.
        PackageInfo packageInfo = AppInfoCache.getInstance().getPackageInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        if (packageInfo != null) {
            cacheDir = packageInfo.applicationInfo.dataDir;
            LogUtil.debug(TAG, "onekey repair  dataDir =  " + cacheDir);
        } else {
            if (appInfo.getUid() == 0) {
                cacheDir = context.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator + appInfo.getAppPackageName();
            } else {
                cacheDir = context.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator + appInfo.getUid() + File.separator + appInfo.getAppPackageName();
            }
            File file = new File(cacheDir);
            LogUtil.debug(TAG, "removeAppCache: file exits = " + file.exists());
            if (!file.exists()) {
                return;
            }
        }
        // Only the cache and code_cache subfolders are deleted; the rest of the data dir stays.
        removeCacheDirs(cacheDir);
    }

    /**
     * Deletes depth-first, children before the entry itself, because File.delete fails on a
     * non-empty directory. A null listFiles result (unreadable or vanished folder) skips straight
     * to the final delete.
     */
    private void deleteRecursive(File fileOrDir) {
        if (!fileOrDir.isFile()) {
            File[] childs = fileOrDir.listFiles();
            if (childs != null) {
                for (File f : childs) {
                    deleteRecursive(f);
                }
            }
        }
        fileOrDir.delete();
    }

    /**
     * Copies src to dst through NIO channels with a 64 KiB direct buffer. It then forces the
     * channel and syncs the descriptor, so the bytes reach storage before the method returns.
     * FileOutputStream creates or truncates dst, and failures surface as IOException.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            ByteBuffer buffer = ByteBuffer.allocateDirect(65536);
            while (inChannel.read(buffer) > 0) {
                // flip switches the buffer from filling to draining, and clear readies it for the
                // next read; without them the next read would meet a full buffer.
                buffer.flip();
                outChannel.write(buffer);
                buffer.clear();
            }
        } finally {
            inChannel.close();
            outChannel.force(true);
            outStream.flush();
            FileDescriptor fd = outStream.getFD();
            if (fd != null) {
                fd.sync();
            }
            outChannel.close();
            inStream.close();
            outStream.close();
        }
    }

    /**
     * Deletes everything under fileOrDir except paths containing the given substring. A matching
     * file is kept, and a directory's non-matching children are removed whole. The final delete of
     * the directory works only when nothing matching is left inside, because File.delete refuses
     * non-empty directories.
     */
    private void deleteExcept(File fileOrDir, String except) {
        if (fileOrDir.isFile()) {
            if (fileOrDir.getAbsolutePath().contains(except)) {
                return;
            }
        } else {
            File[] childs = fileOrDir.listFiles();
            if (childs != null) {
                for (File f : childs) {
                    if (!f.getAbsolutePath().contains(except)) {
                        deleteRecursive(f);
                    }
                }
            }
        }
        fileOrDir.delete();
    }

    /**
     * Mirrors a file tree by replacing the locker prefix of each file path with root. It creates
     * parent folders, deletes an existing target file and copies the file. Example: locker
     * /d/gameplugins/com.a, root /s/com.a/ and file /d/gameplugins/com.a/x/y.dex give
     * /s/com.a//x/y.dex, which java.io.File normalises to /s/com.a/x/y.dex.
     */
    private void copyTree(File file, String root, String locker, String exceptSrc) throws IOException {
        if (file.isFile()) {
            String path = root + file.getAbsolutePath().substring(locker.length());
            new File(path).getParentFile().mkdirs();
            File dst = new File(path);
            if (dst.exists() && dst.isFile()) {
                dst.delete();
            }
            copyFile(file, new File(path));
        } else {
            // A subfolder equal to locker + exceptSrc is skipped only when exceptSrc is set and
            // the target root lies under the system data directory. Restores into the app's data
            // folder therefore leave out the "lib" folder passed by sdkAction case 28, while
            // backups to other storage copy everything.
            if (exceptSrc == null || !root.startsWith(Environment.getDataDirectory().getAbsolutePath())
                    || !file.getAbsolutePath().equals(locker + exceptSrc)) {
                File[] childs = file.listFiles();
                if (childs != null) {
                    for (File f : childs) {
                        copyTree(f, root, locker, exceptSrc);
                    }
                }
            }
        }
    }

    /**
     * Works like copyTree but leaves out any file or top-level child whose path contains
     * exceptSrc. Only the first level is filtered this way: deeper levels go through copyTree,
     * which applies exceptPath as its folder exclusion but not exceptSrc.
     */
    private void copyTreeExcluding(File file, String root, String locker, String exceptSrc, String exceptPath) throws IOException {
        if (file.isFile()) {
            if (!file.getAbsolutePath().contains(exceptSrc)) {
                String path = root + file.getAbsolutePath().substring(locker.length());
                new File(path).getParentFile().mkdirs();
                File dst = new File(path);
                if (dst.exists() && dst.isFile()) {
                    dst.delete();
                }
                copyFile(file, new File(path));
            }
        } else {
            if (exceptPath == null || !root.startsWith(Environment.getDataDirectory().getAbsolutePath())
                    || !file.getAbsolutePath().equals(locker + exceptPath)) {
                File[] childs = file.listFiles();
                if (childs != null) {
                    for (File f : childs) {
                        if (!f.getAbsolutePath().contains(exceptSrc)) {
                            copyTree(f, root, locker, exceptPath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maintains runningList. opt 0 removes the first entry equal to <pkg>_<uid> and appends it
     * again, so the most recently started app is last. opt 1 only removes it, and other values do
     * nothing. Example: [a_0, b_2] with (a, 0, 0) becomes [b_2, a_0].
     */
    private void updateRunningList(String pkg, int opt, int uid) {
        int i = 0;
        int j = 0;
        switch (opt) {
            case 0:
                for (i = 0; i < runningList.size(); i++) {
                    String s = runningList.get(i);
                    j = -1;
                    // Splits at the last underscore so package names containing underscores still
                    // parse. An entry without a numeric tail keeps uid -1 and never matches a
                    // non-negative uid.
                    int index = s == null ? -1 : s.lastIndexOf("_");
                    if (index > 0 && index < s.length() - 1) {
                        try {
                            j = Integer.parseInt(s.substring(index + 1));
                            s = s.substring(0, index);
                        } catch (Exception e) {
                        }
                    }
                    if (pkg.equals(s) && j == uid) {
                        runningList.remove(i);
                        break;
                    }
                }
                runningList.add(pkg + "_" + uid);
                break;
            case 1:
                for (i = 0; i < runningList.size(); i++) {
                    String s = runningList.get(i);
                    j = -1;
                    int index = s == null ? -1 : s.lastIndexOf("_");
                    if (index > 0 && index < s.length() - 1) {
                        try {
                            j = Integer.parseInt(s.substring(index + 1));
                            s = s.substring(0, index);
                        } catch (Exception e) {
                        }
                    }
                    if (pkg.equals(s) && j == uid) {
                        runningList.remove(i);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A space is new when its uid is not among AppInfoCache's virtual users; makeAppCacheNew uses
     * this to create the user before installing.
     */
    public static boolean isNewSpace(int uid) {
        Set<Integer> vUsers = AppInfoCache.getInstance().getVirtualUsers();
        boolean usedUser = false;
        for (int u : vUsers) {
            if (uid == u) {
                usedUser = true;
                break;
            }
        }
        LogUtil.debug(TAG, "isNewSpace: " + !usedUser + ", " + uid);
        return !usedUser;
    }

    /**
     * Registers an install that the extension package handles. It sends the success event, clears
     * the running state and asks the extension to install (type 1) unless mc is set. It then
     * writes the enable flags and raises the stored max space id. Returns false only for an empty
     * path; preference errors are logged and still return true.
     */
    private boolean registerAppInstall(Context context, String pkgPath, int uid, String pkg, boolean enabled, boolean mc, String extPkg) {
        if (debugEnabled) {
            LogUtil.debug(TAG, "handleMultiCfg: apkPath = " + pkgPath + ", uid = " + uid + ", pkg = " + pkg + ", enabled = " + enabled);
        }
        if (TextUtils.isEmpty(pkgPath)) {
            return false;
        }
        EventTracker.getInstance().newEvent().title("添加应用成功").value(4000)
                .path(AddPathRecordUtil.buildPathKey(context, pkg, uid))
                .params(ParamsBuilder.getInstance().create()
                        .put("pkg", pkg)
                        .put("uid", "" + uid)
                        .put("inner", pkgPath.contains(context.getPackageName()) ? 1 : 2)
                        .put("path", AddPathRecordUtil.getInstance(context).getPath(uid, pkg))
                        .build())
                .send(context);
        // Drops stale running and memory entries for this app before it is installed again.
        removeRunningEntry(pkg, uid);
        if (!mc) {
            callMultiAction(context, 1, pkgPath, pkg, uid, false, extPkg);
        }
        try {
            // When the caller did not already treat the feature as enabled, the global "enabled"
            // flag is switched on, plus "<pkg>_enabled" for separately enabled packages.
            if (!enabled) {
                if (VersionManager.getInstance().isSeparatelyEnabled(context, pkg)) {
                    PrefsHelper.putInt(context, "ext_app_info", pkg + "_enabled", 1);
                }
                PrefsHelper.putInt(context, "ext_app_info", "enabled", 1);
            }
            PrefsHelper.putBoolean(context, "ext_app_info", pkg + "_" + uid, true);
            SharedPreferences sharedPreferences = context.getSharedPreferences("space_data", 0);
            // Loads the max id lazily: memory first, then preferences, then a disk scan. Example:
            // memory -1, stored value 4 and uid 6 lead to 6 being saved and cached.
            int max = maxUid < 0 ? sharedPreferences.getInt("user_max_space_num", -1) : maxUid;
            if (maxUid < 0) {
                maxUid = sharedPreferences.getInt("user_max_space_num", -1);
                max = maxUid;
                if (max < 0) {
                    // scan
                    maxUid = computeMaxUid(context);
                    max = maxUid;
                }
            }
            if (uid > max) {
                sharedPreferences.edit().putInt("user_max_space_num", uid).apply();
                maxUid = uid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True when the app's Application class name starts with the stub-shell entry prefix.
     * installPlugin and the plugin pass in startAppInternal branch on it.
     */
    public static boolean isStubShell(ApplicationInfo app) {
        return app.className != null && app.className.startsWith("com.tencent.StubShell.TxAppEntry");
    }

    /**
     * Returns whether runningList holds an entry for pkg in space uid while pkg differs from
     * excludes (the app being started). An empty list returns true, so before anything is
     * recorded, stopOtherApps treats every other process as running. A null pkg or excludes
     * returns false.
     */
    private boolean hasRunningEntry(String pkg, String excludes, int uid) {
        if (pkg == null || excludes == null) {
            return false;
        }
        String lpkg = null;
        int index = -1;
        int luid = -1;
        int size = runningList.size();
        for (int i = 0; i < size; i++) {
            lpkg = runningList.get(i);
            luid = -1;
            index = lpkg == null ? -1 : lpkg.lastIndexOf("_");
            if (index > 0 && index < lpkg.length() - 1) {
                try {
                    luid = Integer.parseInt(lpkg.substring(index + 1));
                    lpkg = lpkg.substring(0, index);
                } catch (Exception e) {
                }
            }
            if (!pkg.equals(excludes) && pkg.equals(lpkg) && uid == luid) {
                return true;
            }
        }
        if (size == 0) {
            return true;
        }
        return false;
    }

    /**
     * Deletes cache and code_cache under every app folder when the server config has
     * deleteAppCache equal to 1. "onlyone" records that a clear already ran, and is also forced
     * true when the config is present with any other value.
     */
    public static void clearCacheOnApiChange(Context context) {
        boolean clearCache = false;
        boolean onlyone = false;
        int lastApiLevel = PrefsHelper.getInt(context, "user_phone_info", "phone_api_level", 0);
        int thisApiLevel = Build.VERSION.SDK_INT;
        onlyone = PrefsHelper.getBoolean(context, "user_phone_info", "only_one_for_delete_cache_dir", false);
        String configStr = PrefsHelper.getString(context, "global_config_from_server", "config_value", "");
        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject jsConfig = new JSONObject(configStr);
                int config = jsConfig.optInt("deleteAppCache");
                LogUtil.debug(TAG, "checkApiLevelChangedAndRemoveCache:deleteAppCache = " + config);
                if (config == 1) {
                    clearCache = true;
                } else {
                    onlyone = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.debug(TAG, "checkApiLevelChangedAndRemoveCache: lastApiLevel = " + lastApiLevel + ", " + thisApiLevel + ", " + onlyone + ", " + clearCache);
        // The first run only stores the current level, and stops here when onlyone is set. With
        // onlyone false and a config of 1, the very first run also clears.
        if (lastApiLevel == 0) {
            //第一次的时候只获取api level，不清除缓存
            PrefsHelper.putInt(context, "user_phone_info", "phone_api_level", thisApiLevel);
            if (onlyone) {
                return;
            }
        }
        if (!clearCache) {
            return;
        }
        // After one clear, only a changed API level clears again. Example: stored 29, now 30 and
        // config 1 clear and store 30; the next start at 30 returns here.
        if (onlyone) {
            if (lastApiLevel == 0 || lastApiLevel == thisApiLevel) {
                return;
            }
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String dataDir = context.getApplicationInfo().dataDir;
                String gamesDir = "gameplugins";
                int maxUid = PlatSdk.getMaxUid(context);
                // Walks space 0 and every space up to getMaxUid. Space 0's folder is gameplugins
                // itself, and the others are gameplugins/<i>.
                for (int i = 0; i <= maxUid; i++) {
                    String desDir = (i == 0 ? (dataDir + File.separator + gamesDir) :
                            (dataDir + File.separator + gamesDir + File.separator + i))
                            + File.separator;
                    File file = new File(desDir);
                    if (!file.exists() || !file.isDirectory()) {
                        continue;
                    }
                    File[] dirs = file.listFiles();
                    if (dirs != null) {
                        for (File f : dirs) {
                            // In space 0, numeric child folders are the per-space folders and are
                            // skipped; each one is handled when the loop reaches its own index.
                            if ((i == 0 && TextUtils.isDigitsOnly(f.getName())) && i <= 0) {
                                continue;
                            }
                            PlatSdk.removeCacheDirs(f.getAbsolutePath());
                        }
                    }
                }
                // The level and the onlyone flag are stored only after the walk, so a walk that
                // does not finish runs again on the next start.
                PrefsHelper.putInt(context, "user_phone_info", "phone_api_level", thisApiLevel);
                PrefsHelper.putBoolean(context, "user_phone_info", "only_one_for_delete_cache_dir", true);
            }
        });
    }

    /**
     * Decides whether app pkg in space uid needs the dependency package opkg, and stores the
     * answer as UI flag 1 through setUiFlag. registerCount caps how often the "register" answer
     * (false) may be chosen: 10 for uid 0 and 5 otherwise, kept in "app_info" under
     * login_wx_register_count_<pkg>_<uid>.
     */
    private void registerWxLogin(Context context, int uid, String pkg, String opkg) {
        AppInfoCache am = getAppManager(context);
        int registerCount = PrefsHelper.getInt(context, "app_info", "login_wx_register_count_" + pkg + "_" + uid, 0);
        int max = uid == 0 ? 10 : 5;
        ApplicationInfo wxInsInfo = am.getApplicationInfo(uid, opkg, 0);
        // The stored version string under key pkg. An empty value forces the true answer in the
        // capped branch below.
        String keyForWx = "" + pkg;
        String wxVersion = PrefsHelper.getString(context, "user_phone_info", keyForWx, "");
        LogUtil.debug(TAG, "registerWxLogin: registerCount = " + registerCount + ", max = " + max + ", uid = " + uid
                + ", " + wxVersion + ", " + wxInsInfo);
        boolean needWechat;
        String wxApkPath = null;
        if (wxInsInfo != null) {
            wxApkPath = wxInsInfo.sourceDir;
            LogUtil.debug(TAG, "registerWxLogin: wx sourceDir = " + wxApkPath + ", "
                    + (TextUtils.isEmpty(wxApkPath) ? false : new File(wxApkPath).exists()));
            boolean update = false;
            String newApp = null;
            // For a copy living inside this app's package, a newer APK is looked for. A different
            // existing install path is tried first; then an update APK with a higher version code
            // is copied to the target path and recorded.
            if (!TextUtils.isEmpty(wxApkPath) && wxApkPath.contains(context.getPackageName())) {
                //已安装的微信
                String wxApkPath2 = ActionManager.getInstallApkPath(context, opkg);
                if (new File(wxApkPath2).exists() && !TextUtils.equals(wxApkPath2, wxApkPath)) {
                    newApp = wxApkPath2;
                    update = true;
                }
                if (!update) {
                    //检查微信更新
                    String wxInstallApk = ActionManager.getUpdateApkPath(context, opkg);
                    if (new File(wxInstallApk).exists() && new File(wxApkPath2).exists()) {
                        int version = AppHelper.getApkVersionCode(context, wxApkPath2);
                        int newVersion = AppHelper.getApkVersionCode(context, wxInstallApk);
                        if (newVersion > version) {
                            String wxTarget = ActionManager.getTargetApkPath(context, opkg);
                            boolean copy = ApkCopier.copyApk(context, wxInstallApk, wxTarget, true);
                            if (copy) {
                                LogUtil.debug(TAG, "registerWxLogin: copy apk success " + newVersion + ", " + wxTarget);
                                ActionManager.setApkPath(context, opkg, wxTarget);
                                newApp = wxTarget;
                                update = true;
                            }
                        }
                    }
                }
            }
            // On an update, or when the installed source is missing, the stored version is
            // forgotten and the dependency is treated as absent, so the count logic below runs
            // with the new path.
            if (update || (TextUtils.isEmpty(wxApkPath) || (!TextUtils.isEmpty(wxApkPath) && !new File(wxApkPath).exists()))) {
                LogUtil.debug(TAG, "registerWxLogin: wx has update");
                PrefsHelper.remove(context, "user_phone_info", keyForWx);
                wxApkPath = newApp;
                wxInsInfo = null;
            }
            if (TextUtils.isEmpty(wxApkPath) && !ActionManager.hasPendingApk(context, opkg)) {
                wxApkPath = AppHelper.getApkPath(context, opkg);
            }
        }
        // Example: uid 2, count 3 and the dependency absent give count 4 and false. Once the cap
        // is reached with the dependency still absent, the answer is true when no version is
        // stored or ApkInstallChecker reports the same version. Otherwise it is false and the
        // count grows again.
        if (wxInsInfo == null && registerCount < max) {
            PrefsHelper.putInt(context, "app_info", "login_wx_register_count_" + pkg + "_" + uid, registerCount + 1);
            LogUtil.debug(TAG, "registerWxLogin: register ui event ");
            needWechat = false;
        } else {
            LogUtil.debug(TAG, "registerWxLogin: wxApkPath = " + wxApkPath);
            if (wxInsInfo != null || registerCount < max || TextUtils.isEmpty(wxVersion)
                    || ApkInstallChecker.isSameVersion(context, pkg, wxApkPath)) {
                LogUtil.debug(TAG, "registerWxLogin: unregister ui event");
                needWechat = true;
            } else {
                LogUtil.debug(TAG, "registerWxLogin: register ui event 2");
                PrefsHelper.putInt(context, "app_info", "login_wx_register_count_" + pkg + "_" + uid, registerCount + 1);
                needWechat = false;
            }
        }
        am.setUiFlag(uid, pkg, 1L, needWechat);
    }

    /**
     * 开启限制弹框
     */
    private boolean showStartLimitDialog(Context context, String apkPath, String pkg, int uid, boolean skipPlugin) {
        // Shows a confirm dialog and returns true when the hard-wired package is launched under
        // the manufacturer check on API 26+ and at least 15 spaces have opened it. The user can
        // suppress this for good with the "close_notice" box. The caller stops its launch on true,
        // and the dialog's right button launches again with ignoreLimit true, which skips this
        // check.
        if ("com.tencent.mm".equals(pkg) && "".equalsIgnoreCase(Build.MANUFACTURER)
                && (Build.VERSION.SDK_INT >= 26)) {
            String key = "close_notice";
            boolean closeNotice = PrefsHelper.getBoolean(context, "app_splash_sp_file", key, false);
            if (!closeNotice) {
                Set<Integer> openedWxUids = getOpenedWxUids(context);
                if (openedWxUids.size() >= 15) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String content = context.getString(AppResources.StringRes.notice_startapp_limit);
                            String right = context.getString(AppResources.StringRes.go_on);
                            String left = context.getString(AppResources.StringRes.chose_cancel);
                            // Hides the launch overlays first so the dialog is not covered.
                            MultiAppManager.getInstance().hideAll();
                            LaunchWindowAnimation.getInstance().setVisible(false).apply();
                            Dialog dialog = DialogUtil.createDialog(context, true, content, false, left, right, new DialogUtil.DialogClickListener() {

                                        @Override
                                        public void onClickLeft(Dialog dialog) {
                                            // Cancelling finishes a ShortCutActivity host, since
                                            // no launch follows.
                                            dialog.dismiss();
                                            if (context instanceof ShortCutActivity) {
                                                ((ShortCutActivity) context).finish();
                                            }
                                        }

                                        @Override
                                        public void onClickRight(Dialog dialog) {
                                            dialog.dismiss();
                                            startAppWithOptions(context, apkPath, pkg, uid, skipPlugin, true);
                                        }
                                    }, true,
                                    new DialogUtil.DialogCheckListener() {
                                        @Override
                                        public void onCheckChanged(boolean checked) {
                                            // Any check change, checked or unchecked, stores true,
                                            // so the notice is never shown again.
                                            PrefsHelper.putBoolean(context,
                                                    "app_splash_sp_file", key, true);
                                        }
                                    });
                            if (dialog != null) {
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                                event.getAction() == KeyEvent.ACTION_DOWN) {
                                            if (context instanceof ShortCutActivity) {
                                                ((ShortCutActivity) context).finish();
                                            }
                                        }
                                        // Returning false lets the dialog still handle the key
                                        // after the host activity is finished.
                                        return false;
                                    }
                                });
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs startAppInternal through ThreadUtil.post from a background task and returns true at
     * once, so the caller never sees the launch result.
     */
    private boolean postStartAppAsync(final Context context, final String apkPath, final String pkg, final int uid,
                                      final boolean skipPlugin, final boolean ignoreLimit, final boolean checkAndroidQ) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        startAppInternal(context, apkPath, pkg, uid, skipPlugin, ignoreLimit, checkAndroidQ);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Two packages sharing the checked prefix count as one family, so stopOtherApps never stops
     * one while starting the other.
     */
    private boolean isSameFacebookFamily(String pkg1, String pkg2) {
        if (pkg1 == null || pkg2 == null) {
            return false;
        }
        return pkg1.startsWith("com.facebook") && pkg2.startsWith("com.facebook");
    }

    /**
     * Takes the larger of the two scans, one for each folderName value given to
     * VersionManager.getBasePath.
     */
    private static int computeMaxUid(Context c) {
        int max = scanMaxUid(c, false);
        int max2 = scanMaxUid(c, true);
        return Math.max(max, max2);
    }

    /**
     * Fills the two plugin mappings on first use and returns the short name, or null for a null or
     * unknown package.
     */
    public static String getPluginName(String pluginPkg) {
        if (pluginNames.isEmpty()) {
            pluginNames.put("com.galtenor.packageplugin", "plugin");
            pluginNames.put("com.plugin.check.illegal", "illegal");
        }
        return pluginPkg == null ? null : pluginNames.get(pluginPkg);
    }

    /**
     * Only for users passing VipManager.checkVipNoLocal. It sends event 103 with the VIP value as
     * a number (0 when empty) and uid + 1 as extra. A stored "0" is first reloaded through
     * VersionManager.
     */
    private void preStartWxCheck(Context context, int uid) {
        if (!VipManager.checkVipNoLocal(context, false)) {
            return;
        }
        String maxWx = ConfigManager.getInstance().getVip(context);
        if (TextUtils.equals(maxWx, "0")) {
            VersionManager am = VersionManager.getInstance();
            am.loadVip(context);
            maxWx = am.getVip();
        }
        EventTracker.getInstance().newEvent().type(103).value(!TextUtils.isEmpty(maxWx)
                ? Integer.valueOf(maxWx) : 0).extra(uid + 1).realtime().sendNow(context);
    }

    public static void activeMultiApp(Context context, String pkg, int uid) {
        LogUtil.debug(TAG, "activeMultiApp: " + pkg + ", " + uid);
        // For the hard-wired package in space 0, on API above 28 with a first APK version below
        // 686: when the installed copy comes from this app's APK folder and a split APK exists,
        // the broadcast is sent only after a successful install has set the reinstall_app2 flag
        // for that package and uid.
        if ("com.tencent.mm".equals(pkg) && uid == 0 && Build.VERSION.SDK_INT > 28
                && ApkInfoUser.getFirstApkVersion(context) < 686) {
            //是否需要重装微信
            PackageInfo info = AppInfoCache.getInstance().getPackageInfo(uid, "com.tencent.mm", 0);
            if (info != null && info.applicationInfo != null
                    && !TextUtils.isEmpty(info.applicationInfo.sourceDir)
                    && info.applicationInfo.sourceDir.startsWith(ActionManager.getAppDir(context, pkg))
                    && new File(ActionManager.getSplitApkPath(context, pkg)).exists()) {
                boolean reInstall = PrefsHelper.getBoolean(context, "user_phone_info",
                        "reinstall_app2_" + pkg + "_" + uid, false);
                LogUtil.debug(TAG, "activeMultiApp: reInstall = " + reInstall);
                if (!reInstall) {
                    return;
                }
            }
        }
        ArrayList<String> pkgList = new ArrayList<String>();
        // Sends a connectivity-change broadcast limited to pkg inside space uid; failures are only
        // logged.
        Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        pkgList.add(pkg);
        try {
            AppInfoCache.getInstance().sendBroadcast(uid, intent, pkgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs one launch. It first handles private apps, the start-limit dialog, extension-hosted
     * apps and API 29+ relaunches. It then prepares plugins and compatibility data, stops other
     * apps when memory is low, starts the launcher intent in the space and installs once more if
     * the space reports -100. Returns false for an empty path, the dialog, the DummyActivity route
     * or an uninstalled package found by APK lookup.
     */
    private boolean startAppInternal(final Context context, final String apkPath, final String pkg, final int uid,
                                     final boolean skipPlugin, final boolean ignoreLimit, final boolean checkAndroidQ) {
        // Captured before anything starts, so the space 0 start report and the later cache clean
        // happen only for a cold start.
        boolean running = isAppRunning(context, pkg, uid);
        String key = pkg + "_" + uid;
        LogUtil.debug(TAG, "runnableStartAppNew: " + key + ", " + running);
        if (uid == 0 && !running) {
            LaunchReporter.onStart(context, pkg);
        }
        LogUtil.debug(TAG, "runnableStartAppNew: " + apkPath + ", " + pkg + ", " + uid + ", " + skipPlugin + ", " + ignoreLimit + ", " + checkAndroidQ);
        boolean useDummy = VersionManager.getInstance().isExtApp(context, pkg, uid);
        boolean isPrivate = false;
        // An app counts as private in space 0 when its APK path has the private-resources marker
        // or it appears in InitialData list 1.
        if (uid == 0 && !TextUtils.isEmpty(apkPath)) {
            isPrivate = apkPath.contains("dygameres.apps");
        }
        if (!isPrivate && uid == 0) {
            ArrayList<GaltenorAppInfo> privatePkgs = InitialData.getInstance(context).getAppList(1);
            if (privatePkgs != null && privatePkgs.size() > 0) {
                for (GaltenorAppInfo appInfo : privatePkgs) {
                    if (TextUtils.equals(appInfo.getAppPackageName(), pkg)) {
                        isPrivate = true;
                        break;
                    }
                }
            }
        }
        LogUtil.debug(TAG, "runnableStartAppNew: isPrivate = " + isPrivate + ", " + uid + ", " + pkg);
        if (TextUtils.isEmpty(apkPath)) {
            //传递的path为空认为无法启动
            return false;
        }
        boolean exits = new File(apkPath).exists();
        LogUtil.debug(TAG, "startAppNew: " + exits + ", path = " + apkPath);
        // While the dialog is shown the launch stops here; the dialog's continue button starts
        // again with ignoreLimit true.
        if (!ignoreLimit && showStartLimitDialog(context, apkPath, pkg, uid, skipPlugin)) {
            return false;
        }

        if (!PrefsHelper.getBoolean(context, "app_use_time_file", "app_launch", false)) {
            PrefsHelper.putBoolean(context, "app_use_time_file", "app_launch", true);
        }
        // One-shot: the first non-private launch of the hard-wired package sets key_show_check and
        // sends a refresh broadcast to this app's own package.
        if (!PrefsHelper.getBoolean(context, "sundry_config", "key_show_check", false)) {
            if ("com.tencent.mm".equals(pkg) && !isPrivate) {
                PrefsHelper.putBoolean(context, "sundry_config", "key_show_check", true);
                Intent intent = new Intent(context.getPackageName() + ".action.refresh_wechat_clean_icon");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
        AddAppUseTimeUtil.setStayPopFlag(true);
        // An empty package name is resolved from the APK file, and may still be null if the
        // archive cannot be parsed.
        final String pkgNameFinal = (pkg == null || pkg.length() == 0) ? getPackageNameFromApk(context, apkPath) : pkg;
        int appListFlag = 2;
        EventTracker.getInstance().newEvent().type(147).value(appListFlag).info("" + pkgNameFinal).send(context);
        LogUtil.debug(TAG, "plu startAppNew: " + skipPlugin);
        // Extension-hosted apps in spaces above 0 are started by the extension with type 2 and
        // return true without touching AppInfoCache.
        if (uid > 0 && VersionManager.getInstance().isExtApp(context, pkgNameFinal, uid)) {
            ResidentJudge.recordStart(context, pkgNameFinal, uid);
            preStartWxCheck(context, uid);
            dispatchMultiAction(context, 2, apkPath, pkgNameFinal, uid);
            if (!PrefsHelper.getBoolean(context, "app_use_time_file", "app_multi_launch2", false)) {
                PrefsHelper.putBoolean(context, "app_use_time_file", "app_multi_launch2", true);
            }
            return true;
        }
        LogUtil.debug(TAG, "originStartAppNew: checkAndroidQ = " + checkAndroidQ + ", running = " + isRunning(pkg, uid));
        // On API 29+ with checkAndroidQ, an app that is already running is routed through
        // DummyActivity with the same arguments, and this call returns false.
        if (checkAndroidQ && Build.VERSION.SDK_INT > 28 && isRunning(pkg, uid)) {
            Intent intent = new Intent(context, DummyActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("pkgName", pkg);
            intent.putExtra("apkPath", apkPath);
            intent.putExtra("ignoreLimit", ignoreLimit);
            context.startActivity(intent);
            return false;
        }
        // Non-VIP users see the VIP rights screen 10 s after each launch but the first for this
        // app and space, when the config switches allow it. Example: counter 0 gives no prompt and
        // stores 1; counter 1 posts the prompt and stores 2. VIP users neither see it nor advance
        // the counter.
        if (!useDummy && GlobalConfigStore.isAlwaysEnabled() && GlobalConfigStore.isShowVipRights(context) && uid > 0) {
            String pkgUid = pkgNameFinal + "_" + uid;
            int pkgUidTime = PrefsHelper.getInt(context, "app_info", pkgUid + "_started_time", 0);
            LogUtil.debug(TAG, "runnableStartAppNew: pkgUidTime=" + pkgUidTime);
            if (pkgUidTime > 0 && !VipManager.isAnyVip(context)) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean vipActivity = AppHelper.getInstance().shouldShowVipRights(context);
                        LogUtil.debug(TAG, "run: VipRightsOnAppActivity =" + vipActivity);
                        if (vipActivity) {
                            try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.ui.VipRightsOnAppActivity"));
                                intent.putExtra("package", pkgNameFinal);
                                intent.putExtra("uid", uid);
                                context.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }, 10000);

            }
            if (!VipManager.isAnyVip(context)) {
                //会员则不累加
                PrefsHelper.putInt(context, "app_info", pkgUid + "_started_time", pkgUidTime + 1);
            }
        }
        if (!PrefsHelper.getBoolean(context, "app_use_time_file", "app_launch2", false)) {
            PrefsHelper.putBoolean(context, "app_use_time_file", "app_launch2", true);
        }
        LogUtil.debug(TAG, "startApp " + apkPath + "" + uid + ", " + pkgNameFinal);
        ResidentJudge.recordStart(context, pkgNameFinal);
        boolean success = false;
        try {
            // For packages in CompatPackages.incompatCheckPkgs, a few specific packages get one
            // fixed entry added to their incompatible list when it is not already there; the
            // existing list is only logged.
            boolean checkCompat = Arrays.asList(CompatPackages.incompatCheckPkgs).contains(pkg);
            if (checkCompat) {
                //检查兼容
                String[] origPkgs = getAppManager(context).getIncompatiblePackages(uid, pkgNameFinal);
                LogUtil.debug(TAG, "runnableStartAppNew: incompatiblePackagesForPackage = " + (origPkgs != null ? origPkgs.length : null));
                if (origPkgs != null) {
                    for (int i = 0; i < origPkgs.length; i++) {
                        LogUtil.debug(TAG, "runnableStartAppNew: incompatiblePackagesForPackage[" + i + "]" + origPkgs[i]);
                    }
                }
                if (TextUtils.equals(pkg, "com.dts.freefireth")) {
                    if (origPkgs == null || (origPkgs.length == 0 || !Arrays.asList(origPkgs).contains("__EXTERNAL__:com.facebook.katana"))) {
                        boolean ignore = getAppManager(context).setIncompatiblePackages(uid, pkg, new String[]{"__EXTERNAL__:com.facebook.katana"});
                        LogUtil.debug(TAG, "" + ignore + ", " + pkg);
                    }
                } else if (TextUtils.equals(pkg, "")) {
                    if (origPkgs == null || (origPkgs.length == 0 || !Arrays.asList(origPkgs).contains("com.xiaomi.gamecenter.sdk.service"))) {
                        boolean ignore = getAppManager(context).setIncompatiblePackages(uid, pkg, new String[]{"com.xiaomi.gamecenter.sdk.service"});
                        LogUtil.debug(TAG, "" + ignore + ", " + pkg);
                    }
                } else if (!TextUtils.equals(pkg, "com.netease.sky.vivo")
                        && TextUtils.equals(pkg, "com.netease.sky.nearme.gamecenter")) {
                    if (origPkgs == null || (origPkgs.length == 0 || !Arrays.asList(origPkgs).contains("com.oppo.usercenter"))) {
                        boolean ignore = getAppManager(context).setIncompatiblePackages(uid, pkg, new String[]{"com.oppo.usercenter"});
                        LogUtil.debug(TAG, "" + ignore + ", " + pkg);
                    }
                }

            }
            // On API 22 devices matching the manufacturer and model prefixes, a fixed subfolder of
            // the hard-wired package's data dir in the space is deleted before the start.
            boolean isOppoR9 = Build.VERSION.SDK_INT == 22 && "OPPO".equalsIgnoreCase(PhoneInfoUser.getManufacturer())
                    && (PhoneInfoUser.getModel().startsWith("OPPO R9")
                    || PhoneInfoUser.getModel().startsWith("OPPO A59"));
            if (TextUtils.equals(pkg, "com.tencent.mm") && isOppoR9) {
                ApplicationInfo info = getAppManager(context).getApplicationInfo(uid, pkg, 0);
                if (info != null) {
                    String dataDir = info.dataDir;
                    File file = new File(dataDir + File.separator + "tinker");
                    if (file.exists()) {
                        FileUtil.deleteRecursively(file);
                        LogUtil.debug(TAG, "originStartAppNew: deleteTinker");
                    }
                }
            }
            String pkgName = null;
            try {
                AppInfoCache am = getAppManager(context);
                // Waits for the service, then binds when it is still not ready; the launch
                // continues either way.
                am.waitForServiceReady();
                if (!am.isServiceReady()) {
                    LogUtil.debug(TAG, "start service not ready");
                    am.bindService(getInstance());
                }
                pkgName = pkgNameFinal;
                // Uses the same empty-name fallback as above; if the resolved package is not
                // installed in the space, the launch ends with false.
                if (pkgName == null || pkgName.length() == 0) {
                    pkgName = getPackageNameFromApk(context, apkPath);
                    if (am.getPackageInfo(uid, pkgName, 0) == null) {
                        LogUtil.debug(TAG, "startAppNew pkg not installed " + pkgName);
                        return false;
                    }
                }
                StartCheckUtil.getInstance().updateLoginSdkPkg(context, uid);
                ServiceStarter.getInstance().start(context);
                ClientBinding.get(context).onAppStart(uid, pkgName);
                // Plugin pass: each plugin is enabled unless it needs no upgrade or is
                // "available", and the app is not a stub shell. Available means the short name is
                // known and bit 0 of its feature_all flag is set. Example: upgrade true with that
                // bit clear enables it, and a stub-shell app gets every plugin enabled.
                if (!skipPlugin) {
                    // Map values tell whether the plugin needs an upgrade.
                    Map<String, Boolean> plugins = am.getPlugins(uid, pkgName);
                    if (plugins != null) {
                        SharedPreferences sp = context.getSharedPreferences("feature_all", 0);
                        for (Map.Entry<String, Boolean> entry : plugins.entrySet()) {
                            String pluginPackage = entry.getKey();
                            boolean upgrade = entry.getValue();
                            String pluginName = getPluginName(pluginPackage);
                            boolean available = pluginPackage != null && (!TextUtils.isEmpty(pluginName) && (sp.getInt(VersionManager.getFlagKey(pluginName), 0) & 1) == 1);
                            if ((!upgrade || available) && !isStubShellPackage(context, pkgName)) {
                                LogUtil.debug(TAG, "pluginName: " + pluginName);
                            } else {
                                am.enablePlugin(uid, pkgName, pluginPackage, 0);
                                VersionManager.getInstance().markPluginEnabled(context, pkgName, pluginPackage);
                            }
                        }
                    }

                    // Starts SmtServService in this app with the ".action.pg" action; failures are
                    // ignored.
                    try {
                        Intent pgIntent = new Intent(context.getPackageName() + ".action.pg");
                        pgIntent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        context.startService(pgIntent);
                    } catch (Exception e1) {
                    }
                }

                context.getSharedPreferences("gameInfo", 0).edit()
                        .putString("currentGamePath", apkPath).apply();
                // Stops other apps when memory is low, then records this app as the most recent
                // entry in runningList.
                stopOtherApps(context, pkgName, uid);
                updateRunningList(pkgName, 0, uid);
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setPackage(pkgName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setLaunchApp is called before and after startActivity with the same values. The
                // last argument is 1 for an APK inside this app's package and 2 otherwise.
                AddAppUseTimeUtil.setLaunchApp(pkgName, uid, (apkPath.contains(context.getPackageName()) ? 1 : 2));
                // For this hard-wired package with an APK inside this app's package, a silent
                // install runs into the space on each launch until makeAppCacheNew records the
                // per-space reinstall flag.
                if (TextUtils.equals(pkgName, "com.ss.android.ugc.aweme") && apkPath != null
                        && apkPath.contains(context.getPackageName())) {
                    Boolean reinstalled = PrefsHelper.getBoolean(context, "user_phone_info",
                            "reinstall_douyin__" + uid, false);
                    LogUtil.debug(TAG, "hasReinstalledDouYin = " + reinstalled);
                    if (!reinstalled) {
                        makeAppCacheInSpace(context, apkPath, true, uid);
                    }
                }
                List<String> preStartList = new ArrayList<>();
                if (GlobalConfigStore.getGlobalConfig(context) != null
                        && GlobalConfigStore.getGlobalConfig(context).getData() != null) {
                    List<String> preStartPkgs = GlobalConfigStore.getGlobalConfig(context).getData().getPreStartPkgs();
                    if (preStartPkgs != null) {
                        preStartList.addAll(preStartPkgs);
                    }
                }
                boolean localEnabled = LocalConfig.isPreStartEnabled();
                boolean localInfo = localEnabled && (TextUtils.equals(pkgName, "com.kuaishou.nebula")
                        || TextUtils.equals(pkgName, "com.smile.gifmaker"));
                // A non-empty server pre-start list decides alone; only when it is empty do the
                // local switch and the two hard-wired packages apply.
                boolean needPreStart = preStartList.size() > 0 ? preStartList.contains(pkgName) : localInfo;
                LogUtil.debug(TAG, "localInfo = " + localInfo + ", " + needPreStart);
                if (needPreStart && !isAppRunning(context, pkgName, uid)) {
                    preStartApp(context, apkPath, pkgName, uid);
                }
                // Packages in verifyPkgs clear UI flag 1 directly. Others run registerWxLogin for
                // the dependency when ActionManager asks for it, and again with an empty
                // dependency name for loginPkgs.
                if (CompatPackages.verifyPkgs.contains(pkgName)) {
                    am.setUiFlag(uid, pkgName, 1L, false);
                } else {
                    if (ActionManager.needsWxLogin(context, pkgName, uid)) {
                        registerWxLogin(context, uid, pkgName, "com.tencent.mm");
                    }
                    if (Arrays.asList(CompatPackages.loginPkgs).contains(pkgName)) {
                        registerWxLogin(context, uid, pkgName, "");
                    }
                }
                AddAppUseTimeUtil.setLaunchApp(pkgName, uid, (apkPath.contains(context.getPackageName()) ? 1 : 2));
                // The first start attempt; -100 leads to the install-and-retry branch.
                int sRes = am.startActivity(uid, intent);
                LogUtil.debug(TAG, "run: sRes = " + sRes + ", path = " + apkPath);
                // -100 leads to one install attempt and a second start. -8888 stands for a 64-bit
                // APK and -8889 for a missing file, and both skip the install. Any negative final
                // result is reported as a failed start.
                if (sRes == -100) {
                    // installPending becomes the silent-install flag for makeAppCacheInSpace; it
                    // is set only for APKs inside this app's package.
                    if (!installPending && (!TextUtils.isEmpty(apkPath) && apkPath.contains(context.getPackageName()))) {
                        installPending = true;
                    }
                    int startRet;
                    if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                        if (!ActionManager.is64BitApk(context, pkgName, apkPath)) {
                            boolean installResult = makeAppCacheInSpace(context, apkPath, installPending, uid);
                            LogUtil.debug(TAG, "runnableStartAppNew: installResult = " + installResult);
                            // 安装后重新启动
                            startRet = am.startActivity(uid, intent);
                        } else {
                            startRet = -8888;
                        }
                    } else {
                        startRet = -8889;
                    }
                    if (startRet < 0) {
                        if (uid == 0) {
                            LaunchReporter.onStartFailed(context, true, TAG, pkgName);
                        }
                        // The failure event carries the package, version code, result code,
                        // "inner" (1 for an APK inside this app, else 2), whether the app is still
                        // installed in the space and the recorded add path.
                        EventTracker.getInstance().newEvent().title("激活路径统计-启动应用失败").value(7000)
                                .params(ParamsBuilder.getInstance().create()
                                        .put("pkg", pkgName)
                                        .put("", AppHelper.getApkVersionCode(context, apkPath))
                                        .put("uid", "" + uid)
                                        .put("resultCode", startRet)
                                        .put("inner", apkPath.contains(context.getPackageName()) ? 1 : 2)
                                        .put("AppStatus", am.getApplicationInfo(uid, pkgName, 0) != null)
                                        .put("path", AddPathRecordUtil.getInstance(context).getPath(uid, pkg))
                                        .build())
                                .send(context);
                    } else {
                        AddAppUseTimeUtil.onLaunchAppSuccess(context, 1);
                    }
                } else {
                    if (sRes < 0) {
                        if (uid == 0) {
                            LaunchReporter.onStartFailed(context, true, TAG, pkgName);
                        }
                        EventTracker.getInstance().newEvent().title("激活路径统计-启动应用失败").value(7000)
                                .params(ParamsBuilder.getInstance().create()
                                        .put("pkg", pkgName)
                                        .put("", AppHelper.getApkVersionCode(context, apkPath))
                                        .put("uid", "" + uid)
                                        .put("resultCode", sRes)
                                        .put("inner", apkPath.contains(context.getPackageName()) ? 1 : 2)
                                        .put("AppStatus", am.getApplicationInfo(uid, pkgName, 0) != null)
                                        .put("path", AddPathRecordUtil.getInstance(context).getPath(uid, pkg))
                                        .build())
                                .send(context);
                    } else {
                        AddAppUseTimeUtil.onLaunchAppSuccess(context, 1);
                    }
                    // The APK version is recorded only on this direct path; on the -100 path
                    // makeAppCacheNew records it when its install succeeds.
                    ActionManager.setVersion(context, pkgName, uid, AppHelper.getApkVersionCode(context, apkPath));
                }
                AddAppUseTimeUtil.setLaunchApp(pkgName, uid, (apkPath.contains(context.getPackageName()) ? 1 : 2));
                // Runs only after a cold start in space 0, per the running flag captured at entry.
                if (uid == 0 && !running) {
                    AppCacheCleaner.cleanAfterStart(context, pkgName, uid);
                }
                installPending = false;
                final String packgeName = pkgName;
                // One second after the launch, a background task warms the hard-wired package
                // through preStartWx; other packages do nothing there.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.equals("com.tencent.mm", packgeName)) {
                                    preStartWx(context, uid);
                                }
                            }
                        });
                    }
                }, 1000);
                //尝试记录打开过的wx空间id
                recordOpenedWxUid(context, pkgName, uid);
                // Builds "<pkg>/<versionName>" from the system PackageManager, i.e. the copy
                // installed on the device, or null when no such copy exists.
                String app = null;
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                    app = pkgName + (pInfo != null ? "/" + pInfo.versionName : "");
                } catch (Exception e1) {
                    app = null;
                }
                int open = 0;
                SharedPreferences notify = context.getSharedPreferences("platform_apps", 0);
                if (app != null) {
                    // A stored 1 means the open was already handled, so it is reset to 0 and the
                    // notify is skipped. Any other value, including a missing key (-1) or a null
                    // app key (0), notifies VersionManager.
                    open = notify.getInt(app, -1);
                    if (open == 1) {
                        notify.edit().putInt(app, 0).apply();
                    }
                }
                if (open != 1) {
                    VersionManager.getInstance().notifyAppOpened(app == null ? pkgName : app, VersionManager.openFlag);
                    if (pkgName != null && !pkgName.equals("com.tencent.mm")) {
                        pkgName.equals("com.tencent.mobileqq");
                    }
                }
                preStartWxCheck(context, uid);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Event 1073741933 is sent only when the first installed APK version is at least 397.
            if (ApkInfoUser.getFirstApkVersion(context) >= 397) {
                EventTracker.getInstance().newEvent().type(1073741933).value(2).pkg(pkgName).sendNow(context);
            }
            success = true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // After a successful launch, notifications for this app are switched on through VsUtil if
        // they were off, and the one-time flag below is set.
        if (success) {
            if (!VsUtil.isNotificationEnabled(context, context.getPackageName())) {
                VsUtil.setNotificationEnabled(context, context.getPackageName(), true);
            }
        }
        if (success && !PrefsHelper.getBoolean(context, "check_notification_permission", "huawei_alreadied_app", false)) {
            PrefsHelper.putBoolean(context, "check_notification_permission", "huawei_alreadied_app", true);
        }

        return success;
    }

    /**
     * When memory is low, stops in each space the first process that hasRunningEntry reports as
     * running, that is not the app being started in its own space and that is not in the same
     * prefix family. Process names lose their ":suffix", e.g. "com.a:push" becomes "com.a". Errors
     * end the pass silently.
     */
    private void stopOtherApps(Context context, String pkg, int uid) {
        try {
            if (isMemoryEnough(context)) {
                return;
            }
            int max = getMaxUid(context);
            // Space ids run from 0 to getMaxUid inclusive.
            for (int i = 0; i < max + 1; i++) {
                List<ActivityManager.RunningAppProcessInfo> services = getAppManager(context).getRunningProcesses(i);
                if (services != null) {
                    for (ActivityManager.RunningAppProcessInfo service : services) {
                        String ppkg = service != null ? service.processName : null;
                        int slash = ppkg != null ? ppkg.lastIndexOf(":") : -1;
                        if (slash > 0) {
                            ppkg = ppkg.substring(0, slash);
                        }
                        boolean isPpkgRunning = hasRunningEntry(ppkg, pkg, i);
                        if (ppkg != null && !(ppkg.equals(pkg) && uid == i)
                                && isPpkgRunning && !isSameFacebookFamily(ppkg, pkg)) {
                            if (debugEnabled) {
                                LogUtil.debug(TAG, " forceStopPackage ppkg = " + ppkg + ", " + i + ", " + uid);
                            }
                            getAppManager(context).forceStopPackage(i, ppkg);
                            updateRunningList(ppkg, 1, i);
                            // 每个空间只处理第一个匹配的进程
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Memory counts as enough when available memory exceeds 15 % of total (API 16+) or 200 MiB
     * (older), or is at least 40 × 1024 × 1024 × 32 bytes, about 1.25 GiB. Example: with 4 GiB
     * total the threshold is about 614 MiB, so 700 MiB free passes and 500 MiB free fails.
     */
    private boolean isMemoryEnough(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        float threshold;
        if (Build.VERSION.SDK_INT >= 16) {
            threshold = outInfo.totalMem * 0.15f;
        } else {
            threshold = 200 * 1024 * 1024f;
        }
        return outInfo.availMem > threshold
                || outInfo.availMem >= 40 * 1024 * 1024 * 32f;
    }

    /**
     * Caches the AppInfoCache singleton on first use; the context is not used.
     */
    private AppInfoCache getAppManager(Context context) {
        if (appManager == null) {
            appManager = AppInfoCache.getInstance();
        }
        return appManager;
    }

    /**
     * Appends uid to the semicolon list "opened_wx_uid" for the hard-wired package, under the same
     * manufacturer and API 26+ checks as the limit dialog. Nothing is written once the notice was
     * closed or when uid is already listed. Example: "1;4" plus 7 gives "1;4;7", and an empty
     * value gives "7".
     */
    private void recordOpenedWxUid(Context context, String pkg, int uid) {
        if ("com.tencent.mm".equals(pkg) && "".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 26) {
            String closeNotice = "close_notice";
            if (PrefsHelper.getBoolean(context, "app_splash_sp_file", closeNotice, false)) {
                return;
            }
            String key = "opened_wx_uid";
            String current = PrefsHelper.getString(context, "app_splash_sp_file", key, "");
            Set<Integer> openedWxUids = getOpenedWxUids(context);
            if (!openedWxUids.contains(uid)) {
                String newValue = TextUtils.isEmpty(current) ? ("" + uid) : current + ";" + uid;
                PrefsHelper.putString(context, "app_splash_sp_file", key, newValue);
            }
        }
    }

    /**
     * Builds 10 characters as 5 pairs, each one digit and one letter a–f in random order, e.g.
     * "3ab70c9d1e". makeAppCacheNew uses it as the "wifiinfo.ssid" value of a new space.
     */
    private String generateRandomToken() {
        char[] word1 = "abcdef".toCharArray();//a-f
        char[] num = "0123456789".toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        int length = 5;
        for (int i = 0; i < length; i++) {
            int word1Index = new Random().nextInt(word1.length);
            int numIndex = new Random().nextInt(num.length);
            if (new Random().nextInt(2) == 0) {
                stringBuilder.append(num[numIndex]).append(word1[word1Index]);
            } else {
                stringBuilder.append(word1[word1Index]).append(num[numIndex]);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Parses "opened_wx_uid" into a set of ints, skipping empty pieces; its size feeds the
     * 15-space limit of showStartLimitDialog.
     */
    private Set<Integer> getOpenedWxUids(Context context) {
        String key = "opened_wx_uid";
        String ouids = PrefsHelper.getString(context, "app_splash_sp_file", key, "");
        String[] ouid = ouids.split(";");
        Set<Integer> set = new HashSet<Integer>();
        for (String uid : ouid) {
            if (!TextUtils.isEmpty(uid)) {
                set.add(Integer.parseInt(uid));
            }
        }
        return set;
    }

    /**
     * Deletes <path>/cache and <path>/code_cache if present; everything else under path stays.
     */
    public static void removeCacheDirs(String path) {
        LogUtil.debug(TAG, "removeFileWithDataDir: " + path);
        File file = new File(path + File.separator + "cache");
        if (file.exists()) {
            FileUtil.deleteRecursively(file);
            LogUtil.debug(TAG, "removeFileWithDataDir delete file = " + file.getAbsolutePath());
        }
        file = new File(path + File.separator + "code_cache");
        if (file.exists()) {
            FileUtil.deleteRecursively(file);
            LogUtil.debug(TAG, "removeFileWithDataDir delete file = " + file.getAbsolutePath());
        }
    }

    /**
     * Reads the package from the system PackageManager; a missing package or any error gives
     * false.
     */
    public static boolean isStubShellPackage(Context context, String pkg) {
        boolean stubShell = false;
        try {
            stubShell = isStubShell(context.getPackageManager().getPackageInfo(pkg, 0).applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stubShell;
    }

    /**
     * 从安装包路径获取包名，apk路径可能是普通路径，也可能是分身路径
     */
    private String getPackageNameFromApk(Context context, String pkgPath) {
        // Resolves a package name from an APK file, or from a folder inside this app's package by
        // appending base.apk. Example: ".../apps/com.a" becomes ".../apps/com.a/base.apk". Returns
        // null for a missing path, a null context or an unparsable archive.
        LogUtil.debug(TAG, "getPackageNameFromApk: " + pkgPath);
        String pn = null;
        if (pkgPath != null && pkgPath.length() != 0 && new File(pkgPath).exists()
                && context != null) {
            if (new File(pkgPath).isDirectory()) {
                String handedPath = pkgPath;
                if (handedPath.contains(context.getPackageName())) {
                    String handledName = handedPath + (handedPath.endsWith(File.separator) ? ""
                            : File.separator) + "base.apk";
                    pkgPath = handledName;
                }
            }
            LogUtil.debug(TAG, "getPackageNameFromApk: handle = " + pkgPath);
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = null;
            try {
                // Flag 1 is PackageManager.GET_ACTIVITIES.
                pkgInfo = pm.getPackageArchiveInfo(pkgPath, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.debug(TAG, "getPackageNameFromApk: pkgInfo = " + pkgInfo);
            if (pkgInfo != null) {
                ApplicationInfo app = pkgInfo.applicationInfo;
                if (Build.VERSION.SDK_INT >= 8 && app != null) {
                    app.sourceDir = pkgPath;
                    app.publicSourceDir = pkgPath;
                }
                if (app != null) {
                    pn = app.packageName;
                }
            }
        }
        return pn;
    }

    /**
     * 是否在安装列表中
     */
    private boolean isInInstallList(String pkg) {
        boolean in = installPkgList.contains(pkg);
        LogUtil.debug(TAG, "isInstallWithPkg: " + pkg + ", contains = " + in);
        return in;
    }

    /**
     * Created lazily on first call; all instance state is shared through this one object.
     */
    public static PlatSdk getInstance() {
        if (instance == null) {
            instance = new PlatSdk();
        }
        return instance;
    }

    /**
     * 从安装列表中移除
     */
    private void removeFromInstallList(String pkg) {
        if (isInInstallList(pkg)) {
            installPkgList.remove(pkg);
            LogUtil.debug(TAG, "removePkgFromInstallList: " + pkg);
        }
    }

    /**
     * On a connectivity broadcast with an available, connected network, starts this app's
     * download-completion service with checkPeriod true. Other actions are ignored.
     */
    public static void handleSdkReceiver(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            boolean netCon = netInfo != null ? netInfo.isAvailable() && netInfo.isConnected()
                    : false;
            if (netCon) {
                Intent remindIntent = new Intent(context.getPackageName() + ".action.downloadcomp");
                remindIntent.putExtra("checkPeriod", true);
                remindIntent.setPackage(context.getPackageName());
                context.startService(remindIntent);
            }
        }
    }

    /**
     * Removes every non-digit and trims, falling back to "0" if the regex throws. Example:
     * "12.cfg" gives "12", and "abc" gives an empty string.
     */
    private static String stripNonDigits(String source) {
        try {
            return Pattern.compile("[^0-9]").matcher(source).replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Marks pkg with 1 in "platform_wlist" and commits synchronously. Does nothing before
     * appContext is set or for an empty name.
     */
    private void saveWhitelistPkg(String pkg) {
        if (appContext == null || pkg == null || pkg.length() == 0) {
            return;
        }
        SharedPreferences.Editor pfEditor = appContext.getSharedPreferences("platform_wlist",
                Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS).edit();
        pfEditor.putInt(pkg, 1);
        pfEditor.commit();
    }

    /**
     * Uses the shared appContext, so startAppNew, makeAppCacheNew or sdkInit must have run first.
     */
    private String resolvePackageName(String apkPath) {
        return getPackageNameFromApk(appContext, apkPath);
    }

    /**
     * Starts an intent in space uid. For extension-hosted apps, share streams are first copied to
     * the public Downloads folder, then the extension receives a type 12 request with the intent
     * nested under "aintent". Everything else goes straight to AppInfoCache.startActivity. The
     * extension route returns 0 whatever the send does.
     */
    public int dispatchIntent(Context context, int uid, Intent intent) {
        if (uid > 0 && intent != null) {
            ComponentName component = intent.getComponent();
            String pkgName = component != null ? component.getPackageName() : null;
            if (VersionManager.getInstance().isExtApp(context, pkgName, uid)) {
                String action = intent != null ? intent.getAction() : "";
                if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    ArrayList<Uri> uriList = null;
                    try {
                        uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    } catch (Exception e) {
                    }
                    Uri u = null;
                    try {
                        u = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    } catch (Exception e) {
                    }
                    // A single stream is handled before a list. A non-file URI is copied to
                    // Downloads/sharefile.<subtype>, with the subtype reduced to letters, digits
                    // and ._+-; e.g. "image/jpeg" gives sharefile.jpeg. If the copy fails the
                    // original URI stays.
                    if (u != null) {
                        if (u != null && !"file".equals(u.getScheme())) {
                            final String SHARE_FILE = "sharefile";
                            String type = context.getContentResolver().getType(u);
                            if (type != null) {
                                int slash = type.indexOf("/");
                                if (slash >= 0 && slash < type.length()) {
                                    type = type.substring(slash + 1);
                                }
                                type = type.replaceAll("[^A-Za-z0-9._+-]", "_");
                            } else {
                                type = "unknown";
                            }
                            String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + SHARE_FILE + "." + type;
                            Uri fileUri = copyUriToFile(context, u, filePath);
                            if (fileUri != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            }
                        }
                    } else if (uriList != null && uriList.size() > 0) {
                        // Lists add an index to the name, e.g. sharefile0.png and sharefile1.png.
                        // The extra is replaced only if at least one copy succeeded, and then
                        // holds only the copied ones; file: URIs are left out of it.
                        ArrayList<Uri> result = new ArrayList<Uri>();
                        final String SHARE_FILE = "sharefile";
                        int size = uriList.size();
                        for (int i = 0; i < size; i++) {
                            Uri uri = uriList.get(i);
                            String type = context.getContentResolver().getType(uri);
                            if (type != null) {
                                int slash = type.indexOf("/");
                                if (slash >= 0 && slash < type.length()) {
                                    type = type.substring(slash + 1);
                                }
                                type = type.replaceAll("[^A-Za-z0-9._+-]", "_");
                            } else {
                                type = "unknown";
                            }
                            if (uri != null && !"file".equals(uri.getScheme())) {
                                try {
                                    String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + SHARE_FILE + i + "." + type;
                                    Uri fileUri = copyUriToFile(context, uri, filePath);
                                    if (fileUri != null) {
                                        result.add(fileUri);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (result.size() > 0) {
                            intent.putExtra(Intent.EXTRA_STREAM, result);
                        }
                    }
                }
                // The extension package is resolved per app and space, and the call returns 0 even
                // if startActivity throws.
                String extPkg = AppHelper.getExtPkg(context, pkgName, uid);
                Intent srvIntent = new Intent(extPkg + ".act.action.ext");
                srvIntent.setPackage(extPkg);
                srvIntent.putExtra("", ConfigManager.getInstance().getVip(context));
                srvIntent.putExtra("type", 12);
                srvIntent.putExtra("", context.getPackageName());
                srvIntent.putExtra("pkg", pkgName);
                srvIntent.putExtra("uid", uid);
                srvIntent.putExtra("aintent", intent);
                try {
                    srvIntent.putExtra("", PhoneInfoUser.getDeviceIdentifier(context));
                    srvIntent.putExtra("imei", PhoneInfoUser.getDeviceImei(context));
                    context.startActivity(srvIntent);
                } catch (Exception e) {
                }
                return 0;
            }
        }
        return AppInfoCache.getInstance().startActivity(uid, intent);
    }

    /**
     * Waits for the service, binds if needed, then returns installPlugin's result with type and
     * pkg passed straight through.
     */
    public int invokeEngineAction(Context context, int type, String pkg,
                                  String gameEngineExtention) {
        AppInfoCache am = getAppManager(context);
        try {
            am.waitForServiceReady();
        } catch (Exception e) {
        }
        if (!am.isServiceReady()) {
            LogUtil.debug(TAG, "make pg service not ready");
            am.bindService(PlatSdk.this);
        }
        return am.installPlugin(type, pkg, gameEngineExtention, 2);
    }

    public Map<String, Long> getMemoryMap() {
        return memoryMap;
    }

    /**
     * Type 1 first registers the install through registerAppInstall, with enabled true (so the
     * enable flags are left alone) and ignoreLimit as its mc flag. handleMultiSp then runs for
     * every type, and its _added flag stops a second add of the same app.
     */
    public void applyMultiConfig(Context context, int type, String pkg,
                                 int uid, boolean ignoreLimit, String extPkg) {
        if (type == 1) {
            registerAppInstall(context, AppHelper.getApkPath(context, pkg), uid, pkg, true,
                    ignoreLimit, extPkg);
        }
        handleMultiSp(context, type, pkg, uid, extPkg);
    }

    /**
     * Sends one request to the extension package. Types 7 and 10 go to its service (".action.ext")
     * and others to its activity (".act.action.ext") with NEW_TASK. Types 1 and 2 carry the APK
     * path and pre_start flag, type 3 carries only the app, and other types send nothing but still
     * run handleMultiSp. After a type 1 or 2 request with flag false, a thread waits for the
     * extension to connect.
     */
    public void callMultiAction(final Context context, int type, String path, String pkg, int uid,
                                boolean flag, String extPkg) {
        if (debugEnabled) {
            LogUtil.debug(TAG, "callMultiAction: type = " + type + ", pkg = " + pkg + ", uid = " + uid);
        }
        // Type 10 falls back to the stored default extension package; other types ask AppHelper
        // per app and space when none was given.
        extPkg = (type == 10 && TextUtils.isEmpty(extPkg))
                ? PrefsHelper.getString(context, "ext_app_info", "pkg", "") : extPkg;
        if (TextUtils.isEmpty(extPkg) && type != 10) {
            if (type == 1) {
                extPkg = AppHelper.getExtPkg(context, pkg, uid);
            } else {
                extPkg = AppHelper.getExtPkg(context, pkg, uid);
            }
        }
        LogUtil.debug(TAG, "callMultiAction: extPkg=" + extPkg);
        boolean startSrv = type == 10 || type == 7;
        handleMultiSp(context, type, pkg, uid, extPkg);
        Intent intent = new Intent(extPkg + ((!startSrv)
                ? ".act.action.ext" : ".action.ext"));
        intent.setPackage(extPkg);
        if (!startSrv) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        boolean toStart;
        boolean waitForExt = false;
        String vip = ConfigManager.getInstance().getVip(context);
        // A paid user with no VIP value or with "0", or a user passing checkVipNoLocal with "0",
        // sends an empty VIP value instead.
        if ((TextUtils.isEmpty(vip) || TextUtils.equals(vip, "0")) && PayUtil.isPaid(context)) {
            vip = "";
        }
        if (TextUtils.equals(vip, "0") && VipManager.checkVipNoLocal(context, false)) {
            vip = "";
        }
        LogUtil.debug(TAG, "" + vip + ",type = " + type + ", path = " + path + ", pkg = " + pkg + ", uid = " + uid);
        switch (type) {
            case 7:
            case 10:
                toStart = true;
                if (TextUtils.equals(vip, "0")) {
                    vip = "";
                }
                intent.putExtra("type", type);
                intent.putExtra("", context.getPackageName());
                intent.putExtra("pkg", pkg);
                intent.putExtra("uid", uid);
                break;
            case 1:
            case 2:
                intent.putExtra("pre_start", flag);
                LogUtil.debug(TAG, "callMultiAction: ..........");
                // dont_check is consumed: it is copied into the intent and then reset to false, so
                // only this request carries it.
                intent.putExtra("dont_check", ActionManager.isDontCheck());
                ActionManager.setDontCheck(false);
                intent.putExtra("type", type);
                intent.putExtra("path", path);
                intent.putExtra("", context.getPackageName());
                intent.putExtra("pkg", pkg);
                intent.putExtra("uid", uid);
                toStart = true;
                // Only a real start (flag false) waits for the extension to connect; a pre-start
                // returns at once.
                waitForExt = !flag;
                PrefsHelper.remove(context, "about_fake_device", "multi_first_pkg");
                break;
            case 3:
                toStart = true;
                intent.putExtra("type", type);
                intent.putExtra("", context.getPackageName());
                intent.putExtra("pkg", pkg);
                intent.putExtra("uid", uid);
                break;
            default:
                toStart = false;
                break;
        }
        intent.putExtra("", vip);
        if (debugEnabled) {
            LogUtil.debug(TAG, "toStart = " + toStart + ", startSrv = " + startSrv);
        }
        if (toStart) {
            try {
                intent.putExtra("", PhoneInfoUser.getDeviceIdentifier(context));
                intent.putExtra("imei", PhoneInfoUser.getDeviceImei(context));
                LogUtil.debug(TAG, "callMultiAction: srvIntent = " + intent + ", " + intent.getBooleanExtra("dont_check", false));
                if (!startSrv) {
                    context.startActivity(intent);
                } else {
                    // Extensions with a version code above 498 are reached through
                    // AppHelper.callExt; older ones get a plain startService.
                    if (AppHelper.getVersionCode(context, extPkg) > 498) {
                        AppHelper.callExt(context, "start_smt_service", extPkg, intent);
                    } else {
                        context.startService(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (waitForExt) {
            new Thread() {
                @Override
                public void run() {
                    // Both arguments are 15000. The connect runs on its own thread, so
                    // callMultiAction returns without waiting.
                    VersionManager.getInstance().connectExt(context, 15000, 15000);
                }
            }.start();
        }
    }

    /**
     * The gamePath argument is not used.
     */
    public void initWithContext(Context context, String gamePath) {
        sdkInit(context);
    }

    /**
     * Uninstalls pkg from space uid. It clears the only-icon statistic and sets the recorded
     * version to -1. For the hard-wired package it also drops the data-owner link when that owner
     * is bound to this uid. Extension-hosted apps are removed with a type 3 request instead of the
     * local uninstall.
     */
    public void uninstallApp(Context context, String pkg, int flags, int uid) {
        LogUtil.debug(TAG, "uninstallApp: " + pkg + ", " + flags + ", " + uid);
        if (pkg == null) {
            return;
        }
        PrefsHelper.putBoolean(context, "statistic", "add_path_only_icon_" + uid + "_" + pkg, false);
        if (TextUtils.equals("com.tencent.mm", pkg)) {
            //处理wx超时问题
            String wxOwner = PrefsHelper.getString(context, "inner_app", "wx_data_belong_pkg", "");
            if (!TextUtils.isEmpty(wxOwner) && uid == PrefsHelper.getInt(context, "inner_app",
                    "wx_data_belong_uid_" + wxOwner, -1)) {
                PrefsHelper.remove(context, "inner_app", "wx_data_belong_uid_" + wxOwner);
                WxDataOwner.setOwnerUid(context, wxOwner, -1);
            }
        }
        ActionManager.setVersion(context, pkg, uid, -1);
        if (uid > 0 && VersionManager.getInstance().isExtApp(context, pkg, uid)) {
            dispatchMultiAction(context, 3, null, pkg, uid);
            return;
        }
        try {
            getAppManager(context).uninstallPackage(uid, pkg, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止应用列表
     */
    public void stopAppList(Context context, String pkg, int uid, String and_pkg) {
        if (debugEnabled) {
            LogUtil.debug(TAG, "stopAppList: pkgs = " + pkg + ", uid = " + uid);
        }
        // Acts only when the space itself is extension-hosted (isExtApp with no package). The type
        // 10 request goes to and_pkg, or to the stored default when and_pkg is empty.
        if (context != null && pkg != null && (uid > 0)
                && VersionManager.getInstance().isExtApp(context, null, uid)) {
            callMultiAction(context, 10, null, pkg, uid, false, and_pkg);
        }
    }

    /**
     * Extension-hosted apps get a type 8 activity intent with x as "lati" and y as "longti". Other
     * apps have the location set in the space through AppInfoCache, and only that route passes the
     * gps flag.
     */
    public void sendLocationInfo(Context context, String pkg, int uid, boolean gps, double x, double y) {
        if (context == null || pkg == null) {
            return;
        }
        if (uid > 0 && VersionManager.getInstance().isExtApp(context, pkg, uid)) {
            String extPkg = AppHelper.getExtPkg(context, pkg, uid);
            final Intent srvIntent = new Intent(extPkg + ".act.action.ext");
            srvIntent.setPackage(extPkg);
            srvIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            srvIntent.putExtra("type", 8);
            srvIntent.putExtra("", context.getPackageName());
            srvIntent.putExtra("pkg", pkg);
            srvIntent.putExtra("uid", uid);
            srvIntent.putExtra("lati", x);
            srvIntent.putExtra("longti", y);
            srvIntent.putExtra("", ConfigManager.getInstance().getVip(context));
            try {
                srvIntent.putExtra("", PhoneInfoUser.getDeviceIdentifier(context));
                srvIntent.putExtra("imei", PhoneInfoUser.getDeviceImei(context));
                context.startActivity(srvIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                getAppManager(context).setLocation(uid, pkg, gps, x, y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packages added here make makeAppCacheNew send install statistics and reset space 0 data even
     * without a finished download.
     */
    public void addInstallAppPkgName(String pkgName) {
        installPkgList.add(pkgName);
        LogUtil.debug(TAG, "addInstallAppPkgName: " + pkgName);
    }

    /**
     * Removes "<pkg>_<uid>" from both static maps.
     */
    public void removeRunningEntry(String pkg, int uid) {
        PlatSdk.memoryMap.remove(pkg + "_" + uid);
        PlatSdk.runningMap.remove(pkg + "_" + uid);
    }

    /**
     * Fills runningMap and memoryMap from two parallel semicolon lists, taking keys as given.
     * Example: "com.a_0;com.b_2" with "1024;2048" marks both running with those numbers. A shorter
     * or non-numeric memory list still marks the package running; only the bad number is skipped.
     */
    public void setRunningList(String pkglist, String mList) {
        if (pkglist != null && mList != null) {
            String[] list = pkglist.split(";");
            String[] mLists = mList.split(";");
            if (list != null) {
                int length = list.length;
                for (int i = 0; i < length; i++) {
                    LogUtil.debug(TAG, "setRunningList list[" + i + "] = " + list[i]);
                    if (TextUtils.isEmpty(list[i])) {
                        continue;
                    }
                    PlatSdk.runningMap.put(list[i], true);
                    try {
                        if (!TextUtils.isEmpty(mLists[i]))
                            PlatSdk.memoryMap.put(list[i], Long.parseLong(mLists[i]));
                    } catch (Exception ep) {
                    }
                }
            }
        }
        LogUtil.debug(TAG, "setRunningList: mRunningMap=" + runningMap + ", mMemoryMap=" + memoryMap);
    }

    /**
     * 设置下载完成状态
     */
    public void setDownloadFinished(boolean downloadFinished) {
        this.downloadFinished = downloadFinished;
    }

    /**
     * Extension-hosted apps are checked against runningMap. Other apps are found by scanning the
     * space's processes for a name containing pkg, so "com.a" also matches "com.ab". Errors and a
     * null list give false.
     */
    public boolean isAppRunning(Context context, String pkg, int uid) {
        if (pkg == null) {
            return false;
        }
        if (uid > 0 && VersionManager.getInstance().isExtApp(context, pkg, uid)) {
            return inRunningList(pkg, uid);
        } else {
            try {
                List<ActivityManager.RunningAppProcessInfo> services
                        = AppInfoCache.getInstance().getRunningProcesses(uid);
                if (services != null) {
                    for (ActivityManager.RunningAppProcessInfo service : services) {
                        if (service != null && !TextUtils.isEmpty(service.processName)) {
                            if (service.processName.contains(pkg)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Extension-hosted apps get a type 11 service request whose subtype is 1 only when srcFlag is
     * 33554432. Other apps get package flag 33554432 set in the space, whatever srcFlag is. The
     * extension route returns true even if the send fails.
     */
    public boolean sendFlaggedStartRequest(Context context, String pkg, int uid,
                                           long srcFlag, boolean install) {
        if (uid > 0 && VersionManager.getInstance().isExtApp(context, pkg, uid)) {
            String extPkg = AppHelper.getExtPkg(context, pkg, uid);
            Intent srvIntent = new Intent(extPkg + ".action.ext");
            srvIntent.setPackage(extPkg);
            srvIntent.putExtra("", ConfigManager.getInstance().getVip(context));
            srvIntent.putExtra("type", 11);
            srvIntent.putExtra("subtype", srcFlag == 33554432L ? 1 : 0);
            srvIntent.putExtra("", context.getPackageName());
            srvIntent.putExtra("pkg", pkg);
            srvIntent.putExtra("uid", uid);
            srvIntent.putExtra("flag", install);
            try {
                srvIntent.putExtra("", PhoneInfoUser.getDeviceIdentifier(context));
                srvIntent.putExtra("imei", PhoneInfoUser.getDeviceImei(context));
                context.startService(srvIntent);
            } catch (Exception e) {
            }
            return true;
        } else {
            return AppInfoCache.getInstance().setPackageFlag(uid, pkg, 33554432L, install);
        }
    }

    /**
     * Passes pkg as the APK path and notifyBeforeStart as makeAppCacheNew's install argument, with
     * standby false.
     */
    public boolean startAppWithFlag(Context context, String pkg, int uid, boolean notifyBeforeStart) {
        return makeAppCacheWithInstall(context, pkg, false, uid, notifyBeforeStart);
    }

    /**
     * Ignores the intent and starts the APK at path in space 0.
     */
    public boolean startWithIntent(Context context, String path, Intent intent) {
        return startAppWithPath(context, path, null);
    }

    public boolean preStartAppWithPkg(Context context, String path, String pkg) {
        return preStartApp(context, path, pkg, 0);
    }

    /**
     * Warms an app without bringing it forward. It is skipped while InstallPrepHelper still lists
     * items to prepare for this app. Extension-hosted apps in spaces above 0 get a type 2 request
     * with pre_start true. Others stop other apps when memory is low, move to the end of
     * runningList and go through preStartActivity. Returns false for a missing APK or an
     * uninstalled package.
     */
    public boolean preStartApp(Context context, String pkgPath, String pkg, int uid) {
        LogUtil.debug(TAG, "preStartApp: " + pkgPath + ", " + pkg + ", " + uid);
        List<String> installList = InstallPrepHelper.getPrepareList(context, pkg, uid);
        if (installList != null && installList.size() > 0) {
            return false;//先不预加载
        }
        if (pkgPath == null || pkgPath.length() == 0 || !new File(pkgPath).exists()
                || context == null) {
            return false;
        }
        boolean success = false;
        try {
            if (uid > 0) {
                String pkgName = (pkg != null && pkg.length() != 0) ? pkg : getPackageNameFromApk(context, pkgPath);
                if (VersionManager.getInstance().isExtApp(context, pkgName, uid)) {
                    ResidentJudge.recordStart(context, pkgName, uid);
                    dispatchMultiActionWithFlag(context, 2, pkgPath, pkgName, uid, true);
                    return true;
                }
            }
            AppInfoCache am = getAppManager(context);
            if (!am.isServiceReady()) {
                LogUtil.debug(TAG, "start service not ready");
                am.bindService(getInstance());
            }
            String pkgName = pkg;
            if (pkgName == null || pkgName.length() == 0) {
                pkgName = getPackageNameFromApk(context, pkgPath);
                if (am.getPackageInfo(uid, pkgName, 0) == null) {
                    LogUtil.debug(TAG, "startAppNew pkg not installed " + pkgName);
                    return false;
                }
            }
            stopOtherApps(context, pkgName, uid);
            updateRunningList(pkgName, 0, uid);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(pkgName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            am.preStartActivity(uid, pkgName, 0, intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.debug(TAG, "preStartApp: end");
        return success;
    }

    /**
     * notifyBeforeStart becomes skipPlugin; the limit dialog stays active and checkAndroidQ is
     * true.
     */
    public boolean startAppWithCache(Context context, String pkgPath, String pkg, int uid,
                                     boolean notifyBeforeStart) {
        return startAppNew(context, pkgPath, pkg, uid, notifyBeforeStart,
                false, true);
    }

    public boolean startAppWithOptions(Context context, String pkgPath, String pkg,
                                       int uid, boolean notifyBeforeStart, boolean ignoreLimit) {
        return startAppNew(context, pkgPath, pkg, uid, notifyBeforeStart, ignoreLimit, true);
    }


    /**
     * Launch entry point. It checks the path, records appContext and sends the start event. It
     * then hands over to startAppInternal on a background hop, after InstallPrepHelper.prepare
     * when preparation is not done yet. Returns true as soon as the work is queued.
     */
    public boolean startAppNew(final Context context, final String apkPath, final String pkg, final int uid,
                               final boolean skipPlugin, final boolean ignoreLimit, final boolean checkAndroidQ) {
        LogUtil.debug(TAG, context.getPackageName() + ", startAppNew: " + apkPath + ", " + pkg + ", " + uid + ", " + checkAndroidQ);
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        appContext = context.getApplicationContext();
        InstallPrepHelper.isPrepared(context);
        if (!(context instanceof ShortCutActivity)) {
            launchedOutsideShortcut = true;
        }
        String path = apkPath;
        if (!TextUtils.isEmpty(pkg) && TextUtils.isEmpty(apkPath)) {
            // 传被包名且apk地址为空，根据包名获取地址
            path = AppHelper.getInstance().getPathForPkg(pkg);
        }
        boolean running = isRunning(pkg, uid);
        LogUtil.debug(PlatSdk.TAG, "startAppNew: 激活路径统计-应用开始启动 !checkAndroidQ = " + !checkAndroidQ + ", running = " + running + ", " + (Build.VERSION.SDK_INT <= 28));
        // The start event is skipped only in the case that startAppInternal reroutes through
        // DummyActivity: API 29+, checkAndroidQ set and the app already running.
        if (!checkAndroidQ || !running || Build.VERSION.SDK_INT <= 28) {
            int latestPath = AddPathRecordUtil.buildPathKey(context, pkg, uid);
            EventTracker.getInstance().newEvent().title("激活路径统计-应用开始启动").value(110000).extra(4).path(latestPath)
                    .params(ParamsBuilder.getInstance().create().put("pkg", pkg).put("uid", uid)
                            .put("inner", path.contains(context.getPackageName()) ? 1 : 2).build()).send(context);
        }
        if (path == null || path.length() == 0 || context == null) {
            LogUtil.debug(PlatSdk.TAG, "startAppNew: " + path + ", " + uid + ", " + pkg + ", " + context);
            LogUtil.debug(TAG, "startAppNew invalid params");
            return false;
        }
        try {
            if (InstallPrepHelper.isPrepared(context)) {
                return postStartAppAsync(context, path, pkg, uid, skipPlugin, ignoreLimit, checkAndroidQ);
            } else {
                final String realPath = path;
                // The callback continues the launch whether or not preparation succeeded.
                InstallPrepHelper.getInstance().prepare(context, pkg, uid, new InstallPrepHelper.StartCallback() {
                    @Override
                    public void onDone(boolean done) {
                        postStartAppAsync(context, realPath, pkg, uid, skipPlugin, ignoreLimit, checkAndroidQ);
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Installs into space 0 with standby false.
     */
    public boolean makeAppCacheDefault(Context context, String pkgPath,
                                       boolean silentInstall) {
        return makeAppCacheInSpace(context, pkgPath, silentInstall, 0);
    }

    public boolean makeAppCacheInSpace(Context context, String pkgPath,
                                       boolean silentInstall, int uid) {
        return makeAppCacheWithInstall(context, pkgPath, silentInstall, uid, false);
    }

    /**
     * Each overload fills one more default. makeAppCacheNew receives them by position, so
     * silentInstall becomes standby and standbyFirst becomes install.
     */
    public boolean makeAppCacheWithInstall(Context context, String pkgPath,
                                           boolean silentInstall, int uid, boolean standbyFirst) {
        return makeAppCacheWithExt(context, pkgPath, silentInstall, uid, standbyFirst, true);
    }

    public boolean makeAppCacheWithExt(Context context, String pkgPath, boolean silentInstall,
                                       int uid, boolean standbyFirst, boolean launch) {
        return makeAppCacheWithStat(context, pkgPath, silentInstall, uid,
                standbyFirst, launch, true);
    }

    /**
     * makeAppCacheNew's parameters are (standby, uid, install, multicfg, launch, bindClient), so
     * launch lands on multicfg, multicfg on launch, and bindClient is true. Along this chain both
     * of the first two are true.
     */
    public boolean makeAppCacheWithStat(Context context, String pkgPath, boolean silentInstall,
                                        int uid, boolean standbyFirst, boolean launch, boolean multicfg) {
        return makeAppCacheNew(context, pkgPath, silentInstall, uid, standbyFirst,
                launch, multicfg, true);
    }

    /**
     * Installs an APK into space uid and returns true only for a positive install result, or for a
     * 64-bit APK of a listed package, which is not installed here. Extension-hosted installs for
     * spaces above 0 go to registerAppInstall. Otherwise AppInfoCache installs it, after creating
     * the virtual user for a new space. On success it records versions, paths and statistics,
     * sends the start request and updates the install UI.
     */
    public boolean makeAppCacheNew(Context context, String pkgPath, boolean standby,
                                   int uid, boolean install, boolean multicfg, boolean launch, boolean bindClient) {
        String apk = pkgPath;
        LogUtil.debug(TAG, context.getPackageName() + ", makeAppCacheNew: " + pkgPath + " , uid = " + uid
                + ", install = " + install + ", " + standby + ", " + launch);
        if (pkgPath == null || pkgPath.length() == 0 || !new File(pkgPath).exists()
                || context == null) {
            return false;
        }
        appContext = context.getApplicationContext();
        String pkgName = null;
        // The package name is read from the archive only for paths outside external storage and
        // this app's data dir; for other paths it is resolved later as gameLib.
        if (!pkgPath.startsWith(Environment.getExternalStorageDirectory().toString())
                && !pkgPath.startsWith(appContext.getApplicationInfo().dataDir)) {
            pkgName = getPackageNameFromApk(appContext, pkgPath);
        }
        boolean checkFilePass;
        // An unnamed APK file inside the app folder is checked by opening it as a zip. A file that
        // cannot be opened is deleted. For a listed 64-bit package it is then split again from its
        // source, unless the space is above 0 and extension-hosted.
        if (TextUtils.isEmpty(pkgName) && pkgPath != null
                && pkgPath.startsWith(ActionManager.getAppDir(appContext, null))
                && new File(pkgPath).exists() && new File(pkgPath).isFile()) {
            checkFilePass = false;
            try {
                ZipFile sFile = new ZipFile(pkgPath);
                checkFilePass = true;
                try {
                    sFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LogUtil.debug(TAG, "makeAppCacheNew: isOk = " + checkFilePass);
                if (!checkFilePass) {
                    String tag = PlatSdk.TAG;
                    Log.e(tag, "makeAppCacheNew: apkPath = " + pkgPath + " is a bad file, please check it !!! now will replace it");
                    FileUtil.deleteRecursively(new File(pkgPath));
                    if (pkgPath != null) {
                        String packageName = null;
                        for (String pkg : CompatPackages.arm64Pkgs) {
                            if (pkgPath.contains(pkg)) {
                                packageName = pkg;
                                break;
                            }
                        }
                        boolean checkIsArm32_64 = ActionManager.isArm32And64(appContext, packageName,
                                AppHelper.getInstance().getPathForPkg(packageName));
                        LogUtil.debug(TAG, "makeAppCacheNew: checkIsArm32_64 = " + checkIsArm32_64 + ", " + packageName);
                        if (checkIsArm32_64 && (uid == 0 || uid <= 0 || !VersionManager.getInstance().isExtApp(appContext, packageName, uid))) {
                            //拆分64位应用
                            ApkCopier.splitApk(appContext, packageName);
                        }
                    }
                }
            }
        }
        String gameLib = TextUtils.isEmpty(pkgName) ? getPackageNameFromApk(appContext, pkgPath) : pkgName;
        GaltenorAppInfo appInfo = InitialData.getInstance(context).getAppInfo(-1, uid, gameLib);
        // Download status 8 from InitialData marks this install as following a download.
        if (appInfo != null && appInfo.getDownloadStatus() == 8) {
            downloadFinished = true;
        }
        // Space 0 data is reset when the install follows a download or an install-list entry.
        if (!TextUtils.isEmpty(gameLib) && uid == 0 && (downloadFinished || isInInstallList(gameLib))) {
            //重置数据，用于修复
            LaunchReporter.resetData(appContext, gameLib);
        }
        LogUtil.debug(TAG, "makeAppCacheNew: gameLib = " + gameLib + ", " + downloadFinished);
        if (downloadFinished || isInInstallList(gameLib)) {
            EventTracker.getInstance().newEvent().title("激活路径统计-应用开始安装")
                    .value(110000)
                    .extra(5)
                    .path(AddPathRecordUtil.buildPathKey(appContext, gameLib, uid))
                    .params(ParamsBuilder.getInstance().create()
                            .put("pkg", gameLib)
                            .put("uid", uid)
                            .put("inner", pkgPath.contains(appContext.getPackageName())
                                    ? 1 : 2).build())
                    .send(appContext);
        }
        boolean preInstall = false;
        // A pre-announced install (pendingPkg and pendingUid) is consumed once. Both are cleared,
        // and both the type-147 event and the later start request are skipped.
        if (TextUtils.equals(gameLib, pendingPkg) && uid == pendingUid) {
            preInstall = true;
            pendingUid = -1;
            pendingPkg = null;
        } else {
            EventTracker.getInstance().newEvent().type(147)
                    .value(1).info("" + gameLib)
                    .send(appContext);
        }
        InstallRecordUtil.onInstallStart(appContext, gameLib, uid);
        // Extension route for spaces above 0. enabled starts from the global flag. When no new
        // space was flagged, packages that are neither separately enabled nor the hard-wired one
        // use whether multi_user_<uid> is above 0 instead. The install goes through
        // registerAppInstall only when the extension package is known and both enabled and the
        // <pkg>_<uid> flag hold; otherwise the local install continues.
        if (uid > 0 && multicfg) {
            String pkg = (gameLib == null || gameLib.length() == 0) ? getPackageNameFromApk(appContext, pkgPath)
                    : gameLib;
            String extPkg = AppHelper.getExtPkg(appContext, gameLib, uid);
            boolean enabled = PrefsHelper.getInt(appContext, "ext_app_info", "enabled", -1) == 1;

            if (!newSpace && pkg != null) {
                if (debugEnabled) {
                    LogUtil.debug(TAG, "makeAppCacheNew: isNewSpace = " + newSpace);
                }
                enabled = VersionManager.getInstance().isSeparatelyEnabled(appContext, pkg) ||
                        "com.tencent.mm".equals(pkg) ? enabled :
                        PrefsHelper.getInt(appContext, "ext_app_info", "multi_user_" + uid, 0) > 0;
            }
            // newSpace is a one-shot hint, cleared for the next install.
            newSpace = false;

            if (debugEnabled) {
                LogUtil.debug(TAG, "makeAppCacheNew: enabled = " + enabled);
            }

            boolean pkgEnabled = PrefsHelper.getBoolean(appContext, "ext_app_info", pkg + "_" + uid, false);
            boolean added = PrefsHelper.getBoolean(appContext, "ext_app_info", pkg + "_" + uid + "_added", false);

            if (debugEnabled) {
                LogUtil.debug(TAG, "makeAppCacheNew: extPkg = " + extPkg + ", enabled = " + enabled + ", pkgEnabled = " + pkgEnabled);
            }

            if (!TextUtils.isEmpty(extPkg) && enabled && pkgEnabled) {
                boolean installed = registerAppInstall(appContext, pkgPath, uid, pkg, enabled,
                        false, extPkg);
                if (installed) {
                    InstallRecordUtil.onInstallSuccess(appContext, gameLib, uid);
                }
                return installed;
            }
        }
        // When the launch overlay is installing this same app and space, a finished overlay
        // returns false; otherwise the overlay is told to continue.
        String installPkg = LaunchWindowAnimation.getInstance().getInstallPkg();
        int installUid = LaunchWindowAnimation.getInstance().getInstallUid();
        if (TextUtils.equals(installPkg, gameLib) && installUid == uid) {
            boolean finished = LaunchWindowAnimation.getInstance().isFinished();
            LogUtil.debug(TAG, "makeAppCacheNew: continue install app " + gameLib + ", " + uid + ", " + finished);
            if (finished) {
                return false;
            } else {
                LaunchWindowAnimation.getInstance().setContinue(true);
            }
        }
        //真机上64位的应用
        if (CompatPackages.arm64Pkgs.contains(gameLib) && ActionManager.is64BitApk(appContext, gameLib, pkgPath)) {
            LogUtil.debug(TAG, "makeAppCacheNew: app is 64bit, " + pkgPath);
            if (pkgPath.contains(appContext.getPackageName())) {
                //拆分过的64位应用
                File file = new File(ActionManager.getSplitApkPath(appContext, gameLib));
                if (TextUtils.equals(pkgPath, ActionManager.getSplitApkPath(appContext, gameLib))) {
                    file = new File(pkgPath);
                }
                FileUtil.deleteRecursively(file);
                FileUtil.deleteRecursively(new File(ActionManager.getUpdateApkPath(appContext, gameLib)));
            }
            if (uid == 0) {
                LaunchReporter.onInstallResult(appContext, gameLib, true);
            }
            return true;
        }
        boolean success = false;
        AppInfoCache am = getAppManager(appContext);
        try {
            // Waits for the service; an exception is only logged, and the bind attempt below still
            // runs.
            am.waitForServiceReady();
        } catch (Exception e) {
            e.printStackTrace();
            String tag = PlatSdk.TAG;
            Log.e(tag, "makeAppCacheNew: waitForSeviceReady has exception = " + e.getMessage());
        }
        if (!am.isServiceReady()) {
            LogUtil.debug(TAG, "make service not ready");
            am.bindService(this);
        }
        int ret = 0;
        try {
            String appDir = ActionManager.getAppDir(appContext, gameLib);
            LogUtil.debug(TAG, "makeAppCacheNew: " + pkgPath + ", " + appDir);
            // One install flag is used for APKs outside the app folder and another for APKs inside
            // it. Without standby, the high bit is added and the package name is passed instead of
            // the path.
            int flag = 65538;
            if (pkgPath != null && pkgPath.startsWith(appDir)) {
                flag = 589826;
            }
            LogUtil.debug(TAG, "makeAppCacheNew: flag = " + flag);
            if (gameLib != null) {
                // standby is forced true for one package on API 24 and above, and for another
                // package on API 23 exactly.
                if ((Build.VERSION.SDK_INT < 24)
                        || !gameLib.equals("com.ifreetalk.ftalk")) {
                    if (((Build.VERSION.SDK_INT == 23)
                            && gameLib.equals("com.baidu.netdisk"))) {
                        standby = true;
                    }
                } else {
                    standby = true;
                }
            }
            if (!standby) {
                flag |= 0x80000000;
                apk = gameLib;
            }
            LogUtil.debug(TAG, "makeAppCacheNew: standby = " + standby + ", apk = " + apk);
            // A new space needs its virtual user. createVirtualUser is called until it returns a
            // negative value or an id of at least uid, filling gaps. Example: uid 3 with users 1
            // and 2 missing creates 1, 2 and 3, then initialises 3. The space then gets a random
            // "wifiinfo.ssid" through setUserConfig.
            if (uid > 0 && isNewSpace(uid)) {
                int newVirtualUser = am.createVirtualUser();
                LogUtil.debug(TAG, "makeAppCacheNew: newVirtualUser = " + newVirtualUser + ", uid = " + uid);
                //填补空位
                while (newVirtualUser >= 0 && newVirtualUser < uid) {
                    newVirtualUser = am.createVirtualUser();
                }
                int re = AppInfoCache.getInstance().initVirtualUser(newVirtualUser, 1);
                LogUtil.debug(TAG, "installApp nu = " + newVirtualUser + "" + uid + "" + re);
                //更新ssid
                Map<String, String> configMap = new HashMap<String, String>();
                configMap.put("wifiinfo.ssid", generateRandomToken());
                AppInfoCache.getInstance().setUserConfig(uid, configMap);
            }
            // Installs into the space with the chosen flags; apk is the path in standby mode and
            // the package name otherwise.
            ret = am.installPackage(uid, apk, flag);
            LogUtil.debug(TAG, "installApp re = " + ret + ", apk = " + apk + ", apkPath = " + pkgPath + "" + uid);
            // A negative result is only logged. Zero or more runs the bookkeeping below, but only
            // a positive result counts as success.
            if (ret < 0) {
                LogUtil.debug(TAG, "makeAppCacheNew = " + ret
                        + ", gmsStatus = " + am.getGmsStatus() + ", isMultiApk" + AppHelper.isMultiApkPath(appContext, pkgPath)
                        + ", " + AppHelper.isMultiApk(appContext, gameLib));
            } else {
                SharedPreferences sharedPreferences = appContext.getSharedPreferences("space_data", 0);
                // Same lazy max-id load as registerAppInstall; a larger uid is stored.
                int maxUid = PlatSdk.maxUid < 0 ? sharedPreferences.getInt("user_max_space_num", -1) : PlatSdk.maxUid;
                if (PlatSdk.maxUid < 0) {
                    PlatSdk.maxUid = sharedPreferences.getInt("user_max_space_num", -1);
                    maxUid = PlatSdk.maxUid;
                    if (PlatSdk.maxUid < 0) {
                        // scan
                        PlatSdk.maxUid = computeMaxUid(appContext);
                        maxUid = PlatSdk.maxUid;
                    }
                }
                if (uid > maxUid) {
                    sharedPreferences.edit().putInt("user_max_space_num", uid).apply();
                    PlatSdk.maxUid = uid;
                }
                // For the hard-wired package, shared dirs and a package flag are set when install
                // is true. Then the same non-64-bit plugin install as installPlugin runs, but from
                // the untyped "current_plugin_path" and "flag" keys.
                if (gameLib != null && gameLib.equals("com.tencent.mm")) {
                    if (install) {
                        am.addSharedDirs(uid, gameLib, new String[]{"tencent", "Tencent"});
                        am.setPackageFlag(uid, gameLib, 268435456L, false);
                    }
                    SharedPreferences settings = appContext.getSharedPreferences("feature_all", 0);
                    String path = settings.getString("current_plugin_path", null);
                    int flags = settings.getInt("flag", 0);
                    boolean is64bit = false;
                    String abiCache = Build.CPU_ABI;
                    String abiProp = VersionManager.getSystemProperty("ro.product.cpu.abi");
                    if ((abiCache != null && abiCache.contains("")) || (abiProp != null && abiProp.contains(""))) {
                        is64bit = true;
                    }
                    if (!is64bit) {
                        if ((flags & 1) == 1) {
                            if (path != null && new File(path).exists()) {
                                int ret2 = am.installPlugin(uid, gameLib, path, 2);
                                LogUtil.debug(TAG, "makeAppCacheNew install = " + ret2);
                            } else {
                                LogUtil.debug(TAG, "makeAppCacheNew not exits");
                            }
                        }
                    }
                }
                installPlugin(appContext, uid, gameLib, am);
            }
            if (ret > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success, the client binding is informed if requested and the start request is sent
        // unless the install was pre-announced. The version is also recorded.
        if (success) {
            if (bindClient) {
                ClientBinding.get(appContext).onAppInstalled(uid, gameLib);
            }
            if (!preInstall) {
                getInstance().sendFlaggedStartRequest(appContext, gameLib, uid, 33554432L, true);
            }
            if (standby) {
                String path3 = ActionManager.getInstallApkPath(appContext, gameLib);
                int uid2 = ActionManager.getApkUid(appContext, gameLib);
                LogUtil.debug(TAG, "makeAppCacheNew: path = " + pkgPath + ", \n" + path3 + ", " + uid2);
                // When the tracked install APK is this same path, its recorded uid is updated with
                // both the new and the previous uid.
                if (TextUtils.equals(path3, pkgPath)) {
                    ActionManager.updateUid(appContext, gameLib, uid, uid2);
                }
            }
            ActionManager.setVersion(appContext, gameLib, uid, AppHelper.getApkVersionCode(appContext, pkgPath));
            if (TextUtils.equals(gameLib, "")) {
                PrefsHelper.putBoolean(appContext, "user_phone_info", "reinstall_taobao", true);
            }
            if ("oppo".equalsIgnoreCase(PhoneInfo.getBrand()) && TextUtils.equals("com.ss.android.ugc.aweme", gameLib)) {
                boolean deleted = PrefsHelper.getBoolean(context, "app_info", "repair_douyin_once",
                        false);
                if (!deleted) {
                    PrefsHelper.putBoolean(context, "app_info", "repair_douyin_once", true);
                }
            }
        }
        LogUtil.debug(TAG, "makeAppCacheNew: needStatistic " + downloadFinished + "," + success + ", " + isInInstallList(gameLib));
        // Statistics are sent only for downloads or install-list entries. The flags are reset
        // first, so the next install starts clean, and a pending add-path record for this package
        // is written and reset.
        if (downloadFinished || isInInstallList(gameLib)) {
            Boolean onlyIcon = PrefsHelper.getBoolean(appContext, "statistic",
                    "add_path_only_icon_" + uid + "_" + gameLib, false);
            downloadFinished = false;
            removeFromInstallList(gameLib);
            String pendingPathPkg = AddPathRecordUtil.getAddPkg();
            if (TextUtils.equals(pendingPathPkg, gameLib)) {
                AddPathRecordUtil.setAddPkg("");
                AddPathRecordUtil.getInstance(appContext).recordPathAndReset(uid, pendingPathPkg);
            }
            if (success) {
                EventTracker.getInstance().newEvent().title("激活路径统计-添加应用成功")
                        .value(4000)
                        .path(AddPathRecordUtil.buildPathKey(appContext, gameLib, uid))
                        .params(ParamsBuilder.getInstance().create()
                                .put("pkg", gameLib)
                                .put("uid", "" + uid)
                                .put("onlyIcon", onlyIcon)
                                .put("inner", pkgPath.contains(appContext.getPackageName())
                                        ? 1 : 2)
                                .put("path", AddPathRecordUtil.getInstance(appContext).getPath(uid, gameLib))
                                .build())
                        .send(appContext);
            } else {
                downloadFinished = false;
                removeFromInstallList(gameLib);
                EventTracker.getInstance().newEvent().title("").value(5000)
                        .path(AddPathRecordUtil.buildPathKey(appContext, gameLib, uid))
                        .params(ParamsBuilder.getInstance().create().put("pkg", gameLib)
                                .put("uid", "" + uid)
                                .put("onlyIcon", onlyIcon)
                                .put("resultCode", ret)
                                .put("inner", pkgPath.contains(appContext.getPackageName()) ? 1 : 2)
                                .put("path", AddPathRecordUtil.getInstance(appContext)
                                        .getPath(uid, gameLib))
                                .build()).send(appContext);
            }
        }
        // On success, reinstall_app2_<pkg>_<uid> is set (activeMultiApp and preStartWx read it).
        // The APK path is remembered when it is inside this app's package, or always for the
        // hard-wired package, and 100 % progress is posted on the UI thread.
        if (success) {
            InstallRecordUtil.onInstallSuccess(appContext, gameLib, uid);
            PrefsHelper.putBoolean(appContext, "user_phone_info", "reinstall_app2_" + gameLib + "_" + uid, true);
            //记录正常启动
            if (pkgPath != null) {
                if (pkgPath.contains(appContext.getPackageName())) {
                    File file = new File(pkgPath);
                    LogUtil.debug(TAG, "makeAppCacheNew: file " + file.exists() + ", " + pkgPath + ", gameLib = " + gameLib);
                    if (file.exists()) {
                        String key = "apk_path_use_success_" + gameLib;
                        PrefsHelper.putString(appContext, "user_phone_info", key, pkgPath);
                    }
                } else if (TextUtils.equals(gameLib, "com.tencent.mm")) {
                    String key = "apk_path_use_success_" + gameLib;
                    PrefsHelper.putString(appContext, "user_phone_info", key, pkgPath);
                }
            }
            if (TextUtils.equals(gameLib, "com.ss.android.ugc.aweme")) {
                PrefsHelper.putBoolean(appContext, "user_phone_info", "reinstall_douyin__" + uid, true);
            }
            final String installedPkg = gameLib;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LaunchWindowAnimation.getInstance().setProgress(100, installedPkg);
                    AppInstallUtil.showInstallDialog(context, 100, installedPkg);
                }
            });
        }
        // Space 0 installs report to LaunchReporter with the negation of success as the last
        // argument; the 64-bit early return above passes true.
        if (uid == 0) {
            LaunchReporter.onInstallResult(appContext, gameLib, !success);
        }
        return success;
    }

    public Map<String, Boolean> getRunningMap() {
        return runningMap;
    }

    /**
     * Starts a named service of the hard-wired package in space uid when its installed APK exists,
     * is not 64-bit and no process containing ":tools" runs. The API 29+ reinstall guard matches
     * activeMultiApp.
     */
    public void preStartWx(Context context, int uid) {
        LogUtil.debug(TAG, "" + uid);
        if (uid == 0 && Build.VERSION.SDK_INT > 28 && ApkInfoUser.getFirstApkVersion(context) < 686) {
            //是否需要重装微信
            PackageInfo info = AppInfoCache.getInstance().getPackageInfo(uid, "com.tencent.mm", 0);
            if (info != null && info.applicationInfo != null
                    && !TextUtils.isEmpty(info.applicationInfo.sourceDir)
                    && info.applicationInfo.sourceDir.startsWith(ActionManager.getAppDir(context, "com.tencent.mm"))
                    && new File(ActionManager.getSplitApkPath(context, "com.tencent.mm")).exists()) {
                boolean reInstall = PrefsHelper.getBoolean(context, "user_phone_info",
                        "reinstall_app2_com.tencent.mm_" + uid, false);
                LogUtil.debug(TAG, "preStartWx: reInstall = " + reInstall);
                if (!reInstall) {
                    return;
                }
            }
        }
        PackageInfo info = AppInfoCache.getInstance().getPackageInfo(uid, "com.tencent.mm", 0);
        if (info != null && info.applicationInfo != null
                && !TextUtils.isEmpty(info.applicationInfo.sourceDir)) {
            File file = new File(info.applicationInfo.sourceDir);
            if (file.exists()) {
                boolean is64Bit = ActionManager.is64BitApk(context, "com.tencent.mm",
                        file.getAbsolutePath());
                if (!is64Bit) {
                    if (!isRunningWithProcessName("com.tencent.mm:tools", uid)) {
                        Intent intent = new Intent();
                        intent.setClassName("com.tencent.mm", "com.tencent.mm.ipcinvoker.wx_extension.service.ToolsProcessIPCService");
                        try {
                            ComponentName name = AppInfoCache.getInstance().startService(uid, intent);
                            LogUtil.debug(TAG, "" + name + ", " + uid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Extension-hosted apps get a type 7 request. Other apps are force-stopped in the space,
     * unless the launch overlay is still installing this app and space.
     */
    public void stopApp(Context context, String pkg, int uid) {
        if (debugEnabled) {
            LogUtil.debug(TAG, "stopApp: pkg = " + pkg + ", uid = " + uid);
        }
        if (context == null || pkg == null) {
            return;
        }
        if (uid > 0 && VersionManager.getInstance().isExtApp(context, pkg, uid)) {
            dispatchMultiAction(context, 7, null, pkg, uid);
        } else {
            String installPkg = LaunchWindowAnimation.getInstance().getInstallPkg();
            int installUid = LaunchWindowAnimation.getInstance().getInstallUid();
            if (TextUtils.equals(installPkg, pkg) && installUid == uid) {
                LogUtil.debug(TAG, "stopApp: continue install app " + pkg + ", " + uid);
                return;
            }
            try {
                LogUtil.debug(TAG, "stopApp: forceStopPackage " + uid + ", " + pkg);
                getAppManager(context).forceStopPackage(uid, pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reports whether pkg runs in space 0; nothing is started.
     */
    public boolean startAppWithPkgs(Context context, String pkg) {
        return isAppRunning(context, pkg, 0);
    }

    /**
     * Starts in space 0 through startAppWithCache with skipPlugin false.
     */
    public boolean startAppWithPath(Context context, String pkgPath, String pkg) {
        return startAppInSpace(context, pkgPath, pkg, 0);
    }

    public boolean startAppInSpace(Context context, String pkgPath, String pkg, int uid) {
        return startAppWithCache(context, pkgPath, pkg, uid, false);
    }

    public boolean isRunningPkg(String pkg) {
        return isRunning(pkg, 0);
    }

    /**
     * Checks only for the presence of "<pkg>_<uid>" in runningMap; the stored value is not read.
     */
    public boolean inRunningList(String pkg, int uid) {
        Boolean exist = runningMap.get(pkg + "_" + uid);
        LogUtil.debug(TAG, "inRunningList pkg = " + pkg + ", uid = " + uid + "" + exist);
        return exist != null;
    }

    /**
     * Copies gameplugins/<pkg> into <strAppName>/<pkg>/, where pkg is read from the APK at
     * strOutputFileFolder and strAppName gets a trailing separator. Copy errors are ignored, and
     * appContext must be set.
     */
    @Override
    public void backupAppData(String strOutputFileFolder, String strAppName) {
        if (!strAppName.endsWith(File.separator)) {
            strAppName = strAppName + File.separator;
        }
        PackageManager pm = appContext.getPackageManager();
        String pkgName = resolvePackageName(strOutputFileFolder);
        String dataPath = appContext.getApplicationInfo().dataDir;
        File pluginDir = new File(dataPath + "/gameplugins/" + pkgName);
        if (pluginDir.exists()) {
            try {
                copyTree(pluginDir, strAppName + pkgName + "/", dataPath + "/gameplugins/" + pkgName, null);
            } catch (IOException e) {
            }
        }
    }

    public void clearRunningList() {
        LogUtil.debug(TAG, "clearRunningList: ");
        runningMap.clear();
        memoryMap.clear();
    }

    /**
     * Installs the APK at pkg into space 0 through makeAppCacheDefault and returns that result.
     */
    public boolean isAppRunningCheck(Context context, String pkg) {
        return makeAppCacheDefault(context, pkg, false);
    }

    /**
     * Uses the shared appContext; see isAppRunning.
     */
    public boolean isRunning(String pkgName, int uid) {
        return isAppRunning(appContext, pkgName, uid);
    }

    /**
     * Resolves the package from the APK at the given path and deletes its gameplugins folder; does
     * nothing before appContext is set.
     */
    @Override
    public void clearAppData(String strTmpAppDirName) {
        if (strTmpAppDirName == null || strTmpAppDirName.length() == 0) {
            return;
        }
        if (appContext == null) {
            return;
        }
        PackageManager pm = appContext.getPackageManager();
        String pkgName = resolvePackageName(strTmpAppDirName);
        String dataPath = appContext.getApplicationInfo().dataDir;
        File pluginDir = new File(dataPath + "/gameplugins/" + pkgName);
        if (pluginDir.exists()) {
            deleteRecursive(pluginDir);
        }
    }

    @Override
    public void clearAppDataByPkgName(String pkgName) {
        if (pkgName == null || pkgName.length() == 0) {
            return;
        }
        if (appContext == null) {
            return;
        }
        String dataPath = appContext.getApplicationInfo().dataDir;
        File pluginDir = new File(dataPath + "/gameplugins/" + pkgName);
        if (pluginDir.exists()) {
            deleteRecursive(pluginDir);
        }
    }

    public void sdkPlatformInit(String v) {
        LogUtil.debug(TAG, "sdkPlatformInit, v = " + v + ", LIB_EXISTS = false");
    }

    public boolean isLibExists() {
        return false;
    }

    /**
     * Installs rather than checks; see isAppRunningCheck.
     */
    public boolean isAppCached(Context context, String pkgName) {
        return isAppRunningCheck(context, pkgName);
    }

    //判断某个进程是否在运行
    public boolean isRunningWithProcessName(String processName, int uid) {
        boolean flag = false;
        if (TextUtils.isEmpty(processName)) {
            return flag;
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> services
                    = AppInfoCache.getInstance().getRunningProcesses(uid);
            if (services != null) {
                for (ActivityManager.RunningAppProcessInfo service : services) {
                    LogUtil.debug(TAG, "isRunningWithProcessName: pkg = " + processName + ", " + service.processName + ", " + uid);
                    if (service != null && !TextUtils.isEmpty(service.processName)) {
                        if (service.processName.contains(processName)) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Delegates to the bridge set by sdkInit; false when there is none.
     */
    @Override
    public boolean downloadApp(String pkg) {
        if (platformBridge == null) {
            return false;
        }
        return platformBridge.downloadApp(pkg);
    }

    @Override
    public boolean downloadAppIcon(String pkg) {
        if (platformBridge == null) {
            return false;
        }
        return platformBridge.downloadAppIcon(pkg);
    }

    public PackageInfo getPackageInfoInSpace(String pkg, int uid) {
        return getAppManager(appContext).getPackageInfo(uid, pkg, 0);
    }

    public void onPkgChanged(String strPkgName) {
    }

    /**
     * Always true; isVmRunnable relies on it.
     */
    public boolean canRunInVm(Context context, String packageName) {
        return true;
    }

    @Override
    public Map<String, Map> getAllAppList() {
        if (platformBridge == null) {
            return null;
        }
        return platformBridge.getAllAppList();
    }

    public Map<String, Object> getAppDetails(String pkg) {
        if (platformBridge == null || pkg == null || pkg.length() == 0) {
            return null;
        }
        return platformBridge.getAppDetails(pkg);
    }

    @Override
    public Map<String, Map> getLocalAppList() {
        if (platformBridge == null) {
            return null;
        }
        return platformBridge.getLocalAppList();
    }

    @Override
    public Map<String, Map> getServerAppList() {
        if (platformBridge == null) {
            return null;
        }
        return platformBridge.getServerAppList();
    }

    public native int iAx(String strTmpAppDirName);

    /**
     * Turns off LogUtil output, sets the PhoneInfo switches and names the game utility class for
     * ApkInfo. It also publishes the application class loader through ClassLoaderHolder.
     */
    public void initProcess(Application application) {
        LogUtil.setup(false, false);
        PhoneInfo.preferAndroidId = true;
        PhoneInfo.debugLog = false;
        ApkInfo.setGameUtilClassName("com.galtenor.kxqp.GameUtilBuild");
        ClassLoaderHolder.classLoader = application.getClassLoader();
        LogUtil.debug(TAG, "initProcess BuildConfig.wxPayDebug=" + false);
    }

    @Override
    public boolean isVmRunnable(String pkg) {
        return canRunInVm(appContext, pkg);
    }

    /**
     * Installs the APK at pkgPath into space 0 through isAppCached and makeAppCacheDefault.
     */
    @Override
    public boolean makeAppCache(String pkgPath) {
        return isAppCached(appContext, pkgPath);
    }

    public native void nativeInit(String strAppPackage);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    public native boolean rA(String strTmpAppDirName);

    @Override
    public void removeApp(String pkg) {
        if (platformBridge == null) {
            return;
        }
        platformBridge.removeApp(pkg);
    }

    /**
     * Reverse of backupAppData: copies <strAppName>/<pkg> back into gameplugins/<pkg>/, with pkg
     * read from the APK at strOutputFileFolder.
     */
    @Override
    public void restoreAppData(String strOutputFileFolder, String strAppName) {
        if (!strAppName.endsWith(File.separator)) {
            strAppName = strAppName + File.separator;
        }
        PackageManager pm = appContext.getPackageManager();
        String pkgName = resolvePackageName(strOutputFileFolder);
        String dataPath = appContext.getApplicationInfo().dataDir;
        File pluginDir = new File(strAppName + pkgName);
        if (pluginDir.exists()) {
            try {
                copyTree(pluginDir, dataPath + "/gameplugins/" + pkgName + "/", strAppName + pkgName, null);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Dispatches integer opcodes to the public operations, with values carrying the arguments. A
     * missing or too-short array returns null without acting. Boolean results are boxed, and 21–23
     * or unknown codes return null. Cases 25–28 back up and restore gameplugins folders under a
     * stored backup path.
     */
    public Object sdkAction(int opt, Object... values) {
        Object obj;
        boolean res;
        switch (opt) {
            // values[0] is the Context and values[1] an optional path, which initWithContext
            // ignores.
            case 0: {
                if (values != null && values.length > 0) {
                    String externalPath;
                    Context context = (Context) values[0];
                    if (values.length > 1) {
                        externalPath = (String) values[1];
                    } else {
                        externalPath = null;
                    }
                    initWithContext(context, externalPath);
                }
                return null;
            }
            case 1:
                sdkExit();
                return null;
            case 2:
                obj = null;
                if (values != null && values.length > 0) {
                    res = startApp((String) values[0]);
                    return new Boolean(res);
                }
                return obj;
            // Takes an APK path and installs it into space 0.
            case 3:
                obj = null;
                if (values != null && values.length > 0) {
                    res = makeAppCache((String) values[0]);
                    return new Boolean(res);
                }
                return obj;
            case 4:
                if (values != null && values.length > 0) {
                    clearAppData((String) values[0]);
                }
                return null;
            case 5:
                if (values != null && values.length > 1) {
                    backupAppData((String) values[0], (String) values[1]);
                }
                return null;
            case 6:
                if (values != null && values.length > 1) {
                    restoreAppData((String) values[0], (String) values[1]);
                }
                return null;
            case 7:
                if (values != null && values.length > 0) {
                    clearAppDataByPkgName((String) values[0]);
                }
                return null;
            case 8:
                obj = null;
                if (values != null && values.length > 0) {
                    res = isVmRunnable((String) values[0]);
                    return new Boolean(res);
                }
                return obj;
            case 9:
                obj = null;
                if (values != null && values.length > 0) {
                    return getAppDetails((String) values[0]);
                }
                return obj;
            case 10:
                return getLocalAppList();
            case 11:
                return getServerAppList();
            case 12:
                return getAllAppList();
            case 13:
                obj = null;
                if (values != null && values.length > 0) {
                    res = downloadApp((String) values[0]);
                    return new Boolean(res);
                }
                return obj;
            case 14:
                if (values != null && values.length > 0) {
                    stopDownloadingApp((String) values[0]);
                }
                return null;
            case 15:
                obj = null;
                if (values != null && values.length > 0) {
                    res = downloadAppIcon((String) values[0]);
                    return new Boolean(res);
                }
                return obj;
            case 16:
                if (values != null && values.length > 0) {
                    removeApp((String) values[0]);
                }
                return null;
            case 17:
                if (values != null && values.length > 0) {
                    setGameUrl((String) values[0]);
                }
                return null;
            case 18:
                if (values != null && values.length > 0) {
                    setPlatformUrl((String) values[0]);
                }
                return null;
            case 19:
                if (values != null && values.length > 0) {
                    useCustomizedDownloadNotify((Boolean) values[0]);
                }
                return null;
            case 20:
                if (values != null && values.length > 1) {
                    handleSdkReceiver((Context) values[0], (Intent) values[1]);
                }
                return null;
            case 24:
                if (values != null && values.length > 0) {
                    saveWhitelistPkg((String) values[0]);
                }
                return null;
            // Stores the backup folder used by cases 26 and 28 under "backup_path" in "platform".
            case 25: {
                if (values != null && values.length > 0) {
                    String strBackupPath = (String) values[0];
                    if (strBackupPath != null) {
                        SharedPreferences.Editor pfEditor = appContext.getSharedPreferences("platform",
                                Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS).edit();
                        pfEditor.putString("backup_path", strBackupPath);
                        pfEditor.commit();
                    }
                }
                return null;
            }
            // Backs up gameplugins/<app> into <backup_path>/<app>/. values holds the app name, a
            // mode (default 0) and a flag that, when true, also deletes the source and records the
            // mode in "platform_bapps" and the path in "platform_papps".
            case 26: {
                if (values != null && values.length > 2) {
                    String strAppName = (String) values[0];
                    Integer optType = (Integer) values[1];
                    Boolean reserveSource = (Boolean) values[2];
                    int m = optType != null ? optType.intValue() : 0;
                    boolean z = reserveSource != null ? reserveSource.booleanValue() : false;
                    String strSavePath = appContext.getSharedPreferences("platform",
                            Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS).getString("backup_path", "");
                    if (strAppName != null && strAppName.length() > 0
                            && strSavePath != null && strSavePath.length() > 0) {
                        File fdir = new File(strSavePath);
                        if (!fdir.exists() || !fdir.isDirectory()) {
                            fdir.mkdirs();
                        }
                        String strAppBaseFolder = appContext.getApplicationInfo().dataDir;
                        String pluginPath = strAppBaseFolder + "/gameplugins/" + strAppName;
                        File pluginDir = new File(pluginPath);
                        String strSaveDir = strSavePath;
                        if (!strSaveDir.endsWith(File.separator)) {
                            strSaveDir += File.separator;
                        }
                        try {
                            if (pluginDir.exists()) {
                                // The dex suffix is .odex below API 14 and .dex from then on.
                                String ext_name = Build.VERSION.SDK_INT < 14 ? ".odex" : ".dex";
                                SharedPreferences sp = appContext.getSharedPreferences("platform_bapps",
                                        Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                                SharedPreferences spPath = appContext.getSharedPreferences("platform_papps",
                                        Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                                int pkgFlag = sp.getInt(strAppName, 0);
                                switch (m) {
                                    // Mode 0 copies everything. With the delete flag the whole
                                    // folder goes and the stored mode becomes 3, both bits that
                                    // modes 1 and 2 set.
                                    case 0:
                                        copyTree(pluginDir, strSaveDir + strAppName + "/", pluginPath, null);
                                        if (z) {
                                            deleteRecursive(pluginDir);
                                            sp.edit().putInt(strAppName, 3).commit();
                                            spPath.edit().putString(strAppName, strSavePath).commit();
                                        }
                                        break;
                                    // Mode 1 copies only the dex file: <app><ext> if it exists,
                                    // else the first file with that suffix. With the delete flag
                                    // that file is removed and bit 1 is set.
                                    case 1: {
                                        File exceptFile = new File(pluginPath + "/" + strAppName + ext_name);
                                        File descFile = new File(strSaveDir + strAppName + "/" + strAppName + ext_name);
                                        boolean found = false;
                                        if (!exceptFile.exists()) {
                                            File[] files = pluginDir.listFiles();
                                            if (files != null) {
                                                int N = files.length;
                                                for (int i = 0; i < N; i++) {
                                                    if (files[i].isFile() && files[i].getName().endsWith(ext_name)) {
                                                        exceptFile = files[i];
                                                        descFile = new File(strSaveDir + strAppName + "/" + exceptFile.getName());
                                                        descFile.getParentFile().mkdirs();
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            descFile.getParentFile().mkdirs();
                                            found = true;
                                        }
                                        if (found) {
                                            copyFile(exceptFile, descFile);
                                        }
                                        if (z) {
                                            exceptFile.delete();
                                            sp.edit().putInt(strAppName, pkgFlag | 1).commit();
                                            spPath.edit().putString(strAppName, strSavePath).commit();
                                        }
                                        break;
                                    }
                                    // Mode 2 copies everything except the dex file. exceptPath
                                    // ends as the dex path without its suffix, so exceptPath +
                                    // ext_name names that file. With the delete flag the rest is
                                    // removed, the dex file stays and bit 2 is set.
                                    case 2: {
                                        String exceptPath = pluginPath + "/" + strAppName;
                                        if (!new File(exceptPath + ext_name).exists()) {
                                            File[] files = pluginDir.listFiles();
                                            if (files != null) {
                                                int N = files.length;
                                                for (int i = 0; i < N; i++) {
                                                    if (files[i].isFile() && files[i].getName().endsWith(ext_name)) {
                                                        int index = files[i].getAbsolutePath().lastIndexOf(".");
                                                        if (index >= 0) {
                                                            exceptPath = files[i].getAbsolutePath().substring(0, index);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        copyTreeExcluding(pluginDir, strSaveDir + strAppName + "/",
                                                pluginPath, exceptPath + ext_name, null);
                                        if (z) {
                                            deleteExcept(pluginDir, exceptPath + ext_name);
                                            sp.edit().putInt(strAppName, pkgFlag | 2).commit();
                                            spPath.edit().putString(strAppName, strSavePath).commit();
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                return null;
            }
            // Lists folders under gameplugins that contain <name><ext> or any file with the dex
            // suffix; returns null when gameplugins is missing.
            case 27: {
                obj = null;
                String strAppBaseFolder = appContext.getApplicationInfo().dataDir;
                File pluginDir = new File(strAppBaseFolder + "/gameplugins");
                if (pluginDir.exists()) {
                    ArrayList<String> appNames;
                    String ext_name = Build.VERSION.SDK_INT < 14 ? ".odex" : ".dex";
                    File[] files = pluginDir.listFiles();
                    int N = files != null ? files.length : 0;
                    appNames = new ArrayList<String>();
                    obj = appNames;
                    for (int i = 0; i < N; i++) {
                        if (files[i].isDirectory()) {
                            String pkgName = files[i].getName();
                            String exceptPath = files[i].getAbsolutePath() + "/" + pkgName + ext_name;
                            if (!new File(exceptPath).exists()) {
                                File[] innerFiles = files[i].listFiles();
                                boolean checkfile = false;
                                if (innerFiles != null) {
                                    int sN = innerFiles.length;
                                    for (int j = 0; j < sN; j++) {
                                        if (innerFiles[j].isFile() && innerFiles[j].getName().endsWith(ext_name)) {
                                            checkfile = true;
                                            break;
                                        }
                                    }
                                }
                                if (!checkfile) {
                                    continue;
                                }
                            }
                            appNames.add(pkgName);
                        }
                    }
                    return obj;
                }
                return obj;
            }
            // Restores from the path stored for the app in "platform_papps", creating that folder
            // if needed. Nothing happens when no path was stored or <path>/<app>/ is missing.
            case 28: {
                if (values != null && values.length > 1) {
                    String strAppName = (String) values[0];
                    Integer optType = (Integer) values[1];
                    int m = optType != null ? optType.intValue() : 0;
                    String strUsedPath = null;
                    appContext.getSharedPreferences("platform",
                            Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                    SharedPreferences spPath = appContext.getSharedPreferences("platform_papps",
                            Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                    if (strAppName != null && strAppName.length() > 0) {
                        strUsedPath = spPath.getString(strAppName, "");
                    }
                    if (strAppName != null && strAppName.length() > 0
                            && strUsedPath != null && strUsedPath.length() > 0) {
                        File fdir = new File(strUsedPath);
                        if (!fdir.exists() || !fdir.isDirectory()) {
                            fdir.mkdirs();
                        }
                        String strAppBaseFolder = appContext.getApplicationInfo().dataDir;
                        String pluginPath = strAppBaseFolder + "/gameplugins/" + strAppName;
                        File pluginDir = new File(pluginPath);
                        String appSrcPath = strUsedPath;
                        if (!appSrcPath.endsWith(File.separator)) {
                            appSrcPath += File.separator;
                        }
                        appSrcPath += strAppName + "/";
                        File appSrcDir = new File(appSrcPath);
                        try {
                            if (appSrcDir.exists()) {
                                String ext_name = Build.VERSION.SDK_INT < 14 ? ".odex" : ".dex";
                                SharedPreferences spSrc = appContext.getSharedPreferences("platform_bapps",
                                        Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                                int pkgFlag = spSrc.getInt(strAppName, 0);
                                switch (m) {
                                    // Mode 0 copies everything back except the "lib" folder and
                                    // drops both stored records.
                                    case 0:
                                        copyTree(appSrcDir, pluginPath + "/", appSrcPath, "lib");
                                        spSrc.edit().remove(strAppName).commit();
                                        spPath.edit().remove(strAppName).commit();
                                        break;
                                    case 1: {
                                        String appSrcFilePath = appSrcPath + strAppName;
                                        File appSrcFile = new File(appSrcFilePath + ext_name);
                                        File appTarFile = new File(pluginPath + "/" + strAppName + ext_name);
                                        // Clears bit 1 of the stored mode, and removes both
                                        // records once nothing is left. Example: 3 becomes 2 and
                                        // is kept; 1 becomes 0 and both keys are removed.
                                        if ((pkgFlag & 1) == 1) {
                                            int remaining = pkgFlag & ~1;
                                            if (remaining == 0) {
                                                spSrc.edit().remove(strAppName).commit();
                                                spPath.edit().remove(strAppName).commit();
                                            } else {
                                                spSrc.edit().putInt(strAppName, remaining).commit();
                                            }
                                        }
                                        if (!appSrcFile.exists()) {
                                            File[] files = appSrcDir.listFiles();
                                            if (files != null) {
                                                int N = files.length;
                                                for (int i = 0; i < N; i++) {
                                                    if (files[i].isFile() && files[i].getName().endsWith(ext_name)) {
                                                        appSrcFile = files[i];
                                                        appTarFile = new File(pluginPath + "/" + appSrcFile.getName());
                                                        appTarFile.getParentFile().mkdirs();
                                                        copyFile(appSrcFile, appTarFile);
                                                        // The restored dex file is set to mode 644 through a
                                                        // chmod shell command.
                                                        Runtime.getRuntime().exec("chmod 644 " + pluginPath + "/" + appSrcFile.getName());
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            appTarFile.getParentFile().mkdirs();
                                            copyFile(appSrcFile, appTarFile);
                                            Runtime.getRuntime().exec("chmod 644 " + pluginPath + "/" + strAppName + ext_name);
                                        }
                                        break;
                                    }
                                    case 2: {
                                        String appSrcFilePath = appSrcPath + strAppName;
                                        // Clears bit 2 the same way, then copies everything except
                                        // the dex file and the "lib" folder.
                                        if ((pkgFlag & 2) == 2) {
                                            int remaining = pkgFlag & ~2;
                                            if (remaining == 0) {
                                                spSrc.edit().remove(strAppName).commit();
                                                spPath.edit().remove(strAppName).commit();
                                            } else {
                                                spSrc.edit().putInt(strAppName, remaining).commit();
                                            }
                                        }
                                        if (!new File(appSrcFilePath + ext_name).exists()) {
                                            File[] files = appSrcDir.listFiles();
                                            if (files != null) {
                                                int N = files.length;
                                                for (int i = 0; i < N; i++) {
                                                    if (files[i].isFile() && files[i].getName().endsWith(ext_name)) {
                                                        int index = files[i].getAbsolutePath().lastIndexOf(".");
                                                        if (index >= 0) {
                                                            appSrcFilePath = files[i].getAbsolutePath().substring(0, index);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        copyTreeExcluding(appSrcDir, pluginPath + "/",
                                                appSrcPath, appSrcFilePath + ext_name, "lib");
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }

    /*
     * SDK平台退出时调用的函数
     */
    @Override
    public void sdkExit() {
        // Reads "update_info" as an int. When bit 0 or bit 1 is set, bit 1 is cleared, the value
        // is committed and this process is killed. Example: 3 stores 1 and kills; 1 stays 1 and
        // kills on every exit; 0 returns normally.
        if (appContext == null) {
            return;
        }
        SharedPreferences settings = appContext.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        int flag = Integer.parseInt(settings.getString("update_info", "0"));
        if ((flag & 3) != 0) {
            SharedPreferences.Editor pfEditor = settings.edit();
            flag &= ~2;
            pfEditor.putString("update_info", String.valueOf(flag));
            pfEditor.commit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Stores the application context, or the given one when that is null, and initialises
     * AppHelper. It then looks up VersionManager by reflection: getInstance supplies the bridge,
     * and setContext receives the context. Failures are only logged; the bridge is assigned just
     * before setContext runs. Last, it starts this app's download-completion service.
     */
    @Override
    public void sdkInit(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        final Context context2 = appContext;
        AppHelper.getInstance().init(context2);
        try {
            Class<?> vm = Class.forName("com.galtenor.kxqp.VersionManager");
            // Looking up getServerAppList first means a VersionManager without that method fails
            // before the bridge is taken.
            Method sa = vm.getDeclaredMethod("getServerAppList");
            Method gi = vm.getDeclaredMethod("getInstance");
            gi.setAccessible(true);
            platformBridge = (PlatformBridge) gi.invoke(null);
            Method sc = vm.getDeclaredMethod("setContext", Context.class);
            sc.setAccessible(true);
            sc.invoke(platformBridge, appContext);
        } catch (Exception e) {
            LogUtil.debug(TAG, "No VM version");
        }
        Intent remindIntent = new Intent(appContext.getPackageName() + ".action.downloadcomp");
        remindIntent.setPackage(appContext.getPackageName());
        appContext.startService(remindIntent);
    }

    @Override
    public void setGameUrl(String url) {
        if (platformBridge == null) {
            return;
        }
        platformBridge.setGameUrl(url);
    }

    @Override
    public void setPlatformUrl(String url) {
        if (platformBridge == null) {
            return;
        }
        platformBridge.setPlatformUrl(url);
    }

    public native void sh(int v);

    /**
     * Starts the APK at the given path in space 0 through startWithIntent.
     */
    @Override
    public boolean startApp(String strTmpAppDirName) {
        return startWithIntent(appContext, strTmpAppDirName, (Intent) null);
    }

    @Override
    public void stopDownloadingApp(String fileName) {
        if (platformBridge == null) {
            return;
        }
        platformBridge.stopDownloadingApp(fileName);
    }

    @Override
    public void useCustomizedDownloadNotify(boolean yes) {
        if (platformBridge == null) {
            return;
        }
        platformBridge.useCustomizedDownloadNotify(yes);
    }

}
