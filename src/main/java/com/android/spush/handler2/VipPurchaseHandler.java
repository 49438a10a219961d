/*
 * Shows a VIP purchase notification for a VIP push item. It builds an intent for the purchase
 * page, storing the bean's index with PayPathUtil and in the intent extras. The notification text
 * is the item's content followed by a formatted remaining-time string. VipCallBack records the
 * show after this returns.
 */
package com.android.spush.handler2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.spush.NotificationHelper;
import com.android.spush.PushItem;
import com.android.spush.bean.VipBean;
import com.android.spush.callback.VipCallBack;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.PayPathUtil;

class VipPurchaseHandler extends VipCallBack {

    private static final String NOTIFICATION = "notification";

    public VipPurchaseHandler(Context context) {
        super(context);
    }

    @Override
    public void onVipItem(VipBean vipBean, VipBean.VipItem vip) {
        String remainTime = vip.getRemainTime();
        Intent intent = new Intent();
        // Both branches target the same activity name. The eligible branch sets it by string
        // through ComponentName, the other through the class literal.
        if(GlobalConfigStore.isVipEligible(context)) {
            ComponentName component = new ComponentName(context,"com.galtenor.kxqp.pay.ali.NewPayVipActivity");
            intent.setComponent(component);
        } else {
            intent.setClass(context, NewPayVipActivity.class);
        }
        intent.putExtra(NOTIFICATION, PushItem.typeVip);
        int index_ = vipBean.getIndex();
        Log.d("VipCallBack", "index_ = " + index_);
        // Stored before the notification appears, so the index is set even if the user never taps
        // it.
        PayPathUtil.getInstance().setPayIndex(context, index_);
        intent.putExtra("index", index_);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The remain_time string is formatted with getRemainTime. If getText() returns null the
        // call throws, and handleVip catches it and skips the show record.
        NotificationHelper.showNotification(context, PushItem.typeVip,
                vip.getText().getTitle(),
                vip.getText().getContent()
                        + String.format(NotchHelper.getString(context, "remain_time"), remainTime),
                intent, vip.getIcon(), false);
    }
}
