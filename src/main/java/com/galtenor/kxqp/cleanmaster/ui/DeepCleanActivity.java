/*
 * Shows four cleaning tabs (image, voice, video and file) as fragments in a ViewPager, with a back
 * button, a select-all row and a clean button. Every clickable view carries an int tag that
 * onClick maps to an action: 1 closes the screen, 2 to 5 pick tabs 0 to 3, 6 toggles select-all
 * and 7 deletes the selection. currentTab tracks the visible page, and the select-all and clean
 * actions are forwarded to the fragment at that index. The intent extra jump_to picks the first
 * tab shown.
 */
package com.galtenor.kxqp.cleanmaster.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.appmanager.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信专清主界面
 */
public class DeepCleanActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Holds this activity; every ResourceUtil lookup goes through it.
     */
    private Context activity;

    private int currentTab;
    private ImageCleanFragment imageFragment;
    private VoiceCleanFragment voiceFragment;
    private VideoCleanFragment videoFragment;
    private FileCleanFragment fileFragment;

    private List<BaseCleanFragment> fragments;
    private DeepCleanActivity.TabAdapter pagerAdapter;

    private ViewPager viewPager;
    /**
     * Indexed like the pager pages and tabNames: 0 image, 1 voice, 2 video, 3 file.
     */
    private TextView[] tabViews = new TextView[4];
    private RelativeLayout selectAllLayout;
    private TextView cleanButton;
    private CheckBox selectAllBox;
    private String[] tabNames = {
            "tv_image",
            "tv_voice",
            "tv_video",
            "tv_file",
    };

    private void bindTabClick(View view, int index) {
        // The tag is boxed as an Integer, which onClick casts back to int, so every view bound
        // here must get an int tag.
        view.setOnClickListener(this);
        view.setTag(index);
    }

    private void updateTabStyles(TextView selectView) {
        for (TextView tabView : tabViews) {
            boolean isMatched = tabView.equals(selectView);
            // The selected tab is disabled so clicking it again does nothing, and it is drawn at
            // size 16 against 14 for the others.
            tabView.setEnabled(isMatched ? false : true);
            tabView.setTextSize(isMatched ? 16 : 14);
        }
    }

    private void initViews() {
        ((TextView) findViewById(ResourceUtil.getId(activity, "tv_title"))).setText(ResourceUtil.getString(activity, "wechat_clean_title"));

        View back = findViewById(ResourceUtil.getId(activity, "iv_back"));
        bindTabClick(back, 1);

        viewPager = (ViewPager) findViewById(ResourceUtil.getId(activity, "vp_content"));

        int downDrawableId = ResourceUtil.getDrawableId(activity, "bg_wx_clean_tab");

        for (int i = 0; i < tabNames.length; i++) {
            tabViews[i] = (TextView) findViewById(ResourceUtil.getId(activity, tabNames[i]));
            // Offset by 2 so tab tags 2 to 5 stay clear of the back tag 1: tab index 0 gets tag 2,
            // index 3 gets tag 5.
            bindTabClick(tabViews[i], i + 2);
            tabViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, downDrawableId);
        }

        selectAllLayout = (RelativeLayout) findViewById(ResourceUtil.getId(activity, "rl_select_all"));
        bindTabClick(selectAllLayout, 6);
        selectAllBox = (CheckBox) findViewById(ResourceUtil.getId(activity, "cb_select_all"));

        cleanButton = (TextView) findViewById(ResourceUtil.getId(activity, "tv_clean_file"));
        bindTabClick(cleanButton, 7);
        cleanButton.setTextColor(ResourceUtil.getColor(activity, "add_title_bg"));
    }

    private void initTabs() {
        fragments = new ArrayList<>();
        fragments.add(getImageFragment());
        fragments.add(getVoiceFragment());
        fragments.add(getVideoFragment());
        fragments.add(getFileFragment());

        // The adapter gets this same list object, so its instantiateItem updates the list used by
        // toggleSelectAll, refreshCurrentTab and cleanCurrentTab.
        pagerAdapter = new DeepCleanActivity.TabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // jump_to must be 0 to 3, since it indexes tabViews directly; a missing extra means tab 0.
        int jumpIndex = getIntent().getIntExtra("jump_to", 0);
        selectTab(jumpIndex);
        // The page change listener is added only below, so this first selection does not run
        // onPageSelected; currentTab and the tab styles are set by hand instead.
        currentTab = jumpIndex;
        updateTabStyles(tabViews[jumpIndex]);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabStyles(tabViews[position]);
                // Asks the newly shown fragment to update the shared select-all box for its own
                // items.
                refreshCurrentTab();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private ImageCleanFragment getImageFragment() {
        // Each getter creates its fragment once and reuses it afterwards.
        if (imageFragment == null) {
            imageFragment = new ImageCleanFragment();
        }
        return imageFragment;
    }

    private VoiceCleanFragment getVoiceFragment() {
        if (voiceFragment == null) {
            voiceFragment = new VoiceCleanFragment();
        }
        return voiceFragment;
    }

    private VideoCleanFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoCleanFragment();
        }
        return videoFragment;
    }

    private FileCleanFragment getFileFragment() {
        if (fileFragment == null) {
            fileFragment = new FileCleanFragment();
        }
        return fileFragment;
    }

    private void toggleSelectAll() {
        // The box's current state is inverted and passed to the fragment; the box itself is not
        // changed here, and setSelectAllChecked is how it gets set.
        fragments.get(currentTab).selectAll(!selectAllBox.isChecked());
    }

    private void refreshCurrentTab() {
        fragments.get(currentTab).updateSelectAllState();
    }

    private void cleanCurrentTab() {
        fragments.get(currentTab).deleteSelected();
    }

    public void selectTab(int index) {
        viewPager.setCurrentItem(index, false);
    }

    public void setSelectAllChecked(boolean isChecked) {
        selectAllBox.setChecked(isChecked);
    }

    @Override
    public void onClick(View v) {
        // Clicks that CleanConfig.isFastClick reports as too quick are dropped before any action.
        if(CleanConfig.isFastClick()){
            return;
        }
        switch ((int) v.getTag()) {
            case 1:
                finish();
                break;
            case 2:
                selectTab(0);
                break;
            case 3:
                selectTab(1);
                break;
            case 4:
                selectTab(2);
                break;
            case 5:
                selectTab(3);
                break;
            case 6:
                toggleSelectAll();
                break;
            case 7:
                cleanCurrentTab();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView and the init calls, as all resource lookups use this
        // field.
        activity = this;
        setContentView(ResourceUtil.getLayoutId(activity, "activity_deep_clean"));
        // Reports a page-shown event each time onCreate runs, before the views are bound.
        EventTracker.getInstance().builder()
                .setName("微信专清深度清理界面展示")
                .setId(74000)
                .setType(14)
                .setSource(CleanConfig.getInstance().getSource())
                .build()
                .report(activity);
        initViews();
        // initTabs needs viewPager and tabViews, so it runs after initViews.
        initTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class TabAdapter extends FragmentPagerAdapter {

        public List<BaseCleanFragment> fragments;

        public TabAdapter(FragmentManager fm, List<BaseCleanFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments == null ? null : fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager may hand back a restored instance; keep the list pointing at it.
            BaseCleanFragment fragment = (BaseCleanFragment) super.instantiateItem(container, position);
            if (fragments != null) {
                fragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
