package com.android.spush.chain.handler;

import android.content.Context;

/**
 * 推送处理链上的一个延时任务
 */
public interface PushHandler {
    String getName();

    void execute(Context context);
}
