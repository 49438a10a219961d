package com.galtenor.appmanager.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.galtenor.kxqp.SharePreferredActivity;

import java.util.List;

/**
 * Shares the app's download link straight into one chat app's share screen (picked by the end of
 * its activity class name, e.g. ".ShareImgUI" for WeChat or ".JumpActivity" for QQ).
 */
public class ShareHelper {
    private static ShareHelper instance;

    private String shareText;

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * Builds the text to share: the app's name and its download link.
     */
    public void prepare(Activity activity) {
        shareText = SharePreferredActivity.getShareText(activity);
    }

    /**
     * Sends the prepared text to the installed share screen whose class name ends with suffix. When
     * none is installed a toast says so.
     */
    public void share(Activity activity, String suffix) {
        if (shareText == null) {
            prepare(activity);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareText);
        List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(send, 0);
        for (ResolveInfo info : targets) {
            if (info.activityInfo != null && info.activityInfo.name.endsWith(suffix)) {
                send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                try {
                    activity.startActivity(send);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ToastUtil.show(activity, ResourceUtil.getString(activity, "not_install_wechat"));
    }
}
