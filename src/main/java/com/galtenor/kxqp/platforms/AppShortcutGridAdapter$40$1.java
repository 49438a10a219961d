package com.galtenor.kxqp.platforms;

import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.appmanager.util.LogUtil;

/**
 * Upgrade callback for the folder click. Unlike the shortcut callback, it never replays the click.
 */
class AppShortcutGridAdapter$40$1 extends NoAdVipUpgradeUtil.UpgradeCallback {
    final AppShortcutGridAdapter$40 owner;

    AppShortcutGridAdapter$40$1(AppShortcutGridAdapter$40 owner) {
        this.owner = owner;
    }

    @Override
    public void onUpgradeSuccess() {
        LogUtil.log("AppShortcutGridAdapter", "onUpgradeSuccess: ");
        // Posted with a 16 ms delay, so the VIP check runs after this callback has returned.
        owner.adapter.mHandler.postDelayed(new AppShortcutGridAdapter$40$1$1(this), 16);
    }

    @Override
    public void onUpgradeFailed() {
        owner.adapter.mHandler.post(new AppShortcutGridAdapter$40$1$2(this));
    }
}
