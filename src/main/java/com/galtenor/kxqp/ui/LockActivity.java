package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.PlatSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用锁: the screen of the implicit "show_lock_app" intent. It asks for the app-lock password
 * (kept in the "lock_app" preferences as "lockPass_" + USER_NAME, "no_username" before login, the
 * key LoginFragment moves to the account on login); with none stored yet the first entry sets it.
 * Once unlocked it opens what the intent asked for: the locked clone (extras path, packageName,
 * uid) through the engine, the activity named by the "targetActivity" extra (the private space),
 * or, when that names this class (the user centers' lock row), the list of added apps where each
 * one is locked or unlocked (AppInstallChecker).
 */
public class LockActivity extends BaseActivity {
    private EditText passwordInput;
    private SharedPreferences lockPrefs;
    private String passwordKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        lockPrefs = getSharedPreferences("lock_app", Context.MODE_MULTI_PROCESS);
        String userName = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS)
                .getString("USER_NAME", "no_username");
        passwordKey = "lockPass_" + userName;
        final boolean hasPassword = !TextUtils.isEmpty(lockPrefs.getString(passwordKey, ""));
        passwordInput = findViewById(R.id.lock_password);
        passwordInput.setHint(hasPassword ? R.string.lock_input_password : R.string.lock_set_password);
        findViewById(R.id.lock_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    passwordInput.setError(getString(hasPassword ? R.string.lock_input_password : R.string.lock_set_password));
                } else if (!hasPassword) {
                    lockPrefs.edit().putString(passwordKey, password).commit();
                    unlocked();
                } else if (password.equals(lockPrefs.getString(passwordKey, ""))) {
                    unlocked();
                } else {
                    passwordInput.setError(getString(R.string.user_pwd_be_error));
                }
            }
        });
    }

    private void unlocked() {
        Intent intent = getIntent();
        String pkg = intent.getStringExtra("packageName");
        String target = intent.getStringExtra("targetActivity");
        if (!TextUtils.isEmpty(pkg)) {
            PlatSdk.getInstance().startAppInSpace(this, intent.getStringExtra("path"), pkg, intent.getIntExtra("uid", 0));
            finish();
        } else if (!TextUtils.isEmpty(target) && !target.equals(LockActivity.class.getName())) {
            Intent next = new Intent().setClassName(this, target);
            next.putExtras(intent);
            startActivity(next);
            finish();
        } else {
            showLockList();
        }
    }

    private void showLockList() {
        passwordInput.setVisibility(View.GONE);
        findViewById(R.id.lock_confirm).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.lock_title)).setText(R.string.center_lock);
        final List<GameInfo> apps = VersionManager.getInstance().getAddedApps(false);
        List<String> names = new ArrayList<>();
        for (GameInfo app : apps) {
            names.add(TextUtils.isEmpty(app.appName) ? app.pkg : app.appName);
        }
        final ListView list = findViewById(R.id.lock_app_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < apps.size(); i++) {
            list.setItemChecked(i, AppInstallChecker.getInstance().isLocked(this, appInfo(apps.get(i))));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInstallChecker.getInstance().setLocked(LockActivity.this, appInfo(apps.get(position)),
                        list.isItemChecked(position));
            }
        });
        list.setVisibility(View.VISIBLE);
    }

    /** The added apps listed here are those of space 0. */
    private GaltenorAppInfo appInfo(GameInfo app) {
        GaltenorAppInfo info = new GaltenorAppInfo(this);
        info.setAppPackageName(app.pkg);
        info.setUid(0);
        return info;
    }
}
