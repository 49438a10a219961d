package com.galtenor.kxqp.platforms;

import android.view.View;

import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.appmanager.util.LogUtil;

/**
 * Upgrade callback for the shortcut tap. It keeps the tapped view so a success can replay the
 * click.
 */
class AppShortcutGridAdapter$14$1 extends NoAdVipUpgradeUtil.UpgradeCallback {
    final AppShortcutGridAdapter$14 owner;
    final View view;

    AppShortcutGridAdapter$14$1(AppShortcutGridAdapter$14 owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onUpgradeSuccess() {
        LogUtil.log("AppShortcutGridAdapter", "onUpgradeSuccess: ");
        // Posted with a 16 ms delay, so the click replays only after this callback has returned.
        owner.adapter.mHandler.postDelayed(new AppShortcutGridAdapter$14$1$1(this), 16);
    }

    @Override
    public void onUpgradeFailed() {
        owner.adapter.mHandler.post(new AppShortcutGridAdapter$14$1$2(this));
    }
}
