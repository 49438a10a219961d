package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.view.View;

import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.kxqp.res.AppResources.StringRes;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.shrink.CouponDialog;
import com.galtenor.kxqp.ui.shrink.ShrinkFolderDialogUtil;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LogUtil;

import java.util.List;

/**
 * Click handler for the folder tile. apps is used only when folder style is enabled.
 */
class AppShortcutGridAdapter$40 implements View.OnClickListener {
    final AppShortcutGridAdapter adapter;
    final List apps;

    AppShortcutGridAdapter$40(AppShortcutGridAdapter adapter, List list) {
        this.adapter = adapter;
        this.apps = list;
    }

    final void showDenyDialog() {
        String showText = adapter.mContext.getString(StringRes.toast_deny_add2);
        // mContext must be an Activity here, or this cast throws ClassCastException.
        CouponDialog.newInstance(adapter.mContext).show((Activity) adapter.mContext, showText, new AppShortcutGridAdapter$40$2(this));
    }

    @Override
    public void onClick(View view) {
        if (GlobalConfigStore.isFolderStyleEnabled(adapter.mContext)) {
            // Folder style skips the upgrade and deny flow entirely.
            ShrinkFolderDialogUtil.getInstance().createFolderDialog(adapter.mContext, apps);
        } else {
            boolean needUpgrade = ConfigManager.getInstance().checkNeedUpgrade(adapter.mContext);
            LogUtil.log("AppShortcutGridAdapter", "onSingleClick: vip=" + VipManager.getVipValue(adapter.mContext, true));
            if (needUpgrade && VipManager.isType5(adapter.mContext, false)) { //需要升级的，弹出升级对话框
                // Passes 1 where the shortcut tap passes 2.
                NoAdVipUpgradeUtil.getInstance().checkAndShowUpgrade(adapter.mContext, 1, new AppShortcutGridAdapter$40$1(this));
            } else { //否则直接弹出提示对话框
                showDenyDialog();
            }
        }
    }
}
