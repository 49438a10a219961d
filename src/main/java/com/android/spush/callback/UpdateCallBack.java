/*
 * Gates update pushes and hands the first item to a subclass. handleUpdate stops on a null bean,
 * an empty item list or a show value other than 0. It checks the first item's show time with
 * PushTimeUtil.isShowTime and calls onUpdateItem when it passes. No show record is written at this
 * level, and exceptions from the hook are logged and swallowed.
 */
package com.android.spush.callback;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.spush.PushItem;
import com.android.spush.PushTimeUtil;
import com.android.spush.model.UpdateInfo;

import java.util.List;

public abstract class UpdateCallBack implements PushCallBack {
    private static final String TAG = "UpdateCallBack";
    protected Context context;
    /**
     * Stored for subclasses; nothing in this class posts to it.
     */
    protected Handler handler;

    public UpdateCallBack(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public String getType() {
        return PushItem.typeUpdate;
    }

    public void handleUpdate(UpdateInfo updateBean) {
        Log.d(TAG, "updateBean = " + updateBean);
        if (updateBean == null) {
            return;
        }
        List<UpdateInfo.Item> updates = updateBean.getItems();
        if (updates != null && updates.size() > 0) {
            try {
                if (updateBean.getShow() == 0) {
                    final UpdateInfo.Item update = updates.get(0);

                    String remoteBanner = update.getShowTime();
                    String bannerContents = PushTimeUtil.formatTime(remoteBanner);

                    boolean result = PushTimeUtil.isShowTime(bannerContents, true, 0L);
                    Log.d(TAG, "update result = " + result);
                    // A false result ends the call without reaching the hook.
                    if (!result) {
                        return;
                    }

                    // Whether and when to mark the update as shown is left entirely to
                    // onUpdateItem.
                    onUpdateItem(updateBean, update);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
    }

    public abstract void onUpdateItem(UpdateInfo updateBean, UpdateInfo.Item update);

    public void onFailure(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }
}
