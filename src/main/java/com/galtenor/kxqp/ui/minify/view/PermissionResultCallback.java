/*
 * When the permission check reports true, removes the clicked entry from the grid's list and
 * refreshes the adapter; false leaves the grid unchanged.
 */
package com.galtenor.kxqp.ui.minify.view;

import com.galtenor.appmanager.util.PermissionChecker;

class PermissionResultCallback implements PermissionChecker.ResultCallback {
    final AppEntryClickHandler handler;

    PermissionResultCallback(AppEntryClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            handler.adapter.gridView.appList.remove(handler.info);
            handler.adapter.notifyData();
        }
    }
}
