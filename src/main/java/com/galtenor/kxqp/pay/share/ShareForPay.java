package com.galtenor.kxqp.pay.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.BaseFragmentActivity;

/**
 * 邀请好友得会员：显示本机的分享码，并通过系统分享把邀请文字发给好友。
 */
public class ShareForPay extends BaseFragmentActivity implements View.OnClickListener {
    private String shareCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_share_for_pay);
        ShareInfo shareInfo = ShareUtil.getInstance().buildShareInfo(this);
        shareCode = shareInfo.getShareCode();
        TextView codeView = (TextView) findViewById(AppResources.IdRes.tv_share_code);
        codeView.setText(TextUtils.isEmpty(shareCode)
                ? getString(AppResources.StringRes.share_for_pay_no_code) : shareCode);
        findViewById(AppResources.IdRes.btn_share_invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.btn_share_invite) {
            String text = getString(AppResources.StringRes.share_for_pay_text,
                    TextUtils.isEmpty(shareCode) ? "" : shareCode);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(send, getString(AppResources.StringRes.share_for_pay_btn)));
        }
    }
}
