package com.galtenor.appmanager.util;

import android.app.Activity;

/**
 * Tracks which of the main screens is in front: 1 home (MainActivity), 2 pay page, 3 user
 * centre, 4 web page. A screen reports itself on resume and on pause.
 */
public class ActivityStateHelper {
    /** The screen type resumed last, 0 when none is in front. */
    private static int resumedType;

    public static synchronized void onResume(int type) {
        resumedType = type;
    }

    public static synchronized void onPause(Activity activity, int type) {
        if (resumedType == type) {
            resumedType = 0;
        }
    }
}
