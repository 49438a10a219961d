package com.android.spush.handler2;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.android.spush.callback.OfficialCallBack;
import com.android.spush.callback.PushCallBack;
import com.android.spush.callback.UpdateCallBack;
import com.android.spush.callback.VipCallBack;
import com.android.spush.chain.HandlerChain;
import com.android.spush.chain.handler.PushHandler;
import com.android.spush.util.PushContentParser;

import org.json.JSONArray;

/**
 * 处理链的一节：把库中该回调类型最新的一条推送交给回调，是否弹出通知由回调决定（show 为 0 且到了展示时间）
 */
public class StoredPushHandler implements PushHandler {
    private final PushCallBack callBack;

    StoredPushHandler(PushCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 官方活动、VIP、更新三节
     */
    public static HandlerChain createChain(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        return new HandlerChain(new StoredPushHandler(new OfficialActivityHandler(context)),
                new HandlerChain(new StoredPushHandler(new VipPurchaseHandler(context)),
                        new HandlerChain(new StoredPushHandler(new UpdateHandler(context, handler)), null)));
    }

    @Override
    public String getName() {
        return callBack.getType();
    }

    @Override
    public void execute(Context context) {
        Cursor cursor = PushDbHelper.getInstance(context).queryLatestByType(callBack.getType());
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                PushItem item = new PushItem(cursor.getInt(cursor.getColumnIndex("index_")),
                        new JSONArray(cursor.getString(cursor.getColumnIndex("data"))), callBack.getType());
                item.enabled = cursor.getInt(cursor.getColumnIndex("show")) == 1;
                if (callBack instanceof OfficialCallBack) {
                    ((OfficialCallBack) callBack).handleOfficial(PushContentParser.parseOfficialActivity(item));
                } else if (callBack instanceof VipCallBack) {
                    ((VipCallBack) callBack).handleVip(PushContentParser.parseVip(item));
                } else if (callBack instanceof UpdateCallBack) {
                    ((UpdateCallBack) callBack).handleUpdate(PushContentParser.parseUpdate(item));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }
}
