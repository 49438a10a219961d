/*
 * Shows the user's added apps as a grid of square icon cells, lets a long press drag a cell to a
 * new slot, and turns a tap into a chain of gated launch checks that ends in starting the app
 * inside the platform space. The nested AppGridAdapter binds each GaltenorAppInfo in appList to a
 * ViewHolder-backed cell and resolves its icon from the item, the icon cache, a drawable resource
 * or an asynchronous file load. A tap runs through the adapter's click listener, launchWithChecks
 * and handleLaunchFlow, then the reinstall, restore and fake-device helpers, and ends in
 * openAppOrLock and startApp. dispatchTouchEvent and onTouchEvent drive a floating drag image,
 * animateReorder and auto scroll, and endDrag persists the final order. dispatchDraw paints the
 * grid divider lines and runs the deferred scroll and tag work flagged by the public pending
 * fields.
 */
package com.galtenor.kxqp.ui.multiple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.bean.AppRecord;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.DataChangeListener;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.ShortcutBaseAdapter;
import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.repository.AppIconCache;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.MainScrollView;
import com.galtenor.kxqp.ui.SpeedModeUtil;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.ui.minify.base.MinifyAdapterBase;
import com.galtenor.kxqp.ui.minify.view.MoveGradleView;
import com.galtenor.kxqp.ui.minify.view.TransparentCompatActivity;
import com.galtenor.kxqp.ui.provider.MultiContentProvider;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.kxqp.ui.shrink.CouponDialog;
import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.PermissionChecker;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.StartOrAddAppCheckUtil;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.AppCacheCleaner;
import com.galtenor.appmanager.util.AppCheckUtil;
import com.galtenor.appmanager.util.AppInstallUtil;
import com.galtenor.appmanager.util.AppLaunchChecker;
import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.appmanager.util.HwPowerManagerHelper;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.InnerApkUpdateUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.MultiDialogHandler;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.StartCheckUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.UpdateInfo;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CustomGridView extends MoveGradleView {

    /**
     * Static, so shared by every grid instance; set to true when the user confirms the multi
     * dialog with VIP status, before the extension package is installed or enabled.
     */
    public static boolean launchPending;
    /**
     * Static holder for the item whose launch waits on the extension apk install started from
     * showMultiDialog.
     */
    public static GaltenorAppInfo pendingApp;

    /**
     * Backing list for the adapter, read by position in getCount, getItem and getView; setList
     * stores the caller's list reference itself, so moveItem and the permission callback change
     * that same list.
     */
    List<GaltenorAppInfo> appList;
    private AppGridAdapter adapter;
    public MainFragment fragment;
    private GridDataListener listener;
    private DataChangeListener dataListener;
    /**
     * Set by a tap that cancels a pending uninstall; the next dispatchDraw calls refreshTagImages,
     * which clears it before doing its work.
     */
    public boolean tagRefreshPending = false;
    /**
     * When true, the next dispatchDraw runs adjustScrollForDrag once and then clears it.
     */
    public boolean layoutFixPending = false;
    /**
     * Color for the divider lines; the constructor loads it from the "priv_main_color_bg"
     * resource, setSpliteLineColor overrides it, and dispatchDraw applies it on every draw.
     */
    int dividerColor = 0;
    private String packageName = null;
    /**
     * Parsed in the constructor from DensityUtil's "width,height" string; getView and
     * initScrollView later overwrite the width with the real parent or scroll view width.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    private boolean logEnabled = true;
    /**
     * Overwritten with each bound item's uid in getView, so after a layout pass it holds the uid
     * of the last cell bound; touch handling, endDrag and notifyData all read it.
     */
    private int uid = 0;
    private int statusBarHeight;
    /**
     * The stroke sizes are written in dp and converted to pixels in the constructor, but
     * strokeWidth takes its value from minStrokeWidth in the field initializer, which runs before
     * that conversion.
     */
    private float strokeStep = 2;
    private float maxStrokeWidth = 8;
    private float minStrokeWidth = 2;
    private float strokeWidth = minStrokeWidth;

    /**
     * Number of columns, computed in dispatchDraw as grid width over first-child width; it is zero
     * until the first draw, and animateReorder uses it to detect row wraps.
     */
    private int columnCount;
    /**
     * Created lazily in showMultiDialog when the extension apk must be installed; updateHelper and
     * refreshHelper forward install progress to its dialog.
     */
    private DownProgressDialogUtil launchHelper;

    /**
     * Main-looper handler with two jobs: message 1 shrinks the divider stroke one step and
     * redraws, and message 2 closes the launch animation and MultiAppManager when
     * launchAppAnimation's timeout runs out.
     */
    Handler mStrokeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each message lowers the width by one step and invalidates; dispatchDraw
                    // posts another message 1 while the width is still above the minimum, so going
                    // from 8 dp down to 2 dp in 2 dp steps takes three messages.
                    strokeWidth -= strokeStep;
                    dividerPaint.setStrokeWidth(strokeWidth);
                    invalidate();
                    break;
                case 2:
                    // Fired after the delay set in launchAppAnimation, so a launch animation that
                    // was never closed by the app starting is removed after 60 seconds or 5
                    // minutes.
                    LaunchWindowAnimation.getInstance()
                            .setLaunchStatus(false).dismissDialog();
                    MultiAppManager.getInstance().dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adapter over the outer appList; it builds and rebinds cells, performs list moves during
     * drags, forwards refresh events to both listeners and wires every cell's click and long-press
     * handling.
     */
    public class AppGridAdapter extends ShortcutBaseAdapter {

        /**
         * A zero result tells the inflate code below to leave superscriptIcon2 without an image;
         * otherwise the "icon_front" drawable is resolved by name at run time.
         */
        private int getIconResId() {
            if (ResourceUtil.getThemePackage() != "") {
                return 0;
            }
            int id = ResourceUtil.getDrawableId(context, "icon_front");
            return id;
        }

        /**
         * Layouts are looked up by name through ResourceUtil, so the same code can inflate themed
         * variants.
         */
        private View inflateItem(String layoutName) {
            View view = ResourceUtil.inflateLayout(context, layoutName);
            return view;
        }

        /**
         * Resolves "dr_leftmenu_item" by name and applies it as the pressed-state background;
         * called when a cell is inflated and again on each bind.
         */
        private void applyPressBackground(View target) {
            int bgId = (ResourceUtil.getDrawableId(context, "dr_leftmenu_item"));
            Versioning.setBackgroundDrawable(bgId, target, target.getContext());
        }

        /**
         * Moves the dragged item from targetPosition to sourcePosition by inserting a duplicate
         * and removing the original; animateReorder calls it as moveItem(newSlot, currentSlot).
         * Trace for [A,B,C,D] with moveItem(3,1): B is inserted at 4 giving [A,B,C,D,B], then
         * index 1 is removed giving [A,C,D,B]. With moveItem(1,3): D is inserted at 1 giving
         * [A,D,B,C,D], then index 4 is removed giving [A,D,B,C].
         */
        public void moveItem(int sourcePosition, int targetPosition) {
            if (appList != null) {
                GaltenorAppInfo appInfo = appList.get(targetPosition);
                // Inserting after the target shifts later indices, so the removal index depends on
                // the direction: a forward move removes the untouched lower index, a backward move
                // removes the shifted copy at targetPosition + 1.
                if (targetPosition < sourcePosition) {
                    appList.add(sourcePosition + 1, appInfo);
                    appList.remove(targetPosition);
                } else {
                    appList.add(sourcePosition, appInfo);
                    appList.remove(targetPosition + 1);
                }
            }
            // The whole list is saved after every single-step move, so a long drag writes the list
            // once per slot crossed.
            InitialData.saveAppList(context, appList);
        }

        /**
         * Null or empty input is ignored, which also keeps setList's own empty-list guard from
         * being the only check.
         */
        @Override
        public void addList(List<GaltenorAppInfo> list) {
            if (list != null && list.size() != 0) {
                CustomGridView.this.setList(list);
                notifyData();
            }
        }

        /**
         * The adapter is built only in ensureAdapter, which runs after setList stored a non-empty
         * list, so appList is set by the time the grid asks for the count.
         */
        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        /**
         * Every row reports the same id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds or reuses a cell, then binds icon, name, badges, backgrounds and listeners for
         * the item at this position; the "more apps" entry uses a smaller layout without the use
         * container, front icon, edit icon or count badge.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The view that is returned; it stays the recycled view unless a new cell has to be
            // inflated below.
            View suspected = convertView;

            // Keeps screenWidth in step with the parent, preferring the measured width; getParams
            // divides it by three to size each square cell.
            if (parent != null && ((screenWidth != parent.getWidth()
                            && parent.getWidth() > 0) || parent.getMeasuredWidth() != 0)) {
                screenWidth = parent.getMeasuredWidth() != 0 ? parent.getMeasuredWidth() : parent.getWidth();
            }

            // Position 0 asked again with the very view returned for it last time is handed back
            // unbound, skipping a full rebind for repeated requests of the first cell.
            if (lastPosition == 0 && position == lastPosition &&
                    lastConvertView != null && lastConvertView == convertView) {
                return convertView;
            }

            // Records this call for the check above.
            lastPosition = position;
            lastConvertView = convertView;
            lastViewTime = System.currentTimeMillis();
            // A recycled cell's holder gets the new item's pending-uninstall flag before it is
            // reused.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                ((ViewHolder) convertView.getTag()).preToList = ((GaltenorAppInfo) getItem(position)).isPreToList();
            }

            final GaltenorAppInfo item = (GaltenorAppInfo) getItem(position);
            // uid -2147483646 marks the "more apps" entry
            if (item.getUid() == -2147483646) {
                // Any recycled view whose tag is a ViewHolder is reused as it is, whichever of the
                // two layouts it came from; only a view without such a tag causes inflation.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                    suspected = inflateItem("icon_category_type_more_app");
                    ViewHolder holder = new ViewHolder();
                    holder.rootLayout = (RelativeLayout) suspected.findViewById(AppResources.IdRes.root_relative);
                    // Cell size comes from getParams, a square one third of the current width.
                    holder.rootLayout.setLayoutParams(getParams());
                    applyPressBackground(holder.rootLayout);
                    holder.superscriptIcon = (ImageView) suspected.findViewById(AppResources.IdRes.iv_superscript);
                    holder.nameView = (TextView) suspected.findViewById(AppResources.IdRes.item_app_name);
                    holder.iconView = (ImageView) suspected.findViewById(AppResources.IdRes.item_app_icon);
                    holder.hintPoint = (ImageView) suspected.findViewById(AppResources.IdRes.hint_point);
                    // The hint dot starts hidden; refreshTagImages attaches and shows it through
                    // MultiAppManager later.
                    holder.hintPoint.setVisibility(View.GONE);
                    suspected.setTag(holder);
                }
            } else {
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                    suspected = inflateItem("icon_category_type_use");
                    ViewHolder holder = new ViewHolder();
                    holder.useLayout = (LinearLayout) suspected.findViewById(AppResources.IdRes.icon_category_type_use);
                    holder.rootLayout = (RelativeLayout) suspected.findViewById(AppResources.IdRes.root_relative);
                    applyPressBackground(holder.rootLayout);
                    holder.rootLayout.setLayoutParams(getParams());
                    holder.frontIcon = (ImageView) suspected.findViewById(AppResources.IdRes.item_front);
                    // Same object as item, fetched again for the safe-badge choice below.
                    GaltenorAppInfo inFolder = (GaltenorAppInfo) getItem(position);
                    holder.hintPoint = (ImageView) suspected.findViewById(AppResources.IdRes.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.nameView = (TextView) suspected.findViewById(AppResources.IdRes.item_app_name);
                    holder.iconView = (ImageView) suspected.findViewById(AppResources.IdRes.item_app_icon);
                    holder.editIcon = (ImageView) suspected.findViewById(AppResources.IdRes.edit_item);
                    holder.superscriptIcon = (ImageView) suspected.findViewById(AppResources.IdRes.iv_superscript);
                    holder.superscriptIcon2 = (ImageView) suspected.findViewById(AppResources.IdRes.iv_superscript2);
                    // A zero id means the count view does not exist in this layout; countBadge
                    // then stays null and refreshBadge leaves the cell alone.
                    int countId = AppResources.IdRes.item_count;
                    if (countId != 0) {
                        holder.countBadge = (ImageView) suspected.findViewById(countId);
                    }
                    //显示安全图样
                    int srcId;
                    // Safe items show the "guard_safe" badge, others the icon from getIconResId;
                    // the choice is made only when the cell is inflated, not when it is rebound.
                    if (!inFolder.getSafe()) {
                        srcId = getIconResId();
                    } else {
                        srcId = ResourceUtil.getDrawableId(context, "guard_safe");
                    }

                    if (srcId != 0) {
                        // A missing or unloadable drawable is logged and the badge is left empty
                        // rather than failing the bind.
                        try {
                            holder.superscriptIcon2.setImageDrawable(context.getResources().getDrawable(srcId));
                        } catch (Exception e) {
                            Log.e("CustomGridView", "has exception = " + e.getMessage());
                        }
                    }

                    suspected.setTag(holder);
                }
            }
            if (suspected != null) {
                // From here on the cell is bound for the current item whether it was inflated or
                // recycled.
                final ViewHolder holder = (ViewHolder) suspected.getTag();
                // Removes any fill-after slide left by animateReorder so the cell is drawn at its
                // layout position.
                suspected.clearAnimation();
                final GaltenorAppInfo appInfo = (GaltenorAppInfo) getItem(position);
                holder.preToList = appInfo.isPreToList();
                // Compared by reference, so params are reapplied whenever getParams returns a
                // different object than the one already set.
                if (holder.rootLayout.getLayoutParams() != getParams()) {
                    holder.rootLayout.setLayoutParams(getParams());
                }

                // A pending-uninstall item shows the "selectable" drawable in its superscript;
                // others hide it.
                if (holder.preToList) {
                    int recentId = ResourceUtil.getDrawableId(context, "selectable");
                    holder.superscriptIcon.setBackgroundResource(recentId);
                    holder.superscriptIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.superscriptIcon.setVisibility(View.GONE);
                }

                ImageView hintPoint = holder.hintPoint;
                View editAppLayout = holder.useLayout != null ? holder.useLayout : holder.rootLayout;
                final TextView appNameView = holder.nameView;
                final ImageView appIconView = holder.iconView;
                ImageView frontIcon = holder.frontIcon;
                final ImageView countView = holder.countBadge;
                // Overwrites the grid-wide uid field with this item's uid, which the background
                // choice further down and notifyData both read.
                uid = appInfo.getUid();
                appNameView.setText(appInfo.getAppName());
                BitmapDrawable drawable = null;

                // Icon lookup order: the bitmap already on the item, then AppIconCache by icon
                // path, then a drawable resource named by the path; if all fail, the file is
                // loaded asynchronously further down.
                if (appInfo.getAppIcon() != null) {
                    drawable = new BitmapDrawable(appInfo.getAppIcon());
                } else {
                    Bitmap cachedIcon = AppIconCache.getInstance(context).get(appInfo.getIconPath());
                    if (cachedIcon != null) {
                        drawable = new BitmapDrawable(cachedIcon);
                        // Stores the cached bitmap back on the item so the next bind takes the
                        // first branch.
                        appInfo.setIcon(cachedIcon);
                    } else {
                        String appIconPath = appInfo.getIconPath();
                        // a path without separator is a drawable resource name
                        if (!appIconPath.contains(File.separator)) {
                            try {
                                // A name that is not a drawable in this package yields id 0, and
                                // getDrawable or the BitmapDrawable cast then throws; the catch
                                // leaves drawable null so the file loader takes over.
                                int id = context.getResources().getIdentifier(appIconPath,
                                        "drawable", packageName);
                                Bitmap resIcon = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
                                AppIconCache.getInstance(context).put(appInfo.getIconPath(), resIcon);
                                drawable = new BitmapDrawable(resIcon);
                            } catch (Exception e) {
                                Log.e("CustomGridView", "has exception = " + e.getMessage());
                                drawable = null;
                            }
                        }
                    }
                }
                final String appPackageName = appInfo.getAppPackageName();
                Bitmap bitmap;
                // The more entry only converts its drawable to a bitmap; app cells pass package
                // and uid to AppHelper.getAppIconBitmap, and the result replaces drawable.
                if (drawable != null) {
                    if (item.getUid() == -2147483646) {
                        bitmap = AppHelper.drawableToBitmap(drawable);
                    } else {
                        bitmap = AppHelper.getAppIconBitmap(context, drawable, appPackageName, appInfo.getUid());
                    }
                    drawable = new BitmapDrawable(bitmap);
                } else {
                    bitmap = null;
                }

                // The more entry shows its icon as the image with no background, while app cells
                // clear the image and show the icon as the background; asynchronous results later
                // arrive through setImageDrawable.
                if (item.getUid() == -2147483646) {
                    appIconView.setImageBitmap(bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        appIconView.setBackground(null);
                    } else {
                        appIconView.setBackgroundDrawable(null);
                    }
                } else {
                    appIconView.setImageBitmap(null);
                    // The count badge is refreshed with the synchronous icon here and again from
                    // each asynchronous callback once a bitmap arrives.
                    refreshBadge(drawable, countView, appInfo);
                    if (drawable != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            appIconView.setBackground(drawable);
                        } else {
                            appIconView.setBackgroundDrawable(drawable);
                        }
                    } else {
                        String appIconPath = appInfo.getIconPath();

                        // When the icon path contains "<package>_<uid>", the loader's cached
                        // entries for that file URI are removed before loading; for package "a.b"
                        // and uid 3 a path ending in "a.b_3.png" matches.
                        if (appIconPath != null && appIconPath.contains(appPackageName + "_" + appInfo.getUid())) {
                            ImageLoader imageLoader = ImageLoaderUtil.getImageLoader();
                            if (imageLoader != null) {
                                // Drops the cached copies of the regenerated icon file.
                                MemoryCacheUtils.removeFromCache("file://" + appIconPath, imageLoader.getMemoryCache());
                                DiskCacheUtils.removeFromCache("file://" + appIconPath, imageLoader.getDiskCache());
                            }
                        }
                        try {
                            ImageLoaderUtil.displayImageBg(
                                    context,
                                    "file://" + appIconPath,
                                    new ImageViewAware(appIconView),
                                    new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                                FailReason failReason) {
                                        LogUtil.debug("CustomGridView", "onLoadingFailed: " + imageUri
                                                + ", view = " + view + ", "
                                                + (failReason != null ? failReason.getCause() : null));

                                        // On a failed file load the icon is taken from the
                                        // installed apk instead; the item, cache and view updates
                                        // are posted to the UI thread because they touch views.
                                        final Bitmap bitmapFromApk = AppHelper.getIconFromApk(context,
                                                appInfo.getAppPackageName());
                                        LogUtil.debug("CustomGridView",
                                                "onLoadingFailed: bitmapFromApk = " + bitmapFromApk);
                                        if (bitmapFromApk != null) {
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    appInfo.setIcon(bitmapFromApk);
                                                    AppIconCache.getInstance(context)
                                                            .put(appInfo.getIconPath(), bitmapFromApk);
                                                    BitmapDrawable drawable = new BitmapDrawable(bitmapFromApk);
                                                    appIconView.setImageDrawable(drawable);
                                                    refreshBadge(drawable, countView, appInfo);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // A loaded bitmap is stored on the item and in
                                        // AppIconCache, so later binds of this item use the first
                                        // lookup branch and skip the loader.
                                        appInfo.setIcon(loadedImage);
                                        AppIconCache.getInstance(context).put(appInfo.getIconPath(), loadedImage);
                                        BitmapDrawable drawable = new BitmapDrawable(loadedImage);
                                        appIconView.setImageDrawable(drawable);
                                        refreshBadge(drawable, countView, appInfo);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                }, 0, 0, AppResources.DrawableRes2.default_icon, true);
                        } catch (Exception e) {
                            Log.e("CustomGridView", "has exception = " + e.getMessage());
                        }

                    }
                }

                // Captured at bind time; the click listener keeps this value even if the holder is
                // later reused.
                final boolean preToList = holder.preToList;

                // A new click listener is attached on every bind, bound to this item, package and
                // views.
                editAppLayout.setOnClickListener(new AppClickListener(appInfo, appPackageName, preToList,
                        appIconView, appNameView));

                // Long press: while ActivityGuard blocks, the press is swallowed; special apps or
                // a config that disables menu or editing get the popup menu straight away.
                editAppLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (ActivityGuard.isBlocked(context)) {
                            return true;
                        }
                        if (AppCheckUtil.isSpecialApp(context, appPackageName, appInfo.getUid())
                                || GlobalConfigStore.isMenuDisabled(context) || GlobalConfigStore.isEditDisabled(context)) {
                            popupMenu.showMenu(context, v, position, appInfo, AppGridAdapter.this);
                            return true;
                        }

                        // Scans uids 1 to getMaxUid for the first non-empty app list; with a max
                        // of 3, an empty uid 1 and apps under uid 2, infoList holds the uid 2
                        // list, and if all are empty it keeps the last result.
                        ArrayList<GaltenorAppInfo> infoList = new ArrayList<GaltenorAppInfo>();
                        for (int i = 0; i < PlatSdk.getMaxUid(context); i++) {
                            infoList = InitialData.getInstance(context).getAppList(-1, i + 1);
                            if (infoList != null && infoList.size() > 0) break;
                        }
                        // Only the uid is compared, so every item sharing a uid with the first
                        // entry of that list counts as first, as does the more entry.
                        boolean isFirstApp = (infoList != null && infoList.size() > 0 && infoList.get(0).getUid() == appInfo.getUid()) || appInfo.getUid() == -2147483646;
                        // For such items, a user with no paid, cached VIP, type-6 or free-pay
                        // status gets uninstallApp on long press instead of the menu.
                        if (isFirstApp && !PayUtil.isPaid(context) && !VipManager.isVipCached(context)
                                && !VipManager.isType6Any(context) && !PayUtil.isFreePayNow(context)) {
                            if (appInfo != null) {
                                uninstallApp(appInfo);
                            }
                            return true;
                        }

                        popupMenu.showMenu(context, v, position, appInfo, AppGridAdapter.this);

                        return true;
                    }
                });

                // Resets the whole cell to the default item background before the per-state
                // backgrounds below are chosen.
                Versioning.setBackgroundDrawable(AppResources.DrawableRes2.dr_leftmenu_item, suspected, suspected.getContext());
                if (suspected.getTag() instanceof ViewHolder) {
                    ViewHolder holder_ = (ViewHolder) suspected.getTag();
                    applyPressBackground(holder_.rootLayout);

                    int bgId;
                    // Pending-uninstall cells hide the front icon and get the press color; only
                    // when a theme package is active and provides "bg_app_main_press_multiple" is
                    // that drawable applied over it.
                    if (holder_.preToList) {
                        holder_.frontIcon.setVisibility(View.GONE);
                        int colorId = AppResources.ColorRes.app_main_press_multiple;
                        holder_.rootLayout.setBackgroundColor(context.getResources().getColor(colorId));
                        if (ResourceUtil.getThemePackage() == "") {
                            return suspected;
                        }
                        bgId = ResourceUtil.getDrawableId(context, "bg_app_main_press_multiple");
                        if (bgId == 0) return suspected;
                    } else {
                        // Other cells keep the default background unless AppFlags.currentUid
                        // equals the uid just taken from this item at the start of the bind.
                        if (AppFlags.currentUid != uid) return suspected;
                        int colorId = AppResources.ColorRes.app_main_press_multiple;
                        holder_.rootLayout.setBackgroundColor(context.getResources().getColor(colorId));
                        if (ResourceUtil.getThemePackage() == "") {
                            return suspected;
                        }
                        bgId = ResourceUtil.getDrawableId(context, "bg_app_main_press_multiple");
                        if (bgId == 0) return suspected;
                    }
                    Versioning.setBackgroundDrawable(bgId, holder_.rootLayout, context);
                }
            }
            return suspected;
        }

        /**
         * Refreshes the grid and then reports the uid field, which holds the uid of the last cell
         * bound, to the GridDataListener.
         */
        @Override
        public void notifyData() {
            notifyDataSetChanged();
            if (listener != null) {
                listener.onDataChanged(uid);
            }
        }

        /**
         * Every refresh, including those after a drag commit, also reaches the DataChangeListener.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (dataListener != null) {
                dataListener.onDataChanged();
            }
        }

        /**
         * AppUninstaller works on the grid's live list through getList, which creates an empty
         * list if none was set.
         */
        @Override
        public void uninstallApp(GaltenorAppInfo appInfo) {
            AppUninstaller uninstall = new AppUninstaller();
            uninstall.initWithLists(context, this, CustomGridView.this.getList(), null);
            uninstall.deleteApp(appInfo);
        }

        /**
         * Click handler for one cell; onSingleClick runs the start-condition checks and
         * handleIconClick the launch gate. forceLaunch holds the item's preToList value from bind
         * time, and when true a tap only clears the pending-uninstall mark.
         */
        private class AppClickListener extends MinifyAdapterBase {
            final GaltenorAppInfo info;
            final String pkg;
            final boolean forceLaunch;
            final ImageView iconView;
            final TextView titleView;

            AppClickListener(GaltenorAppInfo info, String pkg, boolean forceLaunch, ImageView iconView, TextView titleView) {
                this.info = info;
                this.pkg = pkg;
                this.forceLaunch = forceLaunch;
                this.iconView = iconView;
                this.titleView = titleView;
            }

            /**
             * 发送刷新广播
             */
            private void sendRefreshBroadcast(Context context) {
                // Sends the refresh broadcast, action "<own package>" plus ACTION_SUFFIX with
                // refreshtype 13, only when the global config enables refreshing.
                if (GlobalConfigStore.isRefreshEnabled(context)) {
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
                // Hands the tapped view and safe flag to the fragment before any of the checks
                // below can stop the launch.
                if (info.getSafe() && CustomGridView.this.fragment != null) {
                    CustomGridView.this.fragment.rootView3 = view;
                    CustomGridView.this.fragment.hasSafeApp = info.getSafe();

                }
                MultiAppManager instance = MultiAppManager.getInstance();
                boolean prepareUninstall = instance.prepareUninstall;
                // While any app is pending uninstall, or this item is marked, a tap cancels that
                // state instead of launching: flags are cleared, a reset broadcast names user and
                // package, and tagRefreshPending makes the next draw refresh the tag.
                if (prepareUninstall || forceLaunch) {
                    // 将准备待删除的应用置回
                    instance.prepareUninstall = false;
                    info.setPreToList(false);
                    Intent intent = new Intent(CustomGridView.this.context.getPackageName() + VersionManager.ACTION_SUFFIX);
                    intent.putExtra("type", VersionManager.TYPE_RESET_PRE_UNINSTALL);
                    intent.putExtra("user", info.getUid());
                    intent.putExtra("pkg", pkg);
                    CustomGridView.this.context.sendBroadcast(intent);
                    CustomGridView.this.tagRefreshPending = true;
                    return;
                }
                if (ActivityGuard.isBlocked(CustomGridView.this.context)) {
                    return;
                }
                // check returns false to stop the tap; its callback removes this item from the
                // list and refreshes the grid when it reports true.
                if (!PermissionChecker.getInstance().check(CustomGridView.this.context, info, new PermissionChecker.ResultCallback() {
                    @Override
                    public void onResult(boolean hasPermission) {
                        if (hasPermission) {
                            CustomGridView.this.appList.remove(info);
                            AppGridAdapter.this.notifyData();
                        }
                    }
                })) {
                    return;
                }
                // The 64-bit flag comes from the apk file for SD-card imports when that file
                // exists, otherwise from the installed app; it is passed down the whole launch
                // chain, under the parameter name openDialog or appOld in the outer methods.
                final boolean arm64;
                if (info.isImportFromSdCard()) {
                    String apkPath = ActionManager.getApkPath(CustomGridView.this.context, pkg);
                    File apkFile = new File(apkPath);
                    if (apkFile.exists()) {
                        arm64 = ActionManager.is64BitApk(CustomGridView.this.context, pkg, apkFile.getAbsolutePath());
                    } else {
                        arm64 = ActionManager.is64BitApp(CustomGridView.this.context, pkg);
                    }
                } else {
                    arm64 = ActionManager.is64BitApp(CustomGridView.this.context, pkg);
                }
                // True only when the config enables it, the app is not safe, is not 64-bit outside
                // the excluded list, and its start count in prefs "app_info" under
                // "<pkg>_<uid>_started_time" is below 6; pkg "a.b", uid 2 with a count of 5
                // qualifies, 6 does not. It lets the tap skip the canStart gate below.
                boolean showVipRightsOnStartedApp = false;
                /*是否开启已启动应用权益优惠弹窗*/
                if (GlobalConfigStore.isShowVipRights(CustomGridView.this.context)) {
                    boolean ralArm64 = arm64 && !CompatPackages.arm64ExcludedPackages.contains(pkg);
                    String value = pkg + "_" + info.getUid();
                    int count = PrefsHelper.getInt(CustomGridView.this.context, "app_info", value + "_started_time", 0);
                    LogUtil.log("CustomGridView", "handleAppIconOnClick: ralArm64=" + ralArm64
                            + ", appInfo.getSafe()=" + info.getSafe());
                    if(!info.getSafe() && !ralArm64 && count < 6) {
                        showVipRightsOnStartedApp = true;
                    }
                }

                LogUtil.log("CustomGridView", "handleAppIconOnClick: showVipRightsOnStartedApp="
                        + showVipRightsOnStartedApp + ", appPackageName=" + pkg);
                // An app that cannot start, for a non-VIP user without the offer flag, shows an
                // upgrade or coupon dialog instead of launching; the tap continues only from those
                // dialogs' success callbacks.
                if (!AppCheckUtil.canStart(CustomGridView.this.context, pkg, info.getUid())
                        && !VipManager.isVip(CustomGridView.this.context) && !showVipRightsOnStartedApp) {
                    boolean vip_ad_only = ConfigManager.getInstance().isVipAdOnly(CustomGridView.this.context);
                    LogUtil.log("CustomGridView", "onSingleClick: vip=" + VipManager.hasVipValue(CustomGridView.this.context, true));
                    boolean showExpiredDialogInMin = false;
                    if(vip_ad_only) {
                        showExpiredDialogInMin = VipManager.isType5(CustomGridView.this.context, false);
                    }

                    // Only with the VIP-ad-only config and a type-5 account is the upgrade path
                    // used; every other case goes straight to the coupon dialog.
                    if (showExpiredDialogInMin) {
                        NoAdVipUpgradeUtil.getInstance().checkAndShowUpgrade(CustomGridView.this.context, 1,
                                new NoAdVipUpgradeUtil.UpgradeCallback() {
                                @Override
                                public void onUpgradeSuccess() {
                                    LogUtil.log("CustomGridView", "onUpgradeSuccess: isMain="
                                            + (Looper.myLooper() == Looper.getMainLooper()));
                                    // The log line above records whether the callback arrived on
                                    // the main thread; posting to mDownHandler runs the launch on
                                    // the main looper either way.
                                    mDownHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomGridView.this.launchWithChecks(info, view, iconView, titleView, arm64);
                                        }
                                    });
                                }

                                @Override
                                public void onUpgradeFailed() {
                                    mDownHandler.post(new Runnable() {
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
                    return;
                }

                // Stores the detected flag on the item and sets the global AppFlags.useArm64 when
                // either detection reports 64-bit.
                info.setRalArm64(arm64);

                AppFlags.useArm64 = arm64 || ActionManager.is64BitApp(CustomGridView.this.context, pkg);

                //64位应用
                if (info.isRalArm64() && info.isArm64()) {
                    //先判断是否拥有了Action功能
                    if (!ActionManager.isAvailable(CustomGridView.this.context)) {
                        //弹出安装Action的弹窗
                        ActionManager.getInstance().showUnavailableDialog(CustomGridView.this.context);
                        // Without the Action feature a 64-bit app cannot start, so the tap ends
                        // after the install dialog.
                        return;
                    }
                    //判断是否启用了Action功能
                    if (!ActionManager.needsPrepare(CustomGridView.this.context)) {
                        //请求启动并监听结果
                        ActionManager.getInstance().requestLaunch(CustomGridView.this.context, new ActionManager.ActionListener() {
                            @Override
                            public void onReady() {
                                // Once Action is ready the launch goes through launchApp, which
                                // skips the safe-app and fake-device checks below; when
                                // preparation is still needed the tap falls through to those
                                // checks.
                                CustomGridView.this.launchApp(info, view, iconView, titleView, arm64);
                            }
                        });
                        return;
                    }

                }
                //如果是付费app，查看是否过期
                if (info.getSafe()) {
                    // Safe apps belong to an owner package; if its multi subscription is overdue a
                    // renewal dialog replaces the launch and the tap ends.
                    final String ffhPkg = info.getBelongFfhPkg();
                    if (MultiPayUtil.isMultiOverdue(CustomGridView.this.context, ffhPkg)) {
                        DialogUtil.showMultiOverdueDialog(CustomGridView.this.context, pkg, ffhPkg, new DialogUtil.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // The event is sent only when checkVipNoLocal returns true, here
                                // and in the right button and back-key handlers.
                                boolean expire = VipManager.checkVipNoLocal(CustomGridView.this.context, false);
                                if (expire) {
                                    EventTracker.getInstance().newEvent().setDescription("ffh\u4f1a\u5458\u8fc7\u671f,\u53d6\u6d88\u7eed\u8d39").setEventId(54000).setAction(12).build().send(CustomGridView.this.context);
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                boolean expire = VipManager.checkVipNoLocal(CustomGridView.this.context, false);
                                if (expire) {
                                    EventTracker.getInstance().newEvent().setDescription("ffh\u4f1a\u5458\u8fc7\u671f,\u7eed\u8d39\u6309\u94ae\u70b9\u51fb").setEventId(54000).setAction(11).build().send(CustomGridView.this.context);
                                    //跳转到续费界面
                                    MultiPayUtil.startMultiPayActivity(CustomGridView.this.context, "", ffhPkg, 1);
                                } else {
                                    // The context is cast to Activity here, so the grid must be
                                    // built with an Activity context for this path.
                                    AppHelper.openVipPage((Activity) CustomGridView.this.context);
                                }
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    boolean expire = VipManager.checkVipNoLocal(CustomGridView.this.context, false);
                                    if (expire) {
                                        EventTracker.getInstance().newEvent().setDescription("ffh\u4f1a\u5458\u8fc7\u671f,\u53d6\u6d88\u7eed\u8d39").setEventId(54000).setAction(12).build().send(CustomGridView.this.context);
                                    }
                                }
                                // Returning false lets the dialog handle the back key itself.
                                return false;
                            }
                        });
                        return;
                    }

                    //如果用户更新了ffh版本，需要提示
                    if (MultiPayUtil.showUpdateDialog(CustomGridView.this.context, ffhPkg, new DialogUtil.DialogClickListener() {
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
                                    // Sets the shared update flag before asking the fragment to
                                    // download the engine, so the download side can see an update
                                    // is pending; the launch does not continue from this button.
                                    DownProgressDialogUtil.pendingUpdate = true;
                                    if (CustomGridView.this.fragment != null) {
                                        CustomGridView.this.fragment.downloadMultiEngine(ffhPkg, ffhPkg, null);
                                    }
                                }
                            })) {
                        // A shown update dialog takes over; its left button continues with
                        // checkLaunchApp.
                        return;
                    }
                    // No overdue or update dialog was needed, so the safe app goes on to the
                    // fake-device prompt check.
                    checkLaunchApp(view, arm64);
                } else {
                    // Non-safe apps go through the outer fake-device check, which may show the
                    // multi dialog before launching.
                    CustomGridView.this.checkFakeDeviceThenLaunch(info, view, iconView, titleView, arm64);
                }
            }

            /**
             * Shows the coupon or reward dialog; a granted reward launches through
             * launchWithChecks, and a failure or a refusal sends the trial event with action 3.
             */
            void showLaunchDialog(final View view, final boolean arm64) {
                CouponDialog.create(CustomGridView.this.context).show((Activity) CustomGridView.this.context, null,
                        new RewardAdUtil.RewardListener() {
                            @Override
                            public void onFailure() {
                                EventTracker.getInstance().newEvent().setDescription("\u8bd5\u7528\u9886\u53d6\u5931\u8d25-\u542f\u52a8\u591a\u5f00\u5e94\u7528\u65f6\u5f39\u7a97")
                                        .setEventId(106000).setAction(3).build().send(CustomGridView.this.context);
                            }

                            @Override
                            public void onResult(boolean freeFlag) {
                                LogUtil.log("CustomGridView", "onSuccess: freeFlag=" + freeFlag);
                                if (freeFlag) {
                                    //领取成功
                                    CustomGridView.this.launchWithChecks(info, view, iconView, titleView, arm64);
                                } else {
                                    EventTracker.getInstance().newEvent().setDescription("\u8bd5\u7528\u9886\u53d6\u5931\u8d25-\u542f\u52a8\u591a\u5f00\u5e94\u7528\u65f6\u5f39\u7a97")
                                            .setEventId(106000).setAction(3).setResult(2).build().send(CustomGridView.this.context);
                                }
                            }
                        }, new RewardAdUtil.KeyCallback() {
                            @Override
                            public void onShow() {
                                // Both dialog phases send the same refresh broadcast.
                                sendRefreshBroadcast(CustomGridView.this.context);
                            }

                            @Override
                            public void onStart() {
                                sendRefreshBroadcast(CustomGridView.this.context);
                            }
                        });
            }

            /**
             * For identified packages with separate mode enabled, prefs "about_fake_device" are
             * read under "<pkg>_<uid>_hint" and "<pkg>_<uid>_enabled_fake", so "a.b" with uid 1
             * uses "a.b_1_hint"; if fake device is on, not yet enabled for this clone and no hint
             * stored, the must-update dialog is shown instead of launching.
             */
            void checkLaunchApp(final View view, final boolean arm64) {
                LogUtil.log("CustomGridView", "checkLaunchApp: " + arm64);
                if (VersionManager.getInstance().isIdentifyPkg(CustomGridView.this.context, pkg)
                        && VersionManager.getInstance().isSeparatelyEnabled(CustomGridView.this.context, pkg)) {
                    boolean isHint = !PrefsHelper.getBoolean(CustomGridView.this.context, "about_fake_device",
                            pkg + "_" + info.getUid() + "_hint", false);
                    boolean notEnabledFake = !PrefsHelper.getBoolean(CustomGridView.this.context, "about_fake_device",
                            pkg + "_" + info.getUid() + "_enabled_fake", false);
                    LogUtil.log("CustomGridView", "isHint =" + isHint);
                    //提示还没有更新
                    if (AppHelper.isFakeDeviceEnabled(pkg, CustomGridView.this.context) && notEnabledFake
                            && isHint) {
                        CustomGridView.this.showMustUpdateDialog(info, view, iconView, titleView, arm64);
                        return;
                    }
                }
                CustomGridView.this.launchWithChecks(info, view, iconView, titleView, arm64);
            }

            /**
             * Acts only when needNavigateToLauncher is false; the banner check and the
             * start-condition tip may each take over, and both continue with handleIconClick from
             * their callbacks.
             */
            @Override
            public void onSingleClick(final View view, boolean needNavigateToLauncher) {
                if (!needNavigateToLauncher) {
                    if (BannerDataInit.interceptLaunch(CustomGridView.this.context, info.getAppPackageName(), new DialogUtil.SimpleCallback() {
                        @Override
                        public void onCallback() {
                            handleIconClick(view);
                        }
                    })) {
                        return;
                    }
                    /**-------启动或者添加App前条件判断-------**/
                    StartAppConfigBean.DataBean.TipBean tipBean = StartOrAddAppCheckUtil.getActiveTip(CustomGridView.this.context, pkg);
                    // A tip dialog that fails to build leaves the tap without any action.
                    if (tipBean != null) {
                        Dialog checkDialog = StartOrAddAppCheckUtil.buildTipDialogSimple(tipBean, CustomGridView.this.context, new StartOrAddAppCheckUtil.ClickListener() {//如果需要条件判断
                            @Override
                            public void onClick() {
                                handleIconClick(view);
                            }
                        }, info.getAppPackageName()).build(CustomGridView.this.context);
                        if (checkDialog != null) {
                            checkDialog.show();
                        }
                    } else {
                        handleIconClick(view);
                    }
                }
            }
        }
    }

    /**
     * View lookups for one cell; useLayout, frontIcon, editIcon, countBadge and superscriptIcon2
     * are filled only for app cells, and preToList caches the item's flag at bind time.
     */
    private class ViewHolder {
        LinearLayout useLayout;
        RelativeLayout rootLayout;
        ImageView iconView;
        TextView nameView;
        ImageView frontIcon;
        ImageView hintPoint;
        ImageView editIcon;
        ImageView superscriptIcon;
        ImageView superscriptIcon2;
        ImageView countBadge;
        boolean preToList;
    }

    /**
     * Builds and shows the fake-device multi dialog; size and type are forwarded to
     * initMultiDialogView, and appOld carries the 64-bit flag from the tap. enabled is 1 when the
     * extension package stored under "ext_app_info"/"pkg" is installed and VIP is cached.
     */
    private void showMultiDialog(final float size, final int flags, final int type, final GaltenorAppInfo appInfo,
                                 final View appLayout, final ImageView appIconView,
                                 final TextView appNameView, final boolean appOld) {
        ViewGroup dialog_none_ly = (ViewGroup) NotchHelper.inflateLayout(context, "dialog_multi");
        if (dialog_none_ly == null) {
            return;
        }
        String pkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
        int enabled;
        if (!TextUtils.isEmpty(pkg) && AppHelper.isInstalled(context, pkg)
                && VipManager.isVipCached(context)) {
            enabled = 1;
        } else {
            enabled = 0;
        }

        // The event is sent when fake device is not yet active for this package.
        if (!VersionManager.getInstance().isFakeDeviceActive(context, appInfo.getAppPackageName())) {
            EventTracker.getInstance()
                    .newEvent()
                    .setName("被识别的应用触发防封号引擎")
                    .setId(17000)
                    .setSource(4)
                    .build()
                    .send(context);
        }
        // Fake-device apps with fake device active get the must-update layout; otherwise the multi
        // layout is filled for the given size and type.
        final boolean showUpdate = VersionManager.getInstance().isFakeDeviceApp(context, appInfo.getAppPackageName());

        if (showUpdate && VersionManager.getInstance().isFakeDeviceActive(context, appInfo.getAppPackageName())) {
            dialog_none_ly = (ViewGroup) NotchHelper.inflateLayout(context, "dialog_must_update_ly");
            DialogUtil.bindMustUpdateView(context, dialog_none_ly, appInfo);
        } else {
            DialogUtil.initMultiDialogView(context, size, dialog_none_ly, type, showUpdate, appInfo);
        }

        String negative;
        String positive;
        int hint = 0;

        // hint becomes 1 only when fake device is inactive and the extension package is usable;
        // then the dialog shows a single "got_it" label, otherwise "enable_now" and "pause_use".
        if (!VersionManager.getInstance().isFakeDeviceActive(context, appInfo.getAppPackageName())) {
            if (enabled != 0) {
                hint = 1;
            }
        }

        String desc;
        if (hint == 1) {
            desc = "got_it";
        } else {
            desc = "enable_now";
        }

        LogUtil.debug("CustomGridView", "showDialogUpdateMulti: tag = " + hint);
        negative = NotchHelper.getString(context, desc);
        positive = NotchHelper.getString(context, "pause_use");
        // The boolean argument is true for the single-button case, which also passes null for the
        // other label.
        Dialog dialog = DialogUtil.createDialog(
                    context, dialog_none_ly, hint == 1, hint == 1 ? null : positive, negative,
                    new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // This button stores "has_pop_safe" and launches with the original
                            // flag as openDialog.
                            launchWithChecks(appInfo, appLayout, appIconView, appNameView, appOld);
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // Enabling needs a server-checked VIP; without it the VIP dialog is
                            // shown instead.
                            if (VipManager.checkVipNoLocal(context, true)) {
                                launchPending = true;
                                int enabledNow = MinifyModeUtil.getEnabledUid(context, appInfo.getAppPackageName());
                                String enabledPkg = AppHelper.getExtPkg(context, appInfo.getAppPackageName(), enabledNow);
                                // With no installed extension package for the enabled uid, the app
                                // and path are recorded and the extension apk at
                                // "ext_app_info"/"path" is installed through launchHelper, whose
                                // progress updateHelper reports.
                                if (TextUtils.isEmpty(enabledPkg) || !AppHelper.isInstalled(context, enabledPkg)) {
                                    PrefsHelper.putString(context, "about_fake_device", "multi_first_pkg", appInfo.getAppPackageName());
                                    String extPath = PrefsHelper.getString(context, "ext_app_info", "path", "");
                                    pendingApp = appInfo;

                                    if (launchHelper == null) {
                                        launchHelper = new DownProgressDialogUtil();
                                    }
                                    launchHelper.installApk(context, extPath);
                                } else {
                                    // Otherwise the feature is marked enabled globally and for
                                    // this package, and this clone is flagged
                                    // "<pkg>_<uid>_ignore".
                                    PrefsHelper.putInt(context, "ext_app_info", "enabled", 1);
                                    PrefsHelper.putInt(context, "ext_app_info", appInfo.getAppPackageName() + "_enabled", 1);
                                    if (appInfo != null) {
                                        PrefsHelper.putBoolean(context, "ext_app_info", appInfo.getAppPackageName() + "_" + appInfo.getUid() + "_ignore", true);
                                        // With fake device active and the update layout shown, the
                                        // extension package's launch activity is opened with
                                        // appPkg and uid, the provider is marked as launched from
                                        // multi, and a broadcast asks the main screen to finish.
                                        if (VersionManager.getInstance().isFakeDeviceActive(context, appInfo.getAppPackageName()) && showUpdate) {
                                            try {
                                                Intent intent = context.getPackageManager().getLaunchIntentForPackage(enabledPkg);
                                                if (intent != null) {
                                                    intent.putExtra("appPkg", appInfo.getAppPackageName());
                                                    intent.putExtra("uid", enabledNow);
                                                }
                                                context.startActivity(intent);
                                                MultiContentProvider.launchedFromMulti = true;
                                                context.sendBroadcast(new Intent(context.getPackageName() + ".action.finsih.main"));
                                                return;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Mutates the shared item's uid to the enabled uid before
                                        // the fragment persists it as a new icon.
                                        appInfo.setUid(enabledNow);
                                        fragment.addAppIconPersist(appInfo);
                                    }
                                }

                            } else {
                                showVipDialog();
                            }

                        }
                    });
        // A dialog handed back already on screen is closed first, then shown again below with the
        // listeners attached.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Only a live Activity can host the dialog; any other context ends here without showing
        // it.
        if (dialog == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Pairs with the two calls after show: AddAppUseTimeUtil tracks this dialog while it is
        // visible and forgets it on dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AddAppUseTimeUtil.setDialogVisible(false);
                AddAppUseTimeUtil.setDialog(null);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
                // Back informs MultiDialogHandler's dismiss listener, then returning false lets
                // the dialog close normally.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        MultiDialogHandler.DismissListener listener = MultiDialogHandler.getInstance().getDismissListener();
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        break;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        AddAppUseTimeUtil.setDialog(dialog);
        AddAppUseTimeUtil.setDialogVisible(true);
    }

    /**
     * Auto-scroll borders in raw screen Y, set on touch down to 3/4 and 1/4 of screen height; on a
     * 2000 px screen they are 1500 and 500.
     */
    private int mDownScrollBorder;
    private int mUpScrollBorder;

    /**
     * Touch position at down, in grid coordinates.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Latest move position in grid coordinates, used for hit testing during the drag.
     */
    private int moveX;
    private int moveY;

    /**
     * Raw screen coordinates at down and during moves; the floating drag image is placed with
     * these, and mStartRawY fixes the direction baseline.
     */
    private int downOffsetX;
    private int downOffsetY;
    private int moveOffsetX;
    private int moveOffsetY;
    private int mStartRawY;

    private MainScrollView scrollView;
    /**
     * Adapter position under the finger at down; mLongRunnable copies it into the drag positions.
     */
    private int mDownPosition;
    /**
     * Current slot of the dragged item, moved forward after each committed reorder step.
     */
    private int mDragPosition;
    /**
     * Slot the finger is over; endDrag persists a move to it.
     */
    private int mTempPosition;
    /**
     * Slot where the drag started; endDrag compares it with mTempPosition to decide whether to
     * persist.
     */
    private int firstPosition;
    private CustomGridView self;

    private CustomPopupWindow popupMenu;
    /**
     * Replaced by setContext; dialogs, the VIP page and initScrollView cast it to Activity.
     */
    Context context;

    /**
     * Animates cells between the dragged slot and the slot under (x, y): each one slides a slot
     * toward the start, the dragged cell slides to the target, and the list move is committed when
     * the last slide ends.
     */
    private void animateReorder(int x, int y) {
        int position = pointToPosition(x, y);

        // Nothing happens over the dragged cell itself, between cells or past the end of the list.
        if (position == mDragPosition || position == AdapterView.INVALID_POSITION || !isValidPosition(position)) {
            return;
        }

        final int startPosition = mDragPosition;
        mTempPosition = position;
        // Child views are indexed from the first visible position, not from the adapter position.
        final View target = getChildAt(mTempPosition - this.getFirstVisiblePosition());
        final View source = getChildAt(startPosition - this.getFirstVisiblePosition());

        // Signed slot distance: positive when dragging toward the end of the list, negative toward
        // the start.
        int effectOffsetIndex = mTempPosition - startPosition;
        logMsg("effectCount:" + effectOffsetIndex);
        if (effectOffsetIndex == 0) {
            return;
        }
        // Both ratios evaluate to 1.0 for a non-zero size, so every slide moves by whole cell
        // widths or heights relative to the view itself.
        float dragWidthRatio = (float) mDragWidth / mDragWidth;
        float dragHeightRatio = (float) mDragHeight / mDragHeight;

        // offset the dragged item moves by once the last shifted item starts
        float dragToY = 0.0f;
        // Starts at one width to the right, the offset for a one-slot forward move inside a row.
        float dragToX = 1.0f;

        // Steps through each cell between start and target and picks its slide. With three
        // columns, dragging from 1 to 4 gives: step 1 at slot 2 slides left, step 2 at slot 3
        // wraps to the row above by +2 widths and -1 row, step 3 at slot 4 slides left, and the
        // dragged cell slides one row down.
        for (int effectIndex = 1; effectIndex <= Math.abs(effectOffsetIndex); effectIndex++) {
            float toX;
            float toY;
            int step;

            if (effectOffsetIndex > 0) {
                step = effectIndex;
                int next = startPosition + step;
                // A cell in column 0 of a later row wraps to the last column of the row above; the
                // +2 widths equal columnCount minus 1 for a three-column grid.
                if (next / columnCount != startPosition / columnCount && next % columnCount == 0) {
                    toX = dragWidthRatio * 2.0f;
                    toY = -dragHeightRatio;
                    dragToY = dragHeightRatio;
                    dragToX = 0.0f;
                } else {
                    toX = -dragWidthRatio;
                    toY = 0.0f;
                    // Until a wrap has been seen, the dragged cell's offset stays one width to the
                    // right.
                    if (dragToY == 0.0f) {
                        dragToX = dragWidthRatio;
                    }
                }

                // When the target is exactly two slots ahead, the dragged cell's offset is forced
                // to one row down and one width left, as for a move from 1 to 3 in three columns.
                if (effectIndex == 2 && effectOffsetIndex == effectIndex) {
                    dragToY = dragHeightRatio;
                    dragToX = -1.0f;
                }
            } else {
                step = -effectIndex;
                int prev = startPosition + step;
                // Backward mirror: a cell in the last column of an earlier row wraps to column 0
                // of the next row by -2 widths and +1 row; for a move from 4 to 1 in three
                // columns, slot 2 wraps and the dragged cell slides one row up.
                if (startPosition / columnCount != prev / columnCount && (prev + 1) % columnCount == 0) {
                    toX = -2.0f * dragWidthRatio;
                    dragToY = -dragHeightRatio;
                    toY = dragHeightRatio;
                    dragToX = 0.0f;
                } else {
                    toX = dragWidthRatio;
                    toY = 0.0f;
                    if (dragToY == 0.0f) {
                        dragToX = -dragWidthRatio;
                    }
                }

                if (step == -2 && effectOffsetIndex == step) {
                    dragToY = -dragHeightRatio;
                    dragToX = 1.0f;
                }
            }

            // The cell that shifts this step, and the dragged cell, both looked up by child index.
            final ViewGroup targetView = (ViewGroup) getChildAt(startPosition + step - getFirstVisiblePosition());
            final ViewGroup dragView = (ViewGroup) getChildAt(startPosition - getFirstVisiblePosition());

            Animation slide = createSlideAnimation(toX, toY);
            targetView.startAnimation(slide);

            // The slide of the last shifted cell is remembered by its string form in anim1, and
            // the dragged cell's slide is built as anim2; the listener uses anim1 to trigger and
            // to commit.
            if (startPosition + step == mTempPosition) {
                anim1 = targetView.getAnimation().toString();
                anim2 = createSlideAnimation(dragToX, dragToY);
            }

            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // animating blocks updateDragPosition and auto scroll from starting another
                    // reorder until the commit below.
                    animating = true;
                    if (arg0.toString().equalsIgnoreCase(anim1) && anim2 != null) {
                        anim2.setAnimationListener(this);
                        // anim2 gets this same listener, so its own end also reaches
                        // onAnimationEnd but does not match anim1 and commits nothing.
                        dragView.startAnimation(anim2);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    targetView.clearAnimation();
                    // Only the end of the anim1 slide commits the move, once per reorder.
                    if (arg0.toString().equalsIgnoreCase(anim1)) {

                        dragView.clearAnimation();

                        logMsg("tempPosition  " + mTempPosition + "  mDragPosition  " + startPosition);
                        // Arguments are new slot then current slot, matching moveItem's parameter
                        // order.
                        adapter.moveItem(mTempPosition, startPosition);
                        mDragPosition = mTempPosition;
                        animating = false;

                        // The original cell is shown again, while the cell now under the finger is
                        // dimmed to 0.3 unless endDrag already ran and set isReady.
                        source.setVisibility(View.VISIBLE);
                        source.setAlpha(1.0f);
                        if (!isReady) {
                            target.setAlpha(0.3f);
                        }

                        // Fill-after offsets on every child are cleared before the refresh, so
                        // rebinding places the cells in their new order without stale offsets.
                        for (int i = 0; i < getChildCount(); i++) {
                            View view = getChildAt(i);
                            if (view != null) {
                                view.clearAnimation();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private boolean animating = false;

    private WindowManager.LayoutParams mDragLayoutParams;
    private WindowManager mWindowManager;
    private Bitmap mDragBitmap;
    private ImageView mDragImageView;

    /**
     * Floats a snapshot of the dragged cell in its own window; for raw y 900, a touch offset of 40
     * and a 60 px status bar the window sits at y 800.
     */
    private void showDragImage(Bitmap bm, int x, int y) {
        logMsg("bitmap " + bm);
        mDragLayoutParams = new WindowManager.LayoutParams();
        mDragLayoutParams.format = PixelFormat.TRANSLUCENT;
        mDragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mDragLayoutParams.x = x - mTouchOffsetX;
        mDragLayoutParams.y = y - mTouchOffsetY - statusBarHeight;

        mDragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mDragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so touches keep going to the grid while the image
        // follows them.
        mDragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bm);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;

        mDragImageView.setLayoutParams(params);
        // Requires mWindowManager from the constructor or setContext; removeDragImage takes the
        // view out again.
        mWindowManager.addView(mDragImageView, mDragLayoutParams);
    }

    /**
     * With a positive count, draws a count badge onto the app icon and shows it as the count
     * view's background; otherwise hides it. Cells without a count view are left as they are.
     */
    private void refreshBadge(BitmapDrawable drawable, ImageView countView, GaltenorAppInfo appInfo) {
        LogUtil.debug("CustomGridView", "refreshItemCounts: "
                                    + drawable + ", " + countView + ", " + appInfo.count);
        if (countView != null) {
            if (appInfo.count > 0) {
                Bitmap icon = AppHelper.getAppIconBitmap(context, drawable,
                        appInfo.getAppPackageName(), appInfo.getUid());
                icon = AppHelper.addCountBadge(icon,
                        appInfo.count, context);
                BitmapDrawable drawable3 = new BitmapDrawable(icon);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    countView.setBackground(drawable3);
                } else {
                    countView.setBackgroundDrawable(drawable3);
                }
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the floating image with the finger, tries a reorder when no animation is running, and
     * posts the auto-scroll check.
     */
    private void updateDragPosition() {
        mDragLayoutParams.x = moveOffsetX - mTouchOffsetX;
        mDragLayoutParams.y = moveOffsetY - mTouchOffsetY - statusBarHeight;
        mWindowManager.updateViewLayout(mDragImageView, mDragLayoutParams);
        if (!animating) {
            animateReorder(moveX, moveY);
        }
        mDownHandler.post(mAutoScrollRunnable);
    }

    /**
     * Three launch routes: 64-bit apps with both flags go to the separate 64-bit package through
     * startApp64; apps flagged only isArm64 wait for VM init and install, refresh their arch
     * record and start from the GameInfo path; all others start from the item's own path.
     */
    private void startApp(GaltenorAppInfo appInfo) {//启动APP
        LogUtil.debug("CustomGridView",
                "startApp arm64=" + appInfo.isArm64());
        if (appInfo.isArm64() && appInfo.isRalArm64()) {
            startApp64(appInfo);
        } else if (appInfo.isArm64()) {
            boolean needInstall = AppHelper.isInstalling(appInfo.getPath());
            // not ready yet: retry later
            if (!AppHelper.isVmInitialized() || needInstall) {
                // Any earlier retry for the same item is removed first, so at most one retry per
                // item is queued; mDownHandler repeats it every 2.5 s while installing.
                mDownHandler.removeMessages(0, appInfo);
                Message msg = mDownHandler.obtainMessage(0);
                msg.obj = appInfo;
                mDownHandler.sendMessageDelayed(msg, 2500);
                return;
            }
            VersionManager manager = VersionManager.getInstance();
            if (manager.needUpdateArch(appInfo.getAppPackageName(), -1, 0, appInfo.getUid(), appInfo.isArm64())) {
                manager.updateArch(appInfo.getAppPackageName(), appInfo.getUid(), appInfo.isArm64());
            }
            GameInfo gameInfo = manager.getGameInfo(appInfo.getAppPackageName(), appInfo.getUid());
            PlatSdk.getInstance().startAppInSpace(context, gameInfo.path, appInfo.getAppPackageName(), appInfo.getUid());
            if (!appInfo.getSafe()) {
                return;
            }
            // Safe apps are recorded as running under "<pkg>_<uid>".
            PlatSdk.runningMap.put(appInfo.getAppPackageName() + "_" + appInfo.getUid(), true);
        } else {
            PlatSdk.getInstance().startAppInSpace(context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid());
            if (!appInfo.getSafe()) {
                return;
            }
            PlatSdk.runningMap.put(appInfo.getAppPackageName() + "_" + appInfo.getUid(), true);
        }

    }

    /**
     * 多开按钮拖动浮窗
     */
    private Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Every 50 ms while the finger stays in the top quarter moving up, or the bottom
            // quarter moving down, the scroll view moves by 50 px; on a 2000 px screen a finger at
            // raw 1600 moving down scrolls 50 px per run. Otherwise the loop stops.
            int moveDistance;
            logMsg("moveRawY " + moveOffsetY + "  mUpScrollBorder " + mUpScrollBorder + "  mDownScrollBorder " + mDownScrollBorder + "  orientation  " + mScrollDirection);
            if ((moveOffsetY < mUpScrollBorder) && mScrollDirection == -1) {
                moveDistance = -50;
                mDownHandler.removeCallbacks(mAutoScrollRunnable);
                mDownHandler.postDelayed(mAutoScrollRunnable, 50);
            } else if ((moveOffsetY > mDownScrollBorder) && mScrollDirection == 1) {
                moveDistance = 50;
                mDownHandler.removeCallbacks(mAutoScrollRunnable);
                mDownHandler.postDelayed(mAutoScrollRunnable, 50);
            } else {
                moveDistance = 0;
                mDownHandler.removeCallbacks(mAutoScrollRunnable);
            }

            // Each run, even one that scrolls by 0, retries a reorder, because the cells move
            // under a still finger while scrolling.
            if (scrollView != null) {
                scrollView.scrollBy(0, moveDistance);
                if (!animating) {
                    animateReorder(moveX, moveY);
                }
            }
        }
    };

    /**
     * Size of the pressed cell, measured on touch down.
     */
    private int mDragWidth;
    private int mDragHeight;
    /**
     * anim1 holds the string form of the last shifted cell's slide, used to recognise it in the
     * shared listener; anim2 is the dragged cell's matching slide.
     */
    private String anim1;
    private Animation anim2;

    /**
     * Does nothing when no drag image is shown.
     */
    private void removeDragImage() {
        logMsg("removeDragImage  mDragImageView : " + mDragImageView);
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    /**
     * Last getView call, read by its repeat check for position 0.
     */
    int lastPosition = -1;
    View lastConvertView = null;
    long lastViewTime = -1;

    private void launchWithAnimation(GaltenorAppInfo appInfo, View appLayout, View appIconView, String appName) {
        launchAppAnimation(appInfo, appLayout, appIconView, appName, false, null);
    }

    /**
     * Shows the launch animation only when the app is not already running; a true login-sdk check
     * forces it for non-64-bit apps even when they run. On Lollipop, apps needing compat launch
     * get TransparentCompatActivity with the launch data in a "data" bundle instead.
     */
    private void launchAppAnimation(final GaltenorAppInfo appInfo, final View appLayout,
                                    View appIconView, final String appName,
                                    final boolean installOld, final String pkg) {
        LogUtil.debug("CustomGridView",
                "launchAppAnimation instance = " + MultiAppManager.getInstance());

        boolean check;
        if (appInfo.isRalArm64() && appInfo.isArm64()) {
            check = ActionManager.isRunning64(appInfo.getAppPackageName(), appInfo.getUid());
        } else {
            boolean re = StartCheckUtil.getInstance().checkLoginSdkPkg(context, appInfo);

            check = !re && PlatSdk.getInstance().isAppRunning(context
                    , appInfo.getAppPackageName(), appInfo.getUid());
        }

        if (!check) {
            if (VersionManager.getInstance().needCompatLaunch(context, appInfo.getAppPackageName(), appInfo.getUid()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(context, TransparentCompatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("packageName", appInfo.getAppPackageName());
                bundle.putInt("uid", appInfo.getUid());
                bundle.putBoolean("arm64", appInfo.isArm64());
                bundle.putString("game_type", appInfo.getGameType());
                intent.putExtra("data", bundle);
                context.startActivity(intent);
            } else {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LaunchWindowAnimation.getInstance()
                                .setAppInfo(appInfo)
                                .setLaunchStatus(true)
                                .setStartView(appLayout)
                                .setFloatWindow(false).showAppAnimationDialog(context, false);

                        // Only the newest timeout stays queued; long-launch apps get 5 minutes,
                        // others 60 seconds, before message 2 closes the animation.
                        mStrokeHandler.removeMessages(2);
                        mStrokeHandler.sendEmptyMessageDelayed(2, AppLaunchChecker.needsLongLaunchTimeout(appInfo.getAppPackageName()) ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(60));
                        // A reinstall launch also shows the repair view for the package being
                        // reinstalled.
                        if (installOld) {
                            LaunchWindowAnimation.getInstance().showRepairView(context, appInfo.getUid(), appInfo.getAppPackageName(), pkg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Launches the 64-bit companion package "<own package>.b64" at its PermissionRequestActivity
     * with type, path, package and user extras; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start it.
     */
    private void startApp64(final GaltenorAppInfo appInfo) {//arm64启动
        LogUtil.debug("CustomGridView",
                "平铺多开 startActivity64 path=" + appInfo.getPath() +
                    ", pkg=" + appInfo.getAppPackageName() +
                    ", uid=" + appInfo.getUid());
        AddAppUseTimeUtil.setLaunchApp(appInfo.getAppPackageName(), appInfo.getUid());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64",
                "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A finished download of a 64-bit app sends type 2; in every other case the version record
        // is updated if needed and type 4 is sent.
        boolean finish = appInfo.getDownloadStatus() == 1;
        int type;
        boolean force = appInfo.isArm64() && finish;
        if (!force) {
            VersionManager manager = VersionManager.getInstance();
            if (manager.needUpdate(appInfo.getAppPackageName(), -1, 0, appInfo.getUid())) {
                manager.update(appInfo.getAppPackageName(), appInfo.getUid());
            }
            type = 4;
        } else {
            type = 2;
        }
        intent.putExtra("type", type);
        intent.putExtra("path", appInfo.getPath());
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("user", appInfo.getUid());
        context.startActivity(intent);
    }

    /**
     * Shows the VIP prompt; the login label is shown only when not logged in, the left button
     * opens LoginActivity, and the right reports event 5 and opens NewPayVipActivity whatever
     * isVipEligible returns.
     */
    private void showVipDialog() {
        String negative = NotchHelper.getString(context, "open_safe_need_open_vip");
        String positive = NotchHelper.getString(context, "add_dialog_sure");
        boolean logined = ConfigManager.getInstance().isLoggedIn(context);
        String desc = logined ? null : NotchHelper.getString(context, "add_dialog_login");

        Dialog dialog = DialogUtil.createDialog(context,
                negative,
                logined, desc, positive, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        AppEvent.report(context, 5);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Intent toBuyVip = new Intent();
                        toBuyVip.setClass(context, GlobalConfigStore.isVipEligible(context) ? NewPayVipActivity.class : NewPayVipActivity.class);
                        toBuyVip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(toBuyVip);
                    }
                });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Same guard as the other dialogs: only a live Activity shows it.
        if (dialog == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Looks up params by screenHeight and otherwise builds new square params one third of
     * screenWidth; a width of 1080 gives 360 by 360.
     */
    private LinearLayout.LayoutParams getParams() {
        LinearLayout.LayoutParams params = layoutParamsCache.get(screenHeight);
        if (params == null) {
            params = new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
        }
        return params;
    }

    HashMap<Integer, LinearLayout.LayoutParams> layoutParamsCache = new HashMap<>();

    public CustomGridView(Context context) {
        this(context, null);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts the stroke sizes to pixels, prepares the divider paint and system services, and
     * reads the screen size string as "width,height", such as "1080,2340"; a parse failure is
     * logged and leaves both sizes at 0.
     */
    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.packageName = context.getPackageName();
        strokeStep = DensityUtil.dp2px(context, strokeStep);
        minStrokeWidth = DensityUtil.dp2px(context, minStrokeWidth);
        maxStrokeWidth = DensityUtil.dp2px(context, maxStrokeWidth);

        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.STROKE);

        popupMenu = new CustomPopupWindow();
        self = this;

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            statusBarHeight = DensityUtil.getStatusBarHeight(context);
            screenHeight = Integer.parseInt(DensityUtil.getScreenSize(context).split(",")[1]);
            screenWidth = Integer.parseInt(DensityUtil.getScreenSize(context).split(",")[0]);
        } catch (Exception e) {
            logMsg("e" + e);
        }
        dividerColor = ResourceUtil.getColor(context, "priv_main_color_bg");
    }

    /**
     * Debug logging gated by logEnabled, which starts true.
     */
    private void logMsg(String msg) {
        if (logEnabled) {
            LogUtil.debug("MyGridView", " MSG:  " + msg);
        }
    }

    /**
     * Null or empty lists are ignored and the current list is kept; the adapter is created on the
     * first accepted list, and later calls only swap the list, so callers must refresh the adapter
     * themselves.
     */
    public void setList(List<GaltenorAppInfo> appList) {
        if (appList == null || appList.size() == 0) {
            return;
        }
        this.appList = appList;
        ensureAdapter();
    }

    public void setDataChangeListener(DataChangeListener listener) {
        dataListener = listener;
    }

    /**
     * Valid only with a list and adapter present and 0 <= i <= size - 1; with five items, 4 is
     * valid and 5 is not.
     */
    private boolean isValidPosition(int i) {
        if (appList == null || adapter == null) {
            return false;
        }

        boolean valid;
        int count = 0;
        count += (i >= 0) ? 1 : 0;
        count += (i <= (appList.size() - 1)) ? 1 : 0;
        if (count == 2) {
            valid = true;
            logMsg("check  " + count);
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Inclusive bounds test in the parent's coordinates; dispatchTouchEvent uses it to cancel the
     * long press once the finger leaves the pressed cell.
     */
    private boolean isPointInView(View view, int x, int y) {
        int left = view.getLeft();
        int right = view.getLeft() + view.getWidth();
        int top = view.getTop();
        int bottom = view.getTop() + view.getHeight();

        return x >= left && x <= right
                && y >= top && y <= bottom;
    }

    private Vibrator mVibrator;//震动

    private int mTouchOffsetY, mTouchOffsetX;
    /**
     * Main-looper handler for long press, auto scroll and main-thread continuations; message 0 is
     * the startApp retry, handled after super so posted runnables still run.
     */
    Handler mDownHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                GaltenorAppInfo appData = (GaltenorAppInfo) msg.obj;
                if (appData != null) {
                    // Keeps retrying every 2.5 s while the apk is installing, then starts the app
                    // from the item's own path.
                    if (AppHelper.isInstalling(appData.getPath())) {
                        mDownHandler.removeMessages(0, appData);
                        Message msg2 = mDownHandler.obtainMessage(0);
                        msg2.obj = appData;
                        mDownHandler.sendMessageDelayed(msg2, 2500);
                    } else {
                        PlatSdk.getInstance().startAppInSpace(context, appData.getPath(), appData.getAppPackageName(), appData.getUid());
                    }
                }
            }
        }
    };

    /**
     * True from touch down until release or until the finger leaves the pressed cell, which
     * cancels the long press.
     */
    private boolean touching = false;
    /**
     * +1 when the finger is below its raw starting Y, -1 otherwise, 0 before any move; auto scroll
     * runs only in the matching direction.
     */
    private int mScrollDirection = 0;

    /**
     * false during a drag, set true by endDrag once the target cell is restored, so a late commit
     * does not dim that cell.
     */
    private boolean isReady = false;
    private long longPressDelay = 1000;
    private boolean mDrag = false;
    /**
     * Runs after the finger has been held in one cell for longPressDelay (1000 ms): enters drag
     * mode, records the start slots, vibrates for 50 ms, dims the original cell and floats its
     * snapshot.
     */
    private Runnable mLongRunnable = new Runnable() {

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            mDrag = true;
            isReady = false;
            mDragPosition = mDownPosition;
            firstPosition = mDragPosition;
            mTempPosition = mDragPosition;

            mVibrator.vibrate(50);
            if (mDragView != null && mDragBitmap != null) {
                mDragView.setVisibility(VISIBLE);
                mDragView.setAlpha(0.3f);

                showDragImage(mDragBitmap, downOffsetX, downOffsetY);
            }
        }
    };

    /**
     * Creates an empty list on first use, so callers never receive null.
     */
    public List<GaltenorAppInfo> getList() {
        if (appList == null) {
            appList = new ArrayList<GaltenorAppInfo>();
        }
        return appList;
    }

    public AppGridAdapter getCurstomAdapter() {
        return adapter;
    }

    public MainFragment getFragment() {
        return fragment;
    }

    /**
     * Creates and attaches the adapter once.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new AppGridAdapter();
            setAdapter(adapter);
        }
    }

    /**
     * A null listener is ignored, so the current listener cannot be cleared this way.
     */
    public void setListener(GridDataListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public int getUid() {
        return uid;
    }

    /**
     * Translation relative to the view's own size with fill-after, so a sx of -1 moves one width
     * left and the view stays there until its animation is cleared; each slide lasts 300 ms.
     */
    public Animation createSlideAnimation(float sx, float sy) {
        TranslateAnimation slideAnimator = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, sx,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, sy);
        slideAnimator.setFillAfter(true);
        slideAnimator.setDuration(300);
        return slideAnimator;
    }

    /**
     * 获取多开指定包名的应用的索引
     */
    public int getAppIndex(String packageName, int uid) {
        // The loop does not stop at a match, so the last matching index is returned, or -1 when
        // none matches.
        int index = -1;
        if (appList != null && !appList.isEmpty()) {
            for (int i = 0; i < appList.size(); i++) {
                GaltenorAppInfo appInfo = appList.get(i);
                if (TextUtils.equals(appInfo.getAppPackageName(), packageName)
                        && uid == appInfo.getUid()) {
                    index = i;
                }
            }
        }
        LogUtil.debug("CustomGridView",
                "getAppIndexFromList: appIndex=" + index);
        return index;
    }

    /**
     * Requires setList to have created the adapter first.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the context and fetches the vibrator and window manager from it again, since touch
     * and drag code use both.
     */
    public void setContext(Context context) {
        this.context = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Does nothing until showMultiDialog has created the install helper.
     */
    public void updateHelper(Context context, int progress) {
        if (launchHelper != null) {
            launchHelper.setDialogProgress(context, progress);
        }
    }

    public void refreshHelper(Context context) {
        if (launchHelper != null) {
            launchHelper.setDialogProgress(context, launchHelper.getProgress());
        }
    }

    /**
     * For fake-device apps, launches directly when the feature is off for the package, a usable
     * non-overdue extension package exists, the hint was stored, or the open count reached the
     * limit; a limit of 3 with 3 opens launches. Otherwise the multi dialog is shown with the size
     * stored as a string under "ext_app_info"/"size".
     */
    final void checkFakeDeviceThenLaunch(final GaltenorAppInfo appInfo, View appLayout,
            ImageView appIconView, TextView appNameView, boolean openDialog) {
        String pkg = appInfo.getAppPackageName();

        if (VersionManager.getInstance().isFakeDeviceApp(context, pkg)) {
            boolean hint = PrefsHelper.getBoolean(context,
                    "about_fake_device", pkg + "_" + appInfo.getUid() + "_hint", false);
            int float_va = AppHelper.getFakeDeviceLimit(context);
            String pkgToFakeDevice = AppHelper.getExtPkg(context, pkg, appInfo.getUid());
            LogUtil.debug("CustomGridView", "isHint =" + hint);
            if (!AppHelper.isFakeDeviceEnabled(pkg, context)
                    || (!TextUtils.isEmpty(pkgToFakeDevice) && !MultiPayUtil.isMultiOverdue(context, pkgToFakeDevice)) || hint
                    || AppHelper.getOpenCount(pkg, context) >= float_va) {
                launchWithChecks(appInfo, appLayout, appIconView, appNameView, openDialog);
                return;
            }
            if (VersionManager.getInstance().isFakeDeviceActive(context, pkg)) {
                EventTracker.getInstance()
                        .newEvent()
                        .setName("派派触发防封号引擎")
                        .setId(17000)
                        .setSource(5)
                        .build()
                        .send(context);
            }
            // flags and type are fixed at 0 and 1 for this dialog.
            float size = Float.valueOf(PrefsHelper.getString(context, "ext_app_info",
                    "size", "0"));
            int flags = 0;
            int type = 1;
            showMultiDialog(size, flags, type, appInfo, appLayout, appIconView, appNameView, openDialog);
        } else {
            launchWithChecks(appInfo, appLayout, appIconView, appNameView, openDialog);
        }

    }

    /**
     * Reached from the 64-bit Action ready callback; installOld is true on this route.
     */
    final void launchApp(GaltenorAppInfo appInfo, View appLayout, ImageView appIconView,
            TextView appNameView, boolean openDialog) {
        checkImportLoginThenLaunch(appInfo, appLayout, appIconView, appNameView, openDialog, true);
    }

    /**
     * The update check's result value is not read; the launch continues only through the
     * power-manager dialog callback, whose onDone runs handleByPackage on a background thread.
     */
    private void checkImportLoginThenLaunch(final GaltenorAppInfo appInfo, final View appLayout,
            final ImageView appIconView, final TextView appNameView, final boolean openDialog,
            final boolean installOld) {
        LogUtil.debug("CustomGridView", "afterCheckImportLogin: " + appInfo.isRalArm64()
                + ", " + appInfo.isImportFromSdCard() + ", " + openDialog);
        InnerApkUpdateUtil
                .checkNeedUpdate(context, appInfo, new InnerApkUpdateUtil.ResultCallback() {

                    @Override
                    public void onResult(int result) {
                        LogUtil.debug("CustomGridView", "afterCheckImportLogin onResult: ");
                        final HwPowerManagerHelper.DialogCallback callback =
                                new HwPowerManagerHelper.DialogCallback() {
                            @Override
                            public void onDone() {
                                ThreadUtil.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleByPackage(appInfo, installOld, appLayout, appIconView, appNameView, openDialog);
                                    }
                                });
                            }
                        };

                        if (context instanceof Activity && HwPowerManagerHelper.checkHwPowerDialog((Activity) context, appInfo.getAppPackageName(), callback)) {
                            return;
                        }
                    }
                });
    }

    /**
     * Decides which package, if any, must be reinstalled or restored before the launch. The first
     * test groups as (not 64-bit-flagged and not imported) or not a forced package; dual-space
     * apps then use either a fixed package name for the installOld route or their own package.
     */
    private void handleByPackage(final GaltenorAppInfo appInfo, boolean installOld, final View appLayout,
            final ImageView appIconView, final TextView appNameView, final boolean openDialog) {
        boolean isArm64 = appInfo.isArm64();
        String handlePkg = null;
        if (!isArm64) {
            if (!appInfo.isRalArm64() && !appInfo.isImportFromSdCard()
                    && !ActionManager.isImported(context, appInfo.getAppPackageName(),
                    AppHelper.getInstance().getPackageSource(appInfo.getAppPackageName()))
                    || !CompatPackages.FORCE_PACKAGES.contains(appInfo.getAppPackageName())) {
                if (ActionManager.isInDualSpace(context, appInfo.getAppPackageName(), appInfo.getUid())) {
                    if (installOld) {
                        handlePkg = "com.tencent.mm";
                    } else if (appInfo.isRalArm64()) {
                        handlePkg = appInfo.getAppPackageName();
                    }
                }
            } else if (!appInfo.getSafe() || (appInfo.getSafe() && AppHelper.getVersionCode(context, appInfo.getBelongFfhPkg()) > 500)) {
                if (appInfo.isImportFromSdCard() && ActionManager.getDownloadBean(context, appInfo.getAppPackageName()) != null) {
                    String innerApkPath = ActionManager.getInnerApkPath(context, appInfo.getAppPackageName());
                    boolean innerFileExist = new File(innerApkPath).exists();
                    int openedVersion = ActionManager.getOpenedVersion(context, appInfo.getAppPackageName(), appInfo.getUid());
                    int installedVersion = ActionManager.getInstalledVersion(context, appInfo.getAppPackageName());
                    // Groups as (exists and (older or other path)) or missing; an existing inner
                    // apk with opened version 10 and installed version 12 is handled.
                    if ((innerFileExist) && (openedVersion < installedVersion || !TextUtils.equals(appInfo.getPath(), innerApkPath)) || !innerFileExist) {
                        handlePkg = appInfo.getAppPackageName();
                    }
                } else {
                    handlePkg = appInfo.getAppPackageName();
                }
            }
        }
        LogUtil.debug("CustomGridView", "onHandle: handlePkg = " + handlePkg);
        if (!TextUtils.isEmpty(handlePkg)) {
            final String pkgCopy = handlePkg;
            // A needed reinstall goes to reinstallArm for non-safe apps; every other outcome
            // restores through handleWithNoBackUp.
            ActionManager.checkReinstall(context, uid, handlePkg, new ActionManager.ReinstallCallback() {
                @Override
                public void onResult(boolean reinstall) {
                    if (reinstall) {
                        if (appInfo.getSafe() == false) {
                            reinstallArm(pkgCopy, appInfo, appLayout, appIconView, appNameView, openDialog);
                        } else {
                            handleWithNoBackUp(pkgCopy, appInfo, appLayout, appIconView, appNameView, openDialog);
                        }
                    } else {
                        handleWithNoBackUp(pkgCopy, appInfo, appLayout, appIconView, appNameView, openDialog);
                    }
                }
            });
            return;
        } else {
            // With nothing to handle, non-safe SD imports whose inner apk exists are reinstalled
            // when the path differs or the apk is older, and safe imports with an owner version
            // above 500 go through launchOrCallback.
            if (appInfo.isImportFromSdCard()) {
                String innerApkPath = ActionManager.getInnerApkPath(context, appInfo.getAppPackageName());
                File file = new File(innerApkPath);
                if (appInfo.getSafe() == false) {
                    if (file.exists()) {
                        String appPath = appInfo.getPath();
                        LogUtil.debug("CustomGridView", "onHandle: " + appPath + ", "
                                + innerApkPath);
                        // reinstall when the installed copy differs from the inner apk or is older
                        if (!TextUtils.equals(appPath, innerApkPath)
                                || AppHelper
                                .getApkVersionCode(context, appInfo.getPath()) < ActionManager
                                .getInstalledVersion(context, appInfo.getAppPackageName())) {
                            reinstallArm(appInfo.getAppPackageName(), appInfo, appLayout,
                                    appIconView, appNameView, openDialog);
                            return;
                        }
                    }
                } else if (appInfo.getSafe() && AppHelper.getVersionCode(context, appInfo.getBelongFfhPkg()) > 500) {
                    launchOrCallback(appInfo, appLayout, appIconView, appNameView, openDialog);
                    return;
                }
            }
        }

        // Every case not sent elsewhere opens the app directly.
        openAppOrLock(appInfo, appLayout, appIconView, appNameView, openDialog);
    }

    /**
     * Prepares Action and restores the app from its download record, carrying the item's uid and
     * package; a restored non-safe app with an inner apk is reinstalled, and otherwise
     * launchOrCallback runs.
     */
    private void handleWithNoBackUp(final String pkg, final GaltenorAppInfo appInfo, final View appLayout,
            final ImageView appIconView, final TextView appNameView, final boolean openDialog) {
        ActionManager.getInstance().prepare(context, new ActionManager.PackageActionCallback() {

            @Override
            public void onSuccess() {
                LogUtil.debug("CustomGridView", "handleWithNoBackUp afterCheckImportLogin onSuccess: ");
                AppRecord appRecord = ActionManager.getDownloadBean(context, pkg);
                if (appRecord != null) {
                    String innerApkPath = ActionManager.getInnerApkPath(context, pkg);
                    final File file = new File(innerApkPath);
                    appRecord.setUid(appInfo.getUid());
                    appRecord.setPackageName(appInfo.getAppPackageName());

                    ActionManager.RestoreCallback callback = new ActionManager.RestoreCallback() {
                        @Override
                        public void onSuccess() {
                            if (file.exists() && appInfo.getSafe() == false) {
                                reinstallArm(pkg, appInfo, appLayout, appIconView, appNameView, openDialog);
                            } else {
                                LogUtil.debug("CustomGridView", "onSuccess: " + appInfo.getSafe() + ", " + fragment);
                                launchOrCallback(appInfo, appLayout, appIconView, appNameView, openDialog);
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // Restore failure still opens dual-space apps and forced packages
                            // without safe mode; others only get the wait toast.
                            if (ActionManager.isInDualSpace(context, appInfo.getAppPackageName(), appInfo.getUid())
                                    || (CompatPackages.FORCE_PACKAGES.contains(appInfo.getAppPackageName())
                                    && !ActionManager.isSafeEnabled(context, appInfo.getAppPackageName()))) {
                                openAppOrLock(appInfo, appLayout, appIconView, appNameView, openDialog);
                            } else {
                                ToastUtil.show(context, context.getResources().getString(
                                        AppResources.StringRes.we_handing_wait));
                            }

                        }
                    };

                    ActionManager.restore(context, appRecord, appInfo, callback);
                } else {
                    // Same fallback when no download record exists.
                    if (ActionManager.isInDualSpace(context, appInfo.getAppPackageName(), appInfo.getUid())
                            || (CompatPackages.FORCE_PACKAGES.contains(appInfo.getAppPackageName())
                            && !ActionManager.isSafeEnabled(context, appInfo.getAppPackageName()))) {
                        openAppOrLock(appInfo, appLayout, appIconView, appNameView, openDialog);
                    } else {
                        ToastUtil.show(context, context.getResources().getString(
                                AppResources.StringRes.we_handing_wait));
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.debug("CustomGridView", "handleWithNoBackUp onFailed: " + msg);
                // Same fallback when Action preparation fails.
                if (ActionManager.isInDualSpace(context, appInfo.getAppPackageName(), appInfo.getUid())
                        || (CompatPackages.FORCE_PACKAGES.contains(appInfo.getAppPackageName())
                        && !ActionManager.isSafeEnabled(context, appInfo.getAppPackageName()))) {
                    openAppOrLock(appInfo, appLayout, appIconView, appNameView, openDialog);
                } else {
                    ToastUtil.show(context, context.getResources().getString(
                            AppResources.StringRes.we_handing_wait));
                }
            }
        });
    }

    /**
     * Launch flow after the update prompt. An Action interception ends it; safe apps ask their
     * owner app for the install path, and other apps run the update check, the install handler and
     * AppLaunchChecker before opening.
     */
    private void handleLaunchFlow(final GaltenorAppInfo appInfo, final View appLayout,
            final ImageView appIconView, final TextView appNameView,
            final boolean openDialog) {
        if (ActionManager.getInstance().interceptLaunch(context, appInfo)) {
            return;
        }
        if (appInfo.getSafe() && this.fragment != null) {
            this.fragment.getInfoFromMulti(new MainFragment.BundleCallback() {
                @Override
                public void onResult(final Bundle newBundle, final String pkg) {
                    LogUtil.debug("CustomGridView", "callResult: " + newBundle + ", " + pkg);
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Bundle keys are "<pkg>_<uid>_sourceDir" and
                            // "<pkg>_<uid>_sourceDir_exits", so "a.b" with uid 2 reads
                            // "a.b_2_sourceDir"; a missing, absent or foreign source dir stops the
                            // app and shows the launch animation first.
                            if (newBundle != null) {
                                String sourceDir = newBundle
                                        .getString(appInfo.getAppPackageName() + "_"
                                                + appInfo.getUid() + "_sourceDir");
                                boolean exist = newBundle
                                        .getBoolean(appInfo.getAppPackageName() + "_"
                                                + appInfo.getUid() + "_sourceDir_exits");
                                LogUtil.debug("CustomGridView",
                                        "callResult: sourceDir = " + sourceDir + ", "
                                                + exist);
                                if (sourceDir == null || !exist
                                        || !sourceDir.contains(ActionManager.getAppDir(context, appInfo.getAppPackageName()))) {
                                    PlatSdk.getInstance()
                                            .stopApp(context, appInfo.getAppPackageName(),
                                                    appInfo.getUid());
                                    launchWithAnimation(appInfo, appLayout,
                                            appIconView, appNameView.getText().toString());
                                }
                            } else {
                                PlatSdk.getInstance()
                                        .stopApp(context, appInfo.getAppPackageName(),
                                                appInfo.getUid());
                                launchWithAnimation(appInfo, appLayout,
                                        appIconView, appNameView.getText().toString());
                            }

                            // openAppOrLock runs in every case, after the optional stop above.
                            openAppOrLock(appInfo, appLayout, appIconView,
                                    appNameView, openDialog);
                        }
                    });
                }
            },
                    "type_get_app_install_path",
                    appInfo.getBelongFfhPkg(),
                    appInfo.getAppPackageName(),
                    appInfo.getUid());
        } else {
            InnerApkUpdateUtil
                    .checkNeedUpdate(context, appInfo, new InnerApkUpdateUtil.ResultCallback() {
                        @Override
                        public void onResult(int result) {
                            LogUtil.debug("CustomGridView",
                                    "afterCheckImportLogin onResult: " + result);
                            AppInstallUtil.handleAppInstall(
                                    context,
                                    appInfo.getAppPackageName(),
                                    appInfo.getUid(),
                                    new AppInstallUtil.ResultWithDataCallback() {
                                        @Override
                                        public void onResult(int result2) {
                                            LogUtil.debug("CustomGridView",
                                                    "handleUI: flag = " + result2);
                                        }

                                        @Override
                                        public void onResultWithData(int result2, String path) {
                                            LogUtil.debug("CustomGridView",
                                                    "handleUIWithPkg: " + result2 + ", " + path);
                                            // Only result 1001 shows the install dialog for the
                                            // returned path.
                                            if (result2 == 1001) {
                                                AppInstallUtil.showInstallDialog(context, 0, path);
                                            }
                                        }
                                    },
                                    new AppInstallUtil.InstallDoneListener() {
                                        @Override
                                        public void onDone() {
                                            LogUtil.debug("CustomGridView", "handleLaunch: ");
                                            // When interceptLaunch returns true it takes over
                                            // and opens the app later through onContinue.
                                            // Otherwise the app is opened at once.
                                            if (AppLaunchChecker.interceptLaunch(context, appInfo,
                                                    new AppLaunchChecker.LaunchCallback() {
                                                        @Override
                                                        public void onContinue() {
                                                            openAppOrLock(appInfo, appLayout, appIconView,
                                                                    appNameView, openDialog);
                                                        }
                                                    })) {
                                                return;
                                            }

                                            openAppOrLock(appInfo, appLayout, appIconView,
                                                    appNameView, openDialog);
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * 从备份文件里面复制安装包到分身应用
     */
    private void reinstallArm(final String pkg, final GaltenorAppInfo appInfo, final View appLayout,
            final ImageView appIconView, final TextView appNameView, final boolean openDialog) {
        // Runs on a background thread because it compares packages and may reinstall from the
        // inner apk.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                PackageInfo packageInfo = AppInfoCache.getInstance().getPackageInfo(appInfo.getUid(), pkg, 0);

                String innerApkPath = ActionManager.getInnerApkPath(context, pkg);
                boolean innerZip = AppHelper.isZipPath(context, innerApkPath);
                boolean isZip = false;
                // Both paths must be of the same zip kind, a plain apk must sit at exactly the
                // inner path, and a zip-kind inner path must contain the installed source dir;
                // then the app is opened as it is.
                if (packageInfo != null) {
                    isZip = AppHelper.isZipPath(context, packageInfo.applicationInfo.sourceDir);
                }
                LogUtil.debug("CustomGridView",
                        "reInstallArm onSuccess: packageInfo = " + ((packageInfo == null || packageInfo.applicationInfo == null) ? "" : packageInfo.applicationInfo.sourceDir) + ", innerApkPath = "
                                + innerApkPath);
                // installed copy already matches the inner apk
                if (packageInfo != null && innerZip == isZip
                        && (innerZip || TextUtils.equals(packageInfo.applicationInfo.sourceDir, innerApkPath))
                        && (!innerZip || innerApkPath.contains(packageInfo.applicationInfo.sourceDir))) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openAppOrLock(appInfo, appLayout, appIconView, appNameView, openDialog);
                        }
                    });
                } else {
                    // Otherwise the app is stopped and the animation with repair view is shown
                    // before reinstalling.
                    PlatSdk.getInstance().stopApp(context, appInfo.getAppPackageName(), appInfo.getUid());
                    launchAppAnimation(appInfo, appLayout, appIconView,
                            appNameView.getText().toString(), true, pkg);
                    // Apps added as icon only, flagged under "add_path_only_icon_<uid>_<pkg>" in
                    // prefs "statistic", are removed before the reinstall.
                    if (PrefsHelper.getBoolean(context, "statistic", "add_path_only_icon_" + appInfo.getUid() + "_" + pkg, false)) {
                        PlatSdk.getInstance().removeApp(pkg);
                    }
                    //重新安装
                    boolean ret = PlatSdk.getInstance().makeAppCacheWithInstall(context, innerApkPath, true, appInfo.getUid(), false);
                    LogUtil.debug("CustomGridView", "run: ret = " + ret);
                    // When makeAppCacheWithInstall returns false no further step is taken here.
                    if (ret) {
                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.init(context);
                        // The stored record and the in-memory item both point at the inner apk
                        // path afterwards, so later launches use it.
                        if (versionManager.needUpdate(pkg, -1, 0, appInfo.getUid())) {
                            Map<String, String> values = new HashMap<String, String>();
                            //更新数据库
                            values.put("savepath", innerApkPath);
                            values.put("dstatus", String.valueOf(1));
                            values.put("importFromSdCard", String.valueOf(true));
                            LogUtil.debug("CustomGridView", "run: savePath = " + innerApkPath + ", " + true);
                            versionManager.updateAppInfo("", pkg, values, versionManager.getAppListFile(appInfo.getUid()));
                            //内存中的替换
                            appInfo.setPath(innerApkPath);
                        }
                        // Opening is posted back to the main looper from the background thread.
                        mDownHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                openAppOrLock(appInfo, appLayout, appIconView, appNameView, openDialog);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same owner-app path check as handleLaunchFlow's safe branch, but it also requires safe mode
     * enabled for the package; all other apps open directly.
     */
    private void launchOrCallback(final GaltenorAppInfo appInfo, final View appLayout,
            final ImageView appIconView, final TextView appNameView,
            final boolean openDialog) {
        if (appInfo.getSafe() && this.fragment != null
                && ActionManager.isSafeEnabled(context, appInfo.getAppPackageName())) {
            this.fragment.getInfoFromMulti(new MainFragment.BundleCallback() {
                @Override
                public void onResult(final Bundle newBundle, final String pkg) {
                    LogUtil.debug("CustomGridView", "callResult: " + newBundle + ", " + pkg);
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (newBundle != null) {
                                String sourceDir = newBundle
                                        .getString(appInfo.getAppPackageName() + "_"
                                                + appInfo.getUid() + "_sourceDir");
                                boolean exist = newBundle
                                        .getBoolean(appInfo.getAppPackageName() + "_"
                                                + appInfo.getUid() + "_sourceDir_exits");
                                LogUtil.debug("CustomGridView",
                                        "callResult: sourceDir = " + sourceDir + ", "
                                                + exist);
                                if (sourceDir == null || !exist
                                        || !sourceDir.contains(ActionManager.getAppDir(context, appInfo.getAppPackageName()))) {
                                    PlatSdk.getInstance()
                                            .stopApp(context, appInfo.getAppPackageName(),
                                                    appInfo.getUid());
                                    launchWithAnimation(appInfo, appLayout,
                                            appIconView, appNameView.getText().toString());
                                }
                            } else {
                                PlatSdk.getInstance()
                                        .stopApp(context, appInfo.getAppPackageName(),
                                                appInfo.getUid());
                                launchWithAnimation(appInfo, appLayout,
                                        appIconView, appNameView.getText().toString());
                            }

                            openAppOrLock(appInfo, appLayout, appIconView,
                                    appNameView, openDialog);
                        }
                    });
                }
            },
                    "type_get_app_install_path",
                    appInfo.getBelongFfhPkg(),
                    appInfo.getAppPackageName(),
                    appInfo.getUid());
        } else {
            openAppOrLock(appInfo, appLayout, appIconView, appNameView, openDialog);
        }
    }

    /**
     * Runs once per flag: the flag is cleared first, then MultiAppManager's tag is attached to the
     * child at index getCount() - 1 and shown; when that child does not exist the request is
     * dropped.
     */
    private void refreshTagImages() {
        if (tagRefreshPending) {
            tagRefreshPending = false;
            MultiAppManager tagManager = MultiAppManager.getInstance();
            View appLayout = getChildAt(getCount() - 1);
            if (appLayout == null) {
                return;
            }
            ViewHolder holder = (ViewHolder) appLayout.getTag();
            ImageView appIconView = holder.iconView;
            ImageView tag = holder.hintPoint;
            ImageView frontIcon = holder.frontIcon;
            if (appIconView != null && tag != null && frontIcon != null) {
                tagManager.attach(context, holder.rootLayout, tag, frontIcon);
                tagManager.show(context);
            }
        }
    }

    /**
     * A locked app opens the "show_lock_app" screen, limited to this package, with launch data;
     * ralArm64 there is openDialog and isArm64 together, since openDialog carries the tap's 64-bit
     * flag.
     */
    private void openAppOrLock(final GaltenorAppInfo appInfo, final View appLayout,
            final ImageView appIconView, final TextView appNameView, boolean openDialog) {
        boolean locked = AppInstallChecker.getInstance().isLocked(context, appInfo);
        if (locked) {
            Intent intent = new Intent("show_lock_app");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                intent.setPackage(context.getPackageName());
            }
            Bundle bundle = new Bundle();
            bundle.putString("path", appInfo.getPath());
            bundle.putString("packageName", appInfo.getAppPackageName());
            bundle.putString("iconPath", appInfo.getIconPath());
            bundle.putInt("uid", appInfo.getUid());
            bundle.putBoolean("arm64", appInfo.isArm64());
            bundle.putBoolean("ralArm64", openDialog && appInfo.isArm64());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            boolean speedModeOn = sharedPreferences.getBoolean("speed_mode_on", false);
            boolean neverRemind = sharedPreferences.getBoolean(appInfo.getAppPackageName() + "_never_remind", false);
            // When the flag is false, speed mode is on, "<pkg>_never_remind" is false and the app
            // supports it, the launch animation is closed and the speed-mode prompt shown; its
            // callback then launches on the launch thread.
            if (!openDialog && speedModeOn && !neverRemind && AppHelper.supportsSpeedMode(context, appInfo)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                        MultiAppManager.getInstance().dismiss();
                        SpeedModeUtil speedMode = new SpeedModeUtil();
                        speedMode.setContext(context);
                        speedMode.showEnableDialog(appInfo.getAppPackageName(), appInfo.getUid(), new SpeedModeUtil.SpeedModeCallback() {
                            @Override
                            public void onSpeedModeChanged(int result) {
                                ThreadUtil.runOnLaunchThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchWithAnimation(appInfo, appLayout, appIconView, appNameView.getText().toString());
                                        startApp(appInfo);
                                    }
                                });
                            }
                        });
                    }
                });
                return;
            }
            // Default route: launch animation and startApp on the launch thread.
            ThreadUtil.runOnLaunchThread(new Runnable() {
                @Override
                public void run() {
                    launchWithAnimation(appInfo, appLayout, appIconView, appNameView.getText().toString());
                    startApp(appInfo);
                }
            });
        }
    }

    public void setFragment(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Drag handling applies only when AppFlags.currentUid matches this grid's uid field; otherwise
     * events pass through unchanged. The down event is consumed here and is not passed to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (AppFlags.currentUid != uid) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollView != null) {
                    AppFlags.isTouching = true;
                }
                prepareTouch();
                // Records the down position, the pressed cell and its size, queues the long press
                // and builds the drag snapshot.
                touching = true;
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();

                downOffsetX = getTouchRawX(ev);
                downOffsetY = getTouchRawY(ev);
                mStartRawY = downOffsetY;

                mDownPosition = pointToPosition(mDownX, mDownY);
                logMsg("create bitmap " + isValidPosition(mDownPosition));
                // A down outside any valid cell is consumed without starting a press.
                if (mDownPosition == AdapterView.INVALID_POSITION || !isValidPosition(mDownPosition)) {
                    return true;
                }

                mDragView = getChildAt(mDownPosition - getFirstVisiblePosition());
                if (mDragView == null) {
                    return true;
                }
                // Only one long-press runnable is queued at a time.
                mDownHandler.removeCallbacks(mLongRunnable);
                mDownHandler.postDelayed(mLongRunnable, longPressDelay);

                mDragWidth = mDragView.getRight() - mDragView.getLeft();
                mDragHeight = mDragView.getBottom() - mDragView.getTop();

                // Finger offset inside the cell, so the floating image keeps the same grip point.
                mTouchOffsetY = mDownY - mDragView.getTop();
                mTouchOffsetX = mDownX - mDragView.getLeft();

                if (scrollView != null) {
                    // Auto-scroll borders are set only when a scroll view was found.
                    mDownScrollBorder = screenHeight * 3 / 4;
                    mUpScrollBorder = screenHeight / 4;
                }
                ViewGroup appLayout = (ViewGroup) mDragView;
                int rootId = AppResources.IdRes.root_relative;
                if (rootId > 0) {
                    View relativeView = appLayout.findViewById(rootId);
                    // The snapshot is copied with createBitmap before the drawing cache is
                    // disabled, which frees that cache.
                    relativeView.destroyDrawingCache();
                    relativeView.setDrawingCacheEnabled(true);
                    relativeView.buildDrawingCache();
                    mDragBitmap = Bitmap.createBitmap(relativeView.getDrawingCache());
                    relativeView.setDrawingCacheEnabled(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrollView != null) {
                    AppFlags.isTouching = false;
                }
                // Release cancels both queued runnables before onTouchEvent ends a running drag.
                touching = false;
                mDownHandler.removeCallbacks(mLongRunnable);
                mDownHandler.removeCallbacks(mAutoScrollRunnable);
                return onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (mDragView == null) {
                    return true;
                }
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // Leaving the pressed cell before the long press fires cancels it.
                if (!isPointInView(mDragView, moveX, moveY) && touching) {
                    mDownHandler.removeCallbacks(mLongRunnable);
                    touching = false;
                }
                return onTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }

        return true;

    }

    /**
     * Looks the scroll view up in the Activity once it is needed, so the context must be an
     * Activity; screenWidth then takes the scroll view's width, which is 0 before layout.
     */
    private void initScrollView() {
        if (scrollView == null) {
            int mainScrollId = AppResources.IdRes.main_scroller;
            if (mainScrollId > 0) {
                scrollView = (MainScrollView) ((Activity) context).findViewById(mainScrollId);
                screenWidth = scrollView.getWidth();
            }
        }
    }

    private Paint dividerPaint;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure at full content height
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        // Called on every measure, and keeps looking until the scroll view is found.
        initScrollView();
    }

    /**
     * Takes over touches only while a drag with a floating image is running; otherwise the base
     * class handles them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrag && mDragImageView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    logMsg("ACTION_UP........" + mDragView);
                    if (mDragView == null) {
                        return true;
                    }
                    endDrag();
                    mDrag = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDragView == null) {
                        return true;
                    }
                    // A current uid of -1 cancels the drag at once.
                    if (AppFlags.currentUid == -1) {
                        mDownHandler.removeCallbacks(mLongRunnable);
                        mDownHandler.removeCallbacks(mAutoScrollRunnable);
                        endDrag();
                        return true;
                    }
                    moveX = (int) event.getX();
                    moveY = (int) event.getY();

                    moveOffsetX = getTouchRawX(event);
                    moveOffsetY = getTouchRawY(event);
                    // Moves of 2 px or less are ignored; the direction comes from raw Y against
                    // the start, so a start at 800 and a current 850 gives 1.
                    if (Math.abs(moveX - mDownX) > 2 || Math.abs(moveY - mDownY) > 2) {
                        if (moveOffsetY - mStartRawY > 0) {
                            mScrollDirection = 1;
                        } else {
                            mScrollDirection = -1;
                        }
                        updateDragPosition();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置水平分隔线的颜色
     *
     * @param color
     */
    public void setSpliteLineColor(int color) {
        // Takes effect on the next draw, when dispatchDraw sets the paint color.
        dividerColor = color;
    }

    private View mDragView = null;

    /**
     * Ends the drag: restores the target cell, removes the floating image and persists the move
     * from the start slot to mTempPosition for this uid when the two differ and the slot is valid.
     */
    private void endDrag() {
        View targetView = getChildAt(mTempPosition - this.getFirstVisiblePosition());
        if (targetView != null) {
            targetView.setVisibility(View.VISIBLE);
            targetView.setAlpha(1.0f);
            isReady = true;
        }
        removeDragImage();
        logMsg("tempPosition " + mTempPosition + " mDragPosition " + mDragPosition + "  mFirstPosition " + firstPosition + " uid: " + uid);
        if (mTempPosition != firstPosition && mTempPosition != AdapterView.INVALID_POSITION
                && isValidPosition(mTempPosition)) {
            int fromIndex = firstPosition;
            int toIndex = mTempPosition;
            InitialData.getInstance(context).moveApp(fromIndex, toIndex, uid);
        }
        // Clearing the dragged view makes later moves return early until the next down.
        mDragView = null;
    }

    /**
     * Shows the must-update dialog; the left button stores "has_pop_safe", sends event 134 and
     * launches, and the right opens the owner package's ".action.fake.device" screen.
     */
    final void showMustUpdateDialog(final GaltenorAppInfo appInfo, final View appLayout,
            final ImageView appIconView, final TextView appNameView,
            final boolean openDialog) {
        ViewGroup dialog_update_must_ly = (ViewGroup) NotchHelper.inflateLayout(context,
                "dialog_must_update_ly");
        if (dialog_update_must_ly == null) {
            return;
        }

        DialogUtil.bindMustUpdateView(context, dialog_update_must_ly, appInfo);

        String desc1 = NotchHelper.getString(context, "enable_now");
        String desc2 = NotchHelper.getString(context, "pause_use");
        Dialog dialog = DialogUtil.createDialog(
                    context, dialog_update_must_ly, false, desc2, desc1,
                    new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            EventTracker.getInstance()
                                    .newEvent()
                                    .setFlag(134, true)
                                    .setId(2)
                                    .build()
                                    .send(context);
                            launchWithChecks(appInfo, appLayout, appIconView, appNameView, openDialog);
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            String multiPkg = appInfo.getBelongFfhPkg();
                            if (TextUtils.isEmpty(multiPkg)) {
                                // Without an owner package the stored extension package is used
                                // for the action name.
                                multiPkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
                            }
                            try {
                                Intent intent = new Intent(multiPkg + ".action.fake.device");
                                intent.putExtra("appPkg", appInfo.getAppPackageName());
                                intent.putExtra("uid", appInfo.getUid());
                                intent.putExtra("from", "main_jar");
                                context.startActivity(intent);
                            } catch (Throwable throwable) {
                                LogUtil.debug("CustomGridView", "toFakeDevice: has exception");
                            }
                        }
                    });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (dialog == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * First clears the app's cache, then checks server update info; a newer, unchecked version
     * with the prompt allowed shows the update prompt, and the launch continues only when it is
     * refused.
     */
    public void launchWithChecks(final GaltenorAppInfo appInfo, final View appLayout, final ImageView appIconView,
            final TextView appNameView, final boolean openDialog) {
        AppCacheCleaner.clean(context.getApplicationContext(), appInfo, false);
        UpdateInfo upl = ApkUpdateChecker.getInstance(context).getServerConfig();
        LogUtil.debug("CustomGridView", "queueIdle: upl = " + upl);
        final ApkUpdateChecker instance = ApkUpdateChecker.getInstance(context);
        if (upl != null && instance.shouldShowDialog(context) && !TextUtils.isEmpty(upl.getVersionName())
                && instance.isNewerVersion(upl.getVersionName()) && !instance.isVersionChecked(context, upl.getVersionName())) {
            instance.setListener(new ApkUpdateChecker.UpdateCallback() {
                @Override
                public void onAccept() {
                    // Accepting only shows a loading toast; the launch does not continue from this
                    // callback.
                    ToastUtil.showRes(context, AppResources.StringRes.dialog_loading);
                }

                @Override
                public void onRefuse() {
                    handleLaunchFlow(appInfo, appLayout, appIconView, appNameView, openDialog);
                }
            });
            // Shows the update prompt; the launch goes on when it is refused.
            instance.parseServerConfig(context, true);
            // The stored config is cleared right after the prompt, so the next tap skips it until
            // new server info arrives.
            instance.setServerConfig((UpdateInfo) null);
        } else {
            handleLaunchFlow(appInfo, appLayout, appIconView, appNameView, openDialog);
        }
    }

    /**
     * Returns true only when a showing popup was dismissed; an exception is logged and reported as
     * false.
     */
    public boolean dismissPopup() {
        if (popupMenu != null && popupMenu.isShowing()) {
            try {
                popupMenu.dismiss();
                return true;
            } catch (Exception e) {
                Log.e("CustomGridView", "dismissPopupMenu", e);
            }
            return false;
        }
        return false;

    }

    /**
     * After children are drawn, runs the pending scroll fix and tag refresh, computes the column
     * count and draws the divider lines. With three columns and seven cells: cells 2 and 5 get a
     * bottom line, cells 0, 1, 3 and 4 get right and bottom lines, and cell 6 in the short last
     * row gets only a right line.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (layoutFixPending) {
            adjustScrollForDrag();
            layoutFixPending = false;
        }

        if (tagRefreshPending) {
            refreshTagImages();
        }

        int count = getChildCount();
        if (count <= 0) {
            return;
        }
        View view = getChildAt(0);
        if (view == null) {
            return;
        }
        // Integer division, such as 1080 / 360 = 3; a zero result stops drawing to avoid dividing
        // by zero below.
        columnCount = getWidth() / view.getWidth();
        if (columnCount == 0) {
            return;
        }

        dividerPaint.setColor(dividerColor);

        // shrink the divider stroke step by step down to the minimum width
        if (strokeWidth > minStrokeWidth) {
            // Each draw above the minimum posts message 1 after 10 ms, whose invalidate causes the
            // next draw, until the width reaches the minimum and is snapped to it.
            mStrokeHandler.sendEmptyMessageDelayed(1, 10);
        } else {
            dividerPaint.setStrokeWidth(minStrokeWidth);
            strokeWidth = minStrokeWidth;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                if ((i + 1) % columnCount == 0) {
                    canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), dividerPaint);
                } else if ((i + 1) <= count - count % columnCount) {
                    canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), dividerPaint);
                    canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), dividerPaint);
                } else {
                    canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), dividerPaint);
                }
            }
        }
        // Draws vertical lines for the empty slots after the last cell, one cell width further
        // right each time; two empty slots give lines at the last cell's right edge and one width
        // beyond.
        if (count % columnCount != 0) {
            for (int j = 0; j < columnCount - count % columnCount; j++) {
                View lastView = getChildAt(count - 1);
                if (lastView != null) {
                    canvas.drawLine(lastView.getRight() + lastView.getWidth() * j, lastView.getTop(), lastView.getRight() + lastView.getWidth() * j, lastView.getBottom(), dividerPaint);
                }
            }
        }

    }

    /**
     * When the grandparent GridviewContainerLayout asks to scroll to the added position and two
     * thirds of the container extends below the screen, scrolls by the overflow plus 48 dp. For
     * top 1500, height 900 and a 2000 px screen, 600 + 1500 = 2100 exceeds 2000, so it scrolls 400
     * px plus 48 dp.
     */
    private void adjustScrollForDrag() {
        View gridContainer = (View) getParent();
        if (gridContainer == null) {
            return;
        }
        ViewParent parent = gridContainer.getParent();
        if (parent instanceof GridviewContainerLayout) {
            GridviewContainerLayout layout = (GridviewContainerLayout) parent;
            if (layout.isNeedScrollToAddPosition()) {
                if (scrollView != null) {
                    gridContainer.requestLayout();
                    int[] location = new int[2];
                    gridContainer.getLocationInWindow(location);
                    int top = location[1];
                    int scrollModelHeight = gridContainer.getHeight();

                    int valueNum = Integer.parseInt(DensityUtil.getScreenSize(context).split(",")[1]);

                    int effectValueTop = scrollModelHeight * 2 / 3 + top;
                    if (effectValueTop > valueNum) {
                        int dis = (top + scrollModelHeight - valueNum) + DensityUtil.dp2px(context, 48.0f);
                        scrollView.scrollBy(0, dis);
                        // The request is cleared only after scrolling; otherwise it stays set and
                        // is checked again the next time layoutFixPending is raised.
                        layout.setNeedScrollToAddPosition(false);
                    }
                }
            }
        }
    }
}
