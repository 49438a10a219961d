package com.galtenor.kxqp.platforms;

import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.RewardAdUtil;

class AppShortcutGridAdapter$40$2 extends RewardAdUtil.RewardListener {
    final AppShortcutGridAdapter$40 owner;

    AppShortcutGridAdapter$40$2(AppShortcutGridAdapter$40 owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean freeFlag) {
        LogUtil.log("AppShortcutGridAdapter", "onSuccess: freeFlag=" + freeFlag + ",getmFragment=" + owner.adapter.getmFragment());
        // A false result changes nothing. A true result stores the free flag, then the fragment
        // updates its free state and redraws.
        if (freeFlag) {
            ConfigManager.getInstance().saveFreeFlag(owner.adapter.mContext, true);
            owner.adapter.getmFragment().updateFreeState();
            owner.adapter.getmFragment().refreshViews();
        }
    }

}
