package com.android.spush.handler2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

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
}
