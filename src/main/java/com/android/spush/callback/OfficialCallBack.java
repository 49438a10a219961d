/*
 * Gates official-activity pushes before handing them to a subclass. handleOfficial returns early
 * on a null bean, an empty item list or a show value other than 0. It formats the first item's
 * show time and asks PushTimeUtil.isShowTime whether it passes. If it does, the item goes to
 * onOfficialItem. Unless showEnabled is false, the bean's index is then marked as shown for the
 * official-activity type.
 */
package com.android.spush.callback;

import android.content.Context;
import android.util.Log;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.android.spush.PushTimeUtil;
import com.android.spush.model.OfficialActivityInfo;

import java.util.List;

public abstract class OfficialCallBack implements PushCallBack {
    private static final String TAG = "OfficalActivityCallBack";
    protected Context context;
    /**
     * Clearing this skips only the database show record; the hook is still called.
     */
    public boolean showEnabled = true;

    public OfficialCallBack(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.typeOfficialActivity;
    }

    public void handleOfficial(OfficialActivityInfo officalBean) {
        Log.d(TAG, "officalBean = " + officalBean);
        if (officalBean == null) {
            return;
        }
        List<OfficialActivityInfo.Item> officals = officalBean.getItems();
        if (officals != null && officals.size() > 0) {
            try {
                if (officalBean.getShow() == 0) {
                    final OfficialActivityInfo.Item offical = officals.get(0);
                    String currentTime = offical.getShowTime();
                    String currentTimeStr = PushTimeUtil.formatTime(currentTime);
                    boolean result = PushTimeUtil.isShowTime(currentTimeStr, true, 0L);
                    Log.d(TAG, "offical result = " + result);
                    // A false result drops the item before the hook and before any record is
                    // written.
                    if (!result) {
                        return;
                    }
                    onOfficialItem(officalBean, offical);
                    if (showEnabled) {
                        // Not reached if onOfficialItem throws, because the exception jumps
                        // straight to the catch.
                        PushDbHelper.getInstance(context).updateShowOrReadByType(PushItem.typeOfficialActivity, officalBean.getIndex(), "show", 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
    }

    public abstract void onOfficialItem(OfficialActivityInfo officalBean, OfficialActivityInfo.Item offical);

    public void onFailure(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }
}
