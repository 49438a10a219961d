package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Start / used state of the swipe feature, kept in the "swipe_state" preferences.
 * Start state 0 means not started; used state -1 means not used yet.
 */
public class SwipeState {

    private static final String PREFS_NAME = "swipe_state";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getStartState(Context context) {
        return prefs(context).getInt("start_state", 0);
    }

    public static int getUsedState(Context context) {
        return prefs(context).getInt("used_state", -1);
    }
}
