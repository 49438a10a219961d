package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.swipe.NavActivity2;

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

    private Activity launch() {
        Activity activity = Robolectric.buildActivity(HelloActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void agreeingOnAFirstRunLeadsToTheGuide() {
        Activity hello = launch();
        tap(R.id.bt_privacy_agree);
        Intent next = Shadows.shadowOf(hello).getNextStartedActivity();
        assertEquals(NavActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(context.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("new_usr", false));
    }

    @Test
    public void agreeingStartsTheAppsServiceWhichInitsThePlatform() {
        Activity hello = launch();
        tap(R.id.bt_privacy_agree);
        Intent init = null;
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("com.galtenor.kxqp.action.init".equals(i.getAction())) {
                init = i;
            }
        }
        assertEquals(SmtServService.class.getName(), init.getComponent().getClassName());
        Robolectric.buildService(SmtServService.class, init).create().startCommand(0, 1);
        boolean done = false;
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            done |= (context.getPackageName() + ".action.init.done").equals(sent.getAction());
        }
        assertTrue(done);
    }

    @Test
    public void aNewUserWhoDisagreesLeaves() {
        Activity hello = launch();
        tap(R.id.bt_privacy_disagree);
        assertTrue(hello.isFinishing());
    }

    @Test
    public void theGuideEndsAtTheMainScreen() {
        Activity nav = Robolectric.buildActivity(NavActivity2.class).setup().get();
        nav.findViewById(R.id.bt_explore).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(nav).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(context.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("nav", false));
    }
}
