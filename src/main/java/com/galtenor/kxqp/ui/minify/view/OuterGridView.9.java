package com.galtenor.kxqp.ui.minify.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.ShortcutBaseAdapter;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BundleStringListener;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.minify.listener.AppInfoListener;
import com.galtenor.kxqp.ui.minify.listener.GridItemListener;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.AddPathRecordUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.MultiDialogHandler;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.ResourceUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 外层表格
 */
public class OuterGridView extends MoveGradleView implements GridItemListener, InnerCellView.CellCallback,
        MinifyRoofController.RoofCallback {

    Context context;

    private GridAdapter adapter;

    /**
     * This is static, so every OuterGridView shares one recommend list.
     */
    public static List<GameInfo> recommendList = new ArrayList<>();
    private boolean flagged = false;
    private GaltenorAppInfo dragAppInfo;
    private View dragTargetView;
    private View bottomView;
    private View hostView;
    private boolean showMultiIcon = false;
    private AppInfoListener appAddListener;

    // 为true时显示删除图标并抖动
    public boolean hasChanged = false;
    private boolean doubleOpenEnabled = false;

    /**
     * Keyed by folder id, matching PreviewEntry.getFolderId in sequenceList.
     */
    private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray<>();
    private ArrayList<PreviewEntry> sequenceList = new ArrayList<>();
    private ArrayList<Set> setList = new ArrayList<>();
    private int cellWidth = 0;
    public int displayMode = 0;

    List<GaltenorAppInfo> appList = new ArrayList<>();
    CustomPopupWindow popupWindow;

    private interface ViewCallback {
        void onClick2(View view);
    }

    /**
     * For app icon and edit mode
     */
    public class GridAdapter extends ShortcutBaseAdapter {
        private long lastRefreshTime;
        private long[] clickTimes = new long[2];

        /**
         * Null info is ignored. The app list is refreshed unless addAppPreview returns 1 or there
         * is no fragment.
         */
        private void installApp(GaltenorAppInfo info) {
            if (info == null) {
                return;
            }
            String[] infos = new String[2];
            infos[0] = info.getPath();
            LogUtil.d("OuterGridView", "installApp: infos[0] = " + infos[0]);
            if (infos[0] == null) {
                infos[0] = AppHelper.getApkPath(context, info.getAppPackageName());
                // 路径为空时手动设置为apk路径
                info.setPath(infos[0]);
            }
            infos[1] = info.getAppPackageName();

            //添加应用到预览区
            if (addAppPreview(info, info.getUid()) != 1 && getFragment() != null)
                getFragment().refreshAppList(context);
        }

        private void showExpiredDialog(String pkg) {
            DialogUtil.showMessageDialog(context, pkg, new DialogUtil.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (VipManager.checkVipNoLocal(context, false)) {
                        EventTracker.getInstance().createEvent().setMessage("ffh会员过期,取消续费").setCode(54000).setCategory(12).build().report(context);
                    }
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (VipManager.checkVipNoLocal(context, false)) {
                        EventTracker.getInstance().createEvent().setMessage("ffh会员过期,续费按钮点击").setCode(54000).setCategory(11).build().report(context);
                        MultiPayUtil.startMultiPayActivity(context, "", pkg, 1);
                    } else {
                        //点击进入可用的商店列表
                        AppHelper.openAppStore((Activity) context);
                    }
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        LogUtil.d("OuterGridView", "onKey: KEYCODE_BACK");
                        if (VipManager.checkVipNoLocal(context, false)) {
                            EventTracker.getInstance().createEvent().setMessage("ffh会员过期,取消续费").setCode(54000).setCategory(12).build().report(context);
                        }
                    }
                    // Returning false lets the dialog handle Back as usual. The event is reported
                    // on ACTION_DOWN only, so one press reports once, with the same cancel event
                    // the left button sends.
                    return false;
                }
            });
        }

        final void showSafeDialog(GaltenorAppInfo appInfo, final View v) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final ViewGroup dialogContent = (ViewGroup) inflater.inflate(AppResources.LayoutRes.dialog_must_update_ly, null);
            if (dialogContent == null) {
                return;
            }
            DialogUtil.bindAppInfo(context, dialogContent, appInfo);
            String rightText = context.getString(AppResources.StringRes.enable_now);
            String leftText = context.getString(AppResources.StringRes.pause_use);
            final GaltenorAppInfo info = appInfo;
            Dialog dialog = DialogUtil.showButtonDialog(context, dialogContent, false,
                    leftText, rightText, new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            // Pausing still records that the safe dialog has popped and then
                            // launches the app. The event is sent only when the network is ready.
                            PrefsHelper.setPrefBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (AppHelper.isNetworkReady(context)) {
                                EventTracker.getInstance().createEvent()
                                        .setFlag(134, true)
                                        .setCode(2)
                                        .build()
                                        .send(context);
                            }
                            launchApp(info, v);
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            //调转假机界面
                            String fakerDeviceAction = info.getBelongFfhPkg();
                            if (TextUtils.isEmpty(fakerDeviceAction)) {
                                fakerDeviceAction = PrefsHelper.getPrefString(context, "ext_app_info", "pkg", "");
                            }
                            try {
                                // The action is built from belongFfhPkg, or from the stored
                                // ext_app_info pkg when that is empty. Throwable is caught, so a
                                // missing target activity only logs. The app is not launched on
                                // this path.
                                Intent it = new Intent(fakerDeviceAction + ".action.fake.device");
                                it.putExtra("appPkg", info.getAppPackageName());
                                it.putExtra("uid", info.getUid());
                                it.putExtra("from", "main_jar");
                                context.startActivity(it);
                            } catch (Throwable e) {
                                LogUtil.d("OuterGridView", "FakeDevice: has exception");
                            }
                        }
                    });

            //关闭原始的弹窗
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The dialog is shown only when context is an Activity that is not finishing, since
            // showing a dialog over a finishing Activity fails with a BadTokenException. With any
            // other context it is never shown.
            if (dialog != null) {
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }

        }


        private void bindRecommView(final AppItemHolder holder, int position, final View parentView) {
            LogUtil.d("OuterGridView", "getRecomView: " + position + ", recommNum " + recommendList);
            if (recommendList == null || recommendList.size() == 0) {
                return;
            }
            // The entry is read from appList at the adapter position. Matching against
            // recommendList happens only for type "2" items, and any other item, or a type "2"
            // item with no match, binds recommendList entry 0.
            final GaltenorAppInfo galtenorAppInfo = appList.get(position);
            LogUtil.d("OuterGridView", "getRecomView: galtenorAppInfo=" + galtenorAppInfo.getAppPackageName());
            int index = 0;
            if (TextUtils.equals(galtenorAppInfo.getType(), "2")) {
                for (int i = 0; i < recommendList.size(); i++) {
                    if (TextUtils.equals(recommendList.get(i).packageName, galtenorAppInfo.getAppPackageName())) {
                        // 推荐项的位置取其在推荐列表中的下标
                        position = i;
                        index = i;
                        break;
                    }
                }
            }
            int index2 = index < recommendList.size() ? index : recommendList.size() - 1;
            final String platformCode = recommendList.get(index2).platformCode;

            Drawable localIPHIcon = recommendList.get(index2).icon;
            int localRes = AppResources.DrawableRes2.point_new;

            final ImageView addButton = holder.addButton;
            final ImageView actionIcon = holder.actionIcon;
            if (parentView != null) {
                // These fields keep the views of the most recently bound recommend cell. A null
                // holder view leaves the earlier one in place.
                hostView = parentView;
            }
            if (addButton != null) {
                dragTargetView = addButton;
            }
            if (actionIcon != null) {
                bottomView = actionIcon;
            }


            final TextView labelView = holder.label;
            final ImageView backgroundView = holder.backgroundView;

            ImageView cornerNone = holder.cornerView;
            final ImageView icon = holder.icon;

            final String pkg = recommendList.get(index2).getPackageName();
            // When AppHelper.isEnabled is false, flagged and the visibility of icon and cornerNone
            // are left as they were.
            if (AppHelper.isEnabled(context)) {
                int nextUid = MinifyModeUtil.getUidByPackage(context, pkg);
                int showMulti = MultiDialogHandler.shouldShowMultiDialog(context, pkg, nextUid);
                Boolean flag = PrefsHelper.getPrefBoolean(context, "app_use_time_file", "app_dialog_for_multi", false);
                // && binds tighter than ||, so this reads as (WeChat and not VIP and showMulti ==
                // 0) or flag. The pref flag alone turns on the marker and corner views.
                if ("com.tencent.mm".equals(pkg) && !VipManager.checkVipNoLocal(context, true) && showMulti == 0 || flag) {
                    flagged = true;
                    icon.setVisibility(View.VISIBLE);
                    cornerNone.setVisibility(View.VISIBLE);
                } else {
                    flagged = false;
                    cornerNone.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                }
            }

            addButton.setImageDrawable(context.getResources().getDrawable(localRes));
            addButton.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.GONE);

            String iconUrl = PrefsHelper.getPrefString(context, "firstStart", "customized_apk_pkg", "");
            // The stored customized name and icon replace the defaults only when this package is
            // the customized one and is not installed. Each is applied only if non-empty.
            if (!TextUtils.equals(iconUrl, pkg) || AppHelper.isPackageInstalled(context, iconUrl)) {
                setAppIcon(actionIcon, pkg, recommendList.get(index2));
                setRecommendName(holder.label, pkg);
            } else {
                String setAppName = PrefsHelper.getPrefString(context, "firstStart", "customized_apk_name", "");
                String setAppIcon = PrefsHelper.getPrefString(context, "firstStart", "customized_apk_icon", "");
                LogUtil.d("OuterGridView", "setAppIcon: iconUrl=" + setAppIcon + ", setAppName=" + setAppName);
                if (!TextUtils.isEmpty(setAppName)) {
                    holder.label.setText(setAppName);
                }
                if (!TextUtils.isEmpty(setAppIcon)) {
                    BundleStringListener.loadIcon(context, actionIcon, setAppIcon);
                }
            }
            int badgeResId = ResourceUtil.getDrawableId(context, "icon_dele");
            if (hasChanged) {
                ImageView badge = holder.badge;
                badge.setImageDrawable(context.getResources().getDrawable(badgeResId));
                badge.setVisibility(View.VISIBLE);
                int shake = AppResources.AnimRes.shake;
                actionIcon.startAnimation(AnimationUtils.loadAnimation(context, shake));
                badge.startAnimation(AnimationUtils.loadAnimation(context, shake));
            } else {
                ImageView badge = holder.badge;
                if (null != badge) {
                    badge.setImageDrawable(context.getResources().getDrawable(badgeResId));
                    badge.setVisibility(View.GONE);
                    badge.clearAnimation();
                }

                if (null != actionIcon) {
                    actionIcon.clearAnimation();
                }
            }

            String recommPkg = recommendList.get(index).packageName;
            final GaltenorAppInfo info = new GaltenorAppInfo(context,
                    recommPkg,
                    platformCode,
                    null,
                    "",
                    AppHelper.getInstance().getPackagePath(recommPkg),
                    "0",
                    String.valueOf(5),
                    "" + (platformCode + recommPkg).hashCode(),
                    0L);
            info.setDownloadStatus(1);
            info.cid = 0;

            // This is captured after the loop, so for a matched type "2" item it is the index in
            // recommendList, not in appList. onRecommClick reads recommendList with it.
            final int clickPosition = position;
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 300ms内的重复点击忽略
                    clickTimes[0] = clickTimes[1];
                    // clickTimes belongs to the adapter, so taps on two different recommend cells
                    // within 300 ms also count as a repeat. An ignored tap still becomes the new
                    // reference time, so steady rapid tapping keeps being ignored.
                    clickTimes[1] = System.currentTimeMillis();

                    if (clickTimes[1] - clickTimes[0] < 300) {
                        LogUtil.d("OuterGridView", "onClick: -------getRecomView------");
                        return;
                    }

                    icon.setVisibility(View.GONE);
                    if (ActivityGuard.isBlocked(context)) {
                        return;
                    }
                    if (AppHelper.isNetworkReady(context)) {
                        AppHelper.getInstance().syncState(context);
                        // A missing pref reads as -1, so only an explicit 1 counts as enabled.
                        // When it is enabled and a VIP state is cached, the item goes straight to
                        // processAppInfo and skips the multi dialog.
                        boolean extEnabled = PrefsHelper.getPrefInt(context, "ext_app_info", "enabled", -1) == 1;
                        if (extEnabled && VipManager.isVipCached(context)) {
                            processAppInfo(info);
                            return;
                        }
                        int nextUid = MinifyModeUtil.getUidByPackage(context, info.getAppPackageName());
                        int showMulti = MultiDialogHandler.shouldShowMultiDialog(context, info.getAppPackageName(), nextUid);
                        LogUtil.d("OuterGridView", "onClick: nextUid = " + nextUid + ", showMulti = " + showMulti + ", =" + showMultiIcon);
                        // The dialog opens only when showMulti is positive and showMultiIcon is
                        // false. Offline taps, and taps where no dialog is required, go straight
                        // to onRecommClick.
                        if (showMulti > 0 && !showMultiIcon) {
                            if (info != null && info.getAppPackageName().equals("com.tencent.mm")) {
                                AddAppUseTimeUtil.setSessionActive(true);
                                EventTracker.getInstance().createEvent()
                                        .setMessage("点击首个微信触发防封号引擎提示")
                                        .setCode(17000).setCategory(1)
                                        .build().send(context);
                            }
                            showDialogUpdateMulti(view, addButton, labelView, clickPosition, backgroundView, parentView, actionIcon, info, showMulti);
                        } else {
                            onRecommClick(view, addButton, labelView, clickPosition, backgroundView, parentView, actionIcon);
                        }
                    } else {
                        onRecommClick(view, addButton, labelView, clickPosition, backgroundView, parentView, actionIcon);
                    }
                }
            });
            holder.container.setLongClickable(false);
        }

        /**
         * position indexes recommendList. The method returns early when blocked, when the list is
         * null or empty, or when that entry is null.
         */
        private void onRecommClick(View btnClickView, ImageView addButton, TextView labelView, int position,
                                   ImageView backgroundView, View parentView, View actionIcon) {

            LogUtil.d("OuterGridView", "clickRecomm: position = " + position + ", " + recommendList
                    + ", " + (recommendList != null ? recommendList.size() : 0));

            if (ActivityGuard.isBlocked(context)) {
                return;
            }

            if (recommendList == null || recommendList.size() == 0 || recommendList.get(position) == null) {
                LogUtil.d("OuterGridView", "clickRecomm: return");
                return;
            }

            PackageInfo packageInfo = null;
            final String pkg = recommendList.get(position).packageName;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            boolean exists = (packageInfo != null);
            LogUtil.d("OuterGridView", "clickRecomm: exists = " + exists);
            // Only a package installed on the device is activated. NameNotFoundException leaves
            // packageInfo null and leads to the toast.
            if (exists) {
                AddAppUseTimeUtil.markStartTime();
                EventTracker.getInstance().createEvent().setMessage("激活路径统计-点击主界面推荐位").setCode(95000).setParams(ParamsBuilder.getInstance().createParams().put("pkg", pkg).put("uid", "0").build()).send(context);
                AddPathRecordUtil.setPath(2);
                AddPathRecordUtil.setAddPkg(pkg);
                deleteRecommIcon();
                //通知激活应用
                List<String> list = new ArrayList<>();
                list.add(pkg);
                mFragment.activateApps(list, 2);
            } else {
                int uninstall = AppResources.StringRes.uninstall;
                // makeText with a resource id looks the text up and throws for an id of 0, so the
                // toast is shown only for a positive id.
                if (uninstall > 0) {
                    Toast.makeText(context, uninstall, Toast.LENGTH_SHORT).show();
                }
            }

        }

        /**
         * Returns -1 when no entry has this folder id. getEntry returns null in the same case.
         */
        public int getEntryIndex(int folderId) {
            if (sequenceList != null && sequenceList.size() > 0) {
                for (int i = 0; i < sequenceList.size(); i++) {
                    if (sequenceList.get(i).getFolderId() == folderId) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Moves the item at from so that it ends up at index to, then saves the new order. For
         * example, with [A,B,C,D], moveItem(2, 0) inserts A at 3 to give [A,B,C,A,D], then removes
         * index 0 to give [B,C,A,D]. Only from is range-checked, so to must lie in 0..size-1 or
         * add throws.
         */
        public void moveItem(int to, int from) {
            if (appList != null && from >= 0 && from < appList.size()) {
                GaltenorAppInfo info = appList.get(from);
                if (from < to) {
                    // When moving forward, the item is inserted one past to. Removing the old
                    // copy, which sits below it, shifts everything down by one and leaves the item
                    // at to.
                    appList.add(to + 1, info);
                } else {
                    appList.add(to, info);
                    // 插入后原位置后移一位
                    from++;
                }
                appList.remove(from);
                saveAppPosition();
            }
        }

        /**
         * A full refresh runs first, then each listed position is redrawn, then updateView runs on
         * view. A null or empty list skips the per-position step.
         */
        public void notifyChanged(List<Integer> positions, View view) {
            notifyDataSetChanged();
            if (positions != null && positions.size() > 0) {
                for (Integer position : positions) {
                    refreshPosition(position);
                }
            }
            updateView(view);
        }

        public PreviewEntry getEntry(int folderId) {
            if (sequenceList != null && sequenceList.size() > 0) {
                for (PreviewEntry entry : sequenceList) {
                    if (folderId == entry.getFolderId()) {
                        return entry;
                    }
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // In displayMode 1 there is one cell per preview entry; otherwise there is one per app
            // in appList.
            if (displayMode == 1) {
                return sequenceList.size();
            }
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem always reads sequenceList, whatever the display mode. Past its end it
            // returns null, and a folder id with no list in appArray also gives null.
            if (sequenceList.size() <= position && position >= 0) {
                return null;
            }
            PreviewEntry entry = sequenceList.get(position);
            if (entry == null) {
                return null;
            }
            return appArray.get(entry.getFolderId());
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids do not follow an item when moveItem reorders
            // the list.
            return position;
        }
    }

    private class AppItemHolder {
        ImageView icon;
        RelativeLayout container;
        ImageView badge;
        ImageView actionIcon;
        ImageView addButton;
        TextView label;
        ImageView backgroundView;
        ImageView cornerView;
    }

    private class PreviewHolder {
        RelativeLayout container;
        PreviewImageView preview;
        TextView title;

        ImageView icon;
        ImageView badge;

    }

    private class LinearCellHolder {
        LinearLayout root;
        FrameLayout iconFrame;
        ImageView iconView;

        ImageView badge;

        TextView title;
        ImageView arrow;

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
}
