package com.galtenor.kxqp.yingyongbao.ui.imp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.kxqp.yingyongbao.model.RankingItem;
import com.galtenor.stubserver.LocalAppServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RankingGroupFragmentTest {

    private final LocalAppServer server = new LocalAppServer();

    @Before
    public void start() throws Exception {
        server.start();
        for (int i = 1; i <= 25; i++) {
            server.ranking.addApp(CommonData.RANKING_RECOMMEND_LIST_URL, "{\"name\":\"Hot " + i
                    + "\",\"pkg\":\"com.example.hot" + i + "\",\"size\":" + (i * 1024) + ",\"star\":4.5,\"ver\":1}");
        }
        server.ranking.addApp(CommonData.RANKING_APP_LIST_URL,
                "{\"name\":\"Must 1\",\"pkg\":\"com.example.must1\",\"size\":2048,\"star\":3,\"ver\":1}");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ListView list(FragmentActivity activity, Fragment tab) {
        return (ListView) tab.getView().findViewById(ResourceUtil.getViewId(activity, "swipe_target"));
    }

    private static void waitForCount(ListView list, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() != count) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void twoTabsListTheServersAppsInRankOrderAndRefreshShowsTheNextPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankingGroupFragment group = new RankingGroupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, group).commitNow();
        ShadowLooper.idleMainLooper();

        ViewPager pager = group.getView().findViewById(ResourceUtil.getViewId(activity, "viewPager"));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("热门应用", pager.getAdapter().getPageTitle(0).toString());
        List<Fragment> tabs = group.getChildFragmentManager().getFragments();
        assertEquals(2, tabs.size());

        ListView hot = list(activity, tabs.get(0));
        waitForCount(hot, 20);
        assertEquals(20, hot.getAdapter().getCount());
        for (int i = 0; i < 20; i++) {
            assertEquals("Hot " + (i + 1), ((RankingItem) hot.getAdapter().getItem(i)).name);
        }
        ListView must = list(activity, tabs.get(1));
        waitForCount(must, 1);
        assertEquals("Must 1", ((RankingItem) must.getAdapter().getItem(0)).name);

        ((RankingListFragment) tabs.get(0)).onRefresh();   // what the pull to load does
        waitForCount(hot, 5);
        assertEquals(5, hot.getAdapter().getCount());
        assertEquals("Hot 21", ((RankingItem) hot.getAdapter().getItem(0)).name);
        assertEquals("page=1&count=20", server.getLastRequest(CommonData.RANKING_RECOMMEND_LIST_URL).query);
    }
}
