package com.galtenor.kxqp.ui.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.share.ShareForPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The share banner opens the share-for-pay page for a new free user and the plain share page for a VIP. */
@RunWith(RobolectricTestRunner.class)
public class ShareBannerTest {

    @Test
    public void openShareLeadsByVipState() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance().setVipType(home, 0);
        VipManager.resetCache();
        new AdFactory(home).openShare();
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ShareForPay.class.getName(), started.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(ShareForPay.class, started).setup().get().isFinishing());

        Thread.sleep(600);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ConfigManager.getInstance().setVipType(home, 2);
        VipManager.resetCache();
        new AdFactory(home).openShare();
        started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("com.galtenor.kxqp.SharePreferredActivity", started.getComponent().getClassName());
    }
}
