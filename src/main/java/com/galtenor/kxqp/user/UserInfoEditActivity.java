package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.R;

/**
 * 编辑资料: the logged-in user's nickname, kept in the USERINFO preferences where the user
 * centers read it. An empty nickname is not saved. It also shows the bound phone number and
 * e-mail (SignInActivity sends a user without a bound phone here): their rows open
 * ChangePhoneNumActivity and BoundEmailActivity, and show the new values on return.
 */
public class UserInfoEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_user_info_edit);
        final SharedPreferences userPrefs = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        findViewById(R.id.center_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.center_title)).setText(R.string.center_user_info_edit);
        final EditText nickname = findViewById(R.id.center_nickname);
        nickname.setText(ConfigManager.getInstance().getUserString(userPrefs, CommonData.USER_NICKNAME));
        findViewById(R.id.center_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nickname.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    nickname.setError(getString(R.string.center_nickname_empty));
                    return;
                }
                userPrefs.edit().putString(CommonData.USER_NICKNAME, name).commit();
                finish();
            }
        });
        findViewById(R.id.center_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoEditActivity.this, ChangePhoneNumActivity.class));
            }
        });
        findViewById(R.id.center_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoEditActivity.this, BoundEmailActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences userPrefs = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        showValue(R.id.center_phone_value, ConfigManager.getInstance().getUserString(userPrefs, CommonData.USER_PHONENUMBER));
        showValue(R.id.center_email_value, ConfigManager.getInstance().getUserString(userPrefs, CommonData.USER_EMAIL));
    }

    private void showValue(int id, String value) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(value) ? getString(R.string.center_not_bound) : value);
    }
}
