package com.galtenor.kxqp.ui.minify.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.ShortcutBaseAdapter;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.LastUseController;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.MainScrollView;
import com.galtenor.kxqp.ui.MainViewHelper;
import com.galtenor.kxqp.ui.minify.callback.AppInfoListener;
import com.galtenor.kxqp.ui.minify.callback.GridItemListener;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.ui.provider.MultiContentProvider;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogHandler;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.StatisticsUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 迷你模式外框View
 */
public class OuterGridView extends MoveGradleView implements GridItemListener,
    InnerCellView.CellCallback, MinifyRoofController.RoofCallback {

    /**
     * Set when the user confirms the multi dialog with valid VIP. It is static, so all instances
     * share it.
     */
    public static boolean multiConfirmed;

    /**
     * The app whose tap started the extension APK install.
     */
    public static GaltenorAppInfo pendingAppInfo;

    public static List<GameInfo> recommendList = new ArrayList<>();

    private InnerCellView innerCell;

    private AppInfoListener appAddListener;

    private LastUseController installDialog;

    private DownloadProgressHelper dataHelper;

    private View hostView;

    private int cellState;

    private ImageView dragIcon;

    private DrawOverListener drawOverListener;

    int outerStatus;

    private int dialogFlag;

    public boolean dialogShowing;

    public MainFragment fragment;

    private StatisticsUtil statistics;

    public boolean installingLastUse = false;

    Map<Integer, View> map = new HashMap<>();

    private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray<>();

    private ArrayList<PreviewEntry> sequenceList = new ArrayList<>();

    private ArrayList<Set> setList = new ArrayList<>();

    private int mColumnCount = 3;

    private boolean forceStop = false;

    private boolean recommWeChatIsLast = false;

    private boolean showDataMove = false;

    private boolean showPrivacySpace = false;

    private boolean showMultiIcon = false;

    private boolean showWechatClean = false;

    private ArrayList<GaltenorAppInfo> minifyFuctionIconList = new ArrayList<>();

    private boolean mDragging = false;

    private boolean dragEnd = false;

    Context context;

    private int numColumns;

    private GridAdapter adapter;

    MainViewHelper viewHelper;

    private MainScrollView mainScrollView;

    public void showUidView(int uid) {
        LogUtil.d("OuterGridView", "meeklyShowView: uid = " + uid);
        View child = getViewByUid(uid);
        if (child != null) {
            // Grows the view horizontally from zero to full width over 200 ms. Nothing happens if
            // the uid has no view.
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(child, "scaleX", 0f, 1f);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(showAnim);
            animSet.setDuration(200);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            animSet.start();
        }
    }

    /**
     * 显示或者隐藏内框
     */
    public boolean setInnerVisible(boolean show) {
        boolean result = false;
        // Returns false and changes nothing when there is no inner cell.
        if (innerCell != null) {
            if (show) {
                innerCell.show();
            } else {
                hideInnerCell();
            }
            result = true;
        }
        return result;
    }

    /**
     * 获取指定 uid 的子 view
     */
    public View getViewByUid(int uid) {
        View result = null;
        if (adapter != null) {
            // A negative position means no item has this uid, and null is returned.
            int childPos = adapter.indexOfType(uid);
            if (childPos >= 0) {
                result = getChildAt(childPos);
            }
        }
        return result;
    }

    public void refreshOuter() {
        // A drag still in progress is stopped first, so the refresh does not run mid-drag.
        if (dragIcon != null && !dragEnd) {
            onStopDrag();
            mDragging = false;
        }
        if (innerCell != null) {
            innerCell.refresh();
        }
    }

    public void clearUid(int uid) {
        setDisplayMode(uid, false);
    }

    public SparseArray<List<GaltenorAppInfo>> getAppArray() {
        return appArray;
    }

    public GridAdapter getCustomAdapter() {
        return adapter;
    }

    public MainFragment getFragment() {
        return fragment;
    }

    public ArrayList<GaltenorAppInfo> getFuctionIconList() {
        return minifyFuctionIconList;
    }

    public int getOuterStatus() {
        return outerStatus;
    }

    public ArrayList<PreviewEntry> getSequenceList() {
        return sequenceList;
    }

    /**
     * Counts the icons shown before the WeChat clean icon: privacy space, multi and data move.
     * With privacy space and data move shown and multi hidden, the result is 2. A result of -1
     * means the clean icon is hidden.
     */
    public int getWechatCleanIconPosition() {
        int position;
        if (showPrivacySpace) {
            position = 1;
        } else {
            position = 0;
        }
        if (showMultiIcon) {
            position++;
        }
        if (showDataMove) {
            position++;
        }
        if (showWechatClean) {
            return position;
        }
        return -1;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使所有行都展开显示
        int expandSpec = View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE);
        View.MeasureSpec.getSize(widthMeasureSpec);
        View.MeasureSpec.getSize(heightMeasureSpec);
        // Integer.MIN_VALUE is the AT_MOST mode, and 536870911 is Integer.MAX_VALUE >> 2, a bound
        // no screen reaches. The grid therefore takes the full height of its rows, and the width
        // spec is passed on unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setForceStop(boolean forceStop) {
        this.forceStop = forceStop;
    }

    public void setFragment(MainFragment fragment) {
        this.fragment = fragment;
        // The adapter receives the fragment only if the adapter already exists. fragment must not
        // be null, since its scroll view is read next.
        if (adapter != null) {
            adapter.setmFragment(fragment);
        }
        mainScrollView = fragment.getScrollView();
    }

    public void setGridViewNumColumns(int columns) {
        mColumnCount = columns;
        numColumns = columns;
        setNumColumns(columns);
        invalidate();
    }

    /**
     * This acts only on a true-to-false transition. If the dialog is still installing, message 5
     * is queued, and removing pending copies first keeps at most one in the queue. Otherwise the
     * dialog is reset and the launch animation is hidden. installDialog must be set whenever
     * installingLastUse is true.
     */
    public void setInstallingLastUseItem(boolean installingLastUse) {
        if (this.installingLastUse && installDialog.isInstalling() && !installingLastUse) {
            mHandler.removeMessages(5);
            mHandler.sendEmptyMessage(5);
        } else if (this.installingLastUse && !installingLastUse) {
            installDialog.setInstalling(false);
            installDialog.refresh();
            if (!LaunchWindowAnimation.getInstance().isHidden()) {
                LaunchWindowAnimation.getInstance().hide();
            }
        }
        this.installingLastUse = installingLastUse;
    }

    public void setMinifyCallback(AppInfoListener callback) {
        appAddListener = callback;
    }

    public void setRecommWeChatIsLast(boolean recommWeChatIsLast) {
        this.recommWeChatIsLast = recommWeChatIsLast;
    }

    public void setSequenceList(List<PreviewEntry> list) {
        // The list must be an ArrayList, or the cast throws ClassCastException. The reference is
        // stored rather than copied, so later changes made by the caller show up here.
        sequenceList = (ArrayList) list;
    }

    public void setShowDataMove(boolean showDataMove) {
        this.showDataMove = showDataMove;
    }

    public void setShowMultiIcon(boolean showMultiIcon) {
        this.showMultiIcon = showMultiIcon;
    }

    public void setShowPrivacySpace(boolean showPrivacySpace) {
        this.showPrivacySpace = showPrivacySpace;
    }

    public void setStatistics(StatisticsUtil statistics) {
        this.statistics = statistics;
    }

    public void setmDatas(SparseArray<List<GaltenorAppInfo>> appArray) {
        // Null or empty data is ignored, as is data set before the adapter exists; in those cases
        // the previous array stays.
        if (appArray != null && appArray.size() != 0 && adapter != null) {
            this.appArray = appArray;
            adapter.notifyDataSetChanged();
            invalidate();
        }
    }

    public void setmDrawOverListener(DrawOverListener drawOverListener) {
        this.drawOverListener = drawOverListener;
    }

    private interface DrawOverListener {
        void onDrawOver(View view);
    }

    private class AppItemHolder {
        ImageView backgroundView;
        RelativeLayout container;
        ImageView icon;
        ImageView cornerView;
        ImageView addButton;
        TextView label;
        ImageView actionIcon;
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
        TextView countText;
        ImageView badge;
        ImageView icon;
        ImageView arrow;
        TextView nameText;
    }

    private class PreviewHolder {
        RelativeLayout container;
        PreviewImageView preview;
        TextView title;
        ImageView icon;
        ImageView badge;
    }

    public class GridAdapter extends ShortcutBaseAdapter {

        private int lastPosition;

        private View lastView;

        private long lastRefreshTime;

        private long[] clickTimes = new long[2];

        private void showMultiDialog(final float dialogScale, final int flag,
                final int type, final GaltenorAppInfo info, final View view) {
            LogUtil.d("OuterGridView", "showDialogUpdateMulti: type = " + type + ", tag = " + flag);
            ViewGroup dialogView = (ViewGroup) LayoutInflater.from(context)
                    .inflate(AppResources.LayoutRes.dialog_multi, null);
            if (dialogView == null) {
                return;
            }
            // The event is reported only when the app is not a special version.
            if (!VersionManager.getInstance().isSpecialVersion(context, info.getAppPackageName())) {
                EventTracker.getInstance().newEvent()
                    .setDesc("\u88ab\u8bc6\u522b\u7684\u5e94\u7528\u89e6\u53d1\u9632\u5c01\u53f7\u5f15\u64ce")
                    .setType(17000)
                    .setPriority(4)
                    .build()
                    .send(context);
            }
            // An identified app in a special version gets the must-update layout, which replaces
            // the one inflated above. All other apps keep dialog_multi.
            final boolean identifie = isIdentifiedApp(info.getAppPackageName());
            if (identifie && VersionManager.getInstance().isSpecialVersion(context, info.getAppPackageName())) {
                dialogView = (ViewGroup) LayoutInflater.from(context)
                        .inflate(AppResources.LayoutRes.dialog_must_update_ly, null);
                DialogUtil.initMustUpdateView(context, dialogView, info);
            } else {
                DialogUtil.initMultiView(context, dialogScale, dialogView, type, identifie, info);
            }

            int showMaskType = flag;
            int custom_layout_user_tip = AppResources.StringRes.enable_now;
            int cancel = AppResources.StringRes.pause_use;
            if (identifie) {
                //ext_app_info保存的是扩展版本的游戏apk信息
                //已经选择扩展节点，并扩展节点已安装并vip有效
                String extPkg;
                // modeOuter needs all four checks to pass. Because extPkg is assigned inside the
                // chain, the install check reads it only after the VIP check has passed and the
                // stored value is non-empty.
                boolean modeOuter =
                        VipManager.checkVipNoLocal(context, true)
                                && !TextUtils.isEmpty(extPkg = PrefsHelper.getString(context,
                                "ext_app_info", "pkg", ""))
                                && AppHelper.isPackageInstalled(context, extPkg)
                                && VipManager.isVipCached(context);

                // showMaskType becomes 1 only for an identified, non-special-version app whose
                // extension is set up and whose VIP is valid; that dialog uses the got_it label.
                // Every other identified case resets it to 0, and an unidentified app keeps the
                // flag passed in.
                if (!VersionManager.getInstance().isSpecialVersion(context, info.getAppPackageName())
                        && modeOuter) {
                    custom_layout_user_tip = AppResources.StringRes.got_it;
                    showMaskType = 1;
                } else {
                    custom_layout_user_tip = AppResources.StringRes.enable_now;
                    cancel = AppResources.StringRes.pause_use;
                    showMaskType = 0;
                }
            }

            final String goot = context.getString(custom_layout_user_tip);
            final String enableNow = context.getString(cancel);
            // When showMaskType is 1, null is passed instead of enableNow as the second label.
            final Dialog dialog = DialogUtil.createDialog(context, dialogView, showMaskType == 1,
                    showMaskType == 1 ? null : enableNow,
                    goot, new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (AppHelper.isMultiMode(context)) {
                                EventTracker.getInstance().newEvent()
                                    .setPage(134, true)
                                    .setType(2)
                                    .build()
                                    .send(context);
                            }
                            if (!PrefsHelper.getBoolean(context, "has_pop_safe_dialog", "has_pop_safe", false)) {
                                updateIconState(true, false);
                            }
                            launchApp(info, view);
                        }

                        @Override
                        public void onClickRight(final Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            boolean multiMode = AppHelper.isMultiMode(context);
                            boolean goNext = true;
                            if (multiMode) {
                                MainFragment.currentPage = 0;
                                EventTracker.getInstance().newEvent()
                                        .setPage(134, true)
                                        .setType(3)
                                        .build()
                                        .send(context);
                            }
                            // Without VIP the user is sent to the VIP page instead. That call
                            // casts context, so context must be an Activity here.
                            if (VipManager.checkVipNoLocal(context, true)) {
                                PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                                multiConfirmed = true;
                                int modeType = MinifyModeUtil.getModeUid(context, info.getAppPackageName());
                                String pkg = AppHelper.getExtPackage(context, info.getAppPackageName(), modeType);
                                if (!TextUtils.isEmpty(pkg)) {
                                    goNext = !AppHelper.isPackageInstalled(context, pkg);
                                }
                                // goNext stays true when there is no extension package for this
                                // mode uid or when it is not installed yet. In that case the APK
                                // path stored under ext_app_info is installed, the package is
                                // written to multi_first_pkg, and the app is kept in
                                // pendingAppInfo.
                                if (goNext) {
                                    PrefsHelper.putString(context, "about_fake_device",
                                            "multi_first_pkg", info.getAppPackageName());
                                    pendingAppInfo = info;
                                    String path = PrefsHelper
                                        .getString(context, "ext_app_info", "path", "");
                                    // The helper is created on the first install and reused
                                    // afterwards.
                                    if (dataHelper == null) {
                                        dataHelper = new DownloadProgressHelper();
                                    }
                                    dataHelper.installApk(context, path);
                                } else {
                                    // The extension is already installed, so it is enabled both
                                    // globally and for this package. The ignore flag is keyed by
                                    // package and uid: for package p and uid 2 the key is
                                    // p_2_ignore.
                                    PrefsHelper.putInt(context, "ext_app_info", "enabled", 1);
                                    PrefsHelper.putInt(context, "ext_app_info",
                                            info.getAppPackageName() + "_enabled", 1);

                                    if (info != null) {
                                        PrefsHelper.putBoolean(context, "ext_app_info",
                                                info.getAppPackageName() + "_" + info.getUid() + "_ignore", true);
                                        if (VersionManager.getInstance().isSpecialVersion(context,
                                                info.getAppPackageName())
                                                && identifie) {
                                            // For an identified app in a special version, the
                                            // extension's launcher activity is started with appPkg
                                            // and the mode uid as extras. The launch is then
                                            // flagged, the finish broadcast for the main screen is
                                            // sent, and the method returns. Any exception falls
                                            // through to the install below.
                                            try {
                                                Intent intent = context.getPackageManager()
                                                        .getLaunchIntentForPackage(pkg);
                                                if (intent != null) {
                                                    intent.putExtra("appPkg", info.getAppPackageName());
                                                    intent.putExtra("uid", modeType);
                                                }
                                                context.startActivity(intent);
                                                MultiContentProvider.extAppLaunched = true;
                                                Intent finishIntent
                                                        = new Intent(context.getPackageName() + ".action.finsih.main");
                                                context.sendBroadcast(finishIntent);
                                                return;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // The app is installed under the mode uid, which replaces
                                        // its previous uid.
                                        info.setUid(modeType);
                                        installApp(info);
                                    }
                                }
                            } else {
                                AppHelper.openVipPage((Activity) context);
                            }
                        }
                    });
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (AppHelper.isMultiMode(context)) {
                                EventTracker.getInstance().newEvent()
                                        .setPage(134, true)
                                        .setType(4)
                                        .build()
                                        .send(context);

                                DialogHandler.DismissListener listener =
                                        DialogHandler.getInstance().getDismissListener();
                                if (listener != null) {
                                    listener.onDismiss();
                                }
                            }

                        }
                        // Returning false leaves the key unconsumed. Since the dialog is not
                        // cancelable, Back only reports the event and notifies the dismiss
                        // listener in multi mode.
                        return false;
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Undoes the pending flag and the dialog reference that were set when the
                        // dialog was shown.
                        AddAppUseTimeUtil.setPendingFlag(false);
                        AddAppUseTimeUtil.setDialog((Dialog) null);
                    }
                });
            }

            // Marks the current page as 134, the same page id that the dialog's events report.
            MainFragment.currentPage = 134;

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The dialog is shown only for an Activity that is not finishing, because Android
            // cannot attach a dialog window otherwise. It is not cancelable, so Back and outside
            // taps do not close it. AddAppUseTimeUtil holds the reference and the pending flag
            // until onDismiss clears them.
            if (dialog != null && context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                dialog.setCancelable(false);
                dialog.show();
                AddAppUseTimeUtil.setDialog(dialog);
                AddAppUseTimeUtil.setPendingFlag(true);
            }
        }

        private void handleRecommClick(View view, ImageView bigIcon, TextView appLabel,
                final int type, final ImageView multiIcon, View dragMask, View ushare_hint_dot) {
            dialogShowing = false;
            AddAppUseTimeUtil.setSessionActive(false);
            if (AppHelper.isMultiMode(context)) {
                MainFragment.currentPage = 0;
                EventTracker.getInstance().newEvent()
                    .setPage(134, true)
                    .setType(2)
                    .build()
                    .send(context);
            }
            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
            // enableExt holds only in multi mode while ext_app_info enabled is not 1; it reads -1
            // when the value was never stored.
            boolean enableExt = AppHelper.isMultiMode(context)
                    && PrefsHelper.getInt(context, "ext_app_info", "enabled", -1) != 1;
            if (enableExt) {
                ConfigManager.getInstance().setMultiState(context, 1);
                setMultiIconVisible(true);
                // The multi state and icon are updated first. The real click is posted to
                // hostView, so it runs on a later pass of the main loop after this call returns.
                if (hostView != null) {
                    hostView.post(new Runnable() {
                        @Override
                        public void run() {
                            realRecommClick(view, bigIcon, appLabel, type, multiIcon, dragMask, ushare_hint_dot);
                        }
                    });
                }
            } else {
                realRecommClick(view, bigIcon, appLabel, type, multiIcon, dragMask, ushare_hint_dot);
            }
        }
    }
}
