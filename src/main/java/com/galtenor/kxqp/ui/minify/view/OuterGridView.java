/*
 * Shows the home grid of space apps and, in add mode, the grid of app groups, and runs the drag,
 * reorder, launch and add-to-group flows over one shared set of lists. initData fills appArray
 * with each uid's apps from InitialData and flattens them into appList after the recommendation
 * entries. It then sorts appList by the saved order, puts the enabled built-in icons at the head
 * and appends the activity entries from extraAppList. GridAdapter binds appList when displayMode
 * is 0 and sequenceList when it is 1. A press held on a cell runs dragStarter, after which
 * moveItemTo animates the neighbouring cells and GridAdapter.moveItem rewrites appList and saves
 * the order. A tap flows through launchApp, checkUpdateThenLaunch and startAppWithCheck into
 * handleItemClick for the animation and startApp for the real start, while retries, install
 * results and scroll requests wait on messageHandler.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.StatisticsService;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.BadgeHelper;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.LastUseController;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.MainScrollView;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.appmanager.util.FileNameProvider;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import android.os.Build;
import android.view.ViewGroup;
import com.galtenor.kxqp.ui.SpeedModeUtil;
import com.galtenor.kxqp.ui.multiple.MultiAppManager;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.appmanager.util.AppInstallUtil;
import com.galtenor.appmanager.util.AppLaunchChecker;
import com.galtenor.appmanager.util.HwPowerManagerHelper;
import com.galtenor.appmanager.util.InnerApkUpdateUtil;
import com.galtenor.appmanager.util.MultiDialogHandler;
import com.galtenor.appmanager.util.StartCheckUtil;
import java.util.concurrent.TimeUnit;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.appmanager.util.ApkInstallChecker;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;
import java.util.Iterator;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.LauncherNotificationHelper;
import com.galtenor.appmanager.util.SwitchConfig;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.TranslateAnimation;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.ui.minify.util.MinifyIconManager;
import com.galtenor.kxqp.ui.minify.util.PreviewNames;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import android.graphics.Canvas;
import android.view.MotionEvent;
import com.galtenor.kxqp.ui.BundleStringListener;
import com.galtenor.kxqp.ui.SearchGameListUtil;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.UpdateInfo;
import android.view.LayoutInflater;
import com.galtenor.kxqp.platforms.ShortcutBaseAdapter;
import com.galtenor.kxqp.ui.minify.callback.AppInfoListener;
import com.galtenor.kxqp.ui.minify.callback.GridItemListener;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.ui.provider.MultiContentProvider;
import com.galtenor.appmanager.util.StatisticsReporter;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.repository.AppIconCache;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import com.galtenor.appmanager.util.AddPathRecordUtil;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.kxqp.R;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.kxqp.ui.minify.callback.ActionListener;
import com.galtenor.kxqp.ui.minify.base.MinifyAdapterBase;
import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.appmanager.util.ViewStyleUtil;

/***
 * 应用在桌面的真实布局（外层）的Gridview
 * 迷你模式外框View
 * 外层表格
 *
 * Grid of app icons. Fixed icons (privacy space, data move, multi icon, clean icon) are kept at
 * the head of appList in a set order, and the index helpers below rely on that order. Launches run
 * on a worker thread and report back through handler messages.
 *
 * Grid of app icons and preview folders. Dragging shows a floating copy of the icon in the
 * WindowManager, and dropping on the roof runs an action on the selected app. displayMode 1
 * indexes by sequenceList; any other mode indexes by appList.
 *
 * Grid of app cells that builds recommendation entries, toggles built-in icons, draws divider
 * lines over its children and starts a drag after a long press on a draggable cell.
 *
 * This grid shows apps in display mode 0 and group previews in mode 1. In mode 1, taps can add a
 * dragged app into a group.
 */
