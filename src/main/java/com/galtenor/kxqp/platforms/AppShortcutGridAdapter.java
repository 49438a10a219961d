package com.galtenor.kxqp.platforms;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AdInfo;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.avds.AbstractHybridAvd;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.avds.WebCallback;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.IconAnimation;
import com.galtenor.kxqp.ui.banner.SplashAdManager;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.StartCheckUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.DeleteStateHost;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.ui.multiple.MultiAppManager;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.FileNameProvider;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ToastUtil;
import java.io.File;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.appmanager.util.ApkInstallChecker;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.VmSupport;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.DownloadHelper;
import com.galtenor.kxqp.PtLoader;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.ReportUtil;
import com.galtenor.kxqp.RequestManager;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.appmanager.util.ApkUpdateUtils;
import com.galtenor.appmanager.util.AppStateChecker;
import com.galtenor.appmanager.util.ArchUtil;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.kxqp.yingyongbao.ui.imp.RankingListFragment;
import java.util.Iterator;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.bumptech.glide.Glide;
import com.galtenor.kxqp.res.AppResources.DrawableRes;
import com.galtenor.kxqp.res.AppResources.StringRes;
import com.galtenor.kxqp.reward.IconRewardAdImpl;
import com.galtenor.kxqp.stream.JrttContentActivity;
import com.galtenor.kxqp.stream.StreamAdFragment;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ActivityUtil;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AnimationUtils;
import com.galtenor.kxqp.AppStateHelper;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.BundleStringListener;
import com.galtenor.kxqp.ui.DataMoveActivity;
import com.galtenor.kxqp.ui.PrivActivity;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.StartOrAddAppCheckUtil;
import android.os.MessageQueue;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.GridView;
import com.galtenor.kxqp.ui.BadgeHelper;
import com.galtenor.kxqp.ui.minify.callback.ActionListener;
import com.galtenor.appmanager.util.AppCacheCleaner;
import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.appmanager.util.BannerDataInit;
import android.app.NotificationManager;
import android.widget.Toast;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.ui.multiple.MultipleSelectHelper;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.LauncherNotificationHelper;
import com.galtenor.appmanager.util.PermissionChecker;
import com.galtenor.appmanager.util.UpdateInfo;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import com.galtenor.kxqp.repository.AppIconCache;
import com.galtenor.appmanager.util.AppInstallUtil;
import com.galtenor.appmanager.util.AppLaunchChecker;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.InnerApkUpdateUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.concurrent.TimeUnit;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.ui.SpeedModeUtil;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.appmanager.util.MultiDialogHandler;
import android.os.Environment;
import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import android.content.IntentFilter;
import android.content.res.Configuration;
import com.galtenor.appmanager.util.InstallPrepHelper;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.ui.banner.SplashAdManager.OpenAppCallback;
import com.galtenor.kxqp.ui.banner.SplashAdManager.SplashViews;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.kxqp.ui.shrink.CouponDialog;
import com.galtenor.kxqp.ui.shrink.ShrinkFolderDialogUtil;
import com.galtenor.appmanager.util.RewardAdUtil;

/**
 * Grid adapter for the app shortcut icons. Besides the adapter state it drives launch feedback
 * through mHandler, opens web, award and store pages, and leaves delete mode when the
 * ".action.dele" broadcast arrives.
 */
/**
 * Grid adapter for the shortcut screen. Each holder class caches the views of one item layout.
 */
/**
 * Grid adapter for shortcut icons. activityIconList holds the activity icons, and mCpViewMap maps
 * a game id to the progress view shown while that game downloads.
 */
/**
 * Grid adapter that binds the special tiles of the app list: add, data move, one more, recommended
 * and secret space. Each tile gets its own holder type and click handlers.
 */
/**
 * This is the grid adapter for platform shortcuts. It routes clicks on recommended slots, app
 * icons and previews to add, delete, update-check, install or launch flows.
 */
/**
 * 首页分区游戏列表数据适配器
 *
 */
/**
 * app 列表 shortcut adater
 */
