/*
 * Shows one news channel either as a native list filled by StreamManagerNew or, when a link is
 * given, as an embedded StreamWebView, and reports requests, exposures, clicks and stay time to
 * EventTracker. Loading is lazy: onActivityCreated marks the view as prepared, setUserVisibleHint
 * and onResume call checkVisibleAndLoad, and lazyLoad runs initData once the fragment is prepared,
 * visible and permitted. The list path builds a NewsCallBackChild that receives the first page,
 * errors and load-more pages, while a scroll listener records which rows were seen and when to ask
 * for more. A single footer view is switched between loading, tap-to-load, failed and end states,
 * and isLoadingMore keeps requests from overlapping.
 */
package com.galtenor.kxqp.stream;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.stream.adapter.StreamListAdapter;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.NewsCallBackChild;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.stream.util.StreamManagerNew;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AccountState;
import com.galtenor.kxqp.ui.CpuAdDetailActivity;
import com.galtenor.kxqp.ui.MainScrollView;
import com.galtenor.kxqp.ui.banner.DownloadTask;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.widget.AnimEndListener;
import com.galtenor.kxqp.widget.StreamAdListView;
import com.galtenor.kxqp.widget.StreamWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 头条新闻Channel fragment
 */
public class JrttChannelFragment extends Fragment {
    //是否允许加载
    public static boolean isPermitted = false;
    public DownloadTask messageHandler = new DownloadTask();
    /**
     * Set from the callback when the first page arrives or when an error is reported. Its plat
     * chooses the exposure rule and its loadMoreInfo fetches further pages; handleLoadMore does
     * nothing while it is null, and a footer tap then shows the failed state instead.
     */
    private StreamAd streamAd;
    private int position;
    private String link;
    private Context context;
    private View rootView;
    private final int mode = 1;
    private int channelId;
    /**
     * Caches getUserVisibleHint as of the last checkVisibleAndLoad call; refresh and the scroll
     * listener read this cached value rather than asking again.
     */
    private boolean isShowingNow = false;
    /**
     * Cleared by lazyLoad right after initData runs, so the first load happens once per instance;
     * until then stay time is neither marked as visible nor reported.
     */
    private boolean isFirstLoad = true;
    /**
     * Lets the type-2 load event fire once per view; onDestroyView resets it.
     */
    private boolean isLoadSuccess = false;
    private boolean isPrepared;
    private FrameLayout webViewContainer;
    private StreamWebView webView;
    private int clickCount = 0;
    private AnimEndListener loadingView;
    /**
     * Zero means no stay interval is open; it is set when the page becomes shown and set back to
     * zero after reportStayTime sends a positive duration.
     */
    private long stayStartTime = 0;
    private StreamAdListView listView;
    private MainScrollView mainScrollView;
    /**
     * Rows shown by the adapter. It is replaced for each first page and appended to by load-more,
     * and its size drives the footer state: fewer than 6 rows offers a tap, more than 500 stops
     * loading.
     */
    private ArrayList<StreamInfoBean> streamInfoList = new ArrayList<>();
    private View loadMoreView;
    private TextView loadMoreText;
    /*
     * 是否已经执行了onCreate
     */
    private boolean isCreated;
    /**
     * 动画
     */
    private ObjectAnimator lightAnimator;
    /**
     * 加载动画
     */
    private RelativeLayout loadingLayout;
    private ImageView lightImage;
    /**
     * 无网布局
     */
    private LinearLayout noNetLayout;
    /**
     * Counts load-more attempts made while the list holds fewer than 6 rows; values 0 to 3 pass,
     * so after four such attempts handleLoadMore shows the failed footer, and a load with 6 or
     * more rows resets it.
     */
    int retryCount = 0;
    /**
     * 最后一个展示的item用于加载更多
     */
    int lastVisibleIndex = -1;
    /**
     * 加载更多时的总数量
     */
    int totalItemCount = -1;
    /**
     * 判断是否是正在加载更多
     */
    boolean isLoadingMore = false;
    /**
     * 曝光用
     * */
    private int screenHeight;
    /**
     * Screen y of the list's top edge, refreshed before each exposure check so that row offsets
     * inside the list can be turned into screen coordinates.
     */
    private int listTopOnScreen; // listview top on screen
    /**
     * Keeps each adapter position from being reported twice; onGetNews clears it when a new first
     * page is set so old positions do not block the new rows.
     */
    private final ArrayList<Integer> exposedPositions = new ArrayList<>();//曝光过的item position
    /**
     * When true, stay time and scroll tracking also need isPermitted; onCreate sets it false,
     * which reduces those checks to visibility alone.
     */
    private boolean receiverEnabled; // 是否由广播控制
    private boolean receiverRegistered; // 是否注册了广播
    private BroadcastReceiver visibleReceiver; // 注册广播
    /**
     * Equals plat, plus 100 on the lock screen, e.g. plat 2 is reported as 102, so lock-screen
     * events are counted apart.
     */
    private int statPlat; // 埋点使用的平台
    /**
     * 大图广告统计使用
     * */
    private int bigImgRate = 0; //大图广告比例
    /**
     * 是否是锁屏界面
     */
    private boolean isLockScreen;
    /**
     * 列表滑到顶部时的回调
     */
    StreamAdListView.OnTopListener topListener;

    /**
     * True while the open stay interval counts as visible; reportStayTime only sends when it is
     * set, which keeps time before the first load from being reported.
     */
    private boolean isPreVisible;

    /**
     * 加载方式（API或H5）
     */
    private String loadType;

    /**
     * Only gates the extra statistic log lines.
     */
    private boolean isDebug = true;

    private StreamListAdapter adapter;

    /**
     * 最后一次加载时间，用于防止重复加载
     */
    private long lastLoadTime;

    /**
     * Set by the first handleLoadMore that passes its guards; once set, a no-data error no longer
     * swaps in the placeholder row, so rows already on screen stay.
     */
    private boolean hasUsedLoadMore;

    /**
     * 平台
     */
    private int plat;

    private int resource;

    /**
     * Created once by loadStreamAd and then reused; refresh drops it so the next loadStreamAd
     * attaches a new one.
     */
    AbsListView.OnScrollListener scrollListener;

    /**
     * Kept so it can be applied when the list view is found later, since setTitleBarY may be
     * called before the list exists.
     */
    private int titleBarY = 0;

    /**
     * 是否是第一次加载页面
     */
    private boolean isFirstPageLoad = true;

    /**
     * 更新数据
     */
    Handler handler = new Handler();

