package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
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
        final int[] state = {-1};
        new AppUninstaller().deleteAppWithContext(chat, home, s -> state[0] = s);
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup)
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(android.R.id.content)).getChildAt(0);
        android.view.ViewGroup row = (android.view.ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        row.getChildAt(0).performClick(); // the "delete" button
        for (int i = 0; i < 300 && state[0] != 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(2, state[0]);

        List<GaltenorAppInfo> left = InitialData.getInstance(app).getAppList(-1, 1);
        assertEquals(1, left.size());
        assertEquals("com.example.games", left.get(0).getAppPackageName());
        assertEquals(null, com.galtenor.kxqp.vm.AppInfoCache.getInstance().getPackageInfo(1, "com.example.chat", 0));
        assertEquals(1, InitialData.getInstance(app).getAppList(-1, 1).size());
    }
}
