package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.ui.banner.SplashAdManager;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.ThreadUtil;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

    private String packageName;

    public boolean isPrivate;

    Handler mHandler;
    private boolean mDestroyed;

    protected Context mContext;
    private SplashAdManager adManagerOfApp;

    public int splashPostion;
    public String mStartPath;
    public boolean onAdLoaded;
    public boolean onPause;
    private boolean isCodeStartSplash;
    private boolean preStartOver;
    private boolean adDismiss;
    private boolean fromShortCut;
    private ConfigStore statistics;
    private long onAdLoadedTime;

    public interface ActionCallback {
        void onAction();
    }

    /**
     * item的数据类型，将不同的数据类型关联到不同的holder.
     */
    private class ActivityViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
        TextView nameText;
        int position;
    }

    /**
     * item的数据类型，将不同的数据类型关联到不同的holder.
     */
    private class DataMoveHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView deleteView;
        TextView label;
    }
    class ListItemHolder {
        LinearLayout container;
        PreviewImageView preview;
        TextView title;

        private ListItemHolder() {
        }
    }
    private class GridItemHolder {
        RelativeLayout root;
        FrameLayout frame;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView moreIcon;
        TextView label;
        ImageView actionIcon;
        ImageView statusIcon;
    }
    private class DownloadingHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
        ImageView cornerIcon;
        TextView nameText;
        CircleProgressView progressView;
        GifView gifView;
    }

    private class AddHolder {
        RelativeLayout root;
        ImageView icon;
        TextView title;
    }


    private class  AdIconHolder {
        LinearLayout container;
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView deleteView;
        TextView label;
        ImageView cornerIcon;
        ImageView stateIcon;
        ImageView overlayIcon;
        ImageView arrowIcon;
        ImageView arrowIcon2;
        ImageView arrowView;
        boolean selected;
    }
    class ProgressHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView advDownloadImage;
        ImageView cornerView;
        CircleProgressView progressView;
        TextView label;
        ImageView advHintImage;
        GifView gifView;
        int position;

        private ProgressHolder() {
        }
    }
    public void stopRecAnim() {
        // Dropping any queued message 3 first leaves at most one in the queue.
        mHandler.removeMessages(3);
        Message msg = mHandler.obtainMessage(3);
        Bundle b = new Bundle();
        b.putInt("arg1", 0);
        // arg2 is 1 only when the adapter is destroyed and AppHelper reports enabled; arg1 is
        // always 0.
        b.putInt("arg2", (mDestroyed && AppHelper.isEnabled())?1:0);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    public class SplashAdCallback extends AvdSplashCallBackImp implements SplashAdManager.OpenAppCallback{

        public SplashAdManager.SplashViews dialogHolder;
        public View splashView;
        public GaltenorAppInfo appInfo;
        public boolean firstClick;
        public long lastClickTime;
        public SplashAvd splashAd;
        public boolean clickedOnce = false;

        /**
         * These flags live on the adapter, not the callback, so creating a new callback also
         * resets the state seen by any earlier one.
         */
        public SplashAdCallback() {
            onPause = false;
            onAdLoaded = false;
            adDismiss = false;
        }

        private void logSplashError(Avds_TongjiData tongjiData, String msg, int code) {
            Log.e("AppShortcutGridAdapter", "splashAdError: " + tongjiData + ", " + msg + ", " + code);
            // When handleAdError finds the context gone, no events are reported.
            boolean loadFinish = handleAdError(msg + "_" + code);
            if (loadFinish) return;

            if (tongjiData != null) {
                Log.e("AppShortcutGridAdapter", "splashError: ad plat = " + tongjiData.supplier);
                // Only positions 2 and 3 report events: every error is marked failed, and code
                // 1000 is also marked rejected.
                if (splashPostion == 2) {
                    EventTracker.getInstance().newBuilder().setCode(163)
                            .setSupplier(tongjiData.supplier)
                            .setPosition(2)
                            .markFailed().report(mContext);
                    if (code != 1000) return;
                    EventTracker.getInstance().newBuilder().setCode(163)
                            .setSupplier(tongjiData.supplier)
                            .setPosition(2)
                            .markRejected().report(mContext);
                } else if (splashPostion == 3) {
                    EventTracker.getInstance().newBuilder().setCode(163)
                            .setSupplier(tongjiData.supplier)
                            .setPosition(3)
                            .markFailed().report(mContext);
                    if (code != 1000) return;
                    EventTracker.getInstance().newBuilder().setCode(163)
                            .setSupplier(tongjiData.supplier)
                            .setPosition(3)
                            .markRejected().report(mContext);
                }
            }
        }

        private boolean handleAdError(String msg) {
            if (mHandler != null) {
                LogUtil.d("AppShortcutGridAdapter", "onAdError remove cancel ad and start app");
                // Removing message 12 on error keeps that pending message from also firing after
                // the error is handled.
                mHandler.removeMessages(12);
            }
            if (mContext == null) {
                return true;
            }
            Log.e("AppShortcutGridAdapter", "errorMessage:" + msg + ", isCodeStartSplash = " + isCodeStartSplash);
            // After an error the app opens 200 ms later, except when isCodeStartSplash is set.
            if (dialogHolder != null && !isCodeStartSplash) {
                dialogHolder.setAppInfo(appInfo);
                dialogHolder.openAppDelayed(200L);
            }
            return false;
        }

        private boolean handleAdLoaded() {
            onAdLoaded = true;
            onAdLoadedTime = System.currentTimeMillis();
            if (mHandler != null) {
                LogUtil.d("AppShortcutGridAdapter", "onAdLoad remove cancel ad and start app " + onAdLoadedTime);
                // Removed on load as well, so the pending message 12 does not fire after a
                // successful load.
                mHandler.removeMessages(12);
            }
            if (mContext == null) {
                return true;
            }
            if (splashAd != null) {
                LogUtil.i("AppShortcutGridAdapter", "splash ad source:" + splashAd.getAd_source());
            }
            clickedOnce = false;
            if (dialogHolder != null) {
                if (splashAd != null) {
                    // adSource keeps its earlier value when splashAd is null, and that value
                    // decides the check below.
                    dialogHolder.adSource = splashAd.getAd_source();
                }
                dialogHolder.setAppInfo(appInfo);
                // Only ad source 50 schedules the app to open after 4000 ms here; other sources
                // get no timed open from this method.
                if (dialogHolder.adSource == 50) {
                    dialogHolder.openAppDelayed(4000L);
                }
            }
            if (adManagerOfApp != null) {
                adManagerOfApp.setAdLoaded(true);
            }
            String pref = InitFactory.getPref("sl", splashPostion);
            SharedPreferences adSwitcher = mContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            // A successful load resets the failure count and stores the load time, under a key
            // prefix that InitFactory.getPref derives from this position.
            adSwitcher.edit().putInt(pref + "failedcount", 0).apply();
            adSwitcher.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();
            SharedPreferences adSwitcherTime = mContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            // Position 2 writes "icon_lasttime"; every other position writes "shortcut_lasttime".
            // The combined key below is written for all positions.
            adSwitcherTime.edit().putLong((splashPostion == 2 ? "icon_" : "shortcut_") + "lasttime", now).apply();
            adSwitcherTime.edit().putLong("shortcut_splash_lasttime", now).apply();
            return false;
        }

        private boolean handleAdClick() {
            if (mContext == null) {
                return true;
            }
            // A click counts as the first one only if more than 1000 ms passed since the previous
            // click and none was counted since the last ad load, which resets clickedOnce.
            if (System.currentTimeMillis() - lastClickTime > 1000L && !clickedOnce) {
                firstClick = true;
                clickedOnce = true;
            }
            if (dialogHolder != null && dialogHolder.fullDialog != null) {
                LogUtil.d("AppShortcutGridAdapter", "handleClickForSplash: dialogHolder.fullDialog dismiss");
                dialogHolder.fullDialog.dismiss();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 延时100ms后,如果仍处于pause状态,标记隐藏倒计时
                        if (dialogHolder != null && onPause) {
                            dialogHolder.hideCountdown = true;
                        }
                    }
                }, 100L);
            }
            // Updated on every click, counted or not, so rapid repeated clicks keep restarting the
            // 1000 ms window.
            lastClickTime = System.currentTimeMillis();
            return false;
        }

        /**
         * Synchronized, and pendingOpen is cleared before the launch, so when the dismiss callback
         * and a delayed open both arrive, the app starts at most once each time pendingOpen is
         * set.
         */
        @Override
        public synchronized void onAppOpen() {
            if (dialogHolder != null && dialogHolder.pendingOpen) {
                dialogHolder.pendingOpen = false;
                firstClick = false;
                if (dialogHolder != null) {
                    LogUtil.d("AppShortcutGridAdapter", "endExec fullDialog = " + dialogHolder.fullDialog);
                    if (dialogHolder.fullDialog != null) {
                        // Guarded so an exception from the dialog does not stop the launch below.
                        try {
                            if (dialogHolder.fullDialog.isShowing()) {
                                LogUtil.d("AppShortcutGridAdapter", "endExec: dialogHolder.fullDialog dismiss");
                                dialogHolder.fullDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtil.d("AppShortcutGridAdapter", "startApp: ZMKJTEST4444");
                    startGameNew(dialogHolder.appInfo, splashView);
                }
            }
        }

        @Override
        public void onAdDismissed() {
            LogUtil.d("AppShortcutGridAdapter", "onAdDissmissed");
            adDismiss = true;
            if (mContext == null) {
                return;
            }
            // For a splash started from code, dismissal closes the dialog but opens the app only
            // once preStartOver is set; otherwise it goes straight to onAppOpen.
            if (isCodeStartSplash) {
                if (dialogHolder != null && dialogHolder.fullDialog != null && dialogHolder.fullDialog.isShowing()) {
                    LogUtil.d("AppShortcutGridAdapter", "onAdDismissed: dialogHolder.fullDialog dismiss");
                    dialogHolder.fullDialog.dismiss();
                }
                if (!preStartOver) return;
            }
            onAppOpen();
        }
    }

    /**
     * 根据传的类型,选用相应的操作函数
     *
     * @param appInfo      应用信息
     * @param fromShortCut 是否从快捷方式启动
     */
    public void startApp(final GaltenorAppInfo appInfo, boolean fromShortCut) {
        LogUtil.d("AppShortcutGridAdapter", "startApp: fromShortCut = " + fromShortCut + ", " + Thread.currentThread().getName());
        // A null app info or context ends the call before fromShortCut is stored.
        if (appInfo == null || mContext == null) {
            return;
        }
        // Kept on the adapter, so the latest call's value is what startGame later logs.
        this.fromShortCut = fromShortCut;
        int dstatus = appInfo.getDownloadStatus();
        LogUtil.d("AppShortcutGridAdapter", Thread.currentThread().getName() + ", startApp app path:" + appInfo.getPath()
                + ", appInfo.gameType = " + appInfo.getGameType() + ", getPlayTime = " + appInfo.getPlayTime() + ", dstatus = " + dstatus);
        if (appInfo.getGameType() == null) {
            return;
        }
        // getGameType must be numeric, or NumberFormatException escapes this method; types other
        // than 1, 2, 3 and 5 do nothing.
        switch (Integer.parseInt(appInfo.getGameType())) {
            case 1:
                handleStartAppSwitch1(appInfo, dstatus);
                break;
            case 2:
                handleStartAppSwitch2(appInfo);
                break;
            case 3:
                handleStartAppSwitch3(appInfo, dstatus);
                break;
            case 5:
                handleStartAppSwitch5(appInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Always launches with isPlat true. The work goes to a background thread and then to
     * ThreadUtil.post; the context and activity state are checked only when the final runnable
     * runs, since the activity may finish in between. Launch exceptions are caught and printed.
     */
    public void startGame(final GaltenorAppInfo appInfo) {
        LogUtil.d("AppShortcutGridAdapter", "startGame: " + Thread.currentThread().getName() + ", " + appInfo);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    Log.e("AppShortcutGridAdapter", "context is null");
                    return;
                }
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isFinishing()) {
                        Log.e("AppShortcutGridAdapter", "activity has finished");
                        return;
                    }
                }
                try {
                    startGame(appInfo, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.post(runnable);
            }
        });
    }

    /**
     * Apps flagged both isArm64 and isRalArm64 go through startGame64, apps flagged only isArm64
     * start through PlatSdk, and the rest depend on isPlat. The app lock is skipped when isPrivate
     * is set.
     */
    public void startGame(final GaltenorAppInfo appInfo, boolean isPlat) {
        LogUtil.d("AppShortcutGridAdapter", "startGame " + appInfo
                + ", mCtx = " + mContext + ", " + Thread.currentThread().getName());
        if (mContext == null) {
            return;
        }
        PlatSdk platform = PlatSdk.getInstance();
        VersionManager manager = VersionManager.getInstance();
        LogUtil.d("AppShortcutGridAdapter", "startGame: " + appInfo.isRalArm64() + ", " + appInfo.isArm64() + ", " + isPlat);
        if (appInfo.isArm64() && appInfo.isRalArm64()) {
            boolean needLock = AppInstallChecker.getInstance().isAppLocked(mContext, appInfo);
            if (!needLock || isPrivate) {
                startGame64(appInfo);
            } else {
                startLockAppActivity(mContext, appInfo);
            }
            // This path returns before launch counting and play-time recording, and leaves
            // mStartPath unchanged.
            return;
        }
        if (appInfo.isArm64()) {
            boolean needLock = AppInstallChecker.getInstance().isAppLocked(mContext, appInfo);
            if (!needLock || isPrivate) {
                boolean runCondition = AppHelper.checkPath(appInfo.getPath());
                // Launch needs AppHelper ready and checkPath false; otherwise the start is retried
                // through message 7 after 2500 ms.
                if (AppHelper.isReady() && !runCondition) {
                    if (manager.needsInstall(packageName, -1, 0, appInfo.isArm64())) {
                        manager.install(packageName, appInfo.isArm64());
                    }
                    GameInfo info = manager.getGameInfo(appInfo.getAppPackageName());
                    platform.startApp(mContext, info.path, appInfo.getAppPackageName());
                } else {
                    // 条件不满足时延迟启动
                    mHandler.removeMessages(7);
                    Message stMsg = mHandler.obtainMessage(7);
                    stMsg.obj = appInfo;
                    mHandler.sendMessageDelayed(stMsg, 2500L);
                }
            } else {
                startLockAppActivity(mContext, appInfo);
            }
            return;
        }
        if (isPlat) {
            boolean runCondition = AppHelper.checkPath(appInfo.getPath());
            if (!AppHelper.isReady() || runCondition) {
                // Same retry as the arm64 path: any older message 7 is dropped so only one retry
                // waits.
                mHandler.removeMessages(7);
                Message startMessage = mHandler.obtainMessage(7);
                startMessage.obj = appInfo;
                mHandler.sendMessageDelayed(startMessage, 2500L);
            } else {
                LogUtil.d("AppShortcutGridAdapter", "running = " + PlatSdk.getInstance().isAppRunning(mContext, appInfo.getAppPackageName()) + ", fromShortCut = " + fromShortCut);
                // Runs before the lock check, so it also runs when the lock screen is shown; the
                // non-plat path calls it only when unlocked.
                preHandleWx(appInfo);
                boolean needLock = AppInstallChecker.getInstance().isAppLocked(mContext, appInfo);
                if (!needLock || isPrivate) {
                    LogUtil.d("AppShortcutGridAdapter", "startGame: 55555555555555");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("AppShortcutGridAdapter", "startGame: 6666666");
                            showGmsDialog(mContext, appInfo);
                        }
                    });
                } else {
                    startLockAppActivity(mContext, appInfo);
                }

                // Counting applies only when getAdt is "0": slot 1 of the game's count rises by
                // one, using a freshly initialized store from ServiceFactory when statistics is
                // unset.
                if ("0".equals(appInfo.getAdt())) {
                    if (statistics != null) {
                        statistics.setCount(appInfo.getGameId(), 1, statistics.getCount(appInfo.getGameId(), 1) + 1);
                    } else {
                        ConfigStore store = ServiceFactory.getStatistics();
                        store.init(mContext);
                        store.setCount(appInfo.getGameId(), 1, store.getCount(appInfo.getGameId(), 1) + 1);
                    }
                    SharedPreferences similar = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                    // A nonzero "_dtime" entry is removed once and the list is redrawn on the UI
                    // thread; with no entry nothing is refreshed.
                    if (similar.getLong(appInfo.getAppPackageName() + "_dtime", 0) != 0) {
                        similar.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
                        Runnable updateTimeRun = new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        };
                        ThreadUtil.runOnUiThread(updateTimeRun);
                    }
                }
            }
        } else {
            boolean needLock = AppInstallChecker.getInstance().isAppLocked(mContext, appInfo);
            if (!needLock || isPrivate) {
                preHandleWx(appInfo);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGmsDialog(mContext, appInfo);
                    }
                });
            } else {
                startLockAppActivity(mContext, appInfo);
            }

            if ("0".equals(appInfo.getAdt())) {
                if (statistics != null) {
                    statistics.setCount(appInfo.getGameId(), 1, statistics.getCount(appInfo.getGameId(), 1) + 1);
                } else {
                    ConfigStore store = ServiceFactory.getStatistics();
                    store.init(mContext);
                    store.setCount(appInfo.getGameId(), 1, store.getCount(appInfo.getGameId(), 1) + 1);
                }
                SharedPreferences similar = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                if (similar.getLong(appInfo.getAppPackageName() + "_dtime", 0) != 0) {
                    similar.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
                    Runnable updateTimeRun = new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    };
                    ThreadUtil.runOnUiThread(updateTimeRun);
                }
            }
        }

        // Reached by both non-arm64 paths whether the app was launched, locked or deferred for
        // retry.
        mStartPath = appInfo.getPath();
        // Play-time bookkeeping runs only for a positive getPlayTime.
        if (appInfo.getPlayTime() > 0) {
            SharedPreferences similar = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            String pkgs = similar.getString("pkgs", "");
            int have = 0;
            if (pkgs.length() > 0) {
                String[] pkgList = pkgs.split(";");
                if (pkgList != null) {
                    for (int i = 0; i < pkgList.length; i++) {
                        // Matching is by substring, so a stored entry that contains this package
                        // name counts as already recorded and nothing is appended.
                        if (pkgList[i].length() > 0 && pkgList[i].contains(appInfo.getAppPackageName())) {
                            have = 1;
                            break;
                        }
                    }
                }
                // The separator is added only when the list already has entries and this package
                // is new: "a.b" plus "c.d" gives "a.b;c.d", while an empty list gives just "c.d".
                if (have == 0) {
                    pkgs = pkgs + ";";
                }
            }
            if (have == 0) {
                pkgs = pkgs + appInfo.getAppPackageName();
                similar.edit().putString("pkgs", pkgs).apply();
            }
            // Zero means no first-launch time yet, so the time is written once and later launches
            // keep it.
            if (similar.getLong(appInfo.getAppPackageName(), 0) == 0) {
                similar.edit().putLong(appInfo.getAppPackageName(), System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * A finished download (status 1) of an arm64 app launches directly as type 2; anything else
     * first installs for the app's user if needed and is sent as type 4.
     */
    public void startGame64(GaltenorAppInfo appInfo) {
        boolean isDone = appInfo.getDownloadStatus() == 1;
        LogUtil.d("AppShortcutGridAdapter", "startGame64: isDone=" + isDone + ", " + appInfo.getDownloadStatus());
        if (appInfo.isArm64() && isDone) {
            startGame64(appInfo, false);
        } else {
            VersionManager manager = VersionManager.getInstance();
            if (manager.needsInstallForUser(appInfo.getAppPackageName(), -1, 0, appInfo.getUid())) {
                manager.installForUser(appInfo.getAppPackageName(), appInfo.getUid());
            }
            startGame64(appInfo, true);
        }
    }

    /**
     * 启动64位应用
     */
    public void startGame64(GaltenorAppInfo appInfo, boolean needInstall) {
        LogUtil.d("AppShortcutGridAdapter", "startGame64 install = " + needInstall);
        // Usage is recorded before the intent is sent, so it is kept even if startActivity throws.
        AddAppUseTimeUtil.setLaunchApp(appInfo.getAppPackageName(), appInfo.getUid());
        Intent intent = new Intent();
        // The launch targets an explicit activity in the package named by appending ".b64" to this
        // package name.
        ComponentName componentName = new ComponentName(mContext.getPackageName() +
                ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity");
        intent.setComponent(componentName);
        intent.setPackage(mContext.getPackageName() + ".b64");
        // NEW_TASK allows the start when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestType = needInstall ? 4 : 2;
        intent.putExtra("type", requestType);
        intent.putExtra("path", appInfo.getPath());
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("user", appInfo.getUid());
        mContext.startActivity(intent);
    }

    @Override
    public void uninstallApp(final GaltenorAppInfo appInfo) {
        // A new uninstaller is built for each call over the current app list.
        AppUninstaller uninstaller = new AppUninstaller();
        uninstaller.initWithLists(mContext, this, getAppInfoList(), null);
        uninstaller.deleteApp(appInfo);
    }
}
