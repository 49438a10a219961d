/*
 * Hosts three pages, account input, login and register, in one frame and switches between them
 * with showFragment, driven by the back button, the system back key and a broadcast scoped to the
 * package name. fragmentType records the visible page: from any page other than 0, back returns to
 * page 0, and from page 0 it leaves through exitToTarget. exitToTarget closes the screen and, when
 * the user is logged in, opens the payment or ticket screen named by the "action" extra. Public
 * setters and getters hold values (switch type, pay-pre flags, phone number) for other classes to
 * share. A launch with "payPreToLogin" shows a notice dialog, and back on page 0 may then be
 * blocked by isBackClickable.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.FindViewUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;

/**
 * 登陆注册界面
 */
public class LoginActivity extends BaseFragmentActivity{
    private View rootView;
    private TextView titleText;
    private ImageView backButton;
    private Context context;
    private final static String TAG = "LoginActivity";
    private AccountInputFragment accountFragment;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    /**
     * Visible page: 0 account input, 1 login, 2 register; other values show the account page but
     * are kept as given.
     */
    public int fragmentType = 0;
    private FrameLayout contentFrame;
    private String switchType = "";
    private SharedPreferences userInfoPrefs;
    private boolean payPreFlag = false;
    private LoadingDialogHelper loadingHelper = null;

    private String phoneNumber;
    public boolean payPreSuccess = false;

    /**
     * What 2 reports a server exception and wipes the stored profile; what 3 closes the loading
     * dialog and leaves through exitToTarget; any other value is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    String content = NotchHelper.getStringByName(context, "server_exception");
                    ToastUtil.showToast(context, content);
                    clearUserInfo();
                    break;
                case 3:
                    if(loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                    exitToTarget();
                    break;
            }
        }
    };

    private void showPayPreDialog() {
        Intent intent = getIntent();
        // The "from" extra picks the text: "main" gets the first variant, anything else or a
        // missing intent gets the default.
        String content = intent != null && "main".equals(intent.getStringExtra("from"))
                ? NotchHelper.getStringByName(context, "pay_pre_dialog_content1")
                : NotchHelper.getStringByName(context, "pay_pre_dialog_content");
        String rightTxt = NotchHelper.getStringByName(context, "exit_dialog_yes");
        String leftTxt = "";
        Dialog dialog = DialogUtil.createDialog(context, true,
                content, true,
                leftTxt, rightTxt,
                new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // The left choice closes the whole screen, while the right choice below only
                // closes the dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, false, null);
        // Nothing is shown if the dialog could not be built or is already showing.
        if(dialog == null || dialog.isShowing()) {
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void initViews() {
        getSharedPreferences("hello", Build.VERSION.SDK_INT<11?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        getSharedPreferences("main_process", Build.VERSION.SDK_INT<11?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        // The shared loading helper is initialised with this activity so clearUserInfo and
        // messageHandler can dismiss it.
        loadingHelper = LoadingDialogHelper.getInstance();
        loadingHelper.init(context);
        FindViewUtil findViewUtil = FindViewUtil.getInstance(context);
        backButton = (ImageView)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.iv_back, 0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches onBackPressed; when showFragment(0) makes the button unclickable, this
                // listener no longer fires.
                if(fragmentType != 0) {
                    showFragment(0);
                } else {
                    exitToTarget();
                }
            }
        });
        titleText = (TextView)findViewById(AppResources.IdRes.title);
        contentFrame = (FrameLayout)findViewById(AppResources.IdRes.fl_content);
    }

    /**
     * Each page is created lazily, once per activity; showFragment calls all three getters, so
     * every instance exists after its first call.
     */
    private AccountInputFragment getAccountFragment() {
        if(accountFragment == null) {
            accountFragment = new AccountInputFragment();
        }
        return accountFragment;
    }

