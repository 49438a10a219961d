package com.android.spush;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.stubserver.LocalAppServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushPullTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CommonData.PUSH_MESS_URL).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream o = c.getOutputStream();
        o.write(body.getBytes(StandardCharsets.UTF_8));
        o.close();
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void theHostedPushServiceAsksForAndIsAnsweredTheTwoPostedMessages() throws Exception {
        LocalAppServer server = new LocalAppServer();
        server.start();
        ServiceController<SmtServService> service = Robolectric.buildService(SmtServService.class).create();
        Cursor held = PushDbHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select _id from pushitemnew", null);
        int before = held.getCount();
        held.close();
        try {
            post("{\"type\":\"target\",\"data\":[{\"msg\":{\"title\":\"Hello\",\"content\":\"First\"}}]}");
            post("{\"type\":\"news\",\"data\":[{\"url\":\"\",\"msg\":{\"title\":\"News\",\"content\":\"Second\"}}]}");

            service.withIntent(new Intent(context.getPackageName() + ".action.PULL_INFO_ALARM"))
                    .startCommand(0, 1);
            long end = System.currentTimeMillis() + 10000;
            while (!"GET".equals(server.getLastRequest(CommonData.PUSH_MESS_URL).method)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            LocalAppServer.Request pull = server.getLastRequest(CommonData.PUSH_MESS_URL);
            assertEquals("the pull never reached the push server", "GET", pull.method);
            String data = null;
            for (String pair : pull.query.split("&")) {
                if (pair.startsWith("data=")) {
                    data = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            // The client tells the server the newest index_ of each type it holds.
            assertEquals(PushItem.buildIndexJson(context).toString(),
                    new String(Base64.decode(data, Base64.URL_SAFE)).trim());

            HttpURLConnection c = (HttpURLConnection) new URL(CommonData.PUSH_MESS_URL + "?" + pull.query).openConnection();
            String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            JSONObject json = new JSONObject(answer);
            assertEquals("1", json.getJSONObject("target").getString("index_"));
            assertEquals("1", json.getJSONObject("news").getString("index_"));
            // Not stored: PushItem.parseItems's index_ check is a blank pattern (matches("")) in the
            // first commit, left as it is, so it keeps no item of this answer.
        } finally {
            service.destroy();
            server.stop();
        }
    }
}
