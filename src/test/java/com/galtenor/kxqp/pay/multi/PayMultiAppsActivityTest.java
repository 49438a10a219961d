package com.galtenor.kxqp.pay.multi;

import static org.junit.Assert.assertFalse;

import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Issue 8 job 3: the multi-engine purchase page opens for an unpaid user and grants nothing. */
@RunWith(RobolectricTestRunner.class)
public class PayMultiAppsActivityTest {

    @Test
    public void multiEnginePageOpensUnpaid() throws Exception {
        StartApp.hostStorage();
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            PayMultiAppsActivity page = Robolectric.buildActivity(PayMultiAppsActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertFalse(page.isFinishing());
            assertFalse(VipManager.isVip(page));
        } finally {
            server.stop();
        }
    }
}
