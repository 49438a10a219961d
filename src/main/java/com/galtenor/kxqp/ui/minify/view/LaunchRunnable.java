package com.galtenor.kxqp.ui.minify.view;

import android.view.View;

import com.galtenor.appmanager.util.ActionManager;

/**
 * Posted to the UI thread. If ActionManager consumes the app, the launch stops there.
 */
class LaunchRunnable implements Runnable {
    final AppEntryClickHandler handler;
    final View view;

    LaunchRunnable(AppEntryClickHandler handler, View view) {
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void run() {
        if (ActionManager.getInstance().handleAction(handler.adapter.gridView.context, handler.info)) {
            return;
        }
        // The package, expiry and fake-device checks show their dialogs, so they stay on the UI thread.
        handler.checkFfhPackage(view);
    }
}
