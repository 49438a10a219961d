/*
 * Hosts the news channel pager of the stream tab inside MainActivity's MainFragment. It loads
 * channels through ChannelManager and turns each into a StreamChannelBean holding either a
 * JrttChannelFragment or, for type 4 channels with an available ad, a StreamChannelFragment, then
 * binds them to a ViewPager and a JrttTabView. It also listens to MainFragment's outer ScrollView
 * and reshapes the title bar as it moves, switching the header buttons between close/refresh and
 * back/top modes by rewriting their click tags. A single onClick dispatches on integer view tags
 * to channel editing, scrolling, refresh spins, web search and the remove-ads flow. The static
 * fields userChannelChanged, pendingPosition and channelList let other code request a rebuild or a
 * page jump, which onResume applies.
 */
package com.galtenor.kxqp.stream;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.stream.channel.ChannelInfo;
import com.galtenor.kxqp.stream.channel.ChannelManager;
import com.galtenor.kxqp.stream.util.StreamFactory;
import com.galtenor.kxqp.stream.view.JrttTabView;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.BaseFragment;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.view.CustomNullViewPager;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.appmanager.util.ViewSwapAnimUtil;
import com.galtenor.kxqp.widget.AnimEndListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters here: onCreate stores the activity as both contexts, onCreateView
 * inflates and wires the views and starts the asynchronous channel load, and onResume applies any
 * pending channel rebuild or page jump.
 */
