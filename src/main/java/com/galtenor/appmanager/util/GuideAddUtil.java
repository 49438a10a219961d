/*
 * Shows a full-screen dialog with a grid of installed, recommended apps, lets the user tick some,
 * and passes the ticked package names to an AddListener. showGuideDialog builds the dialog and its
 * buttons, then loads candidates on a background thread: provider and recommended package lists,
 * minus excluded packages, capped at maxCount. It then calls showAppList on the UI thread, which
 * fills AppAdapter, preselects a few rows and shows the dialog. The import button runs
 * onAddClicked, which saves the selection in the background, may run an asynchronous check for one
 * specific package, and then calls startAdding, which closes the dialog and notifies the listener.
 * All of this state lives in one shared instance and is overwritten by each showGuideDialog call;
 * a completion broadcast and a main-looper Handler also read and update the adding flags.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppEnv;
import com.galtenor.kxqp.AppStateHelper;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.config.AccountChecker;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.platforms.AddGameActivity;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reached through getInstance. Its context, dialog, adapter and listener fields belong to the most
 * recent showGuideDialog call.
 */
public class GuideAddUtil {

    /**
     * Created lazily on the first getInstance call and then kept in this static field.
     */
    private static GuideAddUtil instance;
    /**
     * Static flag that the import button sets to true. It is read and written only through the
     * static accessors and is independent of the instance state.
     */
    private static boolean importClicked = false;

    /**
     * Upper bound on candidate rows. showGuideDialog raises it to 16 before the background load
     * starts, so a list loaded through that path holds at most 16 items.
     */
    private int maxCount = 12;

    private Context context;
    private String packageName;
    private Resources resources;
    private Dialog dialog;
    private GridView gridView;
    private AppAdapter adapter;
    private AddListener listener;
    /**
     * isAdding becomes true when startAdding receives a non-empty list and false when the
     * completion broadcast arrives. isAdding64 is only read in this class. receiverRegistered
     * guards the single unregister call.
     */
    private boolean isAdding, isAdding64, receiverRegistered;
    /**
     * Per-package tip text, replaced only when app tips are enabled, so an earlier map remains if
     * tips are later turned off.
     */
    private Map<String, String> extraText;
    private LoadingDialogHelper doneHandler;
    /**
     * Written on the background loading thread and read on the UI thread by showAppList and by the
     * showListMsg case.
     */
    private ArrayList<AppItem> appList;
    /**
     * Zero means no service pid has been recorded yet; the handler stores the first matching pid
     * it sees.
     */
    private int mainPid = 0;

    /**
     * Handles the completion broadcast by clearing isAdding. When isAdding64 is also false, it
     * dismisses the loading helper, unregisters itself once, notifies the listener with a null
     * list and cancels any pending service check.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The expected action is built from this app's package name plus a fixed suffix, so an
            // action with the same suffix under another package name does not match.
            if ((context.getPackageName() + ".action.addList.done").equals(intent.getAction())) {
                isAdding = false;

                Log.d("GuideAddUtil", "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32="
                        + isAdding + " isAdding_64=" + (isAdding64));

                if (!isAdding64) {
                    if (doneHandler != null) {
                        doneHandler.dismiss();
                    }

                    // Without this flag a second unregister would throw IllegalArgumentException.
                    // The flag keeps that from happening, and any exception is still caught and
                    // printed.
                    if (receiverRegistered) {
                        try {
                            GuideAddUtil.this.context.unregisterReceiver(receiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        receiverRegistered = false;
                    }

                    if (listener != null) {
                        // A null list tells the listener that adding finished without passing
                        // package names.
                        listener.onAppsAdded(null);
                    }

                    if (handler != null) {
                        handler.removeMessages(checkServiceMsg);
                    }
                }
            }

        }
    };

    /**
     * Package name reserved for a special grid entry. getView shows that row without a checkbox
     * and makes it open AddGameActivity instead of toggling.
     */
    private final String action = "add";
    /**
     * What values for the Handler: one re-checks the running service, the other shows the current
     * appList.
     */
    private final int checkServiceMsg = 1, showListMsg = 2;

