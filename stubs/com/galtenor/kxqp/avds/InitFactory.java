// Stand-in for the ad SDK's (avds) entry point: pref-key naming for the ad switch settings and
// the factory of one ad network by its platform type.
package com.galtenor.kxqp.avds;

import android.content.Context;

public class InitFactory {
    /** Key of the number of app (icon) ad slots in the "adSwitcher" prefs. */
    public static final String KEY_SP_APP_TOTAL = "app_total";
    /** Pref key of the third splash place, the same as getPref("sl", 3). */
    public static final String KEY_SPLASH_APP_NAME_3 = "sl_3";

    /** Number of banner slots, set by the caller from its settings. */
    public static int b_total;
    /** Failed requests in a row after which a splash place pauses. */
    public static int failedMaxCount = 3;

    /** Pref key of one ad place: kind ("sl" splash, "bl" banner, "cl" carousel) and index. */
    public static String getPref(String kind, int index) {
        return kind + "_" + index;
    }

    /** The factory of one ad network; a negative type means no network and gives null. */
    public static AvdsFactory getFactoryByType(Context context, int type) {
        if (type < 0) {
            return null;
        }
        return new AvdsFactory(context, type);
    }
}
