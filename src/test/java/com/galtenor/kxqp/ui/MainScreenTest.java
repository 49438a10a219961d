package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.multiple.CustomGridView;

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
        com.galtenor.kxqp.AppFlags.currentUid = -1; // and the grid's drag mode, a process-wide flag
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

    private MainActivity start() {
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

    private static CustomGridView find(android.view.View v) {
        if (v instanceof CustomGridView) return (CustomGridView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CustomGridView found = find(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theGridShowsAnAddedClone() {
        MainActivity main = startWith("com.example.chat");
        String name = InitialData.getInstance(context).getAppList(-1, 0).get(0).getAppName();
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains(": " + name + "\n"));
    }

    /** The host draws a frame of the window (the grid's cell animations advance on draws). */
    private static void draw(MainActivity main) {
        main.getWindow().getDecorView().draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void touch(CustomGridView grid, int action, android.view.View cell) {
        long now = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDragOrderIsKeptAcrossARestart() {
        MainActivity main = startWith("com.example.a", "com.example.b");
        CustomGridView grid = find(main.getWindow().getDecorView());
        draw(main);
        // a long press puts the grid in its drag mode (and opens the tile's menu) ...
        touch(grid, android.view.MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(grid, android.view.MotionEvent.ACTION_UP, grid.getChildAt(0));
        // ... where the next long press picks the cell up and drags it
        touch(grid, android.view.MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(grid, android.view.MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        for (int i = 0; i < 10; i++) {
            draw(main);
        }
        touch(grid, android.view.MotionEvent.ACTION_UP, grid.getChildAt(1));
        assertEquals("com.example.b", grid.getList().get(0).getAppPackageName());
        MainActivity again = start();
        assertEquals("com.example.b", find(again.getWindow().getDecorView()).getList().get(0).getAppPackageName());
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
            // the first start: privacy agreed, the guide to its end
            android.app.Activity hello = Robolectric.buildActivity(HelloActivity.class, new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            ShadowLooper.idleMainLooper();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.galtenor.kxqp.R.id.bt_privacy_agree).performClick();
            ShadowLooper.idleMainLooper();
            android.app.Activity nav = Robolectric.buildActivity(com.galtenor.kxqp.swipe.NavActivity2.class,
                    Shadows.shadowOf(hello).getNextStartedActivity()).setup().get();
            nav.findViewById(com.galtenor.kxqp.R.id.bt_explore).performClick();
            ShadowLooper.idleMainLooper();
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
        String word = context.getString(com.galtenor.kxqp.R.string.center_user_center);
        java.util.ArrayList<android.view.View> texts = new java.util.ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(texts, word, android.view.View.FIND_VIEWS_WITH_TEXT);
        texts.get(0).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        android.app.Activity center = Robolectric.buildActivity(com.galtenor.kxqp.user.UserCenterActivity.class, next).setup().get();
        Thread.sleep(310); // the page drops taps under 300 ms apart
        center.findViewById(com.galtenor.kxqp.R.id.rl_notification_center).performClick();
        assertEquals(InformationCenterActivity.class.getName(), Shadows.shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    private static android.view.View byId(android.view.View v, int id, int index) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        collect(v, id, found);
        return found.get(index);
    }

    private static void collect(android.view.View v, int id, java.util.List<android.view.View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The test's own call: the user is a VIP (start rights and the long-press menu). */
    private void asVip() {
        com.galtenor.appmanager.util.ConfigManager.getInstance().setVipType(context, 2);
        com.galtenor.kxqp.pay.VipManager.resetCache();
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
        byId(main.getWindow().getDecorView(), com.galtenor.kxqp.R.id.icon_category_type_use, 0).performClick();
        // the storage gate asks first; the user allows it and the held-back start goes on
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main).getLastRequestedPermission();
        if (asked != null) {
            Shadows.shadowOf(main).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        }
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

    @Test
    public void anUnpaidTapOffersTheTrialAndStartsNothing() throws Exception {
        MainActivity main = startWith("com.example.chat");
        assertEquals(null, tapTile(main, "com.example.chat"));
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains("tv_right: " + context.getString(context.getResources().getIdentifier("util_watch_video", "string", context.getPackageName()))));
    }

    /** Long-presses the first tile (as a VIP, who gets the menu) and returns the menu's items. */
    private android.view.ViewGroup longPressMenu(MainActivity main) {
        byId(main.getWindow().getDecorView(), com.galtenor.kxqp.R.id.icon_category_type_use, 0).performLongClick();
        return (android.view.ViewGroup) Shadows.shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theLongPressMenuRenamesAClone() {
        asVip();
        MainActivity main = startWith("com.example.chat");
        longPressMenu(main).getChildAt(0).performClick(); // rename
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
        for (int i = 0; i < 50 && find(main.getWindow().getDecorView()).getList().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        assertEquals("com.example.notes", InitialData.getInstance(context).getAppList(-1, 0).get(0).getAppPackageName());
        assertEquals("com.example.notes", find(main.getWindow().getDecorView()).getList().get(0).getAppPackageName());
    }

    @Test
    public void theLongPressMenuPinsAShortcutThatOpensTheClone() throws Exception {
        asVip();
        MainActivity main = startWith("com.example.chat");
        longPressMenu(main).getChildAt(1).performClick(); // add to the home screen
        android.content.pm.ShortcutManager sm = context.getSystemService(android.content.pm.ShortcutManager.class);
        Intent open = sm.getPinnedShortcuts().get(0).getIntent();
        assertEquals(com.galtenor.kxqp.ShortCutActivity.class.getName(), open.getComponent().getClassName());
        android.content.ComponentName launcher = launcher("com.example.chat");
        Robolectric.buildActivity(com.galtenor.kxqp.ShortCutActivity.class, open).setup(); // the launcher opens it
        assertTrue(started(launcher) != null);
    }

    @Test
    public void theLongPressMenuDeletesAClone() throws Exception {
        asVip();
        MainActivity main = startWith("com.example.chat", "com.example.games");
        longPressMenu(main).getChildAt(2).performClick(); // delete
        String asked = context.getString(com.galtenor.kxqp.R.string.deleteapp_prompt);
        assertTrue(StartApp.screen(main), StartApp.screen(main).contains(": " + asked + "\n"));
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1)).getChildAt(0).performClick(); // confirm
        for (int i = 0; i < 100 && InitialData.getInstance(context).getAppList(-1, 0).size() > 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, InitialData.getInstance(context).getAppList(-1, 0).size());
        assertEquals("com.example.games", find(main.getWindow().getDecorView()).getList().get(0).getAppPackageName());
    }
}
