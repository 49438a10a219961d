package com.galtenor.kxqp.ui;

import android.content.Context;

import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;

/**
 * State of the "last used" app being installed and started from the home grid: whether it is
 * still installing, and how the last attempt ended (1 started, -1 failed, 0 nothing yet). refresh
 * redraws the grid that shows it.
 */
public class LastUseController {
    private final AppShortcutGridAdapter adapter;
    private boolean installing;
    private int state;

    public LastUseController(Context context, AppShortcutGridAdapter adapter) {
        this.adapter = adapter;
    }

    /** Forgets the result of the last attempt. */
    public void reset() {
        state = 0;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    public boolean isInstalling() {
        return installing;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
