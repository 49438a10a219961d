package com.galtenor.kxqp.ui.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.view.CarouselBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home screen's banner carousel for a free user; none for a VIP. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StartApp.hostStorage();
        VipManager.resetCache();
        // one banner slot, served by ad network 5
        context.getSharedPreferences("adSwitcher", 0).edit().putInt("b_total", 1).putInt("bl_1con", 5).commit();
    }

    @After
    public void tearDown() {
        AvdsFactory.setFill(false);
    }

    @Test
    public void newFreeUserSeesTheSharePageOnly() {
        // a new install is in its ad-free days: only the code's own share page fills the carousel
        AvdsFactory.setFill(true);
        CarouselBanner banner = home();
        assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
        assertEquals(1, banner.getCount());
    }

    @Test
    public void freeUserSeesThePlaceholderAdBesideTheSharePage() {
        // installed three days ago (not a first start): past the ad-free days
        context.getSharedPreferences("extractInfo", 0).edit().putBoolean("gameCenterFirstStart", false)
                .putLong("firstStartTime", System.currentTimeMillis() - 3L * 24 * 3600 * 1000).commit();
        AvdsFactory.setFill(true);
        CarouselBanner banner = home();
        assertEquals(2, banner.getCount());
        assertTrue(StartApp.screen((MainActivity) banner.getContext()).contains("占位广告 5"));
    }

    @Test
    public void vipSeesNoBanner() {
        ConfigManager.getInstance().setVipType(context, 2);
        VipManager.resetCache();
        CarouselBanner banner = home();
        assertEquals(View.GONE, ((View) banner.getParent()).getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }

    private static CarouselBanner home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int cb = main.getResources().getIdentifier("cb", "id", main.getPackageName());
        for (int i = 0; i < 5 && main.findViewById(cb) == null; i++) {
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            try { Thread.sleep(200); } catch (InterruptedException e) { }
        }
        ShadowLooper.idleMainLooper();
        return (CarouselBanner) main.findViewById(cb);
    }
}
