package com.galtenor.kxqp.pay.ali;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Issue 8 job 1: the VIP page opens for a user who has not paid and shows no VIP. */
@RunWith(RobolectricTestRunner.class)
public class NewPayVipActivityTest {

    @Test
    public void vipPageOpensForUnpaidUser() throws Exception {
        StartApp.hostStorage();
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            NewPayVipActivity page = Robolectric.buildActivity(NewPayVipActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertNotNull(page.findViewById(R.id.tv_free_trial));
            assertFalse(VipManager.isVip(page));
            assertFalse(PayUtil.isPaid(page, true));
        } finally {
            server.stop();
        }
    }
}
