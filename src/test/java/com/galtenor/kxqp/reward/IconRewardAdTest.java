package com.galtenor.kxqp.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.avds.AvdsFactory;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The reward pop-up of the home grid's type-17 tile. */
@RunWith(RobolectricTestRunner.class)
public class IconRewardAdTest {
    private LocalAppServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrefsHelper.putString(activity, "global_config_from_server", "config_value_all",
                "{\"code\":0,\"data\":{\"iconNoAdReward\":1,\"iconVipReward\":1}}");
        AvdsFactory.setFill(true);
        VipManager.resetCache();
    }

    @After
    public void tearDown() {
        server.stop();
        AvdsFactory.setFill(false);
    }

    @Test
    public void watchedVideoGrantsNoAdTrialThenOffersTheVipTrial() throws Exception {
        // the tile's tap (AppShortcutGridAdapter, type "17")
        IconRewardAdImpl.getInstance().checkShowRewardDialogForContext(activity);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(id("rl_btn")).performClick();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        Dialog video = ShadowDialog.getLatestDialog();
        assertNotSame(popup, video);
        // the stand-in video's close button, shown beside its countdown
        ArrayList<View> close = new ArrayList<>();
        video.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        String user = PayUtil.getDeviceUid(activity);
        // the grant's answer comes back: the pop-up's third dialog, the VIP-trial offer
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == video; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(server.trials.getEndTime(user, "ad") > 0);
        assertEquals(0, server.trials.getEndTime(user, "free"));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(activity.getString(id("title_reward_to_upgrade_vip1", "string")),
                ((TextView) offer.findViewById(id("tv_title"))).getText().toString());
    }

    @Test
    public void vipGetsNoPopup() {
        ConfigManager.getInstance().setVipType(activity, 2);
        VipManager.resetCache();
        IconRewardAdImpl.getInstance().checkShowRewardDialogForContext(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private int id(String name) {
        return id(name, "id");
    }

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
