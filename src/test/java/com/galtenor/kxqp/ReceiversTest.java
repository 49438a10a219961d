package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.yingyongbao.model.RankingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFailedShareReachesTheDeclaredShareReceiverWhichSaysSo() {
        app.sendBroadcast(new Intent(app.getPackageName() + ".share").setPackage(app.getPackageName())
                .putExtra("gpath", "/sdcard/a.apk").putExtra("error", true));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.upload_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMainScreenRegistersReportReceiverWhichReportsTheInstallOfTheGridsDownload() throws Exception {
        StartApp.hostStorage();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(ReportReceiver.getInstance().registered);

        RankingItem item = new RankingItem();
        item.packageName = "com.a.b";
        RequestManager.setCurrentApp(item);   // as the grid's download tile does
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a.b")));
        for (long end = System.currentTimeMillis() + 5000;
             RequestManager.getCurrentApp() != null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNull(RequestManager.getCurrentApp());   // reported (step 4) and cleared
    }
}
