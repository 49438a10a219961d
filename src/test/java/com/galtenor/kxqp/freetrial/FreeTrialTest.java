package com.galtenor.kxqp.freetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.galtenor.appmanager.util.AppCheckUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Claim the VIP trial once, use it until the server's end time, then lose it. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {
    private LocalAppServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the device's id, by which the trial server tells users apart
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserClaimsTrialOnceAndLosesItAtTheRecordedEnd() throws Exception {
        FreeTrialManager trials = FreeTrialManager.getInstance(activity);
        assertFalse(PayUtil.checkFreePay(activity, true));
        // the grid's start-rights gate (CustomGridView) refuses a free user
        assertFalse(AppCheckUtil.canStart(activity, "com.example.chat", 1));

        assertEquals(Boolean.TRUE, claim());
        assertTrue(trials.isVipFreeTrialActive());
        assertTrue(PayUtil.checkFreePay(activity, true));
        assertTrue(AppCheckUtil.canStart(activity, "com.example.chat", 1));
        long end = PrefsHelper.getLong(activity, "alipay", "trial_endTime", 0L);
        assertEquals(server.trials.getEndTime(PayUtil.getDeviceUid(activity), "free"), end);
        assertTrue(end > System.currentTimeMillis() / 1000);
        // a trial is not a purchase
        assertFalse(PayUtil.isPaid(activity, true));
        assertFalse(VipManager.isVip(activity));

        // the server's clock passes the recorded end: the expiry check takes the trial away
        server.trials.setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(4)));
        final AtomicReference<Boolean> timedOut = new AtomicReference<>();
        FreeTrialService.getInstance().checkFreeTimeoutWithCallback(activity,
                new FreeTrialCallbacks.FreeTrialTimeoutAdapter() {
                    @Override
                    public void onVIPFreeTimeOut() {
                        timedOut.set(true);
                    }

                    @Override
                    public void onSuccessWithVIPFreeStatus(boolean before, boolean after) {
                        timedOut.compareAndSet(null, after);
                    }
                });
        await(timedOut);
        assertEquals(Boolean.TRUE, timedOut.get());
        assertFalse(trials.isVipFreeTrialActive());
        assertFalse(PayUtil.checkFreePay(activity, true));
        assertFalse(AppCheckUtil.canStart(activity, "com.example.chat", 1));

        // claiming again gives nothing: one trial per user
        assertEquals(Boolean.FALSE, claim());
        assertFalse(trials.isVipFreeTrialActive());
        assertEquals(end, server.trials.getEndTime(PayUtil.getDeviceUid(activity), "free"));
    }

    /** The app's claim path (VIP page / guide): RewardAdUtil.checkFreeOrReward -> tryFreePay. */
    private Boolean claim() throws Exception {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        RewardAdUtil.getInstance(activity).checkFreeOrReward(activity, new RewardAdUtil.RewardListener() {
            @Override
            public void onResult(boolean rewarded) {
                result.set(rewarded);
            }
        });
        await(result);
        return result.get();
    }

    static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
