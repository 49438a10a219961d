package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 公众号：把消息里的公众号链接（"url"）交给微信打开，没有能打开它的微信时交给其他应用，然后关闭。
 */
public class OfficalAccountManagerActivity extends Activity {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * WeChat's version code when it is installed, -1 when it is not.
     */
    public static int checkAccountState(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return info.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(WECHAT_PACKAGE);
            try {
                startActivity(intent);
            } catch (Exception e) {
                intent.setPackage(null);
                try {
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        }
        finish();
    }
}
