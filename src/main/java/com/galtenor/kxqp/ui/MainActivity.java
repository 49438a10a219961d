/*
 * Hosts the main screen: it installs a cached or freshly inflated layout, attaches MainFragment,
 * and starts a long chain of start-up work. onCreate does only window and preference setup on the
 * main thread, then moves most work to a background task that queues timed messages on a
 * main-looper Handler. Most handler cases pass their work on to ThreadUtil's background, file or
 * low-priority threads. The static flags firstStart, deleteMode and cacheListBuilding, the
 * SharedPreferences fields and vmInitPending are shared between lifecycle callbacks, handler cases
 * and worker threads. initPrefs must run before anything reads a preference field, and onDestroy
 * removes every pending handler message before it unbinds the service and flushes queued
 * preference writes.
 */
package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.AppStateHelper;
import com.galtenor.kxqp.ISmtServComp;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.config.AccountChecker;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.freetrial.FreeTrialCallbacks.PayResultListener;
import com.galtenor.kxqp.freetrial.FreeTrialService;
import com.galtenor.kxqp.guideline.ResidentJudge;
import com.galtenor.kxqp.guideline.ShowDialogFragment;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayInterfaceUtil;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.platforms.AddGameActivity;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.BadgeRepository;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.share.ShareClientUtil;
import com.galtenor.kxqp.swipe.AppListLoader;
import com.galtenor.kxqp.swipe.CachedAppInfo;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.provider.MultiContentProvider;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.kxqp.ui.view.MainFragmentActivity;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.ActivityStateHelper;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.ClassLoaderHolder;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.FileNameProvider;
import com.galtenor.appmanager.util.LauncherNotificationHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.PermissionResultHandler;
import com.galtenor.appmanager.util.PlatformCheck;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.RewardAdManager;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.staticslio.reflect.proxy.StatisticsProxy;
import com.mycompany.myapp.GameMouth;
import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.HuaweiDrmService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏盒子主界面
 */

public class MainActivity extends MainFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ShowDialogFragment.DismissListener, DeleteStateHost {
    /**
     * Device models, matched exactly against Build.MODEL, for which applyTheme uses
     * AppResources.StyleRes.main_activity_normal instead of the theme it was asked for.
     */
    private String[] arrayThemeByModel = {"PACM00"};
    /**
     * Returned by isActive and set to false in onDestroy.
     */
    private boolean active;
    /**
     * Static copy of the "gameCenterFirstStart" preference, read in onCreate's background task. It
     * becomes arg1 of MSG_APP_INFO_CACHE (0 on first start, 1 afterwards) both there and in
     * onBackPressed.
     */
    public static boolean firstStart;
    /**
     * Static so that it is shared by every instance. setDeleteMode writes it, and onKeyDown turns
     * the back key into a ".action.dele" broadcast while it is true.
     */
    public static boolean deleteMode;
    /**
     * Static guard so that only one buildAppListConfig run is in progress at a time. It is set on
     * entry and cleared on the early return or at the end of the file-thread task.
     */
    public static boolean cacheListBuilding;
    /**
     * Time of the first back press that the stream-ad rule in onBackPressed intercepted, or 0
     * before any. It is set only while it is still 0, so the allowed window is measured from that
     * first press.
     */
    private long first_mills_seconds;
    private static final String TAG = "MainActivity";
    private Context mContext;
    private SharedPreferences mAppsConfig;
    private SharedPreferences mExtractInfo;
    private SharedPreferences mStatistics;
    private SharedPreferences mHello;
    private SharedPreferences mPlayTime;
    private SharedPreferences mGameCenterSetting;
    private SharedPreferences mSp;
    private SharedPreferences userinfo;
    /**
     * Created lazily by bindSmtService and reused by later binds. unbindSmtService sets it back to
     * null, so the next bind creates a new connection.
     */
    private ServiceConnection mSmtConn = null;
    /**
     * Set by the connection callback once the service binds, and cleared on disconnect or unbind.
     * Anything reading it must accept null.
     */
    private ISmtServComp mSmtSvc = null;
    /**
     * Static, so once one instance has loaded the "gdtnew" jar, MSG_INIT_GDTSDK returns early for
     * every later instance.
     */
    private static boolean gdtLoaded;
    private HuaweiDrmService mHuaweiDrm;
    /**
     * Counts isReady checks of the statistics proxy in MSG_STATISTICS_CODE_START. Polling stops
     * once it reaches 5, and it is never reset.
     */
    private int checkCounts;
    /**
     * Main version that onResume compares against, to decide whether the main fragment must be
     * rebuilt. 0 means it has not been read yet.
     */
    private int lastApkVer;
    /**
     * Created in onCreate, which also calls its onCreate; onDestroy calls its onDestroy.
     */
    private InitObserver hookHelper;

    /**
     * Created lazily by getOtherFragment and placed in other_page only in split-screen mode.
     */
    private UserCenterFragment otherFragment;
    /**
     * Created lazily by getMainFragment, and replaced with a new instance by onResume when the
     * main version changes. Many methods check it for null because it is created on a background
     * path.
     */
    public MainFragment mainFragment;


    /**
     * Checks whether a class can be found through the application class loader, and loads the two
     * plugin jars only when it cannot. Called on a background thread from an idle handler that
     * onWindowFocusChanged adds on every focus change, so this check is what keeps repeat calls
     * from reloading the jars each time.
     */
    private void loadPluginsAndPay(){
        boolean isLoaded = false;
        try {
            // Passing false for initialize only checks that the class is present; its static
            // initializers do not run.
            Class.forName("com.alipay.sdk.app.PayTask",false,mContext.getApplicationContext().getClassLoader());
            isLoaded = true;
        } catch (ClassNotFoundException e) {
        }
        LogUtil.d(TAG, "isLoaded:" + isLoaded);
        if (!isLoaded){
            // Makes sure ClassLoaderHolder has a loader before the dynamic jars are loaded. A
            // loader that is already set is kept.
            if (ClassLoaderHolder.classLoader == null) {
                ClassLoaderHolder.classLoader = getApplicationContext().getClassLoader();
            }
            InitialData.getInstance(mContext).loadDynamicJar("plugin", "com.galtenor.packageplugin.PackagePluginCallbackImpl");
            InitialData.getInstance(mContext).loadDynamicJar("illegal","com.galtenor.packageplugin.PackagePluginCallbackImpl");
            // Pay objects for types 5 and 3 are created here, and their references are only
            // logged.
            BasePay pay = PayType.getPayByType(mContext, 5);
            BasePay jdPay = PayType.getPayByType(mContext, 3);
            LogUtil.d(TAG, "run: pay = " + pay + ", jdPay=" + jdPay);
        }

    }

    private void afterResumeTasks(){

    }

    /**
     * Calls the hidden static method android.app.QueuedWork.waitToFinish through reflection, which
     * invoke(null) needs because the method is static. It blocks the calling thread until
     * SharedPreferences writes queued with apply() reach disk. onDestroy calls it as its last step
     * so that preference edits made during teardown are not lost. Any failure, such as the class
     * or method being missing or blocked, is logged and ignored.
     */
    private void waitForSharedPrefs() {
        if (isTargetSdkBelow11()){
            return;
        }
        try {
            // 只有在QueuedWork中提交的sp修改才会保证在退出时把数据提交至硬盘
            Class queuedWorkClazz = Class.forName("android.app.QueuedWork");
            Method waitToFinishMethod = queuedWorkClazz.getMethod("waitToFinish");
            LogUtil.d(TAG, String.format("MainActivity/waitForSp:thread(%s) " +
                            "queuedWorkClass(%s) waitToFinishMethod(%s)",
                    Thread.currentThread().getName(), queuedWorkClazz, waitToFinishMethod));
            waitToFinishMethod.invoke(null);
            LogUtil.d(TAG, String.format("MainActivity/waitForSp:thread(%s) finish",
                    Thread.currentThread().getName()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "MainActivity/waitForSp:" + e.toString());
        }
    }

    public boolean isTargetSdkBelow11(){
        // Compares the app's own targetSdkVersion, not the device's SDK_INT. For example, an app
        // targeting 10 skips the flush even on a newer device.
        return getApplicationInfo().targetSdkVersion < 11;
    }

    /**
     * Writes the "guide_viewed" flag only the first time, so that later calls do not queue an
     * apply() that changes nothing.
     */
    private void markGuideViewed() {
        boolean guideViewed = mHello.getBoolean("guide_viewed", false);
        if (!guideViewed) {
            SharedPreferences.Editor edit = mHello.edit();
            edit.putBoolean("guide_viewed", true);
            edit.apply();
        }
    }

    /**
     * Every call also marks the guide as viewed. The fragment is created at most once, until
     * onResume replaces the field.
     */
    public Fragment getMainFragment() {
        markGuideViewed();
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }

        LogUtil.d(TAG, "getMainFragment: " + mainFragment);
        return mainFragment;
    }

    private Fragment getOtherFragment() {
        if (otherFragment == null) {
            otherFragment = new UserCenterFragment();
        }

        return otherFragment;
    }

