package com.galtenor.appmanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The self-start permission notice after a clone starts (MainFragment.dealAppSelfStart). */
@RunWith(RobolectricTestRunner.class)
public class NoticeUtilTest {

    @Test
    public void theNoticeStaysAwayOnceTheUserTickedNeverRemind() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeUtil.showPermissionDialog(host, 0, "com.tencent.mm");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        first(notice.getWindow().getDecorView(), CheckBox.class).performClick();
        first(notice.getWindow().getDecorView(), Button.class).performClick();
        assertFalse(notice.isShowing());

        NoticeUtil.showPermissionDialog(host, 0, "com.tencent.mm");
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    /** The first view of that type; a CheckBox is a Button too, so it is passed over for Button. */
    private static View first(View v, Class<?> type) {
        if (type.isInstance(v) && (type == CheckBox.class || !(v instanceof CheckBox))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
