/*
 * Handles a customized app package whose name and download URL are stored in the "firstStart"
 * preferences. getCustomizedApp and buildAppInfo turn that package name into a GameInfo, reading
 * label, version and icon from the installed package. showCustomApkDialog asks the user before
 * starting the download through DownProgressDialogUtil, and sets the static customizedApkHandled
 * flag once a download has been started. checkCustomAppAdded puts the customized entry at the
 * front of a list unless the given app list already holds that package.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制包相关工具
 */
public class BundleStringListener {
    //处理是否消耗过定制的测试包
    public static boolean customizedApkHandled;

    /**
     * 获取已消耗的定制包
     *
     * @param context 上下文
     * @return 定制包信息，未设置定制包时为 null
     */
    public static GameInfo getCustomizedApp(final Context context) {
        // An empty default means no customized package is stored, and the method then returns
        // null.
        final String customizedApk = PrefsHelper.getString(context, "firstStart", "customized_apk_pkg", "");
        if (!TextUtils.isEmpty(customizedApk)) {
            return buildAppInfo(context, customizedApk);
        }
        return null;
    }

    /**
     * 生成gameinfo
     *
     * @param context       上下文
     * @param customizedApk 本地包名
     * @return 生成的 GameInfo
     */
    public static GameInfo buildAppInfo(final Context context, String customizedApk) {
        PackageManager packageManager = context.getPackageManager();

        // These defaults stay in place if the lookup below fails. For example, when the package is
        // not installed, getApplicationInfo throws and is caught. The result keeps the argument as
        // package name, empty name and version, versionCode 0 and a null icon.
        String packageName = customizedApk, appVersionName = "",
                appName = "";
        Drawable drawable = null;
        GameInfo gameInfo = null;
        int appVersionCode = 0;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(customizedApk, 0);
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
            packageName = packageInfo.packageName;
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
            appName = applicationInfo.loadLabel(packageManager).toString();
            PackageInfo packageArchiveInfo = packageInfo;
            drawable = packageArchiveInfo.applicationInfo.loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // init(context) runs before getDownloadPath is used below.
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        // The id is the decimal hashCode of appName followed by packageName. When the package is
        // not installed, appName is "", so the id is just the hash of the package name.
        gameInfo = new GameInfo(
                "" + (appName + packageName).hashCode(),
                appVersionName,
                "0",
                appName,
                packageName,
                5,
                1, 0, 1);
        gameInfo.versionCode = appVersionCode + "";
        gameInfo.icon = drawable;
        gameInfo.status = 1;
        gameInfo.downloadPath = versionManager.getDownloadPath(gameInfo);
        gameInfo.downloadUrl = "";
        gameInfo.md5 = "";
        gameInfo.iconUrl = "";
        gameInfo.progress = 0;
        gameInfo.isUpdate = false;
        gameInfo.size = "0";
        gameInfo.downloadedSize = 0L;
        gameInfo.gpPackageName = "";
        gameInfo.position = 0;
        gameInfo.priority = 0;
        gameInfo.isRecommend = false;
        gameInfo.desc = "";
        gameInfo.remark = "";
        gameInfo.installType = 1;
        gameInfo.online = "1";
        gameInfo.extra = null;
        String gpPackageName = AppHelper.getInstance().getGpPackageName(packageName);
        // gpPackageName stays "" unless the package has a launch intent. Only then is the value
        // from AppHelper copied in.
        try {
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (appIntent != null) {
                gameInfo.gpPackageName = gpPackageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameInfo;
    }

    /**
     * Loads the image at path into the view through ImageLoaderUtil, passing the default_icon
     * drawable. Of the listener callbacks, only completion does anything, and that is a log line.
     */
    public static void loadIcon(Context context, ImageView view, String path) {
        ImageViewAware imageAware = new ImageViewAware(view);
        ImageLoaderUtil.displayImageBg(context, path, imageAware, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d("CustomizedApkUtil", "onLoadingComplete: imageUri=" + imageUri + ", view=" + view);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, 0, 0, AppResources.DrawableRes2.default_icon, true);
    }

    /**
     * description: 显示安装特定包
     *
     * @param context 上下文
     * @param pkgName 包名
     * @param helper  下载工具
     * @return void
     */
    public static void showCustomApkDialog(final Context context, final String pkgName, final DownProgressDialogUtil helper) {
        // Nothing is shown when no customized package is stored.
        final String customizedPkg = PrefsHelper.getString(context, "firstStart",
                "customized_apk_pkg", "");
        if (TextUtils.isEmpty(customizedPkg)) {
            return;
        }
        // On a mobile connection, the dialog warns about downloading without Wi-Fi and can be
        // closed by touching outside. Otherwise a titled dialog is built that cannot be cancelled.
        if (PhoneInfoUser.isMobileConnected(context)) {

            String msg = context.getString(AppResources.StringRes.new_no_wifi_ad_download);
            String cancel = context.getString(AppResources.StringRes.custom_dialog_btn_cancel);
            String confirm = context.getString(AppResources.StringRes.go_on);
            final Dialog tempDialog = new DialogUtil.DialogBuilder()
                    .setContent(msg)
                    .setLeftText(cancel)
                    .setRightText(confirm)
                    .setClickListener(new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (TextUtils.equals(customizedPkg, pkgName) && !AppHelper.isInstalled(context, customizedPkg)) {
                                String url = PrefsHelper.getString(context,
                                        "firstStart", "customized_apk_url", "");
                                DownProgressDialogUtil.fromCustomizedApk = true;
                                helper.toDownload(context, url);
                                customizedApkHandled = true;
                            }
                        }
                    }).build(context);
            if (tempDialog != null && !tempDialog.isShowing()) {
                tempDialog.setCanceledOnTouchOutside(true);
                tempDialog.show();
            }
        } else {
            final Dialog tempDialog = new DialogUtil.DialogBuilder()
                    .setTitle(context.getString(AppResources.StringRes.down_multi_title))
                    .setContent(context.getString(AppResources.StringRes.uninstall))
                    .setCancelable(false)
                    .setLeftText(context.getString(AppResources.StringRes.dialog_cancel))
                    .setRightText(context.getString(AppResources.StringRes.dialog_sure))
                    .setClickListener(new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Same rule as in the mobile branch: the download starts only for a
                            // matching package that is not yet installed.
                            if (TextUtils.equals(customizedPkg, pkgName) && !AppHelper.isInstalled(context, customizedPkg)) {
                                String url = PrefsHelper.getString(context,
                                        "firstStart", "customized_apk_url", "");
                                DownProgressDialogUtil.fromCustomizedApk = true;
                                helper.toDownload(context, url);
                                customizedApkHandled = true;
                            }
                        }
                    })
                    .build(context);
            if (tempDialog != null && tempDialog.isShowing()) {
                tempDialog.dismiss();
            }
            // The dialog is shown only when the context is an Activity that is not finishing.
            if (tempDialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                tempDialog.setCanceledOnTouchOutside(false);
                tempDialog.show();
            }
        }
    }

    /**
     * description：对data分类管理之后需要将定制包单独添加进入列表
     *
     * @param context   上下文
     * @param gamesList 已有的应用列表
     * @param games     待添加定制包的列表
     * @return 定制包已在 gamesList 中时为 true
     */
    public static boolean checkCustomAppAdded(final Context context, ArrayList<GaltenorAppInfo> gamesList,
                                              List<GameInfo> games) {
        // With no stored package, the method returns false and leaves games unchanged.
        String customizedApk = PrefsHelper.getString(context, "firstStart",
                "customized_apk_pkg", "");
        Log.d("CustomizedApkUtil", "checkCustomAppAdded: customizedApk=" + customizedApk);
        if (!TextUtils.isEmpty(customizedApk)) {
            // buildAppInfo runs before the scan, so the GameInfo is built even when the package is
            // then found in gamesList.
            GameInfo gameInfo = buildAppInfo(context, customizedApk);
            // Returns true on the first app whose package name matches, leaving games untouched.
            // For example, if gamesList holds the stored package, the result is true and nothing
            // is inserted.
            for (GaltenorAppInfo mGaltenorAppInfo : gamesList) {
                if (TextUtils.equals(mGaltenorAppInfo.getAppPackageName(), customizedApk)) {
                    return true;
                }
            }

            if (gameInfo != null && games != null) {
                // Inserts at index 0, so the customized entry ends up ahead of the existing
                // entries.
                games.add(0, gameInfo);
            }
        }

        return false;
    }

    //用InitialData中的应用列表检查定制包
    public static boolean checkCustomAppAddedFromInit(Context context, List<GameInfo> games) {
        // Checks against the list that InitialData returns for arguments -1 and 0, with the same
        // insertion into games.
        ArrayList<GaltenorAppInfo> allApp = InitialData.getInstance(context).getAppList(-1, 0);
        return BundleStringListener.checkCustomAppAdded(context, allApp, games);
    }
}
