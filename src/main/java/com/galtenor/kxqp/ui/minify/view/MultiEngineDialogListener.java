/*
 * Handles the two buttons of the update dialog raised in checkFfhPackage. Left dismisses it and
 * goes on to the fake-device check and launch. Right dismisses it, marks the safe app as confirmed
 * and starts the engine download.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.app.Dialog;
import android.view.View;

import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;

class MultiEngineDialogListener implements DialogUtil.DialogClickListener {
    final String pkg;
    final View view;
    final AppEntryClickHandler handler;

    MultiEngineDialogListener(AppEntryClickHandler handler, View view, String gameId) {
        this.handler = handler;
        this.view = view;
        this.pkg = gameId;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        //虚拟机
        handler.handleFakeDeviceClick(view);
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        //安全app确认更新
        DownProgressDialogUtil.safeAppConfirmed = true;
        // No download starts without a fragment; pkg fills both id arguments.
        if (handler.adapter.getmFragment() != null) {
            handler.adapter.getmFragment().downloadMultiEngine(pkg, pkg, null);
        }
    }
}
