package com.galtenor.kxqp.ui.minify.callback;

/**
 * Told how an action on one app (uninstall, rename, add a desktop shortcut) went. state: 0 the
 * action started, 1 it failed or was cancelled, 2 it is done.
 */
public interface ActionListener {
    void onAction(int state);
}
