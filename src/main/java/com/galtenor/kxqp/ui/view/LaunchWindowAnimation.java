/*
 * Keeps one shared launch-animation dialog for the launcher home screen. Callers set a target (a
 * start view, or app info with an optional screen location) and call showAppAnimationDialog, which
 * builds the dialog, fills in the app icon and runs a ripple from the target's on-screen point.
 * The same dialog also serves as a repair and install progress screen: showRepairView starts a
 * main-looper ticker for the progress bar, while setProgress and resetRepairState push or stop
 * progress from outside. An optional VIP guide strip is driven by server config cached in
 * preferences, refreshed by showVipRightsDialog and checked by needShowVipGuide, which can
 * schedule a delayed app launch through a stored callback. A receiver for system-dialog closes
 * (home or recents) forces dismissDialog, which resets the per-launch flags; all state lives in
 * the singleton's fields without locking, and handler callbacks run on the main looper.
 */
package com.galtenor.kxqp.ui.view;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.net.http.UrlBuilder;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.RippleView;
import com.galtenor.kxqp.ui.listener.StartAnimationListener;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ApkInstallChecker;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * - 在launcher首页显示启动应用时的自定义动画弹窗。
 */
public class LaunchWindowAnimation {
    private static final String TAG = "LaunchWindowAnimation";
    /**
     * Shared instance created lazily by getInstance; the chaining setters return this field rather
     * than the receiver.
     */
    private static LaunchWindowAnimation instance;
    /**
     * Extra name, and the two reason values that CloseDialogReceiver compares with the reason
     * carried by a close-system-dialogs broadcast; only home and recent-apps closes can dismiss
     * the dialog.
     */
    private String reasonKey = "reason";
    private String homeKey = "homekey";
    private String recentAppsKey = "recentapps";
    /**
     * The single dialog; null whenever none is showing, and rebuilt on every show that does not
     * reuse a showing one.
     */
    private Dialog dialog = null;
    /**
     * Launcher item whose screen position seeds the ripple and whose icon background supplies the
     * dialog icon; it takes precedence over appInfo and location, and is cleared when the ripple
     * ends or the dialog is dismissed.
     */
    private View startView = null;
    /**
     * Set by callers around a launch; together with floatWindow it decides whether a home or
     * recents close dismisses the dialog.
     */
    private boolean launchStatus = false;
    private TextView detailTextView, repairTextView;
    private View splashTopView, howHandleView;
    /**
     * Guards the single retry after a BadTokenException: it is 1 while the retry runs and is reset
     * to 0 when the catch path finishes.
     */
    private int repairRetryCount = 0;
    private boolean showPending;
    private BroadcastReceiver closeReceiver;
    /**
     * Whether the guide strip should show in the dialog; set by needShowVipGuide, and cleared when
     * the guide's launch runs or the dialog is dismissed.
     */
    private boolean showVipGuide = false;
    private RippleView rippleView;
    private LinearLayout vipGuideLayout;
    /**
     * Saved by needShowVipGuide and used by startAppInVipGuide to open the app later.
     */
    private AppShortcutGridAdapter.SplashAdCallback callback;
    /**
     * Main-looper ticker for the repair progress bar. Message 1000 adds progressStep to progress
     * and reposts itself every 1000 ms whether or not the bar is visible, so ticks stop only when
     * resetRepairState removes message 1000. With progressTotal 180000 and step 1800, each tick
     * adds about one percent; after 50 ticks progress is 90000 and the bar shows 50.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug(TAG, "handleMessage: msg.what = " + msg.what);
            if (msg.what == 1000) {
                progress += progressStep;
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    double p = 1.0 * progress / progressTotal * 100;
                    LogUtil.debug(TAG, "handleMessage: pregress = " + p);
                    final int pkProgress = (int) p;
                    // Only the tick that yields exactly 100 (tick 100, where the ratio is exactly
                    // 1.0) clears the repair package, index and shown flag; later ticks give
                    // larger values.
                    if (pkProgress == 100) {
                        setRepairPackage(null);
                        setRepairIndex(-1);
                        setAlreadyShown(false);
                    }
                    progressView.setProgress(100, pkProgress);
                }
                // Removing before reposting keeps at most one pending tick, even if showRepairView
                // has just queued one.
                progressHandler.removeMessages(1000);
                Message message = progressHandler.obtainMessage(1000);
                progressHandler.sendMessageDelayed(message, 1000);
            }
        }
    };
    /**
     * Set when the guide's pay button opens the pay page; it stops the delayed auto-launch and
     * lets onAuthorizationResult launch instead.
     */
    private boolean clickedPayVip;
    private GaltenorAppInfo appInfo;
    private DownProgress progressView;
    /**
     * Nominal repair duration in ms (three minutes); progressStep is one hundredth of it, 1800, so
     * each tick moves the bar by about one point.
     */
    private int progressTotal = 3 * 60 * 1000;
    private int progress;
    private final int progressStep = progressTotal / 100;
    /**
     * Package under repair; while it is non-empty, dismissDialog refuses to close the dialog
     * unless the close came through CloseDialogReceiver.
     */
    private String repairPackage;
    /**
     * Space index passed to showRepairView as where; -1 means no repair.
     */
    private int repairIndex = -1;
    private boolean alreadyShown = false;
    /**
     * When true, the front image is cleared from the icon view instead of set; dismissDialog
     * resets it to false.
     */
    private boolean iconHidden;
    /**
     * True puts the dialog in a toast-type, non-focusable window; dismissDialog restores true, and
     * a BadTokenException turns it off for the retry.
     */
    private boolean floatWindow = true;
    /**
     * One-shot flag: the next shown dialog skips the ripple and shows its views at once; onShow
     * and dismissDialog clear it.
     */
    private boolean noRipple;
    /**
     * Fallback ripple origin (x, y), used when no startView is set.
     */
    private int[] location;
    /**
     * Set only by CloseDialogReceiver so that dismissDialog can close the dialog even while a
     * repair is recorded; dismissDialog clears it.
     */
    private boolean repairing = false;
    /** The app whose install the dialog shows (set by setProgress below 100), and its space. */
    private String installPkg;
    private int installUid = -1;
    /**
     * True once setProgress reports 100 for the same package that was last reported below 100.
     */
    private boolean installFinished;
    private boolean installContinued;
    /**
     * Applied to the dialog's decor view only when apply() runs.
     */
    private boolean visible = true;

