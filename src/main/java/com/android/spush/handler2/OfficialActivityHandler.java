/*
 * Chooses what an official-activity notification opens, then shows it. Jump types 1, 2 and 3
 * select an in-app web page with channel parameters, the VIP purchase page, or the ad award page.
 * Otherwise, account type 1 selects the account manager page, gated on checkAccountState. Anything
 * else selects the click URL, opened either in-app or in the external browser depending on
 * openMode. If no intent results, nothing is shown. Otherwise common extras and NEW_TASK are added
 * and NotificationHelper shows the notification.
 */
package com.android.spush.handler2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.NotificationHelper;
import com.android.spush.PushItem;
import com.android.spush.model.OfficialActivityInfo;
import com.android.spush.callback.OfficialCallBack;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.OfficalAccountManagerActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.kxqp.util.info.ApkInfo;

class OfficialActivityHandler extends OfficialCallBack {


    public OfficialActivityHandler(Context context) {
        super(context);
    }

    @Override
    public void onOfficialItem(OfficialActivityInfo bean, OfficialActivityInfo.Item offical) {
        Intent it = null;
        // Set only for the account-manager and external-browser cases, and passed as the last
        // argument of showNotification.
        boolean isRemot = false;

        final String od = offical.getJumpType();
        // Jump type 1 appends channel parameters, joined with & when the URL already has a query.
        // Example: page?b=1 becomes page?b=1&chid=<main>&subchid=<sub>, while page becomes
        // page?chid=<main>&subchid=<sub>.
        if ("1".equals(od)) {
            final String url = offical.getClickUrl();
            if (!TextUtils.isEmpty(url)) {
                it = new Intent(context, PayWebViewActivity.class);
                String clickUrl = url + (url.contains("?") ? "&" : "?") + "chid=" +
                        ApkInfo.getMainChannel(context)+"&subchid="+ApkInfo.getSubChannel(context);
                it.putExtra("from", "encourage");
                it.putExtra("click_url", clickUrl);
            }
        } else if ("2".equals(od)) {
            // Both branches target the same activity name; the eligible branch names it by string
            // through ComponentName. Either way this branch always yields an intent.
            if(GlobalConfigStore.isVipEligible(context)) {
                it = new Intent();
                ComponentName component = new ComponentName(context,"com.galtenor.kxqp.pay.ali.NewPayVipActivity");
                it.setComponent(component);
            } else {
                it = new Intent(context, NewPayVipActivity.class);
            }
            // Stores the bean's index with PayPathUtil before the notification is shown.
            PayPathUtil.getInstance().setPayIndex(context, bean.getIndex());
        } else if ("3".equals(od)) {
            // Without a network the intent stays null and no notification appears.
            if (PhoneInfoUser.isNetworkConnected(context)) {
                it = new Intent(context, AdAwardActivity.class);
            }
        } else if (offical.getAccountType() == 1) {

            int result = OfficalAccountManagerActivity.checkAccountState(context);
            Log.d("OfficalActivityCallBack", "handle: result = " + result);
            if (result >= 0) {
                final String url = offical.getClickUrl();
                if (!TextUtils.isEmpty(url)) {
                    it = new Intent(context, OfficalAccountManagerActivity.class);
                    it.putExtra("url", offical.getClickUrl());
                    isRemot = true;
                }
            }
        } else {
            final String url = offical.getClickUrl();
            if (!TextUtils.isEmpty(url)) {
                // Any openMode other than 1 opens the URL inside the app, with the uid added.
                if (offical.getOpenMode() != 1) { // 内部活动等内嵌界面
                    it = new Intent(context, PayWebViewActivity.class);
                    it.putExtra("click_url", offical.getClickUrl());
                    it.putExtra("uid", ConfigManager.getInstance().getUid(context));
                } else { // 外部连接默认浏览器
                    it = new Intent(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(offical.getClickUrl());
                    it.setData(content_url);
                    isRemot = true;
                }
            }
        }

        // Every branch except jump type 2 can leave the intent null, for example with an empty URL
        // or no network. In that case handleOfficial still writes the show record afterwards,
        // because this method returns normally.
        if (it == null) {
            return;
        }

        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These extras are set on whichever intent was chosen, including the external-browser one.
        it.putExtra("notification", PushItem.typeOfficialActivity);
        int index_ = bean.getIndex();
        Log.d("OfficalActivityCallBack", "index_ = " + index_);
        it.putExtra("index", index_);
        // A null message throws here. handleOfficial then catches and logs it, and skips the show
        // record.
        NotificationHelper.showNotification(context, PushItem.typeOfficialActivity,
                offical.getMessage().getTitle(), offical.getMessage().getContent(),
                it, offical.getIcon(), false, isRemot);

    }
}
