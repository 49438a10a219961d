package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.platforms.AddPrivGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The private space (PrivActivity), reached from the home as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceTest {

    private final MainScreenTest home = new MainScreenTest();

    @Before
    public void storage() throws Exception {
        home.storage();
    }

    /** A VIP at home taps the privacy tile, sets the lock password on the lock screen and is let in. */
    private PrivActivity open() {
        home.asVip();
        MainActivity main = home.start();
        home.tap(main, home.string("priv_sz"));
        Intent show = Shadows.shadowOf(main).getNextStartedActivity();
        while (show != null && !"show_lock_app".equals(show.getAction())) {
            show = Shadows.shadowOf(main).getNextStartedActivity();
        }
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, show).setup().get();
        ((TextView) lock.findViewById(R.id.lock_password)).setText("2580");
        lock.findViewById(R.id.lock_confirm).performClick();
        PrivActivity priv = Robolectric.buildActivity(PrivActivity.class, Shadows.shadowOf(lock).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the next tap, a second later
        return priv;
    }

    @Test
    public void thePrivateSpacesAddTileOpensThePrivateAddPage() {
        PrivActivity priv = open();
        MainScreenTest.tile(priv, home.string("gamebox_add_text")).performClick();
        assertEquals(AddPrivGameActivity.class.getName(), Shadows.shadowOf(priv).getNextStartedActivity().getComponent().getClassName());
    }
}