public class StreamAdFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "StreamAdFragment";
    /**
     * Set by stopLoading when the search field does not exist yet; initView checks it after
     * finding the field and replays the focus-and-keyboard request.
     */
    private boolean needShowSoftInput;
    /**
     * Guards the outer scroll callback against running again while it is still updating layouts;
     * every exit path after it is set to true puts it back to false.
     */
    private boolean isScrolling;
    /**
     * Screen y of the title bar baseline, set through setScrollOffset and handed to each
     * JrttChannelFragment; the scroll callback measures the title bar position relative to it.
     */
    private int scrollOffset2 = 0;
    /**
     * Last screen y seen for titleBarBg, so scroll events that leave the bar where it was are
     * skipped.
     */
    private int lastScrollY;
    private FrameLayout addLayout;
    private CustomNullViewPager viewPager;
    private JrttTabView tabView;
    private EditText searchInput;
    private RelativeLayout searchTitleLayout;
    private LinearLayout inputLayout;
    private FrameLayout backLayout;
    private ImageView closeIcon;
    private ImageView backIcon;
    private ImageView topIcon;
    private ImageView refreshButton;
    private TextView titleView;
    private View titleBarBg;
    private View titleBarLayout;
    private View shadowView;
    private ImageView closeLeftIcon;
    private ImageView homeIcon;
    private ImageView refreshRightTopIcon;
    private ImageView resetTopIcon;
    private FrameLayout resetTopLayout;
    private LinearLayout indicatorLayout;
    private ImageView refreshIcon;
    private ObjectAnimator rotateAnimator;
    private AnimEndListener refreshCallback;
    private Context activityContext;
    private Context appContext;
    private View rootView;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * One bean per page, in pager order; refreshChannelFragments clears and refills this same list
     * object, which is the one the adapter holds.
     */
    private List<StreamChannelBean> channelBeans = new ArrayList<>();
    private boolean needRefresh;
    /**
     * Read from the pager in onResume and compared with pendingPosition.
     */
    private int currentPage = 0;
    private View statusBarView;
    private String adStatus;
    /**
     * Time of the last accepted onClick, used for the 500 ms debounce.
     */
    private long lastClickTime;

    //判断当前导航栏状态
    private String currentTopState = "delete_refresh";

    /**
     * Main-looper handler used only for postDelayed in the refresh callback; it handles no
     * messages.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * 频道列表改变时置为 true，onResume 时据此刷新该页面下的资讯频道数据
     */
    public static boolean userChannelChanged = false;

    /**
     * 如果外部需要直接跳转到当前资讯页面时，需要由外部赋值，这样在当前的 onResume 方法里，
     * 就能根据此赋值跳转到指定资讯频道。
     */
    public static int pendingPosition = -1;

    /**
     * Static, so it outlives this fragment; onComplete clears and replaces it, and
     * refreshChannelFragments removes type 4 entries that have no ad so the tabs match
     * channelBeans.
     */
    public static List<ChannelInfo> channelList;
    /**
     * Kept so showVipOrAdDialog does not open a second dialog while one is showing.
     */
    private Dialog vipDialog;

    /**
     * Finds and wires every view, gives the clickable ones the integer tags that onClick
     * dispatches on, hooks the outer scroll listener, and finally starts the channel load;
     * rootView, activityContext and appContext must already be set.
     */
    private void initView() {
        searchTitleLayout = rootView.findViewById(AppResources.IdRes.rl_search_title);
        RelativeLayout mainSteamRldefault = rootView.findViewById(AppResources.IdRes.main_stream_title);
        FrameLayout refreshStreamAdFl = rootView.findViewById(AppResources.IdRes.refresh_stream_ad);
        ImageView imageView = rootView.findViewById(AppResources.IdRes.iv_main_refresh_bg_stream);
        imageView.setBackgroundResource(ResourceUtil.getDrawableId(activityContext, "main_refresh_bg"));
        refreshIcon = rootView.findViewById(AppResources.IdRes.iv_main_refresh_stream);
        TextView tvSearchIcon = rootView.findViewById(AppResources.IdRes.tv_search);
        ImageView ivSearchLeftIcon = rootView.findViewById(AppResources.IdRes.rest_top_search);
        ImageView ivCLose = rootView.findViewById(AppResources.IdRes.iv_clear);
        ivCLose.setOnClickListener(this);
        // Tag 8 clears the search text; tags 9 and 10 below choose their action from whichever
        // icon is visible.
        ivCLose.setTag(8);
        inputLayout = rootView.findViewById(AppResources.IdRes.ll_input);
        closeLeftIcon = rootView.findViewById(AppResources.IdRes.iv_close_stream_left);
        homeIcon = rootView.findViewById(AppResources.IdRes.iv_home_stream);
        View closeStreamLeftFl = rootView.findViewById(AppResources.IdRes.fl_close_stream);
        closeStreamLeftFl.setTag(9);
        closeStreamLeftFl.setOnClickListener(this);
        refreshRightTopIcon = rootView.findViewById(AppResources.IdRes.iv_refresh_right_top);
        resetTopIcon = rootView.findViewById(AppResources.IdRes.iv_reset_top);
        View refreshRightTopFl = rootView.findViewById(AppResources.IdRes.fl_refresh);
        refreshRightTopFl.setTag(10);
        refreshRightTopFl.setOnClickListener(this);
        searchInput = rootView.findViewById(AppResources.IdRes.et_input);
        // The keyboard shows a search key, which arrives as IME_ACTION_SEARCH in the listener
        // below.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setLines(1);

        LogUtil.log(TAG, "initView: mNeedShowSoftInput=" + needShowSoftInput);
        // Replays a keyboard request made through stopLoading before the field existed.
        if (needShowSoftInput) {
            stopLoading();
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                LogUtil.log(TAG, "onEditorAction: actionId:" + actionId);
                if (keyEvent != null){
                    LogUtil.log(TAG, "onEditorAction: action:" + keyEvent.getAction());
                }
                // Both branches open the same search page in AliWebViewActivity. This one handles
                // keyboard action keys; the next handles a hardware Enter key on key-down only.
                // The text is URL-encoded as UTF-8, so input "a b" becomes "a+b" in the query.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        String url = CommonData.BAIDU_SEARCH_URL + URLEncoder.encode(searchInput.getText()
                                .toString(), "utf-8");
                        Intent intent = new Intent(activityContext, AliWebViewActivity.class);
                        intent.putExtra("isRedPocketPage", true);
                        intent.putExtra("click_url", url);
                        LogUtil.log(TAG, "onClick: url:" + url);
                        startActivity(intent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        String url = CommonData.BAIDU_SEARCH_URL + URLEncoder.encode(searchInput.getText()
                                .toString(), "utf-8");
                        Intent intent = new Intent(activityContext, AliWebViewActivity.class);
                        intent.putExtra("isRedPocketPage", true);
                        intent.putExtra("click_url", url);
                        LogUtil.log(TAG, "onClick: url:" + url);
                        startActivity(intent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Returns false, leaving the event unconsumed.
                return false;
            }
        });


        // These three sections start hidden.
        searchTitleLayout.setVisibility(View.GONE);
        mainSteamRldefault.setVisibility(View.GONE);
        refreshStreamAdFl.setVisibility(View.GONE);
        tabView = rootView.findViewById(AppResources.IdRes.jrttTabView);
        addLayout = rootView.findViewById(AppResources.IdRes.rl_add);
        viewPager = rootView.findViewById(AppResources.IdRes.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Hides the top-right refresh frame while the page at position is a
            // StreamChannelFragment and shows it on any other page; position is checked against
            // channelBeans.size() before use.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //滑动viewPage 隐藏/显示 右上角刷新按钮
                if (channelBeans != null && position < channelBeans.size()) {
                    Fragment fragment = channelBeans.get(position).getFragment();
                    if (fragment != null && fragment instanceof StreamChannelFragment) {
                        refreshRightTopFl.setVisibility(View.INVISIBLE);
                    } else {
                        refreshRightTopFl.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        backLayout = rootView.findViewById(AppResources.IdRes.rl_back);
        resetTopLayout = rootView.findViewById(AppResources.IdRes.rl_reset_top);
        //点击首页，新闻滚到顶部
        resetTopLayout.setOnClickListener(this);
        // Tag 5 starts the refresh spin; the scroll callback switches it to 3 (scroll news back to
        // the first item) in back/top mode.
        resetTopLayout.setTag(5);

        if (backLayout != null) {
            backLayout.setOnClickListener(this);
            // Tag 4 opens the remove-ads flow; in back/top mode it becomes 2 (scroll to the
            // title).
            backLayout.setTag(4);
        }
        closeIcon = rootView.findViewById(AppResources.IdRes.iv_close_stream);
        shadowView = rootView.findViewById(AppResources.IdRes.shadow_view);
        ViewStyleUtil.applyStyle(shadowView, ResourceUtil.getColor(appContext, "priv_main_color_bg"),
                "shadow_view");
        indicatorLayout = rootView.findViewById(AppResources.IdRes.ll_indicator);
        indicatorLayout.setVisibility(View.GONE);
        backIcon = rootView.findViewById(AppResources.IdRes.iv_back);
        topIcon = rootView.findViewById(AppResources.IdRes.rest_top);
        refreshButton = rootView.findViewById(AppResources.IdRes.iv_refresh);
        titleView = rootView.findViewById(AppResources.IdRes.tv_stream_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取点击时间
                long l = System.currentTimeMillis();
                // Shifts the two-slot history left and stores the new click last, so clickTimes[0]
                // holds the previous click. Clicks at 1000 and 1400 ms give 400 < 600 and trigger
                // scrollToTop; clicks at 1000 and 1700 ms do not.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = l;

                if ((System.currentTimeMillis() - clickTimes[0]) < 600) {
                    scrollToTop();  //如果两个时间间隔小于600毫秒视为连续双击，执行 scrollToTop() 方法
                }
            }
        });
        titleBarBg = rootView.findViewById(AppResources.IdRes.ll_title_bar_bg);
        ViewStyleUtil.applyStyle(titleBarBg, ResourceUtil.getDrawable(appContext, "bg_status"),
                "ll_title_bar_bg");

        titleBarLayout = rootView.findViewById(AppResources.IdRes.ll_title_bar);
        if (getActivity() != null) {

            if (getActivity() instanceof MainActivity) {
                Fragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
                LogUtil.log(TAG, "mainFragment = " + mainFragment);
                if (mainFragment != null && mainFragment instanceof MainFragment) {
                    MainFragment streamAdFragment = (MainFragment) mainFragment;
                    // One-element array so the anonymous listener can read it; it stays 0 when the
                    // dimension resource id is not positive.
                    final int[] realScrollBarHeight = {0};
                    if (AppResources.DimenRes.add_title_height > 0) {
                        realScrollBarHeight[0] = (int) appContext.getResources().getDimension(AppResources.DimenRes.add_title_height);
                    }
                    // Registered on MainFragment so this fragment reacts to the outer ScrollView;
                    // it reads only titleBarBg's screen position, not the x and y arguments.
                    streamAdFragment.setScrollListener(new MainFragment.ScrollCallback() {
                        @Override
                        public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                            if (isScrolling) {
                                return;
                            }
                            isScrolling = true;
                            // Ignores scrolls while this fragment is not the visible page.
                            if (!getUserVisibleHint()) {
                                isScrolling = false;
                                return;
                            }

                            //获取标题栏当前滑动的的位置
                            int[] location = new int[2];
                            titleBarBg.getLocationOnScreen(location);
                            if (lastScrollY == location[1]) {
                                isScrolling = false;
                                return;
                            }
                            lastScrollY = location[1];

                            //改变导航栏颜色和大小
                            if (location[1] > (scrollOffset2 + realScrollBarHeight[0])) {

                                // The bar is below the whole band, giving the collapsed state: a
                                // 42 dp bar, a zero-height background and a 14 sp title in the app
                                // text color. With scrollOffset2 100 and realScrollBarHeight 120,
                                // any y above 220 lands here.
                                titleBarLayout.setLayoutParams(new FrameLayout.LayoutParams(
                                        WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activityContext, 42)));

                                titleBarBg.setLayoutParams(new FrameLayout.LayoutParams(
                                        WindowManager.LayoutParams.MATCH_PARENT, 0));
                                //设置标题颜色和大小
                                int color = AppResources.ColorRes.app_text_color;
                                titleView.setTextColor(activityContext.getResources().getColor(color));
                                titleView.setTextSize(14);

                            } else {
                                // Fraction of the band, from scrollOffset2 to scrollOffset2 plus
                                // the height, that has been covered, clamped to 0..1. With offset
                                // 100 and height 120, y 160 gives 1 - 60/120 = 0.5 and a small
                                // title; y 130 gives 0.75, a 20 sp title and a 56 dp background.
                                float alpha = 1 - ((float) (location[1] - scrollOffset2) / realScrollBarHeight[0]);
                                //防止越界
                                if (alpha < 0) {
                                    alpha = 0;
                                }
                                if (alpha > 1) {
                                    alpha = 1;
                                }

                                //改变颜色
                                int color = AppResources.ColorRes.app_text_color;
                                if (alpha <= 0.5) {
                                    titleView.setTextColor(activityContext.getResources().getColor(color));
                                    titleView.setTextSize(14);
                                }

                                //渐变颜色
                                if (alpha > 0.5) {
                                    color = AppResources.ColorRes.stream_layout_bg;
                                    titleView.setTextSize(20);
                                    titleView.setTextColor(activityContext.getResources().getColor(color));
                                    titleBarBg.setLayoutParams(new FrameLayout.LayoutParams(
                                            WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activityContext, 56)));
                                }

                                //渐变高度
                                if (location[1] <= (scrollOffset2 + 5)) {
                                    // Within 5 px of the baseline, both layouts snap to the full
                                    // 56 dp.
                                    titleBarLayout.setLayoutParams(new FrameLayout.LayoutParams(
                                            WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activityContext, 56)));
                                    titleBarBg.setLayoutParams(new FrameLayout.LayoutParams(
                                            WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activityContext, 56)));
                                } else {
                                    // Grows the bar from 42 dp by 14 dp for every 42 dp of travel
                                    // into the band, capped at 56 dp. If dip2px yields 42, 14 and
                                    // 56, then offset 100, height 120 and y 160 give 42 + 60/42*14
                                    // = 62, which is capped to 56.
                                    int titleBarTitle = (int) (
                                            DensityUtil.dip2px(appContext, 42.0f) +
                                                    ((scrollOffset2 + realScrollBarHeight[0]) - location[1]) * 1.0 / (float) DensityUtil.dip2px(appContext, 42.0f)
                                                    * DensityUtil.dip2px(appContext, 14.0f));

                                    if (titleBarTitle > DensityUtil.dip2px(appContext, 56.0f)) {
                                        titleBarTitle = DensityUtil.dip2px(appContext, 56.0f);
                                    }

                                    // Sets new params only when the height differs.
                                    if (titleBarLayout.getLayoutParams().height != titleBarTitle) {
                                        titleBarLayout.setLayoutParams(new FrameLayout.LayoutParams(
                                                WindowManager.LayoutParams.MATCH_PARENT, titleBarTitle));
                                    }
                                    // Background height is the distance travelled into the band,
                                    // capped at the band height; y 160 with offset 100 and height
                                    // 120 gives 60.
                                    int scrollHeight = scrollOffset2 + realScrollBarHeight[0] - location[1];
                                    if (scrollHeight != titleBarBg.getLayoutParams().height) {
                                        if (scrollHeight > realScrollBarHeight[0]) {
                                            scrollHeight = realScrollBarHeight[0];
                                        }
                                        titleBarBg.setLayoutParams(new FrameLayout.LayoutParams(
                                                WindowManager.LayoutParams.MATCH_PARENT, scrollHeight));
                                    }
                                }
                            }

                            //判断改变导航栏状态
                            if (location[1] > scrollOffset2 + (realScrollBarHeight[0] / 2)) {


                                // currentTopState is either "delete_refresh" (close and refresh
                                // icons, tags 4 and 5) or "home_top" (back and top icons, tags 2
                                // and 3). The mode switches at the middle of the band: with offset
                                // 100 and height 120, y above 160 is delete_refresh. If the mode
                                // is unchanged, no swap animation runs and only the guard is
                                // released.
                                if (TextUtils.equals(currentTopState, "delete_refresh")) {
                                    isScrolling = false;
                                    return;
                                }
                                currentTopState = "delete_refresh";
                                ViewSwapAnimUtil.animateViewSwap(backIcon, closeIcon, backLayout);
                                ViewSwapAnimUtil.animateViewSwap(topIcon, refreshButton, resetTopLayout);

                                resetTopLayout.setTag(5);
                                backLayout.setTag(4);
                            } else {
                                if (TextUtils.equals(currentTopState, "home_top")) {
                                    isScrolling = false;
                                    return;
                                }
                                currentTopState = "home_top";
                                ViewSwapAnimUtil.animateViewSwap(closeIcon, backIcon, backLayout);
                                ViewSwapAnimUtil.animateViewSwap(refreshButton, topIcon, resetTopLayout);

                                resetTopLayout.setTag(3);
                                backLayout.setTag(2);
                            }
                            isScrolling = false;
                        }
                    });
                }
            }
        }

        // The completion callback uses viewPager, tabView and addLayout, all of which are found
        // above.
        loadChannels();
    }

    /**
     * Times of the last two title clicks, oldest first; both start at zero, so the first click
     * never counts as a double tap.
     */
    long[] clickTimes = new long[2]; //用 clickTimes 数组记录每次点击时的系统时间毫秒数

    /**
     * 通过 ChannelManager 加载资讯频道数据，完成后回调 channelCompleteListener
     */
    private void loadChannels() {
        // init is called on the singleton before each use, here and in onComplete.
        ChannelManager.getInstance()
                .init(appContext)
                .loadChannels(appContext, channelCompleteListener);
    }

    /**
     * Posts its work with runOnUiThread and checks the activity again inside the runnable, because
     * the activity can be finishing by the time it runs.
     */
    ChannelManager.ChannelCallback channelCompleteListener = new ChannelManager.ChannelCallback() {
        @Override
        public void onComplete() {
            LogUtil.log(TAG, "onManageChannelCompleteListener: " + (getActivity() != null ? getActivity().isFinishing() : null));
            // Nothing is posted when getActivity() is null or finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log(TAG, "run: " + (getActivity() != null ? getActivity().isFinishing() : null));
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // Clears the old static list before replacing it with the manager's
                        // current channels.
                        if (channelList != null && channelList.size() > 0) {
                            channelList.clear();
                        }
                        channelList = ChannelManager.getInstance()
                                .init(appContext)
                                .getChannels();
                        // With no channels or no pager, nothing is built and any earlier adapter
                        // stays.
                        if (channelList != null && channelList.size() > 0 && viewPager != null) {
                            //把频道数据刷新成Fragment
                            refreshChannelFragments();
                            if (channelBeans != null && channelBeans.size() > 0) {
                                Log.v(TAG, "mFragmentList.size()>>" + channelBeans.size() + ", " + isAdded());
                                // The adapter, tab binding, timing and add-button click are set up
                                // only when isAdded() holds. Otherwise channelBeans is rebuilt but not
                                // attached.
                                if (isAdded()) {
                                    // A new adapter is created on each completion; onResume later
                                    // reuses it through notifyDataSetChanged.
                                    pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channelBeans);
                                    viewPager.setAdapter(pagerAdapter);
                                    tabView.bindViewPager(viewPager, channelList, 1);
                                    tabView.setCallBack(new JrttTabView.CallBack() {
                                        @Override
                                        public void onCallBack() {
                                            scrollToBottom();
                                        }
                                    });
                                    //开始计时
                                    Fragment firstFragment = pagerAdapter.getItem(0);
                                    // Only the first page gets setStartTime here.
                                    if (firstFragment instanceof JrttChannelFragment) {
                                        ((JrttChannelFragment) firstFragment).setStartTime();
                                    }
                                    if (addLayout != null) {
                                        addLayout.setOnClickListener(StreamAdFragment.this);
                                        // Tag 1 opens JrttChannelActivity with the current page.
                                        addLayout.setTag(1);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Rebuilds channelBeans in place from channelList, then tells MainFragment whether a
     * StreamChannelFragment page exists; channelList must not be null. Example: [A(1), B(4, no
     * ad), C(2)] removes B at i=1 and sets i back to 0, so the loop moves to 1 and reads C.
     * channelBeans becomes [A, C], and C gets index 1.
     */
    private void refreshChannelFragments() {
        if (channelBeans != null) {
            channelBeans.clear();
            for (int i = 0; i < channelList.size(); i++) {
                ChannelInfo mode = channelList.get(i);
                StreamChannelBean streamChannelBean = new StreamChannelBean();
                if (mode.getType() == 4) {
                    if (StreamFactory.getStreamAd(activityContext, 4) == null) {
                        // dropped from channelList too, so the tabs and the channel picker
                        // (both built from channelList) stay in step with the pages
                        channelList.remove(i--);
                        continue;
                    }
                    streamChannelBean.setFragment(
                            StreamChannelFragment.newInstance(mode.getId(), mode.getType()));
                    streamChannelBean.setTitle(mode.getTitle());
                } else {
                    // Here i equals the bean's index in channelBeans, because entries removed
                    // earlier are already gone from channelList; each fragment also gets the
                    // current title-bar offset.
                    JrttChannelFragment jrttChannelFragment = JrttChannelFragment.newInstance(i, mode.getCategory(), mode.getId(), 1, mode.getType());
                    streamChannelBean.setFragment(jrttChannelFragment);
                    streamChannelBean.setTitle(mode.getTitle());
                    jrttChannelFragment.setTitleBarY(scrollOffset2);
                }
                channelBeans.add(streamChannelBean);
            }
        }
        // startLoading returns the position of the first StreamChannelFragment, or -1;
        // MainFragment is told true only when one exists.
        int ksPosition = startLoading();
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                Fragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
                LogUtil.log(TAG, "mainFragment = " + mainFragment + ",ksFragmentPosition=" + ksPosition);
                if (mainFragment != null && mainFragment instanceof MainFragment) {
                    MainFragment mainFragmentTmp = ((MainFragment) mainFragment);
                    if (ksPosition == -1) {
                        mainFragmentTmp.checkKsIconStatus(false);
                    } else {
                        mainFragmentTmp.checkKsIconStatus(true);
                    }
                }
            }

        }
    }

    /**
     * Reached from tag 3 and from tag 10 when the reset-top icon shows.
     */
    private void resetTopNews() {
        LogUtil.log(TAG, "resetTopNews: " + channelBeans);
        if (channelBeans != null) {

            //遍历所有频道，让符合条件的 JrttChannelFragment 滚回第一条
            for (StreamChannelBean bean : channelBeans) {
                // Only JrttChannelFragment pages are scrolled back, and of those only the ones
                // where getUserVisibleHint() holds.
                JrttChannelFragment jrttChannelFragment = bean.getJrttChannelFragment();

                if (jrttChannelFragment != null) {
                    if (jrttChannelFragment.getUserVisibleHint()) {
                        jrttChannelFragment.smoothToFirstPosition();
                    }
                }
            }
        }
    }

    /**
     * Users who are not paid, not VIP and not type 5 get a tracked event, then either a reward
     * dialog, whose success makes MainFragment close the stream ad, or the pay page when payment
     * is enabled. Users with any of these statuses get a confirmation dialog instead.
     */
    private void showVipOrAdDialog() {
        boolean hasAntiAd = PayUtil.isPaid(activityContext) ||
                VipManager.isVip(appContext) ||
                VipManager.isType5Any(appContext);
        if (!hasAntiAd) {
            EventTracker.getInstance()
                    .newEvent()
                    .setDescription("点击信息流【X】icon去广告")
                    .setEventId(18000)
                    .setAction(2)
                    .build()
                    .send(activityContext);

            // With the reward dialog off and payment disabled, the click does nothing beyond
            // sending the event.
            if (GlobalConfigStore.isRewardDialogEnabled(activityContext)) {
                RewardAdUtil.getInstance(activityContext).
                        showCloseRewardDialog(getActivity(), 5, new RewardAdUtil.RewardListener() {
                            @Override
                            public void onVipResult(boolean result) {
                                if (result) {
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        if (activity instanceof MainActivity) {
                                            Fragment mainFragment = ((MainActivity) activity).getMainFragment();
                                            LogUtil.log(TAG, "mainFragment = " + mainFragment);
                                            if (mainFragment != null && mainFragment instanceof MainFragment) {
                                                ((MainFragment) mainFragment).onStreamAdClose();
                                            }
                                        }
                                    }
                                }
                            }
                        });
            } else {
                if(AppHelper.isPayEnabled(appContext)) {
                    Intent intent = new Intent();
                    if (GlobalConfigStore.isVipEligible(appContext)) {
                        intent.setClass(appContext, NewPayVipActivity.class);
                    } else
                        intent.setClass(appContext, NewPayVipActivity.class);
                    startActivity(intent);
                }
            }

        } else {
            //显示对话框
            if (vipDialog == null || !vipDialog.isShowing()) {
                // Builds a new dialog only when none exists or the previous one is no longer
                // showing, so repeated clicks do not stack dialogs.
                String prompt = NotchHelper.getString(activityContext, "stream_close_for_vip");
                vipDialog = DialogUtil.createDialog(activityContext, false,
                        prompt, false,
                        NotchHelper.getString(activityContext, "disable"),
                        NotchHelper.getString(activityContext, "wont"),
                        new DialogUtil.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                // The left button stores false under "stream_ad_status" plus the
                                // current user key, so the setting is kept per user; it then asks
                                // MainFragment to close the stream ad and dismisses the dialog.
                                adStatus = ConfigManager.getInstance().getUserKey(activityContext);
                                PrefsHelper.putBoolean(activityContext, "jrttStream", "stream_ad_status" + adStatus, false);
                                //处理关闭广告相关的事件
                                FragmentActivity activity = getActivity();
                                LogUtil.log(TAG, "activity = " + activity);
                                if (activity != null) {
                                    if (activity instanceof MainActivity) {
                                        Fragment mainFragment = ((MainActivity) activity).getMainFragment();
                                        LogUtil.log(TAG, "mainFragment = " + mainFragment);
                                        if (mainFragment != null && mainFragment instanceof MainFragment) {
                                            ((MainFragment) mainFragment).closeStreamAd();
                                        }
                                    }
                                }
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
                        },
                        false,
                        null);
                // Shows the dialog only while activityContext is an Activity that is not
                // finishing.
                if (vipDialog != null && !vipDialog.isShowing()) {
                    if ((activityContext instanceof Activity) && !((Activity) activityContext).isFinishing()) {
                        vipDialog.show();
                    }
                }
            }
        }
    }

    //滚动到导航栏
    private void scrollToTop() {
        // Reached from tag 2, from tag 9 when the home icon shows, and from title double taps.
        // MainFragment resets its title bar, its ScrollView scrolls to the top, and its icons are
        // updated with 0.
        FragmentActivity activity = getActivity();
        LogUtil.log(TAG, "activity = " + activity);
        if (activity == null) {
            return;
        }
        if (activity instanceof MainActivity) {
            Fragment mainFragment = ((MainActivity) activity).getMainFragment();
            LogUtil.log(TAG, "mainFragment = " + mainFragment);
            if (mainFragment != null && mainFragment instanceof MainFragment) {
                //找到 ScrollView 后，直接进行屏滚，即可滚动到 title 的位置
                MainFragment streamAdFragment = (MainFragment) mainFragment;
                streamAdFragment.resetTitleBar(1);
                ScrollView scrollView = streamAdFragment.getMainScrollView();
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_UP);
                    streamAdFragment.refreshIcons(0);
                }
            }
        }
    }

    //滚动到底部
    private void scrollToBottom() {
        // Called from JrttTabView's callback; it scrolls MainFragment's ScrollView to the bottom
        // and updates its icons with 1, the counterpart of scrollToTop.
        FragmentActivity activity = getActivity();
        LogUtil.log(TAG, "activity = " + activity);
        if (activity == null) {
            return;
        }
        if (activity instanceof MainActivity) {
            Fragment mainFragment = ((MainActivity) activity).getMainFragment();
            LogUtil.log(TAG, "mainFragment = " + mainFragment);
            if (mainFragment != null && mainFragment instanceof MainFragment) {
                //找到 ScrollView 后，直接滚动到底部
                MainFragment streamAdFragment = (MainFragment) mainFragment;
                ScrollView scrollView = streamAdFragment.getMainScrollView();
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    streamAdFragment.refreshIcons(1);
                }
            }
        }
    }

    /**
     * Replaces rotateAnimator with a new one-second full turn repeated up to 1000 times. Callers
     * check isRunning first, and the listener built in setRefreshCallback ends the spin 500 ms
     * after the refresh animation finishes.
     */
    private void startRotateAnimation(View target) {
        rotateAnimator = ObjectAnimator.ofFloat(target, "rotation", 0.0f, 360.0f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(1000);
        rotateAnimator.start();
    }

    /**
     * These four setters skip views the layout did not provide.
     */
    private void setRefreshIconVisibility(int isVisibility) {
        if (refreshRightTopIcon != null) {
            refreshRightTopIcon.setVisibility(isVisibility);
        }
    }

    private void setCloseLeftVisibility(int isVisibility) {
        if (closeLeftIcon != null) {
            closeLeftIcon.setVisibility(isVisibility);
        }
    }

    private void setResetTopVisibility(int isVisibility) {
        if (resetTopIcon != null) {
            resetTopIcon.setVisibility(isVisibility);
        }
    }

    private void setHomeIconVisibility(int isVisibility) {
        if (homeIcon != null) {
            homeIcon.setVisibility(isVisibility);
        }
    }

    /**
     * Restyles the title, then applies a pending channel rebuild and then a pending page jump, in
     * that order, so the jump targets the rebuilt pages.
     */
    @Override
    public void onResume() {
        LogUtil.log(TAG, "onResume: ");
        super.onResume();
        //修改导航栏背景和滑块图片
        if (rootView != null) {
            Object target = ViewStyleUtil.findViewByName("jrttStreamTitle", rootView);
            ViewStyleUtil.applyStyle((View) target, ResourceUtil.getColor(activityContext, "stream_ad_title"), "top");
        }

        // A rebuild needs channelList to be loaded already. If onComplete never created an
        // adapter, for example while the fragment was not added, one is made here; otherwise the
        // existing adapter picks up the refilled channelBeans. The flag is reset only when a
        // rebuild ran.
        if (userChannelChanged && viewPager != null && channelList != null && channelList.size() > 0) {
            Log.v(TAG, "isUserChannelListChanged>>>>" + userChannelChanged);
            refreshChannelFragments();
            if (pagerAdapter == null) {
                pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channelBeans);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            tabView.bindViewPager(viewPager, channelList, 1);
            tabView.setCallBack(new JrttTabView.CallBack() {
                @Override
                public void onCallBack() {
                    scrollToBottom();
                }
            });
            userChannelChanged = false;
        }
        // Example: pendingPosition 3 with page 1 showing moves the pager to page 3;
        // pendingPosition 1 leaves it where it is.
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();

            // 视图还未显示时, 重新赋值资讯页面，需要跳转页面
            if (pendingPosition != -1) {
                // pendingPosition is reset to -1 once handled, whether or not it moved the pager.
                if (pendingPosition != currentPage) {
                    viewPager.setCurrentItem(pendingPosition);
                }
                pendingPosition = -1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Any exception during inflation or initView falls back to the base class view.
            rootView = inflater.inflate(AppResources.LayoutRes.jrtt_content_layout_for_stream, null);
            initView();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Re-applies theme colors and drawables. It returns early while appContext is unset, and finds
     * statusBarView and titleBarBg on demand when they are still null.
     */
    @Override
    public void refreshState() {
        LogUtil.log(TAG, "changeStyle: " + statusBarView + ", " + appContext + ", " +
                rootView + ", " + titleBarBg);
        if (appContext == null) {
            return;
        }
        if (statusBarView == null && rootView != null) {
            statusBarView = rootView.findViewById(AppResources.IdRes.custom_status_bar_stream);
        }

        if (titleBarBg == null && rootView != null) {
            titleBarBg = rootView.findViewById(AppResources.IdRes.ll_title_bar_bg);
        }
        ViewStyleUtil.applyStyle(titleBarBg, ResourceUtil.getDrawable(appContext, "bg_status"),
                "ll_title_bar_bg");
        if (statusBarView != null) {
            ViewStyleUtil.applyStyle(statusBarView, ResourceUtil.getColor(appContext, "add_title_bg"),
                    "status_bar");
        }

        ViewStyleUtil.applyStyle(searchTitleLayout, ResourceUtil.getColor(appContext, "add_title_bg"),
                "rl_search_title");
        ViewStyleUtil.applyStyle(inputLayout, ResourceUtil.getDrawable(appContext, "edit_search_bg"),
                "ll_input");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold the same activity; initView, the dialogs and the intents use them.
        activityContext = getActivity();
        appContext = activityContext;
    }

    /**
     * Refreshes each JrttChannelFragment that reports isShowingNow. A non-null listener goes to
     * the first such page, and the method then returns. With null, every showing page is refreshed
     * with a shared listener that ends the rotate animation 500 ms after the refresh animation
     * ends.
     */
    public void setRefreshCallback(AnimEndListener listener) {
        if (channelBeans != null) {
            for (StreamChannelBean bean : channelBeans) {
                JrttChannelFragment jrttChannelFragment = bean.getJrttChannelFragment();
                if (jrttChannelFragment != null && jrttChannelFragment.isShowingNow()) {
                    if (listener != null) {
                        jrttChannelFragment.refresh(listener);
                        return;
                    } else {
                        if (refreshCallback == null) {
                            // Created once and reused across later refreshes.
                            refreshCallback = new AnimEndListener() {
                                @Override
                                public void onAnimEnd() {
                                    if (rotateAnimator != null && rotateAnimator.isRunning()) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                rotateAnimator.end();
                                            }
                                        }, 500);
                                    }
                                }
                            };
                        }
                        jrttChannelFragment.refresh(refreshCallback);
                    }
                }
            }
        }
    }

    /**
     * Requests focus and the soft keyboard for the search field through a runnable posted to the
     * field. If the field does not exist yet, it records the request so initView replays it.
     */
    public void stopLoading() {
        boolean b = true;
        if (searchInput != null) {
            searchInput.post(new Runnable() {
                @Override
                public void run() {
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, 0);
                }
            });
            b = false;
        }
        needShowSoftInput = b;
    }

    /**
     * Updates the baseline only when it changes and pushes it to every JrttChannelFragment; pages
     * built later get it in refreshChannelFragments.
     */
    public void setScrollOffset(int scroll) {
        if (scrollOffset2 != scroll) {
            scrollOffset2 = scroll;
            if (channelBeans != null) {
                for (StreamChannelBean bean : channelBeans) {
                    JrttChannelFragment jrttChannelFragment = bean.getJrttChannelFragment();
                    if (jrttChannelFragment != null) {
                        jrttChannelFragment.setTitleBarY(scroll);
                    }
                }
            }
        }

    }

    /**
     * Before the pager exists the call is ignored; pendingPosition covers jumps requested that
     * early, in onResume.
     */
    public void setCurrentChannel(int currentItem) {
        if (viewPager != null) {
            viewPager.setCurrentItem(currentItem);
        }
    }

    /**
     * 返回 StreamChannelFragment 所在的位置，没有时返回 -1
     */
    public int startLoading() {
        // Scans in order and stops at the first match.
        int ksPosition = -1;
        if (channelBeans != null) {
            for (int i = 0; i < channelBeans.size(); i++) {
                StreamChannelBean bean = channelBeans.get(i);
                Fragment fragment = bean.getFragment();
                if (fragment instanceof StreamChannelFragment) {
                    ksPosition = i;
                    LogUtil.log(TAG, "getKSFragmentPosition: i=" + i);
                    break;
                }
            }
        }
        return ksPosition;
    }

    /**
     * isShow 为 true 时显示首页和回顶部按钮，否则显示关闭和刷新按钮
     * @param isShow
     */
    public void setAdVisibility(boolean isShow) {
        // Hides all four icons first, so exactly one pair is visible after the call; the handlers
        // for tags 9 and 10 choose their action from this visibility.
        setHomeIconVisibility(View.GONE);
        setResetTopVisibility(View.GONE);
        setCloseLeftVisibility(View.GONE);
        setRefreshIconVisibility(View.GONE);
        if (isShow) {
            setHomeIconVisibility(View.VISIBLE);
            setResetTopVisibility(View.VISIBLE);
        } else {
            setCloseLeftVisibility(View.VISIBLE);
            setRefreshIconVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the current offset to every JrttChannelFragment again and clears needRefresh.
     */
    public void onStreamPause() {
        if (channelBeans != null) {
            for (StreamChannelBean bean : channelBeans) {
                JrttChannelFragment jrttChannelFragment = bean.getJrttChannelFragment();
                if (jrttChannelFragment != null) {
                    jrttChannelFragment.setTitleBarY(scrollOffset2);
                }
            }
        }
        needRefresh = false;
    }

    /**
     * Accepts a click only 500 ms after the last accepted one: clicks at 1000, 1300 and 1600 ms
     * run the first and the third. Every view routed here must carry a tag whose string parses as
     * an int.
     */
    @Override
    public void onClick(View v) {
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int tag = Integer.parseInt(v.getTag().toString());

        switch (tag) {
            case 1:
                // 进入 JrttChannelActivity 时，把当前频道位置传过去
            {
                // The current page index is passed as "currentItem", together with "resource" 1.
                int currentItem = viewPager.getCurrentItem();
                Intent intent = new Intent(appContext, JrttChannelActivity.class);
                intent.putExtra("currentItem", currentItem);
                intent.putExtra("resource", 1);
                startActivity(intent);
            }
            break;
            case 2:
            case 4:
                if (tag == 2) {
                    scrollToTop();
                } else {
                    showVipOrAdDialog();
                }
                break;
            case 3:
                resetTopNews();
                break;
            case 5:
            case 7:
                if (tag == 5) {
                    LogUtil.log(TAG, "refresh");
                }
                // A spin that is already running blocks a second refresh. Tag 5 spins the
                // title-bar refresh button and tag 7 spins the other refresh icon.
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    return;
                }
                startRotateAnimation(tag == 5 ? refreshButton : refreshIcon);
                setRefreshCallback(null);
                // tag 7 刷新后还会清空搜索框
                if (tag == 7 && searchInput != null) {
                    searchInput.setText("");
                }
                break;
            case 6: {
                try {
                    // Same search page as the keyboard action, built from the current field text.
                    String url = CommonData.BAIDU_SEARCH_URL + URLEncoder.encode(searchInput.getText()
                            .toString(), "utf-8");
                    Intent intent = new Intent(activityContext, AliWebViewActivity.class);
                    intent.putExtra("isRedPocketPage", true);
                    intent.putExtra("click_url", url);

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 8:
                if (searchInput != null) {
                    searchInput.setText("");
                }
                break;
            case 9:
                // 根据当前显示的图标，区分“去广告”和“回首页”两种点击
                if (closeLeftIcon.getVisibility() == View.VISIBLE) {
                    showVipOrAdDialog();
                } else if (homeIcon.getVisibility() == View.VISIBLE) {
                    scrollToTop();
                }
                break;
            case 10: {
                // Refreshes when the refresh icon shows, otherwise scrolls the news back when the
                // reset icon shows; with neither visible, nothing happens.
                if (refreshRightTopIcon.getVisibility() == View.VISIBLE) {
                    if (rotateAnimator != null && rotateAnimator.isRunning()) {
                        return;
                    }
                    startRotateAnimation(refreshRightTopIcon);
                    setRefreshCallback(null);
                } else if (resetTopIcon.getVisibility() == View.VISIBLE) {
                    resetTopNews();
                }
            }
            break;
            default:
                break;
        }
    }
}
