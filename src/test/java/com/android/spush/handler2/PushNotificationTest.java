package com.android.spush.handler2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/** Stored push messages reach their handlers through the push service's handler chain. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The push service (SmtServService hosts the push module) takes the reset alarm it set, which runs
     * the handler chain on a thread once the main screen has been through its first start; returns the
     * notifications by title once count of them are shown.
     */
    static Map<String, Notification> notificationsAfterResetAlarm(int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("extractInfo", 0).edit().putBoolean("gameCenterFirstStart", false).commit();
        ServiceController<SmtServService> service = Robolectric.buildService(SmtServService.class,
                new Intent(app.getPackageName() + ".action.RESET_TIME_ALARM")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && Shadows.shadowOf(nm).getAllNotifications().size() < count; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        service.destroy();
        Map<String, Notification> byTitle = new HashMap<>();
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            byTitle.put(Shadows.shadowOf(n).getContentTitle().toString(), n);
        }
        assertEquals(count, byTitle.size());
        return byTitle;
    }

    @Test
    public void aStoredOfficialActivityAndVipOfferEachShowANotificationThatOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushDbHelper db = PushDbHelper.getInstance(app);
        db.saveItem(new PushItem(5, new JSONArray("[{\"openMode\":1,\"url\":\"http://h/page\",\"icon\":5,"
                + "\"msg\":{\"title\":\"Event\",\"content\":\"Join now\"}}]"), PushItem.typeOfficialActivity));
        db.saveItem(new PushItem(4, new JSONArray("[{\"memberShipDue\":\"3\",\"icon\":4,"
                + "\"msg\":{\"title\":\"VIP\",\"content\":\"Offer\"}}]"), PushItem.typeVip));

        Map<String, Notification> shown = notificationsAfterResetAlarm(2);

        Notification vip = shown.get("VIP");
        assertEquals("Offer（会员剩余3天）", Shadows.shadowOf(vip).getContentText().toString());
        Intent[] stack = Shadows.shadowOf(vip.contentIntent).getSavedIntents();
        assertEquals(NewPayVipActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());

        // The official activity links outside: its notification goes through the receiver to the browser.
        assertEquals("Join now", Shadows.shadowOf(shown.get("Event")).getContentText().toString());
        shown.get("Event").contentIntent.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://h/page", opened.getDataString());
    }
}
