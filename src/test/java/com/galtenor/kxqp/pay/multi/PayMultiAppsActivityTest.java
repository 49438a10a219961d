package com.galtenor.kxqp.pay.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.TextView;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivityTest;
import com.galtenor.stubserver.LocalAppServer;
import com.galtenor.stubserver.PayEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8 job 3: the multi-engine page sells the server's engine plans; an unpaid purchase grants no engine. */
@RunWith(RobolectricTestRunner.class)
public class PayMultiAppsActivityTest {

    @Test
    public void enginePurchaseReachesPluginAndComesBackUnpaid() throws Exception {
        StartApp.hostStorage();
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "52001").commit();
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            PayMultiAppsActivity page = Robolectric.buildActivity(PayMultiAppsActivity.class).setup().get();
            NewPayVipActivityTest.waitFor(() -> page.findViewById(R.id.pay_or_renew) != null);
            // no engine held yet: one "new engine" tab, tab 2, so the flag is plan id + "1" + "001"
            ((TextView) page.findViewById(R.id.pay_or_renew)).performClick();
            NewPayVipActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay).performClick();
            NewPayVipActivityTest.waitFor(() -> server.pay.getOrders().size() == 1);
            PayEndpoints.Order order = server.pay.getOrders().get(0);
            assertEquals("v91001", order.flag);
            assertFalse(order.paid);
            assertFalse(VipManager.isType6(page, false));
        } finally {
            server.stop();
        }
    }
}
