package com.galtenor.kxqp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivityTest;
import com.galtenor.kxqp.pay.ali.PayParams;
import com.galtenor.kxqp.pay.ali.PayResult;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A purchase goes through the plugin stand-in and comes back unpaid; VIP stays off;
 *  the pay server's status query reports only orders billing said were paid. */
@RunWith(RobolectricTestRunner.class)
public class PayInterfaceUtilTest {

    @After
    public void tearDown() {
        PluginPayStandIn.setAnswerPaid(false);
    }

    @Test
    public void alipayPurchaseComesBackUnpaidAndVipStaysOff() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Object result = pay(activity);
        assertEquals(BasePay.PAY_ALI_CANCEL, result);
        assertFalse(PayUtil.isPaid(activity, true));
        assertFalse(VipManager.isVip(activity));
        assertFalse(VipManager.hasVipValue(activity, true));
        assertFalse(FreeTrialManager.getInstance(activity).isVipFreeTrialActive());

        // billing answering paid is still not the device-bound licence (PayUtil.isPaid)
        PluginPayStandIn.setAnswerPaid(true);
        assertEquals(BasePay.PAY_ALI_SUCCESS, pay(activity));
        assertFalse(PayUtil.isPaid(activity, true));
    }

    @Test
    public void payStatusQueryReportsOnlyPaidOrders() throws Exception {
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            pay(activity);
            PayResult unpaid = ShareUtil.getInstance().requestPayStatus(activity);
            assertEquals(0, unpaid.getStatus());

            PluginPayStandIn.setAnswerPaid(true);
            pay(activity);
            PayResult paid = ShareUtil.getInstance().requestPayStatus(activity);
            assertEquals(1, paid.getStatus());
            assertEquals(3, paid.getType());
        } finally {
            server.stop();
        }
    }

    private static Object pay(FragmentActivity activity) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        PayInterfaceUtil util = PayInterfaceUtil.getInstance();
        util.setListener(new PayInterfaceUtil.PayListener() {
            @Override
            public void onPayStart() {
            }

            @Override
            public void onPayTypeSelected(int typeSelected) {
            }

            @Override
            public void onPayResult(Map<String, Object> resultMap) {
                result.set(resultMap.get("result"));
            }
        });
        util.startPay(activity, 1000, new PayParams("11", "30", "30", "VIP 1个月"),
                new Handler(Looper.getMainLooper()));
        NewPayVipActivityTest.waitFor(() -> result.get() != null);
        return result.get();
    }
}
