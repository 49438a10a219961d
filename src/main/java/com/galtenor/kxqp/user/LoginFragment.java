/*
 * Drives a login screen that signs a user in either with an account and password or with an SMS
 * verification code, posts an encrypted request to the login server and stores the returned
 * profile in shared preferences. Every clickable view is routed through one onClick by the integer
 * tag it gets in initViews. Server errors, the code-resend countdown and the end of a successful
 * login all pass through the handler's messages 10, 100 and 1. The host must be a LoginActivity,
 * whose pay-pre flags, switch type and phone number decide which inputs show and which checks
 * login() runs. onAttach must run before onCreate, because the layout and preferences are built
 * from the context it stores.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.common.config.CommonConfigHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.FindViewUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录页面相关的fragment
 */
public class LoginFragment extends Fragment implements View.OnClickListener {


    /**
     * Read by login() to pick the code branch, and by onResume and onActivityResult to restore the
     * layout; only switchLoginMode writes it.
     */
    private int loginMode = 0;//0:密码登录 1:验证码登录
    private TextView accountText;//登录页面显示账号/手机号码
    private TextView loginButton;//登录按钮
    private TextView protocolText;//用户协议跳转
    private RelativeLayout passwordInputRow;//密码输入所在行布局
    private TextView forgetPwdText;//忘记密码
    private RelativeLayout codeInputRow;//验证码所在行布局
    private EditText codeEdit;//验证码
    private TextView getCodeButton;//获取验证码
    private TextView countdownText;//倒计时文本
    private TextView notReceiveText;//没收到验证码
    private TextView switchModeButton;//切换登录模式按钮
    private EditText passwordEdit;
    private ImageView clearButton;//清除按钮。功能： 点击即清除密码输入框
    /**
     * Starts false to match the masked field; the eye click reads it before flipping it, so it
     * always names the state currently on screen.
     */
    private boolean passwordVisible;
    private ImageView eyeButton;//开关眼睛按钮。密码明文显示开关
    /**
     * Key suffix for the stored code and its send time in msgPrefs, so a code saved by
     * handleIdentifyCodeResponse is found by login() only while both use the same number; filled
     * from LoginActivity.getSwitchType().
     */
    private String phoneNumber;//手机号码
    private Dialog confirmDialog;//双按钮弹框
    /**
     * The host activity stored in onAttach; every cast to LoginActivity or Activity below assumes
     * the fragment is attached to a LoginActivity.
     */
    private Context context;
    /**
     * Built once in onCreate and returned unchanged by onCreateView, so the view references found
     * in initViews stay valid for the fragment's whole life.
     */
    private View rootView;
    /**
     * Seconds left before the resend button returns; set to 60 when a code is sent and lowered
     * once per handler message 100.
     */
    private int countdownSeconds;//倒计时
    /**
     * userPrefs holds the USERINFO profile and login state, msgPrefs the received verification
     * codes and their send times; both are opened in onAttach, and userPrefs is reopened on login
     * success and in clearUserInfo.
     */
    private SharedPreferences userPrefs, msgPrefs;
    /**
     * A shared singleton, so each use re-attaches the current context before showing or dismissing
     * it.
     */
    private LoadingDialogHelper loadingHelper = null;//登录缓冲圈


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LoginFragment", "onCreate: ");
        // The layout is built here rather than in onCreateView, using the context set in onAttach;
        // initViews then wires every view before the first onResume.
        rootView = NotchHelper.getLayout(context, "activity_login");
        initViews();//初始化布局
        loadingHelper = LoadingDialogHelper.getInstance();
        loadingHelper.attachContext(context);
    }

    /**
     * 控制Fragment的显示和隐藏
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only when already resumed are the lifecycle callbacks replayed, so a page change in a
        // pager re-runs onResume's field setup and keyboard display, or onPause's keyboard hiding;
        // before resume the normal lifecycle does this work.
        if (isResumed()) {
            if (isVisibleToUser) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Slide animation pair applied to each screen this handler opens.
        int anim1 = AppResources.AnimRes.slide_left_in;
        int anim2 = AppResources.AnimRes.slide_left_out;
        // Each clickable view carries an Integer tag from findViewAndTag in initViews, 0 for clear
        // through 7 for the protocol; the unboxing cast needs that tag to be present.
        switch ((int) v.getTag()) {
            case 0://清空密码输入框内容
                passwordEdit.setText("");
                break;
            case 1://密码明文显示开关按钮
                if (passwordEdit != null) {
                    // The method is picked from the state before the flip: while hidden (false)
                    // the plain-text method is applied, then the flag becomes true and the
                    // open-eye icon is shown below.
                    passwordEdit.setTransformationMethod(!passwordVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                    passwordVisible = !passwordVisible;
                    passwordEdit.postInvalidate();

                    // Changing the transformation can reset the caret, so it is moved to the end
                    // of the text here and again through setSelection; with "abc123" the caret
                    // lands at 6.
                    CharSequence text = passwordEdit.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }

                    //重新设置光标
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }

                int open = AppResources.DrawableRes2.eye_open;
                int close = AppResources.DrawableRes2.eye_close;
                // The icon follows the flag just flipped: false shows the closed eye, true the
                // open eye.
                if (!passwordVisible) {
                    eyeButton.setImageDrawable(context.getResources().getDrawable(close));
                } else {
                    eyeButton.setImageDrawable(context.getResources().getDrawable(open));
                }
                break;
            case 2:
                login();
                break;
            case 3://忘记密码
                intent = new Intent(context, GetBackPwdActivity.class);
                intent.putExtra("phone_number", accountText.getText());
                // Request code 1 is matched in onActivityResult, which resets the pay-pre layout
                // when this screen returns result 1.
                startActivityForResult(intent, 1);
                ((Activity) context).overridePendingTransition(anim1, anim2);
                break;
            case 4://获取验证码 发送倒计时
                requestIdentifyCode();//请求验证码
                break;
            case 5://切换登录模式按钮
                toggleLoginMode();
                break;
            case 6://没收到验证码
                //改版为绑定新手机号码
                intent = new Intent(context, ChangePhoneNumActivity.class);
                // This fragment's phoneNumber goes out as "phone" and the activity's phone number
                // as "email".
                intent.putExtra("phone", phoneNumber);
                intent.putExtra("email", ((LoginActivity) context).getPhoneNumber());
                startActivity(intent);
                ((Activity) context).overridePendingTransition(anim1, anim2);
                break;
            case 7://用户协议跳转
                intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.putExtra("from", "protocol");
                startActivity(intent);
                ((Activity) context).overridePendingTransition(anim1, anim2);
                break;
        }

    }

    /**
     * 初始化Fragment的View
     */
    private void initViews() {
        FindViewUtil findViewUtil = FindViewUtil.getInstance(context);
        //****密码输入框开始****
        accountText = (TextView) findViewUtil.findView(AppResources.IdRes.tv_account, rootView);
        passwordEdit = (EditText) findViewUtil.findView(AppResources.IdRes.et_input_password, rootView);

        // On devices of one manufacturer from API 27 on, the field is set to plain text input with
        // a masking transformation in place of the layout's input type, so the text stays hidden.
        if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits: the keyboard is hidden first and true consumes the
                // event, while other actions return false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    login();
                    return true;
                }
                return false;
            }
        });

        // The watcher reads loginButton, clearButton and codeEdit, which are assigned further
        // down; it relies on no text change reaching this field before initViews finishes.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean clickEnable;
                // In pay-pre-success mode both inputs are shown and both must be filled; otherwise
                // only this field counts. For example, password "abc123" with an empty code keeps
                // the button disabled in that mode but enables it in the normal one.
                if (((LoginActivity) context).isPayPreSuccess()) {
                    clickEnable = s.length() != 0 && codeEdit.getText().length() != 0;
                } else {
                    clickEnable = s.length() != 0;
                }
                loginButton.setEnabled(clickEnable);
                // The text color is chosen from isEnabled() right after setting it, so color and
                // state always agree.
                loginButton.setTextColor(NotchHelper.getColor(context, loginButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
                // The clear icon shows only while the password field holds text.
                clearButton.setVisibility(passwordEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        clearButton = (ImageView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.iv_clear, 0);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(passwordEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        eyeButton = (ImageView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.iv_switch, 1);
        eyeButton.setOnClickListener(this);
        loginButton = (TextView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.tv_login, 2);
        ViewStyleUtil.applyStyle(loginButton, ResourceUtil.getDrawable(context, "user_button_bg_selector"), "tv_login");
        loginButton.setOnClickListener(this);
        // Starts disabled because both inputs are empty; the watchers above turn it on.
        loginButton.setEnabled(false);
        loginButton.setTextColor(NotchHelper.getColor(context, loginButton.isEnabled() ? "app_title_white" : "image_item_text_color"));

        forgetPwdText = (TextView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.tv_forget_pwd, 3);
        forgetPwdText.setOnClickListener(this);
        passwordInputRow = (RelativeLayout) findViewUtil.findView(AppResources.IdRes.rl_input_mm, rootView);
        //****密码输入框结束****
        //****验证码输入框开始****
        codeInputRow = (RelativeLayout) findViewUtil.findView(AppResources.IdRes.rl_input_indentify_code, rootView);
        codeEdit = (EditText) findViewUtil.findView(AppResources.IdRes.et_input_identify_code, rootView);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean clickEnable;
                // Mirror of the password watcher: in pay-pre-success mode the code and the
                // password must both be non-empty, otherwise only the code is checked, so the
                // button reflects whichever field changed last.
                if (((LoginActivity) context).isPayPreSuccess()) {
                    clickEnable = s.length() != 0 && passwordEdit.getText().length() != 0;
                } else {
                    clickEnable = s.length() != 0;
                }
                loginButton.setEnabled(clickEnable);
                loginButton.setTextColor(NotchHelper.getColor(context, loginButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
            }
        });
        getCodeButton = (TextView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.tv_get_indentify_code, 4);
        getCodeButton.setOnClickListener(this);
        countdownText = (TextView) findViewUtil.findView(AppResources.IdRes.tv_time_down, rootView);
        //****验证码输入框结束****
        switchModeButton = (TextView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.tv_swtich, 5);
        switchModeButton.setOnClickListener(this);
        notReceiveText = (TextView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.tv_not_receive, 6);
        notReceiveText.setOnClickListener(this);
        // The link clicks come from the two spans below, through the LinkMovementMethod set on
        // this view.
        protocolText = (TextView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.tv_protocol, 7);
        String str = ResourceUtil.getString(context, "protocol_note");
        SpannableString ss = new SpannableString(str);
        ClickableSpan protocolCs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                // Opens the privacy page in the web screen, named by class through a
                // ComponentName, with FLAG_ACTIVITY_NEW_TASK set.
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.ui.AliWebViewActivity"));
                intent.putExtra("click_url", CommonData.PRIVACY_URL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Clearing the highlight color stops the tapped link from staying tinted after the
                // click.
                if (widget instanceof TextView) {//去除点击的背景高亮
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link text is drawn in the color_4b74c8 resource without underline, replacing the
                // default link style.
                ds.setColor(ResourceUtil.getColor(context,"color_4b74c8"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan userCs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.ui.AliWebViewActivity"));
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (widget instanceof TextView) {//去除点击的背景高亮
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResourceUtil.getColor(context, "color_4b74c8"));
                ds.setUnderlineText(false);
            }
        };
        // Each span runs from a 《 through its closing 》 inclusive, since the end index is
        // exclusive: with 《 at 5 and 》 at 10 the span is 5 to 11. The first pair gets the service
        // agreement, the last pair the privacy page, so protocol_note needs at least one pair, and
        // with only one pair both spans cover the same text.
        ss.setSpan(userCs, str.indexOf("《"), str.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(protocolCs, str.lastIndexOf("《"), str.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(ss);
        // Sets the initial password layout and activity title; onResume may change them later.
        switchLoginMode(0);
    }

    /**
     * 切换登录模式
     *
     * @param mode 1:验证码登录模式   0:密码登录模式
     */
    private void switchLoginMode(int mode) {
        // The mode is stored first so login() and toggleLoginMode see it; any value other than 0
        // is handled as code mode.
        loginMode = mode;
        if (loginMode == 0) {
            forgetPwdText.setVisibility(View.VISIBLE);
            passwordInputRow.setVisibility(View.VISIBLE);
            codeInputRow.setVisibility(View.GONE);
            switchModeButton.setVisibility(View.VISIBLE);
            switchModeButton.setText(NotchHelper.getString(context, "user_indentify_code_login"));
            notReceiveText.setVisibility(View.GONE);
            ((LoginActivity) context).setTitle(NotchHelper.getString(context, "user_password_login"));
        } else {
            passwordInputRow.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
            codeInputRow.setVisibility(View.VISIBLE);
            switchModeButton.setVisibility(View.VISIBLE);
            switchModeButton.setText(NotchHelper.getString(context, "user_password_login"));
            // The "not received" link shows only when the activity has a phone number; here it is
            // pinned to the left edge, while onResume pins it right in the pay-pre layout.
            if (!TextUtils.isEmpty(((LoginActivity) context).getPhoneNumber())) {
                notReceiveText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notReceiveText.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                notReceiveText.requestLayout();
            } else {
                notReceiveText.setVisibility(View.GONE);
            }
            ((LoginActivity) context).setTitle(NotchHelper.getString(context, "user_indentify_code_login"));
        }
    }

    /**
     * 用户登录
     */
    private void login() {
        // AppHelper.init() runs before anything else, even when the network check below aborts.
        AppHelper.init();
        //检查网络是否可用
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            String networkError = NotchHelper.getString(context, "network_unavailable");
            ToastUtil.showToast(context, networkError);
            return;
        }
        //预付费成功或者验证码登录模式
        if (((LoginActivity) context).isPayPreSuccess() || loginMode == 1) {
            if (null == msgPrefs) {
                // Normally already opened in onAttach; this lazy open covers the null case. From
                // API 11 MODE_MULTI_PROCESS is used.
                msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            }
            String enterCode = codeEdit.getText().toString().trim();//输入的验证码
            if (TextUtils.isEmpty(enterCode)) {
                String tip = NotchHelper.getString(context, "user_input_indentify_code");
                ToastUtil.showToast(context, tip);
                return;
            }

            // The expected code and its send time are read from the entries keyed by phoneNumber;
            // with no stored entry they default to "" and 0.
            String localCode = msgPrefs.getString("MSG_CODE_" + phoneNumber, "");
            long timeStamp = msgPrefs.getLong("MSG_TIME_" + phoneNumber, 0);
            // Age in whole minutes. A code sent 40 minutes ago gives 40 and is rejected; one sent
            // 30 minutes ago gives 30 and passes. A time of 0 means nothing was stored, so the age
            // check is skipped and the comparison with "" rejects any entered code.
            int diffTime = (int) ((System.currentTimeMillis() - timeStamp) / (60 * 1000));
            Log.d("LoginFragment", "diffTime = " + diffTime);
            //大于半小时并且已经有时间戳，验证码失效
            if (diffTime > 30 && timeStamp != 0) {
                String diedCode = NotchHelper.getString(context, "user_get_code_has_died");
                ToastUtil.showToast(context, diedCode);
                return;
            }

            if (!TextUtils.equals(enterCode, localCode)) {
                String errorCode = NotchHelper.getString(context, "user_get_code_error");
                ToastUtil.showToast(context, errorCode);
                return;
            }

            if (loginMode == 1) {//验证码登录
                // Code login sends a placeholder password with type 3, and the phone number rather
                // than the account text.
                String fakePwd = "******";
                loginAccount(phoneNumber, fakePwd, 3);
                return;
            }
        }
        //执行密码登录
        String pwd = passwordEdit.getText().toString().trim();
        String account = accountText.getText().toString().trim();
        // Checks run in order and stop at the first failure. "abc12" (5 chars) fails the length
        // check with user_account_pwd_error; "abc_1234" passes length but fails the
        // letters-and-digits pattern with the same message; the password then gets the same two
        // checks with user_pwd_be_error.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            String tip = NotchHelper.getString(context, "user_input_account_pwd");
            ToastUtil.showToast(context, tip);
        } else if (account.length() < 6 || account.length() > 20) {
            String tip = NotchHelper.getString(context, "user_account_pwd_error");
            ToastUtil.showToast(context, tip);
        } else if (!isValidAccount(account)) {
            String tip = NotchHelper.getString(context, "user_account_pwd_error");
            ToastUtil.showToast(context, tip);
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            String tip = NotchHelper.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, tip);
        } else if (!isValidPassword(pwd)) {
            String tip = NotchHelper.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, tip);
        } else {
            // Type 1 is the account-and-password request, per loginAccount's parameter note.
            loginAccount(account, pwd, 1);
        }

    }

    /**
     * @param account  用户账号
     * @param password 用户密码
     * @param type     1:账号密码  2:切换设备  3: 验证码
     */
    private void loginAccount(final String account, final String password, int type) {

        Log.d("LoginFragment", "tosever start");
        // The loading dialog stays up until the response handler, message 10 or finishLogin
        // dismisses it.
        if (loadingHelper == null) {
            loadingHelper = LoadingDialogHelper.getInstance();
        }
        loadingHelper.attachContext(context);
        loadingHelper.show("user_logining");

        String reqParam = RequestParamsBuilder.getInstance().build(context, account, password, type);
        // An empty parameter string is reported like a server failure: message 10 shows the error
        // toast and clearUserInfo dismisses the loader. Removing pending 10s first keeps only one
        // queued.
        if (TextUtils.isEmpty(reqParam)) {
            Log.d("LoginFragment", "requestParams is empty");
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
            return;
        }
        // account and password are passed on only so handleLoginResult can store them on success.
        sendLoginRequest(reqParam, account, password);
    }

    /**
     * 登录请求
     *
     * @param reqParam
     * @param account
     * @param password
     */
    private void sendLoginRequest(String reqParam, final String account, final String password) {
        // The parameter string is encrypted before posting to CommonData.loginUrl; the response is
        // decrypted below with CommonData.AESKey.
        String encrypt = EncryptUtil.encrypt(reqParam);
        Log.d("LoginFragment", "content : " + encrypt);
        HttpUtil.getInstance().post(CommonData.loginUrl, encrypt, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // Dismissed first, so every outcome below, including the device dialog, runs
                // without the loader.
                if(loadingHelper == null){
                    loadingHelper = LoadingDialogHelper.getInstance();
                    loadingHelper.attachContext(context);
                }
                loadingHelper.dismiss();

                Log.d("LoginFragment", "response = " + result);
                String content;
                try {
                    content = EncryptUtil.decrypt(result, CommonData.AESKey);
                    // An empty decryption result or any exception from it is handled as a server
                    // error through message 10.
                    if (TextUtils.isEmpty(content)) {
                        Log.d("LoginFragment", "content is empty");
                        handler.removeMessages(10);
                        handler.sendEmptyMessage(10);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "AES exception = " + e.getMessage());
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                    return;
                }

                try {
                    JSONObject object = new JSONObject(content);
                    //判断是否多设备登陆 1：多设备登陆
                    int multiDev = object.optInt("od");
                    if (multiDev == 1) {
                        //显示多设备切换对话框
                        showSwitchDeviceDialog();
                        return;
                    }
                    handleLoginResult(object, account, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "json exception");
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailure(String msgFailed) {
                Log.d("LoginFragment", "onFailed info = " + msgFailed);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * 登录成功服务器会返回用户的信息，
     * 将其保存起来
     *
     * @param object
     */
    private void saveUserInfo(JSONObject object) {
        // Missing keys read as 0 or "" through optInt and optString, so absent fields overwrite
        // stored values with those defaults.
        int userV001 = object.optInt("vip");

        String nicknmae = object.optString("nickname");
        int sex = object.optInt("sex", 0);
        String birthday = object.optString("birthday");
        String phoneNum = object.optString("phoneNum");
        Log.d("LoginFragment", "phoneNumber = " + phoneNum);
        int userId = object.optInt("rid");
        String email = object.optString("email");

        String province = object.optString("province");
        String city = object.optString("city");
        String job = object.optString("job");

        ConfigManager instance = ConfigManager.getInstance();
        instance.set(userPrefs, "USER_V001", userV001);
        instance.set(userPrefs, CommonData.USER_NICKNAME, nicknmae);
        instance.set(userPrefs, CommonData.USER_SEX, sex);
        instance.set(userPrefs, CommonData.USER_BIRTHDAY, birthday);
        instance.set(userPrefs, CommonData.USER_PHONENUMBER, phoneNum);
        instance.set(userPrefs, CommonData.USER_PROVINCE, province);
        instance.set(userPrefs, CommonData.USER_CITY, city);
        instance.set(userPrefs, CommonData.USER_JOB, job);
        instance.set(userPrefs, "USER_ID", userId);
        instance.set(userPrefs, CommonData.USER_EMAIL, email);

        // A "vip" value above 0 other than 4 clears the stored pay-pre success flag and removes
        // its time; 0, 4 and negatives leave them untouched.
        if (userV001 > 0 && userV001 != 4) {
            PrefsHelper.set(context, "pay_pre_use_file", "user_pay_success", false);
            PrefsHelper.remove(context, "pay_pre_use_file", "user_pay_success_time");
        }
        // The user id is also handed to PayUtil as a string, so rid 1024 becomes "1024".
        PayUtil.sRid = "" + userId;
    }

    private void handleLoginResult(JSONObject object,String account,String password) {
        //flag 3:账号密码不一致 2：账号不存在 1：登录成功
        int f = object.optInt("flag");
        ConfigManager instance;
        Log.d("LoginFragment", "flag = " + f);
        if (f == 1) {// 登录成功
            //账号登录成功后代表隐私协议被同意了
            PrefsHelper.set(context, "permission_file", "privacy_dialog_choose_agree", true);
            instance = ConfigManager.getInstance();
            //获取共享
            userPrefs = context.getSharedPreferences("USERINFO", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            instance.setFlag(userPrefs, CommonData.USER_STATUS, true);
            // Writing time 1 for this account makes any stored code look ancient to login()'s age
            // check, so the same code is refused as expired next time.
            msgPrefs.edit().putLong("MSG_TIME_" + account, 1).commit();
            PayUtil.clearPayResult(context);

            String loginSuccess = NotchHelper.getString(context, "login_success");
            ToastUtil.showToast(context, loginSuccess);

            instance.set(userPrefs, "SWITCH_ACCOUNT", true);
            String userName;
            SharedPreferences sPer = context.getSharedPreferences("lock_app", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            String resver = "";
            // App-lock migration: if no user name was stored yet, the lock password kept under
            // "lockPass_no_username" is read into resver. It is copied to "lockPass_<account>"
            // only when that account has none of its own, so a lock set before login moves to
            // "lockPass_abc123" for account abc123.
            userName = userPrefs.getString("USER_NAME", "no_username");
            if ("no_username".equals(userName)) {
                resver = sPer.getString("lockPass_" + userName, "");
            }

            //未登录时设置的应用锁密码转存到新账号名下
            instance.set(userPrefs, "USER_NAME", account);
            if (!TextUtils.isEmpty(resver)) {
                userName = userPrefs.getString("USER_NAME", "no_username");
                String pwLock = sPer.getString("lockPass_" + userName, "");
                if (TextUtils.isEmpty(pwLock)) {
                    sPer.edit().putString("lockPass_" + userName, resver).commit();
                }
            }
            // The password is stored under USER_P002 for autoLogin, which reads it back together
            // with USER_PHONENUMBER; in code login this is the placeholder from login().
            instance.set(userPrefs, "USER_P002", password);
            CommonConfigHelper.setFlag(context, false);
            //保存用户信息
            saveUserInfo(object);

            userPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();

            // If the fragment is detached, the method stops here: no navigation, version check or
            // finishLogin runs.
            if (null == getActivity()) {
                return;
            }
            // The "from" extra on the host's intent picks the follow-up: "hello" opens the main
            // screen and broadcasts the package-prefixed finish action, "mission" opens the sign
            // web page, "ticket_login" sets RESULT_OK, and anything else only finishes.
            String intent_from = getActivity().getIntent().getStringExtra("from");
            if ("hello".equals(intent_from)) {
                Intent i = new Intent(context, MainActivity.class);
                startActivity(i);
                ((Activity) context).overridePendingTransition(AppResources.AnimRes.slide_left_in, AppResources.AnimRes.slide_left_out);
                String action = context.getPackageName() + "action.finish.hello";
                Intent intent = new Intent(action);
                context.sendBroadcast(intent);
            } else if ("mission".equals(intent_from)) { // 从提示登录进入
                Intent intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
                intent.putExtra("from", "sign");
                context.startActivity(intent);
            } else if ("ticket_login".equals(intent_from)) {
                getActivity().setResult(Activity.RESULT_OK);
            }
            String extPkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(context);
            boolean waitForVersion = false;
            // With no stored external package, a background thread calls checkVersion(6000, 6000)
            // and then posts message 1, so finishLogin waits for that check; otherwise finishLogin
            // runs at once.
            if (TextUtils.isEmpty(extPkg)) {
                //后台请求完成后再结束登录流程
                new Thread() {
                    @Override
                    public void run() {
                        versionManager.checkVersion(6000, 6000);
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                }.start();
                waitForVersion = true;
            }
            // Set in both cases; when the thread was started, this runs without waiting for it.
            versionManager.setLoginChanged(true);
            PrefsHelper.set(context, "ext_app_info", "login_multi", true);
            if (!waitForVersion) {
                finishLogin();
            }
        } else if (f == 2 || f == 3) {// 账号不存在或账号密码不一致
            String tip;
            // Flag 2 shows the not-registered toast and 3 the account-or-password toast;
            // clearUserInfo then resets the stored profile fields and dismisses the loader.
            if (f == 2) {
                tip = NotchHelper.getString(context, "account_no_register");
            } else {
                tip = NotchHelper.getString(context, "check_account_pwd");
            }
            ToastUtil.showToast(context, tip);
            clearUserInfo();
        } else {
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * 用户成功获取验证码倒计时
     */
    private void requestIdentifyCode() {
        UserAccountUtil userAccountUtil = UserAccountUtil.getInstance();
        // The phone number is taken from the activity only when not yet known; a code is requested
        // only for a value of exactly 11 digits, so other switch types never get one.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = ((LoginActivity) context).getSwitchType();
        }
        //非绑定手机号码切换登录，不可点击获取验证码
        if (TextUtils.isEmpty(phoneNumber) || !isPhoneNumber(phoneNumber)) {
            return;
        }

        //请求验证码
        userAccountUtil.verify(phoneNumber, 2, new UserAccountUtil.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("LoginFragment", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleIdentifyCodeResponse(response);
                } else {
                    String codeFailed = NotchHelper.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, codeFailed);
                    Log.d("LoginFragment", "response is null");
                }
            }

            @Override
            public void onFailure(String msgFailed) {
                String codeFailed = NotchHelper.getString(context, "user_get_indentify_code_failed");
                Log.d("LoginFragment", "msgFailed = " + msgFailed);
                ToastUtil.showToast(context, codeFailed);
            }
        }, context);
    }

    /**
     * 切换登录模式
     */
    private void toggleLoginMode() {
        // Flips 0 to 1 and any other value to 0.
        switchLoginMode(loginMode == 0 ? 1 : 0);
    }

    /**
     * 隐藏输入法软键盘
     *
     * @param editText
     */
    private void hideKeyboard(View editText) {
        // A null view is ignored; otherwise the keyboard is hidden using that view's window token.
        if (editText == null) {
            return;
        }
        // 虚拟键盘管理
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    /**
     * 判断是否是手机号码
     *
     * @return true:手机号码
     */
    public static boolean isPhoneNumber(String phone) {
        // Delegates to the private matcher.
        return matchesPhoneNumber(phone);
    }

    /**
     * 判断是否是手机号码
     *
     * @return
     */
    private static boolean matchesPhoneNumber(String phone) {
        //MARK:这个版本表达不支持国外的手机号码
        Pattern pattern = Pattern.compile("\\d{11}$");
        // With matches() the pattern must cover the whole string, so exactly 11 digits pass:
        // "13800000000" matches, while 10 digits, 12 digits or a leading "+" fail. The pattern is
        // compiled on every call.
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 验证用户账号
     *
     * @param pwd 用户账号
     * @return 是否合法
     */
    private boolean isValidAccount(String pwd) {
        // Whole-string match of 6 to 20 ASCII letters or digits: "user01" passes, "user_01" and
        // "abc" fail.
        String regex = "^[0-9A-Za-z]{6,20}$";//匹配(0-9)、(a-z)、(A-Z)
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }


    /**
     * 验证用户密码
     *
     * @param pwd 用户密码
     * @return 是否合法
     */
    private boolean isValidPassword(String pwd) {
        // Same rule as isValidAccount, so a password with a space, a symbol or a non-ASCII letter
        // fails.
        String regex = "^[0-9A-Za-z]{6,20}$";//匹配(0-9)、(a-z)、(A-Z)
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    /**
     * Built with the no-argument constructor, the handler runs on the looper of the thread that
     * constructs the fragment; message 1 finishes the login, 10 reports a server error and resets
     * profile fields, and 100 drives the resend countdown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finishLogin();//结束登录流程
                    break;
                case 10:
                    String serverError = NotchHelper.getString(context, "server_exception");
                    ToastUtil.showToast(context, serverError);
                    clearUserInfo();
                    break;
                case 100:
                    // The countdown stops quietly if either view is missing.
                    if ((getCodeButton == null || countdownText == null)) {
                        return;
                    }
                    // Each tick lowers the count and reposts after one second. Starting from 60,
                    // the text shows 59 after one second and 0 after sixty; the next tick, about
                    // 61 seconds after the send, finds 0 and brings back the resend button.
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        String indentifyCode = NotchHelper.getString(context, "user_get_indentify_code_again");
                        countdownText.setText(countdownSeconds + indentifyCode);
                        // Removing queued 100s first keeps a single countdown chain even when a
                        // new send restarts it.
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    };

    /**
     * 登录结束
     */
    private void finishLogin() {
        // The keyboard and loader are cleared before control passes to
        // LoginActivity.exitToTarget().
        hideKeyboard(passwordEdit);
        if (loadingHelper == null) {
            loadingHelper = LoadingDialogHelper.getInstance();
            loadingHelper.attachContext(context);
        }
        loadingHelper.dismiss();
        ((LoginActivity) context).exitToTarget();
    }

    /**
     * 显示多设备切换对话框
     */
    private void showSwitchDeviceDialog() {
        // A dialog still showing is closed first, so only one copy is on screen.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        String tip = NotchHelper.getString(context, "notice_to_switch_device");
        String loginString = NotchHelper.getString(context, "user_login");
        String cancelString = NotchHelper.getString(context, "dialog_cancel");
        confirmDialog = DialogUtil.createDialog(context, tip, false, loginString, cancelString,
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // The left button re-sends the login as type 2, reading account and
                        // password from the fields at click time rather than reusing the values of
                        // the first request.
                        Log.d("LoginFragment", "click left");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String account = accountText.getText().toString().trim();
                        String pwd = passwordEdit.getText().toString().trim();
                        loginAccount(account, pwd, 2);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // The right button only closes the dialog; the login stops there, and the
                        // loader was already dismissed by the response handler.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("LoginFragment", "click right");
                    }
                });
        if (confirmDialog != null) {
            // Made non-cancelable so back presses and outside taps cannot close it; one of the two
            // buttons must be chosen.
            confirmDialog.setCancelable(false);
        }
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * 请求验证码数据处理
     *
     * @param response
     */
    private void handleIdentifyCodeResponse(String response) {
        // Same fallback as requestIdentifyCode, so the code is stored under the number it was
        // requested for.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = ((LoginActivity) context).getSwitchType();
        }
        //解码
        String decode = null;
        try {
            // The response is decoded by PayUtil.xorDecodeBase64 with CommonData.AESKey and UTF-8;
            // an exception leaves decode null, which reaches the failure toast below.
            decode = PayUtil.xorDecodeBase64(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LoginFragment", "exception = " + e.getMessage());
        }
        //返回数据不为null
        if (!TextUtils.isEmpty(decode)) {
            String tip;
            try {
                JSONObject jsonObject = new JSONObject(decode);
                String status = jsonObject.optString("status", "0");

                Log.d("LoginFragment", "status:" + status + "  flag:" + jsonObject.optString("flag", "0"));

                // status "1" with flag "0" means the code was sent, flag "1" shows the limit
                // toast, and other flags are only logged; missing fields default to "0", so a
                // response without status counts as failure.
                if (TextUtils.equals(status, "1")) {//成功
                    String flag = jsonObject.optString("flag", "0");
                    if (TextUtils.equals(flag, "0")) {//接收成功
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            Log.d("LoginFragment", "code received");
                            // The code and its send time are saved under this phone number for
                            // login() to compare and age-check; an empty code is not stored, yet
                            // the sent toast and countdown still run.
                            msgPrefs.edit().putString("MSG_CODE_" + phoneNumber, code).apply();
                            msgPrefs.edit().putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("LoginFragment", "code is empty");
                        }
                        String hasSend = NotchHelper.getString(context, "user_get_code_has_send");
                        ToastUtil.showToast(context, hasSend);

                        //倒计时：获取验证码按钮消失,文本成为倒计时文本，并且进行倒计时
                        if (getCodeButton != null && countdownText != null) {
                            getCodeButton.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            // The resend button is hidden for 60 seconds while the countdown text
                            // shows the time left; the first tick is posted one second later.
                            countdownSeconds = 60;
                            String indentifyCode = NotchHelper.getString(context, "user_get_indentify_code_again");
                            countdownText.setText(countdownSeconds + indentifyCode);
                            //重新获取验证码
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        tip = NotchHelper.getString(context, "user_get_code_reach_limit");
                        ToastUtil.showToast(context, tip);
                    } else {
                        Log.d("LoginFragment", "暂无处理");
                    }
                } else {
                    tip = NotchHelper.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, tip);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("LoginFragment", "exception = " + e.getMessage());
                ToastUtil.showToast(context, NotchHelper.getString(context, "user_get_indentify_code_failed"));
            }
        } else {
            Log.d("LoginFragment", "data is empty");
            ToastUtil.showToast(context, NotchHelper.getString(context, "user_get_indentify_code_failed"));
        }
    }

    /**
     * 清除用户信息
     */
    private void clearUserInfo() {
        // The singleton is reused so the loader from loginAccount is dismissed on every error
        // path.
        if (loadingHelper == null) {
            loadingHelper = LoadingDialogHelper.getInstance();
            loadingHelper.attachContext(context);
        }
        loadingHelper.dismiss();
        userPrefs = context.getSharedPreferences("USERINFO", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        ConfigManager instance = ConfigManager.getInstance();
        // Only nickname, sex, birthday, phone number, USER_V001 and USER_ID are reset; keys such
        // as USER_NAME, USER_STATUS and USER_P002 keep their values.
        instance.set(userPrefs, CommonData.USER_NICKNAME, "");
        instance.set(userPrefs, CommonData.USER_SEX, 0);
        instance.set(userPrefs, CommonData.USER_BIRTHDAY, "");
        instance.set(userPrefs, CommonData.USER_PHONENUMBER, "");
        instance.set(userPrefs, "USER_V001", 0);
        instance.set(userPrefs, "USER_ID", 0);
    }


    @Override
    public void onResume() {
        super.onResume();

        // A pending pay-pre flag triggers autoLogin and skips the layout setup below for this
        // resume.
        if (((LoginActivity) context).isPayPreFlag()) {
            //自动登录
            autoLogin();
            return;
        }

        // The activity's switch type becomes both the shown account and the phoneNumber key used
        // for codes.
        phoneNumber = ((LoginActivity) context).getSwitchType();
        if (accountText != null) {
            accountText.setText(phoneNumber);
        }

        // Re-applying the current mode restores row visibility before the special cases below
        // override parts of it.
        switchLoginMode(loginMode);

        // In pay-pre-success mode both input rows are visible at once and the mode switch is
        // hidden; login() then checks the code and the password together.
        if (((LoginActivity) context).isPayPreSuccess()) {
            //隐藏切换登录模式按钮
            switchModeButton.setVisibility(View.GONE);
            //同时显示密码输入框和验证码输入框
            passwordInputRow.setVisibility(View.VISIBLE);
            codeInputRow.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(((LoginActivity) context).getPhoneNumber())) {
                notReceiveText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notReceiveText.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                notReceiveText.requestLayout();
            }
        }

        // For a non-phone account the screen is forced into password mode with no code row or mode
        // switch, and forgot-password becomes INVISIBLE, keeping its space; a phone account in
        // mode 0 shows it.
        if (!isPhoneNumber(phoneNumber)) {//非电话号码切换登录，会强制切换为密码登录模式
            //1.不显示获取验证码
            //2.不显示切换登录模式按钮
            //3.隐藏忘记密码
            switchLoginMode(0);//强制切换为密码登录模式
            forgetPwdText.setVisibility(View.INVISIBLE);
            codeInputRow.setVisibility(View.GONE);
            switchModeButton.setVisibility(View.GONE);
        } else if (loginMode == 0) {
            //电话号码且为密码登录模式下，显示忘记密码
            forgetPwdText.setVisibility(View.VISIBLE);
        }

        // Focus and the soft keyboard go to the password field on every resume that reaches this
        // point.
        passwordEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordEdit, 0);



    }

    /**
     * 功能描述: 自动登录
     */
    public void autoLogin() {
        ((LoginActivity) context).setPayPreFlag(false);//flag值已经被使用，要重置为false

        // The account comes from the stored USER_PHONENUMBER and the password from USER_P002, both
        // written by an earlier successful login; if either is null nothing happens.
        String account = ConfigManager.getInstance().get(userPrefs, CommonData.USER_PHONENUMBER);
        String pwd = ConfigManager.getInstance().get(userPrefs, "USER_P002");
        if (account == null || pwd == null) {
            return;
        }
        accountText.setText(account);
        passwordEdit.setText(pwd);
        // This calls loginAccount directly, skipping login()'s network and format checks.
        loginAccount(account, pwd, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LoginFragment", "onPause()");
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the password field's window token, matching the showSoftInput
        // in onResume.
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        // Dropping all pending messages stops queued countdown ticks, finish and error messages
        // from running after destruction.
        handler.removeCallbacksAndMessages(null);
        if (loadingHelper != null) {
            loadingHelper.dismiss();
            // The loader is dismissed and then attached to null, so it no longer holds this
            // fragment's activity.
            loadingHelper.attachContext(null);
        }
        super.onDestroy();
    }

    /**
     * 功能描述: 获取view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreateView: ");
        // Returns the view built in onCreate; inflater and container are not used, so the view is
        // created once per fragment instance.
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the forgot-password screen returns result 1, pay-pre-success is turned off and the
        // normal single-mode layout with its switch button is restored.
        if (requestCode == 1 && resultCode == 1) {
            //支付预流程的界面重置
            ((LoginActivity) context).setPayPreSuccess(false);
            switchModeButton.setVisibility(View.VISIBLE);
            switchLoginMode(loginMode);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Stores the activity and opens both preference files before onCreate uses the context;
        // from API 11 they are opened with MODE_MULTI_PROCESS.
        context = activity;
        userPrefs = context.getSharedPreferences("USERINFO", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }
}
