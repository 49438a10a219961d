package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.pay.ali.NewPayVipActivityTest;
import com.galtenor.kxqp.swipe.NavActivity2;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storage() {
        StartApp.hostStorage();
    }

    private static Activity launch() {
        Activity activity = Robolectric.buildActivity(StartApp.launcherActivity(), StartApp.launcherIntent()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The host's part: runs the services the app asked to start, as Android would. */
    private static void runStartedServices() {
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && SmtServService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(SmtServService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** Launcher, agree, guide: the home screen the start reaches, after a few seconds of its work. */
    public static MainActivity startToHome() {
        Activity hello = launch();
        tap(R.id.bt_privacy_agree);
        Intent guide = Shadows.shadowOf(hello).getNextStartedActivity();
        runStartedServices();
        Activity nav = Robolectric.buildActivity(NavActivity2.class, guide).setup().get();
        nav.findViewById(R.id.bt_explore).performClick();
        ShadowLooper.idleMainLooper();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(nav).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            try { Thread.sleep(200); } catch (InterruptedException e) { }
        }
        return home;
    }

    @Test
    public void theStartReachesTheHomeScreenAndStaysUp() {
        MainActivity home = startToHome();
        assertFalse(home.isFinishing());
        assertTrue(context.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("new_usr", false));
        assertTrue(context.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("nav", false));
        boolean initDone = false;
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            initDone |= (context.getPackageName() + ".action.init.done").equals(sent.getAction());
        }
        assertTrue(initDone);
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(String.valueOf(i.getAction()).endsWith(".action.appcrash"));
        }
    }

    @Test
    public void aPurchaseCarriesTheUidTheServerGaveThisDevice() throws Exception {
        // the host device's Android id, by which the server knows the device
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3a9c1e7d2b4086");
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            startToHome();
            android.content.SharedPreferences device = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            NewPayVipActivityTest.waitFor(() -> device.getString("uid", null) != null);
            NewPayVipActivityTest.buyFirstPlan();
            NewPayVipActivityTest.waitFor(() -> server.pay.getOrders().size() == 1);
            assertEquals("uid:" + device.getString("uid", null), server.pay.getOrders().get(0).user);
        } finally {
            server.stop();
        }
    }

    private static void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewUserWhoDisagreesLeaves() {
        Activity hello = launch();
        tap(R.id.bt_privacy_disagree);
        assertTrue(hello.isFinishing());
    }

}
