package com.galtenor.kxqp.platforms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.cache.AppInfoCache;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.IconAnimation;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ApkInstallChecker;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DebugLog;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.FileNameProvider;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.VmSupport;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.util.resource.BaseHelper;
import com.galtenor.kxqp.info.ApkInfoUser;

import java.io.File;
import java.util.List;

/**
 * Grid adapter for the shortcut screen. Each holder class caches the views of one item layout.
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

    /**
     * Message codes sent to mHandler. Each send is preceded by removeMessages so at most one of
     * each code is pending.
     */
    private static final int CHECK_CHANNEL_PKG_WITH_DELAY = 10;
    private static final int UPLOAD_DOUBLE_APP_TOTAL_COUNT = 11;
    protected Context mContext;
    public boolean isPrivate;
    //正在添加应用
    private static boolean mAdding = false;
    Handler mHandler;
    public int splashPostion;
    public static List<GameInfo> recommNum;
    private List<GaltenorAppInfo> activityIconList;                                              //活动icon列表
    private SharedPreferences spOffLineAd;
    private static final String TAG = "AppShortcutGridAdapter";
    private static final int FOR_CHECK_IF_ADD_ICON = 8;
    //WakeLock
    private PowerManager.WakeLock mWakeLock = null;
    private String packageName;
    private IconAnimation iconAnimation;                                                                 //安装动画
    private boolean mDestroyed;
    private ConfigStore statistics;

    private class RecommendHolder {
        RelativeLayout itemLayout;
        FrameLayout iconFrame;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        TextView name;
        ImageView newFlag;
        ImageView lockIcon;
    }

    private class LastUseHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        TextView name;
    }

    private class DownloadHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        TextView name;
        CircleProgressView progress;
        GifView loadingGif;
    }

    private class AddIconHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        TextView name;
    }

    class ViewHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        ImageView newFlag;
        CircleProgressView progress;
        TextView name;
        ImageView lockIcon;
        GifView loadingGif;
        int position;

        private ViewHolder() {}
    }

    private class ActivityViewHolder {
        RelativeLayout rootLayout;
        /**
         * 活动名称
         */
        ImageView activityImage;
        /**
         * 角标
         */
        ImageView badge;
        /**
         * 游戏icon(圆角)
         */
        ImageView roundIcon;
        /**
         * 活动名
         */
        TextView nameText;
        /**
         * 当前位置
         */
        int position;
    }

    private class FooterHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        ImageView newFlag;
        TextView name;
        ImageView lockIcon;
    }


    private class AdIconHolder {
        LinearLayout container;
        RelativeLayout itemLayout;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        TextView name;
        ImageView adMark;
        ImageView closeIcon;
        ImageView coverIcon;
        ImageView newFlag;
        ImageView lockIcon;
        ImageView adImage;
        boolean loaded;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private boolean accessToWebEncourage(final GaltenorAppInfo gameInfo) {
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        String str = gameInfo.getUrl();
        int chid = ApkInfo.getMainChannel(mContext);
        int subchid = ApkInfo.getSubChannel(mContext);
        DebugLog.debug(TAG, "accessToWebEncourage: url" + gameInfo.getUrl());
        if (!TextUtils.isEmpty(str)) {
            str = str + "?chid=" + chid + "&subchid=" + subchid;
            intent.putExtra("from", "encourage");
            intent.putExtra("click_url", str);

            mContext.startActivity(intent);
            //点击活动图标
            addClickActivityIconName(gameInfo.getGameId());
            // The id is recorded only when a page was actually opened.
            return true;
        } else {
            DebugLog.debug(TAG, "activity icon url is empty");
            return false;
        }
    }

    private boolean accessToWebTB(final GaltenorAppInfo gameInfo) {
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        String str = gameInfo.getUrl();
        intent.putExtra("from", "taobao");
        if (!TextUtils.isEmpty(str)) {
            // The URL is passed through unchanged, without channel parameters.
            intent.putExtra("click_url", gameInfo.getUrl());

            mContext.startActivity(intent);
            //点击活动图标
            addClickActivityIconName(gameInfo.getGameId());
            return true;
        } else {
            DebugLog.debug(TAG, "activity icon url is empty");
            return false;
        }
    }

    /**
     * 微信助手进入
     */
    private void accessToWechatAssistant(String uniqueIdentity) throws Exception {
        // startActivity throws ActivityNotFoundException when the target component is absent. The
        // method passes that up to the caller.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.excean.wxaid", "com.galtenor.kxqp.wechat.main.WXMainActivity"));
        intent.setAction(Intent.ACTION_MAIN);//这里的action "android.intent.action.MAIN"
        intent.addCategory(Intent.CATEGORY_DEFAULT);//加入一个分类;
        //启动参数;
        intent.putExtra("jumpTo", uniqueIdentity);

        mContext.startActivity(intent);
    }

    /**
     * 进入应用宝
     */
    private void accessToYingYongBao() {
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.galtenor.kxqp.ui.ContainActivity");
        mContext.startActivity(intent);
    }

    /**
     * 进入支付宝
     */
    private void accessToZFB() {
        DebugLog.debug(TAG, "accessToZFB: ");
        int sp = com.galtenor.kxqp.common.PrefsHelper.getInt(mContext, "activity_icon_sp_file", "zhi_click_time", 0);
        int times = sp;
        // The first-click time is stored only when the counter is still 0, so later taps never
        // overwrite it.
        if (times == 0) {
            com.galtenor.kxqp.common.PrefsHelper.putLong(mContext, "activity_icon_sp_file", "zhi_click_last_time", System.currentTimeMillis());
        }
        times++;
        com.galtenor.kxqp.common.PrefsHelper.putInt(mContext, "activity_icon_sp_file", "zhi_click_time", times);
        //点击超过一次时取网络最新活动二维码
        if (times > 1) {
            //删除上次的二维码
            for (int i = 0; i < activityIconList.size(); i++) {
                GaltenorAppInfo info = activityIconList.get(i);
                if (TextUtils.equals(info.getType(), "8")) {
                    activityIconList.remove(info);
                    notifyDataSetChanged();
                    break;
                }
            }
            final VersionManager versionManager = VersionManager.getInstance();
            versionManager.requestActivityIcon(new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    DebugLog.debug(TAG, "success: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        // The callback is moved to the UI thread before touching the fragment.
                        // mContext must be a MainActivity here or the cast throws.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainFragment) ((MainActivity) mContext).getMainFragment()).addShortcutByPackage(result);
                                com.galtenor.kxqp.common.PrefsHelper.putString(mContext, "activity_icon_sp_file", "activity_icon_content", result);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String err) {
                    DebugLog.debug(TAG, "onFailed: " + err);
                }
            });
        }
        // If the package is installed, its launch intent is started. Otherwise a dialog offers to
        // download it from the app store.
        boolean installStatus = AppHelper.isAppInstalled(mContext, "com.eg.android.AlipayGphone");
        if (installStatus) {
            PackageManager pms = mContext.getPackageManager();
            Intent intent = pms.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
            mContext.startActivity(intent);
        } else {
            String notInstall = BaseHelper.getString(mContext, "not_install_aliapy");
            String cancel = BaseHelper.getString(mContext, "custom_dialog_btn_cancel");
            String download = BaseHelper.getString(mContext, "custom_dialog_btn_download");
            DialogUtil.DialogClickListener cl = new DialogUtil.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    dialog.dismiss();
                    accessToAppStore("com.eg.android.AlipayGphone");
                }
            };
            DialogUtil.createDialog(
                    mContext, notInstall, false, cancel, download, cl).show();
        }
    }

    /**
     * Defaults fromHomeIcon to true, so the data-ready check runs first.
     */
    private void addApp(String packageName, Context context) {
        addApp(packageName, context, true);
    }

    /**
     * 添加应用
     *
     * @param fromHomeIcon 为true时先检查数据是否就绪
     */
    private void addApp(String packageName, Context context, boolean fromHomeIcon) {
        //需要先检查数据是否就绪，未就绪则延迟再试
        if (fromHomeIcon) {
            String toInstall = mContext.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getDataFileName();
            new File(toInstall);
            // If the data is not ready, the add is retried through FOR_CHECK_IF_ADD_ICON after
            // 2500 ms. removeMessages keeps only the newest pending package, so an earlier waiting
            // package is dropped.
            if (!AppHelper.isDataReady()) {
                mHandler.removeMessages(FOR_CHECK_IF_ADD_ICON);
                Message msg = mHandler.obtainMessage(FOR_CHECK_IF_ADD_ICON);
                msg.obj = packageName;
                mHandler.sendMessageDelayed(msg, 2500);
                return;
            }
        }
        if (mAdding) {
            return;
        }
        mAdding = true;
        final String pkg = packageName;
        final VersionManager virtualCore = VersionManager.getInstance();
        virtualCore.init(context);
        final long startTime = System.currentTimeMillis();
        //判断是否需要第三方插件
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void run() {
                ThreadUtil.runInWorker(new Runnable() {

                    @Override
                    public void run() {
                        int result = 0;//是否添加到虚拟
                        int isPlugin = 0;//是否使用插件
                        try {
                            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            // Any lock left from an earlier add is released before being replaced
                            // so it is not leaked. Every path below releases the lock again:
                            // success, the plugin path and the catch block.
                            if (mWakeLock != null) {
                                mWakeLock.release();
                                mWakeLock = null;
                            }
                            mWakeLock = powerManager.newWakeLock(
                                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AppShortcutGridAdapter");
                            mWakeLock.acquire();

                            isPlugin = ActionManager.isArm64App(
                                    context, pkg) ? 1 : 0;
                            if (CompatPackages.excludedPackages.contains(pkg)) {
                                isPlugin = 0;
                            }
                            PlatSdk.getInstance().preAddPackage(pkg);
                            GameInfo newGame = null;
                            //不需要插件的才走虚拟添加
                            if (isPlugin == 0) {
                                newGame = virtualCore.addPackage(pkg);
                                result = (newGame == null) ? 0 : 1;
                            } else {
                                result = 1;
                                Intent intent = new Intent();
                                final String selfPkg = context.getPackageName();
                                // The target package always ends in ".b64". For example, "com.x"
                                // becomes "com.x.b64", and "com.x.b64" stays as it is.
                                String realSelfPkg = selfPkg.endsWith(".b64") ? selfPkg
                                        : selfPkg + ".b64";
                                ComponentName component = new ComponentName(
                                        realSelfPkg, "com.galtenor.kxqp.sdk.PermissionRequestActivity");
                                intent.setComponent(component);
                                intent.setPackage(realSelfPkg);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("type", 1);//模块的类型
                                String apkPath = AppHelper.getInstance().getApkPath(pkg);
                                intent.putExtra("path", apkPath);
                                if (pkg != null) {
                                    intent.putExtra("pkg", pkg);
                                }
                                if (iconAnimation != null) {
                                    iconAnimation.setInstalling(true);
                                }
                                setInstallingLastUseItem(true);
                                intent.putExtra("user", 0);
                                intent.putExtra("from", 1);
                                AppFlags.pluginInstalling = true;
                                context.startActivity(intent);
                            }

                            // When isPlugin is 0, result is 1 only if addPackage returned a
                            // non-null game. That makes newGame.path safe to read in this branch.
                            if (result == 1) {
                                if (!VmSupport.getInstance().isSupportVM(mContext)) {
                                    VmSupport.getInstance().setSupportVM(mContext);
                                }
                                if (isPlugin == 0) {
                                    int virtualProcessId = 0;
                                    DebugLog.debug(TAG, "run: checkAndImportLoginSdk = " + pkg);
                                    AppHelper.getInstance().checkAndImportLoginSdk(context, pkg);
                                    if (AppHelper.getInstance().needsExtraSetup(pkg, context)) {
                                        AppHelper.getInstance().doExtraSetup(context);
                                    }
                                    if (VersionManager.needImportLoginSdk(pkg, context)) {
                                        PlatSdk.getInstance().importLoginSdk(
                                                context, newGame.path, pkg);
                                    }
                                    //LINE添加，需要判斷拍照軟體是否安裝，且有沒有在首頁存在
                                    if ("jp.naver.line.android".equals(pkg)) {
                                        String lineCameraPkg = "jp.naver.linecamera.android";
                                        boolean isLineCameraInstalled = false;
                                        try {
                                            PackageManager pm = context.getPackageManager();
                                            isLineCameraInstalled = pm.getLaunchIntentForPackage(
                                                    lineCameraPkg) != null;
                                        } catch (Exception e) {
                                        }
                                        // Process id 0 is used for the lookup. The camera app is
                                        // queued only if it is installed on the device and not yet
                                        // added.
                                        if (isLineCameraInstalled && PlatSdk.getInstance().findApp(
                                                lineCameraPkg, virtualProcessId) == null) {
                                            //过一定时间添加
                                            mHandler.removeMessages(CHECK_CHANNEL_PKG_WITH_DELAY);
                                            Message msg = mHandler.obtainMessage(
                                                    CHECK_CHANNEL_PKG_WITH_DELAY);
                                            msg.obj = lineCameraPkg;
                                            mHandler.sendMessageDelayed(msg,
                                                    100);
                                        }
                                    }
                                }
                            }
                            if (mWakeLock != null) {
                                mWakeLock.release();
                                mWakeLock = null;
                            }

                            //版本id获取
                            String pkgIdWithVersion = pkg;
                            try {
                                PackageInfo installPkg = context.getPackageManager().getPackageInfo(pkg, 0);
                                if (installPkg != null) {
                                    pkgIdWithVersion = pkgIdWithVersion + "/" + installPkg.versionName;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //添加应用数加一(统计用)
                            statistics.setIntFlagI(statistics.getLegacyCounterK() + 1);
                            statistics.setIntFlagJ(statistics.getCounterL() + 1);
                            SharedPreferences sp = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
                            if (null != sp) {
                                long currentTime = System.currentTimeMillis();
                                long lastTime = sp.getLong("mainFragmentFirstTime", currentTime);
                                long time = currentTime - lastTime;
                                // 3 days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. If the key
                                // is absent, lastTime defaults to now, so time is 0 and nothing is
                                // uploaded.
                                if (time > 3 * 24 * 60 * 60 * 1000L) {
                                    sp.edit().putBoolean("uploadDoubleAppCount", true).apply();
                                    mHandler.removeMessages(UPLOAD_DOUBLE_APP_TOTAL_COUNT);
                                    mHandler.sendEmptyMessageDelayed(UPLOAD_DOUBLE_APP_TOTAL_COUNT,
                                            1000);
                                }
                            }
                            int currentVersionCode = ApkInfoUser.getFirstApkVersion(context);
                            if (currentVersionCode >= 397){
                                EventTracker.getInstance().builder().action(1073741933).position(1).target(pkg).send(context);
                            }
                            virtualCore.reportAddApp(pkgIdWithVersion == null ? pkg : pkgIdWithVersion, VersionManager.addFrom);

                            // Only the addPackage path posts message 3. The plugin path reports
                            // through the started activity instead.
                            if (isPlugin == 0) {
                                mHandler.removeMessages(3);
                                Message msg = mHandler.obtainMessage(3);
                                Bundle bundle = new Bundle();
                                // arg1 is 0 on success and 1 on failure. arg2 is 1 only when the
                                // adapter is destroyed and the app is in background mode.
                                bundle.putInt("arg1", result == 1 ? 0 : 1);
                                bundle.putInt("arg2", mDestroyed && AppHelper.isBackgroundMode() ? 1 : 0);
                                bundle.putString("pkg", pkg);
                                msg.setData(bundle);
                                // If the add took 1000 ms or less, the result message waits
                                // another 1000 ms. For example, an add that took 400 ms is
                                // reported 1000 ms from now, while an add that took 1500 ms is
                                // reported at once.
                                long timedelay = (System.currentTimeMillis() - startTime) > 1000 ? 0 : 1000;
                                mHandler.sendMessageDelayed(msg, timedelay);
                            }

                            AppHelper.onAppAdded(mContext, pkg);

                            if ("com.tencent.mm".equals(pkg)) {
                                ApkInstallChecker.getInstance(context).checkInstall(pkg, 0);
                            }

                            AppHelper.onAddFinished(context);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mWakeLock != null) {
                                mWakeLock.release();
                                mWakeLock = null;
                            }
                            mHandler.removeMessages(3);
                            Message msg = mHandler.obtainMessage(3);
                            Bundle bundle = new Bundle();
                            bundle.putInt("arg1", result == 1 ? 0 : 1);
                            bundle.putInt("arg2", mDestroyed && AppHelper.isBackgroundMode() ? 1 : 0);
                            bundle.putString("pkg", pkg);
                            msg.setData(bundle);
                            long timedelay = (System.currentTimeMillis() - startTime) > 1000 ? 0 : 1000;
                            mHandler.sendMessageDelayed(msg, timedelay);
                        }
                        mAdding = false;
                    }
                });
            }
        });
    }

    private void addClickActivityIconName(String id) {
        // Ids are joined with ';'. For example, with "a" already stored, adding "b" stores "a;b".
        // Repeated clicks append the same id again.
        String ids = com.galtenor.kxqp.common.PrefsHelper.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder idString;
        if (TextUtils.isEmpty(ids)) {
            idString = new StringBuilder();
            idString.append(id);
        } else {
            idString = new StringBuilder(ids);
            idString.append(";" + id);
        }
        com.galtenor.kxqp.common.PrefsHelper.putString(mContext, "activity_icon_sp_file", "activity_icon_string_", idString.toString());
    }

    private void addClickOfflineName(String pkgName) {
        StringBuilder offLineAdNameString;
        // Same ';' joining as the activity ids. A null or empty stored value starts a new list
        // without a leading separator.
        String ids = spOffLineAd.getString("offLineAdNames", null);
        if (ids == null || "".equals(ids)) {
            offLineAdNameString = new StringBuilder();

        } else {
            offLineAdNameString = new StringBuilder(ids);
            pkgName = ";" + pkgName;
        }
        offLineAdNameString.append(pkgName);
        spOffLineAd.edit().putString("offLineAdNames", offLineAdNameString.toString()).apply();
    }

    /**
     * Clicks are reported only when splashPostion is 2 or 3 and the ad id is not empty. Any other
     * position sends nothing.
     */
    private void addStaticsForAdId(String adId, int gridPosition) {
        if (!TextUtils.isEmpty(adId)) {
            // 统计广告点击
            try {
                if (splashPostion == 2) {
                    EventTracker.getInstance().builder().action(175).position(gridPosition).location(2).target(adId).send(mContext);
                } else if (splashPostion == 3) {
                    EventTracker.getInstance().builder().action(175).position(gridPosition).location(3).target(adId).send(mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void afterCheckNeedInstall32Wx(ImageView appIcon, ImageView updateIcon, View infoView,
                                           int position, TextView tipName) {
        // Does nothing once the adapter is destroyed.
        if (mDestroyed) {
            return;
        }
        appIcon.setVisibility(View.GONE);
        updateIcon.setVisibility(View.GONE);
        mHandler.removeMessages(6);
        if (iconAnimation != null) {
        	iconAnimation.setInstalling(true);
        }
        if (iconAnimation != null) {
        	iconAnimation.startAnimation(infoView, position, tipName);
        }
        // If position is outside recommNum, the animation still starts but no app is added.
        if (position < recommNum.size()) {
            addApp(recommNum.get(position).packageName, mContext);
        }

    }

    private void afterForCheckUpdate(final View infoView,
                                     final GaltenorAppInfo galtenorAppInfo,
                                     final int position) {
        String packageName = galtenorAppInfo.getAppPackageName();
        boolean isRalArm64 = false;
        //import from sdcard
        if (galtenorAppInfo.isImportFromSdCard()) {
            // An imported APK is checked from its saved copy when that copy exists. Otherwise the
            // check falls back to the installed app (non-private) or the info's own path
            // (private).
            String apkPath = ActionManager.getImportedApkPath(mContext, packageName);
            File src = new File(apkPath);
            if (src.exists()) {
                isRalArm64 = ActionManager.isArm64Apk(mContext, packageName, src.getAbsolutePath());
            } else if (!isPrivate) {
                isRalArm64 = ActionManager.isArm64App(mContext, packageName);
            } else {
                isRalArm64 = ActionManager.isArm64Apk(mContext, packageName, galtenorAppInfo.getPath());
            }
        } else {
            if (!isPrivate) {
                isRalArm64 = ActionManager.isArm64App(mContext, packageName);
            } else {
                isRalArm64 = ActionManager.isArm64Apk(mContext, packageName, galtenorAppInfo.getPath());
            }
        }
        DebugLog.debug(TAG, "onClick: isRalArm64 = " + isRalArm64 + ", isArm64 = " + galtenorAppInfo.isArm64() +
                ", " + galtenorAppInfo.getPath() + ", isImportFromSdCard = " + galtenorAppInfo.isImportFromSdCard());
        galtenorAppInfo.setRalArm64(isRalArm64);
        // The progress flag is set when the app is arm64 or native, before any update check can
        // return.
        AppFlags.isProgressShowing = isRalArm64 ||
                VersionManager.getInstance().isNativeApp(mContext, packageName, galtenorAppInfo.getUid());
        // The update check runs only when both the measured flag and the stored flag say arm64.
        // Otherwise the app starts directly.
        if (galtenorAppInfo.isRalArm64() && galtenorAppInfo.isArm64()) { //64真实环境
            //查询更新服务
            boolean initPluginsService = ActionManager.isUpdateServiceReady(mContext);
            // When the update service is not ready, it is initialised and this tap returns without
            // launching anything.
            if (!initPluginsService) {
                //初始化更新服务
                ThreadUtil.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionManager.getInstance().initUpdateService(mContext);
                    }
                });
                return;
            }
            boolean checkNeedUpdate = ActionManager.checkNeedUpdate(mContext);
            DebugLog.debug(TAG, "onClick: checkNeedUpdate = " + checkNeedUpdate);
            // If an update is needed, the dialog is shown in place of launching. The app starts
            // only when no update is needed.
            if (checkNeedUpdate) {
                //弹出更新对话框
                ThreadUtil.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(infoView, galtenorAppInfo, position);
                    }
                });
                return;
            }
        }
        //启动
        originalStart(infoView, galtenorAppInfo, position);
    }

    /**
     * 提前处理某些应用的打开，处理完毕后再进入到正常流程
     */
    private void asyncPreHandleWx(GaltenorAppInfo galtenorAppInfo) {
        // Only one package is handled. When a fake location is stored for it, the location is
        // reset and then set with false, 0.0 and 0.0 before launch.
        if ("com.tencent.mm".equals(galtenorAppInfo.getAppPackageName())) {
            boolean fakeLocationEnabled =
                    AppInfoCache.getInstance().getFakeLocation(galtenorAppInfo.getUid(), galtenorAppInfo.getAppPackageName(), true) != null;
            DebugLog.debug(TAG, "asyncPreHandleWx: fakeLocationEnabled " + fakeLocationEnabled);
            if (fakeLocationEnabled) {
                PlatSdk.getInstance().resetLocation(mContext, galtenorAppInfo.getAppPackageName(),
                        galtenorAppInfo.getUid());
                PlatSdk.getInstance().setLocation(mContext, galtenorAppInfo.getAppPackageName(),
                        galtenorAppInfo.getUid(), false, 0.0, 0.0);
            }
        }
    }

    /**
     * Defaults addByOther to false and from to null.
     */
    private void checkAnimation(GaltenorAppInfo gameInfo, View convertView) {
        checkAnimation(gameInfo, convertView, false, null);
    }

    /**
     * Defaults the last flag to false.
     */
    private void checkAnimation(GaltenorAppInfo gameInfo, View convertView, boolean addByOther, String from) {
        checkAnimation(gameInfo, convertView, addByOther, from, false);
    }
}