/**
 * 应用入口view的adapter
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

    protected Context mContext;

    private static final String TAG = "AppShortcutGridAdapter";

	//判断是否跳转过要支持的软件
    public static boolean mHasClickSafe;

    public static final boolean ENABLE_DEFAULT_SHOW_APPS = false;

    private static final int RECOMM_TYPR = 1;

    public static final int USE_TYPR = 0;

    public static final int SHORTCUT_OP_ADD = 1;

    public static final int SHORTCUT_OP_REMOVE = 2;

    public static final int SHORTCUT_OP_UPDATE = 3;

    public static final String DELE_ACTION = ".action.dele";

    private static final int ERROR_NO_SPACE = 0;

    private static final int ERROR_NETWORK_UNAVAILABLE = 1;

    /**
     * These cell type numbers, together with USE_TYPR 0 and RECOMM_TYPR 1, must stay distinct from
     * one another. The values 7 and 12 are not taken here.
     */
    private static final int ADD_TYPR = 4;

    private static final int SHARE_TYPR = 5;

    private static final int TYPE_SECRET = 6;

    private static final int TYPE_ACTIVITY_ICON = 8;

    public static final int TYPE_DATA_MOVE = 9;

    private static final int TYPE_MULTI = 10;

    public static final int TYPE_WECHAT_CLEAN = 11;

    public static final int TYPE_SHRINK_FOLDER = 13;

    private static final int ANIM_CALLBACK = 3;

    private static final int LAST_USE_ANIM = 4;

    private static final int DIALOG_TYPE_DOWNLOAD_CONFIRM = 1;

    private static final int REMOVE_ALL_VIEW = 2;

    private static final int REMOVE_OFFLINE_VIEW = 22;

    /**
     * MSG_ARG_HAS_AD and MSG_ARG_NO_AD reuse values found elsewhere in this class: 1 is also
     * MSG_CANCEL_UPLOAD_DIALOG, and 2 is also REMOVE_ALL_VIEW. A value alone cannot tell which
     * group it belongs to, so keep argument codes and message codes in separate fields.
     */
    private static final int MSG_ARG_HAS_AD = 1;

    private static final int MSG_ARG_NO_AD = 2;

    private static final int MSG_FINISH = 0;

    private static final int MSG_CANCEL_UPLOAD_DIALOG = 1;

    private static final int MSG_START_LAST_APP = 5;

    public static final int MSG_STOP_LAUNCHING_ANIM = 6;

    private static final int MSG_DELAY_START = 7;

    private static final int MSG_DELAY_ADD = 8;

    private static final int MSG_DELAY_START_ANIMATION = 9;

    private static final int MSG_SHOW_IMPORT_DIALOG = 10;

    private static final int MSG_UPLOAD_STATISTICS = 11;

    private static final int MSG_DELAY_TO_CANCEL_AD_AND_START_APP = 12;

    private static final int MSG_SHOW_DIALOG_PLUGIN_NEEDED = 13;

    private static final int MSG_PRE_START_OVER = 14;

    private static final int MSG_PRE_START = 15;

    private static final int MSG_DISMISS_AD = 16;

    private static final int MSG_DISMISS_AD_AND_LAUNCH_ANIM = 17;

    private static final int MSG_DOWNLOAD_OVER = 18;

    private static final int MSG_OFFLINE_AD_INSTALL = 20;

    private static final int MSG_STOP_OFFLINE_ANIM = 66;

    /**
     * Popup action codes run from 0 to 7 with no gaps.
     */
    private static final int POP_TYPE_ADD_SHORTCUT = 0;

    private static final int POP_TYPE_DEL_APK = 1;

    private static final int POP_TYPE_INSTALL = 2;

    private static final int POP_TYPE_UNINSTALL = 3;

    private static final int POP_TYPE_SHARE = 4;

    private static final int POP_TYPE_DEL_ICON = 5;

    private static final int POP_TYPE_CANCEL = 6;

    private static final int POP_TYPE_HANDLE = 7;

    /**
     * NUM_COLUMNS is static and mutable and starts at 3. A change made through one adapter is seen
     * by all of them.
     */
    /**
     * Static, so changing it affects cell size in every adapter.
     */
    public static int NUM_COLUMNS = 3;

    public static PopupWindow mPopupWindow = null;

    public static int mInApk = -1;

    /**
     * Static flag set by any add-tile tap, including taps the 300 ms throttle drops.
     */
    /**
     * This is static, so it is shared by every adapter instance. It is set true by any
     * recommended-slot or app-icon click that passes the first guard.
     */
    public static boolean isClicked = false;

    private static String[] mDefaultShowPkg = null;

    private static String[] mDefaultShowAppName = null;

    public static String sInstallPackageName;

    /**
     * This set is static, so every adapter instance shares one copy and it lasts as long as the
     * class. It holds strings only, with no values, and adding a string that is already present
     * changes nothing.
     */
	private static final HashSet<String> mDownImagMap = new HashSet<String>();

	/**
	 * Remembers which app to add once the helper finishes installing. Static like mHasClickSafe.
	 */
    public static GaltenorAppInfo mSafeMMGaltenorAppInfo;

    /**
     * Static, so every adapter instance reads and shares the same recommended list.
     */
    /**
     * This is static and indexed by grid position when a recommended slot is clicked. Removing an
     * entry shifts the later slots down by one.
     */
    /**
     * Static, so every instance of this adapter sees the same list.
     */
    public static List<GameInfo> recommNum;

    /**
     * mAdding is static, so one flag is shared by every adapter instance rather than kept per
     * adapter.
     */
    //正在添加应用
    private static boolean mAdding = false;

    /**
     * This is shared by every instance. Setting it forces the next shrink-folder bind to rescan
     * all uids and overwrite the stored list.
     */
    public static boolean needShrinkRefresh = false;

    /**
     * These type codes are Strings, so matching them needs equals, not ==. TYPE_ZHI "8" has no
     * link to the int TYPE_ACTIVITY_ICON 8, even though the digits look the same.
     */
    public static final String TYPE_ACTIVITY_ACTIVITY = "0";

    public static final String TYPE_ACTIVITY_NOTIFICATION = "1";

    public static final String TYPE_ACTIVITY_RECOMMEND = "2";

    public static final String TYPE_ACTIVITY_NEW_YEAR = "3";

    public static final String TYPE_ACTIVITY_WA = "4";

    public static final String TYPE_DATA_MOVE_NEW = "5";

    public static final String TYPE_DATA_YINGYONGBAO = "6";

    public static final String TYPE_READ_ENCOURAGE = "7";

    public static final String TYPE_ZHI = "8";

    public static final String TYPE_TAOBAO = "9";

    public static final String TYPE_AD_AWARD = "10";

    public static final String TYPE_DATA_ALI = "11";

    public static final String TYPE_GAME_GDT = "12";

    public static final String TYPE_GAME_BD = "13";

    public static final String TYPE_AD_PLAT = "14";

    public static final String TYPE_AD_OFFLINE = "15";

    public static final String TYPE_HOT_NEWS = "16";

    public static final String TYPE_REWARD = "17";

    public static final String TYPE_KS = "18";

    public static final int AD_TYPE_H5 = 1;

    public static final int AD_TYPE_DOWNLOAD = 2;

    /**
     * Entries follow the numeric order of the TYPE_ strings, so ACTIVITY_ICONS[i] holds the string
     * for i: ACTIVITY_ICONS[15] is TYPE_AD_OFFLINE, "15". Add a new type at the end with the next
     * number so index and value stay equal.
     */
    public static final String[] ACTIVITY_ICONS = new String[]{
            TYPE_ACTIVITY_ACTIVITY,
            TYPE_ACTIVITY_NOTIFICATION,
            TYPE_ACTIVITY_RECOMMEND,
            TYPE_ACTIVITY_NEW_YEAR,
            TYPE_ACTIVITY_WA,
            TYPE_DATA_MOVE_NEW,
            TYPE_DATA_YINGYONGBAO,
            TYPE_READ_ENCOURAGE,
            TYPE_ZHI,
            TYPE_TAOBAO,
            TYPE_AD_AWARD,
            TYPE_DATA_ALI,
            TYPE_GAME_GDT,
            TYPE_GAME_BD,
            TYPE_AD_PLAT,
            TYPE_AD_OFFLINE,
            TYPE_HOT_NEWS,
            TYPE_REWARD,
            TYPE_KS
    };

    private ActionCallback mRecomViewClickCallback;

    /**
     * Whoever holds this receiver must register and unregister it. It only reacts to the action
     * prefixed with the host package name, so a same-named action from another package is ignored.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((mContext.getPackageName() + ".action.dele").equals(intent.getAction())) {
                // The flag is cleared and the host told before notifyDataSetChanged, so the redraw
                // already shows the icons without delete marks.
                isDeleState = false;
                if (mContext instanceof DeleteStateHost) {
                    ((DeleteStateHost)mContext).setDeleteMode(false);
                }
                notifyDataSetChanged();
            }
        }
    };

    /** Holds the views of one grid cell. */
    class ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView title;
        RelativeLayout itemLayout;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        ImageView newFlag;
        CircleProgressView progress;
        TextView name;
        ImageView lockIcon;
        GifView loadingGif;
        int position;

        private ViewHolder() {}
        RelativeLayout root;
        FrameLayout iconContainer;
        ImageView cornerIcon;
        ImageView deleteView;
        TextView label;
        ImageView moreIcon;
    }

    public interface ActionCallback {
        void onAction();
    }

    public static final int LIST_TYPE_DOWNLOADED = 0;

    public static final int LIST_TYPE_RECOMMENDED = 1;

    /**
     * The list type starts as downloaded. LIST_TYPE_DOWNLOADED and LIST_TYPE_RECOMMENDED carry the
     * same values, 0 and 1, as USE_TYPR and RECOMM_TYPR.
     */
    private int mListType = 0;

    private List<AdInfo> adInfos;

    private SplashAdManager adManagerOfApp;

    private AvdsFactory adsFactory;

    private AbstractHybridAvd hybridAd;

    /**
     * 图标动画
     */
    private IconAnimation iconAnimation;                                                                 //安装动画

    private CustomPopupWindow mCustomPopupWindow;

	private DataChangeListener mDataListener;

    /*数据迁移上一次点击的时间*/
    private long mDataMoveLastClickTime;

    private DownProgressDialogUtil mDownProgressDialogUtil;

    private Dialog mImportDialog;

    /**
     * 上次使用的图标视图
     */
    private View mLastUserView;

    private Dialog mNoticeDialog;

    /*再开一个上一次点击的时间*/
    private long mOneMoreLastClickTime;

    private String mPkgName;

    private HandlerThread mPreStartThread;

    private Runnable mRemoveAniRunnable;

    public String mStartPath;

    private Handler mThreadHandler;

    public String mUninstallPackageName;

    private long onAdLoadedTime;

    private String packageName;

    private boolean preStartOver;

    private SharedPreferences spLock;

    private SharedPreferences spOffLineAd;

    private SharedPreferences spOffLineAdCc;

    private SharedPreferences spSetDele;

    public SplashAdCallback splshCallback;

    private ConfigStore statistics;

    private long updateTime;

    //WakeLock
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * DEBUG, OFFLINECLICKCC_FILE_NAME, WA_PAK and WA_CLASS are finals set by their initializers,
     * and they cannot change afterwards.
     */
    public final boolean DEBUG = false;

    private final String OFFLINECLICKCC_FILE_NAME = "OFFLINECLICKCC_FILE_NAME";

    public boolean isloadShardJar = false;

    public boolean mInstallingLastUseItem = false;

    /**
     * Selects the position tag on every report. Most reports are sent only for 2 or 3.
     */
    public int splashPostion = 2;

    private Map<String, String> mAppNameMap = Collections.synchronizedMap(new HashMap<String, String>());

    private List mAppList = new ArrayList<>();

    public List<GaltenorAppInfo> waitAppList = new ArrayList<>();

    private Map<String, GameInfo> mGameDetailMap = new HashMap<>();

    private boolean isShowDelete = false;

    private int dr_size = 38;

    /**
     * Native list ads keyed by game id, used for type "14" items.
     */
    private Map<String, NativeListAvd> nativeListAdMap = new HashMap<>();

    private List<GaltenorAppInfo> activityIconList = new ArrayList<>();

    public boolean isVIP = false;

    public Map<String, CircleProgressView> mCpViewMap = new HashMap<>();

    public boolean needAddPriv = false;

    public boolean needMultiIcon = false;

    public boolean needRecomm = true;

    public boolean needAddPlus = false;

    public boolean needAddShare = false;

    public boolean needActivityIcon = false;

    public boolean isPrivate = false;

    public boolean needBdAd = false;

    /**
     * 是否为删除状态
     */
    public boolean isDeleState = false;

    public boolean needDataMove = false;

    public boolean needWechatClean = false;

    public boolean needShrinkFolder = false;

    private ArrayList<GaltenorAppInfo> oneMoreList = new ArrayList<>();

    /**
     * Start of the 800 ms caching window in getView. 0 turns the window off.
     */
    private long mCreatedTime = 0;

    private WebCallback webCallback = new WebCallback() {
        @Override
        public void onClose(Avds_TongjiData avds_tongjiData) {
            LogUtil.d("AppShortcutGridAdapter", "onClose: ");
        }

        @Override
        public void onError(Avds_TongjiData avds_tongjiData, int i, String s) {
            LogUtil.d("AppShortcutGridAdapter", "onError: errorCode:" + i + " errorMsg:" + s);
        }

        @Override
        public void onLoadFinished(Avds_TongjiData avds_tongjiData) {
            LogUtil.d("AppShortcutGridAdapter", "onLoadFinished: ");
        }

        @Override
        public void onPageShow(Avds_TongjiData avds_tongjiData) {
            LogUtil.d("AppShortcutGridAdapter", "onPageShow: ");
        }
    };

    /**
     * State for the position 0 shortcut in getView.
     */
    int lastPosition = -1;

    View lastParamView = null;

    long lastParamTime = -1;

    private int viewHeght = -1;

    /**
     * Kept in step with mCacheTypeList. Both are indexed by adapter position.
     */
    private List<View> mCacheViewList = new ArrayList<>();

    private List<Integer> mCacheTypeList = new ArrayList<>();

    private boolean mDestroyed = false;

    /**
     * Bound to the main looper, so every case below runs on the UI thread whichever thread sent
     * the message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    if (iconAnimation != null) {
                        iconAnimation.stopSpeedAnimation();
                        int ret = 0;
                        int launchTpe = 0;
                        String pkgName = "";
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            // With no bundle, ret stays 0, so the launch is shown as a success
                            // with an empty package name.
                            ret = bundle.getInt("arg1");
                            launchTpe = bundle.getInt("arg2");
                            pkgName = bundle.getString("pkg");
                        }
                        LogUtil.d("AppShortcutGridAdapter", "dispatchMessage: ret = " + ret + ", " + launchTpe + ", " + pkgName);
                        if (ret == 0) {
                            iconAnimation.setResult(1);
                            // For server type 21 the local app list is refreshed 500 ms after a
                            // successful start, with refresh_flag false.
                            if (GlobalConfigStore.getServerType(mContext) == 21) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mContext.getPackageName() + ".refresh_local_app");
                                        intent.putExtra("refresh_flag", false);
                                        mContext.sendBroadcast(intent);
                                    }
                                }, 500);
                            }
                            // A launch type of 1 also asks for the recommended list to be
                            // refreshed.
                            if (launchTpe == 1) {
                                if (mContext != null) {
                                    Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
                                    intent.putExtra("type", VersionManager.TYPE_REFRESH);
                                    intent.putExtra("refreshRecomm", true);
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        } else {
                            iconAnimation.setResult(-1);
                        }
                        iconAnimation.showResult();
                        final String pkgName2 = pkgName;
                        // Runs 1000 ms after the result is shown. It reports the started package
                        // and lets MainFragment handle the self start, but only when the host is a
                        // MainActivity.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.onAppLaunched(mContext, pkgName2);
                                //是否同意隐私政策
                                boolean agreePrivacyPolicy = PrefsHelper.getBoolean(mContext, "permission_file",
                                    "privacy_dialog_choose_agree", false);
                                if (mContext != null && mContext instanceof MainActivity) {
                                    LogUtil.d("AppShortcutGridAdapter", "dealAppSelfStart: "+mContext);
                                    Fragment newFragment = ((MainActivity) mContext).getMainFragment();
                                    LogUtil.d("AppShortcutGridAdapter", "dealAppSelfStart: newFragment = "+newFragment);
                                    if (newFragment!=null&&newFragment instanceof MainFragment) {
                                        ((MainFragment) newFragment).dealAppSelfStart(0, pkgName2);
                                    }
                                }
                            }
                        }, 1000);
                    }
                    break;
                }
                case 0: {
                    // The host must be an Activity when this message is sent, since the cast runs
                    // before the null check.
                    Activity activity = (Activity) mContext;
                    if (mContext != null) {
                        activity.finish();
                    }
                    break;
                }
                case 66: {
                    // iconAnimation must already be set when this message is sent.
                    iconAnimation.removeSpeedIcon(mContext);
                    break;
                }
                case 4: {
                    LogUtil.d("AppShortcutGridAdapter", "handleMessage: LAST_USE_ANIM "+iconAnimation+", "+iconAnimation.getState()+", "+mLastUserView + "" + (mLastUserView != null ? (", " + mLastUserView.getTag()) : ""));
                    if (mLastUserView != null) {
                        // Only an ad-style icon (AdIconHolder tag) gets the last-use highlight.
                        // Its deleteView is reused to show the "new" point.
                        if (mLastUserView.getTag() instanceof AdIconHolder) {
                            AdIconHolder tag = (AdIconHolder) mLastUserView.getTag();
                            ImageView target = tag.deleteView;
                            Resources res = mContext.getResources();
                            Drawable newDrawable = res.getDrawable(AppResources.DrawableRes2.point_new);
                            target.setImageDrawable(newDrawable);
                            target.setVisibility(View.VISIBLE);
                            tag.overlayIcon.setVisibility(View.GONE);
                            if (iconAnimation != null) {
                                iconAnimation.startLastUseAnimation(mLastUserView, target, tag.label, tag.overlayIcon);
                                // The view is cleared only once the animation has started. Without
                                // iconAnimation it stays set, so a later message can still play
                                // it.
                                mLastUserView = null;
                            }
                        }
                    }
                    break;
                }
                case 5: {
                    // mAppList must not be empty, since index -1 throws. The last entry is taken
                    // as the item to start.
                    GaltenorAppInfo info = (GaltenorAppInfo) mAppList.get(mAppList.size() - 1);
                    if (info != null) {
                        startApp(info);
                    }
                    break;
                }
                case 6: {
                    LogUtil.d("AppShortcutGridAdapter", "handleMessage: LaunchWindowAnimation disMissDialog: ");
                    // The launch status is reset before dismissing. A non-floating window is then
                    // dismissed even when no launch was in progress.
                    if (LaunchWindowAnimation.getInstance().isLaunchStatus()) {
                        LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                    }
                    if (!LaunchWindowAnimation.getInstance().isFloatWindow()) {
                        LaunchWindowAnimation.getInstance().dismissDialog();
                    }
                    break;
                }
                case 7: {
                    LogUtil.d("AppShortcutGridAdapter", "handleMessage: MSG_DELAY_START");
                    try {
                        // The marker file is removed before the game starts. Any failure is
                        // swallowed so the start still happens.
                        File cd = new File(mContext.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getFileName());
                        if (cd != null && cd.exists()) {
                            cd.delete();
                        }
                    } catch (Exception e) {
                    }
                    // For this message msg.obj carries an GaltenorAppInfo. A null obj starts
                    // nothing.
                    GaltenorAppInfo info = (GaltenorAppInfo) msg.obj;
                    if (info != null) {
                        boolean isQqGame = AppHelper.isQqGame(info.getPath());
                        startGame(info, isQqGame);
                    }
                    break;
                }
                case 8:{
                    try {
                        File cd = new File(mContext.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getFileName());
                        if (cd != null && cd.exists()) {
                            cd.delete();
                        }
                    } catch (Exception e) {
                    }
                    // Here msg.obj carries a package name. Null or empty names are ignored.
                    String packageName = (String) msg.obj;
                    if (packageName != null && packageName.length() > 0) {
                        addApp(packageName, mContext, false);
                    }
                }
                    break;
                case 9:
                    MultiAppManager.getInstance().show(mContext);
                    break;
                case 10:{
                    // msg.obj holds the model string and arg1 holds the flag passed on to the
                    // dialog.
                    String model = (String) msg.obj;
                    int vflag = msg.arg1;
                    showImportDialog(model, vflag);
                    break;
                }
                case 11: {
                    if (mContext != null) {
                        Intent intent = new Intent(mContext, StatisticsService.class);
                        intent.setAction("com.galtenor.kxqp.action.upload");
                        mContext.startService(intent);
                    }
                    break;
                }
                case 12: {
                    if (splshCallback != null) {
                        splshCallback.onAppOpen();
                    }
                    break;
                }
                case 13: {
                    ActionManager.getInstance().showUnavailableDialog(mContext);
                    break;
                }
                case 16: {
                    // The dialog holder is only checked and logged here. Nothing is dismissed.
                    if (splshCallback != null && splshCallback.dialogHolder != null
                        && splshCallback.dialogHolder.fullDialog != null) {
                        LogUtil.d("AppShortcutGridAdapter", "handleMessage: dialogHolder.fullDialog dismiss");
                    }
                    break;
                }
                case 17:{
                    if (iconAnimation != null) {
                        iconAnimation.removeAccelerateAnimation();
                    }
                    if (!LaunchWindowAnimation.getInstance().isFloatWindow()) {
                        LogUtil.d("AppShortcutGridAdapter", "handleMessage: LaunchWindowAnimation disMissDialog: ");
                        LaunchWindowAnimation.getInstance().dismissDialog();
                    }
                    if (splshCallback != null && splshCallback.dialogHolder != null
                        && splshCallback.dialogHolder.fullDialog != null) {
                        LogUtil.d("AppShortcutGridAdapter", "handleMessage: dialogHolder.fullDialog dismiss");
                    }
                }
                    break;
                default: {
                    break;
                }
            }
        }
    };

    private boolean fromShortCut = false;

    public boolean onPause = false;

    public boolean onAdLoaded = false;

    private boolean adDismiss = false;

    private boolean isCodeStartSplash = false;

    /**
     * [0] holds the previous click time and [1] the latest one, both in milliseconds.
     */
    /**
     * Two-slot tap log: index 0 holds the previous tap time and index 1 the latest. The add tile
     * and the recommended tiles share it.
     */
    /**
     * Index 0 holds the previous item click time and index 1 holds the latest. Index 1 is also
     * read by the folder dialog's background click.
     */
    long[] antiDoubleClick = new long[2];

    /**
     * Caches one LayoutParams per screen width so the same instance is reused while the width
     * stays the same.
     */
    HashMap<Integer, LinearLayout.LayoutParams> paramsMap = new HashMap<>();

    private final String WA_PAK = "com.excean.wxaid";

    private final String WA_CLASS = "com.galtenor.kxqp.wechat.main.WXMainActivity";

    /**
     * Key into paramsMap. A cell is screenWidth / NUM_COLUMNS pixels on each side.
     */
    /**
     * Last parent width seen by getView. It starts at 0 until a measured or laid-out width is
     * available.
     */
    private int screenWidth = 0;

    private int screenHeight;

    public AppShortcutGridAdapter(Context context) {
        // The lines below read mContext, so it must be set before them.
        reInit(context);
        // The field initializer value 38 is always replaced here by the pixel size for 40 dp.
        dr_size = ResourceUtil.dip2px(mContext, 40.0F);
        // DensityUtil.getScreenSize returns "width,height". Index 0 is the width and index 1 the
        // height. A string without a comma or a number throws here and fails the constructor.
        screenWidth = Integer.parseInt(DensityUtil.getScreenSize(mContext).split(",")[0]);
        screenHeight = Integer.parseInt(DensityUtil.getScreenSize(mContext).split(",")[1]);
        LogUtil.d("AppShortcutGridAdapter", "screen:" + screenWidth + " X " + screenHeight);
        // This is not undone by the "= 0" initializer declared further down. Java runs all field
        // initializers before the constructor body, whatever their place in the source.
        mCreatedTime = System.currentTimeMillis();
    }

    //返回true则跳新页面
    private boolean accessToAliWebViewActivity(GaltenorAppInfo appInfo) {
        return accessToAliWebViewActivity(appInfo, "");
    }

    private boolean accessToAliWebViewActivity(GaltenorAppInfo appInfo, String mShouhou) {
        Class<?> clazz = null;

        Intent intent = null;
        // Only "0" selects the pay page. Any other value selects the plain web page, including the
        // "" passed by the one-argument overload.
        if ("0".equals(mShouhou)) {
            clazz = PayWebViewActivity.class;
            intent = new Intent(mContext, clazz);
        } else {
            clazz = AliWebViewActivity.class;
            intent = new Intent(mContext, clazz);
        }

        String url = appInfo.getUrl();
        LogUtil.d("AppShortcutGridAdapter", "accessToAliWebViewActivity url=" + url);

        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("click_url", appInfo.getUrl());
            String type = "";
            // 如果url后缀是apk，走系统浏览器
            if (url.endsWith(".apk")) {
                type = "system";
                intent.putExtra("type", "apk");
            } else {
                type = "self";
            }
            intent.putExtra("browserType", type);

            mContext.startActivity(intent);
            // The click is recorded only after a page was actually started. An empty url starts
            // nothing and returns false.
            addClickActivityIconName(appInfo.getGameId());
            return true;
        } else {
            LogUtil.d("AppShortcutGridAdapter", "activity icon url is empty");
            return false;
        }
    }

    private void accessToAdAwardUI() {
        if (PhoneInfoUser.isNetworkConnected(mContext)) {
            Intent intent2 = new Intent(mContext, AdAwardActivity.class);
            mContext.startActivity(intent2);
            // overridePendingTransition exists only on Activity and must follow startActivity. A
            // resource id of 0 means the animation is absent, so both ids must be non-zero.
            if (mContext instanceof Activity) {
                int in = AppResources.AnimRes.slide_left_in;
                int out = AppResources.AnimRes.slide_left_out;
                if (in != 0 && out != 0) {
                    ((Activity) mContext).overridePendingTransition(in, out);
                }
            }
        } else {
            ToastUtil.show(mContext, AppResources.StringRes.network_unavailable);
        }
    }

    private void accessToNewYearActivity() {
        Intent intent = new Intent();
        // The target is named by string, so it is resolved only at run time. If no such activity
        // is declared, startActivity throws ActivityNotFoundException.
        intent.setClassName(mContext, "com.galtenor.kxqp.bitmap.ui.imp.TabContentActivityImp");
        mContext.startActivity(intent);
    }

    private boolean accessToAppStore() {
        // The default package is the same value as WA_PAK.
        return accessToAppStore("com.excean.wxaid");

    }

    private boolean accessToAppStore(String packageName) {
        String pkgName = "";
        List<String> excludePkgs = new ArrayList<String>();
        int gsType = AppHelper.getInstance().getChannelId();
        switch (gsType) {
            case 3:
                pkgName = "com.tencent.android.qqdownloader";
                break;
            case 8://华为
                pkgName = "com.huawei.appmarket";
                break;
            case 13:
                pkgName = "com.uc.appstore";
                excludePkgs.add("com.wandoujia.phoenix2");
                excludePkgs.add("com.pp.assistant");
                break;
            case 15://三星
                pkgName = "com.sec.android.app.samsungapps";
                break;
            case 21://百度
                pkgName = "com.hiapk.marketpho";
                excludePkgs.add("com.baidu.appsearch");
                excludePkgs.add("com.dragon.android.pandaspace");
                break;
            case 22://360
                pkgName = "com.qihoo.appstore";
                break;
            case 24:
                pkgName = "com.oppo.market";
                break;
            case 25://魅族
                pkgName = "com.meizu.mstore";
                break;
            case 26://联想应用商店
                pkgName = "com.lenovo.leos.appstore";
                break;
            case 27://小米应用商店
                pkgName = "com.xiaomi.market";
                break;
            case 52://vivo
                pkgName = "com.bbk.appstore";
                break;
            case 53:
                pkgName = "cn.goapk.market";
                break;
        }
        // 未知渠道不指定应用商店
        if (!TextUtils.isEmpty(pkgName)) {
            excludePkgs.add(pkgName);
        }

        Intent intent = new Intent();
        PackageManager pm = mContext.getPackageManager();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        // Despite its name, excludePkgs is a preference order. Each entry is tried as an explicit
        // store and the first one that resolves is launched. The channel's own store is appended
        // last, so for channel 13 the two extra stores come before it.
        for (int i = 0; i < excludePkgs.size(); i++) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(excludePkgs.get(i));
            // NEW_TASK is required because mContext need not be an Activity, and starting an
            // activity from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
            if (resInfos != null && resInfos.size() > 0) {
                mContext.startActivity(intent);
                return true;
            }
        }
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        if (resInfos != null && resInfos.size() > 0) {
            mContext.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    private class FrameItemHolder {
        RelativeLayout root;
        FrameLayout frame;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView hintIcon;
        TextView label;
        ImageView tagIcon;
        ImageView extraIcon;
    }

    private class SimpleItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView hintIcon;
        TextView label;
    }

    private class DownloadItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView hintIcon;
        TextView label;
        CircleProgressView progressView;
        GifView gifView;
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeView;
        ImageView tipView;
        TextView nameView;
    }

    private class PlusItemHolder {
        RelativeLayout root;
        ImageView icon;
        TextView label;
    }

    /**
     * The private constructor still lets this adapter create instances, because an outer class may
     * use its nested class's private members.
     */
    /**
     * 带进度条的私密条目
     */
    class ProgressHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView advHintImage;
        ImageView advDownloadImage;
        CircleProgressView progressView;
        TextView label;
        ImageView cornerView;
        GifView gifView;
        /**
         * Holder for view type 6.
         */
        int position; // 条目类型
        private ProgressHolder() {}
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeLeft;
        ImageView badgeRight;
        ImageView bellView;
        TextView nameView;
        ImageView tipView;
        ImageView deleteIcon;
        ImageView deleteView;
    }

    private class FolderItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        TextView label;
        int position;
    }

    private class RecommendItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView hintIcon;
        ImageView tagIcon;
        TextView label;
        ImageView extraIcon;
    }

    /**
     * Tag of ad-style icons. Message 4 also uses it to drive the last-use animation.
     */
    /**
     * 图标
     */
    private class AdIconHolder {
        LinearLayout container;
        /**
         * Holder for view type 0. selected mirrors isPreToList() of the bound item.
         */
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        TextView label;
        ImageView overlayIcon;
        ImageView deleteView;
        ImageView adMarkIcon;
        ImageView downloadIcon;
        ImageView hintIcon;
        ImageView extraIcon;
        boolean loaded;
        RelativeLayout itemLayout;
        ImageView updateIcon;
        TextView name;
        ImageView adMark;
        ImageView closeIcon;
        ImageView coverIcon;
        ImageView newFlag;
        ImageView lockIcon;
        ImageView adImage;
        LinearLayout bellLayout;
        RelativeLayout appFrameLayout;
        ImageView bellImageView;
        ImageView appIcon;
        ImageView appBgIcon;
        TextView appName;

        ImageView top_left;
        ImageView top_right;
        ImageView bottom_right;
        ImageView bottom_left;

        ImageView guide;
        ImageView cornerMark;
        boolean isNeedReportShow;
        ImageView stateIcon;
        ImageView arrowIcon;
        ImageView arrowIcon2;
        boolean selected;
        ImageView arrowView;
        ImageView badgeView;
        ImageView delete;
        ImageView moreIcon;
        ImageView actionIcon;
        ImageView statusIcon;
    }

    /**
     * Message codes sent to mHandler. Each send is preceded by removeMessages so at most one of
     * each code is pending.
     */
    private static final int CHECK_CHANNEL_PKG_WITH_DELAY = 10;

    private static final int UPLOAD_DOUBLE_APP_TOTAL_COUNT = 11;

    private static final int FOR_CHECK_IF_ADD_ICON = 8;

    private class RecommendHolder {
        RelativeLayout itemLayout;
        FrameLayout iconFrame;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        TextView name;
        ImageView newFlag;
        ImageView lockIcon;
    }

    private class LastUseHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        TextView name;
    }

    private class DownloadHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        TextView name;
        CircleProgressView progress;
        GifView loadingGif;
        RelativeLayout root;
        ImageView cornerIcon;
        ImageView deleteIcon;
        TextView label;
        CircleProgressView progressView;
        GifView gifView;
    }

    private class AddIconHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        TextView name;
    }

    /**
     * 多开引擎入口
     */
    /**
     * item的数据类型，将不同的数据类型关联到不同的holder.
     */
    private class ActivityViewHolder {
        RelativeLayout rootLayout;
        /**
         * 活动名称
         */
        ImageView activityImage;
        /**
         * 角标
         */
        ImageView badge;
        /**
         * 游戏icon(圆角)
         */
        ImageView roundIcon;
        /**
         * 活动名
         */
        TextView nameText;
        /**
         * 当前位置
         */
        /**
         * Holder for view type 10.
         */
        int position; // 条目类型
        RelativeLayout root;
        ImageView icon;
        ImageView badgeView;
    }

    /**
     * 推荐条目
     */
    private class FooterHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        ImageView badge;
        ImageView updateIcon;
        ImageView coverIcon;
        ImageView newFlag;
        TextView name;
        ImageView lockIcon;
        TextView label;
        ImageView arrow;
        /**
         * Holder for view type 1.
         */
        RelativeLayout root;
        ImageView badgeView;
        ImageView cornerView;
        ImageView arrow2;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private boolean accessToWebEncourage(final GaltenorAppInfo gameInfo) {
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        String str = gameInfo.getUrl();
        int chid = ApkInfo.getMainChannel(mContext);
        int subchid = ApkInfo.getSubChannel(mContext);
        LogUtil.debug(TAG, "accessToWebEncourage: url" + gameInfo.getUrl());
        if (!TextUtils.isEmpty(str)) {
            str = str + "?chid=" + chid + "&subchid=" + subchid;
            intent.putExtra("from", "encourage");
            intent.putExtra("click_url", str);

            mContext.startActivity(intent);
            //点击活动图标
            addClickActivityIconName(gameInfo.getGameId());
            // The id is recorded only when a page was actually opened.
            return true;
        } else {
            LogUtil.debug(TAG, "activity icon url is empty");
            return false;
        }
    }

    private boolean accessToWebTB(final GaltenorAppInfo gameInfo) {
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        String str = gameInfo.getUrl();
        intent.putExtra("from", "taobao");
        if (!TextUtils.isEmpty(str)) {
            // The URL is passed through unchanged, without channel parameters.
            intent.putExtra("click_url", gameInfo.getUrl());

            mContext.startActivity(intent);
            //点击活动图标
            addClickActivityIconName(gameInfo.getGameId());
            return true;
        } else {
            LogUtil.debug(TAG, "activity icon url is empty");
            return false;
        }
    }

    /**
     * 微信助手进入
     */
    private void accessToWechatAssistant(String uniqueIdentity) throws Exception {
        // startActivity throws ActivityNotFoundException when the target component is absent. The
        // method passes that up to the caller.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.excean.wxaid", "com.galtenor.kxqp.wechat.main.WXMainActivity"));
        intent.setAction(Intent.ACTION_MAIN);//这里的action "android.intent.action.MAIN"
        intent.addCategory(Intent.CATEGORY_DEFAULT);//加入一个分类;
        //启动参数;
        intent.putExtra("jumpTo", uniqueIdentity);

        mContext.startActivity(intent);
    }

    /**
     * 进入应用宝
     */
    private void accessToYingYongBao() {
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.galtenor.kxqp.ui.ContainActivity");
        mContext.startActivity(intent);
    }

    /**
     * 进入支付宝
     */
    private void accessToZFB() {
        LogUtil.debug(TAG, "accessToZFB: ");
        int sp = com.galtenor.kxqp.common.PrefsHelper.getInt(mContext, "activity_icon_sp_file", "zhi_click_time", 0);
        int times = sp;
        // The first-click time is stored only when the counter is still 0, so later taps never
        // overwrite it.
        if (times == 0) {
            com.galtenor.kxqp.common.PrefsHelper.putLong(mContext, "activity_icon_sp_file", "zhi_click_last_time", System.currentTimeMillis());
        }
        times++;
        com.galtenor.kxqp.common.PrefsHelper.putInt(mContext, "activity_icon_sp_file", "zhi_click_time", times);
        //点击超过一次时取网络最新活动二维码
        if (times > 1) {
            //删除上次的二维码
            for (int i = 0; i < activityIconList.size(); i++) {
                GaltenorAppInfo info = activityIconList.get(i);
                if (TextUtils.equals(info.getType(), "8")) {
                    activityIconList.remove(info);
                    notifyDataSetChanged();
                    break;
                }
            }
            final VersionManager versionManager = VersionManager.getInstance();
            versionManager.requestActivityIcon(new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.debug(TAG, "success: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        // The callback is moved to the UI thread before touching the fragment.
                        // mContext must be a MainActivity here or the cast throws.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainFragment) ((MainActivity) mContext).getMainFragment()).refreshState();
                                com.galtenor.kxqp.common.PrefsHelper.putString(mContext, "activity_icon_sp_file", "activity_icon_content", result);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String err) {
                    LogUtil.debug(TAG, "onFailed: " + err);
                }
            });
        }
        // If the package is installed, its launch intent is started. Otherwise a dialog offers to
        // download it from the app store.
        boolean installStatus = AppHelper.isInstalled(mContext, "com.eg.android.AlipayGphone");
        if (installStatus) {
            PackageManager pms = mContext.getPackageManager();
            Intent intent = pms.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
            mContext.startActivity(intent);
        } else {
            String notInstall = ResourceUtil.getString(mContext, "not_install_aliapy");
            String cancel = ResourceUtil.getString(mContext, "custom_dialog_btn_cancel");
            String download = ResourceUtil.getString(mContext, "custom_dialog_btn_download");
            DialogUtil.DialogClickListener cl = new DialogUtil.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    dialog.dismiss();
                    accessToAppStore("com.eg.android.AlipayGphone");
                }
            };
            DialogUtil.createDialog(
                    mContext, notInstall, false, cancel, download, cl).show();
        }
    }

    /**
     * Defaults fromHomeIcon to true, so the data-ready check runs first.
     */
    private void addApp(String packageName, Context context) {
        addApp(packageName, context, true);
    }

    /**
     * 添加应用
     *
     * @param fromHomeIcon 为true时先检查数据是否就绪
     */
    private void addApp(String packageName, Context context, boolean fromHomeIcon) {
        //需要先检查数据是否就绪，未就绪则延迟再试
        if (fromHomeIcon) {
            String toInstall = mContext.getApplicationInfo().dataDir + "/" + FileNameProvider.getInstance().getFileName();
            new File(toInstall);
            // If the data is not ready, the add is retried through FOR_CHECK_IF_ADD_ICON after
            // 2500 ms. removeMessages keeps only the newest pending package, so an earlier waiting
            // package is dropped.
            if (!AppHelper.isVmInitialized()) {
                mHandler.removeMessages(FOR_CHECK_IF_ADD_ICON);
                Message msg = mHandler.obtainMessage(FOR_CHECK_IF_ADD_ICON);
                msg.obj = packageName;
                mHandler.sendMessageDelayed(msg, 2500);
                return;
            }
        }
        if (mAdding) {
            return;
        }
        mAdding = true;
        final String pkg = packageName;
        final VersionManager virtualCore = VersionManager.getInstance();
        virtualCore.init(context);
        final long startTime = System.currentTimeMillis();
        //判断是否需要第三方插件
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void run() {
                ThreadUtil.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        int result = 0;//是否添加到虚拟
                        int isPlugin = 0;//是否使用插件
                        try {
                            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            // Any lock left from an earlier add is released before being replaced
                            // so it is not leaked. Every path below releases the lock again:
                            // success, the plugin path and the catch block.
                            if (mWakeLock != null) {
                                mWakeLock.release();
                                mWakeLock = null;
                            }
                            mWakeLock = powerManager.newWakeLock(
                                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AppShortcutGridAdapter");
                            mWakeLock.acquire();

                            isPlugin = ActionManager.is64BitApp(
                                    context, pkg) ? 1 : 0;
                            if (CompatPackages.arm64ExcludedPackages.contains(pkg)) {
                                isPlugin = 0;
                            }
                            PlatSdk.getInstance().addInstallAppPkgName(pkg);
                            GameInfo newGame = null;
                            //不需要插件的才走虚拟添加
                            if (isPlugin == 0) {
                                newGame = virtualCore.addPackage(pkg);
                                result = (newGame == null) ? 0 : 1;
                            } else {
                                result = 1;
                                Intent intent = new Intent();
                                final String selfPkg = context.getPackageName();
                                // The target package always ends in ".b64". For example, "com.x"
                                // becomes "com.x.b64", and "com.x.b64" stays as it is.
                                String realSelfPkg = selfPkg.endsWith(".b64") ? selfPkg
                                        : selfPkg + ".b64";
                                ComponentName component = new ComponentName(
                                        realSelfPkg, "com.galtenor.kxqp.sdk.PermissionRequestActivity");
                                intent.setComponent(component);
                                intent.setPackage(realSelfPkg);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("type", 1);//模块的类型
                                String apkPath = AppHelper.getInstance().getPathForPkg(pkg);
                                intent.putExtra("path", apkPath);
                                if (pkg != null) {
                                    intent.putExtra("pkg", pkg);
                                }
                                if (iconAnimation != null) {
                                    iconAnimation.setInstalling(true);
                                }
                                setInstallingLastUseItem(true);
                                intent.putExtra("user", 0);
                                intent.putExtra("from", 1);
                                AppFlags.pluginInstalling = true;
                                context.startActivity(intent);
                            }

                            // When isPlugin is 0, result is 1 only if addPackage returned a
                            // non-null game. That makes newGame.path safe to read in this branch.
                            if (result == 1) {
                                if (!VmSupport.getInstance().isSupportVM(mContext)) {
                                    VmSupport.getInstance().setSupportVM(mContext);
                                }
                                if (isPlugin == 0) {
                                    int virtualProcessId = 0;
                                    LogUtil.debug(TAG, "run: checkAndImportLoginSdk = " + pkg);
                                    StartCheckUtil.getInstance().updateLoginSdkPkg(context, 0);
                                    if (VersionManager.needPreStart(pkg, context)) {
                                        PlatSdk.getInstance().preStartApp(context, newGame.path, pkg, 0);
                                    }
                                    if (VersionManager.needImportLoginSdk(pkg, context)) {
                                        PlatSdk.getInstance().makeAppCacheWithExt(
                                                context, AppHelper.getInstance().getPluginPath(pkg), false, 0, false, false);
                                    }
                                    //LINE添加，需要判斷拍照軟體是否安裝，且有沒有在首頁存在
                                    if ("jp.naver.line.android".equals(pkg)) {
                                        String lineCameraPkg = "jp.naver.linecamera.android";
                                        boolean isLineCameraInstalled = false;
                                        try {
                                            PackageManager pm = context.getPackageManager();
                                            isLineCameraInstalled = pm.getLaunchIntentForPackage(
                                                    lineCameraPkg) != null;
                                        } catch (Exception e) {
                                        }
                                        // Process id 0 is used for the lookup. The camera app is
                                        // queued only if it is installed on the device and not yet
                                        // added.
                                        if (isLineCameraInstalled && VersionManager.getInstance().getGameInfo(
                                                lineCameraPkg, virtualProcessId) == null) {
                                            //过一定时间添加
                                            mHandler.removeMessages(CHECK_CHANNEL_PKG_WITH_DELAY);
                                            Message msg = mHandler.obtainMessage(
                                                    CHECK_CHANNEL_PKG_WITH_DELAY);
                                            msg.obj = lineCameraPkg;
                                            mHandler.sendMessageDelayed(msg,
                                                    100);
                                        }
                                    }
                                }
                            }
                            if (mWakeLock != null) {
                                mWakeLock.release();
                                mWakeLock = null;
                            }

                            //版本id获取
                            String pkgIdWithVersion = pkg;
                            try {
                                PackageInfo installPkg = context.getPackageManager().getPackageInfo(pkg, 0);
                                if (installPkg != null) {
                                    pkgIdWithVersion = pkgIdWithVersion + "/" + installPkg.versionName;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //添加应用数加一(统计用)
                            statistics.setDoubleAppCount(statistics.getDoubleAppCount() + 1);
                            statistics.setMultiSpaceCount(statistics.getMultiSpaceCount() + 1);
                            SharedPreferences sp = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
                            if (null != sp) {
                                long currentTime = System.currentTimeMillis();
                                long lastTime = sp.getLong("mainFragmentFirstTime", currentTime);
                                long time = currentTime - lastTime;
                                // 3 days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. If the key
                                // is absent, lastTime defaults to now, so time is 0 and nothing is
                                // uploaded.
                                if (time > 3 * 24 * 60 * 60 * 1000L) {
                                    sp.edit().putBoolean("uploadDoubleAppCount", true).apply();
                                    mHandler.removeMessages(UPLOAD_DOUBLE_APP_TOTAL_COUNT);
                                    mHandler.sendEmptyMessageDelayed(UPLOAD_DOUBLE_APP_TOTAL_COUNT,
                                            1000);
                                }
                            }
                            int currentVersionCode = ApkInfoUser.getFirstApkVersion(context);
                            if (currentVersionCode >= 397){
                                EventTracker.getInstance().builder().action(1073741933).setPosition(1).target(pkg).send(context);
                            }
                            virtualCore.reportAddApp(pkgIdWithVersion == null ? pkg : pkgIdWithVersion, VersionManager.addFrom);

                            // Only the addPackage path posts message 3. The plugin path reports
                            // through the started activity instead.
                            if (isPlugin == 0) {
                                mHandler.removeMessages(3);
                                Message msg = mHandler.obtainMessage(3);
                                Bundle bundle = new Bundle();
                                // arg1 is 0 on success and 1 on failure. arg2 is 1 only when the
                                // adapter is destroyed and the app is in background mode.
                                bundle.putInt("arg1", result == 1 ? 0 : 1);
                                bundle.putInt("arg2", mDestroyed && AppHelper.isBackgroundMode() ? 1 : 0);
                                bundle.putString("pkg", pkg);
                                msg.setData(bundle);
                                // If the add took 1000 ms or less, the result message waits
                                // another 1000 ms. For example, an add that took 400 ms is
                                // reported 1000 ms from now, while an add that took 1500 ms is
                                // reported at once.
                                long timedelay = (System.currentTimeMillis() - startTime) > 1000 ? 0 : 1000;
                                mHandler.sendMessageDelayed(msg, timedelay);
                            }

                            AppStateHelper.onAppAdded(mContext, pkg);

                            if ("com.tencent.mm".equals(pkg)) {
                                ApkInstallChecker.checkInstall(context, null, VersionManager.getInstance().parseAppInfo(null, pkg, 0, false));
                            }

                            AppHelper.refreshAppList(context);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mWakeLock != null) {
                                mWakeLock.release();
                                mWakeLock = null;
                            }
                            mHandler.removeMessages(3);
                            Message msg = mHandler.obtainMessage(3);
                            Bundle bundle = new Bundle();
                            bundle.putInt("arg1", result == 1 ? 0 : 1);
                            bundle.putInt("arg2", mDestroyed && AppHelper.isBackgroundMode() ? 1 : 0);
                            bundle.putString("pkg", pkg);
                            msg.setData(bundle);
                            long timedelay = (System.currentTimeMillis() - startTime) > 1000 ? 0 : 1000;
                            mHandler.sendMessageDelayed(msg, timedelay);
                        }
                        mAdding = false;
                    }
                });
            }
        });
    }

    private void addClickActivityIconName(String id) {
        // Ids are joined with ';'. For example, with "a" already stored, adding "b" stores "a;b".
        // Repeated clicks append the same id again.
        String ids = com.galtenor.kxqp.common.PrefsHelper.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder idString;
        if (TextUtils.isEmpty(ids)) {
            idString = new StringBuilder();
            idString.append(id);
        } else {
            idString = new StringBuilder(ids);
            idString.append(";" + id);
        }
        com.galtenor.kxqp.common.PrefsHelper.putString(mContext, "activity_icon_sp_file", "activity_icon_string_", idString.toString());
    }

    private void addClickOfflineName(String pkgName) {
        StringBuilder offLineAdNameString;
        // Same ';' joining as the activity ids. A null or empty stored value starts a new list
        // without a leading separator.
        String ids = spOffLineAd.getString("offLineAdNames", null);
        if (ids == null || "".equals(ids)) {
            offLineAdNameString = new StringBuilder();

        } else {
            offLineAdNameString = new StringBuilder(ids);
            pkgName = ";" + pkgName;
        }
        offLineAdNameString.append(pkgName);
        spOffLineAd.edit().putString("offLineAdNames", offLineAdNameString.toString()).apply();
    }

    /**
     * Clicks are reported only when splashPostion is 2 or 3 and the ad id is not empty. Any other
     * position sends nothing.
     */
    private void addStaticsForAdId(String adId, int gridPosition) {
        if (!TextUtils.isEmpty(adId)) {
            // 统计广告点击
            try {
                if (splashPostion == 2) {
                    EventTracker.getInstance().builder().action(175).setPosition(gridPosition).location(2).target(adId).send(mContext);
                } else if (splashPostion == 3) {
                    EventTracker.getInstance().builder().action(175).setPosition(gridPosition).location(3).target(adId).send(mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void afterCheckNeedInstall32Wx(ImageView appIcon, ImageView updateIcon, View infoView,
                                           int position, TextView tipName) {
        // Does nothing once the adapter is destroyed.
        if (mDestroyed) {
            return;
        }
        appIcon.setVisibility(View.GONE);
        updateIcon.setVisibility(View.GONE);
        mHandler.removeMessages(6);
        if (iconAnimation != null) {
        	iconAnimation.setInstalling(true);
        }
        if (iconAnimation != null) {
        	iconAnimation.startAnimation(infoView, position, tipName);
        }
        // If position is outside recommNum, the animation still starts but no app is added.
        if (position < recommNum.size()) {
            addApp(recommNum.get(position).pkg, mContext);
        }

    }

    private void afterForCheckUpdate(final View infoView,
                                     final GaltenorAppInfo galtenorAppInfo,
                                     final int position) {
        String packageName = galtenorAppInfo.getAppPackageName();
        boolean isRalArm64 = false;
        //import from sdcard
        if (galtenorAppInfo.isImportFromSdCard()) {
            // An imported APK is checked from its saved copy when that copy exists. Otherwise the
            // check falls back to the installed app (non-private) or the info's own path
            // (private).
            String apkPath = ActionManager.getSdApkPath(mContext, packageName);
            File src = new File(apkPath);
            if (src.exists()) {
                isRalArm64 = ActionManager.is64BitApk(mContext, packageName, src.getAbsolutePath());
            } else if (!isPrivate) {
                isRalArm64 = ActionManager.is64BitApp(mContext, packageName);
            } else {
                isRalArm64 = ActionManager.is64BitApk(mContext, packageName, galtenorAppInfo.getPath());
            }
        } else {
            if (!isPrivate) {
                isRalArm64 = ActionManager.is64BitApp(mContext, packageName);
            } else {
                isRalArm64 = ActionManager.is64BitApk(mContext, packageName, galtenorAppInfo.getPath());
            }
        }
        LogUtil.debug(TAG, "onClick: isRalArm64 = " + isRalArm64 + ", isArm64 = " + galtenorAppInfo.isArm64() +
                ", " + galtenorAppInfo.getPath() + ", isImportFromSdCard = " + galtenorAppInfo.isImportFromSdCard());
        galtenorAppInfo.setRalArm64(isRalArm64);
        // The progress flag is set when the app is arm64 or native, before any update check can
        // return.
        AppFlags.isProgressShowing = isRalArm64 ||
                VersionManager.getInstance().isNativeApp(mContext, packageName, galtenorAppInfo.getUid());
        // The update check runs only when both the measured flag and the stored flag say arm64.
        // Otherwise the app starts directly.
        if (galtenorAppInfo.isRalArm64() && galtenorAppInfo.isArm64()) { //64真实环境
            //查询更新服务
            boolean initPluginsService = ActionManager.isAvailable(mContext);
            // When the update service is not ready, it is initialised and this tap returns without
            // launching anything.
            if (!initPluginsService) {
                //初始化更新服务
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        ActionManager.getInstance().showUnavailableDialog(mContext);
                    }
                });
                return;
            }
            boolean checkNeedUpdate = ActionManager.hasPendingApk(mContext, packageName);
            LogUtil.debug(TAG, "onClick: checkNeedUpdate = " + checkNeedUpdate);
            // If an update is needed, the dialog is shown in place of launching. The app starts
            // only when no update is needed.
            if (checkNeedUpdate) {
                //弹出更新对话框
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(infoView, galtenorAppInfo, position);
                    }
                });
                return;
            }
        }
        //启动
        originalStart(infoView, galtenorAppInfo, position);
    }

    /**
     * 提前处理某些应用的打开，处理完毕后再进入到正常流程
     */
    private void asyncPreHandleWx(GaltenorAppInfo galtenorAppInfo) {
        // Only one package is handled. When a fake location is stored for it, the location is
        // reset and then set with false, 0.0 and 0.0 before launch.
        if ("com.tencent.mm".equals(galtenorAppInfo.getAppPackageName())) {
            boolean fakeLocationEnabled =
                    AppInfoCache.getInstance().getFakeLocation(galtenorAppInfo.getUid(), galtenorAppInfo.getAppPackageName(), true) != null;
            LogUtil.debug(TAG, "asyncPreHandleWx: fakeLocationEnabled " + fakeLocationEnabled);
            if (fakeLocationEnabled) {
                AppInfoCache.getInstance().setLocation(galtenorAppInfo.getUid(),
                        galtenorAppInfo.getAppPackageName(), false, 0.0, 0.0);
                PlatSdk.getInstance().sendLocationInfo(mContext, galtenorAppInfo.getAppPackageName(),
                        galtenorAppInfo.getUid(), false, 0.0, 0.0);
            }
        }
    }

    /**
     * Defaults addByOther to false and from to null.
     */
    private void checkAnimation(GaltenorAppInfo gameInfo, View convertView) {
        checkAnimation(gameInfo, convertView, false, null);
    }

    /**
     * Defaults the last flag to false.
     */
    private void checkAnimation(GaltenorAppInfo gameInfo, View convertView, boolean addByOther, String from) {
        checkAnimation(gameInfo, convertView, addByOther, from, false);
    }

    private class NormalItemHolder {
        RelativeLayout itemLayout;
        FrameLayout iconFrame;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeLeft;
        ImageView badgeRight;
        TextView nameView;
        ImageView tipView;
        ImageView extraView;
    }

    private class SimpleIconHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeView;
        ImageView tipView;
        TextView nameView;
    }

    private class PlainItemHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        TextView nameView;
    }

    private class CountItemHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView iconMask;
        ImageView badgeView;
        TextView nameView;
        int position;
    }

    // 在后台判断是否需要播放启动动画，再回到主线程启动
    private void checkAnimation(GaltenorAppInfo info, View view, boolean reInstall, String where,
                                boolean skipWhenRunning) {
        LogUtil.d("AppShortcutGridAdapter",
                "checkAnimation: reInstall = " + reInstall + ", " + where + ", " + Thread.currentThread().getName());
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                // The adapter may have lost its context by the time the worker runs.
                if (mContext == null) {
                    return;
                }
                boolean ptLoaded = PtLoader.isLoaded();
                boolean running;
                if (ptLoaded) {
                    boolean stateChecked = AppStateChecker.getInstance().checkState(mContext, info);
                    boolean appRunning = PlatSdk.getInstance()
                            .isAppRunning(mContext, info.getAppPackageName(), info.getUid());
                    LogUtil.d("AppShortcutGridAdapter", "checkAnimation: " + stateChecked + ", " + appRunning);
                    running = !stateChecked && appRunning;
                } else {
                    running = false;
                }
                String pref = InitFactory.getPref("sl", splashPostion);
                boolean timeIsOk = SplashAdManager.isSplashTime(splashPostion, pref, mContext, running);
                LogUtil.d("AppShortcutGridAdapter",
                        "checkAnimation: ptLoaded = " + ptLoaded + ", isRalArm64 = " + info.isRalArm64()
                                + ", arm64 = " + info.isArm64() + ", running = " + running
                                + ", timeIsOk = " + timeIsOk + ", "
                                + (info.isRalArm64()
                                ? String.valueOf(ArchUtil.isReady(mContext, info.getAppPackageName(), info.getUid()))
                                : ""));
                // Go on to an animation when the plugin is not loaded, or when the app is not
                // fully 64-bit and is either not running or within its time window, or when it is
                // fully 64-bit but its arch runtime is not ready yet. Otherwise nothing is posted.
                if (!ptLoaded || (!info.isRalArm64() || !info.isArm64()) && (!running || timeIsOk)
                        || info.isRalArm64() && info.isArm64()
                        && !ArchUtil.isReady(mContext, info.getAppPackageName(), info.getUid())) {
                    boolean hasOverlayPermission = LaunchWindowAnimation.getInstance().hasOverlayPermission(mContext);
                    Runnable launchTask;
                    // The overlay variant is used only for apps not flagged safe, with overlay
                    // permission, and only outside the splash time window.
                    if ((info.getSafe() ? false : hasOverlayPermission)
                            && !SplashAdManager.isSplashTime(splashPostion, pref, mContext, running)) {
                        launchTask = new Runnable() {
                            @Override
                            public void run() {
                                launchAnimationForApp(info, view, true, reInstall, where);
                            }
                        };
                    } else {
                        // A running app gets no animation when the caller asked to skip running
                        // apps, or when the time window has not been reached.
                        if (running && (skipWhenRunning || !timeIsOk)) {
                            return;
                        }
                        launchTask = new Runnable() {
                            @Override
                            public void run() {
                                launchAnimationForApp(info, view, false, reInstall, where);
                            }
                        };
                    }
                    ThreadUtil.runOnUiThread(launchTask);
                }
            }
        };
        LogUtil.d("AppShortcutGridAdapter", "checkAnimation: " + Thread.currentThread().getName());
        // The check goes through the background thread to the worker, so the state and arch
        // queries never block the UI thread. Only the launch itself returns to the UI thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(checkTask);
            }
        });
    }

    private int checkAppCount(GaltenorAppInfo appInfo) {
        int appCount = 0;
        // The upper bound is inclusive, so uids 0 to getMaxUid all count. The break counts each
        // uid at most once, even if the package appears twice in its list.
        for (int i = 0; i <= PlatSdk.getMaxUid(mContext); i++) {
            List<GaltenorAppInfo> listWithoutAD =
                    InitialData.getInstance(mContext).getAppList(-1, i);
            for (GaltenorAppInfo app : listWithoutAD) {
                if (TextUtils.equals(appInfo.getAppPackageName(), app.getAppPackageName())) {
                    appCount++;
                    break;
                }
            }
        }
        return appCount;
    }

    private int checkList(List<?> list) {
        if (list == null || list.size() == 0) {
            return 0;
        }

        // Matched by identity, so only the shared recommend list and the activity icon list can be
        // hidden by their flags.
        if (list == recommNum && !needRecomm) {
            return 0;
        }

        if (list == activityIconList && !needActivityIcon) {
            return 0;
        }

        return list.size();
    }

    // 24小时内点击过该图标
    private boolean checkNeedReplaceIcon(String id) {
        if (mContext != null) {
            SharedPreferences spAd = mContext.getSharedPreferences("adSwitcherTime", 0);
            long lastTime = spAd.getLong("last_icon_click_time_" + id, 0);
            // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int. A
            // stored value of 0 means never clicked. A timestamp later than now gives a negative
            // difference and also counts as recent.
            if (lastTime > 0 && (System.currentTimeMillis() - lastTime) < (24 * 60 * 60 * 1000)) {
                return true;
            }
        }
        return false;
    }

    private void downloadWechatAssistant(GaltenorAppInfo info){
        String wechatAppDownloadMode = PrefsHelper.getString(mContext, "activity_icon_sp_file", "wa_download_mode_string", "");
        LogUtil.d("AppShortcutGridAdapter", "downloadMode="+wechatAppDownloadMode);
        // Mode "1" tries the app store first. Any other value, including the empty default, tries
        // the web page first. Either way it stops at the first call that returns true, and if both
        // return false nothing happens.
        if ("1".equals(wechatAppDownloadMode)){
            if (accessToAppStore()) return;
            if (accessToAliWebViewActivity(info)) return;
        } else {
            if (accessToAliWebViewActivity(info)) return;
            if (accessToAppStore()) return;
        }
    }

    private void clickOfflineAd(GaltenorAppInfo info){
        String url = info.getUrl();
        // HTML-escaped ampersands in the stored URL are turned back into plain separators. A null
        // URL is passed through as null.
        String replace = url == null ? url : url.replaceAll("&amp;", "&");
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        intent.putExtra("click_url", replace);
        intent.putExtra("isRedPocketPage", true);
        intent.putExtra("title_text", info.getAppName());
        mContext.startActivity(intent);
        Intent i = new Intent(mContext.getPackageName() + "iconClickUrl");
        mContext.sendBroadcast(i);
        // Integer.parseInt throws NumberFormatException if the game id is not numeric, which
        // aborts the rest of the click handling.
        EventTracker.getInstance().newBuilder().setEventId(107).setPriKey(Integer.parseInt(info.getGameId())).build().send(mContext);
        if (!checkNeedReplaceIcon(info.getGameId())) {
            setReplaceIcon(info.getGameId());
        }

        // The click counter for this id (slot 8) is incremented. Without the adapter's store, a
        // shared instance is initialised with the context first.
        if (statistics != null) {
            statistics.setNamedTriple(info.getGameId(), 8,
                    statistics.getValueByNameDefault(info.getGameId(), 8) + 1);
        } else {
            ConfigStore store = ServiceFactory.getInstance();
            store.initWithContext(mContext);
            store.setNamedTriple(info.getGameId(), 8,
                    store.getValueByNameDefault(info.getGameId(), 8) + 1);
        }
    }

    private void clickToDownload(GaltenorAppInfo info){
        if (!PhoneInfoUser.isNetworkConnected(mContext)) {
            ToastUtil.showToast(mContext, AppResources.string.check_network);
            return;
        }

        // 非wifi要弹窗提示
        if (PhoneInfoUser.isMobileConnected(mContext)) {

            final GaltenorAppInfo last1 = info;
            String message = mContext.getString(AppResources.string.new_no_wifi_ad_download);
            String btnstrCancel = mContext.getString(AppResources.string.custom_dialog_btn_cancel);
            String btnstrSure = mContext.getString(AppResources.string.go_on);
            Dialog videoDialog = DialogUtil.createDialog(mContext, message, false,
                    btnstrCancel, btnstrSure, new DialogUtil.DialogClickListener() {

                        @Override
                        public void onClickLeft(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            dialog.dismiss();
                            EventTracker.getInstance().newBuilder().setDescription("无wifi提示弹窗点击确认").setPriKey(63000).setSecKey(6).setIntKey(Integer.parseInt(last1.getGameId())).setStringKey(last1.getTag()).build().send(mContext);
                            showDownLoadSureDailog(last1);
                        }
                    });
            // The dialog is shown only if it was created and is not already on screen.
            if (videoDialog != null && !videoDialog.isShowing()) {
                videoDialog.setCanceledOnTouchOutside(true);
                videoDialog.show();
            }
            EventTracker.getInstance().newBuilder().setDescription("无wifi提示弹窗展示").setPriKey(63000).setSecKey(5).setIntKey(Integer.parseInt(info.getGameId())).setStringKey(info.getTag()).build().send(mContext);
        } else {
            showDownLoadSureDailog(info);
        }
    }

    /**
     * 广告类型与id对应方式的toast
     */
    private void debugToastForSplash(int type, String gameId) {
        // The debug toast appears only when the ad_debug flag is set in user_phone_info.
        if (PrefsHelper.getBoolean(mContext, "user_phone_info", "ad_debug", false)) {
            ToastUtil.showText(mContext, "平台:" + type + ", Id:" + gameId);
        }

    }

    private void downloadApk(GaltenorAppInfo info, boolean showCircleProgress) {
        // The file name joins package and game id, e.g. "com.a.b" with id "12" gives
        // "com.a.b_12.apk". The same name is used for the existence check and for the download
        // request.
        String apkfilename = info.getAppPackageName()
                + "_" + info.getGameId() + ".apk";
        String savepath_new = RankingListFragment.getDownloadDir(packageName) + "apk";
        File file = new File(savepath_new, apkfilename);
        boolean fileExits = file.isFile();
        LogUtil.d("AppShortcutGridAdapter", file.getPath() + " is exist:" + fileExits);
        // 检查apk大小
        boolean uncompleted = info.getAppSize() != 0 && file.length() < info.getAppSize();

        final CircleProgressView progressView = mCpViewMap.get(info.getGameId());
        if (fileExits && !uncompleted) {
            // 安装
            DownloadHelper downloadHelper =
                    RequestManager.findByDownloadUrl(info.getUrl());
            if (downloadHelper != null) {
                RequestManager.setCurrentApp(downloadHelper);
            }

            ApkUpdateUtils.startInstall(mContext, file);
            RequestManager.setAppInfo(null);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
                mCpViewMap.remove(info.getGameId());
            }
            LogUtil.d("AppShortcutGridAdapter", "parseActivityIconContent3: ");
            ((MainFragment) ((MainActivity) mContext).getMainFragment()).refreshState();
        } else {
            Intent appDownloadIntent = new Intent(mContext.getPackageName()
                    + ".action.download");
            appDownloadIntent.putExtra("filename", apkfilename);
            appDownloadIntent.putExtra("gameid", info.getAppPackageName());
            appDownloadIntent.putExtra("isShowUpatePrompt", false);
            // 设置Intent添加包名
            appDownloadIntent.setPackage(mContext.getPackageName());
            appDownloadIntent.putExtra("filepath", savepath_new);
            appDownloadIntent.putExtra("urlpath", info.getUrl());
            appDownloadIntent.putExtra("type", "apk");
            mContext.startService(appDownloadIntent);

            // Status 2 marks a download already reported. The service is still started, but the
            // progress reset, toast and report are skipped.
            if (info.getDownloadStatus() == 2) {
                return;
            }
            // 有进度条的才显示
            if (progressView != null) {
                progressView.setProgress(0);
                progressView.setVisibility(View.VISIBLE);
            }

            // A file that exists here is incomplete, so it is removed before the new download
            // writes it.
            if (fileExits) {
                // 删除
                LogUtil.d("AppShortcutGridAdapter", "downloadApk: delete=" + file.delete());
            }

            ToastUtil.showMessage(mContext, AppResources.string.downloading, false);

            // 上报
            Iterator<DownloadHelper> iterator =
                    RequestManager.getReportedApps().iterator();
            DownloadHelper helper = null;

            while (iterator.hasNext()) {
                helper = iterator.next();
                if (TextUtils.equals(helper.downloadUrl, info.getUrl())) {
                    break;
                }

                // Reset on every miss so helper stays null when no reported entry has this URL.
                helper = null;
            }

            if (helper != null) {
                helper.downloadStatus = 2;
                ReportReceiver.getInstance().insertRecord(mContext, helper);
                ReportUtil.report(mContext, 2, helper);
                // 再插入管理队列中
                info.setDownloadStatus(2);
                RequestManager.setAppInfo(info);
            }
        }
    }

    /**
     * Holder for view type 13.
     */
    class ListItemHolder {
        PreviewImageView preview;
        TextView title;
        LinearLayout container;
        private ListItemHolder() {}
    }

    /**
     * 不带进度条的条目，用于应用等
     */
    private class GridItemHolder {
        ImageView icon;// 普通应用图标
        ImageView statusIcon;
        TextView label;
        ImageView actionIcon;// 添加按钮角标
        ImageView moreIcon;
        /**
         * Holder for view type 12.
         */
        RelativeLayout root;
        FrameLayout frame;
        ImageView badge;
        ImageView cornerIcon;
        ImageView deleteIcon;
        ImageView pointIcon;
        ImageView frontIcon;
        ImageView hintIcon;
    }

    /**
     * 添加入口的列表项。
     */
    private class AddHolder {
        ImageView icon;
        TextView title;
        /**
         * Holder for view type 4.
         */
        RelativeLayout root;
    }

    /**
     * 数据搬家icon_category_type_data_move
     */
    /**
     * item的数据类型，将不同的数据类型关联到不同的holder.
     */
    private class DataMoveHolder {
        /**
         * Holder shared by view types 9 and 11.
         */
        RelativeLayout root;
        ImageView badge;
        ImageView cornerIcon;
        TextView label;
        ImageView icon;
        ImageView deleteView;
        ImageView deleteIcon;
    }

    /**
     * 活动／赛事条目
     */
    private class DownloadingHolder {
        ImageView cornerIcon;
        TextView nameText;
        ImageView badgeView;
        /**
         * Holder for view type 8.
         */
        RelativeLayout root;
        CircleProgressView progressView;
        GifView gifView;
        ImageView icon;
        ImageView badge;
        ImageView deleteView;
        TextView label;
    }

    /**
     * Binds one activity icon at position. It sets the foot and corner images, the GIF or static
     * icon and the download progress, then wires up click and long-click handling by type.
     */
    private void getActivityIconView(DownloadingHolder holder, final int position, View convertView) {
        LogUtil.d("AppShortcutGridAdapter", "getActivityIconView ");
        // A null or empty list binds nothing. position is not checked against the list size.
        if (activityIconList == null || activityIconList.size() <= 0) return;
        // Recycled views may still hold the previous item's image and tag, so both are cleared
        // before anything new is loaded.
        holder.badgeView.setImageDrawable(null);
        LogUtil.d("AppShortcutGridAdapter", "activity tag = " + holder.badgeView.getTag());
        holder.badgeView.setTag(null);
        final GaltenorAppInfo appInfo = activityIconList.get(position);
        final String type = appInfo.getType();
        int tag = appInfo.getTag();
        int imageId = 0;
        int imageBgId = 0;
        LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: tag:" + tag + " type:" + appInfo.getType());
        // The tag picks the foot drawable and its styled background. Tags not listed here leave
        // both ids at 0. Tag 5 depends on isVIP.
        switch (tag) {
            case 0:
            case 3:
                imageId = ResourceUtil.getDrawableId(mContext, "icon_ad_foot");
                imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_ad_foot");
                break;
            case 5:
                if (isVIP) {
                    imageId = ResourceUtil.getDrawableId(mContext, "icon_freedom_superscript");
                    imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_freedom_superscript");
                } else {
                    imageId = ResourceUtil.getDrawableId(mContext, "icon_activity_foot");
                    imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_activity_foot");
                }
                break;
            case 7:
                imageId = ResourceUtil.getDrawableId(mContext, "icon_foot_welfare");
                imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_foot_welfare");
                break;
            case 8:
                imageId = ResourceUtil.getDrawableId(mContext, "icon_foot_recommend");
                imageBgId = ResourceUtil.getDrawableId(mContext, "br_icon_foot_recommend");
                break;
            default:
                break;
        }
        int hintDrawableId = DrawableRes.point_new_red;
        // The default style draws imageId into icon. Any other style hides icon and applies
        // imageBgId to badge with the "item_front" style.
        if (TextUtils.isEmpty(ResourceUtil.getSkinName())) {
            holder.icon.setImageDrawable(imageId != 0 ? mContext.getResources().getDrawable(imageId) : null);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.badge.setVisibility(View.VISIBLE);
            ViewStyleUtil.applyStyle((View) holder.badge,
                mContext.getResources().getDrawable(imageBgId), "item_front");
        }
        holder.cornerIcon.setImageDrawable(mContext.getResources().getDrawable(hintDrawableId));
        // The red corner dot stays visible until this game id is recorded as clicked through
        // addClickActivityIconName.
        boolean flag = isClickedActivityIcon(appInfo.getGameId());
        LogUtil.d("AppShortcutGridAdapter", "clickedActivityIcon = " + flag);
        if (flag) {
            holder.cornerIcon.setVisibility(View.GONE);
        } else {
            holder.cornerIcon.setVisibility(View.VISIBLE);
        }
        // For type "10" the clicked state is overridden: the corner dot shows only for VIP users,
        // whether or not the icon was clicked before.
        if ("10".equals(type)) {
            boolean vip = VipManager.isVip(mContext);
            if (vip) {
                holder.cornerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cornerIcon.setVisibility(View.GONE);
            }
        }
        holder.nameText.setText(appInfo.getAppName());
        if (holder.progressView != null) {
            holder.progressView.setVisibility(View.GONE);
        }
        final String staticPath = appInfo.getIconPath();
        final String gifPath = appInfo.iconPath1;
        // A GIF needs a GIF path and no recorded replacement for this game id, and type "12" never
        // shows one. Type "12" always counts as static even with an empty static path, because it
        // uses the bundled "icon_game" drawable.
        final boolean showGif = !TextUtils.isEmpty(gifPath) && !checkNeedReplaceIcon(appInfo.getGameId())
            && !TextUtils.equals(type, "12");
        final boolean showStatic = !TextUtils.isEmpty(staticPath) || TextUtils.equals(type, "12");
        // The GIF is loaded into badgeView through Glide, so gifView always stays hidden here.
        holder.gifView.setVisibility(View.GONE);
        holder.badgeView.setVisibility(View.VISIBLE);
        LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: showGif = " + showGif + ", " + showStatic);
        if (showGif) {
            holder.badgeView.setVisibility(View.VISIBLE);
            LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: gifPath = " + gifPath + ", " + holder.badgeView.getVisibility());
            Glide.with(mContext).asGif().load(gifPath)
                .placeholder(DrawableRes.default_icon).into(holder.badgeView);
        } else if (showStatic) {
            LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: staticPath = " + staticPath);
            if (TextUtils.equals(type, "12")) {
                holder.badgeView.setImageDrawable(ResourceUtil.getDrawableByName(mContext, "icon_game"));
            } else {
                Glide.with(mContext).asBitmap().load(staticPath)
                    .placeholder(DrawableRes.default_icon).into(holder.badgeView);
            }
        }
        // Status 2 registers the progress view in mCpViewMap under the game id and shows it.
        // Otherwise it stays hidden, as set above.
        if (appInfo.getDownloadStatus() == 2) {
            mCpViewMap.put(appInfo.getGameId(), holder.progressView);
            holder.progressView.setVisibility(View.VISIBLE);
        }
        // For type "14" the native ad takes over click handling on the root view, so no click
        // listener is set here.
        boolean isNativeAd = TextUtils.equals("14", type);
        if (isNativeAd) {
            NativeListAvd currentNativeAd = nativeListAdMap.get(appInfo.getGameId());
            if (currentNativeAd != null) {
                currentNativeAd.registerForViewInteraction(holder.root, null, 0);
            }
        } else {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityGuard.isBlocked(mContext)) {
                        return;
                    }
                    // ignore a click that follows the previous one within a second
                    antiDoubleClick[0] = antiDoubleClick[1];
                    antiDoubleClick[1] = System.currentTimeMillis();
                    if (antiDoubleClick[1] - antiDoubleClick[0] < 1000) {
                        return;
                    }
                    // Exceptions in this block, including a game id or type that does not parse as
                    // an integer, are caught and printed, and the click goes on.
                    try {
                        if ("0".equals(appInfo.getType())) {
                            PayPathUtil.getInstance().setPayPath(mContext, 3);
                            EventTracker.getInstance().newBuilder().setPrimaryKey(64000).setSecondaryKey(3)
                                .build().report(mContext);
                        }
                        EventTracker
                            .getInstance()
                            .newBuilder()
                            .setEventId(107)
                            .setPrimaryKey(Integer.parseInt(appInfo.getGameId()))
                            .setSecondaryKey(Integer.parseInt(type))
                            .build()
                            .report(mContext);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventTracker.getInstance().newBuilder().setDescription("icon位点击").setPrimaryKey(63000)
                        .setSecondaryKey(4).setIntKey(Integer.parseInt(appInfo.getGameId()))
                        .setExtra(appInfo.getTag()).build().report(mContext);
                    // Only icons that have both a GIF and a static image are marked. showGif
                    // checks checkNeedReplaceIcon on the same game id when the view is bound
                    // again.
                    if (showGif && showStatic) {
                        holder.gifView.setVisibility(View.GONE);
                        holder.badgeView.setVisibility(View.VISIBLE);
                        setReplaceIcon(appInfo.getGameId());
                    }
                    // Game id 46 opens the new-user gift dialog. If the
                    // "new_user_gift_has_show_ticket" preference is already true, a toast is shown
                    // instead. This needs an Activity context.
                    if (Integer.parseInt(appInfo.getGameId()) == 46 && mContext instanceof Activity) {
                        boolean tickInReward = PrefsHelper.getBoolean(mContext,
                            "user_phone_info", "new_user_gift_has_show_ticket", false);
                        if (tickInReward) {
                            ToastUtil.show(mContext, mContext.getResources()
                                .getString(StringRes.new_user_gift_has_give_ticket));
                        } else {
                            ActivityUtil.showNewUserGift((Activity) mContext);
                        }
                    } else {
                        // only some actions reload the activity icons afterwards
                        boolean reloadIcons = true;
                        // adType 2 is handled before any type check. Status 2 goes to downloadApk;
                        // any other status registers this item's progress view under its game id
                        // and then calls clickToDownload.
                        if ("2".equals(appInfo.getAdt())) {
                            final int downStatus = appInfo.getDownloadStatus();
                            switch (downStatus) {
                                case 2:
                                    downloadApk(appInfo, false);
                                    break;
                                default:
                                    mCpViewMap.put(appInfo.getGameId(), holder.progressView);
                                    clickToDownload(appInfo);

                                    break;
                            }
                            holder.cornerIcon.setVisibility(View.GONE);
                            addClickActivityIconName(appInfo.getGameId());
                            reloadIcons = false;
                        } else if ("3".equals(type)) {
                            accessToNewYearActivity();
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("4".equals(type)) {
                            int state = getWechatAssistantState(appInfo.getSubType());
                            showCustomNoticeDialog(appInfo, state);
                        } else if ("6".equals(type)) {
                            final String subType = appInfo.getSubType();
                            if ("2".equals(subType)) {
                                final int downStatus = appInfo.getDownloadStatus();
                                switch (downStatus) {
                                    case 2:
                                        downloadApk(appInfo, false);
                                        // This case returns instead of breaking, so it skips
                                        // addClickActivityIconName and the reload check below. The
                                        // other download branches break and still record the
                                        // click.
                                        return;
                                    default:
                                        mCpViewMap.put(appInfo.getGameId(), holder.progressView);
                                        clickToDownload(appInfo);

                                        break;
                                }
                                reloadIcons = false;
                            } else {
                                accessToYingYongBao();
                            }
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("7".equals(type)) {
                            accessToWebEncourage(appInfo);
                        } else if ("8".equals(type)) {
                            String url = appInfo.getUrl();
                            // The URL is put on the clipboard before accessToZFB runs.
                            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setPrimaryClip(ClipData.newPlainText("text", url));

                            accessToZFB();
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("9".equals(type)) {
                            accessToWebTB(appInfo);

                        } else if ("10".equals(type)) {
                            accessToAdAwardUI();
                        } else if ("11".equals(type)) {
                            final int downStatus = appInfo.getDownloadStatus();
                            switch (downStatus) {
                                case 2:
                                    downloadApk(appInfo, false);
                                    break;
                                default:
                                    mCpViewMap.put(appInfo.getGameId(), holder.progressView);
                                    clickToDownload(appInfo);
                                    EventTracker.getInstance().newBuilder().setEventId(172).setPrimaryKey(1)
                                        .build().report(mContext);
                                    // Type "11" records the click and sends event 172 only when a
                                    // download is started, not when status is 2.
                                    addClickActivityIconName(appInfo.getGameId());
                                    break;
                            }
                            reloadIcons = false;
                        } else if ("14".equals(type)) {
                            addClickActivityIconName(appInfo.getGameId());

                        } else if ("15".equals(type)) {
                            String adt = appInfo.getAdt();
                            boolean isDownLoad = "0".equals(adt);
                            if (isDownLoad) {
                                final int downStatus = appInfo.getDownloadStatus();
                                switch (downStatus) {
                                    case 2:
                                        downloadApk(appInfo, false);
                                        break;
                                    default:
                                        mCpViewMap.put(appInfo.getGameId(), holder.progressView);
                                        clickToDownload(appInfo);

                                        break;
                                }
                                reloadIcons = false;
                            } else {
                                clickOfflineAd(appInfo);
                            }
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("16".equals(type)) {
                            Intent intent = new Intent(mContext, JrttContentActivity.class);
                            mContext.startActivity(intent);
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("12".equals(type)) {
                            // The factory and the hybrid ad are created on first use and then
                            // reused for every later type "12" click.
                            if (hybridAd == null) {
                                if (adsFactory == null) {
                                    adsFactory = InitFactory.getFactoryByType(mContext, 17);
                                }
                                hybridAd = (AbstractHybridAvd) adsFactory.getAD(7);
                            }
                            hybridAd.load(mContext, appInfo.getUrl(), webCallback, null);
                            addClickActivityIconName(appInfo.getGameId());
                            EventTracker.getInstance().newBuilder().setDescription("点击广点通小游戏icon")
                                .setPrimaryKey(43000).build().report(mContext);
                        } else if ("17".equals(type)) {
                            IconRewardAdImpl.getInstance().checkShowRewardDialogForContext(mContext);
                            holder.cornerIcon.setVisibility(View.GONE);
                            addClickActivityIconName(appInfo.getGameId());
                        } else if ("18".equals(type)) {
                            holder.cornerIcon.setVisibility(View.GONE);
                            addClickActivityIconName(appInfo.getGameId());

                            // startLoading returns -1 when there is no channel. Otherwise the
                            // channel is set, the main view scrolls to the bottom and the icons
                            // are refreshed.
                            if (mFragment != null) {
                                StreamAdFragment streamAdController = mFragment.getStreamAdController();
                                if (streamAdController != null) {
                                    int currentChannel = streamAdController.startLoading();
                                    if (currentChannel != -1) {
                                        streamAdController.setCurrentChannel(currentChannel);
                                        if (mFragment.getMainScrollView() != null) {
                                            mFragment.getMainScrollView().fullScroll(View.FOCUS_DOWN);
                                            mFragment.refreshIcons(1);
                                        }
                                    }
                                }
                            }

                        } else {
                            accessToAliWebViewActivity(appInfo, type);
                        }
                        // Icons are reloaded only when the context is a MainActivity, because the
                        // MainFragment is reached through it.
                        if (reloadIcons && mContext instanceof MainActivity) {
                            LogUtil.d("AppShortcutGridAdapter", "parseActivityIconContent1: ");
                            ((MainFragment)
                                ((MainActivity) mContext).getMainFragment()).refreshState();
                        }
                    }
                }
            });
        }

        // A view without long-click removal gets its listener cleared, so a recycled view does not
        // keep the previous item's delete handler.
        if (appInfo.canLongClickRemove()) {
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtil.d("AppShortcutGridAdapter", "onLongClick: appInfo = " + appInfo.toString());
                    if (ActivityGuard.isBlocked(mContext)) {
                        return false;
                    }
                    String msg = mContext.getResources()
                        .getString(StringRes.custom_dialog_message_del);
                    String posStr = mContext.getResources().getString(StringRes.dele);
                    String navStr = mContext.getResources().getString(StringRes.dialog_cancel);
                    Dialog delDialog = DialogUtil.createDialog(mContext, msg, false,
                        posStr, navStr, new DialogUtil.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                // Removal runs in this order: drop the item from this list, clear
                                // RequestManager's stored app info if it has the same game id,
                                // tell MainFragment, then refresh the grid.
                                activityIconList.remove(appInfo);
                                GaltenorAppInfo totalAppInfo = RequestManager.getAppInfo();
                                if (totalAppInfo != null) {
                                    if (TextUtils.equals(totalAppInfo.getGameId(), appInfo.getGameId())) {
                                        RequestManager.setAppInfo(null);
                                    }
                                }
                                ((MainFragment)
                                    ((MainActivity) mContext).getMainFragment()).removeActivityIcon(appInfo.getGameId());
                                notifyDataSetChanged();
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
                    if (delDialog != null && !delDialog.isShowing()) {
                        delDialog.setCanceledOnTouchOutside(false);
                        delDialog.show();
                    }
                    return false;
                }
            });
        } else {
            holder.root.setOnLongClickListener(null);
        }
        // At bind time a type "18" item is dropped from the list when startLoading reports -1, and
        // the adapter is notified. The click handler calls startLoading again and checks for -1
        // itself.
        if (TextUtils.equals(type, "18") && mFragment != null) {
            StreamAdFragment streamAdController = mFragment.getStreamAdController();
            if (streamAdController != null) {
                int currentChannel = streamAdController.startLoading();
                if (currentChannel == -1) {
                    LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: remove = " + appInfo);
                    activityIconList.remove(appInfo);
                    notifyDataSetChanged();
                }
            }

        }
    }

    private class AppHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView deleteIcon;
        TextView label;
        int position;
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
        ImageView extraIcon1;
        ImageView extraIcon2;
        ImageView extraIcon3;
        ImageView extraIcon4;
        ImageView extraIcon5;
        ImageView extraIcon6;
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
                        ((DeleteStateHost) mContext).setDeleteMode(isDeleState);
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
        if (TextUtils.isEmpty(ResourceUtil.getSkinName())) {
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
                EventTracker.getInstance().newEvent().setAction(166).setKey(1).build().report(mContext);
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
                                ThreadUtil.runOnUiThread(new Runnable() {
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
        String appName = recommNum.get(newPosition).appName;
        final int newPoint = AppResources.DrawableRes2.point_new;
        final ImageView badgeView = holder.badgeView;
        final ImageView imageView = holder.badge;
        final TextView label = holder.label;
        final ImageView arrow2 = holder.arrow2;
        final ImageView cornerView = holder.cornerView;
        final ImageView arrow = holder.arrow;
        final String pkg = recommNum.get(newPosition).pkg;
        badgeView.setImageDrawable(mContext.getResources().getDrawable(newPoint));
        badgeView.setVisibility(View.VISIBLE);
        arrow2.setVisibility(View.GONE);

        String pkgName = PrefsHelper.getString(mContext,
                "firstStart", "customized_apk_pkg", "");
        // The stored customized name and icon are used only while that package is not installed.
        // Empty stored values leave the label or icon untouched.
        if (TextUtils.equals(pkgName, pkg)
                && !AppHelper.isInstalled(mContext, pkgName)) {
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

            boolean isNotch = mContext instanceof Activity && ResourceUtil.getNotchHeight((Activity) mContext) > 0;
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
                EventReporter.reportEvent(mContext, "460", recommNum.get(position).pkg, "app_press", "1", "2", null);
                if (mContext instanceof DeleteStateHost) {
                    ((DeleteStateHost) mContext).setDeleteMode(isDeleState);
                }
                notifyData();
                return true;
            }
        });

        // A fresh info object is built on every bind. Its id is the string hash of name + package,
        // and the type field is "5".
        GaltenorAppInfo galtenorAppInfo = new GaltenorAppInfo(mContext, recommNum.get(newPosition).pkg,
                appName, null, "", AppHelper.getInstance().getPathForPkg(recommNum.get(newPosition).pkg), "0", String.valueOf(5),
                "" + (appName + recommNum.get(newPosition).pkg).hashCode(), 0);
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
                                .put("localVer", AppHelper.getVersionCode(mContext, info.getAppPackageName()))
                                .put("isMultiApk", AppHelper.isMultiApk(mContext, info.getAppPackageName()) ? 2 : 1)
                                .build()
                        ).send(mContext);
                // When a tip config exists, the add handler runs only from the dialog's confirm
                // callback. Otherwise it runs immediately.
                StartAppConfigBean.DataBean.TipBean tipBean = StartOrAddAppCheckUtil.getActiveTip(mContext, info.getAppPackageName());
                if (tipBean != null) {
                    DialogUtil.DialogBuilder startOrAddAppCheckUtil =
                            StartOrAddAppCheckUtil.buildTipDialogSimple(tipBean, mContext, new StartOrAddAppCheckUtil.ClickListener() {
                                @Override
                                public void onClick() {
                                    handleAddAppIconOnClick(arrow, position, badgeView, imageView, convertView, label, pkg);
                                }
                            }, info.getAppPackageName());
                    Dialog dialog = startOrAddAppCheckUtil.build(mContext);
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    handleAddAppIconOnClick(arrow, position, badgeView, imageView, convertView, label, pkg);
                }

                // The click is recorded off the main thread even when the tip dialog is later
                // dismissed without confirming.
                ThreadUtil.runInBackground(new Runnable() {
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
        Bitmap roundedBitmap = AppHelper.getAppIconBitmap(mContext,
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
        if (!PayUtil.isPaid(mContext)
                && !VipManager.isVip(mContext) && !FreeTrialManager.getInstance(mContext).isVipFreeTrialActive()) {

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
                        ConfigManager.getInstance().setPrivateMode(mContext, 0);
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
        container.setVisibility(View.VISIBLE);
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
        preview.setApps(infoList.subList(0, count), 1);
        final List<GaltenorAppInfo> finalAppInfos = infoList;
        container.setOnClickListener(new FolderTileClick(this, finalAppInfos));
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
                    public void onAction(int paramAnonymousInt) {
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
                    public void onCallback() {
                        handleAppIconOnClick(v, frame, appInfo, selected, deleteView, overlayIcon, paramInt);
                    }
                })) {
                    return;
                }
                // The cache is cleared before the tip check. It has already run even if the tip
                // dialog is dismissed without continuing.
                AppCacheCleaner.clean(mContext.getApplicationContext(), appInfo, false);
                StartAppConfigBean.DataBean.TipBean tipBean = StartOrAddAppCheckUtil.getActiveTip(mContext, appInfo.getAppPackageName());
                if (tipBean != null) {
                    StartOrAddAppCheckUtil.ClickListener l = new StartOrAddAppCheckUtil.ClickListener() {
                        @Override
                        public void onClick() {
                            handleAppIconOnClick(v, frame, appInfo, selected, deleteView, overlayIcon, paramInt);
                        }
                    };
                    DialogUtil.DialogBuilder dialog = StartOrAddAppCheckUtil.buildTipDialogSimple(tipBean, mContext, l, appInfo.getAppPackageName());
                    Dialog d = dialog.build(mContext);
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
                        ((DeleteStateHost) mContext).setDeleteMode(true);

                    }
                    EventReporter.report(mContext, "460",
                            appInfo.getAppPackageName(), "app_press",
                            "1", "1", null);
                    notifyDataSetChanged();
                } else {

                    mCustomPopupWindow.showMenu(mContext, view, paramInt, appInfo,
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
        ViewStyleUtil.applyImage(holder.icon, ResourceUtil.getDrawable(mContext, "icon_wechat_clean1"), "holder.item_app_icon");
        holder.badge.setVisibility(View.GONE);

        holder.cornerIcon.setVisibility(View.VISIBLE);
        if (isVIP) {
            ViewStyleUtil.applyImage((View) holder.cornerIcon, ResourceUtil.getDrawable(mContext, "br_icon_freedom_superscript"), "item_front");
        } else {
            ViewStyleUtil.applyImage((View) holder.cornerIcon, ResourceUtil.getDrawable(mContext, "br_icon_function_superscript"), "item_front");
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

    /**
     * This handles a click on a recommended slot. Steps 1 to 7 of event 114000 follow the path
     * taken, and step 12 marks a deletion. isMultiApk is 2 for a multiple-apk game and 1
     * otherwise, and uid is always sent as 0.
     */
    private void handleAddAppIconOnClick(ImageView addView, int position, ImageView addIcon,
            ImageView addLabel, View hideView, TextView tv,String pkgName){
        boolean multipleApkGame = AppHelper.isMultiApk(mContext, pkgName);
        EventTracker.getInstance().newEvent().setTitle("激活路径统计-推荐位1").setEventId(114000)
                .setStep(1)
                .setParams(ParamsBuilder.obtain()
                        .reset()
                        .put("pkg", pkgName)
                        .put("uid", 0)
                        .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                        .put("localVer", AppHelper.getVersionCode(mContext,pkgName))
                        .put("isMultiApk", multipleApkGame ? 2 : 1)
                        .build()).report(mContext);
        // The slot view is hidden and step 1 is reported before the guard check. Both happen even
        // when the click is then ignored.
        addView.setVisibility(View.GONE);
        if (ActivityGuard.isBlocked(mContext))return;
        EventTracker.getInstance().newEvent().setTitle("激活路径统计-推荐位2").setEventId(114000)
                .setStep(2)
                .setParams(ParamsBuilder.obtain().reset().put("pkg",pkgName).put("uid",0)
                        .put("localAbi",ActionManager.getLocalAbi(pkgName,mContext))
                        .put("localVer", AppHelper.getVersionCode(mContext,pkgName))
                        .put("isMultiApk", multipleApkGame ? 2 : 1)
                        .build())
                .report(mContext);
        if(mRecomViewClickCallback!=null){
            mRecomViewClickCallback.onAction();
        }
        isClicked = true;
        if (mContext != null) {
            // This stores the click time in "isClickTime". The same write is made for app-icon
            // clicks.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("isClickTime", 0).edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.apply();
        }
        // A position past the end of recommNum only refreshes the grid. It is not treated as a
        // recommended app.
        if(position>=recommNum.size()){
            notifyDataSetChanged();
        }else{
            EventTracker.getInstance().newEvent().setTitle("激活路径统计-推荐位3").setEventId(114000)
                    .setStep(3)
                    .setParams(ParamsBuilder.obtain()
                            .reset()
                            .put("pkg", pkgName)
                            .put("uid", 0)
                            .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                            .put("localVer", AppHelper.getVersionCode(mContext, pkgName))
                            .put("isMultiApk", multipleApkGame ? 2 : 1)
                            .build()).report(mContext);
            if(isDeleState){
                // The "delepak" preference holds removed package names joined by colons, with no
                // leading colon on the first. For example, "" becomes "com.a", and a second
                // removal makes it "com.a:com.b".
                String ret = spSetDele.getString("delepak", "").length() == 0 ? "" : spSetDele.getString("delepak", "") + ":";
                spSetDele.edit().putString("delepak", ret + recommNum.get(position).pkg).apply();
                // The package name is stored before the entry is removed. After the removal,
                // get(position) would return the next recommended item.
                recommNum.remove(position);
                notifyData();

                EventTracker.getInstance().newEvent().setTitle("激活路径统计-推荐位删除").setEventId(114000)
                        .setStep(12)
                        .setParams(ParamsBuilder.obtain()
                                .reset()
                                .put("pkg", pkgName)
                                .put("uid", 0)
                                .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                .put("localVer", AppHelper.getVersionCode(mContext, pkgName))
                                .put("isMultiApk", multipleApkGame ? 2 : 1)
                                .build()).report(mContext);
            }else{
                EventTracker.getInstance().newEvent().setTitle("激活路径统计-推荐位4").setEventId(114000)
                        .setStep(4)
                        .setParams(ParamsBuilder.obtain()
                                .reset()
                                .put("pkg", pkgName)
                                .put("uid", 0)
                                .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                .put("localVer", AppHelper.getVersionCode(mContext, pkgName))
                                .put("isMultiApk", multipleApkGame ? 2 : 1)
                                .build()).report(mContext);
                EventReporter.report(mContext, "460", recommNum.get(position).pkg,
                        "app_a000", "1", "2", null);
                // The guard is checked a second time after the launch report. A click ignored here
                // has already sent step 4 and event 460.
                if (ActivityGuard.isBlocked(mContext))return;

                EventTracker.getInstance().newEvent().setTitle("激活路径统计-推荐位5").setEventId(114000)
                        .setStep(5)
                        .setParams(ParamsBuilder.obtain()
                                .reset()
                                .put("pkg", pkgName)
                                .put("uid", 0)
                                .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                .put("localVer", AppHelper.getVersionCode(mContext, pkgName))
                                .put("isMultiApk", multipleApkGame ? 2 : 1)
                                .build()).report(mContext);
                PackageInfo packageInfo = null;
                try {
                    packageInfo = mContext.getPackageManager().getPackageInfo(recommNum.get(position).pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // An installed package is handed to the fragment with type 2, but only when
                // mFragment is set. An uninstalled one gets the toast and the apk dialog instead.
                if (packageInfo != null) {
                    EventTracker.getInstance().newEvent().setTitle("激活路径统计-推荐位6").setEventId(114000)
                            .setStep(6)
                            .setParams(ParamsBuilder.obtain()
                                    .reset()
                                    .put("pkg", pkgName)
                                    .put("uid", 0)
                                    .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                    .put("localVer", AppHelper.getVersionCode(mContext, pkgName))
                                    .put("isMultiApk", multipleApkGame ? 2 : 1)
                                    .build()).report(mContext);
                    if(mFragment!=null){
                        ArrayList<String> list = new ArrayList<>();
                        EventTracker.getInstance().newEvent().setTitle("激活路径统计-推荐位7").setEventId(114000)
                                .setStep(7)
                                .setParams(ParamsBuilder.obtain()
                                        .reset()
                                        .put("pkg", pkgName)
                                        .put("uid", 0)
                                        .put("localAbi", ActionManager.getLocalAbi(pkgName,mContext))
                                        .put("localVer", AppHelper.getVersionCode(mContext, pkgName))
                                        .put("isMultiApk", multipleApkGame ? 2 : 1)
                                        .build()).report(mContext);
                        list.add(recommNum.get(position).pkg);
                        mFragment.addApps(list, 2, 0);
                    }
                } else {
                    int stringRes = AppResources.StringRes.uninstall;
                    // The toast is shown only for a positive resource id.
                    if (stringRes > 0) {
                        Toast.makeText(mContext, stringRes, Toast.LENGTH_SHORT).show();
                    }
                    // The helper is created on first use and reused by later dialogs from this
                    // adapter.
                    if (mDownProgressDialogUtil == null){
                        mDownProgressDialogUtil = new DownProgressDialogUtil();
                    }
                    BundleStringListener.showCustomApkDialog(mContext, pkgName, mDownProgressDialogUtil);
                }
            }
        }
    }

    private void handleAppIconOnClick(final View view, LinearLayout linearLayout, final GaltenorAppInfo info,
            boolean preview, ImageView userView, ImageView frameBg, final int position){
        // The ActivityGuard check is skipped for a preview click and while waitAppList has
        // entries. Only a plain launch with nothing waiting can be ignored here.
        if(!preview && ((waitAppList == null) || (waitAppList.size() == 0))){
            if(ActivityGuard.isBlocked(mContext))return;
        }
        isClicked = true;
        if (mContext != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences("isClickTime", 0).edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.apply();
        }

        // In delete state a click never launches. Private apps are uninstalled, and non-private
        // apps are left as they are.
        if(isDeleState){
            if(isPrivate) {
                AppUninstaller uninstaller = new AppUninstaller();
                uninstaller.initWithLists(mContext, this, getAppInfoList(), null);
                uninstaller.deleteApp(info);
            }
            return;
        }
        if(!isPrivate) {
            // If check returns false, the launch stops here. The callback removes the app from the
            // list only when its result is true.
            if (!PermissionChecker.getInstance().check(mContext, info, new PermissionChecker.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        mAppList.remove(info);
                        notifyData();
                    }
                }
            })) {
                return;
            }
        }
        final MultipleSelectHelper manager = MultipleSelectHelper.getInstance();
        if(preview){
            manager.selecting = false;
            info.setPreToList(false);
            Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
            intent.putExtra("type", VersionManager.TYPE_START_APP);
            intent.putExtra("user", info.getUid());
            intent.putExtra("pkg", info.getAppPackageName());
            intent.putExtra("arm64", info.isArm64());
            mContext.sendBroadcast(intent);
            manager.playSelectAnimation(mContext, linearLayout, userView, frameBg);
            // Any pending message 9 is removed first, so repeated preview clicks leave a single
            // message due 500 ms after the last click.
            mHandler.removeMessages(9);
            Message message = mHandler.obtainMessage(9);
            mHandler.sendMessageDelayed(message, 500);
            return;
        }

        AddAppUseTimeUtil.markLaunchTime();
        LauncherNotificationHelper.setLauncherInfo(mContext, info.getAppPackageName(), info.getUid());
        LogUtil.d("AppShortcutGridAdapter", "onClick: gameType = " + info.getGameType());
        UpdateInfo updateInfo = ApkUpdateChecker.getInstance(mContext).getServerConfig();
        LogUtil.d("AppShortcutGridAdapter", "queueIdle: upl = " + updateInfo);
        ApkUpdateChecker queryUpdateUtil = ApkUpdateChecker.getInstance(mContext);
        if (updateInfo != null
            && queryUpdateUtil.shouldShowDialog(mContext)
            && !TextUtils.isEmpty(updateInfo.getVersionName())
            && queryUpdateUtil.isNewerVersion(updateInfo.getVersionCode())
            && !queryUpdateUtil.isVersionChecked(mContext, updateInfo.getVersionName())){
            queryUpdateUtil.setListener(new ApkUpdateChecker.UpdateCallback() {
                @Override
                public void onAccept() {
                    if (mContext != null) {
                        ToastUtil.show(mContext,
                            mContext.getString(AppResources.StringRes.dialog_loading));
                    }
                }

                @Override
                public void onRefuse() {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            // The launch is posted and then queued for idle, so
                            // afterForCheckUpdate runs after the current message and once the
                            // queue goes idle.
                            ThreadUtil.postIdle(new Runnable() {
                                @Override
                                public void run() {
                                    afterForCheckUpdate(view,info,position);
                                }
                            });
                        }
                    });
                }
            });
            // The update info is cleared right after the dialog is shown. Only onRefuse continues
            // to afterForCheckUpdate. onAccept only shows a loading toast.
            queryUpdateUtil.parseServerConfig(mContext, true);
            queryUpdateUtil.setServerConfig((UpdateInfo) null);
        }else{
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.postIdle(new Runnable() {
                        @Override
                        public void run() {
                            afterForCheckUpdate(view,info,position);
                        }
                    });
                }
            });
        }
    }

    /**
     * This starts the game only when cid is 0, status is 1 and the apk path names an existing
     * file. Every other combination does nothing.
     */
    private void handleStartAppSwitch1(GaltenorAppInfo info, int status){
        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch1: " + info.cid + ", " + status);
        if(info.cid==0) {
            switch (status){
                case 1:
                    if(info.getPath()!=null&&info.getPath().length()>0&&new File(info.getPath()).exists()){
                        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch1: startGame");
                        startGame(info);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * If no apk is at the VersionManager path, it is fetched on a new thread. Meanwhile the copy
     * installed on the device, if any, is launched. Failures from that launch are swallowed.
     */
    private void handleStartAppSwitch2(GaltenorAppInfo info){
        //对安装包进行检测
        String filePath = VersionManager.getInstance().getLocalApkPath(info.getAppPackageName());
        if(new File(filePath).exists()){
            startGame(info);
        }else{
            final String pkgName = info.getAppPackageName();
            new Thread(){
                @Override
                public void run() {
                    AppHelper.getInstance().extractApk(pkgName);
                }
            }.start();

            try {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(info.getAppPackageName());
                if (intent != null) {
                    mContext.startActivity(intent);
                    // When hosted by ShortCutActivity, the shortcut screen closes once the launch
                    // has been handed off.
                    if(mContext instanceof ShortCutActivity){
                        ((ShortCutActivity)mContext).finish();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void handleStartAppSwitch3(GaltenorAppInfo info, int status){
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //取消游戏通知栏
        notificationManager.cancel(Integer.parseInt(info.getGameId()));

        try {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(info.getAppPackageName());
            // The installed copy is launched only when a launch intent exists and either status is
            // 5 or the app is not force-updated. Otherwise the code falls into the install branch
            // below.
            if (intent != null && (status == 5 || !info.getForceUpdate())) {
                mContext.startActivity(intent);
                Activity activity = (Activity) mContext;
            } else {
                String filePath = VersionManager.getInstance().getLocalApkPath(info.getAppPackageName());
                File file = new File(filePath);
                boolean isFileToInstall = file.exists();
                if (isFileToInstall) {
                    // This first tries the explicit package-installer activity. If that start
                    // throws, the same install intent is sent again without a class name, so the
                    // system picks the handler.
                    try {
                        Uri uri = Uri.fromFile(new File(info.getPath()));
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent2.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                        mContext.startActivity(intent2);
                    } catch (Exception e) {
                        Uri uri = Uri.fromFile(new File(info.getPath()));
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                        mContext.startActivity(intent2);
                    }

                    //更新游戏开始打开安装界面的数据
                    SharedPreferences time = mContext.getSharedPreferences("playTime", 0);
                    time.edit().putString("installing_pkg", info.getAppPackageName())
                    .putString("installing_gid", info.getGameId())
                    .putString("installing_path", info.getPath()).apply();
                    time.edit().putLong("installing_time", System.currentTimeMillis()).apply();

                    // This adds one to counter 3 for the game. It falls back to a freshly
                    // initialised ConfigStore when no statistics instance is held.
                    if (statistics != null) {
                        statistics.setNamedTriple(info.getGameId(), 3, statistics.getValueByNameDefault(info.getGameId(), 3) + 1);
                    } else {
                        ConfigStore store = ServiceFactory.getInstance();
                        store.initWithContext(mContext);
                        store.setNamedTriple(info.getGameId(), 3, store.getValueByNameDefault(info.getGameId(), 3) + 1);
                    }
                }
                // This is set whenever the install branch runs, even when no apk file exists and
                // no installer was opened.
                sInstallPackageName = info.getAppPackageName();
                if(mContext instanceof ShortCutActivity){
                    ((ShortCutActivity)mContext).finish();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * This starts the game, possibly after a splash ad. Launches from a shortcut and cached-VIP
     * users skip the ad. Otherwise the work is posted and then run on a background executor.
     */
    private void handleStartAppSwitch5(final GaltenorAppInfo info){
        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch5: " + Thread.currentThread().getName()
            +", appInfo is null = " + (info == null));
        if(mContext == null){
            return;
        }
        if(info == null){
            return;
        }
        final Context appContext = mContext.getApplicationContext();
        final Context context = mContext;
        if(fromShortCut){
            startGameNew(info, null);
            return;
        }
        boolean empty = TextUtils.isEmpty(info.getPath());
        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch5: empty = " + empty);
        if(empty) {
            // An empty path is filled from AppHelper's apk path for the package before deciding
            // whether the game can start.
            info.setPath(AppHelper.getInstance().getPathForPkg(info.getAppPackageName()));
            empty = TextUtils.isEmpty(info.getPath());
        }
        final boolean emptyPath = empty;
        final boolean isSuperVip = VipManager.isVipCached(appContext);
        LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch5: isSuperVip = " + isSuperVip + ", empty = " + empty);
        if(isSuperVip){
            startGameNew(info, null);
            return;
        }

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                //不为空，才会启动游戏
                if (!emptyPath) {
                    adManagerOfApp = new SplashAdManager(context, splashPostion);
                    if (splshCallback != null && adManagerOfApp != null) {
                        splshCallback.dialogHolder = adManagerOfApp.viewHolder;
                        splshCallback.appInfo = info;
                    }
                    mPkgName = info.getAppPackageName();
                    LogUtil.d("AppShortcutGridAdapter", "handleStartAppSwitch5 splashPostion = " + splashPostion + ", mPkgName = " + mPkgName);
                    boolean networkConnected = PhoneInfoUser.isNetworkConnected(appContext);

                    // This runs later on a worker thread, so mContext is checked again instead of
                    // relying on the check at entry.
                    if(mContext == null){
                        LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: mContext is null");
                        return;
                    }
                    boolean isRunning = false;
                    // isRunning stays false unless the platform SDK is ready. The ad request then
                    // treats the app as not running.
                    if (AppHelper.isVmInitialized()) {
                        isRunning = PlatSdk.getInstance().isRunningPkg(mPkgName);
                    }
                    // The per-package flag in "app_splash_sp_file" is set to 1 on the first launch
                    // through this path. It is read before the write, so isHasShown is false on
                    // that first launch.
                    boolean isHasShown = PrefsHelper.getInt(
                        appContext, "app_splash_sp_file",
                        mPkgName, 0) == 1;
                    if (!isHasShown) {
                        PrefsHelper.putInt(appContext,
                            "app_splash_sp_file",
                            mPkgName, 1);
                    }
                    LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: networkConnected:" + networkConnected + " isRunning:" + isRunning + " splashPosition:" + splashPostion);
                    // A splash ad is tried only when the network is up, a callback is set and
                    // splashPostion is 2. In every other case, including fetchSplashAd returning
                    // false, the game starts directly.
                    if (networkConnected && splshCallback != null && splashPostion == 2) {
                        final boolean finalIsRunning = isRunning;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // adManagerOfApp is a field that a later launch may replace, so it
                                // is checked again once this runs on the main thread.
                                if(adManagerOfApp==null)return;
                                LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: fetSplashAd ");
                                boolean fetSplashAd = adManagerOfApp.showSplashAd(splshCallback,
                                    splshCallback, splashPostion, finalIsRunning);
                                LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: fetSplashAd = " + fetSplashAd);
                                if(!fetSplashAd){
                                    startGameNew(info, null);
                                }
                            }
                        });
                    } else {
                        startGameNew(info, null);
                    }
                }
            }
        };
        LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: 11111111");
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AppShortcutGridAdapter","handleStartAppSwitch5: 22222");
                ThreadUtil.runInBackground(runnable);
            }
        });
    }

    /**
     * The stored value is a semicolon-separated list of package names, matched exactly. For
     * example, "com.a;com.b" with pkg "com.b" gives true. An empty stored value gives false.
     */
    private boolean isClickedActivityIcon(String pkg) {
        String str = PrefsHelper.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        LogUtil.d("AppShortcutGridAdapter", "activityNames = " + str + ", " + pkg);
        if ((str != null) && !TextUtils.isEmpty(str)) {
            String[] strArr = str.split(";");
            if (strArr != null) {
                for (String s : strArr) {
                    if (TextUtils.equals(pkg, s)) {
                        return true;
                    }
                }
            }
        }
        return false;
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
        int systemIconSize = mContext.getResources().getDrawable(AppResources.DrawableRes2.icon).getIntrinsicWidth();//内置应用app图标宽高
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
        if (ActionManager.getInstance().interceptLaunch(context, info)) {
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
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                //角标
                if (bt_counts != null) {
                    // The badge bitmap is built off the main thread, and only the view changes are
                    // posted to mHandler. A count of zero or less hides the badge, and a null view
                    // does nothing.
                    if (info.count > 0) {
                        Bitmap result = AppHelper.addCountBadge(AppHelper.getAppIconBitmap(mContext, bitmapDrawable, info.getAppPackageName(), info.getUid()), info.count, mContext);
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
        ThreadUtil.runInBackground(new Runnable() {
            public void run() {
                final Bitmap bitmap;
                AppIconCache iconCache = AppIconCache.getInstance(mContext);
                // The cache key is info.iconUrl, not the file path built below. A decoded
                // icon is stored under that key, so the next call for the same item is served from
                // the cache.
                bitmap = iconCache.get(info.iconUrl);
                if (null == bitmap) {
                    // The bundled icon under the root path's game_res/3rd/icon/<package>.png wins
                    // over the APK icon. A missing file or a failed decode falls back to the APK.
                    String iconPath = VersionManager.getInstance().getResPath() + "game_res/3rd/icon/" + appPackageName + ".png";
                    File file = new File(iconPath);
                    boolean exists = file.exists();
                    LogUtil.debug("AppShortcutGridAdapter", "run: iconPath = " + iconPath + ", exists = " + exists);
                    Bitmap bm_icon =  exists ? BitmapFactory.decodeFile(iconPath)
                            : AppHelper.getIconFromApk(mContext, appPackageName);

                    if (bm_icon == null) {
                        bm_icon = AppHelper.getIconFromApk(mContext, appPackageName);
                    }

                    if (bm_icon != null) {
                        final Drawable iconDrawable = new BitmapDrawable(bm_icon);
                        info.icon = iconDrawable;
                        AppIconCache.getInstance(mContext).put(info.iconUrl, bm_icon);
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
                    info.icon = iconDrawable;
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
            ThreadUtil.runInBackground(new Runnable() {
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
                                if (AppHelper.useRecommendPrefix(mContext)) {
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
            if (AppHelper.useRecommendPrefix(mContext)) {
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
        Versioning.setBackground(root, drawable);
    }

    private void setUseAppIcon(final GaltenorAppInfo info, final ImageView iconView, final ImageView badgeView) {
        // Icon sources are tried in order: the bitmap already on info, then AppIconCache under
        // getIconPath, then appIconPath, then the APK's own icon when the file load fails.
        String appIconPath = info.getIconPath();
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
                bitmap = NotchHelper.getBitmap(mContext, appIconPath);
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
                        imageLoader.getMemoryCache().remove("file://" + appIconPath);
                    }
                }
                ThreadUtil.runInBackground(new Runnable() {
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
                                        final Bitmap bitmapFromApk = AppHelper.getIconFromApk(mContext, info.getAppPackageName());
                                        LogUtil.debug("AppShortcutGridAdapter", "onLoadingFailed: bitmapFromApk = " + bitmapFromApk);
                                        if (bitmapFromApk != null) {
                                            ThreadUtil.runOnUiThread(new Runnable() {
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
                                        ThreadUtil.runOnUiThread(new Runnable() {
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

	/**
	 * @param appInfo
	 *            准备访问的应用
	 * @param selectText
	 *            右边按钮的文案
	 */
	private void showDialog(int moreBtn, final GaltenorAppInfo appInfo, final View resultView,
							final int index, final ViewGroup layout, String selectText, String noselectText) {
		// When moreBtn is 1 the dialog gets the single-button flag and no left-button text. Both
		// the flag and the text depend on the same value.
		final Dialog dialog = DialogUtil.createDialog(mContext, layout,
				moreBtn == 1, moreBtn == 1 ? null : noselectText, selectText,
				new DialogUtil.DialogClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						//按钮：以后有提示时再弹这个框(或我知道了)
						
						//先存储一个状态是否应该继续弹
						PrefsHelper.putBoolean(mContext, "has_pop_safe_dialog", "has_pop_safe",true);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// With no view and index -1 the user is only asking not to be prompted
						// again. The flag above is saved, but no app is started.
						if (resultView == null && index == -1){
							return;
						}

						// The launch is done off the UI thread. startApplication switches back to
						// the UI thread for the click callback.
						ThreadUtil.runInBackground(new Runnable() {
							@Override
							public void run() {
								 startApplication(appInfo,resultView,index);
							}
						});
					}

					@Override
					public void onClickRight(Dialog dialog) {

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// 申请加入，出现购买界面

						boolean isVip = VipManager.checkVipNoLocal(mContext,true);
						if (isVip) {

							// 做加过要支持设备使在列表中，不先跳转多开。安装后跳转
							PrefsHelper.putBoolean(mContext, "has_pop_safe_dialog", "has_pop_safe",true);
							mHasClickSafe = true;

							String packageName = PrefsHelper.getString(mContext, "ext_app_info", "pkg", "");
							boolean isInstalled = false;
							if(!TextUtils.isEmpty(packageName)){
								isInstalled = AppHelper.isInstalled(mContext, packageName);
							}
							// If the package named in ext_app_info is not installed, this app is
							// remembered in mSafeMMGaltenorAppInfo and multi_first_pkg. The
							// download is then started from the saved path, so it can be opened
							// once the install finishes.
							if(!isInstalled){
								PrefsHelper.putString(mContext, "about_fake_device", "multi_first_pkg", appInfo.getAppPackageName());
								mSafeMMGaltenorAppInfo = appInfo;
								String path = PrefsHelper.getString(mContext, "ext_app_info", "path", "");
								if(mDownProgressDialogUtil == null){
									mDownProgressDialogUtil = new DownProgressDialogUtil();
								}
								mDownProgressDialogUtil.toDownload(mContext, path);
							}else{
								// Enables the helper both globally and for this package before the
								// app is launched or added.
								PrefsHelper.putInt(mContext, "ext_app_info", "enabled", 1);
								PrefsHelper.putInt(mContext, "ext_app_info", appInfo.getAppPackageName()+"_" + "enabled", 1);
								if(appInfo != null) {
									PrefsHelper.putBoolean(mContext, "ext_app_info", appInfo.getAppPackageName()+"_" +appInfo.getUid()+ "_ignore", true);
									int uid =  MinifyModeUtil.getUid(mContext, appInfo.getAppPackageName());
									String installPackage = AppHelper.getExtPkg(mContext, appInfo.getAppPackageName(), uid);
									if (VersionManager.getInstance().isSupportedApp(mContext,appInfo.getAppPackageName())) {
										try {
											Intent intent = mContext.getPackageManager()
													.getLaunchIntentForPackage(installPackage);
											// getLaunchIntentForPackage returns null when there is
											// no launcher entry. In that case no extras are added,
											// and startActivity throws into the catch below, which
											// falls through to adding the icon.
											if (intent != null) {
												intent.putExtra("appPkg", appInfo.getAppPackageName());
												intent.putExtra("uid", uid);
											}
											mContext.startActivity(intent);
											// A successful launch through the installed helper
											// ends the handler here, so the icon is added to the
											// list only when launching is not possible.
											return;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									appInfo.setUid(uid);
									mFragment.addAppIconPersist(appInfo);
								}

							}

						} else {
							toPayUI();
						}

					}
				});

		//这里有可能不是show
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		// The dialog is shown only on a live, non-finishing Activity. With any other context it is
		// built but never shown, and the pending flag stays unset.
		if (dialog != null && mContext instanceof  Activity){
			if (!((Activity)mContext).isFinishing()){
				// Clearing the pending flag on dismiss pairs with setting it after show(). Every
				// shown dialog therefore leaves the flag false when it goes away.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AddAppUseTimeUtil.setPendingFlag(false);
						AddAppUseTimeUtil.setDialog(null);
					}
				});
				
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode){
							case KeyEvent.KEYCODE_BACK:
								MultiDialogHandler handler = MultiDialogHandler.getInstance();
								MultiDialogHandler.DismissListener dismissListener = handler.getDismissListener();
								if (dismissListener != null){
									dismissListener.onDismiss();
								}
						}
						// Returning false leaves the back key unconsumed, so the dialog still
						// cancels normally after the shared dismiss listener has run.
						return false;
					}
				});


				if (dialog != null && !dialog.isShowing()){
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
				
				AddAppUseTimeUtil.setDialog(dialog);
				AddAppUseTimeUtil.setPendingFlag(true);
			}


		}
	}

	private void showDialogTipToOpenVIP(){
		String title = NotchHelper.getString(mContext, "open_safe_need_open_vip");

		String selectContent = null;
		String nonSelectContent = NotchHelper.getString(mContext, "add_dialog_sure");
		boolean isLogin = ConfigManager.getInstance().isLogin(mContext);
		// A logged-in user gets no left button text, and isLogin is passed to the factory along
		// with it. Only logged-out users are offered the login button.
		if (!isLogin) {
			selectContent = NotchHelper.getString(mContext, "add_dialog_login");
		}

		Dialog dialog = DialogUtil.createDialog(mContext, 
				title, isLogin, selectContent, nonSelectContent, new DialogUtil.DialogClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}

					@Override
					public void onClickRight(Dialog dialog) {
						AppEvent.report(mContext,5);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						toPayUI();
					}
				});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		if (dialog != null && mContext instanceof  Activity){
			if (!((Activity)mContext).isFinishing()){
				dialog.show();
			}
		}

	}

	private void showDialogUpdateMulti(final float find, final int truePercent, int status,
			final GaltenorAppInfo appInfo, final View resultView,
			final int index) {
		final ViewGroup extraLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(
				AppResources.LayoutRes.dialog_multi, null);
		if(extraLayout==null){
			return;
		}

		//判断是否跳转过要支持的软件
		String packageName = PrefsHelper.getString(mContext, "ext_app_info", "pkg", "");
		// Status 1 becomes 3 once the helper package named in ext_app_info is installed.
		if (!TextUtils.isEmpty(packageName) && status == 1 && AppHelper.isInstalled(mContext, packageName)) {
			status = 3;
		}

		if (!VersionManager.getInstance().isSupportedApp(mContext, appInfo.getAppPackageName())){
			EventTracker.getInstance().newEvent()
					.setDescription("被识别的应用触发防封号引擎").setSecondaryKey(17000).setTertiaryKey(4)
					.buildShow().reportImmediately(mContext);
		}
		boolean isMust = VersionManager.getInstance().isMustUpdate(mContext, appInfo.getAppPackageName());
		ViewGroup viewGroup = extraLayout;
		// The must-update layout is used only when an update is required and the app is supported.
		// Every other case fills the multi layout with the given status.
		if (isMust && VersionManager.getInstance().isSupportedApp(mContext, appInfo.getAppPackageName())){
			viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
					AppResources.LayoutRes.dialog_must_update_ly, null);
			DialogUtil.bindMustUpdateView(mContext, viewGroup, appInfo);
		}else {
			DialogUtil.initMultiDialogView(mContext, find, viewGroup, status, isMust, appInfo);
		}
		final ViewGroup dialogLayout = viewGroup;

		final int moreBtn;
		// 要支持应用
		String path = PrefsHelper.getString(mContext, "ext_app_info", "pkg", "");
		boolean moreButtonEnable = false;
		// The single "got it" button (moreBtn 1) needs all of these: a helper package set, that
		// package installed, cached VIP, and an unsupported app.
		if(!TextUtils.isEmpty(path)) {
			if (!AppHelper.isInstalled(mContext, path)) {
				moreButtonEnable = false;
			} else if(VipManager.isVipCached(mContext)){
				moreButtonEnable = true;
			}
		}

		if (VersionManager.getInstance().isSupportedApp(mContext, appInfo.getAppPackageName())){
			moreButtonEnable = false;
		}

		if (moreButtonEnable) {
			moreBtn = 1;
		} else {
			moreBtn = 0;
		}
		LogUtil.debug("AppShortcutGridAdapter", "showDialogUpdateMulti: tag = " + moreBtn);
		final String selectContent = moreBtn == 1 ? NotchHelper.getString(mContext, "got_it") :
				NotchHelper.getString(mContext, "enable_now");
		final String nonSelectContent = NotchHelper.getString(mContext, "pause_use");
		// showDialog builds and shows views, so it is posted to the UI thread whichever thread
		// called this method.
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(moreBtn, appInfo, resultView, index, dialogLayout, selectContent, nonSelectContent);
			}
		});
	}

	private void showDownLoadSureDailog(final GaltenorAppInfo appInfo) {
		// The confirm dialog appears only when switch_dialog is 1. With any other value, including
		// a missing key (0), the download starts at once.
		if(PrefsHelper.getInt(mContext, "activity_icon_sp_file","switch_dialog",0)==1){
			String title = String.format(ResourceUtil.getString(mContext, "dialog_download"), appInfo.getAppName());
			String selectContent = ResourceUtil.getString(mContext, "dialog_cancel");
			String nonSelectContent = ResourceUtil.getString(mContext, "dialog_sure");
			DialogUtil.createDialog(mContext, title,false, selectContent, nonSelectContent, new DialogUtil.DialogClickListener() {
				@Override
				public void onClickLeft(Dialog dialog) {
					dialog.dismiss();
					if(mContext instanceof MainActivity){
						LogUtil.debug("AppShortcutGridAdapter","parseActivityIconContent2: ");
						((MainFragment) ((MainActivity) mContext).getMainFragment()).refreshState();
					}
				}

				@Override
				public void onClickRight(Dialog dialog) {
					dialog.dismiss();
					downloadApk(appInfo, true);
					if("6".equals(appInfo.getType())){
						EventTracker.getInstance().newEvent()
								.setPrimaryKey(143).setSecondaryKey(2)
								.buildClick().report(mContext);
					}else if("11".equals(appInfo.getType())){
						EventTracker.getInstance().newEvent()
								.setPrimaryKey(172).setSecondaryKey(1)
								.buildDialogClick().report(mContext);
					}
				}
			}).show();
			// The show event is sent after show() returns. Types "6" and "11" each have their own
			// event keys, and other types send nothing.
			if("6".equals(appInfo.getType())) {
				EventTracker.getInstance().newEvent()
						.setPrimaryKey(143).setSecondaryKey(2)
						.buildShow().report(mContext);
			}else if("11".equals(appInfo.getType())){
				EventTracker.getInstance().newEvent()
						.setPrimaryKey(172).setSecondaryKey(1)
						.buildDialogShow().report(mContext);
			}

		}else {
			downloadApk(appInfo, true);
		}
	}

	/**gms特殊处理*/
	private void showGmsDialog(Context context, final GaltenorAppInfo appInfo) {
		if (context == null) {
			return;
		}
		LogUtil.debug("AppShortcutGridAdapter","showGmsDialog: " + appInfo);
		// For private mode the pending-install flag on PlatSdk is set before any launch path runs.
		if (isPrivate) {
			PlatSdk.getInstance().installPending = true;
		}
		boolean notRight = AppHelper.supportsSpeedMode(context, appInfo);
		LogUtil.debug("AppShortcutGridAdapter","showGmsDialog: " +  Thread.currentThread().getName());
		// In this case the launch animation is dropped and the app starts only after the
		// speed-mode dialog reports a new mode. Nothing starts if that callback never fires.
		if (notRight) {
			LogUtil.debug("AppShortcutGridAdapter" , "showGmsDialog: LaunchWindowAnimation disMissDialog: ");
			LaunchWindowAnimation.getInstance()
					.setLaunchStatus(false)
					.dismissDialog();
			SpeedModeUtil speedModeUtil = new SpeedModeUtil();
			speedModeUtil.setContext(mContext);


			speedModeUtil.showEnableDialog(appInfo.getAppPackageName(), appInfo.getUid(), new SpeedModeUtil.SpeedModeCallback() {
				@Override
				public void onSpeedModeChanged(int newMode) {
					checkAnimation(appInfo, null);
					PlatSdk.getInstance().startAppWithCache(mContext, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
				}
			});
		} else {
			checkAnimation(appInfo, null, false, null, true);
			LogUtil.debug("AppShortcutGridAdapter","showGmsDialog: startAppNew "+ appInfo.getAppPackageName() + ", " + Thread.currentThread().getName());
			PlatSdk.getInstance().startAppWithCache(mContext, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
		}
	}

	/**
	 * 选择图标后，检查是否更新
	 */
	private void showUpdateDialog(final View view, final GaltenorAppInfo appInfo, int position) {
		ActionManager.getInstance().requestLaunch(mContext,new ActionManager.ActionListener() {
			@Override
			public void onReady() {
				boolean aBoolean = AppInstallChecker.getInstance().check(mContext, appInfo);
				boolean isDirectlyToPluginEntrance = AppHelper.supportsSpeedMode(mContext, appInfo);
				if (!aBoolean && !isDirectlyToPluginEntrance) {
					checkAnimation(appInfo, view);
				}

				// Without an injected store, the shared instance is set up with this context
				// before the counter is read and written.
				if (statistics != null){
					int value = statistics.getEnterByIconCount()+ 1;
					statistics.setEnterByIconCount(value);
				}else {
					ConfigStore store = ServiceFactory.getInstance();
					store.initWithContext(mContext);
					int value = store.getEnterByIconCount()+ 1;
					store.setEnterByIconCount(value);
				}

				AppEvent.report(mContext, 6);

				// Any splash dialog still open from the previous click is closed before its
				// callback is replaced.
				if (splshCallback != null && splshCallback.dialogHolder != null) {
					splshCallback.dialogHolder.dismissDelayed();
				}

				splshCallback = new SplashAdCallback();
				splshCallback.splashView = view;

				// The position one past the last app is skipped while the last-use item is still
				// installing. Any other position, or no pending install, goes on to the click
				// callback.
				if(!mInstallingLastUseItem || position != mAppList.size()){
					onClickCallback(appInfo);
				}
			}
	});
	}

	private void splashClickForOldStatistic(int clickPositon) {
		if( statistics != null){
			// Counters are keyed by the pair (clicked position, splashPostion).
			int value = statistics.getRsClickCount(clickPositon,splashPostion)+ 1;
			statistics.setRsClickCount(value,clickPositon,splashPostion);
		}else {
			ConfigStore store = ServiceFactory.getInstance();
			store.initWithContext(mContext);
			int value = store.getRsClickCount(clickPositon,splashPostion)+ 1;
			store.setRsClickCount(value,clickPositon,splashPostion);
		}
	}

	private void splashShowForOldStatistic(int splashPosition) {
		if( statistics != null){
			statistics.setRsShowCountWithAdPos(statistics.getRsShowCount(splashPosition,
					this.splashPostion)+ 1,splashPosition,this.splashPostion);
			int value = statistics.getRsShowCount(splashPosition,splashPostion)+ 1;
			statistics.setRsGetSuccessCount(value,splashPosition,splashPostion);


		}else {
			// With neither a store nor a context, nothing is counted.
			if(mContext== null){
				return;
			}
			ConfigStore store = ServiceFactory.getInstance();
			store.initWithContext(mContext);
			store.setRsShowCountWithAdPos(store.getRsShowCount(splashPosition,splashPostion)+ 1,splashPosition,splashPostion);
			int value = store.getRsShowCount(splashPosition,splashPostion)+ 1;
			store.setRsGetSuccessCount(value,splashPosition,splashPostion);
		}
	}

	private void startApplication(final GaltenorAppInfo appInfoIN, final View resultViewIN, final int indexIN) {
		LogUtil.debug("AppShortcutGridAdapter","startApplication: " + Thread.currentThread().getName());
		if (mContext == null) {
			return;
		}
		boolean aBoolean = AppInstallChecker.getInstance().check(mContext, appInfoIN);
		boolean isDirectlyToPluginEntrance = AppHelper.supportsSpeedMode(mContext, appInfoIN);
		if (!aBoolean && !isDirectlyToPluginEntrance) {
			checkAnimation(appInfoIN, resultViewIN);
		}

		if (splshCallback != null && splshCallback.dialogHolder != null) {
			splshCallback.dialogHolder.dismissDelayed();
		}

		// A new splash callback is made only for splash position 2. For other positions the old
		// callback has already been closed above and is left in place.
		if (splashPostion == 2){
			splshCallback = new SplashAdCallback();
			splshCallback.splashView = resultViewIN;
		}

		// This runs on a background thread (see the left-button handler in showDialog), so the
		// click callback is posted back to the UI thread.
		if(!mInstallingLastUseItem ||  indexIN != mAppList.size()){
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onClickCallback(appInfoIN);
				}
			});
		}

	}

	private void startGameNew(GaltenorAppInfo appInfo, View resultView) {
		LogUtil.debug("AppShortcutGridAdapter","startGameNew: " +  Thread.currentThread().getName());
		if (appInfo == null) {
			LogUtil.debug("AppShortcutGridAdapter", "appInfo is null");
			return;
		}
		String packageName = appInfo.getAppPackageName();
		LogUtil.debug("AppShortcutGridAdapter", "startGameNew start " + packageName);
        startGame(appInfo);
		LogUtil.debug("AppShortcutGridAdapter", "startGameNew end " + packageName);
	}

	/**
	 * 去加锁应用
	 * 
	 * @param context
	 *            上下文
	 * @param appInfo
	 *            要加锁的应用
	 */
	private void startLockAppActivity(Context context, GaltenorAppInfo appInfo) {
		Intent intent = new Intent("show_lock_app");
		// Intent.setPackage only exists from API 4 on. It keeps the implicit "show_lock_app"
		// action inside this app's own package.
		if (Build.VERSION.SDK_INT >= 4) {
			intent.setPackage(context.getPackageName());
		}

		Bundle bundle = new Bundle();
		bundle.putString("path", appInfo.getPath());
		bundle.putString("packageName", appInfo.getAppPackageName());
		bundle.putString("iconPath", appInfo.getIconPath());
		bundle.putInt("uid", appInfo.getUid());
		bundle.putBoolean("withPlugin", appInfo.withPlugin);
		bundle.putBoolean("arm64", appInfo.isArm64());
		// ralArm64 is sent as true only when the app is also arm64.
		bundle.putBoolean("ralArm64", appInfo.isRalArm64() && appInfo.isArm64());

		bundle.putBoolean("fromShortCut", fromShortCut);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void toPayUI() {
		Intent intent = new Intent();

		if (GlobalConfigStore.isVipEligible(mContext)){
			//启到vip页面
			intent.setClass(mContext, NewPayVipActivity.class);
		}else {
			//跳转次数页面。
			intent.setClass(mContext, NewPayVipActivity.class);
		}

		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		// A resource id of 0 or less means there is no exit animation, and a transition can only
		// be overridden on an Activity.
		if (AppResources.AnimRes.slide_right_out > 0) {
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(0, AppResources.AnimRes.slide_right_out);
			}
		}
	}

	@Override
	public void addList(List list) {
		boolean listIsEmpty = false;
		// A null or empty list still clears both collections and rebuilds the extra list, so the
		// adapter ends up empty rather than keeping stale items.
		if (list == null || list.isEmpty()) {
			listIsEmpty = true;
		}

		mGameDetailMap.clear();
		mAppList.clear();

		VersionManager v = VersionManager.getInstance();
		v.init(mContext);
		List<GameInfo> gameInfos = v.getAddedApps(false);
		List<GameInfo> notInstallGameList = v.getOtherAddedApps(false, true);
		// Not-installed games are appended after installed ones. When both lists hold the same
		// package, Map.put lets the not-installed entry win in mGameDetailMap.
		gameInfos.addAll(notInstallGameList);
		for (GameInfo gameInfo : gameInfos) {
			LogUtil.debug("AppShortcutGridAdapter", "addList()" + gameInfo.appName + "  CID = " + gameInfo.cid);
			if ("0".equals(gameInfo.cid) || "1".equals(gameInfo.cid)) {
				if(gameInfo.type == 4){
					continue;
				}
				mGameDetailMap.put(gameInfo.pkg, gameInfo);
			}
		}


		if (!listIsEmpty) {
			// Duplicates are checked only against entries kept so far from this same call, because
			// mAppList was cleared above. An entry counts as a duplicate only when package name,
			// game type and uid all match.
			for (GaltenorAppInfo info : (List<GaltenorAppInfo> ) list) {
				boolean have = false;
				for (GaltenorAppInfo appInfo : (List<GaltenorAppInfo>) mAppList) {
					if (appInfo.getAppPackageName().equals(info.getAppPackageName()) && appInfo.getGameType().equals(info.getGameType()) && appInfo.getUid() == info.getUid()) {
						have = true;
					}
				}
				if (!have) {
					// Only apps with a detail entry (cid 0 or 1, type not 4) are kept, plus any
					// entry with appType -1. Every other entry is dropped from the list.
					if (mGameDetailMap.containsKey(info.getAppPackageName()) || info.appType == -1) {
						mAppList.add(info);
					}


				}

			}
		}
        initOneMoreList();

		// While AppFlags.skipListNotify is set, the data changes without a redraw. The caller then
		// has to notify the adapter itself.
		if (!AppFlags.skipListNotify) {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		if (mAppList != null) {
			mAppList.clear();
			notifyDataSetChanged();
		}
	}

	public boolean dismissPopWindow() {
		// The popup is static and shared by all adapters. It is nulled after dismissing, and true
		// is returned only if something was actually showing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			return true;
		}
		return false;
	}

	public void dismissPopupMenu(){
		if (mCustomPopupWindow != null && mCustomPopupWindow.isShowing()) {
            // Any exception from dismiss is logged, not thrown to the caller.
            try {
                mCustomPopupWindow.dismiss();
            } catch (Exception e) {
                Log.e("AppShortcutGridAdapter", "dismissPopupMenu",e);
            }
        }
	}

	/**
	 * 下载图片到指定路径，支持断点续传（临时文件以 .dload 结尾）
	 * @param url 图片地址
	 * @param savePath 保存路径
	 */
	public void downImg(final String url, final String savePath) {
		// Only one download per URL runs at a time; repeat calls return at once. The URL is
		// removed in finally, so after a failure or a finish it can be requested again.
		synchronized (mDownImagMap) {
			if (mDownImagMap.contains(url)) {
				return;
			}
			mDownImagMap.add(url);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				String dirPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
				String tempPath = savePath + ".dload";
				BufferedInputStream in = null;
				RandomAccessFile out = null;
				try {
					new File(dirPath).mkdirs();
					File tempFile = new File(tempPath);
					File savedFile = new File(savePath);
					URL imageUrl = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					// Without identity encoding the body could arrive compressed. The content
					// length would then not match the byte count written to disk, and the resume
					// offsets would be wrong.
					connection.setRequestProperty("Accept-Encoding", "identity");
					int downloaded;
					if (tempFile.exists()) {
						downloaded = (int) tempFile.length();
						connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
						// Any reply other than 206 Partial Content means the range was not
						// honoured. The file is then re-requested without Range so its full length
						// can be compared with what is already on disk.
						if (connection.getResponseCode() != 206) {
							connection.disconnect();
							connection = (HttpURLConnection) imageUrl.openConnection();
							connection.setRequestProperty("Accept-Encoding", "identity");
							int contentLength = connection.getContentLength();
							// A part file exactly as long as the full file is already complete. It
							// is renamed into place without downloading again.
							if (downloaded == contentLength) {
								String finalPath = tempPath.substring(0, tempPath.lastIndexOf(".dload"));
								new File(finalPath).delete();
								new File(tempPath).renameTo(new File(finalPath));
								connection.disconnect();
								return;
							}
							// The full body cannot be appended to a part file of any other length, so
							// it is dropped and the download restarts from zero.
							if (downloaded != contentLength) {
								tempFile.delete();
								downloaded = 0;
							}
						}
					} else if (savedFile.exists()) {
						downloaded = (int) savedFile.length();
						connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
						// The saved file is also probed with a range request. If the server will
						// not resume and the length matches, the saved file counts as done.
						// Otherwise it is deleted and fetched again from the start.
						if (connection.getResponseCode() != 206) {
							connection.disconnect();
							connection = (HttpURLConnection) imageUrl.openConnection();
							connection.setRequestProperty("Accept-Encoding", "identity");
							if (downloaded == connection.getContentLength()) {
								connection.disconnect();
								return;
							}
							savedFile.delete();
							downloaded = 0;
						} else {
							savedFile.renameTo(tempFile);
						}
					} else {
						downloaded = 0;
					}
					// With a 206 reply the content length is only the remaining bytes, so the
					// bytes already on disk are added back. For example, 400 bytes on disk and a
					// 600-byte partial body give a total of 1000.
					int total = connection.getContentLength() + downloaded;
					in = new BufferedInputStream(connection.getInputStream());
					out = new RandomAccessFile(tempFile, "rw");
					// Writing starts at the current length so resumed bytes append to the part
					// file.
					out.seek(downloaded);
					int lastProgress = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						downloaded += read;
						out.write(buffer, 0, read);
						int progress = (int) ((float) downloaded / total * 100.0F);
						if (progress != lastProgress) {
							lastProgress = progress;
						}
					}
					connection.disconnect();
					in.close();
					out.close();
					// Removing the ".dload" suffix gives back savePath. The old target is deleted
					// first so the rename does not collide with it.
					String finalPath = tempPath.substring(0, tempPath.lastIndexOf(".dload"));
					new File(finalPath).delete();
					new File(tempPath).renameTo(new File(finalPath));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (Exception e) {
					}
					synchronized (mDownImagMap) {
						mDownImagMap.remove(url);
					}
				}
			}
		}).start();
	}

	public int deletabaleItemCount(){
		if (mAppList == null) {
			return 0;
		}
		SharedPreferences sp;
		// MODE_MULTI_PROCESS exists only from API 11, so older versions fall back to MODE_PRIVATE.
		if (Build.VERSION.SDK_INT < 11) {
			sp = this.mContext.getSharedPreferences("platform", Context.MODE_PRIVATE);
		} else {
			sp = this.mContext.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
		}
		sp.getInt("mode", 0);
		String pkgName = "";
		// Only when mInApk is 1 are package names listed in the "components" preference excluded
		// from the count. The check is a substring match on that string.
		if (mInApk == 1) {
			SharedPreferences spExtract = this.mContext.getSharedPreferences("extractInfo",
					Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
			pkgName = spExtract.getString("components", "");
		}
		int count = 0;
		List<GaltenorAppInfo> appList = new ArrayList<GaltenorAppInfo>();
		appList = mAppList;
		for (GaltenorAppInfo app : appList) {
			int downStatus = app.getDownloadStatus();
			// Items being added, downloaded or installed are never counted as deletable.
			if (downStatus == 0 || downStatus == 3 || downStatus == 2) {//添加游戏， 下载游戏，安装游戏
			} else { //普通运行
				if (app.getAppPackageName() != null && pkgName != null && pkgName.length() != 0) {
					if (pkgName.contains(app.getAppPackageName())) {
					} else {
						count ++;
					}
				} else {
					count ++;
				}
			}
		}
		return count;
	}

	public List<GaltenorAppInfo> getActivityIconList() {
		return activityIconList;
	}

	public ArrayList getAppPackageNameList(){
		if(mAppList == null){
			return null;
		}
		ArrayList arrayList = new ArrayList<String>();
		for(GaltenorAppInfo app : (List<GaltenorAppInfo>)mAppList){
			arrayList.add(app.getAppPackageName());
		}
		return arrayList;
	}

	/**
	 * 返回指定游戏包名在列表中的位置信息
	 * @param pkgName
	 * @param gameUid
	 * @return 返回-1说明不在列表中
	 */
	public int getAppIndexFromList(String pkgName, int gameUid) {
        // An item matches only on both package name and uid. If several match, the last one wins.
        int appIndex = -1;
        if(mAppList != null && !mAppList.isEmpty()) {
            for (int index=0; index<mAppList.size(); index++) {
                GaltenorAppInfo item = (GaltenorAppInfo) mAppList.get(index);
                if(TextUtils.equals(item.getAppPackageName(), pkgName)) {
                    if (gameUid == item.getUid()) {
                        appIndex = index;
                    }
                }
            }
        }
        LogUtil.log("AppShortcutGridAdapter", "getAppIndexFromList: appIndex="+ appIndex);
        return appIndex;
	}

	public List getAppInfoList() {
		return mAppList;
	}

	@Override
	public int getCount() {
		int othercount = 0;
		if(needAddPriv){
			othercount++;
		}
		if(needMultiIcon){
			othercount++;
		}
		if(needAddPlus){
			othercount++;
		}
		if(needAddShare){
			othercount++;
		}
		if(needDataMove){
			othercount++;
		}
        if (needWechatClean) {
            othercount++;
        }
        if (needShrinkFolder) {
            othercount++;
        }
		int num = 0;
		int mAppListNum = (mAppList == null) ? 0 : mAppList.size();
		int recommNumNum = checkList(recommNum);
		int one = (oneMoreList == null) ? 0 : oneMoreList.size();
        int activityIconNum = checkList(activityIconList);
		num = othercount + mAppListNum + recommNumNum + one + activityIconNum;
		return num;
	}

	@Override
	public DataChangeListener getDataChangeListener() {
		return mDataListener;
	}

	public IconAnimation getIconAnimation() {
		if(iconAnimation != null){
			return iconAnimation;
		}else {
			return null;
		}
	}

	public boolean getIsShowDelete() {
		return isShowDelete;
	}

	@Override
	public Object getItem(int position) {
		if (needAddPriv && position == 0) {
			return null;
		}
		if (needAddPriv) {
			if (needMultiIcon && position == 1) {
				return null;
			}
		} else {
			if (needMultiIcon && position == 0) {
				return null;
			}
		}
		// This count covers the same four flags as getPreCountInGridView. The two must stay in
		// step, or app positions shift.
		int othercount = 0;//特殊项的总数
		if (needAddPriv) {
			othercount++;
		}
		if(needMultiIcon){
			othercount++;
		}
		if(needDataMove){
			othercount++;
		}
		if(needWechatClean){
			othercount++;
		}
		// Unlike getCount, this expects mAppList and oneMoreList to be non-null.
		int mAppListNum = mAppList.size();
		int one = oneMoreList.size();
		int recommendNum = checkList(recommNum);
		if (position < othercount + mAppListNum) {//添加游戏，编辑列表，游戏列表
			int appindex = position - othercount;//游戏的position
			return mAppList.get(appindex);
		} else if(position < othercount + mAppListNum + one + recommendNum){//显示一键更多，
			int moreindex = position - othercount - mAppListNum;
			if (recommendNum > 0) {
				moreindex = moreindex - recommendNum;
			}
			LogUtil.log("AppShortcutGridAdapter", "getItem:one more index="+ moreindex);
			return oneMoreList.get(moreindex);
		} else {//平台安装游戏提示
			return null;
		}
	}

    /**
     * 获取grid view的所有项中添加游戏项前面的项数
     *
     * @return
     */
    public int getPreCountInGridView() {
        int preCount = 0;
        if (needAddPriv) {
            preCount++;
        }
        if (needMultiIcon) {
            preCount++;
        }
        if (needDataMove) {
            preCount++;
        }
        if (needWechatClean) {
            preCount++;
        }
        return preCount;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取指定类型item在grid view中的开始位置，通过adapter的getItem方法，获取的是该类型item在各自数据源中的位置。
	 * 如返回5表示正常运行的APP在grid view中属于第5个位置。
	 * @param viewType
	 * @return
	 */
	public int getItemViewStartIndexByType(int viewType) {
		int addPri = (this.needAddPriv == true ? 1 : 0);
		int multiIcon = (this.needMultiIcon == true ? 1 : 0);
		int datamovePlus = (this.needDataMove == true ? 1 : 0);
		int wechatclean = (this.needWechatClean == true ? 1 : 0);
		int foldIcon = (this.needShrinkFolder == true ? 1 : 0);
		int lst = checkList(mAppList);
		int oneMore = checkList(oneMoreList);
		int recomm = checkList(recommNum);
		int startIndex;
		switch (viewType) {
		case 6://添加游戏
			startIndex = 0;
			break;
		case 9://数据迁移
			startIndex = addPri;
			break;
		case 10://分身
			startIndex = addPri + datamovePlus;
			break;
		case 11://一键微信清理
			startIndex = addPri + datamovePlus + multiIcon;
			break;
		case 0://游戏列表
			startIndex = addPri + datamovePlus + multiIcon + wechatclean;
			break;
		case 1://推荐区域
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst;
			break;
		case 12://一键更多
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst + recomm;
			break;
		case 13://文件夹折叠，收起游戏
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore;
			break;
		case 8://平台安装器按钮项
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon;
			break;
		case 4://添加游戏按钮项
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon + checkList(activityIconList);
			break;
		default:
			startIndex = -1;
			break;
		}
		return startIndex;
	}

	/**
     * 获取每个gridview item的状态
     * 不同的状态对应不同的layout
     *
     * @param position
     * @return
     */
	@Override
	public int getItemViewType(int position) {

        int addPri = (this.needAddPriv == true ? 1 : 0);
		int multiIcon = (this.needMultiIcon == true ? 1 : 0);
		int datamovePlus = (this.needDataMove == true ? 1 : 0);
		int wechatclean = (this.needWechatClean == true ? 1 : 0);
		int foldIcon = (this.needShrinkFolder == true ? 1 : 0);
		int lst = checkList(mAppList);
		int oneMore = checkList(oneMoreList);
        int recomm = checkList(recommNum);

		// Each branch adds one section to a running bound. Changing a section's position here also
		// requires changing getItemViewStartIndexByType, getCount and getItem.
		if (position < addPri) {//添加游戏
			return 6;
		} else if (position < addPri + datamovePlus) {//数据迁移
            return 9;
        } else if (position < addPri + datamovePlus + multiIcon) {//分身
            return 10;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean) {//一键微信清理
            return 11;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst) {//游戏列表
            return 0;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm) {//推荐区域
            return 1;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore) {//一键更多
            return 12;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon) {
            //该位置需要显示文件夹折叠按钮
            return 13;
		} else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon
                + checkList(activityIconList)) {
			return 8;
		} else if(position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon
                + checkList(activityIconList)
				+ (needAddPlus == true ? 1 : 0)) {
			return 4;
		}
		// Positions past the add-plus slot get -1.
		return -1;
	}

	public String getLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager()
				.resolveActivity(intent, 0);
		if (resolveInfo.activityInfo == null) {
			return "";
		}
		// When no default home app is set, the resolver chooser from the "android" package comes
		// back. That case is reported as an empty string, like no match.
		if ("android".equals(resolveInfo.activityInfo.packageName)) {
			return "";
		}
		return resolveInfo.activityInfo.packageName;
	}

	public int getListType() {
		return mListType;
	}

	//get never remind dialog settings
	public int getNeverRemindSetting(String pkgName){
		// The stored string holds, right after a package name, one separator character, a digit
		// for bit 0, another character, and a digit for bit 1. For example, "pkg:1:1" gives 3. The
		// result is 0 to 3, and it is 0 when the name is null or absent.
		if(pkgName == null){
			return 0;
		}
		String neverReminds = null;
		SharedPreferences sp =  mContext.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
		neverReminds = sp.getString("pref_key_shortcut_games_never_remind", null);
		int neverRemindSettings = 0;
		if (neverReminds != null) {
			if (neverReminds != null) {
				// indexOf takes the first occurrence, so a name contained in a longer stored name
				// may match that one.
				int index = neverReminds.indexOf(pkgName);
				int pkgNameStringLength = pkgName.length();
				if (index >= 0) {
					String bit0 = neverReminds.substring(index + pkgNameStringLength + 1, index + pkgNameStringLength + 2);
					String bit1 = neverReminds.substring(index + pkgNameStringLength + 3, index + pkgNameStringLength + 4);
					neverRemindSettings = Integer.parseInt(bit0) | (Integer.parseInt(bit1) << 1);
				}
			}
		}
		LogUtil.log("AppShortcutGridAdapter", "getNeverRemindSetting neverRemindSettings = " + neverRemindSettings);
		return neverRemindSettings;
	}

    /**
     * 按条目类型创建或复用条目view，创建后短时间内的重复调用使用缓存的view。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent != null) {
            // The && binds tighter than the ||. The block runs when the width changed and is
            // positive, or whenever a measured width exists.
            if (screenWidth != parent.getWidth() && parent.getWidth() > 0 || parent.getMeasuredWidth() != 0) {
                int with = 0;
                with = parent.getMeasuredWidth();
                // Laid-out width wins over measured width. For example, getWidth() 0 with measured
                // 720 stores 720, and getWidth() 1080 stores 1080.
                if (parent.getWidth() != 0) {
                    with = parent.getWidth();
                } else if (with == 0) {
                    with = screenWidth;
                }

                screenWidth = with;
            }
        }

        // Only position 0 gets this early return. A repeated call with the same convertView object
        // is returned without rebinding.
        if (lastPosition == 0 && position == lastPosition && lastParamView != null) {
            if (lastParamView == convertView) {
                return lastParamView;
            }
        }
        lastPosition = position;
        lastParamView = convertView;
        lastParamTime = System.currentTimeMillis();

        int viewType = getItemViewType(position);
        final View view;
        int lastType = -1;
        long firstTime = System.currentTimeMillis();
        boolean init = true;
        // Caching only happens inside an 800 ms window after mCreatedTime. If mCreatedTime is
        // 100000, a call at 100500 takes the cached path and a call at 100900 starts over. While
        // mCreatedTime is 0, every call counts as init.
        if (mCreatedTime != 0 && Math.abs(firstTime - mCreatedTime) < 800) {
            init = false;
        }

        packageName = mContext.getPackageName();
        if (!init) {
            // Both caches are indexed by adapter position. A position past the end gives a null
            // view and type -1.
            view = position < mCacheViewList.size() ? mCacheViewList.get(position) : null;
            lastType = position < mCacheTypeList.size() ? mCacheTypeList.get(position) : -1;
            // Returns early only when the cached type matches and the cached view is the very
            // object passed in as convertView. Otherwise the row is rebound.
            if (lastType != -1 && lastType == viewType){
                if (view != null && view == convertView){
                    return convertView;
                }
            }
        } else {
            // Every call outside the window empties both caches, so they only build up during the
            // window.
            mCacheViewList.clear();
            mCacheTypeList.clear();
            lastType = -1;
            view = null;
        }

        switch (viewType) {
            case 0://应用入口
                // A reused view must refresh selected from its current item, because the holder
                // may have been bound to another position. The item at this position must be an
                // GaltenorAppInfo.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof AdIconHolder) {
                    AdIconHolder viewHolder = (AdIconHolder) convertView.getTag();
                    GaltenorAppInfo appInfo = (GaltenorAppInfo) getItem(position);
                    viewHolder.selected = appInfo.isPreToList();
                }
                // The instanceof test on the tag tells view types apart. A convertView tagged for
                // another type is thrown away and a fresh layout is inflated.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AdIconHolder)) {
                    convertView = ResourceUtil.getLayout(mContext, "icon_category_type_use");
                    AdIconHolder adHolder = new AdIconHolder();
                    adHolder.container = (LinearLayout) convertView.findViewById(AppResources.IdRes.icon_category_type_use);
                    adHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    adHolder.root.setLayoutParams(getParams());
                    setRootBg(adHolder.root);
                    adHolder.overlayIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    // A zero id means no icon_front drawable was resolved, and the layout's own
                    // image is kept.
                    int front_id = getFrontId("icon_front");
                    if (front_id != 0) {
                        adHolder.overlayIcon.setImageDrawable(mContext.getResources().getDrawable(front_id));
                    }
                    // Private mode hides the overlay. Under a non-default theme it also hides the
                    // bg_app view when the layout has one.
                    if (isPrivate) {
                        adHolder.overlayIcon.setVisibility(ViewGroup.GONE);
                        if (ResourceUtil.getStyleSuffix() != "") {
                            View bgView = convertView.findViewById(AppResources.IdRes.bg_app);
                            if (bgView != null) {
                                bgView.setVisibility(View.GONE);
                            }
                        }
                    }
                    adHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    adHolder.cornerIcon.setVisibility(View.GONE);
                    adHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    adHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    // If item_count is 0, stateIcon stays null.
                    int updateViewId = AppResources.IdRes.item_count;
                    if (updateViewId != 0) {
                        adHolder.stateIcon = (ImageView) convertView.findViewById(updateViewId);
                    }

                    adHolder.arrowIcon2 = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    adHolder.arrowView = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript2);
                    adHolder.arrowView.setVisibility(View.GONE);
                    GaltenorAppInfo appInfo = (GaltenorAppInfo) getItem(position);
                    adHolder.selected = appInfo.isPreToList();
                    adHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.edit_item);
                    adHolder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.delete_item);
                    adHolder.arrowIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_top_cover);
                    convertView.setTag(adHolder);
                }
                // Binding runs for new and reused views alike.
                getUseView((AdIconHolder) convertView.getTag(), position, convertView);
                break;
            case 1: {
                // Recommendation rows follow the app list and the enabled extra entries, and the
                // loop maps a position to an index in recommNum. For example, checkList(mAppList)
                // = 5 with needAddPriv and needDataMove set gives startPosition 7. With three
                // recommendations, positions 7, 8 and 9 map to indexes 0, 1 and 2. Any other
                // position leaves -1, and that -1 is still passed to getRecomView.
                int recommIndex = -1;
                if (checkList(recommNum) > 0) {
                    int addStep = 0;
                    if (needAddPriv)
                        addStep++;
                    if (needMultiIcon)
                        addStep++;
                    if (needDataMove)
                        addStep++;
                    if (needWechatClean)
                        addStep++;
                    int startPosition = checkList(mAppList) + addStep;

                    int itemPosition = -1;
                    for (int i = 0; i < recommNum.size(); i++) {
                        if (itemPosition < 0) {
                            itemPosition = startPosition;
                        } else {
                            itemPosition++;
                        }
                        if (itemPosition == position) {
                            recommIndex = i;
                            break;
                        }
                    }
                }
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof FooterHolder)) {
                    convertView = getRootView("icon_category_type_recomm");
                    FooterHolder recomHolder = new FooterHolder();
                    recomHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    recomHolder.root.setLayoutParams(getParams());
                    if (ResourceUtil.getStyleSuffix() != "") {
                        View bgView = convertView.findViewById(AppResources.IdRes.bg_app);
                        if (bgView != null) {
                            bgView.setVisibility(View.GONE);
                        }
                    }
                    recomHolder.arrow2 = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    int front_id = getFrontId("icon_front");
                    if (front_id != 0) {
                        recomHolder.arrow2.setImageDrawable(mContext.getResources().getDrawable(front_id));
                    }
                    recomHolder.arrow2.setVisibility(View.GONE);
                    recomHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    recomHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    recomHolder.arrow = (ImageView) convertView.findViewById(AppResources.IdRes.free_guard_flash);
                    recomHolder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    recomHolder.badgeView.setVisibility(View.GONE);

                    recomHolder.cornerView = (ImageView) convertView.findViewById(AppResources.IdRes.guard_free);
                    recomHolder.cornerView.setVisibility(View.GONE);
                    recomHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.delete_item);
                    convertView.setTag(recomHolder);
                }
                getRecomView((FooterHolder) convertView.getTag(), recommIndex, convertView);
            }
            break;
            case 4:
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AddHolder)) {
                    convertView = getRootView("icon_category_type_add");
                    AddHolder addHolder = new AddHolder();
                    addHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    addHolder.root.setLayoutParams(getParams());
                    setRootBg(addHolder.root);
                    addHolder.title = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    addHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    convertView.setTag(addHolder);
                }
                getAddView((AddHolder) convertView.getTag(), convertView);
                break;
            case 6://private受保护应用
                ProgressHolder progressHolder = null;
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ProgressHolder) {
                    progressHolder = (ProgressHolder) convertView.getTag();
                }
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ProgressHolder)) {
                    convertView = getRootView("icon_category_type_secret");
                    progressHolder = new ProgressHolder();
                    // position holds the view type (6), not the adapter position.
                    progressHolder.position = 6;
                    progressHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    progressHolder.root.setLayoutParams(getParams());
                    setRootBg(progressHolder.root);
                    progressHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    progressHolder.badge.setVisibility(View.GONE);
                    progressHolder.cornerView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    progressHolder.cornerView.setVisibility(View.GONE);
                    progressHolder.progressView = (CircleProgressView) convertView.findViewById(AppResources.IdRes.circle_progress_view);
                    progressHolder.progressView.setVisibility(View.GONE);
                    progressHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    progressHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    progressHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.secret_item);
                    // Each optional id is looked up only when it is positive. Otherwise the
                    // matching field stays null.
                    int advHintId = AppResources.IdRes.adv_hint_img;
                    if (advHintId > 0) {
                        progressHolder.advHintImage = (ImageView) convertView.findViewById(advHintId);
                    }
                    int advDownloadId = AppResources.IdRes.adv_download_img;
                    if (advDownloadId > 0) {
                        progressHolder.advDownloadImage = (ImageView) convertView.findViewById(advDownloadId);
                    }
                    int gifViewId = AppResources.IdRes.item_gif_view;
                    if (gifViewId > 0) {
                        progressHolder.gifView = (GifView) convertView.findViewById(gifViewId);
                    }
                    convertView.setTag(progressHolder);
                } else {
                    // The params are compared by reference, so any other LayoutParams object on
                    // the root gets replaced.
                    if (progressHolder.root.getLayoutParams() != getParams()) {
                        progressHolder.root.setLayoutParams(getParams());
                    }
                }
                getSecretView((ProgressHolder) convertView.getTag(), position, convertView);
                break;
            case 8://活动／赛事，综合条目View的Holder
                // A reused type 8 row looks up badgeView and gifView again on every bind.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof DownloadingHolder) {
                    DownloadingHolder dlHolder = ((DownloadingHolder) convertView.getTag());
                    dlHolder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    dlHolder.gifView = (GifView) convertView.findViewById(AppResources.IdRes.item_gif_view);
                } else {
                    convertView = getRootView("icon_category_type_activity");
                    DownloadingHolder holder = new DownloadingHolder();
                    holder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    holder.root.setLayoutParams(getParams());
                    setRootBg(holder.root);
                    holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    holder.icon.setVisibility(View.GONE);
                    holder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    holder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    holder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    holder.gifView = (GifView) convertView.findViewById(AppResources.IdRes.item_gif_view);
                    // If circle_progress_view is 0, progressView stays null.
                    int pb = AppResources.IdRes.circle_progress_view;
                    if (pb != 0) {
                        holder.progressView = (CircleProgressView) convertView.findViewById(pb);
                    }
                    holder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    holder.cornerIcon.setVisibility(View.GONE);
                    convertView.setTag(holder);
                }
                // This index counts from the first type 8 row. If type 8 rows start at 10,
                // position 12 becomes index 2.
                int activityIndex = position - getItemViewStartIndexByType(8);
                getActivityIconView((DownloadingHolder) convertView.getTag(), activityIndex, convertView);
                break;
            case 9://数据搬家
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DataMoveHolder)) {
                    convertView = getRootView("icon_category_type_data_move");
                    DataMoveHolder dataMoveHolder = new DataMoveHolder();
                    dataMoveHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    dataMoveHolder.root.setLayoutParams(getParams());
                    setRootBg(dataMoveHolder.root);
                    dataMoveHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    dataMoveHolder.icon.setVisibility(View.GONE);
                    dataMoveHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    dataMoveHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    dataMoveHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    dataMoveHolder.deleteView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    dataMoveHolder.deleteView.setVisibility(View.GONE);
                    convertView.setTag(dataMoveHolder);
                }
                // The index is relative to the first type 9 row, computed the same way as for type
                // 8.
                int index = position - getItemViewStartIndexByType(9);
                getDataMoveIconView((DataMoveHolder) convertView.getTag(), index, convertView);
                break;
            case 12://+添加按钮
                // Type 12 inflates the same layout as type 0 but tags it with GridItemHolder. The
                // instanceof checks therefore never let the two types share a view.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof GridItemHolder)) {
                    convertView = ResourceUtil.getLayout(mContext, "icon_category_type_use");
                    GridItemHolder gridHolder = new GridItemHolder();
                    gridHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    gridHolder.root.setLayoutParams(getParams());
                    setRootBg(gridHolder.root);
                    gridHolder.frame = (FrameLayout) convertView.findViewById(AppResources.IdRes.item_icon_framelayout);
                    gridHolder.actionIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    gridHolder.actionIcon.setImageDrawable(ResourceUtil.getDrawable(mContext, "icon_front_add"));
                    gridHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    gridHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    // If item_count is 0, badge stays null.
                    int count = AppResources.IdRes.item_count;
                    if (count != 0) {
                        gridHolder.badge = (ImageView) convertView.findViewById(count);
                    }
                    gridHolder.moreIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    gridHolder.statusIcon = (ImageView) convertView.findViewById(AppResources.IdRes.edit_item);
                    gridHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.delete_item);
                    convertView.setTag(gridHolder);
                }
                getOneMoreIconView((GridItemHolder) convertView.getTag(), position);
                break;
            case 10:
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ActivityViewHolder)) {
                    // The layout is inflated without a parent. Root sizing comes only from
                    // getParams().
                    convertView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.icon_category_type_multi, null);
                    ActivityViewHolder multiHolder = new ActivityViewHolder();
                    // position holds the view type (10), not the adapter position.
                    multiHolder.position = 10;
                    multiHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    multiHolder.root.setLayoutParams(getParams());
                    setRootBg(multiHolder.root);
                    multiHolder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    multiHolder.badgeView.setVisibility(View.GONE);
                    multiHolder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    multiHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    multiHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    convertView.setTag(multiHolder);
                }
                if (convertView != null) {
                    ActivityViewHolder meHolder = (ActivityViewHolder) convertView.getTag();
                    // Icon, badge, text and click listener are reset on every bind. A reused view
                    // gets a new listener each time.
                    meHolder.icon.setImageResource(AppResources.DrawableRes2.multi_icon);
                    int levelIconId = 0;
                    // Only the _blue and _purple themes change the badge. Every other theme keeps
                    // the layout's image.
                    if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_blue")) {
                        levelIconId = AppResources.DrawableRes2.guard_safe_blue;
                    }else if (TextUtils.equals(ResourceUtil.getStyleSuffix(), "_purple")) {
                        levelIconId = AppResources.DrawableRes2.guard_safe_purple;
                    }
                    if (levelIconId != 0){
                        meHolder.badge.setImageResource(levelIconId);
                    }

                    int colorId = ResourceUtil.getColor(mContext, "text_color_app");
                    meHolder.nameText.setTextColor(colorId);
                    meHolder.nameText.setText(AppResources.StringRes.multi_engin_name);
                    meHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            GaltenorAppInfo wechatInfo = new GaltenorAppInfo(mContext);
                            wechatInfo.setUid(MinifyModeUtil.getUid(mContext, "com.tencent.mm"));
                            wechatInfo.setAppPackageName("com.tencent.mm");
                            // The count is stored as a string. The default "0" leaves
                            // multi_engin_num at -1, and so does an unparsable value after its
                            // stack trace is printed.
                            String multiName = PrefsHelper.getString(mContext, "ext_app_info", "size", "0");
                            int multi_engin_num = -1;
                            if (!TextUtils.equals(multiName, "0")) {
                                try {
                                    multi_engin_num = Integer.parseInt(multiName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dialog is always opened with engine type 1, index -1 and a null
                            // fifth argument.
                            final int update_engine_type = 1;
                            final int finalWechatIndex = -1;
                            showDialogUpdateMulti(multi_engin_num, finalWechatIndex, update_engine_type, wechatInfo, null, -1);
                        }
                    });
                }
                break;
            case 11: //微信清理
                // Types 9 and 11 both use DataMoveHolder and the same layout. A convertView left
                // over from a data-move row passes this check and is rebound as a type 11 row.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DataMoveHolder)) {
                    convertView = getRootView("icon_category_type_data_move");
                    DataMoveHolder dataMoveHolder = new DataMoveHolder();
                    dataMoveHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    dataMoveHolder.root.setLayoutParams(getParams());
                    setRootBg(dataMoveHolder.root);
                    dataMoveHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    dataMoveHolder.icon.setVisibility(View.GONE);
                    dataMoveHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    dataMoveHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    dataMoveHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    dataMoveHolder.deleteView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    dataMoveHolder.deleteView.setVisibility(View.GONE);
                    convertView.setTag(dataMoveHolder);
                }
                getWeChatCleanIconView((DataMoveHolder) convertView.getTag());
                break;
            case 13: //缩略图文件夹
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ListItemHolder)) {
                    convertView = getRootView("icon_category_type_shrink_folder");
                    ListItemHolder folderItemHolder = new ListItemHolder();
                    folderItemHolder.container = (LinearLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    folderItemHolder.container.setLayoutParams(getParams());
                    setRootBg(folderItemHolder.container);
                    folderItemHolder.title = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    folderItemHolder.preview = (PreviewImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    convertView.setTag(folderItemHolder);
                }
                getShrinkIconView((ListItemHolder) convertView.getTag());
                break;
        }

        // This runs after binding, for type 0 rows only. The root background and params are
        // reapplied every time. When the row is selected or itemBgMode is 0, the press color is
        // set, and under a non-default theme the themed drawable then replaces it.
        if (convertView != null && convertView.getTag() instanceof AdIconHolder) {
            AdIconHolder holder = (AdIconHolder) convertView.getTag();
            setRootBg(holder.root);
            if (holder.root.getLayoutParams() != getParams()) {
                holder.root.setLayoutParams(getParams());
            }
            // Selected rows also hide the front overlay.
            if (holder.selected) {
                ((AdIconHolder) convertView.getTag()).overlayIcon.setVisibility(View.GONE);
                int press_color = AppResources.ColorRes.app_main_press_multiple;
                holder.root.setBackgroundColor(mContext.getResources().getColor(press_color));
                if (ResourceUtil.getStyleSuffix() != "") {
                    String defaultTheme = "bg_app_main_press_multiple";
                    int defaultView = ResourceUtil.getDrawableId(mContext, defaultTheme);
                    if (defaultView != 0) {
                        Versioning.setBackgroundDrawable(defaultView, holder.root, mContext);
                    }
                }
            } else if (AppFlags.itemBgMode == 0) {
                int press_color = AppResources.ColorRes.app_main_press_multiple;
                holder.root.setBackgroundColor(mContext.getResources().getColor(press_color));
                if (ResourceUtil.getStyleSuffix() != "") {
                    String defaultTheme = "bg_app_main_press_multiple";
                    int defaultView = ResourceUtil.getDrawableId(mContext, defaultTheme);
                    if (defaultView != 0) {
                        Versioning.setBackgroundDrawable(defaultView, holder.root, mContext);
                    }
                }
            }
        }

        // An existing entry is replaced in place. Otherwise the new view and type are appended to
        // the end of each list.
        if (!init) {
            if (view != null) mCacheViewList.set(position, convertView);
            else
                mCacheViewList.add(convertView);
            if (lastType != -1) mCacheTypeList.set(position, viewType);
            else mCacheTypeList.add(viewType);
        }

        return convertView;
    }

    public void reInit(Context context) {
        this.mContext = context;
        iconAnimation = new IconAnimation(mContext, this);
        spLock = mContext.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        spSetDele = mContext.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        spOffLineAd = mContext.getSharedPreferences("offLineClick", Context.MODE_PRIVATE);
        spOffLineAdCc = mContext.getSharedPreferences("OFFLINECLICKCC_FILE_NAME", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mContext.getPackageName() + ".action.dele");
        // Every call registers receiver again for the .action.dele broadcast of this package.
        mContext.registerReceiver(receiver, intentFilter);
        // mPopupWindow is static, so this drops any window held by an earlier instance.
        mPopupWindow = null;
        mCustomPopupWindow = new CustomPopupWindow();
    }

    public void onDestroy() {
        // Set before any teardown, so code checking mDestroyed sees the adapter as gone during the
        // rest of this method.
        mDestroyed = true;
        if (splshCallback != null && splshCallback.dialogHolder != null) {
            splshCallback.dialogHolder.dismissDelayed();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // quitSafely exists only from API 18. Below that, the thread is not quit, but the
        // reference is still dropped.
        if (mPreStartThread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                mPreStartThread.quitSafely();
            }
            mPreStartThread = null;
        }
        if (iconAnimation != null) {
            iconAnimation.stop();
            iconAnimation = null;
        }
        if (!LaunchWindowAnimation.getInstance().isDismissed()) {
            LogUtil.d("AppShortcutGridAdapter", "onDestroy: LaunchWindowAnimation disMissDialog: ");
            LaunchWindowAnimation.getInstance().dismissDialog();
        }

        // recommNum is static and holds the list passed to setRecommNum itself, so clearing it
        // empties that caller's list and the list every other instance sees.
        if (recommNum != null) {
            recommNum.clear();
        }
        if (mAppList != null) {
            mAppList.clear();
        }
    }

    /** Collects the apps that still have room for another copy and are flagged to show the "one more" icon. */
    public void initOneMoreList() {
        // When the feature is off, the list is left as it was, which may be null or hold earlier
        // entries.
        if (!GlobalConfigStore.isOneMoreIconEnabled(mContext)) {
            return;
        }
        if (oneMoreList == null) {
            oneMoreList = new ArrayList<GaltenorAppInfo>();
        } else {
            oneMoreList.clear();
        }
        // VIP users never get the one-more icon, so the list stays empty.
        if (VipManager.isVip(mContext)) {
            oneMoreList.clear();
        } else {
            for (int i = 0; i < mAppList.size(); i++) {
                GaltenorAppInfo info = (GaltenorAppInfo) mAppList.get(i);
                int size = checkAppCount(info);
                Boolean showOneMoreIcon = PrefsHelper.getBoolean(
                        mContext, "about_one_more_icon",
                        "is_show_one_more_icon_pkg_" + info.getAppPackageName(),
                        false);
                // An app qualifies only when checkAppCount returns below 10 and its own
                // per-package flag is set; the flag defaults to false.
                if (size < 10 && showOneMoreIcon) {
                    oneMoreList.add(info);
                }
            }
        }

    }

    public void lastUseItemAnimation() {
        LogUtil.d("AppShortcutGridAdapter", "lastUseItemAnimation: " + iconAnimation);
        if (iconAnimation.canAnimateLastUse()) {
            AppFlags.lastUseAnimating = true;
            // Removing message 4 before sending keeps a single animation request queued.
            mHandler.removeMessages(4);
            Message message = mHandler.obtainMessage(4);
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void notifyData() {
        notifyDataSetChanged();
        // An empty grid tells the host to hide the switch button, with behavior 2 and GONE.
        // Nothing is sent when mContext is null.
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", android.view.View.GONE);
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        LogUtil.d("AppShortcutGridAdapter", "notifyDataSetChanged: ");
        // The listener runs after the base adapter has been notified, so it sees the new data.
        if (mDataListener != null) {
            mDataListener.onDataChanged();
        }
    }

    public void onClickCallback(GaltenorAppInfo info) {
        LogUtil.d("AppShortcutGridAdapter", "onClickCallback: " + Thread.currentThread().getName());
        // Locked apps outside the private space go through the unlock screen first
        if (AppInstallChecker.getInstance().isLocked(mContext, info) && !isPrivate) {
            Intent intent = new Intent("show_lock_app");
            if (Build.VERSION.SDK_INT >= 4) {
                // Limits the lock screen intent to this app's own package.
                intent.setPackage(mContext.getPackageName());
            }
            Bundle bundle = new Bundle();
            bundle.putString("path", info.getPath());
            bundle.putString("iconPath", info.getIconPath());
            bundle.putString("packageName", info.getAppPackageName());
            bundle.putInt("uid", info.getUid());
            bundle.putBoolean("arm64", info.isArm64());
            // ralArm64 is sent as true only when the app is also arm64.
            bundle.putBoolean("ralArm64", info.isRalArm64() && info.isArm64());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            startApp(info);
        }
    }

    public void setmLastUserView(View mLastUserView) {
        this.mLastUserView = mLastUserView;
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (mCustomPopupWindow != null) {
            mCustomPopupWindow.dismiss();
        }
    }

    public boolean onResume() {
        boolean isclicked = false;
        LogUtil.d("AppShortcutGridAdapter", "onResume");
        if (splshCallback != null && splshCallback.dialogHolder != null) {
            splshCallback.dialogHolder.paused = false;
            LogUtil.d("AppShortcutGridAdapter", "splashCallback.isClick= " + splshCallback.firstClick);
            // firstClick is consumed once here. When it was set, the rest of the resume handling
            // is skipped and true is returned.
            if (splshCallback.firstClick) {
                splshCallback.firstClick = false;
                splshCallback.dialogHolder.allowDismiss = true;
                splshCallback.onAppOpen();
                splshCallback.dialogHolder.dismissDelayed();
                isclicked = true;
            }
        }
        if (isclicked == false) {
            iconAnimation.stop();
            long installBeginTime = InstallPrepHelper.getInstance().getInstallBeginTime();
            long installDuration = System.currentTimeMillis() - installBeginTime;
            // The launch window is only dismissed once more than 3000 ms separate now from the
            // install start. Math.abs makes this hold whichever way the difference points.
            if (!AppFlags.launchWindowHandled && !AppFlags.keepLaunchWindow
                    && !LaunchWindowAnimation.getInstance().isDismissed() && Math.abs(installDuration) > 3000) {
                AppFlags.launchWindowHandled = false;
                LaunchWindowAnimation.getInstance().stopAnimation();
                LogUtil.d("AppShortcutGridAdapter", "onResume: LaunchWindowAnimation disMissDialog: ");
                LaunchWindowAnimation.getInstance().dismissDialog();
            }


        }

        return isclicked;
    }

    public boolean onPause() {
        return onPause(20);
    }

    public boolean onPause(int time) {
        boolean isEvent = false;
        LogUtil.d("AppShortcutGridAdapter", "onPause: time = " + time);
        // The flag skips exactly one pause and is cleared. That pause does not schedule message 6.
        if (AppFlags.skipNextPause) {
            AppFlags.skipNextPause = false;
            return isEvent;
        }
        onPause = true;
        if (splshCallback != null && splshCallback.dialogHolder != null) {
            if (splshCallback.dialogHolder.fullDialog != null) {
                if ((splashPostion == 2 || splashPostion == 3)) {
                    LogUtil.d("AppShortcutGridAdapter", "onPause dismiss");
                    // For these two packages, message 16 fires after 300 ms and the launch window
                    // closes after 400 ms. Every other package gets message 17 after 5 s. onStop
                    // cancels both messages if they have not fired.
                    if (mPkgName != null && (TextUtils.equals(mPkgName,"com.tencent.karaoke") || TextUtils.equals(mPkgName,"com.smile.gifmaker"))) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (iconAnimation != null) {
                                    iconAnimation.stop();
                                }
                                if (!LaunchWindowAnimation.getInstance().isDismissed()) {
                                    LogUtil.d("AppShortcutGridAdapter", "run: LaunchWindowAnimation disMissDialog: ");
                                    LaunchWindowAnimation.getInstance().dismissDialog();
                                }

                            }
                        }, 400);
                        mHandler.removeMessages(16);
                        mHandler.sendEmptyMessageDelayed(16, 300);
                    } else {
                        mHandler.removeMessages(17);
                        mHandler.sendEmptyMessageDelayed(17, 5 * 1000);

                    }
                }
            }
            // While the first click is pending, the dialog cannot be dismissed and is marked
            // paused. onResume reverses both flags and closes it.
            if (splshCallback.firstClick) {
                splshCallback.dialogHolder.allowDismiss = false;
                splshCallback.dialogHolder.paused = true;
                isEvent = true;
            }
        }

        // Removing message 6 first keeps at most one pending. The delay is five minutes in
        // long-pause mode, otherwise time seconds; the default of 20 gives 20000 ms.
        removeMessage(6);
        mHandler.sendEmptyMessageDelayed(6, AppLaunchChecker.useLongPauseDelay() ? TimeUnit.MINUTES.toMillis(5) : time * 1000);

        return isEvent;
    }

    public void onStop() {
        if (mHandler != null) {
            mHandler.removeMessages(16);
            mHandler.removeMessages(17);
        }
        // keepLaunchWindow spares the launch window for one stop only and is then cleared.
        if (!AppFlags.keepLaunchWindow) {
            LogUtil.d("AppShortcutGridAdapter", "onStop: LaunchWindowAnimation disMissDialog: ");
            LaunchWindowAnimation.getInstance().dismissDialog();
        } else {
            AppFlags.keepLaunchWindow = false;
        }


        if (splshCallback != null && splshCallback.dialogHolder != null) {
            if (splshCallback.dialogHolder.fullDialog != null
                    && splshCallback.dialogHolder.fullDialog.isShowing()) {
                if (iconAnimation != null) {
                    iconAnimation.stop();
                }
                LogUtil.d("AppShortcutGridAdapter", "onStop: dialogHolder.fullDialog dismiss");
                splshCallback.dialogHolder.fullDialog.dismiss();
            }
        }
    }

    public void onStart() {
        LogUtil.d("AppShortcutGridAdapter", "onStart");
    }

    public void showImportDialog(final String webId, final int type) {
        // Dismisses any dialog still showing, so at most one import dialog exists.
        if (mImportDialog != null && mImportDialog.isShowing()) {
            mImportDialog.dismiss();
        }
        String leftText = mContext.getString(AppResources.StringRes.import_now);
        String rightText = mContext.getString(AppResources.StringRes.dialog_cancel);
        String msg = mContext.getString(AppResources.StringRes.import_line_camera);
        mImportDialog = DialogUtil.createDialog(mContext, msg, false, rightText, leftText, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    mImportDialog = null;
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    mImportDialog = null;
                }
                // Only the right-button callback imports; the left one just closes. The
                // list-changed broadcast is sent whether the import worked or not.
                GaltenorAppInfo importApp = VersionManager.getInstance().importApp(webId, type);
                String tips = importApp != null ? mContext.getString(AppResources.StringRes.add_success) : mContext.getString(AppResources.StringRes.add_fail);
                Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
                intent.putExtra("type", VersionManager.TYPE_NORMAL_ADD);
                mContext.sendBroadcast(intent);
            }
        });
        if (mImportDialog != null) {
            // Not cancelable, so only the two buttons can close it.
            mImportDialog.setCancelable(false);
        }
        if (mImportDialog != null && !mImportDialog.isShowing()) {
            mImportDialog.show();
        }
    }

    public void onClickNativeListAdItem(NativeListAvd nativeAd, String gameId, ViewGroup viewParent) {
        if (activityIconList == null || activityIconList.size() == 0) {
            return;
        }
        addClickActivityIconName(gameId);
        // The clicked view sits at the first type-8 position plus the index of gameId in
        // activityIconList. If gameId is not found, the first activity item is used.
        int startPos = AppShortcutGridAdapter.this.getItemViewStartIndexByType(8);
        int clickedAdPosition = startPos;
        for (int i = 0; i < activityIconList.size(); i++) {
            if (TextUtils.equals(gameId, activityIconList.get(i).getGameId())) {
                clickedAdPosition += i;
                break;
            }
        }
        LogUtil.e("AppShortcutGridAdapter", "index :" + clickedAdPosition + "  appname:" + activityIconList.get(clickedAdPosition - startPos).getAppName());
        // getChildAt takes a child index, which equals the adapter position only while the grid's
        // first item is its first child.
        View view = viewParent.getChildAt(clickedAdPosition);
        if (view == null) {
            return;
        }
        Object object = view.getTag();
        DownloadingHolder holder = object instanceof DownloadingHolder ? (DownloadingHolder) object : null;
        // Only DownloadingHolder items have their corner icon hidden; other views are left alone.
        if (holder == null) {
            return;
        }
        holder.cornerIcon.setVisibility(View.GONE);
    }

    /**
     * Moves the app at grid position {@code source} to grid position {@code target}.
     */
    public void refreshList(int target, int source) {
        if (mAppList == null) {
            return;
        }
        // Grid positions include the leading special items, which are not part of mAppList
        target = target - (needAddPriv ? 1 : 0);
        source = source - (needAddPriv ? 1 : 0);
        // Each enabled leading item shifts positions by one, and the order of these subtractions
        // does not matter. Example: with needAddPriv and needDataMove set, grid position 5 maps to
        // list index 3.
        target = target - (needMultiIcon ? 1 : 0);
        source = source - (needMultiIcon ? 1 : 0);
        target = target - (needDataMove ? 1 : 0);
        source = source - (needDataMove ? 1 : 0);
        target = target - (needWechatClean ? 1 : 0);
        source = source - (needWechatClean ? 1 : 0);
        // Only source is range-checked. Target must map into 0..size-1, or List.add throws
        // IndexOutOfBoundsException.
        if (source >= mAppList.size() || source < 0) {
            return;
        }
        int positionOne = target;
        int positionTwo = source;
        GaltenorAppInfo appInfo = (GaltenorAppInfo) mAppList.get(positionTwo);
        LogUtil.d("AppShortcutGridAdapter", "refreshList: " + positionTwo + " , " + positionOne + " , " + appInfo);
        // Moves the item by inserting it first and then removing it. When moving forward, it is
        // inserted one past the target, so removing the earlier original shifts it back onto the
        // target. Example: [A,B,C,D] with source 1 and target 3 becomes [A,B,C,D,B] and then
        // [A,C,D,B].
        if (positionTwo < positionOne) {
            mAppList.add(positionOne + 1, appInfo);
            mAppList.remove(positionTwo);
        } else {
            mAppList.add(positionOne, appInfo);
            mAppList.remove(positionTwo + 1);
        }
    }

    public void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    public void startApp(GaltenorAppInfo appInfo) {
        startApp(appInfo, false);
    }

    public void showDownloadProgressBar(Context context) {
        if (mDownProgressDialogUtil != null) {
            mDownProgressDialogUtil.setDialogProgress(context, mDownProgressDialogUtil.getProgress());
        }
    }

    public void setDialogProgress(Context context, int precent) {
        if (mDownProgressDialogUtil != null) {
            mDownProgressDialogUtil.setDialogProgress(context, precent);
        }
    }

    public void setDownloadProgress(String name, int status, int processd) {
        if (name == null || activityIconList == null || activityIconList.isEmpty()) {
            return;
        }
        int index = 0;
        boolean contains = false;
        for (GaltenorAppInfo appInfo : activityIconList) {
            if (name.equals(appInfo.getGameId())) {
                // indexOf finds the first element equal to appInfo, which is the one this loop
                // matched unless an earlier element compares equal.
                index = activityIconList.indexOf(appInfo);
                contains = true;
                break;
            }
        }
        if (contains) {
            GaltenorAppInfo app = activityIconList.get(index);
            switch (status) {
                case 4:
                    app.setDownloadStatus(4);
                    VersionManager.getInstance();
                    break;
                case 2:
                    app.setDownloadStatus(2);
                    if (app.getDownloadStatus() != 4) {
                        app.setDownloadStatus(2);
                    }
                    break;
                case 0:
                    // Status 4 is kept once reached, so a late progress event cannot move the item
                    // back to 2.
                    if (app.getDownloadStatus() != 4) {
                        app.setDownloadStatus(2);
                        // Progress only rises, so out-of-order smaller values are ignored.
                        if (processd > app.getDownloadProgress()) {
                            app.setDownloadProgress(processd);
                        }
                    }
                    break;
                case 1:
                    app.setDownloadStatus(1);
                    if (processd > app.getDownloadProgress()) {
                        app.setDownloadProgress(processd);
                    }
                    break;
                case 6:
                    app.setDownloadStatus(6);
                    break;
                default:
            }
            activityIconList.set(index, app);
            long nowTime = System.currentTimeMillis();
            // Throttle plain progress updates to one refresh per second
            if (status != 4
                    && status != 2
                    && status != 6
                    && nowTime - updateTime < 1000
                    && processd <= 90) {
                return;
            }
            // updateTime moves only when a refresh happens, so dropped updates do not extend the
            // one-second window.
            updateTime = nowTime;
            notifyDataSetChanged();
        }

    }

    public void setInstallingLastUseItem(boolean installing) {
        setInstallingLastUseItem(installing, true);
    }

    public void setInstallingLastUseItem(boolean installing, boolean isSkipByFlag) {
        // Finishing an install while the animation runs hands the end off to message 5 instead of
        // stopping here.
        if (mInstallingLastUseItem && iconAnimation.isRunning() && !installing) {
            mHandler.removeMessages(5);
            mHandler.sendEmptyMessage(5);
        } else {
            // Finishing without a running animation stops it at once. The launch window is closed
            // only when isSkipByFlag is true, which the one-argument overload always passes.
            if (mInstallingLastUseItem && !installing) {
                iconAnimation.setRunning(false);
                iconAnimation.stop();
                if (!LaunchWindowAnimation.getInstance().isDismissed()) {
                    LogUtil.d("AppShortcutGridAdapter", "setInstallingLastUseItem: LaunchWindowAnimation disMissDialog: " + isSkipByFlag);
                    if (isSkipByFlag) {
                        LaunchWindowAnimation.getInstance().dismissDialog();
                    }
                }
            }
        }

        mInstallingLastUseItem = installing;
    }

    public void setRecommNum(List<GameInfo> list) {
        // A null list is ignored, and the previous recommendation list stays.
        if (list != null) {
            recommNum = list;
        }
    }

    public void setRecommNum2(List<GameInfo> list) {
        if (list != null) {
            recommNum = list;
        }
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataListener = listener;
    }

    public void setIsDelete(boolean isDele) {
        isDeleState = isDele;
        notifyDataSetChanged();
    }

    public void setIsShowDelete() {
        int deletableCount = deletabaleItemCount();
        // Toggling only happens when at least one item can be deleted; otherwise the state and the
        // grid stay unchanged.
        if (deletableCount > 0) {
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    public void setListType(int mListType) {
        this.mListType = mListType;
    }

    public void setStatistics(ConfigStore statistics) {
        this.statistics = statistics;
    }

    public void sendClickAddRecomApp() {
        LogUtil.d("AppShortcutGridAdapter", "sendClickAddRecomApp");
        Intent guideIntent = new Intent(packageName + ".action.switch.button");
        guideIntent.putExtra("behavior", 4);
        mContext.sendBroadcast(guideIntent);
    }

    public void sendClickAddRecomAppMinify() {
        LogUtil.d("AppShortcutGridAdapter", "sendClickAddRecomAppMinify");
        Intent guideIntent = new Intent(packageName + ".action.show.guide");
        mContext.sendBroadcast(guideIntent);
    }

    public void setRecomViewClickCallback(ActionCallback callback) {
        mRecomViewClickCallback = callback;
    }

    public void setActivityIconList(List<GaltenorAppInfo> list) {
        // The items are copied into the existing list, so later changes to the caller's list do
        // not reach the adapter.
        activityIconList.clear();
        activityIconList.addAll(list);
    }

    public void putNativeListAd(String gameId, NativeListAvd nativeListAd) {
        nativeListAdMap.put(gameId, nativeListAd);
    }

    public void stopRecAnim() {
        // Dropping any queued message 3 first leaves at most one in the queue.
        mHandler.removeMessages(3);
        Message msg = mHandler.obtainMessage(3);
        Bundle b = new Bundle();
        b.putInt("arg1", 0);
        // arg2 is 1 only when the adapter is destroyed and AppHelper reports enabled; arg1 is
        // always 0.
        b.putInt("arg2", (mDestroyed && AppHelper.isBackgroundMode())?1:0);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Receives splash ad events and turns them into tracker events tagged with the outer
     * splashPostion.
     */
    public class SplashAdCallback extends AvdSplashCallBackImp implements OpenAppCallback {
        public SplashViews dialogHolder;
        public View splashView;
        public GaltenorAppInfo appInfo;
        public boolean firstClick;
        public long lastClickTime;
        public SplashAvd splashAd;
        public boolean clickedOnce = false;

        /**
         * These flags live on the adapter, not the callback, so creating a new callback also
         * resets the state seen by any earlier one.
         */
        public SplashAdCallback() {
            onPause = false;
            onAdLoaded = false;
            adDismiss = false;
        }

        private void logSplashError(Avds_TongjiData tongjiData, String msg, int code) {
            Log.e("AppShortcutGridAdapter", "splashAdError: " + tongjiData + ", " + msg + ", " + code);
            // When handleAdError finds the context gone, no events are reported.
            boolean loadFinish = handleAdError(msg + "_" + code);
            if (loadFinish) return;

            if (tongjiData != null) {
                Log.e("AppShortcutGridAdapter", "splashError: ad plat = " + tongjiData.supplier);
                // Only positions 2 and 3 report events: every error is marked failed, and code
                // 1000 is also marked rejected.
                if (splashPostion == 2) {
                    EventTracker.getInstance().newBuilder().setCode(163)
                            .setSubId(tongjiData.supplier)
                            .setPosition(2)
                            .markError().report(mContext);
                    if (code != 1000) return;
                    EventTracker.getInstance().newBuilder().setCode(163)
                            .setSubId(tongjiData.supplier)
                            .setPosition(2)
                            .markRejected().report(mContext);
                } else if (splashPostion == 3) {
                    EventTracker.getInstance().newBuilder().setCode(163)
                            .setSubId(tongjiData.supplier)
                            .setPosition(3)
                            .markError().report(mContext);
                    if (code != 1000) return;
                    EventTracker.getInstance().newBuilder().setCode(163)
                            .setSubId(tongjiData.supplier)
                            .setPosition(3)
                            .markRejected().report(mContext);
                }
            }
        }

        private boolean handleAdError(String msg) {
            if (mHandler != null) {
                LogUtil.d("AppShortcutGridAdapter", "onAdError remove cancel ad and start app");
                // Removing message 12 on error keeps that pending message from also firing after
                // the error is handled.
                mHandler.removeMessages(12);
            }
            if (mContext == null) {
                return true;
            }
            Log.e("AppShortcutGridAdapter", "errorMessage:" + msg + ", isCodeStartSplash = " + isCodeStartSplash);
            // After an error the app opens 200 ms later, except when isCodeStartSplash is set.
            if (dialogHolder != null && !isCodeStartSplash) {
                dialogHolder.bindAppInfo(appInfo);
                dialogHolder.openAppDelayed(200L);
            }
            return false;
        }

        private boolean handleAdLoaded() {
            onAdLoaded = true;
            onAdLoadedTime = System.currentTimeMillis();
            if (mHandler != null) {
                LogUtil.d("AppShortcutGridAdapter", "onAdLoad remove cancel ad and start app " + onAdLoadedTime);
                // Removed on load as well, so the pending message 12 does not fire after a
                // successful load.
                mHandler.removeMessages(12);
            }
            if (mContext == null) {
                return true;
            }
            if (splashAd != null) {
                LogUtil.i("AppShortcutGridAdapter", "splash ad source:" + splashAd.getAd_source());
            }
            clickedOnce = false;
            if (dialogHolder != null) {
                if (splashAd != null) {
                    // adSource keeps its earlier value when splashAd is null, and that value
                    // decides the check below.
                    dialogHolder.adSource = splashAd.getAd_source();
                }
                dialogHolder.bindAppInfo(appInfo);
                // Only ad source 50 schedules the app to open after 4000 ms here; other sources
                // get no timed open from this method.
                if (dialogHolder.adSource == 50) {
                    dialogHolder.openAppDelayed(4000L);
                }
            }
            if (adManagerOfApp != null) {
                onAdLoaded = true;
            }
            String pref = InitFactory.getPref("sl", splashPostion);
            SharedPreferences adSwitcher = mContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            // A successful load resets the failure count and stores the load time, under a key
            // prefix that InitFactory.getPref derives from this position.
            adSwitcher.edit().putInt(pref + "failedcount", 0).apply();
            adSwitcher.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();
            SharedPreferences adSwitcherTime = mContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            // Position 2 writes "icon_lasttime"; every other position writes "shortcut_lasttime".
            // The combined key below is written for all positions.
            adSwitcherTime.edit().putLong((splashPostion == 2 ? "icon_" : "shortcut_") + "lasttime", now).apply();
            adSwitcherTime.edit().putLong("shortcut_splash_lasttime", now).apply();
            return false;
        }

        private boolean handleAdClick() {
            if (mContext == null) {
                return true;
            }
            // A click counts as the first one only if more than 1000 ms passed since the previous
            // click and none was counted since the last ad load, which resets clickedOnce.
            if (System.currentTimeMillis() - lastClickTime > 1000L && !clickedOnce) {
                firstClick = true;
                clickedOnce = true;
            }
            if (dialogHolder != null && dialogHolder.fullDialog != null) {
                LogUtil.d("AppShortcutGridAdapter", "handleClickForSplash: dialogHolder.fullDialog dismiss");
                dialogHolder.fullDialog.dismiss();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 延时100ms后,如果仍处于pause状态,标记隐藏倒计时
                        if (dialogHolder != null && onPause) {
                            dialogHolder.hideCountdown = true;
                        }
                    }
                }, 100L);
            }
            // Updated on every click, counted or not, so rapid repeated clicks keep restarting the
            // 1000 ms window.
            lastClickTime = System.currentTimeMillis();
            return false;
        }

        /**
         * Synchronized, and pendingOpen is cleared before the launch, so when the dismiss callback
         * and a delayed open both arrive, the app starts at most once each time pendingOpen is
         * set.
         */
        @Override
        public synchronized void onAppOpen() {
            if (dialogHolder != null && dialogHolder.pendingOpen) {
                dialogHolder.pendingOpen = false;
                firstClick = false;
                if (dialogHolder != null) {
                    LogUtil.d("AppShortcutGridAdapter", "endExec fullDialog = " + dialogHolder.fullDialog);
                    if (dialogHolder.fullDialog != null) {
                        // Guarded so an exception from the dialog does not stop the launch below.
                        try {
                            if (dialogHolder.fullDialog.isShowing()) {
                                LogUtil.d("AppShortcutGridAdapter", "endExec: dialogHolder.fullDialog dismiss");
                                dialogHolder.fullDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtil.d("AppShortcutGridAdapter", "startApp: ZMKJTEST4444");
                    startGameNew(dialogHolder.appInfo, splashView);
                }
            }
        }

        @Override
        public void onAdDismissed() {
            LogUtil.d("AppShortcutGridAdapter", "onAdDissmissed");
            adDismiss = true;
            if (mContext == null) {
                return;
            }
            // For a splash started from code, dismissal closes the dialog but opens the app only
            // once preStartOver is set; otherwise it goes straight to onAppOpen.
            if (isCodeStartSplash) {
                if (dialogHolder != null && dialogHolder.fullDialog != null && dialogHolder.fullDialog.isShowing()) {
                    LogUtil.d("AppShortcutGridAdapter", "onAdDismissed: dialogHolder.fullDialog dismiss");
                    dialogHolder.fullDialog.dismiss();
                }
                if (!preStartOver) return;
            }
            onAppOpen();
        }

        @Override
        public void onGetStatusCode(int statusCode, int supplierId, String adId) {
            if (mContext == null) {
                return;
            }
            // statistics is created and bound to mContext on first use, which is why the
            // null-context check comes first.
            if (statistics == null) {
                statistics = ServiceFactory.getInstance();
                statistics.initWithContext(mContext);
            }
            // Suppliers 0 and 1 keep separate counters keyed by adId and statusCode, and each call
            // adds one to the current count (4 becomes 5). Any other supplier id is not counted.
            if (supplierId == 0) {
                statistics.setSplashClickStatusCodeCount(adId, statusCode, statistics.getSplashClickStatusCodeCount(adId, statusCode) + 1);
            } else if (supplierId == 1) {
                statistics.setSplashShowStatusCodeCount(adId, statusCode, statistics.getSplashShowStatusCodeCount(adId, statusCode) + 1);
            }
        }

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData data) {
            // Passing null extra means no per-id event and an empty adId for addStaticsForAdId.
            onAdLoaded(viewGroup, data, null);
        }

        @Override
        public void onError(String msg, int errorCode) {
            // This overload has no tracking data, so null is logged in its place.
            logSplashError(null, msg, errorCode);
        }

        @Override
        public void onError(Avds_TongjiData data, String errorMsg, int errorCode) {
            // The base handler runs before the error is logged.
            super.onError(data, errorMsg, errorCode);
            logSplashError(data, errorMsg, errorCode);
        }

        @Override
        public void onAdclick(Avds_TongjiData data) {
            onAdclick(data, null);
        }

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData data, Map<String, Object> extra) {
            LogUtil.debug("AppShortcutGridAdapter", "onAdLoaded");
            // If handleAdLoaded() returns true, none of this load is reported.
            if (handleAdLoaded()) return;
            int supplierId = data.supplier;
            if (data != null) {
                int loadedSupplierId = data.supplier;
                String splashId = data.splashId;
                debugToastForSplash(loadedSupplierId, splashId);
            }
            // These stay empty when extra is null, as with the two-argument overload. No category
            // 171 event is sent then, and addStaticsForAdId still runs with an empty id.
            String id = "";
            String adId = "";
            if (extra != null) {
                id = (String) extra.get("id");
                adId = (String) extra.get("adId");
            }
            LogUtil.debug("AppShortcutGridAdapter", "onAdLoaded:  id = " + id);
            // id must be a decimal integer string, because it is parsed without a catch.
            if (!TextUtils.isEmpty(id)) {
                // Only positions 2 and 3 produce tracker events; any other splashPostion reports
                // nothing.
                if (splashPostion == 2) {
                    EventTracker.getInstance().newEvent().setCategory(171).setSubId(Integer.parseInt(id)).setPosition(2).markShown().report(mContext);
                } else if (splashPostion == 3) {
                    EventTracker.getInstance().newEvent().setCategory(171).setSubId(Integer.parseInt(id)).setPosition(3).markShown().report(mContext);
                }
            }

            // A load passes 1 here and a click passes 2.
            addStaticsForAdId(adId, 1);
            if (splashPostion == 2) {
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(data.supplier).setPosition(2).markClicked().report(mContext);//true：成功加载
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(data.supplier).setPosition(2).markReceived().report(mContext);//true：成功加载
            } else if (splashPostion == 3) {
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(data.supplier).setPosition(3).markClicked().report(mContext);//true：成功加载
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(data.supplier).setPosition(3).markReceived().report(mContext);//true：成功加载
            }
            // The older statistics path runs only when a SplashAvd has been attached to this
            // callback.
            if (splashAd != null) {
                splashShowForOldStatistic(supplierId);
            }
        }

        @Override
        public void onAdclick(Avds_TongjiData data, Map<String, Object> extra) {
            if (handleAdClick()) return;
            int supplierId = data.supplier;
            String id = "";
            String adId = "";
            if (extra != null) {
                id = (String) extra.get("id");
                adId = (String) extra.get("adId");
            }
            LogUtil.debug("AppShortcutGridAdapter", "onAdclick: id = " + id);
            if (!TextUtils.isEmpty(id)) {
                if (splashPostion == 2) {
                    EventTracker.getInstance().newEvent().setCategory(171).setSubId(Integer.parseInt(id)).setPosition(2).markClicked().report(mContext);
                } else if (splashPostion == 3) {
                    EventTracker.getInstance().newEvent().setCategory(171).setSubId(Integer.parseInt(id)).setPosition(3).markClicked().report(mContext);
                }
            }

            addStaticsForAdId(adId, 2);
            if (splashPostion == 2) {
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(supplierId).setPosition(2).markAdClick().report(mContext);
            } else if (splashPostion == 3) {
                EventTracker.getInstance().newEvent().setCategory(163).setSubId(supplierId).setPosition(3).markAdClick().report(mContext);
            }
            if (splashAd != null) {
                splashClickForOldStatistic(supplierId);
            }
        }

        @Override
        public void onAdHandle(int action, Map<String, Object> extra) {
            super.onAdHandle(action, extra);
            LogUtil.debug("AppShortcutGridAdapter", "onAdHandle: action = " + action + ", " + extra);
            if (extra == null) return;
            // extra must hold "adPlat" as something whose string form is an integer. A missing key
            // becomes "null" and fails to parse.
            int adPlat = Integer.valueOf(String.valueOf(extra.get("adPlat")));
            String adId = String.valueOf(extra.get("adId"));
            LogUtil.debug("AppShortcutGridAdapter", "onAdHandle: " + adPlat + ", " + adId + ", " + action);
            switch (action) {
                case 1000: {
                    if (splashPostion == 2) {
                        // For adPlat 28 the sub id is adId parsed as an integer, so adId must be
                        // numeric for that platform. Any other platform uses its own adPlat value
                        // as the sub id.
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    }
                }
                break;
                case 1001: {
                    ViewGroup adView = (ViewGroup) extra.get("adView");
                    // This guard runs before any reporting, so a load that handleAdLoaded() claims
                    // leaves no trace in the tracker or the older statistics.
                    if (handleAdLoaded()) return;
                    if (splashPostion == 2) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    }
                    debugToastForSplash(adPlat, adId);
                    // This runs for every position, unlike the tracker events above.
                    splashShowForOldStatistic(adPlat);
                }
                break;
                case 1002:
                case 1003: {
                    String errorMsg = String.valueOf(extra.get("errorMsg"));
                    // If handleAdError() returns true, neither failure event is reported.
                    if (handleAdError(errorMsg)) return;
                    if (splashPostion == 2) {
                        // Both 1002 and 1003 first report an event with action 1002; only 1003
                        // then goes on to report a second event with action 1003. So a 1003
                        // produces two events and a 1002 produces one.
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setPosition(2)
                            .setParams(ParamsBuilder.getInstance().create()
                                .put("adId", adId)
                                .put("action", 1002)
                                .build())
                            .report(mContext);
                        // Returning here leaves the whole method, which has the same effect as
                        // break because nothing follows the switch.
                        if (action != 1003) return;
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2)
                            .setParams(ParamsBuilder.getInstance().create().put("adId", adId).put("action", 1003)
                                .build()).report(mContext);//true：加载失败
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat)
                            .setPosition(3)
                            .setParams(ParamsBuilder.getInstance().create()
                                .put("adId", adId)
                                .put("action", 1002)
                                .build())
                            .report(mContext);
                        if (action != 1003) return;
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3)
                            .setParams(ParamsBuilder.getInstance().create().put("adId", adId).put("action", 1003)
                                .build()).report(mContext);//true：加载失败
                    }
                }
                break;
                case 1004: {
                    // The app is launched before anything is reported, whatever the position.
                    LaunchWindowAnimation.getInstance().startAppInVipGuide();
                    if (splashPostion == 2) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    }
                    try {
                        Object id = extra.get("tempLetId");
                        if (id != null) {
                            int idInt = Integer.parseInt(String.valueOf(id));
                            if (idInt > 0) {
                                // Unlike the other reports in this switch, any splashPostion other
                                // than 2 is reported as position 3 here. A missing, non-positive
                                // or non-numeric tempLetId sends no event, and the parse failure
                                // is swallowed below.
                                EventTracker.getInstance().newEvent().setCategory(171).setSubId(idInt).setPosition(splashPostion == 2 ? 2 :
                                    3).markShown().report(mContext);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
                case 1005: {
                    if (handleAdClick()) return;
                    if (splashPostion == 2) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(2).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    } else if (splashPostion == 3) {
                        EventTracker.getInstance().newEvent().setCategory(163).setSubId(adPlat == 28 ? Integer.valueOf(adId) : adPlat).setPosition(3).setParams(
                            ParamsBuilder.getInstance().create().put("adId", adId).put("action", action).build()).report(mContext);
                    }
                    try {
                        Object id = extra.get("tempLetId");
                        if (id != null) {
                            int idInt = Integer.parseInt(String.valueOf(id));
                            if (idInt > 0) {
                                EventTracker.getInstance().newEvent().setCategory(171).setSubId(idInt).setPosition(splashPostion == 2 ? 2 :
                                    3).markClicked().report(mContext);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // This runs for every position, unlike the tracker events above.
                    splashClickForOldStatistic(adPlat);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onAdLoadResult(Avds_TongjiData data, Map<String, Object> extra) {
            super.onAdLoadResult(data, extra);
            if (extra != null) {
                try {
                    String adId = (String) extra.get("adId");
                    int resultInt = (int) extra.get("result");
                    int result = 0;
                    // Maps result 100 to 3, 101 to 4 and 102 to 5, and any other value to 0. If
                    // "result" is missing or is not an Integer, the cast throws and the catch
                    // below drops the event.
                    if (resultInt == 100) {
                        result = 3;
                    } else if (resultInt == 101) {
                        result = 4;
                    } else if (resultInt == 102) {
                        result = 5;
                    }
                    EventTracker.getInstance().newEvent().setCategory(175).setSubId(result).setExtra(adId).report(mContext);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onAdHowHandleClicked() {
            LogUtil.debug("AppShortcutGridAdapter", "onAdHowHandleClicked");

            // Only the first click after more than a second counts
            if (System.currentTimeMillis() - lastClickTime > 1000 && !clickedOnce) {
                firstClick = true;
                clickedOnce = true;
            }
            // This is updated on every call, including ignored ones. Since lastClickTime starts at
            // 0, the first call always passes the time check. Nothing in this class clears
            // clickedOnce, so firstClick is set at most once per instance.
            lastClickTime = System.currentTimeMillis();

            // Only position 2 closes the full dialog and hands this callback's appInfo to the
            // holder.
            if (splashPostion == 2 && dialogHolder != null && dialogHolder.fullDialog != null) {
                LogUtil.debug("AppShortcutGridAdapter", "onAdHowHandleClicked: dialogHolder.fullDialog dismiss");
                dialogHolder.fullDialog.dismiss();
                dialogHolder.appInfo = appInfo;
            }
        }
    }

    /**
     * 根据传的类型,选用相应的操作函数
     *
     * @param appInfo      应用信息
     * @param fromShortCut 是否从快捷方式启动
     */
    public void startApp(final GaltenorAppInfo appInfo, boolean fromShortCut) {
        LogUtil.d("AppShortcutGridAdapter", "startApp: fromShortCut = " + fromShortCut + ", " + Thread.currentThread().getName());
        // A null app info or context ends the call before fromShortCut is stored.
        if (appInfo == null || mContext == null) {
            return;
        }
        // Kept on the adapter, so the latest call's value is what startGame later logs.
        this.fromShortCut = fromShortCut;
        int dstatus = appInfo.getDownloadStatus();
        LogUtil.d("AppShortcutGridAdapter", Thread.currentThread().getName() + ", startApp app path:" + appInfo.getPath()
                + ", appInfo.gameType = " + appInfo.getGameType() + ", getPlayTime = " + appInfo.getPlayTime() + ", dstatus = " + dstatus);
        if (appInfo.getGameType() == null) {
            return;
        }
        // getGameType must be numeric, or NumberFormatException escapes this method; types other
        // than 1, 2, 3 and 5 do nothing.
        switch (Integer.parseInt(appInfo.getGameType())) {
            case 1:
                handleStartAppSwitch1(appInfo, dstatus);
                break;
            case 2:
                handleStartAppSwitch2(appInfo);
                break;
            case 3:
                handleStartAppSwitch3(appInfo, dstatus);
                break;
            case 5:
                handleStartAppSwitch5(appInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Always launches with isPlat true. The work goes to a background thread and then to
     * ThreadUtil.post; the context and activity state are checked only when the final runnable
     * runs, since the activity may finish in between. Launch exceptions are caught and printed.
     */
    public void startGame(final GaltenorAppInfo appInfo) {
        LogUtil.d("AppShortcutGridAdapter", "startGame: " + Thread.currentThread().getName() + ", " + appInfo);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    Log.e("AppShortcutGridAdapter", "context is null");
                    return;
                }
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isFinishing()) {
                        Log.e("AppShortcutGridAdapter", "activity has finished");
                        return;
                    }
                }
                try {
                    startGame(appInfo, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.post(runnable);
            }
        });
    }

    /**
     * Apps flagged both isArm64 and isRalArm64 go through startGame64, apps flagged only isArm64
     * start through PlatSdk, and the rest depend on isPlat. The app lock is skipped when isPrivate
     * is set.
     */
    public void startGame(final GaltenorAppInfo appInfo, boolean isPlat) {
        LogUtil.d("AppShortcutGridAdapter", "startGame " + appInfo
                + ", mCtx = " + mContext + ", " + Thread.currentThread().getName());
        if (mContext == null) {
            return;
        }
        PlatSdk platform = PlatSdk.getInstance();
        VersionManager manager = VersionManager.getInstance();
        LogUtil.d("AppShortcutGridAdapter", "startGame: " + appInfo.isRalArm64() + ", " + appInfo.isArm64() + ", " + isPlat);
        if (appInfo.isArm64() && appInfo.isRalArm64()) {
            boolean needLock = AppInstallChecker.getInstance().isLocked(mContext, appInfo);
            if (!needLock || isPrivate) {
                startGame64(appInfo);
            } else {
                startLockAppActivity(mContext, appInfo);
            }
            // This path returns before launch counting and play-time recording, and leaves
            // mStartPath unchanged.
            return;
        }
        if (appInfo.isArm64()) {
            boolean needLock = AppInstallChecker.getInstance().isLocked(mContext, appInfo);
            if (!needLock || isPrivate) {
                boolean runCondition = AppHelper.isInstalling(appInfo.getPath());
                // Launch needs AppHelper ready and checkPath false; otherwise the start is retried
                // through message 7 after 2500 ms.
                if (AppHelper.isVmInitialized() && !runCondition) {
                    if (manager.needUpdateArch(appInfo.getAppPackageName(), -1, 0, 0, appInfo.isArm64())) {
                        manager.updateArch(appInfo.getAppPackageName(), 0, appInfo.isArm64());
                    }
                    GameInfo info = manager.getGameInfo(appInfo.getAppPackageName());
                    platform.startAppWithPath(mContext, info.path, appInfo.getAppPackageName());
                } else {
                    // 条件不满足时延迟启动
                    mHandler.removeMessages(7);
                    Message stMsg = mHandler.obtainMessage(7);
                    stMsg.obj = appInfo;
                    mHandler.sendMessageDelayed(stMsg, 2500L);
                }
            } else {
                startLockAppActivity(mContext, appInfo);
            }
            return;
        }
        if (isPlat) {
            boolean runCondition = AppHelper.isInstalling(appInfo.getPath());
            if (!AppHelper.isVmInitialized() || runCondition) {
                // Same retry as the arm64 path: any older message 7 is dropped so only one retry
                // waits.
                mHandler.removeMessages(7);
                Message startMessage = mHandler.obtainMessage(7);
                startMessage.obj = appInfo;
                mHandler.sendMessageDelayed(startMessage, 2500L);
            } else {
                LogUtil.d("AppShortcutGridAdapter", "running = " + PlatSdk.getInstance().isAppRunningCheck(mContext, appInfo.getAppPackageName()) + ", fromShortCut = " + fromShortCut);
                // Runs before the lock check, so it also runs when the lock screen is shown; the
                // non-plat path calls it only when unlocked.
                preHandleWx(appInfo);
                boolean needLock = AppInstallChecker.getInstance().isLocked(mContext, appInfo);
                if (!needLock || isPrivate) {
                    LogUtil.d("AppShortcutGridAdapter", "startGame: 55555555555555");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("AppShortcutGridAdapter", "startGame: 6666666");
                            showGmsDialog(mContext, appInfo);
                        }
                    });
                } else {
                    startLockAppActivity(mContext, appInfo);
                }

                // Counting applies only when getAdt is "0": slot 1 of the game's count rises by
                // one, using a freshly initialized store from ServiceFactory when statistics is
                // unset.
                if ("0".equals(appInfo.getAdt())) {
                    if (statistics != null) {
                        statistics.setNamedTriple(appInfo.getGameId(), 1, statistics.getValueByNameDefault(appInfo.getGameId(), 1) + 1);
                    } else {
                        ConfigStore store = ServiceFactory.getInstance();
                        store.initWithContext(mContext);
                        store.setNamedTriple(appInfo.getGameId(), 1, store.getValueByNameDefault(appInfo.getGameId(), 1) + 1);
                    }
                    SharedPreferences similar = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                    // A nonzero "_dtime" entry is removed once and the list is redrawn on the UI
                    // thread; with no entry nothing is refreshed.
                    if (similar.getLong(appInfo.getAppPackageName() + "_dtime", 0) != 0) {
                        similar.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
                        Runnable updateTimeRun = new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        };
                        ThreadUtil.runOnUiThread(updateTimeRun);
                    }
                }
            }
        } else {
            boolean needLock = AppInstallChecker.getInstance().isLocked(mContext, appInfo);
            if (!needLock || isPrivate) {
                preHandleWx(appInfo);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGmsDialog(mContext, appInfo);
                    }
                });
            } else {
                startLockAppActivity(mContext, appInfo);
            }

            if ("0".equals(appInfo.getAdt())) {
                if (statistics != null) {
                    statistics.setNamedTriple(appInfo.getGameId(), 1, statistics.getValueByNameDefault(appInfo.getGameId(), 1) + 1);
                } else {
                    ConfigStore store = ServiceFactory.getInstance();
                    store.initWithContext(mContext);
                    store.setNamedTriple(appInfo.getGameId(), 1, store.getValueByNameDefault(appInfo.getGameId(), 1) + 1);
                }
                SharedPreferences similar = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                if (similar.getLong(appInfo.getAppPackageName() + "_dtime", 0) != 0) {
                    similar.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
                    Runnable updateTimeRun = new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    };
                    ThreadUtil.runOnUiThread(updateTimeRun);
                }
            }
        }

        // Reached by both non-arm64 paths whether the app was launched, locked or deferred for
        // retry.
        mStartPath = appInfo.getPath();
        // Play-time bookkeeping runs only for a positive getPlayTime.
        if (appInfo.getPlayTime() > 0) {
            SharedPreferences similar = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            String pkgs = similar.getString("pkgs", "");
            int have = 0;
            if (pkgs.length() > 0) {
                String[] pkgList = pkgs.split(";");
                if (pkgList != null) {
                    for (int i = 0; i < pkgList.length; i++) {
                        // Matching is by substring, so a stored entry that contains this package
                        // name counts as already recorded and nothing is appended.
                        if (pkgList[i].length() > 0 && pkgList[i].contains(appInfo.getAppPackageName())) {
                            have = 1;
                            break;
                        }
                    }
                }
                // The separator is added only when the list already has entries and this package
                // is new: "a.b" plus "c.d" gives "a.b;c.d", while an empty list gives just "c.d".
                if (have == 0) {
                    pkgs = pkgs + ";";
                }
            }
            if (have == 0) {
                pkgs = pkgs + appInfo.getAppPackageName();
                similar.edit().putString("pkgs", pkgs).apply();
            }
            // Zero means no first-launch time yet, so the time is written once and later launches
            // keep it.
            if (similar.getLong(appInfo.getAppPackageName(), 0) == 0) {
                similar.edit().putLong(appInfo.getAppPackageName(), System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * A finished download (status 1) of an arm64 app launches directly as type 2; anything else
     * first installs for the app's user if needed and is sent as type 4.
     */
    public void startGame64(GaltenorAppInfo appInfo) {
        boolean isDone = appInfo.getDownloadStatus() == 1;
        LogUtil.d("AppShortcutGridAdapter", "startGame64: isDone=" + isDone + ", " + appInfo.getDownloadStatus());
        if (appInfo.isArm64() && isDone) {
            startGame64(appInfo, false);
        } else {
            VersionManager manager = VersionManager.getInstance();
            if (manager.needUpdate(appInfo.getAppPackageName(), -1, 0, appInfo.getUid())) {
                manager.update(appInfo.getAppPackageName(), appInfo.getUid());
            }
            startGame64(appInfo, true);
        }
    }

    /**
     * 启动64位应用
     */
    public void startGame64(GaltenorAppInfo appInfo, boolean needInstall) {
        LogUtil.d("AppShortcutGridAdapter", "startGame64 install = " + needInstall);
        // Usage is recorded before the intent is sent, so it is kept even if startActivity throws.
        AddAppUseTimeUtil.setLaunchApp(appInfo.getAppPackageName(), appInfo.getUid());
        Intent intent = new Intent();
        // The launch targets an explicit activity in the package named by appending ".b64" to this
        // package name.
        ComponentName componentName = new ComponentName(mContext.getPackageName() +
                ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity");
        intent.setComponent(componentName);
        intent.setPackage(mContext.getPackageName() + ".b64");
        // NEW_TASK allows the start when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestType = needInstall ? 4 : 2;
        intent.putExtra("type", requestType);
        intent.putExtra("path", appInfo.getPath());
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("user", appInfo.getUid());
        mContext.startActivity(intent);
    }

    @Override
    public void uninstallApp(final GaltenorAppInfo appInfo) {
        // A new uninstaller is built for each call over the current app list.
        AppUninstaller uninstaller = new AppUninstaller();
        uninstaller.initWithLists(mContext, this, getAppInfoList(), null);
        uninstaller.deleteApp(appInfo);
    }

    /**
     * Click handler for the shortcut tile. The order of the early returns decides which single action
     * one tap gets.
     */
    class SecretTileClick implements View.OnClickListener {
        final AppShortcutGridAdapter adapter;

        SecretTileClick(AppShortcutGridAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * 打开会员或增加次数的购买页面
         */
        final void openPayPage() {
            Intent intent = new Intent();
            PayPathUtil.getInstance().setPayPath(adapter.mContext, 4);
            EventTracker.getInstance().newEvent().setEventId(64000).setType(4).build().report(adapter.mContext);
            if (GlobalConfigStore.isVipEligible(adapter.mContext)) {
                intent.setClass(adapter.mContext, NewPayVipActivity.class);
            } else {
                intent.setClass(adapter.mContext, NewPayVipActivity.class);
            }
            intent.putExtra("showShare", true);
            // Needed because mContext may not be an Activity, and starting an activity from any other
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.mContext.startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            // In delete state a tap only leaves that state and redraws. Nothing else runs.
            if (adapter.isDeleState) {
                adapter.isDeleState = false;
                if (adapter.mContext instanceof DeleteStateHost) {
                    ((DeleteStateHost) adapter.mContext).setDeleteMode(false);
                }
                adapter.notifyDataSetChanged();
                return;
            }
            if (ActivityGuard.isBlocked(adapter.mContext)) {
                return;
            }
            // Shift the previous tap time into slot 0. Taps less than 300 ms apart are dropped: taps
            // at 1000 and 1200 ms give 200 ms, so the second is ignored. A dropped tap still updates
            // the times, so taps that keep coming under 300 ms apart all stay blocked.
            adapter.antiDoubleClick[0] = adapter.antiDoubleClick[1];
            adapter.antiDoubleClick[1] = System.currentTimeMillis();
            if (adapter.antiDoubleClick[1] - adapter.antiDoubleClick[0] < 300) {
                return;
            }
            // Any of these states opens the lock-app screen instead of a pay page.
            if (PayUtil.isPaid(adapter.mContext)
                    || VipManager.isVipCached(adapter.mContext)
                    || VipManager.isType6Any(adapter.mContext)
                    || PayUtil.isFreePayNow(adapter.mContext)) {
                final int from = 1;
                Intent lockAppIntent = new Intent("show_lock_app");
                // Restricts the intent to this app's own package. setPackage needs API 4 or higher.
                if (android.os.Build.VERSION.SDK_INT >= 4)
                    lockAppIntent.setPackage(adapter.mContext.getPackageName());
                Bundle lockAppBundle = new Bundle();
                lockAppBundle.putString("targetActivity", "com.galtenor.kxqp.ui.PrivActivity");
                lockAppIntent.putExtras(lockAppBundle);
                lockAppIntent.putExtra("from", from);
                lockAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                adapter.mContext.startActivity(lockAppIntent);
                return;
            }
            boolean needUpgrade = ConfigManager.getInstance().checkNeedUpgrade(adapter.mContext);
            LogUtil.log("AppShortcutGridAdapter", "onSingleClick: vip=" + VipManager.getVipValue(adapter.mContext, true));
            if (needUpgrade && VipManager.isType5(adapter.mContext, false)) { //需要升级的，弹出升级对话框
                // v is passed so that a successful upgrade can replay this click.
                NoAdVipUpgradeUtil.getInstance().checkAndShowUpgrade(adapter.mContext, 2, new SecretTileUpgradeCallback(this, v));
            } else { //否则直接跳转
                openPayPage();
            }
        }
    }

    /**
     * Upgrade callback for the shortcut tap. It keeps the tapped view so a success can replay the
     * click.
     */
    class SecretTileUpgradeCallback extends NoAdVipUpgradeUtil.UpgradeCallback {
        final SecretTileClick owner;
        final View view;

        SecretTileUpgradeCallback(SecretTileClick owner, View view) {
            this.owner = owner;
            this.view = view;
        }

        @Override
        public void onUpgradeSuccess() {
            LogUtil.log("AppShortcutGridAdapter", "onUpgradeSuccess: ");
            // Posted with a 16 ms delay, so the click replays only after this callback has returned.
            owner.adapter.mHandler.postDelayed(new SecretTileReplayClick(this), 16);
        }

        @Override
        public void onUpgradeFailed() {
            owner.adapter.mHandler.post(new SecretTileOpenPay(this));
        }
    }

    class SecretTileReplayClick implements Runnable {
        final SecretTileUpgradeCallback parent;

        SecretTileReplayClick(SecretTileUpgradeCallback parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            // Replays the original tap so onClick runs all of its checks again after the upgrade.
            parent.view.performClick();
        }
    }

    class SecretTileOpenPay implements Runnable {
        final SecretTileUpgradeCallback parent;

        SecretTileOpenPay(SecretTileUpgradeCallback parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            // If the upgrade fails, open the same purchase page that a plain tap opens.
            parent.owner.openPayPage();
        }
    }

    /**
     * Click handler for the folder tile. apps is used only when folder style is enabled.
     */
    class FolderTileClick implements View.OnClickListener {
        final AppShortcutGridAdapter adapter;
        final List apps;

        FolderTileClick(AppShortcutGridAdapter adapter, List list) {
            this.adapter = adapter;
            this.apps = list;
        }

        final void showDenyDialog() {
            String showText = adapter.mContext.getString(StringRes.toast_deny_add2);
            // mContext must be an Activity here, or this cast throws ClassCastException.
            CouponDialog.create(adapter.mContext).show((Activity) adapter.mContext, showText, new FolderTileRewardListener(this), null);
        }

        @Override
        public void onClick(View view) {
            if (GlobalConfigStore.isFolderStyleEnabled(adapter.mContext)) {
                // Folder style skips the upgrade and deny flow entirely.
                ShrinkFolderDialogUtil.getInstance().createFolderDialog(adapter.mContext, apps);
            } else {
                boolean needUpgrade = ConfigManager.getInstance().checkNeedUpgrade(adapter.mContext);
                LogUtil.log("AppShortcutGridAdapter", "onSingleClick: vip=" + VipManager.getVipValue(adapter.mContext, true));
                if (needUpgrade && VipManager.isType5(adapter.mContext, false)) { //需要升级的，弹出升级对话框
                    // Passes 1 where the shortcut tap passes 2.
                    NoAdVipUpgradeUtil.getInstance().checkAndShowUpgrade(adapter.mContext, 1, new FolderTileUpgradeCallback(this));
                } else { //否则直接弹出提示对话框
                    showDenyDialog();
                }
            }
        }
    }

    /**
     * Upgrade callback for the folder click. Unlike the shortcut callback, it never replays the click.
     */
    class FolderTileUpgradeCallback extends NoAdVipUpgradeUtil.UpgradeCallback {
        final FolderTileClick owner;

        FolderTileUpgradeCallback(FolderTileClick owner) {
            this.owner = owner;
        }

        @Override
        public void onUpgradeSuccess() {
            LogUtil.log("AppShortcutGridAdapter", "onUpgradeSuccess: ");
            // Posted with a 16 ms delay, so the VIP check runs after this callback has returned.
            owner.adapter.mHandler.postDelayed(new FolderTileGrantFree(this), 16);
        }

        @Override
        public void onUpgradeFailed() {
            owner.adapter.mHandler.post(new FolderTileShowDeny(this));
        }
    }

    class FolderTileGrantFree implements Runnable {
        final FolderTileUpgradeCallback parent;

        FolderTileGrantFree(FolderTileUpgradeCallback parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            // The free flag is granted only when VIP is cached. Otherwise nothing happens, and no deny
            // dialog is shown.
            if (VipManager.isVipCached(parent.owner.adapter.mContext)) {
                ConfigManager.getInstance().saveFreeFlag(parent.owner.adapter.mContext, true);
                parent.owner.adapter.getmFragment().updateFreeState();
                parent.owner.adapter.getmFragment().refreshViews();
            }
        }
    }

    class FolderTileShowDeny implements Runnable {
        final FolderTileUpgradeCallback parent;

        FolderTileShowDeny(FolderTileUpgradeCallback parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            // If the upgrade fails, show the same deny dialog that a plain click shows.
            parent.owner.showDenyDialog();
        }
    }

    class FolderTileRewardListener extends RewardAdUtil.RewardListener {
        final FolderTileClick owner;

        FolderTileRewardListener(FolderTileClick owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(boolean freeFlag) {
            LogUtil.log("AppShortcutGridAdapter", "onSuccess: freeFlag=" + freeFlag + ",getmFragment=" + owner.adapter.getmFragment());
            // A false result changes nothing. A true result stores the free flag, then the fragment
            // updates its free state and redraws.
            if (freeFlag) {
                ConfigManager.getInstance().saveFreeFlag(owner.adapter.mContext, true);
                owner.adapter.getmFragment().updateFreeState();
                owner.adapter.getmFragment().refreshViews();
            }
        }

    }
}