    private GuideAddUtil() {
    }

    public static GuideAddUtil getInstance() {
        if (instance == null) {
            instance = new GuideAddUtil();
        }
        return instance;
    }

    public static void setImportClicked(boolean importClicked) {
        GuideAddUtil.importClicked = importClicked;
    }

    public static boolean isImportClicked() {
        return importClicked;
    }

    /**
     * Adds every extraBlackList entry not already present to the end of the static
     * defaultBlackList, and only on devices that pass the account and device checks. Order is
     * kept, so defaults [a, b] plus extras [b, c] give [a, b, c]. Because duplicates are skipped,
     * repeated calls do not grow the array. getExcludedPackages reads the result when no saved
     * list exists.
     */
    public static void updateDefaultBlackList(Context context) {
        Log.d("GuideAddUtil", "updateDefaultBlackList: start " + context + ", " + context.getApplicationContext() + ", " + AppEnv.getInfo());
        // Since && binds tighter than ||, the last clause is (SDK below 28 and memory below 4G) or
        // the model check, and it is combined with the account and phone checks.
        if (AccountChecker.isValid(context) && PhoneInfoUser.isHuaweiPhone()
                && (Build.VERSION.SDK_INT < 28 && PhoneInfoUser.isMemoryLessThan4G(context) || PhoneInfoUser.isHuaweiModel())) {
            Log.d("GuideAddUtil", "updateDefaultBlackList: count = " + CompatPackages.defaultBlackList.length);
            List<String> allPkg = new ArrayList<>(Arrays.asList(CompatPackages.defaultBlackList));
            List<String> newPkg = new ArrayList<>(Arrays.asList(CompatPackages.extraBlackList));
            for (String pkg : newPkg) {
                if (!allPkg.contains(pkg)) {
                    allPkg.add(pkg);
                }
            }
            CompatPackages.defaultBlackList = allPkg.toArray(new String[]{});
            Log.d("GuideAddUtil", "2updateDefaultBlackList: count = " + CompatPackages.defaultBlackList.length);
        }
        Log.d("GuideAddUtil", "updateDefaultBlackList: end");
    }

