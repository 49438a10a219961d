package com.galtenor.kxqp.yingyongbao.ui.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        // the screen the grid's app-store tile opens
        FragmentActivity activity = Robolectric.buildActivity(com.galtenor.kxqp.ui.ContainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RankingGroupFragment group = (RankingGroupFragment) activity.getSupportFragmentManager().getFragments().get(0);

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

    @Test
    public void aRowsDownloadShowsProgressThenInstallsAndOnceInstalledATapLaunchesItWithBothReportsSent() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // a phone's shared storage is mounted: downloads go to its Download/apk folder, which the FileProvider serves
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        byte[] apk = new byte[300000];
        new java.util.Random(5).nextBytes(apk);
        server.ranking.addApp(CommonData.RANKING_APP_LIST_URL, "{\"name\":\"Must 2\",\"pkg\":\"com.example.dl\",\"size\":300000,"
                + "\"star\":4,\"ver\":1,\"data\":{\"appId\":\"dl7\",\"packageName\":\"com.example.dl\"},\"addr\":\"" + server.ranking.addApk("com.example.dl", apk) + "\"}");
        // the home screen (it registers ReportReceiver), then the app-store tile's screen
        com.galtenor.kxqp.StartApp.hostStorage();
        Robolectric.buildActivity(com.galtenor.kxqp.ui.MainActivity.class).setup();
        FragmentActivity activity = Robolectric.buildActivity(com.galtenor.kxqp.ui.ContainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RankingGroupFragment group = (RankingGroupFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView must = list(activity, group.getChildFragmentManager().getFragments().get(1));
        waitForCount(must, 2);
        RankingItem item = (RankingItem) must.getAdapter().getItem(1);
        int button = ResourceUtil.getViewId(activity, "bt_switch");

        must.getAdapter().getView(1, null, must).findViewById(button).performClick();
        assertEquals(2, item.getDownloadStatus());   // the row shows its progress bar
        assertEquals(android.view.View.VISIBLE, must.getAdapter().getView(1, null, must)
                .findViewById(ResourceUtil.getViewId(activity, "ranking_item_content2")).getVisibility());
        android.content.Intent download = null;
        for (long end = System.currentTimeMillis() + 5000; download == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            android.content.Intent i = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            download = i != null && (app.getPackageName() + ".action.download").equals(i.getAction()) ? i : null;
        }
        // the manifest sends the row's download to the app's download service
        assertEquals(com.galtenor.kxqp.SmtServService.class.getName(),
                app.getPackageManager().resolveService(download, 0).serviceInfo.name);
        Robolectric.buildService(com.galtenor.kxqp.SmtServService.class, download).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10000; item.getDownloadStatus() != 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(100, item.getDownloadProgress());
        assertTrue(server.ranking.getReports("reportClick").get(0).contains("dl7"));   // the click was reported
        java.io.File file = new java.io.File(RankingListFragment.getDownloadDir("") + "apk/",
                com.galtenor.kxqp.DownloadHelper.getDownloadFilename(item));
        org.junit.Assert.assertArrayEquals(apk, java.nio.file.Files.readAllBytes(file.toPath()));

        must.getAdapter().getView(1, null, must).findViewById(button).performClick();   // install
        android.content.Intent install = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, install.getAction());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());

        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.dl";
        info.versionCode = 1;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        android.content.pm.ResolveInfo main = new android.content.pm.ResolveInfo();
        main.activityInfo = new android.content.pm.ActivityInfo();
        main.activityInfo.packageName = "com.example.dl";
        main.activityInfo.name = "com.example.dl.Main";
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(
                android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage("com.example.dl"), main);
        // the host's notice of the install; the app tells its lists it is installed
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED,
                android.net.Uri.parse("package:com.example.dl")));
        for (long end = System.currentTimeMillis() + 10000; (item.getDownloadStatus() != 5
                || server.ranking.getReports("reportInstall").isEmpty()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        android.widget.Button open = must.getAdapter().getView(1, null, must).findViewById(button);
        assertEquals(ResourceUtil.getString(activity, "state_open"), open.getText().toString());
        assertEquals(1, server.ranking.getReports("reportDownload").size());
        assertTrue(server.ranking.getReports("reportDownload").get(0).contains("dl7"));
        assertEquals(1, server.ranking.getReports("reportInstall").size());
        assertTrue(server.ranking.getReports("reportInstall").get(0).contains("com.example.dl"));
        open.performClick();
        assertEquals("com.example.dl", org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aPageParsedOffTheUiThreadReachesTheListOnlyWithItsNotice() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(com.galtenor.kxqp.ui.ContainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RankingGroupFragment group = (RankingGroupFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RankingListFragment tab = (RankingListFragment) group.getChildFragmentManager().getFragments().get(0);
        ListView hot = list(activity, tab);
        waitForCount(hot, 20);

        tab.onRefresh();   // the next page is fetched and parsed on a worker thread
        for (long end = System.currentTimeMillis() + 2000; hot.getAdapter().getCount() == 20 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);   // the UI thread does not run meanwhile
        }
        // the grid lays out again before the UI thread has handled the page
        hot.layout(hot.getLeft(), hot.getTop(), hot.getRight(), hot.getBottom() + 1);
        waitForCount(hot, 5);
        assertEquals("Hot 21", ((RankingItem) hot.getAdapter().getItem(0)).name);
    }

    @Test
    public void aPageOfMoreThanTwentyShowsTheRestOnThePullAfterTheLastPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(com.galtenor.kxqp.ui.ContainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RankingGroupFragment group = (RankingGroupFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RankingListFragment tab = (RankingListFragment) group.getChildFragmentManager().getFragments().get(1);
        ListView must = list(activity, tab);
        waitForCount(must, 1);   // the server's only page of this list: it has no next one
        org.json.JSONArray page = new org.json.JSONArray();
        for (int i = 1; i <= 25; i++) {
            page.put(new org.json.JSONObject("{\"name\":\"Big " + i + "\",\"pkg\":\"com.example.big" + i + "\",\"size\":1024,\"ver\":1}"));
        }
        tab.setData(page);   // a page that carries 25 entries
        waitForCount(must, 20);

        tab.onRefresh();   // what the pull to load does
        waitForCount(must, 5);
        assertEquals(5, must.getAdapter().getCount());
        assertEquals("Big 21", ((RankingItem) must.getAdapter().getItem(0)).name);
    }
}
