package com.android.spush.callback;

/**
 * 推送回调：每个回调处理一种推送类型
 */
public interface PushCallBack {
    String getType();
}
