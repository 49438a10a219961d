/*
 * Removes a cloned or downloaded app from the launcher and its storage, and keeps the on-screen
 * list and stored records in step. Callers first bind a context, adapter and lists through an init
 * method; confirmDelete then shows a dialog whose delete button queues a task that calls
 * uninstallAppWithOptions once, or for each app in a set of spaces. uninstallAppWithOptions clears
 * notifications, files, shortcuts and records, then asks PlatSdk to uninstall and may open the
 * system uninstall screen. List changes and adapter notices are posted to the main looper, while
 * file and shortcut work goes through ThreadUtil.
 */
package com.galtenor.appmanager.util;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.StatisticsService;
import com.galtenor.kxqp.platforms.DataChangeListener;
import com.galtenor.kxqp.platforms.ShortcutBaseAdapter;
import com.galtenor.kxqp.repository.AppIconCache;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.minify.callback.ActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 应用卸载工具类
 * 封装应用卸载、删除相关功能
 */
public class AppUninstaller {
    
    /**
     * Set by initWithList, initWithLists, setContext and deleteAppWithContext, and read by
     * confirmDelete, refreshAfterRemove, getAllApps, uninstallWith and the upload handler, so one
     * of these setters has to run before those paths.
     */
    private Context context;
    /**
     * Told to redraw on the main looper; removeFromList calls it without a null check once a match
     * is found, so it must be set before a matching removal.
     */
    private ShortcutBaseAdapter adapter;
    /**
     * The caller's own list object, only cast, so removals here change what the adapter shows.
     */
    private List<GaltenorAppInfo> appList;
    /**
     * Only initWithLists sets this; while it is null, the pending-install bookkeeping and the
     * alternate prompt text are skipped.
     */
    private List<GaltenorAppInfo> pendingApps;
    private String packageName;
    /**
     * Made in initWithLists, or lazily before each use inside the delete task when another init
     * path left it null.
     */
    private ConfigStore configManager;
    
    /** 是否触发通知刷新 */
    private boolean notifyEnabled = true;
    
    /**
     * 获取指定分身的应用列表
     */
    private List<GaltenorAppInfo> getAllApps(int uid) {
        // Uids outside 1 to PlatSdk.getMaxUid get a fresh empty list, so uid 0 and the negative
        // marker uids never reach InitialData here.
        List<GaltenorAppInfo> list = new ArrayList<>();
        if (uid <= 0 || uid > PlatSdk.getMaxUid(context)) {
            return list;
        }
        // The first argument of -1 is passed as is; only the uid selects the space.
        return InitialData.getInstance(context).getAppList(-1, uid);
    }
    
