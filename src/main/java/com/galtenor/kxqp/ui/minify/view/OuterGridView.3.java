package com.galtenor.kxqp.ui.minify.view;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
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
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.LastUseController;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;
import com.galtenor.kxqp.ui.minify.presenter.GridItemListener;
import com.galtenor.kxqp.ui.minify.presenter.GridPresenter;
import com.galtenor.kxqp.ui.minify.view.RoofCallback;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ApkInstallChecker;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.FileNameProvider;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Grid of app icons. Fixed icons (privacy space, data move, multi icon, clean icon) are kept at
 * the head of appList in a set order, and the index helpers below rely on that order. Launches run
 * on a worker thread and report back through handler messages.
 */
public class OuterGridView extends MoveGradleView implements
        GridItemListener, InnerCellView.CellCallback, RoofCallback {
    Context context;
    public static List<GameInfo> recommendList = new ArrayList<>();
    private GridAdapter adapter;
    CustomPopupWindow clickListener;
    private ConfigStore appLauncher;
    /**
     * Re-entry guard for launchPackage. It is static, so it is shared by every instance. It is set
     * before the worker thread starts and cleared when that thread finishes.
     */
    private static boolean hasLoadedRecommend = false;
    private InnerCellView innerCell;
    private SharedPreferences prefs;
    private PowerManager.WakeLock wakeLock = null;
    private LastUseController installDialog;
    private boolean doubleOpenEnabled = false;
    private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray();
    private ArrayList<PreviewEntry> sequenceList = new ArrayList<>();
    private ArrayList<Set> setList = new ArrayList<>();
    private boolean debugLog = true;
    private boolean inited = false;
    private boolean showDataMove = false;
    private boolean showPrivacySpace = false;
    private boolean showMultiIcon = false;
    List<GaltenorAppInfo> appList = new ArrayList<>();
    private Dialog dialog;
    private ArrayList<GaltenorAppInfo> extraAppList = new ArrayList<>();
    private GridPresenter gridPresenter;

    private interface ViewCallback {
        void onView(View view);
    }

    private class AppItemHolder {
        ImageView icon;
        RelativeLayout container;
        ImageView cornerMark;
        ImageView stateMark;
        ImageView tagMark;
        TextView title;
        ImageView checkMark;
        ImageView deleteMark;
    }

    private class FolderHolder {
        LinearLayout container;
        FrameLayout iconFrame;
        ImageView icon;
        ImageView badge;
        TextView title;
        ImageView mark;
    }

    private class PreviewHolder {
        RelativeLayout container;
        FrameLayout previewFrame;
        PreviewImageView preview;
        TextView title;
        ImageView badge;
        ImageView stateMark;
        ImageView tagMark;
        TextView subtitle;
    }

    private class CompactPreviewHolder {
        RelativeLayout container;
        PreviewImageView preview;
        TextView title;
        ImageView badge;
        ImageView stateMark;
    }

    /**
     * When checkDouble is set and the VM is not ready, this call is deferred. Any pending message
     * 8 is replaced and the package is posted again after 2500 ms, so only the latest request is
     * retried. The guard check comes after this step, so a deferred call does not hold the guard.
     */
    private void launchPackage(String pkg, Context context, boolean checkDouble) {
        if (checkDouble) {
            new File(context.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getResDirName());
            if (!AppHelper.isVmReady()) {
                // 虚拟机未就绪，稍后重试
                handler.removeMessages(8);
                Message message = handler.obtainMessage(8);
                message.obj = pkg;
                handler.sendMessageDelayed(message, 2500);
                return;
            }
        }

        // 防止重复启动
        if (hasLoadedRecommend) {
            return;
        } else {
            hasLoadedRecommend = true;
        }

        final VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        final long start = System.currentTimeMillis();

        new Thread() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void run() {
                boolean supportVrom = false;
                GameInfo game = null;
                boolean started = false;
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // Any lock left over from an earlier launch is released first, so the field
                    // never holds more than one acquired lock.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "OuterGridView");
                    wakeLock.acquire();

                    boolean supportVromOld = ActionManager.isArm64App(context, pkg);
                    // One hard-coded package never takes the arm64 path, even if it is an arm64
                    // app.
                    supportVrom = supportVromOld && !TextUtils.equals("com.tencent.mm", pkg);
                    if (!supportVrom) {
                        game = vm.getGameInfo(pkg);
                        started = game != null;
                    } else {
                        started = true;

                        // 通过权限请求界面启动
                        Intent intent = new Intent();
                        String basePackage = context.getPackageName();
                        // The target is the host package with ".b64" appended once. For example,
                        // "a.b" becomes "a.b.b64", while "a.b.b64" stays as it is.
                        if (!basePackage.endsWith(".b64")) {
                            basePackage += ".b64";
                        }
                        intent.setComponent(new ComponentName(basePackage, "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
                        intent.setPackage(basePackage);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", 1);
                        String path = AppHelper.getInstance().getAppPath(pkg);
                        intent.putExtra("path", path);
                        if (pkg != null) {
                            intent.putExtra("pkg", pkg);
                        }
                        if (installDialog != null) {
                            installDialog.setInstalling(true);
                        }
                        // The installing state is marked on the dialog and the last-use item
                        // before the activity is posted to the main thread.
                        setInstallingLastUseItem(true);
                        intent.putExtra("user", 0);
                        intent.putExtra("from", 1);
                        AppFlags.shareRule = true;

                        final Intent finalIntent = intent;
                        // startActivity is posted to the main thread. This worker thread continues
                        // without waiting for it.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(finalIntent);
                            }
                        });
                    }

                    // On the arm64 path, started is always true. On the other path, it is true
                    // only when game info was found.
                    if (started) {
                        if(!ConfigManager.getInstance().isInitialized(context)) ConfigManager.getInstance().initialize(context);
                        if (!supportVrom) {
                            AppHelper.getInstance().prepareLaunch(context, pkg);
                            if (AppHelper.getInstance().isPluginApk(pkg, context)) {
                                AppHelper.getInstance().exitVm(context);
                            }
                            if (VersionManager.needPreStart(pkg, context)) {
                                // game cannot be null here: on this branch, started was true only
                                // if game was non-null.
                                PlatSdk.getInstance().preStartAppWithPkg(context, game.path, pkg);
                            }

                            if (pkg.equals("jp.naver.line.android")) {
                                boolean hasLineCamera = false;
                                try {
                                    hasLineCamera = context
                                            .getPackageManager()
                                            .getLaunchIntentForPackage("jp.naver.linecamera.android") != null;
                                } catch (Exception e) {

                                }

                                // 设备上装有 Line 相机而空间内没有时通知安装
                                if (hasLineCamera && PlatSdk.getInstance().getPackageInfoInSpace("jp.naver.linecamera.android", 0) == null) {
                                    handler.removeMessages(10);
                                    Message message = handler.obtainMessage(10);
                                    message.obj = "jp.naver.linecamera.android";
                                    handler.sendMessageDelayed(message, 100);
                                }
                            }
                        }
                    }
                    // On the normal path, the wake lock is released here, before the reporting
                    // steps. The catch block releases it on the failure path.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    String version = null;
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                        // Produces "pkg/versionName", for example "x.y/1.2". If the lookup throws,
                        // version stays null and pkg alone is reported.
                        version = pkg + ((packageInfo != null) ? "/" + packageInfo.versionName : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (appLauncher != null) {
                        // Both counters go up by one on each launch that gets this far. Nothing is
                        // counted when appLauncher is null.
                        appLauncher.setIntFlagI(appLauncher.getLegacyCounterK() + 1);
                        appLauncher.setIntFlagJ(appLauncher.getCounterL() + 1);
                    }
                    // 首次启动时间超过三天时上报双开应用使用数据
                    SharedPreferences prefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
                    if (prefs != null) {
                        // A missing first-time entry defaults to now, so it never passes the
                        // check. 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int.
                        long first = prefs.getLong("mainFragmentFirstTime", System.currentTimeMillis());
                        if ((System.currentTimeMillis() - first) > 3 * 24 * 60 * 60 * 1000) {
                            prefs.edit().putBoolean("uploadDoubleAppCount", true).apply();
                            handler.removeMessages(11);
                            handler.sendEmptyMessageDelayed(11, 1000);
                        }
                    }
                    // The event is sent only when the first installed apk version is at least 397.
                    if (ApkInfoUser.getFirstApkVersion(context) >= 397) {
                        EventTracker.getInstance().newEvent().setAction(1073741933).setCount(1).setPackage(pkg).send(context);
                    }
                    vm.reportLaunch(version != null ? version : pkg, VersionManager.launchType);

                    long now = System.currentTimeMillis();
                    // If more than 1000 ms has passed since start, the result is sent at once.
                    // Otherwise it waits a flat 1000 ms: a launch that took 300 ms reports at
                    // about 1300 ms.
                    long startDelay = ((now - start) > 1000) ? 0 : 1000;
                    // Message 6 carries the result: arg1 is 0 when started and 1 otherwise, and
                    // arg2 is 1 only when double open is both enabled and supported. On success,
                    // the arm64 path sends no message 6.
                    if(!supportVrom) {
                        handler.removeMessages(6);
                        Message message = handler.obtainMessage(6);
                        Bundle bundle = new Bundle();
                        bundle.putInt("arg1", started ? 0 : 1);
                        bundle.putInt("arg2", (doubleOpenEnabled && AppHelper.isDoubleOpenSupported()) ? 1 : 0);
                        bundle.putString("pkg", pkg);
                        message.setData(bundle);
                        handler.sendMessageDelayed(message, startDelay);
                    }

                    AppHelper.onAppLaunched(context, pkg);

                    if ("com.tencent.mm".equals(pkg))
                    {
                        ApkInstallChecker.getInstance(context).setState(pkg, 0);
                    }

                    if (!inited) {
                        // While the view is not inited, the launched app is stored at position 0
                        // under the key pkg + "_0", for example "x.y_0".
                        saveAppPosition(context, pkg + "_0", 0);
                    }
                } catch (Exception e) {
                    // On any failure, message 6 is always sent with the same bundle layout,
                    // including on the arm64 path.
                    e.printStackTrace();
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    handler.removeMessages(6);
                    Message message = handler.obtainMessage(6);
                    Bundle bundle = new Bundle();
                    bundle.putInt("arg1", started ? 0 : 1);
                    bundle.putInt("arg2", (doubleOpenEnabled && AppHelper.isDoubleOpenSupported()) ? 1 : 0);
                    bundle.putString("pkg", pkg);
                    message.setData(bundle);
                    long now = System.currentTimeMillis();
                    handler.sendMessageDelayed(message, ((now - start) > 1000) ? 0 : 1000);
                }
                // Cleared after both the normal path and the catch block, so the next launch is
                // allowed.
                hasLoadedRecommend = false;
            }
        }.start();

    }

    /**
     * Uses getLeft and getTop, so x and y must be in the parent's coordinates. Both edges are
     * inclusive: a point at left + width counts as inside.
     */
    private boolean isPointInView(View v, int x, int y) {
        int l = v.getLeft();
        int t = v.getTop();
        return x >= l && x <= l + v.getWidth() && y >= t && y <= t + v.getHeight();
    }

    /**
     * A from value of "0" opens PayWebViewActivity. Any other value, including null, opens
     * AliWebViewActivity. Returns true only when the url is non-empty and the activity was
     * started. A ".apk" url also asks for the system browser.
     */
    private boolean openIconUrl(GaltenorAppInfo appInfo, String from) {
        Class<?> tapClass = PayWebViewActivity.class;
        if (!TextUtils.equals(from, "0")) {
            tapClass = AliWebViewActivity.class;
        }
        Intent intent = new Intent(context, tapClass);
        String url = appInfo.getUrl();
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("click_url", appInfo.getUrl());
            if (url.endsWith(".apk")) {
                intent.putExtra("type", "apk");
                intent.putExtra("browserType", "system");
            }
            context.startActivity(intent);
            saveActivityIcon(appInfo.getGameId());
            return true;
        }else{
            LogUtil.d("OuterGridView", "activity icon url is empty");
        }
        return false;
    }

    /**
     * 是否为定制应用
     *
     * @param pkg app 包名
     * @return {@code true}: 是定制应用
     */
    private boolean isIdentifiedApp(String pkg) {
        String identifiedApps = PrefsHelper.getString(context, "identify_app_info", "identify_app_pkg", "");
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(identifiedApps)) {
            // The stored list is comma-separated and matched by substring. An entry "a.b" matches
            // "a.b.c", and an empty entry between two commas matches every package.
            String[] apps = identifiedApps.split(",");
            if (apps != null) {
                for (int i = 0; i <apps.length; i++) {
                    if (pkg.contains(apps[i])) {
                        return true;
                    }
                }
            }
        }
        // Used only when no stored entry matches or the list or pkg is empty.
        return VersionManager.getInstance().isIdentifyApp(context, pkg);
    }

    private void updateIndexRange(int minIndex, int maxIndex) {
        checkNeedScroll(minIndex, maxIndex, minIndex == 0);
    }

    /**
     * Inserted after the privacy and data-move icons: at index 0 when neither is shown, 1 when one
     * is shown, and 2 when both are. Only the matching uid is inserted. appList must already hold
     * that many items.
     */
    private void addMultiIcon(GaltenorAppInfo privacyInfo) {
        LogUtil.d("OuterGridView", "addMultiIconToMemory:" + privacyInfo.getUid()+", -2147483645");
        LogUtil.d("OuterGridView","addMultiIconToMemory: list size = "+appList.size());

        if (showPrivacySpace && showDataMove) {
            if (privacyInfo.getUid() == -2147483645) {
                appList.add(2, privacyInfo);
            }
        } else if (!showPrivacySpace && !showDataMove) {
            if (privacyInfo.getUid() == -2147483645) {
                appList.add(0, privacyInfo);
            }
        } else {
            if (privacyInfo.getUid() == -2147483645) {
                appList.add(1, privacyInfo);
            }
        }
        LogUtil.d("OuterGridView","addMultiIconToMemory: list2 size = "+appList.size());
    }

    /**
     * Mode 2 opens the helper app. If that fails, a toast is shown and the icon stays. If it
     * succeeds, the icon is hidden in prefs and removed from the list. The other modes show a
     * dialog whose message resource is "custom_dialog_message" + mode. The button text is set only
     * for modes 0 and 1 and is empty for anything else.
     */
    private void showCustomDialog(final GaltenorAppInfo appInfo, int downloadMode) {
        if (downloadMode == 2) {
            // 跳转到微信助手
            try {
                openWxAidMain(appInfo.getAppName());
                saveActivityIcon(appInfo.getGameId());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("OuterGridView", "跳转到微信助手时发生异常");
                ToastUtil.show(context, "应用没有找到");
                return;
            }
            PrefsHelper.putBoolean(context, "activity_icon_sp_file", "show_wa_icon_boolean_" + appInfo.getGameId(), false);
            appList.remove(appInfo);
            refreshList(false);
            return;
        }
        Resources resources =context.getResources();
        String packageName = context.getPackageName();
        final String message = resources.getString(
                resources.getIdentifier("custom_dialog_message"+downloadMode, "string", packageName));
        String button = "";
        if(downloadMode==0){
            button = resources.getString(com.galtenor.kxqp.res.AppResources.StringRes.custom_dialog_btn_download);
        }else if(downloadMode==1){
            button = resources.getString(com.galtenor.kxqp.res.AppResources.StringRes.custom_dialog_btn_update);
        }

        //禁止重复弹窗
        if(dialog!=null&&dialog.isShowing())
            return;

        dialog = DialogUtil.createDialog(context,
                message,
                true,
                "",
                button,
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if(dialog!=null&&dialog.isShowing())
                            dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if(dialog!=null&&dialog.isShowing())
                            dialog.dismiss();
                        handleDownloadMode(appInfo);
                        saveActivityIcon(appInfo.getGameId());
                    }
                });
        if(dialog!=null&&!dialog.isShowing())
            dialog.show();
    }

    private void handleItemClick(GaltenorAppInfo info, View itemView) {
        launchAppAnimation(info, itemView, false, null);
    }

    // 返回 0：未安装微信助手，1：版本不满足，2：可以使用
    private int getWxAidState(String switchState) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.excean.wxaid", PackageManager.GET_INTENT_FILTERS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Switch "1" needs versionCode 13 or higher, and "2" or "3" need 14 or higher. Any other
        // switch value returns 1 whenever the package is installed.
        if (packageInfo != null) {
            if (("1".equals(switchState) && packageInfo.versionCode >= 13)
                    || (("2".equals(switchState) || "3".equals(switchState)) && packageInfo.versionCode >= 14)) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * A single entry is added only when recommendList is empty, the package is installed on the
     * device and it is not in the local list. Because the list is static, the entry stays for
     * later calls.
     */
    private void loadWxGame(Context context) {
        if (recommendList.size() == 0 && AppHelper.isInstalledOnDevice(context, "com.tencent.mm")) {
            final ArrayList<GaltenorAppInfo> localApps = InitialData.getInstance(context).getAppList(-1,0);
            boolean hasInstallWx = false;
            for (int i = 0; i< localApps.size(); i++) {
                if (localApps.get(i).getAppPackageName().equals("com.tencent.mm")) {
                    hasInstallWx = true;
                    break;
                }
            }
            if (!hasInstallWx) {
                String gameid = "微信" + "com.tencent.mm";
                // The game id is the decimal string of the hash of the name plus the package, so
                // it is the same on every call.
                gameid = String.valueOf(gameid.hashCode());

                GameInfo game = new GameInfo(gameid, null, "0", "微信", "com.tencent.mm", 5, 1, 0, 1);
                if (game.path == null) {
                    game.path = AppHelper.getInstance().getAppPath(game.packageName);
                }

                if (TextUtils.isEmpty(game.iconUrl)) {
                    game.iconUrl = VersionManager.getInstance().getResBaseUrl() + "game_res/3rd/icon/" + game.packageName + ".png";
                }
                if (game.icon == null) {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = packageManager.getPackageInfo(game.packageName, 0);
                        if (packageInfo != null) {
                            String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            String pkg = packageInfo.packageName;
                            String versionName = packageInfo.versionName;
                            int versionCode = packageInfo.versionCode;
                            Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                            game.versionCode = versionCode + "";
                            game.icon = icon;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LogUtil.d("OuterGridView", "getWxData: game = " + game);
                recommendList.add(game);
            }
        }
    }

    /**
     * Duplicates are detected by package name only. A new entry is swapped for its local info
     * before being added.
     */
    private void addAppIfAbsent(GaltenorAppInfo appInfo) {
        Iterator<GaltenorAppInfo> iterator = appList.iterator();
        boolean needAdd = true;
        while (iterator.hasNext()) {
            GaltenorAppInfo app = iterator.next();
            if (TextUtils.equals(app.getAppPackageName(), appInfo.getAppPackageName())) {
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            appInfo = getLocalInfoFromInfo2(appInfo);
            appList.add(appInfo);
        }
    }

    private void openWxAidMain(String appName) throws Exception {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.excean.wxaid", "com.galtenor.kxqp.wechat.main.WXMainActivity"));
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("jumpTo", appName);
        context.startActivity(intent);
    }

    /**
     * 检查应用是否为 64 位，并记录到 info 中
     */
    private boolean checkArm64Support(GaltenorAppInfo info) {
        boolean supportArm64 = false;
        if (info.isImportFromSdCard()) {
            String path = ActionManager.getImportedApkPath(context, info.getAppPackageName());
            File file = new File(path);
            if (file.exists()) {
                supportArm64 = ActionManager.isArm64Apk(context, info.getAppPackageName(), file.getAbsolutePath());
            } else {
                supportArm64 = ActionManager.isArm64App(context, info.getAppPackageName());
            }
        } else {
            supportArm64 = ActionManager.isArm64App(context, info.getAppPackageName());
        }
        info.setRalArm64(supportArm64);
        return supportArm64;
    }

    /**
     * Any failure, including a package with no launch intent, is logged, and the event is then not
     * sent.
     */
    private void startLocalApp(String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            EventTracker.getInstance().newEvent().setAction(118).setCount(1).setLocal().send(context);
        } catch (Exception e) {
            Log.e("OuterGridView", "startLocalApp", e);
        }
    }

    /**
     * The valid range is minIndex to maxIndex, excluding maxIndex. For example: data move and
     * privacy are shown, there are 10 apps with 2 extra, and needLimit1 is true. The range is then
     * [2, 8).
     */
    private boolean isIndexInRange(int index, boolean needLimit1) {
        if (appArray == null || adapter == null) {
            return false;
        }

        // 需要时不计入额外添加的应用
        int maxIndex = (extraAppList != null && extraAppList.size() > 0 && needLimit1) ?
                appList.size() - extraAppList.size() : appList.size();

        // 前面的固定图标占用的下标
        int t1 = showDataMove ? 1 : 0;
        if (showMultiIcon) {
            t1 += 1;
        }
        // minIndex is the count of fixed icons shown, from 0 to 3.
        int minIndex = showPrivacySpace ? t1 + 1 : t1;

        return index >= minIndex && index < maxIndex;
    }

    private int getPlatformCode(String pkg) {
        String id = ResourceUtil.getCustomId();
        return (id != "") ? 0 : ResourceUtil.getAppCode(context, pkg);
    }

    /**
     * 添加隐私空间图标
     */
    private void addPrivacyIcon(GaltenorAppInfo privacyInfo) {
        LogUtil.d("lyl", "addPrivcyToMemory:" + privacyInfo.getUid());
        // Only the matching uid is inserted, and always at the head, ahead of every other fixed
        // icon.
        if (privacyInfo.getUid() == -2147483647) {
            appList.add(0, privacyInfo);
        }
    }

    /**
     * Inserted right after the fixed icons shown: privacy space, data move and multi icon, giving
     * an index from 0 to 3. Unlike the other add methods, there is no uid check.
     */
    private void addWeChatCleanIcon(GaltenorAppInfo weChatCleanInfo) {
        LogUtil.d("OuterGridView", "addWeChatCleanIconToMemory: "+weChatCleanInfo.getUid()+", -2147483643");
        LogUtil.d("OuterGridView", "addWeChatCleanIconToMemory: list size = "+appList.size());
        int i = 0;
        i = showPrivacySpace ? i + 1 : i;
        i = showDataMove ? i + 1 : i;
        if (showMultiIcon) {
            i = i+1;
        }
        appList.add(i, weChatCleanInfo);
        LogUtil.d("OuterGridView", "addWeChatCleanIconToMemory: list2 size = "+appList.size());
    }

    private void logMessage(String message) {
        // debugLog starts as true, so messages are logged unless it is changed.
        if (debugLog) {
            LogUtil.d("OuterGridView", " MSG:  " + message);
        }
    }

}
