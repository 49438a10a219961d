package com.galtenor.kxqp.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.model.HighPraiseBean;
import com.galtenor.kxqp.model.ResponseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;

/**
 * 好评获取额外权益：展示服务器下发的好评活动（标题、规则、状态文案），"去好评"打开应用市场的本应用详情页。
 * Opened by the user center's high-praise entry (tag 31), without extras.
 */
public class HighPraiseActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView ruleText;
    private TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_praise);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_high_praise_go).setOnClickListener(this);
        titleText = findViewById(R.id.tv_high_praise_title);
        ruleText = findViewById(R.id.tv_high_praise_rule);
        msgText = findViewById(R.id.tv_high_praise_msg);
        loadHighPraise();
    }

    private void loadHighPraise() {
        VersionManager.getInstance().requestHighPraise(this, 0, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("HighPraiseActivity", "onSuccess: response=" + s);
                try {
                    final ResponseData<HighPraiseBean> data = new Gson().fromJson(s,
                            new TypeToken<ResponseData<HighPraiseBean>>() {
                            }.getType());
                    if (data == null || data.code != 1 || data.data == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBean(data.data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.d("HighPraiseActivity", "onFailed: info=" + error);
            }
        });
    }

    private void showBean(HighPraiseBean bean) {
        boolean isEn = TextUtils.equals(Locale.getDefault().getLanguage(), Locale.ENGLISH.getLanguage());
        String title = isEn ? bean.getTitleEn() : bean.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        ruleText.setText(isEn ? bean.getRuleEn() : bean.getRuleCn());
        // isGet 4: the reward has been given (the user center then hides its entry).
        String msg;
        if (bean.getIsGet() == 4) {
            msg = isEn ? bean.getPassMsgEn() : bean.getPassMsgCn();
        } else {
            msg = isEn ? bean.getMsgEn() : bean.getMsgCn();
        }
        msgText.setText(msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_high_praise_go) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.show(this, getString(R.string.high_praise_no_market));
            }
        }
    }
}
