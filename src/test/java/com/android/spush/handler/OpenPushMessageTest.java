package com.android.spush.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.spush.DefaultPushEnvironment;
import com.android.spush.PushItem;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.stream.JrttChannelActivity;
import com.galtenor.kxqp.ui.InfoDetailActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OpenPushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PushMessageHandler handler() {
        app.getSharedPreferences("extractInfo", 0).edit().putBoolean("gameCenterFirstStart", false).commit();
        PushMessageHandler h = new PushMessageHandler();
        h.init(app, new DefaultPushEnvironment());
        return h;
    }

    private Intent opened() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachMessageTypeLeadsToItsScreen() throws Exception {
        PushMessageHandler h = handler();
        JSONArray msg = new JSONArray("[{\"msg\":{\"title\":\"Hi\",\"content\":\"Body\",\"tail\":\"t\"},"
                + "\"targetActivity\":\"" + MainActivity.class.getName() + "\"}]");

        assertTrue(h.handlePushInfo(new PushItem(5, msg, PushItem.typeTarget)));
        Intent target = opened();
        assertEquals(InfoDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("Hi", target.getStringExtra("message_title"));
        assertEquals(5, target.getIntExtra("index", 0));

        assertTrue(h.handlePushInfo(new PushItem(6, msg, PushItem.typeSkipTarget)));
        assertEquals(MainActivity.class.getName(), opened().getComponent().getClassName());

        // A VIP message only opens the pay page; it grants nothing.
        assertTrue(h.handlePushInfo(new PushItem(7, msg, PushItem.typeVip)));
        assertEquals(NewPayVipActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void officialNewsAndThirdAppMessagesLeadWhereTheirDataPoints() throws Exception {
        PushMessageHandler h = handler();
        assertTrue(h.handlePushInfo(new PushItem(8, new JSONArray("[{\"jumpType\":\"1\",\"url\":\"http://h/act\"}]"),
                PushItem.typeOfficialActivity)));
        Intent official = opened();
        assertEquals(PayWebViewActivity.class.getName(), official.getComponent().getClassName());
        assertTrue(official.getStringExtra("click_url"), official.getStringExtra("click_url").startsWith("http://h/act?chid="));

        // News without an address opens the news feed.
        assertTrue(h.handlePushInfo(new PushItem(9, new JSONArray("[{\"url\":\"\"}]"), PushItem.typeNews)));
        assertEquals(JrttChannelActivity.class.getName(), opened().getComponent().getClassName());

        // A deep link that no installed app can open is not followed.
        assertFalse(h.handlePushInfo(new PushItem(10, new JSONArray("[{\"deepLink\":\"nosuchapp://x\"}]"),
                PushItem.typeThirdApp)));
        assertEquals(null, opened());
    }

    @Test
    public void anUpdateMessageOpenedOverMobileDataOpensTheVersionPage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        int newer = ApkInfoUser.getApkVersionCode(app) + 1;
        assertTrue(handler().handlePushInfo(new PushItem(11, new JSONArray("[{\"verCode\":\"" + newer
                + "\",\"md5\":\"ab12\"}]"), PushItem.typeUpdate)));
        Intent page = opened();
        assertEquals(PayWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(CommonData.CHECK_VERSION_URL, page.getStringExtra("click_url"));
    }

    @Test
    public void aMessageThatCannotBeReadOnFirstStartDoesNotCrashTheService() {
        SmtServService service = Robolectric.buildService(SmtServService.class).create().get();
        Intent intent = new Intent(app.getPackageName() + ".action.resolve_push_message");
        intent.putExtra("messageJson", "{\"target\":{\"index_\":\"x\",\"data\":[]}}");
        service.onStartCommand(intent, 0, 1);
        service.onDestroy();
    }
}
