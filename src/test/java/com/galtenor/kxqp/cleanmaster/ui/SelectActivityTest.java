package com.galtenor.kxqp.cleanmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.GridView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** CleanConfig's last accepted tap is static: a tap of an earlier test in this JVM must not count. */
    @org.junit.Before
    public void forgetEarlierTaps() throws Exception {
        java.lang.reflect.Field last = CleanConfig.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void theCheckedCopyIsStoredWithItsScanFolderAndTheCleanScreenOpens() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.versionName = "8.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.sourceDir = "/data/app/com.tencent.mm/base.apk";
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        VersionManager.getInstance().addAppForUid("com.tencent.mm", 0, false);
        VersionManager.getInstance().addAppForUid("com.tencent.mm", 1, false);
        PlatSdk.setMaxUid(context, 1);   // as the add path calibrates the highest space

        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        long end = System.currentTimeMillis() + 10000;
        while ((grid.getAdapter() == null || grid.getAdapter().getCount() < 2) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, grid.getAdapter().getCount());
        Button sure = activity.findViewById(R.id.btn_sure);
        assertFalse(sure.isEnabled());

        grid.getAdapter().getView(1, null, grid).performClick();
        assertTrue(sure.isEnabled());
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));   // CleanConfig.isFastClick drops quick taps
        sure.performClick();

        assertEquals(1, CleanConfig.getInstance().getSelectedApps().size());
        assertEquals(1, CleanConfig.getInstance().getSelectedApps().get(0).getUid());
        assertEquals(1, CleanConfig.getInstance().getScanRules().size());
        assertTrue(CleanConfig.getInstance().getScanRules().get(0).endsWith("/" + context.getPackageName() + "/1"));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalCleanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
