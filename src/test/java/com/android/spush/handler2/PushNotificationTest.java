package com.android.spush.handler2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.spush.bean.VipBean;
import com.android.spush.model.Message;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;

import com.android.spush.PushItem;
import com.android.spush.util.PushContentParser;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void anOfficialActivityPushShowsANotificationWithItsTitleAndText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushItem item = new PushItem(9, new JSONArray("[{\"jumpType\":\"1\",\"url\":\"http://127.0.0.1/a\","
                + "\"icon\":9,\"msg\":{\"title\":\"Event\",\"content\":\"Join now\"}}]"),
                PushItem.typeOfficialActivity);
        OfficialActivityHandler handler = new OfficialActivityHandler(app);
        handler.handleOfficial(PushContentParser.parseOfficialActivity(item));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Event", Shadows.shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Join now", Shadows.shadowOf(shown.get(0)).getContentText().toString());
    }

    private static Notification onlyNotification(Application app) {
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void aVipPushNotificationLeadsToThePayPage() {
        Application app = RuntimeEnvironment.getApplication();
        VipBean bean = new VipBean(4, 0);
        bean.getItems().add(new VipBean.VipItem("", "3", new Message("VIP", "Offer", ""), 4));
        new VipPurchaseHandler(app).handleVip(bean);
        Notification n = onlyNotification(app);
        assertEquals("Offer（会员剩余3天）", Shadows.shadowOf(n).getContentText().toString());
        Intent[] stack = Shadows.shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(NewPayVipActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
    }

    @Test
    public void anExternalLinkNotificationIsOpenedThroughTheReceiverInTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushItem item = new PushItem(5, new JSONArray("[{\"openMode\":1,\"url\":\"http://h/page\","
                + "\"msg\":{\"title\":\"Read\",\"content\":\"More\"}}]"), PushItem.typeOfficialActivity);
        new OfficialActivityHandler(app).handleOfficial(PushContentParser.parseOfficialActivity(item));
        onlyNotification(app).contentIntent.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://h/page", opened.getDataString());
    }
}
