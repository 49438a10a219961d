package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;

/**
 * The new-user gift: shown once from the gift icon; after it has shown, the icon only toasts that
 * the ticket was given.
 */
public class ActivityUtil {
    public static void showNewUserGift(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(AppResources.StringRes.new_user_gift_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        PrefsHelper.putBoolean(activity, "user_phone_info", "new_user_gift_has_show_ticket", true);
    }
}
