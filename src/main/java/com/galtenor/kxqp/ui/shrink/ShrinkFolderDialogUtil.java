/*
 * Shows a dialog holding a grid of app entries and launches the one the user taps.
 * createFolderDialog sizes the grid from the screen width and stores that width and height in
 * fields of the shared instance; ShrinkAppAdapter reads the width to size each cell to a quarter
 * of it. A tap either calls startApp at once or first shows a coupon dialog whose result decides
 * the launch. This happens when the app is marked safe, is arm64, or has been started six or more
 * times. startApp posts a launch animation to the UI thread, schedules its dismissal and starts
 * the app.
 */
package com.galtenor.kxqp.ui.shrink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.AppLaunchChecker;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShrinkFolderDialogUtil {
    private static ShrinkFolderDialogUtil instance;

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static ShrinkFolderDialogUtil getInstance() {
        if (instance == null) {
            instance = new ShrinkFolderDialogUtil();
        }
        return instance;
    }

    private ShrinkFolderDialogUtil() {
    }


    /**
     * Grid width in pixels, set by createFolderDialog and read by ShrinkAppAdapter.getView to make
     * square cells of gridWidth / 4. A dialog must therefore be built before its adapter lays out
     * cells, and each newer dialog overwrites the value.
     */
    private int gridWidth;
    private int gridHeight;

    /**
     * The animation work is posted to the UI thread, while startAppInSpace runs on whatever thread
     * called this method; on the direct-launch path that is a background thread.
     */
    private void startApp(final Context context, final View view, final GaltenorAppInfo info) {
        Log.d("ShrinkFolderDialogUtil", "startApp: context=" + context);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LaunchWindowAnimation.getInstance()
                        .setAppInfo(info)
                        .setLaunchStatus(true)
                        .setStartView(view)
                        .setFloatWindow(false)
                        .showAppAnimationDialog(context, false);

                // Clears the launch flag and dismisses the animation dialog. It is scheduled below
                // so that the animation is gone at the latest once the timeout passes.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                    }
                };
                // hide the launch animation after a timeout, longer for slow-starting apps
                if (AppLaunchChecker.needsLongLaunchTimeout(info.getAppPackageName())) {
                    // Flagged packages wait 300000 ms before dismissal, and all others wait 60000
                    // ms.
                    ThreadUtil.postDelayed(runnable, TimeUnit.MINUTES.toMillis(5));
                } else {
                    ThreadUtil.postDelayed(runnable, TimeUnit.SECONDS.toMillis(60));
                }
            }
        });
        // Starts the app by its path, package name and uid. This call is not posted, so it runs
        // right away on the calling thread, possibly before the posted animation appears.
        PlatSdk.getInstance().startAppInSpace(context, info.getPath(), info.getAppPackageName(), info.getUid());
    }

    /**
     * Returns null without showing anything when context or appInfos is null; otherwise it builds,
     * shows and returns the dialog. context must be an Activity whenever a tap takes the coupon
     * path, because it is cast for CouponDialog.show.
     */
    public Dialog createFolderDialog(final Context context, final List<GaltenorAppInfo> appInfos) {
        if (context == null || appInfos == null) {
            return null;
        }

        final Dialog dialog = new Dialog(context, AppResources.StyleRes.pop_custom_dialog_theme);
        int contentViewId = AppResources.LayoutRes.dialog_show_shrink_folder;
        View view = LayoutInflater.from(context).inflate(contentViewId, null);
        dialog.setContentView(view);
        // Grid width is the screen width less 78 dp. For example, on a 1080 px screen where 78 dp
        // is 234 px, gridWidth is 846.
        gridWidth = ResourceUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 78);

        GridView gridView = (GridView) dialog.findViewById(AppResources.IdRes.shrink_app_grid);

        // Up to 12 apps get a height of three quarters of the width, and more apps get a square
        // grid. With gridWidth 846 that is 846 / 4 * 3 = 211 * 3 = 633, since the integer division
        // runs first, or 846.
        if (appInfos.size() <= 12) {
            gridHeight = gridWidth / 4 * 3;
        } else {
            gridHeight = gridWidth;
        }
        gridView.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        ShrinkAppAdapter shrinkAppAdapter = new ShrinkAppAdapter(appInfos);
        gridView.setAdapter(shrinkAppAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View clickedView, int position, long id) {
                // position indexes the same list that the adapter displays, so it maps straight to
                // the tapped entry.
                final GaltenorAppInfo info = appInfos.get(position);
                // The folder dialog is dismissed before either launch path runs, so only the
                // coupon dialog or the launch animation remains.
                RewardAdUtil.getInstance(context).dismissDialogSafely(dialog);
                Log.d("ShrinkFolderDialogUtil", "onClick: appInfo=" + info);

                boolean arm64 = info.isArm64();
                String pkg = info.getAppPackageName() + "_" + info.getUid();
                // The start count is read from the app_info preferences under the package name
                // joined to the uid, e.g. com.example.app_0_started_time. It defaults to 0 for
                // entries never recorded, and nothing in this method increments it.
                int startedTime = PrefsHelper.getInt(context, "app_info", pkg + "_started_time", 0);
                // A direct launch needs all three conditions: not marked safe, not arm64, and
                // fewer than six starts. A count of 5 launches directly, while 6 goes through the
                // coupon dialog.
                boolean isCanLaunch = !info.getSafe() && !arm64 && startedTime < 6;
                if (!isCanLaunch) {
                    CouponDialog.create(context)
                            .show((Activity) (context), null, new RewardAdUtil.RewardListener() {

                                @Override
                                public void onResult(boolean freeFlag) {
                                    Log.d("ShrinkFolderDialogUtil", "onSuccess: freeFlag=" + freeFlag);
                                    // true launches the app just as a direct tap would. false
                                    // reports the tracking event with sub-type 2 and does not
                                    // launch.
                                    if (freeFlag) {
                                        startApp(context, clickedView, info);
                                    } else {
                                        EventTracker.getInstance().newEvent()
                                                .setDescription("试用领取失败-启动多开应用时弹窗")
                                                .setEventId(106000)
                                                .setEventType(3)
                                                .setSubType(2)
                                                .build()
                                                .report(context);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // Reports the same event without a sub-type, and the app is
                                    // not launched.
                                    EventTracker.getInstance().newEvent()
                                            .setDescription("试用领取失败-启动多开应用时弹窗")
                                            .setEventId(106000)
                                            .setEventType(3)
                                            .build()
                                            .report(context);
                                }
                            }, null);
                } else {
                    Log.d("ShrinkFolderDialogUtil", "startApp: ");
                    // A direct launch calls startApp from a background thread, which is why
                    // startApp posts its view work to the UI thread.
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            startApp(context, clickedView, info);
                        }
                    });
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown through the same RewardAdUtil helper that dismisses it when an item
        // is tapped.
        RewardAdUtil.getInstance(context).showDialogSafely(dialog);
        return dialog;
    }

    /**
     * Backs the grid directly with the caller's list, so adapter positions match the indexes the
     * click listener uses on appInfos. getItemId simply returns the position.
     */
    class ShrinkAppAdapter extends BaseAdapter {

        private List<GaltenorAppInfo> appInfos;

        public ShrinkAppAdapter(List<GaltenorAppInfo> appInfos) {
            this.appInfos = appInfos;
        }

        @Override
        public int getCount() {
            return appInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return appInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Loads the entry's icon file into icon and stores the finished bitmap on info through
         * setIcon. Only paths containing the package-and-uid key have their cache entries evicted;
         * other paths are served from whatever the image loader already holds. Any exception while
         * starting the load is printed and swallowed, leaving the view unchanged.
         */
        private void loadIcon(final Context context, final GaltenorAppInfo info, ImageView icon) {
            String path = info.getIconPath();
            Log.d("ShrinkFolderDialogUtil", "ZMKJTEST appIconPath = " + path + ", appInfo count = " + info.count);
            if (path != null && path.contains(info.getAppPackageName() + "_" + info.getUid())) {
                ImageLoader imageLoader = ImageLoaderUtil.getImageLoader();
                if (imageLoader != null) {
                    // Drops the cached copies of the regenerated icon file.
                    MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
                    DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());
                }
            }
            try {
                ImageViewAware viewAware = new ImageViewAware(icon);
                ImageLoadingListener loadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.d("ShrinkFolderDialogUtil", "onLoadingComplete: " + info.count);
                        new BitmapDrawable(loadedImage);
                        info.setIcon(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                };
                ImageLoaderUtil.displayImageBg(context, "file://" + path, viewAware, loadingListener, 0, 0,
                        AppResources.DrawableRes2.default_icon,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Context context = parent.getContext();
            ViewHolder holder = null;
            // A recycled view is reused only when its tag is a ViewHolder; otherwise a fresh cell
            // is inflated. The new cell is sized as a square of gridWidth / 4, which is 211 px for
            // a gridWidth of 846. Its hint dot is hidden, and both the icon and its overlay are
            // set to 43 dp.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
                view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.app_category_shortcut_activity_recomm, null);
                holder = new ViewHolder();
                holder.root = (RelativeLayout) view.findViewById(AppResources.IdRes.root_relative);
                view.setBackgroundColor(Color.WHITE);
                holder.root.setLayoutParams(new LinearLayout.LayoutParams(gridWidth / 4, gridWidth / 4));
                holder.front = (ImageView) view.findViewById(AppResources.IdRes.item_front);
                holder.hintPoint = (ImageView) view.findViewById(AppResources.IdRes.hint_point);
                holder.hintPoint.setVisibility(View.GONE);
                holder.name = (TextView) view.findViewById(AppResources.IdRes.item_app_name);
                holder.icon = (ImageView) view.findViewById(AppResources.IdRes.item_app_icon);
                ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                params.width = DensityUtil.dip2px(context, 43f);
                params.height = DensityUtil.dip2px(context, 43f);
                holder.icon.setLayoutParams(params);
                ViewGroup.LayoutParams paramsFront = holder.front.getLayoutParams();
                paramsFront.width = DensityUtil.dip2px(context, 43f);
                paramsFront.height = DensityUtil.dip2px(context, 43f);
                holder.front.setLayoutParams(paramsFront);
                view.setTag(holder);
            }
            // The tag is read back for both new and recycled views, so everything below is rebound
            // on every call.
            holder = (ViewHolder) view.getTag();
            GaltenorAppInfo info = appInfos.get(position);
            // The overlay draws the uid plus one in blue on the blank front drawable, so uid 0 is
            // labelled 1 and uid 1 is labelled 2.
            Bitmap appFrontBg = AppHelper.drawTextOnBitmap(context, AppHelper.drawableToBitmap(context.getResources().getDrawable(AppResources.DrawableRes2.icon_front_blank_old)), "" + (info.getUid() + 1), Color.parseColor("#3B84D8"));
            holder.front.setImageDrawable(new BitmapDrawable(appFrontBg));
            holder.name.setTextColor(context.getResources().getColor(AppResources.ColorRes.color_333333));
            holder.name.setText(info.getAppName());
            // The icon is requested again, with the cache check, on every bind.
            loadIcon(context, info, holder.icon);
            return view;
        }

    }

    /**
     * Holds a grid cell's child views and is stored as the view tag by getView so that recycled
     * cells skip the lookups.
     */
    private class ViewHolder {
        RelativeLayout root;
        ImageView icon;
        TextView name;
        ImageView hintPoint;
        ImageView front;
    }

}
