package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定新手机号的界面 (second step of changing the phone number, after ChangePhoneNumActivity
 * has checked the code sent to the old number): enter the new number, get a code for it, and
 * bind it to the account.
 */
public class BoundPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText identifyCodeInput;
    private TextView getCodeButton;
    private TextView countdownText;

    private Context context;
    private String newPhoneNumber;
    private SharedPreferences userInfoPrefs;
    private SharedPreferences msgCodePrefs;
    private int countdownSeconds;

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    countdownText.setText(countdownSeconds + getString(AppResources.StringRes.user_get_indentify_code_again));
                    countdownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        msgCodePrefs = getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        setContentView(AppResources.LayoutRes.activity_bound_phone_num);

        ImageView backButton = findViewById(AppResources.IdRes.iv_back);
        backButton.setTag(0);
        backButton.setOnClickListener(this);
        phoneInput = findViewById(AppResources.IdRes.et_input_phone);
        identifyCodeInput = findViewById(AppResources.IdRes.et_input_identify_code);
        getCodeButton = findViewById(AppResources.IdRes.tv_get_indentify_code);
        getCodeButton.setTag(1);
        getCodeButton.setOnClickListener(this);
        countdownText = findViewById(AppResources.IdRes.tv_time_down);
        TextView bindButton = findViewById(AppResources.IdRes.identify_bound_new);
        bindButton.setTag(2);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch ((int) view.getTag()) {
            case 0:
                finish();
                break;
            case 1:
                sendIdentifyCode();
                break;
            case 2:
                bindNewPhone();
                break;
        }
    }

    /** 向新手机号发送验证码 */
    private void sendIdentifyCode() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, AppResources.StringRes.user_input_phone_number);
            return;
        }
        if (!UserAccountUtil.getInstance().isPhoneNumber(phone)) {
            ToastUtil.show(context, AppResources.StringRes.user_input_legal_phone_number);
            return;
        }
        newPhoneNumber = phone;
        UserAccountUtil.getInstance().verify(phone, 3, new UserAccountUtil.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                handleSendCodeResponse(phone, response);
            }

            @Override
            public void onFailure(String msg) {
                Log.d("BoundPhoneNumActivity", "onFailure: " + msg);
                ToastUtil.show(context, AppResources.StringRes.user_get_indentify_code_failed);
            }
        }, context);
    }

    /** 与 ChangePhoneNumActivity 相同的验证码应答格式 */
    private void handleSendCodeResponse(String phone, String response) {
        String data = null;
        try {
            data = PayUtil.xorDecodeBase64(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(data)) {
            ToastUtil.show(context, AppResources.StringRes.user_get_indentify_code_failed);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status", "0");
            String flag = jsonObject.optString("flag", "0");
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "0")) {
                    String code = jsonObject.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        msgCodePrefs.edit().putString("MSG_CODE_" + phone, code).apply();
                        msgCodePrefs.edit().putLong("MSG_TIME_" + phone, System.currentTimeMillis()).apply();
                    }
                    ToastUtil.show(context, AppResources.StringRes.user_get_code_has_send);
                    getCodeButton.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownSeconds = 60;
                    countdownText.setText(countdownSeconds + getString(AppResources.StringRes.user_get_indentify_code_again));
                    countdownHandler.removeMessages(100);
                    countdownHandler.sendEmptyMessageDelayed(100, 1000);
                } else if (TextUtils.equals(flag, "1")) {
                    ToastUtil.show(context, AppResources.StringRes.user_get_code_reach_limit);
                }
            } else {
                ToastUtil.show(context, AppResources.StringRes.user_get_indentify_code_failed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(context, AppResources.StringRes.user_get_indentify_code_failed);
        }
    }

    /** 校验验证码后把新手机号绑定到帐号 */
    private void bindNewPhone() {
        String phone = phoneInput.getText().toString().trim();
        String identifyCode = identifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, AppResources.StringRes.user_input_phone_number);
            return;
        }
        if (TextUtils.isEmpty(identifyCode)) {
            ToastUtil.show(context, AppResources.StringRes.user_input_indentify_code);
            return;
        }
        String code = msgCodePrefs.getString("MSG_CODE_" + phone, "");
        long cacheTime = msgCodePrefs.getLong("MSG_TIME_" + phone, 0);
        int diffTime = (int) ((System.currentTimeMillis() - cacheTime) / 60000);
        if (diffTime > 30 && cacheTime != 0) {
            ToastUtil.show(context, AppResources.StringRes.user_get_code_has_died);
            return;
        }
        if (!TextUtils.equals(phone, newPhoneNumber) || !TextUtils.equals(identifyCode, code)) {
            ToastUtil.show(context, AppResources.StringRes.user_get_code_error);
            return;
        }
        submitPhoneBinding(phone);
    }

    /** 将绑定手机号请求提交到服务器 (same request as BoundEmailActivity, bz "phone") */
    private void submitPhoneBinding(final String phone) {
        try {
            String params = RequestParamsBuilder.getInstance().buildParams(userInfoPrefs, context);
            JSONObject jsonObject = new JSONObject(params);
            jsonObject.put("bz", "phone");
            jsonObject.put("data", phone);
            params = jsonObject.toString();
            HttpUtil.getInstance().post(CommonData.BIND_EMAIL_PHONE_URL, params, new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject result = new JSONObject(s);
                        int code = result.optInt("code");
                        if (code == 1) {
                            ToastUtil.show(context, AppResources.StringRes.msg_bound_phone_success);
                            ConfigManager.getInstance().putString(userInfoPrefs, CommonData.USER_PHONENUMBER, phone);
                            finish();
                        } else if (code == 2) {
                            ToastUtil.show(context, result.optString("msg"));
                        } else {
                            ToastUtil.show(context, AppResources.StringRes.msg_bound_fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, AppResources.StringRes.server_exception);
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.d("BoundPhoneNumActivity", "onFailure: " + s);
                    ToastUtil.show(context, AppResources.StringRes.server_exception);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
