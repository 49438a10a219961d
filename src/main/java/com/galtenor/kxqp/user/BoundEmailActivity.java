/*
 * Screen for binding an email address to the account or unbinding the stored one, driven by the
 * numeric state set in setState and by the view tags that onClick switches on. onCreate picks
 * state 1 when no address is stored in USERINFO and state 2 otherwise. State 2 leads through a
 * confirm dialog to state 3, where a code is entered to unbind. Code requests post the address,
 * store the returned code and its time in MSG_INDENTIFY_CODE keyed by address, and start a
 * 60-second countdown on the handler. The sure button checks the typed code against that stored
 * copy before submitEmailBinding sends the new address, or an empty one to unbind.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱界面
 */
public class BoundEmailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topBar;

    /**
     * 头部back按钮,title,右边说明
     */
    private ImageView backButton;
    private TextView titleView;
    private TextView noteView;
    private RelativeLayout emailInputLayout;
    private EditText emailInput;
    private ImageView clearButton;
    private TextView currentEmailView;

    private LinearLayout identifyCodeLayout;
    private EditText identifyCodeInput;
    private TextView getCodeButton;
    private TextView countdownView;
    private TextView codeWrongView;
    private TextView hintView;
    private TextView sureButton;

    private Context context;
    private String email;
    private String identifyCode;
    private SharedPreferences userPrefs;
    private SharedPreferences msgCodePrefs;
    /**
     * Current mode, 0 to 3 as listed on setState; setState writes it each time it runs.
     */
    private int state = 0;
    /**
     * Seconds left to show on the resend countdown. It is reset to 60 before each countdown starts
     * and lowered by one on each tick of message 1.
     */
    private int countdownSeconds = 60;
    /**
     * Bound to the thread that creates the activity, the main thread. Message 1 drives the
     * countdown and message 2 shows the server-error toast, so network callbacks report errors by
     * posting here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                case 1:
                    // Starting from 60, the view reads 60s down to 1s over sixty ticks, one second
                    // apart. The next tick finds 0, brings back the get-code button and hides the
                    // countdown.
                    if(countdownSeconds > 0){
                        countdownView.setText(countdownSeconds + "s后重发");
                        countdownSeconds--;
                        // Removing pending ticks first keeps a single countdown chain, even if a
                        // tick was already queued when a new countdown began.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }else{
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    ToastUtil.show(context, AppResources.StringRes.server_exception);
                    break;
            }
        }
    };

    /**
     * 初始化界面
     */
    private void initViews() {
        topBar = findViewById(AppResources.IdRes.top);
        backButton = findViewById(AppResources.IdRes.iv_back);
        titleView = findViewById(AppResources.IdRes.title);
        noteView = findViewById(AppResources.IdRes.tv_note);

        emailInputLayout = findViewById(AppResources.IdRes.rl_input_email);
        emailInput = findViewById(AppResources.IdRes.et_input_email);
        clearButton = findViewById(AppResources.IdRes.iv_clear);
        currentEmailView = findViewById(AppResources.IdRes.tv_cur_email);

        identifyCodeLayout = findViewById(AppResources.IdRes.ll_input_identify_code);
        identifyCodeInput = findViewById(AppResources.IdRes.et_input_identify_code);
        getCodeButton = findViewById(AppResources.IdRes.tv_get_identify_code);
        countdownView = findViewById(AppResources.IdRes.tv_time_down);
        codeWrongView = findViewById(AppResources.IdRes.tv_code_wrong);
        hintView = findViewById(AppResources.IdRes.tv_hint);
        sureButton = findViewById(AppResources.IdRes.tv_sure);

        // Tags select the branch in onClick: 1 is back and 2 is clear. onClick unboxes getTag to
        // int, so every view given this listener must carry a tag.
        backButton.setOnClickListener(this);
        backButton.setTag(1);
        clearButton.setOnClickListener(this);
        clearButton.setTag(2);
        getCodeButton.setOnClickListener(this);
        getCodeButton.setTag(6);
        // The sure button's tag (3, 4 or 5) is set only in setState, which onCreate always calls
        // after initViews.
        sureButton.setOnClickListener(this);
        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the code field hides the wrong-code message. Typing never shows it;
                // only a failed check in onClick does.
                if(editable.length() == 0){
                    codeWrongView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 根据状态设置界面显示元素
     * 0: 初始
     * 1: bind(未绑定)
     * 2:unbind(已绑定)
     * 3:unbind-identifyCode(已绑定，验证解绑码)
     */
    private void setState(int state) {
        // State 0 and unknown values only record the state and leave the views as inflated.
        this.state = state;
        switch (state){
            case 1:
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(AppResources.StringRes.bound_note);

                emailInputLayout.setVisibility(View.VISIBLE);
                currentEmailView.setVisibility(View.GONE);

                identifyCodeLayout.setVisibility(View.VISIBLE);
                // Tag 6 makes the get-code button request a bind code for the typed address.
                getCodeButton.setTag(6);
                hintView.setVisibility(View.GONE);
                sureButton.setText(AppResources.StringRes.bound_email);
                sureButton.setTag(3);
                break;

            case 2:
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(AppResources.StringRes.email_bound);

                emailInputLayout.setVisibility(View.GONE);
                identifyCodeLayout.setVisibility(View.GONE);

                currentEmailView.setVisibility(View.VISIBLE);
                // Lifts the masked address by 15 dp while the input row is hidden; state 3 sets
                // the shift back to 0.
                currentEmailView.setTranslationY(ResourceUtil.dpToPx(context, -15.0F));
                // Falls back to the stored address when the field is empty, so userPrefs must be
                // loaded before this runs.
                if(TextUtils.isEmpty(email)){
                    email = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
                }
                currentEmailView.setText(maskEmail(email));

                hintView.setVisibility(View.VISIBLE);
                sureButton.setText(AppResources.StringRes.relieve_bound);
                sureButton.setTag(5);
                break;

            case 3:
                noteView.setVisibility(View.GONE);
                emailInputLayout.setVisibility(View.GONE);
                currentEmailView.setVisibility(View.VISIBLE);
                currentEmailView.setTranslationY(0);
                if(TextUtils.isEmpty(email)){
                    email = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
                }
                currentEmailView.setText(maskEmail(email));

                identifyCodeLayout.setVisibility(View.VISIBLE);
                // Tag 5 here makes the get-code button reopen the unbind confirmation rather than
                // request a code directly. The sure button keeps the unbind label set in state 2,
                // the only state that leads here.
                getCodeButton.setTag(5);
                hintView.setVisibility(View.GONE);
                // Tag 4 makes the sure button check the unbind code.
                sureButton.setTag(4);
                break;

            case 0:
            default:
                break;
        }
    }

    /**
     * 显示解除绑定确认弹窗
     */
    private void showUnboundDialog(Context context) {
        Dialog unboundDialog = DialogUtil.createDialog(context, context.getString(AppResources.StringRes.dialog_unbound), false, context.getString(AppResources.StringRes.exit_dialog_no),context.getString(AppResources.StringRes.relieve_bound), new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                dialog.dismiss();
                // Switches to state 3 before requesting so the code field shows. The code goes to
                // the bound address held in email, and the countdown starts at once, without
                // waiting for the reply.
                setState(3);

                requestIdentifyCode(email);
                getCodeButton.setVisibility(View.GONE);
                countdownView.setVisibility(View.VISIBLE);
                countdownSeconds = 60;
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        });
        unboundDialog.setCanceledOnTouchOutside(true);
        unboundDialog.show();
    }

    /**
     * 请求验证码
     */
    private void requestIdentifyCode(final String email) {
        try {
            // Builds the common request body from the user preferences and adds the address. Any
            // exception while building or posting is only printed.
            String params = RequestParamsBuilder.getInstance().buildParams(userPrefs, context);
                            JSONObject jsonObject = new JSONObject(params);
                            jsonObject.put("email", email);
                            params = jsonObject.toString();

            HttpUtil.getInstance().post(CommonData.EMAIL_IDENTIFY_URL, params, new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("BoundEmailActivity", "onSuccess: " + s);
                    if(!TextUtils.isEmpty(s)){
                        try {
                            // The reply is decrypted before parsing. success 1 carries the code; 2
                            // means the request limit was reached. Any other value, bad JSON or a
                            // failed request posts message 2 for the server-error toast.
                            String result = EncryptUtil.decrypt(s, CommonData.AESKey);
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.optInt("success");
                            if(success == 1){
                                identifyCode = jsonObject.optString("code");
                                if(!TextUtils.isEmpty(identifyCode)){
                                    // Code and request time are stored under keys built from the
                                    // address, so onClick finds them only when it looks up the
                                    // same address.
                                    msgCodePrefs.edit().putString("MSG_CODE_" + email, identifyCode).apply();
                                    msgCodePrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                }else{
                                    Log.d("BoundEmailActivity", "code is empty");
                                }
                            }else if (success == 2){
                                ToastUtil.show(context, AppResources.StringRes.user_get_code_reach_limit);
                            }else{
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    }else{
                        ToastUtil.show(context, AppResources.StringRes.user_get_indentify_code_failed);
                        Log.d("BoundEmailActivity", "response is null");
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.d("BoundEmailActivity", "onFailed: "+ s);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求绑定验证码
     */
    private void requestBindIdentifyCode(final String email) {
        try {
            String params = RequestParamsBuilder.getInstance().buildParams(userPrefs, context);
            JSONObject jsonObject = new JSONObject(params);
            jsonObject.put("email", email);
            // Same request as requestIdentifyCode plus check=1. This variant also handles success
            // 3 by showing the server's own message.
            jsonObject.put("check", "1");
            params = jsonObject.toString();

            HttpUtil.getInstance().post(CommonData.EMAIL_IDENTIFY_URL, params, new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("BoundEmailActivity", "onSuccess: " + s);
                    if(!TextUtils.isEmpty(s)){
                        try {
                            String result = EncryptUtil.decrypt(s, CommonData.AESKey);
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.optInt("success");
                            if(success == 1){
                                identifyCode = jsonObject.optString("code");
                                if(!TextUtils.isEmpty(identifyCode)){
                                    Log.d("BoundEmailActivity", "code received");
                                    // Overwrites any code and time stored earlier for this
                                    // address, so only the latest code passes the check.
                                    msgCodePrefs.edit().putString("MSG_CODE_" + email, identifyCode).apply();
                                    msgCodePrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                }else{
                                    Log.d("BoundEmailActivity", "code is empty");
                                }

                            }else if (success == 2){
                                ToastUtil.show(context, AppResources.StringRes.user_get_code_reach_limit);
                            }else if (success == 3){
                                ToastUtil.show(context, jsonObject.optString("msg"));
                            }else{
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    }else{
                        ToastUtil.show(context, AppResources.StringRes.user_get_indentify_code_failed);
                        Log.d("BoundEmailActivity", "response is null");
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.d("BoundEmailActivity", "onFailed: "+ s);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对邮箱地址进行处理，保护隐私
     */
    private String maskEmail(String email) {
        int index = email.indexOf("@");
        if(index > 2){
            email = email.substring(0, 2) + "***" + email.substring(index-1);
        }
        return email;
    }

    /**
     * 将绑定邮箱请求提交到服务器
     */
    private void submitEmailBinding(final String email) {
        try {
            String params = RequestParamsBuilder.getInstance().buildParams(userPrefs, context);
            JSONObject jsonObject = new JSONObject(params);
            // bz names the field being changed and data carries its new value; unbinding sends an
            // empty value.
            jsonObject.put("bz", "email");
            jsonObject.put("data", email);
            params = jsonObject.toString();

            HttpUtil.getInstance().post(CommonData.BIND_EMAIL_PHONE_URL, params, new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("BoundEmailActivity", "onSuccess: " + s);
                    try {
                        // Unlike the code requests, this reply is parsed as plain JSON, without
                        // decryption.
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        if(code == 0){
                            ToastUtil.show(context, AppResources.StringRes.msg_bound_fail);
                        }else if (code == 1){
                            // An empty address means the call was an unbind, which picks the
                            // unbound-success text. The stored address is then overwritten with
                            // the sent value (empty after unbinding), and the screen closes.
                            ToastUtil.show(context, TextUtils.isEmpty(email) ? AppResources.StringRes.msg_unbound_success : AppResources.StringRes.msg_bound_success);
                            ConfigManager.getInstance().putString(userPrefs, CommonData.USER_EMAIL, email);
                            BoundEmailActivity.this.finish();
                        }else if (code == 2){
                            ToastUtil.show(context, jsonObject.optString("msg"));
                        }else{
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.d("BoundEmailActivity", "onFailed: "+ s);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Boolean isValidEmail(String email) {
        return email.matches("^[a-z0-9A-Z][-a-z0-9A-Z._]*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$");
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard(View view) {
        // With no view there is no window token to hide the keyboard from.
        if (view == null) {
            return;
        }
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        String bindEmail;
        // Every listened view has a tag, so the unboxing finds a value.
        int tag = (int) view.getTag();

        switch (tag){
            case 1:
                hideKeyboard(view);
                finish();
                break;

            case 2:
                emailInput.setText("");
                break;

            case 3: // 绑定邮箱
                String emailInputStr = emailInput.getText().toString();
                String identifyCodeStr = identifyCodeInput.getText().toString();

                if(TextUtils.isEmpty(emailInputStr)){
                    ToastUtil.show(context, AppResources.StringRes.email_cant_null);
                }else if(TextUtils.isEmpty(identifyCodeStr)){
                    ToastUtil.show(context, AppResources.StringRes.identify_cant_null);
                }else{
                    // Looks up the code stored for email, the address given to the last bind-code
                    // request, not the typed text. The check below requires the typed address to
                    // equal it, so editing the address after requesting a code fails the check.
                    String code = msgCodePrefs.getString("MSG_CODE_" + email, "");
                    long timeStamp = msgCodePrefs.getLong("MSG_TIME_" + email, 0L);
                    long curTIme = System.currentTimeMillis();

                    // Age in whole minutes, truncated: a code stored 30 min 59 s ago gives 30 and
                    // is still accepted, while 31 minutes gives 31 and is rejected. abs makes a
                    // timestamp in the future count by its distance too.
                    int work = (int) ((curTIme - timeStamp) / (60 * 1000));
                    int minuteExpire = Math.abs(work);

                    // A zero timestamp means no code is stored for this address. The age check is
                    // then skipped, and the empty stored code cannot equal the non-empty input, so
                    // the wrong-code message shows.
                    if(minuteExpire > 30 && timeStamp != 0){
                        ToastUtil.show(context, AppResources.StringRes.user_get_code_has_died);
                        codeWrongView.setVisibility(View.VISIBLE);
                        return ;
                    }

                    if(TextUtils.equals(emailInputStr, email) && TextUtils.equals(identifyCodeStr, code)){
                        codeWrongView.setVisibility(View.INVISIBLE);
                        bindEmail = email;
                        submitEmailBinding(bindEmail);
                        return ;
                    }
                    codeWrongView.setVisibility(View.VISIBLE);
                }
                break;

            case 4: // 解绑邮箱
                String identifyCodeUnbindStr = identifyCodeInput.getText().toString();

                if(TextUtils.isEmpty(identifyCodeUnbindStr)){
                    ToastUtil.show(context, AppResources.StringRes.identify_cant_null);
                }else{
                    // Unbinding checks the code stored for the bound address that the dialog
                    // requested it for.
                    String code = msgCodePrefs.getString("MSG_CODE_" + email, "");
                    long timeStamp = msgCodePrefs.getLong("MSG_TIME_" + email, 0L);
                    long curTIme = System.currentTimeMillis();

                    int work = (int) ((curTIme - timeStamp) / (60 * 1000));
                    int minuteExpire = Math.abs(work);

                    if(minuteExpire > 30 && timeStamp != 0){
                        ToastUtil.show(context, AppResources.StringRes.user_get_code_has_died);
                        codeWrongView.setVisibility(View.VISIBLE);
                        return ;
                    }

                    if(TextUtils.equals(identifyCodeUnbindStr, code)){
                        codeWrongView.setVisibility(View.INVISIBLE);
                        // An empty address tells the server to remove the binding.
                        bindEmail = "";
                        submitEmailBinding(bindEmail);
                        return ;
                    }
                    codeWrongView.setVisibility(View.VISIBLE);
                }
                break;
            case 5: // 解绑时，请求验证码
                // Both the sure button in state 2 and the get-code button in state 3 land here;
                // the request itself is sent only when the dialog is confirmed.
                showUnboundDialog(context);
                break;
            case 6: // 绑定时请求验证码
                String inputEmail = emailInput.getText().toString();
                Log.d("BoundEmailActivity", "onClick: input:" + inputEmail);
                if(TextUtils.isEmpty(inputEmail)){
                    ToastUtil.show(context, AppResources.StringRes.email_cant_null);
                    return ;
                }else if(isValidEmail(inputEmail)){
                    // Records the address the code is requested for; case 3 looks the code up by
                    // it and compares the typed address against it.
                    email = inputEmail;
                    requestBindIdentifyCode(inputEmail);
                    getCodeButton.setVisibility(View.GONE);
                    countdownView.setVisibility(View.VISIBLE);
                    countdownSeconds = 60;
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }else{
                    ToastUtil.show(context, AppResources.StringRes.email_format_wrong);
                    return ;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is needed by setState for the dp conversion and by the preference and request
        // calls.
        context = this;
        setContentView(AppResources.LayoutRes.activity_bound_email);
        initViews();
        // Loaded before the stored address is read and before setState, whose states 2 and 3 read
        // from it. Below API level 11 it opens in private mode alone; later levels add
        // multi-process mode.
        userPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        email = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
        msgCodePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        // No stored address starts the bind flow (1); a stored one starts the unbind flow (2).
        state = TextUtils.isEmpty(email) ? 1 : 2;
        setState(state);
    }

    @Override
    protected void onDestroy() {
        // Dropping every queued message stops countdown ticks and error toasts from touching views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
