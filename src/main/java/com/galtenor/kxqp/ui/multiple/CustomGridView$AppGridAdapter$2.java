package com.galtenor.kxqp.ui.multiple;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.minify.base.MinifyAdapterBase;
import com.galtenor.kxqp.ui.shrink.CouponDialog;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.AppCheckUtil;
import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.PermissionChecker;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.StartOrAddAppCheckUtil;

import java.io.File;

/**
 * Click handler for one grid cell. onSingleClick passes the click through the interception and tip
 * checks, then handleIconClick runs the permission, arm64, rights, Action and paid-app checks
 * before launching.
 */
class CustomGridView$AppGridAdapter$2 extends MinifyAdapterBase {
    final CustomGridView.AppGridAdapter outerAdapter;
    final GaltenorAppInfo val$info;
    final String val$pkg;
    final boolean val$forceLaunch;
    final ImageView val$icon;
    final TextView val$title;

	CustomGridView$AppGridAdapter$2(CustomGridView.AppGridAdapter adapter, GaltenorAppInfo info, String pkg, boolean forceLaunch, ImageView icon, TextView title) {
        outerAdapter = adapter;
        val$info = info;
        val$pkg = pkg;
        val$forceLaunch = forceLaunch;
        val$icon = icon;
        val$title = title;
    }

    /**
     * 发送刷新广播
     */
    private void sendRefreshBroadcast(Context context) {
        if (GlobalConfigStore.isRefreshEnabled(context)) {
            // The action is this app's package name plus a suffix, so it targets receivers
            // registered for that exact action.
            Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
            intent.putExtra("type", VersionManager.TYPE_REFRESH);
            intent.putExtra("refreshtype", 13);
            context.sendBroadcast(intent);
        }
    }

/**
     * 点击图标的处理逻辑
     */
    private void handleIconClick(final View view) {
        // Because this sits inside the getSafe() check, safeApp is always set to true here, and
        // only when a fragment is attached.
        if (val$info.getSafe() && outerAdapter.gridView.fragment != null) {
           outerAdapter.gridView.fragment.shareNumView = view;
            outerAdapter.gridView.fragment.safeApp = val$info.getSafe();

        }
        MultiAppManager instance = MultiAppManager.getInstance();
        boolean prepareUninstall = instance.prepareUninstall;
        // A pending uninstall or forceLaunch turns the click into a reset with no launch.
        // prepareUninstall lives on the MultiAppManager singleton, so clearing it affects every
        // cell.
        if (prepareUninstall || val$forceLaunch) {
            // 将准备待删除的应用置回
            instance.prepareUninstall = false;
            val$info.setPreToList(false);
            Intent intent = new Intent(outerAdapter.gridView.context.getPackageName() + VersionManager.ACTION_SUFFIX);
            intent.putExtra("type", VersionManager.TYPE_RESET_PRE_UNINSTALL);
            intent.putExtra("user", val$info.getUid());
            intent.putExtra("pkg", val$pkg);
            outerAdapter.gridView.context.sendBroadcast(intent);
            outerAdapter.gridView.tagRefreshPending = true;
            return;
        }
        if (ActivityGuard.isBlocked(outerAdapter.gridView.context)) {
            return;
        }
        // A false result ends the click. When the callback later reports true, this entry is
        // removed from appList and the grid is refreshed.
        if (!PermissionChecker.getInstance().check(outerAdapter.gridView.context, val$info, new PermissionChecker.ResultCallback() {
            @Override
            public void onResult(boolean hasPermission) {
                if (hasPermission) {
                    outerAdapter.gridView.appList.remove(val$info);
                    outerAdapter.notifyData();
                }
            }
        })) {
            return;
        }
        final boolean arm64;
        // For apps imported from the SD card, the APK file is checked when present. Otherwise it
        // falls back to the package check. arm64 is final so the inner callbacks can capture it.
        if (val$info.isImportFromSdCard()) {
            String apkPath = ActionManager.getApkPath(outerAdapter.gridView.context, val$pkg);
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                arm64 = ActionManager.checkRalArm64FromFile(outerAdapter.gridView.context, val$pkg, apkFile.getAbsolutePath());
            } else {
                arm64 = ActionManager.checkRalArm64(outerAdapter.gridView.context, val$pkg);
            }
        } else {
            arm64 = ActionManager.checkRalArm64(outerAdapter.gridView.context, val$pkg);
        }
        boolean showVipRightsOnStartedApp = false;
        /*是否开启已启动应用权益优惠弹窗*/
        if (GlobalConfigStore.isStartedAppRightsEnabled(outerAdapter.gridView.context)) {
        	// The excluded packages only affect the offer decision. setRalArm64 below stores the
        	// unfiltered arm64.
        	boolean ralArm64 = arm64 && !CompatPackages.arm64ExcludedPackages.contains(val$pkg);
            String value = val$pkg + "_" + val$info.getUid();
            // Starts are counted per clone under the key "<pkg>_<uid>_started_time" in "app_info",
            // default 0. For pkg "a.b" and uid 2 the key is "a.b_2_started_time". The offer only
            // applies while the count is 0 to 5.
            int count = PrefsHelper.getInt(outerAdapter.gridView.context, "app_info", value + "_started_time", 0);
            LogUtil.log("CustomGridView", "handleAppIconOnClick: ralArm64=" + ralArm64
                    + ", appInfo.getSafe()=" + val$info.getSafe());
            if(!val$info.getSafe() && !ralArm64 && count < 6) {
                showVipRightsOnStartedApp = true;
            }
        }

