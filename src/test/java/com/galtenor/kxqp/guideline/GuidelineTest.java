package com.galtenor.kxqp.guideline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.guideline.device.DeviceProfile;
import com.galtenor.kxqp.ui.HowHandleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The phone-settings guides follow the device's maker; the resident judge's first start. */
@RunWith(RobolectricTestRunner.class)
public class GuidelineTest {

    private static final ComponentName OPPO = new ComponentName("com.coloros.safecenter",
            "com.coloros.safecenter.permission.startup.StartupAppListActivity");
    private static final ComponentName MIUI = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");

    private final Context context = RuntimeEnvironment.getApplication();

    /** A freshly installed app on a phone of this maker, an unlisted model, with that settings screen. */
    private FragmentActivity phone(String maker, String model, ComponentName settings) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        ReflectionHelpers.setStaticField(DeviceProfile.class, "modelInfoLoaded", false);
        context.getSharedPreferences("phone_info", 0).edit().clear().commit();
        Shadows.shadowOf(context.getPackageManager()).addActivityIfNotPresent(settings);
        return Robolectric.buildActivity(HowHandleActivity.class).setup().get();
    }

    /** The guide's steps as the app's resource download leaves them: one GIF in the folder's gif/. */
    private void steps(String folder) throws Exception {
        File gif = new File(Guideline.getGameResPath(context) + folder + "/gif/0.gif");
        gif.getParentFile().mkdirs();
        Files.write(gif.toPath(), "GIF89a".getBytes());
    }

    /** MainActivity's resident prompt: the guide that shows, and where its steps' "yes" leads. */
    private ComponentName launchGuide(FragmentActivity host, String model) {
        ResidentJudge.recordOnceKilled(host);
        ShadowLooper.idleMainLooper();
        DialogFragment guide = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(model);
        String hint = ((TextView) guide.getView().findViewById(R.id.tx_message)).getText().toString();
        assertTrue(hint, hint.endsWith(context.getString(R.string.guide_hint_launch)));
        guide.getView().findViewById(R.id.bt_go).performClick();
        guide.getView().findViewById(R.id.bt_yes).performClick();
        return Shadows.shadowOf(host).getNextStartedActivity().getComponent();
    }

    @Test
    public void theLaunchGuideShowsTheStepsForTheDevicesMakerAndASecondMakerGetsItsOwn() throws Exception {
        steps("oppo_r9_launch");
        steps("redmi_note_3_launch");
        assertEquals(OPPO, launchGuide(phone("OPPO", "PBAM00", OPPO), "oppo r9"));
        assertTrue(ResidentJudge.isResident(context));
        assertEquals(MIUI, launchGuide(phone("Xiaomi", "M2012K11AC", MIUI), "redmi note 3"));
    }

    @Test
    public void theJudgeSaysFirstStartOnARestrictedPhonesFirstRunAndNotOnceItsNotificationGuideShowed()
            throws Exception {
        FragmentActivity host = phone("OPPO", "PBAM00", OPPO);
        ResidentJudge.markFirstInstall(host); // MainActivity's first start, with the server's trial switch on
        assertTrue(ResidentJudge.isFirstStart(host, false));
        assertTrue(ResidentJudge.isFirstStart(host, false));

        steps("oppo_r9_notification");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25); // that guide is for phones before O
        try {
            assertTrue(Guideline.showNotificationGuideline(host, false));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(ResidentJudge.isFirstStart(host, false));
    }
}