    private LoginFragment getLoginFragment() {
        if(loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        return loginFragment;
    }

    private RegisterFragment getRegisterFragment() {
        if(registerFragment == null) {
            registerFragment = new RegisterFragment();
        }
        return registerFragment;
    }

    /**
     * 清除本地保存的用户登录信息
     */
    private void clearUserInfo() {
        // Creates and initialises the loading helper if initViews never ran, so dismiss is always
        // called on a ready instance.
        if(loadingHelper == null) {
            loadingHelper = LoadingDialogHelper.getInstance();
            loadingHelper.init(context);
        }
        loadingHelper.dismiss();
        // Profile strings are reset to "" and numeric fields to 0 rather than removed.
        userInfoPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT<11?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.putString(userInfoPrefs, CommonData.USER_NICKNAME, "");
        configManager.putInt(userInfoPrefs, CommonData.USER_SEX, 0);
        configManager.putString(userInfoPrefs, CommonData.USER_BIRTHDAY, "");
        configManager.putString(userInfoPrefs, CommonData.USER_PHONENUMBER, "");
        configManager.putInt(userInfoPrefs, "USER_V001", 0);
        configManager.putInt(userInfoPrefs, "USER_ID", 0);
    }

    public void showFragment(int type) {
        Log.d(TAG, "showFragment:"+type);
        Fragment needShowFrac = null;
        // The type is stored before the switch, so showFragment(5) shows the account page but
        // leaves fragmentType at 5, and the next back press calls showFragment(0).
        fragmentType = type;
        if(backButton != null) {
            // Back is re-enabled for every page; only the account page may disable it again
            // through isBackClickable.
            backButton.setClickable(true);
        }
        switch (type) {
            case 1:
                titleText.setText(NotchHelper.getStringByName(context, "user_login"));
                needShowFrac = getLoginFragment();
                break;
            case 2:
                titleText.setText(NotchHelper.getStringByName(context, "user_register"));
                needShowFrac = getRegisterFragment();
                // A tracking event with code 8000 is sent each time the register page is shown.
                EventTracker.getInstance().newEvent().setDescription("启动注册模块").setEventCode(8000).build().send(context);
                break;
            default:
                titleText.setText(NotchHelper.getStringByName(context, "account_input"));
                needShowFrac = getAccountFragment();
                if (backButton != null) {
                    backButton.setClickable(isBackClickable());
                }
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A page is added to the frame only the first time; later calls just toggle visibility.
        if(!needShowFrac.isAdded()) {
            transaction.add(contentFrame.getId(), needShowFrac);
        }
        // Hiding all three and then showing the target leaves exactly one page visible.
        transaction.hide(getAccountFragment())
                .hide(getLoginFragment()).hide(getRegisterFragment())
                .show(needShowFrac).commit();
    }

    public void setSwitchType(String type) {
        this.switchType = type;
    }

    public void setPayPreFlag(boolean payPreFlag) {
        this.payPreFlag = payPreFlag;
    }

    public void setTitle(String title) {
        if(titleText != null) {
            titleText.setText(title);
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPayPreSuccess(boolean payPreSuccess) {
        this.payPreSuccess = payPreSuccess;
    }

    /**
     * 关闭界面，已登录时按 action 跳转到支付或卡券界面
     */
    public void exitToTarget() {
        // The screen finishes first; a follow-up screen is opened only when the user is logged in
        // and the action is recognised.
        finish();
        if(ConfigManager.getInstance().isLoggedIn(context)) {
            Intent intent = new Intent();
            if("to_pay".equals(getIntent().getStringExtra("action"))) {
                // For "to_pay", the main activity opens on tab 2 when the config says so,
                // otherwise the VIP payment screen; either way the ticketId extra is passed on.
                if (GlobalConfigStore.shouldOpenMainTab(context)) {
                    intent.setComponent(new ComponentName(context, MainActivity.class));
                    intent.putExtra("tab_type", 2);
                } else {
                    intent.setComponent(GlobalConfigStore.isVipEligible(context) ? new ComponentName(context, NewPayVipActivity.class)
                            : new ComponentName(context, NewPayVipActivity.class));
                }
                intent.putExtra("ticketId", getIntent().getStringExtra("ticketId"));
            } else if ("to_ticket".equals(getIntent().getStringExtra("action"))) {
                intent.setComponent(new ComponentName(context, MyTicketActivity.class));
            } else {
                // Any other action, or none, opens nothing.
                return;
            }
            startActivity(intent);
        }
    }

    /**
     * 隐藏键盘
     */
        @Override
    public void finish() {
        // Every path that closes this screen, including exitToTarget, drops the keyboard first.
        hideSoftInput();
        super.finish();
    }

    public void hideSoftInput() {

        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        Log.d(TAG, "hideSoftWindow: view="+view);

        // With no focused view there is no window token to use, so nothing is hidden.
        if (view != null && inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public String getSwitchType() {
        return switchType;
    }

    public boolean isPayPreFlag() {
        return payPreFlag;
    }

    @Override
    public void onBackPressed() {
        if(fragmentType != 0) {
            showFragment(0);
        } else {
            // On page 0 an unclickable back button also blocks the system back key.
            if(backButton != null && !backButton.isClickable()) {
                return;
            }
            exitToTarget();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT<11?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        ActivityConfigurator.configure(GlobalConfigStore.getSwitchValue(context));
        rootView = ResourceUtil.inflateLayout(context, "activity_login_register");
        if(rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // The account page is shown first on every launch.
        showFragment(0);
        IntentFilter filter = new IntentFilter();
        // The action is prefixed with the package name so only broadcasts built the same way
        // switch pages; the receiver is removed in onDestroy.
        filter.addAction(context.getPackageName()+"_action_login_switch");
        context.registerReceiver(loginSwitchReceiver, filter);
        Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("payPreToLogin", false)) {
            //弹出提示框
            showPayPreDialog();
        }
    }

    /**接收登陆界面切换的广播*/
    private BroadcastReceiver loginSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "type" extra defaults to 0, and switchType is cleared before the page changes.
            if(TextUtils.equals(context.getPackageName()+"_action_login_switch", action)) {
                int type = intent.getIntExtra("type", 0);
                LoginActivity.this.setSwitchType("");
                showFragment(type);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loginSwitchReceiver != null) {
            context.unregisterReceiver(loginSwitchReceiver);
        }
    }

    public boolean isPayPreSuccess() {
        return payPreSuccess;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Back is blocked only for a launch with "payPreToLogin" where the pay-success flag is set but
     * USER_STATUS is false, for example a payment made before logging in; in every other case it
     * stays clickable.
     */
    public boolean isBackClickable() {
        Intent intent = getIntent();
        boolean clickable = true;
        if(intent != null && intent.getBooleanExtra("payPreToLogin", false)) {
            boolean status = ConfigManager.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS);
            boolean paySuccess = PrefsHelper.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
            if(paySuccess && !status) {
                clickable = false;
            }
        }
        Log.d(TAG, "getBackClickable: clickable = "+clickable);
        return clickable;
    }
}
