package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.ui.BundleStringListener;
import com.galtenor.kxqp.ui.banner.SplashAdManager;
import com.galtenor.kxqp.ui.multiple.MultipleSelectHelper;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.LauncherNotificationHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.PermissionChecker;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.UpdateInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the grid adapter for platform shortcuts. It routes clicks on recommended slots, app
 * icons and previews to add, delete, update-check, install or launch flows.
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

    /**
     * This is static, so it is shared by every adapter instance. It is set true by any
     * recommended-slot or app-icon click that passes the first guard.
     */
    public static boolean isClicked = false;
    public static String sInstallPackageName;
    protected Context mContext;

    public SplashAdCallback splshCallback;
    private SplashAdManager adManagerOfApp;

    public boolean isPrivate;
    /**
     * 是否为删除状态
     */
    public boolean isDeleState;
    private boolean fromShortCut;

    private List mAppList;
    private String mPkgName;
    public List<GaltenorAppInfo> waitAppList;
    private ActionCallback mRecomViewClickCallback;
    private SharedPreferences spSetDele;
    public int splashPostion;
    Handler mHandler;
    private ConfigStore statistics;
    private DownloadProgressHelper mDownProgressDialogUtil;

    public interface ActionCallback{
        void onAction();
    }

    /**
     * This is static and indexed by grid position when a recommended slot is clicked. Removing an
     * entry shifts the later slots down by one.
     */
    public static List<GameInfo> recommNum;

    private class AddHolder{
        RelativeLayout root;
        ImageView icon;
        TextView title;
    }

    private class DownloadingHolder{
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        GifView gifView;
        ImageView cornerIcon;
        CircleProgressView progressView;
        ImageView badgeView;
        TextView nameText;
    }

    class ProgressHolder{
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        GifView gifView;
        ImageView cornerIcon;
        CircleProgressView progressView;
        TextView label;
        ImageView cornerView;
        ImageView advDownloadImage;
        ImageView advHintImage;
        int position;

        private ProgressHolder() {}
    }

    private class ActivityViewHolder{
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
        TextView nameText;
        int position;
    }

    private class FooterHolder{
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;
        ImageView cornerView;
        ImageView arrow;
        ImageView arrow2;
        ImageView badgeView;
    }

    private class AdIconHolder {
        RelativeLayout root;
        LinearLayout container;
        ImageView icon;
        TextView label;
        ImageView cornerIcon;
        ImageView arrowIcon;
        ImageView arrowIcon2;
        ImageView badge;
        ImageView deleteView;
        boolean selected;
        ImageView stateIcon;
        ImageView overlayIcon;
        ImageView arrowView;
    }

    private class GridItemHolder {
        RelativeLayout root;
        FrameLayout frame;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView statusIcon;
        TextView label;
        ImageView actionIcon;
        ImageView moreIcon;
    }

    private class DataMoveHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        TextView label;
        ImageView deleteView;
    }
    /**
     * This handles a click on a recommended slot. Steps 1 to 7 of event 114000 follow the path
     * taken, and step 12 marks a deletion. isMultiApk is 2 for a multiple-apk game and 1
     * otherwise, and uid is always sent as 0.
     */
    private void handleAddAppIconOnClick(ImageView addView, int position, ImageView addIcon,
            ImageView addLabel, View hideView, TextView tv,String pkgName){
        boolean multipleApkGame = AppHelper.isMultipleApk(mContext, pkgName);
        EventTracker.obtain().reset().setTitle("激活路径统计-推荐位1").setEventId(114000)
                .setStep(1)
                .setParams(ParamsBuilder.obtain()
                        .reset()
                        .put("pkg", pkgName)
                        .put("uid", 0)
                        .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                        .put("localVer", AppHelper.getLocalVersion(mContext,pkgName))
                        .put("isMultiApk", multipleApkGame ? 2 : 1)
                        .build()).report(mContext);
        // The slot view is hidden and step 1 is reported before the guard check. Both happen even
        // when the click is then ignored.
        addView.setVisibility(View.GONE);
        if (ActivityGuard.shouldIgnore(mContext))return;
        EventTracker.obtain().reset().setTitle("激活路径统计-推荐位2").setEventId(114000)
                .setStep(2)
                .setParams(ParamsBuilder.obtain().reset().put("pkg",pkgName).put("uid",0)
                        .put("localAbi",ActionManager.getLocalAbi(pkgName,mContext))
                        .put("localVer", AppHelper.getLocalVersion(mContext,pkgName))
                        .put("isMultiApk", multipleApkGame ? 2 : 1)
                        .build())
                .report(mContext);
        if(mRecomViewClickCallback!=null){
            mRecomViewClickCallback.onAction();
        }
        isClicked = true;
        if (mContext != null) {
            // This stores the click time in "isClickTime". The same write is made for app-icon
            // clicks.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("isClickTime", 0).edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.apply();
        }
        // A position past the end of recommNum only refreshes the grid. It is not treated as a
        // recommended app.
        if(position>=recommNum.size()){
            notifyDataSetChanged();
        }else{
            EventTracker.obtain().reset().setTitle("激活路径统计-推荐位3").setEventId(114000)
                    .setStep(3)
                    .setParams(ParamsBuilder.obtain()
                            .reset()
                            .put("pkg", pkgName)
                            .put("uid", 0)
                            .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                            .put("localVer", AppHelper.getLocalVersion(mContext, pkgName))
                            .put("isMultiApk", multipleApkGame ? 2 : 1)
                            .build()).report(mContext);
            if(isDeleState){
                // The "delepak" preference holds removed package names joined by colons, with no
                // leading colon on the first. For example, "" becomes "com.a", and a second
                // removal makes it "com.a:com.b".
                String ret = spSetDele.getString("delepak", "").length() == 0 ? "" : spSetDele.getString("delepak", "") + ":";
                spSetDele.edit().putString("delepak", ret + recommNum.get(position).packageName).apply();
                // The package name is stored before the entry is removed. After the removal,
                // get(position) would return the next recommended item.
                recommNum.remove(position);
                notifyData();

                EventTracker.obtain().reset().setTitle("激活路径统计-推荐位删除").setEventId(114000)
                        .setStep(12)
                        .setParams(ParamsBuilder.obtain()
                                .reset()
                                .put("pkg", pkgName)
                                .put("uid", 0)
                                .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                .put("localVer", AppHelper.getLocalVersion(mContext, pkgName))
                                .put("isMultiApk", multipleApkGame ? 2 : 1)
                                .build()).report(mContext);
            }else{
                EventTracker.obtain().reset().setTitle("激活路径统计-推荐位4").setEventId(114000)
                        .setStep(4)
                        .setParams(ParamsBuilder.obtain()
                                .reset()
                                .put("pkg", pkgName)
                                .put("uid", 0)
                                .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                .put("localVer", AppHelper.getLocalVersion(mContext, pkgName))
                                .put("isMultiApk", multipleApkGame ? 2 : 1)
                                .build()).report(mContext);
                EventReporter.report(mContext, "460", recommNum.get(position).packageName,
                        "app_a000", "1", "2", null);
                // The guard is checked a second time after the launch report. A click ignored here
                // has already sent step 4 and event 460.
                if (ActivityGuard.shouldIgnore(mContext))return;

                EventTracker.obtain().reset().setTitle("激活路径统计-推荐位5").setEventId(114000)
                        .setStep(5)
                        .setParams(ParamsBuilder.obtain()
                                .reset()
                                .put("pkg", pkgName)
                                .put("uid", 0)
                                .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                .put("localVer", AppHelper.getLocalVersion(mContext, pkgName))
                                .put("isMultiApk", multipleApkGame ? 2 : 1)
                                .build()).report(mContext);
                PackageInfo packageInfo = null;
                try {
                    packageInfo = mContext.getPackageManager().getPackageInfo(recommNum.get(position).packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // An installed package is handed to the fragment with type 2, but only when
                // mFragment is set. An uninstalled one gets the toast and the apk dialog instead.
                if (packageInfo != null) {
                    EventTracker.obtain().reset().setTitle("激活路径统计-推荐位6").setEventId(114000)
                            .setStep(6)
                            .setParams(ParamsBuilder.obtain()
                                    .reset()
                                    .put("pkg", pkgName)
                                    .put("uid", 0)
                                    .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                    .put("localVer", AppHelper.getLocalVersion(mContext, pkgName))
                                    .put("isMultiApk", multipleApkGame ? 2 : 1)
                                    .build()).report(mContext);
                    if(mFragment!=null){
                        ArrayList<String> list = new ArrayList<>();
                        EventTracker.obtain().reset().setTitle("激活路径统计-推荐位7").setEventId(114000)
                                .setStep(7)
                                .setParams(ParamsBuilder.obtain()
                                        .reset()
                                        .put("pkg", pkgName)
                                        .put("uid", 0)
                                        .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                        .put("localVer", AppHelper.getLocalVersion(mContext, pkgName))
                                        .put("isMultiApk", multipleApkGame ? 2 : 1)
                                        .build()).report(mContext);
                        list.add(recommNum.get(position).packageName);
                        mFragment.addApps(list, 2);
                    }
                } else {
                    int stringRes = AppResources.StringRes.uninstall;
                    // The toast is shown only for a positive resource id.
                    if (stringRes > 0) {
                        Toast.makeText(mContext, stringRes, Toast.LENGTH_SHORT).show();
                    }
                    // The helper is created on first use and reused by later dialogs from this
                    // adapter.
                    if (mDownProgressDialogUtil == null){
                        mDownProgressDialogUtil = new DownloadProgressHelper();
                    }
                    BundleStringListener.showCustomApkDialog(mContext, pkgName, mDownProgressDialogUtil);
                }
            }
        }
    }

    private void handleAppIconOnClick(final View view, LinearLayout linearLayout, final GaltenorAppInfo info,
            boolean preview, ImageView userView, ImageView frameBg, final int position){
        // The ActivityGuard check is skipped for a preview click and while waitAppList has
        // entries. Only a plain launch with nothing waiting can be ignored here.
        if(!preview && ((waitAppList == null) || (waitAppList.size() == 0))){
            if(ActivityGuard.shouldIgnore(mContext))return;
        }
        isClicked = true;
        if (mContext != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences("isClickTime", 0).edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.apply();
        }

        // In delete state a click never launches. Private apps are uninstalled, and non-private
        // apps are left as they are.
        if(isDeleState){
            if(isPrivate) {
                AppUninstaller uninstaller = new AppUninstaller();
                uninstaller.initWithLists(mContext, this, getAppInfoList(), null);
                uninstaller.deleteApp(info);
            }
            return;
        }
        if(!isPrivate) {
            // If check returns false, the launch stops here. The callback removes the app from the
            // list only when its result is true.
            if (!PermissionChecker.getInstance().check(mContext, info, new PermissionChecker.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        mAppList.remove(info);
                        notifyData();
                    }
                }
            })) {
                return;
            }
        }
        final MultipleSelectHelper manager = MultipleSelectHelper.getInstance();
        if(preview){
            manager.selecting = false;
            info.setPreToList(false);
            Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
            intent.putExtra("type", VersionManager.TYPE_START_APP);
            intent.putExtra("user", info.getUid());
            intent.putExtra("pkg", info.getAppPackageName());
            intent.putExtra("arm64", info.isArm64());
            mContext.sendBroadcast(intent);
            manager.playSelectAnimation(mContext, linearLayout, userView, frameBg);
            // Any pending message 9 is removed first, so repeated preview clicks leave a single
            // message due 500 ms after the last click.
            mHandler.removeMessages(9);
            Message message = mHandler.obtainMessage(9);
            mHandler.sendMessageDelayed(message, 500);
            return;
        }

        AddAppUseTimeUtil.markLaunchTime();
        LauncherNotificationHelper.setLauncherInfo(mContext, info.getAppPackageName(), info.getUid());
        LogUtil.d("AppShortcutGridAdapter", "onClick: gameType = " + info.getGameType());
        UpdateInfo updateInfo = ApkUpdateChecker.getInstance(mContext).getUpdateInfo();
        LogUtil.d("AppShortcutGridAdapter", "queueIdle: upl = " + updateInfo);
        ApkUpdateChecker queryUpdateUtil = ApkUpdateChecker.getInstance(mContext);
        if (updateInfo != null
            && queryUpdateUtil.isUpdateEnabled(mContext)
            && !TextUtils.isEmpty(updateInfo.getVersionName())
            && queryUpdateUtil.isNewVersion(updateInfo.getVersionName())
            && !queryUpdateUtil.isIgnored(mContext, updateInfo.getVersionCode())){
            queryUpdateUtil.setUpdateCallback(new ApkUpdateChecker.UpdateCallback() {
                @Override
                public void onAccept() {
                    if (mContext != null) {
                        ToastUtil.show(mContext,
                            mContext.getString(AppResources.StringRes.dialog_loading));
                    }
                }

                @Override
                public void onRefuse() {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            // The launch is posted and then queued for idle, so
                            // afterForCheckUpdate runs after the current message and once the
                            // queue goes idle.
                            ThreadUtil.postIdle(new Runnable() {
                                @Override
                                public void run() {
                                    afterForCheckUpdate(view,info,position);
                                }
                            });
                        }
                    });
                }
            });
            // The update info is cleared right after the dialog is shown. Only onRefuse continues
            // to afterForCheckUpdate. onAccept only shows a loading toast.
            queryUpdateUtil.showUpdateDialog(mContext, true);
            queryUpdateUtil.setUpdateInfo((UpdateInfo) null);
        }else{
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.postIdle(new Runnable() {
                        @Override
                        public void run() {
                            afterForCheckUpdate(view,info,position);
                        }
                    });
                }
            });
        }
    }

    /**
     * This starts the game only when cid is 0, status is 1 and the apk path names an existing
     * file. Every other combination does nothing.
     */
    private void handleStartAppSwitch1(GaltenorAppInfo info, int status){
        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch1: " + info.cid + ", " + status);
        if(info.cid==0) {
            switch (status){
                case 1:
                    if(info.getPath()!=null&&info.getPath().length()>0&&new File(info.getPath()).exists()){
                        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch1: startGame");
                        startGame(info);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * If no apk is at the VersionManager path, it is fetched on a new thread. Meanwhile the copy
     * installed on the device, if any, is launched. Failures from that launch are swallowed.
     */
    private void handleStartAppSwitch2(GaltenorAppInfo info){
        //对安装包进行检测
        String filePath = VersionManager.getInstance().getApkPath(info.getAppPackageName());
        if(new File(filePath).exists()){
            startGame(info);
        }else{
            final String pkgName = info.getAppPackageName();
            new Thread(){
                @Override
                public void run() {
                    AppHelper.getInstance().fetchApk(pkgName);
                }
            }.start();

            try {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(info.getAppPackageName());
                if (intent != null) {
                    mContext.startActivity(intent);
                    // When hosted by ShortCutActivity, the shortcut screen closes once the launch
                    // has been handed off.
                    if(mContext instanceof ShortCutActivity){
                        ((ShortCutActivity)mContext).finish();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void handleStartAppSwitch3(GaltenorAppInfo info, int status){
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //取消游戏通知栏
        notificationManager.cancel(Integer.parseInt(info.getGameId()));

        try {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(info.getAppPackageName());
            // The installed copy is launched only when a launch intent exists and either status is
            // 5 or the app is not force-updated. Otherwise the code falls into the install branch
            // below.
            if (intent != null && (status == 5 || !info.getForceUpdate())) {
                mContext.startActivity(intent);
                Activity activity = (Activity) mContext;
            } else {
                String filePath = VersionManager.getInstance().getApkPath(info.getAppPackageName());
                File file = new File(filePath);
                boolean isFileToInstall = file.exists();
                if (isFileToInstall) {
                    // This first tries the explicit package-installer activity. If that start
                    // throws, the same install intent is sent again without a class name, so the
                    // system picks the handler.
                    try {
                        Uri uri = Uri.fromFile(new File(info.getPath()));
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent2.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                        mContext.startActivity(intent2);
                    } catch (Exception e) {
                        Uri uri = Uri.fromFile(new File(info.getPath()));
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                        mContext.startActivity(intent2);
                    }

                    //更新游戏开始打开安装界面的数据
                    SharedPreferences time = mContext.getSharedPreferences("playTime", 0);
                    time.edit().putString("installing_pkg", info.getAppPackageName())
                    .putString("installing_gid", info.getGameId())
                    .putString("installing_path", info.getPath()).apply();
                    time.edit().putLong("installing_time", System.currentTimeMillis()).apply();

                    // This adds one to counter 3 for the game. It falls back to a freshly
                    // initialised ConfigStore when no statistics instance is held.
                    if (statistics != null) {
                        statistics.setCount(info.getGameId(), 3, statistics.getCount(info.getGameId(), 3) + 1);
                    } else {
                        ConfigStore store = ServiceFactory.getInstance();
                        store.init(mContext);
                        store.setCount(info.getGameId(), 3, store.getCount(info.getGameId(), 3) + 1);
                    }
                }
                // This is set whenever the install branch runs, even when no apk file exists and
                // no installer was opened.
                sInstallPackageName = info.getAppPackageName();
                if(mContext instanceof ShortCutActivity){
                    ((ShortCutActivity)mContext).finish();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * This starts the game, possibly after a splash ad. Launches from a shortcut and cached-VIP
     * users skip the ad. Otherwise the work is posted and then run on a background executor.
     */
    private void handleStartAppSwitch5(final GaltenorAppInfo info){
        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch5: " + Thread.currentThread().getName()
            +", appInfo is null = " + (info == null));
        if(mContext == null){
            return;
        }
        if(info == null){
            return;
        }
        final Context appContext = mContext.getApplicationContext();
        final Context context = mContext;
        if(fromShortCut){
            startGameNew(info, null);
            return;
        }
        boolean empty = TextUtils.isEmpty(info.getPath());
        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch5: empty = " + empty);
        if(empty) {
            // An empty path is filled from AppHelper's apk path for the package before deciding
            // whether the game can start.
            info.setPath(AppHelper.getInstance().getApkPath(info.getAppPackageName()));
            empty = TextUtils.isEmpty(info.getPath());
        }
        final boolean emptyPath = empty;
        final boolean isSuperVip = VipManager.isVipCached(appContext);
        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch5: isSuperVip = " + isSuperVip + ", empty = " + empty);
        if(isSuperVip){
            startGameNew(info, null);
            return;
        }

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                //不为空，才会启动游戏
                if (!emptyPath) {
                    adManagerOfApp = new SplashAdManager(context, splashPostion);
                    if (splshCallback != null && adManagerOfApp != null) {
                        splshCallback.adControls = adManagerOfApp.adControls;
                        splshCallback.appInfo = info;
                    }
                    mPkgName = info.getAppPackageName();
                    LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch5 splashPostion = " + splashPostion + ", mPkgName = " + mPkgName);
                    boolean networkConnected = PhoneInfoUser.isNetworkConnected(appContext);

                    // This runs later on a worker thread, so mContext is checked again instead of
                    // relying on the check at entry.
                    if(mContext == null){
                        LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: mContext is null");
                        return;
                    }
                    boolean isRunning = false;
                    // isRunning stays false unless the platform SDK is ready. The ad request then
                    // treats the app as not running.
                    if (AppHelper.isPlatSdkReady()) {
                        isRunning = PlatSdk.getInstance().isAppRunning(mPkgName);
                    }
                    // The per-package flag in "app_splash_sp_file" is set to 1 on the first launch
                    // through this path. It is read before the write, so isHasShown is false on
                    // that first launch.
                    boolean isHasShown = PrefsHelper.getInt(
                        appContext, "app_splash_sp_file",
                        mPkgName, 0) == 1;
                    if (!isHasShown) {
                        PrefsHelper.putInt(appContext,
                            "app_splash_sp_file",
                            mPkgName, 1);
                    }
                    LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: networkConnected:" + networkConnected + " isRunning:" + isRunning + " splashPosition:" + splashPostion);
                    // A splash ad is tried only when the network is up, a callback is set and
                    // splashPostion is 2. In every other case, including fetchSplashAd returning
                    // false, the game starts directly.
                    if (networkConnected && splshCallback != null && splashPostion == 2) {
                        final boolean finalIsRunning = isRunning;
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // adManagerOfApp is a field that a later launch may replace, so it
                                // is checked again once this runs on the main thread.
                                if(adManagerOfApp==null)return;
                                LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: fetSplashAd ");
                                boolean fetSplashAd = adManagerOfApp.fetchSplashAd(splshCallback,
                                    splshCallback, splashPostion, finalIsRunning);
                                LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: fetSplashAd = " + fetSplashAd);
                                if(!fetSplashAd){
                                    startGameNew(info, null);
                                }
                            }
                        });
                    } else {
                        startGameNew(info, null);
                    }
                }
            }
        };
        LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: 11111111");
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: 22222");
                ThreadUtil.execute(runnable);
            }
        });
    }

    /**
     * The stored value is a semicolon-separated list of package names, matched exactly. For
     * example, "com.a;com.b" with pkg "com.b" gives true. An empty stored value gives false.
     */
    private boolean isClickedActivityIcon(String pkg) {
        String str = PrefsHelper.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        LogUtil.d("AppShortcutGridAdapter", "activityNames = " + str + ", " + pkg);
        if ((str != null) && !TextUtils.isEmpty(str)) {
            String[] strArr = str.split(";");
            if (strArr != null) {
                for (String s : strArr) {
                    if (TextUtils.equals(pkg, s)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
