package com.android.spush;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.android.spush.model.PushData;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送数据库的锁对象：创建 PushDbHelper 单例时以此类同步。
 * 也负责在后台线程读出 PushDbHelper 中未删除的推送消息，并在主线程回调。
 */
public class DbLock {
    private static DbLock instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DbLock() {
    }

    public static DbLock getInstance() {
        if (instance == null) {
            synchronized (DbLock.class) {
                if (instance == null) {
                    instance = new DbLock();
                }
            }
        }
        return instance;
    }

    /**
     * 读出全部未删除的推送消息（新的在前）。每行对应一个 PushData：
     * type -> title，data -> content，read -> showCount（已读：消息中心与红点据此判断），index_ -> version，_id -> pushType。
     * 读失败时回调 null。
     */
    public void loadPushList(Context context, final Callback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PushData> list = null;
                Cursor cursor = null;
                try {
                    synchronized (DbLock.class) {
                        cursor = PushDbHelper.getInstance(appContext).queryAllItems();
                        if (cursor != null) {
                            list = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                PushData data = new PushData();
                                data.setPushType(cursor.getInt(cursor.getColumnIndex("_id")));
                                data.setVersion(cursor.getInt(cursor.getColumnIndex("index_")));
                                data.setTitle(cursor.getString(cursor.getColumnIndex("type")));
                                data.setContent(cursor.getString(cursor.getColumnIndex("data")));
                                data.setShowCount(cursor.getInt(cursor.getColumnIndex("read")));
                                list.add(data);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    list = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                final List<PushData> result = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(result);
                        }
                    }
                });
            }
        }).start();
    }

    public interface Callback {
        void onLoaded(List<PushData> list);
    }
}
