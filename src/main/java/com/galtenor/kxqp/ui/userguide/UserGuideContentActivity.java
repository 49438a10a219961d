/*
 * Displays one of three paged guides in a ViewPager, chosen by the int extra "user_guide_type" (1
 * quick start, 2 VIP rights, 3 user tips). onCreate must call readGuideType, then initViews, then
 * prepareData, because prepareData needs both guideType and titleView. prepareData fills
 * guideItems by pairing each function name with the same index in the URL arrays below and in
 * several string-array resources. guideItems is filled before setAdapter, so the adapter's first
 * getCount already sees every page. refreshTrialTexts later edits the stored items in place, and
 * ViewPagerScroller stretches every page scroll to a fixed duration.
 */
package com.galtenor.kxqp.ui.userguide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.appmanager.util.ConfigManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UserGuideContentActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Image for each quick-start page. buildGuideItem reads entry i for page i, so this needs at
     * least as many entries as start_quickly_function_name_array; there are four here.
     */
    public static final String[] quickStartImageUrls = new String[]{
            "https://images.example/app_img/49/1601364783488381.png",
            "https://images.example/app_img/50/1601364826393801.png",
            "https://images.example/app_img/47/1601364732702408.png",
            "https://images.example/app_img/45/1601364645760751.png"
    };

    /**
     * Image for each user-tips page, indexed the same way; two entries.
     */
    public static final String[] userTipsImageUrls = new String[]{
            "https://images.example/app_img/48/1601364753375821.png",
            "https://images.example/app_img/46/1601364684607129.png"
    };

    /**
     * Image for each VIP-rights page, indexed by page position like the quick-start images.
     */
    public static final String[] vipRightsImageUrls = new String[]{
            "https://images.example/app_img/62/1602300608913268.png",
            "https://images.example/app_img/59/1602299288157654.png",
            "https://images.example/app_img/61/1602300596478719.png",
            "https://images.example/app_img/60/1602300580737899.png"
    };

    /**
     * Avatar for the testimonial on VIP page i, using the same indexing as vipRightsImageUrls.
     */
    public static final String[] vipUserAvatarUrls = new String[]{
            "https://images.example/app_img/63/1602491080124525.png",
            "https://images.example/app_img/64/1602491090727472.png",
            "https://images.example/app_img/65/1602491102391394.png",
            "https://images.example/app_img/66/1602491111706482.png",
    };

    private ImageView backButton;
    private ViewPager viewPager;
    /**
     * Holds one entry per page. The adapter's getCount and getItem read this list directly, and
     * prepareData clears it before refilling so a repeat call does not append duplicates.
     */
    private List<UserGuideItem> guideItems = new ArrayList<>();
    /**
     * Expected to be 1, 2 or 3; it stays 1 when the launching intent carries no extra.
     */
    private int guideType = 1;
    /**
     * Names for the current guide type; their count sets the number of pages.
     */
    private String[] functionNames;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide_content);
        readGuideType();
        initViews();
        prepareData();

        viewPager = (ViewPager) findViewById(R.id.vg_user_guide);
        // Swaps the pager's internal scroller so page changes animate over 1500 ms instead of the
        // default.
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        scroller.injectScroller(viewPager);

        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE: pages are rebuilt whenever the data changes
                return -2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each page fragment gets its index, its item and the total count, e.g. (2, item,
                // 4) for the third of four quick-start pages.
                return new UserGuideContentFragment(position, guideItems.get(position), guideItems.size());
            }

            @Override
            public int getCount() {
                return guideItems.size();
            }
        };
        viewPager.setAdapter(adapter);
    }

    private void readGuideType() {
        Intent intent = getIntent();
        guideType = intent.getIntExtra("user_guide_type", 1);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.user_guide_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.user_guide_content_title);
    }

    /**
     * Picks the name array and title for guideType, sets the header title, then rebuilds
     * guideItems with one buildGuideItem result per name. guideType must be 1, 2 or 3, because
     * only those branches assign functionNames before its length is read.
     */
    public void prepareData() {
        int functionNameArrayLength = getResources().getStringArray(R.array.user_tips_function_name_array).length;
        UserGuideItem item;
        String title = "";
        if (guideType == 1) {
            functionNames = getResources().getStringArray(R.array.start_quickly_function_name_array);
            title = getString(R.string.start_quickly_title);
        } else if (guideType == 2) {
            functionNames = getResources().getStringArray(R.array.vip_rights_function_name_array);
            title = getString(R.string.user_guide_vip_rights_title);
        } else if (guideType == 3) {
            functionNames = getResources().getStringArray(R.array.user_tips_function_name_array);
            title = getString(R.string.user_tips_title);
        }

        titleView.setText(title);

        // For example, four quick-start names give pages 0 to 3.
        int size = functionNames.length;
        guideItems.clear();
        for (int i = 0; i < size; i++) {
            item = buildGuideItem(i);
            guideItems.add(item);
        }
    }

    /**
     * Builds the page at position from several arrays that share one index, so position must be
     * valid in every array the chosen branch reads. Types 1 and 3 attach an InstructionInfo and
     * type 2 a VipRightsInfo; any other type returns an item with only its type set.
     */
    public UserGuideItem buildGuideItem(int position) {
        UserGuideItem item = new UserGuideItem();
        Resources resources = getResources();
        UserGuideItem.ContentInfo content = new UserGuideItem.ContentInfo();
        item.setType(guideType);
        if (guideType == 1) {
            content.title = getString(R.string.start_quickly_title);
            content.imageUrl = quickStartImageUrls[position];
            content.functionName = functionNames[position];
            content.description = resources.getStringArray(R.array.start_quickly_description_array)[position];
            UserGuideItem.InstructionInfo instruction = new UserGuideItem.InstructionInfo();
            instruction.instruction = resources.getStringArray(R.array.start_quickly_instruction_array)[position];
            instruction.useImmediately = resources.getStringArray(R.array.start_quickly_use_immediately_array)[position];
            // When the user is logged in, the login variant replaces the default call-to-action
            // text for this page.
            if (ConfigManager.getInstance().isLoggedIn(this)) {
                instruction.useImmediately = getResources().getStringArray(R.array.start_quickly_use_immediately_login_array)[position];
            }
            // Template style 8 selects the purple accent; every other style uses the blue one. The
            // stored value is a color resource id.
            if (GlobalConfigStore.getTemplateStyle(this) == 8) {
                instruction.color = R.color.standard_position_text_checked_purple;
            } else {
                instruction.color = R.color.color_4b74c8;
            }
            item.setContent(content);
            item.setInstruction(instruction);
        } else if (guideType == 3) {
            content.title = getString(R.string.user_tips_title);
            content.imageUrl = userTipsImageUrls[position];
            content.functionName = functionNames[position];
            content.description = resources.getStringArray(R.array.user_tips_description_array)[position];
            UserGuideItem.InstructionInfo instruction = new UserGuideItem.InstructionInfo();
            instruction.instruction = resources.getStringArray(R.array.user_tips_instruction_array)[position];
            instruction.useImmediately = resources.getStringArray(R.array.user_tips_use_immediately_array)[position];
            if (GlobalConfigStore.getTemplateStyle(this) == 8) {
                instruction.color = R.color.standard_position_text_checked_purple;
            } else {
                instruction.color = R.color.color_4b74c8;
            }
            item.setContent(content);
            item.setInstruction(instruction);
        } else if (guideType == 2) {
            content.title = getString(R.string.user_guide_vip_rights_title);
            content.imageUrl = vipRightsImageUrls[position];
            content.functionName = functionNames[position];
            content.description = resources.getStringArray(R.array.vip_rights_description_array)[position];

            UserGuideItem.VipRightsInfo trialInfo = new UserGuideItem.VipRightsInfo();
            trialInfo.needsPayment = false;
            trialInfo.highlighted = false;
            boolean isCanFreeTrial = FreeTrialManager.getInstance(this).isCanFreeTrialUsable();
            int status = FreeTrialManager.getInstance(this).getCanFreeTrialStatus();
            Log.d("UserGuideContentActivity", "prepareData: isCanFreeTrial = " + isCanFreeTrial);
            Log.d("UserGuideContentActivity", "prepareData: trialStatus1 = " + status);
            String content1 = resources.getString(R.string.free_trial);
            // A usable free trial keeps the free_trial label with needsPayment false. Otherwise
            // the page is marked as needing payment and shows vip_pay_again for a cached VIP, or
            // time_limit_to_pay for everyone else.
            if (isCanFreeTrial) {
                content1 = resources.getString(R.string.free_trial);
            } else {
                trialInfo.needsPayment = true;
                boolean isVip = VipManager.isVipCached(this);
                content1 = resources.getString(isVip ? R.string.vip_pay_again : R.string.time_limit_to_pay);
            }
            trialInfo.buttonText = content1;

            trialInfo.imageUrl = vipUserAvatarUrls[position];
            trialInfo.userName = resources.getStringArray(R.array.vip_rights_user_name_array)[position];
            trialInfo.userCareer = resources.getStringArray(R.array.vip_rights_user_career_array)[position];
            trialInfo.userComments = resources.getStringArray(R.array.vip_rights_user_comments_array)[position];
            // Highlights the page whose function name equals the fourth name in the array; with
            // four names, that is position 3. The length check keeps the [3] read in bounds, and a
            // shorter array highlights no page.
            if (resources.getStringArray(R.array.vip_rights_function_name_array).length >= 4) {
                if (resources.getStringArray(R.array.vip_rights_function_name_array)[3].equals(content.functionName)) {
                    trialInfo.highlighted = true;
                }
            }

            item.setContent(content);
            item.setTrial(trialInfo);
        }
        return item;
    }

    /**
     * Re-applies the login- and trial-dependent texts to items already in guideItems, changing the
     * existing objects rather than rebuilding them.
     */
    public void refreshTrialTexts() {
        //如果是快速上手界面，刷新"立即使用按钮"
        if (guideType == 1) {
            // Only the fourth quick-start page (index 3) has a login-specific text to refresh. It
            // is skipped unless there are at least four items and the login array lines up
            // one-to-one with them.
            if (guideItems.size() < 4) {
                return;
            }
            String[] immediatelyArray = getResources().getStringArray(R.array.start_quickly_use_immediately_login_array);
            if (immediatelyArray.length < 4) {
                return;
            }
            if (immediatelyArray.length != guideItems.size()) {
                return;
            }
            UserGuideItem item = guideItems.get(3);
            UserGuideItem.InstructionInfo instruction = item.getInstruction();
            // A logged-out state leaves the current text unchanged.
            if (ConfigManager.getInstance().isLoggedIn(this)) {
                instruction.useImmediately = getResources().getStringArray(R.array.start_quickly_use_immediately_login_array)[3];
            }
            item.setInstruction(instruction);
            guideItems.set(3, item);
        }

        //刷新vip界面的免费试用(付费)按钮
        if (guideType == 2) {
            // Applies the same label rule as buildGuideItem, but only buttonText is rewritten;
            // needsPayment keeps the value set when the item was built.
            boolean isCanFreeTrial = FreeTrialManager.getInstance(this).isCanFreeTrialUsable();
            String content1 = getResources().getString(R.string.free_trial);
            if (isCanFreeTrial) {
                content1 = getResources().getString(R.string.free_trial);
            } else  {
                boolean isVip = VipManager.isVipCached(this);
                content1 = getResources().getString(isVip ? R.string.vip_pay_again : R.string.time_limit_to_pay);
            }

            // Every VIP page shows the same button label, so the one computed text goes to each
            // item.
            for (int i = 0; i < guideItems.size(); i++) {
                UserGuideItem item = guideItems.get(i);
                UserGuideItem.VipRightsInfo trialInfo = item.getTrial();
                trialInfo.buttonText = content1;
                guideItems.set(i, item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon behaves like the system back action.
        if (id == R.id.user_guide_back) {
            onBackPressed();
        }
    }

    /**
     * Returns null until onCreate assigns the pager.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * A Scroller that ignores any requested duration and always animates over its own duration
     * field, so each scroll the pager starts through it takes 1500 ms.
     */
    public class ViewPagerScroller extends Scroller {
        /**
         * Milliseconds applied to every scroll started through either startScroll overload.
         */
        private int duration = 1500;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        /**
         * Writes this scroller into ViewPager's private field "mScroller" by reflection. If the field is
         * missing or rejects this type, the exception is only printed and the pager is left as it
         * was.
         */
        public void injectScroller(ViewPager viewPager) {
            Field field;
            try {
                field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        /**
         * The caller's duration argument is discarded in favour of this.duration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
