package com.galtenor.kxqp.platforms;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.BadgeHelper;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.DeleteStateHost;
import com.galtenor.kxqp.ui.IconAnimation;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.minify.callback.ActionListener;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.AppCacheCleaner;
import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.StartOrAddAppCheckUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.sdk.EventTracker;
import java.util.ArrayList;
import java.util.List;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {
    /**
     * This is shared by every instance. Setting it forces the next shrink-folder bind to rescan
     * all uids and overwrite the stored list.
     */
    public static boolean needShrinkRefresh = false;
    private IconAnimation iconAnimation;
    protected Context mContext;
    public boolean isDeleState;
    public boolean needShrinkFolder;
    /**
     * Index 0 holds the previous item click time and index 1 holds the latest. Index 1 is also
     * read by the folder dialog's background click.
     */
    long[] antiDoubleClick;
    public boolean needAddPriv;
    private View mLastUserView;
    public boolean needWechatClean;
    public List<GaltenorAppInfo> waitAppList;
    private CustomPopupWindow mCustomPopupWindow;
    private long mDataMoveLastClickTime;
    private List mAppList;
    public boolean isVIP;
    public boolean isPrivate;


    private void getShrinkIconView(ListItemHolder holder) {
        List<GaltenorAppInfo> infoList = new ArrayList<>();
        final LinearLayout container = holder.container;
        TextView title = holder.title;
        PreviewImageView preview = holder.preview;
        title.setText(AppResources.StringRes.more_app);
        String needAddList = PrefsHelper.getString(mContext, "sundry_config", "shrink_folder_uid_list", "");
        // The flag is static and cleared before the rescan, so only the first bind after it is set
        // rebuilds the uid list; later binds reuse the stored string.
        if (needShrinkRefresh) {
            needShrinkRefresh = false;
            StringBuilder added = new StringBuilder();
            //遍历，取出可显示出来的分身列表
            int maxUid = PlatSdk.getMaxUid(mContext);
            // The scan covers uids 1 through maxUid inclusive. A uid is stored only if it has at
            // least one app.
            for (int i = 1; i <= maxUid; i++) {
                ArrayList<GaltenorAppInfo> cloneInfos = InitialData.getInstance(mContext).getAppList(-1, i);
                if (cloneInfos != null && cloneInfos.size() > 0) {
                    added.append(i).append(",");
                }
            }
            // The trailing comma is kept. String.split drops trailing empty strings, so "1,3,"
            // still yields the two uids 1 and 3.
            needAddList = added.substring(0, added.length());
            LogUtil.d("AppShortcutGridAdapter", "getShrinkIconView: shrinkUids=" + needAddList);
            PrefsHelper.putString(mContext, "sundry_config", "shrink_folder_uid_list", needAddList);
        }
        // An empty stored list, or no uid with apps after a rescan, hides the whole folder tile.
        if (TextUtils.isEmpty(needAddList)) {
            container.setVisibility(View.GONE);
            return;
        }
        // Each stored uid contributes all of its apps. The order of infoList follows the order of
        // the uids in the string.
        String[] addUidArray = needAddList.split(",");
        for (int i = 0; i < addUidArray.length; i++) {
            final String uid = addUidArray[i];
            int uidForInt = 0;
            try {
                uidForInt = Integer.parseInt(uid);
                List<GaltenorAppInfo> appInfos = InitialData.getInstance(mContext).getAppList(-1, uidForInt);
                for (GaltenorAppInfo appInfo : appInfos) {
                    boolean isDone = appInfo.getDownloadStatus() == 1;
                    LogUtil.d("AppShortcutGridAdapter", "getShrinkIconView: name=" + appInfo.getAppPackageName() + "_" + appInfo.getUid() + ",isDone=" + isDone);
                    infoList.add(appInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A non-numeric entry removes the stored list but keeps the apps already
                // collected. The next bind then reads "" and hides the folder, unless a rescan is
                // requested.
                PrefsHelper.remove(mContext, "sundry_config", "shrink_folder_uid_list");
            }
        }
        preview.setColumnInPreview(2);
        // The preview grid has 2 columns and at most 4 apps. With 7 apps, only the first 4 appear
        // in the preview, but the dialog lists all 7.
        int count = Math.min(infoList.size(), 4);
        LogUtil.d("AppShortcutGridAdapter", "getShrinkIconView: appInfos=" + infoList.size());
        preview.setPreviewApps(infoList.subList(0, count), 1);
        final List<GaltenorAppInfo> finalAppInfos = infoList;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog folderDialog = new Dialog(mContext, AppResources.StyleRes.model_dialog_of_group);
                Window smallGroupWindow = folderDialog.getWindow();
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                smallGroupWindow.setLayout(width, height);
                View folderView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.small_group_float, null);
                View backgroundArea = folderView.findViewById(AppResources.IdRes.small_group_float);
                backgroundArea.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                folderDialog.setContentView(folderView);
                // title
                TextView folderTitle = (TextView) folderView.findViewById(AppResources.IdRes.group_title);
                folderTitle.setText(AppResources.StringRes.more_app);
                GridView folderApps = (GridView) folderView.findViewById(AppResources.IdRes.group_grid);
                //gridview初始化设置
                folderApps.setColumnWidth((int) ViewStyleUtil.DimenUtil.dp2px(mContext, 76));
                ShrinkFolderAdapter adapter = new ShrinkFolderAdapter(mContext, finalAppInfos);
                folderApps.setAdapter(adapter);
                folderDialog.show();
                //点击事件
                backgroundArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This reads the latest item-click time from antiDoubleClick. The
                        // background ignores taps within 1000ms of an app icon click, so the tap
                        // that opened an app does not also close the folder.
                        if (System.currentTimeMillis() - antiDoubleClick[1] < 1000) return;
                        if (ActivityGuard.isBlocked(mContext)) {
                            return;
                        }
                        if (folderDialog.isShowing()) {
                            folderDialog.dismiss();
                        }
                    }
                });
            }
        });
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ActivityGuard.isBlocked(mContext)) {
                    return true;
                }
                final List<GaltenorAppInfo> finalList = new ArrayList<>();
                GaltenorAppInfo info = new GaltenorAppInfo(mContext);
                info.setUid(-2147483642);
                AppUninstaller uninstaller = new AppUninstaller();
                // The list passed in starts empty. Only the uid set on info identifies the folder
                // to confirmDelete.
                uninstaller.initWithLists(mContext, AppShortcutGridAdapter.this, finalList, null);
                uninstaller.confirmDelete(info, new ActionListener() {
                    @Override
                    public void onResult(int paramAnonymousInt) {
                        // Result 2 clears both the show flag and the stored uid list. A later
                        // rescan must rebuild the list before the folder can show again.
                        if (paramAnonymousInt == 2) {
                            //删除整个文件夹
                            needShrinkFolder = false;
                            PrefsHelper.putBoolean(mContext, "sundry_config", "show_shrink_folder_icon", false);
                            PrefsHelper.remove(mContext, "sundry_config", "shrink_folder_uid_list");
                        }
                    }
                });
                return true;
            }
        });
    }

    private void getUseView(AdIconHolder holder, final int paramInt, final View mView) {
        // This is a reference comparison, so the params are reassigned only when the holder
        // carries a different instance.
        if (holder.root.getLayoutParams() != getParams()) {
            holder.root.setLayoutParams(getParams());
        }
        final GaltenorAppInfo appInfo = (GaltenorAppInfo) getItem(paramInt);
        appInfo.getDownloadStatus();
        int count = getPreCountInGridView() - 1;
        boolean animLastUseItem = iconAnimation.isAnimLastUseItem();
        LogUtil.d("AppShortcutGridAdapter", "getUseView: paramInt = " + paramInt + ", " + mAppList.size() + ", count = " +
                count + ", animLastUseItem = " + animLastUseItem + ", " + appInfo);
        // The view saved in mLastUserView is the one picked for the last-used animation. With no
        // waiting apps, it is the item at mAppList.size() + count, provided it is not waiting to
        // install. For example, 5 apps and a pre-count of 3 select position 7. Otherwise it is the
        // item whose package matches the first waiting app.
        if (animLastUseItem) {
            if ((waitAppList == null || waitAppList.size() == 0) && paramInt == mAppList.size() + count && appInfo.getWaitInstall() == 0) {
                mLastUserView = mView;
                LogUtil.d("AppShortcutGridAdapter", "1getUseView: mLastUserView = " + mLastUserView + ", appInfo = " + appInfo);
            } else if (waitAppList != null && waitAppList.size() > 0 && appInfo.getAppPackageName().equals(waitAppList.get(0).getAppPackageName())) {
                mLastUserView = mView;
                LogUtil.d("AppShortcutGridAdapter", "2getUseView: mLastUserView = " + mLastUserView + ", appInfo = " + appInfo);
            }
        }
        // Integer.parseInt runs outside the try, so a non-numeric flag throws out of getUseView.
        // Only the launch-intent lookup is guarded.
        if (appInfo.getFlag() != null && 128 ==
                (Integer.parseInt(appInfo.getFlag()) & 0x80)) {
            try {
                mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
            } catch (Exception e) {
                Log.e("AppShortcutGridAdapter", "getUseView: has exception " + e.getMessage());
            }
        }

        final TextView label = holder.label;
        if (needAddPriv) {
            holder.overlayIcon.setVisibility(View.VISIBLE);
        }
        final LinearLayout frame = holder.container;
        final ImageView icon = holder.icon;
        final ImageView overlayIcon = holder.overlayIcon;
        final ImageView deleteView = holder.deleteView;
        final ImageView stateIcon = holder.stateIcon;
        final ImageView arrowView = holder.arrowView;
        final boolean selected = holder.selected;

        if (selected) {
            int id = ResourceUtil.getDrawableId(mContext, "selectable");
            holder.arrowIcon2.setBackgroundResource(id);
            holder.arrowIcon2.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon2.setVisibility(View.GONE);
        }
        icon.setVisibility(View.VISIBLE);

        label.setText(appInfo.getAppName());
        //设置app icon
        setUseAppIcon(appInfo, icon, stateIcon);
        String name;
        if (appInfo.getWaitInstall() == 1) {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            name = NotchHelper.getString(mContext, "waitting_install");
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
            name = appInfo.getAppName();
        }
        // This overwrites the name set above. Items waiting to install show the waiting text
        // instead of the app name.
        label.setText(name);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is recorded even for rejected clicks. Taps repeated faster than
                // every 800ms therefore keep being ignored, not just the second one.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 800) {
                    LogUtil.d("AppShortcutGridAdapter", "onClick: use app fast click in 800ms");
                    return;
                }
                // Both wait states block the launch, each with its own toast.
                if (appInfo.getWaitInstall() == 1) {
                    ToastUtil.showToast(mContext, AppResources.StringRes.waiting_app);
                    return;
                } else if (appInfo.getWaitInstall() == 2) {
                    ToastUtil.showToast(mContext, AppResources.StringRes.toast_adv_animation);
                    return;
                }
                // When interceptLaunch returns true, the launch resumes only through onConfirm.
                // That path goes straight to handleAppIconOnClick and skips the cache clearing and
                // the tip check below.
                if (BannerDataInit.interceptLaunch(mContext, appInfo.getAppPackageName(), new DialogUtil.SimpleCallback() {
                    @Override
                    public void onConfirm() {
                        handleAppIconOnClick(v, frame, appInfo, selected, deleteView, overlayIcon, paramInt);
                    }
                })) {
                    return;
                }
                // The cache is cleared before the tip check. It has already run even if the tip
                // dialog is dismissed without continuing.
                AppCacheCleaner.clearCache(mContext.getApplicationContext(), appInfo, false);
                StartAppConfigBean.DataBean.TipBean tipBean = StartOrAddAppCheckUtil.getActiveTip(mContext, appInfo.getAppPackageName());
                if (tipBean != null) {
                    StartOrAddAppCheckUtil.ClickListener l = new StartOrAddAppCheckUtil.ClickListener() {
                        @Override
                        public void onClick() {
                            handleAppIconOnClick(v, frame, appInfo, selected, deleteView, overlayIcon, paramInt);
                        }
                    };
                    StartOrAddAppCheckUtil.TipDialog dialog = StartOrAddAppCheckUtil.buildTipDialogSimple(tipBean, mContext, l, appInfo.getAppPackageName());
                    Dialog d = dialog.createDialog(mContext);
                    // If no dialog is created, this click launches nothing.
                    if (d != null) {
                        d.show();
                    }
                } else {
                    handleAppIconOnClick(v, frame, appInfo, selected, deleteView, overlayIcon, paramInt);
                }
            }
        });
        final ImageView deleteIcon = holder.cornerIcon;
        // The delete badge is set only in private mode. Entering delete state shakes both the icon
        // and the badge, and leaving it stops both animations.
        if (isPrivate) {
            if (isDeleState) {
                int id = ResourceUtil.getDrawableId(mContext, "icon_dele");
                deleteIcon.setImageDrawable(mContext.getResources().getDrawable(id));
                deleteIcon.setVisibility(View.VISIBLE);
                int shake = AppResources.AnimRes.shake;
                holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, shake));
                deleteIcon.startAnimation(AnimationUtils.loadAnimation(mContext, shake));
            } else {
                int id = ResourceUtil.getDrawableId(mContext, "icon_dele");
                deleteIcon.setImageDrawable(mContext.getResources().getDrawable(id));
                deleteIcon.setVisibility(View.GONE);
                deleteIcon.clearAnimation();
                holder.icon.clearAnimation();
            }
        }
        frame.setLongClickable(true);
        frame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // While already in delete state, a long press only shows the hint and consumes the
                // event.
                if (isDeleState) {
                    int stringRes = AppResources.StringRes.delete_status_hint;
                    if (stringRes > 0) {
                        BadgeHelper.showToastRes(mContext, stringRes, BadgeHelper.duration);
                    }
                    return true;
                }
                if (ActivityGuard.isBlocked(mContext)) {
                    return true;
                }
                // In private mode, a long press switches the whole grid into delete state and
                // tells the host. In other modes, it opens the popup for this item.
                if (isPrivate) {
                    isDeleState = true;
                    if (mContext instanceof DeleteStateHost) {
                        ((DeleteStateHost) mContext).setDeleteState(true);

                    }
                    EventReporter.report(mContext, "460",
                            appInfo.getAppPackageName(), "app_press",
                            "1", "1", null);
                    notifyDataSetChanged();
                } else {

                    mCustomPopupWindow.show(mContext, view, paramInt, appInfo,
                            AppShortcutGridAdapter.this);

                }
                return true;
            }
        });
    }

    private void getWeChatCleanIconView(DataMoveHolder holder) {
        LogUtil.d("AppShortcutGridAdapter", "getWeChatCleanIconView: ");

        holder.icon.setTag(null);
        holder.label.setText(NotchHelper.getString(mContext, "wechat_clean_title"));
        ViewStyleUtil.applyImage(holder.icon, ResourceUtil.getImageRes(mContext, "icon_wechat_clean1"), "holder.item_app_icon");
        holder.badge.setVisibility(View.GONE);

        holder.cornerIcon.setVisibility(View.VISIBLE);
        if (isVIP) {
            ViewStyleUtil.applyImage((View) holder.cornerIcon, ResourceUtil.getImageRes(mContext, "br_icon_freedom_superscript"), "item_front");
        } else {
            ViewStyleUtil.applyImage((View) holder.cornerIcon, ResourceUtil.getImageRes(mContext, "br_icon_function_superscript"), "item_front");
        }
        if (mContext instanceof MainActivity) {
            MainFragment mainFragment = ((MainFragment) ((MainActivity) mContext).getMainFragment());

            // Clearing isActive makes the display event report once per activation. The idle
            // handler returns false, so it runs once, when the main queue next goes idle.
            if (mainFragment.isActive) {
                mainFragment.isActive = false;
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {

                        EventTracker.getInstance().
                                newBuilder().
                                setDescription("微信专清icon展示").
                                setPage(74000).
                                setAction(1).
                                build().
                                report(mContext);
                        return false;
                    }
                });
            }
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityGuard.isBlocked(mContext)) {
                    return;
                }
                // Math.abs also rejects a click when the clock has moved backwards by less than
                // 500ms. Only accepted clicks update the timestamp.
                boolean isQuickClick = Math.abs(System.currentTimeMillis() - mDataMoveLastClickTime) <= 500;
                if (isQuickClick) {
                    return;
                }
                mDataMoveLastClickTime = System.currentTimeMillis();

                Intent intent = new Intent();
                // The activity is addressed by class name inside this app's own package. A failed
                // start is only logged.
                ComponentName cn = new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.cleanmaster.ui.NewCleanAccelerateActivity");
                intent.setComponent(cn);
                EventTracker.getInstance().
                        newBuilder().
                        setDescription("微信专清icon点击").
                        setPage(74000).
                        setAction(2).
                        build().
                        report(mContext);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ActivityGuard.isBlocked(mContext)) {
                    return false;
                }

                String title = NotchHelper.getString(mContext, "wechat_clean_delete_after");
                String cancel = NotchHelper.getString(mContext, "dialog_cancel");
                String confirm = NotchHelper.getString(mContext, "dele");

                final Dialog d = DialogUtil.createDialog(mContext, title, false, confirm, cancel, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // The left button hides the icon and persists that choice in sundry_config
                        // before refreshing. The right button only closes the dialog.
                        needWechatClean = false;
                        PrefsHelper.putBoolean(mContext, "sundry_config", "key_wechat_clean_icon_show", needWechatClean);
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
                if (d != null && !d.isShowing()) {
                    d.setCanceledOnTouchOutside(false);
                    d.show();
                }
                // Returning false leaves the long press unconsumed, so the click listener can
                // still fire when the finger lifts.
                return false;
            }
        });
    }

    /**
     * Returns 0 when the assistant package is not installed, 1 when it is installed but too old,
     * and 2 when it meets the requirement. versionCode "1" needs at least 13, and "2" or "3" need
     * at least 14. For example, "2" with an installed version of 13 gives 1.
     */
    private int getWechatAssistantState(String versionCode) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo("com.excean.wxaid", PackageManager.GET_INTENT_FILTERS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            // && binds tighter than ||, so each version threshold pairs only with its own
            // versionCode test.
            if (("1".equals(versionCode) && info.versionCode >= 13) || ("2".equals(versionCode) || "3".equals(versionCode)) && info.versionCode >= 14) {
                return 2;
            }
            return 1;
        } else return 0;
    }

    /**
     * The default icon is scaled to w_app on both sides and rounded with round_radius. If rounding
     * returns null, the unscaled drawable is used instead. If the resource id is not positive, the
     * drawable starts as null.
     */
    private void getdefaultIcon(ImageView mIcon) {
        Drawable icon = null;
        int id = AppResources.DrawableRes2.default_icon;
        if (id > 0)
            icon = mContext.getResources().getDrawable(id);
        if (mIcon != null) {
            Bitmap bmIcon = AppHelper.drawableToBitmap(icon);
            int widthByResId = NotchHelper.getDimension(mContext, "w_app");
            Bitmap sicon = NotchHelper.scaleBitmap(mContext, bmIcon,
                    widthByResId,
                    widthByResId);
            int radius = NotchHelper.getDimension(mContext, "round_radius");
            Bitmap max = NotchHelper.roundCorners(sicon,
                    radius,
                    radius);
            Drawable icon2 = null;
            if (max != null) {
                icon2 = new BitmapDrawable(mContext.getResources(), max);
            }
            Drawable d = icon2 == null ? icon : icon2;
            Versioning.setBackground(mIcon, d);
        }
    }

    class ListItemHolder {
        LinearLayout container;
        PreviewImageView preview;
        TextView title;

        private ListItemHolder() {}
    }

    private class GridItemHolder {
        RelativeLayout root;
        FrameLayout frame;
        ImageView icon;
        ImageView cornerIcon;
        ImageView statusIcon;
        ImageView moreIcon;
        TextView label;
        ImageView badge;
        ImageView hintIcon;
    }

    private class DataMoveHolder {
        RelativeLayout root;
        ImageView cornerIcon;
        ImageView badge;
        ImageView icon;
        ImageView deleteView;
        TextView label;
    }

    private class DownloadingHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView badgeView;
        ImageView badge;
        TextView nameText;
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
        ImageView cornerView;
        ImageView cornerIcon;
        ImageView advDownloadImage;
        CircleProgressView progressView;
        TextView label;
        ImageView advHintImage;
        GifView gifView;
        int position;

        private ProgressHolder() {}
    }

    private class ActivityViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badgeView;
        ImageView badge;
        TextView nameText;
        int position;
    }

    private class FooterHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView cornerView;
        ImageView arrow;
        ImageView arrow2;
        ImageView badge;
        TextView label;
        ImageView badgeView;
    }

    private class AdIconHolder {
        LinearLayout container;
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        TextView label;
        ImageView overlayIcon;
        ImageView deleteView;
        ImageView stateIcon;
        ImageView arrowIcon;
        ImageView arrowIcon2;
        ImageView arrowView;
        boolean selected;
    }

    public interface ActionCallback {
        void onAction();
    }
}
