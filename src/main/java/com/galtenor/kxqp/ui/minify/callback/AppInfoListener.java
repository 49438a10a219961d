package com.galtenor.kxqp.ui.minify.callback;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Told when an app was put into a group of the minify grid.
 */
public interface AppInfoListener {
    void onAppAdded(GaltenorAppInfo info);
}
