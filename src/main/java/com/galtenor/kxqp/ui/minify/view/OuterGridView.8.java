package com.galtenor.kxqp.ui.minify.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.ShortcutBaseAdapter;
import com.galtenor.kxqp.repository.AppIconCache;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.minify.callback.GridItemListener;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.MultiDialogHandler;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OuterGridView extends MoveGradleView implements GridItemListener, InnerCellView.CellCallback, MinifyRoofController.RoofCallback {
    /**
     * True from dialog.show() until the dismiss listener runs. It is also cleared on the click
     * paths that dismiss.
     */
    public boolean dialogShowing;
    private int columnCount = 3;
    private float dividerStrokeWidth = 5.0F;
    /**
     * Package name to app label. Values can be null for packages that were not found.
     */
    private Map<String, String> keyValueStore = new HashMap<>();
    private DownloadProgressHelper dataHelper;
    private boolean doubleOpenEnabled = false;
    private GridAdapter adapter;
    CustomPopupWindow clickListener;
    private ArrayList<Set> setList = new ArrayList<>();
    Context context;
    /**
     * Static, and set once the multi popup has been confirmed. It is shared across all instances.
     */
    public static boolean dialogShown;
    private int dialogFlag;
    public static GaltenorAppInfo pendingAppInfo;
    private GaltenorAppInfo dragAppInfo;
    public static List<GameInfo> recommendList = new ArrayList<>();

    private class AppItemHolder {
        ImageView icon;
        RelativeLayout container;
        ImageView backgroundView;
        ImageView badge;
        ImageView cornerView;
        TextView label;
        ImageView addButton;
        ImageView actionIcon;
    }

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
        void onViewClick(View view);
    }

    public class GridAdapter extends ShortcutBaseAdapter {
        private long[] clickTimes = new long[2];

        /**
         * Shows the multi-open dialog for mInfo. The right button checks VIP and download
         * permission before installing or enabling. The left and back buttons fall back to
         * handleEnableClick.
         */
        private void showDialogUpdateMulti(View v, final ImageView imageView, final TextView text, final int mode,
                final ImageView actionIcon, final View paramView,
                final View view, final GaltenorAppInfo mInfo, int finalType) {
            LogUtil.log("OuterGridView", "showDialogUpdateMulti: v = " + v + ", imageView = " + imageView + ", text = " + text
                    + ", paramView = " + paramView + ", view = " + view);
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(AppResources.LayoutRes.dialog_multi, null);
            if (layout == null) {
                return;
            }
            // A one-element array rather than a plain int, so the click listener below can still
            // raise the type from 1 to 3 after this method has returned.
            final int[] type = new int[1];
            type[0] = finalType;
            String usePkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
            if (!TextUtils.isEmpty(usePkg) && type[0] == 1 &&
                    AppHelper.isAppInstalled(context, usePkg)) {
                type[0] = 3;// 则是在使用多开
            }
            String sUse = context.getString(AppResources.StringRes.enable_now);
            String sBuy = context.getString(AppResources.StringRes.pause_use);

            //分析数据
            if (AppHelper.isMultiMode(context)) {
                EventTracker.getInstance().newEvent().setPage(134, true).setAction(1).build()
                        .report(OuterGridView.this.context);
            }
            // Both values are read as strings with "0" as the default. The size is passed on as a
            // float.
            String multiBill = PrefsHelper.getString(context, "ext_app_info", "size", "0");
            String lastDown = PrefsHelper.getString(context, "ext_app_info", "flag", "0");
            try {
                int last = Integer.parseInt(lastDown);
                if (last == 1) {
                    PrefsHelper.getInt(context, "ext_app_info", "enabled", -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogUtil.initMultiDialogView(context, Float.valueOf(multiBill).floatValue(), layout, type[0], false, mInfo);
            final Dialog dialog = DialogUtil.createDialog(context, layout, false, sBuy, sUse, new
                    DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickRight(Dialog dialog) {
                            AddAppUseTimeUtil.setSessionActive(false);

                            if (AppHelper.isMultiMode(context)) {
                                MainFragment.currentPage = 0;
                                EventTracker.getInstance().newEvent().setPage(134, true).setAction(3)
                                        .build().report(context);
                            }

                            // Non-VIP users get the launch dialog instead. This dialog is
                            // dismissed and the flag cleared before returning, so showPopDialog is
                            // not called.
                            if (!VipManager.isVipCached(context)) {//没买过VIP
                                OuterGridView.this.showAppLaunchDialog(mInfo);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                dialogShowing = false;
                                return;
                            }
                            // 当前使用多开的状态
                            String usePkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
                            // Checked again at click time because the recorded package may have
                            // been installed while the dialog was open. Only type 1 is ever raised
                            // to 3.
                            if (!TextUtils.isEmpty(usePkg) && type[0] == 1 &&
                                    AppHelper.isAppInstalled(context, usePkg)) {
                                type[0] = 3;// 则是在使用多开
                            }
                            //不允许下载且不允许安装则不允许进行任何操作
                            if (!PhoneInfoUser.canDownload(context) && type[0] == 1) {
                                ToastUtil.showToast(context, AppResources.StringRes.can_not_download_multi);
                                return;
                            }

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialogShowing = false;
                            }
                            showPopDialog(mInfo, type[0], v, imageView, text, mode, actionIcon,
                                    paramView, view);
                        }

                        @Override
                        public void onClickLeft(Dialog dialog) {

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The dialog is always dismissed, but the enable handling needs both
                            // the clicked view and its image.
                            if (v == null || imageView == null) {
                                return;
                            }
                            handleEnableClick(v, imageView, text, mode, actionIcon, paramView,
                                    view);
                        }
                    });
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (AppHelper.isMultiMode(context)) {
                                    EventTracker.getInstance().newEvent().setPage(134, true).setAction(4).build()
                                            .report(context);
                                    // With no target views nothing is reported as enabled, but the
                                    // event above is still sent.
                                    if (v == null || imageView == null) {
                                        return false;
                                    }
                                    final MultiDialogHandler.DismissListener listener = MultiDialogHandler.getInstance().getDismissListener();
                                    if (listener != null) listener.onDismiss();
                                    handleEnableClick(v, imageView, text, mode, actionIcon, paramView,
                                            view);
                                }
                        }
                        // Returning false leaves the key unconsumed, so the dialog's own back
                        // handling still runs after the tracking and handleEnableClick above.
                        return false;
                    }
                });
            }
            // Page 134 matches the page id used by the tracking events for this dialog.
            MainFragment.currentPage = 134;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (dialog != null) {
                // The dialog is only shown on an Activity that is not finishing, since a window
                // cannot be added to a finishing Activity. Otherwise it is built but never shown,
                // and dialogShowing is left unchanged.
                if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                    // This listener runs on every dismiss path (left, right or back), so the flags
                    // set after show() are always reset here.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                            AddAppUseTimeUtil.setDialog(null);
                            AddAppUseTimeUtil.setPendingFlag(false);
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Registered so AddAppUseTimeUtil can reach the open dialog. It is cleared
                    // again in the dismiss listener.
                    AddAppUseTimeUtil.setDialog(dialog);
                    AddAppUseTimeUtil.setPendingFlag(true);
                    // 标记dialog正在显示
                    dialogShowing = true;
                    LogUtil.log("OuterGridView", "showDialogUpdateMulti: recommNum = " + recommendList);
                    // Only the first recommended entry is used. Recommendation is skipped when the
                    // list is null or empty, or when its first element is null.
                    if (recommendList == null || recommendList.size() == 0 || recommendList.get
                            (0) == null) {
                        LogUtil.log("OuterGridView", "showDialogUpdateMulti: .......");
                    } else {
                        try {
                            PackageManager manager = context.getPackageManager();
                            String packageName = recommendList.get(0).packageName;
                            PackageInfo info = manager.getPackageInfo(packageName, 0);
                            String appName = info.applicationInfo.loadLabel(manager).toString();
                            String programDir = AppHelper.getInstance().getApkPath(packageName);
                            GaltenorAppInfo appInfo = new GaltenorAppInfo(context);
                            appInfo.setUid(0);
                            appInfo.setAppName(appName);
                            appInfo.setAppPackageName(packageName);
                            appInfo.setPath(programDir);
                            VersionManager versionManager = VersionManager.getInstance();
                            versionManager.init(context);
                            // The bundled icon path is set even when the file is missing. In that
                            // case the installed app's own icon is also attached as a bitmap.
                            String path = versionManager.getResourcePath() + "game_res/3rd/icon/" + packageName + ".png";
                            if (!new File(path).exists()) {
                                Drawable drawable = info.applicationInfo.loadIcon(manager);
                                if (drawable != null) {
                                    Bitmap result = AppHelper.drawableToBitmap(drawable);
                                    if (result != null) {
                                        appInfo.setIcon(result);
                                    }
                                }
                            }
                            appInfo.setIconPath(path);
                            MainFragment mainFragment = OuterGridView.this.getFragment();
                            if (mainFragment != null) {
                                mainFragment.addRecommendApp(appInfo);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Icons are cached by icon name, not by package. On a miss the file is decoded off the
         * main thread, falling back to the installed app's icon. The view is then updated through
         * the handler, because views may only be touched on the main thread.
         */
        private void setAppIcon(final ImageView imageView, final String pkgName, final GameInfo
                gameInfo) {
            final String path = VersionManager.getInstance().getResourcePath() + "game_res/3rd/icon/" + pkgName + ".png";
            final String iconName = gameInfo.getIconName();
            Bitmap cache = AppIconCache.getInstance(context).get(iconName);
            LogUtil.log("OuterGridView", "setAppIcon: bitmap = " + cache + ", " + path + ", " + new
                    File(path).exists() + ", icon = " + iconName);
            if (cache != null) {
                Drawable drawable = new BitmapDrawable(cache);
                gameInfo.iconDrawable = drawable;
                imageView.setBackgroundDrawable(drawable);
            } else {
                //后台加载
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        //从磁盘读取
                        Bitmap b0 = BitmapFactory.decodeFile(path);
                        if (b0 == null) {
                            b0 = AppHelper.getAppIcon(context, gameInfo.packageName);
                        }
                        final Bitmap b = b0;
                        AppIconCache.getInstance(context).put(gameInfo.getIconName(), b);
                        final Drawable drawable = new BitmapDrawable(b);
                        gameInfo.iconDrawable = drawable;
                        OuterGridView.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.log("OuterGridView", "setAppIcon: setBackgroundDrawable = " + b + ", " +
                                        drawable);
                                imageView.setBackgroundDrawable(drawable);
                            }
                        });
                    }
                });
            }
        }

        /**
         * Labels are cached per package in keyValueStore. A package that is not installed stores
         * null, which counts as empty, so it is looked up again on every call.
         */
        private void setRecommendName(final TextView text, final String pkgName) {
            String name = keyValueStore.get(pkgName);
            if (TextUtils.isEmpty(name)) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationInfo appInfo = null;
                        PackageManager pm = context.getPackageManager();
                        try {
                            appInfo = pm.getApplicationInfo(pkgName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Log.e("OuterGridView", "AppShortcutGridAdapter/getRecomView run:" + e.toString());
                        }
                        final String label = appInfo != null ? appInfo.loadLabel(pm).toString() : null;
                        keyValueStore.put(pkgName, label);
                        OuterGridView.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (label != null) {
                                    // The optional prefix comes from a string resource and is only
                                    // applied to labels that were found. Missing packages show an
                                    // empty text.
                                    if (AppHelper.useRecommendPrefix(context)) {
                                        int rename = AppResources.StringRes.recommend_rename;
                                        text.setText(context.getString(rename) + label);
                                    } else {
                                        text.setText(label);
                                    }
                                } else {
                                    text.setText("");
                                }
                            }
                        });
                    }
                });
            } else {
                if (name != null) {
                    text.setText(name);
                } else {
                    text.setText("");
                }
            }
        }

        /**
         * Null input is ignored. Otherwise the start time is marked before anything else, so the
         * open time covers install.
         */
        private void processAppInfo(GaltenorAppInfo mInfo) {
            if (mInfo == null) {
                return;
            }
            AddAppUseTimeUtil.markStartTime();// 记录开始打开APP的时间戳
            // Key format is package_uid_ignore, e.g. "com.example.app_0_ignore". It is written
            // before installApp, even if the install later fails.
            PrefsHelper.putBoolean(context, "ext_app_info", mInfo.getAppPackageName() + "_" + mInfo.getUid() + "_ignore", true);
            // For VIP users the WeChat guide entry is moved from uid 0 to uid 1 before it is
            // installed.
            if ("com.tencent.mm".equals(mInfo.getAppPackageName()) && mInfo.getUid() == 0) {// 用户点击微信那个引导拉取图标
                if (VipManager.isVipCached(context)) {// 买过VIP
                    mInfo.setUid(1);
                }
            }
            // The recommendation icon is removed for any WeChat entry, whatever its uid.
            if ("com.tencent.mm".equals(mInfo.getAppPackageName())) {
                OuterGridView.this.deleteRecommIcon();
            }
            installApp(mInfo);
        }

        /**
         * 处理多开弹窗确认后的安装或启用
         */
        private void showPopDialog(GaltenorAppInfo mInfo, int finalType, View v, ImageView
                imageView, TextView text, int mode, ImageView actionIcon,
                View paramView, View view) {
            // The type is only raised to 3 in multi mode. Outside it, type 1 always goes to the
            // download branch.
            if (AppHelper.isMultiMode(context)) {
                String usePkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
                if (!TextUtils.isEmpty(usePkg) && finalType == 1 &&
                        AppHelper.isAppInstalled(context, usePkg)) {
                    finalType = 3;// 则是在使用多开
                }
            }

            // These popup flags are set before branching, so both the download path and the enable
            // path mark the popup as shown.
            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
            dialogShown = true;
            PrefsHelper.putBoolean(context, "has_pop_dialog", "pop_dialog", true);

            if (finalType == 1) {
                //是否已经下载的多开安装包
                String multiPath = PrefsHelper.getString(context, "ext_app_info", "path",
                        "");
                // Static, so the app waiting for the multi package survives this adapter instance
                // until the download finishes.
                pendingAppInfo = mInfo;
                // Created once and reused, so a later call keeps the callback set by an earlier
                // one.
                if (dataHelper == null) {
                    dataHelper = new DownloadProgressHelper();
                }
                if (TextUtils.isEmpty(multiPath)) {
                    // The callback is only installed when no package path is stored. With a stored
                    // path, start runs with whatever callback was set before, if any.
                    dataHelper.setCallback(new DownloadProgressHelper.Callback() {
                        @Override
                        public void onResult(boolean success) {
                            // On failure the recorded first package is removed again. Success is
                            // not handled here.
                            if (!success) {
                                ToastUtil.showToast(context, AppResources.StringRes.multi_engin_empty);
                                PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                                PrefsHelper.remove(OuterGridView.this.getContext(), "about_fake_device", "multi_first_pkg");
                                if (v == null || imageView == null) {
                                    return;
                                }
                            }
                        }
                    });
                }
                //记录第一次准备安装多开包的应用
                PrefsHelper.putString(context, "about_fake_device", "multi_first_pkg", mInfo.getAppPackageName());
                // The first package is recorded before start, so the failure callback above has an
                // entry to remove.
                dataHelper.start(OuterGridView.this.context, multiPath);

            } else {
                // Enabling is written before processAppInfo, so install and launch see multi-open
                // as on.
                PrefsHelper.putInt(context, "ext_app_info",
                        "enabled", 1);// 确保启用多开
                processAppInfo(mInfo);
            }
        }

        /**
         * 判断是否是被标记应用是否需要进行弹窗强制购买
         *
         * @param mInfo 需要判断的应用
         * @param v     点击view
         */
        private void judgeNeedShowMultiDialog(GaltenorAppInfo mInfo, View v) {
            // Decides between a normal launch and the multi-open purchase dialog for identified
            // apps. Apps that are not identified always launch directly.
            LogUtil.log("OuterGridView", "judgeIdentifyPkgNeedShowDialogMulti: ");
            String pkgName = mInfo.getAppPackageName();
            if (OuterGridView.this.isIdentifiedApp(pkgName)) {
                //该应用是否已经支持过多开
                boolean hasShowMulti = PrefsHelper.getBoolean(context, "about_fake_device", pkgName + "_" + mInfo
                        .getUid() + "_hint", false);
                int maxLimit = AppHelper.getMultiLimit(context);
                String path = AppHelper.getPackagePath(context, pkgName, true);
                // 这个应用是否是第一次安装的 false 为首次安装
                boolean noFirstInstall = AppHelper.hasInstalledBefore(pkgName, context);
                // Normal launch if any of these holds: the app was never installed before, its
                // multi period is overdue, the hint was already shown, or the launch count reached
                // the limit. For example, with a limit of 3 a count of 3 launches normally. Only
                // otherwise is the purchase dialog shown.
                if (!noFirstInstall || MultiPayUtil.isMultiOverdue
                        (context, path) || hasShowMulti || AppHelper.getLaunchCount(pkgName, context) >= maxLimit) {
                    // 普通启动
                    OuterGridView.this.launchApp(mInfo, v);
                } else {
                    if (VersionManager.getInstance().isProtectedPackage(context, pkgName)) {
                        EventTracker.getInstance().newEvent().setDescription("派派触发防封号引擎").setAction(17000)
                                .setType(5).build().report(context);
                    }
                    // The size is stored as a string and defaults to "0", giving 0.0.
                    float resolveSize = Float.valueOf(PrefsHelper.getString(context, "ext_app_info",
                            "size", "0")).floatValue();
                    showMultiDialog(resolveSize, 0, 1, mInfo, v);
                }
            } else {
                OuterGridView.this.launchApp(mInfo, v);
            }
        }
    }

}
