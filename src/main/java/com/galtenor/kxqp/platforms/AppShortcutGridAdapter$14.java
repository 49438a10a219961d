package com.galtenor.kxqp.platforms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.DeleteStateHost;
import com.galtenor.appmanager.util.ActivityGuard;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.PayPathUtil;

/**
 * Click handler for the shortcut tile. The order of the early returns decides which single action
 * one tap gets.
 */
class AppShortcutGridAdapter$14 implements View.OnClickListener {
    final AppShortcutGridAdapter adapter;

    AppShortcutGridAdapter$14(AppShortcutGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 打开会员或增加次数的购买页面
     */
    final void openPayPage() {
        Intent intent = new Intent();
        PayPathUtil.getInstance().setPayPath(adapter.mContext, 4);
        EventTracker.getInstance().newEvent().setEventId(64000).setType(4).build().report(adapter.mContext);
        if (GlobalConfigStore.isVipEligible(adapter.mContext)) {
            intent.setClass(adapter.mContext, NewPayVipActivity.class);
        } else {
            intent.setClass(adapter.mContext, PayMoreCountsActivity.class);
        }
        intent.putExtra("showShare", true);
        // Needed because mContext may not be an Activity, and starting an activity from any other
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // In delete state a tap only leaves that state and redraws. Nothing else runs.
        if (adapter.isDeleState) {
            adapter.isDeleState = false;
            if (adapter.mContext instanceof DeleteStateHost) {
                ((DeleteStateHost) adapter.mContext).onDeleteStateChanged(false);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        if (ActivityGuard.isGuarded(adapter.mContext)) {
            return;
        }
        // Shift the previous tap time into slot 0. Taps less than 300 ms apart are dropped: taps
        // at 1000 and 1200 ms give 200 ms, so the second is ignored. A dropped tap still updates
        // the times, so taps that keep coming under 300 ms apart all stay blocked.
        adapter.antiDoubleClick[0] = adapter.antiDoubleClick[1];
        adapter.antiDoubleClick[1] = System.currentTimeMillis();
        if (adapter.antiDoubleClick[1] - adapter.antiDoubleClick[0] < 300) {
            return;
        }
        // Any of these states opens the lock-app screen instead of a pay page.
        if (PayUtil.isPaid(adapter.mContext)
                || VipManager.isVipCached(adapter.mContext)
                || VipManager.isType6Any(adapter.mContext)
                || PayUtil.isFreePayNow(adapter.mContext)) {
            final int from = 1;
            Intent lockAppIntent = new Intent("show_lock_app");
            // Restricts the intent to this app's own package. setPackage needs API 4 or higher.
            if (android.os.Build.VERSION.SDK_INT >= 4)
                lockAppIntent.setPackage(adapter.mContext.getPackageName());
            Bundle lockAppBundle = new Bundle();
            lockAppBundle.putString("targetActivity", "com.galtenor.kxqp.ui.PrivActivity");
            lockAppIntent.putExtras(lockAppBundle);
            lockAppIntent.putExtra("from", from);
            lockAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.mContext.startActivity(lockAppIntent);
            return;
        }
        boolean needUpgrade = ConfigManager.getInstance().checkNeedUpgrade(adapter.mContext);
        LogUtil.log("AppShortcutGridAdapter", "onSingleClick: vip=" + VipManager.getVipValue(adapter.mContext, true));
        if (needUpgrade && VipManager.isType5(adapter.mContext, false)) { //需要升级的，弹出升级对话框
            // v is passed so that a successful upgrade can replay this click.
            NoAdVipUpgradeUtil.getInstance().checkAndShowUpgrade(adapter.mContext, 2, new AppShortcutGridAdapter$14$1(this, v));
        } else { //否则直接跳转
            openPayPage();
        }
    }
}
