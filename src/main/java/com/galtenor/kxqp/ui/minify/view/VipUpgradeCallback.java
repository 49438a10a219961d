/*
 * Finishes the upgrade offered from handleItemClick: success opens the privacy page through the
 * handler. Failure restarts the app, but only when the grid's context is an Activity.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.app.Activity;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;

class VipUpgradeCallback extends NoAdVipUpgradeUtil.UpgradeCallback {
    final AppEntryClickHandler handler;

    VipUpgradeCallback(AppEntryClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onUpgradeSuccess() {
        handler.openPrivacyPage();
    }

    @Override
    public void onUpgradeFailed() {
        if (handler.adapter.gridView.context instanceof Activity) {
            AppHelper.restartApp((Activity) handler.adapter.gridView.context);
        }
    }
}