    /**
     * Turns the final selection into a listener callback. An empty list skips the isAdding flag
     * and, only if a listener exists, closes the dialog and reports null. Otherwise it sets
     * isAdding and builds a log string only; for example, [a, b, c] becomes "a;b;c".
     */
    private void startAdding(ArrayList<String> pkgList) {
        if (pkgList.isEmpty()) {
            if (listener != null) {
                dismissDialog2();
                listener.onAppsAdded(null);
            }
            return;
        }

        isAdding = true;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pkgList.size(); i++) {
            sb.append(i == pkgList.size() - 1 ? pkgList.get(i)
                    : (pkgList.get(i) + ";"));
        }
        Log.d("GuideAddUtil", "addApps(): 32位=" + sb.toString());
        if (listener != null) {
            // The dialog is closed before the listener runs, so the callback can open other UI
            // without this dialog still on screen.
            dismissDialog2();
            listener.onAppsAdded(pkgList);
        }
    }

    /**
     * Collects the package names whose checked value is true. The order follows the LinkedHashMap
     * insertion order, which is the grid order set in setItems.
     */
    private void onAddClicked(HashMap<AppItem, Boolean> checkedMap) {
        final ArrayList<String> pkgList = new ArrayList<>();
        for (AppItem item : checkedMap.keySet()) {
            Boolean b = checkedMap.get(item);
            // The null check prevents a NullPointerException when an absent Boolean is unboxed.
            if (b != null && b) {
                pkgList.add(item.getPackageName2());
            }
        }
        // Saving runs on a background thread so the click handler does not block on storage.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppStateHelper.saveSelectedApps(context, pkgList);
            }
        });

        // If the selection holds this package and ActionManager reports it as restricted, adding
        // waits for the asynchronous check below. In every other case the list goes straight to
        // startAdding.
        if (pkgList.contains("com.tencent.mm")
                && ActionManager.isRestrictedPackage(context, "com.tencent.mm")) {
            ActionManager.checkPackage(context, 0, "com.tencent.mm", new ActionManager.PackageCheckCallback() {
                @Override
                public void onHandle(boolean b) {
                    Log.d("GuideAddUtil", "onHandle: " + b);
                    // The check passed, so the list is added unchanged.
                    if (b) {
                        startAdding(pkgList);
                        return;
                    }

                    // On success, the package is kept if ActionManager can still return it; the
                    // APK file check only logs. Otherwise it is removed from the list before
                    // adding. onFailed only logs, so in that case startAdding is never called and
                    // the dialog stays open.
                    ActionManager.getInstance().performAction(context, new ActionManager.PackageActionCallback() {
                        @Override
                        public void onSuccess() {
                            Object pkg = ActionManager.getPackage(context, "com.tencent.mm");
                            if (pkg != null) {
                                String apkPath = ActionManager.getApkPath(context, "com.tencent.mm");
                                boolean exit = new File(apkPath).exists();
                                Log.d("GuideAddUtil", "onClick: exit = " + (new boolean[]{exit})[0]);
                            } else {
                                pkgList.remove("com.tencent.mm");
                            }

                            startAdding(pkgList);
                        }

                        @Override
                        public void onFailed(String msg) {
                            Log.d("GuideAddUtil", "onFailed: " + msg);
                        }
                    });
                }
            });
            return;
        }

        startAdding(pkgList);
    }

    /**
     * While adding, checks whether this app's SmtServService is still running and keeps polling until it stops.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper. For a service check with no add in progress, isRun starts true
        // and the check simply re-arms in 20 seconds. While adding, it scans up to 400 running
        // services for one whose class name equals SmtServService's simple name and whose package
        // is this app's. A match counts only if its pid is the first one recorded or equals it. If
        // none counts, onAddClicked runs again with the adapter's current ticks.
        @Override
        public void handleMessage(Message msg) {
            Log.d("GuideAddUtil", "handleMessage: msg = " + msg.what);
            switch (msg.what) {
                case checkServiceMsg:
                    boolean isRun = !isAdding;
                    if (!isRun) {
                        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                        List<ActivityManager.RunningServiceInfo> serviceList = manager
                                .getRunningServices(400);
                        if (serviceList != null) {
                            int size = serviceList.size();
                            Log.d("GuideAddUtil", "serviceList size = " + size);
                            for (int i = 0; i < size; i++) {
                                Log.d("GuideAddUtil", "serviceList[" + i + "] = "
                                        + serviceList.get(i).service.getClassName() + ",serviceList PackageName = "
                                        + serviceList.get(i).service.getPackageName());
                                if (SmtServService.class.getSimpleName().equals(serviceList.get(i).service.getClassName())) {
                                    if (context.getPackageName().equals(serviceList.get(i).service.getPackageName())) {
                                        int id32 = serviceList.get(i).pid;
                                        Log.d("GuideAddUtil", "MSG_CHECK_ACTIVE_SRV cpid = " + id32 + ", mMainProcess = " + mainPid);
                                        // Example: the first scan finds pid 1234, stores it and
                                        // reports running. A later scan that finds only pid 5678
                                        // reports not running, which re-submits the selection.
                                        if (mainPid == 0) {
                                            mainPid = id32;
                                            isRun = true;
                                        } else if (mainPid == id32) {
                                            isRun = true;
                                        }
                                        if (isRun) {
                                            break;
                                        }
                                    } else if ((context.getPackageName() + ".b64")
                                            .equals(serviceList.get(i).service.getPackageName())) {

                                    }
                                }
                            }
                        }
                    }

                    Log.d("GuideAddUtil", "isRun = " + isRun);
                    if (!isRun) {
                        if (adapter != null) {
                            onAddClicked(adapter.getCheckedMap());
                        }
                    } else {
                        // Removing pending messages before posting keeps at most one delayed check
                        // queued.
                        handler.removeMessages(checkServiceMsg);
                        Message message = handler.obtainMessage(checkServiceMsg);
                        handler.sendMessageDelayed(message, 20000);
                    }

                    break;

                // Shows whatever appList holds when the message is handled, so it depends on the
                // background load having finished.
                case showListMsg:
                    showAppList(appList);
                    break;
            }
        }
    };

    /**
     * Pairs a package name with its PackageInfo. It does not override equals, so checkedMap
     * lookups rely on the exact instances created in getAppCandidates.
     */
    class AppItem {
        private PackageInfo packageInfo;
        private String pkgName;

        public AppItem(String pkg_name, PackageInfo info) {
            pkgName = pkg_name;
            packageInfo = info;
        }

        public PackageInfo getPackageInfo() {
            return packageInfo;
        }

        public String getPackageName2() {
            return pkgName;
        }
    }

    /**
     * Merges the provider's package list with recommendedApps, keeping each name's first position,
     * then skips excluded names. For each remaining name it asks the package manager for its info;
     * a name that is not installed throws and is dropped. Example: with maxCount 16 and 20
     * installed candidates, only the first 16 in merged order are returned.
     */
    private ArrayList<AppItem> getAppCandidates(Context context) {
        Log.d("GuideAddUtil", "getPackageNameList: ");
        ArrayList<AppItem> localPackageList = new ArrayList<>();
        List<String> packages = getExcludedPackages(context);
        ArrayList<String> pkgList = new ArrayList<>();
        // The provider and package manager use the context field while exclusions use the
        // parameter. These are the same object when the call comes from showGuideDialog.
        for (String pkg : BlackListProvider.getInstance().getPackageList(this.context)) {
            if (!pkgList.contains(pkg)) {
                pkgList.add(pkg);
            }
        }
        for (String pkg : AppLists.recommendedApps) {
            if (!pkgList.contains(pkg)) {
                pkgList.add(pkg);
            }
        }

        if (GlobalConfigStore.isShowAppTips(context)) {
            extraText = VersionManager.getInstance().getAppTips(context, 1);
        }

        PackageManager packageManager = this.context.getPackageManager();
        for (String pakageName : pkgList) {
            if (packages.contains(pakageName)) {
                continue;
            }
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(pakageName, 0);
                if (packageInfo != null) {
                    // Packages in filteredPackages are shown only when ActionManager does not
                    // report them as restricted.
                    if (CompatPackages.filteredPackages.contains(pakageName)) {
                        if (ActionManager.isRestrictedPackage(context, pakageName)) {
                            Log.d("GuideAddUtil", "getAppInfoList: filter " + pakageName);
                            continue;
                        }
                    }
                    AppItem item = new AppItem(pakageName, packageInfo);
                    localPackageList.add(item);
                    // The equality test is enough because the list grows by exactly one per
                    // accepted package.
                    if (localPackageList.size() == maxCount) {
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        Log.d("GuideAddUtil", "getPackageNameList: end");
        return localPackageList;
    }

    /**
     * Builds the exclusion list from the package stored under "pkg" in "ext_app_info", plus either
     * the saved semicolon-separated "black_list" from "appsConfig" or, when nothing is saved, the
     * static defaults. Empty segments are skipped, so "a;;b" yields a and b.
     */
    public ArrayList<String> getExcludedPackages(Context context) {
        ArrayList<String> excludedPackages = new ArrayList<>();
        String autologin = PrefsHelper.getString(context, "ext_app_info", "pkg", null);
        if (!TextUtils.isEmpty(autologin)) {
            excludedPackages.add(autologin);
        }

        String string = context.getSharedPreferences("appsConfig", 0).getString("black_list", null);

        if (string == null) {
            excludedPackages.addAll(Arrays.asList(CompatPackages.defaultBlackList));
        } else {
            String[] split = string.split(";");
            for (String s : split) {
                if (!TextUtils.isEmpty(s)) {
                    excludedPackages.add(s);
                }
            }
        }

        return excludedPackages;
    }

    /**
     * Returns silently if either argument is null. Otherwise it overwrites the shared context,
     * listener and dialog, so a second call replaces the first one's callbacks.
     */
    public void showGuideDialog(Context context, AddListener adder) {
        if (context == null || adder == null) {
            return;
        }
        this.context = context;
        this.packageName = context.getPackageName();
        this.resources = context.getResources();

        this.listener = adder;

        dialog = new Dialog(context, AppResources.StyleRes.pop_custom_dialog_theme);

        View view = LayoutInflater.from(this.context).inflate(AppResources.LayoutRes.dialog_guide_add_new1, null);

        dialog.setContentView(view);

        gridView = (GridView) view.findViewById(AppResources.IdRes.griView_guide_add);
        // The adapter must be created after gridView is found and context is set, because its
        // constructor and field initializer use both.
        adapter = new AppAdapter();

        Button addButton = view.findViewById(AppResources.IdRes.guide_add_import);

        if (GlobalConfigStore.isFreeVersion(this.context)) {
            addButton.setText(this.context.getString(AppResources.StringRes.free_guide_add_import));
        } else {
            addButton.setText(this.context.getString(AppResources.StringRes.guide_add_import));
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is taken from the adapter's live map at click time, so rows
                // toggled just before the click are included.
                GuideAddUtil.this.onAddClicked(adapter.getCheckedMap());
                importClicked = true;
            }
        });

        // Skip: records an event, closes the dialog, then notifies the listener with null followed
        // by onDismissed.
        view.findViewById(AppResources.IdRes.guide_add_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().newBuilder()
                        .setDescription("\u6fc0\u6d3b\u8def\u5f84\u7edf\u8ba1-\u70b9\u51fb\u63a8\u8350\u5e94\u7528\u5f39\u7a97\u6309\u94ae\u3010\u8df3\u8fc7\u3011")
                        .setKey(46000).build().send(GuideAddUtil.this.context);
                dismissDialog2();
                if (listener != null) {
                    listener.onAppsAdded(null);
                    listener.onDismissed();
                }
            }
        });
        // Makes the dialog fill the screen, centered, with its own background and animation. The
        // width and height take effect only through the final setAttributes call.
        Window mWindow = dialog.getWindow();
        if (mWindow != null) {
            mWindow.setBackgroundDrawableResource(AppResources.ColorRes.dialog_bg_color);
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            mWindow.setWindowAnimations(AppResources.StyleRes.dialogWindowAnim);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            mWindow.setAttributes(params);
        }

        // Set before the background load below, so getAppCandidates caps the list at 16.
        maxCount = 16;

        dialog.setCanceledOnTouchOutside(false);

        // Consumes back key events so the default cancel never runs. Closing and notifying happen
        // only while the dialog is showing, so the second event of a key press finds it closed and
        // does not notify again. Unlike dismissDialog2, the dialog field is not cleared here.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    EventTracker.getInstance().newBuilder()
                            .setDescription("\u6fc0\u6d3b\u8def\u5f84\u7edf\u8ba1-\u63a8\u8350\u5e94\u7528\u5f39\u7a97\u9875\u9762\u70b9\u51fbBACK")
                            .setKey(47000).build().send(GuideAddUtil.this.context);

                    if ((GuideAddUtil.this.dialog != null) && GuideAddUtil.this.dialog.isShowing()) {
                        GuideAddUtil.this.dialog.dismiss();
                        if (listener != null) {
                            listener.onAppsAdded(null);
                            listener.onDismissed();
                        }
                    }

                    return true;
                }
                return false;
            }
        });

        // Candidate loading queries the package manager off the UI thread. If nothing qualifies,
        // the dialog is never shown and the listener is never called.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                appList = getAppCandidates(GuideAddUtil.this.context);
                if (appList.size() == 0) {
                    return;
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAppList(appList);
                    }
                });
            }
        });
    }

    /**
     * Must run on the UI thread. It replaces the adapter's rows and check states, attaches the
     * adapter, then shows the dialog.
     */
    public void showAppList(ArrayList<AppItem> localPackageList) {
        Log.d("GuideAddUtil", "showDialog: " + (localPackageList != null ? localPackageList.size() : null));
        adapter.setItems(localPackageList);
        gridView.setAdapter(adapter);

        showDialog2();
    }

    /**
     * Shows the dialog only when it is not already visible, and sends the display event once per
     * actual show. If show throws, the dialog field is cleared, so later show and dismiss calls do
     * nothing until showGuideDialog builds a new one.
     */
    public void showDialog2() {
        Log.d("GuideAddUtil", "showDialog: ");
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                EventTracker.getInstance().newBuilder()
                        .setDescription("\u6fc0\u6d3b\u8def\u5f84\u7edf\u8ba1-\u63a8\u8350\u5e94\u7528\u5f39\u7a97\u5c55\u793a\u3010\u4e00\u952e\u53cc\u5f00\u3011")
                        .setKey(110000).setValue(1).build().send(context);
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "showDialog()", e);
            dialog = null;
        }
    }

    /**
     * Clears the field after dismissing, so a later showDialog2 does nothing until showGuideDialog
     * runs again.
     */
    public void dismissDialog2() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "dismissDialog()", e);
            dialog = null;
        }
    }

    /**
     * Holds the rows and their checked states. The row views read and write checkedMap directly,
     * so it is the single record of the selection.
     */
    class AppAdapter extends BaseAdapter {

        private ArrayList<AppItem> items = new ArrayList<>();
        private LinkedHashMap<AppItem, Boolean> checkedMap = new LinkedHashMap<>();

        /**
         * Read from the outer context when the adapter is constructed, so context must already be
         * set.
         */
        PackageManager packageManager = context.getPackageManager();

        public AppAdapter() {
            // A transparent selector removes the grid's default press highlight.
            gridView.setSelector(new ColorDrawable(0));
        }

        /**
         * Returns the live map rather than a copy, so its contents reflect every toggle made so
         * far.
         */
        public HashMap<AppItem, Boolean> getCheckedMap() {
            return checkedMap;
        }

        /**
         * Clears and rebuilds both collections. A row starts checked only if its index is below
         * count (3, or 1 for single preselect) and its package is among the first 30 preselected
         * apps. Example: for rows [x, y, z, w] with y and w preselected, only y starts checked,
         * because w is at index 3.
         */
        public void setItems(ArrayList<AppItem> localPackageList) {
            items.clear();
            checkedMap.clear();

            List<String> selectedApps = Arrays.asList(AppLists.preselectedApps);
            if (selectedApps != null && selectedApps.size() >= 30) {
                selectedApps = selectedApps.subList(0, 30);
            }

            for (int i = 0; i < localPackageList.size(); i++) {
                AppItem item = localPackageList.get(i);
                items.add(item);

                int count = 3;
                if (GlobalConfigStore.isSinglePreselect(context)) {
                    count = 1;
                }

                checkedMap.put(item, i < count
                        && selectedApps != null && selectedApps.contains(item.getPackageName2()));
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView only when its tag is a ViewHolder; otherwise it inflates a new row
         * and caches its child views in a holder.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = LayoutInflater.from(context)
                        .inflate(AppResources.LayoutRes.item_guide_add_new1, null);

                final ViewHolder holder = new ViewHolder();
                holder.root = convertView
                        .findViewById(AppResources.IdRes.root_relative);
                convertView.setBackgroundColor(Color.WHITE);

                holder.nameText = convertView
                        .findViewById(AppResources.IdRes.item_app_name);
                holder.tipText = convertView
                        .findViewById(AppResources.IdRes.item_app_tip);
                holder.icon = convertView.findViewById(AppResources.IdRes.item_app_icon);
                holder.checkBox = convertView
                        .findViewById(AppResources.IdRes.item_checkbox);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            final AppItem item = items.get(position);

            String pkg = item.getPackageName2();
            // The reserved entry closes the dialog and starts AddGameActivity instead of toggling
            // a selection.
            if (action.equals(pkg)) {
                holder.checkBox.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog2();
                        context.startActivity(new Intent(context, AddGameActivity.class));
                    }
                });
            } else {

                // Every row added by setItems has a map entry, so unboxing finds a value here.
                boolean checked = checkedMap.get(item);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(checked);
                // The checkbox itself ignores taps, so the row click is the only way to toggle. It
                // updates both the box and the map, so recycled views redraw from the map.
                holder.checkBox.setClickable(false);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean newChecked = holder.checkBox.isChecked();
                        holder.checkBox.setChecked(!newChecked);
                        checkedMap.put(item, !newChecked);
                    }
                });
            }
            try {
                // Label and icon load asynchronously. Any exception thrown while scheduling is
                // logged instead of breaking the row.
                loadIconAndName(position, holder);
            } catch (Exception e) {
                Log.e("GuideAddUtil", "handleIconAndName getView: has exception = " + e.getMessage());
            }

            // Tips apply only at positions 0, 1 and 3. Setting null text clears a tip left over in
            // a recycled view.
            boolean hasTip = position == 0 || position == 1 || position == 3;
            String tip = null;
            if (GlobalConfigStore.isShowAppTips(context)
                    && (extraText != null) && hasTip) {
                boolean exist = extraText.containsKey(pkg);
                tip = extraText.get(pkg);
                Log.d("GuideAddUtil", "getView: packageName=" + pkg + ",text=" + tip + ", " + exist);
            }
            holder.tipText.setText(tip);
            return convertView;
        }

        /**
         * Loads the label and icon in the background and posts them to the holder on the UI
         * thread. It stops if the context is a finishing Activity. The position is checked against
         * the current item count because setItems may have replaced the rows in the meantime.
         */
        private void loadIconAndName(final int position, final ViewHolder holder) {
            LogUtil.log("GuideAddUtil", "handleIconAndName: " + position + ", " + holder);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        if ((context == null) || ((Activity) context).isFinishing()) {
                            return;
                        }
                    }

                    if (position < items.size()) {
                        AppItem item = items.get(position);
                        if (item != null) {
                            PackageInfo info = item.getPackageInfo();
                            if (info != null) {
                                final String label = info.applicationInfo.loadLabel(packageManager).toString();
                                final Drawable drawable = info.applicationInfo.loadIcon(packageManager);

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (holder != null) {
                                            if (holder.icon != null) {
                                                holder.icon.setImageDrawable(drawable);
                                            }

                                            if (holder.nameText != null) {
                                                holder.nameText.setText(label);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so getView can find them again
     * without another findViewById.
     */
    private class ViewHolder {
        RelativeLayout root;
        ImageView icon;
        TextView nameText;
        TextView tipText;
        CheckBox checkBox;
    }

    /**
     * Receives the result of the guide dialog.
     */
    public static class AddListener {

        /**
         * Receives the selected package names after an import, or null after skip, back, an empty
         * selection or a completion broadcast.
         */
        public void onAppsAdded(List<String> packages) {
        }

        /**
         * Called right after onAppsAdded(null), and only when the user skips or presses back.
         */
        public void onDismissed() {
        }
    }
}
