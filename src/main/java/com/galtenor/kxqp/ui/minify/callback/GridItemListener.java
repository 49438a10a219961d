package com.galtenor.kxqp.ui.minify.callback;

import android.view.View;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * What the home fragment asks of a grid of clones: start the tapped app, follow the selected page
 * and run a page action.
 */
public interface GridItemListener {
    void launchApp(GaltenorAppInfo info, View view);

    void onPageSelected(int position);

    void handleAction(int action);
}
