package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Which space (uid) WeChat's data belongs to for an app that logs in through WeChat: the
 * "inner_app" prefs key wx_data_belong_uid_&lt;pkg&gt;; -1 means none.
 */
public class WxDataOwner {

    public static void setOwnerUid(Context context, String pkg, int uid) {
        PrefsHelper.putInt(context, "inner_app", "wx_data_belong_uid_" + pkg, uid);
    }
}
