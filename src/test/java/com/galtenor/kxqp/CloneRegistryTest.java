package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CloneRegistryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void installOnDevice(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void anAddedCloneIsReadBackFromTheSpaceListOnce() {
        installOnDevice("com.example.chat");
        VersionManager vm = VersionManager.getInstance();
        vm.prepare(context);
        vm.addAppForUid("com.example.chat", 2, false);
        vm.addAppForUid("com.example.chat", 2, false);

        List<GaltenorAppInfo> space2 = InitialData.getInstance(context).getAppList(-1, 2);
        assertEquals(1, space2.size());
        assertEquals("com.example.chat", space2.get(0).getAppPackageName());
        assertEquals(0, InitialData.getInstance(context).getAppList(-1, 3).size());
    }

    @Test
    public void aPackageNotOnTheDeviceIsNotAdded() {
        assertNull(VersionManager.getInstance().addAppForUid("com.example.absent", 0, false));
    }
}
