package com.galtenor.appmanager.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.platforms.StatisticsService;
import com.galtenor.stubserver.LocalAppServer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    private final LocalAppServer server = new LocalAppServer();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theAddedAppCountsTheGridWritesAreTheOnesUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigStore statistics = ServiceFactory.getInstance();
        statistics.initWithContext(app);
        for (int i = 0; i < 2; i++) {   // two apps added: the grid's own two lines
            statistics.setDoubleAppCount(statistics.getDoubleAppCount() + 1);
            statistics.setMultiSpaceCount(statistics.getMultiSpaceCount() + 1);
        }
        Robolectric.buildService(SmtServService.class, new Intent("com.galtenor.kxqp.action.upload"))
                .create().startCommand(0, 1);
        Intent upload = null;
        for (Intent i = Shadows.shadowOf(app).getNextStartedService(); i != null; i = Shadows.shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && StatisticsService.class.getName().equals(i.getComponent().getClassName())) {
                upload = i;
            }
        }
        Robolectric.buildService(StatisticsService.class, upload).create().startCommand(0, 1);

        List<String> got = server.getReceived(CommonData.BASEURL);
        for (long end = System.currentTimeMillis() + 10000; got.size() < 2 && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Map<String, Integer> counts = new HashMap<>();
        for (String body : got) {   // cmd=N&data=<URL-encoded Base64 JSON>
            String cmd = body.substring(4, body.indexOf('&'));
            String data = URLDecoder.decode(body.substring(body.indexOf("&data=") + 6), "UTF-8");
            counts.put(cmd, new JSONObject(new String(java.util.Base64.getMimeDecoder().decode(data), "UTF-8")).getInt("cnt"));
        }
        assertEquals(Integer.valueOf(2), counts.get("104"));   // dual-app count
        assertEquals(Integer.valueOf(2), counts.get("105"));   // multi-space count
    }
}
