package com.galtenor.kxqp.pay.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.pay.PluginPayStandIn;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.NewPayVipActivityTest;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.stubserver.LocalAppServer;
import com.galtenor.stubserver.PayEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The multi-engine page sells the server's engine plans; an unpaid purchase grants no engine. */
@RunWith(RobolectricTestRunner.class)
public class PayMultiAppsActivityTest {

    @Test
    public void enginePurchaseReachesPluginAndComesBackUnpaid() throws Exception {
        StartApp.hostStorage();
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "52001").commit();
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            PayMultiAppsActivity page = Robolectric.buildActivity(PayMultiAppsActivity.class).setup().get();
            NewPayVipActivityTest.waitFor(() -> page.findViewById(R.id.pay_or_renew) != null);
            // no engine held yet: one "new engine" tab, tab 2, so the flag is plan id + "1" + "001"
            ((TextView) page.findViewById(R.id.pay_or_renew)).performClick();
            NewPayVipActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay).performClick();
            NewPayVipActivityTest.waitFor(() -> server.pay.getOrders().size() == 1);
            PayEndpoints.Order order = server.pay.getOrders().get(0);
            assertEquals("v91001", order.flag);
            assertFalse(order.paid);
            assertFalse(VipManager.isType6(page, false));
        } finally {
            server.stop();
        }
    }

    /** Runs the download the screen asked for (.action.dcomp) in the service that hosts it. */
    private static void runDownload(Activity screen) throws Exception {
        Intent[] download = new Intent[1];
        NewPayVipActivityTest.waitFor(() -> {
            Intent i = Shadows.shadowOf(screen).getNextStartedService();
            download[0] = i != null && String.valueOf(i.getAction()).endsWith(".action.dcomp") ? i : download[0];
            return download[0] != null;
        });
        Robolectric.buildService(SmtServService.class, download[0]).create().startCommand(0, 1);
    }

    @Test
    public void paidEnginePurchaseDownloadsTheEngineWithProgress() throws Exception {
        StartApp.hostStorage();
        // the same uid as above: AppHelper keeps the first test's Application and hands it to VersionManager
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "52001").commit();
        byte[] apk = new byte[200 * 1024];
        LocalAppServer server = new LocalAppServer();
        server.pay.addEngineApk("com.galtenor.engine.e1", apk);
        server.start();
        PluginPayStandIn.setAnswerPaid(true);
        try {
            PayMultiAppsActivity page = Robolectric.buildActivity(PayMultiAppsActivity.class).setup().get();
            NewPayVipActivityTest.waitFor(() -> page.findViewById(R.id.pay_or_renew) != null);
            ((TextView) page.findViewById(R.id.pay_or_renew)).performClick();
            NewPayVipActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay).performClick();
            // paid: the page reloads the engines and downloads the new one through the download service
            runDownload(page);
            File file = new File(DownProgressDialogUtil.getApkDir(page), "com.galtenor.engine.e1.apk");
            NewPayVipActivityTest.waitFor(() -> file.length() == apk.length
                    && ShadowDialog.getLatestDialog().findViewById(R.id.downPrg) != null
                    && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("200KB/0.2MB", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.down_text))
                    .getText().toString());
        } finally {
            PluginPayStandIn.setAnswerPaid(false);
            server.stop();
        }
    }

    @Test
    public void aVipsEngineDownloadFromTheHomeScreenShowsProgressNotANetworkError() throws Exception {
        StartApp.hostStorage();
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "52001").commit();
        byte[] apk = new byte[100 * 1024];
        LocalAppServer server = new LocalAppServer();
        String url = server.pay.addEngineApk("com.galtenor.engine.e2", apk);
        server.start();
        PluginPayStandIn.setAnswerPaid(true);
        try {
            NewPayVipActivity vip = NewPayVipActivityTest.buyFirstPlan();
            NewPayVipActivityTest.waitFor(() -> VipManager.isVip(vip));
            // the engine as the pay server lists it, where MultiPayUtil.findDownloadMultiInfo reads it
            RuntimeEnvironment.getApplication().getSharedPreferences("ext_pay_app_info", 0).edit()
                    .putString("com.galtenor.engine.e2_multi_json", new JSONObject().put("pos_id", 1).put("url", url)
                            .put("mpkg", "com.galtenor.engine.e2").put("fsize", "" + apk.length).toString()).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            NewPayVipActivityTest.waitFor(() -> main.mainFragment != null && main.mainFragment.isAdded());
            main.mainFragment.downloadMultiEngine("com.galtenor.engine.e2", "com.galtenor.engine.e2", null);
            runDownload(main);
            File file = new File(DownProgressDialogUtil.getApkDir(main), "com.galtenor.engine.e2.apk");
            NewPayVipActivityTest.waitFor(() -> file.length() == apk.length);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
            String screen = StartApp.screen(main);
            assertFalse(screen, screen.contains(main.getString(R.string.network_bad)));
            Dialog progress = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d.findViewById(R.id.down_text) != null).reduce((a, b) -> b).get();
            assertEquals("100KB/0.1MB", ((TextView) progress.findViewById(R.id.down_text)).getText().toString());
            assertFalse(progress.isShowing());
        } finally {
            PluginPayStandIn.setAnswerPaid(false);
            server.stop();
        }
    }
}
