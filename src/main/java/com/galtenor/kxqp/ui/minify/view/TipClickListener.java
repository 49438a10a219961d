/*
 * Resumes the tapped item's click by calling handleItemClick again when the tip dialog raised in
 * onSingleClick reports a click.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.view.View;

import com.galtenor.appmanager.util.StartOrAddAppCheckUtil;

class TipClickListener implements StartOrAddAppCheckUtil.ClickListener {
    final AppEntryClickHandler handler;
    final View view;

    TipClickListener(AppEntryClickHandler handler, View view) {
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void onClick() {
        handler.handleItemClick(view);
    }
}
