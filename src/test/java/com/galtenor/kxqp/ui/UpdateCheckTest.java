package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.user.UserCenterActivity;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The version check from About, the update dialog, and the download of the apk. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private LocalAppServer server;
    private final byte[] apk = new byte[300 * 1024];

    @Before
    public void setUp() throws Exception {
        StartApp.hostStorage();
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = new LocalAppServer();
        server.start();
        channelMetaData();
        // FileProvider keeps its roots per authority in a static map: an earlier test's data dir.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The channel ids that ApkUpdateChecker reads from the application's meta-data (MainChId,
     * SubChId). The manifest has none yet (reported to the lead), so they are put in here.
     */
    static void channelMetaData() {
        android.os.Bundle meta = new android.os.Bundle();
        meta.putInt("MainChId", 1);
        meta.putInt("SubChId", 0);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int installed() {
        return ApkUpdateChecker.getInstance(RuntimeEnvironment.getApplication()).getVersionCode();
    }

    private AboutActivity checkFromAbout() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra("from", "update")).setup().get();
        for (int i = 0; i < 50 && server.getLastRequest(
                com.galtenor.appmanager.util.CommonData.CHECKVERSIONURL) == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(800);
        ShadowLooper.idleMainLooper();
        return about;
    }

    private static Dialog shownDialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionShowsItsNameAndSizeABrokenDownloadFailsAndARetryDownloadsTheApk() throws Exception {
        server.getUpdate().publish(installed() + 1, "9.9.1", "3", apk);
        server.getUpdate().setBroken(true);
        checkFromAbout();
        Dialog dialog = shownDialogWith(R.id.tv_about_updateVersionCode);
        String shown = ((TextView) dialog.findViewById(R.id.tv_about_updateVersionCode)).getText().toString();
        assertEquals("V9.9.1(0.3MB)", shown);
        File file = new File(DownProgressDialogUtil.getApkDir(RuntimeEnvironment.getApplication()), "app.apk");
        dialog.findViewById(R.id.btn_about_yesUpdate).performClick();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());

        server.getUpdate().setBroken(false);
        checkFromAbout();
        shownDialogWith(R.id.btn_about_yesUpdate).findViewById(R.id.btn_about_yesUpdate).performClick();
        for (int i = 0; i < 50 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anUpdateUnderATenthOfAMegabyteShowsAsATenth() throws Exception {
        server.getUpdate().publish(installed() + 1, "9.9.1", "3", new byte[50 * 1024]);
        checkFromAbout();
        assertEquals("V9.9.1(0.1MB)", ((TextView) shownDialogWith(R.id.tv_about_updateVersionCode)
                .findViewById(R.id.tv_about_updateVersionCode)).getText().toString());
    }

    @Test
    public void theSameVersionReportsNoneNew() throws Exception {
        server.getUpdate().publish(installed(), "1.0", "3", apk);
        checkFromAbout();
        assertEquals(null, shownDialogWith(R.id.tv_about_updateVersionCode));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.now_is_new_version),
                ShadowToast.getTextOfLatestToast());
    }

    private HelloActivity hello;

    /** The start check's offer in HelloActivity, accepted: the download dialog shows and the
     *  download intent goes (as the manifest routes .action.dcomp) to SmtServService. */
    private void acceptTheStartOffer() throws Exception {
        android.os.Bundle offer = new android.os.Bundle();
        offer.putString("serverVersionCode", String.valueOf(installed() + 1));
        offer.putString("showDialog", "3");
        offer.putString("verName", "9.9.1");
        offer.putString("url", com.galtenor.stubserver.UpdateEndpoints.APK_URL);
        offer.putFloat("size", apk.length);
        RuntimeEnvironment.getApplication().getSharedPreferences("hello", 0).edit().putBoolean("nav", true).commit();
        hello = Robolectric.buildActivity(HelloActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).putExtra("fromCkService", offer)).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = shownDialogWith(R.id.tv_subtitle);
        assertEquals("V9.9.1(0.3MB)", ((TextView) dialog.findViewById(R.id.tv_subtitle)).getText().toString());
        dialog.findViewById(R.id.tv_right).performClick();
        runTheDownload(com.galtenor.stubserver.UpdateEndpoints.APK_URL);
    }

    /** The download the app asked its service for (as the manifest routes .action.dcomp), run by the host. */
    private static void runTheDownload(String url) {
        Intent download = null;
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ((RuntimeEnvironment.getApplication().getPackageName() + ".action.dcomp").equals(i.getAction())) {
                download = i;
            }
        }
        assertEquals(url, download.getStringExtra("urlpath"));
        assertTrue(shownDialogWith(R.id.downPrg) != null);
        Robolectric.buildService(com.galtenor.kxqp.SmtServService.class, download).create().startCommand(0, 1);
    }

    @Test
    public void theStartCheckOffersTheUpdateAndABrokenDownloadShowsTheNetworkError() throws Exception {
        server.getUpdate().publish(installed() + 1, "9.9.1", "3", apk);
        server.getUpdate().setBroken(true);
        acceptTheStartOffer();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(null, shownDialogWith(R.id.downPrg));
        String screen = StartApp.screen(hello);
        assertTrue(screen, screen.contains(hello.getString(R.string.network_bad)));
    }

    @Test
    public void acceptingTheStartOfferDownloadsWithProgressToItsEndAndOpensTheInstaller() throws Exception {
        server.getUpdate().publish(installed() + 1, "9.9.1", "3", apk);
        acceptTheStartOffer();
        File file = new File(DownProgressDialogUtil.getApkDir(RuntimeEnvironment.getApplication()), "app.apk");
        for (int i = 0; i < 50 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        java.util.List<Integer> progress = new java.util.ArrayList<>();
        for (Intent i : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ((hello.getPackageName() + ".download.progress").equals(i.getAction())) {
                progress.add(i.getIntExtra("progress", -1));
            }
        }
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(0) < 100);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals(null, shownDialogWith(R.id.downPrg));
        Intent install = org.robolectric.Shadows.shadowOf(hello).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The engine package installed on the device, and enabled by the user earlier (the engine entry's pkg and enabled). */
    private void engineInstalled(int installedCode) {
        android.content.pm.PackageInfo engine = new android.content.pm.PackageInfo();
        engine.packageName = "com.galtenor.kxqp.b64";
        engine.versionCode = installedCode;
        engine.applicationInfo = new android.content.pm.ApplicationInfo();
        engine.applicationInfo.packageName = engine.packageName;
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
        RuntimeEnvironment.getApplication().getSharedPreferences("ext_app_info", 0).edit()
                .putString("pkg", engine.packageName).putInt("enabled", 1).commit();
    }

    /** A VIP taps the user center's engine update row (as the web page's bridge opens the user center). */
    private static UserCenterActivity tapTheEngineUpdateRow() throws Exception {
        com.galtenor.appmanager.util.ConfigManager.getInstance().setVipType(RuntimeEnvironment.getApplication(), 2);
        com.galtenor.kxqp.pay.VipManager.getVipValue(RuntimeEnvironment.getApplication(), true);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        Thread.sleep(310);
        center.findViewById(R.id.rl_update_multi).performClick();
        return center;
    }

    @Test
    public void aNewerEngineOnTheServerIsOfferedWithItsVersionAndSizeAndDownloadedWithProgress() throws Exception {
        engineInstalled(10);
        server.getUpdate().publishEngine(12, "3.2", apk);
        UserCenterActivity center = tapTheEngineUpdateRow();
        Dialog dialog = null;
        for (int i = 0; i < 100 && (dialog = shownDialogWith(R.id.tv_updateVersionCode)) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("V3.2(0.3MB)", ((TextView) dialog.findViewById(R.id.tv_updateVersionCode)).getText().toString());
        assertTrue(UserCenterTest.click(dialog.getWindow().getDecorView(), center.getString(R.string.yes_check)));
        runTheDownload(com.galtenor.stubserver.UpdateEndpoints.ENGINE_APK_URL);
        File file = new File(DownProgressDialogUtil.getApkDir(RuntimeEnvironment.getApplication()), "engine.apk");
        for (int i = 0; i < 50 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(null, shownDialogWith(R.id.downPrg));
        Intent install = org.robolectric.Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void anUpToDateEnginePackageIsReportedAsLatest() throws Exception {
        engineInstalled(12);
        server.getUpdate().publishEngine(12, "3.2", apk);
        UserCenterActivity center = tapTheEngineUpdateRow();
        for (int i = 0; i < 100 && !StartApp.screen(center).contains(center.getString(R.string.now_is_new_version)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, shownDialogWith(R.id.tv_updateVersionCode));
        assertTrue(StartApp.screen(center).contains(center.getString(R.string.now_is_new_version)));
    }

    @Test
    public void aCancelDownloadingIntentStartsNoDownload() throws Exception {
        server.getUpdate().publish(installed() + 1, "9.9.1", "3", apk);
        File dir = new File(DownProgressDialogUtil.getApkDir(RuntimeEnvironment.getApplication()));
        Intent cancel = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".action.dcomp")
                .putExtra("urlpath", com.galtenor.stubserver.UpdateEndpoints.APK_URL)
                .putExtra("filepath", dir.getPath())
                .putExtra("filename", "app.apk")
                .putExtra("canceldownloading", true);
        Robolectric.buildService(com.galtenor.kxqp.SmtServService.class, cancel).create().startCommand(0, 1);
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(dir, "app.apk").exists());
    }
}
