/*
 * Base for push callbacks whose type string comes from the caller. handleMessage ignores null
 * beans and empty item lists, and continues only when show is 0. It then checks the first item's
 * show time with PushTimeUtil and passes that item to onMessageItem. Unless showEnabled is false,
 * it then marks the record for this type and the bean's index as shown in PushDbHelper. Any
 * exception along the way is logged and swallowed.
 */
package com.android.spush.callback;

import android.content.Context;
import android.util.Log;

import com.android.spush.PushDbHelper;
import com.android.spush.PushTimeUtil;
import com.android.spush.model.DetailInfo;

import java.util.List;

public abstract class MessageCallBack implements PushCallBack {
    protected String type;
    private static final String TAG = "MessageCallBack";
    public Context context;
    /**
     * Subclasses may clear this to skip the show record; onMessageItem still runs either way.
     */
    public boolean showEnabled = true;

    public MessageCallBack(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    public void handleMessage(DetailInfo messageBean) {
        Log.d(TAG, "messageBean = " + messageBean);
        if (messageBean == null) {
            return;
        }
        List<DetailInfo.Item> messages = messageBean.getItems();
        if (messages != null && messages.size() > 0) {
            try {
                // Beans whose show is not 0 stop here silently. Only the first item is used, even
                // when the list holds several.
                if (messageBean.getShow() == 0) {
                    final DetailInfo.Item messageItem = messages.get(0);
                    String data = PushTimeUtil.formatTime(messageItem.getShowTime());
                    boolean result = PushTimeUtil.isShowTime(data, true, 0L);
                    Log.d(TAG, "message result = " + result);
                    if (!result) {
                        return;
                    }

                    onMessageItem(messageBean, messageItem);
                    if (showEnabled) {
                        reportShow(messageBean);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
    }

    public abstract void onMessageItem(DetailInfo messageBean, DetailInfo.Item messageItem);

    public void onFailure(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    /**
     * Writes show = 1 for the row matched by this callback's type and the bean's index.
     */
    private void reportShow(DetailInfo messageBean) {
        PushDbHelper.getInstance(context).updateShowOrReadByType(this.type, messageBean.getIndex(), "show", 1);
    }
}
