package com.galtenor.kxqp.ui.banner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timing rule deciding whether a clone's launch shows the splash ad first. */
@RunWith(RobolectricTestRunner.class)
public class SplashTimingTest {

    @Test
    public void splashShowsOnlyAfterItsIntervalAndTheMainSplashGap() {
        Context context = RuntimeEnvironment.getApplication();
        String pref = "splash_clone_";
        long now = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        SharedPreferences times = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        sp.edit().putInt(pref + "time", 30).putInt(pref + "minInterTime", 10).commit();

        // never shown before: no splash
        assertFalse(SplashAdManager.isSplashTime(3, pref, context, false));

        // shown 10 minutes ago, interval 30 minutes: skipped
        times.edit().putLong("shortcut_lasttime", now - 10 * 60_000L).commit();
        assertFalse(SplashAdManager.isSplashTime(3, pref, context, false));

        // shown 40 minutes ago: shown again
        times.edit().putLong("shortcut_lasttime", now - 40 * 60_000L).commit();
        assertTrue(SplashAdManager.isSplashTime(3, pref, context, false));

        // but the app's own splash 5 minutes ago (gap 10 minutes) holds it back
        times.edit().putLong("main_splash_lasttime", now - 5 * 60_000L).commit();
        assertFalse(SplashAdManager.isSplashTime(3, pref, context, false));
    }

    @Test
    public void theKilledTipNamesTheAppBeingRelaunched() {
        Context context = RuntimeEnvironment.getApplication();
        SplashAdManager manager = new SplashAdManager(context, 2);
        manager.viewHolder.killedTipView = new TextView(context);
        manager.viewHolder.bindAppInfo(new GaltenorAppInfo(context, "com.example.game", "Game",
                null, null, null, null, null, null, 0L));

        manager.showKilledTip(false);

        assertTrue(manager.viewHolder.killedTipView.getText().toString().startsWith("Game "));
    }
}
