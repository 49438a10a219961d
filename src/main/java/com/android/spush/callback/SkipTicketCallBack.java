/*
 * Gates skip-target pushes in two steps before a subclass sees them: the first item's show time
 * must pass PushTimeUtil.isShowTime, and the item must name a non-empty target class. Beans that
 * are null, that have no items, or whose show is not 0 stop earlier. Items that pass go to
 * onSkipTicketItem. Unless showEnabled is false, the bean's index is then recorded as shown for
 * the skip-target type. Exceptions are logged and swallowed.
 */
package com.android.spush.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.android.spush.PushTimeUtil;
import com.android.spush.model.SkipTargetInfo;

import java.util.List;

public abstract class SkipTicketCallBack implements PushCallBack {
    private static final String TAG = "SkipTicketCallBack";
    protected Context context;
    public boolean showEnabled = true;

    public SkipTicketCallBack(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.typeSkipTarget;
    }

    public void handleSkipTicket(SkipTargetInfo bean) {
        Log.d(TAG, "messageBean = " + bean);
        if (bean == null) {
            return;
        }
        List<SkipTargetInfo.Item> ticket = bean.getItems();
        if (ticket != null && ticket.size() > 0) {
            try {
                // Only show 0 continues; any other value ends the call with no hook and no record.
                if (bean.getShow() == 0) {
                    final SkipTargetInfo.Item mTicket = ticket.get(0);
                    String timeBeup = mTicket.getShowTime();
                    String data = PushTimeUtil.formatTime(timeBeup);
                    boolean result = PushTimeUtil.isShowTime(data, true, 0L);
                    Log.d(TAG, "message result = " + result);
                    if (!result) {
                        return;
                    }
                    String targetActivity = mTicket.getTargetClass();
                    Log.d(TAG, "targetActivity = " + targetActivity);
                    // Both null and empty strings stop here. When called from this method,
                    // onSkipTicketItem therefore gets an item whose target class is non-empty.
                    if (TextUtils.isEmpty(targetActivity)) {
                        return;
                    }

                    onSkipTicketItem(bean, mTicket);
                    if (showEnabled) {
                        // Runs only after the hook returns normally.
                        PushDbHelper.getInstance(context).updateShowOrReadByType(PushItem.typeSkipTarget, bean.getIndex(), "show", 1);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
    }

    public abstract void onSkipTicketItem(SkipTargetInfo ticketBean, SkipTargetInfo.Item ticket);

    public void onFailure(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }
}
