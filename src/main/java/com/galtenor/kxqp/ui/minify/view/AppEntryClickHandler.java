/*
 * Routes a tap on one grid entry to its action, choosing first by the numeric type, then by the
 * string actionType, and otherwise by a launch path. onSingleClick runs the gates first: long
 * clicks, the activity guard, a banner intercept, cache cleaning and an optional tip dialog. It
 * then calls handleItemClick, which is also handed to the banner intercept and to TipClickListener
 * as the way to continue. Each special type value ends in its own branch. Other entries pass a
 * permission check and then either dispatch on actionType, followed by click reports and a
 * main-screen refresh, or, when actionType is null, post LaunchRunnable, which leads to
 * checkFfhPackage and handleFakeDeviceClick.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.cleanmaster.ui.SelectActivity;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.AddGameActivity;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.BadgeHelper;
import com.galtenor.kxqp.ui.DataMoveActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.minify.base.MinifyAdapterBase;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ActivityUtil;
import com.galtenor.appmanager.util.AppCacheCleaner;
import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.PermissionChecker;
import com.galtenor.appmanager.util.StartOrAddAppCheckUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;

class AppEntryClickHandler extends MinifyAdapterBase {
    /**
     * Null sends the click to LaunchRunnable; any other value goes to the switch in
     * handleItemClick.
     */
    final String actionType;
    final OuterGridView.GridAdapter adapter;
    /**
     * Compared against the special values at the top of handleItemClick; -1 starts a local app by
     * package name, and any other value falls through to the permission check.
     */
    final int type;
    /**
     * Entry captured at construction; handleItemClick, the callbacks and the launch helpers act on
     * this object, not on the list entry that onSingleClick looks up.
     */
    final GaltenorAppInfo info;
    /**
     * Index into adapter.gridView.appList, read on each tap, so it must still be in range when the
     * tap arrives.
     */
    final int position;

    AppEntryClickHandler(OuterGridView.GridAdapter adapter, int type, String actionType, int position, GaltenorAppInfo info) {
        this.adapter = adapter;
        this.type = type;
        this.actionType = actionType;
        this.position = position;
        this.info = info;
    }

    /**
     * 代理隐私点击
     */
    void openPrivacyPage() {
        LogUtil.log("OuterGridView", "proxyPrivacyClick: outerStatus = " + adapter.gridView.outerStatus);
        // When outerStatus equals 3, only a preset toast is shown and the page is not opened.
        if (adapter.gridView.outerStatus == 3) {
            BadgeHelper.showPresetToast(adapter.gridView.context, 1);
            return;
        }
        // Implicit action intent; setPackage limits resolution to components of this app's own
        // package.
        Intent intent = new Intent("show_lock_app");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.setPackage(adapter.gridView.context.getPackageName());
        }
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", "com.galtenor.kxqp.ui.PrivActivity");
        intent.putExtras(bundle);
        intent.putExtra("from", 1);
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context requires this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.gridView.context.startActivity(intent);
    }

    void handleItemClick(View view) {
        if (type == -2147483647) {            //隐私营地点击
            // Users whose VIP flag is cached go straight to the privacy page. For others, the
            // upgrade dialog is shown only when config allows it and isType5 holds; otherwise the
            // app is restarted, and only if the context is an Activity.
            if (!VipManager.isVipCached(adapter.gridView.context)) {
                boolean isAllowed = ConfigManager.getInstance().isAllowed(adapter.gridView.context);
                LogUtil.log("OuterGridView", "onSingleClick: vip=" + VipManager.getVipValue(adapter.gridView.context, true));
                if (!isAllowed || !VipManager.isType5(adapter.gridView.context, false)) {
                    if (adapter.gridView.context instanceof Activity) {
                        AppHelper.restartApp((Activity) adapter.gridView.context);
                    }
                } else {
                    // VipUpgradeCallback continues from here: success opens the privacy page, and
                    // failure restarts the app.
                    NoAdVipUpgradeUtil.getInstance().checkAndShowUpgrade(adapter.gridView.context, 2,
                            new VipUpgradeCallback(this));
                }
                return;
            }
            openPrivacyPage();
            return;
        }
        if (type == -2147483645) {           //微信多开
            int uid = MinifyModeUtil.getUid(adapter.gridView.context, "com.tencent.mm");
            // A temporary entry carrying only the uid and the package is built so the shared
            // update dialog can be reused; this cell's position is passed through.
            GaltenorAppInfo tempInfo = new GaltenorAppInfo(adapter.gridView.context);
            tempInfo.setUid(uid);
            tempInfo.setAppPackageName("com.tencent.mm");
            adapter.showDialogUpdateMulti(null, null, null, position, null, null, null, tempInfo, 1);
            return;
        }
        if (type == -2147483644) {           //数据迁移
            //点击上报
            EventTracker.getInstance().newEvent().setEventId(166).setParam(1).prepare().report(adapter.gridView.context);
            Intent intent = new Intent(adapter.gridView.context, DataMoveActivity.class);
            adapter.gridView.context.startActivity(intent);
            return;
        }
        if (type == -2147483643) {           //微信专清
            EventTracker.getInstance().newEvent().setName("微信专清icon点击").setParam(74000).setType(2)
                    .build().reportEvent(adapter.gridView.context);
            Intent intent = new Intent(adapter.gridView.context, SelectActivity.class);
            // A failure to start the activity is caught and printed, so the click does nothing
            // instead of crashing.
            try {
                adapter.gridView.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (type == -2147483641) {            //启动游戏自己添加的游戏
            // Checked again here because this method is also handed to the banner intercept and
            // the tip listener as a continuation, apart from the check in onSingleClick.
            if (ActivityGuard.isBlocked(adapter.gridView.context)) return;
            Intent intent = new Intent(adapter.gridView.context, AddGameActivity.class);
            adapter.gridView.context.startActivity(intent);
            if (adapter.gridView.context instanceof Activity) {
                Activity activity = (Activity) adapter.gridView.context;
                int enterAnimRes = AppResources.AnimRes.slide_left_in;
                int exitAnimRes = AppResources.AnimRes.slide_left_out;
                // overridePendingTransition has to follow startActivity; a zero resource id skips
                // the override.
                if (enterAnimRes == 0 || exitAnimRes == 0) {
                    return;
                }
                activity.overridePendingTransition(enterAnimRes, exitAnimRes);
            }
            return;
        }

        if (type == -1) {//跳转到本地的游戏
            adapter.gridView.startLocalApp(info.getAppPackageName());
            return;
        }
        // PermissionResultCallback removes this entry and refreshes the adapter when it reports
        // true; a false return here ends the click.
        boolean permissionResult = PermissionChecker.getInstance().check(adapter.gridView.context,
                info, new PermissionResultCallback(this));
        if (!permissionResult) {
            return;
        }
        // Safe entries store the tapped view and the safe flag on the fragment; with no fragment
        // this step is skipped.
        if (info.getSafe() && adapter.getmFragment() != null) {
            adapter.getmFragment().rootView3 = view;
            adapter.getmFragment().hasSafeApp = info.getSafe();
        }

        // Local copy of actionType that shadows the type field, so inside this block type means
        // the action string.
        String type = actionType;
        if (type != null) {
            // An actionType not listed here, for example "1", does nothing in the switch but still
            // reaches the icon report and the refresh below.
            switch (type) {
                case "0"://跳转到游戏
                    // For game id 46 with an Activity context, the new-user gift opens once. After
                    // the ticket flag is stored, a toast is shown and the method returns, which
                    // skips the icon report and the refresh. Each parseInt call requires gameId to
                    // be an integer string.
                    if (Integer.parseInt(info.getGameId()) == 46 && adapter.gridView.context instanceof Activity) {
                        boolean hasShowTicket = PrefsHelper.getBoolean(adapter.gridView.context, "user_phone_info",
                                "new_user_gift_has_show_ticket", false);
                        if (hasShowTicket) {
                            ToastUtil.showToast(adapter.gridView.context, adapter.gridView.context.getResources().getString(AppResources.StringRes.new_user_gift_has_give_ticket));
                            return;
                        } else {
                            ActivityUtil.showNewUserGift((Activity) adapter.gridView.context);
                            //点击上报
                            EventTracker.getInstance().newEvent().setEventId(107)
                                    .setParam(Integer.parseInt(info.getGameId())).build().report(adapter.gridView.context);
                        }
                    } else {
                        adapter.gridView.openIconUrl(info, actionType);
                        //点击上报
                        EventTracker.getInstance().newEvent().setEventId(107)
                                .setParam(Integer.parseInt(info.getGameId())).build().report(adapter.gridView.context);
                    }
                    break;
                // For example, "3" opens the container activity, starts the app named by gameId,
                // reports event 107 with that id, and then reaches the 63000 icon report and the
                // refresh.
                case "3":
                    adapter.gridView.startContainActivity();
                    adapter.gridView.startAppByPackage(info.getGameId());
                    //点击上报
                    EventTracker.getInstance().newEvent().setEventId(107)
                            .setParam(Integer.parseInt(info.getGameId())).build().report(adapter.gridView.context);
                    break;
                case "6":
                    adapter.gridView.startTabContentActivity();
                    adapter.gridView.startAppByPackage(info.getGameId());
                    //点击上报
                    EventTracker.getInstance().newEvent().setEventId(107)
                            .setParam(Integer.parseInt(info.getGameId())).build().report(adapter.gridView.context);
                    break;
                case "4":
                    adapter.gridView.addAppPreview(info, adapter.gridView.getPlatformCode(info.getSubType()));
                    //点击上报
                    EventTracker.getInstance().newEvent().setEventId(107)
                            .setParam(Integer.parseInt(info.getGameId())).build().report(adapter.gridView.context);
                    break;
                // Unlike the cases around it, this one sends no event 107 report.
                case "5": {//数据迁移
                    Intent it = new Intent(adapter.gridView.context, DataMoveActivity.class);
                    adapter.gridView.context.startActivity(it);
                    break;
                }
                // Event 107 is reported before the network check, so an offline tap is still
                // counted.
                case "10":
                    //点击上报
                    EventTracker.getInstance().newEvent().setEventId(107)
                            .setParam(Integer.parseInt(info.getGameId())).build().report(adapter.gridView.context);
                    if (!PhoneInfoUser.isNetworkConnected(adapter.gridView.context)) {
                        ToastUtil.showToast(adapter.gridView.context, AppResources.StringRes.network_unavailable);
                        break;
                    }
                    Intent intent = new Intent(adapter.gridView.context, AdAwardActivity.class);
                    adapter.gridView.context.startActivity(intent);
                    int enterAnimRes = AppResources.AnimRes.slide_left_in;
                    int exitAnimRes = AppResources.AnimRes.slide_left_out;
                    // Here the Activity check is combined with the zero-id check, since this case
                    // does not test the context earlier.
                    if (enterAnimRes != 0 && exitAnimRes != 0 && adapter.gridView.context instanceof Activity) {
                        ((Activity) adapter.gridView.context).overridePendingTransition(enterAnimRes, exitAnimRes);
                    }
                    break;
            }
            //点击上报
            EventTracker.getInstance().newEvent().setName("icon位点击").setParam(63000).setType(4)
                    .setGameId(Integer.parseInt(info.getGameId())).setTag(info.getTag()).build().reportEvent(adapter.gridView.context);
            //触发主界面的刷新方法
            try {
                ((MainFragment) ((MainActivity) adapter.gridView.context).getMainFragment()).refreshState();
            } catch (Exception e) {
                // The cast chain throws when the context is not a MainActivity or its main
                // fragment is not a MainFragment; the refresh is then skipped and the click still
                // returns normally.
                e.printStackTrace();
            }
            return;
        }
        // LaunchRunnable runs on the UI thread; ActionManager may consume the click, and otherwise
        // checkFfhPackage runs.
        ThreadUtil.runOnUiThread(new LaunchRunnable(this, view));
    }

    /**
     * A safe entry with an expired package gets the expiry dialog. Otherwise, a true result from
     * showUpdateDialog leaves the next step to MultiEngineDialogListener's buttons, and a false
     * result goes on to the fake-device step. Unsafe entries get the safe dialog.
     */
    void checkFfhPackage(View view) {
        // Despite its name, gameId holds getBelongFfhPkg, which is passed to the expiry and update
        // checks and to the listener.
        String gameId = info.getBelongFfhPkg();
        if (info.getSafe()) { //安全
            if (MultiPayUtil.isMultiOverdue(adapter.gridView.context, gameId)) {
                adapter.showExpiredDialog(gameId);
                return;
            }
            boolean needUpdate = MultiPayUtil.showUpdateDialog(adapter.gridView.context, gameId, new MultiEngineDialogListener(this, view, gameId));
            if (needUpdate) {
                return;
            }
            handleFakeDeviceClick(view);
        } else { //不安全
            adapter.showSafeDialog(info, view);
        }
    }

    /**
     * 虚拟设备点击处理
     */
    void handleFakeDeviceClick(View view) {
        // Both keys are package_uid plus a suffix in about_fake_device. For example, package a.b
        // with uid 10 gives a.b_10_hint and a.b_10_enabled_fake. A missing key reads false, so
        // both local flags start true.
        boolean showHint = !PrefsHelper.getBoolean(adapter.gridView.context, "about_fake_device", info.getAppPackageName() + "_" + info.getUid() + "_hint", false);
        boolean needFake = !PrefsHelper.getBoolean(adapter.gridView.context, "about_fake_device", info.getAppPackageName() + "_" + info.getUid() + "_enabled_fake", false);
        // The safe dialog appears only when fake device is enabled for the package and neither
        // stored flag is true; otherwise the app launches directly.
        if (AppHelper.isFakeDeviceEnabled(info.getAppPackageName(), adapter.gridView.context) && needFake && showHint) {
            adapter.showSafeDialog(info, view);
        } else {
            adapter.gridView.launchApp(info, view);
        }
    }

    @Override
    public void onSingleClick(View view, boolean isLongClick) {
        LogUtil.log("OuterGridView", "onSingleClick: localLinearLayout " + type + ", " + actionType);
        if (isLongClick) {
            return;
        }
        if (ActivityGuard.isBlocked(adapter.gridView.context)) {
            return;
        }

        // Looks up the current list entry by position for the intercept, cache and tip checks,
        // while handleItemClick uses the info field captured at construction.
        GaltenorAppInfo info = adapter.gridView.appList.get(position);
        // When this returns true, the click continues only if the lambda later calls
        // handleItemClick.
        boolean intercept = BannerDataInit.interceptLaunch(adapter.gridView.context,
                info.getAppPackageName(), () -> handleItemClick(view));
        if (intercept) {
            return;
        }

        LogUtil.log("OuterGridView", "onSingleClick: uid = " + type + ", " + actionType);
        // Cache cleaning runs only for a non-negative uid with a null or empty actionType.
        if (info.getUid() >= 0 && TextUtils.isEmpty(actionType)) {
            AppCacheCleaner.clean(adapter.gridView.context.getApplicationContext(), info, false);
        }
        StartAppConfigBean.DataBean.TipBean tip = StartOrAddAppCheckUtil.getActiveTip(adapter.gridView.context,
                info.getAppPackageName());
        // An active tip replaces the click with a dialog whose listener resumes handleItemClick;
        // if create returns null, the tap ends without further action.
        if (tip != null) {
            Dialog dialog = StartOrAddAppCheckUtil.buildTipDialogSimple(tip,
                    adapter.gridView.context, new TipClickListener(this, view),
                    info.getAppPackageName()).create(adapter.gridView.context);
            if (dialog != null) {
                dialog.show();
            }
            return;
        }
        handleItemClick(view);
    }
}
