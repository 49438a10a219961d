package com.galtenor.kxqp.platforms;

import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.appmanager.util.ConfigManager;

class AppShortcutGridAdapter$40$1$1 implements Runnable {
    final AppShortcutGridAdapter$40$1 parent;

    AppShortcutGridAdapter$40$1$1(AppShortcutGridAdapter$40$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The free flag is granted only when VIP is cached. Otherwise nothing happens, and no deny
        // dialog is shown.
        if (VipManager.isVipCached(parent.owner.adapter.mContext)) {
            ConfigManager.getInstance().saveFreeFlag(parent.owner.adapter.mContext, true);
            parent.owner.adapter.getmFragment().updateFreeState();
            parent.owner.adapter.getmFragment().refreshViews();
        }
    }
}
