package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CloneLaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An app installed on the device, with its apk file, its label and a launcher activity. */
    public static String installOnDevice(Application app, String pkg, String label) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        return apk.getPath();
    }

    /** Taps "delete" in the uninstaller's dialog for the clone and waits for the deletion; returns its last state. */
    private static int confirmDelete(AppUninstaller uninstaller, GaltenorAppInfo clone, android.app.Activity home)
            throws InterruptedException {
        final int[] state = {-1};
        uninstaller.deleteAppWithContext(clone, home, s -> state[0] = s);
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup)
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(android.R.id.content)).getChildAt(0);
        android.view.ViewGroup row = (android.view.ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        row.getChildAt(0).performClick(); // the "delete" button
        for (int i = 0; i < 300 && state[0] != 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return state[0];
    }

    @Test
    public void deletingACloneRemovesItFromTheSpaceAndTheEngineForGood() throws Exception {
        installOnDevice(app, "com.example.chat", null);
        installOnDevice(app, "com.example.games", null);
        VersionManager.getInstance().addAppForUid("com.example.chat", 1, false);
        VersionManager.getInstance().addAppForUid("com.example.games", 1, false);
        com.galtenor.kxqp.vm.AppInfoCache.getInstance().installPackage(1, "com.example.chat", 0);
        GaltenorAppInfo chat = null;
        for (GaltenorAppInfo info : InitialData.getInstance(app).getAppList(-1, 1)) {
            if (info.getAppPackageName().equals("com.example.chat")) {
                chat = info;
            }
        }
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertEquals(2, confirmDelete(new AppUninstaller(), chat, home));

        List<GaltenorAppInfo> left = InitialData.getInstance(app).getAppList(-1, 1);
        assertEquals(1, left.size());
        assertEquals("com.example.games", left.get(0).getAppPackageName());
        assertEquals(null, com.galtenor.kxqp.vm.AppInfoCache.getInstance().getPackageInfo(1, "com.example.chat", 0));
        assertEquals(1, InitialData.getInstance(app).getAppList(-1, 1).size());
    }

    @Test
    public void onLowMemoryAStartStopsTheAppStartedBeforeInAnotherSpace() throws Exception {
        String notes = installOnDevice(app, "com.example.notes", null);
        String chat = installOnDevice(app, "com.example.chat", null);
        String games = installOnDevice(app, "com.example.games", null);
        com.galtenor.kxqp.vm.AppInfoCache engine = com.galtenor.kxqp.vm.AppInfoCache.getInstance();
        engine.installPackage(11, "com.example.chat", 0);
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.totalMem = 4L << 30;
        low.availMem = 100L << 20;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        app.getSharedPreferences("space_data", 0).edit().putInt("user_max_space_num", 11).commit();

        PlatSdk sdk = PlatSdk.getInstance();
        sdk.preStartApp(app, notes, "com.example.notes", 0);
        engine.startActivity(11, new Intent().setPackage("com.example.chat"));
        sdk.preStartApp(app, chat, "com.example.chat", 11);
        sdk.preStartApp(app, games, "com.example.games", 0);

        assertFalse(sdk.isAppRunning(app, "com.example.chat", 11));
    }

    @Test
    public void stoppingTheAppsOfACompanionSpaceAsksForThatSpace() {
        VersionManager.getInstance().addSpecialMultiApp(app, "com.example.chat", 2, "com.example.ext");
        PlatSdk.getInstance().stopAppList(app, "com.example.chat", 2, "com.example.ext");
        Intent stop = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.example.ext.action.ext", stop.getAction());
        assertEquals(2, stop.getIntExtra("uid", -1));
    }

    @Test
    public void theInstallDialogClosesWhenTheInstallEndIsReportedOnTheAppContext() throws Exception {
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.app.Dialog dialog = com.galtenor.appmanager.util.AppInstallUtil.showInstallDialog(home, 0, "com.example.notes");
        assertEquals(true, dialog.isShowing());
        // PlatSdk reports the finished install on the context it was handed, here the application's
        com.galtenor.appmanager.util.AppInstallUtil.showInstallDialog(app, 100, "com.example.notes");
        ShadowLooper.idleMainLooper();
        assertEquals(false, dialog.isShowing());
    }

    @Test
    public void anInstallAskedAgainAfterThePermissionRequestRunsTheSameRequest() throws Exception {
        installOnDevice(app, "com.example.notes", "Notes");
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final List<String> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.galtenor.appmanager.util.AppInstallUtil.handleAppInstall(home, "com.example.notes", 0,
                new com.galtenor.appmanager.util.AppInstallUtil.ResultWithDataCallback() {
                    @Override
                    public void onResult(int result) {
                    }

                    @Override
                    public void onResultWithData(int result, String pkg) {
                        results.add(result + " " + pkg);
                    }
                }, () -> results.add("done"));
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        com.galtenor.appmanager.util.AppInstallUtil.checkHandleSelfAfterRequestPermission(home);
        for (int i = 0; i < 100 && results.size() < 4; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("[100 null, done, 100 null, done]", results.toString());
    }

    @Test
    public void deletingACloneTakesItsTileOffTheGridOnTheUiThread() throws Exception {
        installOnDevice(app, "com.example.chat", null);
        VersionManager.getInstance().addAppForUid("com.example.chat", 1, false);
        GaltenorAppInfo chat = InitialData.getInstance(app).getAppList(-1, 1).get(0);
        final Thread[] removedOn = {null};
        final List<GaltenorAppInfo> tiles = new java.util.ArrayList<GaltenorAppInfo>() {
            @Override
            public boolean remove(Object o) {
                removedOn[0] = Thread.currentThread();
                return super.remove(o);
            }
        };
        tiles.add(chat);
        // the home grid's adapter over its tiles
        com.galtenor.kxqp.platforms.ShortcutBaseAdapter grid = new com.galtenor.kxqp.platforms.ShortcutBaseAdapter() {
            @Override
            public int getCount() {
                return tiles.size();
            }

            @Override
            public Object getItem(int position) {
                return tiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                return new android.view.View(app);
            }

            @Override
            public void uninstallApp(GaltenorAppInfo appInfo) {
            }
        };
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AppUninstaller uninstaller = new AppUninstaller();
        uninstaller.initWithLists(home, grid, tiles, null);
        assertEquals(2, confirmDelete(uninstaller, chat, home));

        assertEquals(0, tiles.size());
        // the grid's list changes on the thread that draws it
        assertEquals(android.os.Looper.getMainLooper().getThread(), removedOn[0]);
    }
}
