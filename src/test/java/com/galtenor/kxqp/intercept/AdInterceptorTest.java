package com.galtenor.kxqp.intercept;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.swipe.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad gate keeps a new install free of ads for its first days, then lets them through for good. */
@RunWith(RobolectricTestRunner.class)
public class AdInterceptorTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void newInstallSeesNoAdsUntilItsAdFreeDaysPass() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences firstStart = context.getSharedPreferences("extractInfo", 0);
        // a fresh install: no A/B style drawn yet (the style is cached in a static)
        GlobalConfig.defDisplayStyle = -1;
        AdInterceptor gate = new AdInterceptor(context);

        firstStart.edit().putLong("firstStartTime", System.currentTimeMillis() - DAY / 2).commit();
        assertTrue(gate.intercept(null));

        firstStart.edit().putLong("firstStartTime", System.currentTimeMillis() - 3 * DAY).commit();
        assertFalse(gate.intercept(null));

        // once passed, the window is closed for good
        firstStart.edit().putLong("firstStartTime", System.currentTimeMillis()).commit();
        assertFalse(gate.intercept(null));
    }
}
