package com.galtenor.kxqp.platforms;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.avds.WebCallback;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.DeleteStateHost;
import com.galtenor.kxqp.ui.IconAnimation;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.ui.multiple.MultiAppManager;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.DensityUtils;
import com.galtenor.appmanager.util.FileNameProvider;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ToastUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter for the app shortcut icons. Besides the adapter state it drives launch feedback
 * through mHandler, opens web, award and store pages, and leaves delete mode when the
 * ".action.dele" broadcast arrives.
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter {
    private int screenWidth;
    private int screenHeight;

    public final boolean DEBUG = false;

    public boolean isVIP = false;
    private boolean isShowDelete = false;

    public boolean isloadShardJar = false;

    public boolean mInstallingLastUseItem = false;

    public int splashPostion = 2;
    protected Context mContext;

    /**
     * 上次使用的图标视图
     */
    private View mLastUserView;

    /**
     * 图标动画
     */
    private IconAnimation iconAnimation;
    private List<GaltenorAppInfo> activityIconList = new ArrayList<>();

    private Map<String, String> mAppNameMap = new HashMap<>();
    private List mAppList = new ArrayList<>();
    public List<GaltenorAppInfo> waitAppList = new ArrayList<>();
    private Map<String, GameInfo> mGameDetailMap = new HashMap<>();
    private int mListType = 0;
    private int dr_size = 38;
    private Map<String, NativeListAvd> nativeListAdMap = new HashMap<>();
    public boolean needAddPriv = false;
    public boolean needMultiIcon = false;
    public boolean needRecomm = true;
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needActivityIcon = false;
    public boolean needBdAd = false;
    public boolean isDeleState = false;
    public boolean needDataMove = false;
    public boolean needWechatClean = false;
    public boolean needShrinkFolder = false;
    private ArrayList<GaltenorAppInfo> oneMoreList = new ArrayList<>();

    private boolean adDismiss = false;
    private boolean isCodeStartSplash = false;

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

    public AppShortcutGridAdapter(Context context) {
        // The lines below read mContext, so it must be set before them.
        reInit(context);
        // The field initializer value 38 is always replaced here by the pixel size for 40 dp.
        dr_size = AppHelper.dip2px(mContext, 40.0F);
        // DensityUtils.getScreenSize returns "width,height". Index 0 is the width and index 1 the
        // height. A string without a comma or a number throws here and fails the constructor.
        screenWidth = Integer.parseInt(DensityUtils.getScreenSize(mContext).split(",")[0]);
        screenHeight = Integer.parseInt(DensityUtils.getScreenSize(mContext).split(",")[1]);
        LogUtil.d("AppShortcutGridAdapter", "screen:" + screenWidth + " X " + screenHeight);
        // This is not undone by the "= 0" initializer declared further down. Java runs all field
        // initializers before the constructor body, whatever their place in the source.
        mCreatedTime = System.currentTimeMillis();
    }

    public SplashAdCallback splshCallback;
    public Map<String, CircleProgressView> mCpViewMap = new HashMap<>();

    long[] antiDoubleClick = new long[2];

    public boolean onAdLoaded = false;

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
        if (PhoneInfoUser.isNetworkAvailable(mContext)) {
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

    int lastPosition = -1;
    View lastParamView = null;
    long lastParamTime = -1;
    private int viewHeght = -1;

    public boolean isPrivate = false;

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
                                    Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_REFRESH);
                                    intent.putExtra("type", VersionManager.TYPE_REFRESH_RECOMM);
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
                                ActionManager.onAppStarted(mContext, pkgName2, 0);
                                //是否同意隐私政策
                                boolean agreePrivacyPolicy = PrefsHelper.getBoolean(mContext, "permission_file",
                                    "privacy_dialog_choose_agree", false).booleanValue();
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
                    MultiAppManager.getInstance().checkVersion(mContext);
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
                    ActionManager.getInstance().checkPending(mContext);
                    break;
                }
                case 16: {
                    // The dialog holder is only checked and logged here. Nothing is dismissed.
                    if (splshCallback != null && splshCallback.dialogHolder != null
                        && splshCallback.dialogHolder.countdownSeconds != null) {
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
                        && splshCallback.dialogHolder.countdownSeconds != null) {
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
    private long mCreatedTime = 0;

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
        int position;

        private ProgressHolder() {}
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
    private class AdIconHolder {
        LinearLayout container;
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
    }

    public interface ActionCallback {
        void onAction();
    }

    private final String OFFLINECLICKCC_FILE_NAME = "OFFLINECLICKCC_FILE_NAME";
    HashMap<Integer, LinearLayout.LayoutParams> paramsMap = new HashMap<>();


    private final String WA_PAK = "com.excean.wxaid";
    private final String WA_CLASS = "com.galtenor.kxqp.wechat.main.WXMainActivity";
}
