package com.galtenor.kxqp.stream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.StartApp;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The news stream tab lists the stream server's news by channel. */
@RunWith(RobolectricTestRunner.class)
public class StreamTabTest {
    private LocalAppServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabListsChannelsAndTheFirstChannelsNews() throws Exception {
        server.stream.addChannel(1, 1001, "推荐", "");
        server.stream.addChannel(1, 1002, "科技", "");
        // a short-video channel: dropped while its SDK stand-in has no fill
        server.stream.addChannel(4, 2001, "小视频", "");
        server.stream.addNews(1001, "本地新闻甲", "https://news.example/1", "来源一");
        server.stream.addNews(1001, "本地新闻乙", "https://news.example/2", "来源二");
        server.stream.addNews(1002, "科技新闻丙", "https://news.example/3", "来源三");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new StreamAdFragment()).commitNow();
        String screen = "";
        for (int i = 0; i < 100 && !screen.contains("本地新闻乙"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            screen = StartApp.screen(activity);
        }
        assertTrue(screen, screen.contains("推荐") && screen.contains("科技"));
        assertTrue(screen, screen.contains("本地新闻甲") && screen.contains("本地新闻乙"));
        assertFalse(screen, screen.contains("小视频"));
        assertFalse(screen, screen.contains("科技新闻丙"));
    }

    @Test
    public void fromTheStartTheHomeHostsTheStreamUnderTheGridWhileTheServerSwitchIsOn() throws Exception {
        server.stream.addChannel(1, 1001, "推荐", "");
        server.stream.addNews(1001, "本地新闻甲", "https://news.example/1", "来源一");
        server.content.put("jrttStream", "stream_ad_switch", 1);
        StartApp.hostStorage();
        StartApp.launchAndRunItsStartService();
        com.galtenor.kxqp.ui.MainActivity main = Robolectric.buildActivity(com.galtenor.kxqp.ui.MainActivity.class).setup().get();
        String screen = "";
        for (int i = 0; i < 60 && !screen.contains("本地新闻甲"); i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(100);
            screen = StartApp.screen(main);
        }
        assertTrue(screen, screen.contains("推荐") && screen.contains("本地新闻甲"));
    }
}
