package com.galtenor.appmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** A reward video watched to its end grants no-ad time; a skipped one or no fill grants nothing. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdUtilTest {
    private LocalAppServer server;
    private Activity activity;
    private String user;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5ee1a7d0c0ffee01");
        user = PayUtil.getDeviceUid(activity);
        // installed three days ago: past the new user's ad-free days, so the ad gate lets videos through
        activity.getSharedPreferences("extractInfo", 0).edit()
                .putLong("firstStartTime", System.currentTimeMillis() - Duration.ofDays(3).toMillis()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        AvdsFactory.setFill(false);
    }

    @Test
    public void watchedVideoGrantsNoAdTrialSkippedGrantsNothing() throws Exception {
        AvdsFactory.setFill(true);
        // skipped: closed before the end
        AtomicReference<Boolean> skipped = watch(2);
        assertEquals(null, skipped.get());
        assertEquals(0, server.trials.getEndTime(user, "ad"));
        assertFalse(FreeTrialManager.getInstance(activity).isNoAdFreeTrialStatusOk(
                FreeTrialManager.getInstance(activity).getNoAdFreeTrialStatus()));

        // watched to the end, then closed: the no-ad trial the server records
        AtomicReference<Boolean> watched = watch(7);
        assertEquals(Boolean.TRUE, watched.get());
        assertTrue(server.trials.getEndTime(user, "ad") > 0);
        assertEquals(1, FreeTrialManager.getInstance(activity).getNoAdFreeTrialStatus());
        assertFalse(PayUtil.isPaid(activity, true));
    }

    @Test
    public void noFillGrantsNothing() throws Exception {
        final AtomicReference<Boolean> failed = new AtomicReference<>();
        RewardAdUtil.getInstance(activity).checkAndReward(activity, 4, new RewardAdUtil.RewardListener() {
            @Override
            public void onFailure() {
                failed.set(true);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, failed.get());
        assertEquals(0, server.trials.getEndTime(user, "ad"));
    }

    /** Starts the no-ad reward (position 4), lets the video play for seconds, taps close. */
    private AtomicReference<Boolean> watch(int seconds) throws Exception {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        RewardAdUtil.getInstance(activity).checkAndReward(activity, 4, new RewardAdUtil.RewardListener() {
            @Override
            public void onVipResult(boolean granted) {
                result.set(granted);
            }
        });
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        closeButton((ViewGroup) video.getWindow().getDecorView()).performClick();
        for (int i = 0; i < 40 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return result;
    }

    private static View closeButton(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button) {
                return v;
            }
            if (v instanceof ViewGroup) {
                View found = closeButton((ViewGroup) v);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
