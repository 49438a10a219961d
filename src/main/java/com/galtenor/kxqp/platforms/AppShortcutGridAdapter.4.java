package com.galtenor.kxqp.platforms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.DownloadHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.PtLoader;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.ReportUtil;
import com.galtenor.kxqp.RequestManager;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.banner.SplashAdManager;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ApkUpdateUtils;
import com.galtenor.appmanager.util.AppStateChecker;
import com.galtenor.appmanager.util.ArchUtil;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.yingyongbao.ui.imp.StorageHelper;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {
    public static List<GameInfo> recommNum;
    protected Context mContext;
    private String packageName;
    private ConfigStore statistics;
    public int splashPostion;
    private List<GaltenorAppInfo> activityIconList;
    public Map<String, CircleProgressView> mCpViewMap;
    public boolean needRecomm;
    public boolean needActivityIcon;

    private class NormalItemHolder {
        RelativeLayout itemLayout;
        FrameLayout iconFrame;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeLeft;
        ImageView badgeRight;
        TextView nameView;
        ImageView tipView;
        ImageView extraView;
    }

    private class SimpleIconHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeView;
        ImageView tipView;
        TextView nameView;
    }

    private class DownloadItemHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeView;
        ImageView tipView;
        TextView nameView;
        CircleProgressView progressView;
        GifView gifView;
    }

    private class PlainItemHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        TextView nameView;
    }

    class ProgressHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeLeft;
        ImageView badgeRight;
        ImageView bellView;
        CircleProgressView progressView;
        TextView nameView;
        ImageView tipView;
        GifView gifView;
        int position;

        private ProgressHolder() {}
    }

    private class CountItemHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeView;
        TextView nameView;
        int position;
    }

    private class AdIconHolder {
        LinearLayout bellLayout;
        RelativeLayout appFrameLayout;
        ImageView bellImageView;
        ImageView appIcon;
        ImageView appBgIcon;
        TextView appName;

        ImageView top_left;
        ImageView top_right;
        ImageView bottom_right;
        ImageView bottom_left;

        ImageView guide;
        ImageView cornerMark;
        boolean isNeedReportShow;
    }

    public interface ActionCallback {
        void onAction();
    }

    // 在后台判断是否需要播放启动动画，再回到主线程启动
    private void checkAnimation(GaltenorAppInfo info, View view, boolean reInstall, String where,
                                boolean skipWhenRunning) {
        LogUtil.d("AppShortcutGridAdapter",
                "checkAnimation: reInstall = " + reInstall + ", " + where + ", " + Thread.currentThread().getName());
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                // The adapter may have lost its context by the time the worker runs.
                if (mContext == null) {
                    return;
                }
                boolean ptLoaded = PtLoader.isLoaded();
                boolean running;
                if (ptLoaded) {
                    boolean stateChecked = AppStateChecker.getInstance().checkState(mContext, info);
                    boolean appRunning = PlatSdk.getInstance()
                            .isAppRunning(mContext, info.getAppPackageName(), info.getUid());
                    LogUtil.d("AppShortcutGridAdapter", "checkAnimation: " + stateChecked + ", " + appRunning);
                    running = !stateChecked && appRunning;
                } else {
                    running = false;
                }
                String pref = InitFactory.getPref("sl", splashPostion);
                boolean timeIsOk = SplashAdManager.isTimeOk(splashPostion, pref, mContext, running);
                LogUtil.d("AppShortcutGridAdapter",
                        "checkAnimation: ptLoaded = " + ptLoaded + ", isRalArm64 = " + info.isRalArm64()
                                + ", arm64 = " + info.isArm64() + ", running = " + running
                                + ", timeIsOk = " + timeIsOk + ", "
                                + (info.isRalArm64()
                                ? String.valueOf(ArchUtil.isReady(mContext, info.getAppPackageName(), info.getUid()))
                                : ""));
                // Go on to an animation when the plugin is not loaded, or when the app is not
                // fully 64-bit and is either not running or within its time window, or when it is
                // fully 64-bit but its arch runtime is not ready yet. Otherwise nothing is posted.
                if (!ptLoaded || (!info.isRalArm64() || !info.isArm64()) && (!running || timeIsOk)
                        || info.isRalArm64() && info.isArm64()
                        && !ArchUtil.isReady(mContext, info.getAppPackageName(), info.getUid())) {
                    boolean hasOverlayPermission = LaunchWindowAnimation.getInstance().hasOverlayPermission(mContext);
                    Runnable launchTask;
                    // The overlay variant is used only for apps not flagged safe, with overlay
                    // permission, and only outside the splash time window.
                    if ((info.getSafe() ? false : hasOverlayPermission)
                            && !SplashAdManager.isTimeOk(splashPostion, pref, mContext, running)) {
                        launchTask = new Runnable() {
                            @Override
                            public void run() {
                                launchAnimationForApp(info, view, true, reInstall, where);
                            }
                        };
                    } else {
                        // A running app gets no animation when the caller asked to skip running
                        // apps, or when the time window has not been reached.
                        if (running && (skipWhenRunning || !timeIsOk)) {
                            return;
                        }
                        launchTask = new Runnable() {
                            @Override
                            public void run() {
                                launchAnimationForApp(info, view, false, reInstall, where);
                            }
                        };
                    }
                    ThreadUtil.runOnUiThread(launchTask);
                }
            }
        };
        LogUtil.d("AppShortcutGridAdapter", "checkAnimation: " + Thread.currentThread().getName());
        // The check goes through the background thread to the worker, so the state and arch
        // queries never block the UI thread. Only the launch itself returns to the UI thread.
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnWorker(checkTask);
            }
        });
    }

    private int checkAppCount(GaltenorAppInfo appInfo) {
        int appCount = 0;
        // The upper bound is inclusive, so uids 0 to getMaxUid all count. The break counts each
        // uid at most once, even if the package appears twice in its list.
        for (int i = 0; i <= PlatSdk.getMaxUid(mContext); i++) {
            List<GaltenorAppInfo> listWithoutAD =
                    InitialData.getInstance(mContext).getAppList(-1, i);
            for (GaltenorAppInfo app : listWithoutAD) {
                if (TextUtils.equals(appInfo.getAppPackageName(), app.getAppPackageName())) {
                    appCount++;
                    break;
                }
            }
        }
        return appCount;
    }

    private int checkList(List<?> list) {
        if (list == null || list.size() == 0) {
            return 0;
        }

        // Matched by identity, so only the shared recommend list and the activity icon list can be
        // hidden by their flags.
        if (list == recommNum && !needRecomm) {
            return 0;
        }

        if (list == activityIconList && !needActivityIcon) {
            return 0;
        }

        return list.size();
    }

    // 24小时内点击过该图标
    private boolean checkNeedReplaceIcon(String id) {
        if (mContext != null) {
            SharedPreferences spAd = mContext.getSharedPreferences("adSwitcherTime", 0);
            long lastTime = spAd.getLong("last_icon_click_time_" + id, 0);
            // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int. A
            // stored value of 0 means never clicked. A timestamp later than now gives a negative
            // difference and also counts as recent.
            if (lastTime > 0 && (System.currentTimeMillis() - lastTime) < (24 * 60 * 60 * 1000)) {
                return true;
            }
        }
        return false;
    }

    private void downloadWechatAssistant(GaltenorAppInfo info){
        String wechatAppDownloadMode = PrefsHelper.getString(mContext, "activity_icon_sp_file", "wa_download_mode_string", "");
        LogUtil.d("AppShortcutGridAdapter", "downloadMode="+wechatAppDownloadMode);
        // Mode "1" tries the app store first. Any other value, including the empty default, tries
        // the web page first. Either way it stops at the first call that returns true, and if both
        // return false nothing happens.
        if ("1".equals(wechatAppDownloadMode)){
            if (accessToAppStore()) return;
            if (accessToAliWebViewActivity(info)) return;
        } else {
            if (accessToAliWebViewActivity(info)) return;
            if (accessToAppStore()) return;
        }
    }

    private void clickOfflineAd(GaltenorAppInfo info){
        String url = info.getUrl();
        // HTML-escaped ampersands in the stored URL are turned back into plain separators. A null
        // URL is passed through as null.
        String replace = url == null ? url : url.replaceAll("&amp;", "&");
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        intent.putExtra("click_url", replace);
        intent.putExtra("isRedPocketPage", true);
        intent.putExtra("title_text", info.getAppName());
        mContext.startActivity(intent);
        Intent i = new Intent(mContext.getPackageName() + "iconClickUrl");
        mContext.sendBroadcast(i);
        // Integer.parseInt throws NumberFormatException if the game id is not numeric, which
        // aborts the rest of the click handling.
        EventTracker.getInstance().newBuilder().setEventId(107).setPriKey(Integer.parseInt(info.getGameId())).build().send(mContext);
        if (!checkNeedReplaceIcon(info.getGameId())) {
            setReplaceIcon(info.getGameId());
        }

        // The click counter for this id (slot 8) is incremented. Without the adapter's store, a
        // shared instance is initialised with the context first.
        if (statistics != null) {
            statistics.setNamedTriple(info.getGameId(), 8,
                    statistics.getValueByNameDefault(info.getGameId(), 8) + 1);
        } else {
            ConfigStore store = ServiceFactory.getInstance();
            store.initWithContext(mContext);
            store.setNamedTriple(info.getGameId(), 8,
                    store.getValueByNameDefault(info.getGameId(), 8) + 1);
        }
    }

    private void clickToDownload(GaltenorAppInfo info){
        if (!PhoneInfoUser.isNetworkAvailable(mContext)) {
            ToastUtil.showToast(mContext, AppResources.string.check_network);
            return;
        }

        // 非wifi要弹窗提示
        if (PhoneInfoUser.isMobileNetwork(mContext)) {

            final GaltenorAppInfo last1 = info;
            String message = mContext.getString(AppResources.string.new_no_wifi_ad_download);
            String btnstrCancel = mContext.getString(AppResources.string.custom_dialog_btn_cancel);
            String btnstrSure = mContext.getString(AppResources.string.go_on);
            Dialog videoDialog = DialogUtil.createDialog(mContext, message, false,
                    btnstrCancel, btnstrSure, new DialogUtil.DialogClickListener() {

                        @Override
                        public void onClickLeft(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            dialog.dismiss();
                            EventTracker.getInstance().newBuilder().setDescription("无wifi提示弹窗点击确认").setPriKey(63000).setSecKey(6).setIntKey(Integer.parseInt(last1.getGameId())).setStringKey(last1.getTag()).build().send(mContext);
                            showDownLoadSureDailog(last1);
                        }
                    });
            // The dialog is shown only if it was created and is not already on screen.
            if (videoDialog != null && !videoDialog.isShowing()) {
                videoDialog.setCanceledOnTouchOutside(true);
                videoDialog.show();
            }
            EventTracker.getInstance().newBuilder().setDescription("无wifi提示弹窗展示").setPriKey(63000).setSecKey(5).setIntKey(Integer.parseInt(info.getGameId())).setStringKey(info.getTag()).build().send(mContext);
        } else {
            showDownLoadSureDailog(info);
        }
    }

    /**
     * 广告类型与id对应方式的toast
     */
    private void debugToastForSplash(int type, String gameId) {
        // The debug toast appears only when the ad_debug flag is set in user_phone_info.
        if (PrefsHelper.getBoolean(mContext, "user_phone_info", "ad_debug", false)) {
            ToastUtil.showText(mContext, "平台:" + type + ", Id:" + gameId);
        }

    }

    private void downloadApk(GaltenorAppInfo info, boolean showCircleProgress) {
        // The file name joins package and game id, e.g. "com.a.b" with id "12" gives
        // "com.a.b_12.apk". The same name is used for the existence check and for the download
        // request.
        String apkfilename = info.getAppPackageName()
                + "_" + info.getGameId() + ".apk";
        String savepath_new = StorageHelper.getAppDir(packageName) + "apk";
        File file = new File(savepath_new, apkfilename);
        boolean fileExits = file.isFile();
        LogUtil.d("AppShortcutGridAdapter", file.getPath() + " is exist:" + fileExits);
        // 检查apk大小
        boolean uncompleted = info.fileSize != 0 && file.length() < info.fileSize;

        final CircleProgressView progressView = mCpViewMap.get(info.getGameId());
        if (fileExits && !uncompleted) {
            // 安装
            DownloadHelper downloadHelper =
                    RequestManager.findByDownloadUrl(info.getUrl());
            if (downloadHelper != null) {
                RequestManager.setCurrentApp(downloadHelper);
            }

            ApkUpdateUtils.startInstall(mContext, file);
            RequestManager.setAppInfo(null);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
                mCpViewMap.remove(info.getGameId());
            }
            LogUtil.d("AppShortcutGridAdapter", "parseActivityIconContent3: ");
            ((MainFragment) ((MainActivity) mContext).getMainFragment()).startLoading();
        } else {
            Intent appDownloadIntent = new Intent(mContext.getPackageName()
                    + ".action.download");
            appDownloadIntent.putExtra("filename", apkfilename);
            appDownloadIntent.putExtra("gameid", info.getAppPackageName());
            appDownloadIntent.putExtra("isShowUpatePrompt", false);
            // 设置Intent添加包名
            appDownloadIntent.setPackage(mContext.getPackageName());
            appDownloadIntent.putExtra("filepath", savepath_new);
            appDownloadIntent.putExtra("urlpath", info.getUrl());
            appDownloadIntent.putExtra("type", "apk");
            mContext.startService(appDownloadIntent);

            // Status 2 marks a download already reported. The service is still started, but the
            // progress reset, toast and report are skipped.
            if (info.getDownloadStatus() == 2) {
                return;
            }
            // 有进度条的才显示
            if (progressView != null) {
                progressView.setProgress(0);
                progressView.setVisibility(View.VISIBLE);
            }

            // A file that exists here is incomplete, so it is removed before the new download
            // writes it.
            if (fileExits) {
                // 删除
                LogUtil.d("AppShortcutGridAdapter", "downloadApk: delete=" + file.delete());
            }

            ToastUtil.showMessage(mContext, AppResources.string.downloading, false);

            // 上报
            Iterator<DownloadHelper> iterator =
                    RequestManager.getReportedApps().iterator();
            DownloadHelper helper = null;

            while (iterator.hasNext()) {
                helper = iterator.next();
                if (TextUtils.equals(helper.downloadUrl, info.getUrl())) {
                    break;
                }

                // Reset on every miss so helper stays null when no reported entry has this URL.
                helper = null;
            }

            if (helper != null) {
                helper.downloadStatus = 2;
                ReportReceiver.getInstance().insertRecord(mContext, helper);
                ReportUtil.report(mContext, 2, helper);
                // 再插入管理队列中
                info.setDownloadStatus(2);
                RequestManager.setAppInfo(info);
            }
        }
    }
}
