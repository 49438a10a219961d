package com.galtenor.kxqp.ui.minify.base;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener of the grids' cells that lets through one tap at a time: taps coming within
 * 500 ms of the last one passed on are dropped, so a double tap starts an app only once.
 */
public abstract class MinifyAdapterBase implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(view, false);
    }

    public abstract void onSingleClick(View view, boolean isLongClick);
}
