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
import com.galtenor.kxqp.ui.minify.listener.GridItemListener;
import com.galtenor.kxqp.ui.minify.listener.GridStateListener;
import com.galtenor.kxqp.ui.minify.model.PreviewEntry;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.FileNameProvider;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 应用在桌面的真实布局（外层）的Gridview
 */
public class OuterGridView extends MoveGradleView
		implements GridItemListener, InnerCellView.CellCallback,
		MinifyRoofController.RoofCallback {

    private interface ViewCallback {
        public void onClick2(View v);
    }

    private class AppItemHolder {
        ImageView icon;//Cell图标
        RelativeLayout container;
        ImageView badge;
        ImageView addButton;
        ImageView backgroundView;
        TextView label;//Cell名称
        ImageView cornerView;
        ImageView actionIcon;
    }

    private class LinearCellHolder {
        LinearLayout root;
        FrameLayout iconFrame;
        ImageView iconView;
        ImageView arrow;
        TextView title;
        ImageView badge;
    }

    private class PreviewCellHolder {
        RelativeLayout rootLayout;
        FrameLayout previewFrame;
        PreviewImageView preview;
        TextView nameText;
        ImageView background;
        ImageView icon;
        ImageView badge;
        TextView countText;
    }

    private class PreviewHolder {
        RelativeLayout container;
        PreviewImageView preview;
        TextView title;
        ImageView icon;
        ImageView badge;
    }

	public static boolean dataLoaded;
	public static boolean pendingGetRecommend;
	public static GaltenorAppInfo pendingAppInfo;
	private static boolean hasLoadedRecommend;
    public static List<GameInfo> recommendList = new ArrayList<>();
	private InnerCellView innerCell;
	private GridStateListener gridStateListener;
	private GaltenorAppInfo dragAppInfo;
	private LastUseController installDialog;
	private AppShortcutGridAdapter shortcutAdapter;
	private DownloadProgressHelper dataHelper;
	private View hostView;
	private View bottomView;
	private int dragStartPosition;
	private int dialogFlag;
	private int dragPosition;
	private int dragLastPosition;
	private ImageView dragIcon;
	private WindowManager.LayoutParams dragLayoutParams;
	private Bitmap dragBitmap;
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
	int outerStatus;
	private Dialog dialog;
	private Dialog confirmDialog;
	private boolean autoInsert;
	private boolean dropPending;
	private int lastx;
	private int startPosition;
	/***按下时mdragView的x,y坐标*/
	private int dragX;
	private int dragY;
	private int lastTouchX;
	private int cellState;
	private int moveRawX;
	private int moveRawY;
	private Dialog deleteDialog;
	public boolean dialogShowing;
	public MainFragment fragment;
	private ConfigStore appLauncher;
	private PowerManager.WakeLock wakeLock = null;
    public boolean installingLastUse = false;
	public boolean hasChanged = false;
	private boolean dragging = false;
	private Map<Integer, View> viewCache = new HashMap<>();
	private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray<>();
	private ArrayList<PreviewEntry> sequenceList = new ArrayList<>();
	private ArrayList<Set> setList = new ArrayList<>();
	private String actionPrefix = null;
	private int gridMargin = 0;
	private int scrollDistance = 0;
	private int screenHeight = 0;
	private int fallbackWidth = 0;
	private boolean showAddIcon = true;
	private int columnCount = 3;
	private int touchSlop = 0;
    private int dragDistance = 0;
    private float dividerStrokeWidth = 5;
	private boolean isDragging = false;
	private GridView gridView = null;
	private ArrayList<GaltenorAppInfo> pendingAppList = new ArrayList<>();

	/**
	 * Runs on the main looper, so every case below may touch views directly.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, so a Runnable posted to this handler executes before
			// the switch below sees its message.
			super.dispatchMessage(msg);
            LogUtil.log("OuterGridView", "dispatchMessage: what=" + msg.what);
			switch (msg.what){
				case 0:{
					// launch the app, retrying later while its path is locked
					final GaltenorAppInfo appInfo = (GaltenorAppInfo) msg.obj;
					// Posted Runnables arrive with what 0 and a null obj, so this null check keeps
					// them from being treated as launches.
					if (appInfo != null) {
						if(AppHelper.isInstalling(appInfo.getPath()) ){
							// Dropping any queued launch first keeps at most one retry pending, so
							// repeated locked checks never stack up several launches of the same
							// app.
							messageHandler.removeMessages(0);
							Message msgLanuch = messageHandler.obtainMessage(0);
							msgLanuch.obj = appInfo;
							messageHandler.sendMessageDelayed(msgLanuch, 2500);
							// This break leaves the whole switch; the app is checked again every
							// 2500 ms until its path is no longer locked.
							break;
						} else {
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
				case 6:{
					// result of installing the last used app
					if (installDialog != null) {
						installDialog.reset();
						int arg1 = 0;
						int arg2 = 0;
						String pkg = "";
						Bundle bd = msg.getData();
						// Without a data bundle arg1 stays 0, and the install is handled as a
						// success with an empty package name.
						if (bd != null) {
							arg1 = bd.getInt("arg1");
							arg2 = bd.getInt("arg2");
							pkg = bd.getString("pkg");
						}
						LogUtil.log("OuterGridView", "dispatchMessage: ret = " + arg1 + ", " + arg2 + ", " + pkg);
						// arg1 0 marks success (state 1) and any other value marks failure (state
						// -1); arg2 1 also asks for the recommendation list to be refreshed.
						if (arg1 == 0) {
							installDialog.setState(1);
							// WeChat is auto-started 200 ms later only when that setting is on and
							// the user is not a cached VIP.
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
                case 12:
                    updateIndexRange(msg.arg1, msg.arg2);
                    break;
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
	private boolean showDataMove = false;
	private boolean showPrivacySpace = false;
	private boolean showMultiIcon = false;
	private boolean showRecommend = false;
	private boolean addIconShow = false;
	public int displayMode = 0;
	java.util.List<GaltenorAppInfo> appList = new ArrayList<GaltenorAppInfo>();
	private ArrayList<GaltenorAppInfo> extraAppList = new ArrayList<>();
	private Map<String, String> keyValueStore = new HashMap<>();
	HashMap<Integer, AbsListView.LayoutParams> childLayoutParams = new HashMap<>();
	private long longPressDelay = 800;
	private boolean dragInProgress = false;
	private View dragChild = null;
	private GaltenorAppInfo selectedAppInfo = null;
	private boolean dropReady = false;
	private int dragDirection = 0;
	private boolean dragEnded = false;
    private float dragThresholdDp = 2;
    private float longPressThresholdDp = 8;
    private float scrollSpeedDp = 2;

	private Runnable dragStarter = new Runnable() {
		@Override
		@SuppressLint("MissingPermission")
		public void run() {
			// In display mode 1 a long press only shows a toast and no drag starts.
			if (displayMode == 1) {
				BadgeHelper.showPresetToast(context, 1);
				return;
			}
			dragEnded = false;
			// All three positions start at the pressed cell, so later moves are measured from
			// where the drag began.
			dialogFlag = dragStartPosition;
			dragLastPosition = dialogFlag;
			dragPosition = dialogFlag;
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
                // While the activity guard reports locked, a long press on these icons does
                // nothing.
                if (!ActivityGuard.isLocked(context)) {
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
                    final Dialog dialog = DialogUtil.createDialog(context, hint, false,
                            positiveTips, negativeTips, new DialogUtil.DialogClickListener() {
                                @Override
                                public void onClickLeft(Dialog dialog) {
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
                                    // The item leaves both lists so the grid and the extra list
                                    // stay in step before the adapter redraws.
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
                        // Touching outside cannot dismiss it; only the two buttons close it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
				return;
			}
			// Only past this point does a real drag begin; the source cell stays at 30% opacity as
			// a placeholder while the floating copy follows the finger.
			vibrator.vibrate(50);
			if (dragChild != null && dragBitmap != null) {
				dragChild.setVisibility(View.VISIBLE);
				dragChild.setAlpha(0.3f);
				showDragIcon(dragBitmap, dragX, dragY);
				// An item with uid -1 is shown as dragged but is not kept as the selected app.
				if (selectedAppInfo.getUid() == -1) {
					selectedAppInfo = null;
				}
			}

			dragInProgress = true;
			// Stops the parent scroll view from taking over the move events once the drag has
			// started.
			gridView.requestDisallowInterceptTouchEvent(true);
		}
	};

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
				// Cells keep being reordered under the finger while the view scrolls, until a drop
				// is ready.
				if (!dropReady) {
					animateReorder(lastTouchX, cellState);
				}
			}
		}
	};

    private final String wxAidPackage;
    private final String wxMainActivityName;
	Context context;
	private Paint strokePaint;
    private Paint dividerPaint;
	private int columnCount2;
	private int scrollStep;
	private SharedPreferences prefs;
	private GridAdapter adapter;
	CustomPopupWindow clickListener;
    private Vibrator vibrator;
	private WindowManager windowManager;
    private int navigationBarHeight;
	private MainScrollView mainScrollView;
	private int scrollBottomBound;
	private int scrollTopBound;

    public OuterGridView(Context context) {
        this(context, null);
    }

    public OuterGridView(final Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

	public OuterGridView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		wxAidPackage = "com.excean.wxaid";
		wxMainActivityName = "com.galtenor.kxqp.wechat.main.WXMainActivity";
        LogUtil.log("OuterGridView", "OuterGridView: init start");

        this.context = context;
		this.gridView = this;
		actionPrefix = context.getPackageName();
		// These fields are converted from dp to px in place, so after the constructor they hold
		// pixels, e.g. 2 dp becomes 6 px at density 3.
		dragThresholdDp = DensityUtil.dpToPx(context, dragThresholdDp);
		scrollSpeedDp = DensityUtil.dpToPx(context, scrollSpeedDp);
		longPressThresholdDp = DensityUtil.dpToPx(context, longPressThresholdDp);
		strokePaint = new Paint();
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		columnCount2 = columnCount;
        setNumColumns(columnCount);

        // Children never take focus, so the grid itself keeps it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // The system touch slop is capped at 6 px, e.g. a slop of 24 px becomes 6, so a drag
        // registers after a very small move.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() > 6?
                6:ViewConfiguration.get(context).getScaledTouchSlop();
		// Each auto-scroll step is 5 dp, e.g. 15 px at density 3.
		scrollStep = DensityUtil.dpToPx(context, 5);

        prefs = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        adapter = new GridAdapter();
        clickListener = new CustomPopupWindow();
		setAdapter(adapter);
		vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
		windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
		try {
			 navigationBarHeight = DensityUtil.getNavigationBarHeight(context);
			 // The screen size is parsed as "width,height"; on any failure the sizes stay 0 and
			 // only a log is written.
			 screenHeight = Integer.parseInt
				(DensityUtil.getScreenSize(context).split(",")[1]);
			 fallbackWidth = Integer.parseInt
				(DensityUtil.getScreenSize(context).split(",")[0]);
		} catch (Exception e) {
			e.printStackTrace();
			logMessage("e"+e);
		}
		// Touches are not split across children, so every pointer goes to the same target as the
		// first one.
		setMotionEventSplittingEnabled(false);
        // The cast needs an Activity context whenever this id is set. The bounds mark the top and
        // bottom quarters of the screen, e.g. height 1920 gives 480 and 1440; with screenHeight 0
        // both are 0.
        if (AppResources.IdRes.main_scroller > 0) {
			mainScrollView = ((MainScrollView)((Activity)context).findViewById(AppResources.IdRes.main_scroller));
			scrollBottomBound = screenHeight * 3 / 4;
			scrollTopBound = screenHeight / 4;
		}
		// init runs once, when the constructing thread's queue first goes idle; returning false
		// removes this handler.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				init(context);
				return false;
			}
		});
        LogUtil.log("OuterGridView", "OuterGridView: init end");
    }

	/**
	 * 按渠道打开应用市场的详情页，找不到对应市场时交给任意可处理的市场
	 */
	private boolean launchAppMarket() {
        // Each channel code maps to the stores to try first; an unknown code leaves the list
        // empty.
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
        Uri uri = Uri.parse("market://details?id=" + "com.excean.wxaid");
        Intent intent;
        List<ResolveInfo> infos;
        // Channel stores are tried in list order, and the first one with an activity that handles
        // the details link is opened.
        for (int i = 0; i < packageNames.size(); i++) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(packageNames.get(i));
            // NEW_TASK lets the launch work even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            infos = packageManager.queryIntentActivities(intent, 0);
            if (infos != null && infos.size() > 0) {
                context.startActivity(intent);
                return true;
            }
        }
        // Reached when no channel store matched or the list was empty; any market app that handles
        // the link is used, otherwise false is returned.
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        infos = packageManager.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
