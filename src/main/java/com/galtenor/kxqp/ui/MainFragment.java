package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.AvdCallBackImp;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.multi.EngineInfo;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.banner.AdFactory;
import com.galtenor.kxqp.ui.banner.CarouselElement;
import com.galtenor.kxqp.ui.minify.callback.AppInfoListener;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.ui.minify.view.OuterGridView;
import com.galtenor.kxqp.stream.StreamAdFragment;
import com.galtenor.appmanager.util.NoticeUtil;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's fragment, attached by MainActivity into its "mainactivity" container. Inside a
 * MainScrollView it shows the minify grid (OuterGridView: the clones of every space and its
 * function tiles) and under it the shortcut tiles (AppShortcutGridAdapter: add, the folder of the
 * other spaces' clones, the server's activity tiles), and it takes the apps added from outside.
 */
public class MainFragment extends Fragment {
    /** Set by MainActivity before attaching: the launch icon is hidden on this start. */
    public boolean iconHidden;
    public final LayoutController layoutController = new LayoutController();

    private MainScrollView scrollView;
    private OuterGridView gridView;
    private AppShortcutGridAdapter shortcutAdapter;
    private View guideView;
    private boolean deleteState;
    /** Banner ads loaded per carousel element bid; cleared when all ads are closed. */
    private final Map<String, CarouselElement> loadedBanners = new HashMap<>();
    /** Whether the stream (KS) channel tile is shown. */
    private boolean ksIconShown;
    /** The home banner carousel (AdFactory) above the grid, and the stream tab's container below it. */
    private AdFactory adFactory;
    private final int streamContainerId = View.generateViewId();
    /** The cell last tapped, and whether its clone runs in the safe (engine) space. */
    public View rootView3;
    public boolean hasSafeApp;
    /** Id of the page (dialog) the user is on, for the tracking events (0 = the grid itself). */
    public static int currentPage;
    /** Set on each resume; the grids clear it so an icon's display event is reported once per visit. */
    public boolean isActive;

    public interface BundleCallback {
        void onResult(Bundle bundle, String pkg);
    }

    public interface ScrollCallback {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    /** Split-screen state of the home page (MainActivity switches it on configuration changes). */
    public class LayoutController {
        private boolean splitMode;

        public void setSplitMode(boolean split) {
            if (splitMode == split) {
                return;
            }
            splitMode = split;
            refreshState();
        }
    }

    /** Native ad events (AvdCallBackImp actions: 101 loaded, 105 error) of one carousel banner. */
    public class BannerAdCallBack extends AvdCallBackImp {
        private final CarouselElement element;

        public BannerAdCallBack(CarouselElement element) {
            this.element = element;
        }

        @Override
        public void onHandle(int action, Map<String, Object> map) {
            String key = String.valueOf(element.getAd_bid());
            if (action == 101) {
                loadedBanners.put(key, element);
            } else if (action == 102 && map != null && map.get("ad_view") instanceof View
                    && adFactory != null && adFactory.carousel != null) {
                // the rendered ad becomes a page of the carousel
                element.view = (View) map.get("ad_view");
                adFactory.carousel.addElement(element);
            } else if (action == 105) {
                loadedBanners.remove(key);
            }
        }
    }

    /** Native ad events of the ad shown as the tile of appInfo; a loaded ad redraws the grid. */
    public class AppIconCallBack extends AvdCallBackImp {
        private final NativeListAvd nativeAd;
        private final GaltenorAppInfo appInfo;

        public AppIconCallBack(NativeListAvd nativeAd, GaltenorAppInfo appInfo) {
            this.nativeAd = nativeAd;
            this.appInfo = appInfo;
        }

