package com.galtenor.kxqp.config;

import android.content.Context;

import com.galtenor.appmanager.util.ConfigManager;

/**
 * Checks on the signed-in account that decide which features a user gets.
 */
public class AccountChecker {

    /** A user is signed in. */
    public static boolean isValid(Context context) {
        return context != null && ConfigManager.getInstance().isLogin(context);
    }

    /** No account is signed in, so account-based extras (recommendations) are left out. */
    public static boolean isLimited(Context context) {
        return !isValid(context);
    }

    /** With no signed-in account there is nothing to keep the user for: leave without asking. */
    public static boolean shouldFinishDirectly(Context context) {
        return !isValid(context);
    }
}
