package com.galtenor.kxqp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the exported entry screens (the launcher HelloActivity and its aliases, NavActivity2).
 * Exported activities can be started by any app with any extras, so by default the incoming intent
 * is unparcelled once in onCreate (and again for intents delivered later) and the activity finishes
 * if that throws. Subclasses that read their extras defensively turn the checks off before
 * super.onCreate (mCheckOnCreate) or after it (baseStateFlag).
 */
public class ExportBaseActivity extends Activity {
    private static final String TAG = "ExportBaseActivity";

    /**
     * Check the launch intent in onCreate. Set it before calling super.onCreate.
     */
    protected boolean mCheckOnCreate = true;
    /**
     * Check intents delivered to the running activity (onNewIntent).
     */
    protected boolean baseStateFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCheckOnCreate && !isIntentReadable(getIntent())) {
            Log.e(TAG, "onCreate: unreadable intent, finish " + getClass().getName());
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (baseStateFlag && !isIntentReadable(intent)) {
            Log.e(TAG, "onNewIntent: unreadable intent, ignored");
            return;
        }
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Forces the extras to unparcel; a foreign or broken Parcelable throws here rather than later
     * in some getXxxExtra call.
     */
    private static boolean isIntentReadable(Intent intent) {
        if (intent == null) {
            return true;
        }
        try {
            intent.getBooleanExtra("", false);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Lays the content out under a see-through status bar (translucent = true), or restores the
     * normal opaque bar. Call before setContentView.
     */
    protected void initWindow(boolean translucent) {
        Window window = getWindow();
        if (translucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Called right after this screen has started the main screen. Without animation the main
     * screen replaces this one at once, so the hand-over looks like one screen.
     */
    protected void onStartMain(boolean animate) {
        if (animate) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Paints the status bar with a colour resource (API 21+; earlier systems keep their bar).
     */
    protected void applyStatusBarColor(Context context, int colorRes) {
        if (context == null || colorRes == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(colorRes));
    }
}