    /**
     * Built fresh by each loadStreamAd; the scroll listener calls its onExposure, so exposures
     * always go through the callback of the latest load.
     */
    NewsCallBackChild callBack;

    /**
     * Same as the six-argument factory with isLockScreen false.
     */
    public static JrttChannelFragment newInstance(int position, String link, int id, int resource, int plat) {
        return newInstance(position, link, id, resource, plat, false);
    }

    /**
     * Stores every value in the arguments bundle under the keys that onCreate reads back, so they
     * survive the fragment being recreated.
     */
    public static JrttChannelFragment newInstance(int position, String link, int id, int resource, int plat, boolean isLockScreen) {
        final JrttChannelFragment channelFragment = new JrttChannelFragment();
        final Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("link", link);
        args.putInt("id", id);
        args.putInt("resource", resource);
        args.putInt("plat", plat);
        args.putBoolean("is_lock_screen", isLockScreen);
        Log.d("JrttChannelFragment", "plat = " + plat + ", id = " + id+",isLockScreen="+isLockScreen);
        channelFragment.setArguments(args);
        return channelFragment;
    }

    /**
     * Inflates the layout once and keeps it in rootView, so a recreated view reuses the same tree
     * and the content already loaded; onDestroyView detaches it from its old parent so it can be
     * returned again. It inflates with the context taken in onCreate and with no parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("JrttChannelFragment", "onGreateView = " + savedInstanceState);
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_stream_channel, null);
        }
        if (loadingLayout == null) {
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        }
        if (lightImage == null) {
            lightImage = (ImageView) rootView.findViewById(R.id.iv_stream_light);
        }
        if (noNetLayout == null) {
            noNetLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_net);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("JrttChannelFragment", "onCreate = " + savedInstanceState);
        // Lets setUserVisibleHint know that arguments and context are ready before it calls
        // checkVisibleAndLoad.
        isCreated = true;
        // isPermitted is static, so once any instance finds one of these conditions true every
        // instance may load; the shown code only ever sets it to true.
        if(GlobalConfigStore.isAlwaysEnabled() || AccountState.hasAccess()
                || AccountState.hasFullAccess()) {
            isPermitted = true;
        }

        position = getArguments().getInt("position");
        link = getArguments().getString("link");
        channelId = getArguments().getInt("id");
        resource = getArguments().getInt("resource");
        plat = getArguments().getInt("plat");
        isLockScreen = getArguments().getBoolean("is_lock_screen");
        // Lock-screen statistics are offset by 100 so they are counted apart from the normal
        // screen.
        statPlat = plat;
        if (isLockScreen) {
            statPlat += 100;
        }
        Log.d("JrttChannelFragment", "onCreate: mIsLockScreen=" + isLockScreen);
        // The hosting activity, used for inflating, preferences, intents and events; onCreateView
        // relies on it, which works because onCreate runs first.
        context = getActivity();
        // The stored JSON supplies the big-image rate, read as a count out of 10 by markBigPic,
        // and a back-key time copied into its own preference key. optInt gives 0 for a missing
        // key, which turns big images off, and a parse failure is caught and leaves the defaults.
        String configStr = PrefsHelper.getString(context, "jrttStream", "jrttNewsAndChannels", "");
        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject object = new JSONObject(configStr);
                bigImgRate = object.optInt("streamAdBigImg");

                int backTime = object.optInt("backTime");

                PrefsHelper.putInt(context, "jrttStream", "stream_ad_intercept_back_key", backTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Bottom edge used by the exposure math in the scroll listener and in checkExposure.
        screenHeight = DensityUtil.getScreenHeight(context);
        receiverEnabled = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("JrttChannelFragment", "setUserVisibleHint: cannel = " + isVisibleToUser);
        // The hint can arrive before onCreate; the check waits until arguments and context exist.
        if (isCreated) {
            checkVisibleAndLoad();
        }
    }

    /**
     * 检查是否可见并加载网络数据
     */
    public void checkVisibleAndLoad() {
        // Caches the hint; lazyLoad then decides whether the first load runs now.
        isShowingNow = getUserVisibleHint();
        Log.d("JrttChannelFragment", "checkVisibleAndLoad = " + isShowingNow + ", plat = " + plat + ", channel = " + channelId);
        if (isShowingNow) {
            lazyLoad();
        }

        // With receiverEnabled false this reduces to isShowingNow.
        boolean stayStart = (receiverEnabled && isShowingNow && isPermitted)
                || (!receiverEnabled && isShowingNow);
        Log.d("JrttChannelFragment", "checkVisibleAndLoad: stayStart = " + stayStart + " startTime = " + stayStartTime);
        if (stayStart) {
            //停留页面启动
            if (stayStartTime == 0) {
                // An interval that is already open keeps its start, so repeated visible calls do
                // not shorten the reported stay.
                stayStartTime = System.currentTimeMillis();
            }
            //首次加载前不标记为可见
            if (!isFirstLoad) {
                // Because lazyLoad clears isFirstLoad before this check, the call that performs
                // the first load already marks the page visible; calls made before it, while not
                // yet prepared or permitted, do not.
                isPreVisible = true;
            }
        } else {
            //判断当前页面是否是不可见，从可见 -> 不可见
            if (!isFirstLoad) {
                // Hiding ends the interval: reportStayTime sends it, then the page is marked not
                // visible so a later pause does not send it a second time.
                reportStayTime();
                isPreVisible = false;
            }
        }
    }

