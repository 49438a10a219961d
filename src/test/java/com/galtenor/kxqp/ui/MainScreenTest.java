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
        // The registry singleton outlives a test's Application under Robolectric: start each test on its own.
        java.lang.reflect.Field f = InitialData.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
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
        VersionManager.getInstance().prepare(context);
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

    @Test
    public void aDragOrderIsKeptAcrossARestart() {
        MainActivity main = startWith("com.example.a", "com.example.b");
        find(main.getWindow().getDecorView()).getCurstomAdapter().moveItem(0, 1);
        assertEquals("com.example.b", InitialData.getInstance(context).getAppList(-1, 0).get(0).getAppPackageName());
        MainActivity again = start();
        CustomGridView grid = find(again.getWindow().getDecorView());
        assertEquals("com.example.b", grid.getList().get(0).getAppPackageName());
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
}
