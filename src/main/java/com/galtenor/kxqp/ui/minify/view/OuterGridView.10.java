package com.galtenor.kxqp.ui.minify.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.ShortcutBaseAdapter;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.ImageLoader;
import com.galtenor.kxqp.ui.BadgeHelper;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.minify.callback.ActionListener;
import com.galtenor.kxqp.ui.minify.callback.AppInfoListener;
import com.galtenor.kxqp.ui.minify.callback.GridItemListener;
import com.galtenor.kxqp.ui.minify.callback.MinifyAdapterBase;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.VipUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.util.theme.ThemeConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This grid shows apps in display mode 0 and group previews in mode 1. In mode 1, taps can add a
 * dragged app into a group.
 */
public class OuterGridView extends MoveGradleView
        implements GridItemListener, InnerCellView.CellCallback, MinifyRoofController.RoofCallback {
    private AppInfoListener appAddListener;
    private GaltenorAppInfo dragAppInfo;
    int outerStatus;
    private boolean autoInsert;
    public boolean outerFlag = false;
    private Map<Integer, View> viewCache = new HashMap<>();
    private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray<>();
    private ArrayList<PreviewEntry> sequenceList = new ArrayList<>();
    private ArrayList<Set> setList = new ArrayList<>();
    private String actionPrefix = null;
    private int cellWidth = 0;
    private boolean flagged = false;
    public int displayMode = 0;
    List<GaltenorAppInfo> appList = new ArrayList<>();
    private ArrayList<GaltenorAppInfo> extraAppList = new ArrayList<>();
    private boolean animationPending = false;
    Context context;
    private SharedPreferences prefs;
    private GridAdapter adapter;
    CustomPopupWindow clickListener;

    private interface ViewCallback {
        void onViewAction(View view);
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
        TextView nameText;
        PreviewImageView preview;
        ImageView icon, badge;
        ImageView arrow;
        TextView countText;
        FrameLayout previewFrame;
    }

    private class PreviewHolder {
        RelativeLayout container;
        ImageView icon;
        PreviewImageView preview;
        TextView title;
        ImageView badge;
    }

    /**
     * This adapter binds app cells or group previews depending on displayMode. It recycles a view
     * only at the position it was last bound to.
     */
    public class GridAdapter extends ShortcutBaseAdapter {

        @Override
        public void uninstallApp(GaltenorAppInfo info) {
            // A new uninstaller is created for each call, bound to this adapter and the current
            // appList.
            AppUninstaller uninstaller = new AppUninstaller();
            uninstaller.initWithLists(context, this, appList, null);
            uninstaller.deleteApp(info);
        }

        /**
         * These fields hold the state for the 500 ms repeat check on the first item.
         */
        private int lastPosition;
        private View lastView;
        private long lastRefreshTime;

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View convertView = view;
            if (null != parent) {
                // The measured width takes priority whenever it is non-zero. Otherwise a changed
                // positive width is used. For example, measured 0 and width 720 gives cellWidth
                // 720.
                if ((cellWidth != parent.getWidth() && parent.getWidth() > 0) || parent.getMeasuredWidth() != 0) {
                    cellWidth = parent.getMeasuredWidth() != 0 ? parent.getMeasuredWidth() : parent.getWidth();
                }
            }
            // The first item asked again for the same view within 500 ms is returned unchanged
            if (lastPosition == 0 && position == lastPosition && lastView != null && lastView == convertView && Math.abs((System.currentTimeMillis() - lastRefreshTime)) <= 500) {
                return convertView;
            }
            // Only recycle a view that was last bound at this same position
            if (convertView != null && ((viewCache.size() > 0 && viewCache.get(position) != null && viewCache.get(position) != convertView) || viewCache.size() == 0 || viewCache.get(position) == null)) {
                LogUtil.d("OuterGridView", "viewMap getView: " + position + "," + viewCache.get(position) + ", " + "\n "
                                + convertView);
                convertView = null;
            }
            // This is recorded after the recycling decision, so lastView may be null when the
            // offered view was discarded.
            lastPosition = position;
            lastView = convertView;
            lastRefreshTime = System.currentTimeMillis();
            switch (displayMode) {
                case 0: {
                    // A position beyond appList returns the offered view without binding or
                    // caching it.
                    if (appList.size() <= position) {
                        return convertView;
                    }
                    String infoType = appList.get(position).getType();
                    final GaltenorAppInfo appInfo = appList.get(position);
                    final int appListSize = extraAppList.size();
                    final int appListSize2 = appList.size();
                    // The item just before the extra tail is always inflated fresh, never
                    // recycled. For example, with 10 apps and 2 extras, position 7 (10 - 2 - 1)
                    // gets a new view.
                    if (appListSize2 >= appListSize && position == appListSize2 - appListSize - 1 && convertView != null) {
                        convertView = null;
                    }
                    // A PreviewCellHolder view is reused only for an item with an empty type. Any
                    // typed item, or a view with no matching tag, goes on to inflate a new layout.
                    if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PreviewCellHolder) || !TextUtils.isEmpty(infoType)) {
                        // A typed item keeps a view that already carries a LinearCellHolder. A
                        // view holding a PreviewCellHolder, or an untyped item arriving here,
                        // causes a new layout to be inflated.
                        if ((convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PreviewCellHolder) || !TextUtils.isEmpty(infoType)) {
                            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof LinearCellHolder)) {
                                LinearCellHolder linearHolder = null;
                                if (TextUtils.equals(ThemeConfig.getThemeSuffix(), "_blue")) {
                                    convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_function_outer_blue, null);
                                } else {
                                    convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_function_outer_purple, null);
                                }
                                linearHolder = new LinearCellHolder();
                                convertView.setLayoutParams(getParams());
                                linearHolder.root = (LinearLayout) convertView.findViewById(R.id.icon_category_type_function_outer);
                                linearHolder.arrow = (ImageView) convertView.findViewById(R.id.hint_point);
                                linearHolder.arrow.setVisibility(View.GONE);
                                linearHolder.iconFrame = (FrameLayout) convertView.findViewById(R.id.item_icon_framelayout);
                                linearHolder.badge = (ImageView) convertView.findViewById(R.id.item_front);
                                linearHolder.badge.setVisibility(View.GONE);

                                linearHolder.title = (TextView) convertView.findViewById(R.id.item_app_name);
                                linearHolder.iconView = (ImageView) convertView.findViewById(R.id.item_app_icon);
                                setRootBg(linearHolder.root);
                                convertView.setTag(linearHolder);
                            }
                        } else {
                            if (TextUtils.equals(ThemeConfig.getThemeSuffix(), "_blue")) {
                                convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_use_outer_blue, null);
                            } else {
                                convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_use_outer_purple, null);
                            }
                            PreviewCellHolder holder = new PreviewCellHolder();
                            convertView.setLayoutParams(getParams());
                            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.icon_category_type_use_outer);
                            holder.arrow = (ImageView) convertView.findViewById(R.id.hint_point);
                            holder.previewFrame = (FrameLayout) convertView.findViewById(R.id.item_icon_framelayout);
                            holder.nameText = (TextView) convertView.findViewById(R.id.item_app_name);
                            holder.preview = (PreviewImageView) convertView.findViewById(R.id.item_app_icon);
                            holder.icon = (ImageView) convertView.findViewById(R.id.iv_guard_Safe);
                            holder.countText = (TextView) convertView.findViewById(R.id.tv_item_count);
                            holder.badge = (ImageView) convertView.findViewById(R.id.item_front);
                            setRootBg(holder.rootLayout);
                            convertView.setTag(holder);
                        }
                    }
                    // Any running animation is stopped and the pending flag reset before
                    // rebinding, so a recycled cell does not keep an old animation.
                    if (convertView != null) {
                        convertView.clearAnimation();
                        animationPending = false;
                        final GaltenorAppInfo info = appList.get(position);

                        int uid = info.getUid();
                        View persistentLayout = null;
                        TextView persistentNameView = null;
                        PreviewImageView persistentImageView = null;
                        if (TextUtils.isEmpty(infoType)) {
                            PreviewCellHolder holder = (PreviewCellHolder) convertView.getTag();
                            persistentLayout = holder.rootLayout;
                            persistentNameView = holder.nameText;
                            persistentImageView = holder.preview;
                            FrameLayout flayout = holder.previewFrame;
                            ImageView iconView = holder.badge;
                            int type = 0;
                            persistentImageView.setTag(Integer.valueOf(uid));
                            List<GaltenorAppInfo> infos = new ArrayList<>();
                            infos.add(info);
                            // Only uids outside this fixed set are treated as indexes into
                            // setList. The size check keeps setList.get from going out of range.
                            boolean isAppSet = uid != -2147483647 && uid != -1 && uid != -2147483645 && uid != -2147483644 && uid != -2147483643 && uid != -2147483641;
                            // type becomes 1 when the app's package is in the set for its uid. The
                            // preview receives this type at setApps.
                            if (isAppSet && setList.size() > uid) {
                                Set allSet = setList.get(uid);
                                String packageName = appInfo.getAppPackageName();
                                boolean isContain = allSet.contains(packageName);
                                if (isContain) {
                                    type = 1;
                                }
                            }
                            holder.badge.setVisibility(View.VISIBLE);
                            ViewStyleUtil.applyBackground(holder.badge, ResourceUtil.getDrawable(context, "br_icon_freedom_superscript"), "item_front");
                            GaltenorAppInfo gridItem = appList.get(position);
                            // iconView is the same view as holder.badge, which was just made
                            // visible. The net effect is that the superscript stays only for these
                            // two uids, and every other uid has it hidden with its background
                            // cleared.
                            if (uid == -2147483644 || uid == -2147483643) {
                                iconView.setVisibility(View.VISIBLE);
                                ViewStyleUtil.applyBackground(holder.badge, ResourceUtil.getDrawable(context, "br_icon_freedom_superscript"), "item_front");
                            } else {
                                iconView.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= 16) {
                                    iconView.setBackground(null);
                                }
                            }
                            // The flag is only ever switched on here, never cleared. An app that
                            // isSafeApp once reported true keeps the flag even if later checks
                            // return false.
                            boolean whiteApp = VersionManager.getInstance().isSafeApp(context, gridItem.getAppPackageName(), gridItem.getUid());
                            final boolean isGameSafe = gridItem.getSafe();
                            if (!isGameSafe) {
                                gridItem.setSafe(whiteApp);
                            }
                            if (holder.countText != null) {
                                int count = gridItem.count;
                                if (count > 0) {
                                    holder.countText.setVisibility(View.VISIBLE);
                                    holder.countText.setText(count + "");
                                    // Three or more digits use the smaller text size (8 rather
                                    // than 10) so, for example, "100" fits the badge.
                                    if (count >= 100) {
                                        holder.countText.setTextSize(8);
                                    } else {
                                        holder.countText.setTextSize(10);
                                    }
                                } else {
                                    holder.countText.setVisibility(View.GONE);
                                }
                            }
                            if (holder.icon != null) {
                                int drawId = 0;
                                // The guard drawable is shown when getSafe or isSafeApp is true,
                                // or for this uid. Otherwise the background is cleared.
                                if (!(isGameSafe || whiteApp || gridItem.getUid() == -2147483645)) {
                                    if (Build.VERSION.SDK_INT >= 16 && holder.icon != null) {
                                        holder.icon.setBackground(null);
                                    }
                                } else {
                                    // For a theme suffix other than the two checked, drawId stays
                                    // 0, and setBackgroundResource(0) clears the background.
                                    if (TextUtils.equals(ResourceUtil.getThemeSuffix(), "_blue")) {
                                        drawId = R.drawable.guard_safe_blue;
                                    } else if (TextUtils.equals(ResourceUtil.getThemeSuffix(), "_purple")) {
                                        drawId = R.drawable.guard_safe_purple;
                                    }
                                    holder.icon.setBackgroundResource(drawId);
                                }

                                // flagged is only set here, never reset. Once the conditions hold
                                // for package com.tencent.mm with uid 0, it stays true.
                                if (AppHelper.isWechatCheckEnabled(context) && "com.tencent.mm".equals(gridItem.getAppPackageName())
                                        && 0 == gridItem.getUid() && AppHelper.isWechatCheckPending(context)) {
                                    flagged = true;
                                }
                            }
                            // The preview always receives a single-app list. The type chosen above
                            // controls how it is drawn.
                            persistentImageView.setApps(infos, 0, type);
                            persistentNameView.setText(appInfo.getAppName());
                        } else {
                            final LinearCellHolder linearHolder = (LinearCellHolder) convertView.getTag();
                            persistentLayout = linearHolder.root;
                            persistentNameView = linearHolder.title;
                            FrameLayout flayout = linearHolder.iconFrame;

                            switch (infoType) {
                                case "5":
                                    linearHolder.title.setText(R.string.data_move_title);
                                    int resourceId = ResourceUtil.getDrawableId(context, "data_move_icon_02");
                                    linearHolder.iconView.setImageResource(resourceId);
                                    linearHolder.badge.setVisibility(View.VISIBLE);
                                    ViewStyleUtil.applyBackground(linearHolder.badge, ResourceUtil.getDrawable(context, "br_icon_freedom_superscript"), "item_front");
                                    break;
                                // Type "2" always inflates a new layout tagged with AppItemHolder,
                                // replacing the LinearCellHolder view. A later reuse of this view
                                // for a typed item therefore fails the LinearCellHolder check and
                                // is inflated again.
                                case "2":
                                    if (TextUtils.equals(ThemeConfig.getThemeSuffix(), "_blue")) {
                                        convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_recomm_outer_blue, null);
                                    } else {
                                        convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_recomm_outer_purple, null);
                                    }
                                    AppItemHolder recommHolder = new AppItemHolder();
                                    recommHolder.container = (RelativeLayout) convertView.findViewById(R.id.root_relative);
                                    convertView.setLayoutParams(getParams());
                                    String iconResName = ResourceUtil.getThemeSuffix();
                                    if (iconResName != "") {
                                        View rootView = convertView.findViewById(R.id.bg_app);
                                        if (rootView != null) {
                                            rootView.setVisibility(View.GONE);
                                        }
                                    }
                                    recommHolder.backgroundView = (ImageView) convertView.findViewById(R.id.item_front);
                                    int iconId = getPlatformCode("icon_front");
                                    if (iconId != 0) {
                                        recommHolder.backgroundView.setImageDrawable(context.getResources().getDrawable(iconId));
                                    }
                                    recommHolder.backgroundView.setVisibility(View.GONE);
                                    recommHolder.label = (TextView) convertView.findViewById(R.id.item_app_name);
                                    recommHolder.actionIcon = (ImageView) convertView.findViewById(R.id.item_app_icon);
                                    recommHolder.icon = (ImageView) convertView.findViewById(R.id.free_guard_flash);
                                    recommHolder.addButton = (ImageView) convertView.findViewById(R.id.hint_point);
                                    recommHolder.addButton.setVisibility(View.GONE);
                                    recommHolder.badge = (ImageView) convertView.findViewById(R.id.delete_item);
                                    recommHolder.cornerView = (ImageView) convertView.findViewById(R.id.guard_free);
                                    recommHolder.cornerView.setVisibility(View.GONE);
                                    setRootBg(recommHolder.container);
                                    convertView.setTag(recommHolder);
                                    bindRecommView((AppItemHolder) convertView.getTag(), position, convertView);
                                    break;
                                case "4":
                                case "3":
                                case "0":
                                case "10":
                                case "6":
                                    linearHolder.title.setText(appInfo.getAppName());

                                    String imageUrl = appInfo.getIconPath();
                                    // Only icon paths starting with "http", in any letter case,
                                    // are loaded through ImageLoader. Other paths leave the
                                    // current image in place.
                                    if (imageUrl != null && imageUrl.toLowerCase().startsWith("http")) {
                                        ImageLoader.getInstance().load(context, imageUrl, linearHolder.iconView, true, false);
                                    }

                                    int drawId = R.drawable.point_new_red;
                                    linearHolder.arrow.setBackgroundResource(drawId);

                                    linearHolder.badge.setVisibility(View.VISIBLE);
                                    ViewStyleUtil.applyBackground(linearHolder.badge, ResourceUtil.getDrawable(context, "br_icon_activity_foot"), "item_front");
                                    // The red dot is hidden once the activity is named by
                                    // isActivityNamed.
                                    if (isActivityNamed(appInfo.getGameId())) {
                                        linearHolder.arrow.setVisibility(View.GONE);
                                    } else {
                                        linearHolder.arrow.setVisibility(View.VISIBLE);
                                    }

                                    // For type "10", VIP status overrides the visibility set just
                                    // above.
                                    if ("10".equals(infoType)) {
                                        if (VipUtil.isVip(context)) {
                                            linearHolder.arrow.setVisibility(View.VISIBLE);
                                        } else {
                                            linearHolder.arrow.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                            }
                        }
                        // Every cell in app mode opens on tap through startApp. The uid, type and
                        // position are captured at bind time.
                        persistentLayout.setLongClickable(false);
                        persistentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startApp(uid, infoType, position, appInfo);
                            }
                        });

                        LogUtil.d("OuterGridView", "getView: infoType = " + infoType + ", " + appInfo.canLongClickRemove() + ", " + appInfo.getUid() + ", " + appInfo.getAppName());
                        View.OnLongClickListener lisiner = null;
                        // A null type, or an item that cannot be removed by long-click, uses the
                        // popup path. Only typed removable items reach the delete dialog.
                        if (infoType == null || !appInfo.canLongClickRemove()) {
                            if (uid < 0) {
                                // A negative uid gets no long-click handler. break leaves the
                                // outer switch, and the view is still cached and returned below.
                                break;
                            }
                            final View targetView = persistentLayout;
                            // The popup handler is created only when popupState differs from this
                            // value. The state is checked again at press time, and if it has
                            // changed the handler detaches itself.
                            if (AppFlags.popupState != -2147483640) {
                                lisiner = new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        LogUtil.d("OuterGridView", "onLongClick: " + AppFlags.popupState);
                                        if (AppFlags.popupState == -2147483640) {
                                            targetView.setOnLongClickListener(null);
                                            return false;
                                        }
                                        // Action mapping: onComplete with 2 gives state 0,
                                        // onUninstall with 2 gives state 2, and onEdit always
                                        // gives state 1.
                                        ActionListener actionListener = new ActionListener() {
                                            @Override
                                            public void onComplete(int what) {
                                                if (what == 2) {
                                                    onStateChanged(0);
                                                }
                                            }

                                            @Override
                                            public void onUninstall(int what) {
                                                if (what == 2) {
                                                    onStateChanged(2);
                                                }
                                            }

                                            @Override
                                            public void onEdit(int what) {
                                                onStateChanged(1);
                                            }
                                        };
                                        clickListener.show(context, v, position, targetView, adapter);
                                        clickListener.setActionListener(actionListener);
                                        return false;
                                    }
                                };
                            }
                        } else {
                            // Removable typed items get a confirmation dialog instead of the
                            // popup. This requires context to be a MainActivity, since it is cast
                            // there when an item is deleted.
                            persistentLayout.setLongClickable(true);
                            lisiner = new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (ActivityGuard.isBlocked(context)) {
                                        return false;
                                    }
                                    String hint = context.getString(R.string.custom_dialog_message_del);
                                    String clickLeft = context.getString(R.string.dele);
                                    String clickRight = context.getString(R.string.dialog_cancel);

                                    Dialog dialog = DialogUtil.createDialog(context, hint, false, clickLeft, clickRight, new DialogUtil.DialogClickListener() {
                                        @Override
                                        public void onClickLeft(Dialog dlg) {
                                            // The item is dropped from both lists before the
                                            // activity icon is removed and the grid refreshed, so
                                            // the redraw no longer sees it.
                                            appList.remove(appInfo);
                                            extraAppList.remove(appInfo);
                                            ((MainFragment) ((MainActivity) context).getMainFragment()).removeActivityIcon(appInfo.getGameId());
                                            notifyDataSetChanged();
                                            if (dlg != null && dlg.isShowing()) {
                                                dlg.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onClickRight(Dialog dlg) {
                                            if (dlg != null && dlg.isShowing()) {
                                                dlg.dismiss();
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
                        }
                        persistentLayout.setOnLongClickListener(lisiner);
                    }
                    break;
                }
                case 1: {
                    // In preview mode, the last position is always inflated fresh.
                    if (position == sequenceList.size() - 1 && convertView != null) {
                        convertView = null;
                    }
                    if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PreviewHolder) {
                        convertView.clearAnimation();
                    } else if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PreviewHolder)) {
                        if (TextUtils.equals(ThemeConfig.getThemeSuffix(), "_blue")) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_use_outer_blue, null);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_use_outer_purple, null);
                        }
                        PreviewHolder holder = new PreviewHolder();
                        convertView.setLayoutParams(getParams());
                        holder.container = (RelativeLayout) convertView.findViewById(R.id.icon_category_type_use_outer);
                        holder.icon = (ImageView) convertView.findViewById(R.id.hint_point);
                        holder.icon.setVisibility(View.GONE);
                        holder.title = (TextView) convertView.findViewById(R.id.item_app_name);
                        holder.preview = (PreviewImageView) convertView.findViewById(R.id.item_app_icon);
                        holder.badge = (ImageView) convertView.findViewById(R.id.iv_guard_Safe);
                        convertView.setTag(holder);
                    }
                    if (convertView != null) {
                        convertView.clearAnimation();
                        PreviewHolder holder = (PreviewHolder) convertView.getTag();
                        final PreviewEntry entry = sequenceList.get(position);
                        final int groupId = entry.getGroupId();
                        final int status = entry.getStatus();
                        // A group missing from appArray gets a new empty list that is not stored
                        // in appArray. Apps added to it later are seen only by this cell's click
                        // closure.
                        final List<GaltenorAppInfo> infos = appArray.get(groupId, new ArrayList<GaltenorAppInfo>());

                        // The guard background is cleared first. This way a cell whose group has
                        // no first app shows none.
                        if (Build.VERSION.SDK_INT >= 16 && holder.badge != null) {
                            holder.badge.setBackground(null);
                        }
                        if (infos != null && infos.size() > 0 && infos.get(0) != null) {
                            GaltenorAppInfo appInfo = infos.get(0);
                            boolean isGameSafe = VersionManager.getInstance().isSafeApp(context, appInfo.getAppPackageName(), appInfo.getUid());
                            int backgroudId = 0;
                            if (TextUtils.equals(ResourceUtil.getThemeSuffix(), "_blue")) {
                                backgroudId = R.drawable.guard_safe_blue;
                            } else if (TextUtils.equals(ResourceUtil.getThemeSuffix(), "_purple")) {
                                backgroudId = R.drawable.guard_safe_purple;
                            }

                            if (holder.badge != null) {
                                if (isGameSafe) {
                                    holder.badge.setBackgroundResource(backgroudId);
                                } else if (Build.VERSION.SDK_INT >= 16) {
                                    holder.badge.setBackground(null);
                                }
                            }
                        }

                        RelativeLayout container = holder.container;
                        TextView title = holder.title;
                        PreviewImageView preview = holder.preview;
                        preview.setTag(Integer.valueOf(groupId));

                        title.setText(entry.getName());
                        // Entry status maps to the preview's status: 2 stays 2, 1 becomes 3, and
                        // anything else becomes 0. For example, a status of 1 passed to setApps
                        // shows as 3.
                        int providerStatus = status == 2 ? 2
                                : status == 1 ? 3 : 0;
                        LogUtil.d("OuterGridView", "getView: status = " + status + ", updateStatus = " + providerStatus + ", outerStatus = " + outerStatus);
                        preview.setApps(infos, providerStatus);
                        container.setLongClickable(false);
                        container.setOnClickListener(new MinifyAdapterBase() {
                            @Override
                            public void onItemClick(View v, boolean isLongClick) {
                                if (isLongClick) {
                                    return;
                                }
                                // In outer state 1, tapping an entry with status 1 puts the
                                // dragged app into that group. Both the entry and outerStatus then
                                // move to 3, so later taps only show preset toast 1.
                                if (outerStatus == 1) {
                                    int curStatus = entry.getStatus();
                                    if (curStatus == 1 && dragAppInfo != null && appAddListener != null) {
                                        GaltenorAppInfo appInfo = dragAppInfo;
                                        entry.setStatus(3);
                                        outerStatus = 3;
                                        appInfo.setUid(groupId);
                                        ArrayList<GaltenorAppInfo> rawData = InitialData.getInstance(context).getAppList(-1, groupId);
                                        // A group with no stored apps is renamed after the first
                                        // app added to it.
                                        if (rawData == null || rawData.size() == 0) {
                                            entry.setName(appInfo.getAppName());
                                        }

                                        infos.add(appInfo);
                                        // The extra entries are pulled out, the new app is
                                        // appended, and the extras are added back, so they stay at
                                        // the tail. For example, with appList [A,B,X,Y], extras
                                        // [X,Y] and new app C, the result is [A,B,C,X,Y].
                                        if (extraAppList != null && extraAppList.size() > 0) {
                                            for (int idx = 0; idx < extraAppList.size(); idx++) {
                                                appList.remove(extraAppList.get(idx));
                                            }
                                        }
                                        if (autoInsert) {
                                            addAppIfAbsent(appInfo);
                                        }
                                        appList.add(appInfo);
                                        if (extraAppList != null && extraAppList.size() > 0) {
                                            appList.addAll(extraAppList);
                                        }

                                        // The preview for the group is removed from the grid only
                                        // after the app lists have been updated. The listener is
                                        // told last.
                                        List<Integer> list = removePreview(groupId);
                                        removeItems(list, v);
                                        appAddListener.onAppAdded(appInfo);
                                    } else {
                                        // This branch runs when a tap is not an add. Toast 2 means
                                        // the dragged package is already in the group. Toast 3
                                        // appears only when it is absent and the overdue check is
                                        // true.
                                        boolean isFFCommunity = false;
                                        boolean uiOverdue = false;
                                        ArrayList<GaltenorAppInfo> alreadyDataList = InitialData.getInstance(context).getAppList(-1, groupId);
                                        if (alreadyDataList != null && alreadyDataList.size() > 0) {
                                            for (int i = 0; i < alreadyDataList.size(); i++) {
                                                GaltenorAppInfo galtenorAppInfo = alreadyDataList.get(i);
                                                boolean isAdded = TextUtils.equals(galtenorAppInfo.getAppPackageName(),
                                                        dragAppInfo.getAppPackageName());
                                                if (isAdded) {
                                                    isFFCommunity = true;
                                                }

                                                // uiOverdue is overwritten for each member, so the
                                                // last member with a non-empty belongFfhPkg decides
                                                // its value.
                                                if (!TextUtils.isEmpty(galtenorAppInfo.getBelongFfhPkg())) {
                                                    uiOverdue = MultiPayUtil.isMultiOverdue(context,
                                                            galtenorAppInfo.getBelongFfhPkg());
                                                }
                                            }
                                        }
                                        if (!isFFCommunity) {
                                            if (uiOverdue) {
                                                BadgeHelper.showPresetToast(context, 3);
                                            }
                                        } else {
                                            BadgeHelper.showPresetToast(context, 2);
                                        }
                                    }
                                } else if (outerStatus == 3) {
                                    BadgeHelper.showPresetToast(context, 1);
                                }
                            }
                        });
                    }
                    break;
                }
            }
            // This records which view each position was last bound to. The recycling check at the
            // top of getView compares against it. An early return for an out-of-range position
            // skips this step.
            viewCache.put(position, convertView);
            return convertView;
        }

        @Override
        public void notifyData() {
            LogUtil.d("OuterGridView", "notifyData: ");
            notifyDataSetChanged();
            // When the adapter becomes empty, a broadcast built from actionPrefix asks for the
            // switch button to be made visible, with behavior 4.
            if (getCount() == 0) {
                Intent intent = new Intent(actionPrefix + ".action.switch.button");
                intent.putExtra("behavior", 4);
                intent.putExtra("view_gone_visible", View.VISIBLE);
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            LogUtil.d("OuterGridView", "notifyDataSetChanged: " + OuterGridView.this.appList.size());
        }
    }
}
