/*
 * Gates VIP pushes before a subclass shows them. handleVip returns on a null bean, an empty item
 * list or a show value other than 0. It then checks the first item's show time with
 * PushTimeUtil.isShowTime and passes that item to onVipItem. Unless showEnabled is false, it
 * records the bean's index as shown for the VIP type. Any exception is logged and swallowed.
 */
package com.android.spush.callback;

import android.content.Context;
import android.util.Log;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.android.spush.PushTimeUtil;
import com.android.spush.bean.VipBean;

import java.util.List;

public abstract class VipCallBack implements PushCallBack {
    private static final String TAG = "VipCallBack";
    protected Context context;
    /**
     * Clearing this skips only the database record after onVipItem.
     */
    public boolean showEnabled = true;

    public VipCallBack(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.typeVip;
    }

    public void handleVip(VipBean vipBean) {
        Log.d(TAG, "...vipBean = " + vipBean);
        if (vipBean == null) {
            return;
        }
        // Reached only for non-null beans, because of the return above.
        Log.d(TAG, "....vipBean = " + vipBean.toString());
        List<VipBean.VipItem> vips = vipBean.getItems();
        if (vips != null && vips.size() > 0) {
            try {
                // Only show 0 continues, and only the first item is used.
                if (vipBean.getShow() == 0) {
                    final VipBean.VipItem vip = vips.get(0);
                    String remoteBanner = vip.getShowTime();
                    String bannerContents = PushTimeUtil.formatTime(remoteBanner);
                    boolean result = PushTimeUtil.isShowTime(bannerContents, true, 0L);
                    Log.d(TAG, "vip result = " + result + ", show = " + vipBean.getShow());
                    if (!result) {
                        return;
                    }
                    onVipItem(vipBean, vip);
                    if (showEnabled) {
                        // Skipped when onVipItem throws, since control jumps to the catch.
                        PushDbHelper.getInstance(context).updateShowOrReadByType(PushItem.typeVip, vipBean.getIndex(), "show", 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
    }

    public abstract void onVipItem(VipBean vipBean, VipBean.VipItem vip);

    public void onFailure(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

}