    /**
     * 刷新页面
     */
    public void refresh(AnimEndListener listener) {
        Log.d("JrttChannelFragment", "refresh " + listener + ", " + isShowingNow + ", " + listView);
        // Kept until dismissLoadingView tells it that the load ended or failed; a hidden page only
        // has its rows cleared and the listener waits.
        this.loadingView = listener;
        if (scrollListener != null) {
            // Dropping the listener makes loadStreamAd build a new one that starts from the reset
            // indices.
            scrollListener = null;
        }

        if (adapter != null) {
            adapter.setData(new ArrayList());
        }

        if (isShowingNow) {
            if (listView != null) {
                loadStreamAd();
            }
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * 满足条件时执行首次加载
     */
    private void lazyLoad() {
        Log.d("JrttChannelFragment", "lazyLoad: isPrepared=" + isPrepared + "," + isShowingNow + ", " + isFirstLoad + ", " + isPermitted);
        // All four must hold: isPrepared comes from onActivityCreated, isShowingNow from the hint
        // and isPermitted from onCreate. isFirstLoad is cleared afterwards, so this runs once even
        // when initData only shows the no-network layout.
        if (isPrepared && isShowingNow && isPermitted && isFirstLoad) {
            initData();
            isFirstLoad = false;
        }
    }

    /**
     * 滚动到顶部
     */
    public void smoothToFirstPosition() {
        Log.d("JrttChannelFragment", "smoothToFirstPosition: ");
        // Only the visible page scrolls, and a list with no children is skipped.
        if (getUserVisibleHint()) {
            if (listView != null && listView.getChildCount() > 0) {
                listView.smoothScrollToPosition(0);
            }
            if (webView != null) {
                webView.setScrollY(0);
            }
        }
    }

    /**
     * Picks the mode from link: an empty link loads the native list through loadStreamAd, and a
     * non-empty one builds a StreamWebView inside webViewContainer and loads the page. Without a
     * network only the no-network layout is shown.
     */
    private void initData() {
        boolean hasInfo = PhoneInfoUser.isNetworkConnected(context);
        Log.d("JrttChannelFragment", "initData " + hasInfo + ", " + link);

        if (!hasInfo) {
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(link)) {
                //统计加载方式
                loadType = "API";

                loadStreamAd();
            } else {
                //统计加载方式
                loadType = "H5";

                if (webViewContainer == null) {
                    webViewContainer = (FrameLayout) rootView.findViewById(R.id.webViewContainer);
                }
                try {
                    webViewContainer.setVisibility(View.VISIBLE);
                    // A new web view for each call; if creating or attaching it throws, the error
                    // is logged and initWebView is still tried in its own try block.
                    webView = new StreamWebView(context);

                    if (getActivity() instanceof JrttContentActivity) {
                        // Inside JrttContentActivity the view is marked as not being on the main
                        // page.
                        webView.inMainPage = false;
                    }
                    // 在H5的View设置监听，设置不同的位置状态
                    webView.setOnScrollChangeListener(new StreamWebView.OnPageScrollListener() {

                        @Override
                        public void onPageEnd(int scrollX, int scrollY, int oldX, int oldY) {
                            // 滑动到底部
                            Log.d("JrttChannelFragment", "onPageEnd");
                            // Publishes the page's scroll state to the global AppFlags, 1 at the
                            // bottom, 0 at the top and -1 while moving, keeping the previous value
                            // in lastWebScrollState.
                            AppFlags.lastWebScrollState = AppFlags.webScrollState;
                            AppFlags.webScrollState = 1;
                        }

                        @Override
                        public void onPageTop(int scrollX, int scrollY, int oldX, int oldY) {
                            // 滑动到顶层
                            Log.d("JrttChannelFragment", "onPageTop");
                            AppFlags.lastWebScrollState = AppFlags.webScrollState;
                            AppFlags.webScrollState = 0;
                        }

                        @Override
                        public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                            Log.d("JrttChannelFragment", "onScrollChanged");
                            AppFlags.lastWebScrollState = AppFlags.webScrollState;
                            AppFlags.webScrollState = -1;
                        }
                    });

                    webViewContainer.addView(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("JrttChannelFragment", "exception = " + e.getMessage());
                }

                try {
                    initWebView(link);
                    // Reports event type 1 for this channel when the load starts;
                    // onProgressChanged reports type 2 when it completes.
                    AppEvent.report(context, 1, channelId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载news
     */
    private void loadStreamAd() {
        // Resets the list state, attaches the scroll listener, shows the loading bar and asks
        // StreamManagerNew for the first page, with the results arriving in the callback built
        // below.
        Log.d("JrttChannelFragment", "loadStreamAd: ");
        initListView();
        //清除底部的加载更多逻辑
        lastVisibleIndex = -1;
        totalItemCount = -1;

        if (streamInfoList != null) {
            streamInfoList.clear();
        }
        if (adapter != null) {
            // Dropped so that onGetNews, or onLoadMore when no first page came, builds an adapter
            // around the new rows.
            adapter = null;
        }

        //添加加载更多的逻辑
        if (listView != null) {
            // Applies the stored title bar position now that the list exists.
            listView.setTitleBarY(titleBarY);
            if (scrollListener == null) {
                scrollListener = new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // The last visible index equals the item count, footer included, only
                        // while the last row is on screen; e.g. 10 rows plus the footer give 11,
                        // reached with first 7 and 4 visible. Loading then starts once scrolling
                        // stops.
                        if (lastVisibleIndex == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
                            handleLoadMore();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Reports whether the list sits exactly at its top, meaning the first row
                        // is visible with a top offset of 0.
                        if (firstVisibleItem == 0) {
                            if (topListener != null) {
                                View firstChild = listView.getChildAt(0);
                                if (firstChild != null) {
                                    int top = firstChild.getTop();
                                    if (top == 0) {
                                        topListener.onTop(true);
                                    } else {
                                        topListener.onTop(false);
                                    }
                                }
                            }
                        }

                        //用于区分是否是广播出来的启动
                        if (!receiverEnabled || (isShowingNow && isPermitted)) {
                            // Index bookkeeping and exposure checks run only here, which with
                            // receiverEnabled false is on every scroll.
                            lastVisibleIndex = firstVisibleItem + visibleItemCount;
                            JrttChannelFragment.this.totalItemCount = totalItemCount;

                            for (int i = 0; i < visibleItemCount; i++) {
                                // Child i of the list shows adapter position firstVisibleItem + i,
                                // because getChildAt counts only the rows currently attached.
                                final int position = firstVisibleItem + i;

                                if (listView != null) {
                                    int listViewLoc[] = new int[2];
                                    listView.getLocationOnScreen(listViewLoc);
                                    listTopOnScreen = listViewLoc[1];

                                    final View child = listView.getChildAt(i);
                                    final int height = child.getHeight();
                                    final int top = child.getTop();
                                    final int bottom = child.getBottom();
                                    // Row offsets are relative to the list, so adding the list's
                                    // screen top gives screen coordinates, e.g. a list top of 200
                                    // and a row top of 1700 give a screen top of 1900.
                                    final int scrTop = listTopOnScreen + top;
                                    final int scrBottom = listTopOnScreen + bottom;

                                    int visibleHeight = 0;
                                    // Three cases: a row cut by the screen bottom, one cut by the
                                    // list top, or one fully inside. E.g. with screenHeight 1920 a
                                    // row spanning 1900 to 2100 shows 20 px; a row in none of the
                                    // cases keeps 0.
                                    if (scrBottom > screenHeight && scrTop < screenHeight) {
                                        visibleHeight = screenHeight - scrTop;
                                    } else if (scrTop < listTopOnScreen && scrBottom > listTopOnScreen) {
                                        visibleHeight = scrBottom - listTopOnScreen;
                                    } else if (scrBottom <= screenHeight && scrTop >= listTopOnScreen) {
                                        visibleHeight = height;
                                    }

                                    // A row counts as seen when at least half of it is shown, or a
                                    // third when streamAd.plat is 1; the 20 px of a 200 px row
                                    // above misses both 100 and 66.
                                    boolean effective = visibleHeight >= height / 2;
                                    if (streamAd != null && streamAd.plat == 1) {
                                        effective = visibleHeight >= height / 3;
                                    }

                                    // Each position is reported once, and the placeholder row
                                    // tagged tempView and the footer are skipped.
                                    if (visibleHeight > 0
                                            && effective
                                            && streamAd != null
                                            && !exposedPositions.contains(position)
                                            && !"tempView".equals(child.getTag(R.id.tempFlag))
                                            && !child.equals(loadMoreView)) {
                                        //记录曝光过的位置
                                        exposedPositions.add(position);

                                        if (streamAd != null && streamAd.plat == 1) {
                                            // For plat 1 the ad object is also told of the
                                            // exposure directly, next to the callback.
                                            streamAd.expouseView(child, position);
                                        }

                                        if (callBack != null) {
                                            // The callback measures the row again and sends the
                                            // event; see onExposure below.
                                            callBack.onExposure(streamAd.isAd(position), child, position);
                                        }
                                    }
                                }
                            }

                            // Makes sure listView and the footer exist before they are read below;
                            // it does nothing once they do.
                            initListView();
                            //已经滑到了最后，加载更多
                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                View lastView = listView.getChildAt(listView.getChildCount() - 1);
                                if (lastView == null) {
                                    return;
                                }
                                // Asks for more only when the last row's bottom lines up with the
                                // list's bottom edge, so the list is scrolled fully down rather
                                // than the last row just peeking in.
                                boolean toBottom = lastView.getBottom() == listView.getHeight();
                                if (toBottom) {
                                    handleLoadMore();
                                }
                            }
                        }
                    }
                };
            }
            // Set on every call, so a listener rebuilt after refresh replaces the old one.
            listView.setOnScrollListener(scrollListener);
        }

        StreamManagerNew streamManagerNew = new StreamManagerNew();

        //显示加载动画
        showLoadingAnimation();
         // Callback for this request; it drives the list, footer and statistics. onError posts its
         // work to handler before touching views.
         callBack = new NewsCallBackChild() {
            @Override
            public void onStreamRequest(int requestType, int size) {
                if (isDebug) {
                    Log.d("JrttChannelFragment", "StreamAdStatistic stream request " + requestType + " : " + size);
                }
                // 如果是锁屏界面
                if (isLockScreen) {
                    // Lock-screen requests are reported with 100 added, as statPlat is, and the
                    // request size goes into the channel field.
                    requestType += 100;
                }
                EventTracker.getInstance().newEvent()
                        .setAction(123)
                        .setPlat(requestType)
                        .setChannel(size)
                        .markRequest()
                        .send(context);
            }

            @Override
            public void onError(StreamAd ad, String errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ad object is kept even on error so later load-more or exposure
                        // checks can use it.
                        streamAd = ad;
                        isLoadingMore = false;
                        dismissLoadingView();
                        // Code "1" means no data: the no-data event is sent and, if load-more has
                        // not been used yet, a single placeholder row replaces the list so the
                        // footer can be shown. Code "2" only sends an error event, and any other
                        // code is just logged.
                        if (TextUtils.equals(errorCode, "1")) {
                            Log.d("JrttChannelFragment", "no ad");
                            if (isDebug) {
                                Log.d("JrttChannelFragment", " StreamAdStatistic onError hasUseLoadMore = " + hasUsedLoadMore + ", mStreamAD = " + ad);
                            }
                            EventTracker.getInstance().newEvent()
                                    .setAction(123)
                                    .setPlat(statPlat)
                                    .setChannel(channelId)
                                    .markNoData()
                                    .send(context);

                            hideLoadingAnimation();
                            if (!hasUsedLoadMore) {
                                //用一条临时数据占位
                                StreamInfoBean fakeStreamInfo = new StreamInfoBean();
                                fakeStreamInfo.setTemp(true);

                                ArrayList<StreamInfoBean> temBeans = new ArrayList<>();
                                temBeans.add(fakeStreamInfo);

                                // The placeholder adapter is a local; the adapter field keeps its
                                // previous value.
                                StreamListAdapter adapterTemp = new StreamListAdapter(context, temBeans, ad);
                                if (listView != null) {
                                    listView.setVisibility(View.VISIBLE);
                                    listView.setAdapter(adapterTemp);
                                }
                            }
                            //提示无广告
                            showLoadMoreFailed(0);
                        } else if (TextUtils.equals(errorCode, "2")) {
                            //异常
                            EventTracker.getInstance().newEvent()
                                    .setAction(123)
                                    .setPlat(statPlat)
                                    .setChannel(channelId)
                                    .markError()
                                    .send(context);
                            Log.d("JrttChannelFragment", "error exception");
                        } else {
                            Log.d("JrttChannelFragment", "other exception " + errorCode);
                        }
                    }
                });
            }

            @Override
            public void onGet(StreamAd ad, int size) {

            }

            @Override
            public void onUseCache(StreamAd ad, int size) {

            }

            @Override
            public void onGetSuccess(StreamAd ad, int size) {

            }

            @Override
            public void onFailAndUseCache(StreamAd ad) {

            }

            @Override
            public void onGetNews(List<?> datas, StreamAd ad) {
                Log.d("JrttChannelFragment", "onGetNews list = " + (datas == null ? null : datas.size()) + ", mLv_info = " + listView + ", streamAd = " + ad);
                // Ends the refresh listener first, then replaces the list only when data and an ad
                // object both arrived; a null or empty page leaves the loading bar and the old
                // rows as they were.
                dismissLoadingView();
                if (datas != null && datas.size() != 0 && ad != null) {
                    hideLoadingAnimation();
                    initListView();
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    Log.d("JrttChannelFragment", "list size = " + datas.size());
                    // A new list, so the adapter gets the fresh page alone; markBigPic runs before
                    // the rows are copied so the adapter sees the flags.
                    streamInfoList = new ArrayList<>();
                    //随机标记大图
                    markBigPic((List<StreamInfoBean>) datas);
                    streamInfoList.addAll((List<StreamInfoBean>) datas);
                    adapter = new StreamListAdapter(context, streamInfoList, ad);
                    initListView();
                    listView.setVisibility(View.VISIBLE);
                    //先清除脏数据
                    exposedPositions.clear();
                    listView.setAdapter(adapter);
                    //数据较少时显示点击加载更多
                    if (streamInfoList.size() < 6) {
                        // With fewer than 6 rows the footer offers a tap to load more instead of
                        // waiting for a scroll to the end.
                        showCanClickToLoadMore();
                    }
                    // Set after the adapter, so handleLoadMore stays inactive until the first page
                    // is on screen.
                    streamAd = ad;
                    reportAdStatistics((List<StreamInfoBean>) datas);
                }
            }

            @Override
            public void onErrorCode(String errorCode) {
                if (isDebug) {
                    Log.d("JrttChannelFragment", "StreamAdStatistic onErrorCode = " + errorCode);
                }
                // Error codes are sent as the value of an action 128 event for this channel.
                EventTracker.getInstance().newEvent()
                        .setAction(128)
                        .setPlat(statPlat)
                        .setChannel(channelId)
                        .setValue(errorCode)
                        .send(context);
            }

            @Override
            public void onError(String errorString) {
                // Only ends the refresh listener; the list and footer keep their state.
                dismissLoadingView();
            }

            @Override
            public void onClick(StreamAd streamAd, int position) {

            }

            @Override
            public void onClick(boolean isAd) {
                if (isDebug) {
                    Log.d("JrttChannelFragment", "StreamAdStatistic onClick = " + isAd + " ,mIsLockScreen=" + isLockScreen);
                }
                // A click on the lock screen also sends a fixed request event straight away, next
                // to the ad or content click below.
                if (isLockScreen) {
                    EventTracker.getInstance().newEvent()
                            .setTitle("热点新闻的展示")
                            .setPlat(91000)
                            .setChannel(5)
                            .markRequest()
                            .sendNow(context);
                }
                if (isAd) {
                    EventTracker.getInstance().newEvent()
                            .setAction(123)
                            .setPlat(statPlat)
                            .setChannel(channelId)
                            .markAdClick()
                            .send(context);
                } else {
                    EventTracker.getInstance().newEvent()
                            .setAction(123)
                            .setPlat(statPlat)
                            .setChannel(channelId)
                            .markContentClick()
                            .send(context);
                }
            }

            @Override
            public void onExposure(boolean isAd) {
                reportExposure(isAd);
            }

            @Override
            public void onExposure(boolean isAd, View view, int position) {
                // Exposure rule by source: plat 2 waits 1 s and measures the row again, so it must
                // still be shown after the delay, while plats 1 and 3 measure at once. Any other
                // plat, or a null streamAd, sends nothing.
                if (streamAd != null && streamAd.plat == 2) {
                    //延迟1秒后再判断曝光
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkExposure(view, position, isAd);
                        }
                    }, 1000);
                } else if (streamAd != null && (streamAd.plat == 1 || streamAd.plat == 3)) {
                    checkExposure(view, position, isAd);
                }
            }

