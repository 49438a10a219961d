/*
 * Decides whether an app that was imported from the SD card and is not marked safe should be
 * offered an update of its bundled APK, and carries out that update when asked. checkNeedUpdate
 * filters the app against the global config's support32pkg list and pkg64List entries. It then
 * reads the version code of the APK file on a background thread, compares it with the configured
 * version and honours a stored "do not remind" version. Finally it builds and shows a choice
 * dialog on the UI thread. The dialog's right button hands over to updateInnerApk, which takes an
 * install path for 64-bit apps or a copy-and-refresh path for 32/64-bit apps. Results reach the
 * caller through callBackForResult as 1 or 0.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.bean.AppRecord;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.GlobalConfigStore;

import java.io.File;
import java.util.List;

/**
 * 启动内置包名检查是否需要更新
 */
public class InnerApkUpdateUtil {

    private static final String TAG = "InnerApkUpdateUtil";

    /**
     * 检查内置包是否需要更新
     */
    public static void checkNeedUpdate(final Context context,
                                       final GaltenorAppInfo appInfo,
                                       final ResultCallback callback) {
        // Missing inputs report 1, the same value as "no update needed", so the caller cannot tell
        // these cases apart.
        if (context == null
                || appInfo == null) {
            callBackForResult(callback, 1);
            return;
        }
        // 判断是否属于内置
        boolean isInnerApk = appInfo.isImportFromSdCard() && !appInfo.getSafe();
        // An app counts as inner only when both conditions hold; for example, an app imported from
        // the SD card but with getSafe() true stops here with result 1.
        if (!isInnerApk) {
            callBackForResult(callback, 1);
            return;
        }
        // Without the global config there is no target version to compare against, so the check
        // ends with 1.
        GlobalConfigBean globalConfigBean = GlobalConfigStore.getGlobalConfig(context);
        if (globalConfigBean == null) {
            callBackForResult(callback, 1);
            return;
        }
        // pkg64Bean stays null unless the package is listed in support32pkg and also has an entry
        // in pkg64List.
        GlobalConfigBean.DataBean.Pkg64ListBean pkg64Bean = null;
        GlobalConfigBean.DataBean dataBean = globalConfigBean.getData();
        if (dataBean != null) {
            List<String> support32Pkgs = dataBean.getSupport32pkg();
            // support32Pkgs 是否包含 appPackageName
            if (support32Pkgs != null
                    && support32Pkgs.contains(appInfo.getAppPackageName())) {
                // 通过 appPackageName 获取 pkg64ListBean
                List<GlobalConfigBean.DataBean.Pkg64ListBean> pkg64ListBeans = dataBean.getPkg64List();
                if (pkg64ListBeans != null) {
                    for (GlobalConfigBean.DataBean.Pkg64ListBean pkg64ListBean : pkg64ListBeans) {
                        // TextUtils.equals tolerates a null getPkg(); the first matching entry
                        // wins because of the break.
                        if (TextUtils.equals(pkg64ListBean.getPkg(), appInfo.getAppPackageName())) {
                            pkg64Bean = pkg64ListBean;
                            break;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "checkNeedUpdateInnerApk: pkg64Bean = " + pkg64Bean);
        // A package missing from either config list is treated as needing no update.
        if (pkg64Bean == null) {
            callBackForResult(callback, 1);
            return;
        }
        String uiForceType = pkg64Bean.getUi_force_type();
        // An empty ui_force_type or "0" disables the dialog entirely. A non-numeric value is not
        // caught here and Integer.parseInt throws to the caller.
        if (TextUtils.isEmpty(uiForceType)
                || Integer.parseInt(uiForceType) == 0) {
            // ui_force_type 为 0，不调出更新安装框
            callBackForResult(callback, 1);
            return;
        }
        // Copied into a local that is never reassigned so the anonymous Runnables and listeners
        // below can capture it.
        GlobalConfigBean.DataBean.Pkg64ListBean finalPkg64Bean = pkg64Bean;
        // The file and package lookups below run inside ThreadUtil.runInBackground, and the dialog
        // is only built later inside runOnUiThread.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null
                                || appInfo == null) {
                            callBackForResult(callback, 1);
                            return;
                        }

                        // The APK path is resolved in order: the cached ApplicationInfo.sourceDir
                        // if that file exists, otherwise the inner APK path for SD-card imports or
                        // appInfo.getPath(), kept only if that file exists.
                        String apkPath = null;
                        // 实际安装包名路径
                        ApplicationInfo applicationInfo = AppInfoCache.getInstance()
                                .getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), -1);
                        if (applicationInfo != null) {
                            apkPath = applicationInfo.sourceDir;
                            File file = new File(apkPath);
                            if (!file.exists()) {
                                apkPath = null;
                            }
                        }
                        if (TextUtils.isEmpty(apkPath)) {
                            String tmpPath;
                            if (appInfo.isImportFromSdCard()) {
                                tmpPath = ActionManager.getInnerApkPath(context, appInfo.getAppPackageName());
                            } else {
                                tmpPath = appInfo.getPath();
                            }
                            File file = new File(tmpPath);
                            if (file.exists()) {
                                apkPath = tmpPath;
                            }
                        }

                        int apkVersion = 0;
                        // The version is read only when the path contains the host app's package
                        // name. Any other path leaves apkVersion at 0, which ends the check with 1
                        // below.
                        if (!TextUtils.isEmpty(apkPath)
                                && apkPath.contains(context.getPackageName())) {
                            // 内置
                            apkVersion = AppHelper.getApkVersionCode(context, apkPath);
                        }
                        Log.d(TAG, "checkNeedUpdateInnerApk: apkPath = " + apkPath
                                + ", " + apkVersion);
                        if (apkVersion == 0) {
                            callBackForResult(callback, 1);
                            return;
                        }
                        int pkgVersion;
                        // A non-numeric configured version ends the check with 1 instead of
                        // throwing.
                        try {
                            pkgVersion = Integer.parseInt(finalPkg64Bean.getVer());
                        } catch (NumberFormatException e) {
                            callBackForResult(callback, 1);
                            return;
                        }
                        // A configured version of 0 for a package that ActionManager reports as
                        // 32/64-bit means the target version is taken from
                        // AppHelper.getVersionCode for that package instead.
                        if (pkgVersion == 0
                                && ActionManager.isArm32And64(context, appInfo.getAppPackageName(), apkPath)) {
                            // 32_64 位，获取新版本号
                            pkgVersion = AppHelper.getVersionCode(context, appInfo.getAppPackageName());
                            Log.d(TAG, "checkNeedUpdateInnerApk 32&64 = " + pkgVersion);
                        }
                        String uiForce = finalPkg64Bean.getUi_force();
                        // The comparison is strict. For example, apkVersion 100 with pkgVersion
                        // 120 needs an update, while 120 against 120 reports 1.
                        boolean needUpdate = apkVersion < pkgVersion;
                        Log.d(TAG, "checkNeedUpdateInnerApk: apkVersion = " + apkVersion
                                + ", " + uiForce + ", " + pkgVersion + ", " + needUpdate);
                        if (!needUpdate) {
                            // 不需要更新
                            callBackForResult(callback, 1);
                            return;
                        }
                        final String uiForceType = finalPkg64Bean.getUi_force_type();
                        final String uiForceContent = finalPkg64Bean.getUi_force_content();
                        Log.d(TAG, "checkNeedUpdateInnerApk: ui_force_type = " + uiForceType
                                + ", " + uiForceContent);
                        // Only ui_force_type 1 honours the "do not remind" preference. It is
                        // skipped only when the stored value equals this exact target version. For
                        // example, a stored 120 suppresses the dialog for version 120, but a later
                        // configured 130 shows it again.
                        if (!TextUtils.isEmpty(uiForceType)
                                && Integer.parseInt(uiForceType) == 1) {
                            int notRemind = PrefsHelper.getInt(context,
                                    "inner_app",
                                    "_exceed_install_not_remind" + appInfo.getAppPackageName(),
                                    0);
                            if (notRemind == pkgVersion) {
                                // 用户已选择此版本不再提醒
                                callBackForResult(callback, 1);
                                return;
                            }
                        }
                        final int finalPkgVersion = pkgVersion;
                        final int finalApkVersion = apkVersion;
                        // A one-element array lets the checkbox listener write the state that the
                        // left-button handler later reads, since captured locals cannot be
                        // reassigned.
                        final boolean[] notRemindByUser = new boolean[] {false};
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Type 3 turns on forceUpdate and type 1 shows the checkbox. Any
                                // other non-zero type, such as 2, gets the dialog with neither
                                // option.
                                Dialog dialog = new DialogUtil.DialogBuilder()
                                        .setCancelable(true)
                                        .setContent(TextUtils.isEmpty(uiForceContent) ?
                                                context.getString(
                                                AppResources.string.app_wechat_need_update) : uiForceContent)
                                        .setForceUpdate(!TextUtils.isEmpty(uiForceType) &&
                                                Integer.parseInt(uiForceType) == 3)
                                        .setLeftText(context.getString(
                                                AppResources.string.mutli_wechat_continue_launch))
                                        .setRightText(context.getString(AppResources.string.update_now))
                                        .setShowCheckBox(!TextUtils.isEmpty(uiForceType) && Integer.parseInt(uiForceType) == 1)
                                        .setCheckListener(new DialogUtil.DialogCheckListener() {
                                            @Override
                                            public void onCheckChanged(boolean checked) {
                                                // Remembers only the latest checkbox state; nothing
                                                // is saved until the left button is pressed.
                                                notRemindByUser[0] = checked;
                                            }
                                        })
                                        .setClickListener(new DialogUtil.DialogClickListener() {
                                            @Override
                                            public void onClickLeft(Dialog dialog1) {
                                                if (dialog1 != null) {
                                                    dialog1.dismiss();
                                                }
                                                // Saves the target version when the box was ticked,
                                                // otherwise 0. The 0 clears any earlier choice, so
                                                // the dialog shows again next time.
                                                PrefsHelper.putInt(
                                                        context,
                                                        "inner_app",
                                                        "_exceed_install_not_remind" + appInfo.getAppPackageName(),
                                                        notRemindByUser[0] ? finalPkgVersion : 0);
                                                // Choosing to continue without updating reports 1,
                                                // the same as no update being needed.
                                                callBackForResult(callback, 1);
                                            }

                                            @Override
                                            public void onClickRight(Dialog dialog1) {
                                                if (dialog1 != null) {
                                                    dialog1.dismiss();
                                                }
                                                // Passes the version read from the APK file so
                                                // updateInnerApk can refuse to install something
                                                // that is not newer.
                                                updateInnerApk(context, appInfo, finalPkg64Bean,
                                                        finalApkVersion, callback);
                                            }
                                        })
                                        .build(context);
                                Log.d(TAG, "checkNeedUpdateInnerApk: dialog = " + dialog);

                                // The dialog appears only for a non-finishing Activity context.
                                // Otherwise nothing is shown and no result is reported from this
                                // branch, so the callback never fires.
                                if (dialog != null && !dialog.isShowing()
                                        && context != null && context instanceof Activity
                                        && !((Activity)context).isFinishing()) {
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    // The key listener is attached after show(). Any key dismisses
                                    // the dialog, but only the back key on a ShortCutActivity
                                    // reports 0, and other keys dismiss it without any result.
                                    // Returning false leaves the key event unconsumed.
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                                      KeyEvent keyEvent) {
                                            Log.d(TAG, "onKey: keyCode = " + keyCode + ", "
                                                    + context);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            if (keyCode == KeyEvent.KEYCODE_BACK
                                                    && context instanceof ShortCutActivity) {
                                                callBackForResult(callback, 0);
                                            }
                                            return false;
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 更新内置
     */
    private static void updateInnerApk(final Context context,
                                       final GaltenorAppInfo appInfo,
                                       final GlobalConfigBean.DataBean.Pkg64ListBean bean,
                                       final int apkVersion,
                                       final ResultCallback callback) {
        // Collects three facts before choosing a branch: the APK path from AppHelper and whether
        // it is 32/64-bit, the version of the inner APK file, and whether the package is 64-bit.
        final String pathWithout64 = AppHelper.getApkPath(context, appInfo.getAppPackageName());
        final boolean arm32_64 = ActionManager.isArm32And64(context, appInfo.getAppPackageName(), pathWithout64);
        int versionApp = AppHelper.getApkVersionCode(context, ActionManager.getInnerApkPath(context, appInfo.getAppPackageName()));
        boolean arm64 = ActionManager.is64BitApp(context, appInfo.getAppPackageName());
        Log.d(TAG, "run: arm64 = " + arm64 + ", arm32_64 = " + arm32_64);
        // The 64-bit check comes first, so a package that is both 64-bit and 32/64-bit always
        // takes the install branch.
        if (arm64) {
            Log.d(TAG, (bean != null ? bean.getVer() : 0) + ", " + apkVersion + ", " + versionApp);
            // No install happens unless the configured version beats both the checked file and the
            // inner APK. For example, ver 120 with apkVersion 100 and versionApp 120 shows the
            // "latest version" toast and reports 1.
            if (bean == null
                    || Integer.parseInt(bean.getVer()) <= apkVersion
                    || Integer.parseInt(bean.getVer()) <= versionApp) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context,
                                context.getResources().getString(AppResources.string.now_is_the_last_version));
                        callBackForResult(callback, 1);
                    }
                });
                return;
            }
            // The record's uid and package name are set from appInfo after creation, before it is
            // passed to the installer.
            AppRecord appRecord = ActionManager.createAppRecord(context, appInfo.getAppPackageName());
            appRecord.setUid(appInfo.getUid());
            appRecord.setPackageName(appInfo.getAppPackageName());
            // On success the UI thread shows the "latest version" toast and reports 1. On failure
            // 0 is reported with no toast, and callBackForResult moves that onto the UI thread
            // itself.
            ActionManager.installInnerApk(context, appRecord, false, appInfo, true, new ActionManager.InstallCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "onSuccess: ");
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, context.getResources().getString(
                                    AppResources.string.now_is_the_last_version));
                            callBackForResult(callback, 1);
                        }
                    });
                }

                @Override
                public void onFailed(String msg) {
                    Log.d(TAG, "onFailed: " + msg);
                    callBackForResult(callback, 0);
                }
            });
        } else if (arm32_64) {
            // In the 32/64-bit branch, the newer version comes from the APK at pathWithout64
            // rather than from the config's ver.
            int versionWithLocalPath = AppHelper.getApkVersionCode(context, pathWithout64);
            Log.d(TAG, "apkVersionWithLocalPath: = " + versionWithLocalPath
                    + ", " + apkVersion +", " + versionApp);

            // The same "not newer than either version" rule as the 64-bit branch, but applied to
            // the local file's version code.
            if (versionWithLocalPath <= apkVersion
                    || versionWithLocalPath <= versionApp) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context,
                                context.getResources().getString(AppResources.string.now_is_the_last_version));
                        callBackForResult(callback, 1);
                    }
                });
                return;
            }
            // The loading dialog is attached and shown on the calling thread, which is the UI
            // thread when reached from the dialog button. The copy, install check and info refresh
            // then run in that order on a background thread.
            final LoadingDialogHelper loading = LoadingDialogHelper.getInstance();
            loading.attach(context);
            loading.show("inner_apk_has_update_ing");
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApkCopier.copyInnerApk(context, appInfo.getAppPackageName(), true);
                    ApkInstallChecker.checkInstall(context, null, appInfo);
                    AppHelper.refreshAppInfo(context, appInfo);
                    // The loading dialog is dismissed on the UI thread before the "updated" toast
                    // and result 1.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            ToastUtil.showToast(context, context.getResources()
                                    .getString(AppResources.string.inner_apk_has_update_last));
                            callBackForResult(callback, 1);
                        }
                    });
                }
            });
        } else {
            // A package that is neither 64-bit nor 32/64-bit is left alone and reports 1 with no
            // toast.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBackForResult(callback, 1);
                }
            });
        }
    }

    /**
     * A null callback does nothing. Otherwise onResult is always posted to the UI thread, so
     * callers on background threads, such as the checks above, still get their result there.
     */
    private static void callBackForResult(ResultCallback callback, int result) {
        Log.d(TAG, "callBackForResult: " + callback + ", " + result);
        if (callback != null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 结果回调消息
     */
    public interface ResultCallback {
        /**
         * 返回结果回调
         */
        void onResult(int result);
    }
}