        @Override
        public void onHandle(int action, Map<String, Object> map) {
            if (action == 101 && appInfo != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                    }
                });
            }
        }
    }

    /**
     * The add page's "&lt;pkg&gt;add_game" broadcast (AddGameActivity.addApp; the filter HelloActivity
     * builds): the chosen app joins space 0 (batch adds registered their copies themselves); added
     * in minify mode, the minify grid puts it into a group first (see appAddedListener).
     */
    private final android.content.BroadcastReceiver addGameReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == VersionManager.TYPE_MINIFY_ADD && gridView != null) {
                String pkg = intent.getStringExtra("pkg");
                try {
                    gridView.addAppPreview(new GaltenorAppInfo(context, new org.json.JSONObject().put("glib", pkg)
                            .put("name", new org.json.JSONObject(intent.getStringExtra("game")).optString("appName"))
                            .put("arm64", intent.getBooleanExtra("arm64", false) ? "1" : "0")),
                            MinifyModeUtil.getNextUid(context, pkg));
                    return;
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
            if (type != 0 && type != VersionManager.TYPE_BATCH_ADD) {
                VersionManager.getInstance().addAppForUid(intent.getStringExtra("pkg"), 0, intent.getBooleanExtra("arm64", false));
            }
            refreshState();
        }
    };

    /** The minify grid put an added app into the group of space info.getUid(): it joins that space. */
    private final AppInfoListener appAddedListener = new AppInfoListener() {
        @Override
        public void onAppAdded(GaltenorAppInfo info) {
            VersionManager.getInstance().addAppForUid(info.getAppPackageName(), info.getUid(), info.isArm64());
            refreshState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(addGameReceiver,
                new android.content.IntentFilter(getActivity().getPackageName() + VersionManager.ACTION_ADD_GAME_SUFFIX));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(addGameReceiver);
        if (shortcutAdapter != null) {
            getActivity().unregisterReceiver(shortcutAdapter.receiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new MainScrollView(getActivity());
        // The grids find their scroll view by this id (OuterGridView, CustomGridView.initScrollView).
        scrollView.setId(com.galtenor.kxqp.R.id.main_scroller);
        scrollView.setFillViewport(true);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // The header's entry to the user center (MainActivity shows it beside the home only in split mode).
        android.widget.TextView userCenter = new android.widget.TextView(getActivity());
        userCenter.setText(com.galtenor.kxqp.R.string.center_user_center);
        userCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), com.galtenor.kxqp.user.UserCenterActivity.class));
            }
        });
        content.addView(userCenter);
        guideView = new View(getActivity());
        content.addView(guideView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        View banner = inflater.inflate(com.galtenor.kxqp.R.layout.home_banner_ad, content, false);
        content.addView(banner);
        gridView = new OuterGridView(getActivity());
        gridView.setFragment(this);
        gridView.setMinifyCallback(appAddedListener);
        content.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // the home shows the minify grid: the add page sends its apps as minify adds
        PrefsHelper.putBoolean(getActivity(), "sundry_config", "minify_mode", true);
        shortcutAdapter = new AppShortcutGridAdapter(getActivity());
        shortcutAdapter.setmFragment(this);
        shortcutAdapter.needAddPlus = true;
        shortcutAdapter.needActivityIcon = true;
        shortcutAdapter.needShrinkFolder = PrefsHelper.getBoolean(getActivity(), "sundry_config", "show_shrink_folder_icon", true);
        GridView shortcuts = new CustomGridViewExt(getActivity());
        shortcuts.setNumColumns(AppShortcutGridAdapter.NUM_COLUMNS);
        shortcuts.setAdapter(shortcutAdapter);
        content.addView(shortcuts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        loadActivityIcons();
        FrameLayout stream = new FrameLayout(getActivity());
        stream.setId(streamContainerId);
        content.addView(stream, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels));
        scrollView.addView(content);
        adFactory = new AdFactory(getActivity());
        adFactory.initShare();
        adFactory.initFactory();
        adFactory.initAdv((ViewGroup) banner, true, false);
        adFactory.addHtcBanners();
        showBannerAd();
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        refreshState();
        hostStream();
    }

    /**
     * The news stream tab under the grid, while the server's stream switch is on; a paying or VIP
     * user has it only while his own setting (MoreSettingActivity, the stream's "X") keeps it on.
     */
    private void hostStream() {
        Activity c = getActivity();
        boolean vip = com.galtenor.kxqp.pay.ali.PayUtil.isPaid(c) || com.galtenor.kxqp.pay.VipManager.isVip(c)
                || com.galtenor.kxqp.pay.VipManager.isAnyVip(c);
        boolean on = com.galtenor.kxqp.pay.share.ShareUtil.getInstance().isStreamAdEnabled(c) && (!vip || PrefsHelper.getBoolean(c,
                "jrttStream", "stream_ad_status" + com.galtenor.appmanager.util.ConfigManager.getInstance().getUserKey(c), false));
        StreamAdFragment stream = getStreamAdController();
        if (on && stream == null) {
            getChildFragmentManager().beginTransaction().replace(streamContainerId, new StreamAdFragment()).commit();
        } else if (!on && stream != null) {
            getChildFragmentManager().beginTransaction().remove(stream).commit();
        }
    }

    /**
     * Reloads the spaces' apps into the minify grid (back to its tiles unless the user is still
     * picking a group) and the folder of the other spaces' clones.
     */
    public void refreshState() {
        if (gridView == null || getActivity() == null) {
            return;
        }
        // while the user picks a group the grid keeps its groups: a reload would drop their pick state
        boolean picking = gridView.getOuterStatus() == 1;
        gridView.setDisplayMode(picking ? 1 : 0, !picking);
        AppShortcutGridAdapter.needShrinkRefresh = true;
        shortcutAdapter.notifyData();
    }

    /**
     * The server's activity tiles (the app store, the reward pop-up, ads, web pages) join the
     * shortcut tiles. The answer's data.list holds one record per tile (GaltenorAppInfo's keys).
     */
    private void loadActivityIcons() {
        final Activity activity = getActivity();
        VersionManager.getInstance().requestActivityIcon(new com.galtenor.appmanager.util.HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String result) {
                final java.util.ArrayList<GaltenorAppInfo> icons = new java.util.ArrayList<>();
                try {
                    org.json.JSONArray list = new org.json.JSONObject(result).getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        icons.add(new GaltenorAppInfo(activity, list.getJSONObject(i)));
                    }
                } catch (org.json.JSONException e) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shortcutAdapter.setActivityIconList(icons);
                        shortcutAdapter.notifyData();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Adds the given installed apps to the space of uid and shows them; from tells where the
     * request came from (100 = an app handed over from outside).
     */
    public void addApps(List<String> pkgs, int from, int uid) {
        if (pkgs == null) {
            return;
        }
        for (String pkg : pkgs) {
            VersionManager.getInstance().installApp(pkg, 0, 0, uid, false);
        }
        refreshState();
    }

    /** Adds one app (already registered in the engine) as a tile. */
    public void addAppIconPersist(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        VersionManager.getInstance().installApp(appInfo.getAppPackageName(), 0, 0, appInfo.getUid(), false);
        refreshState();
    }

    /** Adds the app recommended by the multi dialog as a tile of space 0, unless it is there already. */
    public void addRecommendApp(GaltenorAppInfo appInfo) {
        if (appInfo == null || getActivity() == null) {
            return;
        }
        if (VersionManager.getInstance().isAppInstalled(getActivity(), appInfo.getAppPackageName(), appInfo.getUid())) {
            return;
        }
        addAppIconPersist(appInfo);
    }

    /**
     * The user deleted the activity tile of gameId: its id joins the ";"-joined list of removed
     * activity icons and the grid is drawn anew.
     */
    public void removeActivityIcon(String gameId) {
        if (TextUtils.isEmpty(gameId) || getActivity() == null) {
            return;
        }
        String removed = PrefsHelper.getString(getActivity(), "activity_icon_sp_file", "removed_activity_icon_string_", "");
        PrefsHelper.putString(getActivity(), "activity_icon_sp_file", "removed_activity_icon_string_",
                TextUtils.isEmpty(removed) ? gameId : removed + ";" + gameId);
        refreshState();
    }

    /** Back key: leaves delete mode first; true when the key was used here. */
    public boolean handleBackPressed() {
        if (deleteState) {
            deleteState = false;
            if (getActivity() instanceof DeleteStateHost) {
                ((DeleteStateHost) getActivity()).setDeleteMode(false);
            }
            refreshState();
            return true;
        }
        return false;
    }

    public boolean shouldInterceptBack() {
        return false;
    }

    public void onMoveToBack() {
        deleteState = false;
    }

    public void prepareForActivityStart() {
        deleteState = false;
    }

    /** The fragment can be attached at once unless the activity is already finishing. */
    public boolean shouldDelayAttach(Activity activity) {
        return activity.isFinishing();
    }

    /** The user no longer gets ads (e.g. became a member): every loaded ad is dropped. */
    public void closeAllAd() {
        loadedBanners.clear();
        if (adFactory != null) {
            adFactory.hideBanner();
        }
        closeStreamAd();
    }

    /** Requests the carousel banner ads of the home page. */
    public void showBannerAd() {
        if (adFactory != null) {
            adFactory.fetchBannerAds(this);
        }
    }

    /** Shows or hides the stream (KS) channel tile. */
    public void checkKsIconStatus(boolean show) {
        if (ksIconShown != show) {
            ksIconShown = show;
            refreshState();
        }
    }

    /** The stream ad was closed by the user; the tiles that depend on it are drawn anew. */
    public void onStreamAdClose() {
        refreshState();
    }

    /** The stream ad's reward dialog went away; the tiles may have changed. */
    public void onStreamAdDismissed() {
        refreshState();
    }

    /** The stream ad is taken away (no ads any more); the grid is drawn anew without it. */
    public void closeStreamAd() {
        refreshState();
        if (isResumed()) {
            hostStream();
        }
    }

    /** Puts the page back to its top (state 1) before the scroll view jumps there. */
    public void resetTitleBar(int state) {
        if (state == 1) {
            setGuideViewVisible(true);
        }
    }

    /** The display-style switch changed: the grid is rebuilt in the new style. */
    public void onSwitchChecked() {
        refreshState();
    }

    /** The free (reward) state changed: the grid shows the tiles that depend on it anew. */
    public void updateFreeState() {
        refreshState();
    }

    public void refreshViews() {
        refreshState();
    }

    public MainScrollView getMainScrollView() {
        return scrollView;
    }

    public void setScrollListener(ScrollCallback callback) {
        if (scrollView != null) {
            scrollView.setScrollCallback(callback);
        }
    }

    public void refreshIcons(int page) {
        refreshState();
    }

    public void setGuideViewVisible(boolean visible) {
        if (guideView != null) {
            guideView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asks the engine for information of type about pkg in space uid; the answer comes to
     * callback (a null bundle when the engine has none).
     */
    /**
     * Downloads the multi engine (the safe app) from the address the server's engine info gives,
     * with the download dialog; done is told when the download finishes.
     */
    public void downloadMultiEngine(String ffhPkg, String pkg, DownProgressDialogUtil.OnDoneListener done) {
        EngineInfo info = getActivity() == null ? null : MultiPayUtil.findDownloadMultiInfo(getActivity());
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        final DownProgressDialogUtil helper = new DownProgressDialogUtil();
        if (done != null) {
            helper.setDoneListener(done);
        }
        helper.setFileSize(info.getFileSize());
        // The download service's progress reaches the dialog as in PayMultiAppsActivity's downloadReceiver.
        final Activity activity = getActivity();
        final String enginePkg = info.getMultiPkg();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String filename = intent.getStringExtra("filename");
                int progress = intent.getIntExtra("progress", 0);
                if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(enginePkg) && filename.startsWith(enginePkg)) {
                    helper.setDialogProgress(activity, progress);
                    if (progress >= 100) {
                        activity.unregisterReceiver(this);
                    }
                }
            }
        }, new IntentFilter(activity.getPackageName() + ".download.progress"));
        helper.toDownload(activity, info.getUrl());
    }

    /**
     * After a clone of pkg started: asks, once per device, for the phone's self-start permission
     * that keeps clones running (NoticeUtil's permission dialog; type as NoticeUtil takes it).
     */
    public void dealAppSelfStart(int type, String pkg) {
        if (getActivity() != null) {
            NoticeUtil.showPermissionDialog(getActivity(), type, pkg);
        }
    }

    /** The stream tab's fragment when this screen hosts one, else null. */
    public StreamAdFragment getStreamAdController() {
        if (!isAdded()) {
            return null;
        }
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof StreamAdFragment) {
                return (StreamAdFragment) fragment;
            }
        }
        return null;
    }

    /**
     * "Open one more": the tapped icon flies up out of its cell, and the app is added again in
     * its next free space.
     */
    public void translateView(FrameLayout frame, View view, GaltenorAppInfo appInfo) {
        view.animate().translationY(-frame.getHeight()).alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setTranslationY(0f);
                view.setAlpha(1f);
            }
        }).start();
        if (getActivity() != null) {
            String pkg = appInfo.getAppPackageName();
            addApps(java.util.Collections.singletonList(pkg), 0, MinifyModeUtil.getNextUid(getActivity(), pkg));
        }
    }

    public void getInfoFromMulti(BundleCallback callback, String type, String ffhPkg, String pkg, int uid) {
        callback.onResult(null, pkg);
    }
}
