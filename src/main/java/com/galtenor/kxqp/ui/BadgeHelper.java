/*
 * Shows short toast messages through one shared Toast and a static Handler. Each call cancels any
 * show still pending, updates the shared toast's text (or creates the toast once), then posts a
 * show 100 ms later. Rapid calls therefore collapse into one toast with the latest text.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

/**
 * Description:显示toast提示
 */
public class BadgeHelper {
    public static int duration = 2000;

    private static Handler handler = new Handler();
    private static Toast toast;
    private static Runnable showToastTask = new Runnable() {
        @Override
        public void run() {
            toast.show();
        }
    };

    /**
     * Types 1 to 3 pick a string resource by name. Any other type leaves the id at 0, so
     * showToastRes shows nothing. A name that is not found also gives 0, which has the same
     * effect.
     */
    public static void showPresetToast(Context context, int type) {
        int text = 0;
        if (type == 1) {
            text = context.getResources().getIdentifier("toast_adv_animation", "string", context.getPackageName());
        } else if (type == 2) {
            text = context.getResources().getIdentifier("toast_deny_add", "string", context.getPackageName());
        } else if (type == 3) {
            text = context.getResources().getIdentifier("toast_multi_overdue", "string", context.getPackageName());
        }
        showToastRes(context, text, duration);
    }

    public static void showToastRes(Context context, int resId, int duration) {
        // Ids of 0 or below are skipped silently. This covers the "not found" result of
        // getIdentifier.
        if (resId > 0) {
            String content = context.getResources().getString(resId);
            showToastText(context, content, duration);
        }


    }

    public static void showToastText(Context context, String content, int duration) {
        // Drops a show that is still waiting from an earlier call. With two calls 50 ms apart,
        // only the second text appears.
        handler.removeCallbacks(showToastTask);
        if (toast != null) {
            toast.cancel();
            toast.setText(content);
        } else {
            // The static toast lives for the process, so it is built on the application context.
            toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        }
        // The show is posted 100 ms after the cancel above, not run at once.
        handler.postDelayed(showToastTask, 100);
    }
}
