package com.android.spush;

import android.content.Context;

import java.util.HashMap;

/**
 * 推送模块的宿主配置：宿主应用提供版本、用户、服务类名与推送地址
 */
public abstract class PushEnvironment {

    public abstract String getAppVersion(Context context);

    public abstract String getUid(Context context);

    public abstract boolean isUidEnabled(Context context);

    public abstract String getCompVersion(Context context);

    public abstract String getServiceClassName(Context context);

    public abstract String getPushUrl(Context context);

    /**
     * 拉取推送前补充额外参数，默认不加
     */
    public void addExtraParams(HashMap<String, Object> params) {
    }
}
