/*
 * Shows one channel page by putting a fragment built from a StreamFactory ad into a container, and
 * measures how long the page stays visible. newInstance stores the channel and platform ids, and
 * onCreate reads them back; both tracking events carry them. setUserVisibleHint drives the work:
 * becoming visible starts the one-time stream load and the timer, and becoming hidden reports the
 * elapsed time, as onPause also does. A scroll-view listener added in onCreate combines the top
 * and intercept states with visibility to toggle the guide view and AppFlags.resources.
 */
package com.galtenor.kxqp.stream;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.stream.util.StreamFactory;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.MainScrollView;
import com.galtenor.appmanager.util.ThreadUtil;

public class StreamChannelFragment extends Fragment {
    private int platId;
    private int channelId;
    private StreamAd streamAd;
    /**
     * Bound to the looper of the thread that creates the fragment; onDestroy clears every callback
     * and message still queued on it.
     */
    Handler handler = new Handler();
    /**
     * Holds the last value passed to setUserVisibleHint, and getUserVisibleHint returns this field
     * instead of the superclass state.
     */
    private boolean visible;
    /**
     * Last top state reported by the scroll view; setUserVisibleHint reads it to decide whether to
     * toggle the guide view.
     */
    private boolean isTop;
    private MainFragment mainFragment;
    /**
     * Last intercept state reported by the scroll view; while true, AppFlags.resources follows
     * this page's visibility.
     */
    private boolean intercept;
    private Activity hostActivity;
    /**
     * Stays true until loadStreamFragment gets past its activity check, so the container is
     * replaced at most once per instance.
     */
    private boolean streamSetupPending = true;
    private View rootView;
    /**
     * Zero means no visible interval is being timed; otherwise it holds the epoch milliseconds
     * when the current interval began.
     */
    private long startTime;
    /**
     * Set when loadStreamFragment ran before any activity was known; the background task in
     * onActivityCreated clears it and retries the load.
     */
    private boolean setupDeferred = false;
    private FragmentActivity activity;

