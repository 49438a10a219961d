package com.android.spush.handler2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.stubserver.LocalAppServer;
import com.galtenor.stubserver.UpdateEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/** A stored update message reaches UpdateHandler through the push service's
 *  handler chain, which downloads the apk on Wi-Fi and offers it. */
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
    public void aStoredNewerVersionIsDownloadedOnWifiAndOfferedForInstall() throws Exception {
        byte[] apk = "pushed apk bytes".getBytes("UTF-8");
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        int newer = ApkInfoUser.getApkVersionCode(app) + 1;
        server.getUpdate().publish(newer, "9.9.2", null, apk);
        PushDbHelper.getInstance(app).saveItem(new PushItem(7, new JSONArray().put(new JSONObject()
                .put("verCode", String.valueOf(newer)).put("md5", md5).put("url", UpdateEndpoints.APK_URL).put("icon", 71)
                .put("msg", new JSONObject().put("title", "新版本").put("content", "修复了问题"))), PushItem.typeUpdate));

        Notification shown = PushNotificationTest.notificationsAfterResetAlarm(1).get("新版本");
        assertEquals("修复了问题", Shadows.shadowOf(shown).getContentText().toString());
        File dir = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                ? new File(android.os.Environment.getExternalStorageDirectory(), "Download") : app.getFilesDir();
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, md5 + ".apk").toPath()));
    }
}