        LogUtil.log("CustomGridView", "handleAppIconOnClick: showVipRightsOnStartedApp="
                + showVipRightsOnStartedApp + ", appPackageName=" + val$pkg);
        // The start gate blocks only when all three checks fail. A true showVipRightsOnStartedApp
        // skips it entirely, and the click goes on to the launch path below.
        if (!AppCheckUtil.canStart(outerAdapter.gridView.context, val$pkg, val$info.getUid())
                && !VipManager.hasStartRights(outerAdapter.gridView.context) && !showVipRightsOnStartedApp) {
            boolean vip_ad_only = ConfigManager.getInstance().isVipAdOnly(outerAdapter.gridView.context);
            LogUtil.log("CustomGridView", "onSingleClick: vip=" + VipManager.hasVipValue(outerAdapter.gridView.context, true));
            boolean showExpiredDialogInMin = false;
            if(vip_ad_only) {
                showExpiredDialogInMin = VipManager.shouldShowExpiredDialog(outerAdapter.gridView.context, false);
            }

            if (showExpiredDialogInMin) {
                NoAdVipUpgradeUtil.getInstance().checkAndShowUpgrade(outerAdapter.gridView.context, 1,
                        new NoAdVipUpgradeUtil.UpgradeCallback() {
                        @Override
                        public void onUpgradeSuccess() {
                            LogUtil.log("CustomGridView", "onUpgradeSuccess: isMain="
                                    + (Looper.myLooper() == Looper.getMainLooper()));
                            // The upgrade callbacks may arrive off the main looper, so both
                            // outcomes are posted to dragHandler before touching views.
                            outerAdapter.gridView.dragHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    outerAdapter.gridView.launchWithChecks(val$info, view, val$icon, val$title, arm64);
                                }
                            });
                        }

                        @Override
                        public void onUpgradeFailed() {
                            outerAdapter.gridView.dragHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLaunchDialog(view, arm64);
                                }
                            });
                        }
                    });
            } else {
                showLaunchDialog(view, arm64);
            }
            // When the gate blocks, launching happens only through the upgrade or coupon
            // callbacks.
            return;
        }

        val$info.setRalArm64(arm64);

        // AppFlags.useArm64 is a static flag rewritten on every click that reaches here, so the
        // latest click decides it.
        AppFlags.useArm64 = arm64 || VersionManager.getInstance().isArm64Required(outerAdapter.gridView.context, val$pkg, val$info.getUid());

        //64位应用
        if (val$info.isRalArm64() && val$info.isArm64()) {
            //先判断是否拥有了Action功能
            if (!ActionManager.isActionInstalled(outerAdapter.gridView.context)) {
                //弹出安装Action的弹窗
                ActionManager.getInstance().showInstallDialog(outerAdapter.gridView.context);
                return;
            }
            //判断是否启用了Action功能
            if (ActionManager.isActionEnabled(outerAdapter.gridView.context)) {
                //请求启动并监听结果
                ActionManager.getInstance().requestLaunch(outerAdapter.gridView.context, new ActionManager.ActionListener() {
                    @Override
                    public void onReady() {
                        // This launches through launchApp directly, so the paid-app overdue and
                        // update checks below never run for this path.
                        outerAdapter.gridView.launchApp(val$info, view, val$icon, val$title, arm64);
                    }
                });
                return;
            }

        }
        //如果是付费app，查看是否过期
        if (val$info.getSafe()) {
            final String ffhPkg = val$info.getBelongFfhPkg();
            if (MultiPayUtil.isMultiOverdue(outerAdapter.gridView.context, ffhPkg)) {
                DialogUtil.showOverdueDialog(outerAdapter.gridView.context, ffhPkg, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        boolean expire = VipManager.checkVipNoLocal(outerAdapter.gridView.context, false);
                        if (expire) {
                            EventTracker.getInstance().newEvent().setDescription("ffh\u4f1a\u5458\u8fc7\u671f,\u53d6\u6d88\u7eed\u8d39").setEventId(54000).setAction(12).build().send(outerAdapter.gridView.context);
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        boolean expire = VipManager.checkVipNoLocal(outerAdapter.gridView.context, false);
                        if (expire) {
                            EventTracker.getInstance().newEvent().setDescription("ffh\u4f1a\u5458\u8fc7\u671f,\u7eed\u8d39\u6309\u94ae\u70b9\u51fb").setEventId(54000).setAction(11).build().send(outerAdapter.gridView.context);
                            //跳转到续费界面
                            MultiPayUtil.startMultiPayActivity(outerAdapter.gridView.context, "", ffhPkg, 1);
                        } else {
                            // The cast requires the grid view's context to be an Activity. The
                            // same applies in showLaunchDialog.
                            AppHelper.openVipPage((Activity) outerAdapter.gridView.context);
                        }
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Returning false leaves the back key to the dialog's default
                            // handling. This step only records the event, with the same action as
                            // the left button.
                            boolean expire = VipManager.checkVipNoLocal(outerAdapter.gridView.context, false);
                            if (expire) {
                                EventTracker.getInstance().newEvent().setDescription("ffh\u4f1a\u5458\u8fc7\u671f,\u53d6\u6d88\u7eed\u8d39").setEventId(54000).setAction(12).build().send(outerAdapter.gridView.context);
                            }
                        }
                        return false;
                    }
                });
                return;
            }

            //如果用户更新了ffh版本，需要提示
            if (MultiPayUtil.showUpdateDialog(outerAdapter.gridView.context, ffhPkg, new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            checkLaunchApp(view, arm64);
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            DownloadProgressHelper.pendingUpdate = true;
                            if (outerAdapter.gridView.fragment != null) {
                                outerAdapter.gridView.fragment.startUpdate(ffhPkg, ffhPkg, null);
                            }
                        }
                    })) {
                return;
            }
            checkLaunchApp(view, arm64);
        } else {
            outerAdapter.gridView.checkFakeDeviceThenLaunch(val$info, view, val$icon, val$title, arm64);
        }
    }

    /**
     * Shows the coupon dialog. The app launches only when onResult gets freeFlag true. A declined
     * claim logs the same event as onFailure but adds result 2 to tell them apart.
     */
    void showLaunchDialog(final View view, final boolean arm64) {
        CouponDialog.getInstance(outerAdapter.gridView.context).show((Activity) outerAdapter.gridView.context, null,
                new RewardAdUtil.RewardListener() {
                    @Override
                    public void onFailure() {
                        EventTracker.getInstance().newEvent().setDescription("\u8bd5\u7528\u9886\u53d6\u5931\u8d25-\u542f\u52a8\u591a\u5f00\u5e94\u7528\u65f6\u5f39\u7a97")
                                .setEventId(106000).setAction(3).build().send(outerAdapter.gridView.context);
                    }

                    @Override
                    public void onResult(boolean freeFlag) {
                        LogUtil.log("CustomGridView", "onSuccess: freeFlag=" + freeFlag);
                        if (freeFlag) {
                            //领取成功
                            outerAdapter.gridView.launchWithChecks(val$info, view, val$icon, val$title, arm64);
                        } else {
                            EventTracker.getInstance().newEvent().setDescription("\u8bd5\u7528\u9886\u53d6\u5931\u8d25-\u542f\u52a8\u591a\u5f00\u5e94\u7528\u65f6\u5f39\u7a97")
                                    .setEventId(106000).setAction(3).setResult(2).build().send(outerAdapter.gridView.context);
                        }
                    }
                }, new RewardAdUtil.KeyCallback() {
                    @Override
                    public void onShow() {
                        // The broadcast is sent on both show and start, and only when refresh is
                        // enabled in the global config.
                        sendRefreshBroadcast(outerAdapter.gridView.context);
                    }

                    @Override
                    public void onStart() {
                        sendRefreshBroadcast(outerAdapter.gridView.context);
                    }
                });
    }

    /**
     * The must-update dialog replaces the launch only when the device check is both needed and
     * enabled for the package, the hint applies, and neither per-clone flag has been stored.
     */
    void checkLaunchApp(final View view, final boolean arm64) {
        LogUtil.log("CustomGridView", "checkLaunchApp: " + arm64);
        if (VersionManager.getInstance().needsDeviceCheck(outerAdapter.gridView.context, val$pkg)
                && VersionManager.getInstance().isDeviceCheckEnabled(outerAdapter.gridView.context, val$pkg)) {
            // Both flags default to false, so isHint and notEnabledFake stay true until their
            // "<pkg>_<uid>_..." keys are written.
            boolean isHint = !PrefsHelper.getBoolean(outerAdapter.gridView.context, "about_fake_device",
                    val$pkg + "_" + val$info.getUid() + "_hint", false);
            boolean notEnabledFake = !PrefsHelper.getBoolean(outerAdapter.gridView.context, "about_fake_device",
                    val$pkg + "_" + val$info.getUid() + "_enabled_fake", false);
            LogUtil.log("CustomGridView", "isHint =" + isHint);
            //提示还没有更新
            if (AppHelper.isFakeDeviceEnabled(val$pkg, outerAdapter.gridView.context) && notEnabledFake
                    && isHint) {
                outerAdapter.gridView.showMustUpdateDialog(val$info, view, val$icon, val$title, arm64);
                return;
            }
        }
        outerAdapter.gridView.launchWithChecks(val$info, view, val$icon, val$title, arm64);
    }

    @Override
    public void onSingleClick(final View view, boolean needNavigateToLauncher) {
        // When navigation to the launcher is requested, the click does nothing here.
        if (!needNavigateToLauncher) {
            // A true result stops the click. onContinue resumes at handleIconClick and skips the
            // tip check below.
            if (BannerDataInit.interceptLaunch(outerAdapter.gridView.context, val$info.getAppPackageName(), new DialogUtil.SimpleCallback() {
                @Override
                public void onCallback() {
                    handleIconClick(view);
                }
            })) {
                return;
            }
            /**-------启动或者添加App前条件判断-------**/
            StartAppConfigBean.DataBean.TipBean tipBean = StartOrAddAppCheckUtil.getTipBean(outerAdapter.gridView.context, val$pkg);
            if (tipBean != null) {
                Dialog checkDialog = StartOrAddAppCheckUtil.createTipDialog(tipBean, outerAdapter.gridView.context, new StartOrAddAppCheckUtil.ClickListener() {//如果需要条件判断
                    @Override
                    public void onClick() {
                        handleIconClick(view);
                    }
                }, val$info.getAppPackageName()).build(outerAdapter.gridView.context);
                // If the tip dialog builds as null, neither the dialog nor handleIconClick runs.
                if (checkDialog != null) {
                    checkDialog.show();
                }
            } else {
                handleIconClick(view);
            }
        }
    }


}