public class OuterGridView extends MoveGradleView
		implements GridItemListener, InnerCellView.CellCallback,
		MinifyRoofController.RoofCallback {

    /**
     * Callback that dispatchDraw calls with this grid after each draw while one is set. addPreview
     * installs one that clears itself on its first call and then plays the add animation on the
     * chosen cell, so it runs once, after the first layout that shows the new data.
     */
    private interface ViewCallback {
        public void onClick2(View v);
    }

    /**
     * View holder for recommendation cells (type "2"). getView's "2" branch fills container,
     * backgroundView, label, actionIcon, icon, addButton, badge and cornerView, and bindRecommView
     * reads those same fields. addPreview's draw callback also checks for this holder type when it
     * picks the cell to animate.
     */
    private class AppItemHolder {
        ImageView icon;//Cell图标
        RelativeLayout container;
        ImageView badge;
        ImageView addButton;
        ImageView backgroundView;
        TextView label;//Cell名称
        ImageView cornerView;
        ImageView actionIcon;
        ImageView iconView;
        RelativeLayout itemLayout;
        ImageView badgeView;
        ImageView lockView;
        ImageView markView;
        TextView nameView;
        ImageView deleteView;
        ImageView updateView;
        ImageView cornerMark;
        ImageView stateMark;
        ImageView tagMark;
        TextView title;
        ImageView checkMark;
        ImageView deleteMark;
        ImageView preview;
    }

    /**
     * Holder for mode 0 cells whose entry has a non-empty type. It is built from the
     * icon_category_type_function_outer layouts for the current style suffix, with the hint point
     * and the front badge hidden until the type's branch in getView shows them.
     */
    private class LinearCellHolder {
        LinearLayout root;
        FrameLayout iconFrame;
        ImageView iconView;
        ImageView arrow;
        TextView title;
        ImageView badge;
    }

    /**
     * Holder for mode 0 cells whose entry has an empty type. It is built from the
     * icon_category_type_use_outer layouts with a PreviewImageView as the icon, a count label, a
     * guard mark and a front badge. getView reuses a recycled view only when its tag is this
     * holder and the type is still empty.
     */
    private class PreviewCellHolder {
        RelativeLayout rootLayout;
        FrameLayout previewFrame;
        PreviewImageView preview;
        TextView nameText;
        ImageView background;
        ImageView icon;
        ImageView badge;
        TextView countText;
        ImageView arrow;
    }

    /**
     * Holder for group cells in displayMode 1. It is inflated from the same use_outer layout as
     * PreviewCellHolder but keeps its own field set. addPreview's draw callback looks for this
     * holder type to find the group cell that gets the add animation.
     */
    private class PreviewHolder {
        RelativeLayout container;
        PreviewImageView preview;
        TextView title;
        ImageView icon;
        ImageView badge;
        FrameLayout previewFrame;
        ImageView stateMark;
        ImageView tagMark;
        TextView subtitle;
    }

	public static boolean dataLoaded;
	public static boolean pendingGetRecommend;
    /**
     * App whose start waits on installing or downloading the extension package. showPopDialog sets
     * it for type 1, and the right button of showMultiDialog sets it before installApk. It is
     * static, so it outlives this view instance.
     */
    public static GaltenorAppInfo pendingAppInfo;
    /**
     * Static guard for launchPackage. It is set before the worker thread starts and cleared as
     * that thread's last step, also after an exception, so a second call made while the thread
     * runs returns at once and starts nothing.
     */
    private static boolean hasLoadedRecommend;
    /**
     * Shared static recommendation list. initData points it at AppShortcutGridAdapter.recommNum,
     * loadRecommend clears it or replaces it with the fetched list, and loadWxGame may append one
     * entry. bindRecommView and onRecommClick index into it by position, so positions must be read
     * against this list and not against appList.
     */
    public static List<GameInfo> recommendList = new ArrayList<>();
	//InnerCellView层
    private InnerCellView innerCell;
	private GaltenorAppInfo dragAppInfo;
	private LastUseController installDialog;
	private AppShortcutGridAdapter shortcutAdapter;
	private DownProgressDialogUtil dataHelper;
	private View hostView;
	private View bottomView;
	/**
	 * Grid position under the finger at ACTION_DOWN, taken from pointToPosition, or
	 * INVALID_POSITION when the press lands between cells. dragStarter copies it into dialogFlag,
	 * dragLastPosition and dragPosition when the long press fires.
	 */
	private int dragStartPosition;
    private int dialogFlag;
	//被拖动对象原先在grid中的位置
    private int dragPosition;
	private int dragLastPosition;
	//拖动时显示的图标
    private ImageView dragIcon;
	//拖动图标的窗口参数
    private WindowManager.LayoutParams dragLayoutParams;
	/**
	 * Copy of the pressed cell's drawing cache taken at ACTION_DOWN, before any long press.
	 * dragStarter shows it in the floating window.
	 */
	private Bitmap dragBitmap;
	//记录按下去的位置和拖拽对象左上角的偏差
    private int dragOffsetX;
	private int dragOffsetY;
	private int downX;
	private int downY;
	private String draggedPackage;
	private Animation dragAnimation;
	private int dragHeight;
	private View dragTargetView;
	private Runnable longPressRunnable;
	private ViewCallback clickCallback;
	//添加预览时的状态
    int outerStatus;
	private Dialog dialog;
	private Dialog confirmDialog;
	private boolean autoInsert;
	/** 位置动画执行中又有新的拖动位置，动画结束后再处理 */
    private boolean dropPending;
	private int lastx;
	private int startPosition;
	/***按下时mdragView的x,y坐标*/
	private int dragX;
	private int dragY;
	private int lastTouchX;
	/**
	 * Holds the last ACTION_MOVE y in grid coordinates; moveItemTo and autoScrollRunnable use it
	 * together with lastTouchX as the point to test.
	 */
	private int cellState;
	//X，Y(相对屏幕）
    private int moveRawX;
	private int moveRawY;
	private Dialog deleteDialog;
    /**
     * True while the dialog from showDialogUpdateMulti is on screen. Its dismiss listener and the
     * right button's paths clear it, and handleRecommClick clears it before going on.
     */
    public boolean dialogShowing;
	public MainFragment fragment;
	private ConfigStore appLauncher;
	/**
	 * Screen wake lock held by launchPackage's worker thread during the start step. It is released
	 * before statistics are sent and also in the catch block, so it is not held once the thread
	 * ends.
	 */
	private PowerManager.WakeLock wakeLock = null;
    public boolean installingLastUse = false;
	// 为true时显示删除图标并抖动
    public boolean hasChanged = false;
	private boolean dragging = false;
	/**
	 * Last view that getView returned for each position. getView reuses a convertView only when it
	 * is the same object as this cached view, so a recycled view is never rebound to another
	 * position.
	 */
	private Map<Integer, View> viewCache = new HashMap<>();
    /**
     * Each uid's app list from InitialData, keyed by uid, which is also the group id. initData
     * leaves out uids with no apps, and addPreview may add an empty list for a group it checks.
     */
    private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray<>();
	/**
	 * Group entries shown in displayMode 1. They are loaded, merged and saved through
	 * MinifyIconManager, and getCount returns their number in that mode.
	 */
	private ArrayList<PreviewEntry> sequenceList = new ArrayList<>();
	/**
	 * Package sets indexed by uid and replaced by setGroups. A mode 0 cell whose package is in the
	 * set at its uid passes type 1 to PreviewImageView.setApps instead of 0.
	 */
	private ArrayList<Set> setList = new ArrayList<>();
	private String actionPrefix = null;
	private int gridMargin = 0;
	private int scrollDistance = 0;
	private int screenHeight = 0;
	private int fallbackWidth = 0;
	private boolean showAddIcon = true;
	/**
	 * Column count used by moveItemTo's row arithmetic and by getParams when it sizes square cells
	 * from the grid width.
	 */
	private int columnCount = 3;
	/**
	 * Pixel radius around the press point inside which ACTION_MOVE does not update the drag; the
	 * constructor caps it at 6.
	 */
	private int touchSlop = 0;
    private int dragDistance = 0;
    /**
     * Divider stroke width in pixels. Message 1 and dispatchDraw both apply it to dividerPaint
     * before drawing.
     */
    private float dividerStrokeWidth = 5;
	private boolean isDragging = false;
	private GridView gridView = null;
	private ArrayList<GaltenorAppInfo> pendingAppList = new ArrayList<>();

	/**
	 * Main-looper handler for deferred work. Message codes: 0 is a delayed start of the app in
	 * obj, 1 redraws the dividers, 5 ends the install state, 6 is launchPackage's result, 8
	 * retries launchPackage, 10 imports a package, 11 starts the upload service and 12 scrolls to
	 * a range. Runnables posted to it also arrive here with what 0.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void dispatchMessage(Message msg) {
			// super runs a posted Runnable or handleMessage first; the switch below then also sees
			// that message. A posted Runnable has what 0 and a null obj, which case 0 ignores.
			super.dispatchMessage(msg);
            LogUtil.log("OuterGridView", "dispatchMessage: what=" + msg.what);
			switch (msg.what){
				case 0:{
					// launch the app, retrying later while its path is locked
					final GaltenorAppInfo appInfo = (GaltenorAppInfo) msg.obj;
					if (appInfo != null) {
						if(AppHelper.isInstalling(appInfo.getPath()) ){
							// Dropping a queued launch of this app first keeps at most one retry
							// pending, so repeated locked checks never stack up several launches of
							// the same app. Posted Runnables (also what 0) are left alone.
							messageHandler.removeMessages(0, appInfo);
							Message msgLanuch = messageHandler.obtainMessage(0);
							msgLanuch.obj = appInfo;
							messageHandler.sendMessageDelayed(msgLanuch, 2500);
							break;
						} else {
							// The path is free, so the app starts in the space with the stored
							// path, package and uid.
							PlatSdk.getInstance().startAppInSpace(context,  appInfo.getPath(),
									appInfo.getAppPackageName(), appInfo.getUid());
						}
					}
				}
				break;
				case 1:
					dividerPaint.setStrokeWidth(dividerStrokeWidth);
					OuterGridView.this.invalidate();
					break;
				// Result sent by launchPackage's worker. arg1 is 0 when the app was found or
				// started and 1 otherwise, arg2 is 1 when a recommendation refresh should be
				// broadcast, and pkg names the app. Whatever the outcome, the app is then started
				// by package.
				case 6:{
					// result of installing the last used app
					if (installDialog != null) {
						installDialog.reset();
						int arg1 = 0;
						int arg2 = 0;
						String pkg = "";
						Bundle bd = msg.getData();
						if (bd != null) {
							arg1 = bd.getInt("arg1");
							arg2 = bd.getInt("arg2");
							pkg = bd.getString("pkg");
						}
						LogUtil.log("OuterGridView", "dispatchMessage: ret = " + arg1 + ", " + arg2 + ", " + pkg);
						// On success the last-used entry shows as done. For com.tencent.mm, with
						// auto start on and no cached VIP, the first matching space app is started
						// 200 ms later by getFirstMmAndStart.
						if (arg1 == 0) {
							installDialog.setState(1);
							if (AppHelper.shouldAutoStartWeChat(context)
									&& !VipManager.isVipCached(context)) {
								if ("com.tencent.mm".equals(pkg)) {
									messageHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											getFirstMmAndStart();
										}
									}, 200);
								}
							}
							installDialog.refresh();
							if (arg2 == 1) {
								if (context != null) {
									// The refresh broadcast uses this app's package name plus
									// VersionManager.ACTION_SUFFIX as action, with type
									// TYPE_REFRESH and refreshRecomm true.
									Intent intentTridimensional = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
									intentTridimensional.putExtra("type", VersionManager.TYPE_REFRESH);
									intentTridimensional.putExtra("refreshRecomm", true);
									context.sendBroadcast(intentTridimensional);
								}
							}
						} else {
							installDialog.setState(-1);
							installDialog.refresh();
						}
						// This runs after both outcomes. The hop through a background thread back
						// to the UI thread places startAppByPackage after the work already queued
						// on the main thread.
						final String pkg2 = pkg;
						ThreadUtil.runInBackground(new Runnable() {
							@Override
							public void run() {
								ThreadUtil.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										startAppByPackage(pkg2);
									}
								});
							}
						});
					}
				}break;
				// Retry of launchPackage queued by its VM-ready check. The temp file named by
				// FileNameProvider in the data directory is deleted first, then the start runs
				// again without that check, so at most one retry follows each wait.
				case 8: {
					try {
						File file = new File(context.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getFileName());
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
					}
					String pkg = (String)msg.obj;
					if (pkg != null && pkg.length() > 0) {
						launchPackage(pkg, context, false);
					}
				}
				break;
                case 5:
                    // the last used app finished installing: close its install state
                    if (installDialog != null) {
                        installDialog.setInstalling(false);
                        installDialog.refresh();
                    }
                    LaunchWindowAnimation.getInstance().dismissDialog();
                    break;
                case 10:
                    // Line camera is on the device but not in the space: import it
                    if (fragment != null && msg.obj != null) {
                        fragment.addApps(Collections.singletonList((String) msg.obj), 2, 0);
                    }
                    break;
                // arg1 goes to checkNeedScroll as its type, 0 for appList and 1 for groups, and
                // arg2 as the position. Scrolling is smooth only for type 0.
                case 12:
                    updateIndexRange(msg.arg1, msg.arg2);
                    break;
                // Sent by launchPackage one second after a start once more than three days have
                // passed since the first recorded start; it asks StatisticsService to upload.
                case 11:
                    if (context != null) {
                        Intent intentUpload = new Intent(context, StatisticsService.class);
                        intentUpload.setAction("com.galtenor.kxqp.action.upload");
                        context.startService(intentUpload);
                    }
                    break;
                default:
                    break;
			}
		}
	};

	private boolean flagged = false;
	/**
	 * Flags for the built-in icons at the head of appList. isIndexInRange, saveAppPosition,
	 * addMultiIcon, addWeChatCleanIcon and the removal helpers compute indices from them, so each
	 * flag must match whether its icon really sits in appList.
	 */
	private boolean showDataMove = false;
	private boolean showPrivacySpace = false;
	private boolean showMultiIcon = false;
	private boolean showRecommend = false;
	private boolean addIconShow = false;
	//当前显示模式
    public int displayMode = 0;
	/**
	 * Flat list bound in mode 0: built-in icons first, then recommendation entries and apps in the
	 * saved order, then extraAppList. Drag positions, moveItem and saveAppPosition all index this
	 * list.
	 */
	java.util.List<GaltenorAppInfo> appList = new ArrayList<GaltenorAppInfo>();
	/**
	 * Activity entries kept by filterApps. They always stay at the tail: each add removes them,
	 * appends the new app and appends them again.
	 */
	private ArrayList<GaltenorAppInfo> extraAppList = new ArrayList<>();
    /**
     * Label cache for setRecommendName keyed by package. A failed lookup stores null, and an empty
     * or null value makes the next bind look the label up again.
     */
    private Map<String, String> keyValueStore = new HashMap<>();
    /**
     * Square cell LayoutParams cached by grid width, filled by getParams.
     */
    HashMap<Integer, AbsListView.LayoutParams> childLayoutParams = new HashMap<>();
    /**
     * Milliseconds a press must last before dragStarter runs.
     */
    private long longPressDelay = 800;
	private boolean dragInProgress = false;
	//正在拖动的view
    private View dragChild = null;
	private GaltenorAppInfo selectedAppInfo = null;
	/**
	 * When true, drag moves and auto-scroll steps skip moveItemTo, and ACTION_UP sets dropPending
	 * instead of moving at once.
	 */
	private boolean dropReady = false;
	/**
	 * 1 when the finger is below its raw press y and -1 otherwise. autoScrollRunnable scrolls only
	 * when this agrees with the edge the finger is near.
	 */
	private int dragDirection = 0;
	private boolean dragEnded = false;
    /**
     * Given in dp here; the constructor turns each into pixels.
     */
    private float dragThresholdDp = 2;
    private float longPressThresholdDp = 8;
    private float scrollSpeedDp = 2;

	/**
	 * Long-press action posted at ACTION_DOWN. In group mode it only shows a toast. Otherwise it
	 * picks the app at the press position: recommendation entries and uid -2147483641 stop here,
	 * the data move, privacy and cleaning entries offer a dialog to hide them, and any other app
	 * starts a drag with a vibration, a faded source cell and the floating bitmap.
	 */
	private Runnable dragStarter = new Runnable() {
		@Override
		@SuppressLint("MissingPermission")
		public void run() {
			if (displayMode == 1) {
				BadgeHelper.showPresetToast(context, 1);
				return;
			}
			dragEnded = false;
			dialogFlag = dragStartPosition;
			dragLastPosition = dialogFlag;
			dragPosition = dialogFlag;
			// ACTION_DOWN set selectedAppInfo to null before posting this runnable, so an
			// out-of-range position leaves it null and the check below returns.
			if (dialogFlag >= 0 && dialogFlag < appList.size()) {
				selectedAppInfo = appList.get(dialogFlag);
			}
			// these special icons cannot be dragged
            if (selectedAppInfo == null || selectedAppInfo.getUid() == -2147483646
                    || selectedAppInfo.getUid() == -2147483641) {
                return;
            }
            // data move, privacy space and wechat clean icons ask to be hidden instead of dragging
            if (selectedAppInfo.getUid() == -2147483644
                    || selectedAppInfo.getUid() == -2147483647
                    || selectedAppInfo.getUid() == -2147483643) {
                if (!ActivityGuard.isBlocked(context)) {
                    String hint;
                    String positiveTips;
                    String negativeTips;
                    if (selectedAppInfo.getUid() == -2147483644) {
                        hint = context.getString(AppResources.StringRes.data_move_delete_after);
                        positiveTips = context.getString(AppResources.StringRes.dele);
                        negativeTips = context.getString(AppResources.StringRes.dialog_cancel);
                    } else if (selectedAppInfo.getUid() == -2147483643) {
                        hint = context.getString(AppResources.StringRes.wechat_clean_delete_after);
                        positiveTips = context.getString(AppResources.StringRes.dele);
                        negativeTips = context.getString(AppResources.StringRes.dialog_cancel);
                    } else {
                        hint = context.getString(AppResources.StringRes.secret_space_hide_message);
                        positiveTips = context.getString(AppResources.StringRes.secret_space_hide_btn);
                        negativeTips = context.getString(AppResources.StringRes.dialog_cancel);
                    }
                    // Dialog text comes from the branch above: a delete prompt for data move and
                    // cleaning, a hide prompt for privacy. It cannot be closed by touching
                    // outside, so the user must pick a button.
                    final Dialog dialog = DialogUtil.createDialog(context, hint, false,
                            positiveTips, negativeTips, new DialogUtil.DialogClickListener() {
                                @Override
                                public void onClickLeft(Dialog dialog) {
                                    // The left button hides the icon for good. Data move writes
                                    // isDeleteDataMoveIcon into prefs "hello", cleaning clears its
                                    // show flag, and privacy sets the private mode to 0 and clears
                                    // showPrivacySpace. The entry then leaves appList and
                                    // extraAppList and the grid is rebound.
                                    if (selectedAppInfo.getUid() == -2147483644) {
                                        //点击去掉，隐藏这个图标
                                        SharedPreferences prefs = context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
                                        prefs.edit().putBoolean("isDeleteDataMoveIcon", true).commit();
                                    } else if (selectedAppInfo.getUid() == -2147483643) {
                                        PrefsHelper.putBoolean(context, "sundry_config", "key_wechat_clean_icon_show", false);
                                    } else {
                                        ConfigManager.getInstance().setMode(context, 0);
                                        showPrivacySpace = false;
                                    }
                                    appList.remove(selectedAppInfo);
                                    if (extraAppList != null) {
                                        extraAppList.remove(selectedAppInfo);
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onClickRight(Dialog dialog) {
                                    //取消，不隐藏图标
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
				return;
			}
			// The drag starts: a 50 ms vibration, the source cell kept at 30 % opacity, and the
			// floating copy placed at the raw press point minus the press offset inside the cell.
			vibrator.vibrate(50);
			if (dragChild != null && dragBitmap != null) {
				dragChild.setVisibility(View.VISIBLE);
				dragChild.setAlpha(0.3f);
				createDragImage(dragBitmap, dragX, dragY);
				// An entry with uid -1 is dragged without a selection, so onItemSelected runs no
				// roof action for it.
				if (selectedAppInfo.getUid() == -1) {
					selectedAppInfo = null;
				}
			}

			// dragInProgress lets ACTION_MOVE move the floating image and makes ACTION_UP consume
			// the event. The parent is asked not to intercept the gesture while the drag lasts.
			dragInProgress = true;
			gridView.requestDisallowInterceptTouchEvent(true);
		}
	};

	/**
	 * Posted after each drag move. It scrolls the outer scroll view by scrollStep (5 dp) when the
	 * finger is in the top quarter of the screen moving up or in the bottom quarter moving down,
	 * then checks the cell under the finger again. Example: screen height 2000 gives bounds 500
	 * and 1500.
	 */
	private Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mainScrollView == null) {
				return;
			}
			// scroll while the dragged item is held near the top or bottom edge
			if (moveRawY <= scrollTopBound && dragDirection == -1 || moveRawY >= scrollBottomBound && dragDirection == 1) {
				if (dragDirection == 1) {
					mainScrollView.smoothScrollBy(0, scrollStep);
				} else {
					mainScrollView.smoothScrollBy(0, -scrollStep);
				}
				if (!dropReady) {
					moveItemTo(lastTouchX, cellState);
				}
			}
		}
	};

    private final String wxAidPackage;
    private final String wxMainActivityName;
	/**
	 * Host context. The constructor, removeDragCell and several dialogs cast it to Activity, so
	 * the view is placed inside an Activity.
	 */
	Context context;
	private Paint strokePaint;
    private Paint dividerPaint;
	private int columnCount2;
	private int scrollStep;
	private SharedPreferences prefs;
	private GridAdapter adapter;
	/**
	 * Popup menu shown by the long-click listener of plain app cells.
	 */
	CustomPopupWindow clickListener;
    private Vibrator vibrator;
	private WindowManager windowManager;
    /**
     * Subtracted from the floating image's window y in updateDragImage.
     */
    private int navigationBarHeight;
	private MainScrollView mainScrollView;
	/**
	 * Raw y bounds for auto scroll: three quarters and one quarter of the screen height, set in
	 * the constructor only when the scroll view id exists.
	 */
	private int scrollBottomBound;
	private int scrollTopBound;

    public OuterGridView(Context context) {
        this(context, null);
    }

    public OuterGridView(final Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

	/**
	 * Sets up measures, paints, columns, adapter and system services. The first data load is
	 * deferred to an idle handler, so the lists are empty until the main queue next goes idle.
	 */
	public OuterGridView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		wxAidPackage = "com.excean.wxaid";
		wxMainActivityName = "com.galtenor.kxqp.wechat.main.WXMainActivity";
        LogUtil.log("OuterGridView", "OuterGridView: init start");

        this.context = context;
		this.gridView = this;
		actionPrefix = context.getPackageName();
		// From here on these fields hold pixel values even though they started in dp.
		dragThresholdDp = DensityUtil.dpToPx(context, dragThresholdDp);
		scrollSpeedDp = DensityUtil.dpToPx(context, scrollSpeedDp);
		longPressThresholdDp = DensityUtil.dpToPx(context, longPressThresholdDp);
		strokePaint = new Paint();
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		columnCount2 = columnCount;
        setNumColumns(columnCount);

        // Cells do not take focus, so focus stays with the grid.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // The system touch slop, capped at 6 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() > 6?
                6:ViewConfiguration.get(context).getScaledTouchSlop();
		scrollStep = DensityUtil.dpToPx(context, 5);

        prefs = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        adapter = new GridAdapter();
        clickListener = new CustomPopupWindow();
		setAdapter(adapter);
		vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
		windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
		// The screen size string is split on a comma, index 1 as height and 0 as width. If parsing
		// fails both stay 0, which also makes the auto-scroll bounds 0 and removes the width
		// fallback in getParams.
		try {
			 navigationBarHeight = DensityUtil.getNavigationBarHeight(context);
			 screenHeight = Integer.parseInt
				(DensityUtil.getScreenSize(context).split(",")[1]);
			 fallbackWidth = Integer.parseInt
				(DensityUtil.getScreenSize(context).split(",")[0]);
		} catch (Exception e) {
			e.printStackTrace();
			logMessage("e"+e);
		}
		setMotionEventSplittingEnabled(false);
        // Runs only when the scroll view id resolved; the context is cast to Activity here.
        // Example: height 1920 gives bounds 1440 and 480.
        if (AppResources.IdRes.main_scroller > 0) {
			mainScrollView = ((MainScrollView)((Activity)context).findViewById(AppResources.IdRes.main_scroller));
			scrollBottomBound = screenHeight * 3 / 4;
			scrollTopBound = screenHeight / 4;
		}
		// initData(context) runs once, the next time the main queue goes idle; returning false
		// removes the idle handler afterwards.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				initData(context);
				return false;
			}
		});
        LogUtil.log("OuterGridView", "OuterGridView: init end");
    }

	/**
	 * 按渠道打开应用市场的详情页，找不到对应市场时交给任意可处理的市场
	 */
	private boolean launchAppMarket() {
        // The channel id picks store packages to try in order; unknown channels try none and go
        // straight to the generic handler.
        int channel = AppHelper.getInstance().getChannelId();
        List<String> packageNames = new ArrayList<>();
        switch (channel) {
            case 3:
                packageNames.add("com.tencent.android.qqdownloader");
                break;
            case 8:
                packageNames.add("com.huawei.appmarket");
                break;
            case 13:
                packageNames.add("com.wandoujia.phoenix2");
                packageNames.add("com.pp.assistant");
                packageNames.add("com.uc.appstore");
                break;
            case 15:
                packageNames.add("com.sec.android.app.samsungapps");
                break;
            case 21:
                packageNames.add("com.baidu.appsearch");
                packageNames.add("com.dragon.android.pandaspace");
                packageNames.add("com.hiapk.marketpho");
                break;
            case 22:
                packageNames.add("com.qihoo.appstore");
                break;
            case 24:
                packageNames.add("com.oppo.market");
                break;
            case 25:
                packageNames.add("com.meizu.mstore");
                break;
            case 26:
                packageNames.add("com.lenovo.leos.appstore");
                break;
            case 27:
                packageNames.add("com.xiaomi.market");
                break;
            case 52:
                packageNames.add("com.bbk.appstore");
                break;
            case 53:
                packageNames.add("cn.goapk.market");
                break;
            default:
                break;
        }
        new Intent();
        PackageManager packageManager = context.getPackageManager();
        // Every attempt opens the market details page for the helper package named in
        // wxAidPackage.
        Uri uri = Uri.parse("market://details?id=" + "com.excean.wxaid");
        Intent intent;
        List<ResolveInfo> infos;
        // queryIntentActivities confirms that the store can handle the intent before
        // startActivity, so a missing store is skipped and not started.
        for (int i = 0; i < packageNames.size(); i++) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(packageNames.get(i));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            infos = packageManager.queryIntentActivities(intent, 0);
            if (infos != null && infos.size() > 0) {
                context.startActivity(intent);
                return true;
            }
        }
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        infos = packageManager.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }
	private static final String TAG = "OuterGridView";
	private int tempPosition;
	private int itemWidth;
	private int itemHeight;
	private String animationTag;
	private int pendingX;
	private int pendingY;
	private int screenWidth = 0;
	private int gridHeight = 0;
	private boolean isMoving = false;

	private class GroupItemHolder {
		LinearLayout itemLayout;
		FrameLayout iconFrame;
		ImageView iconView;
		ImageView badgeView;
		TextView nameView;
		ImageView deleteView;
	}

	private class PreviewItemHolder {
		RelativeLayout itemLayout;
		FrameLayout previewFrame;
		PreviewImageView previewView;
		TextView nameView;
		ImageView badgeView;
		ImageView markView;
		ImageView deleteView;
		TextView countView;
	}

	private class AddItemHolder {
		RelativeLayout itemLayout;
		PreviewImageView previewView;
		TextView nameView;
		ImageView badgeView;
		ImageView markView;
	}

	/**
	 * 拖动到新位置时，途经的格子逐个平移，最后一个动画结束后交换数据
	 */
	private void moveItemTo(int x, int y) {
		int pointToPosition = pointToPosition(x, y);
		boolean canMove = hasIconAt(pointToPosition);
		if (pointToPosition != this.dragPosition && pointToPosition != -1 && canMove) {
			int startPosition = this.dragPosition;
			tempPosition = pointToPosition;
			getChildAt(tempPosition - getFirstVisiblePosition());
			View dragView = getChildAt(startPosition - getFirstVisiblePosition());
			// Positive offset moves forward and negative moves backward. Example: 3 columns, from
			// 1 to 4 gives offset 3.
			int offset = tempPosition - startPosition;
			if (tempPosition - startPosition == 0) {
				return;
			}
			// Offsets are relative to the cell's own size, so one step is 1.0 and every offset
			// below is a whole multiple of one step.
			float stepX = 1.0F;
			float stepY = 1.0F;
			float dragToY = 0.0F;
			float dragToX = 1.0F;
			// Forward trace with 3 columns from 1 to 4: cell 2 moves left one step, cell 3 wraps
			// to the end of the row above (2, -1), cell 4 moves left one step, and the dragged
			// cell moves down one row (0, 1) into slot 4.
			for (int i = 1; i <= Math.abs(offset); i++) {
				float toY;
				float toX;
				int step;
				if (offset > 0) {
					int next = startPosition + i;
					// The next cell is in the start's row: it moves one column left.
					if (next / columnCount == startPosition / columnCount) {
						toX = -stepX;
						if (dragToY != 0.0F) {
							toY = 0.0F;
						} else {
							dragToX = stepX;
							toY = 0.0F;
							dragToY = 0.0F;
						}
					} else if (next % columnCount == 0) {
						toX = (columnCount - 1) * stepX;
						toY = -stepY;
						dragToY = stepY;
						dragToX = 0.0F;
					} else {
						toX = -stepX;
						if (dragToY != 0.0F) {
							toY = 0.0F;
						} else {
							dragToX = stepX;
							toY = 0.0F;
							dragToY = 0.0F;
						}
					}
					// A two-step forward move gets the fixed dragged move (-1, +1), one row down
					// and one column left.
					if (i == 2 && offset == i) {
						dragToY = stepY;
						step = i;
						dragToX = -1.0F;
					} else {
						step = i;
					}
				} else {
					step = -i;
					int row = startPosition / columnCount;
					int previous = startPosition + step;
					offsets: {
						if (row == previous / columnCount) {
							if (dragToY != 0.0F) {
								toX = stepX;
								toY = 0.0F;
								break offsets;
							}
						} else {
							// previous + 1 is a row start, so previous is the last cell of the row
							// above; that cell wraps down to the first column of the next row.
							previous++;
							if (previous % columnCount == 0) {
								toX = -(columnCount - 1) * stepX;
								dragToY = -stepY;
								dragToX = 0.0F;
								toY = stepY;
								break offsets;
							}
							if (dragToY != 0.0F) {
								toX = stepX;
								toY = 0.0F;
								break offsets;
							}
						}
						dragToX = -stepX;
						toX = stepX;
						toY = 0.0F;
						dragToY = 0.0F;
					}
					// A two-step backward move gets the fixed dragged move (+1, -1).
					if (step == -2 && offset == step) {
						dragToY = -stepY;
						dragToX = 1.0F;
					}
				}
				int target = startPosition + step;
				ViewGroup itemView = (ViewGroup) getChildAt(target - getFirstVisiblePosition());
				// A target cell off screen ends the loop; animations already started keep running.
				if (itemView == null) {
					return;
				}
				ViewGroup dragGroup = (ViewGroup) getChildAt(startPosition - getFirstVisiblePosition());
				Animation animation = createTranslateAnimation(toX, toY);
				int fromPosition = startPosition;
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation anim) {
						if (itemView == null) {
							return;
						}
						itemView.clearAnimation();
						// Only the target cell's animation, matched by toString against
						// animationTag, finishes the move: it stops the dragged cell's animation,
						// has the adapter move the app from fromPosition to tempPosition and makes
						// tempPosition the new dragPosition.
						if (anim.toString().equalsIgnoreCase(OuterGridView.this.animationTag)) {
							if (dragGroup != null) {
								dragGroup.clearAnimation();
							}
							OuterGridView.this.logMessage("tempPosition  " + OuterGridView.this.tempPosition
									+ "  mDragPosition  " + fromPosition
									+ "   isMoving:" + OuterGridView.this.isMoving);
							OuterGridView.this.adapter.moveItem(OuterGridView.this.tempPosition, fromPosition);
							OuterGridView.this.isMoving = false;
							OuterGridView.this.dragPosition = OuterGridView.this.tempPosition;
							if (dragView != null) {
								dragView.setVisibility(View.VISIBLE);
								dragView.setAlpha(1.0F);
							}
							boolean dragging = OuterGridView.this.isDragging;
							// All cells drop their fill-after offsets before the rebind, so no
							// cell stays drawn at its animated spot.
							for (int j = 0; j < OuterGridView.this.getChildCount(); j++) {
								View child = OuterGridView.this.getChildAt(j);
								if (child != null) {
									child.clearAnimation();
								}
							}
							// A drop queued during the animation is replayed now. Otherwise the
							// grid is rebound so it shows the new order.
							if (OuterGridView.this.dropPending) {
								OuterGridView.this.moveItemTo(OuterGridView.this.pendingX, OuterGridView.this.pendingY);
								OuterGridView.this.dropPending = false;
							} else {
								OuterGridView.this.adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationStart(Animation anim) {
						OuterGridView.this.isMoving = true;
						// The target's start also starts dragAnimation on the dragged cell with
						// the same listener. Its end then passes through onAnimationEnd too, but
						// its toString differs from the tag, so it does not move the data twice.
						if (anim.toString().equalsIgnoreCase(OuterGridView.this.animationTag)
								&& OuterGridView.this.dragAnimation != null && dragGroup != null) {
							OuterGridView.this.dragAnimation.setAnimationListener(this);
							dragGroup.startAnimation(OuterGridView.this.dragAnimation);
						}
					}
				});
				itemView.startAnimation(animation);
				// animationTag is set right after startAnimation. onAnimationStart only runs on a
				// later frame, so the tag is in place before the listener compares it.
				if (target == tempPosition) {
					animationTag = itemView.getAnimation().toString();
					dragAnimation = createTranslateAnimation(dragToX, dragToY);
				}
			}
		}
	}

	/**
	 * 需要时滚动外层ScrollView，使指定位置所在的行可见
	 */
	private void checkNeedScroll(int type, int position, boolean smooth) {
		LogUtil.logDebug(TAG, "checkNeedScroll: position = " + position + " mainScrollView = " + mainScrollView);
		if (mainScrollView != null) {
			View childAt = mainScrollView.getChildAt(0);
			// No scroll when the content is exactly as tall as the scroll view.
			if (childAt != null && mainScrollView.getHeight() == childAt.getHeight()) {
				return;
			}
			LogUtil.logDebug(TAG, "checkNeedScroll: can scroll");
			int size;
			// Type 1 clamps the position to the last group and type 0 to the last app. Values
			// below -1 become -1, and an empty list leaves the position as given.
			if (type == 1) {
				if (appArray != null && appArray.size() != 0) {
					if (position >= -1) {
						if (position > appArray.size() - 1) {
							size = appArray.size();
							position = size - 1;
						}
					} else {
						position = -1;
					}
				}
			} else if (type == 0 && appList != null && appList.size() != 0) {
				if (position >= -1) {
					if (position > appList.size() - 1) {
						size = appList.size();
						position = size - 1;
					}
				} else {
					position = -1;
				}
			}
			// Three items per row are assumed. The row height is the square cell size from
			// getParams. Example: a row height of 300 and position 4 give 300 * ceil(5 / 3) = 600.
			double rowHeight = getParams().height;
			double count = position + 1;
			double ceil = Math.ceil(count / 3.0);
			int height = (int) (rowHeight * ceil);
			LogUtil.logDebug(TAG, "checkNeedScroll: height = " + height);
			int[] location = new int[2];
			getLocationOnScreen(location);
			// The scroll puts the bottom of the position's row at the bottom of the screen:
			// current scroll plus row bottom on screen minus screen height, floored at 0. Example:
			// scroll 100, grid top 400, rows height 600, screen 800 gives 300.
			int bottom = location[1] + height;
			int scrollY = mainScrollView.getScrollY() + bottom - screenHeight;
			LogUtil.logDebug(TAG, "checkNeedScroll: y = " + scrollY);
			if (scrollY < 0) {
				scrollY = 0;
			}
			if (smooth) {
				mainScrollView.smoothScrollTo(0, scrollY);
			} else {
				mainScrollView.scrollTo(0, scrollY);
			}
		}
	}

	/**
	 * 把包名插入到保存的应用顺序中，已存在则不处理
	 */
	public static void saveLocalAppToSP(Context context, String pkgName, int position) {
		// The order lives in prefs app_position as "package_uid" keys joined by ";". The key is
		// inserted at position only when absent, and position must lie within 0..size of the saved
		// list or List.add throws.
		LogUtil.logDebug(TAG, "saveLocalAppToSP " + position);
		String pakNameString = PrefsHelper.getString(context, "app_position", "app_position_string", "");
		LogUtil.logDebug(TAG, "pakNameString=" + pakNameString);
		LogUtil.logDebug(TAG, "pgkName=" + pkgName);
		// An empty saved string splits into one empty entry, so inserting at 0 into no saved order
		// writes "key;".
		String[] names = pakNameString.split(";");
		List list = new ArrayList<>();
		int i = 0;
		if (names != null) {
			for (int j = 0; j < names.length; j++) {
				list.add(names[j]);
			}
		}
		if (!list.contains(pkgName)) {
			LogUtil.logDebug(TAG, "saveLocalAppToSP: position = " + position + ", pkgName = " + pkgName);
			list.add(position, pkgName);
			StringBuilder builder = new StringBuilder();
			for (; i < list.size(); i++) {
				builder.append((String) list.get(i));
				if (i < list.size() - 1) {
					builder.append(";");
				}
			}
			LogUtil.logDebug(TAG, "saveLocalAppToSP: sb = " + builder.toString());
			PrefsHelper.putString(context, "app_position", "app_position_string", builder.toString());
		}
	}

	/**
	 * Adds an ImageView holding the bitmap to the WindowManager so the copy floats above every
	 * view during the drag. updateDragImage moves it and removeDragImage takes it away.
	 */
	private void createDragImage(Bitmap bitmap, int x, int y) {
		logMessage("bitmap " + bitmap);
		dragLayoutParams = null;
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.format = -3;
		dragLayoutParams.gravity = 51;
		// The window sits where the cell's corner was: a press at raw x 500 with an offset of 40
		// inside the cell gives window x 460.
		dragLayoutParams.x = x - dragOffsetX;
		dragLayoutParams.y = y - dragOffsetY;
		dragLayoutParams.width = -2;
		dragLayoutParams.height = -2;
		dragLayoutParams.flags = 1048;
		dragIcon = new ImageView(getContext());
		dragIcon.setImageBitmap(bitmap);
		dragIcon.setSystemUiVisibility(1024);
		windowManager.addView(dragIcon, dragLayoutParams);
	}

	/**
	 * MultiAppManager gets the view plus, when its tag is an AddItemHolder, that holder's mark and
	 * badge views; a null tag passes nulls. It then shows its overlay.
	 */
	private void startAddAnimation(View view) {
		LogUtil.logDebug(TAG, "startAddAnimation: view = " + view);
		MultiAppManager manager = MultiAppManager.getInstance();
		if (view == null) {
			return;
		}
		AddItemHolder holder = (AddItemHolder) view.getTag();
		manager.attach(context, view, holder != null ? holder.markView : null,
				holder != null ? holder.badgeView : null);
		manager.show(context);
	}

	/**
	 * Only an entry with the data move uid is inserted, right after the privacy icon (index 1)
	 * when that is shown and at the head otherwise. Any other uid leaves appList unchanged.
	 */
	private void addDataMoveIconToMemory(GaltenorAppInfo info) {
		LogUtil.logDebug(TAG, "addDataMoveIconToMemory: " + info.getUid() + ", -2147483644");
		LogUtil.logDebug(TAG, "addDataMoveIconToMemory: list size = " + this.appList.size());
		List<GaltenorAppInfo> list;
		int index;
		if (showPrivacySpace) {
			if (info.getUid() == -2147483644) {
				list = this.appList;
				index = 1;
				list.add(index, info);
			}
		} else if (info.getUid() == -2147483644) {
			list = this.appList;
			index = 0;
			list.add(index, info);
		}
		LogUtil.logDebug(TAG, "addDataMoveIconToMemory: list2 size = " + this.appList.size());
	}

	/**
	 * Runs only when the context is an Activity, after HwPowerManagerHelper's check calls onDone.
	 * A locked app goes to the show_lock_app screen. Otherwise a speed mode prompt or the start
	 * dialog for non-safe apps may come first, and each path ends in handleItemClick plus startApp
	 * on the UI thread.
	 */
	private void startAppWithCheck(final GaltenorAppInfo info, final View view, final boolean ralArm64) {
		LogUtil.logDebug(TAG, "forStartApp: " + ralArm64 + ", " + info);
		String pkg = info.getAppPackageName();
		HwPowerManagerHelper.DialogCallback callback = new HwPowerManagerHelper.DialogCallback() {
			@Override
			public void onDone() {
				boolean installed = AppInstallChecker.getInstance().isLocked(context, info);
				if (installed) {
					Intent intent = new Intent("show_lock_app");
					if (Build.VERSION.SDK_INT >= 4) {
						intent.setPackage(context.getPackageName());
					}
					Bundle bundle = new Bundle();
					bundle.putString("path", info.getPath());
					bundle.putString("packageName", info.getAppPackageName());
					bundle.putString("iconPath", info.getIconPath());
					bundle.putInt("uid", info.getUid());
					bundle.putBoolean("arm64", info.isArm64());
					bundle.putBoolean("ralArm64", ralArm64 && info.isArm64());
					intent.putExtras(bundle);
					context.startActivity(intent);
					return;
				}
				SharedPreferences sharedPreferences = context.getSharedPreferences("settings", 0);
				boolean boolean_auto_xfcx = sharedPreferences.getBoolean("speed_mode_on", false);
				boolean neverRemind = sharedPreferences.getBoolean(info.getAppPackageName() + "_never_remind", false);
				// The speed mode prompt shows only outside the 64-bit space, with the setting on,
				// without a never-remind flag for the package and when the app supports it. The
				// launch continues from the callback whatever mode is picked.
				if (!ralArm64 && boolean_auto_xfcx && !neverRemind && AppHelper.supportsSpeedMode(context, info)) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SpeedModeUtil speedModeUtil = new SpeedModeUtil();
							speedModeUtil.setContext(context);
							speedModeUtil.showEnableDialog(info.getAppPackageName(), info.getUid(), new SpeedModeUtil.SpeedModeCallback() {
								@Override
								public void onSpeedModeChanged(int mode) {
									ThreadUtil.runInBackground(new Runnable() {
										@Override
										public void run() {
											ThreadUtil.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													handleItemClick(info, view);
													startApp(info);
												}
											});
										}
									});
								}
							});
						}
					});
					return;
				}
				// Non-safe apps may get the start dialog first. Its right button has no action, so
				// choosing it ends the launch there.
				if (!info.getSafe()) {
					MultiDialogHandler multiDialogHandler = new MultiDialogHandler();
					boolean needShowStartAppDialog = multiDialogHandler.showStartAppDialog(context, info);
					if (needShowStartAppDialog) {
						multiDialogHandler.setButtonListener(new MultiDialogHandler.ButtonListener() {
							@Override
							public void onClickLeft2() {
								ThreadUtil.runInBackground(new Runnable() {
									@Override
									public void run() {
										ThreadUtil.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												handleItemClick(info, view);
												startApp(info);
											}
										});
									}
								});
							}

							@Override
							public void onClickRight2() {

							}
						});
					} else {
						ThreadUtil.runInBackground(new Runnable() {
							@Override
							public void run() {
								ThreadUtil.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										handleItemClick(info, view);
										startApp(info);
									}
								});
							}
						});
					}
				} else {
					ThreadUtil.runInBackground(new Runnable() {
						@Override
						public void run() {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									handleItemClick(info, view);
									startApp(info);
								}
							});
						}
					});
				}

			}
		};
		if (context instanceof Activity) {
			HwPowerManagerHelper.checkHwPowerDialog((Activity) context, pkg, callback);
		}
	}

	/**
	 * Shows the launch animation for info unless the app already runs. On API 21 an app that needs
	 * a compatible launch goes through TransparentCompatActivity instead, with its screen
	 * position. A dismiss runnable then closes the animation after 100 s, or after 5 min for
	 * packages needing a long launch.
	 */
	private void launchAppAnimation(final GaltenorAppInfo info, final View view,
									final boolean needRefresh, final String permissionTag) {
		LogUtil.logDebug(TAG, "launchAppAnimation instance = " + MultiAppManager.getInstance());
		// Apps in the 64-bit space are checked with ActionManager; others with PlatSdk, unless the
		// login SDK check matches. A running app gets no new animation.
		if (!(info.isRalArm64() && info.isArm64())) {
			boolean checkLoginSdkPkg = StartCheckUtil.getInstance().checkLoginSdkPkg(context, info);
			if (!checkLoginSdkPkg
					&& PlatSdk.getInstance().isAppRunning(context, info.getAppPackageName(), info.getUid())) {
				return;
			}
		} else if (ActionManager.isRunning64(info.getAppPackageName(), info.getUid())) {
			return;
		}

		// The animation starts from the tapped view's screen position, or (0, 0) when there is no
		// view, as for starts by package.
		int[] location = new int[2];
		if (view != null) {
			view.getLocationOnScreen(location);
		}
		if (VersionManager.getInstance().needCompatLaunch(context, info.getAppPackageName(), info.getUid())
				&& Build.VERSION.SDK_INT == 21) {
			Intent intent = new Intent(context, TransparentCompatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putIntArray("position", location);
			bundle.putString("packageName", info.getAppPackageName());
			bundle.putInt("uid", info.getUid());
			bundle.putBoolean("arm64", info.isArm64());
			bundle.putString("game_type", info.getGameType());
			intent.putExtra("data", bundle);
			context.startActivity(intent);
			return;
		}

		LaunchWindowAnimation.getInstance().setLaunchStatus(true)
				.setAppInfoAndLocation(info, location);

		// The floating window needs overlay permission and is never used for safe apps.
		boolean checkAnimation = LaunchWindowAnimation.getInstance().hasOverlayPermission(context);
		if (info.getSafe()) {
			checkAnimation = false;
		}
		LogUtil.logDebug(TAG, "checkAnimation: b = " + checkAnimation);
		final boolean animate = checkAnimation;
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				(animate ? LaunchWindowAnimation.getInstance().setAppInfo(info).setFloatWindow(true)
						: LaunchWindowAnimation.getInstance().setAppInfo(info).setFloatWindow(false))
						.showAppAnimationDialog(context, false);
				if (needRefresh) {
					LaunchWindowAnimation.getInstance().showRepairView(context,
							info.getUid(), info.getAppPackageName(), permissionTag);
				}
			}
		});
		// Only one dismiss timer is kept: the previous one is cancelled before the new one is
		// posted.
		messageHandler.removeCallbacks(longPressRunnable);
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				logMessage("remove animation...");
				LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
				MultiAppManager.getInstance().dismiss();
			}
		};
		boolean longWait = AppLaunchChecker.needsLongLaunchTimeout(info.getAppPackageName());
		TimeUnit timeUnit = longWait ? TimeUnit.MINUTES : TimeUnit.SECONDS;
		long time = longWait ? 5 : 100;
		messageHandler.postDelayed(longPressRunnable, timeUnit.toMillis(time));
	}

	/**
	 * After the inner-APK update check, safe apps ask the fragment for their installed path. When
	 * the path is missing or lies outside the app's directory, the app is stopped and the
	 * animation shown before startAppWithCheck. Other apps go through AppInstallUtil and the
	 * launch interceptor instead.
	 */
	private void checkUpdateThenLaunch(final GaltenorAppInfo info, final View view, final boolean ralArm64, final boolean checkImportWx) {
		LogUtil.logDebug(TAG, "afterForCheckUpdate: " + info.isRalArm64()
				+ ", " + info.isImportFromSdCard() + ", " + info.isArm64() + ", ralArm64 = " + ralArm64 + ", checkImportWx = " + checkImportWx);
		InnerApkUpdateUtil.checkNeedUpdate(context, info, new InnerApkUpdateUtil.ResultCallback() {
			@Override
			public void onResult(int flag) {
				LogUtil.logDebug(TAG, "afterForCheckUpdate onResult: ");
				if (info.getSafe() && fragment != null) {
					fragment.getInfoFromMulti(new MainFragment.BundleCallback() {
						@Override
						public void onResult(final Bundle bundle, String flag) {
							LogUtil.logDebug(TAG, "callResult: " + bundle + ", " + flag);
							final Runnable runnable1 = new Runnable() {
								@Override
								public void run() {
									Runnable runnable;
									if (bundle != null) {
										String sourceDir = bundle.getString(info.getAppPackageName() + "_"
												+ info.getUid() + "_sourceDir");
										boolean sourceDirExits = bundle.getBoolean(info.getAppPackageName() + "_"
												+ info.getUid() + "_sourceDir_exits");
										LogUtil.logDebug(TAG, "callResult: sourceDir = " + sourceDir
												+ ", " + sourceDirExits);
										// A path outside ActionManager's app directory, or one
										// marked missing, stops the running copy so the next start
										// uses a fresh process.
										if (sourceDir == null || !sourceDirExits
												|| !sourceDir.contains(ActionManager.getAppDir(context,
												info.getAppPackageName()))) {
											PlatSdk.getInstance().stopApp(context, info.getAppPackageName(), info.getUid());
											handleItemClick(info, view);
										}
										runnable = new Runnable() {
											@Override
											public void run() {
												startAppWithCheck(info, view, ralArm64);
											}
										};
									} else {
										// No bundle at all is handled like a bad path: stop,
										// animate, then start.
										PlatSdk.getInstance().stopApp(context, info.getAppPackageName(), info.getUid());
										handleItemClick(info, view);
										runnable = new Runnable() {
											@Override
											public void run() {
												startAppWithCheck(info, view, ralArm64);
											}
										};
									}
									ThreadUtil.runOnUiThread(runnable);
								}
							};

							// The background hop queues runnable1 behind the work already on the
							// UI thread.
							ThreadUtil.runInBackground(new Runnable() {
								@Override
								public void run() {
									ThreadUtil.runOnUiThread(runnable1);
								}
							});

						}
					}, "type_get_app_install_path", info.getBelongFfhPkg(),
							info.getAppPackageName(), info.getUid());
				} else {
					AppInstallUtil.handleAppInstall(context, info.getAppPackageName(), info.getUid(),
							new AppInstallUtil.ResultWithDataCallback() {
								@Override
								public void onResult(int flag) {
									LogUtil.logDebug(TAG, "handleUI: flag = " + flag);
								}

								@Override
								public void onResultWithData(int flag, String pkg) {
									LogUtil.logDebug(TAG, "handleUIWithPkg: " + flag + ", " + pkg);
									// When the callback reports 1001, an install dialog for the
									// reported package is shown.
									if (flag == 1001) {
										AppInstallUtil.showInstallDialog(context, 0, pkg);
									}
								}
							}, new AppInstallUtil.InstallDoneListener() {
						@Override
						public void onDone() {
							LogUtil.logDebug(TAG, "handleLaunch: ");
							// When interceptLaunch returns true it has taken over, and the start
							// only goes on through onContinue.
							if (AppLaunchChecker.interceptLaunch(context, info, new AppLaunchChecker.LaunchCallback() {
								@Override
								public void onContinue() {
									startAppWithCheck(info, view, ralArm64);
								}
							})) {
								return;
							}
							startAppWithCheck(info, view, ralArm64);
						}
					});
				}
			}
		});
	}
    /**
     * When true together with multi mode, launchPackage reports arg2 1 in message 6, which makes
     * the handler broadcast a recommendation refresh.
     */
    private boolean doubleOpenEnabled = false;
    private boolean debugLog = true;
    /**
     * While false, launchPackage records "package_0" at the head of the saved order after each
     * start.
     */
    private boolean inited = false;

    private class FolderHolder {
        LinearLayout container;
        FrameLayout iconFrame;
        ImageView icon;
        ImageView badge;
        TextView title;
        ImageView mark;
    }

    private class CompactPreviewHolder {
        RelativeLayout container;
        PreviewImageView preview;
        TextView title;
        ImageView badge;
        ImageView stateMark;
    }

    /**
     * Starts a device app by package on a worker thread that holds a screen wake lock. 64-bit apps
     * other than com.tencent.mm go through the ".b64" PermissionRequestActivity, and others need a
     * GameInfo from VersionManager. The thread then counts the start, may schedule a statistics
     * upload, and reports to the handler as message 6.
     */
    private void launchPackage(String pkg, Context context, boolean checkDouble) {
        if (checkDouble) {
            new File(context.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getTmpFileName());
            // With checkDouble and the VM not ready, the start is retried through message 8 after
            // 2.5 s; removeMessages keeps only one retry queued.
            if (!AppHelper.isVmInitialized()) {
                // 虚拟机未就绪，稍后重试
                messageHandler.removeMessages(8);
                Message message = messageHandler.obtainMessage(8);
                message.obj = pkg;
                messageHandler.sendMessageDelayed(message, 2500);
                return;
            }
        }

        // 防止重复启动
        if (hasLoadedRecommend) {
            return;
        } else {
            // The flag is cleared as the thread's last step, after the catch as well.
            hasLoadedRecommend = true;
        }

        final VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        final long start = System.currentTimeMillis();

        new Thread() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void run() {
                boolean supportVrom = false;
                GameInfo game = null;
                boolean started = false;
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // A lock left by an earlier run is released before a new one is taken, so this
                    // view holds at most one.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "OuterGridView");
                    wakeLock.acquire();

                    boolean supportVromOld = ActionManager.is64BitApp(context, pkg);
                    // com.tencent.mm never takes the 64-bit path here.
                    supportVrom = supportVromOld && !TextUtils.equals("com.tencent.mm", pkg);
                    if (!supportVrom) {
                        game = vm.getGameInfo(pkg);
                        started = game != null;
                    } else {
                        started = true;

                        // 通过权限请求界面启动
                        Intent intent = new Intent();
                        String basePackage = context.getPackageName();
                        // The companion package is this package plus ".b64", not appended twice.
                        if (!basePackage.endsWith(".b64")) {
                            basePackage += ".b64";
                        }
                        intent.setComponent(new ComponentName(basePackage, "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
                        intent.setPackage(basePackage);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", 1);
                        String path = AppHelper.getInstance().getPathForPkg(pkg);
                        intent.putExtra("path", path);
                        if (pkg != null) {
                            intent.putExtra("pkg", pkg);
                        }
                        // The last-used entry shows its install state until
                        // setInstallingLastUseItem(false) or message 5 ends it.
                        if (installDialog != null) {
                            installDialog.setInstalling(true);
                        }
                        setInstallingLastUseItem(true);
                        intent.putExtra("user", 0);
                        intent.putExtra("from", 1);
                        AppFlags.shareRule = true;

                        final Intent finalIntent = intent;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(finalIntent);
                            }
                        });
                    }

                    // Only the non-64-bit path needs pre-start; a null GameInfo means started is
                    // false and nothing runs here.
                    if (started) {
                        if (!supportVrom) {
                            if (VersionManager.needPreStart(pkg, context)) {
                                PlatSdk.getInstance().preStartAppWithPkg(context, game.path, pkg);
                            }

                            if (pkg.equals("jp.naver.line.android")) {
                                boolean hasLineCamera = false;
                                try {
                                    hasLineCamera = context
                                            .getPackageManager()
                                            .getLaunchIntentForPackage("jp.naver.linecamera.android") != null;
                                } catch (Exception e) {

                                }

                                // 设备上装有 Line 相机而空间内没有时通知安装
                                if (hasLineCamera && PlatSdk.getInstance().getPackageInfoInSpace("jp.naver.linecamera.android", 0) == null) {
                                    // Only one import message stays queued; it runs 100 ms later
                                    // on the main thread.
                                    messageHandler.removeMessages(10);
                                    Message message = messageHandler.obtainMessage(10);
                                    message.obj = "jp.naver.linecamera.android";
                                    messageHandler.sendMessageDelayed(message, 100);
                                }
                            }
                        }
                    }
                    // The wake lock covers only the start step and is released before version
                    // lookup and statistics.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    String version = null;
                    // The version text is "package/versionName", or just the package when the
                    // lookup fails.
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                        version = pkg + ((packageInfo != null) ? "/" + packageInfo.versionName : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (appLauncher != null) {
                        appLauncher.setDoubleAppCount(appLauncher.getDoubleAppCount() + 1);
                        appLauncher.setMultiSpaceCount(appLauncher.getMultiSpaceCount() + 1);
                    }
                    // 首次启动时间超过三天时上报双开应用使用数据
                    SharedPreferences prefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
                    if (prefs != null) {
                        long first = prefs.getLong("mainFragmentFirstTime", System.currentTimeMillis());
                        // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms and fits in an int. A missing
                        // first-time value defaults to now, which gives 0 elapsed and no upload.
                        if ((System.currentTimeMillis() - first) > 3 * 24 * 60 * 60 * 1000) {
                            prefs.edit().putBoolean("uploadDoubleAppCount", true).apply();
                            messageHandler.removeMessages(11);
                            messageHandler.sendEmptyMessageDelayed(11, 1000);
                        }
                    }
                    // The event is sent only when the first installed version is at least 397.
                    if (ApkInfoUser.getFirstApkVersion(context) >= 397) {
                        EventTracker.getInstance().newEvent().setAction(1073741933).setCount(1).setPackageName(pkg).send(context);
                    }
                    vm.notifyAppOpened(version != null ? version : pkg, VersionManager.openFlag);

                    long now = System.currentTimeMillis();
                    // Message 6 is delayed 1000 ms when the work took at most one second, else
                    // sent at once. Example: 300 ms of work gives the result 1.3 s after the call.
                    // 64-bit starts send no message 6.
                    long startDelay = ((now - start) > 1000) ? 0 : 1000;
                    if(!supportVrom) {
                        messageHandler.removeMessages(6);
                        Message message = messageHandler.obtainMessage(6);
                        Bundle bundle = new Bundle();
                        bundle.putInt("arg1", started ? 0 : 1);
                        bundle.putInt("arg2", (doubleOpenEnabled && AppHelper.isMultiEnabled(context)) ? 1 : 0);
                        bundle.putString("pkg", pkg);
                        message.setData(bundle);
                        messageHandler.sendMessageDelayed(message, startDelay);
                    }

                    AppHelper.onAppLaunched(context, pkg);


                    if (!inited) {
                        saveLocalAppToSP(context, pkg + "_0", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    messageHandler.removeMessages(6);
                    Message message = messageHandler.obtainMessage(6);
                    Bundle bundle = new Bundle();
                    bundle.putInt("arg1", started ? 0 : 1);
                    bundle.putInt("arg2", (doubleOpenEnabled && AppHelper.isMultiEnabled(context)) ? 1 : 0);
                    bundle.putString("pkg", pkg);
                    message.setData(bundle);
                    long now = System.currentTimeMillis();
                    messageHandler.sendMessageDelayed(message, ((now - start) > 1000) ? 0 : 1000);
                }
                hasLoadedRecommend = false;
            }
        }.start();

    }

    /**
     * Bounds test in the parent's coordinates with inclusive edges. Example: left 100 and width
     * 200 accept x from 100 to 300.
     */
    private boolean isPointInView(View v, int x, int y) {
        int l = v.getLeft();
        int t = v.getTop();
        return x >= l && x <= l + v.getWidth() && y >= t && y <= t + v.getHeight();
    }

    /**
     * Opens the entry's click URL in PayWebViewActivity when from is "0" and in AliWebViewActivity
     * otherwise. URLs ending in ".apk" are marked for the system browser. A successful open also
     * records the game id as seen; an empty URL returns false.
     */
    boolean openIconUrl(GaltenorAppInfo appInfo, String from) {
        Class<?> tapClass = PayWebViewActivity.class;
        if (!TextUtils.equals(from, "0")) {
            tapClass = AliWebViewActivity.class;
        }
        Intent intent = new Intent(context, tapClass);
        String url = appInfo.getUrl();
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("click_url", appInfo.getUrl());
            if (url.endsWith(".apk")) {
                intent.putExtra("type", "apk");
                intent.putExtra("browserType", "system");
            }
            context.startActivity(intent);
            saveActivityIcon(appInfo.getGameId());
            return true;
        }else{
            LogUtil.d("OuterGridView", "activity icon url is empty");
        }
        return false;
    }

    /**
     * 是否为定制应用
     *
     * @param pkg app 包名
     * @return {@code true}: 是定制应用
     */
    private boolean isIdentifiedApp(String pkg) {
        // Matching is by substring: the package counts when it contains any comma-separated saved
        // entry. VersionManager decides when nothing matches.
        String identifiedApps = PrefsHelper.getString(context, "identify_app_info", "identify_app_pkg", "");
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(identifiedApps)) {
            String[] apps = identifiedApps.split(",");
            if (apps != null) {
                for (int i = 0; i <apps.length; i++) {
                    if (pkg.contains(apps[i])) {
                        return true;
                    }
                }
            }
        }
        return VersionManager.getInstance().isIdentifyPkg(context, pkg);
    }

    /**
     * minIndex becomes checkNeedScroll's type and maxIndex its position; scrolling is smooth only
     * for type 0.
     */
    private void updateIndexRange(int minIndex, int maxIndex) {
        checkNeedScroll(minIndex, maxIndex, minIndex == 0);
    }

    /**
     * Puts the multi icon after the privacy and data move icons: index 2 when both are shown, 1
     * when one is, 0 when none. Any other uid leaves appList unchanged.
     */
    private void addMultiIcon(GaltenorAppInfo privacyInfo) {
        LogUtil.d("OuterGridView", "addMultiIconToMemory:" + privacyInfo.getUid()+", -2147483645");
        LogUtil.d("OuterGridView","addMultiIconToMemory: list size = "+appList.size());

        if (showPrivacySpace && showDataMove) {
            if (privacyInfo.getUid() == -2147483645) {
                appList.add(2, privacyInfo);
            }
        } else if (!showPrivacySpace && !showDataMove) {
            if (privacyInfo.getUid() == -2147483645) {
                appList.add(0, privacyInfo);
            }
        } else {
            if (privacyInfo.getUid() == -2147483645) {
                appList.add(1, privacyInfo);
            }
        }
        LogUtil.d("OuterGridView","addMultiIconToMemory: list2 size = "+appList.size());
    }

    /**
     * Mode 2 opens the helper app's main screen at the entry's name and then hides the entry for
     * good under show_wa_icon_boolean_<gameId>. Modes 0 and 1 show a dialog with download or
     * update text whose right button runs handleDownloadMode and records the entry as seen.
     */
    private void showCustomDialog(final GaltenorAppInfo appInfo, int downloadMode) {
        if (downloadMode == 2) {
            // 跳转到微信助手
            try {
                openWxAidMain(appInfo.getAppName());
                saveActivityIcon(appInfo.getGameId());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("OuterGridView", "跳转到微信助手时发生异常");
                ToastUtil.show(context, "应用没有找到");
                return;
            }
            PrefsHelper.putBoolean(context, "activity_icon_sp_file", "show_wa_icon_boolean_" + appInfo.getGameId(), false);
            appList.remove(appInfo);
            refreshList(false);
            return;
        }
        Resources resources =context.getResources();
        String packageName = context.getPackageName();
        final String message = resources.getString(
                resources.getIdentifier("custom_dialog_message"+downloadMode, "string", packageName));
        String button = "";
        if(downloadMode==0){
            button = resources.getString(com.galtenor.kxqp.res.AppResources.StringRes.custom_dialog_btn_download);
        }else if(downloadMode==1){
            button = resources.getString(com.galtenor.kxqp.res.AppResources.StringRes.custom_dialog_btn_update);
        }

        //禁止重复弹窗
        if(dialog!=null&&dialog.isShowing())
            return;

        dialog = DialogUtil.createDialog(context,
                message,
                true,
                "",
                button,
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if(dialog!=null&&dialog.isShowing())
                            dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if(dialog!=null&&dialog.isShowing())
                            dialog.dismiss();
                        handleDownloadMode(appInfo);
                        saveActivityIcon(appInfo.getGameId());
                    }
                });
        if(dialog!=null&&!dialog.isShowing())
            dialog.show();
    }

    /**
     * Only plays the launch animation; the start itself comes from the caller's startApp.
     */
    private void handleItemClick(GaltenorAppInfo info, View itemView) {
        launchAppAnimation(info, itemView, false, null);
    }

    // 返回 0：未安装微信助手，1：版本不满足，2：可以使用
    private int getWxAidState(String switchState) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.excean.wxaid", PackageManager.GET_INTENT_FILTERS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // State "1" needs versionCode 13 or more, and "2" or "3" need 14 or more. Any other state
        // with the package present returns 1.
        if (packageInfo != null) {
            if (("1".equals(switchState) && packageInfo.versionCode >= 13)
                    || (("2".equals(switchState) || "3".equals(switchState)) && packageInfo.versionCode >= 14)) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Runs only when no recommendations exist and com.tencent.mm is on the device but not among
     * space 0's apps. It then adds one GameInfo for it, with an id from the hash of name plus
     * package, the APK path, a CDN icon URL and, when readable, the device icon and version code.
     */
    private void loadWxGame(Context context) {
        if (recommendList.size() == 0 && AppHelper.isInstalled(context, "com.tencent.mm")) {
            final ArrayList<GaltenorAppInfo> localApps = InitialData.getInstance(context).getAppList(-1,0);
            boolean hasInstallWx = false;
            for (int i = 0; i< localApps.size(); i++) {
                if (localApps.get(i).getAppPackageName().equals("com.tencent.mm")) {
                    hasInstallWx = true;
                    break;
                }
            }
            if (!hasInstallWx) {
                String gameid = "微信" + "com.tencent.mm";
                gameid = String.valueOf(gameid.hashCode());

                GameInfo game = new GameInfo(gameid, null, "0", "微信", "com.tencent.mm", 5, 1, 0, 1);
                if (game.path == null) {
                    game.path = AppHelper.getInstance().getPathForPkg(game.pkg);
                }

                if (TextUtils.isEmpty(game.iconUrl)) {
                    game.iconUrl = CommonData.cdnServerHostUrlSsl + "game_res/3rd/icon/" + game.pkg + ".png";
                }
                if (game.icon == null) {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = packageManager.getPackageInfo(game.pkg, 0);
                        if (packageInfo != null) {
                            String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            String pkg = packageInfo.packageName;
                            String versionName = packageInfo.versionName;
                            int versionCode = packageInfo.versionCode;
                            Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                            game.versionCode = versionCode + "";
                            game.icon = icon;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LogUtil.d("OuterGridView", "getWxData: game = " + game);
                recommendList.add(game);
            }
        }
    }

    /**
     * Appends a uid -1 copy built by getLocalInfoFromInfo2 only when no entry has the same
     * package; uid is not compared.
     */
    private void addAppIfAbsent(GaltenorAppInfo appInfo) {
        Iterator<GaltenorAppInfo> iterator = appList.iterator();
        boolean needAdd = true;
        while (iterator.hasNext()) {
            GaltenorAppInfo app = iterator.next();
            if (TextUtils.equals(app.getAppPackageName(), appInfo.getAppPackageName())) {
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            appInfo = getLocalInfoFromInfo2(appInfo);
            appList.add(appInfo);
        }
    }

    /**
     * startActivity throws when the component is missing; showCustomDialog catches that and shows
     * a not-found toast.
     */
    private void openWxAidMain(String appName) throws Exception {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.excean.wxaid", "com.galtenor.kxqp.wechat.main.WXMainActivity"));
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("jumpTo", appName);
        context.startActivity(intent);
    }

    /**
     * 检查应用是否为 64 位，并记录到 info 中
     */
    private boolean checkArm64Support(GaltenorAppInfo info) {
        boolean supportArm64 = false;
        if (info.isImportFromSdCard()) {
            String path = ActionManager.getSdApkPath(context, info.getAppPackageName());
            File file = new File(path);
            if (file.exists()) {
                supportArm64 = ActionManager.is64BitApk(context, info.getAppPackageName(), file.getAbsolutePath());
            } else {
                supportArm64 = ActionManager.is64BitApp(context, info.getAppPackageName());
            }
        } else {
            supportArm64 = ActionManager.is64BitApp(context, info.getAppPackageName());
        }
        info.setRalArm64(supportArm64);
        return supportArm64;
    }

    /**
     * Starts the device copy of the package. A package without a launch intent fails inside
     * startActivity and is only logged, and the event is then not sent.
     */
    void startLocalApp(String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            EventTracker.getInstance().newEvent().setAction(118).setCount(1).setLocal().send(context);
        } catch (Exception e) {
            Log.e("OuterGridView", "startLocalApp", e);
        }
    }

    /**
     * True when index points at a user app: past the built-in icons at the head and, with
     * needLimit1, before extraAppList at the tail. Example: data move and privacy shown and 10
     * entries of which 2 extra give valid indices 2 to 7.
     */
    private boolean isIndexInRange(int index, boolean needLimit1) {
        if (appArray == null || adapter == null) {
            return false;
        }

        // 需要时不计入额外添加的应用
        int maxIndex = (extraAppList != null && extraAppList.size() > 0 && needLimit1) ?
                appList.size() - extraAppList.size() : appList.size();

        // 前面的固定图标占用的下标
        int t1 = showDataMove ? 1 : 0;
        if (showMultiIcon) {
            t1 += 1;
        }
        int minIndex = showPrivacySpace ? t1 + 1 : t1;

        return index >= minIndex && index < maxIndex;
    }

    /**
     * 0 when a theme package is set, otherwise the uid MinifyModeUtil gives for the package.
     */
    int getPlatformCode(String pkg) {
        String id = ResourceUtil.getThemePackage();
        return !TextUtils.isEmpty(id) ? 0 : MinifyModeUtil.getUid(context, pkg);
    }

    /**
     * 添加隐私空间图标
     */
    private void addPrivacyIcon(GaltenorAppInfo privacyInfo) {
        LogUtil.d("lyl", "addPrivcyToMemory:" + privacyInfo.getUid());
        if (privacyInfo.getUid() == -2147483647) {
            appList.add(0, privacyInfo);
        }
    }

    /**
     * The index counts the privacy, data move and multi icons shown before it. Example: privacy
     * and multi shown give index 2.
     */
    private void addWeChatCleanIcon(GaltenorAppInfo weChatCleanInfo) {
        LogUtil.d("OuterGridView", "addWeChatCleanIconToMemory: "+weChatCleanInfo.getUid()+", -2147483643");
        LogUtil.d("OuterGridView", "addWeChatCleanIconToMemory: list size = "+appList.size());
        int i = 0;
        i = showPrivacySpace ? i + 1 : i;
        i = showDataMove ? i + 1 : i;
        if (showMultiIcon) {
            i = i+1;
        }
        appList.add(i, weChatCleanInfo);
        LogUtil.d("OuterGridView", "addWeChatCleanIconToMemory: list2 size = "+appList.size());
    }

    private void logMessage(String message) {
        if (debugLog) {
            LogUtil.d("OuterGridView", " MSG:  " + message);
        }
    }


    /**
     * Width the cells share. getView refreshes it from the parent's measured or laid-out width,
     * and getParams keys its cache by it.
     */
    private int cellWidth = 0;            //listitem的宽度


    private Dialog privacyDialog;    // 提醒的对话框



    private static boolean initialized;
    private ArrayList<Set> groupSets = new ArrayList<>();
    private int cellHeight = 0;
    private boolean pendingUpdate = false;
    private boolean showWeChatClean = false;

    //初始化创建数据
    private void initData() {
        // recommendList now shares the adapter's static list; when that list is empty, the built
        // recommendation entries are dropped too.
        recommendList = AppShortcutGridAdapter.recommNum;

        if (recommendList != null && recommendList.size() == 0) {
            recommendInfos.clear();
        }

        // Style 21 turns on autoInsert, which puts device copies of listed apps in front
        // (addLocalApp2) and makes adds append such a copy too.
        autoInsert = GlobalConfigStore.getStyleId(context) == 21;
        try {
            // All flags are cleared so the show calls below see a change and insert their icons
            // into the freshly cleared appList.
            showPrivacySpace = false;
            showMultiIcon = false;
            showDataMove = false;

            showWeChatClean = false;
            boolean enableFunction = MinifyIconManager.getInstance().isMinifyEnabled(context);

            MinifyIconManager.getInstance().refresh(context);
            sequenceList = (ArrayList) MinifyIconManager.getInstance().loadGroups(context);

            appArray.clear();
            appList.clear();
            if (enableFunction) {

                // With the function on, groups come from MinifyIconManager and are merged only
                // when they no longer match appArray.
                int page = PlatSdk.getMaxUid(context);

                if (recommendInfos.size() > 0) {
                    appList.addAll(recommendInfos);
                }

                // uids run from 0 to the max uid inclusive. A uid with no apps gets no appArray
                // entry. Example: max 2 with apps only in 0 and 2 gives keys 0 and 2.
                for (int i = 0; i < page + 1; i++) {
                    ArrayList<GaltenorAppInfo> tmpList = InitialData.getInstance(context).getAppList(-1, i);
                    if (tmpList.size() > 0) {
                        appArray.put(i, tmpList);
                        appList.addAll(tmpList);
                    }
                }

                boolean isNeedRefresh = needsRefresh();

                if (isNeedRefresh) { //true 说明存在数量变化的情况

                    //元素有变化时，合并新旧分组
                    sequenceList = (ArrayList) MinifyIconManager.getInstance().mergeGroups(context, sequenceList, appArray);
                }
            } else {
                // With the function off, groups are rebuilt as one per non-empty uid, named for
                // position uid + 1, and saved once.
                sequenceList.clear();
                appArray.clear();
                appList.clear();
                int page = PlatSdk.getMaxUid(context);

                if (recommendInfos.size() > 0) {
                    appList.addAll(recommendInfos);
                }

                if (page >= 0) {
                    for (int i = 0; i <= page; i++) {
                        ArrayList<GaltenorAppInfo> tmpList = InitialData.getInstance(context).getAppList(-1, i);
                        if (tmpList.size() > 0) {
                            appArray.put(i, tmpList);
                            appList.addAll(tmpList);
                            PreviewEntry newIcon = new PreviewEntry(i, PreviewNames.getPreviewName(context, i + 1), i);
                            sequenceList.add(newIcon);
                        }
                    }
                    //初始化之后需要保存一次
                    if (sequenceList.size() > 0) {
                        MinifyIconManager.getInstance().saveGroups(context, sequenceList);
                    }
                }
            }
            if (autoInsert) {
                addLocalApp2();
            }

            // Sorting runs before any built-in icon is inserted, so saveAppPosition inside it
            // skips nothing and writes every entry.
            sortAppsByPosition();
            //添加收纳空间
            int index = 0;
            // Private mode -1 with cached VIP counts as 1; any positive value shows the privacy
            // icon.
            int state = ConfigManager.getInstance().getPrivateMode(context);
            if (state == -1 && VipManager.isVipCached(context)) {
                index = 1;
            } else {
                index = state;
            }

            if (index > 0) {
                setPrivacySpace(true);
            }


            if (ConfigManager.getInstance().getMultiIconOpen(context) > 0) {
                setMultiIconVisible(true);
            }

            int dataMoveIconOpenState = ConfigManager.getInstance().getDataMoveIconOpen(context);
            LogUtil.log("OuterGridView", "initData: dataMoveIconOpen = " + dataMoveIconOpenState);
            if (dataMoveIconOpenState > 0) {
                showDataMoveIcon(true, false);
            }

            if (AppHelper.shouldShowWeChatClean(context)) {
                setWeChatCleanIcon(true, false);
                // The display event is sent once per active period of the fragment: isActive is
                // cleared right after.
                if (context instanceof MainActivity) {
                    MainFragment mainFragment = (MainFragment) ((MainActivity) context).getMainFragment();
                    if (mainFragment.isActive) {
                        mainFragment.isActive = false;
                        EventTracker.getInstance().newEvent().setEventName("微信专清icon展示").setId(74000).setValue(1).build().send(context);
                    }
                }

            }

            // Extras go last, after every built-in icon and app.
            if (appList != null && extraAppList != null) {
                appList.addAll(extraAppList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示应用启动提示弹窗
     */
    private void showAppLaunchDialog(final GaltenorAppInfo info) {
        MultiDialogHandler multiDialogHandler = new MultiDialogHandler();
        Map<String, String> otherPara = new HashMap<>();
        otherPara.put("rightButton", "noDissmiss");
        // The dialog cannot be cancelled. Back sends statistics for com.tencent.mm in multi mode
        // and, with stream ads on, dismisses it and broadcasts the stream state. The left button
        // only sends statistics, and the right one also finishes the activity.
        privacyDialog = multiDialogHandler.showDialogForMulti(context, 3, otherPara);
        if (privacyDialog != null) {

            privacyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                    if (arg1 != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    if (AppHelper.isMultiEnabled(context) && info.getAppPackageName().equals("com.tencent.mm")) {
                        EventTracker.getInstance().newEvent().setFlag(137, true).setId(4).build().send(context);
                    }
                    if (ShareUtil.getInstance().isStreamAdEnabled(context)) {
                        if (privacyDialog != null) {
                            privacyDialog.dismiss();
                        }
                        PrefsHelper.putBoolean(context, "app_use_time_file", "app_stream_show", true);
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".streamAd");
                        intent.putExtra("streamAdStatus", true);
                        context.sendBroadcast(intent);
                    }
                    return false;
                }
            });
        }
        if (privacyDialog != null) {
            if (!privacyDialog.isShowing()) {
                if (AppHelper.isMultiEnabled(context) && info.getAppPackageName().equals("com.tencent.mm")) {
                    MainFragment.currentPage = 137;
                    EventTracker.getInstance().newEvent().setFlag(137, true).setId(1).build().send(context);
                }
                privacyDialog.setCancelable(false);
                privacyDialog.show();
                multiDialogHandler.setButtonListener(new MultiDialogHandler.ButtonListener() {

                    @Override
                    public void onClickLeft2() {
                        LogUtil.log("OuterGridView", "onLeftClick: ");
                        LogUtil.log("OuterGridView", "onLeftClick: is mm = " + info.getAppPackageName().equals("com.tencent.mm"));
                        if (AppHelper.isMultiEnabled(context) && info.getAppPackageName().equals("com.tencent.mm")) {
                            MainFragment.currentPage = 0;
                            EventTracker.getInstance().newEvent().setFlag(137, true).setId(2).build().send(context);
                        }
                    }

                    @Override
                    public void onClickRight2() {
                        if (context instanceof Activity) {
                            if (AppHelper.isMultiEnabled(context) && info.getAppPackageName().equals(
                                    "com.tencent.mm")) {
                                MainFragment.currentPage = 0;
                                EventTracker.getInstance().newEvent().setFlag(137, true).setId(3).build().send(context);
                            }
                            ((Activity) context).finish();
                        }

                    }
                });
            }

        }
    }


    /**
     * 描述：保存需要收集的activity
     */
    private void saveActivityIcon(String activityName) {
        // The id is appended to the ";"-separated seen list even when already present, and the
        // grid is rebound without reloading data.
        String activityName_tmp = PrefsHelper.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder strBuilder = new StringBuilder();
        if (TextUtils.isEmpty(activityName_tmp)) {
            strBuilder.append(activityName);
        } else {
            strBuilder = new StringBuilder(activityName_tmp);
            strBuilder.append(";" + activityName);
        }
        PrefsHelper.putString(context, "activity_icon_sp_file", "activity_icon_string_", strBuilder.toString());
        //刷新列表
        refreshList(false);
    }

    /**
     * 找到第一个在本地不满足安装条件的微信并启动
     */
    private void getFirstMmAndStart() {

        LogUtil.log("OuterGridView", "getFirstMmAndStart auto start mm");
        // Only space 0 is searched. The first com.tencent.mm entry whose APK check is false is
        // started, and the search stops there.
        ArrayList<GaltenorAppInfo> appList = InitialData.getInstance(context).getAppList(-1, 0);
        if (appList != null && appList.size() > 0) {

            for (int i = 0; i < appList.size(); i++) {
                GaltenorAppInfo info = appList.get(i);
                String packageName = info.getAppPackageName();
                String path = info.getPath();
                LogUtil.log("OuterGridView", "getFirstMmAndStart: " + packageName + ", " + path);
                if ("com.tencent.mm".equals(packageName)) {
                    boolean appInstalled = ApkInstallChecker.isApkInstalled(context, packageName, path);
                    if (!appInstalled) {
                        GaltenorAppInfo galtenorAppInfo = appList.get(i);
                        if (galtenorAppInfo != null) {
                            launchApp(galtenorAppInfo, null);
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Square cell side = width / columnCount, cached per width. The width falls back to the grid's
     * width and then to the screen width while unknown. Example: 1080 with 3 columns gives 360 x
     * 360.
     */
    private AbsListView.LayoutParams getParams() {
        AbsListView.LayoutParams lp = childLayoutParams.get(cellWidth);
        if (lp == null) {
            LogUtil.log("OuterGridView", "getParams: " + cellWidth);
            if (cellWidth == 0) {
                cellWidth = getWidth();
            }
            if (cellWidth == 0) {//还是为0：需要借助其他的宽度
                cellWidth = fallbackWidth;
            }

            lp = new AbsListView.LayoutParams(cellWidth / columnCount, cellWidth / columnCount);
            childLayoutParams.put(cellWidth, lp);
        }
        return lp;
    }

    /**
     * 删除文件导转区icon
     */
    private void removeDataMoveIconFromMemory() {
        LogUtil.log("OuterGridView", "removeDataMoveIconFromMemory: ");
        // Removes the entry only where addDataMoveIconToMemory puts it: index 1 with privacy
        // shown, else index 0, and only when the uid there matches.
        if (appList != null && appList.size() > 0) {
            if (showPrivacySpace) {
                if (appList == null || appList.size() <= 1) {
                    return;
                }
                if (appList.get(1).getUid() == -2147483644) {
                    appList.remove(1);
                }
            } else {
                if (appList.get(0).getUid() == -2147483644) {
                    appList.remove(0);
                }
            }
        }
    }

    /**
     * 移除微信专清icon
     */
    private void removeWeChatCleanIconFromMemory() {
        LogUtil.log("OuterGridView", "removeWeChatCleanIconFromMemory: ");
        if (appList != null && appList.size() > 0) {
            Iterator<GaltenorAppInfo> it = appList.iterator();
            while (it.hasNext()) {
                GaltenorAppInfo next = it.next();
                if (next.getUid() == -2147483643) {
                    // break right after remove ends the loop, so the iterator is not advanced over
                    // the changed list.
                    appList.remove(next);
                    break;
                }
            }
        }
    }

    /**
     * The argument is a grid position; true only for user apps, with extras excluded (see
     * isIndexInRange).
     */
    private boolean hasIconAt(int uid) {
        return isIndexInRange(uid, true);
    }

    /**
     * 判断某个软件，是否可见
     */
    private boolean isAppVisible(GaltenorAppInfo info) {
        // Opens the entry's URL through openIconUrl with a non-"0" source and returns whether a
        // page was started.
        return openIconUrl(info, "");
    }

    /**
     * 活动名字匹配
     */
    private boolean isActivityNamed(String activity) {
        // True when the id is one of the ";"-separated entries saved by saveActivityIcon; getView
        // hides the red point for such entries.
        String activityNames = PrefsHelper.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        LogUtil.log("OuterGridView", "activityNames = " + activityNames);
        if (!TextUtils.isEmpty(activityNames)) {
            String[] activityArray = activityNames.split(";");
            if (activityArray != null) {
                for (String oneActivity : activityArray) {
                    if (activity.equals(oneActivity)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 移除多功能icon
     */
    private void removeMultiIconFromMemory() {
        LogUtil.log("OuterGridView", "removeMultiIconFromMemory: ");
        // Positions match addMultiIcon: 2 with both privacy and data move shown, 1 with one of
        // them, 0 with none. The entry is removed only when the uid there matches.
        if (appList != null && appList.size() > 0) {
            if ((showPrivacySpace && showDataMove)) {
                if (appList == null || appList.size() <= 2) {
                    return;
                }
                if (appList.get(2).getUid() == -2147483645) {
                    appList.remove(2);
                }
            } else if ((showPrivacySpace && !showDataMove) || (!showPrivacySpace && showDataMove)) {
                if (appList == null || appList.size() <= 1) {
                    return;
                }
                if (appList.get(1).getUid() == -2147483645) {
                    appList.remove(1);
                }
            } else {
                if (appList.get(0).getUid() == -2147483645) {
                    appList.remove(0);
                }
            }
        }

    }

    /**
     * 按下载模式决定先启动应用市场还是先检查应用
     */
    private void handleDownloadMode(GaltenorAppInfo info) {
        // Mode "1" tries the store first and the entry's URL second; any other mode tries the URL
        // first. Nothing happens when both fail.
        String activityNames = PrefsHelper.getString(context, "activity_icon_sp_file", "wa_download_mode_string", "");
        LogUtil.log("OuterGridView", "downloadMode" + activityNames);
        if ("1".equals(activityNames)) {
            boolean appMarketStart = launchAppMarket();
            if (appMarketStart) {
                return;
            } else {
                boolean appVisible = isAppVisible(info);
                if (appVisible) {
                    return;
                }
            }
        } else {
            boolean appVisible = isAppVisible(info);
            if (appVisible) {
                return;
            } else {
                boolean appMarketStart = launchAppMarket();
                if (appMarketStart) {
                    return;
                }
            }
        }
    }



    /**
     * 根据包名启动应用
     */
    void startAppByPackage(String packageName) {
        int uid = -1;
        int sourceUid = 0;
        // Looks up the entry through InitialData with uid -1 and source 0. com.tencent.mm is
        // skipped when its APK check already passes; otherwise the app is animated and started.
        GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).getAppInfo(uid, sourceUid, packageName);
        LogUtil.log("OuterGridView", "toStart: packageName = " + packageName + ", " + galtenorAppInfo);
        if (galtenorAppInfo != null) {
            if (TextUtils.equals("com.tencent.mm", packageName) && ApkInstallChecker.isApkInstalled(context, "com.tencent.mm", galtenorAppInfo.getPath())) {
                LogUtil.log("OuterGridView", "toStart: return");
                return;
            }
            handleItemClick(galtenorAppInfo, null);
            startApp(galtenorAppInfo);
        }
    }

    /**
     * 从手机中获取应用信息
     */
    private GaltenorAppInfo getLocalInfoFromLocal2(GaltenorAppInfo info) {
        // Builds a uid -1 entry from the installed device package, with its label and APK icon;
        // returns null when the package is not on the device.
        LogUtil.log("OuterGridView", "getLocalInfoFromLocal()");
        GaltenorAppInfo localInfo = null;
        PackageInfo localPackageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            localPackageInfo = packageManager.getPackageInfo(info.getAppPackageName(), 32);
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        if (localPackageInfo == null) {
            return null;
        }

        int uid = -1;
        long startTime = 0;
        Bitmap bitmap = AppHelper.getIconFromApk(context, info.getAppPackageName());
        localInfo = new GaltenorAppInfo(
                context,
                info.getAppPackageName(),
                packageManager.getApplicationLabel(localPackageInfo.applicationInfo).toString(),
                bitmap,
                info.getIconPath(),
                "",
                "1", "6", "1",
                startTime);
        localInfo.setUid(uid);
        return localInfo;
    }

    /**
     * 移除列表首位的本地icon
     */
    private void removeFirstLocalIcon() {
        // Removes the privacy entry only when it sits at index 0.
        if (appList != null && appList.size() > 0) {
            if (appList.get(0).getUid() == -2147483647) {
                appList.remove(0);
            }
        }
    }

    /**
     * 根据已记录的应用信息构建本地应用信息
     */
    private GaltenorAppInfo getLocalInfoFromInfo2(GaltenorAppInfo info) {
        // Copy of info with uid -1 and start time 0, keeping package, name, icon and icon path.
        LogUtil.log("OuterGridView", "getLocalInfoFromInfo()");
        GaltenorAppInfo localInfo = null;
        int uid = -1;
        long startTime = 0;
        localInfo = new GaltenorAppInfo(
                context,
                info.getAppPackageName(),
                info.getAppName(),
                info.getAppIcon(),
                info.getIconPath(),
                "",
                "1", "6", "1",
                startTime);

        localInfo.setUid(uid);
        return localInfo;
    }
    /**
     * Puts a uid -1 device copy of each distinct package that is installed on the device in front
     * of all entries. Example: [a@0, b@1, a@2], both installed, gives [a@-1, b@-1, a@0, b@1, a@2].
     * appList is replaced by a new list object instead of being changed in place.
     */
    private void addLocalApp2() {
        LogUtil.log("OuterGridView", "addLocalApp()");
        ArrayList list = new ArrayList();
        ArrayList<GaltenorAppInfo> recommendAppList = new ArrayList<>();
        for (GaltenorAppInfo galtenorAppInfo : appList) {
            String appPackageName = galtenorAppInfo.getAppPackageName();
            if (list.contains(appPackageName)) {
                continue;
            }
            GaltenorAppInfo localInfo = getLocalInfoFromLocal2(galtenorAppInfo);
            if (localInfo != null) {
                list.add(appPackageName);
                recommendAppList.add(localInfo);
            }
        }
        recommendAppList.addAll(appList);
        appList = recommendAppList;
    }

    /**
     * Apps flagged both arm64 and ralArm64 go to startActivity64. Arm64-only apps wait 2.5 s
     * through message 0 while the VM is not ready or the APK is 64-bit; else their GameInfo path
     * starts after an arch update if needed. Others start from their own path. Safe apps are
     * marked in PlatSdk.runningMap as "package_uid".
     */
    private void startApp(GaltenorAppInfo info) {
        LogUtil.log("OuterGridView", "startApp arm64=" + info.isArm64() +
                ", ralArm64=" + info.isRalArm64());
        AddAppUseTimeUtil.markLaunchTime();
        LauncherNotificationHelper.setLauncherInfo(context, info.getAppPackageName(), info.getUid());
        if (info.isArm64() && info.isRalArm64()) {
            startActivity64(info);
        } else {
            if (info.isArm64()) {
                boolean installInArm64 = ActionManager.is64BitApk(context, info.getAppPackageName(), info.getPath());
                if (!AppHelper.isVmInitialized() || installInArm64) {
                    // Drop an earlier pending start of this app so repeated taps leave one delayed
                    // start. The same info is retried after 2.5 seconds instead of starting now.
                    messageHandler.removeMessages(0, info);
                    Message obtain = messageHandler.obtainMessage(0);
                    obtain.obj = info;
                    messageHandler.sendMessageDelayed(obtain, 2500L);
                    return;
                }

                VersionManager vm = VersionManager.getInstance();
                boolean needUpdate = vm.needUpdateArch(info.getAppPackageName(), -1, 0, info.getUid(), info.isArm64());
                if (needUpdate) {
                    vm.updateArch(info.getAppPackageName(), info.getUid(), info.isArm64());
                }

                GameInfo game = vm.getGameInfo(info.getAppPackageName(), info.getUid());

                PlatSdk.getInstance().startAppInSpace(context, game.path, info.getAppPackageName(), info.getUid());
                if (info.getSafe()) {
                    PlatSdk.runningMap.put(info.getAppPackageName() + "_" + info.getUid(), true);
                }
            } else {
                if (AppHelper.isMultiEnabled(context)) {
                    // The pref is 0 before any notice, 1 after the not-started notice for
                    // com.tencent.mm, and 2 after the started notice for a safe app, so each
                    // notice shows until its value is stored.
                    int multiValue = PrefsHelper.getInt(context, "ext_app_info", "multi_engin_start", 0);
                    if (info.getSafe()) {
                        if (multiValue != 2) {
                            ToastUtil.showToast(context, AppResources.Strings.multi_engin_start);
                            PrefsHelper.putInt(context, "ext_app_info", "multi_engin_start", 2);

                        }
                    } else {
                        if (multiValue == 0 && TextUtils.equals("com.tencent.mm", info.getAppPackageName())) {
                            ToastUtil.showToast(context, AppResources.Strings.multi_engin_not_start);
                            PrefsHelper.putInt(context, "ext_app_info", "multi_engin_start", 1);

                        }
                    }
                }

                PlatSdk.getInstance().startAppInSpace(context, info.getPath(), info.getAppPackageName(), info.getUid());
                if (info.getSafe()) {
                    PlatSdk.runningMap.put(info.getAppPackageName() + "_" + info.getUid(), true);
                }
            }
        }
    }

    /**
     * 创建收纳空间icon
     */
    private GaltenorAppInfo createDataMoveIconInfo() {
        // The package field holds this app's package and the icon path holds the blue drawable id
        // as text. The uid -2147483644 is what every other method tests for this entry.
        GaltenorAppInfo galtenorAppInfo = null;
        String operatorAppName = context.getResources().getString(AppResources.Strings.data_move_title);
        String badgePath = actionPrefix;
        Drawable drawable = ResourceUtil.getDrawable(context, "data_move_icon_02");
        Bitmap bitmap = AppHelper.drawableToBitmap(drawable);
        String badgeEngine = String.valueOf(AppResources.Drawables.data_move_icon_02_blue);
        galtenorAppInfo = new GaltenorAppInfo(context, badgePath,
                operatorAppName, bitmap, badgeEngine, "", "1", "6", "1", 0L);
        galtenorAppInfo.setUid(-2147483644);//设定uid
        LogUtil.log("OuterGridView", "createDataMoveIconInfo: info = " + galtenorAppInfo);

        return galtenorAppInfo;
    }

    /**
     *
     * @param info galtenorAppInfo 主要记录了Path，AppPackageName，uid
     */
    private void startActivity64(GaltenorAppInfo info) {
        // Starts the companion ".b64" PermissionRequestActivity with path, package and uid. type
        // is 2 for an arm64 app with download status 1; otherwise type 4, after a VersionManager
        // update when one is needed.
        LogUtil.log("OuterGridView", "收缩空间 startActivity64 path=" + info.getPath() + ", pkg=" + info.getAppPackageName() +", uid=" + info.getUid());
        Intent intent = new Intent();
        AddAppUseTimeUtil.setLaunchApp(info.getAppPackageName(), info.getUid());
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64",
                "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int type = 4;
        boolean installInArm64 = info.getDownloadStatus() == 1;
        if (info.isArm64() && installInArm64) {
            type = 2;
        } else {
            VersionManager vm = VersionManager.getInstance();
            boolean needUpdate = vm.needUpdate(info.getAppPackageName(), -1, 0, info.getUid());
            if (needUpdate) {
                vm.update(info.getAppPackageName(), info.getUid());
            }
        }
        intent.putExtra("type", type);
        intent.putExtra("path", info.getPath());
        intent.putExtra("pkg", info.getAppPackageName());
        intent.putExtra("user", info.getUid());
        context.startActivity(intent);
    }

    /**
     * 创建多功能引擎
     */
    private GaltenorAppInfo createMultiIconInfo() {
        // Built-in multi icon with uid -2147483645, recognised by that uid in the add, remove and
        // click code.
        long startTime = 0;
        GaltenorAppInfo galtenorAppInfo = null;
        String operatorAppName = context.getResources().getString(AppResources.Strings.multi_engin_name);
        String badgePath = actionPrefix;
        String badgeEngine = String.valueOf(AppResources.Drawables.multi_icon);
        Bitmap bitmap = AppHelper.drawableToBitmap(context.getResources().getDrawable(AppResources.Drawables.multi_icon));
        galtenorAppInfo = new GaltenorAppInfo(context, badgePath,
                operatorAppName, bitmap, badgeEngine, "", "1", "6", "1", startTime);
        galtenorAppInfo.setUid(-2147483645);
        return galtenorAppInfo;

    }
    private AppInfoListener appAddListener;
    private boolean active = false;

    /**
     * Privacy icon entry with the same shape as the other built-in entries.
     */
    private GaltenorAppInfo createPrivIconInfo() {
        int priv_sz = AppResources.string.priv_sz;
        String label = context.getResources().getString(priv_sz);
        int icn_sz = AppResources.drawable.icn_sz;
        Bitmap b = AppHelper.drawableToBitmap(
                context.getResources().getDrawable(icn_sz));
        GaltenorAppInfo info = new GaltenorAppInfo(
                context,
                actionPrefix,
                label,
                b, String.valueOf(icn_sz), "", "1", "6", "1", 0L);
        info.setUid(Integer.MIN_VALUE + 1);//-2147483647
        return info;
    }

    /*创建微信清理图标*/
    private GaltenorAppInfo createWeChatCleanIconInfo() {
        String label = context.getResources().getString(AppResources.string.wechat_clean_title);
        Bitmap b = AppHelper.drawableToBitmap(ResourceUtil.getDrawable(context, "icon_wechat_clean1"));
        GaltenorAppInfo info = new GaltenorAppInfo(
                context,
                actionPrefix,
                label,
                b, String.valueOf(AppResources.drawable.icon_wechat_clean1), "", "1", "6", "1", 0L);
        info.setUid(Integer.MIN_VALUE + 5);//-2147483643
        LogUtil.d("OuterGridView", "createWeChatCleanIconInfo: info = " + info);
        return info;
    }

    /*删除推荐图标*/
    private void deleteRecommIcon() {
        // Clears the adapter's shared list in place and stores has_delete_recomm_mm, which
        // loadRecommend reads to keep recommendations empty afterwards.
        LogUtil.d("OuterGridView", "deleteRecommIcon: ");
        List<GameInfo> recommNum = AppShortcutGridAdapter.recommNum;
        if (recommNum != null && recommNum.size() > 0) {
            recommNum.clear();
            AppShortcutGridAdapter.recommNum = recommNum;
        }
        //标记有删除推荐图标
        PrefsHelper.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
    }

    /**
     * Adds the app with are false: every available group counts, and several leave the choice to a
     * tap.
     */
    public int addAppPreview(GaltenorAppInfo appInfo, int nexUid) {
        return addPreview(appInfo, nexUid, false);
    }

    /**
     * 删除DragInnerCell
     */
    private void removeDragCell() {
        // Hides the inner cell, removes it from the activity's content view and drops the
        // reference; nothing happens when none is shown.
        if (innerCell != null) {
            innerCell.setVisibility(View.GONE);
            ((ViewGroup) (((Activity) context).getWindow().getDecorView()).
                    findViewById(android.R.id.content)).removeView(innerCell);
            innerCell = null;
        }
    }

    private void removeDragImage() {
        // Removes the floating window and rebinds the grid so the faded source cell is drawn
        // normally again.
        logMessage("removeDragImage  mDragImageView : " + dragIcon);
        if (dragIcon != null) {
            windowManager.removeView(dragIcon);
            dragIcon = null;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    private void setRootBg(View view) {
        Drawable  bg = ResourceUtil.getBackground(context,"dr_leftmenu_item");
        Versioning.setBackground(view, bg);
    }

    /**
     * Moves the floating window with the finger while keeping the press offset, with the
     * navigation bar height subtracted from y. Example: raw y 900, offset 60 and bar 120 give 720.
     * It then checks the cell under the finger and posts one auto-scroll step.
     */
    private void updateDragImage() {
        if (dragIcon == null) {
            return;
        }
        dragLayoutParams.x = moveRawX - dragOffsetX;
        dragLayoutParams.y = moveRawY - dragOffsetY - navigationBarHeight;
        windowManager.updateViewLayout(dragIcon, dragLayoutParams);
        if (!dropReady) {
            moveItemTo(lastTouchX, cellState);
        }
        messageHandler.post(autoScrollRunnable);
    }

    /**
     * Puts the roof into mode 4, restores the dragged cell when it is on screen, removes the
     * floating image and forgets dragChild. dragEnded is set only when that cell was found.
     */
    private void onStopDrag() {
        LogUtil.d("OuterGridView", "onStopDrag: ");
        //切换屋顶状态
        MinifyRoofController.getInstance().setMode(context, 4);

        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
            dragEnded = true;
        }
        //删除DragImage
        removeDragImage();
        dragChild = null;
    }

    /*appArray与sequenceList不一致时需要刷新*/
    private boolean needsRefresh() {
        if (appArray.size() != sequenceList.size()) {
            return true;
        }
        for (int i = 0; i < sequenceList.size(); i++) {
            PreviewEntry previewBean = sequenceList.get(i);
            if (previewBean == null || appArray.get(previewBean.getUid()) == null) {
                return true;
            }
        }
        return false;
    }

    /*将appList按照保存的顺序排序*/
    private synchronized void sortAppsByPosition() {
        if (appList.size() == 0) {
            return;
        }
        //获得保存的序列
        String app_position_string = PrefsHelper.getString(context, "app_position",
                "app_position_string", "");
        if (TextUtils.isEmpty(app_position_string)) {
            return;
        }
        //拆分
        final List<String> positionList = Arrays.asList(app_position_string.split(";"));
        if (positionList == null || positionList.size() == 0) {
            return;
        }
        //执行排序
        Collections.sort(appList, new Comparator<GaltenorAppInfo>() {
            @Override
            public int compare(GaltenorAppInfo lhs, GaltenorAppInfo rhs) {
                String p2 = rhs.getAppPackageName();
                if (p2 == null) {
                    return -1;
                }
                String p1 = lhs.getAppPackageName();
                if (p1 == null) {
                    return 1;
                }
                int i1 = positionList.indexOf(p1 + "_" + lhs.getUid());
                int i2 = positionList.indexOf(p2 + "_" + rhs.getUid());
                if (i1 == -1 && i2 == -1) {//如果都没在列表中找到，按uid排序
                    return lhs.getUid() - rhs.getUid();
                } else if (i1 != -1 && i2 == -1) {//如果p1找到了p2没找到，则p1放在p2前面
                    return -1;
                } else if (i1 == -1 && i2 != -1) {//如果p1没找到 p2找到了，则p1放在p2后面
                    return 1;
                }
                return i1 - i2;
            }
        });
        saveAppPosition();
    }

    /**
     * Skips one head entry for each shown data move, multi and privacy icon, then writes each
     * other entry as "package_uid" joined by ";". Example: privacy shown and [priv, a@0, b@1] give
     * "a_0;b_1".
     */
    private void saveAppPosition() {
        StringBuilder sb = new StringBuilder();
        int temp = 0;
        //跳过系统图标
        if (showDataMove) {//APP搬家
            temp = 1;
        }
        if (showMultiIcon) {//双开图标
            temp += 1;
        }
        if (showPrivacySpace) {//私密空间
            temp += 1;
        }
        for (int i = temp; i < appList.size(); i++) {
            GaltenorAppInfo appInfo = appList.get(i);
            String packageName = appInfo.getAppPackageName();
            if (packageName != null) {
                sb.append(packageName + "_" + appInfo.getUid() + ";");
            }
        }
        if (sb.length() != 0) {//去除最后一个分号
            sb.deleteCharAt(sb.length() - 1);
        }
        PrefsHelper.putString(context, "app_position", "app_position_string", sb.toString());
    }

    final void startTabContentActivity() {
        Intent intent = new Intent();
        intent.setClassName(context, "com.galtenor.kxqp.bitmap.ui.imp.TabContentActivityImp");
        context.startActivity(intent);
    }

    final void startContainActivity() {
        Intent intent = new Intent();
        intent.setClassName(context, "com.galtenor.kxqp.ui.ContainActivity");
        context.startActivity(intent);
    }

    /**
     * Mode 1 matches only the uid against group entries and ignores the package; other modes need
     * both package and uid in appList. Returns -1 when nothing matches.
     */
    public int getAppIndexFromList(String packageName, int uid) {
        LogUtil.d("OuterGridView", "getAppIndexFromList: " + packageName + ", " + uid);
        if (displayMode == 1) {
            if (sequenceList == null || sequenceList.isEmpty()) {
                LogUtil.d("OuterGridView", "getAppIndexFromList: -1");
                return -1;
            }
            LogUtil.d("OuterGridView", "getAppIndexFromList: sequenceList size = " + sequenceList.size());
            for (int i = 0; i < sequenceList.size(); i++) {
                if (sequenceList.get(i).getUid() == uid) {
                    LogUtil.d("OuterGridView", "getAppIndexFromList: TYPE_ADD = " + i);
                    return i;
                }
            }
        } else {
            if (appList == null || appList.isEmpty()) {
                LogUtil.d("OuterGridView", "getAppIndexFromList: -1");
                return -1;
            }
            for (int i = 0; i < appList.size(); i++) {
                GaltenorAppInfo info = appList.get(i);
                if (TextUtils.equals(info.getAppPackageName(), packageName) &&
                        uid == info.getUid()) {
                    LogUtil.d("OuterGridView", "getAppIndexFromList: TYPE_TILED = " + i);
                    return i;
                }
            }
        }
        LogUtil.d("OuterGridView", "getAppIndexFromList: -1");
        return -1;
    }

    /**
     * Deltas are fractions of the view's own size, so 1 moves one full cell. fillAfter keeps the
     * cell at its end spot until clearAnimation, and each animation lasts 300 ms.
     */
    public Animation createTranslateAnimation(float toXDelta, float toYDelta) {
        TranslateAnimation tAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toXDelta,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toYDelta);
        tAnimation.setFillAfter(true);
        tAnimation.setDuration(300);
        return tAnimation;
    }


    /**
     * 0 clears the icon cache for the selected app's uid after 50 ms and reloads; 1 and 2 reload
     * at once; other values do nothing.
     */
    @Override
    public void onStateChanged(int msg) {
        LogUtil.d("OuterGridView", "processResult: " + msg);
        if (msg == 0) {
            //延迟50毫秒后刷新
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedAppInfo != null) {
                        MinifyIconManager.getInstance().clearCache(context, selectedAppInfo.getUid());
                    }
                    refreshList(true);
                }
            }, 50);
        } else if (msg == 2 || msg == 1){
            refreshList(true);
        }
    }

    /*把拖动图标移向目标位置并缩小，结束后执行对应操作*/
    @Override
    public void onItemSelected(int targetX, int targetY, final int action) {
        AnimatorSet set = new AnimatorSet();
        // Expects an active drag, since dragIcon and its window params are read directly. Target
        // is in screen coordinates and deltas are taken from the icon's centre. Example: window at
        // (100, 200) with a 120 px icon has centre (160, 260); target (400, 60) gives 240 and
        // -200.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragIcon.getLayoutParams();
        int centerX = layoutParams.x + dragIcon.getWidth() / 2;
        int centerY = layoutParams.y + dragIcon.getHeight() / 2;
        int deltaX = targetX - centerX;
        int deltaY = targetY - centerY;
        ObjectAnimator moveX = ObjectAnimator.ofFloat(dragIcon, "translationX", new float[]{0.0f, deltaX});
        ObjectAnimator moveY = ObjectAnimator.ofFloat(dragIcon, "translationY", new float[]{0.0f, deltaY});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(dragIcon, "scaleX", new float[]{1.0f, 0.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(dragIcon, "scaleY", new float[]{1.0f, 0.0f});
        set.play(moveX).with(moveY).with(scaleX).with(scaleY);
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dragIcon != null) {
                    dragIcon.setVisibility(View.GONE);
                }
                // The roof action runs only with a selection, so entries that dragStarter cleared
                // just end the drag.
                if (selectedAppInfo != null) {
                    MinifyRoofController.getInstance()
                            .performAction(context, OuterGridView.this, selectedAppInfo, action);
                }
                onStopDrag();
            }
        });
        set.start();
    }

    /*把应用添加到预览目录，返回添加的数量*/
    public int addPreview(final GaltenorAppInfo appInfo, int nexUid, final boolean are) {
        LogUtil.d("OuterGridView", "addPreview: nexUid = " + nexUid + ", addOne = " + are + ", infoUid =" +
                " " + appInfo.getUid() + ", appInfo = " + appInfo);
        clearUid(1);
        dragAppInfo = appInfo;
        int addCount = 0;
        // Names are looked up by 1-based position: uid 2 uses the name for position 3.
        int position = nexUid + 1;
        String previewName = PreviewNames.getPreviewName(context, position);
        PreviewEntry entry = null;
        if (sequenceList.size() > 0) {
            ArrayList<String> nameList = new ArrayList<>();
            for (int i = 0; i < sequenceList.size(); i++) {
                nameList.add(sequenceList.get(i).getName());
            }
            boolean contains = nameList.contains(previewName);
            LogUtil.d("OuterGridView", "addPreview: contains = " + contains);
            if (!contains) {
                entry = new PreviewEntry(nexUid, previewName, sequenceList.size());
                sequenceList.add(entry);
            }
        } else {
            entry = new PreviewEntry(nexUid, previewName, sequenceList.size());
            sequenceList.add(entry);
        }
        ArrayList<GaltenorAppInfo> infoList = InitialData.getInstance(context)
                .getAppList(1);
        int length = sequenceList.size();
        LogUtil.d("OuterGridView", "addPreview: length = " + length);
        // Without cached VIP only the uid 0 group is checked and the app's target becomes 0, even
        // when several groups exist.
        if (!(VipManager.isVipCached(context))) {
            if (length > 1) {
                length = 1;
                nexUid = 0;
            }
        }
        LogUtil.d("OuterGridView", "addPreview: length = " + length);
        boolean enabled = PrefsHelper.getInt(context, "ext_app_info", "enabled", -1) == 1;
        LogUtil.d("OuterGridView", "addPreview: length = " + length + ", size = " + sequenceList.size() +
                ", enabled = " + enabled);
        for (int i = 0; i < length; i++) {
            PreviewEntry current = null;
            if (!(VipManager.isVipCached(context))) {
                // The uid 0 group is found, or created with the name for position 1 when missing.
                for (int j = 0; j < sequenceList.size(); j++) {
                    if (sequenceList.get(j).getUid() == 0) {
                        current = sequenceList.get(j);
                        break;
                    }
                }
                if (current == null) {
                    previewName = PreviewNames.getPreviewName(context, 1);
                    current = new PreviewEntry(nexUid, previewName, sequenceList.size());
                    sequenceList.add(current);
                }
            } else {
                current = sequenceList.get(i);
            }
            if (current != null) {
                int status;
                {
                    //判断其中是否有重复app
                    boolean bool = false;
                    // A group refuses the app when: a uid 0 member finds the package in the
                    // space-1 list, the package is already there (unless appending to that same
                    // uid), the identified-app rule limits it, or a member's extension package is
                    // overdue.
                    int nextUid = current.getUid();
                    List<GaltenorAppInfo> appList = appArray.get(nextUid, null);
                    if (appList == null) {
                        appList = new ArrayList<>();
                        appArray.put(nextUid, appList);
                    }
                    for (GaltenorAppInfo info : appList) {
                        String pkg = info.getAppPackageName();
                        String writePkg = appInfo.getAppPackageName();
                        //判断冲突条件
                        boolean condition = false;
                        if (info.getUid() == 0) {
                            for (GaltenorAppInfo appInfo1 : infoList) {
                                if (appInfo1.getAppPackageName().equals(writePkg)) {
                                    if (!are || (are && info.getUid() != nexUid)) {
                                        condition = true;
                                        break;
                                    }
                                }
                            }
                            if (condition) {
                                bool = true;
                            }
                            if (bool) {
                                break;
                            }
                        }
                        //同一应用，且不是追加到同一uid
                        if ((pkg.equals(writePkg)) && !(are && info.getUid() == nexUid)) {
                            bool = true;
                            break;
                        }
                        boolean versionLow = VersionManager.getInstance().isLowVersion
                                (context, writePkg);
                        boolean limitAdd = (isIdentifiedApp(writePkg))
                                && (!versionLow)
                                && (enabled)
                                && ((!info.getSafe() && info.getUid() > 0)
                                || (info.getUid() == 0
                                && (VipManager.checkVipNoLocal(context, true))));
                        if (limitAdd) {
                            bool = true;
                            break;
                        } else {
                            LogUtil.d("OuterGridView", "addPreview: info=" + info);
                            if(!TextUtils.isEmpty(info.getBelongFfhPkg())&&MultiPayUtil.isMultiOverdue(context,info.getBelongFfhPkg())){
                                bool = true;
                            }
                        }
                    }
                    // With are true only the first available group counts, so an append is
                    // committed as soon as one group accepts it.
                    if (bool) {
                        status = 2;
                    } else {
                        if (!are) {
                            addCount++;
                        } else {
                            if (addCount == 0) {
                                addCount++;
                            }
                        }
                        status = 1;
                    }
                }
                current.setStatus(status);
                outerStatus = status;
            } else {
                return 0;
            }
        }
        LogUtil.d("OuterGridView", "addPreview: preAddCount = " + addCount + ", outerStatus = " + outerStatus);
        // Exactly one available group: the add commits here. Zero or several: the else branch
        // waits for a tap.
        if (addCount == 1) {
            if (sequenceList != null && sequenceList.size() > 0) {
                for (int i = 0; i < sequenceList.size(); i++) {
                    String name = sequenceList.get(i).getName();
                    // The group that carried the computed name now takes the app's name.
                    if (TextUtils.equals(name, previewName)) {
                        LogUtil.d("OuterGridView", "addPreview: name1 = " + name);
                        sequenceList.get(i).setName(appInfo.getAppName());
                        break;
                    }
                }
            }
            //先移除额外的应用，添加后再放到末尾
            if (extraAppList != null && extraAppList.size() > 0) {
                for (int extraIndex = 0; extraIndex < extraAppList.size(); extraIndex++) {
                    appList.remove(extraAppList.get(extraIndex));
                }
            }

            if (autoInsert) {
                addAppIfAbsent(appInfo);
            }

            appList.add(appInfo);
            if (extraAppList != null && extraAppList.size() > 0) {
                appList.addAll(extraAppList);
            }

            // The uid is set on the same object that was just appended, so appList and appArray
            // see the new group id.
            appInfo.setUid(nexUid);
            if (entry != null) {
                entry.setStatus(0);
            }
            outerStatus = 0;
            LogUtil.d("OuterGridView", "addPreview: nextUid = " + nexUid);
            List<GaltenorAppInfo> appList = appArray.get(nexUid);
            if (appList != null) {
                appList.add(appInfo);
            }

            // removePreview resets the other groups to status 0 and may drop an empty last group.
            removePreview(nexUid);

            // Runs after the next draw, which shows the new data. Without VIP and with several
            // cells it animates the first cell unless space 0 holds exactly one app; otherwise it
            // animates the last cell. The cell is found by its holder type.
            setmDrawOverListener(new ViewCallback() {
                @Override
                public void onClick2(View view) {
                    //处理动画
                    logMessage("onDrawOver......");
                    setmDrawOverListener(null);
                    outerStatus = 3;
                    GridView grid = (GridView) view;
                    View child;
                    int childCnt = grid.getChildCount();
                    if (!VipManager.isVipCached(context)) {
                        if (childCnt > 1) {
                            ArrayList<GaltenorAppInfo> appList = InitialData.getInstance(context)
                                    .getAppList(-1, 0);
                            if (appList != null && appList.size() != 1) {
                                child = grid.getChildAt(0);
                            } else {
                                child = grid.getChildAt(grid.getChildCount() - 1);
                            }
                        } else {
                            child = grid.getChildAt(grid.getChildCount() - 1);
                        }
                    } else {
                        child = grid.getChildAt(grid.getChildCount() - 1);
                    }
                    if (null != child) {
                        Object object = child.getTag();
                        if (null != object && object instanceof PreviewHolder) {
                            PreviewHolder holder = (PreviewHolder) object;
                            if (are) {
                                checkNeedScroll(1, appArray.size(), true);
                            }
                            startAddAnimation(holder.container);
                        }
                        if (null != object && object instanceof AppItemHolder) {
                            AppItemHolder holder = (AppItemHolder) object;
                            if (are) {
                                checkNeedScroll(1, appArray.size(), true);
                            }
                            startAddAnimation(holder.container);
                        }
                    }
                }
            });
            adapter.notifyDataSetChanged();
            // For a single add the grid scrolls to the last group; arg1 1 selects the group type.
            if (!are) {
                Message msg = messageHandler.obtainMessage(12);
                msg.arg1 = 1;
                msg.arg2 = appArray.size();
                messageHandler.removeMessages(12);
                messageHandler.sendMessage(msg);
            }
            if (appAddListener != null) {
                appAddListener.onAppAdded(appInfo);
            }
        } else {
            // No single target: the grid stays in group mode, marks a refresh as pending and
            // scrolls to the last group.
            outerStatus = 1;
            AppFlags.refreshPending = true;
            adapter.notifyDataSetChanged();
            Message msg = messageHandler.obtainMessage(12);
            msg.arg1 = 1;
            msg.arg2 = appArray.size();
            messageHandler.removeMessages(12);
            messageHandler.sendMessage(msg);
        }
        return addCount;
    }

    public void setDisplayMode(int mode, boolean refresh) {
        setDisplayMode(mode, refresh, true);
    }

    /**
     * Only stores the mode unless refresh is set. refreshFlag then decides between rebuilding data
     * through initData and only rebinding.
     */
    public void setDisplayMode(int displayMode, boolean refresh, boolean refreshFlag) {
        this.displayMode = displayMode;
        if (refresh) {
            refreshList(refreshFlag);
        }
    }

    /**
     * Public reload used by the constructor's idle handler; the context argument is not needed for
     * the reload.
     */
    public void initData(Context context) {
        refreshList(true);
    }

    public void updateDataHelper(Context context, int height) {
        if (dataHelper != null) {
            dataHelper.setDialogProgress(context, height);
        }
    }
    private int animationIndex;
    private boolean dragAllowed = false;
    private ArrayList<GaltenorAppInfo> recommendInfos = new ArrayList<GaltenorAppInfo>();
    private int dragRangeMin;

    /**
     * Builds the recommendation entries once while recommendInfos is empty. The list is cleared
     * when hidden or deleted, else fetched. A new LastUseController is made on every call. Entries
     * get type "2", uid -2147483646 and an id from the hash of package plus name.
     */
    public void loadRecommend(Context context, boolean isInitData){
        if (shortcutAdapter == null) {
            shortcutAdapter = new AppShortcutGridAdapter(context);
        }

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
                GaltenorAppInfo appDynamicShortcutInfo = new GaltenorAppInfo(context, recommendList.get(i).pkg, recommendList.get(i).appName, null, "", AppHelper.getInstance().getPathForPkg(recommendList.get(i).pkg), "0", String.valueOf(5), "" + (recommendList.get(i).pkg + recommendList.get(i).appName).hashCode(), 0L);
                appDynamicShortcutInfo.setType("2");
                appDynamicShortcutInfo.setUid(-2147483646);
                recommendInfos.add(appDynamicShortcutInfo);
            }
        }
    }
    /**
     * Entry point for starting a space app. An app in the 64-bit space needs ActionManager
     * available, and when preparation is needed the lock, speed mode and start steps run in its
     * success callback. Otherwise a pending app-update dialog may come first, and the launch
     * continues in checkUpdateThenLaunch on the UI thread.
     */
    @Override
    public void launchApp(final GaltenorAppInfo appDynamicShortcutInfo, final View view) {
        final boolean ralArm64 = checkArm64Support(appDynamicShortcutInfo);
        LogUtil.debug("OuterGridView", "launchApp: ralArm64 = " + ralArm64);
        appDynamicShortcutInfo.setRalArm64(ralArm64);
        // AppFlags.useArm64 is true when either the real check or ActionManager reports a 64-bit
        // app.
        AppFlags.useArm64 = ralArm64 || ActionManager.is64BitApp(context, appDynamicShortcutInfo.getAppPackageName());
        if (appDynamicShortcutInfo.isRalArm64() && appDynamicShortcutInfo.isArm64()) {
            if (!ActionManager.isAvailable(context)) {
                ActionManager.getInstance().showUnavailableDialog(context);
                return;
            } else if (ActionManager.needsPrepare(context)) {
                ActionManager.getInstance().prepare(context, new ActionManager.PackageActionCallback() {
                    @Override
                    public void onFailed(String message) {
                    }

                    @Override
                    public void onSuccess() {
                        // Mirrors startAppWithCheck's lock and speed mode steps for prepared
                        // 64-bit apps, but closes any launch animation before the speed prompt and
                        // has no safe-app dialog.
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
                            bundle.putBoolean("ralArm64", ralArm64 && appDynamicShortcutInfo.isArm64());
                            intent.putExtras(bundle);
                            OuterGridView.this.context.startActivity(intent);
                            return;
                        } else {
                            SharedPreferences sp = OuterGridView.this.context.getSharedPreferences("settings", 0);
                            boolean enableSpeedMode = sp.getBoolean("speed_mode_on", false);
                            boolean neverRemind = sp.getBoolean(appDynamicShortcutInfo.getAppPackageName() + "_never_remind", false);
                            if (!ralArm64 && enableSpeedMode && !neverRemind && AppHelper.supportsSpeedMode(OuterGridView.this.context, appDynamicShortcutInfo)) {
                                LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                                MultiAppManager.getInstance().hideAll();
                                SpeedModeUtil util = new SpeedModeUtil();
                                util.setContext(OuterGridView.this.context);
                                util.showEnableDialog(appDynamicShortcutInfo.getAppPackageName(), appDynamicShortcutInfo.getUid(), new SpeedModeUtil.SpeedModeCallback() {
                                    @Override
                                    public void onSpeedModeChanged(int flag) {
                                        ThreadUtil.runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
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
                                        ThreadUtil.runOnUiThread(new Runnable() {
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
        UpdateInfo upl = ApkUpdateChecker.getInstance(context).getServerConfig();
        LogUtil.debug("OuterGridView", "queueIdle: upl = " + upl);
        ApkUpdateChecker checker = ApkUpdateChecker.getInstance(context);
        // The update dialog shows only when a server config exists, the checker allows it, and the
        // version name is non-empty, newer and not yet checked. Refusing continues the launch;
        // accepting only shows a loading toast.
        if (upl != null && checker.shouldShowDialog(context) && !TextUtils.isEmpty(upl.getVersionName()) && checker.isNewerVersion(upl.getVersionName())
                && !checker.isVersionChecked(context, upl.getVersionCode())) {
            checker.setListener(new ApkUpdateChecker.UpdateCallback() {
                @Override
                public void onAccept() {
                    ToastUtil.show(context, AppResources.StringRes.dialog_loading);
                }

                @Override
                public void onRefuse() {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkUpdateThenLaunch(appDynamicShortcutInfo, view, ralArm64, true);
                        }
                    });
                }
            });
            checker.parseServerConfig(context, true);
            // The config is cleared after it has been handed to parseServerConfig.
            checker.setServerConfig(null);
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkUpdateThenLaunch(appDynamicShortcutInfo, view, ralArm64, true);
                }
            });
        }
    }

    /**
     * Replaces the per-uid package sets used for the type 1 mark and rebinds.
     */
    public void setGroups(ArrayList<Set> pairGroups) {
        setList.clear();
        setList.addAll(pairGroups);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the allowed activity entries from list as extraAppList, then reloads, and the reload
     * appends them after all apps.
     */
    public void addApps(List<GaltenorAppInfo> list) {
        filterApps(list);
        if (appList != null) {
            appList.addAll(extraAppList);
        }
        refreshList(true);
    }

    /**
     * true rebuilds every list through initData before rebinding; false only rebinds.
     */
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
     * Acts only when the state changes; adjust2 decides whether the grid is rebound now.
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

    /**
     * Reloads the data, then gives the inner cell the apps of the selected uid, or an empty list
     * when that uid has none.
     */
    @Override
    public void onPageSelected(int position) {
        initData();
        if (innerCell != null && position >= 0) {
            List<GaltenorAppInfo> list = appArray.get(position, new ArrayList<GaltenorAppInfo>());
            innerCell.setAppList(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * 1 removes the inner cell and 3 reloads; other actions are ignored.
     */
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
            dataHelper.setDialogProgress(context, dataHelper.getProgress());
        }
    }

    /**
     * Keeps entries whose type is in AppShortcutGridAdapter.ACTIVITY_ICONS and is none of the
     * excluded types listed. Type "10" is excluded only while checkVip passes. The result replaces
     * extraAppList's contents.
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
     * Acts only when the state changes; adjust1 decides whether the grid is rebound now.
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
     * Walks all groups. The given uid and the built-in uids only clear dragAppInfo's preview flag.
     * Every other group is reset to status 0 and its uid returned. The last group is dropped when
     * it was reset and its space has no apps. dragAppInfo is cleared in all cases.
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
                if (i == sequenceList.size() - 1) {
                    sequence = previewEntry;
                }
            }
        }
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
     * Closes the launch and confirm dialogs only when VIP is cached.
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

    /**
     * Acts only when the state changes; adjust5 decides whether the grid is rebound now.
     */
    public void setWeChatCleanIcon(boolean show, boolean adjust5) {
        LogUtil.debug("OuterGridView", "showWeChatCleanIcon");

        if (show != showWeChatClean) {
            showWeChatClean = show;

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
     * Leaves add mode: resets the groups, returns to mode 0 with a reload, and plays the scale-in
     * on the cells found for the returned uids.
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

    /**
     * Hides the multi icon when configured to, finishes a group that is mid-selection (status 3),
     * saves the order, returns to mode 0 with a reload, and scrolls smoothly to the last app.
     */
    public void onAddVmSuccess(int uid) {
        logMessage("addVMSuccess......" + uid);
        int dismiss_multi_icon = PrefsHelper.getInt(context, "ext_app_info", "enabled", -1);
        boolean isMultiEnable = dismiss_multi_icon == 1 ? true : false;
        if (AppHelper.shouldHideMultiIcon(context) && showMultiIcon && isMultiEnable) {
            setMultiIconVisible(false);
            ConfigManager.getInstance().setMultiIconState(context, -1);
        }
        PreviewEntry preview = adapter.getEntry(uid);

        if (preview != null && outerStatus == 3) {
            preview.setStatus(0);
        }
        outerStatus = 0;

        saveAppPosition();
        setDisplayMode(0, true);

        messageHandler.removeMessages(12);
        Message message = messageHandler.obtainMessage(12);
        message.arg1 = 0;
        message.arg2 = appList.size();
        messageHandler.sendMessage(message);
    }

    public void unregisterShortcutReceiver(Context context) {
        try {
            // Failures, such as a receiver that was never registered, are only printed.
            context.unregisterReceiver(shortcutAdapter.receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the state changes; the icon is added at index 0 or removed from there.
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
    /**
     * Draws divider lines over the children after they are drawn, then calls the one-shot draw
     * callback. Cells get bottom lines, and right lines except in the last column. Empty slots of
     * a short last row get vertical lines. Example: 3 columns and 7 cells give two extra lines at
     * one and two cell widths right of cell 7.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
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
            int colPosition = (i + 1) % numColumns;
            if (colPosition == 0) {
                canvas.drawLine(itemView.getLeft(), itemView.getBottom(), itemView.getRight(), itemView.getBottom(), dividerPaint);
            } else if (colPosition < numColumns) {
                canvas.drawLine(itemView.getLeft(), itemView.getBottom(), itemView.getRight(), itemView.getBottom(), dividerPaint);
                canvas.drawLine(itemView.getRight(), itemView.getTop(), itemView.getRight(), itemView.getBottom(), dividerPaint);
            }
        }

        // boundary is the count of cells in full rows; cells past it form the short last row and
        // get only a right line.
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
                    canvas.drawLine(refView.getRight() + refView.getWidth() * i, refView.getTop(), refView.getRight() + refView.getWidth() * i, refView.getBottom(), dividerPaint);
                }
            }
        }

        // Runs after every draw while set; addPreview's callback clears itself on its first run.
        if (clickCallback != null) {
            clickCallback.onClick2(this);
        }
    }

    /**
     * DOWN records the pressed cell, copies its bitmap and may post dragStarter. MOVE cancels the
     * long press when the finger leaves the cell before a drag, and during a drag moves the
     * floating image. UP and CANCEL stop pending work and either finish with a move or end the
     * drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                prepareTouch();
                dragChild = null;
                downX = (int) event.getX();
                downY = (int) event.getY();
                dragX = getTouchRawX(event);
                dragY = getTouchRawY(event);
                animationIndex = dragY;
                dragStartPosition = pointToPosition(downX, downY);
                GaltenorAppInfo info = null;
                boolean isSpecial = false;
                // Built-in entries are looked up only when data move or privacy is shown.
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
                // A drag candidate is a user app or one of the listed built-in entries. The long
                // press is posted only for an entry looked up with a negative uid, or when
                // popupState is -2147483640; && binds tighter than || here.
                if (dragStartPosition != INVALID_POSITION && (userIcon || isSpecial)) {
                    dragChild = getChildAt(dragStartPosition - getFirstVisiblePosition());
                    if (dragChild == null) return super.dispatchTouchEvent(event);
                    selectedAppInfo = null;
                    if (info != null && info.getUid() < 0 || AppFlags.popupState == -2147483640) {
                        messageHandler.removeCallbacks(dragStarter);
                        messageHandler.postDelayed(dragStarter, longPressDelay);
                    }
                    dragRangeMin = dragChild.getRight() - dragChild.getLeft();
                    dragHeight = dragChild.getBottom() - dragChild.getTop();
                    dragOffsetY = downY - dragChild.getTop();
                    dragOffsetX = downX - dragChild.getLeft();
                    // The cache is rebuilt and copied, so the bitmap stays valid after caching is
                    // turned off again.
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
                messageHandler.removeCallbacks(dragStarter);
                messageHandler.removeCallbacks(autoScrollRunnable);
                if (dragChild == null) {
                    break;
                }
                // When the roof's dispatchSelection returns true, the drag is not ended here: a
                // move to the press point runs, or is queued when dropReady. Otherwise onStopDrag
                // ends it.
                boolean deferSelection = MinifyRoofController.getInstance().dispatchSelection(this);
                if (deferSelection) {
                    if (dropReady) {
                        dropPending = true;
                    } else {
                        moveItemTo(downX, downY);
                    }
                } else onStopDrag();
                gridView.requestDisallowInterceptTouchEvent(false);
                // UP after a real drag is consumed, so the cell's click listener does not fire.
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

                // Leaving the cell before the drag starts cancels the long press. With
                // dragAllowed, any move during a drag ends it.
                if (!isPointInView(dragChild, lastTouchX, cellState) && !dragInProgress) {
                    messageHandler.removeCallbacks(dragStarter);
                } else if (dragAllowed && dragInProgress) {
                    messageHandler.removeCallbacks(dragStarter);
                    messageHandler.removeCallbacks(autoScrollRunnable);
                    onStopDrag();
                } else {
                    moveRawX = getTouchRawX(event);
                    moveRawY = getTouchRawY(event);
                    // Moves within touchSlop of the press, or any move before the long press
                    // fired, go to normal grid handling.
                    if ((Math.abs(lastTouchX - downX) <= touchSlop && Math.abs(cellState - downY) <= touchSlop) || !dragInProgress)
                        break;
                    // Direction is taken against the raw press y saved in animationIndex at DOWN.
                    if (moveRawY - animationIndex > 0) {
                        dragDirection = 1;
                    } else {
                        dragDirection = -1;
                    }
                    updateDragImage();
                    MinifyRoofController.getInstance().onDragMove(moveRawX, moveRawY - dragOffsetY);
                    // Returning false without super keeps the grid from scrolling or clicking
                    // while dragging.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Cancels a pending long press and ends a drag whose floating image is still shown.
     */
    public void clearHandler() {
        if (messageHandler != null) {
            messageHandler.removeCallbacks(dragStarter);
            if (dragIcon != null) {
                onStopDrag();
            }
        }
    }

    public static boolean multiConfirmed;


    private StatisticsReporter statistics;

    Map<Integer, View> map = new HashMap<>();

    private int mColumnCount = 3;

    private boolean forceStop = false;

    private boolean recommWeChatIsLast = false;

    private ArrayList<GaltenorAppInfo> minifyFuctionIconList = new ArrayList<>();

    private boolean mDragging = false;


    private int numColumns;


    /**
     * Finds the group cell through the adapter and plays a 200 ms horizontal scale-in from 0 to 1.
     */
    public void showUidView(int uid) {
        LogUtil.d("OuterGridView", "meeklyShowView: uid = " + uid);
        View child = getViewByUid(uid);
        if (child != null) {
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
        // Returns false when there is no inner cell; hiding also removes it.
        boolean result = false;
        if (innerCell != null) {
            if (show) {
                innerCell.show();
            } else {
                removeDragCell();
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
            int childPos = adapter.getEntryIndex(uid);
            if (childPos >= 0) {
                result = getChildAt(childPos);
            }
        }
        return result;
    }

    public void refreshOuter() {
        if (dragIcon != null && !dragEnded) {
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
     * Mirrors addWeChatCleanIcon's index: one slot for each shown privacy, multi and data move
     * icon; -1 when the cleaning icon is hidden.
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
        if (showWeChatClean) {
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
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setForceStop(boolean forceStop) {
        this.forceStop = forceStop;
    }

    /**
     * Also takes the fragment's scroll view; the auto-scroll bounds still come from the
     * constructor.
     */
    public void setFragment(MainFragment fragment) {
        this.fragment = fragment;
        if (adapter != null) {
            adapter.setmFragment(fragment);
        }
        mainScrollView = fragment.getMainScrollView();
    }

    public void setGridViewNumColumns(int columns) {
        mColumnCount = columns;
        numColumns = columns;
        setNumColumns(columns);
        invalidate();
    }

    /**
     * On a change from true to false: if the controller still reports installing, message 5 ends
     * the state on the handler; otherwise it ends here directly. Needs installDialog whenever the
     * old value is true.
     */
    public void setInstallingLastUseItem(boolean installingLastUse) {
        if (this.installingLastUse && installDialog.isInstalling() && !installingLastUse) {
            messageHandler.removeMessages(5);
            messageHandler.sendEmptyMessage(5);
        } else if (this.installingLastUse && !installingLastUse) {
            installDialog.setInstalling(false);
            installDialog.refresh();
            LaunchWindowAnimation.getInstance().dismissDialog();
        }
        this.installingLastUse = installingLastUse;
    }

    public void setMinifyCallback(AppInfoListener callback) {
        appAddListener = callback;
    }

    public void setRecommWeChatIsLast(boolean recommWeChatIsLast) {
        this.recommWeChatIsLast = recommWeChatIsLast;
    }

    /**
     * The list is cast to ArrayList, so callers must pass one.
     */
    public void setSequenceList(List<PreviewEntry> list) {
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

    public void setStatistics(StatisticsReporter statistics) {
        this.statistics = statistics;
    }

    /**
     * Ignores a null or empty array and keeps the current data.
     */
    public void setmDatas(SparseArray<List<GaltenorAppInfo>> appArray) {
        if (appArray != null && appArray.size() != 0 && adapter != null) {
            this.appArray = appArray;
            adapter.notifyDataSetChanged();
            invalidate();
        }
    }

    public void setmDrawOverListener(ViewCallback drawOverListener) {
        this.clickCallback = drawOverListener;
    }

    /**
     * For app icon and edit mode
     *
     * This adapter binds app cells or group previews depending on displayMode. It recycles a view
     * only at the position it was last bound to.
     */
    public class GridAdapter extends ShortcutBaseAdapter {
        final OuterGridView gridView = OuterGridView.this;

    /**
     * Last bound position, view and time, read by getView's 500 ms shortcut for position 0.
     */
    private int lastPosition;

        private View lastView;

        private long lastRefreshTime;

        /**
         * Times of the last two recommendation clicks, shared by all cells. Example: taps at 1000
         * and 1200 ms are 200 ms apart, so the second is ignored.
         */
        private long[] clickTimes = new long[2];

        /**
         * Identified apps with separate mode on get the must-update layout, others the standard
         * multi layout. The left button records the shown flag and launches normally. The right
         * button needs the non-local VIP check, then installs the extension package or enables it
         * and starts the extension app or adds the app.
         */
        private void showMultiDialog(final float dialogScale, final int flag,
                final int type, final GaltenorAppInfo info, final View view) {
            LogUtil.d("OuterGridView", "showDialogUpdateMulti: type = " + type + ", tag = " + flag);
            ViewGroup dialogView = (ViewGroup) LayoutInflater.from(context)
                    .inflate(AppResources.LayoutRes.dialog_multi, null);
            if (dialogView == null) {
                return;
            }
            if (!VersionManager.getInstance().isSeparatelyEnabled(context, info.getAppPackageName())) {
                EventTracker.getInstance().newEvent()
                    .setDesc("\u88ab\u8bc6\u522b\u7684\u5e94\u7528\u89e6\u53d1\u9632\u5c01\u53f7\u5f15\u64ce")
                    .setType(17000)
                    .setPriority(4)
                    .build()
                    .send(context);
            }
            final boolean identifie = isIdentifiedApp(info.getAppPackageName());
            if (identifie && VersionManager.getInstance().isSeparatelyEnabled(context, info.getAppPackageName())) {
                dialogView = (ViewGroup) LayoutInflater.from(context)
                        .inflate(AppResources.LayoutRes.dialog_must_update_ly, null);
                DialogUtil.bindAppInfo(context, dialogView, info);
            } else {
                DialogUtil.initMultiDialogView(context, dialogScale, dialogView, type, identifie, info);
            }

            int showMaskType = flag;
            int custom_layout_user_tip = AppResources.StringRes.enable_now;
            int cancel = AppResources.StringRes.pause_use;
            // For identified apps: with separate mode off and a VIP user who has the extension
            // package installed, the dialog gets a single confirm button (showMaskType 1).
            // Otherwise it offers enable and pause (showMaskType 0).
            if (identifie) {
                //ext_app_info保存的是扩展版本的游戏apk信息
                //已经选择扩展节点，并扩展节点已安装并vip有效
                String extPkg;
                boolean modeOuter =
                        VipManager.checkVipNoLocal(context, true)
                                && !TextUtils.isEmpty(extPkg = PrefsHelper.getString(context,
                                "ext_app_info", "pkg", ""))
                                && AppHelper.isInstalled(context, extPkg)
                                && VipManager.isVipCached(context);

                if (!VersionManager.getInstance().isSeparatelyEnabled(context, info.getAppPackageName())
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
            final Dialog dialog = DialogUtil.createDialog(context, dialogView, showMaskType == 1,
                    showMaskType == 1 ? null : enableNow,
                    goot, new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (AppHelper.isMultiEnabled(context)) {
                                EventTracker.getInstance().newEvent()
                                    .setFlag(134, true)
                                    .setType(2)
                                    .build()
                                    .send(context);
                            }
                            if (!PrefsHelper.getBoolean(context, "has_pop_safe_dialog", "has_pop_safe", false)) {
                                showMultiIcon(true, false);
                            }
                            launchApp(info, view);
                        }

                        @Override
                        public void onClickRight(final Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            boolean multiMode = AppHelper.isMultiEnabled(context);
                            boolean goNext = true;
                            if (multiMode) {
                                MainFragment.currentPage = 0;
                                EventTracker.getInstance().newEvent()
                                        .setFlag(134, true)
                                        .setType(3)
                                        .build()
                                        .send(context);
                            }
                            if (VipManager.checkVipNoLocal(context, true)) {
                                PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                                multiConfirmed = true;
                                // goNext stays true when no extension package name exists, and
                                // becomes false only when the named package is installed.
                                int modeType = MinifyModeUtil.getEnabledUid(context, info.getAppPackageName());
                                String pkg = AppHelper.getExtPkg(context, info.getAppPackageName(), modeType);
                                if (!TextUtils.isEmpty(pkg)) {
                                    goNext = !AppHelper.isInstalled(context, pkg);
                                }
                                if (goNext) {
                                    PrefsHelper.putString(context, "about_fake_device",
                                            "multi_first_pkg", info.getAppPackageName());
                                    pendingAppInfo = info;
                                    String path = PrefsHelper
                                        .getString(context, "ext_app_info", "path", "");
                                    if (dataHelper == null) {
                                        dataHelper = new DownProgressDialogUtil();
                                    }
                                    dataHelper.installApk(context, path);
                                } else {
                                    PrefsHelper.putInt(context, "ext_app_info", "enabled", 1);
                                    PrefsHelper.putInt(context, "ext_app_info",
                                            info.getAppPackageName() + "_enabled", 1);

                                    if (info != null) {
                                        PrefsHelper.putBoolean(context, "ext_app_info",
                                                info.getAppPackageName() + "_" + info.getUid() + "_ignore", true);
                                        // With separate mode on for an identified app, the
                                        // extension app is started with the package and uid, and
                                        // the main screen is asked to finish. A failed start falls
                                        // back to adding the app in the space.
                                        if (VersionManager.getInstance().isSeparatelyEnabled(context,
                                                info.getAppPackageName())
                                                && identifie) {
                                            try {
                                                Intent intent = context.getPackageManager()
                                                        .getLaunchIntentForPackage(pkg);
                                                if (intent != null) {
                                                    intent.putExtra("appPkg", info.getAppPackageName());
                                                    intent.putExtra("uid", modeType);
                                                }
                                                context.startActivity(intent);
                                                MultiContentProvider.launchedFromMulti = true;
                                                Intent finishIntent
                                                        = new Intent(context.getPackageName() + ".action.finsih.main");
                                                context.sendBroadcast(finishIntent);
                                                return;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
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
                            if (AppHelper.isMultiEnabled(context)) {
                                EventTracker.getInstance().newEvent()
                                        .setFlag(134, true)
                                        .setType(4)
                                        .build()
                                        .send(context);

                                MultiDialogHandler.DismissListener listener =
                                        MultiDialogHandler.getInstance().getDismissListener();
                                if (listener != null) {
                                    listener.onDismiss();
                                }
                            }

                        }
                        return false;
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AddAppUseTimeUtil.setPendingFlag(false);
                        AddAppUseTimeUtil.setDialog((Dialog) null);
                    }
                });
            }

            MainFragment.currentPage = 134;

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The dialog shows only while the Activity is not finishing; it is then registered
            // with AddAppUseTimeUtil and marked pending.
            if (dialog != null && context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                dialog.setCancelable(false);
                dialog.show();
                AddAppUseTimeUtil.setDialog(dialog);
                AddAppUseTimeUtil.setPendingFlag(true);
            }
        }

        /**
         * With multi mode on but the extension not enabled, turns the multi state on, shows the
         * multi icon and runs onRecommClick on hostView's next frame; with no hostView nothing
         * runs. Otherwise onRecommClick runs directly.
         */
        private void handleRecommClick(View view, ImageView bigIcon, TextView appLabel,
                final int type, final ImageView multiIcon, View dragMask, View ushare_hint_dot) {
            dialogShowing = false;
            AddAppUseTimeUtil.setSessionActive(false);
            if (AppHelper.isMultiEnabled(context)) {
                MainFragment.currentPage = 0;
                EventTracker.getInstance().newEvent()
                    .setFlag(134, true)
                    .setType(2)
                    .build()
                    .send(context);
            }
            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
            boolean enableExt = AppHelper.isMultiEnabled(context)
                    && PrefsHelper.getInt(context, "ext_app_info", "enabled", -1) != 1;
            if (enableExt) {
                SwitchConfig.getInstance().setMultiState(context, 1);
                setMultiIconVisible(true);
                if (hostView != null) {
                    hostView.post(new Runnable() {
                        @Override
                        public void run() {
                            onRecommClick(view, bigIcon, appLabel, type, multiIcon, dragMask, ushare_hint_dot);
                        }
                    });
                }
            } else {
                onRecommClick(view, bigIcon, appLabel, type, multiIcon, dragMask, ushare_hint_dot);
            }
        }

        /**
         * Type 1 becomes 3 when the saved extension package is installed. The right button shows
         * the launch dialog without cached VIP, only toasts when offline with type 1, and else
         * continues in showPopDialog. The left button and back in multi mode fall back to
         * onRecommClick.
         */
        void showDialogUpdateMulti(View v, final ImageView imageView, final TextView text, final int mode,
                final ImageView actionIcon, final View paramView,
                final View view, final GaltenorAppInfo mInfo, int finalType) {
            LogUtil.log("OuterGridView", "showDialogUpdateMulti: v = " + v + ", imageView = " + imageView + ", text = " + text
                    + ", paramView = " + paramView + ", view = " + view);
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(AppResources.LayoutRes.dialog_multi, null);
            if (layout == null) {
                return;
            }
            // Kept in a one-slot array so the listener can read and update it.
            final int[] type = new int[1];
            type[0] = finalType;
            String usePkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
            if (!TextUtils.isEmpty(usePkg) && type[0] == 1 &&
                    AppHelper.isInstalled(context, usePkg)) {
                type[0] = 3;// 则是在使用多开
            }
            String sUse = context.getString(AppResources.StringRes.enable_now);
            String sBuy = context.getString(AppResources.StringRes.pause_use);

            //分析数据
            if (AppHelper.isMultiEnabled(context)) {
                EventTracker.getInstance().newEvent().setFlag(134, true).setAction(1).build()
                        .report(OuterGridView.this.context);
            }
            String multiBill = PrefsHelper.getString(context, "ext_app_info", "size", "0");
            String lastDown = PrefsHelper.getString(context, "ext_app_info", "flag", "0");
            try {
                int last = Integer.parseInt(lastDown);
                if (last == 1) {
                    PrefsHelper.getInt(context, "ext_app_info", "enabled", -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog size comes from the "size" pref parsed as a float.
            DialogUtil.initMultiDialogView(context, Float.valueOf(multiBill).floatValue(), layout, type[0], false, mInfo);
            final Dialog dialog = DialogUtil.createDialog(context, layout, false, sBuy, sUse, new
                    DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickRight(Dialog dialog) {
                            AddAppUseTimeUtil.setSessionActive(false);

                            if (AppHelper.isMultiEnabled(context)) {
                                MainFragment.currentPage = 0;
                                EventTracker.getInstance().newEvent().setFlag(134, true).setAction(3)
                                        .build().report(context);
                            }

                            if (!VipManager.isVipCached(context)) {//没买过VIP
                                OuterGridView.this.showAppLaunchDialog(mInfo);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                dialogShowing = false;
                                return;
                            }
                            // 当前使用多开的状态
                            String usePkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
                            if (!TextUtils.isEmpty(usePkg) && type[0] == 1 &&
                                    AppHelper.isInstalled(context, usePkg)) {
                                type[0] = 3;// 则是在使用多开
                            }
                            //不允许下载且不允许安装则不允许进行任何操作
                            if (!PhoneInfo.isNetworkConnected(context) && type[0] == 1) {
                                ToastUtil.showToast(context, AppResources.StringRes.can_not_download_multi);
                                return;
                            }

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialogShowing = false;
                            }
                            showPopDialog(mInfo, type[0], v, imageView, text, mode, actionIcon,
                                    paramView, view);
                        }

                        @Override
                        public void onClickLeft(Dialog dialog) {

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (v == null || imageView == null) {
                                return;
                            }
                            onRecommClick(v, imageView, text, mode, actionIcon, paramView,
                                    view);
                        }
                    });
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (AppHelper.isMultiEnabled(context)) {
                                    EventTracker.getInstance().newEvent().setFlag(134, true).setAction(4).build()
                                            .report(context);
                                    if (v == null || imageView == null) {
                                        return false;
                                    }
                                    final MultiDialogHandler.DismissListener listener = MultiDialogHandler.getInstance().getDismissListener();
                                    if (listener != null) listener.onDismiss();
                                    onRecommClick(v, imageView, text, mode, actionIcon, paramView,
                                            view);
                                }
                        }
                        return false;
                    }
                });
            }
            MainFragment.currentPage = 134;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (dialog != null) {
                if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                            AddAppUseTimeUtil.setDialog(null);
                            AddAppUseTimeUtil.setPendingFlag(false);
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    AddAppUseTimeUtil.setDialog(dialog);
                    AddAppUseTimeUtil.setPendingFlag(true);
                    // 标记dialog正在显示
                    dialogShowing = true;
                    // After showing, the first recommendation's device app is handed to the
                    // fragment as a uid 0 entry. A missing package is only printed.
                    LogUtil.log("OuterGridView", "showDialogUpdateMulti: recommNum = " + recommendList);
                    if (recommendList == null || recommendList.size() == 0 || recommendList.get
                            (0) == null) {
                        LogUtil.log("OuterGridView", "showDialogUpdateMulti: .......");
                    } else {
                        try {
                            PackageManager manager = context.getPackageManager();
                            String packageName = recommendList.get(0).pkg;
                            PackageInfo info = manager.getPackageInfo(packageName, 0);
                            String appName = info.applicationInfo.loadLabel(manager).toString();
                            String programDir = AppHelper.getInstance().getPathForPkg(packageName);
                            GaltenorAppInfo appInfo = new GaltenorAppInfo(context);
                            appInfo.setUid(0);
                            appInfo.setAppName(appName);
                            appInfo.setAppPackageName(packageName);
                            appInfo.setPath(programDir);
                            VersionManager versionManager = VersionManager.getInstance();
                            versionManager.init(context);
                            // The resource icon file is used when present; otherwise the device
                            // icon is loaded into the entry.
                            String path = versionManager.getResPath() + "game_res/3rd/icon/" + packageName + ".png";
                            if (!new File(path).exists()) {
                                Drawable drawable = info.applicationInfo.loadIcon(manager);
                                if (drawable != null) {
                                    Bitmap result = AppHelper.drawableToBitmap(drawable);
                                    if (result != null) {
                                        appInfo.setIcon(result);
                                    }
                                }
                            }
                            appInfo.setIconPath(path);
                            MainFragment mainFragment = OuterGridView.this.getFragment();
                            if (mainFragment != null) {
                                mainFragment.addRecommendApp(appInfo);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * A cached bitmap is used at once. Otherwise the resource file is decoded in the
         * background, falling back to the APK icon; the result is cached and set on the main
         * thread. gameInfo.icon is updated in both cases.
         */
        private void setAppIcon(final ImageView imageView, final String pkgName, final GameInfo
                gameInfo) {
            final String path = VersionManager.getInstance().getResPath() + "game_res/3rd/icon/" + pkgName + ".png";
            final String iconName = gameInfo.getPkg();
            Bitmap cache = AppIconCache.getInstance(context).get(iconName);
            LogUtil.log("OuterGridView", "setAppIcon: bitmap = " + cache + ", " + path + ", " + new
                    File(path).exists() + ", icon = " + iconName);
            if (cache != null) {
                Drawable drawable = new BitmapDrawable(cache);
                gameInfo.icon = drawable;
                imageView.setBackgroundDrawable(drawable);
            } else {
                //后台加载
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        //从磁盘读取
                        Bitmap b0 = BitmapFactory.decodeFile(path);
                        if (b0 == null) {
                            b0 = AppHelper.getIconFromApk(context, gameInfo.pkg);
                        }
                        final Bitmap b = b0;
                        AppIconCache.getInstance(context).put(gameInfo.getPkg(), b);
                        final Drawable drawable = new BitmapDrawable(b);
                        gameInfo.icon = drawable;
                        OuterGridView.this.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.log("OuterGridView", "setAppIcon: setBackgroundDrawable = " + b + ", " +
                                        drawable);
                                imageView.setBackgroundDrawable(drawable);
                            }
                        });
                    }
                });
            }
        }

        /**
         * A missing label is loaded from the device in the background and set on the main thread,
         * with the recommend prefix when enabled. A failed lookup clears the text.
         */
        private void setRecommendName(final TextView text, final String pkgName) {
            String name = keyValueStore.get(pkgName);
            if (TextUtils.isEmpty(name)) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationInfo appInfo = null;
                        PackageManager pm = context.getPackageManager();
                        try {
                            appInfo = pm.getApplicationInfo(pkgName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Log.e("OuterGridView", "AppShortcutGridAdapter/getRecomView run:" + e.toString());
                        }
                        final String label = appInfo != null ? appInfo.loadLabel(pm).toString() : null;
                        keyValueStore.put(pkgName, label);
                        OuterGridView.this.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (label != null) {
                                    if (AppHelper.useRecommendPrefix(context)) {
                                        int rename = AppResources.StringRes.recommend_rename;
                                        text.setText(context.getString(rename) + label);
                                    } else {
                                        text.setText(label);
                                    }
                                } else {
                                    text.setText("");
                                }
                            }
                        });
                    }
                });
            } else {
                if (name != null) {
                    text.setText(name);
                } else {
                    text.setText("");
                }
            }
        }

        /**
         * Marks the app to skip the multi prompt. A uid 0 com.tencent.mm entry becomes uid 1 with
         * cached VIP, and that package's recommendation is removed. The app then goes to a group
         * through installApp.
         */
        private void processAppInfo(GaltenorAppInfo mInfo) {
            if (mInfo == null) {
                return;
            }
            AddAppUseTimeUtil.markStartTime();// 记录开始打开APP的时间戳
            PrefsHelper.putBoolean(context, "ext_app_info", mInfo.getAppPackageName() + "_" + mInfo.getUid() + "_ignore", true);
            if ("com.tencent.mm".equals(mInfo.getAppPackageName()) && mInfo.getUid() == 0) {// 用户点击微信那个引导拉取图标
                if (VipManager.isVipCached(context)) {// 买过VIP
                    mInfo.setUid(1);
                }
            }
            if ("com.tencent.mm".equals(mInfo.getAppPackageName())) {
                OuterGridView.this.deleteRecommIcon();
            }
            installApp(mInfo);
        }

        /**
         * 处理多开弹窗确认后的安装或启用
         */
        private void showPopDialog(GaltenorAppInfo mInfo, int finalType, View v, ImageView
                imageView, TextView text, int mode, ImageView actionIcon,
                View paramView, View view) {
            // Type 1 becomes 3 when the saved extension package is installed.
            if (AppHelper.isMultiEnabled(context)) {
                String usePkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
                if (!TextUtils.isEmpty(usePkg) && finalType == 1 &&
                        AppHelper.isInstalled(context, usePkg)) {
                    finalType = 3;// 则是在使用多开
                }
            }

            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
            dialogShown = true;
            PrefsHelper.putBoolean(context, "has_pop_dialog", "pop_dialog", true);

            // Type 1 downloads the extension package. When no path is saved, a failure shows a
            // toast and clears the first-package mark. Other types enable the extension and add
            // the app.
            if (finalType == 1) {
                //是否已经下载的多开安装包
                String multiPath = PrefsHelper.getString(context, "ext_app_info", "path",
                        "");
                pendingAppInfo = mInfo;
                if (dataHelper == null) {
                    dataHelper = new DownProgressDialogUtil();
                }
                if (TextUtils.isEmpty(multiPath)) {
                    dataHelper.setCallback(new DownProgressDialogUtil.Callback() {
                        @Override
                        public void onResult(boolean success) {
                            if (!success) {
                                ToastUtil.showToast(context, AppResources.StringRes.multi_engin_empty);
                                PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                                PrefsHelper.remove(OuterGridView.this.getContext(), "about_fake_device", "multi_first_pkg");
                                if (v == null || imageView == null) {
                                    return;
                                }
                            }
                        }
                    });
                }
                //记录第一次准备安装多开包的应用
                PrefsHelper.putString(context, "about_fake_device", "multi_first_pkg", mInfo.getAppPackageName());
                dataHelper.toDownload(OuterGridView.this.context, multiPath);

            } else {
                PrefsHelper.putInt(context, "ext_app_info",
                        "enabled", 1);// 确保启用多开
                processAppInfo(mInfo);
            }
        }

        /**
         * 判断是否是被标记应用是否需要进行弹窗强制购买
         *
         * @param mInfo 需要判断的应用
         * @param v     点击view
         */
        private void judgeNeedShowMultiDialog(GaltenorAppInfo mInfo, View v) {
            LogUtil.log("OuterGridView", "judgeIdentifyPkgNeedShowDialogMulti: ");
            String pkgName = mInfo.getAppPackageName();
            // Non-identified apps, first installs, overdue extensions, apps already hinted and
            // apps at the open limit launch normally; others see showMultiDialog with the saved
            // size.
            if (OuterGridView.this.isIdentifiedApp(pkgName)) {
                //该应用是否已经支持过多开
                boolean hasShowMulti = PrefsHelper.getBoolean(context, "about_fake_device", pkgName + "_" + mInfo
                        .getUid() + "_hint", false);
                int maxLimit = AppHelper.getFakeDeviceLimit(context);
                String path = AppHelper.getApkPath(context, pkgName);
                // 这个应用是否是第一次安装的 false 为首次安装
                boolean noFirstInstall = VersionManager.getInstance().getGameInfo(pkgName) != null;
                if (!noFirstInstall || MultiPayUtil.isMultiOverdue
                        (context, path) || hasShowMulti || AppHelper.getOpenCount(pkgName, context) >= maxLimit) {
                    // 普通启动
                    OuterGridView.this.launchApp(mInfo, v);
                } else {
                    if (VersionManager.getInstance().isProtectedApp(context, pkgName)) {
                        EventTracker.getInstance().newEvent().setDescription("派派触发防封号引擎").setAction(17000)
                                .setType(5).build().report(context);
                    }
                    float resolveSize = Float.valueOf(PrefsHelper.getString(context, "ext_app_info",
                            "size", "0")).floatValue();
                    showMultiDialog(resolveSize, 0, 1, mInfo, v);
                }
            } else {
                OuterGridView.this.launchApp(mInfo, v);
            }
        }

        private void installApp(GaltenorAppInfo info) {
            if (info == null) {
                return;
            }
            String[] infos = new String[2];
            infos[0] = info.getPath();
            LogUtil.d("OuterGridView", "installApp: infos[0] = " + infos[0]);
            // A missing path is filled with the APK path and written back into info.
            if (infos[0] == null) {
                infos[0] = AppHelper.getApkPath(context, info.getAppPackageName());
                // 路径为空时手动设置为apk路径
                info.setPath(infos[0]);
            }
            infos[1] = info.getAppPackageName();

            //添加应用到预览区
            if (addAppPreview(info, info.getUid()) != 1 && getFragment() != null)
                AppHelper.refreshAppList(context);
        }

        /**
         * The right button renews through the multi pay page when the non-local VIP check passes,
         * else opens the store. The left button and back only send a cancel event.
         */
        void showExpiredDialog(String pkg) {
            DialogUtil.showMultiOverdueDialog(context, pkg, pkg, new DialogUtil.DialogClickListener() {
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
                    return false;
                }
            });
        }

        /**
         * The left button records the safe flag and launches normally. The right button starts
         * "<pkg>.action.fake.device" for the app's own extension package or the saved one;
         * failures are only logged.
         */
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
            Dialog dialog = DialogUtil.createDialog(context, dialogContent, false,
                    leftText, rightText, new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (PhoneInfo.isNetworkConnected(context)) {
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
                                fakerDeviceAction = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
                            }
                            try {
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

            if (dialog != null) {
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }

        }


        /**
         * Binds a recommendation cell. The entry is found in recommendList by package, and the
         * icon and name are set, or the saved customized ones while the customized package is not
         * installed. Edit mode shows shaking delete badges, and a click handler is installed.
         */
        private void bindRecommView(final AppItemHolder holder, int position, final View parentView) {
            LogUtil.d("OuterGridView", "getRecomView: " + position + ", recommNum " + recommendList);
            if (recommendList == null || recommendList.size() == 0) {
                return;
            }
            final GaltenorAppInfo galtenorAppInfo = appList.get(position);
            LogUtil.d("OuterGridView", "getRecomView: galtenorAppInfo=" + galtenorAppInfo.getAppPackageName());
            int index = 0;
            if (TextUtils.equals(galtenorAppInfo.getType(), "2")) {
                for (int i = 0; i < recommendList.size(); i++) {
                    if (TextUtils.equals(recommendList.get(i).pkg, galtenorAppInfo.getAppPackageName())) {
                        // 推荐项的位置取其在推荐列表中的下标
                        position = i;
                        index = i;
                        break;
                    }
                }
            }
            // The index is kept within the list; with no match it stays 0.
            int index2 = index < recommendList.size() ? index : recommendList.size() - 1;
            final String platformCode = recommendList.get(index2).cid;

            Drawable localIPHIcon = recommendList.get(index2).icon;
            int localRes = AppResources.DrawableRes2.point_new;

            final ImageView addButton = holder.addButton;
            final ImageView actionIcon = holder.actionIcon;
            if (parentView != null) {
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

            final String pkg = recommendList.get(index2).getPkg();
            if (AppHelper.isMultiEnabled(context)) {
                int nextUid = MinifyModeUtil.getUid(context, pkg);
                int showMulti = MultiDialogHandler.shouldShowMultiDialog(context, pkg, nextUid);
                Boolean flag = PrefsHelper.getBoolean(context, "app_use_time_file", "app_dialog_for_multi", false);
                // && binds tighter than ||: the mark shows for com.tencent.mm without VIP and with
                // no pending multi dialog, or whenever the saved flag is set.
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

            String iconUrl = PrefsHelper.getString(context, "firstStart", "customized_apk_pkg", "");
            // The customized name and icon are used only while the saved customized package is
            // this one and is not installed.
            if (!TextUtils.equals(iconUrl, pkg) || AppHelper.isInstalled(context, iconUrl)) {
                setAppIcon(actionIcon, pkg, recommendList.get(index2));
                setRecommendName(holder.label, pkg);
            } else {
                String setAppName = PrefsHelper.getString(context, "firstStart", "customized_apk_name", "");
                String setAppIcon = PrefsHelper.getString(context, "firstStart", "customized_apk_icon", "");
                LogUtil.d("OuterGridView", "setAppIcon: iconUrl=" + setAppIcon + ", setAppName=" + setAppName);
                if (!TextUtils.isEmpty(setAppName)) {
                    holder.label.setText(setAppName);
                }
                if (!TextUtils.isEmpty(setAppIcon)) {
                    BundleStringListener.loadIcon(context, actionIcon, setAppIcon);
                }
            }
            int badgeResId = ResourceUtil.getDrawableId(context, "icon_dele");
            // In edit mode the delete badge and icon shake; otherwise the badge is hidden and both
            // animations stop.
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

            String recommPkg = recommendList.get(index).pkg;
            final GaltenorAppInfo info = new GaltenorAppInfo(context,
                    recommPkg,
                    platformCode,
                    null,
                    "",
                    AppHelper.getInstance().getPathForPkg(recommPkg),
                    "0",
                    String.valueOf(5),
                    "" + (platformCode + recommPkg).hashCode(),
                    0L);
            // The entry built for clicks has download status 1 and cid 0, with its id from the
            // hash of code plus package.
            info.setDownloadStatus(1);
            info.cid = 0;

            final int clickPosition = position;
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 300ms内的重复点击忽略
                    clickTimes[0] = clickTimes[1];
                    clickTimes[1] = System.currentTimeMillis();

                    if (clickTimes[1] - clickTimes[0] < 300) {
                        LogUtil.d("OuterGridView", "onClick: -------getRecomView------");
                        return;
                    }

                    icon.setVisibility(View.GONE);
                    if (ActivityGuard.isBlocked(context)) {
                        return;
                    }
                    // Online with the extension enabled and VIP cached, the app is added at once.
                    // Otherwise a pending multi prompt without the multi icon opens
                    // showDialogUpdateMulti, and any other case goes to onRecommClick.
                    if (PhoneInfo.isNetworkConnected(context)) {
                        AppHelper.syncUserInfo(context);
                        boolean extEnabled = PrefsHelper.getInt(context, "ext_app_info", "enabled", -1) == 1;
                        if (extEnabled && VipManager.isVipCached(context)) {
                            processAppInfo(info);
                            return;
                        }
                        int nextUid = MinifyModeUtil.getUid(context, info.getAppPackageName());
                        int showMulti = MultiDialogHandler.shouldShowMultiDialog(context, info.getAppPackageName(), nextUid);
                        LogUtil.d("OuterGridView", "onClick: nextUid = " + nextUid + ", showMulti = " + showMulti + ", =" + showMultiIcon);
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
         * null or empty, when position is outside it, or when that entry is null.
         */
        private void onRecommClick(View btnClickView, ImageView addButton, TextView labelView, int position,
                                   ImageView backgroundView, View parentView, View actionIcon) {

            LogUtil.d("OuterGridView", "clickRecomm: position = " + position + ", " + recommendList
                    + ", " + (recommendList != null ? recommendList.size() : 0));

            if (ActivityGuard.isBlocked(context)) {
                return;
            }

            if (recommendList == null || recommendList.size() == 0 || position < 0
                    || position >= recommendList.size() || recommendList.get(position) == null) {
                LogUtil.d("OuterGridView", "clickRecomm: return");
                return;
            }

            PackageInfo packageInfo = null;
            final String pkg = recommendList.get(position).pkg;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            boolean exists = (packageInfo != null);
            LogUtil.d("OuterGridView", "clickRecomm: exists = " + exists);
            // When the package is on the device, path statistics are recorded, the recommendation
            // is dropped and mFragment.addApps gets the package; otherwise an uninstalled toast
            // shows.
            if (exists) {
                AddAppUseTimeUtil.markStartTime();
                EventTracker.getInstance().createEvent().setMessage("激活路径统计-点击主界面推荐位").setCode(95000).setParams(ParamsBuilder.getInstance().createParams().put("pkg", pkg).put("uid", "0").build()).send(context);
                AddPathRecordUtil.setPath(2);
                AddPathRecordUtil.setAddPkg(pkg);
                deleteRecommIcon();
                //通知激活应用
                List<String> list = new ArrayList<>();
                list.add(pkg);
                mFragment.addApps(list, 2, 0);
            } else {
                int uninstall = AppResources.StringRes.uninstall;
                if (uninstall > 0) {
                    Toast.makeText(context, uninstall, Toast.LENGTH_SHORT).show();
                }
            }

        }

        /**
         * Index of the group with this folder id in sequenceList, or -1.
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
         * Forward moves insert after to and then remove the original, so it lands at to. Backward
         * moves insert at to, which shifts the original one place right. Example: [a,b,c,d] from 0
         * to 2 becomes [a,b,c,a,d] then [b,c,a,d]. The order is saved afterwards.
         */
        public void moveItem(int to, int from) {
            if (appList != null && from >= 0 && from < appList.size()) {
                GaltenorAppInfo info = appList.get(from);
                if (from < to) {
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
         * Rebinds everything, binds the given positions again and redraws view.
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

        /** Binds the cell at position again, when it is on screen. */
        void refreshPosition(int position) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child != null) {
                getView(position, child, OuterGridView.this);
            }
        }

        /** Redraws the given cell. */
        void updateView(View view) {
            if (view != null) {
                view.invalidate();
            }
        }

        /**
         * Group with this folder id, or null.
         */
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

        /**
         * Group count in mode 1, entry count otherwise.
         */
        @Override
        public int getCount() {
            if (displayMode == 1) {
                return sequenceList.size();
            }
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads sequenceList whatever the mode and returns that group's app list.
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
            return position;
        }

        /**
         * AppUninstaller gets this adapter and appList, and deletes info from them.
         */
        @Override
        public void uninstallApp(GaltenorAppInfo info) {
            AppUninstaller uninstaller = new AppUninstaller();
            uninstaller.initWithLists(context, this, appList, null);
            uninstaller.deleteApp(info);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View convertView = view;
            if (null != parent) {
                // The width is refreshed from the parent whenever a measured width exists or the
                // laid-out width changed.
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
            // Recorded for the position 0 shortcut above.
            lastPosition = position;
            lastView = convertView;
            lastRefreshTime = System.currentTimeMillis();
            switch (displayMode) {
                case 0: {
                    if (appList.size() <= position) {
                        return convertView;
                    }
                    String infoType = appList.get(position).getType();
                    final GaltenorAppInfo appInfo = appList.get(position);
                    final int appListSize = extraAppList.size();
                    final int appListSize2 = appList.size();
                    // The last app before the extras is always inflated fresh. Example: 12 entries
                    // with 2 extras make position 9 fresh.
                    if (appListSize2 >= appListSize && position == appListSize2 - appListSize - 1 && convertView != null) {
                        convertView = null;
                    }
                    // A recycled view is kept only when its holder fits: a PreviewCellHolder for
                    // an empty type, or a LinearCellHolder for a typed entry.
                    if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PreviewCellHolder) || !TextUtils.isEmpty(infoType)) {
                        if ((convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PreviewCellHolder) || !TextUtils.isEmpty(infoType)) {
                            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof LinearCellHolder)) {
                                LinearCellHolder linearHolder = null;
                                if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_blue")) {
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
                            if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_blue")) {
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
                            // Only real group uids index setList; built-in and -1 uids skip the
                            // set check.
                            boolean isAppSet = uid != -2147483647 && uid != -1 && uid != -2147483645 && uid != -2147483644 && uid != -2147483643 && uid != -2147483641;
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
                            // The superscript frame shows for the data move and cleaning entries.
                            if (uid == -2147483644 || uid == -2147483643) {
                                iconView.setVisibility(View.VISIBLE);
                                ViewStyleUtil.applyBackground(holder.badge, ResourceUtil.getDrawable(context, "br_icon_freedom_superscript"), "item_front");
                            } else {
                                iconView.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= 16) {
                                    iconView.setBackground(null);
                                }
                            }
                            // An entry not yet marked safe is marked safe when it is an extension
                            // app; this writes into the shared entry object.
                            boolean whiteApp = VersionManager.getInstance().isExtApp(context, gridItem.getAppPackageName(), gridItem.getUid());
                            final boolean isGameSafe = gridItem.getSafe();
                            if (!isGameSafe) {
                                gridItem.setSafe(whiteApp);
                            }
                            // The count uses text size 8 from 100 up and 10 below.
                            if (holder.countText != null) {
                                int count = gridItem.count;
                                if (count > 0) {
                                    holder.countText.setVisibility(View.VISIBLE);
                                    holder.countText.setText(count + "");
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
                                // The guard mark shows for safe apps, extension apps and the multi
                                // icon, in the style's colour.
                                if (!(isGameSafe || whiteApp || gridItem.getUid() == -2147483645)) {
                                    if (Build.VERSION.SDK_INT >= 16 && holder.icon != null) {
                                        holder.icon.setBackground(null);
                                    }
                                } else {
                                    if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_blue")) {
                                        drawId = R.drawable.guard_safe_blue;
                                    } else if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_purple")) {
                                        drawId = R.drawable.guard_safe_purple;
                                    }
                                    holder.icon.setBackgroundResource(drawId);
                                }

                                if (AppHelper.isWechatCheckEnabled(context) && "com.tencent.mm".equals(gridItem.getAppPackageName())
                                        && 0 == gridItem.getUid() && AppHelper.isWechatCheckPending(context)) {
                                    flagged = true;
                                }
                            }
                            persistentImageView.setApps(infos, 0, type);
                            persistentNameView.setText(appInfo.getAppName());
                        } else {
                            final LinearCellHolder linearHolder = (LinearCellHolder) convertView.getTag();
                            persistentLayout = linearHolder.root;
                            persistentNameView = linearHolder.title;
                            FrameLayout flayout = linearHolder.iconFrame;

                            // Typed entries: "5" shows the data move title and icon, "2" inflates
                            // a recommendation cell, and the activity types show their name, icon
                            // URL and new-point state.
                            switch (infoType) {
                                case "5":
                                    linearHolder.title.setText(R.string.data_move_title);
                                    int resourceId = ResourceUtil.getDrawableId(context, "data_move_icon_02");
                                    linearHolder.iconView.setImageResource(resourceId);
                                    linearHolder.badge.setVisibility(View.VISIBLE);
                                    ViewStyleUtil.applyBackground(linearHolder.badge, ResourceUtil.getDrawable(context, "br_icon_freedom_superscript"), "item_front");
                                    break;
                                // Recommendation cells are inflated fresh on every bind and
                                // replace convertView.
                                case "2":
                                    if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_blue")) {
                                        convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_recomm_outer_blue, null);
                                    } else {
                                        convertView = LayoutInflater.from(context).inflate(R.layout.icon_category_type_recomm_outer_purple, null);
                                    }
                                    AppItemHolder recommHolder = new AppItemHolder();
                                    recommHolder.container = (RelativeLayout) convertView.findViewById(R.id.root_relative);
                                    convertView.setLayoutParams(getParams());
                                    String iconResName = ResourceUtil.getStyleSuffix();
                                    if (!TextUtils.isEmpty(iconResName)) {
                                        View rootView = convertView.findViewById(R.id.bg_app);
                                        if (rootView != null) {
                                            rootView.setVisibility(View.GONE);
                                        }
                                    }
                                    recommHolder.backgroundView = (ImageView) convertView.findViewById(R.id.item_front);
                                    int iconId = ResourceUtil.getDrawableId(context, "icon_front");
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
                                    if (imageUrl != null && imageUrl.toLowerCase().startsWith("http")) {
                                        ImageLoaderUtil.displayImage(context, imageUrl, linearHolder.iconView, null, 0, 0, 0);
                                    }

                                    int drawId = R.drawable.point_new_red;
                                    linearHolder.arrow.setBackgroundResource(drawId);

                                    linearHolder.badge.setVisibility(View.VISIBLE);
                                    ViewStyleUtil.applyBackground(linearHolder.badge, ResourceUtil.getDrawable(context, "br_icon_activity_foot"), "item_front");
                                    // The red point hides once the entry has been seen; type "10"
                                    // shows it only for VIP instead.
                                    if (isActivityNamed(appInfo.getGameId())) {
                                        linearHolder.arrow.setVisibility(View.GONE);
                                    } else {
                                        linearHolder.arrow.setVisibility(View.VISIBLE);
                                    }

                                    if ("10".equals(infoType)) {
                                        if (VipManager.isVip(context)) {
                                            linearHolder.arrow.setVisibility(View.VISIBLE);
                                        } else {
                                            linearHolder.arrow.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                            }
                        }
                        persistentLayout.setLongClickable(false);
                        persistentLayout.setOnClickListener(new AppEntryClickHandler(GridAdapter.this, uid, infoType, position, appInfo));

                        LogUtil.d("OuterGridView", "getView: infoType = " + infoType + ", " + appInfo.canLongClickRemove() + ", " + appInfo.getUid() + ", " + appInfo.getAppName());
                        View.OnLongClickListener lisiner = null;
                        // Entries without a type, or not removable, get the popup menu on long
                        // press. A negative uid leaves the switch here, so no long-click listener
                        // is set for it.
                        if (infoType == null || !appInfo.canLongClickRemove()) {
                            if (uid < 0) {
                                break;
                            }
                            final View targetView = persistentLayout;
                            // The menu is offered only when popupState is not -2147483640, the
                            // same state in which ACTION_DOWN schedules a drag.
                            if (AppFlags.popupState != -2147483640) {
                                lisiner = new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        LogUtil.d("OuterGridView", "onLongClick: " + AppFlags.popupState);
                                        if (AppFlags.popupState == -2147483640) {
                                            targetView.setOnLongClickListener(null);
                                            return false;
                                        }
                                        clickListener.showMenu(context, v, position, appInfo, adapter);
                                        return false;
                                    }
                                };
                            }
                        } else {
                            // Removable entries confirm deletion. The left button removes the
                            // entry from both lists and from MainFragment's activity icons.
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
                    // The last group is always inflated fresh.
                    if (position == sequenceList.size() - 1 && convertView != null) {
                        convertView = null;
                    }
                    if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PreviewHolder) {
                        convertView.clearAnimation();
                    } else if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PreviewHolder)) {
                        if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_blue")) {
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
                        final int groupId = entry.getFolderId();
                        final int status = entry.getStatus();
                        final List<GaltenorAppInfo> infos = appArray.get(groupId, new ArrayList<GaltenorAppInfo>());

                        if (Build.VERSION.SDK_INT >= 16 && holder.badge != null) {
                            holder.badge.setBackground(null);
                        }
                        // The guard mark follows whether the group's first app is an extension
                        // app.
                        if (infos != null && infos.size() > 0 && infos.get(0) != null) {
                            GaltenorAppInfo appInfo = infos.get(0);
                            boolean isGameSafe = VersionManager.getInstance().isExtApp(context, appInfo.getAppPackageName(), appInfo.getUid());
                            int backgroudId = 0;
                            if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_blue")) {
                                backgroudId = R.drawable.guard_safe_blue;
                            } else if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_purple")) {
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
                        // Group status 2 shows as 2, 1 as 3, and anything else as 0.
                        int providerStatus = status == 2 ? 2
                                : status == 1 ? 3 : 0;
                        LogUtil.d("OuterGridView", "getView: status = " + status + ", updateStatus = " + providerStatus + ", outerStatus = " + outerStatus);
                        preview.setApps(infos, providerStatus);
                        container.setLongClickable(false);
                        container.setOnClickListener(new MinifyAdapterBase() {
                            @Override
                            public void onSingleClick(View v, boolean isLongClick) {
                                if (isLongClick) {
                                    return;
                                }
                                // While waiting for a tap (outerStatus 1), an available group with
                                // a dragged app and a listener takes the app. Otherwise a toast
                                // says it is already there or that the extension is overdue. In
                                // status 3 taps only show a toast.
                                if (outerStatus == 1) {
                                    int curStatus = entry.getStatus();
                                    if (curStatus == 1 && dragAppInfo != null && appAddListener != null) {
                                        GaltenorAppInfo appInfo = dragAppInfo;
                                        entry.setStatus(3);
                                        outerStatus = 3;
                                        appInfo.setUid(groupId);
                                        // An empty space gives the group the app's name.
                                        ArrayList<GaltenorAppInfo> rawData = InitialData.getInstance(context).getAppList(-1, groupId);
                                        if (rawData == null || rawData.size() == 0) {
                                            entry.setName(appInfo.getAppName());
                                        }

                                        infos.add(appInfo);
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

                                        // The remaining groups reset, and the changed positions
                                        // are bound again.
                                        List<Integer> list = removePreview(groupId);
                                        notifyChanged(list, v);
                                        appAddListener.onAppAdded(appInfo);
                                    } else {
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
            // Remembers which view this position returned, for the reuse rule at the top.
            viewCache.put(position, convertView);
            return convertView;
        }

        @Override
        public void notifyData() {
            LogUtil.d("OuterGridView", "notifyData: ");
            notifyDataSetChanged();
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
    public static boolean dialogShown;
    CustomPopupWindow popupWindow;
    public boolean outerFlag = false;
    private boolean animationPending = false;
}
