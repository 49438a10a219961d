package com.galtenor.kxqp.ui.userguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.user.UserCenterActivity;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserGuideEntryActivityTest {

    @Test
    public void theUserCenterRowOpensTheMenuAndEachMenuItemOpensItsGuide() throws Exception {
        StartApp.hostStorage();
        LocalAppServer server = new LocalAppServer();
        server.start();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        while (Shadows.shadowOf(center).getNextStartedActivity() != null) {
            // only what the row starts
        }
        center.findViewById(R.id.rl_user_guide_entry_container).performClick();
        Intent open = Shadows.shadowOf(center).getNextStartedActivity();
        server.stop();
        UserGuideEntryActivity menu = Robolectric.buildActivity(UserGuideEntryActivity.class, open).setup().get();
        int[] items = {R.id.quickly_start_container, R.id.vip_rights_container, R.id.user_tips_container};
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
            assertEquals(UserGuideContentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i + 1, next.getIntExtra("user_guide_type", 0));
        }
        menu.findViewById(R.id.share_for_coupon_container).performClick();
        assertEquals(ShareForPay.class.getName(),
                Shadows.shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachGuideShowsItsTitleAndOnePagePerFunction() {
        int[][] guides = {{1, R.string.start_quickly_title, R.array.start_quickly_function_name_array},
                {2, R.string.user_guide_vip_rights_title, R.array.vip_rights_function_name_array},
                {3, R.string.user_tips_title, R.array.user_tips_function_name_array}};
        for (int[] g : guides) {
            Intent intent = new Intent().putExtra("user_guide_type", g[0]);
            UserGuideContentActivity page = Robolectric.buildActivity(UserGuideContentActivity.class, intent)
                    .setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(page.getString(g[1]),
                    ((TextView) page.findViewById(R.id.user_guide_content_title)).getText().toString());
            ViewPager pager = page.findViewById(R.id.vg_user_guide);
            String[] names = page.getResources().getStringArray(g[2]);
            assertEquals(names.length, pager.getAdapter().getCount());
            TextView name = pager.findViewById(R.id.function_name);
            assertTrue(name != null && names[0].contentEquals(name.getText()));
        }
    }

    @Test
    public void theVipRightsPagesButtonClaimsTheFreeTrialThroughTheTrialJob() throws Exception {
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            UserGuideContentActivity page = Robolectric.buildActivity(UserGuideContentActivity.class,
                    new Intent().putExtra("user_guide_type", 2)).setup().get();
            Settings.Secure.putString(page.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            ShadowLooper.idleMainLooper();
            page.findViewById(R.id.user_guide_vip_use_immediately_container).performClick();
            String told = page.getString(R.string.free_trial_reward_toast);
            for (int i = 0; i < 100 && !told.equals(ShadowToast.getTextOfLatestToast()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(told, ShadowToast.getTextOfLatestToast());
            assertTrue(FreeTrialManager.getInstance(page).isVipFreeTrialActive());
        } finally {
            server.stop();
        }
    }
}