    public LaunchWindowAnimation() {

    }

    /**
     * Looks up the repair-related views of a freshly inflated dialog and hides the splash header.
     * Progress is zeroed only when no repair is recorded, so a dialog rebuilt mid-repair keeps
     * counting from where the ticker was. showRepairView writes to the fields set here; until a
     * dialog has been built they are null, and it only records the repair state.
     */
    private void initHowHandleView(Context context, ViewGroup rootView) {
        LogUtil.debug(TAG, "showHowHandleView initHowHandleView");
        splashTopView = rootView.findViewById(
                AppResources.IdRes.splashTopView);
        splashTopView.setVisibility(View.GONE);

        detailTextView = rootView.findViewById(
                AppResources.IdRes.tv_content_detail);
        howHandleView = rootView.findViewById(
                AppResources.IdRes.tv_how_handle);
        progressView = rootView.findViewById(AppResources.IdRes.saleProgressView);
        progressView.setBgGreenDrawable(context);
        if (TextUtils.isEmpty(repairPackage) || repairIndex == -1) {
            progress = 0;
        }
        repairTextView = rootView.findViewById(AppResources.IdRes.tv_repair);
    }

    /**
     * Starts the gear frame animation and, on API 23 and up, reveals the gear, icon and ripple
     * views. Below 23 the show path has already made them visible. This runs when the ripple
     * starts, or directly from onShow when the ripple is skipped.
     */
    private void showAnimationViews(AnimationDrawable animationDrawable, ImageView gearView,
                                    ImageView iconView) {
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (gearView != null) {
                gearView.setVisibility(View.VISIBLE);
            }
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
            }
            if (rippleView != null) {
                rippleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses between the packaged icon_front drawable and a transparent drawable passed to
     * ViewStyleUtil under the key frontImg, depending on ResourceUtil's theme name.
     */
    private void setFrontImage(ImageView iconView, Context context) {
        int frontImageId = ResourceUtil.getDrawableId(context, "icon_front");
        if (ResourceUtil.getThemeName() == "") {
            iconView.setImageDrawable(context.getResources().getDrawable(frontImageId));
        } else {
            ViewStyleUtil.applyDrawable(iconView, new ColorDrawable(Color.TRANSPARENT), "frontImg");
        }
    }

    /**
     * Double-checked lazy creation of the shared instance under the class lock.
     */
    public static LaunchWindowAnimation getInstance() {
        if (instance == null) {
            synchronized (LaunchWindowAnimation.class) {
                if (instance == null) {
                    instance = new LaunchWindowAnimation();
                }
            }
        }
        return instance;
    }

    /**
     * 显示启动应用的动画弹窗，force为true时关闭正在显示的弹窗并重新显示。
     */
    public Dialog showAppAnimationDialog(final Context context, final boolean force) {
        // Returns null for a null context and the existing dialog when it is reused; otherwise it
        // returns the new dialog, or null when the dialog could not be shown.
        LogUtil.debug(TAG, "startAppAnimationDialog");
        if (context == null) {
            return null;
        }
        // A showing dialog is reused unless force is set, and only the guide strip's visibility is
        // refreshed. With force the dialog is dismissed; in both of those cases a non-showing
        // dialog is dropped so that a new one is built below.
        if (dialog != null) {
            if (dialog.isShowing()) {
                if (!force) {
                    LogUtil.debug(TAG, "startAppAnimationDialog: mShowVipGuide:" + showVipGuide);
                    if (vipGuideLayout != null) {
                        vipGuideLayout.setVisibility(showVipGuide ? View.VISIBLE : View.GONE);
                    }
                    return dialog;
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "startAppAnimationDialog dialog dismiss", e);
                }
            }
            dialog = null;
        }
        // Without a target there is nothing to animate from; dialog is null at this point, so null
        // is returned.
        if (startView == null && appInfo == null) {
            return dialog;
        }
        try {
            int startY, startX;
            // Ripple origin: the start view's on-screen corner, else the stored location, else the
            // left edge at the second comma-separated value of DensityUtil.getScreenSize; for
            // example, "1080,2340" gives (0, 2340).
            if (startView != null) {
                final int[] startLocation = new int[2];
                startView.getLocationOnScreen(startLocation);
                startX = startLocation[0];
                startY = startLocation[1];
            } else if (location != null) {
                startX = location[0];
                startY = location[1];
            } else {
                String screenParam = DensityUtil.getScreenSize(context);
                final String[] params = screenParam.split(",");
                startY = Integer.valueOf(params[1]);
                startX = 0;
            }
            String pkName = context.getPackageName();
            ViewGroup rootView = null;
            // Always true here, since any previous dialog was dropped above.
            if (dialog == null) {
                dialog = new Dialog(context, AppResources.StyleRes.ad_dialog_theme);
                rootView = (ViewGroup) LayoutInflater.from(context).inflate(AppResources.LayoutRes.start_animation_for_dialog, null);
                rootView.setBackgroundColor(context.getResources().getColor(
                        AppResources.ColorRes.transparent));
                if (rootView == null) {
                    return dialog;
                }
                dialog.setContentView(rootView);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                LogUtil.debug(TAG, "startAppAnimationDialog: " + floatWindow);
                // In float-window mode the dialog gets a toast-type window that takes no input
                // focus; a BadTokenException from this path triggers the fallback in the catch
                // block.
                if (floatWindow) {
                    dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
                    lp.flags = (lp.flags)
                            | (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                dialogWindow.setAttributes(lp);
                // Swallows Back so the user cannot close the animation with it; other keys pass
                // through.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
            }
            if (dialog != null && !dialog.isShowing()) {
                rippleView = rootView.findViewById(AppResources.IdRes.rippleView);
                ImageView gearView = rootView.findViewById(AppResources.IdRes.gearView);
                ImageView iconView = rootView.findViewById(AppResources.IdRes.iconView);
                // The cast assumes the layout gives the gear an AnimationDrawable; any other
                // drawable throws into the catch below.
                AnimationDrawable animationDrawable = (AnimationDrawable) gearView.getDrawable();
                initHowHandleView(context, rootView);
                // The guide strip is set up only when the server flag enables it; otherwise
                // vipGuideLayout is left untouched.
                if (GlobalConfigStore.isVipGuideInLauncherEnabled(context)) {
                    initVipGuideLayout(context, rootView);
                }

                // Icon source order: the start view's icon background converted to a bitmap, else
                // the app info's bitmap, else an async load of the app info's icon file into the
                // view.
                Drawable icon = null;
                if (startView != null) {
                    ImageView appIcon = startView.findViewById(AppResources.IdRes.item_app_icon);
                    LogUtil.debug(TAG, "appIcon = " + appIcon);
                    if (appIcon != null) {
                        Drawable background = appIcon.getBackground();
                        LogUtil.debug(TAG, "background = " + background);
                        Bitmap bitmap = AppHelper.drawableToBitmap(background);
                        LogUtil.debug(TAG, "bitmap = " + bitmap);
                        if (bitmap != null) {
                            icon = new BitmapDrawable(bitmap);
                        }
                    }
                } else if (appInfo != null) {
                    Bitmap bitmap = appInfo.getAppIcon();
                    icon = new BitmapDrawable(context.getResources(), bitmap);
                }
                if (icon != null) {
                    ViewStyleUtil.applyDrawable(iconView, icon, "iconView");
                } else {
                    LogUtil.debug(TAG, "appInfo = " + appInfo + (appInfo != null ? appInfo.getIconPath() : ""));
                    // Loads the icon from the local file path, with default_icon as the
                    // placeholder, and stores a loaded bitmap on appInfo through setIcon. When
                    // appInfo is null the path after the scheme is empty.
                    ImageLoaderUtil.displayImageBg(context,
                            "file://" + (appInfo != null ? appInfo.getIconPath() : ""),
                            new ImageViewAware(iconView), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if (appInfo != null) {
                                        appInfo.setIcon(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            }, 0, 0, AppResources.DrawableRes2.default_icon, true);
                }
                // The front image is set over the icon unless the caller hid it, in which case the
                // image drawable is cleared.
                if (!iconHidden) {
                    setFrontImage(iconView, context);
                } else {
                    iconView.setImageDrawable(null);
                }
                // Below API 23 the views are visible from the start; on 23 and up,
                // showAnimationViews reveals them when the ripple starts.
                if (Build.VERSION.SDK_INT < 23) {
                    if (gearView != null) {
                        gearView.setVisibility(View.VISIBLE);
                    }
                    if (iconView != null) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                    if (rippleView != null) {
                        rippleView.setVisibility(View.VISIBLE);
                    }
                }
                // The ripple listener ties the dialog's life to the animation: the start reveals
                // the views, and the end dismisses the dialog and clears every target, so the next
                // launch must set a new one.
                rippleView.setClickable(true);
                rippleView.setStartAnimationLister(new StartAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        showAnimationViews(animationDrawable, gearView, iconView);
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                Log.e(TAG, "animationEnd()", e);
                            }
                        }
                        dialog = null;
                        if (startView != null) {
                            startView = null;
                        }
                        if (appInfo != null) {
                            appInfo = null;
                        }
                        if (location != null) {
                            location = null;
                        }
                    }
                });
                // On show the ripple runs from (startX, startY) unless noRipple was set; that flag
                // is consumed here, so only one show skips the ripple.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialogInterface) {
                        LogUtil.debug(TAG, "dialog:" + dialogInterface);
                        if (noRipple) {
                            noRipple = false;
                            rippleView.skipRipple();
                            showAnimationViews(animationDrawable, gearView, iconView);
                        } else {
                            rippleView.startRipple(startX, startY);
                        }
                    }
                });
                // Only an Activity that is not finishing can host the dialog; any other context
                // drops it, and null is returned.
                if (dialog != null && !dialog.isShowing() && context instanceof Activity
                        && !((Activity) context).isFinishing()) {
                    dialog.show();
                } else {
                    dialog = null;
                }
            }
            return dialog;
        } catch (Exception e) {
            Log.e(TAG, "startAppAnimationDialog: has exception = " + e.getMessage());
            e.printStackTrace();
            if (floatWindow && e instanceof WindowManager.BadTokenException) {
                setFloatWindow(false);
                if (repairRetryCount == 0) {
                    repairRetryCount = 1;
                    forceShowAppAnimationDialog(context);
                }
            }
        }
        // Reached only after an exception; the retry guard is reset, and whatever dialog the retry
        // left is returned.
        repairRetryCount = 0;
        return dialog;
    }

    /**
     * Ignores null so that an earlier target is kept; returns the shared instance for chaining.
     */
    public LaunchWindowAnimation setStartView(View v) {
        if (v != null) {
            startView = v;
        }
        return instance;
    }

    public LaunchWindowAnimation setAppInfo(GaltenorAppInfo appInfo) {
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
        return instance;
    }

    /**
     * Sets the app info and, when non-null, the fallback ripple origin; null arguments leave
     * earlier values in place.
     */
    public LaunchWindowAnimation setAppInfoAndLocation(GaltenorAppInfo appInfo,
                                                       int[] location) {
        setAppInfo(appInfo);
        if (location != null) {
            this.location = location;
        }
        return instance;
    }

    public String getRepairPackage() {
        return repairPackage;
    }

    public void setRepairIndex(int repairIndex) {
        this.repairIndex = repairIndex;
    }

    /**
     * Clears the repair state only when pkg matches the package under repair; any other package is
     * ignored. If the progress bar is showing, the ticker is stopped, the bar is set to index as
     * its progress value, and the counter restarts from 0.
     */
    public void resetRepairState(int index, String pkg) {
        boolean equals = !TextUtils.isEmpty(repairPackage) && TextUtils.equals(repairPackage, pkg);
        if (equals) {
            setRepairPackage(null);
            setRepairIndex(-1);
            setAlreadyShown(false);
        } else {
            return;
        }
        if (equals && progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressHandler.removeMessages(1000);
            progressView.setProgress(100, index);
            progress = 0;
        }
    }

    /**
     * 显示应用修复进度，使用一个不精确的时间(180000)来作为显示总时长。
     */
    public void showRepairView(Context context, int where, String who, String pkName) {
        // Does nothing when context is null, when who is empty, or when pkName is already
        // installed at its apk path; for one specific package, being installed counts only if a
        // stored reinstall flag in user_phone_info is true.
        LogUtil.debug(TAG, "showHowHandleViewForRepairTaoBao: mTv_content_detail = "
                + detailTextView + " mSplashTopView = " + splashTopView
                + " mTv_how_handle = " + howHandleView + ", " + who + ", " + pkName);
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(who)) {
            return;
        }
        boolean installWX = ApkInstallChecker.isApkInstalled(context, pkName, ActionManager.getApkPath(context, pkName));
        if (installWX && TextUtils.equals(pkName, "com.taobao.taobao")) {
            Boolean hasReinstallTaobao = PrefsHelper.getBoolean(context, "user_phone_info", "reinstall_taobao", false);
            LogUtil.debug(TAG, "showHowHandleViewForRepairApp: " + installWX + ", " + hasReinstallTaobao);
            installWX = hasReinstallTaobao;
        }
        if (installWX) {
            return;
        }
        if (vipGuideLayout != null) {
            vipGuideLayout.setVisibility(View.GONE);
        }
        // The repair is recorded before the lookup, so dismissDialog refuses to close even when
        // who is not found in the list.
        setRepairPackage(pkName);
        setRepairIndex(where);
        GaltenorAppInfo install = null;
        // Finds the entry whose package equals who among the apps of space where; the first match
        // wins.
        List<GaltenorAppInfo> list = InitialData.getInstance(context).getAppList(-1, where);
        for (GaltenorAppInfo info : list) {
            if (who.equals(info.getAppPackageName())) {
                install = info;
                break;
            }
        }
        LogUtil.debug(TAG, "showHowHandleViewForRepairApp: install = " + install);
        if (install != null) {
            if (splashTopView != null) {
                splashTopView.setVisibility(View.GONE);
            }
            if (howHandleView != null) {
                howHandleView.setVisibility(View.GONE);
            }
            if (repairTextView != null) {
                repairTextView.setVisibility(View.VISIBLE);
                repairTextView.setText(String.format(context.getString(
                        AppResources.StringRes.repairDexMsg), install.getAppName()));
            }
            LogUtil.debug(TAG, "showHowHandleViewForRepairApp: saleProgressView = " + progressView);
            // Starts the bar at 1 and queues the first tick one second later; the ticker then
            // advances the bar about one point per second.
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(100, 1);
                progress = 0;
                final Message message = progressHandler.obtainMessage(1000);
                progressHandler.sendMessageDelayed(message, 1000);
            }
        }
    }

    public void setRepairPackage(String repairPackage) {
        this.repairPackage = repairPackage;
    }

    public void setAlreadyShown(boolean alreadyShown) {
        this.alreadyShown = alreadyShown;
    }

    /**
     * Calls AppOpsManager.checkOp by reflection with op code 24, the calling uid and this package,
     * and returns true only for MODE_ALLOWED. Below KitKat it returns true without checking, and
     * any reflection or parse failure returns false.
     */
    public boolean hasOverlayPermission(Context context) {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int op = 24;
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                Object result = method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                int res = Integer.parseInt(result.toString());
                flag = (res == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        LogUtil.debug(TAG, "flag = " + flag);
        return flag;
    }

    /**
     * Decides whether to show the guide for this launch, using the config JSON cached under
     * guide_vip_in_launcher. The cache is read before showVipRightsDialog starts its async fetch,
     * so this call sees the previous response, and the fetch only serves later calls. Returns
     * false until a launch has succeeded once, when the switch is not "1", when the show count has
     * reached frequency, when less than space_time minutes have passed, or on any parse error.
     */
    public boolean needShowVipGuide(Context context, AppShortcutGridAdapter.SplashAdCallback callback) {
        String vipGuideStr = PrefsHelper.getString(context, "global_config_from_server", "guide_vip_in_launcher", "");
        showVipRightsDialog(context);
        boolean arbLaunch = PrefsHelper.getBoolean(context, "user_phone_info", "launch_app_success", false);
        if (!arbLaunch) {
            return false;
        }
        // The callback is stored even when the guide ends up not shown, for later use by
        // startAppInVipGuide.
        this.callback = callback;
        try {
            JSONObject jsonObj = new JSONObject(vipGuideStr);
            JSONObject dataJsonObj = jsonObj.optJSONObject("data");
            if (dataJsonObj != null) {
                String onSwitch = dataJsonObj.optString("switch");
                final String times = dataJsonObj.optString("frequency");
                final int delay = Integer.parseInt(dataJsonObj.optString("space_time"));
                int showTime = Integer.parseInt(dataJsonObj.optString("show_time"));
                long currentTime = System.currentTimeMillis();
                long showVipGuideTime = PrefsHelper.getLong(context, "global_config_from_server",
                        "show_vip_guide_time", 0L);
                int count = PrefsHelper.getInt(context, "global_config_from_server",
                        "show_vip_guide_total", 0);
                LogUtil.debug(TAG, "needShowVipGuide: lastTime=" + showVipGuideTime + ", " + count + ", " + onSwitch + "," + currentTime + ", showTime=" + showTime);
                // frequency caps the total number of shows, and space_time is a gap in minutes: a
                // value of 30 gives 30*60*1000 = 1,800,000 ms. Math.abs also lets a last-show time
                // in the future count toward the gap.
                if (TextUtils.equals(onSwitch, "1") && count < Integer.parseInt(times)) {
                    if (Math.abs(currentTime - showVipGuideTime) > delay * 60 * 1000) {
                        if (vipGuideLayout != null) {
                            vipGuideLayout.setVisibility(View.VISIBLE);
                        }
                        boolean allowTrail = FreeTrialManager.getInstance(context).isCanFreeTrialAllowed();
                        (allowTrail ? EventTracker.getInstance().newEvent().setDescription("齿轮页面试用按钮的展示").setEventId(117000).setAction(1).build() :
                                EventTracker.getInstance().newEvent().setEventId(64000).setAction(30).build()).report(context);
                        // After show_time seconds the app launches through the callback unless the
                        // pay button was clicked in the meantime; for example, 5 gives a 5000 ms
                        // delay.
                        progressHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debug(TAG, "run: mIsClickToPayUi=" + clickedPayVip);
                                if (!clickedPayVip) {
                                    startAppInVipGuide();
                                }
                            }
                        }, showTime * 1000);
                        // Records this show's time and count, so the frequency and gap checks
                        // apply on the next call.
                        PrefsHelper.putLong(context, "global_config_from_server", "show_vip_guide_time", currentTime);
                        PrefsHelper.putInt(context, "global_config_from_server", "show_vip_guide_total", count + 1);
                        showVipGuide = true;
                        return showVipGuide;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getRepairIndex() {
        return repairIndex;
    }

    /**
     * Same as showAppAnimationDialog with force set, which replaces any showing dialog.
     */
    public Dialog forceShowAppAnimationDialog(final Context context) {
        return showAppAnimationDialog(context, true);
    }

    public LaunchWindowAnimation setIconHidden(boolean iconHidden) {
        this.iconHidden = iconHidden;
        return instance;
    }

    public LaunchWindowAnimation setFloatWindow(boolean floatWindow) {
        this.floatWindow = floatWindow;
        return instance;
    }

    /**
     * Registers for close-system-dialogs broadcasts, reusing a single receiver object; failures
     * are only logged.
     */
    public void registerReceiver(Context context) {
        LogUtil.debug(TAG, "registerReceive: " + context);
        if (context != null) {
            try {
                if (closeReceiver == null) {
                    closeReceiver = new CloseDialogReceiver();
                }
                LogUtil.debug(TAG, "registerReceive: ");
                context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isAlreadyShown() {
        return alreadyShown;
    }

    public LaunchWindowAnimation setLaunchStatus(boolean launchStatus) {
        this.launchStatus = launchStatus;
        return instance;
    }

    /**
     * Makes the next shown dialog skip its ripple.
     */
    public void setNoRipple() {
        this.noRipple = true;
    }

    /**
     * No-op unless a receiver is held; clearing the field makes a second call a no-op.
     */
    public void unregisterReceiver(Context context) {
        LogUtil.debug(TAG, "unRegisterReceive: " + context + ", " + closeReceiver);
        if (context == null || closeReceiver == null) {
            return;
        }
        context.unregisterReceiver(closeReceiver);
        closeReceiver = null;
    }

    /**
     * Fills the guide strip of a new dialog from the cached config, and returns before touching
     * the views when nothing is cached. When a free trial is not allowed, the strip offers paying
     * and shows the tag as a superscript; when it is allowed, the strip offers the trial and hides
     * the superscript.
     */
    private void initVipGuideLayout(final Context context, ViewGroup rootView) {
        String vipGuideStr = PrefsHelper.getString(context, "global_config_from_server", "guide_vip_in_launcher", "");
        if (TextUtils.isEmpty(vipGuideStr)) {
            return;
        }
        vipGuideLayout = rootView.findViewById(AppResources.IdRes.vip_guide_layout);
        LogUtil.debug(TAG, "initVipGuideLayout: mShowVipGuide=" + showVipGuide);
        vipGuideLayout.setVisibility(showVipGuide ? View.VISIBLE : View.GONE);

        final TextView vipGuideText = rootView.findViewById(AppResources.IdRes.vip_guide_text);
        TextView superscriptSign = rootView.findViewById(AppResources.IdRes.btn_superscript);
        initVipGuideView(context, rootView);
        try {
            JSONObject jsonObj = new JSONObject(vipGuideStr);
            JSONObject dataJsonObj = jsonObj.optJSONObject("data");
            if (dataJsonObj != null) {
                String text = dataJsonObj.optString("tag");
                superscriptSign.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final boolean needPay = !FreeTrialManager.getInstance(context).isCanFreeTrialAllowed();

        superscriptSign.setVisibility(needPay ? View.VISIBLE : View.GONE);
        final String freeTrailAndPay =
                context.getResources().getString(needPay ? AppResources.StringRes.time_limit_to_pay
                        : AppResources.StringRes.free_trial);
        vipGuideText.setText(freeTrailAndPay);

        // The flag is read in onShow, which runs after this, so a dialog with a visible guide
        // opens with its views already shown and no ripple.
        if (showVipGuide) {
            setNoRipple();
        }
        vipGuideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipGuideLayout != null) {
                    vipGuideLayout.setVisibility(View.GONE);
                }
                // Pay path: marks the click so the delayed auto-launch is skipped, opens the pay
                // activity by class name, and records pay path 30.
                if (needPay) {
                    clickedPayVip = true;
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
                    ((Activity) context).startActivityForResult(intent, 1001);
                    EventTracker.getInstance().newEvent().setEventId(64000).setAction(30).buildForPay().report(context);
                    PayPathUtil.getInstance().setPayPath(context, 30);
                    return;
                }
                // Trial path: reports the click and asks RewardAdUtil for the trial. The trial
                // offer is hidden after any result, and a false result is reported as a failure.
                EventTracker.getInstance().newEvent()
                        .setDescription("齿轮页面试用按钮的点击").setEventId(117000).setAction(2).build().report(context);
                RewardAdUtil.getInstance(context).handlePayStatus((Activity) context, true, new RewardAdUtil.RewardListener() {
                    @Override
                    public void onFailure() {
                        EventTracker.getInstance().newEvent()
                                .setDescription("齿轮页面试用下发失败").setEventId(117000).setAction(4).build().report(context);
                    }

                    @Override
                    public void onResult(boolean freeFlag) {
                        ShareUtil.getInstance().setFreeTrialHidden(context, true);
                        LogUtil.debug(TAG, "onSuccess: freeFlag=" + freeFlag);
                        if (freeFlag) {
                            EventTracker.getInstance().newEvent()
                                    .setDescription("齿轮页面试用下发成功").setEventId(117000).setAction(3).build().report(context);
                        } else {
                            onFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * Bolds a fixed phrase inside vip_guide_content, choosing the English or non-English phrase
     * from the default locale. If the phrase is absent, indexOf gives -1, setSpan throws, the
     * catch logs it, and the text stays as the layout set it. The badge is drawn to the left at 60
     * by 60 pixels; setCompoundDrawables needs those bounds set to draw it.
     */
    private void initVipGuideView(final Context context, ViewGroup rootView) {
        TextView vipGuideText = rootView.findViewById(AppResources.IdRes.vip_guide_in_launcher);
        SpannableString content = new SpannableString(context.getString(AppResources.StringRes.vip_guide_content));
        try {
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            String findStr;
            String currentLanguage = Locale.getDefault().getLanguage();
            if (!TextUtils.equals(currentLanguage, Locale.ENGLISH.getLanguage())) {
                findStr = "极速启动";
            } else {
                findStr = "fast start";
            }
            int startIndex = content.toString().indexOf(findStr);
            content.setSpan(span, startIndex, startIndex + findStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vipGuideText.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable drawable = context.getResources().getDrawable(AppResources.DrawableRes2.superscript_vip);
        drawable.setBounds(0, 0, 60, 60);
        vipGuideText.setCompoundDrawables(drawable, null, null, null);
    }

    public boolean isLaunchStatus() {
        return launchStatus;
    }

    /**
     * Fetches the guide config with this version's request parameters and caches the raw response
     * under guide_vip_in_launcher, where needShowVipGuide and initVipGuideLayout parse it later; a
     * failure keeps the old cache.
     */
    public void showVipRightsDialog(final Context context) {
        Map params = VersionManager.getRequestParams(context);
        String url = UrlBuilder.build(CommonData.LAUNCHER_VIP_GUIDE_URL, params);
        LogUtil.debug(TAG, "showVipRightsDialog: dialogUrl=" + url);
        HttpUtil.getInstance().fetch(url, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.debug(TAG, "onSuccess: response=" + response);
                PrefsHelper.putString(context, "global_config_from_server", "guide_vip_in_launcher", response);
            }

            @Override
            public void onFailure(String info) {
                LogUtil.debug(TAG, "onFailed: info=" + info);
            }
        });
    }

    /** No launch dialog is showing. */
    public boolean isDismissed() {
        return dialog == null || !dialog.isShowing();
    }

    /** Ends the ripple of the launch dialog, if one runs. */
    public void stopAnimation() {
        if (rippleView != null) {
            rippleView.finishAnimation();
        }
    }

    public boolean isFloatWindow() {
        return floatWindow;
    }

    public void dismissDialog() {
        // Closes the dialog and restores the per-launch defaults. While a repair package is
        // recorded it returns early, unless CloseDialogReceiver set the repairing flag, which this
        // call then clears. If a ripple exists and is allowed to run, the ripple is finished;
        // otherwise the targets are cleared here directly.
        LogUtil.debug(TAG, "lyl disMissDialog " + rippleView + ", noRipple=" + noRipple + ", " + repairPackage);
        if (!TextUtils.isEmpty(repairPackage) && !repairing) {
            LogUtil.debug(TAG, "disMissDialog: repairing , can not dismiss");
            return;
        }
        if (repairing) {
            repairing = false;
        }
        showVipGuide = false;
        launchStatus = false;
        iconHidden = false;
        floatWindow = true;
        if (rippleView != null && !noRipple) {
            rippleView.finishAnimation();
        } else {
            if (startView != null) {
                startView = null;
            }
            if (appInfo != null) {
                appInfo = null;
            }
            if (location != null) {
                location = null;
            }
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        showPending = false;
        noRipple = false;
    }

    /**
     * Clears the guide and opens the app through the stored callback, marking its dialog holder
     * with a launch request for the callback's app info. clickedPayVip is reset only when a
     * callback exists.
     */
    public void startAppInVipGuide() {
        LogUtil.debug(TAG, "startAppInVipGuide: ");
        showVipGuide = false;
        if (callback != null) {
            callback.dialogHolder.launchRequested = true;
            callback.dialogHolder.launchAppInfo = callback.appInfo;
            callback.onAppOpen();
            clickedPayVip = false;
        }
    }

    /**
     * Back from the pay page opened by the guide (request 1001): the launch that the pay click
     * held back goes on.
     */
    public void onAuthorizationResult() {
        if (clickedPayVip) {
            startAppInVipGuide();
        }
    }

    public String getInstallPkg() {
        return installPkg;
    }

    public int getInstallUid() {
        return installUid;
    }

    /** The shown install reached 100. */
    public boolean isFinished() {
        return installFinished;
    }

    /** Marks that the shown install goes on after the app was asked to install it again. */
    public void setContinue(boolean continued) {
        installContinued = continued;
    }

    /**
     * Shows the install progress of pkg; below 100 the dialog is following pkg's install, at 100
     * that install is finished.
     */
    public void setProgress(int progress, String pkg) {
        // Below 100, any package takes over the tracking. At 100 or more, the install is finished
        // only when pkg matches the tracked package, which also clears the continued flag. The bar
        // is clamped, so 120 shows as 100.
        LogUtil.debug(TAG, "setProgress: " + progress + ", " + pkg + ", continued = " + installContinued);
        if (progress < 100) {
            installPkg = pkg;
            installFinished = false;
        } else if (TextUtils.equals(installPkg, pkg)) {
            installFinished = true;
            installContinued = false;
        }
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.setProgress(100, Math.min(progress, 100));
        }
    }

    /** Shows or hides the launch dialog once apply() is called. */
    public LaunchWindowAnimation setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * INVISIBLE hides the dialog content while its window stays open and its layout keeps its
     * space.
     */
    public void apply() {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Dismisses the dialog on a home or recent-apps close broadcast, but only during a launch or
     * when the dialog is not in float-window mode; other reasons are ignored.
     */
    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                LogUtil.debug(TAG, "isLaunchStatus = " + launchStatus + ", isFloatWindow = " + floatWindow);
                if ((TextUtils.equals(reason, homeKey) || TextUtils.equals(reason, recentAppsKey))
                        && (launchStatus || !floatWindow)) {
                    // Lets dismissDialog proceed even when a repair is recorded.
                    repairing = true;
                    LogUtil.debug(TAG, "onReceive: LaunchWindowAnimation disMissDialog: ");
                    dismissDialog();
                }
            }
        }
    }
}