    /**
     * Does nothing when the "bg_running" setting is false; it defaults to true. The explicit
     * component makes the intent target this package's SmtServService. Binding goes through the
     * application context, so the binding is not tied to this activity's context. If bindService
     * throws, the service is only started, without a binding, and a second failure is ignored.
     * Each call binds again with the same connection object.
     */
    private void bindSmtService() {
        boolean bgRun = mGameCenterSetting.getBoolean("bg_running", true);
        if (!bgRun) {
            return;
        }
        if (mSmtConn == null) {
            mSmtConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mSmtSvc = ISmtServComp.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mSmtSvc = null;
                }
            };
        }

        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
            intent.setComponent(new ComponentName(getPackageName(),
                    "com.galtenor.kxqp.SmtServService"));
            getApplicationContext().bindService(intent, mSmtConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
                intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                startService(intent);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not registered, and
     * that exception is swallowed. Both fields are cleared in every case, so a later bind starts
     * over.
     */
    private void unbindSmtService() {
        if (mSmtConn != null) {
            try {
                getApplicationContext().unbindService(mSmtConn);
            } catch (IllegalArgumentException e) {
            }
            mSmtConn = null;
            mSmtSvc = null;
        }
    }

    /**
     * Writes game_res/3rd/config/cache_list.config only when the file does not exist yet, so the
     * file is built once until something deletes it. The scan runs on the file thread. If the
     * "app_list" preference names packages, only those packages are kept; otherwise only
     * non-system apps are kept. Each kept app must have a launcher intent and a loadable icon and
     * label. Its icon is saved as a PNG and one glist element is appended. The XML goes to a
     * ".tmp" file that is then renamed, so a complete file only appears under the final name.
     */
    private synchronized void buildAppListConfig() {
        if (cacheListBuilding) {
            return;
        }
        // The flag is raised before the existence check, so the early return below must clear it
        // again.
        cacheListBuilding = true;
        final VersionManager vManager = VersionManager.getInstance();
        vManager.init(mContext);
        String cacheListPath = vManager.getResPath() + "game_res/3rd/config/cache_list.config";
        final File cacheListFile = new File(cacheListPath);
        if (cacheListFile.exists()) {
            cacheListBuilding = false;
            return;
        }
        ThreadUtil.runOnFileThread(new Runnable() {
            @Override
            public void run() {
                // The preference holds package names separated by ';'. Empty segments are dropped,
                // so "a;;b" gives the set {a, b}.
                String appListConfig = mAppsConfig.getString("app_list", null);
                Map<String, Boolean> appMap = new HashMap<>();
                if (appListConfig != null) {
                    String[] appArray = appListConfig.split(";");
                    if (appArray != null) {
                        for (int i = 0; i < appArray.length; i++) {
                            if (appArray[i].length() > 0) {
                                appMap.put(appArray[i], true);
                            }
                        }
                    }
                }
                cacheListFile.getParentFile().mkdirs();

                PackageManager pm = getPackageManager();
                StringBuilder sb = new StringBuilder();
                List<ApplicationInfo> installedApps;
                try {
                    installedApps = AppListLoader.getInstalledApps(mContext);
                } catch (Exception e) {
                    installedApps = null;
                }
                // A failed app list load gives 0 here. The loop is then skipped, nothing is
                // appended, and no file is written.
                int totalNum = installedApps != null ? installedApps.size() : 0;
                boolean firstTime = true;
                sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");

                for (int i = 0; i < totalNum; i++) {
                    try {
                        ApplicationInfo appInfo;
                        // Always true inside this loop, because totalNum is only non-zero when
                        // installedApps holds that many entries.
                        if (installedApps != null && installedApps.size() > 0) {
                            appInfo = installedApps.get(i);
                        } else {
                            appInfo = null;
                        }
                        // With an empty set, the first clause passes for every app and the second
                        // keeps only apps without FLAG_SYSTEM. With a non-empty set, the first
                        // clause keeps only listed packages and the second always passes, so
                        // listed system apps are included. A null appInfo throws here and is
                        // skipped by the catch below.
                        if ((appMap.size() <= 0 || appMap.containsKey(appInfo.packageName))
                                && (appMap.size() != 0 || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                            // 是否为user应用
                            Intent intent = pm.getLaunchIntentForPackage(appInfo.packageName);
                            // Apps with no launcher intent are skipped, so packages without a main
                            // screen never reach the list.
                            if (intent == null) {
                                // 没有主页面，应用不可用
                                continue;
                            }
                            PackageInfo pi = pm.getPackageInfo(appInfo.packageName, 0);
                            String gameLib = pi.packageName;
                            String gameVersion = pi.versionName;
                            int versionCode = pi.versionCode;
                            String gameName = appInfo.loadLabel(pm).toString();
                            Drawable icon = pi.applicationInfo.loadIcon(pm);
                            VersionManager versionManager = VersionManager.getInstance();
                            versionManager.init(mContext);
                            // Icons go under game_res/3rd/icon/ named by package, for example
                            // "<resPath>game_res/3rd/icon/com.example.game.png". The ppath
                            // attribute points at this file.
                            String iconLocalPath = versionManager.getResPath() + "game_res/3rd/icon/" + gameLib + ".png";
                            Bitmap pgIcon = AppHelper.drawableToBitmap(icon);
                            // An app whose icon cannot become a bitmap, or whose label is null, is
                            // left out without stopping the loop.
                            if (pgIcon != null && gameName != null) {
                                AppHelper.saveBitmap(pgIcon, iconLocalPath);

                                // game
                                sb.append("<glist glib=\"" + gameLib + "\" ");
                                sb.append("gver=\"" + versionCode + "\" ");
                                sb.append("gvname=\"" + CachedAppInfo.escapeKeepingEntities(gameVersion) + "\" ");
                                // Bare '&' is escaped so the attribute stays well-formed. An
                                // entity already in the name is kept, and escapeKeepingEntities
                                // escapes any '&' still bare, for example "A &amp; B & C" becomes
                                // "A &amp; B &amp; C".
                                if (!gameName.contains("&amp;")){
                                    gameName = gameName.replaceAll("&","&amp;");
                                }
                                sb.append("gname=\"" + CachedAppInfo.escapeKeepingEntities(gameName) + "\" ");
                                sb.append("ppath=\"" + iconLocalPath + "\" ");
                                // Stores the raw ApplicationInfo.flags bit set as a decimal
                                // number.
                                sb.append("flag=\"" + appInfo.flags + "\" ");
                                sb.append("/>");
                                // Marks that at least one element was written; when this never
                                // happens, no file is created below.
                                firstTime = false;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                sb.append("</listpack>");
                if (!firstTime) {
                    // 写到文件
                    String pgCacheListTmpPath = cacheListPath + ".tmp";
                    File destFile = new File(pgCacheListTmpPath);
                    BufferedWriter bw = null;
                    try {
                        // A stale ".tmp" file left from an earlier run is deleted so that the new
                        // content does not mix with it.
                        if (!destFile.exists()) {
                            destFile.getParentFile().mkdirs();
                        } else {
                            destFile.delete();
                        }
                        destFile.createNewFile();
                        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFile), "UTF-8"));
                        // Writes the string in slices of 4096 characters. For example, 10000
                        // characters are written as 4096, then 4096, then the last 1808, after
                        // which leftCount is 0 and the loop ends.
                        int step = 4096;
                        String tmp = sb.toString();
                        int length = tmp.length();
                        int start = 0;
                        int leftCount = length;
                        while (start < length && leftCount > 0) {
                            if (leftCount > step) {
                                bw.write(tmp.substring(start, start + step));
                                start += step;
                                leftCount -= step;
                            } else {
                                bw.write(tmp.substring(start));
                                start += leftCount;
                                leftCount = 0;
                            }
                        }
                        // Closing before the rename makes sure every buffered character is on disk
                        // when the file appears under its final name. The second close in finally
                        // has no effect on a writer that is already closed.
                        bw.close();
                        destFile = new File(pgCacheListTmpPath);
                        // After the rename, the existence check at the top of this method sees the
                        // file and skips every later rebuild.
                        destFile.renameTo(new File(cacheListPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Cleared whether or not a file was written, so a run that found no apps can be
                // retried by the next MSG_APP_INFO_CACHE.
                cacheListBuilding = false;
            }
        });
    }

    /**
     * Message codes for the main-looper handler below. MSG_APP_INFO_CACHE and MSG_DELETE_LB_TMP
     * carry a flag in arg1; the other codes are sent empty.
     */
    private static final int MSG_APP_INFO_CACHE = 1;
    private static final int MSG_APP_INFO_CACHE_RESULT = 2;
    private static final int MSG_DELETE_LB_TMP = 3;
    private static final int MSG_DELETE_LB_TMP_WITHOUT_BIND = 4;
    private static final int MSG_LOAD_NDK_PLUGIN = 6;
    private static final int MSG_FINISH_ACTIVITY = 7;
    private static final int MSG_INIT_GDTSDK = 8;
    private static final int MSG_STATISTICS_CODE_START = 9;
    private static final int MSG_CHECK_WX_STATE = 10;
    private static final int MSG_CHECK_FREE_TRIAL = 12;
    private static final int MSG_REPORT_DEVICE_STORAGE = 13;
    private static final int MSG_FIX_JAVA_CPU_INFO = 14;

    /**
     * Runs on the main looper no matter which thread sends to it, so handleMessage itself does
     * only light work and sends heavy work to ThreadUtil threads. onDestroy clears all of its
     * pending messages and callbacks; work that has already moved to another thread is not
     * cancelled by that.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // arg1 is 0 on first start and 1 otherwise. If the tmp file named by
                // FileNameProvider exists, the bind and its deletion are pushed to
                // MSG_DELETE_LB_TMP two seconds later with the same flag. Otherwise the service is
                // bound at once, and LBService is started when the flag is 1. When the flag is 0,
                // LBService is started no matter which branch ran. buildAppListConfig is called in
                // every case.
                case MSG_APP_INFO_CACHE: {
                    // Copied into a final local so that the nested runnables, which run after
                    // handleMessage has returned, can still use it.
                    final int flag = msg.arg1;
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtil.runOnFileThread(new Runnable() {
                                @Override
                                public void run() {
                                    File sinkStopFile = new File(mContext.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getTmpFileName());
                                    if (sinkStopFile.exists()) {
                                        // Only one delayed delete can be pending at a time; a
                                        // newer request replaces the older one.
                                        handler.removeMessages(MSG_DELETE_LB_TMP);
                                        Message m = handler.obtainMessage(MSG_DELETE_LB_TMP);
                                        m.arg1 = flag;
                                        handler.sendMessageDelayed(m, 2000);
                                    } else {
                                        bindSmtService();
                                        // The file is known to be absent on this branch, so this
                                        // delete has no effect.
                                        sinkStopFile.delete();
                                        if (flag == 1) {
                                            try {
                                                Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                                                intent.setPackage(mContext.getPackageName());
                                                intent.setComponent(new ComponentName(mContext.getPackageName(), "com.android.ggapsvc.LBService"));
                                                startService(intent);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                    if (flag == 0) {
                                        try {
                                            Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                                            intent.setPackage(mContext.getPackageName());
                                            intent.setComponent(new ComponentName(mContext.getPackageName(), "com.android.ggapsvc.LBService"));
                                            startService(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                                    buildAppListConfig();
                                }
                            });
                        }
                    });
                }
                break;
                // Polls every 500 ms until the VM reports that it is initialized, then calls
                // AppInfoCache.init(0, 1) once. A negative result is only logged.
                case MSG_APP_INFO_CACHE_RESULT:
                    try {
                        boolean pgInitedFlag = AppHelper.isVmInitialized();
                        if (pgInitedFlag) {
                            int pgInitRet = AppInfoCache.getInstance().init(0, 1);
                            if (pgInitRet < 0) {
                                LogUtil.d(TAG, "pg init ret = " + pgInitRet);
                            }
                        } else {
                            handler.removeMessages(MSG_APP_INFO_CACHE_RESULT);
                            Message m = handler.obtainMessage(MSG_APP_INFO_CACHE_RESULT);
                            handler.sendMessageDelayed(m, 500);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "handleMessage: has exception " + e.getMessage());
                    }
                    break;
                case MSG_DELETE_LB_TMP: {
                    // msg is recycled once handleMessage returns, so read arg1 now
                    final int flag = msg.arg1;
                    // The tmp file is deleted before binding, so the check in MSG_APP_INFO_CACHE
                    // does not see it again. LBService is started only for flag 1.
                    ThreadUtil.runOnFileThread(new Runnable() {
                        @Override
                        public void run() {
                            File sinkStopFile = new File(mContext.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getTmpFileName());
                            sinkStopFile.delete();
                            bindSmtService();

                            if (flag == 1) {
                                try {
                                    Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                                    intent.setPackage(mContext.getPackageName());
                                    intent.setComponent(new ComponentName(mContext.getPackageName(), "com.android.ggapsvc.LBService"));
                                    startService(intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
                    break;
                case MSG_DELETE_LB_TMP_WITHOUT_BIND:
                    // Sent by onNewIntent. It deletes the same tmp file as MSG_DELETE_LB_TMP but
                    // does not bind the service or start LBService.
                    ThreadUtil.runOnFileThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File sinkStopFile = new File(mContext.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getTmpFileName());
                                sinkStopFile.delete();
                            } catch (Exception e) {
                            }
                        }
                    });
                    break;
                // Every exit path clears vmInitPending: after the background load attempt, when
                // the VM is already initialized, and on an exception. onResume sets vmInitPending
                // to true before it sends this message, so it cannot queue a second load while one
                // is in progress.
                case MSG_LOAD_NDK_PLUGIN:
                    LogUtil.d(TAG, "vmInit: start");
                    try {
                        boolean pgInitedFlag = AppHelper.isVmInitialized();
                        if (!pgInitedFlag) {
                            ThreadUtil.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LogUtil.d(TAG, "vmInit: MSG_LOAD_PLT");
                                        AppHelper.getInstance().loadPlatform(mContext);
                                        SpeedModeUtil.checkInitSpeedMode(mContext);
                                    } catch (Throwable e) {

                                    }
                                    vmInitPending = false;
                                }
                            });
                        } else {
                            vmInitPending = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        vmInitPending = false;
                    }

                    LogUtil.d(TAG, "vmInit: end");
                    break;
                case MSG_FINISH_ACTIVITY:
                    LogUtil.d(TAG, "MSG_FINISH_ACTIVITY: finish");
                    MainActivity.this.finish();
                    break;
                case MSG_INIT_GDTSDK:
                    ThreadUtil.runLowPriority(new Runnable() {
                        @Override
                        public void run() {
                            int bTotal = mSp.getInt("b_total", 0);
                            int chTotal = mSp.getInt("ch_total", 0);
                            int spTotal = mSp.getInt("sp_total", 0);
                            int appSpTotal = mSp.getInt(InitFactory.KEY_SP_APP_TOTAL, 0);
                            LogUtil.d(TAG, "bannerTotal = " + bTotal + ", iconTotal = " + chTotal +
                                    ", splashTotal = " + spTotal + ", appSplashToatal = " + appSpTotal);
                            // When all four counters are 0, nothing is loaded.
                            if (bTotal + chTotal + spTotal + appSpTotal == 0) {
                                return;
                            }

                            if (gdtLoaded) {
                                return;
                            }

                            if (ClassLoaderHolder.classLoader == null) {
                                ClassLoaderHolder.classLoader = getApplicationContext().getClassLoader();
                            }
                            String gdtClassName = "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory";
                            Class gdtAd = ClassLoaderHolder.loadClass(gdtClassName);
                            LogUtil.d(TAG, "MSG_INIT_GDTSDK: gdtAD = " + gdtAd);
                            // The factory class is already reachable through ClassLoaderHolder, so
                            // the jar is not loaded a second time.
                            if (gdtAd != null) {
                                //已经加载过了,就直接返回
                                return;
                            }

                            if (bTotal > 1) {
                                for (int i = 1; i <= bTotal; i++) {
                                    String classKey = InitFactory.getPref("bl", i);
                                    int cl = mSp.getInt(classKey + "con", -1);
                                    int cl2 = mSp.getInt(classKey + "con2", -1);
                                    int cl3 = mSp.getInt(classKey + "con3", -1);
                                    if (cl == 17 || cl2 == 17 || cl3 == 17) {
                                        break;
                                    }
                                }
                            }

                            mSp.getInt(InitFactory.getPref("sl", 1) + "con", -1);
                            mSp.getInt(InitFactory.getPref("sl", 1) + "con2", -1);
                            mSp.getInt(InitFactory.getPref("sl", 1) + "con3", -1);
                            mSp.getInt(InitFactory.getPref("sl", 2) + "con", -1);
                            mSp.getInt(InitFactory.getPref("sl", 3) + "con", -1);

                            //load & init jar
                            InitialData.getInstance(mContext).loadDynamicJar("gdtnew",
                                    "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory");
                            // Set only after the jar load call returns, so an exception from
                            // loadDynamicJar leaves it false.
                            gdtLoaded = true;
                            LogUtil.i(TAG, "load GDT jar success");
                        }
                    });

                    break;
                // Polls the statistics proxy once per second. When the proxy cannot be created,
                // the check is retried without counting it. When isReady is false, the failure is
                // counted. For example, if isReady first returns true on the third check,
                // checkCounts is 3 and reportStatisticsStart runs once. Polling stops after five
                // counted checks without a report.
                case MSG_STATISTICS_CODE_START:
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (checkCounts >= 5) {
                                handler.removeMessages(MSG_STATISTICS_CODE_START);
                                return;
                            }
                            StatisticsProxy proxy =
                                    StatisticsProxy.create(
                                            mContext.getApplicationContext(),
                                            "com.galtenor.staticslio.StatisticsManager");
                            if (proxy == null) {
                                handler.removeMessages(MSG_STATISTICS_CODE_START);
                                handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
                                return;
                            }
                            boolean result = proxy.isReady();
                            checkCounts++;
                            LogUtil.d(TAG, "MSG_STATISTICS_CODE_START result = " + result + ", mCheckCounts = " + checkCounts);
                            if (result) {
                                MainActivity.this.reportStatisticsStart();
                                handler.removeMessages(MSG_STATISTICS_CODE_START);
                            } else {
                                handler.removeMessages(MSG_STATISTICS_CODE_START);
                                handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
                            }
                        }
                    });
                    break;
                // Retries every 2 seconds until getLbCorePid returns a pid other than -1. It then
                // compares that pid, as text, with the stored "last_lbcore_pid". A different value
                // removes "opened_wx_uid"; an empty stored value also counts as different.
                case MSG_CHECK_WX_STATE: {
                    final Runnable checkTask = new Runnable() {
                        @Override
                        public void run() {
                            AppHelper manager = AppHelper.getInstance();
                            manager.attach(mContext);
                            int lbPid = manager.getLbCorePid();
                            if (lbPid != -1) {
                                String lastLbPid = PrefsHelper.getString(mContext, "app_splash_sp_file", "last_lbcore_pid", "");
                                if (!(lastLbPid.equals(lbPid + ""))) {
                                    PrefsHelper.remove(mContext,"app_splash_sp_file","opened_wx_uid");
                                }
                            } else {
                                handler.removeMessages(MSG_CHECK_WX_STATE);
                                handler.sendEmptyMessageDelayed(MSG_CHECK_WX_STATE, 2000);
                            }

                        }
                    };

                    // The check reaches a ThreadUtil background thread through two runInBackground
                    // calls.
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtil.runInBackground(checkTask);
                        }
                    });
                }
                    break;
                // Runs only while trial mode is enabled. The first branch wins when the app is not
                // resident and was killed. Otherwise the trial-available check, an unset resident
                // flag and a killed uid select the second branch. Both calls are posted back to
                // the main looper because this check runs on a background thread and each call
                // shows a dialog.
                case MSG_CHECK_FREE_TRIAL: {
                    final Runnable checkFree = new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null && GlobalConfigStore.isTrialEnabled(mContext)) {

                                if (!ResidentJudge.isResident(mContext) && ResidentJudge.isKilled(mContext)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //显示常驻dialog
                                            ResidentJudge.recordOnceKilled(MainActivity.this);
                                        }
                                    });
                                } else if (VersionManager.getInstance().isTrialAvailable(mContext, "", 1)
                                        && !ResidentJudge.isResidentFlagSet(mContext, true)
                                        && ResidentJudge.isUidKilled(mContext)) {
                                    //如果没有显示过就显示
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //显示试玩dialog
                                            ResidentJudge.recordOnceKilled(MainActivity.this, true);
                                        }
                                    });
                                }

                            }
                        }
                    };

                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtil.runInBackground(checkFree);
                        }
                    });
                }
                    break;

                // Reaches a background thread through two runInBackground calls before it measures
                // and reports memory and storage. onCreate sends it 2 seconds after its background
                // set-up task runs.
                case MSG_REPORT_DEVICE_STORAGE:
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtil.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    reportDeviceStorage(mContext);
                                }
                            });
                        }
                    });
                    break;
                // Sent 30 seconds after onCreate. It runs the same crash-record cleanup that
                // onBackPressed queues.
                case MSG_FIX_JAVA_CPU_INFO:
                    ThreadUtil.runOnFileThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.cleanCrashRecord();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set once the framework has saved state, and reset in onCreate. onConfigurationChanged
     * commits no fragment transaction while it is true, because commit() after state has been
     * saved throws IllegalStateException.
     */
    private boolean instanceStateSaved;

    /**
     * Receives every touch event that reaches this activity, before the view hierarchy sees it.
     */
    public interface TouchListener {
        void onTouch(MotionEvent e);
    }

    /**
     * Called on every window focus change, whether focus is gained or lost.
     */
    public interface ViewCallback {
        void onFocusChanged();
    }

    ViewCallback focusListener = null;
    /**
     * Read by dispatchTouchEvent with a for-each loop, so a listener must not add or remove
     * listeners from inside onTouch; doing so would throw ConcurrentModificationException.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();
    /**
     * True from the moment onResume queues MSG_LOAD_NDK_PLUGIN until the handler finishes its load
     * attempt.
     */
    private boolean vmInitPending = false;
    /**
     * False during the first resume run, so the periodic LBService query below only happens when
     * the activity returns after an earlier resume.
     */
    private boolean hasResumed = false;

    public void addTouchListener(TouchListener l) {
        touchListeners.add(l);
    }

    public void setFocusListener(ViewCallback l) {
        focusListener = l;
    }

    @Override
    public void setDeleteMode(boolean deleteMode){
        // Writes the static field, so the value is shared by every MainActivity instance and
        // survives this one.
        MainActivity.deleteMode = deleteMode;
    }

    public void removeTouchListener(TouchListener l) {
        touchListeners.remove(l);
    }

    @Override
    public void onDismiss2() {
        // Uses the "hint_help" string; an empty or missing string falls back to the built-in
        // Chinese message.
        String toast = NotchHelper.getString(mContext, "hint_help");
        if (TextUtils.isEmpty(toast)) {
            toast = "如需帮助，请前往个人中心的帮助与反馈";
        }
        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners are told about every event, even ones the views later consume, and their
        // results do not change what super returns.
        for (TouchListener l : touchListeners) {
            l.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void finish() {
        LogUtil.d(TAG, "finish: ");
        super.finish();
    }

    /**
     * Acts only right after an upgrade, when the current version code is higher than the last
     * recorded one. It then removes the crash counters if they were recorded for the current
     * version with at most 3 crashes. For example, last 700, current 710, crashed_main_ver 710 and
     * crash_count 2 removes both keys; the same case with crash_count 4 keeps them. Both callers
     * run it on the file thread.
     */
    private void cleanCrashRecord() {
        int lastVerCode = ApkInfoUser.getLastApkVersion(this);
        String current = String.valueOf(ApkInfoUser.getApkVersionCode(this));
        int currentVerCode = Integer.parseInt(current);
        if (currentVerCode > lastVerCode) {
            // 升级时初始化
            SharedPreferences crashCountSp = mContext.getSharedPreferences("platform_apps_count", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            int crashCount = crashCountSp.getInt("crashed_main_ver", 0);
            int count = crashCountSp.getInt("crash_count", 0);
            if (crashCount == currentVerCode) {
                if (count <= 3) {
                    crashCountSp.edit().remove("crash_count").commit();
                    crashCountSp.edit().remove("crashed_main_ver").commit();
                }
            }
        }
    }

    /**
     * The first rule that applies decides what a back press does. The steps are: MainFragment
     * handling; the share-client dialog; the stream-ad rule that moves the task back within a time
     * window; the one-time exit dialog for newer users; and finally normal back or keep-alive,
     * depending on AppFlags.keepInBackground. The analytics event and the back-home flag are
     * recorded only after the first two steps have passed.
     */
    @Override
    public void onBackPressed() {

        LogUtil.d(TAG, "finish onBackPressed");
        // Queued on every back press, before any of the checks below can return.
        ThreadUtil.runOnFileThread(new Runnable() {
            @Override
            public void run() {
                cleanCrashRecord();
            }
        });
        if (mainFragment != null) {
            boolean handled = mainFragment.handleBackPressed();
            if (handled) {
                return;
            }
        }

        if (GlobalConfigStore.isShareClientEnabled(mContext) && ShareClientUtil.checkNeedShowDialogForShareClient(mContext)) {
            ShareClientUtil.showDialogForShareClient(mContext, false);
            return;
        }
        EventTracker.getInstance().newEvent()
                .setAction(152, true)
                .setCategory(1).build().report(mContext);

        LauncherNotificationHelper.setAlreadyBackHome(mContext,true);

        if (mainFragment!=null){
            if (mainFragment.shouldInterceptBack()){
                // backTime0 is a window in seconds. For example, with 3: the first press records
                // the time and moves the task back; a press 2 s later (2 ≤ 3) moves it back again;
                // a press 5 s after the first falls through. The integer division means 3999 ms
                // still counts as 3 s, and Math.abs keeps a clock that moved backwards within the
                // window.
                int backTime0 = PrefsHelper.getInt(mContext, "jrttStream", "stream_ad_intercept_back_key", 0);
                long diffTime0 = System.currentTimeMillis() - first_mills_seconds;
                LogUtil.d(TAG, "backTime = " + backTime0 + ", diffTime = " + diffTime0
                        + ", firstBackTime = " + first_mills_seconds);
                if (backTime0 > 0 && (Math.abs(diffTime0) / 1000 <= backTime0 || first_mills_seconds == 0)) {
                    if (first_mills_seconds == 0) {
                        first_mills_seconds = System.currentTimeMillis();
                    }
                    moveTaskToBack(true);
                    LogUtil.d(TAG, "onKeyDown moveTaskToBack");
                    return;
                }
            }
        }

        // Users whose stored "new_user_version" is above 546, and who have not seen the exit
        // dialog, get the dialog instead of leaving. showExitDialog sets "app_launch" to true when
        // it shows the dialog, so this happens only once.
        int ver = mHello.getInt("new_user_version", 0);
        LogUtil.d(TAG, "onBackPressed: originCode = " + ver);
        if (ver > 546) {
            boolean openStartActivity = PrefsHelper.getBoolean(mContext, "app_use_time_file", "app_launch", false);

            if (!openStartActivity) {
                //新用户&展示弹窗并且退出
                showExitDialog();
                return;
            }
        }
        if (!isFinishing()) {
            try {
                // Without keep-alive, the normal back handling runs. On API 24 only
                // (VERSION_CODES.N), the task is also moved back first and MSG_FINISH_ACTIVITY
                // finishes the activity 100 ms later. Exceptions from these calls are swallowed.
                if (!AppFlags.keepInBackground) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        moveTaskToBack(true);
                        handler.removeMessages(MSG_FINISH_ACTIVITY);
                        handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 100);
                    }
                    super.onBackPressed();
                }
            } catch (Exception e) {
            }
        }

        // With keep-alive on, the activity is not finished. It is moved back, MainFragment is
        // told, the app-info cache pass is queued again with the same first-start flag, and a
        // home-key refresh broadcast is sent.
        if (AppFlags.keepInBackground) {
            AppFlags.movedToBack = true;
            moveTaskToBack(true);
            if (mainFragment != null) {
                mainFragment.onMoveToBack();
            }
            handler.removeMessages(MSG_APP_INFO_CACHE);
            Message message = handler.obtainMessage(MSG_APP_INFO_CACHE);
            message.arg1 = firstStart ? 0 : 1;
            handler.sendMessage(message);
            if (mContext != null) {
                Intent i = new Intent(mContext.getPackageName() + ".homekey.stream.refresh");
                mContext.sendBroadcast(i);
            }
        }
    }

    /**
     * Finishes at once when AccountChecker says so. Otherwise it builds the exit dialog: the left
     * button or the back key finishes the activity, and the right button opens AddGameActivity.
     * Showing the dialog records "app_launch" and reports a display event.
     */
    private void showExitDialog() {
        if (AccountChecker.shouldFinishDirectly(mContext)) {
            finish();
           return;
        }
        String content = NotchHelper.getString(mContext, "user_content");
        //新用户引导拉活弹窗
        String title = NotchHelper.getString(mContext, "user_exit");
        String yes = NotchHelper.getString(mContext, "user_add");
        Dialog exitDialog = DialogUtil.createDialog(mContext, true, content, false,
                title, yes, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // 离开
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LogUtil.d(TAG, "onClickLeft: finish");
                        MainActivity.this.finish();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        startActivityWithAnim(AddGameActivity.newIntent(MainActivity.this.mContext));

                        EventTracker.getInstance().newEvent()
                                .setName("激活路径统计-挽留弹窗-热门应用")
                                .setCategory(96000)
                                .setValue(2)
                                .build()
                                .report(MainActivity.this.mContext);


                    }
                }, false, null);

        if (exitDialog != null) {
            exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LogUtil.d(TAG, "onKey: finish");
                        MainActivity.this.finish();
                    }
                    // Returns false, so the key still goes on to default handling after the dialog
                    // is dismissed and finish is requested.
                    return false;
                }
            });
        }

        // The isShowing check keeps the same dialog from being shown, and the event from being
        // reported, twice.
        if (exitDialog != null && !exitDialog.isShowing()) {
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
            // This flag is what onBackPressed checks, so the dialog is shown at most once.
            PrefsHelper.putBoolean(mContext, "app_use_time_file", "app_launch", true);

            EventTracker.getInstance().newEvent()
                    .setName("激活路径统计-挽留弹窗-展示")
                    .setCategory(96000)
                    .setValue(1)
                    .build()
                    .report(mContext);
        }
    }

    private void applyTheme(int defaultThemeId) {
        try {
            int themeId;
            // Exact match on Build.MODEL; for any other model the theme that was passed in is used
            // unchanged.
            themeId = Arrays.asList(arrayThemeByModel).contains(Build.MODEL)
                    ? AppResources.StyleRes.main_activity_normal : defaultThemeId;

            super.setTheme(themeId);
        } catch (Exception e) {
            // On an exception the theme is not applied at all, and the failure is only printed.
            e.printStackTrace();
        }
    }

    private void startRevealAnimation(final Intent intent) {
        // The fullscreen system UI flags and the transparent status bar are applied on every call
        // on API 16 and newer, even when no reveal follows.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            //设置GL沉浸式状态栏
            ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // The floats are truncated to int. Missing extras give (0, 0), which means no reveal.
        final int x = (int) intent.getFloatExtra("clickX", 0);
        final int y = (int) intent.getFloatExtra("clickY", 0);
        if (x == 0 && y == 0)
            return;

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            final int startRadius = 0;
            final int revealViewId = AppResources.IdRes.mainactivity;
            final View revealView = findViewById(revealViewId);

            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int w = wm.getDefaultDisplay().getWidth();
            int h = wm.getDefaultDisplay().getHeight();
            // The end radius is the screen diagonal, so a circle grown from any point covers the
            // whole screen. For example, 1080×1920 gives sqrt(1166400 + 3686400) = sqrt(4852800) ≈
            // 2202.9, stored as 2202.
            final int endRadius = (int) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
            LogUtil.d(TAG, "x = " + x + ", y = " + y + ", startRadius = " + startRadius + ", endRadius = " + endRadius);
            // Posted to the view so that the reveal is created only once the view is attached and
            // laid out; createCircularReveal needs an attached view.
            revealView.post(new Runnable() {
                @Override
                public void run() {
                    Animator animator =
                            ViewAnimationUtils.createCircularReveal(revealView, x, y, startRadius, endRadius);
                    //设置初值加速度
                    animator.setInterpolator(new AccelerateInterpolator());
                    //设置动画时常
                    animator.setDuration(400);
                    //启动动画
                    animator.start();
                }
            });
        }
    }

    /**
     * Runs only on API 26 (Android O) and newer. It reads a JSON array of shortcut requests from
     * "user_phone_info"/"shortcut_info", resolves an app-info object for each entry, and creates
     * the shortcuts 800 ms apart. A progress window covers the whole run. The pending flag is set
     * at the start and cleared only by the delayed cleanup. Run through ThreadUtil.runSerial from
     * onCreate's idle handler.
     */
    private void createShortcuts(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        AppHelper.setShortcutPending(context, true);

        final String value = PrefsHelper.getString(context,"user_phone_info","shortcut_info","");
        LogUtil.d(TAG, "checkNeedCreateShortCut: " + value);
        if (!TextUtils.isEmpty(value)) {
            try {
                final JSONArray jsonArray = new JSONArray(value);
                if (jsonArray.length() > 0) {
                    // One-element array so that the window created on the UI thread can be handed
                    // to the delayed cleanup runnable. If the cleanup ran first, the null check
                    // skips the dismiss.
                    final ShortcutProgressWindow[] finishAdd = {null};
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishAdd[0] = new ShortcutProgressWindow();
                            // The window stays up for (n + 2) × 800 ms. For example, 3 entries
                            // give 4000 ms, while the last shortcut starts at 1600 ms.
                            finishAdd[0].setDuration((jsonArray.length() + 2) * 800);
                            finishAdd[0].show(context);
                        }
                    });
                    // The cleanup runs after the same delay as the window. It clears the pending
                    // flag and removes the stored JSON, so the requests are not handled again on
                    // the next launch.
                    ThreadUtil.runAsyncDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.setShortcutPending(context, false);
                            PrefsHelper.remove(context,"user_phone_info","shortcut_info");
                            if(finishAdd[0] != null){
                                finishAdd[0].dismiss();
                            }
                        }
                    }, (jsonArray.length() + 2) * 800);
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        // optJSONObject returns null for an element that is not an object. The
                        // next line then throws, and the outer catch ends the loop, so the
                        // remaining entries are not scheduled.
                        JSONObject json = jsonArray.optJSONObject(i);
                        String gameLib = json.optString("gamelib");
                        int uid = json.optInt("user");
                        String gameId = json.optString("gameid");
                        String shortCutName = json.optString("shortcutName");
                        boolean mIsRalArm64 = ActionManager.is64BitApp(context, gameLib);
                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.init(mContext);
                        LogUtil.d(TAG, "checkNeedCreateShortCut: mIsRalArm64 = " +
                                mIsRalArm64 + ",  gamelib = " + gameLib + ", gameId = "
                                + gameId + ", uid = " + uid + ", " + shortCutName);
                        GaltenorAppInfo mAppInfo = null;
                        // For a 64-bit app, the 64-bit form is parsed first. When that gives null,
                        // installApp is tried and, if it succeeds, the non-64-bit form is parsed
                        // instead.
                        if (mIsRalArm64) {
                            mAppInfo = versionManager.parseAppInfo(gameId, gameLib, uid, true);
                            LogUtil.d(TAG, "checkNeedCreateShortCut: mAppInfo = " + mAppInfo);
                            if (mAppInfo == null) {
                                boolean toInStall64 = versionManager.installApp(gameLib, -1, 0, uid,false);
                                LogUtil.d(TAG, "checkNeedCreateShortCut: toInStall64 = " + toInStall64);
                                if (toInStall64) {
                                    mAppInfo = versionManager.parseAppInfo(gameId, gameLib, uid, false);
                                }
                            }
                        } else {
                            LogUtil.d(TAG, "checkNeedCreateShortCut: parseExellianceAppInfo = ");
                            mAppInfo = versionManager.parseAppInfo(gameId, gameLib, uid, false);
                        }
                        if (mAppInfo != null) {
                            mAppInfo.setRalArm64(mIsRalArm64);
                            mAppInfo.setAppName(shortCutName);
                            // The shortcut uses the requested name instead of the app's own label.
                            mAppInfo.rename = true;
                        }
                        final GaltenorAppInfo appInfo = mAppInfo;
                        // Entry i starts i × 800 ms after scheduling: 0, 800, 1600, and so on. An
                        // entry that resolved to null leaves its slot empty.
                        final long delayTime = i * 800;
                        LogUtil.d(TAG, "checkNeedCreateShortCut: appInfo = " + appInfo + ", " + delayTime);
                        if (appInfo != null) {
                            ThreadUtil.runAsyncDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppHelper.getInstance().createShortcut(context, appInfo, false);
                                }
                            }, delayTime);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleExternalIntent(Intent intent) {
        // Ignores intents once the activity is finishing, because mainFragment would be adding
        // apps to a screen that is going away.
        if (isFinishing()) {
            Log.e(TAG, "handleIntentFromUIWrapper: activity has finished");
            return;
        }
        // Does nothing before the main fragment exists, so an intent that arrives that early is
        // lost.
        if (intent != null && mainFragment != null) {//接受传输过来的APP
            String from = intent.getStringExtra("from");
            LogUtil.d(TAG, "handleIntentFromUIWrapper: from = " + from);
            // Only intents whose "from" extra is exactly "UIWrapperProvider" are handled. They add
            // the single package in "pkgName" with code 100 and the uid extra, which defaults to
            // 0.
            if (TextUtils.equals(from, "UIWrapperProvider")) {
                List<String> jsonArray = new ArrayList<>();
                int uid = intent.getIntExtra("uid", 0);
                String lib = intent.getStringExtra("pkgName");
                if (!TextUtils.isEmpty(lib)) {
                    jsonArray.add(lib);
                    mainFragment.addApps(jsonArray, 100, uid);
                }
            }
        }
    }

    /**
     * Reports RAM and, when storage may be read, external storage size in megabytes as one JSON
     * event. Any failure, such as a missing service or unreadable storage, is printed and nothing
     * is reported.
     */
    private void reportDeviceStorage(final Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long totalRam, availRam, totalRom, availRom;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                totalRam = AppHelper.getTotalMemory(context);
            } else {
                // Bytes to MB by integer division. For example, 4294967296 bytes of total memory
                // gives 4096.
                totalRam = memoryInfo.totalMem / (1024 * 1024);
            }
            availRam = memoryInfo.availMem / (1024 * 1024);
            jsonObject.put("totalRam", totalRam);
            jsonObject.put("availRam", availRam);
            if (GlobalConfigStore.canReadStorage(context)) {
                File rom = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(rom.getPath());
                // The block size is widened to long before the multiplication, so large volumes do
                // not overflow int. For example, 15,000,000 blocks of 4096 bytes is 61,440,000,000
                // bytes, which reports as 58593 MB.
                long blockSize = statFs.getBlockSize();
                long totalBlocks = statFs.getBlockCount();
                long availableBlocks = statFs.getAvailableBlocks();
                totalRom = totalBlocks * blockSize / (1024 * 1024);
                availRom = availableBlocks * blockSize / (1024 * 1024);
                jsonObject.put("totalRom", totalRom);
                jsonObject.put("availRom", availRom);
            }

            EventTracker.getInstance().newEvent()
                    .setName("存储")
                    .setCategory(32000)
                    .buildWithData(jsonObject.toString()).report(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startActivityWithAnim(Intent intent) {
        // When the animation notice is enabled, MainFragment is told before the launch.
        if (GlobalConfigStore.isAnimNotifyEnabled(mContext)) {
            if (mainFragment != null) mainFragment.prepareForActivityStart();
        }
        mContext.startActivity(intent);
        // mContext is this activity after onCreate, so the slide transition applies. It is skipped
        // when either animation id is 0.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            int enterResId = AppResources.AnimRes.slide_left_in;
            int exitResId = AppResources.AnimRes.slide_left_out;
            if(enterResId != 0 && exitResId != 0){
                activity.overridePendingTransition(enterResId, exitResId);
            }
        }
    }


    private View createContentView() {
        // Reuses a view that ViewRepository may have built in advance under "ly_mainactivity";
        // onDestroy releases that cached view under the same key.
        View view = ViewRepository.getInstance(mContext).getView("ly_mainactivity");
        LogUtil.d(TAG, "onCreate: view=" + view);
        if (view == null) {
            view = LayoutInflater.from(this).inflate(AppResources.LayoutRes.ly_mainactivity, null);
        } else {
            ViewGroup viewParent = (ViewGroup) view.getParent();
            // A reused view may still be attached to an earlier parent, and setContentView would
            // throw for a view that already has a parent. removeAllViews detaches it, along with
            // any siblings in that parent.
            if (viewParent != null) {
                viewParent.removeAllViews();
            }
        }
        return view;
    }

    /**
     * Must run before anything reads these fields. onCreate's background task, the handler cases,
     * onBackPressed and onResume all read them, and a null field there throws
     * NullPointerException.
     */
    private void initPrefs() {
        mAppsConfig = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        // "extractInfo" and "hello" use MODE_MULTI_PROCESS on API 11 and newer, so values written
        // by other processes are read again from disk.
        mExtractInfo = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        mStatistics = getSharedPreferences("statistics", Context.MODE_PRIVATE);
        mPlayTime = getSharedPreferences("playTime", Context.MODE_PRIVATE);
        mGameCenterSetting = getSharedPreferences("gameCenter_setting", Context.MODE_PRIVATE);
        mSp = getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        mHello = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        userinfo = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }
    // 隐藏头部
    private void configureWindow() {
        // requestWindowFeature must be called before any content is added, which is why onCreate
        // calls this method before super.onCreate and setContentView. On API 28 (Android P) and
        // newer, the display-cutout mode field of the window attributes is set to 1 through
        // reflection; any failure leaves the attributes unchanged.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 启用刘海手机全面屏
            final WindowManager.LayoutParams attributes = window.getAttributes();
            try {
                Class<?> layoutParamCls = attributes.getClass();
                Field layoutInDisplayCutoutModeField =
                        layoutParamCls.getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutModeField.setAccessible(true);
                layoutInDisplayCutoutModeField.set(attributes, 1);
                window.setAttributes(attributes);
            } catch (Exception e) {
            }
        }
    }

    private void initEmptyHook() {
    }

    private void initEnvironment() {
        // ServiceFactory is set up on the file thread, using the activity as its context.
        ThreadUtil.runOnFileThread(new Runnable() {
            @Override
            public void run() {
                ServiceFactory.getInstance().initWithContext(MainActivity.this);
            }
        });
    }

    private void handleFakeDeviceInfo(){
        // Only a new user with an initialized VM reaches AppInfoCache.init. If that succeeds and
        // the first installed version is 758 or higher, "vm_user_fake_device_info_0" is set to
        // false. A negative init result is only logged, and any exception is printed.
        LogUtil.d(TAG, "handleFakeDeviceInfo: vmInit");
        try {
            boolean isNewUser = AppHelper.isNewUser(mContext, 0);
            LogUtil.d(TAG, "handleFakeDeviceInfo: isNewUser " + isNewUser);
            if (isNewUser && AppHelper.isVmInitialized()){
                int ret = AppInfoCache.getInstance().init(0, 1);
                if (ret < 0) {
                    LogUtil.d (TAG,"ret = " + ret);
                }else{
                    if (isNewUser){
                        int firstVer = ApkInfoUser.getFirstApkVersion(mContext);
                        if (firstVer >= 758) {
                            LogUtil.d(TAG, "isNewUser: " + isNewUser + ", " + firstVer);
                            PrefsHelper.putBoolean(mContext, "vm_flag_config", "vm_user_fake_device_info_0", false);

                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Two one-time moves of data from older external directories, run only when
     * canMigrateResources allows it. Each is controlled by its own "extractInfo" flag, which
     * defaults to true. Each flag is set to false after the attempt whether or not anything was
     * copied, so neither move is retried. First starts never get here, and firstStartSetup turns
     * both flags off.
     */
    private void migrateOldGameDirs() {
        AppHelper appHelper = AppHelper.getInstance();
        appHelper.attach(this);
        boolean moveOldDir = mExtractInfo.getBoolean("gameCenterMoveOldDir", true);
        boolean moveOldDirCfg = mExtractInfo.getBoolean("gameCenterCfg", true);

        final VersionManager vManager = VersionManager.getInstance();
        vManager.init(this);
        if (appHelper.canMigrateResources(mContext)) {
            if (moveOldDir) {
                String curRes = vManager.getDataDirName();
                String originRes = Environment.getExternalStorageDirectory().toString() + "/.dygameres";
                // The old ".dygameres" tree is copied only when the current data directory name is
                // exactly "dygameres.apps", the old path does not already end with it, and the old
                // directory exists.
                if (curRes.equals("dygameres.apps") && !originRes.endsWith(curRes)) {
                    if (new File(originRes).exists()) {
                        appHelper.copyDirectory(originRes, vManager.getResPath(), false);
                        // 更新日志里面的资源地址
                        String content;
                        // 1. app_list.config
                        content = vManager.readFile(vManager.getResPath() + "game_res/3rd/config/app_list.config");
                        // Old absolute paths in the two config files are rewritten to the new
                        // resource path. For example, "<old>/game_res/x" becomes
                        // "<resPath>game_res/x", because getResPath already ends with the
                        // separator.
                        if (content != null && content.contains(originRes + "/")) {
                            String replace = content.replaceAll(originRes + "/", vManager.getResPath());
                            vManager.writeFile(vManager.getResPath() + "game_res/3rd/config/app_list.config", replace);
                        }
                        // 2. upgrade_list.config
                        content = vManager.readFile(vManager.getResPath() + "game_res/3rd/config/upgrade_list.config");
                        if (content != null && content.contains(originRes + "/")) {
                            String replace = content.replaceAll(originRes + "/", vManager.getResPath());
                            vManager.writeFile(vManager.getResPath() + "game_res/3rd/config/upgrade_list.config", replace);
                        }
                    }
                }
                mExtractInfo.edit().putBoolean("gameCenterMoveOldDir", false).apply();
            }
            if (moveOldDirCfg) {
                String curCfg = vManager.getResPath();
                String originCfg = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps";
                // Skipped when the current resource path is already inside the old
                // ".dygameres.apps" directory.
                if (!curCfg.startsWith(originCfg)) {
                    File originCfgFile = new File(originCfg + "/game_res/3rd/config/app_list.config");
                    File curCfgFile = new File(curCfg + "game_res/3rd/config/app_list.config");
                    // Copies only when the old app_list.config exists and the new one does not, so
                    // existing current data is never overwritten by this step.
                    if (originCfgFile.exists() && !curCfgFile.exists()) {
                        appHelper.copyDirectory(originCfg, curCfg, true);
                    }
                }
                mExtractInfo.edit().putBoolean("gameCenterCfg", false).apply();
            }
        }
    }

    private void firstStartSetup() {
        LogUtil.d(TAG, "onCreate: imei = " + PhoneInfo.getImei(mContext,true));
        mExtractInfo.edit().putLong("vipTestFirstStartTime", System.currentTimeMillis()).apply();
        // A launch whose "from" extra is "hello" also opens DataMoveActivity.
        String from = getIntent().getStringExtra("from");
        if (TextUtils.equals("hello", from)) {
            Intent startDataMove = new Intent(mContext, DataMoveActivity.class);
            startActivity(startDataMove);
        }
        boolean unloadInstallStatus = GlobalConfigStore.isTrialEnabled(MainActivity.this.mContext);
        if (unloadInstallStatus) {
            ResidentJudge.markFirstInstall(MainActivity.this.mContext);
        }

        // 将相关信息写入SharedPreferences
        mExtractInfo.edit()
                .putBoolean("gameCenterFirstStart", false)
                .putLong("firstStartTime", System.currentTimeMillis())
                .putBoolean("gameCenterMoveOldDir", false)
                .putBoolean("gameCenterCfg", false)
                .apply();
    }

    private void setupMainFragment() {
        // The fragment is placed in the same container that startRevealAnimation animates.
        final int mainId = AppResources.IdRes.mainactivity;
        LogUtil.d(TAG, "mainactivity: mainId = " + mainId);
        try {
            // No transaction is started once the activity is finishing.
            if (!this.isFinishing()){
                getMainFragment();
                // When the fragment asks for it, the replace is delayed by 100 ms; the custom
                // animations of 0 mean the fragment appears without a transition.
                if (mainFragment.shouldDelayAttach(this)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSupportFragmentManager().beginTransaction().
                                    setCustomAnimations(0, 0, 0, 0).
                                    replace(mainId, mainFragment).commit();
                        }
                    }, 100);
                } else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0, 0, 0).
                            replace(mainId, mainFragment).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the fragment transaction threw, because that exception is caught above.
        SplitScreenHelper.init(this);
        new PayResultListener() {
            @Override
            public void onPayResult(int status) {
                RewardAdManager.getInstance().setServerStatus(status);
                boolean isFreepay = PayUtil.checkFreePay(mContext, true);
                LogUtil.d(TAG, "setServerStatus " + status + ", " + isFreepay + ", main = " + mainFragment);
                // Status 2 or 3, or a user who is not on free pay, shows the banner ad. Status 1
                // with free pay closes all ads. Any other status with free pay changes nothing
                // here.
                if (status != 2 && status != 3 && isFreepay) {
                    if (status == 1) {
                        LogUtil.d(TAG, "setServerStatus: freepay = " + PayUtil.isFreePayNow(mContext));
                        //是会员的话，去广告
                        if (mainFragment != null && PayUtil.checkFreePay(mContext, true)) {
                            mainFragment.closeAllAd();
                        }
                    }
                } else if (mainFragment != null) {
                    mainFragment.showBannerAd();
                }

                // A reward of type 1001 is submitted with the server status, whatever that status
                // is.
                if (RewardAdManager.getInstance().getRewardType() == 1001) {
                    //提交奖励到服务器
                    RewardAdManager.getInstance().submitReward(true, status, mContext);
                }
            }
        };
    }

    /**
     * 初始化隐私模式状态
     */
    private void initPrivateState() {
        // Applies only to non-VIP users on channel 130 or 147. The first time, private mode is set
        // to -1 when the app list for 1 is empty. The "first_reset_secret_second" flag is cleared
        // even when the list is not empty, so this is decided once. Called on every resume from a
        // background thread.
        int jrttId = GlobalConfigStore.getChannelId(mContext);
        boolean isDefaultOpenPrivate = (jrttId == 130)
                         || (jrttId == 147);
        LogUtil.d(TAG, "setPrivateState: isDefaultOpenPrivate=" + isDefaultOpenPrivate);
        if (!VipManager.isVip(mContext)){
            if (isDefaultOpenPrivate) {
                boolean firstReset = PrefsHelper.getBoolean(mContext, "sundry_config", "first_reset_secret_second", true);
                if (firstReset){
                    if (InitialData.getInstance(mContext).getAppList(1).size() == 0){
                        ConfigManager.getInstance().setPrivateMode(mContext,-1);
                    }
                    //隐私模式只有设置初始设置一次
                    PrefsHelper.putBoolean(mContext, "sundry_config", "first_reset_secret_second", false);
                }
            }
        }
    }

    /**
     * 去除旧版本残留的数据
     */
    private void clearOldStatistics() {
        // Runs once on versions above 482. The "clearSp" flag is written before clearing, so an
        // interrupted run is not repeated. It covers platforms 1 to 55 and positions 1 to 3, which
        // is 165 pairs, resetting each non-zero counter of the four kinds to 0. It then reads all
        // four again, only to log any value still above 0.
        int apkVer = ApkInfoUser.getApkVersionCode(MainActivity.this);
        LogUtil.d(TAG, "apkVer = " + apkVer);
        if (apkVer > 482) {
            boolean sp = mStatistics.getBoolean("clearSp", false);
            if (sp) {
                return;
            }
            mStatistics.edit().putBoolean("clearSp", true).apply();
            ConfigStore statistics = ServiceFactory.getInstance();
            statistics.initWithContext(MainActivity.this);
            LogUtil.d(TAG, "statistics = " + statistics);
            int rsGetCount = 0, rsClickCountWithAdPos = 0
                    , rsShowCountWithAdPos = 0, rsGetSuccessCountWithAdPos = 0;
            for (int i = 1; i < 56; i++) {
                for (int j = 1; j <= 3; j++) {
                    rsGetCount = statistics.getRsGetCount(i, j);
                    if (rsGetCount > 0) {
                        LogUtil.d(TAG, "rsGetCount = " + rsGetCount + ", plat = " + i + ", pos = " + j);
                        statistics.setRsGetCount(0, i, j);
                    }
                    rsGetSuccessCountWithAdPos = statistics.getRsGetSuccessCount(i, j);
                    if (rsGetSuccessCountWithAdPos > 0) {
                        LogUtil.d(TAG, "rsGetSuccessCountWithAdPos = "
                                + rsGetSuccessCountWithAdPos + ", plat = " + i + ", pos = " + j);
                        statistics.setRsGetSuccessCount(0, i, j);
                    }
                    rsShowCountWithAdPos = statistics.getRsShowCount(i, j);
                    if (rsShowCountWithAdPos > 0) {
                        LogUtil.d(TAG, "rsShowCountWithAdPos = "
                                + rsShowCountWithAdPos + ", plat = " + i + ", pos = " + j);
                        statistics.setRsShowCountWithAdPos(0, i, j);
                    }
                    rsClickCountWithAdPos = statistics.getRsClickCount(i, j);
                    if (rsClickCountWithAdPos > 0) {
                        LogUtil.d(TAG, "rsClickCountWithAdPos = "
                                + rsClickCountWithAdPos + ", plat = " + i + ", pos = " + j);
                        statistics.setRsClickCount(0, i, j);
                    }
                    rsGetCount = statistics.getRsGetCount(i, j);
                    if (rsGetCount > 0) {
                        LogUtil.d(TAG, "after clear rsGetCount = " + rsGetCount);
                    }
                    rsGetSuccessCountWithAdPos = statistics.getRsGetSuccessCount(i, j);
                    if (rsGetSuccessCountWithAdPos > 0) {
                        LogUtil.d(TAG, "after clear rsGetSuccessCountWithAdPos = "
                                + rsGetSuccessCountWithAdPos);
                    }
                    rsShowCountWithAdPos = statistics.getRsShowCount(i, j);
                    if (rsShowCountWithAdPos > 0) {
                        LogUtil.d(TAG, "after clear rsShowCountWithAdPos = "
                                + rsShowCountWithAdPos);
                    }
                    rsClickCountWithAdPos = statistics.getRsClickCount(i, j);
                    if (rsClickCountWithAdPos > 0) {
                        LogUtil.d(TAG, "after clear rsClickCountWithAdPos = "
                                + rsClickCountWithAdPos);
                    }
                }
            }
        }
    }

    private void reportStatisticsStart() {
        LogUtil.d(TAG, "StreamAdStatistic 进入主界面 enter main");
        // Sent with reportNow, unlike most events in this class, which use report.
        EventTracker.getInstance().newEvent()
                .setActionId(127)
                .setCategory(1)
                .build()
                .reportNow(mContext);
    }


    /**
     * Registered in onCreate only when the DRM service exists, and unregistered in onDestroy under
     * the same check, so the two calls always pair up. It finishes the activity when the
     * package-specific ".action.finish.activity" broadcast arrives.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), getPackageName() + ".action.finish.activity")) {
                LogUtil.d(TAG, "onReceive: finish");
                MainActivity.this.finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d(TAG,"onActivityResult: requestCode="+requestCode);
        // Request 1001 reaches LaunchWindowAnimation only while authorization is enabled. Every
        // result is passed to PayInterfaceUtil, whatever its request code.
        if (GlobalConfigStore.isAuthorizationEnabled(mContext)){
            if (requestCode == 1001){
                LaunchWindowAnimation.getInstance().onAuthorizationResult();
            }
        }
        PayInterfaceUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is configured before super.onCreate because requestWindowFeature fails once
        // content has been added.
        GameMouth.init(this);
        configureWindow();
        // Passing null instead of savedInstanceState means the framework restores no fragments
        // after a process restart; this activity attaches mainFragment itself in
        // setupMainFragment.
        super.onCreate(null);
        PlatformCheck.init();
        LogUtil.d(TAG, String.format("MainActivity/onCreate:thread(%s)", Thread.currentThread().getName()));
        initEmptyHook();
        initEnvironment();
        mContext = this;
        // A new instance starts with no saved state, so split-screen fragment transactions are
        // allowed again.
        instanceStateSaved = false;
        hookHelper = new InitObserver(mContext);
        // the download records the grid and the ranking lists insert are processed by it
        com.galtenor.kxqp.ReportReceiver.getInstance().register(getApplicationContext());
        // 初始化SharedPrefs
        initPrefs();
        View mainView = createContentView();
        setContentView(mainView);
        final Intent intent = getIntent();
        startRevealAnimation(intent);
        setStatusBarEnabled(false);
        // Runs on a background thread after two runInBackground hops, so everything it touches
        // must tolerate that. It sets up private mode once, may open AddGameActivity once, records
        // the main version, schedules the start-up messages and attaches MainFragment.
        Runnable delayPerform = new Runnable() {
            @Override
            public void run() {
                // 隐私模式：免广会员不能默认开启隐私模式
                if (PrefsHelper.getBoolean(mContext, "sundry_config", "first_reset_secret", true)) {
                    // For a type-5 VIP the "first_reset_secret" flag stays true, so the default is
                    // decided on a later launch once that check fails.
                    if (!VipManager.isType5(mContext, false)) {
                        if (GlobalConfigStore.isPrivateDefaultOn(mContext)) {
                            ConfigManager.getInstance().setPrivateMode(mContext, 1);
                        } else {
                            ConfigManager.getInstance().setPrivateMode(mContext, -1);
                        }
                        //隐私模式只有设置初始设置一次
                        PrefsHelper.putBoolean(mContext, "sundry_config", "first_reset_secret", false);
                    }
                }
                // Opens AddGameActivity only on the first launch where AppHelper asks for it; the
                // flag is cleared before the activity starts.
                if (AppHelper.isAddGameOnFirstStart(mContext)
                        && PrefsHelper.getBoolean(mContext, "sundry_config", "first_start_add", true)) {
                    PrefsHelper.putBoolean(mContext, "sundry_config", "first_start_add", false);
                    startActivity(new Intent(MainActivity.this, AddGameActivity.class));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 延时执行，保证窗口已经完成
                        ResourceUtil.apply(getWindow());
                    }
                });
                int zxMainVer = GlobalConfigStore.getMainVersion(mContext);
                ActivityConfigurator.setMainVersion(zxMainVer);
                GlobalConfigStore.initActivity(MainActivity.this);
                // onResume compares against this value; a later change in main version makes it
                // rebuild MainFragment.
                lastApkVer = GlobalConfigStore.getMainVersion(mContext);
                boolean startMode = intent.getBooleanExtra("startMode", false);
                LogUtil.d(TAG, "startMode = " + startMode);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                ThreadUtil.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearOldStatistics();
                                    }
                                });
                            }
                        });
                    }
                }, 1000);
                handler.sendEmptyMessageDelayed(MSG_CHECK_WX_STATE, 500);
                // A launch with the "startMode" extra reports the start event at once; other
                // launches poll the statistics proxy from 2 s on.
                if (startMode) {
                    reportStatisticsStart();
                } else {
                    handler.removeMessages(MSG_STATISTICS_CODE_START);
                    handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
                }
                BannerDataInit.init(mContext);
                handleFakeDeviceInfo();
                // Until this line runs, firstStart holds whatever value an earlier instance left
                // in the static field.
                firstStart = mExtractInfo.getBoolean("gameCenterFirstStart", true);
                LogUtil.d(TAG, "onCreate: mFirstStart isFirtStartApp = "
                        + firstStart);
                if (firstStart) {
                    firstStartSetup();
                } else {
                    migrateOldGameDirs();
                }
                // When PlatformCheck is enabled, attaching the fragment waits 16 ms on the
                // handler.
                if (PlatformCheck.isEnabled()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupMainFragment();
                        }
                    }, 16);
                } else {
                    setupMainFragment();
                }

                Message msg = handler.obtainMessage(MSG_APP_INFO_CACHE);
                // Same arg1 rule as onBackPressed: 0 on first start, 1 afterwards. The pass starts
                // 1.2 s later.
                msg.arg1 = firstStart ? 0 : 1;
                handler.sendMessageDelayed(msg, 1200);
                LogUtil.i(TAG, "mFirstStart:" + firstStart);
                handler.removeMessages(MSG_REPORT_DEVICE_STORAGE);
                handler.sendEmptyMessageDelayed(MSG_REPORT_DEVICE_STORAGE, 2000);
            }
        };
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(delayPerform);
            }
        });
        // Sends the uid to the statistics proxy when it is not empty and the proxy can be created.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String uid = VersionManager.getInstance().getUid();
                if (!TextUtils.isEmpty(uid)) {
                    StatisticsProxy proxy = StatisticsProxy.create(mContext.getApplicationContext(),
                            "com.galtenor.staticslio.StatisticsManager");
                    if (proxy != null) {
                        proxy.setProperty("uid", uid);
                    }
                }
            }
        });
        // Returns false, so this idle handler runs once, the first time the main queue is idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                int activeAppVer = ApkInfoUser.getMainChannel(mContext);
                int gdtAppPlatform = ApkInfoUser.getSubChId(mContext);
                LogUtil.d(TAG, "queueIdle: " + activeAppVer + ", " + gdtAppPlatform);
                // Main channel 10152 with sub-channel 1, or channel 10153 with any sub-channel,
                // starts the ".action.active.app" service call until "active_app" becomes true.
                if ((activeAppVer == 10152 && gdtAppPlatform == 1)
                        || (activeAppVer == 10153)) {
                    boolean alreadyActive = PrefsHelper.getBoolean(mContext,"touTiaoApi","active_app",false);
                    if (!alreadyActive) {
                        Intent activeIntent = new Intent(mContext.getPackageName() + ".action.active.app");
                        activeIntent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        startService(activeIntent);
                    }
                }
                Intent intent = new Intent(mContext, SmtServService.class);
                intent.setAction(mContext.getPackageName() + ".action.check_back_up_app");
                AppStateHelper.startService(mContext, intent);
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The intent that launched the activity is handled one second later on the
                        // main looper, by the same code that onNewIntent uses.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleExternalIntent(getIntent());
                            }
                        }, 1000);

                    }
                });
                ThreadUtil.runSerial(new Runnable() {
                    @Override
                    public void run() {
                        createShortcuts(MainActivity.this.mContext);
                    }
                });
                if (GlobalConfigStore.isIconStatEnabled() && PlatformCheck.isEnabled()) {
                    Intent intents =
                            MainActivity.this.mContext.getPackageManager().
                                    getLaunchIntentForPackage(MainActivity.this.mContext.getPackageName());
                    if (intents != null) {
                        ComponentName componentName = intents.getComponent();
                        if (componentName != null) {
                            String className = componentName.getClassName();
                            LogUtil.d(TAG, "onCreate: className=" + className);
                            String btnName = "";
                            int hookType = 0;
                            // The launcher alias used to start the app picks the event: 4 for the
                            // first two, 5 and 6 for the others. Any other class gives 0 and
                            // reports nothing.
                            switch (className) {
                                case "com.galtenor.kxqp.ui.HelloActivity":
                                case "com.galtenor.kxqp.ui.Launcher2Activity":
                                    btnName = "哎呦多开图标人数";
                                    hookType = 4;
                                    break;
                                case "com.galtenor.kxqp.ui.LauncherCalculator":
                                    btnName = "计算机图标人数";
                                    hookType = 5;
                                    break;
                                case "com.galtenor.kxqp.ui.Launcher_SubChId_24":
                                    btnName = "770新图标人数";
                                    hookType = 6;
                                    break;
                                default:
                                    break;
                            }
                            if (hookType != 0) {
                                EventTracker.getInstance().newEvent()
                                        .setName(btnName)
                                        .setCategory(118000)
                                        .setValue(hookType)
                                        .build().reportNow(MainActivity.this.mContext);
                            }
                        }
                    }
                }
                return false;
            }
        });

        handler.removeMessages(MSG_FIX_JAVA_CPU_INFO);
        // Crash-record cleanup runs 30 s after start-up.
        handler.sendEmptyMessageDelayed(MSG_FIX_JAVA_CPU_INFO, 30000);

        hookHelper.onCreate();

        // The finish receiver is registered before the DRM check starts, so a finish broadcast
        // sent during that check is received.
        mHuaweiDrm = AppJoint.service(HuaweiDrmService.class);
        LogUtil.d(TAG, "onCreate: iHuaweiDrm = " + mHuaweiDrm);
        if (mHuaweiDrm != null) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(getPackageName() + ".action.finish.activity");
            registerReceiver(finishReceiver, mIntentFilter);
            mHuaweiDrm.checkDrm(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Pending handler work is removed here, so delayed messages such as MSG_FINISH_ACTIVITY or
        // the start-up polls never run against a destroyed activity. Tasks already on worker
        // threads keep running.
        super.onDestroy();
        if (mHuaweiDrm != null) {
            unregisterReceiver(finishReceiver);
        }
        LogUtil.d(TAG, String.format("finish MainActivity/onDestroy:" +
                "thread(%s)", Thread.currentThread().getName()));

        hookHelper.onDestroy();

        active = false;
        if (handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        ApkUpdateChecker.getInstance(mContext).dismissDialog();
        ViewRepository.getInstance(mContext).destroyView("ly_mainactivity");
        LogUtil.d(TAG, "onDestroy: mainActivity finsih");
        mContext.sendBroadcast(new Intent(mContext.getPackageName()+".action.mainactivity.finish"));

        // A stored status of 2 becomes 3 when the user is no longer a VIP. onStop moves 0 to 1, so
        // the stored value only moves forward.
        if (AppHelper.isVipTrackingEnabled(mContext)) {
            int vipStatus = PrefsHelper.getInt(mContext,"v_p_temp","vip_status",0);
            // 是VIP并且记录上次VIP，表明这次的VIP是收费的VIP，改为不是第一次进入的VIP
            if (!VipManager.isVip(mContext) && vipStatus == 2) {
                PrefsHelper.putInt(mContext,"v_p_temp","vip_status",3);
            }
            LogUtil.d(TAG, "onStop: checkIsFirstEnterInDueFreePay "
                    + PrefsHelper.getInt(mContext,"v_p_temp","vip_status",0));
        }

        unbindSmtService();
        ThreadUtil.cancelByTag(TAG);
        // Shut down before the shared preferences are flushed. waitForSharedPrefs runs last so
        // that apply() calls made during teardown reach disk.
        ThreadUtil.shutdown();
        AppHelper.releaseResources(getApplicationContext());
        waitForSharedPrefs();

        // The account-switch flag is static and set in the provider; it is cleared when the main
        // screen goes away.
        if (MultiContentProvider.needSwitchAccount) {
            MultiContentProvider.needSwitchAccount = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //处理管理模式下，按返回键，退出管理模式
        if ( KeyEvent.KEYCODE_BACK == keyCode){
            // In delete mode the back key only sends the exit-delete broadcast and returns true,
            // so default back handling does not run for this key press.
            if (deleteMode){
                Intent intent = new Intent(getPackageName() + ".action.dele");
                sendBroadcast(intent);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent: " + ((intent != null) ? intent.getStringExtra("from") : null));
        // Deletes the tmp file one second later without binding; a newer intent replaces a delete
        // that is still pending.
        handler.removeMessages(MSG_DELETE_LB_TMP_WITHOUT_BIND);
        Message m = handler.obtainMessage(MSG_DELETE_LB_TMP_WITHOUT_BIND);
        m.arg1 = 1;
        handler.sendMessageDelayed(m, 1000);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The new intent is passed in directly, because getIntent would still return the
                // launch intent. It reaches the UI thread through a background hop.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleExternalIntent(intent);
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        // ActivityStateHelper and ActionManager are told about the pause, mirroring the calls in
        // onResume.
        ActivityStateHelper.onPause(this, 1);
        ActionManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results are forwarded to every top-level fragment on the UI thread. Only request
                // codes 2 and 3 also refresh the badges and run PermissionResultHandler.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments == null) {
                    return;
                }
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
                if (requestCode != 2
                        && requestCode != 3) {
                    return;
                }
                BadgeRepository badgeRepository = BadgeRepository.getInstance(mContext);
                badgeRepository.refresh();
                PermissionResultHandler.onResult(mContext, permissions, grantResults, requestCode);
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        ActivityStateHelper.onResume(1);
        ActionManager.onResume(this);
        // 试用到期检查（FreeTrialUtil 每30分钟最多向服务器查一次）
        FreeTrialService.getInstance().checkFreeTimeout(mContext);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Sends the VIP type to the statistics proxy, but only when a uid is known.
                VersionManager vipInfo = VersionManager.getInstance();
                vipInfo.init(mContext);
                String uid = vipInfo.getUid();
                if(!TextUtils.isEmpty(uid)){
                    StatisticsProxy proxy = StatisticsProxy.create(mContext.getApplicationContext(),
                            "com.galtenor.staticslio.StatisticsManager");
                    if (proxy != null) {
                        proxy.setProperty("vipType", Integer.valueOf(VipManager.getVipType(mContext)));
                    }
                }
            }
        });

        // Runs on a background thread after two hops on every resume. It clears the back-home
        // flag, runs the private-mode check, rebuilds MainFragment if the main version changed,
        // queues the VM load if needed, starts the periodic LBService query, and queues the
        // free-trial check.
        final Runnable runner = new Runnable() {
            @Override
            public void run() {
                LauncherNotificationHelper.setAlreadyBackHome(MainActivity.this.mContext, false);
                if (lastApkVer == 0) {
                    lastApkVer = GlobalConfigStore.getMainVersion(mContext);
                }

                initPrivateState();
                LogUtil.d(TAG, "run: switchAccount=" + ConfigManager.getInstance().getValue(userinfo, "SWITCH_ACCOUNT"));
                int currentApkVer = GlobalConfigStore.getMainVersion(mContext);
                boolean apkUpdate = lastApkVer != currentApkVer;
                // A new fragment keeps the old one's iconHidden value. The replace is posted to
                // the main looper because this code runs on a background thread.
                if (apkUpdate) {
                    lastApkVer = GlobalConfigStore.getMainVersion(mContext);
                    boolean iconIsHide = false;
                    if (mainFragment != null){
                        iconIsHide  = mainFragment.iconHidden;
                    }
                    mainFragment = new MainFragment();
                    if (mainFragment != null){
                        mainFragment.iconHidden = iconIsHide;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG,"isInstanceStateSaved: "+instanceStateSaved);
                            try {
                                getSupportFragmentManager().beginTransaction().
                                        replace(AppResources.IdRes.mainactivity, mainFragment).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                boolean vmInitFlag = AppHelper.isVmInitialized();
                // vmInitPending stops repeated resumes from queuing a second load while the first
                // has not finished.
                if (!vmInitFlag && !vmInitPending) {
                    vmInitPending = true;
                    handler.removeMessages(MSG_LOAD_NDK_PLUGIN);
                    handler.sendEmptyMessageDelayed(MSG_LOAD_NDK_PLUGIN, 10);
                }
                if (hasResumed) {
                    // A missing "querydl_qtime" defaults to now, so no query starts. For example,
                    // on a later resume with the last query 20 minutes ago, 20 min ≥ 15 min starts
                    // LBService.
                    final long last_query_time = mPlayTime.getLong("querydl_qtime", System.currentTimeMillis());
                    if (Math.abs(System.currentTimeMillis() - last_query_time) >= 15 * 60 * 1000) {
                        try {
                            Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                            intent.setPackage(mContext.getPackageName());
                            intent.setComponent(new ComponentName(mContext.getPackageName(), "com.android.ggapsvc.LBService"));
                            startService(intent);
                        } catch (Exception e) {
                        }
                    }
                }
                // Set after the check, so the first resume never starts the query.
                hasResumed = true;

                handler.removeMessages(MSG_CHECK_FREE_TRIAL);
                handler.sendEmptyMessageDelayed(MSG_CHECK_FREE_TRIAL, 500);
                afterResumeTasks();
            }
        };
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(runner);
            }
        });
        NoAdVipUpgradeUtil.getInstance().onResume(getApplicationContext());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d(TAG, String.format("MainActivity/onSaveInstanceState:thread(%s)",
                Thread.currentThread().getName()));
        // Checked by onConfigurationChanged so that it commits no fragment transaction after this
        // point.
        instanceStateSaved = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on a background thread after two hops. A stored status of 0 becomes 1 while the
        // user is a VIP.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AppHelper.handleMainStop(mContext);

                if (AppHelper.isVipTrackingEnabled(mContext)) {
                    int vipStatus = PrefsHelper.getInt(mContext,"v_p_temp","vip_status",0);
                    if (VipManager.isVip(mContext) && vipStatus == 0) {
                        //是VIP,并且是第一次进入，就改为收费的VIP
                        PrefsHelper.putInt(mContext,"v_p_temp","vip_status",1);
                    }
                    LogUtil.d(TAG, "onStop: checkIsFirstEnterInDueFreePay "
                            + PrefsHelper.getInt(mContext,"v_p_temp","vip_status",0));
                }
            }
        };
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(runnable);
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (focusListener != null) {
            focusListener.onFocusChanged();
        }
        // Every focus change adds another one-shot idle handler, so loadPluginsAndPay can run many
        // times; the class check inside it decides whether anything is loaded.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        loadPluginsAndPay();
                    }
                });
                return false;
            }
        });
    }




    @Override
    public void setTheme(int baseResId) {
        // Every theme request, including those made during activity creation, goes through the
        // model check in applyTheme.
        applyTheme(baseResId);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button's tag must be an Integer; any other tag, or none, throws when cast here.
        // MainFragment is notified only when the switch is turned on.
        LogUtil.d(TAG, "onCheckedChanged: type=" + (int) buttonView.getTag() + ",isChecked=" + isChecked);
        if (isChecked && mainFragment!=null){
            mainFragment.onSwitchChecked();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {

            super.onConfigurationChanged(newConfig);
            View otherFragmentView = findViewById(AppResources.IdRes.other_page);
            View mainView = findViewById(AppResources.IdRes.mainactivity);
            // Mode 1 gives the main page the full width and hides other_page. Mode 2 splits the
            // screen: MainFragment gets getMainPageWidth and other_page gets the rest. For
            // example, a 2400-pixel screen with a left width of 960 gives other_page 1440. Any
            // other mode changes nothing.
            int visibleType = SplitScreenHelper.getDisplayMode(newConfig);
            switch (visibleType){
                case 1: {
                    ViewGroup.LayoutParams mainViewLayoutParams = null;
                    if (mainView!=null){
                        mainViewLayoutParams = mainView.getLayoutParams();
                    }
                    if (mainViewLayoutParams!=null){
                        mainViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mainView.setLayoutParams(mainViewLayoutParams);
                    }

                    if (mainFragment!=null){
                        mainFragment.layoutController.setSplitMode(false);
                    }
                    //other_page全屏模式下不显示
                    ViewStyleUtil.setVisibility(otherFragmentView, View.GONE);
                }
                    break;
                case 2:
                    // After state has been saved, the whole split-screen setup is skipped, because
                    // committing the other_page transaction then would throw.
                    if (!instanceStateSaved) {
                        if (mainFragment != null) {
                            mainFragment.layoutController.setSplitMode(true);
                        }
                        // getOtherFragment returns the same UserCenterFragment each time, so
                        // switching back into split mode shows the existing instance again.
                        getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.other_page, getOtherFragment()).commit();

                        //other_page 显示
                        ViewStyleUtil.setVisibility(otherFragmentView, View.VISIBLE);

                        int left = SplitScreenHelper.getMainPageWidth(mContext);
                        ViewGroup.LayoutParams mainViewLayoutParams = null;
                        if (mainView != null) {
                            mainViewLayoutParams = mainView.getLayoutParams();
                        }
                        if (mainViewLayoutParams != null) {
                            mainViewLayoutParams.width = left;
                            mainView.setLayoutParams(mainViewLayoutParams);
                        }
                        ViewGroup.LayoutParams otherFragmentViewLayoutParams = null;
                        if (otherFragmentView != null) {
                            otherFragmentViewLayoutParams = otherFragmentView.getLayoutParams();
                        }
                        if (otherFragmentViewLayoutParams != null) {
                            otherFragmentViewLayoutParams.width = NotchHelper.getScreenWidth(mContext) - left;
                            otherFragmentView.setLayoutParams(otherFragmentViewLayoutParams);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
