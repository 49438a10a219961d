package com.galtenor.kxqp.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.user.AccountTest;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Daily sign-in, the coin mall and the rules page against the points server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    private LocalAppServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppServer();
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putBoolean(CommonData.USER_STATUS, true).putInt("USER_ID", 42).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signingInTodayMarksTodayAndPaysOnce() throws Exception {
        server.getPoints().setBalance("42", 0);
        final SignInActivity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
        final TextView coins = first.findViewById(R.id.coins_count);
        waitFor(() -> "5 >".contentEquals(coins.getText()));
        assertEquals("", ((TextView) first.findViewById(R.id.date_1)).getText().toString());
        assertEquals("+10", ((TextView) first.findViewById(R.id.date_2)).getText().toString());
        assertTrue(StartApp.screen(first).contains("今日签到获得5金币，已连续签到1天"));

        SignInActivity second = Robolectric.buildActivity(SignInActivity.class).setup().get();
        final TextView coins2 = second.findViewById(R.id.coins_count);
        waitFor(() -> coins2.getText().length() > 0);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("5 >", coins2.getText().toString());
        assertEquals(5, server.getPoints().getBalance("42"));
    }

    @Test
    public void exchangeLowersBalanceAndShortBalanceIsRefused() throws Exception {
        server.getPoints().setBalance("42", 150);
        CoinsMallActivity mall = exchangeVip("150", "50");
        assertEquals(50, server.getPoints().getBalance("42"));
        assertEquals(7, server.getPoints().getVipDays("42"));

        mall.findViewById(R.id.exchange_vip_btn).performClick();
        assertTrue(StartApp.screen(mall).contains("金币不足，兑换失败"));
        assertEquals(50, server.getPoints().getBalance("42"));
    }

    @Test
    public void coinsBuyVipDaysTheAccountSyncShowsAndACouponThatMyTicketsList() throws Exception {
        server.getPoints().setBalance(AccountTest.registeredRid(RuntimeEnvironment.getApplication(), server.accounts), 180);
        CoinsMallActivity mall = exchangeVip("180", "80");
        final TextView amount = mall.findViewById(R.id.points_amount);
        // the second coupon offer's row (8折, 80 coins)
        android.widget.GridView grid = mall.findViewById(R.id.exchange_discount_grid);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.exchange_discount_btn).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即兑换");
        waitFor(() -> "0".contentEquals(amount.getText()));

        com.galtenor.kxqp.pay.ali.NewPayVipActivity page = com.galtenor.kxqp.pay.ali.NewPayVipActivityTest.openOffering("8折优惠券");
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                .format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L));
        final TextView vipTime = page.findViewById(R.id.tv_vip_time);
        waitFor(() -> ("有效期至：" + end).contentEquals(vipTime.getText()));
        waitFor(() -> com.galtenor.kxqp.pay.VipManager.isVip(page)); // the VIP value is cached for a second

        Activity tickets = Robolectric.buildActivity(com.galtenor.kxqp.ui.MyTicketActivity.class).setup().get();
        waitFor(() -> StartApp.screen(tickets).contains("8折优惠券"));
    }

    /** Opens the mall once it shows balance and its VIP offer, and exchanges coins for VIP days until it shows left. */
    private static CoinsMallActivity exchangeVip(String balance, String left) throws Exception {
        CoinsMallActivity mall = Robolectric.buildActivity(CoinsMallActivity.class).setup().get();
        final TextView amount = mall.findViewById(R.id.points_amount);
        final View vipButton = mall.findViewById(R.id.exchange_vip_btn);
        waitFor(() -> balance.contentEquals(amount.getText()) && vipButton.getVisibility() == View.VISIBLE);
        vipButton.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即兑换");
        waitFor(() -> left.contentEquals(amount.getText()));
        return mall;
    }

    @Test
    public void rulesPageShowsTheChosenRules() throws Exception {
        Activity rules = Robolectric.buildActivity(SignInRulesActivity.class).setup().get();
        WebView web = rules.findViewById(R.id.rules_web_view);
        assertTrue(page(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("金币规则"));
        rules.findViewById(R.id.red_packet_rule).performClick();
        assertTrue(page(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("红包规则"));
    }

    /** What the WebView would show: the page at url. */
    private static String page(String url) throws Exception {
        assertTrue(url, url.startsWith(CommonData.COINS_RULES_URL));
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    public static void click(View root, String text) {
        View v = find(root, text);
        assertTrue("no view with text " + text, v != null);
        v.performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
