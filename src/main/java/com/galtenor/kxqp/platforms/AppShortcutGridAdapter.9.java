package com.galtenor.kxqp.platforms;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.ResourceHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.repository.AppIconCache;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.AppInstallUtil;
import com.galtenor.appmanager.util.AppLaunchChecker;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.InnerApkUpdateUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.widget.ImageViewAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 首页分区游戏列表数据适配器
 *
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter  {
    public boolean isPrivate;
    protected Context mContext;
    Handler mHandler;
    private Dialog mNoticeDialog;
    private Runnable mRemoveAniRunnable;
    private List<GaltenorAppInfo> activityIconList;
    private SharedPreferences spOffLineAd;
    private Map<String, String> mAppNameMap;

    private class AddHolder {
        RelativeLayout root;
        ImageView icon;
        TextView title;
    }

    private class DownloadingHolder {
        RelativeLayout root;
        ImageView badge;
        ImageView icon;
        ImageView cornerIcon;
        ImageView badgeView;
        TextView nameText;
        CircleProgressView progressView;
        GifView gifView;
    }

    private class DataMoveHolder {
        RelativeLayout root;
        ImageView badge;
        ImageView icon;
        ImageView cornerIcon;
        ImageView deleteView;
        TextView label;
    }

    private class ActivityViewHolder {
        RelativeLayout root;
        ImageView badge;
        ImageView icon;
        ImageView badgeView;
        TextView nameText;
        int position;
    }

    private class AdIconHolder {
        LinearLayout container;
        RelativeLayout root;
        ImageView badge;
        ImageView overlayIcon;
        ImageView icon;
        TextView label;
        ImageView deleteView;
        ImageView arrowView;
        ImageView cornerIcon;
        ImageView arrowIcon;
        ImageView arrowIcon2;
        ImageView stateIcon;
        boolean selected;
    }

    public interface ActionCallback {
        void onAction();
    }

    class ProgressHolder {
        RelativeLayout root;
        ImageView badge;
        ImageView icon;
        ImageView advDownloadImage;
        ImageView cornerIcon;
        ImageView advHintImage;
        CircleProgressView progressView;
        TextView label;
        ImageView cornerView;
        GifView gifView;
        int position;

        private ProgressHolder() {}
    }

    private class GridItemHolder {
        RelativeLayout root;
        FrameLayout frame;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView moreIcon;
        TextView label;
        ImageView statusIcon;
        ImageView actionIcon;
    }

    /**
     * pkgName must not be null, since equals is called on it.
     */
    private boolean isClickedOffLineAd(String pkgName) {
        boolean result = false;
        String pkgNames = spOffLineAd.getString("offLineAdNames", null);
        if (pkgNames != null) {
            // The preference holds package names joined by ';'. A missing preference gives false,
            // and only an exact name match gives true.
            String[] tempArrays = pkgNames.split(";");
            if (tempArrays != null) {
                for (String name : tempArrays) {
                    if (pkgName.equals(name)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 点击图标动画
     *
     * @param repair 是否显示应用修复按钮
     */
    private void launchAnimationForApp(final GaltenorAppInfo info, final View v, final boolean single, final boolean repair, String uri) {
        LogUtil.debug("AppShortcutGridAdapter", "launchAnimationForApp: " + single + ", " + repair);
        LaunchWindowAnimation.getInstance().setAppInfo(info).setLaunchStatus(true).setFloatWindow(single).setIconHidden(isPrivate).setStartView(v).showAppAnimationDialog(mContext, false);
        // Any dismiss still pending from an earlier launch is dropped first, so an older timer
        // cannot close the animation of this launch early; only the latest runnable is ever
        // queued.
        mHandler.removeCallbacks(mRemoveAniRunnable);
        mRemoveAniRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("AppShortcutGridAdapter", "run: LaunchWindowAnimation disMissDialog: ");
                LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
            }
        };

        TimeUnit timeUnit = TimeUnit.SECONDS;
        long delay = 100;
        if (AppLaunchChecker.needsLongLaunchTimeout(info.getAppPackageName())) {
            timeUnit = TimeUnit.MINUTES;
            delay = 5;
        }
        // The dismiss delay is 100 seconds (100000 ms) by default, or 5 minutes (300000 ms) for
        // packages that AppLaunchChecker.needsLongLaunchTimeout marks as slow to start.
        mHandler.postDelayed(mRemoveAniRunnable, timeUnit.toMillis(delay));
        if (repair) {
            LaunchWindowAnimation.getInstance().showRepairView(mContext, info.getUid(), info.getAppPackageName(), uri);
        }
    }

    /**
     * 获取应用图标并与云图标混合成一张新图标
     *
     * @param appIcon  应用图标
     * @param cloudBmp 角标
     * @return 混合后的图标
     */
    private Bitmap mixedIconWithCorner(Bitmap appIcon, Bitmap cloudBmp) {
        //应用图标
        int systemIconSize = ResourceHelper.getResources(mContext).getDrawable(AppResources.DrawableRes2.icon).getIntrinsicWidth();//内置应用app图标宽高
        int defaultSize;
        // getLauncherLargeIconSize exists only from API 11, so older devices fall back to 72.
        if (Build.VERSION.SDK_INT > 10) {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context
                    .ACTIVITY_SERVICE);
            defaultSize = manager.getLauncherLargeIconSize();
        } else {
            defaultSize = 72;
        }
        int targetSize = defaultSize;
        //系统默认较小，第三方游戏图标较大，适应系统大小
        if (systemIconSize > defaultSize && appIcon.getWidth() != defaultSize) {
            // The target is the smaller of the built-in icon width and the app icon width, minus
            // 10. For example, a built-in icon of 144, a launcher size of 96 and an app icon of
            // 192 give 134, and a 144x144 output.
            targetSize = (systemIconSize > appIcon.getWidth() ? appIcon.getWidth() : systemIconSize) - 10;
        }
        // The extra 10 px is the 5 px margin on each side used by sRect. The icon width must be
        // more than 10 when this branch runs, or the size here drops to zero or below and
        // createBitmap throws.
        Bitmap rootBitmap = Bitmap.createBitmap(targetSize + 10, targetSize + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rootBitmap);

        Rect sRect = new Rect(5, 5, rootBitmap.getWidth() - 5, rootBitmap.getHeight() - 5);
        Rect stRect = new Rect(0, 0, rootBitmap.getWidth(), rootBitmap.getHeight());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        double ratio = 2.4;
        // With a 144 px bitmap, (int)(144 / 2.4) is 60. A target of 134 then gives a badge rect of
        // 134*5/18 = 37 px and an offset of (134 - 120) / 2 = 7 px.
        int spaceXY = (int) (rootBitmap.getWidth() / ratio);
        Rect stRect2 = new Rect(0, 0, cloudBmp.getWidth(), cloudBmp.getHeight());
        Rect sRect2 = new Rect(0, 0, targetSize * 5 / 18, targetSize * 5 / 18);

        Bitmap result = Bitmap.createBitmap(targetSize + 10, targetSize + 10, Bitmap.Config.ARGB_8888);
        // From here on the canvas draws into result, not rootBitmap, so the three drawBitmap calls
        // below all land on result.
        canvas.setBitmap(result);

        int myspaceXY = (targetSize - 2 * spaceXY) / 2;

        canvas.drawBitmap(appIcon, stRect, sRect, paint);
        canvas.drawBitmap(cloudBmp, stRect2, sRect2, paint);
        canvas.drawBitmap(rootBitmap, myspaceXY, myspaceXY, paint);

        // rootBitmap is recycled after its last draw; result is a fresh bitmap handed to the
        // caller.
        rootBitmap.recycle();
        return result;
    }

    /**
     * 原始启动方式
     * @param v     启动入口点击的view
     * @param info  应用信息
     * @param index 入口点击的view在组中的位置
     */
    private void originalStart(final View v, final GaltenorAppInfo info, final int index) {
        // Without a context nothing can be launched, so the click is ignored.
        if (mContext == null) {
            return;
        }
        //action优先于启动逻辑
        final Context context = mContext;
        // A handled action replaces the launch completely; nothing from the update, install or
        // launch chain runs.
        if (ActionManager.getInstance().handleAction(context, info)) {
            return;
        }

        // Steps run in a fixed order: update check, then install handling, then launch
        // interception, and only then the start.
        InnerApkUpdateUtil.checkNeedUpdate(mContext, info, new InnerApkUpdateUtil.ResultCallback() {
            @Override
            public void onResult(int update) {
                LogUtil.debug("AppShortcutGridAdapter", "afterCheckImportLogin onResult: " + update);
                AppInstallUtil.handleAppInstall(mContext, info.getAppPackageName(), info.getUid(),
                        new AppInstallUtil.ResultWithDataCallback() {
                            @Override
                            public void onResult(int flag) {
                                LogUtil.debug("AppShortcutGridAdapter", "handleUI: flag = " + flag);
                            }

                            @Override
                            public void onResultWithData(int flag, String data) {
                                LogUtil.debug("AppShortcutGridAdapter", "handleUIWithPkg: " + flag + ", " + data);
                                // Only flag 1001 shows the install dialog, passing data with a
                                // from value of 0; every other flag is only logged.
                                if (flag == 1001) {
                                    //显示安装提示框
                                    int from = 0;
                                    AppInstallUtil.showInstallDialog(mContext, from, data);
                                }
                            }
                        }, new AppInstallUtil.InstallDoneListener() {
                            @Override
                            public void onDone() {
                                LogUtil.debug("AppShortcutGridAdapter", "handleLaunch: ");
                                // interceptLaunch returning true means the checker has taken over
                                // and will call onContinue itself, so the direct start is skipped
                                // and startApplication runs once on either path.
                                if (AppLaunchChecker.interceptLaunch(mContext, info, new AppLaunchChecker.LaunchCallback() {
                                    @Override
                                    public void onContinue() {
                                        startApplication(info, v, index);
                                    }
                                })) {

                                    return;
                                }
                                startApplication(info, v, index);
                            }
                        });

            }

        });
    }

    private void preHandleWx(GaltenorAppInfo item) {
        try {
            // Any exception from the pre-handling is logged here and never reaches the caller.
            asyncPreHandleWx(item);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppShortcutGridAdapter", "asyncPreHandleWx = " + e.getMessage());
        }
    }

    private void refreshItemCounts(final BitmapDrawable bitmapDrawable, final ImageView bt_counts, final GaltenorAppInfo info) {
        ThreadUtil.executeInBackground(new Runnable() {
            @Override
            public void run() {
                //角标
                if (bt_counts != null) {
                    // The badge bitmap is built off the main thread, and only the view changes are
                    // posted to mHandler. A count of zero or less hides the badge, and a null view
                    // does nothing.
                    if (info.count > 0) {
                        Bitmap result = AppHelper.drawCountBadge(AppHelper.createIconBitmap(mContext, bitmapDrawable, info.getAppPackageName(), info.getUid()), info.count, mContext);
                        final BitmapDrawable bd_bt_counts = new BitmapDrawable(result);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // setBackground exists only from API 16; older versions use
                                // setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    bt_counts.setBackground(bd_bt_counts);
                                } else {
                                    bt_counts.setBackgroundDrawable(bd_bt_counts);
                                }
                                bt_counts.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bt_counts.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
    }

    private void setAppIcon(final ImageView iconView, final String appPackageName, final GameInfo info) {
        ThreadUtil.executeInBackground(new Runnable() {
            public void run() {
                final Bitmap bitmap;
                AppIconCache iconCache = AppIconCache.getInstance(mContext);
                // The cache key is info.getIconPath(), not the file path built below. A decoded
                // icon is stored under that key, so the next call for the same item is served from
                // the cache.
                bitmap = iconCache.get(info.getIconPath());
                if (null == bitmap) {
                    // The bundled icon under the root path's game_res/3rd/icon/<package>.png wins
                    // over the APK icon. A missing file or a failed decode falls back to the APK.
                    String iconPath = VersionManager.getInstance().getRootPath() + "game_res/3rd/icon/" + appPackageName + ".png";
                    File file = new File(iconPath);
                    boolean exists = file.exists();
                    LogUtil.debug("AppShortcutGridAdapter", "run: iconPath = " + iconPath + ", exists = " + exists);
                    Bitmap bm_icon =  exists ? BitmapFactory.decodeFile(iconPath)
                            : AppHelper.loadApkIcon(mContext, appPackageName);

                    if (bm_icon == null) {
                        bm_icon = AppHelper.loadApkIcon(mContext, appPackageName);
                    }

                    if (bm_icon != null) {
                        final Drawable iconDrawable = new BitmapDrawable(bm_icon);
                        info.iconDrawable = iconDrawable;
                        AppIconCache.getInstance(mContext).put(info.getIconPath(), bm_icon);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                iconView.setBackgroundDrawable(iconDrawable);
                            }
                        });
                    } else {
                        Log.e("AppShortcutGridAdapter", "run: bitmap is null");
                    }
                } else {
                    final Drawable iconDrawable = new BitmapDrawable(bitmap);
                    info.iconDrawable = iconDrawable;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            iconView.setBackgroundDrawable(iconDrawable);
                        }
                    });
                }
            }
        });
    }

    private void setAppName(final TextView nameText, final String appPackageName) {
        // mAppNameMap keeps the raw label only. The rename prefix or click-add text is applied
        // each time it is shown, so cached and freshly loaded names look the same.
        String appName = mAppNameMap.get(appPackageName);
        if (TextUtils.isEmpty(appName)) {
            ThreadUtil.executeInBackground(new Runnable() {
                @Override
                public void run() {
                    PackageManager packageManager = mContext.getPackageManager();
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = packageManager.getApplicationInfo(appPackageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Log.e("AppShortcutGridAdapter", "AppShortcutGridAdapter/getRecomView run:" + e.toString());
                    }
                    // A package that is not installed leaves the text view as it was; nothing is
                    // cached for it, so the lookup is tried again on the next bind.
                    if (null == appInfo) {
                        LogUtil.debug("AppShortcutGridAdapter", "appInfo is NULL");
                        return;
                    }
                    final String label = appInfo.loadLabel(packageManager).toString();
                    mAppNameMap.put(appPackageName, label);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (label != null) {
                                // The rename prefix takes precedence over the click-add text; the
                                // plain label shows only when neither is enabled.
                                if (AppHelper.isRecommendRename(mContext)) {
                                    int recommend_rename = AppResources.StringRes.recommend_rename;
                                    if (mContext == null) {
                                        return;
                                    }
                                    String nameStr = mContext.getString(recommend_rename) + label;
                                    nameText.setText(nameStr);

                                } else if (AppHelper.isRecommendClickAdd(mContext)) {
                                    int recommend_click_add = AppResources.StringRes.recommend_click_add;
                                    nameText.setText(mContext.getString(recommend_click_add));
                                } else {
                                    nameText.setText(label);
                                }

                            } else {
                                nameText.setText("");
                            }
                        }
                    });
                }
            });
        } else {
            if (AppHelper.isRecommendRename(mContext)) {
                int recommend_rename = AppResources.StringRes.recommend_rename;
                if (mContext == null) {
                    nameText.setText(appName);
                } else {
                    String nameStr = mContext.getString(recommend_rename) + appName;
                    nameText.setText(nameStr);
                }
            } else if (AppHelper.isRecommendClickAdd(mContext)) {
                int recommend_click_add = AppResources.StringRes.recommend_click_add;
                nameText.setText(mContext.getString(recommend_click_add));
            } else {
                nameText.setText(appName);
            }
        }
    }

    /**
     * 点击应用图标时，写入点击时间sp记录
     * @param appPackage 应用包名
     */
    private void setReplaceIcon(String appPackage) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
            // One timestamp per package, keyed "last_icon_click_time_<package>" in the
            // adSwitcherTime preferences. apply() writes in the background, and a later click
            // overwrites the earlier time.
            sp.edit().putLong("last_icon_click_time_" + appPackage, System.currentTimeMillis()).apply();
        }
    }

    private void setRootBg(View root) {
        Drawable drawable = ResourceUtil.getDrawable(mContext, "dr_leftmenu_item");
        Versioning.setBackgroundDrawable(drawable, root, root.getContext());
    }

    private void setUseAppIcon(final GaltenorAppInfo info, final ImageView iconView, final ImageView badgeView) {
        // Icon sources are tried in order: the bitmap already on info, then AppIconCache under
        // getIconPath, then appIconPath, then the APK's own icon when the file load fails.
        String appIconPath = info.getAppIconPath();
        Bitmap bitmap = info.getAppIcon();
        BitmapDrawable bitmapDrawable = null;
        if (bitmap == null) {
            AppIconCache appIconCache = AppIconCache.getInstance(mContext);
            bitmap = appIconCache.get(info.getIconPath());

            if (bitmap != null) {
                bitmapDrawable = getRoundImage(info, bitmap);
            }
        } else {
            bitmapDrawable = getRoundImage(info, bitmap);
        }

        //获取不到icon数据的时候根据icon数据路径获取icon数据
        if (bitmapDrawable == null && !TextUtils.isEmpty(appIconPath) && !appIconPath.contains(File.separator)) {
            File file = new File(appIconPath);
            LogUtil.debug("AppShortcutGridAdapter", "setUseAppIcon: " + appIconPath + ", exits = " + file.exists());
            try {
                bitmap = NotchHelper.loadBitmap(mContext, appIconPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                bitmapDrawable = getRoundImage(info, bitmap);
            }
        }
        LogUtil.debug("AppShortcutGridAdapter", "ZMKJTEST appIconPath = " + appIconPath + ", bd = " + bitmapDrawable + ", appInfo count = " + info.count + ", " + info.getAppName());
        if (bitmapDrawable == null) {
            try {
                // imageLoader.b().b is called with the file URI only for paths that contain
                // "<package>_<uid>".
                if (appIconPath != null && appIconPath.contains(info.getAppPackageName() + "_" + info.getUid())) {
                    ImageLoader imageLoader = ImageLoaderUtil.getImageLoader();
                    if (imageLoader != null) {
                        imageLoader.b().b("file://" + appIconPath);
                    }
                }
                ThreadUtil.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoaderUtil
                                .displayImageBg(mContext, "file://" + appIconPath, new ImageViewAware(iconView), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View v) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View v, final FailReason reason) {
                                        LogUtil.debug("AppShortcutGridAdapter", "onLoadingFailed: " + imageUri + ", view = " + v + ", " + (reason != null ? reason.getCause() : null));
                                        // When the file cannot be decoded, the installed APK icon
                                        // is used instead, cached under the same key as the other
                                        // sources, and drawn with a refreshed badge. If the APK
                                        // has no icon either, the view is left untouched.
                                        final Bitmap bitmapFromApk = AppHelper.loadApkIcon(mContext, info.getAppPackageName());
                                        LogUtil.debug("AppShortcutGridAdapter", "onLoadingFailed: bitmapFromApk = " + bitmapFromApk);
                                        if (bitmapFromApk != null) {
                                            ThreadUtil.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    info.setIcon(bitmapFromApk);
                                                    //将icon数据写入缓存
                                                    AppIconCache.getInstance(mContext).put(info.getIconPath(), bitmapFromApk);
                                                    final BitmapDrawable bitmapDrawable1 = new BitmapDrawable(bitmapFromApk);
                                                    iconView.setBackground(bitmapDrawable1);
                                                    refreshItemCounts(bitmapDrawable1, badgeView, info);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View v, final Bitmap loadedImage) {
                                        LogUtil.debug("AppShortcutGridAdapter", "onLoadingComplete: " + info.count);
                                        ThreadUtil.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On success the loader has already set the view
                                                // background, so only info and the badge are updated
                                                // here.
                                                final BitmapDrawable bitmapDrawable1 = new BitmapDrawable(loadedImage);
                                                info.setIcon(loadedImage);
                                                refreshItemCounts(bitmapDrawable1, badgeView, info);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View v) {

                                    }
                                }, 0, 0, 0, true);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            refreshItemCounts(bitmapDrawable, badgeView, info);
            if (Build.VERSION.SDK_INT >= 16) {
                iconView.setBackground(bitmapDrawable);
            } else {
                iconView.setBackgroundDrawable(bitmapDrawable);
            }
        }
    }

    private void showCustomNoticeDialog(GaltenorAppInfo info, int index) {
        // Index 2 opens the assistant directly. Indexes 0 and 1 show a dialog with a download or
        // an update button; any other index gets an empty neutral button.
        if (index == 2) {
            try {
                accessToWechatAssistant(info.getAppName());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("AppShortcutGridAdapter", "跳转到微信助手时发生异常");
                ToastUtil.show(mContext, "应用没有找到");
                // If the assistant cannot be opened, the icon is kept and its preference flag is
                // left unchanged.
                return;
            }
            // The per-game flag and the list removal hide this activity icon, and the grid is
            // refreshed to drop it.
            PrefsHelper.putBoolean(mContext, "activity_icon_sp_file", "show_wa_icon_boolean_" + info.getGameId(), false);
            activityIconList.remove(info);
            //更新数据
            notifyDataSetChanged();
        } else {
            Resources res = mContext.getResources();
            String pkg = mContext.getPackageName();
            // The message is looked up by name as custom_dialog_message<index>. A missing resource
            // gives identifier 0, and getString then throws Resources.NotFoundException.
            String content = res.getString(res.getIdentifier("custom_dialog_message" + index, "string", pkg));
            String neutral = "";
            if (index == 0) {
                int custom_dialog_btn_download = AppResources.StringRes.custom_dialog_btn_download;
                neutral = res.getString(custom_dialog_btn_download);
            } else if (index == 1) {
                int custom_dialog_btn_update = AppResources.StringRes.custom_dialog_btn_update;
                neutral = res.getString(custom_dialog_btn_update);
            }
            // Only one notice dialog is shown at a time; a second request while it is visible does
            // nothing.
            if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                return;
            }
            mNoticeDialog = DialogUtil.createDialog(mContext, content, true, "", neutral, new DialogUtil.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The right button starts the download and records the game id as clicked.
                    downloadWechatAssistant(info);
                    addClickActivityIconName(info.getGameId());
                }
            });
            if (mNoticeDialog != null && !mNoticeDialog.isShowing()) {
                mNoticeDialog.show();
            }
        }
    }


}