    /**
     * 通知数据变化
     */
    private void notifyDataChanged() {
        // Posted to the main looper so the adapter and its change listener run on the UI thread
        // even when removal happens on a worker; with no adapter nothing is notified.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyData();
                    DataChangeListener changeListener = adapter.getDataChangeListener();
                    Log.v("GaltenorUtil", "uninstallApp :" + (changeListener != null));
                    if (changeListener != null) {
                        changeListener.onDataChanged();
                    }
                }
            }
        });
    }
    
    /**
     * 递归删除文件或目录
     */
    public static void deleteRecursively(File dir) {
        // A directory, or a path that no longer exists, reaches listFiles; null from listFiles
        // (not a directory, or an I/O error) just skips the loop.
        if (!dir.isFile()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        // Children go first because File.delete fails on a non-empty directory; the boolean result
        // is ignored, so a child that cannot be deleted leaves its parents in place without any
        // error.
        dir.delete();
    }
    
    /**
     * 卸载完成后刷新
     */
    private void refreshAfterRemove(boolean isMulti) {
        // The bulk shrink-folder delete turns notifyEnabled off so each app skips this notice and
        // one notice is sent at the end instead.
        if (notifyEnabled) {
            notifyDataChanged();
        }
        
        AppHelper.refreshAppList(context);
        
        if (isMulti) {
            // Only multi-open removals send this refresh broadcast, built from the package name
            // plus VersionManager.ACTION_SUFFIX.
            Intent refreshIntent = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
            refreshIntent.putExtra("type", VersionManager.TYPE_REFRESH);
            context.sendBroadcast(refreshIntent);
        }
    }
    
    /**
     * 删除快捷方式
     */
    private void removeShortcut(Context context, GaltenorAppInfo item) {
        String name;
        // Builds the launcher label to match: uid 0 appends the "mate" string resource, any other
        // uid appends a space and uid plus one, so "Foo" at uid 2 becomes "Foo 3".
        if (item.getUid() == 0) {
            String shortcutName = NotchHelper.getString(context, "mate");
            name = item.getAppName() + shortcutName;
        } else {
            name = item.getAppName() + " " + (item.getUid() + 1);
        }
        
        final String finalName = name;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The lookup checks the item's current app name, not finalName, and the removal
                // broadcast is only sent when that check passes.
                final boolean addShortCut = AppHelper.hasShortcut(context, item.getAppName());
                Log.d("GaltenorUtil", "addShortCut = " + addShortCut);
                if (addShortCut) {
                    try {
                        Log.d("launch", "removeShortcut:" + finalName);
                        // The legacy launcher uninstall broadcast is matched by name plus target
                        // intent, so the intent aimed at ShortCutActivity is rebuilt the same way
                        // the shortcut was made; failures are swallowed.
                        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, finalName);
                        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        intent.setClass(context, ShortCutActivity.class);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        context.sendBroadcast(shortcut);
                    } catch (Exception e) {
                        // 忽略异常
                    }
                }
            }
        });
    }
    
    /**
     * 删除已安装的应用
     * 
     * @param context 上下文
     * @param item 应用信息
     */
    public void uninstallApp(Context context, GaltenorAppInfo item) {
        uninstallAppWithOptions(context, item, false, null);
    }
    
    /**
     * 删除已安装的应用（带选项）
     * 
     * @param context 上下文
     * @param item 应用信息
     * @param isMulti 是否多开模式
     * @param pkg 传给 PlatSdk 的附加参数
     */
    public void uninstallAppWithOptions(Context context, GaltenorAppInfo item, boolean isMulti, String pkg) {
        // A null item is ignored; every later step reads item fields without further null checks.
        if (item == null) {
            return;
        }
        
        // 清理假机状态
        if (VersionManager.getInstance().isFakeDeviceApp(context, item.getAppPackageName())) {
            // Keys combine package and uid, for example "com.a_2_hint" and "com.a_2_enabled_fake",
            // in the "about_fake_device" store.
            PrefsHelper.remove(context, "about_fake_device", item.getAppPackageName() + "_" + item.getUid() + "_hint");
            PrefsHelper.remove(context, "about_fake_device", item.getAppPackageName() + "_" + item.getUid() + "_enabled_fake");
        }
        
        // 取消通知
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String gameId = item.getGameId();
        try {
            // The game id doubles as the notification id; a non-numeric or null id is logged and
            // the removal goes on.
            notificationManager.cancel(Integer.parseInt(gameId));
        } catch (Exception e) {
            Log.e("GaltenorUtil", "parse int has exception = " + e.getMessage());
        }
        
        Log.d("GaltenorUtil", "clickRemove: " + item.isArm64() + ", " + item.isRalArm64());
        
        // ===== arm64/b64 模式 =====
        if (item.isArm64()) {
            // The arm64 path is self-contained: it updates state, drops the stored info, hands the
            // real removal to the companion ".b64" package and returns, skipping file cleanup,
            // shortcuts and the PlatSdk uninstall below.
            VersionManager vm = VersionManager.getInstance();
            // The state is set to true and then to false for the same package and uid, and this
            // order is kept.
            vm.updateAppState(item.getAppPackageName(), item.getUid(), true);
            vm.updateAppState(item.getAppPackageName(), item.getUid(), false);
            InitialData.removeAppInfo(context, item);
            refreshAfterRemove(isMulti);
            
            // 启动 b64 模块
            Intent intent = new Intent();
            // Targets PermissionRequestActivity inside the "<package>.b64" companion; if that
            // package is absent, startActivity throws and the exception is only printed.
            ComponentName componentName = new ComponentName(
                context.getPackageName() + ".b64",
                "com.galtenor.kxqp.sdk.PermissionRequestActivity"
            );
            intent.setComponent(componentName);
            intent.setPackage(context.getPackageName() + ".b64");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // type 3 together with path, pkg and user are the extras the companion reads; their
            // names must stay in step with that side.
            intent.putExtra("type", 3);
            intent.putExtra("path", item.getPath());
            intent.putExtra("pkg", item.getAppPackageName());
            intent.putExtra("user", item.getUid());
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Sent whatever isMulti is, so in multi mode this path broadcasts the refresh twice,
            // once here and once from refreshAfterRemove.
            Intent refreshIntent = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
            refreshIntent.putExtra("type", VersionManager.TYPE_REFRESH);
            context.sendBroadcast(refreshIntent);
            AppInstallChecker.getInstance().onAppRemoved(context, item);
            // onAppRemoved runs before returning so the install checker learns of arm64 removals
            // as well.
            return;
        }
        
        // ===== 普通模式 =====
        VersionManager vm = VersionManager.getInstance();
        
        // 删除游戏资源
        boolean topath = item.getPath() != null && item.getPath().contains(
            VersionManager.getInstance().getDataDirName());
        // Paths containing the data directory name get the full file cleanup (cfg, apk, .dload,
        // plugin dir); a null or other path only loses the plugin dir.
        if (topath) {
            removeGameFiles(context, item);
        } else {
            removeGameRes(context, item);
        }
        
        // 从列表移除并删除快捷方式
        removeFromList(item.getAppPackageName(), item.getUid());
        // refreshShortcut renames the item through setAppName before removeShortcut reads the
        // name, so the two calls see different labels; for "Foo" at uid 2 they use "Foo 3" and
        // "Foo 3 3".
        refreshShortcut(context, item);
        // Both shortcut calls queue their work through ThreadUtil and return at once.
        removeShortcut(context, item);
        
        int id = 0;
        try {
            id = Integer.parseInt(item.getGameId());
        } catch (Exception e) {
            Log.e("GaltenorUtil", "parse int has exception = " + e.getMessage());
        }
        
        if (id <= 100000 && id >= 0 && item.getPath() != null) {
            item.getPath().contains(VersionManager.getInstance().getDataDirName());
        }
        
        // Removes the record by game id, package and uid after files and shortcuts are gone.
        vm.removeAppRecord(item.getGameId(), item.getAppPackageName(), item.getUid());
        
        // Play time is kept per package only for items whose adt is "0", so only those clear their
        // entry.
        if ("0".equals(item.getAdt())) {
            context.getSharedPreferences("playTime", Context.MODE_PRIVATE)
                .edit().remove(item.getAppPackageName()).commit();
        }
        
        refreshAfterRemove(isMulti);
        // Multi mode goes through callMultiAction with action 3 and the extra pkg argument;
        // otherwise PlatSdk.uninstallApp is called with 0 and the uid.
        if (isMulti) {
            PlatSdk.getInstance().callMultiAction(context, 3, null,
                item.getAppPackageName(), item.getUid(), isMulti, pkg);
        } else {
            Log.d("GaltenorUtil", "clickRemove: uninstallApp");
            PlatSdk.getInstance().uninstallApp(context, item.getAppPackageName(), 0, item.getUid());
        }
        
        // 如果该分身上没有应用了，清除 AppInfoCache 中的缓存
        List<GaltenorAppInfo> appsOfUid = InitialData.getInstance(context).getAppList(-1, item.getUid());
        // A null list leaves the cache alone; only a list that is really empty for this uid clears
        // AppInfoCache.
        if (appsOfUid != null && appsOfUid.size() == 0) {
            AppInfoCache.getInstance().clear(item.getUid());
        }
        
        // 弹出系统卸载界面
        Log.d("GaltenorUtil", "showUninstallDialog, appInfo.getFlag()=" + item.getFlag());
        String apkcode = item.getFlag();
        int code = 0;
        try {
            code = Integer.parseInt(apkcode);
        } catch (Exception e) {
            Log.e("GaltenorUtil", "parse int has exception = " + e.getMessage());
        }
        // Flag text "129" gives 129 & 128 = 128, so the system screen is offered; a flag that
        // fails to parse counts as 0 and only download status 5 can trigger it.
        if (128 == (code & 128) || item.getDownloadStatus() == 5) {
            try {
                PackageManager pM = context.getPackageManager();
                Intent sIntent = pM.getLaunchIntentForPackage(item.getAppPackageName());
                Log.d("GaltenorUtil", "showUninstallDialog, intent=" + sIntent);
                // The system uninstall screen only opens when the package has a launch intent on
                // the device; otherwise nothing is shown.
                if (sIntent != null) {
                    Uri packageURI = Uri.parse("package:" + item.getAppPackageName());
                    Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Reported after all local cleanup and the uninstall request.
        AppInstallChecker.getInstance().onAppRemoved(context, item);
        
        // 删除之后关闭 ShortCutActivity 界面
        if (context instanceof ShortCutActivity) {
            ((ShortCutActivity) context).finish();
        }
    }
    
    /**
     * 初始化删除工具类
     * 
     * @param context 上下文
     * @param adapter 适配器
     * @param appList 应用列表
     */
    public void initWithList(Context context, ShortcutBaseAdapter adapter, 
                            List<? extends GaltenorAppInfo> appList) {
        // Lighter init with no pending list and no configManager; the delete task creates
        // configManager on demand.
        this.context = context;
        this.adapter = adapter;
        this.appList = (List<GaltenorAppInfo>) appList;
        packageName = context.getPackageName();
    }
    
    /**
     * 初始化删除工具类（带待安装列表）
     * 
     * @param context 上下文
     * @param adapter 适配器
     * @param appList 应用列表
     * @param pendingApps 待安装应用列表
     */
    public void initWithLists(Context context, ShortcutBaseAdapter adapter, 
                             List<? extends GaltenorAppInfo> appList,
                             List<? extends GaltenorAppInfo> pendingApps) {
        // Full init, which also turns on the pending-install handling.
        this.context = context;
        this.adapter = adapter;
        this.appList = (List<GaltenorAppInfo>) appList;
        this.pendingApps = (List<GaltenorAppInfo>) pendingApps;
        // initWithContext must follow getInstance before any config read or write, which is why
        // every lazy creation below repeats the pair.
        this.configManager = ServiceFactory.getInstance();
        this.configManager.initWithContext(context);
        packageName = context.getPackageName();
    }
    
    /**
     * 删除应用（显示确认对话框）
     * 
     * @param item 应用信息
     */
    public void deleteApp(GaltenorAppInfo item) {
        // Uses whatever context an init or setContext stored, with no delete callback.
        confirmDelete(item, null);
    }
    
    /**
     * 删除应用（带上下文）
     * 
     * @param item 应用信息
     * @param ctx 上下文
     * @param deleteListener 删除回调
     */
    public void deleteAppWithContext(GaltenorAppInfo item, Context ctx, ActionListener deleteListener) {
        // Replaces the stored context for this and every later call on the instance.
        this.context = ctx;
        confirmDelete(item, deleteListener);
    }
    
    /**
     * 确认删除应用
     * 
     * @param item 应用信息
     * @param deleteListener 删除回调
     */
    public void confirmDelete(GaltenorAppInfo item, ActionListener deleteListener) {
        // 先指定消息提示内容
        String message = NotchHelper.getString(context, "deleteapp_prompt");
        
        // 特殊 uid 且各项支付状态均不满足时，换用另一提示
        if ( item.getUid() == -2147483646
                && !PayUtil.isPaid(context)
                && !VipManager.isVipCached(context)
                && !VipManager.isType6Any(context)
                && !PayUtil.isFreePayNow(context) ) {
            // Only the uid -2147483646 marker with every payment and VIP check false gets the
            // alternate prompt.
            message = NotchHelper.getString(context, "deletemoreapp_prompt");
        }
        
        String no = NotchHelper.getString(context, "wont");
        String sure = NotchHelper.getString(context, "dele");
        // The "deleRomm" store holds the delete history and per-package timestamps written by the
        // delete button.
        final SharedPreferences prefs = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        
        // When pending apps are tracked and adt is "0", this formatted prompt replaces both
        // earlier choices; a resource id of 0 keeps them.
        if (pendingApps != null && item != null && item.getAdt() != null 
            && "0".equals(item.getAdt())) {
            int id = AppResources.StringRes.are_you_sure_del_app;
            if (id != 0) {
                message = context.getResources().getString(id, item.getAppName());
            }
        }
        
        // The dialog is not cancelable by the back key here; the right button only closes it and
        // reports, and the left button does the removal.
        Dialog dialog = DialogUtil.createDialog(context, message, false, sure, no, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickRight(Dialog dialog) {
                // 如果弹窗在显示，那么关闭它（确保点击 false 时，弹窗消失）
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                
                // Callback code 1 reports this button press; code 2 is sent only after the delete
                // task finishes.
                if (deleteListener != null) {
                    deleteListener.onAction(1);
                }
                EventReporter.report(context, "460", item.getAppPackageName(), "app_press_del_confirm", 
                    "1", "1", "2", null);
            }
            
            @Override
            public void onClickLeft(final Dialog dialog) {
                // 一些需要第一时间执行的逻辑
                AppIconCache.getInstance(context).remove(item.getIconPath(), null);
                // Package names pile up in "delepak" separated by colons, so a stored "a" plus
                // deleting "b" gives "a:b".
                String pak = null;
                if (prefs.getString("delepak", "") != "") {
                    pak = prefs.getString("delepak", "") + ":";
                } else {
                    pak = "";
                }
                // apply writes asynchronously, so this history is recorded before the dialog
                // closes without waiting on disk.
                prefs.edit().putString("delepak", pak + item.getAppPackageName()).apply();
                
                // 如果弹窗在显示，那么关闭它（确保点击 true 时，弹窗也消失）
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                
                // 删除操作异步执行
                final Runnable run = new Runnable() {
                    // Everything below runs inside ThreadUtil.runInBackground, so adapter changes
                    // in the called methods are posted back to the main looper.
                    @Override
                    public void run() {
                        // 上报删除应用事件
                        EventTracker.getInstance()
                                .newEvent()
                                .setName("删除应用")
                                .setType(36000)
                                .setParams(ParamsBuilder.getInstance()
                                                .newParams()
                                                .put("pkg", item.getAppPackageName())
                                                .put("uid", "" + item.getUid())
                                                .put("path", AddPathRecordUtil.getInstance(context)
                                                     .getPath(item.getUid(), item.getAppPackageName()))
                                                .build())
                                .send(context);
                        
                        // Icon keys are "package_uid", matching how removeAppsInSpace and the
                        // single-app branch evict entries.
                        LruCache<String, Bitmap> mAppIconCache = AppHelper.getIconCache();
                        
                        // Three cases: the -2147483646 marker removes every app in uids max down
                        // to 1, the -2147483642 marker removes the apps in the uids listed for the
                        // shrink folder, and any other uid removes just this item.
                        if (item.getUid() == -2147483646) {
                            int maxVer = PlatSdk.getMaxUid( context );
                            // With a max uid of 3 this clears spaces 3, 2 and 1 in that order; a
                            // max below 1 removes nothing.
                            for (int i = maxVer; i >= 1; i--) {
                                removeAppsInSpace(mAppIconCache, i);
                            }
                        } else if ( item.getUid() == -2147483642 ) {
                            // The list is comma-separated uid text such as "3,5".
                            String shrinkList = PrefsHelper.getString(context, 
                                "sundry_config", "shrink_folder_uid_list", "");
                            Log.d("GaltenorUtil", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkList);
                            if (TextUtils.isEmpty(shrinkList)) {
                                return;
                            }
                            String[] uidArray = shrinkList.split(",");
                            // Turned off so refreshAfterRemove does not post a notice per app,
                            // then restored and one notice posted after the loop; an entry that
                            // fails to parse is printed and skipped.
                            notifyEnabled = false; //先禁用掉通知功能，删除后手动通知以避免多次通知
                            for (String uid : uidArray) {
                                try {
                                    int uidInt = Integer.parseInt(uid);
                                    removeAppsInSpace(mAppIconCache, uidInt);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            notifyEnabled = true;
                            notifyDataChanged();
                        } else {
                            // Single-app path: evict the icon, report the confirm event with "1",
                            // then run the full removal with isMulti false.
                            mAppIconCache.remove(item.getAppPackageName() + "_" + item.getUid());
                            EventReporter.report(context, "460", item.getAppPackageName(), 
                                "app_press_del_confirm", "1", "1", "1", null);
                            // Goes through uninstallWith, so it uses the stored context rather
                            // than the one in any caller.
                            uninstallSilently(item);
                            if (pendingApps != null && item != null && item.getAdt() != null 
                                && "0".equals(item.getAdt())) {
                                // Only the first pending entry with the same package is removed;
                                // later duplicates stay.
                                Iterator<GaltenorAppInfo> infoList = pendingApps.iterator();
                                while (infoList.hasNext()) {
                                    GaltenorAppInfo infoTemp = infoList.next();
                                    if (item.getAppPackageName().equals(infoTemp.getAppPackageName())) {
                                        // commit makes the timestamp key "<package>_time" durable
                                        // before the entry leaves the pending list.
                                        prefs.edit().putLong(item.getAppPackageName() 
                                            + "_time", System.currentTimeMillis()).commit();
                                        infoList.remove();
                                        if (configManager == null) {
                                            configManager = ServiceFactory.getInstance();
                                            configManager.initWithContext(context);
                                        }
                                        // The counter stored under the game id and 5 grows by one
                                        // per removal; with a stored 2 it becomes 3.
                                        int downloadId = configManager.getValueByNameDefault(
                                            item.getGameId(), 
                                            5);
                                        configManager.setNamedTriple(item.getGameId(), 
                                            5, downloadId + 1);
                                        
                                        try {
                                            // The explicit component sends the intent to LBService
                                            // inside this app's own package; any failure to start
                                            // it is ignored.
                                            Intent downloadCompIntent = new Intent(
                                                context.getPackageName() + ".action.downloadcomp");
                                            downloadCompIntent.setPackage(context.getPackageName());
                                            downloadCompIntent.setComponent(new ComponentName(
                                                context.getPackageName(), 
                                                "com.android.ggapsvc.LBService"));
                                            context.startService(downloadCompIntent);
                                        } catch (Exception e) {
                                            // 忽略异常
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        
                        // Re-read after removal so an empty result means the uid's space now has
                        // no apps left.
                        List<GaltenorAppInfo> mDownloadedAppList = InitialData.getInstance(context).getAppList(-1, item.getUid());
                        Log.d("GaltenorUtil", "initDeletApp: mDownloadedAppList=" + mDownloadedAppList);
                        
                        // 缩进文件夹中已无应用，修改SharePreference文件中的记录
                        String shrinkList = PrefsHelper.getString(context, 
                            "sundry_config", "shrink_folder_uid_list", "");
                        int shirnkUid = item.getUid();
                        String shirnkUidStr = String.valueOf(shirnkUid);
                        // With a stored "3,5,7" and uid 5 the list becomes ["3","7"] and is saved
                        // as "3,7," with a trailing comma, which split drops on the next read; a
                        // uid not in the list writes nothing.
                        if (mDownloadedAppList.isEmpty()) {
                            // 删除指定uid的记录
                            List<String> asList = new ArrayList<>(Arrays.asList(shrinkList.split(",")));
                            boolean remove = asList.remove(shirnkUidStr);
                            Log.d("GaltenorUtil", "run: remove=" + remove);
                            if (remove) {
                                StringBuilder sb = new StringBuilder();
                                for (String s : asList) {
                                    sb.append(s).append(",");
                                }
                                String replace = sb.toString();
                                Log.d("GaltenorUtil", "run: replace=" + replace);
                                PrefsHelper.putString(context, 
                                    "sundry_config", "shrink_folder_uid_list", replace);
                            }
                        }
                        
                        // UI type 21 also gets a local-app refresh broadcast with refresh_flag
                        // true.
                        if (GlobalConfigStore.getUiType( context ) == 21) {
                            Intent intent = new Intent(context.getPackageName() + ".refresh_local_app");
                            intent.putExtra("refresh_flag", true);
                            context.sendBroadcast(intent);
                        }
                        // Sent once per confirmed delete, including the bulk cases, after all
                        // removals above.
                        if (deleteListener != null) {
                            deleteListener.onAction(2);
                        }
                        if (configManager == null) {
                            configManager = ServiceFactory.getInstance();
                            configManager.initWithContext(context);
                        }
                        // The double-app count drops by exactly one per confirmed delete, even
                        // when a bulk delete removed many apps.
                        int flag = configManager.getDoubleAppCount();
                        configManager.setDoubleAppCount(flag - 1);
                        // MODE_MULTI_PROCESS is chosen on HONEYCOMB and later so other processes
                        // see the "statistics" values.
                        SharedPreferences sp = context.getSharedPreferences("statistics", 
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB 
                                ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                        long time = sp.getLong("mainFragmentFirstTime", System.currentTimeMillis());
                        // 259200000 ms is 72 hours; when "mainFragmentFirstTime" is missing the
                        // default is now, the difference is 0 and no upload is scheduled.
                        if (System.currentTimeMillis() - time > 259200000) {
                            sp.edit().putBoolean("uploadDoubleAppCount", true).commit();
                            // Dropping any queued message first means several deletes within one
                            // second start the statistics service only once.
                            uploadHandler.removeMessages(1);
                            uploadHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    
                    // The parameter is a uid: it loads that space through getAllApps and removes
                    // each app from last to first, with the same icon, report and pending steps as
                    // the single-app path.
                    private void removeAppsInSpace(LruCache<String, Bitmap> mAppIconCache, int maxVer) {
                        List<GaltenorAppInfo> downloadedAppList = getAllApps(maxVer);
                        if (downloadedAppList == null || downloadedAppList.size() == 0) {
                            return;
                        }
                        // 反向遍历
                        for (int j = downloadedAppList.size() - 1; j >= 0; j--) {
                            GaltenorAppInfo appInfo = downloadedAppList.get(j);
                            mAppIconCache.remove(appInfo.getAppPackageName() + "_" 
                                + appInfo.getUid());
                            EventReporter.report(context, "460", appInfo.getAppPackageName(), 
                                "app_press_del_confirm", "1", "1", "1", null);
                            uninstallSilently(appInfo);
                            // Pending-install bookkeeping applies only when pending apps are
                            // tracked and the app's adt is "0".
                            if (pendingApps == null || appInfo == null || appInfo.getAdt() == null 
                                || !"0".equals(appInfo.getAdt())) {
                                continue;
                            }
                            Iterator<GaltenorAppInfo> iterator = pendingApps.iterator();
                            while (iterator.hasNext()) {
                                GaltenorAppInfo next = iterator.next();
                                if (!appInfo.getAppPackageName().equals(next.getAppPackageName())) {
                                    continue;
                                }
                                prefs.edit().putLong(appInfo.getAppPackageName() 
                                    + "_time", System.currentTimeMillis()).commit();
                                iterator.remove();
                                if (configManager == null) {
                                    configManager = ServiceFactory.getInstance();
                                    configManager.initWithContext(context);
                                }
                                int temp = configManager.getValueByNameDefault(appInfo.getGameId(), 
                                    5);
                                configManager.setNamedTriple(appInfo.getGameId(), 
                                    5, temp + 1);

                                try {
                                    Intent downloadCompIntent = new Intent(
                                        context.getPackageName() + ".action.downloadcomp");
                                    downloadCompIntent.setPackage(context.getPackageName());
                                    downloadCompIntent.setComponent(new ComponentName(
                                        context.getPackageName(),
                                        "com.android.ggapsvc.LBService"));
                                    context.startService(downloadCompIntent);
                                } catch (Exception e) {
                                    // 忽略异常
                                }
                                break;
                            }
                        }
                    }
                };
                
                // ThreadUtil.post wraps the task in a runInBackground call, so the dialog handler
                // returns before any removal begins.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runInBackground(run);
                    }
                });
            }
        });
        
        // Closes this dialog if it is somehow already showing before it is set up and shown again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            // Touching outside does not close it; one of the two buttons must be used.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
    
    /**
     * 使用当前上下文删除已安装的应用
     * 
     * @param item 应用信息
     * @param isMulti 是否多开
     * @param pkg 传给 PlatSdk 的附加参数
     */
    @Deprecated
    public void uninstallWith(GaltenorAppInfo item, boolean isMulti, String pkg) {
        // Uses the stored context field instead of a parameter, so a prior init or setContext is
        // required.
        uninstallAppWithOptions(context, item, isMulti, pkg);
    }
    
    /**
     * 从列表中移除应用
     * 
     * @param pkgName 包名
     * @param uid 用户ID
     */
    public void removeFromList(String pkgName, int uid) {
        // Nothing happens for a null package or a missing or empty list.
        if (pkgName == null || appList == null || appList.isEmpty()) {
            return;
        }
        boolean found = false;
        GaltenorAppInfo removedItem = null;
        Iterator<GaltenorAppInfo> iterator = appList.iterator();
        while (iterator.hasNext()) {
            GaltenorAppInfo next = iterator.next();
            if (pkgName.equals(next.getAppPackageName()) && uid == next.getUid()) {
                found = true;
                removedItem = next;
                break;
            }
        }
        // Only the first match on package and uid is removed; the search runs on the calling
        // thread, while the removal and notice are posted together to the main looper.
        if (found) {
            // The list is the adapter's own, so it changes on the main thread, with the notice.
            final GaltenorAppInfo toRemove = removedItem;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    appList.remove(toRemove);
                    adapter.notifyData();
                }
            });
        }
    }
    
    /**
     * 删除游戏资源
     * 
     * @param context 上下文
     * @param appInfo 应用信息
     */
    public void removeGameRes(Context context, GaltenorAppInfo appInfo) {
        // The plugin path is dataDir/gameplugins/[uid/]package, so uid 2 and package p give
        // ".../gameplugins/2/p", while uid 0 or a negative uid leaves out the uid folder.
        File dexFile = new File(context.getApplicationInfo().dataDir 
            + "/gameplugins/" 
            + (appInfo.getUid() > 0 ? appInfo.getUid() + "/" : "") 
            + appInfo.getAppPackageName());
        if (dexFile.exists()) {
            Log.d("GaltenorUtil", "removeGameRes dex exists");
            deleteRecursively(dexFile);
        }
    }
    
    /**
     * 删除已安装的应用（不弹确认对话框）
     * 
     * @param item 应用信息
     */
    @Deprecated
    public void uninstallSilently(GaltenorAppInfo item) {
        // Same removal as the confirm path, without a dialog and always with isMulti false.
        uninstallWith(item, false, null);
    }
    
    /**
     * 删除游戏文件（cfg、apk、dload、dex）
     * 
     * @param context 上下文
     * @param appInfo 应用信息
     */
    public void removeGameFiles(Context context, GaltenorAppInfo appInfo) {
        // External root is the storage directory plus "/." plus the data directory name; the
        // internal root strips the package name from dataDir, so "/data/user/0/com.x" with data
        // name D gives "/data/user/0/D".
        String prefix = Environment.getExternalStorageDirectory().toString() + "/." 
            + VersionManager.getInstance().getDataDirName();
        String inprefix = context.getApplicationInfo().dataDir
            .replace(context.getPackageName(), "") 
            + VersionManager.getInstance().getDataDirName();
        // Paths starting with "/data/" keep their config under the internal root, all others under
        // the external root.
        String topath = appInfo.getPath().startsWith("/data/") 
            ? inprefix + "/game_res/3rd/" 
            : prefix + "/game_res/3rd/";
        // The config file is named "<package>.cfg" in a "config" folder under game_res/3rd.
        File cfgFile = new File(topath + "config/" + appInfo.getAppPackageName() + ".cfg");
        Log.d("GaltenorUtil", "removeGameRes cfg path:" + cfgFile);
        if (cfgFile.exists()) {
            Log.d("GaltenorUtil", "removeGameRes cfg exists");
            cfgFile.delete();
        }
        File file = new File(appInfo.getPath());
        Log.d("GaltenorUtil", "removeGameRes apk path:" + file);
        if (file.exists()) {
            Log.d("GaltenorUtil", "removeGameRes apk exists");
            file.delete();
        }
        // The ".dload" partial file sits next to the apk path and is removed on its own.
        File fileDload = new File(appInfo.getPath() + ".dload");
        if (fileDload.exists()) {
            Log.d("GaltenorUtil", "removeGameRes apk dload exists");
            fileDload.delete();
        }
        File dexFile = new File(context.getApplicationInfo().dataDir 
            + "/gameplugins/" 
            + (appInfo.getUid() > 0 ? appInfo.getUid() + "/" : "") 
            + appInfo.getAppPackageName());
        Log.d("GaltenorUtil", "removeGameRes dex path:" + dexFile);
        if (dexFile.exists()) {
            Log.d("GaltenorUtil", "removeGameRes dex exists");
            deleteRecursively(dexFile);
        }
    }
    
    /**
     * 按分身名称改写应用名并删除对应快捷方式
     * 
     * @param context 上下文
     * @param item 应用信息
     */
    public void refreshShortcut(Context context, GaltenorAppInfo item) {
        // Uses the same label rule as removeShortcut, but stores it back into the item with
        // setAppName, so the item stays renamed for the rest of the removal.
        String name;
        if (item.getUid() == 0) {
            final String shortcutName = NotchHelper.getString(context, "mate");
            name = item.getAppName() + shortcutName;
        } else {
            name = item.getAppName() + " " + (item.getUid() + 1);
        }
        item.setAppName(name);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean addShortCut = AppHelper.hasShortcut(context, item.getAppName());
                Log.d("GaltenorUtil", "addShortCut = " + addShortCut);
                if (addShortCut) {
                    try {
                        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getAppName());
                        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        // Unlike removeShortcut, the target intent carries gameid, savePath,
                        // gamelib and flag, matching a shortcut created with those extras.
                        intent.putExtra("gameid", item.getGameId());
                        intent.putExtra("savePath", item.getPath());
                        intent.putExtra("gamelib", item.getAppPackageName());
                        intent.putExtra("flag", item.getFlag());
                        intent.setClass(context, ShortCutActivity.class);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        context.sendBroadcast(shortcut);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    /**
     * 设置上下文
     */
    public void setContext(Context context) {
        // Later calls that use the stored context, such as uninstallWith and confirmDelete, pick
        // this one up.
        this.context = context;
    }
    
    // Handler 用于上传统计
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1, queued one second after a delete that is over three days past first
            // use, starts StatisticsService with the upload action on the main looper.
            if (msg.what == 1) {
                Intent intent = new Intent(context, StatisticsService.class);
                intent.setAction("com.galtenor.kxqp.action.upload");
                context.startService(intent);
            }
        }
    };
}
