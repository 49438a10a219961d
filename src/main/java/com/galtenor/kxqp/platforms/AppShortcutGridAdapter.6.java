package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.AppStateHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.BundleStringListener;
import com.galtenor.kxqp.ui.DataMoveActivity;
import com.galtenor.kxqp.ui.DeleteStateHost;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.PrivActivity;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.StartOrAddAppCheckUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import java.util.HashMap;
import java.util.List;

/**
 * Grid adapter that binds the special tiles of the app list: add, data move, one more, recommended
 * and secret space. Each tile gets its own holder type and click handlers.
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

    /**
     * Key into paramsMap. A cell is screenWidth / NUM_COLUMNS pixels on each side.
     */
    private int screenWidth;
    /**
     * Static, so every adapter instance reads and shares the same recommended list.
     */
    public static List<GameInfo> recommNum;
    protected Context mContext;

    public boolean isVIP;

    public boolean needAddPriv;
    public boolean needDataMove;

    public boolean isDeleState;
    /*数据迁移上一次点击的时间*/
    private long mDataMoveLastClickTime;
    /*再开一个上一次点击的时间*/
    private long mOneMoreLastClickTime;

    /**
     * Caches one LayoutParams per screen width so the same instance is reused while the width
     * stays the same.
     */
    HashMap<Integer, LinearLayout.LayoutParams> paramsMap;
    /**
     * Two-slot tap log: index 0 holds the previous tap time and index 1 the latest. The add tile
     * and the recommended tiles share it.
     */
    long[] antiDoubleClick;
    private int viewHeght;
    /**
     * Static, so changing it affects cell size in every adapter.
     */
    public static int NUM_COLUMNS = 3;

    /**
     * Static flag set by any add-tile tap, including taps the 300 ms throttle drops.
     */
    public static boolean isClicked = false;

    private class GridItemHolder {
        RelativeLayout root;
        FrameLayout frame;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView deleteIcon;
        TextView label;
        ImageView pointIcon;
        ImageView frontIcon;
    }

    private class DataMoveHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView deleteIcon;
        TextView label;
    }

    private class DownloadHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView deleteIcon;
        TextView label;
        CircleProgressView progressView;
        GifView gifView;
    }

    private class AddHolder {
        RelativeLayout root;
        ImageView icon;
        TextView title;
    }

    class ProgressHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView advHintImage;
        ImageView cornerView;
        CircleProgressView progressView;
        TextView label;
        ImageView deleteIcon;
        GifView gifView;
        int position;

        private ProgressHolder() {}
    }

    private class AppHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView deleteIcon;
        TextView label;
        int position;
    }

    private class FooterHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView arrow;
        ImageView badgeView;
        ImageView cornerView;
        TextView label;
        ImageView arrow2;
    }

    private class GroupHolder {
        LinearLayout container;
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        TextView label;
        ImageView deleteIcon;
        ImageView pointIcon;
        ImageView frontIcon;
        ImageView arrowIcon;
        ImageView lockIcon;
        ImageView backgroundIcon;
        boolean expanded;
    }

    public interface RefreshListener {
        void onRefresh();
    }

    private void getAddView(AddHolder holder, View convertView) {
        ImageView tianjiaImg = holder.icon;
        String icnAddRes = mContext.getString(AppResources.StringRes.gamebox_add_text);
        ViewStyleUtil.setDrawable(tianjiaImg, ResourceUtil.getDrawable(mContext, "icn_add"), "icn_add");
        holder.title.setText(icnAddRes);
        Intent toAdd = new Intent(mContext, AddGameActivity.class);
        PackageManager pm = mContext.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(toAdd, PackageManager.GET_RESOLVED_FILTER);
        // If the add screen cannot be resolved, the tile is hidden, but its listeners below are
        // still attached.
        if (resolveInfo == null) {
            LogUtil.debug("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            convertView.setVisibility(View.GONE);
        }

        holder.root.setLongClickable(true);
        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press so it has no further effect on this tile.
                return true;
            }
        };
        holder.root.setOnLongClickListener(longClickListener);
        holder.root.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isClicked = true;
                // Shift the last tap into slot 0 before stamping the new one. Taps at 1000 ms and
                // 1250 ms differ by 250, which is under 300, so the second is ignored. Ignored
                // taps are still stamped, so a steady run of quick taps keeps being dropped.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    return;
                }

                // Records the tap time in the "isClickTime" preferences. apply() writes
                // asynchronously.
                if (mContext != null) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putLong("clickTime", System.currentTimeMillis());
                    edit.apply();
                }
                if (ActivityGuard.isBlocked(mContext)) return;
                // While delete mode is on, the first tap only leaves delete mode and refreshes the
                // grid. It does not open the add screen.
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof DeleteStateHost) {
                        ((DeleteStateHost) mContext).setDeleteState(isDeleState);
                    }
                    notifyDataSetChanged();
                    return;
                }

                EventReporter.reportEvent(mContext, "460", null, "app_a000", "1", "5", null);
                Intent intent;
                if (mContext instanceof PrivActivity) {
                    intent = new Intent(mContext, AddPrivGameActivity.class);
                } else {
                    intent = new Intent(mContext, AddGameActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // The transition is only overridden where the context is known to be one of these
                // activities, because it is cast to Activity.
                if (mContext instanceof MainActivity
                        || mContext instanceof PrivActivity) {
                    Activity activity = (Activity) mContext;
                    final int animIn = AppResources.AnimRes.zoom_in;
                    final int animOut = AppResources.AnimRes.zoom_out;
                    // Both animation ids must exist, yet only the enter animation is applied and
                    // the exit is set to none.
                    if (animIn != 0 && animOut != 0) {
                        activity.overridePendingTransition(animIn, 0);
                    }
                }
            }
        });
        // -1 means not yet measured. measure(0, 0) passes UNSPECIFIED specs, so the height is the
        // view's natural height, taken once and cached.
        if (viewHeght == -1) {
            convertView.measure(0, 0);
            viewHeght = convertView.getMeasuredHeight();
        }
    }

    //数据迁移icon
    private void getDataMoveIconView(final DataMoveHolder holder, final int position, View convertView) {
        ImageView cornerIcon = holder.cornerIcon;
        // The view may be recycled, so any tag left by an earlier binding is cleared.
        cornerIcon.setTag(null);
        holder.label.setText(NotchHelper.getString(mContext, "data_move_title"));
        ViewStyleUtil.setDrawable(holder.cornerIcon, ResourceUtil.getDrawable(mContext, "data_move_icon_02"), "holder.item_app_icon");
        // The default skin shows a badge image. Other skins hide the badge and draw the VIP or
        // function mark on holder.icon instead.
        if (ResourceUtil.isDefaultSkin()) {
            holder.badge.setImageResource(isVIP ? ResourceUtil.getDrawableId(mContext, "icon_freedom_superscript") : ResourceUtil.getDrawableId(mContext, "icon_function_superscript"));
        } else {
            holder.badge.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            ViewStyleUtil.setDrawable(holder.icon, ResourceUtil.getDrawable(mContext, isVIP ? "br_icon_freedom_superscript" : "br_icon_function_superscript"), "item_front");
        }

        holder.root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全局防止快速点击
                if (ActivityGuard.isBlocked(mContext)) return;
                // abs() also blocks clicks when the clock has moved backwards. The time is stored
                // only for accepted clicks, so the 500 ms window starts from the last click that
                // got through.
                if (Math.abs(System.currentTimeMillis() - mDataMoveLastClickTime) <= 500) {
                    return;
                }
                mDataMoveLastClickTime = System.currentTimeMillis();
                EventTracker.getInstance().newEvent().setAction(166).setKey(1).buildAction().report(mContext);
                Intent intent = new Intent(mContext, DataMoveActivity.class);
                mContext.startActivity(intent);
                EventTracker.getInstance().newEvent().setDescription("icon位点击").setKey(63000).setPage(4).setArea(6)
                        .setPosition(5).build().report(mContext);
            }
        });

        //长按
        holder.root.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ActivityGuard.isBlocked(mContext)) return false;

                String content = NotchHelper.getString(mContext, "data_move_delete_after");
                String cancel = NotchHelper.getString(mContext, "dialog_cancel");
                String del = NotchHelper.getString(mContext, "dele");
                final Dialog dialog = DialogUtil.createDialog(mContext, content, false, del, cancel, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(final Dialog dialog) {
                        // The icon is dropped from this adapter at once. The preference is written
                        // off the main thread, and the grid refresh and dialog dismissal are
                        // posted back to the main thread.
                        needDataMove = false;
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                mContext.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS).edit().putBoolean("isDeleteDataMoveIcon", true).apply();
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyData();
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                // Returning false leaves the long press unconsumed, so lifting the finger can
                // still deliver this tile's click.
                return false;
            }
        });

    }

    private int getFrontId(String front) {
        if (ResourceUtil.getSkinName() != "") return 0;
        return ResourceUtil.getDrawableId(mContext, front);
    }

    private void getOneMoreIconView(GridItemHolder holder, int position) {
        final GaltenorAppInfo appInfo = (GaltenorAppInfo) getItem(position);
        TextView nameText = holder.label;
        ImageView imageView = holder.icon;
        ImageView imageView1 = holder.badge;
        RelativeLayout relativeLayout = holder.root;
        final FrameLayout frameLayout = holder.frame;
        setUseAppIcon(appInfo, imageView, imageView1);
        String oneMore = "再开一个";
        nameText.setText(oneMore);

        //点击事件
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 1000 ms check runs before the guard, but the time is stored only after the
                // guard lets the click through.
                if (Math.abs(System.currentTimeMillis() - mOneMoreLastClickTime) <= 1000) {
                    return;
                }
                boolean isStartActivity = ActivityGuard.isBlocked(mContext);
                LogUtil.debug("AppShortcutGridAdapter", "getOneMoreIconView onClick: globalStatus=" + isStartActivity);
                if (isStartActivity) return;
                mOneMoreLastClickTime = System.currentTimeMillis();
                //事件采样
                EventTracker.getInstance()
                        .newEvent()
                        .setDescription("点击再开一个的人数")
                        .setKey(75000)
                        .build()
                        .report(mContext);
                // Requires mContext to be a MainActivity. Any other host throws ClassCastException
                // here.
                MainFragment mainFragment = (MainFragment) (((MainActivity) mContext).getMainFragment());
                mainFragment.translateView(frameLayout, v, appInfo);
                // The one-more list is rebuilt after the animation starts, then the grid redraws.
                initOneMoreList();
                notifyDataSetChanged();
            }
        });

    }

    private LinearLayout.LayoutParams getParams() {
        // Example: width 1080 with 3 columns gives 360 x 360 px. Integer division drops
        // remainders, so 1000 gives 333.
        LinearLayout.LayoutParams params = paramsMap.get(screenWidth);
        if (params == null) {
            LogUtil.debug("AppShortcutGridAdapter", "getParams: " + screenWidth);
            params = new LinearLayout.LayoutParams(screenWidth / NUM_COLUMNS, screenWidth / NUM_COLUMNS);
            paramsMap.put(screenWidth, params);
        }
        return params;
    }

    private void getRecomView(final FooterHolder holder, final int position, final View convertView) {
        int newPosition = position;
        RelativeLayout relativeLayout = holder.root;
        // Compared by identity. The cached instance from getParams() makes this skip redundant
        // layout requests.
        if (relativeLayout.getLayoutParams() != getParams()) {
            relativeLayout.setLayoutParams(getParams());
        }
        // A stale position past the end shows the last entry. recommNum must hold at least one
        // entry, otherwise the index becomes -1.
        if (position >= recommNum.size()) {
            newPosition = recommNum.size() - 1;
        }
        String appName = recommNum.get(newPosition).name;
        final int newPoint = AppResources.DrawableRes2.point_new;
        final ImageView badgeView = holder.badgeView;
        final ImageView imageView = holder.badge;
        final TextView label = holder.label;
        final ImageView arrow2 = holder.arrow2;
        final ImageView cornerView = holder.cornerView;
        final ImageView arrow = holder.arrow;
        final String pkg = recommNum.get(newPosition).getPackageName();
        badgeView.setImageDrawable(mContext.getResources().getDrawable(newPoint));
        badgeView.setVisibility(View.VISIBLE);
        arrow2.setVisibility(View.GONE);

        String pkgName = PrefsHelper.getString(mContext,
                "firstStart", "customized_apk_pkg", "");
        // The stored customized name and icon are used only while that package is not installed.
        // Empty stored values leave the label or icon untouched.
        if (TextUtils.equals(pkgName, pkg)
                && !AppHelper.isAppInstalled(mContext, pkgName)) {
            String name = PrefsHelper.getString(mContext, "firstStart", "customized_apk_name", "");
            String iconUrl = PrefsHelper.getString(mContext, "firstStart", "customized_apk_icon", "");
            LogUtil.debug("AppShortcutGridAdapter", "setAppIcon: iconUrl=" + iconUrl + ", setAppName=" + name);
            if (!TextUtils.isEmpty(name)) {
                holder.label.setText(name);
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                BundleStringListener.loadIcon(mContext, imageView, iconUrl);
            }
        } else {
            setAppIcon(imageView, pkg, recommNum.get(newPosition));
            setAppName(holder.label, pkg);
        }
        int deleResId = ResourceUtil.getDrawableId(mContext, "icon_dele");

        // In this holder, holder.icon serves as the delete marker. On notch screens it is pushed
        // 10 dp down and 15 dp in from the right.
        if (isDeleState) {
            ImageView deleteView = holder.icon;
            deleteView.setImageDrawable(mContext.getResources().getDrawable(deleResId));

            boolean isNotch = AppHelper.isNotchScreen(mContext);
            if (isNotch) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
                layoutParams.setMargins(0, NotchHelper.dpToPx(mContext, 10), NotchHelper.dpToPx(mContext, 15), 0);
                deleteView.setLayoutParams(layoutParams);
            }

            deleteView.setVisibility(View.VISIBLE);

            int shake = AppResources.AnimRes.shake;

            imageView.startAnimation(AnimationUtils.loadAnimation(mContext, shake));
            deleteView.startAnimation(AnimationUtils.loadAnimation(mContext, shake));
        } else {
            // Recycled views may still carry delete-mode animations, so they are cleared when
            // delete mode is off.
            ImageView deleteView = holder.icon;
            deleteView.setImageDrawable(mContext.getResources().getDrawable(deleResId));
            deleteView.setVisibility(View.GONE);
            deleteView.clearAnimation();
            imageView.clearAnimation();
        }
        relativeLayout.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Always consumes the long press. It uses the unclamped position, so an index past
                // the list end only triggers a refresh.
                if (ActivityGuard.isBlocked(mContext)) return true;
                if (position >= recommNum.size()) {
                    notifyDataSetChanged();
                    return true;
                }
                if (isDeleState) {
                    return true;
                }
                isDeleState = true;
                EventReporter.reportEvent(mContext, "460", recommNum.get(position).packageName, "app_press", "1", "2", null);
                if (mContext instanceof DeleteStateHost) {
                    ((DeleteStateHost) mContext).setDeleteState(isDeleState);
                }
                notifyData();
                return true;
            }
        });

        // A fresh info object is built on every bind. Its id is the string hash of name + package,
        // and the type field is "5".
        GaltenorAppInfo galtenorAppInfo = new GaltenorAppInfo(mContext, recommNum.get(newPosition).packageName,
                appName, null, "", AppHelper.getInstance().getApkPath(recommNum.get(newPosition).packageName), "0", String.valueOf(5),
                "" + (appName + recommNum.get(newPosition).packageName).hashCode(), 0);
        final GaltenorAppInfo info = galtenorAppInfo;
        // Marks the recommended app with download status 1 and cid 0.
        info.setDownloadStatus(1);
        info.cid = 0;
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the two-slot tap log with the add tile, so a tap on either throttles the
                // other for 300 ms.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    return;
                }
                EventTracker.getInstance()
                        .newEvent()
                        .setDescription("激活路径统计-点击主界面推荐位")
                        .setKey(95000)
                        .setParams(ParamsBuilder
                                .getInstance()
                                .newMap()
                                .put("pkg", info.getAppPackageName())
                                .put("uid", "0")
                                .put("localAbi", ActionManager.getLocalAbi(info.getAppPackageName(), mContext))
                                .put("localVer", AppHelper.getLocalVersion(mContext, info.getAppPackageName()))
                                .put("isMultiApk", AppHelper.isMultiApk(mContext, info.getAppPackageName()) ? 2 : 1)
                                .build()
                        ).send(mContext);
                // When a tip config exists, the add handler runs only from the dialog's confirm
                // callback. Otherwise it runs immediately.
                StartAppConfigBean.DataBean.TipBean tipBean = StartOrAddAppCheckUtil.getTipBean(mContext, info.getAppPackageName());
                if (tipBean != null) {
                    StartOrAddAppCheckUtil startOrAddAppCheckUtil =
                            StartOrAddAppCheckUtil.newChecker(tipBean, mContext, new StartOrAddAppCheckUtil.ClickListener() {
                                @Override
                                public void onClick() {
                                    handleAddAppIconOnClick(arrow, position, badgeView, imageView, convertView, label, pkg);
                                }
                            }, info.getAppPackageName());
                    Dialog dialog = startOrAddAppCheckUtil.buildDialog(mContext);
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    handleAddAppIconOnClick(arrow, position, badgeView, imageView, convertView, label, pkg);
                }

                // The click is recorded off the main thread even when the tip dialog is later
                // dismissed without confirming.
                ThreadUtil.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        AppStateHelper.recordAppClick(mContext, info.getAppPackageName());
                    }
                });
            }
        });

    }

    private View getRootView(String category) {
        return ResourceUtil.getLayout(mContext, category);
    }

    /**
     * Wraps the bitmap and rounds it per package and uid of the given app.
     */
    private BitmapDrawable getRoundImage(GaltenorAppInfo galtenorAppInfo, Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        Bitmap roundedBitmap = AppHelper.getRoundBitmap(mContext,
                bitmapDrawable,
                galtenorAppInfo.getAppPackageName(),
                galtenorAppInfo.getUid());
        return new BitmapDrawable(roundedBitmap);
    }

    private void getSecretView(ProgressHolder holder, int position, View convertView) {
        final TextView nameText = holder.label;
        final ImageView icon = holder.icon;
        final ImageView cornerIcon = holder.cornerIcon;

        holder.progressView.setVisibility(View.GONE);
        holder.cornerView.setVisibility(View.GONE);
        // Holder views that are absent from some layouts are null-checked before use.
        if (holder.advHintImage != null) {
            holder.advHintImage.setVisibility(View.GONE);
        }
        GifView foreground = holder.gifView;
        if (foreground != null) {
            // The GIF is paused as well as hidden, so it stops animating while off screen.
            foreground.setPaused(true);
            foreground.setVisibility(View.GONE);
        }
        int mCornerResidId = AppResources.DrawableRes2.corner_pre;

        // The trial corner shows only when the user has not paid and is neither VIP nor trial VIP.
        if (!PayUtil.hasPaid(mContext)
                && !VipManager.isVip(mContext) && !VipManager.isTrialVip(mContext)) {

            mCornerResidId = AppResources.DrawableRes2.corner_try;
        }
        // A resource id of 0 means the drawable is absent, so no background is set.
        if (mCornerResidId != 0) {
            Versioning.setBackgroundDrawable(
                    mCornerResidId,
                    cornerIcon, mContext);
        }
        cornerIcon.setVisibility(View.VISIBLE);
        convertView.setClickable(true);
        convertView.setLongClickable(true);

        icon.setVisibility(View.VISIBLE);
        nameText.setText(AppResources.StringRes.priv_sz);
        icon.setBackgroundResource(AppResources.DrawableRes2.icn_sz);
        icon.setImageDrawable(null);
        icon.setLongClickable(false);
        // setOnLongClickListener further down makes convertView long-clickable again.
        convertView.setLongClickable(false);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, PrivActivity.class));
            }
        };
        convertView.setOnClickListener(onClickListener);
        OnLongClickListener onLongClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ActivityGuard.isBlocked(mContext)) {
                    return false;
                }

                String content = NotchHelper.getString(mContext, "secret_space_hide_message");
                String cancel = NotchHelper.getString(mContext, "dialog_cancel");
                String del = NotchHelper.getString(mContext, "secret_space_hide_btn");
                final Dialog dialog = DialogUtil.createDialog(mContext, content, false, del, cancel, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // Hiding stops the tile from being added, stores secret space state 0,
                        // then refreshes before dismissing.
                        needAddPriv = false;
                        ConfigManager.getInstance().setSecretSpaceState(mContext, 0);
                        notifyData();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return false;
            }
        };
        convertView.setOnLongClickListener(onLongClickListener);
    }

}
