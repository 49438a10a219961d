package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.ui.minify.view.OuterGridView;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storage() throws Exception {
        StartApp.hostStorage();
        freshProcess(context);
    }

    /** The process-wide state a test's Application would not have in a process of its own. */
    static void freshProcess(Context context) throws Exception {
        // The registry singleton outlives a test's Application under Robolectric: start each test on its own.
        java.lang.reflect.Field f = InitialData.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = com.galtenor.kxqp.AppHelper.class.getDeclaredField("context");
        f.setAccessible(true);
        f.set(com.galtenor.kxqp.AppHelper.getInstance(), context);
        // So is the tap guard's last time (the clock restarts with each test).
        f = com.galtenor.appmanager.util.ActivityGuard.class.getDeclaredField("lastTime");
        f.setAccessible(true);
        f.set(null, 0L);
    }

    static void installOnDevice(Context context, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        java.io.File apk = new java.io.File(context.getFilesDir(), pkg + ".apk");
        try { apk.createNewFile(); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    MainActivity start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            try { Thread.sleep(200); } catch (InterruptedException e) { }
        }
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private MainActivity startWith(String... pkgs) {
        for (String pkg : pkgs) {
            installOnDevice(context, pkg);
            VersionManager.getInstance().addAppForUid(pkg, 0, false);
        }
        return start();
    }

    private static OuterGridView find(android.view.View v) {
        if (v instanceof OuterGridView) return (OuterGridView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                OuterGridView found = find(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The home's tile labelled name: the view around the label that takes its taps. */
    public static android.view.View tile(android.app.Activity main, String name) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, name, android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent();
        return v;
    }

    String string(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** The activity started next whose class is named cls, or null. */
    Intent started(String cls) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf((android.app.Application) context).getNextStartedActivity();
            if (next != null && next.getComponent() != null && cls.equals(next.getComponent().getClassName())) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void theHomeGridShowsTheClonesAndItsTiles() {
        MainActivity main = startWith("com.example.chat");
        String name = InitialData.getInstance(context).getAppList(-1, 0).get(0).getAppName();
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains(": " + name + "\n"));
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains(": " + string("gamebox_add_text") + "\n"));
    }

    @Test
    public void aDragOrderIsKeptAcrossARestart() {
        MainActivity main = startWith("com.example.a", "com.example.b");
        // the drop's own step: no tile starts a drag by touch (README, the roof)
        find(main.getWindow().getDecorView()).getCustomAdapter().moveItem(1, 0);
        String again = StartApp.screen(start());
        assertTrue(again, again.contains(": com.example.b\n") && again.indexOf(": com.example.b\n") < again.indexOf(": com.example.a\n"));
    }

    @Test
    public void backWithNoSignedInAccountLeavesAtOnce() {
        context.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putInt("new_user_version", 600).commit();
        MainActivity main = startWith();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnASignedInNewUserAsksBeforeLeaving() throws Exception {
        com.galtenor.stubserver.LocalAppServer server = new com.galtenor.stubserver.LocalAppServer();
        server.start();
        try {
            StartPathTest.startToHome(); // the first start: privacy agreed, the guide to its end
            com.galtenor.kxqp.user.AccountTest.register(context, com.galtenor.kxqp.user.AccountTest.accountsOf(server), "abc123");
            MainActivity main = start();
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertTrue(StartApp.screen(main), StartApp.screen(main).contains(context.getString(com.galtenor.kxqp.R.string.user_content)));
            assertTrue(!main.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theHeaderLeadsAPhoneToTheUserCenterWhoseRowsOpenTheirScreens() throws Exception {
        MainActivity main = startWith();
        tile(main, string("center_user_center")).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        android.app.Activity center = Robolectric.buildActivity(com.galtenor.kxqp.user.UserCenterActivity.class, next).setup().get();
        Thread.sleep(310); // the page drops taps under 300 ms apart
        center.findViewById(com.galtenor.kxqp.R.id.rl_notification_center).performClick();
        assertEquals(InformationCenterActivity.class.getName(), Shadows.shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    /** The test's own call: the user is a VIP (start rights). */
    void asVip() {
        com.galtenor.appmanager.util.ConfigManager.getInstance().setVipType(context, 2);
        com.galtenor.kxqp.pay.VipManager.resetCache();
    }

    /** Taps the tile; the storage gate asks first, the user allows it and the held-back tap goes on. */
    void tap(MainActivity main, String name) {
        tile(main, name).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main).getLastRequestedPermission();
        if (asked != null) {
            Shadows.shadowOf(main).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        }
        ShadowLooper.idleMainLooper();
    }

    /** Gives pkg a launcher activity, which the engine starts the clone through. */
    private android.content.ComponentName launcher(String pkg) {
        android.content.ComponentName launcher = new android.content.ComponentName(pkg, pkg + ".Main");
        Shadows.shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    /** Taps the clone's tile; returns the launch intent of pkg's launcher activity, or null. */
    private Intent tapTile(MainActivity main, String pkg) throws Exception {
        android.content.ComponentName launcher = launcher(pkg);
        tap(main, pkg);
        // a clone outside the safe engine is offered it first; the user goes on without it
        java.util.ArrayList<android.view.View> pause = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(pause, string("pause_use"), android.view.View.FIND_VIEWS_WITH_TEXT);
        pause.get(0).performClick();
        return started(launcher);
    }

    /** The next start of that activity within 5 s, or null. */
    private Intent started(android.content.ComponentName launcher) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf((android.app.Application) context).getNextStartedActivity();
            if (next != null && launcher.equals(next.getComponent())) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void tappingACloneTileStartsItThroughTheEngine() throws Exception {
        asVip();
        // speed mode was set up before (else the first start turns it on and the tap asks about it first)
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("speed_mode_auto_set", true).commit();
        MainActivity main = startWith("com.example.chat");
        assertTrue(tapTile(main, "com.example.chat") != null);
        assertTrue(com.galtenor.kxqp.PlatSdk.getInstance().isAppRunning(context, "com.example.chat", 0));
        // with the launch animation (LaunchWindowAnimation's dialog) over the home screen
        android.app.Dialog launch = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(launch.isShowing() && launch.findViewById(context.getResources().getIdentifier("gearView", "id", context.getPackageName())) != null);
    }

    /** The user has a second copy of chat, in space 1: the home shows the folder of the other spaces. */
    private MainActivity startWithSecondCopy() {
        installOnDevice(context, "com.example.chat");
        VersionManager.getInstance().addAppForUid("com.example.chat", 1, false);
        return startWith("com.example.chat");
    }

    @Test
    public void anUnpaidTapOnTheOtherSpacesFolderOffersTheTrialInstead() {
        MainActivity main = startWithSecondCopy();
        tile(main, string("more_app")).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains("tv_right: " + string("util_watch_video")));
    }

    @Test
    public void theFolderTileOpensTheFolderWithTheOtherSpacesClones() {
        // the server's config turns the folder style on
        context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE).edit()
                .putString("config_value_all", "{\"code\":0,\"data\":{\"folderStyle\":1}}").commit();
        MainActivity main = startWithSecondCopy();
        tile(main, string("more_app")).performClick();
        android.widget.GridView folder = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(
                context.getResources().getIdentifier("shrink_app_grid", "id", context.getPackageName()));
        assertEquals(1, folder.getAdapter().getCount());
        assertEquals(1, ((com.galtenor.kxqp.platforms.GaltenorAppInfo) folder.getAdapter().getItem(0)).getUid());
    }

    @Test
    public void theDataMoveAndCleanTilesOpenTheirScreens() throws Exception {
        // the server's switch shows the data-move tile; WeChat on the device brings its clean-up tile
        com.galtenor.kxqp.common.PrefsHelper.putInt(context, "config_manager", "data_move_icon_open", 1);
        installOnDevice(context, "com.tencent.mm");
        MainActivity main = startWith();
        tap(main, string("data_move_title"));
        assertTrue(started(DataMoveActivity.class.getName()) != null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the next tap, a second later
        tap(main, string("wechat_clean_title"));
        assertTrue(started(com.galtenor.kxqp.cleanmaster.ui.SelectActivity.class.getName()) != null);
    }

    /** The home with the server's activity tiles: the app store ("6") and the reward pop-up ("17"). */
    private MainActivity startWithActivityTiles(LocalAppServer server) throws Exception {
        server.start();
        server.setData(com.galtenor.appmanager.util.CommonData.SERVER_BASE + "/config/activity_icon", "{\"list\":["
                + "{\"type\":\"6\",\"gameid\":\"7\",\"name\":\"Store\"},"
                + "{\"type\":\"17\",\"gameid\":\"8\",\"name\":\"Reward\"}]}");
        MainActivity main = startWith();
        for (int i = 0; i < 100 && !StartApp.screen(main).contains(": Reward\n"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return main;
    }

    @Test
    public void theStoreTileOpensTheRankingPage() throws Exception {
        LocalAppServer server = new LocalAppServer();
        try {
            MainActivity main = startWithActivityTiles(server);
            tile(main, "Store").performClick();
            assertTrue(started(ContainActivity.class.getName()) != null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theRewardTileShowsTheRewardPopUp() throws Exception {
        context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE).edit()
                .putString("config_value_all", "{\"code\":0,\"data\":{\"iconNoAdReward\":1}}").commit();
        LocalAppServer server = new LocalAppServer();
        try {
            MainActivity main = startWithActivityTiles(server);
            tile(main, "Reward").performClick();
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(
                    context.getResources().getIdentifier("rl_btn", "id", context.getPackageName())) != null);
        } finally {
            server.stop();
        }
    }

    /** Long-presses the clone's tile and returns the menu's items (rename, shortcut, delete). */
    private android.view.ViewGroup longPressMenu(MainActivity main, String pkg) {
        tile(main, pkg).performLongClick();
        return (android.view.ViewGroup) Shadows.shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theLongPressMenuRenamesAClone() {
        MainActivity main = startWith("com.example.chat");
        longPressMenu(main, "com.example.chat").getChildAt(0).performClick(); // rename
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) Shadows.shadowOf(dialog).getView()).setText("Work chat");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Work chat", InitialData.getInstance(context).getAppList(-1, 0).get(0).getAppName());
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains("item_app_name: Work chat\n"));
    }

    @Test
    public void anAppHandedOverByUIWrapperProviderBecomesATile() {
        MainActivity main = startWith();
        installOnDevice(context, "com.example.notes");
        main.onNewIntent(new Intent(context, MainActivity.class)
                .putExtra("from", "UIWrapperProvider").putExtra("pkgName", "com.example.notes"));
        for (int i = 0; i < 50 && !StartApp.screen(main).contains(": com.example.notes\n"); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        assertEquals("com.example.notes", InitialData.getInstance(context).getAppList(-1, 0).get(0).getAppPackageName());
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains(": com.example.notes\n"));
    }

    @Test
    public void theLongPressMenuPinsAShortcutThatOpensTheClone() throws Exception {
        MainActivity main = startWith("com.example.chat");
        longPressMenu(main, "com.example.chat").getChildAt(1).performClick(); // add to the home screen
        android.content.pm.ShortcutManager sm = context.getSystemService(android.content.pm.ShortcutManager.class);
        Intent open = sm.getPinnedShortcuts().get(0).getIntent();
        assertEquals(com.galtenor.kxqp.ShortCutActivity.class.getName(), open.getComponent().getClassName());
        android.content.ComponentName launcher = launcher("com.example.chat");
        Robolectric.buildActivity(com.galtenor.kxqp.ShortCutActivity.class, open).setup(); // the launcher opens it
        assertTrue(started(launcher) != null);
    }

    @Test
    public void theLongPressMenuDeletesAClone() throws Exception {
        MainActivity main = startWith("com.example.chat", "com.example.games");
        longPressMenu(main, "com.example.chat").getChildAt(2).performClick(); // delete
        String asked = context.getString(com.galtenor.kxqp.R.string.deleteapp_prompt);
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains(": " + asked + "\n"));
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains(": 暂不\n")); // cancel, not "don't update"
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1)).getChildAt(0).performClick(); // confirm
        for (int i = 0; i < 100 && InitialData.getInstance(context).getAppList(-1, 0).size() > 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("com.example.games", InitialData.getInstance(context).getAppList(-1, 0).get(0).getAppPackageName());
        ShadowLooper.idleMainLooper();
        assertTrue(StartApp.screen(main), !StartApp.screen(main).contains(": com.example.chat\n"));
    }
}
