package com.galtenor.kxqp.pay.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.pay.PluginPayStandIn;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.user.AccountTest;
import com.galtenor.stubserver.LocalAppServer;
import com.galtenor.stubserver.PayEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The VIP page lists the pay server's plans; a purchase is unpaid unless billing says paid.
 * The plans' names, a coupon applied, the one-yuan sale's banner and its page's pay call.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPayVipActivityTest {
    private LocalAppServer server;

    @Before
    public void setUp() throws Exception {
        StartApp.hostStorage();
        VipManager.resetCache(); // the VIP value is cached for a second, across tests
        // so is the one loading dialog, with the last test's screen
        java.lang.reflect.Field loading = com.galtenor.appmanager.util.LoadingDialogHelper.class.getDeclaredField("instance");
        loading.setAccessible(true);
        loading.set(null, null);
        server = new LocalAppServer();
        server.start();
        // the device's server uid, which the page waits for before it pays
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "52001").commit();
    }

    @After
    public void tearDown() {
        PluginPayStandIn.setAnswerPaid(false);
        server.stop();
    }

    @Test
    public void unpaidPurchaseIsRecordedAndVipStaysOff() throws Exception {
        NewPayVipActivity page = buyFirstPlan();
        waitFor(() -> "支付已取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        PayEndpoints.Order order = server.pay.getOrders().get(0);
        assertEquals("11", order.flag);
        assertFalse(order.paid);
        assertFalse(VipManager.isVip(page));
        assertFalse(((TextView) page.findViewById(R.id.tv_vip_time)).getText().toString().matches(".*\\d.*"));
    }

    @Test
    public void paidPurchaseTurnsVipOnWithServersExpiry() throws Exception {
        // free version: a purchase made signed out is synced from the pay server (difflogin_uid)
        RuntimeEnvironment.getApplication().getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE)
                .edit().putString("config_value_all", "{\"data\":{\"freeVersion\":1}}").commit();
        PluginPayStandIn.setAnswerPaid(true);
        NewPayVipActivity page = buyFirstPlan();
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        final TextView vipTime = page.findViewById(R.id.tv_vip_time);
        waitFor(() -> ("有效期至：" + end).contentEquals(vipTime.getText()));
        assertTrue(server.pay.getOrders().get(0).paid);
        assertTrue(VipManager.isVip(page));
    }

    @Test
    public void signedInPayerKeepsVipAfterTheAccountSync() throws Exception {
        AccountTest.register(RuntimeEnvironment.getApplication(), server.accounts, "abc123");
        PluginPayStandIn.setAnswerPaid(true);
        NewPayVipActivity page = buyFirstPlan();
        // signed in: the page syncs through the account server (switch_device), which answers the pay server's grant
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        final TextView vipTime = page.findViewById(R.id.tv_vip_time);
        waitFor(() -> ("有效期至：" + end).contentEquals(vipTime.getText()));
        assertTrue(VipManager.isVip(page));
    }

    @Test
    public void plansShowTheirNames() throws Exception {
        NewPayVipActivity page = open();
        RecyclerView plans = page.findViewById(R.id.order_recycle_view);
        plans.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        plans.layout(0, 0, 1080, plans.getMeasuredHeight());
        assertEquals("1个月", ((TextView) plans.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.new_order_title)).getText().toString());
    }

    @Test
    public void couponTheServerIssuedIsListedAndApplied() throws Exception {
        String ticket = server.pay.issueTicket(AccountTest.registeredRid(RuntimeEnvironment.getApplication(), server.accounts), 8, 30, "8折优惠券");
        tapPay(openOffering("8折优惠券"));
        waitFor(() -> server.pay.getOrders().size() == 1);
        assertEquals("11" + ticket, server.pay.getOrders().get(0).flag);
        assertEquals(24.0, Double.parseDouble(server.pay.getOrders().get(0).money), 0.001);
        assertFalse(server.pay.getOrders().get(0).paid);
    }

    @Test
    public void aCouponUsedInAPaidOrderIsNotOfferedAgainWhileAnUnusedOneIs() throws Exception {
        String rid = AccountTest.registeredRid(RuntimeEnvironment.getApplication(), server.accounts);
        server.pay.issueTicket(rid, 8, 30, "8折优惠券");
        PluginPayStandIn.setAnswerPaid(true);
        tapPay(openOffering("8折优惠券"));
        waitFor(() -> server.pay.getOrders().size() == 1 && server.pay.getOrders().get(0).paid);
        server.pay.issueTicket(rid, 9, 30, "9折优惠券");
        // the page offers the first usable coupon of the list, which still holds the used one
        openOffering("9折优惠券");
    }

    @Test
    public void oneYuanSaleBannerOpensItsPageWhosePayCallReachesAnUnpaidOrder() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        server.pay.holdOneYuanSale(now - 60, now + 3600);
        NewPayVipActivity page = open();
        final View banner = page.findViewById(R.id.rl_one_yuan_buy);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.time_remaining),
                ((TextView) page.findViewById(R.id.time_start_or_remaining)).getText().toString());
        banner.performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        com.galtenor.kxqp.ui.AliWebViewActivity web = Robolectric.buildActivity(
                com.galtenor.kxqp.ui.PayWebViewActivity.class, opened).setup().get();
        android.webkit.WebView view = findWebView(web.getWindow().getDecorView());
        // the sale page's button: android.goToPay()
        ((com.galtenor.kxqp.ui.AliWebViewActivity.JsBridge) org.robolectric.Shadows.shadowOf(view)
                .getJavascriptInterface("android")).goToPay();
        payWithAlipayInDialog(1);
        assertEquals("41", server.pay.getOrders().get(0).flag);
        assertFalse(server.pay.getOrders().get(0).paid);
    }

    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView found = findWebView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void noAdPlanGoesThroughPayDialogAndStaysUnpaid() throws Exception {
        NewPayVipActivity page = open();
        assertEquals("去广告会员 ￥6.0", ((TextView) page.findViewById(R.id.new_no_ad_price)).getText().toString());
        page.findViewById(R.id.item_no_ad).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                page.getString(R.string.no_ad_notice_dialog_btn));
        payWithAlipayInDialog(1);
        assertEquals("21", server.pay.getOrders().get(0).flag);
        assertFalse(server.pay.getOrders().get(0).paid);
        assertFalse(VipManager.isType5(page, false));
    }

    @Test
    public void noAdVipBuyingFullVipIsOfferedTheUpgradeForTheDifference() throws Exception {
        PluginPayStandIn.setAnswerPaid(true);
        NewPayVipActivity page = open();
        page.findViewById(R.id.item_no_ad).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                page.getString(R.string.no_ad_notice_dialog_btn));
        payWithAlipayInDialog(1);
        waitFor(() -> VipManager.isType5(page, false));

        PluginPayStandIn.setAnswerPaid(false);
        tapPay(page);
        // 30 no-ad days left: (30 - 6) x 30 / 30
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_left) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_left).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_order_price) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_order_price)).getText()
                .toString().contains("24.00"));
        payWithAlipayInDialog(2);
        assertEquals("31", server.pay.getOrders().get(1).flag);
        assertFalse(server.pay.getOrders().get(1).paid);
        assertTrue(VipManager.isType5(page, false));
    }

    private void payWithAlipayInDialog(int orders) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay).performClick();
        waitFor(() -> server.pay.getOrders().size() == orders);
    }

    /** Opens the page and waits for the server's three VIP plans (the no-ad plan has its own row). */
    public static NewPayVipActivity open() throws Exception {
        NewPayVipActivity page = Robolectric.buildActivity(NewPayVipActivity.class).setup().get();
        final RecyclerView plans = page.findViewById(R.id.order_recycle_view);
        waitFor(() -> plans.getAdapter().getItemCount() == 3);
        return page;
    }

    /** Opens the page and waits until it offers the coupon named name. */
    public static NewPayVipActivity openOffering(String name) throws Exception {
        NewPayVipActivity page = open();
        final TextView coupon = page.findViewById(R.id.coupon_content);
        waitFor(() -> ("使用" + name).contentEquals(coupon.getText()));
        return page;
    }

    /** Opens the page and pays the preselected plan. */
    public static NewPayVipActivity buyFirstPlan() throws Exception {
        NewPayVipActivity page = open();
        tapPay(page);
        return page;
    }

    /** The page's pay button: the top one, or the bottom one where the top is hidden. */
    private static void tapPay(NewPayVipActivity page) {
        View top = page.findViewById(R.id.pay_action_btn);
        (top.getVisibility() == View.VISIBLE ? top : page.findViewById(R.id.pay_action_btn_bottom)).performClick();
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }
}
