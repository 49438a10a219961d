package com.galtenor.kxqp.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.ui.BaseActivity;

import org.json.JSONObject;

/**
 * 忘记密码：用手机号和短信验证码设置新密码。成功后以结果码 1 返回登录页。
 */
public class GetBackPwdActivity extends BaseActivity {
    private static final String TAG = "GetBackPwdActivity";
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_back_pwd);
        phoneEdit = findViewById(R.id.et_back_pwd_phone);
        codeEdit = findViewById(R.id.et_back_pwd_code);
        passwordEdit = findViewById(R.id.et_back_pwd_new_pwd);
        CharSequence phone = getIntent().getCharSequenceExtra("phone_number");
        if (phone != null) {
            phoneEdit.setText(phone);
        }
        findViewById(R.id.iv_back_pwd_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_back_pwd_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        findViewById(R.id.tv_back_pwd_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void requestCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (!UserAccountUtil.getInstance().isPhoneNumber(phone)) {
            ToastUtil.showToast(this, R.string.user_input_legal_phone_number);
            return;
        }
        UserAccountUtil.getInstance().verify(phone, 2, new UserAccountUtil.ResponseCallback() {
            @Override
            public void onSuccess(String orginJson) {
                showToastOnUi(R.string.user_get_code_has_send);
            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "code failed: " + msg);
                showToastOnUi(R.string.user_get_indentify_code_failed);
            }
        }, this);
    }

    private void resetPassword() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (!UserAccountUtil.getInstance().isPhoneNumber(phone)) {
            ToastUtil.showToast(this, R.string.user_input_legal_phone_number);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, R.string.user_input_indentify_code);
            return;
        }
        if (password.length() < 6 || password.length() > 16) {
            ToastUtil.showToast(this, R.string.account_password_length);
            return;
        }
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("phoneNum", phone);
            json.put("code", code);
            json.put("pwd", password);
            body = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpUtil.getInstance().post(CommonData.RESET_PWD_URL, EncryptUtil.encrypt(body), new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String result) {
                int flag = 0;
                try {
                    String content = EncryptUtil.decrypt(result, CommonData.AESKey);
                    flag = new JSONObject(content).optInt("flag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = flag == 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            ToastUtil.showToast(GetBackPwdActivity.this, R.string.back_pwd_success);
                            setResult(1);
                            finish();
                        } else {
                            ToastUtil.showToast(GetBackPwdActivity.this, R.string.user_get_code_error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                Log.d(TAG, "reset failed: " + error);
                showToastOnUi(R.string.back_pwd_failed);
            }
        });
    }

    private void showToastOnUi(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(GetBackPwdActivity.this, resId);
            }
        });
    }
}
