package com.galtenor.kxqp.ui.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.pay.VipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home banner is set up for a free user and hidden for a VIP. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {

    @Test
    public void bannerShowsForFreeUserAndHidesForVip() {
        assertEquals(View.VISIBLE, bannerVisibility(0));
        assertEquals(View.GONE, bannerVisibility(2));
    }

    private static int bannerVisibility(int vipType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance().setVipType(activity, vipType);
        VipManager.resetCache();
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.home_banner_ad, null);
        new AdFactory(activity).initAdv(root, true, false);
        assertEquals(root.findViewById(R.id.rl_banner).getVisibility(), root.findViewById(R.id.cb).getVisibility());
        return root.findViewById(R.id.rl_banner).getVisibility();
    }
}
