package com.galtenor.kxqp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.kxqp.util.info.ApkInfo;

/**
 * 分享应用：显示要分享的文字（应用名和下载链接，或页面传来的 "content"），点分享交给系统分享面板。
 */
public class SharePreferredActivity extends Activity {

    private String shareText;

    /**
     * The download link handed out when the app is shared, with this install's channel ids.
     */
    public static String getPreferredUrl(Context context) {
        return CommonData.APP_SHARE_URL + "?chid=" + ApkInfo.getMainChannel(context)
                + "&subchid=" + ApkInfo.getSubChannel(context);
    }

    /**
     * The default share text: the app's name and getPreferredUrl.
     */
    public static String getShareText(Context context) {
        return context.getString(R.string.share_app_text, context.getString(R.string.app_name),
                getPreferredUrl(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_preferred);
        String content = getIntent().getStringExtra("content");
        shareText = TextUtils.isEmpty(content) ? getShareText(this) : content;
        ((TextView) findViewById(R.id.tv_share_content)).setText(shareText);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(send, getString(R.string.share_app_title)));
            }
        });
    }
}
