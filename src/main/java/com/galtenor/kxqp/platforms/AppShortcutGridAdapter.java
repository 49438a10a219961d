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
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.StatisticsHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {
    protected Context mContext;
    public static final String TAG = "AppShortcutGridAdapter";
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
    public static int NUM_COLUMNS = 3;
    public static PopupWindow mPopupWindow = null;
    public static int mInApk = -1;
    public static boolean isClicked = false;
    private static String[] mDefaultShowPkg = null;
    private static String[] mDefaultShowAppName = null;
    public static String sInstallPackageName;
    /**
     * This set is static, so every adapter instance shares one copy and it lasts as long as the
     * class. It holds strings only, with no values, and adding a string that is already present
     * changes nothing.
     */
    private static final HashSet<String> mDownImagMap = new HashSet<>();

    public static GaltenorAppInfo mSafeMMGaltenorAppInfo;
    public static List<GameInfo> recommNum;

    /**
     * mAdding is static, so one flag is shared by every adapter instance rather than kept per
     * adapter.
     */
    private static boolean mAdding = false;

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
    public BroadcastReceiver receiver;

    /** Holds the views of one grid cell. */
    private class ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView title;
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
    private int mListType = LIST_TYPE_DOWNLOADED;

    private List<AdInfo> adInfos;
    private SplashAdManager adManagerOfApp;
    private AvdsFactory adsFactory;
    private AbstractHybridAvd hybridAd;
    private IconAnimation iconAnimation;
    private CustomPopupWindow mCustomPopupWindow;
    private DataListener mDataListener;
    private long mDataMoveLastClickTime;
    private DownloadProgressHelper mDownProgressDialogUtil;
    private Dialog mImportDialog;
    private View mLastUserView;
    private Dialog mNoticeDialog;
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
    public SplashCallback splshCallback;
    private StatisticsHelper statistics;
    private long updateTime;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * DEBUG, OFFLINECLICKCC_FILE_NAME, WA_PAK and WA_CLASS are blank finals. Every constructor
     * must assign each of them exactly once, and they cannot change afterwards.
     */
    public final boolean DEBUG;
    private final String OFFLINECLICKCC_FILE_NAME;
    public boolean isloadShardJar;
    public boolean mInstallingLastUseItem;
    public int splashPostion;
    private Map<String, String> mAppNameMap;
    private List mAppList;
    public List<GaltenorAppInfo> waitAppList;
    private Map<String, GameInfo> mGameDetailMap;
    private boolean isShowDelete;
    private int dr_size;
    private Map<String, NativeListAvd> nativeListAdMap;
    private List<GaltenorAppInfo> activityIconList;
    public boolean isVIP;
    public Map<String, CircleProgressView> mCpViewMap;
    public boolean needAddPriv;
    public boolean needMultiIcon;
    public boolean needRecomm;
    public boolean needAddPlus;
    public boolean needAddShare;
    public boolean needActivityIcon;
    public boolean isPrivate;
    public boolean needBdAd;
    public boolean isDeleState;
    public boolean needDataMove;
    public boolean needWechatClean;
    public boolean needShrinkFolder;
    private ArrayList<GaltenorAppInfo> oneMoreList;
    private long mCreatedTime;
    private WebCallback webCallback;
    int lastPosition;
    View lastParamView;
    long lastParamTime;
    private int viewHeght;
    private List<View> mCacheViewList;
    private List<Integer> mCacheTypeList;
    private boolean mDestroyed;
    Handler mHandler;
    private boolean fromShortCut;
    public boolean onPause;
    public boolean onAdLoaded;
    private boolean adDismiss;
    private boolean isCodeStartSplash;
    long[] antiDoubleClick;
    HashMap<Integer, LinearLayout.LayoutParams> paramsMap;
    private final String WA_PAK;
    private final String WA_CLASS;
    private int screenWidth;
    private int screenHeight;

}