            /**
             * 加载更多的回调
             */
            @Override
            public void onLoadMore(List<?> beans) {
                // Cleared first so that even an empty page lets the next load-more run.
                isLoadingMore = false;
                if (beans == null || beans.size() == 0) {
                    return;
                }
                Log.d("JrttChannelFragment", "on Load More list size = " + beans.size());
                //更新数据
                if (streamInfoList != null) {
                    markBigPic((List<StreamInfoBean>) beans);
                    streamInfoList.addAll((List<StreamInfoBean>) beans);
                    // More than 6 rows hides the footer, while 6 or fewer keep the tap-to-load
                    // footer; onGetNews, by contrast, offers the tap only below 6.
                    if (streamInfoList.size() > 6) {
                        hideLoadMoreView();
                    } else {
                        showCanClickToLoadMore();
                    }

                    Log.d("JrttChannelFragment", "mStreamInfoBeenList size = " + streamInfoList.size());
                    // Reuses the adapter when there is one; otherwise, e.g. when no first page was
                    // shown, a new one is attached to the list.
                    if (adapter != null) {
                        adapter.setData(streamInfoList);
                    } else {
                        adapter = new StreamListAdapter(context, streamInfoList, streamAd);
                        listView.setAdapter(adapter);
                    }
                }
                reportAdStatistics((List<StreamInfoBean>) beans);
            }

