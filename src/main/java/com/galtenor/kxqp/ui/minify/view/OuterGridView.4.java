package com.galtenor.kxqp.ui.minify.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.HomeDelegate;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.minify.listener.GridItemListener;
import com.galtenor.kxqp.ui.minify.manager.MinifyIconManager;
import com.galtenor.kxqp.ui.minify.manager.PreviewNames;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LauncherNotificationHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.MultiDialogHandler;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.SwitchConfig;
import com.galtenor.appmanager.util.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OuterGridView extends MoveGradleView implements GridItemListener, InnerCellView.CellCallback, RoofController.RoofCallback {
    Context context;


    int cellWidth = 0;            //listitem的宽度
    /**
     * Static, so every instance shares one list; initData replaces it with
     * AppShortcutGridAdapter.recommNum.
     */
    public static List<GameInfo> recommendList = new ArrayList<>();
    private CustomPopupWindow clickListener;
    List<GaltenorAppInfo> appList = new ArrayList<>();
    private boolean autoInsert;
    private boolean inited;


    private Dialog privacyDialog;    // 提醒的对话框
    private int dialogFlag;



    private static boolean initialized;

    private PowerManager.WakeLock wakeLock = null;
    private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray<>();
    private ArrayList<PreviewEntry> sequenceList = new ArrayList<>();
    private ArrayList<Set> groupSets = new ArrayList<>();
    private String actionPrefix = null;
    private int cellHeight = 0;
    private int fallbackWidth = 0;
    private int columnCount = 3;
    private ArrayList<GaltenorAppInfo> recommendApps = new ArrayList<>();
    private boolean pendingUpdate = false;
    private boolean showDataMove = false;
    private boolean showPrivacySpace = false;
    private boolean showMultiIcon = false;
    private boolean showWeChatClean = false;
    HomeDelegate homeDelegate;


    private class LinearCellHolder {
        LinearLayout root;
        FrameLayout iconFrame;
        ImageView iconView;
        ImageView badge;
        TextView title;
        ImageView arrow;
    }

    private class PreviewHolder {
        RelativeLayout container;
        PreviewImageView preview;
        TextView title;
        ImageView icon;
        ImageView badge;
    }

    private class PreviewCellHolder {
        RelativeLayout rootLayout;
        FrameLayout previewFrame;
        PreviewImageView preview;
        TextView nameText;
        ImageView icon;
        ImageView badge;
        ImageView arrow;
        TextView countText;
    }


    private interface ViewCallback {
        void onClick2(View view);
    }

    //初始化创建数据
    private void initData() {
        recommendList = AppShortcutGridAdapter.recommNum;

        if (recommendList != null && recommendList.size() == 0) {
            recommendApps.clear();
        }

        // Style code 21 turns on autoInsert, which prepends device-installed copies via
        // addLocalApp2 before sorting.
        autoInsert = GlobalConfigStore.getStyleCode(context) == 21;
        try {
            showPrivacySpace = false;
            showMultiIcon = false;
            showDataMove = false;

            showWeChatClean = false;
            boolean enableFunction = MinifyIconManager.getInstance().isMinifyEnabled(context);

            MinifyIconManager.getInstance().refresh(context);
            sequenceList = (ArrayList) MinifyIconManager.getInstance().loadGroups(context);

            // appArray and appList are rebuilt from scratch on every call. Recommended apps go
            // first, then each non-empty uid page in ascending order.
            appArray.clear();
            appList.clear();
            if (enableFunction) {

                int page = PlatSdk.getMaxUid(context);

                if (recommendApps.size() > 0) {
                    appList.addAll(recommendApps);
                }

                // Pages 0 through getMaxUid inclusive are read. A negative max makes the loop run
                // zero times.
                for (int i = 0; i < page + 1; i++) {
                    ArrayList<GaltenorAppInfo> tmpList = InitialData.getInstance(context).getAppList(-1, i);
                    if (tmpList.size() > 0) {
                        appArray.put(i, tmpList);
                        appList.addAll(tmpList);
                    }
                }

                // Saved groups are merged with the freshly read pages only when the counts
                // changed; otherwise the loaded sequenceList is kept unchanged.
                boolean isNeedRefresh = needsRefresh();

                if (isNeedRefresh) { //true 说明存在数量变化的情况

                    //元素有变化时，合并新旧分组
                    sequenceList = (ArrayList) MinifyIconManager.getInstance().mergeGroups(context, sequenceList, appArray);
                }
            } else {
                sequenceList.clear();
                appArray.clear();
                appList.clear();
                int page = PlatSdk.getMaxUid(context);

                if (recommendApps.size() > 0) {
                    appList.addAll(recommendApps);
                }

                if (page >= 0) {
                    for (int i = 0; i <= page; i++) {
                        ArrayList<GaltenorAppInfo> tmpList = InitialData.getInstance(context).getAppList(-1, i);
                        if (tmpList.size() > 0) {
                            appArray.put(i, tmpList);
                            appList.addAll(tmpList);
                            // One preview group is created per non-empty page. The group id and
                            // position equal the page index, while the display name uses the
                            // 1-based number i + 1.
                            PreviewEntry newIcon = new PreviewEntry(i, PreviewNames.getPreviewName(context, i + 1), i);
                            sequenceList.add(newIcon);
                        }
                    }
                    //初始化之后需要保存一次
                    if (sequenceList.size() > 0) {
                        MinifyIconManager.getInstance().saveGroups(context, sequenceList);
                    }
                }
            }
            if (autoInsert) {
                addLocalApp2();
            }

            sortAppsByPosition();
            //添加收纳空间
            int index = 0;
            int state = ConfigManager.getInstance().getDataMoveState(context);
            // A stored state of -1 counts as 1 when VIP status is cached, so VIP users see the
            // privacy space without an explicit setting.
            if (state == -1 && VipManager.isVipCached(context)) {
                index = 1;
            } else {
                index = state;
            }

            if (index > 0) {
                setPrivacySpace(true);
            }


            if (SwitchConfig.getInstance().getSwitchValue(context) > 0) {
                setMultiIconVisible(true);
            }

            int dataMoveIconOpenState = ConfigManager.getInstance().getDataMoveIconOpen(context);
            LogUtil.log("OuterGridView", "initData: dataMoveIconOpen = " + dataMoveIconOpenState);
            if (dataMoveIconOpenState > 0) {
                showDataMoveIcon(true, false);
            }

            if (AppHelper.shouldShowWeChatClean(context)) {
                setWeChatCleanIcon(true, false);
                if (context instanceof MainActivity) {
                    MainFragment mainFragment = (MainFragment) ((MainActivity) context).getMainFragment();
                    if (mainFragment.isActive) {
                        mainFragment.isActive = false;
                        EventTracker.getInstance().newEvent().setEventName("微信专清icon展示").setId(74000).setValue(1).build().send(context);
                    }
                }

            }

            // extraAppList is appended last, after all inserted icons, so its entries always trail
            // the list.
            if (appList != null && extraAppList != null) {
                appList.addAll(extraAppList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示应用启动提示弹窗
     */
    private void showAppLaunchDialog(final GaltenorAppInfo info) {
        MultiDialogHandler multiDialogHandler = new MultiDialogHandler();
        Map<String, String> otherPara = new HashMap<>();
        otherPara.put("rightButton", "noDissmiss");
        privacyDialog = multiDialogHandler.showDialogForMulti(context, 3, otherPara);
        if (privacyDialog != null) {

            privacyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                    // Non-back keys fall through. Back is never consumed here, and since the
                    // dialog is not cancelable, it closes on back only when the stream-ad branch
                    // dismisses it.
                    if (arg1 != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    if (AppHelper.isMultiEngineEnabled(context) && info.getAppPackageName().equals("com.tencent.mm")) {
                        EventTracker.getInstance().newEvent().setFlag(137, true).setId(4).build().send(context);
                    }
                    if (AppHelper.isStreamAdEnabled(context)) {
                        if (privacyDialog != null) {
                            privacyDialog.dismiss();
                        }
                        // Record that the stream ad was shown, then tell listeners of
                        // "<package>.streamAd" to display it.
                        PrefsHelper.putBoolean(context, "app_use_time_file", "app_stream_show", true);
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".streamAd");
                        intent.putExtra("streamAdStatus", true);
                        context.sendBroadcast(intent);
                    }
                    return false;
                }
            });
        }
        if (privacyDialog != null) {
            if (!privacyDialog.isShowing()) {
                if (AppHelper.isMultiEngineEnabled(context) && info.getAppPackageName().equals("com.tencent.mm")) {
                    MainFragment.currentPage = 137;
                    EventTracker.getInstance().newEvent().setFlag(137, true).setId(1).build().send(context);
                }
                // Block outside touches and the default back-cancel, so the dialog ends through
                // its buttons or the key listener above.
                privacyDialog.setCancelable(false);
                privacyDialog.show();
                // Buttons are wired after show(). Tracking ids 1 to 4 mark show, left, right and
                // back for com.tencent.mm when the multi engine is on.
                multiDialogHandler.setButtonListener(new MultiDialogHandler.ButtonListener() {

                    @Override
                    public void onClickLeft2() {
                        LogUtil.log("OuterGridView", "onLeftClick: ");
                        LogUtil.log("OuterGridView", "onLeftClick: is mm = " + info.getAppPackageName().equals("com.tencent.mm"));
                        if (AppHelper.isMultiEngineEnabled(context) && info.getAppPackageName().equals("com.tencent.mm")) {
                            MainFragment.currentPage = 0;
                            EventTracker.getInstance().newEvent().setFlag(137, true).setId(2).build().send(context);
                        }
                    }

                    @Override
                    public void onClickRight2() {
                        if (context instanceof Activity) {
                            if (AppHelper.isMultiEngineEnabled(context) && info.getAppPackageName().equals(
                                    "com.tencent.mm")) {
                                MainFragment.currentPage = 0;
                                EventTracker.getInstance().newEvent().setFlag(137, true).setId(3).build().send(context);
                            }
                            // The right button closes the hosting Activity, but only when context
                            // is an Activity; otherwise it does nothing beyond tracking.
                            AppHelper.closeActivity((Activity) context);
                        }

                    }
                });
            }

        }
    }


    /**
     * 描述：保存需要收集的activity
     */
    private void saveActivityIcon(String activityName) {
        // Names are kept as one ";"-joined string, e.g. "a" then "a;b". A repeated name is
        // appended again.
        String activityName_tmp = PrefsHelper.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder strBuilder = new StringBuilder();
        if (TextUtils.isEmpty(activityName_tmp)) {
            strBuilder.append(activityName);
        } else {
            strBuilder = new StringBuilder(activityName_tmp);
            strBuilder.append(";" + activityName);
        }
        PrefsHelper.putString(context, "activity_icon_sp_file", "activity_icon_string_", strBuilder.toString());
        //刷新列表
        refreshList(false);
    }

    /**
     * 找到第一个在本地不满足安装条件的微信并启动
     */
    private void getFirstMmAndStart() {

        LogUtil.log("OuterGridView", "getFirstMmAndStart auto start mm");
        // Only uid page 0 is scanned. The first com.tencent.mm entry that ActionManager reports as
        // not installed is launched, and scanning stops there.
        ArrayList<GaltenorAppInfo> appList = InitialData.getInstance(context).getAppList(-1, 0);
        if (appList != null && appList.size() > 0) {

            for (int i = 0; i < appList.size(); i++) {
                GaltenorAppInfo info = appList.get(i);
                String packageName = info.getAppPackageName();
                String path = info.getPath();
                LogUtil.log("OuterGridView", "getFirstMmAndStart: " + packageName + ", " + path);
                if ("com.tencent.mm".equals(packageName)) {
                    boolean appInstalled = ActionManager.isAppInstalled(context, packageName, path);
                    if (!appInstalled) {
                        GaltenorAppInfo galtenorAppInfo = appList.get(i);
                        if (galtenorAppInfo != null) {
                            launchApp(galtenorAppInfo, null);
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Cache of cell layout params keyed by the cellWidth they were built for.
     */
    HashMap<Integer, AbsListView.LayoutParams> childLayoutParams = new HashMap<>();

    private AbsListView.LayoutParams getParams() {
        AbsListView.LayoutParams lp = childLayoutParams.get(cellWidth);
        if (lp == null) {
            LogUtil.log("OuterGridView", "getParams: " + cellWidth);
            // cellWidth is filled lazily: first from the view's own width, then from fallbackWidth
            // when layout has not measured the view yet.
            if (cellWidth == 0) {
                cellWidth = getWidth();
            }
            if (cellWidth == 0) {//还是为0：需要借助其他的宽度
                cellWidth = fallbackWidth;
            }

            // Cells are square, each a column's share of the width. For example, a width of 1080
            // with columnCount 3 gives 360 x 360. The result is cached per width, so repeated
            // calls allocate nothing.
            lp = new AbsListView.LayoutParams(cellWidth / columnCount, cellWidth / columnCount);
            childLayoutParams.put(cellWidth, lp);
        }
        return lp;
    }

    /**
     * 删除文件导转区icon
     */
    private void removeDataMoveIconFromMemory() {
        LogUtil.log("OuterGridView", "removeDataMoveIconFromMemory: ");
        if (appList != null && appList.size() > 0) {
            if (showPrivacySpace) {
                if (appList == null || appList.size() <= 1) {
                    return;
                }
                // The code expects the privacy-space entry in slot 0 when showPrivacySpace is set,
                // so the data-move entry is looked for at index 1; otherwise at index 0. Only that
                // one slot is checked, and nothing is removed if its uid is not -2147483644.
                if (appList.get(1).getUid() == -2147483644) {
                    appList.remove(1);
                }
            } else {
                if (appList.get(0).getUid() == -2147483644) {
                    appList.remove(0);
                }
            }
        }
    }

    /**
     * 移除微信专清icon
     */
    private void removeWeChatCleanIconFromMemory() {
        LogUtil.log("OuterGridView", "removeWeChatCleanIconFromMemory: ");
        if (appList != null && appList.size() > 0) {
            Iterator<GaltenorAppInfo> it = appList.iterator();
            while (it.hasNext()) {
                GaltenorAppInfo next = it.next();
                if (next.getUid() == -2147483643) {
                    // Break right after removing: continuing with the same iterator after
                    // appList.remove would throw ConcurrentModificationException. Only the first
                    // entry with uid -2147483643 is removed.
                    appList.remove(next);
                    break;
                }
            }
        }
    }

    private boolean hasIconAt(int uid) {
        return isIndexInRange(uid, true);
    }

    /**
     * 判断某个软件，是否可见
     */
    private boolean isAppVisible(GaltenorAppInfo info) {
        return isPointInView(info, "");
    }

    /**
     * 活动名字匹配
     */
    private boolean isActivityNamed(String activity) {
        String activityNames = PrefsHelper.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        LogUtil.log("OuterGridView", "activityNames = " + activityNames);
        if (!TextUtils.isEmpty(activityNames)) {
            // Matching is exact per ";"-separated token, so a name is found only if it was saved
            // as a whole token.
            String[] activityArray = activityNames.split(";");
            if (activityArray != null) {
                for (String oneActivity : activityArray) {
                    if (activity.equals(oneActivity)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 移除多功能icon
     */
    private void removeMultiIconFromMemory() {
        LogUtil.log("OuterGridView", "removeMultiIconFromMemory: ");
        if (appList != null && appList.size() > 0) {
            // The multi-icon entry is expected after the privacy-space and data-move entries. Its
            // index equals how many of those two are shown: 2 when both are, 1 when exactly one
            // is, 0 when neither is.
            if ((showPrivacySpace && showDataMove)) {
                if (appList == null || appList.size() <= 2) {
                    return;
                }
                if (appList.get(2).getUid() == -2147483645) {
                    appList.remove(2);
                }
            } else if ((showPrivacySpace && !showDataMove) || (!showPrivacySpace && showDataMove)) {
                if (appList == null || appList.size() <= 1) {
                    return;
                }
                if (appList.get(1).getUid() == -2147483645) {
                    appList.remove(1);
                }
            } else {
                if (appList.get(0).getUid() == -2147483645) {
                    appList.remove(0);
                }
            }
        }

    }

    /**
     * 按下载模式决定先启动应用市场还是先检查应用
     */
    private void handleDownloadMode(GaltenorAppInfo info) {
        String activityNames = PrefsHelper.getString(context, "activity_icon_sp_file", "wa_download_mode_string", "");
        LogUtil.log("OuterGridView", "downloadMode" + activityNames);
        // Download mode "1" tries the app market first and falls back to the visibility check; any
        // other value uses the reverse order.
        if ("1".equals(activityNames)) {
            boolean appMarketStart = launchAppMarket();
            if (appMarketStart) {
                return;
            } else {
                boolean appVisible = isAppVisible(info);
                if (appVisible) {
                    return;
                }
            }
        } else {
            boolean appVisible = isAppVisible(info);
            if (appVisible) {
                return;
            } else {
                boolean appMarketStart = launchAppMarket();
                if (appMarketStart) {
                    return;
                }
            }
        }
    }



    /**
     * 根据包名启动应用
     */
    private void startAppByPackage(String packageName) {
        int uid = -1;
        int sourceUid = 0;
        GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).getAppInfo(uid, sourceUid, packageName);
        LogUtil.log("OuterGridView", "toStart: packageName = " + packageName + ", " + galtenorAppInfo);
        if (galtenorAppInfo != null) {
            // For com.tencent.mm, nothing is started when ActionManager reports it as installed at
            // the recorded path.
            if (TextUtils.equals("com.tencent.mm", packageName) && ActionManager.isAppInstalled(context, "com.tencent.mm", galtenorAppInfo.getPath())) {
                LogUtil.log("OuterGridView", "toStart: return");
                return;
            }
            handleItemClick(galtenorAppInfo, null);
            startApp(galtenorAppInfo);
        }
    }

    /**
     * 从手机中获取应用信息
     */
    private GaltenorAppInfo getLocalInfoFromLocal2(GaltenorAppInfo info) {
        LogUtil.log("OuterGridView", "getLocalInfoFromLocal()");
        GaltenorAppInfo localInfo = null;
        PackageInfo localPackageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // A package that is not installed on the device leaves localPackageInfo null, and the
            // method returns null.
            localPackageInfo = packageManager.getPackageInfo(info.getAppPackageName(), 32);
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        if (localPackageInfo == null) {
            return null;
        }

        int uid = -1;
        long startTime = 0;
        Bitmap bitmap = AppHelper.loadIconBitmap(NotchHelper.getAppIcon(info.getAppPackageName(), context));
        localInfo = new GaltenorAppInfo(
                context,
                info.getAppPackageName(),
                packageManager.getApplicationLabel(localPackageInfo.applicationInfo).toString(),
                bitmap,
                info.getAppIconPath(),
                "",
                "1", "6", "1",
                startTime);
        // Entries built from the device package use uid -1.
        localInfo.setUid(uid);
        return localInfo;
    }

    /**
     * 移除列表首位的本地icon
     */
    private void removeFirstLocalIcon() {
        // Only index 0 is checked, so an entry with uid -2147483647 elsewhere in the list stays.
        if (appList != null && appList.size() > 0) {
            if (appList.get(0).getUid() == -2147483647) {
                appList.remove(0);
            }
        }
    }

    /**
     * 根据已记录的应用信息构建本地应用信息
     */
    private GaltenorAppInfo getLocalInfoFromInfo2(GaltenorAppInfo info) {
        LogUtil.log("OuterGridView", "getLocalInfoFromInfo()");
        GaltenorAppInfo localInfo = null;
        int uid = -1;
        long startTime = 0;
        localInfo = new GaltenorAppInfo(
                context,
                info.getAppPackageName(),
                info.getAppName(),
                info.getAppIcon(),
                info.getAppIconPath(),
                "",
                "1", "6", "1",
                startTime);

        localInfo.setUid(uid);
        return localInfo;
    }

    private ArrayList<GaltenorAppInfo> extraAppList = new ArrayList<>();
    private void addLocalApp2() {
        LogUtil.log("OuterGridView", "addLocalApp()");
        // list holds package names already handled, so each package gets at most one device entry
        // even when several uid pages contain it.
        ArrayList list = new ArrayList();
        ArrayList<GaltenorAppInfo> recommendAppList = new ArrayList<>();
        for (GaltenorAppInfo galtenorAppInfo : appList) {
            String appPackageName = galtenorAppInfo.getAppPackageName();
            if (list.contains(appPackageName)) {
                continue;
            }
            GaltenorAppInfo localInfo = getLocalInfoFromLocal2(galtenorAppInfo);
            if (localInfo != null) {
                list.add(appPackageName);
                recommendAppList.add(localInfo);
            }
        }
        // Device entries are placed ahead of every existing entry, and appList is replaced by the
        // new list object.
        recommendAppList.addAll(appList);
        appList = recommendAppList;
    }

    private void startApp(GaltenorAppInfo info) {
        LogUtil.log("OuterGridView", "startApp arm64=" + info.isArm64() +
                ", ralArm64=" + info.isRalArm64());
        AddAppUseTimeUtil.markLaunchTime();
        LauncherNotificationHelper.setLauncherInfo(context, info.getAppPackageName(), info.getUid());
        // Apps flagged both arm64 and ralArm64 are handed to the ".b64" package. Arm64-only apps
        // start in-process through PlatSdk once the version is ready. Everything else starts
        // directly from info.getPath().
        if (info.isArm64() && info.isRalArm64()) {
            startActivity64(info);
        } else {
            if (info.isArm64()) {
                boolean installInArm64 = AppHelper.isArm64Path(info.getPath());
                if (!AppHelper.isVersionReady() || installInArm64) {
                    // Drop any earlier pending message 0 so repeated taps leave one delayed start.
                    // The same info is retried after 2.5 seconds instead of starting now.
                    uiHandler.removeMessages(0);
                    Message obtain = uiHandler.obtainMessage(0);
                    obtain.obj = info;
                    uiHandler.sendMessageDelayed(obtain, 2500L);
                    return;
                }

                VersionManager vm = VersionManager.getInstance();
                // Update the version record before reading GameInfo, because game.path below must
                // reflect the updated install.
                boolean needUpdate = vm.needsVersionUpdate(info.getAppPackageName(), -1, 0, info.getUid(), info.isArm64());
                if (needUpdate) {
                    vm.updateVersionArm(info.getAppPackageName(), info.getUid(), info.isArm64());
                }

                GameInfo game = vm.getGameInfo(info.getAppPackageName(), info.getUid());

                PlatSdk.getInstance().startAppInSpace(context, game.path, info.getAppPackageName(), info.getUid());
                if (info.getSafe()) {
                    // Running state is keyed as "<package>_<uid>", and only safe apps are
                    // recorded.
                    PlatSdk.runningMap.put(info.getAppPackageName() + "_" + info.getUid(), true);
                }
            } else {
                if (AppHelper.isMultiEngineEnabled(context)) {
                    // Pref value 0 means no hint shown yet, 1 means the not-started hint was shown
                    // for com.tencent.mm, and 2 means the started hint was shown. The started hint
                    // can still appear once after value 1, but never again after value 2.
                    int multiValue = PrefsHelper.getInt(context, "ext_app_info", "multi_engin_start", 0);
                    if (info.getSafe()) {
                        if (multiValue != 2) {
                            ToastUtil.showToast(context, AppResources.Strings.multi_engin_start);
                            PrefsHelper.putInt(context, "ext_app_info", "multi_engin_start", 2);

                        }
                    } else {
                        if (multiValue == 0 && TextUtils.equals("com.tencent.mm", info.getAppPackageName())) {
                            ToastUtil.showToast(context, AppResources.Strings.multi_engin_not_start);
                            PrefsHelper.putInt(context, "ext_app_info", "multi_engin_start", 1);

                        }
                    }
                }

                PlatSdk.getInstance().startAppInSpace(context, info.getPath(), info.getAppPackageName(), info.getUid());
                if (info.getSafe()) {
                    PlatSdk.runningMap.put(info.getAppPackageName() + "_" + info.getUid(), true);
                }
            }
        }
    }

    /**
     * 创建收纳空间icon
     */
    private GaltenorAppInfo createDataMoveIconInfo() {
        GaltenorAppInfo galtenorAppInfo = null;
        String operatorAppName = context.getResources().getString(AppResources.Strings.data_move_title);
        // The package-name field carries actionPrefix, and the icon-path field carries the
        // drawable resource id as text.
        String badgePath = actionPrefix;
        Drawable drawable = ResourceUtil.getDrawable(context, "data_move_icon_02");
        Bitmap bitmap = AppHelper.toBitmap(drawable);
        String badgeEngine = String.valueOf(AppResources.Drawables.data_move_icon_02_blue);
        galtenorAppInfo = new GaltenorAppInfo(context, badgePath,
                operatorAppName, bitmap, badgeEngine, "", "1", "6", "1", 0L);
        // removeDataMoveIconFromMemory finds this entry by this uid.
        galtenorAppInfo.setUid(-2147483644);//设定uid
        LogUtil.log("OuterGridView", "createDataMoveIconInfo: info = " + galtenorAppInfo);

        return galtenorAppInfo;
    }

    /**
     *
     * @param info galtenorAppInfo 主要记录了Path，AppPackageName，uid
     */
    private void startActivity64(GaltenorAppInfo info) {
        LogUtil.log("OuterGridView", "收缩空间 startActivity64 path=" + info.getPath() + ", pkg=" + info.getAppPackageName() +", uid=" + info.getUid());
        Intent intent = new Intent();
        AddAppUseTimeUtil.setLaunchApp(info.getAppPackageName(), info.getUid());
        // The launch goes to a component in the sibling package named after this package plus
        // ".b64", so that package must be installed for startActivity to succeed.
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64",
                "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int type = 4;
        // Type 4 is the default. Type 2 is used only for arm64 apps whose download status is 1,
        // and only the type 4 path checks for a version update before launch.
        boolean installInArm64 = info.getDownloadStatus() == 1;
        if (info.isArm64() && installInArm64) {
            type = 2;
        } else {
            VersionManager vm = VersionManager.getInstance();
            boolean needUpdate = vm.checkNeedUpdate(info.getAppPackageName(), -1, 0, info.getUid());
            if (needUpdate) {
                vm.updateVersion(info.getAppPackageName(), info.getUid());
            }
        }
        intent.putExtra("type", type);
        intent.putExtra("path", info.getPath());
        intent.putExtra("pkg", info.getAppPackageName());
        intent.putExtra("user", info.getUid());
        context.startActivity(intent);
    }

    /**
     * 创建多功能引擎
     */
    private GaltenorAppInfo createMultiIconInfo() {
        long startTime = 0;
        GaltenorAppInfo galtenorAppInfo = null;
        String operatorAppName = context.getResources().getString(AppResources.Strings.multi_engin_name);
        String badgePath = actionPrefix;
        String badgeEngine = String.valueOf(AppResources.Drawables.multi_icon);
        Bitmap bitmap = AppHelper.toBitmap(context.getResources().getDrawable(AppResources.Drawables.multi_icon));
        galtenorAppInfo = new GaltenorAppInfo(context, badgePath,
                operatorAppName, bitmap, badgeEngine, "", "1", "6", "1", startTime);
        // removeMultiIconFromMemory finds this entry by this uid.
        galtenorAppInfo.setUid(-2147483645);
        return galtenorAppInfo;

    }



    private class AppItemHolder {
        ImageView backgroundView;
        RelativeLayout container;
        ImageView preview;
        ImageView icon;
        ImageView badge;
        TextView title;
        ImageView actionIcon;
        ImageView addButton;
    }

}
