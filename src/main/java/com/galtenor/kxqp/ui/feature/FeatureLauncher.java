package com.galtenor.kxqp.ui.feature;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.ui.ChangeAppIconActivity;

/**
 * Opens the feature the quick-start guide's second page presents: changing the app's launcher
 * icon (ChangeAppIconActivity, the screen MoreSettingActivity also opens).
 */
public class FeatureLauncher {

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeAppIconActivity.class);
        context.startActivity(intent);
    }
}