    public static StreamChannelFragment newInstance(int channelId, int plat) {
        StreamChannelFragment fragment = new StreamChannelFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones onCreate reads back.
        bundle.putInt("id", channelId);
        bundle.putInt("plat", plat);
        Log.d("KsChannelFragment", "plat = " + plat + ", id = " + channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void reportStayTime() {
        Log.d("KsChannelFragment", "streamAdPause: mStartTime = " + startTime);
        // Example: startTime 10000 and now 13500 give stayTime 3500, sent as the string "3500"
        // with event 124.
        if (startTime > 0) {
            long now = System.currentTimeMillis();
            long stayTime = now - startTime;
            Log.d("KsChannelFragment", "stayTime = " + stayTime
                    + ", plat = " + platId
                    + ", channel = " + channelId);
            if (stayTime > 0) {
                EventTracker.getInstance().builder()
                        .eventId(124)
                        .platform(platId)
                        .channel(channelId)
                        .value("" + stayTime)
                        .report(activity);
                // Resetting to zero stops the same interval being reported again by both onPause
                // and a later hide. If stayTime is not positive, startTime is kept, and the next
                // call measures from the same start.
                startTime = 0;
            }
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return visible;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isVisible = getUserVisibleHint();
        Log.d("KsChannelFragment", "onResume: visibleHint = " + isVisible + " mStartTime = " + startTime);
        // Restarts timing after a pause only when the page is visible and no interval is already
        // running, pairing with the report made in onPause.
        if (isVisible && startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("KsChannelFragment", "onPause: ");
        reportStayTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("KsChannelFragment", "onDestroy: ");
        if (handler != null) {
            // A null token removes all pending callbacks and messages.
            handler.removeCallbacksAndMessages(null);
        }
        // Clears the global flag so an intercept state set while this page was visible does not
        // outlast it.
        AppFlags.resources = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("KsChannelFragment", "onGreateView");
        // The view is inflated once and reused when the fragment's view is recreated; the null
        // parent means it is not attached here.
        if(rootView==null){
            rootView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.activity_ks_stream, null);
        }
        return rootView;
    }

    /**
     * 获取信息流Fragment并放入当前的FragmentManager的容器中（只执行一次）
     */
    public void loadStreamFragment() {
        Log.d("KsChannelFragment", "setKsFragment: ");
        if (streamSetupPending) {
            if (activity == null) {
                // Without an activity the ad cannot be created, so the request is remembered and
                // replayed from onActivityCreated.
                setupDeferred = true;
                return;
            }
            // Cleared before the background work starts, so repeated visibility changes do not
            // queue a second setup.
            streamSetupPending = false;
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Reuses an ad that onActivityCreated may already have obtained.
                    if (streamAd == null) {
                        streamAd = StreamFactory.getStreamAd(activity, 4);
                    }
                    // The fragment transaction runs on the UI thread after the ad has been
                    // obtained in the background.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment streamFragment = StreamFactory.getStreamFragment(streamAd);
                            Log.d("KsChannelFragment", "onActivityCreated: streamFragment = " + streamFragment);
                            // Skips the transaction once the manager is destroyed;
                            // commitAllowingStateLoss lets it run even after the activity has
                            // saved its state.
                            if (streamFragment != null && !activity.getSupportFragmentManager().isDestroyed()) {
                                activity.getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.container, streamFragment).commitAllowingStateLoss();
                                // Event 123, with no value, records that the stream fragment was
                                // placed.
                                EventTracker.getInstance().builder()
                                        .eventId(123)
                                        .platform(platId)
                                        .channel(channelId)
                                        .noValue()
                                        .commit(activity);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("KsChannelFragment", "onCreate");
        // Both fields hold the same activity; if it is null here, loadStreamFragment defers.
        hostActivity = getActivity();
        channelId = getArguments().getInt("id");
        platId = getArguments().getInt("plat");
        activity = getActivity();
        // The scroll listener is registered only when the host is a MainActivity whose main
        // fragment is a MainFragment.
        if (hostActivity instanceof MainActivity) {
            Fragment mainFragment = ((MainActivity) hostActivity).getMainFragment();
            if (mainFragment instanceof MainFragment) {
                this.mainFragment = (MainFragment) mainFragment;
                MainScrollView mainScrollView = ((MainFragment) mainFragment).getMainScrollView();
                if (mainScrollView != null) {
                    mainScrollView.setOnStateChangeListener(new MainScrollView.OnStateChangeListener() {
                        @Override
                        public void onTopStateChanged(boolean isTop) {
                            Log.d("KsChannelFragment", "stateChange: isTop = " + isTop + " vis = " + getUserVisibleHint());
                            StreamChannelFragment.this.isTop = isTop;
                            // The guide view is shown while this page is visible and scrolled away
                            // from the top.
                            if (getUserVisibleHint()) {
                                StreamChannelFragment.this.mainFragment.setGuideViewVisible(!isTop);
                            }
                        }

                        @Override
                        public void onInterceptStateChanged(boolean intercept) {
                            StreamChannelFragment.this.intercept = intercept;
                            Log.d("KsChannelFragment", "stateChange: intercept = " + intercept + " vis = " + getUserVisibleHint());
                            if (getUserVisibleHint()) {
                                // While this page is visible, the global flag mirrors the scroll
                                // view's intercept state.
                                AppFlags.resources = intercept;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean vis) {
        super.setUserVisibleHint(vis);
        Log.d("KsChannelFragment", "stateChange: isTop = " + isTop
                + " mIntercept = " + intercept
                + " vis = " + vis
                + " mStartTime = " + startTime);
        this.visible = vis;
        if (intercept) {
            AppFlags.resources = vis;
        }

        //在顶部时根据可见性切换引导视图
        if (isTop && mainFragment != null) {
            mainFragment.setGuideViewVisible(!vis);
        }

        // Becoming visible calls loadStreamFragment, which does nothing after the first setup, and
        // starts the timer if it is idle. Becoming hidden reports the running interval.
        if (vis) {
            loadStreamFragment();
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        } else {
            if (startTime != 0) {
                reportStayTime();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Assigns the ad unconditionally, replacing any value that loadStreamFragment's
                // background task stored.
                streamAd = StreamFactory.getStreamAd(activity, 4);
                Log.d("KsChannelFragment", "onActivityCreated streamAd = " + streamAd);
                if (setupDeferred) {
                    setupDeferred = false;
                    // The deferred load is sent back to the UI thread because loadStreamFragment
                    // starts its own background work and later commits a transaction.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadStreamFragment();
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        // Nothing is released here: rootView is kept, so onCreateView returns the same view next
        // time.
        super.onDestroyView();
        Log.d("KsChannelFragment", "onDestroyView");
    }
}
