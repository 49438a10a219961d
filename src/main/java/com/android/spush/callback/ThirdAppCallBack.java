/*
 * Turns a third-app push into a view intent for its deep link and lets a subclass decide whether
 * to use it. After the show and show-time checks on the first item, an empty deep link ends the
 * call. Otherwise an ACTION_VIEW intent is built from the link and passed to canOpenDeepLink. Only
 * if that returns true is onDeepLinkItem called, and then the show record for the bean's index is
 * written. There is no showEnabled switch here.
 */
package com.android.spush.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.android.spush.PushTimeUtil;
import com.android.spush.model.ThirdAppInfo;

import java.util.List;

public abstract class ThirdAppCallBack implements PushCallBack{
    private static final String TAG = "ThirdAppCallBack";
    protected Context context;

    public ThirdAppCallBack(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.typeThirdApp;
    }

    public void handleThirdApp(ThirdAppInfo bean) {
        Log.d(TAG, "messageBean = " + bean);
        if (bean == null) {
            return;
        }
        List<ThirdAppInfo.Item> ticket = bean.getItems();
        if (ticket != null && ticket.size() > 0) {
            try {
                if (bean.getShow() == 0) {
                    final ThirdAppInfo.Item mTicket = ticket.get(0);
                    String timeBeup = mTicket.getShowTime();
                    final String data = PushTimeUtil.formatTime(timeBeup);
                    boolean result = PushTimeUtil.isShowTime(data, true, 0L);
                    Log.d(TAG, "message result = " + result);
                    if (!result) {
                        return;
                    }
                    String deepLink = mTicket.getDeepLink();
                    Log.d(TAG, "deepLink = " + deepLink);
                    if (TextUtils.isEmpty(deepLink)) {
                        return;
                    }
                    // Built before the subclass check so that canOpenDeepLink inspects the same
                    // intent that onDeepLinkItem will receive.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    if (!canOpenDeepLink(bean, intent)) {
                        return;
                    }
                    onDeepLinkItem(bean, mTicket, intent);
                    // Written whenever onDeepLinkItem returns normally. An exception from the hook
                    // skips it through the catch below.
                    PushDbHelper.getInstance(context).updateShowOrReadByType(PushItem.typeThirdApp, bean.getIndex(), "show", 1);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
    }

    /**
     * Receives the item together with the already-built intent, so implementations need not parse
     * the link again.
     */
    public abstract void onDeepLinkItem(ThirdAppInfo bean, ThirdAppInfo.Item item, Intent intent);

    /**
     * Returning false drops the item before onDeepLinkItem and before any show record.
     */
    public abstract boolean canOpenDeepLink(ThirdAppInfo bean, Intent it);

    public void onFailure(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }
}
