package com.galtenor.kxqp.ui.minify.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.BundleStringListener;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.LastUseController;
import com.galtenor.kxqp.ui.SearchGameListUtil;
import com.galtenor.kxqp.ui.SpeedModeUtil;
import com.galtenor.kxqp.ui.UiHelper;
import com.galtenor.kxqp.ui.minify.listener.GridItemListener;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;
import com.galtenor.kxqp.ui.multiple.MultiAppManager;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.UpdateInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Grid of app cells that builds recommendation entries, toggles built-in icons, draws divider
 * lines over its children and starts a drag after a long press on a draggable cell.
 */
public class OuterGridView extends MoveGradleView implements GridItemListener, InnerCellView.CellCallback, MinifyRoofController.RoofCallback {

    Context context;
    int outerStatus;
    private GridAdapter adapter;
    List<GaltenorAppInfo> appList = new ArrayList<>();
    private ArrayList<GaltenorAppInfo> extraAppList = new ArrayList<>();

    private boolean showDataMove = false;
    private boolean showPrivacySpace = false;
    private boolean showMultiIcon = false;
    private boolean isDragging = false;
    private boolean flagged = false;

    private static boolean hasLoadedRecommend;

    /**
     * Static, so every instance shares it; loadRecommend either clears this list in place or
     * replaces it.
     */
    public static List<GameInfo> recommendList = new ArrayList<>();
    private AppShortcutGridAdapter shortcutAdapter;
    private LastUseController installDialog;
    private DownloadProgressHelper dataHelper;
    private SharedPreferences prefs;
    private Paint dividerPaint;
    private int dragX;
    private int dragY;
    private InnerCellView innerCell;
    private int animationIndex;
    /**
     * Milliseconds a finger must stay down on a cell before dragStarter runs and the drag begins.
     */
    private long longPressDelay = 800L;
    private int dragOffsetY;
    private int dragOffsetX;
    private View dragChild = null;
    private ImageView dragIcon;
    private int dragDirection = 0;
    private PowerManager.WakeLock wakeLock = null;
    private Map<Integer,View> viewCache = new HashMap<>();
    private SparseArray <List<GaltenorAppInfo>> appArray = new SparseArray<>();
    private ArrayList <PreviewEntry>  sequenceList = new ArrayList<>();
    private ArrayList <Set> setList = new ArrayList<>();
    private int cellWidth = 0;
    private int touchSlop = 0;
    private float dividerStrokeWidth = 5f;
    private boolean dragAllowed = false;
    private GridView gridView = null;
    private ArrayList<GaltenorAppInfo> recommendInfos = new ArrayList<GaltenorAppInfo>();
    private int downX;
    private int downY;
    private int lastTouchX;
    private int cellState;
    private int moveRawX;
    private int moveRawY;
    private int dragHeight;
    private int dragRangeMin;
    private int dragStartPosition;
    private Bitmap dragBitmap;
    private Dialog confirmDialog;
    private Dialog privacyDialog;
    private ViewCallback clickCallback;
    private GaltenorAppInfo dragAppInfo;
    private boolean dropPending;
    private boolean dropReady = false;
    private boolean dragInProgress = false;
    private GaltenorAppInfo selectedAppInfo = null;
    UiHelper uiHelper;

