/*
 * Hosts a two-tab ranking screen. It is a ViewPager whose pages are RankingListFragment instances,
 * each told its list type through the "key" argument, with a PagerSlidingTabStrip showing the
 * titles. stopLoading builds the tabs and the adapter once per view; it runs from onViewCreated
 * and again whenever the "<package>.action.update.page" broadcast arrives, and its guards stop a
 * second build. onDestroyView unregisters the receiver and clears the shared lists so the next
 * view starts fresh. TabInfo also maps a list type to its request and response classes.
 */
package com.galtenor.kxqp.yingyongbao.ui.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.galtenor.kxqp.ui.BaseFragment;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.kxqp.yingyongbao.AppListRequest;
import com.galtenor.kxqp.yingyongbao.AppListResponse;
import com.galtenor.kxqp.yingyongbao.BaseRequest;
import com.galtenor.kxqp.yingyongbao.BaseResponse;
import com.galtenor.kxqp.yingyongbao.RecommendListRequest;
import com.galtenor.kxqp.yingyongbao.RecommendListResponse;

import java.util.ArrayList;
import java.util.List;

public class RankingGroupFragment extends BaseFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    private List<Fragment> fragments = new ArrayList<>();
    private MyReceiver receiver = new MyReceiver();
    private List<Integer> pageIds = new ArrayList<>();
    /**
     * Set by stopLoading and reset in onDestroyView. It keeps the tab lists from being filled
     * twice for the same view.
     */
    private boolean initialized = false;

    /**
     * Returns early when the pager already has more than one child or the tabs are already built,
     * so repeated broadcasts do not add duplicate tabs.
     */
    private void stopLoading(){
        Log.d("RankingGroupFragment", "initData: " + viewPager.getChildCount());
        if(viewPager.getChildCount() > 1){
            return;
        }
        if(initialized){
            return;
        }
        initialized = true;
        // The first tab uses type 1 (recommend list) and the second uses type 0 (app list), as
        // mapped in TabInfo.createFragment and createRankingHolder.
        tabInfos.add(new TabInfo("热门应用",1));
        tabInfos.add(new TabInfo("装机必备",0));
        RankingListFragment fragment;
        for(int i = 0; i < tabInfos.size(); i++) {
            fragment = new RankingListFragment();
            Bundle bundle = new Bundle();
            TabInfo info = tabInfos.get(i);
            bundle.putInt("key", info.type);
            fragment.setArguments(bundle);
            info.fragment = fragment;
            fragments.add(fragment);
        }
        // The adapter keeps references to these same lists, so clearing them in onDestroyView also
        // empties the adapter's data.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager(), fragments, tabInfos));
        // With only two pages, a limit of 4 keeps every page alive.
        viewPager.setOffscreenPageLimit(4);
        // Only two fragments are ever added, so this always takes the else branch: the tabs
        // stretch to fill the width, with padding 10.
        if(fragments != null && fragments.size() > 4) {
            tabs.setShouldExpand(false);
            tabs.setTabPaddingLeftRight(24);
        }else{
            tabs.setShouldExpand(true);
            tabs.setTabPaddingLeftRight(10);
        }
        tabs.setAllCaps(false);
        tabs.setDividerColor(0);
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Logs only when a page id exists for the selected position.
                if(position < pageIds.size()) {
                    Log.d("RankingGroupFragment", "rankStatisticsGS onPageSelected: " + position + "\t" + pageIds.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ResourceUtil.inflateLayout(context, "ranking_group_fragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(view != null) {
            viewPager = (ViewPager) view.findViewById(ResourceUtil.getViewId(context, "viewPager"));
            tabs = (PagerSlidingTabStrip) view.findViewById(ResourceUtil.getViewId(context, "tabs"));
            tabs.setShouldExpand(true);
            stopLoading();
        }
        // Paired with unregisterReceiver in onDestroyView(). The action must match the sender's
        // "<package>.action.update.page".
        context.registerReceiver(receiver,new IntentFilter(context.getPackageName()+".action.update.page"));
    }

    @Override
    public void onDestroyView() {
        context.unregisterReceiver(receiver);
        // Resetting the flag and clearing the lists lets the next onViewCreated rebuild the tabs.
        // Without this, stopLoading would return early and the new pager would have no adapter.
        initialized = false;
        tabInfos.clear();
        fragments.clear();
        super.onDestroyView();
    }

    public static class TabInfo {
        public int type;
        public String title;
        public RankingListFragment fragment;
        public TabInfo(String title, int type) {
            this.title = title;
            this.type = type;
        }

        /**
         * Type 0 gives AppListRequest, type 1 gives RecommendListRequest, and any other value
         * falls back to AppListRequest.
         */
        public static BaseRequest createFragment(int type){
            BaseRequest request = null;
            switch (type){
                case 0:
                    request = new AppListRequest();
                    break;
                case 1:
                    request = new RecommendListRequest();
                    break;
                default:
                    request = new AppListRequest();
                    break;
            }
            return request;
        }

        /**
         * Uses the same mapping as createFragment on the response side, and unknown types fall
         * back to AppListResponse.
         */
        public static BaseResponse createRankingHolder(int type){
            BaseResponse response = null;
            switch (type){
                case 0:
                    response = new AppListResponse();
                    break;
                case 1:
                    response = new RecommendListResponse();
                    break;
                default:
                    response = new AppListResponse();
                    break;
            }
            return response;
        }
    }

    /**
     * Pages and titles share an index: position i shows fragments[i] under tabInfos[i].title, so
     * both lists must stay the same length.
     */
    public class TabAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        ArrayList<TabInfo> tabInfos;

        public TabAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<TabInfo> infos) {
            super(fm);
            this.fragments = fragments;
            tabInfos = infos;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabInfos.get(position).title;
        }
    }

    public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action again, even though the filter already matches it, against the
            // receiving context's package name.
            if((context.getPackageName()+".action.update.page").equals(action)){
                stopLoading();
            }
        }
    }

}
