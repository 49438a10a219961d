package com.galtenor.kxqp.platforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.CloneLaunchTest;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.pay.PluginPayStandIn;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivityTest;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainScreenTest;
import com.galtenor.kxqp.ui.SearchGameListUtil;
import com.galtenor.kxqp.ui.StartPathTest;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The add page: the installed apps it lists, adding one to the home grid, the free user's limit, search. */
@RunWith(RobolectricTestRunner.class)
public class AddGameTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalAppServer server;

    @Before
    public void freshState() throws Exception {
        StartApp.hostStorage();
        // Singletons keep the first Application they saw (the update checker re-points the registry at it).
        set(InitialData.class, "instance", null, null);
        set(com.galtenor.appmanager.util.ApkUpdateChecker.class, "instance", null, null);
        set(com.galtenor.kxqp.AppHelper.class, "context", com.galtenor.kxqp.AppHelper.getInstance(), app);
        SearchGameListUtil.localList.clear();
        SearchGameListUtil.hotList.clear();
    }

    @After
    public void stopServer() {
        PluginPayStandIn.setAnswerPaid(false);
        if (server != null) server.stop();
    }

    private static void set(Class<?> c, String field, Object owner, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(200);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The add runs on a worker thread: waits until space 0 holds n apps. */
    private static void waitForApps(int n) throws Exception {
        for (int i = 0; i < 100 && VersionManager.getInstance().getAddedApps(false).size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static int id(String name) {
        return id(name, "id");
    }

    private static int id(String name, String type) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private static <T extends Activity> T open(ActivityController<T> controller) throws Exception {
        controller.setup();
        settle();
        return controller.get();
    }

    /** Taps the row of the add page's list whose label is name. */
    private static void tapRow(Activity page, String name) throws Exception {
        ViewGroup list = page.findViewById(id("add_game_recycler"));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(id("add_game_tv"))).getText().toString())) {
                row.findViewById(id("game_item_ll")).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in\n" + StartApp.screen(page));
    }

    /** Taps the home's add tile and opens the add page it starts. */
    private AddGameActivity tapAddTile(Activity main) throws Exception {
        MainScreenTest.tile(main, app.getString(id("gamebox_add_text", "string"))).performClick();
        Intent toAdd = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AddGameActivity.class.getName(), toAdd.getComponent().getClassName());
        return open(Robolectric.buildActivity(AddGameActivity.class, toAdd));
    }

    @Test
    public void choosingInstalledAppsPutsThemOnTheHomeGrid() throws Exception {
        CloneLaunchTest.installOnDevice(app, "com.example.chat", "Chat");
        CloneLaunchTest.installOnDevice(app, "com.example.games", "Games");
        AddGameActivity page = tapAddTile(open(Robolectric.buildActivity(MainActivity.class)));
        assertTrue(StartApp.screen(page), StartApp.screen(page).contains("全部应用(2)"));
        tapRow(page, "Chat");
        waitForApps(1);
        // the home shows the minify grid, so the add page sent a minify add
        int type = 0;
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (sent.hasExtra("type") && (app.getPackageName() + VersionManager.ACTION_ADD_GAME_SUFFIX).equals(sent.getAction())) type = sent.getIntExtra("type", 0);
        }
        assertEquals(VersionManager.TYPE_MINIFY_ADD, type);
        tapRow(open(Robolectric.buildActivity(AddGameActivity.class)), "Games");
        waitForApps(2);

        String home = StartApp.screen(open(Robolectric.buildActivity(MainActivity.class)));
        assertTrue(home, home.contains(": Chat\n") && home.contains(": Games\n"));
    }

    @Test
    public void aFreeUsersSecondCopyOfTheSameAppIsRefused() throws Exception {
        CloneLaunchTest.installOnDevice(app, "com.example.chat", "Chat");
        open(Robolectric.buildActivity(MainActivity.class));
        tapRow(open(Robolectric.buildActivity(AddGameActivity.class)), "Chat");
        waitForApps(1);

        AddGameActivity again = open(Robolectric.buildActivity(AddGameActivity.class));
        Shadows.shadowOf(app).clearNextStartedActivities();
        Shadows.shadowOf(app).clearBroadcastIntents();
        tapRow(again, "Chat");

        assertFalse(PayUtil.isPaid(app));
        assertEquals("no add was sent", 0, Shadows.shadowOf(app).getBroadcastIntents().size());
        assertEquals("the page did not close to the home screen", null, Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals(1, InitialData.getInstance(app).getAppList(-1).size());
    }

    @Test
    public void aTipOnTheChosenAppNamesItsStillAddButton() throws Exception {
        CloneLaunchTest.installOnDevice(app, "com.example.chat", "Chat");
        // the server's start-app config holds a two-button tip for Chat
        com.galtenor.kxqp.swipe.GlobalConfigStore.setStartAppConfig(new com.google.gson.Gson().fromJson(
                "{\"code\":0,\"data\":[{\"pkg\":\"com.example.chat\",\"tip\":{\"tip_id\":5,\"tip_type\":2,"
                        + "\"tip_action\":1,\"tip_title\":\"Chat\",\"tip_content\":\"may not run twice\"}}]}",
                com.galtenor.kxqp.model.StartAppConfigBean.class));
        try {
            open(Robolectric.buildActivity(MainActivity.class));
            AddGameActivity page = open(Robolectric.buildActivity(AddGameActivity.class));
            tapRow(page, "Chat");
            String screen = StartApp.screen(page);
            assertTrue(screen, screen.contains("-: " + app.getString(id("still_add", "string"))
                    + "\n-: " + app.getString(id("sure", "string")) + "\n"));
        } finally {
            set(com.galtenor.kxqp.swipe.GlobalConfigStore.class, "startAppConfig", null, null);
        }
    }

    /**
     * Launcher to home with the local server; Chat is added from the add tile as a free user, then a
     * VIP order is paid (the billing stand-in set to paid by this test's own call).
     */
    private MainActivity memberHome() throws Exception {
        server = new LocalAppServer();
        server.start();
        // the server's config: pay without an account (free version), the folder style on
        app.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE).edit()
                .putString("config_value_all", "{\"code\":0,\"data\":{\"folderStyle\":1,\"freeVersion\":1}}").commit();
        // the device's Android id, for which the server hands out the uid a purchase carries
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c1e7d2b4086");
        MainActivity home = StartPathTest.startToHome();
        tapRow(tapAddTile(home), "Chat");
        waitForApps(1);
        NewPayVipActivityTest.waitFor(() -> app.getSharedPreferences("userInfo", 0).getString("uid", null) != null);
        PluginPayStandIn.setAnswerPaid(true);
        NewPayVipActivityTest.buyFirstPlan();
        NewPayVipActivityTest.waitFor(() -> VipManager.isVip(app));
        return home;
    }

    @Test
    public void aPaidMembersSecondCopyJoinsSpaceOneUnderTheFolderTile() throws Exception {
        CloneLaunchTest.installOnDevice(app, "com.example.chat", "Chat");
        MainActivity home = memberHome();
        tapRow(tapAddTile(home), "Chat");
        NewPayVipActivityTest.waitFor(() -> InitialData.getInstance(app).getAppList(-1, 1).size() == 1);
        settle();
        // the home the add page returns to shows the folder of the other spaces
        MainScreenTest.tile(home, app.getString(id("more_app", "string"))).performClick();
        GridView folder = ShadowDialog.getLatestDialog().findViewById(id("shrink_app_grid"));
        assertEquals(1, ((GaltenorAppInfo) folder.getAdapter().getItem(0)).getUid());
    }

    @Test
    public void aMemberWithTwoSpacesPicksTheGroupANewAppJoins() throws Exception {
        CloneLaunchTest.installOnDevice(app, "com.example.chat", "Chat");
        CloneLaunchTest.installOnDevice(app, "com.example.maps", "Maps");
        CloneLaunchTest.installOnDevice(app, "com.example.radio", "Radio");
        // a space 1 from an earlier membership
        VersionManager.getInstance().addAppForUid("com.example.maps", 1, false);
        MainActivity home = memberHome();
        tapRow(tapAddTile(home), "Radio");
        MainScreenTest.tile(home, "分组1").performClick();
        settle();
        assertEquals("com.example.radio", InitialData.getInstance(app).getAppList(-1, 0).get(1).getAppPackageName());
        String screen = StartApp.screen(home);
        assertTrue(screen, screen.contains(": Radio\n") && !screen.contains(": 分组2\n"));
    }

    @Test
    public void searchFindsAnAppByNameAndAddsIt() throws Exception {
        CloneLaunchTest.installOnDevice(app, "com.example.chat", "Chat");
        CloneLaunchTest.installOnDevice(app, "com.example.games", "Games");
        open(Robolectric.buildActivity(MainActivity.class));
        ActivityController<AddGameActivity> page = Robolectric.buildActivity(AddGameActivity.class);
        open(page).findViewById(id("iv_search")).performClick();

        Intent search = Shadows.shadowOf(app).getNextStartedActivity();
        FindActivity find = open(Robolectric.buildActivity(FindActivity.class, search));
        ((EditText) find.findViewById(id("find_input"))).setText("gam");
        ListView results = find.findViewById(id("find_list"));
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Games", results.getAdapter().getItem(0));
        results.performItemClick(null, 0, 0);

        page.newIntent(Shadows.shadowOf(app).getNextStartedActivity());
        waitForApps(1);
        assertEquals("com.example.games", InitialData.getInstance(app).getAppList(-1, 0).get(0).getAppPackageName());
    }
}
