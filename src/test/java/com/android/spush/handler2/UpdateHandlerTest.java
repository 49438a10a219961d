package com.android.spush.handler2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.spush.model.Message;
import com.android.spush.model.UpdateInfo;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.stubserver.LocalAppServer;
import com.galtenor.stubserver.UpdateEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Issue 15 job 4: an update pushed as a message downloads the apk on Wi-Fi and offers it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHandlerTest {

    private LocalAppServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new LocalAppServer();
        server.start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPushedNewerVersionIsDownloadedOnWifiAndOfferedForInstall() throws Exception {
        byte[] apk = "pushed apk bytes".getBytes("UTF-8");
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        int newer = ApkInfoUser.getApkVersionCode(app) + 1;
        server.getUpdate().publish(newer, "9.9.2", null, apk);
        UpdateInfo bean = new UpdateInfo("update", 7, 0);
        bean.getItems().add(new UpdateInfo.Item(String.valueOf(newer), md5, UpdateEndpoints.APK_URL,
                new Message("新版本", "修复了问题", ""), 71, null));

        new UpdateHandler(app, new Handler(Looper.getMainLooper())).handleUpdate(bean);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && Shadows.shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新版本", Shadows.shadowOf(shown).getContentTitle().toString());
        File dir = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                ? new File(android.os.Environment.getExternalStorageDirectory(), "Download") : app.getFilesDir();
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, md5 + ".apk").toPath()));
    }
}