    /**
     * Rebuilds the shared recommendation list on every call, but recommendInfos is filled only
     * while it is empty, so later calls keep the first set of entries.
     */
    public void loadRecommend(Context context, boolean isInitData){
        if (shortcutAdapter == null) {
            shortcutAdapter = new AppShortcutGridAdapter(context);
        }

        // When recommendations are hidden by config or were deleted by the user, the list is
        // cleared in place rather than replaced, so anyone holding the shared reference also sees
        // it empty.
        if ((ConfigManager.getInstance().isRecommendHidden(context)) || (PrefsHelper.getBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", false))) {
            if (recommendList != null) {
                recommendList.clear();
            }
        } else {
            recommendList = SearchGameListUtil.getWeChatRecommendList(context);
        }

        LogUtil.debug("OuterGridView", "getRecomData: checkCustomAppAdded=" + BundleStringListener.checkCustomAppAddedFromInit(context, recommendList));
        shortcutAdapter.setRecommNum(recommendList);
        installDialog = new LastUseController(context, shortcutAdapter);
        if (recommendInfos.size() == 0) {
            if (isInitData) {
                loadWxGame(context);
            }
            for (int i = 0; i < recommendList.size(); i++) {
                // The id is the decimal hashCode of packageName + appName, so the same pair always
                // gives the same id; the value may be negative and then starts with '-'.
                GaltenorAppInfo appDynamicShortcutInfo = new GaltenorAppInfo(context, recommendList.get(i).appName, recommendList.get(i).packageName, null, "", AppHelper.getInstance().lookup(recommendList.get(i).appName), "0", String.valueOf(5), "" + (recommendList.get(i).packageName + recommendList.get(i).appName).hashCode(), 0L);
                // Every recommendation entry gets type "2" and the same uid; filterApps always
                // drops type "2", so these entries never pass through it.
                appDynamicShortcutInfo.setType("2");
                appDynamicShortcutInfo.setUid(-2147483646);
                recommendInfos.add(appDynamicShortcutInfo);
            }
        }
    }
    @Override
    public void launchApp(final GaltenorAppInfo appDynamicShortcutInfo, final View view) {
        final boolean ralArm64 = checkArm64Support(appDynamicShortcutInfo);
        LogUtil.debug("OuterGridView", "launchApp: ralArm64 = " + ralArm64);
        appDynamicShortcutInfo.setRalArm64(ralArm64);
        // Global flag, set before any branch so whichever path launches the app reads the value
        // for this app.
        AppFlags.useArm64 = ralArm64 || VersionManager.getInstance().isArm64App(context, appDynamicShortcutInfo.getAppPackageName(), appDynamicShortcutInfo.getUid());
        // The prepare step applies only when both the computed flag and the app's own arm64 flag
        // are true.
        if (appDynamicShortcutInfo.isRalArm64() && appDynamicShortcutInfo.isArm64()) {
            // If the action manager is unavailable, a dialog is shown and nothing is launched.
            if (!ActionManager.isAvailable(context)) {
                ActionManager.getInstance().showUnavailableDialog(context);
                return;
            } else if (ActionManager.needsPrepare(context)) {
                ActionManager.getInstance().prepare(context, new ActionManager.ActionListener() {
                    @Override
                    public void onPrepared() {
                        // Locked apps are not started here; a "show_lock_app" broadcast-style
                        // intent carrying the app's details is sent to this package instead.
                        if (AppInstallChecker.getInstance().isLocked(OuterGridView.this.context, appDynamicShortcutInfo)) {
                            Intent intent = new Intent("show_lock_app");
                            if (Build.VERSION.SDK_INT >= 4) {
                                intent.setPackage(OuterGridView.this.context.getPackageName());
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("path", appDynamicShortcutInfo.getPath());
                            bundle.putString("packageName", appDynamicShortcutInfo.getAppPackageName());
                            bundle.putString("iconPath", appDynamicShortcutInfo.getIconPath());
                            bundle.putInt("uid", appDynamicShortcutInfo.getUid());
                            bundle.putBoolean("arm64", appDynamicShortcutInfo.isArm64());
                            // True only when the app itself is also arm64.
                            bundle.putBoolean("ralArm64", ralArm64 && appDynamicShortcutInfo.isArm64());
                            intent.putExtras(bundle);
                            OuterGridView.this.context.startActivity(intent);
                            return;
                        } else {
                            SharedPreferences sp = OuterGridView.this.context.getSharedPreferences("settings", 0);
                            boolean enableSpeedMode = sp.getBoolean("speed_mode_on", false);
                            boolean neverRemind = sp.getBoolean(appDynamicShortcutInfo.getAppPackageName() + "_never_remind", false);
                            // The speed-mode dialog is offered only when ralArm64 is false, the
                            // global switch is on, the user has not chosen never-remind for this
                            // package, and the app supports it. The app is launched from the
                            // callback whatever flag it reports.
                            if (!ralArm64 && enableSpeedMode && !neverRemind && AppHelper.canUseSpeedMode(OuterGridView.this.context, appDynamicShortcutInfo)) {
                                LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                                MultiAppManager.getInstance().hide();
                                SpeedModeUtil util = new SpeedModeUtil();
                                util.setContext(OuterGridView.this.context);
                                util.showEnableDialog(appDynamicShortcutInfo.getAppPackageName(), appDynamicShortcutInfo.getUid(), new SpeedModeUtil.SpeedModeCallback() {
                                    @Override
                                    public void onSpeedModeChanged(int flag) {
                                        // The click and start run on the main thread after a pass
                                        // through a background thread, not inside the dialog
                                        // callback itself.
                                        ThreadUtil.runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                ThreadUtil.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // handleItemClick must run before startApp on every
                                                        // launch path.
                                                        handleItemClick(appDynamicShortcutInfo, view);
                                                        startApp(appDynamicShortcutInfo);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                                return;
                            } else {
                                ThreadUtil.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        ThreadUtil.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleItemClick(appDynamicShortcutInfo, view);
                                                startApp(appDynamicShortcutInfo);
                                            }
                                        });
                                    }
                                });
                                return;
                            }

                        }

                    }
                });
                return;
            }
        }
        // The update prompt needs a server config with a non-empty, newer version name that has
        // not been marked checked and that the checker agrees to show. Refusing continues the
        // launch; accepting only shows a loading toast and does not launch.
        UpdateInfo upl = ApkUpdateChecker.getInstance(context).getServerConfig();
        LogUtil.debug("OuterGridView", "queueIdle: upl = " + upl);
        ApkUpdateChecker checker = ApkUpdateChecker.getInstance(context);
        if (upl != null && checker.shouldShowDialog(context) && !TextUtils.isEmpty(upl.getVersionName()) && checker.isNewerVersion(upl.getVersionName())
                && !checker.isVersionChecked(context, upl.getVersionCode())) {
            checker.setListener(new ApkUpdateChecker.UpdateCallback() {
                @Override
                public void onAccept() {
                    ToastUtil.show(context, AppResources.StringRes.dialog_loading);
                }

                @Override
                public void onRefuse() {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            checkUpdateThenLaunch(appDynamicShortcutInfo, view, ralArm64, true);
                        }
                    });
                }
            });
            checker.parseServerConfig(context, true);
            // The config is cleared after parsing, so the next launch does not prompt again until
            // a new config is fetched.
            checker.setServerConfig(null);
        } else {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    checkUpdateThenLaunch(appDynamicShortcutInfo, view, ralArm64, true);
                }
            });
        }
    }

    /**
     * Replaces the groups with a copy of the given list. adapter must already be set, as it is
     * used without a null check.
     */
    public void setGroups(ArrayList<Set> pairGroups) {
        setList.clear();
        setList.addAll(pairGroups);
        adapter.notifyDataSetChanged();
    }

    /**
     * filterApps rebuilds extraAppList; its entries are then appended to appList, so each call
     * adds them again rather than replacing the previous batch.
     */
    public void addApps(List<GaltenorAppInfo> list) {
        filterApps(list);
        if (appList != null) {
            appList.addAll(extraAppList);
        }
        refreshList(true);
    }

    public void refreshList(boolean isInitData) {
        LogUtil.debug("OuterGridView", "refreshList: isInitData = " + isInitData);

        if (isInitData) {
            initData();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when the requested state differs from the current one; adjust2 decides whether the
     * adapter is refreshed right away.
     */
    public void showDataMoveIcon(boolean isShowMultiIcon, boolean adjust2) {
        LogUtil.debug("OuterGridView", "showDataMoveIcon: " + showDataMove + "  isShowMultiIcon   " + isShowMultiIcon);
        if (isShowMultiIcon != showDataMove) {
            showDataMove = isShowMultiIcon;
            if (isShowMultiIcon) {
                addDataMoveIconToMemory(createDataMoveIconInfo());
            } else {
                removeDataMoveIconFromMemory();
            }
            if (adjust2) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public void onPageSelected(int position) {
        initData();
        if (innerCell != null && position >= 0) {
            // A page with no stored list shows an empty list instead of null.
            List<GaltenorAppInfo> list = appArray.get(position, new ArrayList<GaltenorAppInfo>());
            innerCell.setAppList(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void handleAction(int action) {
        switch (action) {
            case 1:
                removeDragCell();
                break;
            case 3:
                refreshList(true);
                break;
            default:
                break;
        }
    }

    public void refreshAdapterInfo(Context context) {
        if (dataHelper != null) {
            dataHelper.refresh(context, dataHelper.getData());
        }
    }

    /**
     * Keeps only types listed in ACTIVITY_ICONS that are not in the excluded set. Type "10" passes
     * for non-VIP users and is dropped for VIP users. A null list leaves extraAppList empty.
     */
    public void filterApps(List<GaltenorAppInfo> list) {
        ArrayList<GaltenorAppInfo> filteredList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GaltenorAppInfo appInfo = list.get(i);
                String type = appInfo.getType();
                LogUtil.debug("OuterGridView", "type = " + type);
                if (Arrays.asList(AppShortcutGridAdapter.ACTIVITY_ICONS).contains(type)) {
                    if (!TextUtils.equals("2", type)
                            && !TextUtils.equals("1", type)
                            && !TextUtils.equals("6", type)
                            && !TextUtils.equals("7", type)
                            && !TextUtils.equals("8", type)
                            && !TextUtils.equals("9", type)
                            && !TextUtils.equals("5", type)
                            && !TextUtils.equals("11", type)
                            && !TextUtils.equals("12", type)
                            && !TextUtils.equals("13", type)
                            && !TextUtils.equals("14", type)
                            && !TextUtils.equals("15", type)
                            && !TextUtils.equals("16", type)
                            && !TextUtils.equals("17", type)
                            && !(TextUtils.equals("10", type) && VipManager.checkVip(context, true, false))) {
                        filteredList.add(list.get(i));
                    }
                }
            }
        }
        // Filled in place when the list exists, so the same instance stays referenced.
        if (extraAppList != null) {
            extraAppList.clear();
            extraAppList.addAll(filteredList);
        } else {
            extraAppList = filteredList;
        }
    }

    public void setDataMoveIcon(boolean isShowMultiIcon) {
        LogUtil.debug("OuterGridView", "showDataMoveIcon: " + isShowMultiIcon);
        showDataMoveIcon(isShowMultiIcon, true);
    }

    /**
     * Acts only when the state changes; adjust1 decides whether the adapter is refreshed right
     * away.
     */
    public void showMultiIcon(boolean isShowMultiIcon, boolean adjust1) {
        LogUtil.debug("OuterGridView", showMultiIcon + "  isShowMultiIcon   " + isShowMultiIcon);
        if (isShowMultiIcon != showMultiIcon) {
            showMultiIcon = isShowMultiIcon;
            if (isShowMultiIcon) {
                addMultiIcon(createMultiIconInfo());
            } else {
                removeMultiIconFromMemory();
            }
            if (adjust1) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Entries matching uid or one of the fixed uids below are left as they are. All others are
     * reset to status 0 and their uids returned. The reset last entry is dropped from sequenceList
     * when InitialData holds no apps for its uid.
     */
    public List<Integer> removePreview(int uid) {
        LogUtil.debug("OuterGridView", "removePreview: uid = " + uid);

        List<Integer> temp = new ArrayList<>();
        PreviewEntry sequence = null;
        for (int i = 0; i < sequenceList.size(); i++) {
            PreviewEntry previewEntry = sequenceList.get(i);
            int uid2 = previewEntry.getUid();
            if (uid2 == uid || uid2 == -2147483647
                    || uid2 == -2147483645
                    || uid2 == -2147483644
                    || uid2 == -2147483643
                    || uid2 == -2147483641) {
                if (dragAppInfo != null) {
                    dragAppInfo.setPreToList(false);
                }
            } else {
                previewEntry.setStatus(0);
                temp.add(uid2);
                // Only the final element is considered for removal; earlier reset entries always
                // stay in the list.
                if (i == sequenceList.size() - 1) {
                    sequence = previewEntry;
                }
            }
        }
        // Cleared on every call, whether or not any entry matched.
        dragAppInfo = null;

        if (sequence != null) {
            int uid2 = sequence.getUid();
            LogUtil.debug("OuterGridView", "removePreview: lastUid = " + uid2);
            ArrayList<GaltenorAppInfo> listFromPreferences = InitialData.getInstance(context).getAppList(-1, uid2);
            if (listFromPreferences == null || listFromPreferences.size() == 0) {
                sequenceList.remove(sequence);
            }
        }

        AppFlags.previewShown = false;
        return temp;
    }

    /**
     * Dialogs are dismissed only when VIP status is cached as true; otherwise they stay open.
     */
    public void dismissDialogs(Context context) {
        if (VipManager.isVipCached(context)) {
            if (privacyDialog != null && privacyDialog.isShowing()) {
                privacyDialog.dismiss();
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
    }

    public void setMultiIconVisible(boolean isShow) {
        showMultiIcon(isShow, true);
    }

    public void setWeChatCleanIcon(boolean show, boolean adjust5) {
        LogUtil.debug("OuterGridView", "showWeChatCleanIcon");

        // Acts only when show differs from the stored flag; adjust5 decides whether the adapter is
        // refreshed right away.
        if (show != isDragging) {
            isDragging = show;

            if (show) {
                addWeChatCleanIcon(createWeChatCleanIconInfo());
            } else {
                removeWeChatCleanIconFromMemory();
            }

            if (adjust5) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public boolean isMultiIcon() {
        return showMultiIcon;
    }

    /**
     * The order is fixed: reset the status, reset previews, switch to display mode 0, then show
     * each uid that removePreview reset.
     */
    public void removePreviewAndRefresh() {
        outerStatus = 0;
        List<Integer> temp = removePreview(-1);
        setDisplayMode(0, true);
        if (temp != null && temp.size() > 0) {
            for (Integer uid : temp) {
                showUidView(uid);
            }
        }
    }

    public void onAddVmSuccess(int uid) {
        logMessage("addVMSuccess......" + uid);
        // Only a stored value of 1 counts as enabled; a missing key reads as -1.
        int dismiss_multi_icon = PrefsHelper.getInt(context, "ext_app_info", "enabled", -1);
        boolean isMultiEnable = dismiss_multi_icon == 1 ? true : false;
        // The multi icon is hidden, and its state set to -1, only when all three conditions hold.
        if (AppHelper.shouldHideMultiIcon(context) && showMultiIcon && isMultiEnable) {
            setMultiIconVisible(false);
            ConfigManager.getInstance().setMultiIconState(context, -1);
        }
        PreviewEntry preview = adapter.findPreview(uid);

        // outerStatus must be read before it is reset to 0 below; the preview is reset only when
        // it was 3.
        if (preview != null && outerStatus == 3) {
            preview.setStatus(0);
        }
        outerStatus = 0;

        saveAppPosition();
        setDisplayMode(0, true);

        // Pending message 12 is removed first, so only one is queued; arg2 carries the current
        // appList size.
        handler.removeMessages(12);
        Message message = handler.obtainMessage(12);
        message.arg1 = 0;
        message.arg2 = appList.size();
        handler.sendMessage(message);
    }

    public void unregisterShortcutReceiver(Context context) {
        // Every exception is caught, including IllegalArgumentException when the receiver is not
        // registered and a NullPointerException when shortcutAdapter is null.
        try {
            context.unregisterReceiver(shortcutAdapter.receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the state changes, and then always refreshes the adapter.
     */
    public void setPrivacySpace(boolean isShowPrivacySpace) {
        LogUtil.debug("dev", showPrivacySpace + "  isShowPrivacySpace   " + isShowPrivacySpace);
        if (isShowPrivacySpace != showPrivacySpace) {
            showPrivacySpace = isShowPrivacySpace;
            if (isShowPrivacySpace) {
                addPrivacyIcon(createPrivIconInfo());
            } else {
                removeFirstLocalIcon();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Must be positive; count % numColumns below throws ArithmeticException at zero.
        int numColumns = getNumColumns();
        int rows = (int) Math.ceil(getChildCount() / (float) numColumns);
        int count = getChildCount();
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dividerStrokeWidth);
        dividerPaint.setColor(0xfff2f2f2);
        int i;

        // Divider lines between the cells
        for (i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            if (itemView == null) continue;
            // A value of 0 marks the last column, which gets a bottom line only.
            int colPosition = (i + 1) % numColumns;
            if (colPosition == 0) {
                canvas.drawLine(itemView.getLeft(), itemView.getBottom(), itemView.getRight(), itemView.getBottom(), dividerPaint);
            } else if (colPosition < numColumns) {
                canvas.drawLine(itemView.getLeft(), itemView.getBottom(), itemView.getRight(), itemView.getBottom(), dividerPaint);
                canvas.drawLine(itemView.getRight(), itemView.getTop(), itemView.getRight(), itemView.getBottom(), dividerPaint);
            }
        }

        // Index of the first child in an incomplete last row; 7 children in 3 columns give 6.
        int boundary = count - count % numColumns;
        for (i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            if (itemView == null) continue;
            int position = i + 1;
            if (position % numColumns == 0) {
                canvas.drawLine(itemView.getLeft(), itemView.getBottom(), itemView.getRight(), itemView.getBottom(), dividerPaint);
            } else if (position <= boundary) {
                canvas.drawLine(itemView.getRight(), itemView.getTop(), itemView.getRight(), itemView.getBottom(), dividerPaint);
                canvas.drawLine(itemView.getLeft(), itemView.getBottom(), itemView.getRight(), itemView.getBottom(), dividerPaint);
            } else {
                canvas.drawLine(itemView.getRight(), itemView.getTop(), itemView.getRight(), itemView.getBottom(), dividerPaint);
            }
        }

        // Vertical lines for the empty cells of an incomplete last row
        int remainder = count % numColumns;
        if (remainder != 0) {
            int totalLength = numColumns - remainder;
            View refView = getChildAt(count - 1);
            if (refView != null) {
                for (i = 0; i < totalLength; i++) {
                    // Each line is offset by one cell width from the right edge of the last child.
                    canvas.drawLine(refView.getRight() + refView.getWidth() * i, refView.getTop(), refView.getRight() + refView.getWidth() * i, refView.getBottom(), dividerPaint);
                }
            }
        }

        // Called after every draw pass, not once.
        if (clickCallback != null) {
            clickCallback.onClick2(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // State from the previous gesture is cleared before any new values are recorded.
                resetDragState();
                downX = (int) event.getX();
                downY = (int) event.getY();
                dragX = getRawX(event);
                dragY = getRawY(event);
                // Raw Y at touch down; later moves compare against it to pick the drag direction.
                animationIndex = dragY;
                dragStartPosition = pointToPosition(downX, downY);
                GaltenorAppInfo info = null;
                boolean isSpecial = false;
                // Both bounds are needed because pointToPosition returns INVALID_POSITION (-1)
                // when no item is under the touch.
                if ((showDataMove || showPrivacySpace)
                        && appList.size() > dragStartPosition
                        && dragStartPosition >= 0) {
                    info = appList.get(dragStartPosition);
                    int uid = info.getUid();
                    // built-in entries that can be dragged like user icons
                    if (uid == -2147483644
                            || uid == -2147483647
                            || uid == -2147483643
                            || uid == -2147483641) {
                        isSpecial = true;
                    }
                }
                boolean userIcon = hasIconAt(dragStartPosition);
                // Only user icons and the built-in entries above can be dragged.
                if (dragStartPosition != INVALID_POSITION && (userIcon || isSpecial)) {
                    // getChildAt takes a visible index; position 10 with first visible position 8
                    // is child 2.
                    dragChild = getChildAt(dragStartPosition - getFirstVisiblePosition());
                    if (dragChild == null) return super.dispatchTouchEvent(event);
                    selectedAppInfo = null;
                    // && binds tighter than ||, so the long-press timer starts either for a cell
                    // with a negative uid or whenever selectedUid has this value.
                    if (info != null && info.getUid() < 0 || AppFlags.selectedUid == -2147483640) {
                        handler.removeCallbacks(dragStarter);
                        handler.postDelayed(dragStarter, longPressDelay);
                    }
                    dragRangeMin = dragChild.getRight() - dragChild.getLeft();
                    dragHeight = dragChild.getBottom() - dragChild.getTop();
                    dragOffsetY = downY - dragChild.getTop();
                    dragOffsetX = downX - dragChild.getLeft();
                    // The cache is destroyed and rebuilt so the bitmap shows the cell as it looks
                    // now.
                    dragChild.destroyDrawingCache();
                    dragChild.setDrawingCacheEnabled(true);
                    dragChild.buildDrawingCache();
                    dragBitmap = Bitmap.createBitmap(dragChild.getDrawingCache());
                    dragChild.setDrawingCacheEnabled(false);

                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(dragStarter);
                handler.removeCallbacks(autoScrollRunnable);
                if (dragChild == null) {
                    break;
                }
                // When the controller defers, a ready drop is only marked pending; otherwise the
                // cell animates back to the touch-down point. When it does not defer, the drag
                // stops at once.
                boolean deferSelection = MinifyRoofController.getInstance().dispatchSelection(this);
                if (deferSelection) {
                    if (dropReady) {
                        dropPending = true;
                    } else {
                        animateReorder(downX, downY);
                    }
                } else onStopDrag();
                gridView.requestDisallowInterceptTouchEvent(false);
                // An UP that ends a drag is consumed, so the grid does not also handle it as a
                // tap.
                if (dragInProgress) {
                    dragInProgress = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragChild == null)
                    break;
                lastTouchX = (int) event.getX();
                cellState = (int) event.getY();

                // Leaving the cell before the drag has begun cancels the long press.
                if (!isPointInView(dragChild, lastTouchX, cellState) && !dragInProgress) {
                    handler.removeCallbacks(dragStarter);
                } else if (dragAllowed && dragInProgress) {
                    handler.removeCallbacks(dragStarter);
                    handler.removeCallbacks(autoScrollRunnable);
                    onStopDrag();
                } else {
                    moveRawX = getRawX(event);
                    moveRawY = getRawY(event);
                    // Moves within touchSlop of the down point are ignored, and so is every move
                    // before the drag has begun.
                    if ((Math.abs(lastTouchX - downX) <= touchSlop && Math.abs(cellState - downY) <= touchSlop) || !dragInProgress)
                        break;
                    // No vertical movement counts as upward (-1).
                    if (moveRawY - animationIndex > 0) {
                        dragDirection = 1;
                    } else {
                        dragDirection = -1;
                    }
                    updateDragImage();
                    // The Y passed is the top of the dragged image: raw Y minus the finger's
                    // offset inside the cell.
                    MinifyRoofController.getInstance().onDragMove(moveRawX, moveRawY - dragOffsetY);
                    // Returns without calling super, so the grid does not handle the move while
                    // dragging.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Cancels a pending drag start; an active drag is stopped only when a drag icon exists.
     */
    public void clearHandler() {
        if (handler != null) {
            handler.removeCallbacks(dragStarter);
            if (dragIcon != null) {
                onStopDrag();
            }
        }
    }

    /**
     * Invoked at the end of every dispatchDraw.
     */
    private interface ViewCallback {
        void onClick2(View view);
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

    private class LinearCellHolder {
        LinearLayout root;
        FrameLayout iconFrame;
        ImageView iconView;
        ImageView badge;
        TextView title;
        ImageView arrow;
    }

    private class AppItemHolder {
        ImageView addButton;
        RelativeLayout container;
        ImageView icon;
        ImageView badge;
        ImageView backgroundView;
        TextView label;
        ImageView actionIcon;
        ImageView cornerView;
    }

}
