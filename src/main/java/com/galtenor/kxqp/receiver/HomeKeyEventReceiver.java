package com.galtenor.kxqp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.appmanager.util.LauncherNotificationHelper;

/**
 * Registered at run time for ACTION_CLOSE_SYSTEM_DIALOGS. A home-key or recent-apps press marks
 * the user as back on the home screen, which lets the back-home reminder be scheduled.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(KEY_REASON);
        if (TextUtils.equals(reason, REASON_HOME_KEY) || TextUtils.equals(reason, REASON_RECENT_APPS)) {
            LauncherNotificationHelper.setAlreadyBackHome(context, true);
        }
    }
}