            /**
             * 加载失败后需要用户手动加载
             */
            @Override
            public void onLoadMoreFailed() {
                if (isDebug) {
                    Log.d("JrttChannelFragment", "StreamAdStatisticonLoadMoreFailed");
                }
                // Cleared before the 1.5 s delay, so a tap or scroll within that window can start
                // another load.
                isLoadingMore = false;
                EventTracker.getInstance().newEvent()
                        .setAction(123)
                        .setPlat(statPlat)
                        .setChannel(channelId)
                        .markNoData()
                        .send(context);
                //1.5s后显示加载失败，需要点击重新加载
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryLoad();
                    }
                }, 1500);
            }

        };
        // On the lock screen the channel goes in a parameter map with request_type 1; otherwise
        // the channel id is passed directly.
        if(isLockScreen) {
            final HashMap<String, Integer> params = new HashMap<>();
            params.put("channelId", channelId);
            params.put("request_type", 1);
            streamManagerNew.getStreamList(context, plat ,params, callBack);
        } else {
            streamManagerNew.getStreamList(context, plat,channelId, callBack);
        }
    }

    @Override
    public void onDestroy() {
        // Pending posts, such as delayed exposure checks, retries and error handling, are dropped
        // so none run after the fragment is gone; the receiver is unregistered only if it was
        // registered under receiver control.
        super.onDestroy();
        Log.d("JrttChannelFragment", "onDestroy: ");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (receiverEnabled && receiverRegistered && visibleReceiver != null) {
            context.unregisterReceiver(visibleReceiver);
            receiverRegistered = false;
        }
        isLockScreen = false;//锁屏界面复原状态为false
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network check runs off the main thread and its result is applied on it; when
        // connected and visible, checkVisibleAndLoad can perform the first load or reopen the stay
        // interval.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean hasInfo = PhoneInfoUser.isNetworkConnected(context);
                Log.d("JrttChannelFragment", "onResume " + hasInfo);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasInfo) {
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noNetLayout.setVisibility(View.GONE);
                            boolean visible = getUserVisibleHint();
                            Log.d("JrttChannelFragment", "onResume " + visible);
                            if (visible) {
                                Log.d("JrttChannelFragment", "onResume , plat = " + plat + ", channel = " + channelId);
                                checkVisibleAndLoad();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("JrttChannelFragment", "onPause , plat = " + plat + ", channel = " + channelId);
        // Sends the open stay interval; stayStartTime is then 0, so the next visible check starts
        // a new one.
        reportStayTime();
    }

    /**
     * 通知并清除刷新时传入的loading回调
     */
    private void dismissLoadingView() {
        // Cleared after the call so the listener is told only once per refresh.
        if (loadingView != null) {
            loadingView.onAnimEnd();
            loadingView = null;
        }
    }

    /**
     * Finds the list and attaches the footer once; in each path shown this runs before setAdapter.
     * The footer is not selectable and starts hidden.
     */
    private void initListView() {
        if (listView == null) {
            listView = (StreamAdListView) rootView.findViewById(R.id.lv_info);

            if (getActivity() instanceof JrttContentActivity) {
                listView.inMainPage = false;
            }

            if (loadMoreView == null) {
                loadMoreView = LayoutInflater.from(context).inflate(R.layout.stream_lastitem_ly, null);
            }
            loadMoreText = (TextView) loadMoreView.findViewById(R.id.tv_lastitem);
            // The text starts with a transparent background; showLoadMoreFailed may tint it later.
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreIcon = (ImageView) loadMoreView.findViewById(R.id.iv_image);
            listView.addFooterView(loadMoreView, null, false);

            loadMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载条
     */
    private void showLoadingAnimation() {
        // An earlier animator is cancelled before a new one starts, so two never move the image at
        // once. E.g. on a 1080 px wide screen it sweeps translationX from 216 to 864 px in 600 ms,
        // repeated up to 1000 times.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);

            if (lightImage != null) {
                if (lightAnimator != null) {
                    lightAnimator.cancel();
                }
                lightAnimator = ObjectAnimator.ofFloat(lightImage, "translationX", (DensityUtil.getScreenWidth(context) / 5), (DensityUtil.getScreenWidth(context) / 5) * 4);
                lightAnimator.setDuration(600);
                lightAnimator.setRepeatCount(1000);
                lightAnimator.start();
            }
        }
    }

    /**
     * 隐藏加载条
     */
    private void hideLoadingAnimation() {
        // Listeners are removed before the cancel so the cancel fires no end callbacks.
        if (lightAnimator != null) {
            lightAnimator.removeAllListeners();
            if (lightAnimator.isRunning()) {
                lightAnimator.cancel();
            }
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner in the footer, found in initListView; the footer methods use it whenever
     * loadMoreView exists.
     */
    private ImageView loadMoreIcon;

    /**
     * 处理当listview滑到最底端手动加载更多数据
     */
    private boolean handleLoadMore() {
        // Returns true only on the short-list branch; both callers ignore the result.
        Log.d("JrttChannelFragment", "handleLoadMoreStreamInfo isLoading = " + isLoadingMore);
        // Math.abs keeps the 1 s throttle working if the clock moves backwards; e.g. calls at 5000
        // and 5800 ms let only the first through.
        if (streamAd != null && !isLoadingMore
                //防止重复请求，1秒只能加载一次
                && Math.abs(System.currentTimeMillis() - lastLoadTime) > 1000) {
            lastLoadTime = System.currentTimeMillis();
            hasUsedLoadMore = true;
            //当前list的size < 6 则点击可以重新加载
            if (streamInfoList.size() < 6) {
                //限制重试次数
                if (retryCount <= 3) {
                    // A short list is retried while retryCount is 3 or less; after that the failed
                    // footer asks for a manual tap.
                    isLoadingMore = true;
                    retryCount++;
                    streamAd.loadMoreInfo();
                    showLoadMoreView();
                } else {
                    retryLoad();
                }
                return true;
            }

            // Reaching 6 rows resets the retry count.
            retryCount = 0;
            //当前list的size不超过500时继续加载
            if (streamInfoList.size() <= 500) {
                // Up to 500 rows keep loading; beyond that the footer shows the end text and no
                // request is made.
                showLoadMoreView();
                isLoadingMore = true;
                streamAd.loadMoreInfo();
            } else {
                showCanNotLoadMore();
            }

        }
        return false;
    }

    /**
     * Clears isLoadingMore and turns the footer into a tap target; a tap shows the spinner and
     * loads through streamAd, or shows the failed state when there is no ad object yet.
     */
    private void showCanClickToLoadMore() {
        isLoadingMore = false;
        Log.d("JrttChannelFragment", "showCanClickToLoadMore " + listView + ", mLoadMoreView = " + loadMoreView);
        if (listView != null) {
            int footerCount = listView.getFooterViewsCount();
            Log.d("JrttChannelFragment", "footerViewsCount = " + footerCount + ", visible = " + (listView.getVisibility() == View.VISIBLE));
        }
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);

            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);

            loadMoreText.setText(R.string.stream_click_to_load_more);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);

            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoadingMore) {
                        return;
                    }
                    showLoadMoreView();

                    isLoadingMore = true;
                    if (streamAd != null) {
                        streamAd.loadMoreInfo();
                    } else {
                        retryLoad();
                    }
                }
            });
        }
    }

    private void retryLoad() {
        // Any state other than 0 shows the generic failed text with tap to retry.
        showLoadMoreFailed(-1);
    }

    private void showCanNotLoadMore() {
        // Shows the end-of-list text with the spinner hidden.
        Log.d("JrttChannelFragment", "showCanNotLoadMore");
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);

            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);

            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreText.setText(R.string.stream_no_other_info);
        }
    }

    /**
     * 显示加载更多的view
     */
    private void showLoadMoreView() {
        // Does not change isLoadingMore; each caller sets it itself.
        Log.d("JrttChannelFragment", "ShowLoadMoreView");
        if (loadMoreView != null) {
            if (streamInfoList != null) {
                Log.d("JrttChannelFragment", "size = " + streamInfoList.size());
            }
            loadMoreView.setVisibility(View.VISIBLE);

            loadMoreIcon.setImageResource(R.drawable.icon_wait);
            loadMoreIcon.setVisibility(View.VISIBLE);
            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            loadMoreText.setText(R.string.stream_loading);

            Animation progressAnimator = AnimationUtils.loadAnimation(context, R.anim.progress_animator);
            loadMoreIcon.clearAnimation();
            loadMoreIcon.startAnimation(progressAnimator);
        }
    }

    /**
     * 隐藏加载更多的view
     */
    private void hideLoadMoreView() {
        // Stops the spinner before hiding so no animation keeps running on a hidden view.
        Log.d("JrttChannelFragment", "hideLoadMoreView");
        if (loadMoreView != null) {
            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);
            loadMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化webView
     */
    private void initWebView(String value) {
        // Configures the web view, installs the navigation and progress handlers, loads the URL
        // and then looks for an enclosing MainScrollView.
        Log.v("JrttChannelFragment", "initWebView");

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        // Offline, LOAD_CACHE_ELSE_NETWORK shows a cached copy when there is one; online the
        // default cache rules apply.
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/webcache");
        webSettings.setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Decides where a navigation opens. A tap on a link or image, with hit-test extra
                // data, is sent out of this view: tel, sms and mailto go to the system and any
                // other URL goes to CpuAdDetailActivity.
                if (webView != null && view != null && url != null) {
                    WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                    // 如果是图片类型或者是带有图片链接的类型，对应不同的url处理方式
                    if (hitTestResult != null && !TextUtils.isEmpty(hitTestResult.getExtra())) {
                        clickCount++;
                        if (clickCount >= 1) {
                            clickCount = 0;
                            Intent intent;
                            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            } else {
                                intent = new Intent(context, CpuAdDetailActivity.class);
                                intent.putExtra("detail_url", url);
                            }
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    } else {
                        //非第一次请求web
                        if (!isFirstPageLoad) {
                            // After the first page load, navigations without hit-test data also
                            // leave the view: non-http schemes go to the system in a new task,
                            // http and https to CpuAdDetailActivity.
                            if (!url.startsWith("http")) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent intent = new Intent(context, CpuAdDetailActivity.class);
                                intent.putExtra("detail_url", url);
                                context.startActivity(intent);
                            }
                            return true;
                        }
                    }

                }
                // Reached on the first load or when no rule above applied; from here
                // isFirstPageLoad is false, so later navigations are routed out above.
                isFirstPageLoad = false;
                // 若openCpuDetail为true，则新建一个CpuAdDetailActivity去加载url，否则走默认的shouldOverrideUrlLoading
                if (webView.openCpuDetail) {
                    // openCpuDetail acts as a one-shot flag on StreamWebView, cleared after it
                    // sends one URL to the detail screen.
                    Intent intent = new Intent(context, CpuAdDetailActivity.class);
                    intent.putExtra("detail_url", url);
                    context.startActivity(intent);
                    webView.openCpuDetail = false;
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress up to 10 shows the loading bar; past 10 the bar hides and the refresh
                // listener is told, so the page shows while it finishes.
                if (newProgress <= 10) {
                    showLoadingAnimation();
                } else {
                    hideLoadingAnimation();
                    dismissLoadingView();
                }

                // The completion event is sent once per view, guarded by isLoadSuccess.
                if (newProgress == 100 && !isLoadSuccess) {
                    AppEvent.report(context, 2, channelId);
                    Log.v("JrttChannelFragment", "isAlreadyLoadSuccess");
                    isLoadSuccess = true;
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(value);
        // Walks eight parents up from the container and keeps that ancestor if it is a
        // MainScrollView; each level is null-checked first, so a shallower hierarchy leaves
        // mainScrollView unset.
        if (webViewContainer != null && webViewContainer.getParent() != null
                && webViewContainer.getParent().getParent() != null
                && webViewContainer.getParent().getParent().getParent() != null
                && webViewContainer.getParent().getParent().getParent().getParent() != null
                && webViewContainer.getParent().getParent().getParent().getParent().getParent() != null
                && webViewContainer.getParent().getParent().getParent().getParent().getParent().getParent() != null
                && webViewContainer.getParent().getParent().getParent().getParent().getParent().getParent().getParent() != null) {
            ViewParent parent = webViewContainer.getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent();
            Log.d("JrttChannelFragment", "realParent = " + parent);
            if (parent != null && parent instanceof MainScrollView) {
                mainScrollView = (MainScrollView) parent;
            }
        }
    }

    /**
     * 统计广告的个数
     *
     * @param beans
     */
    private void reportAdStatistics(List<StreamInfoBean> beans) {
        // Sends a received event, then counts ads and articles in this batch only; e.g. 3 ads and
        // 7 articles send the values ad_3 and ar_7, and a zero count sends nothing.
        EventTracker.getInstance().newEvent()
                .setAction(123)
                .setPlat(statPlat)
                .setChannel(channelId)
                .markReceived()
                .send(context);

        int ad = 0;
        int content = 0;
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isAd()) {
                ad++;
            } else {
                content++;
            }
        }
        if (isDebug) {
            Log.d("JrttChannelFragment", "StreamAdStatisticad = " + ad + ", 资讯数content = " + content);
        }
        //统计广告 广告数
        if (ad > 0) {
            String tag = "ad_" + ad;
            EventTracker.getInstance().newEvent()
                    .setAction(123)
                    .setPlat(statPlat)
                    .setChannel(channelId)
                    .setValue(tag)
                    .send(context);
        }

        if (content > 0) {
            String tag = "ar_" + content;
            EventTracker.getInstance().newEvent()
                    .setAction(123)
                    .setPlat(statPlat)
                    .setChannel(channelId)
                    .setValue(tag)
                    .send(context);
        }
    }

    /**
     * 显示加载失败或无广告的提示
     *
     * @param errorState 0表示无广告
     */
    private void showLoadMoreFailed(int errorState) {
        // State 0 also tints the text background with stream_ad_title; the tap handler works like
        // the one in showCanClickToLoadMore.
        Log.d("JrttChannelFragment", "showLoadMoreFailed " + errorState);
        isLoadingMore = false;
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);

            loadMoreIcon.clearAnimation();
            loadMoreIcon.setVisibility(View.GONE);

            loadMoreText.setBackgroundColor(Color.TRANSPARENT);
            if (errorState == 0) {
                loadMoreText.setBackgroundColor(context.getResources().getColor(R.color.stream_ad_title));
                loadMoreText.setText(R.string.stream_no_ad);
            } else {
                loadMoreText.setText(R.string.stream_load_failed);
            }

            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("JrttChannelFragment", "isLoading = " + isLoadingMore + ", mStreamAd = " + streamAd);
                    if (isLoadingMore) {
                        return;
                    }
                    showLoadMoreView();

                    isLoadingMore = true;
                    if (streamAd != null) {
                        streamAd.loadMoreInfo();
                    } else {
                        retryLoad();
                    }
                }
            });
        }
    }

    /**
     * 上报曝光情况
     */
    private void reportExposure(boolean isAd) {
        // Sends an ad or content exposure for this channel; repeats are filtered earlier by
        // exposedPositions in the scroll listener.
        if (isDebug) {
            Log.d("JrttChannelFragment", "StreamAdStatistic onExposure = " + isAd + ", plat = " + plat);
        }
        if (isAd) {
            EventTracker.getInstance().newEvent()
                    .setAction(123)
                    .setPlat(statPlat)
                    .setChannel(channelId)
                    .markAdExposure()
                    .send(context);
        } else {
            EventTracker.getInstance().newEvent()
                    .setAction(123)
                    .setPlat(statPlat)
                    .setChannel(channelId)
                    .markContentExposure()
                    .send(context);
        }
    }

    /**
     * Repeats the scroll listener's visibility math on the given view, with a third of its height
     * for every plat, and reports when enough is shown. For plat 2 it runs 1 s after the scroll,
     * so it measures where the view is then. It reads listView, which exists once loadStreamAd has
     * run.
     */
    private void checkExposure(final View view, final int position, final boolean isAd) {
        if (view == null) {
            return;
        }

        int[] listViewLoc = new int[2];
        listView.getLocationOnScreen(listViewLoc);
        listTopOnScreen = listViewLoc[1];

        final int height = view.getHeight();
        final int top = view.getTop();
        final int bottom = view.getBottom();
        final int scrTop = listTopOnScreen + top;
        final int scrBottom = listTopOnScreen + bottom;

        int visibleHeight = 0;
        if (scrBottom > screenHeight && scrTop < screenHeight) {
            visibleHeight = screenHeight - scrTop;
        } else if (scrTop < listTopOnScreen && scrBottom > listTopOnScreen) {
            visibleHeight = scrBottom - listTopOnScreen;
        } else if (scrBottom <= screenHeight && scrTop >= listTopOnScreen) {
            visibleHeight = height;
        }

        boolean effective = visibleHeight >= height / 3;
        if (streamAd != null && streamAd.plat == 1) {
            effective = visibleHeight >= height / 3;
        }

        Log.d("JrttChannelFragment", "custom view postion " + position
                + ", effective = " + effective
                + ", visiableHeight = " + visibleHeight
                + ", height = " + height);

        if (effective && visibleHeight > 0) {
            reportExposure(isAd);
        }
    }

    /**
     * 销毁webview
     */
    public void destroyWebView() {
        // Detaches the view before clearing and destroying it, and nulls the field so getWebView
        // and refresh stop using it; webViewContainer is set by initData before any web view
        // exists.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webViewContainer.removeAllViews();
            webView.onPause();
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 获取webview对象
     */
    public WebView getWebView() {
        // Null before an H5 load and after destroyWebView.
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("JrttChannelFragment", "onDestroyView");

        // The kept rootView is detached here so the next onCreateView can hand it to a new
        // container.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Allows the completion event to be sent again for the next view.
        isLoadSuccess = false;
    }

    /**
     * 是否为目前展示的channel
     *
     * @return true mIsShowingNow
     * false not mIsShowingNow
     */
    public boolean isShowingNow() {
        return isShowingNow;
    }

    public void setTitleBarY(int titleBarY) {
        // Stored first so that a list found later still gets the value through loadStreamAd.
        this.titleBarY = titleBarY;
        if (listView != null) {
            listView.setTitleBarY(titleBarY);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("JrttChannelFragment", "onActivityCreated " + savedInstanceState);
        // The view exists from here on, so a fragment that is already visible and permitted starts
        // its first load now.
        isPrepared = true;
        lazyLoad();
    }

    /**
     * 记录开始的时间（仅当页面显示当前）
     */
    public void setStartTime() {
        // Unlike checkVisibleAndLoad, this overwrites any open start time and marks the page
        // visible without waiting for the first load.
        boolean stayStart = (receiverEnabled && isShowingNow && isPermitted)
                || (!receiverEnabled && isShowingNow);
        Log.d("JrttChannelFragment", "setStartTime: stayStart = " + stayStart);
        if (stayStart) {
            stayStartTime = System.currentTimeMillis();
            isPreVisible = true;
        }
    }

    private void reportStayTime() {
        //有开始时间且之前可见时上报停留时长
        if (stayStartTime > 0 && isPreVisible) {
            // E.g. a start at 10000 ms and a call at 25000 ms send "15000" as an action 124 event;
            // the start is cleared only after a positive interval, so a zero-length one stays
            // open.
            long stayTime = System.currentTimeMillis() - stayStartTime;
            Log.d("JrttChannelFragment", "stayTime = " + stayTime + ", plat = " + plat + ", channel = " + channelId + ", isFist = " + isFirstLoad + ", isPreVisible = " + isPreVisible);
            if (stayTime > 0) {
                EventTracker.getInstance().newEvent()
                        .setAction(124)
                        .setPlat(statPlat)
                        .setChannel(channelId)
                        .setValue("" + stayTime)
                        .send(context);

                stayStartTime = 0;
            }
        }
    }

    /**
     * 按配置比例随机将部分广告标记为大图
     *
     * @param beans
     */
    private void markBigPic(List<StreamInfoBean> beans) {
        // Applies to plat 2 only, and within it only to ads that have an image URL.
        if (plat != 2) {
            return;
        }
        //1.若配置文件中大图的比例为0时，直接跳过该方法不对bean进行处理
        if (bigImgRate == 0) {
            return;
        }
        //2.按比例随机选择
        for (int i = 0; i < beans.size(); i++) {
            StreamInfoBean bean = beans.get(i);
            //只处理有图片的广告
            if (bean.isAd() && !TextUtils.isEmpty(bean.getImgUrl())) {
                // nextInt(10) gives 0 to 9, so a rate of 3 marks about 3 in 10 image ads as big,
                // and the row at index 0 is never marked. An ad that is not chosen and has an
                // image list loses the big flag and its single image URL.
                int num = new Random().nextInt(10);
                Log.d("JrttChannelFragment", "num = " + num + ", value = " + bigImgRate + ", index = " + i
                        + ", img size = " + bean.getImages().size());
                if (num < bigImgRate && i > 0) {
                    bean.setBigPic(true);
                } else {
                    if (bean.getImages().size() > 0) {
                        bean.setBigPic(false);
                        bean.setImgUrl("");
                    }
                }
            }
        }
    }

    /**
     * Reacts only to intents whose action is the app's package name followed by
     * .action_tab_change, reading curr_position with -1 as the default.
     */
    public class VisibleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String packageName = context.getPackageName();
            String action = intent.getAction();
            String visibleAction = packageName + ".action_tab_change";

            if (visibleAction.equals(action)) {
                intent.getIntExtra("curr_position", -1);
            }
        }
    }
}
