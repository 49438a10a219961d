/*
 * Shows the user's current phone number masked, requests an SMS verification code for it, and
 * checks the typed code against a locally cached copy before opening BoundPhoneNumActivity.
 * onCreate opens two preference stores and inflates the layout, then initViews binds the views;
 * button taps are dispatched in onClick by the integer tag each view received. A successful
 * request response is decoded, its code and a timestamp are saved in msgCodePrefs under keys
 * ending in the phone number, and a 60-second countdown runs through countdownHandler.
 * verifyIdentifyCode reads those same keys, so it only succeeds after an earlier successful
 * request; onDestroy drops any pending countdown ticks.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.FindViewUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机号的界面
 */
public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener{
    private TextView oldPhoneText;
    private EditText identifyCodeInput;
    private TextView getCodeButton;
    private TextView countdownText;
    private TextView bindButton;
    private ImageView backButton;
    private ImageView clearCodeButton;
    /**
     * The enabled drawable is always loaded in initViews; the disabled one is assigned only when
     * the skin name is empty, otherwise it stays null and the skinned selector is used instead.
     */
    private Drawable enabledButtonBackground,disabledButtonBackground;

    private Context context;
    private View rootView;
    /**
     * Current bound number read from userInfoPrefs; it is also the suffix of the MSG_CODE_ and
     * MSG_TIME_ keys that link a cached code to this number.
     */
    private String phoneNumber;

    /**
     * Preference store "MSG_INDENTIFY_CODE", written by handleSendCodeResponse and read by
     * verifyIdentifyCode.
     */
    private SharedPreferences msgCodePrefs;
    /**
     * Seconds left before the request button comes back; set to 60 on a successful request and
     * decremented once per tick.
     */
    private int countdownSeconds;

    SharedPreferences userInfoPrefs;

    /**
     * Message 100 is one countdown tick per second. Starting from 60, the tick at 60 s shows 0 and
     * re-posts once more, and the tick at about 61 s finds 0 and swaps the countdown text back for
     * the request button.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100) {
                // Ticks are ignored if the views were never bound.
                if(getCodeButton != null && countdownText != null) {
                    if(countdownSeconds > 0) {
                        countdownSeconds--;
                        String current = NotchHelper.getStringByName(context, "user_get_indentify_code_again");
                        countdownText.setText(countdownSeconds + current);
                        // Removing any queued tick before posting the next keeps at most one
                        // pending, so the countdown cannot run faster than once per second.
                        countdownHandler.removeMessages(100);
                        countdownHandler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**初始化界面*/
    private void initViews() {
        // The tags 0, 1 and 2 given to the back, request and bind views here are the cases onClick
        // switches on.
        FindViewUtil findViewUtil = FindViewUtil.getInstance(context);
        backButton = (ImageView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.iv_back, 0);
        backButton.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(AppResources.IdRes.title);

        oldPhoneText = (TextView) findViewById(AppResources.IdRes.old_phone_number);
        phoneNumber = ConfigManager.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
        Log.d("ChangePhoneNumActivity","num:"+phoneNumber);
        // Keeps the first three characters and everything from index 7; an 11-digit number such as
        // 13812345678 is shown as 138****5678.
        String realNum = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
        oldPhoneText.setText(realNum);

        identifyCodeInput = (EditText) findViewById(AppResources.IdRes.et_input_identify_code);
        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The bind button is enabled only when the trimmed input is exactly six
                // characters, so " 123456 " counts while "12345" or "1234567" do not.
                if(TextUtils.getTrimmedLength(s) == 6 || oldPhoneText == null) {
                    bindButton.setBackgroundDrawable(enabledButtonBackground);
                    // The click listener is attached only in the enabled state and removed in the
                    // disabled branch, so taps on a disabled button never reach
                    // verifyIdentifyCode.
                    bindButton.setOnClickListener(ChangePhoneNumActivity.this);
                    bindButton.setEnabled(true);
                } else {
                    if(ResourceUtil.getSkinName() ==""){
                        bindButton.setBackgroundDrawable(disabledButtonBackground);
                    }else{
                        ViewStyleUtil.setSkinBackground(bindButton, ResourceUtil.getDrawableByName(context, "user_button_bg_selector"), "identify_bound_new");
                    }
                    bindButton.setOnClickListener(null);
                    ViewStyleUtil.setSkinBackground(bindButton, ResourceUtil.getDrawableByName(context, "user_button_bg_selector"), "identify_bound_new");
                    bindButton.setEnabled(false);
                }
                // Text color follows the enabled state just set: white when enabled, the item text
                // color when disabled.
                int titleColorResId = bindButton.isEnabled() ? NotchHelper.getColorByName(context, "app_title_white")
                        : NotchHelper.getColorByName(context, "image_item_text_color");
                bindButton.setTextColor(titleColorResId);

                // Uses the untrimmed length, so the clear icon shows even for whitespace-only
                // input.
                clearCodeButton.setVisibility(identifyCodeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        getCodeButton = (TextView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);
        countdownText = (TextView) findViewById(AppResources.IdRes.tv_time_down);

        // Assigned after the watcher is registered; the watcher only reads it on later edits, by
        // which time this line has run.
        bindButton = (TextView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.identify_bound_new, 2);
        enabledButtonBackground = getResources().getDrawable(AppResources.DrawableRes2.user_button_bg);

        // An empty skin name means the default look, which uses the plain disabled drawable; any
        // other skin uses the named selector.
        if(ResourceUtil.getSkinName() ==""){
            disabledButtonBackground = getResources().getDrawable(AppResources.DrawableRes2.user_button_bg_normal);
            bindButton.setBackgroundDrawable(disabledButtonBackground);
        }else{
            ViewStyleUtil.setSkinBackground(bindButton, ResourceUtil.getDrawableByName(context, "user_button_bg_selector"), "identify_bound_new");
        }
        ViewStyleUtil.setSkinBackground(bindButton, ResourceUtil.getDrawableByName(context, "user_button_bg_selector"), "identify_bound_new");

        // The button starts disabled with no click listener until six characters are entered.
        bindButton.setEnabled(false);
        int titleColorResId = bindButton.isEnabled() ? NotchHelper.getColorByName(context, "app_title_white")
                : NotchHelper.getColorByName(context, "image_item_text_color");
        bindButton.setTextColor(titleColorResId);

        clearCodeButton = (ImageView) findViewById(AppResources.IdRes.iv_clear_code);
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which disables the bind button and
                // hides this icon again.
                identifyCodeInput.setText("");
            }
        });
        // Sets the starting visibility, since the watcher only runs after the first edit.
        clearCodeButton.setVisibility(identifyCodeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 处理发送验证码返回信息
     */
    private void handleSendCodeResponse(String response) {
        String data = null;
        try {
            // Any decoding error leaves data null, which falls through to the failure toast in the
            // outer else.
            data = PayUtil.xorDecodeBase64(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ChangePhoneNumActivity", "exception = " + e.getMessage());
        }
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Missing fields default to "0", so a response without status is treated as a
                // failure; with status "1", flag "0" means sent, "1" means the request limit was
                // reached, and any other flag is only logged.
                String status = jsonObject.optString("status", "0");
                String flag = jsonObject.optString("flag", "0");
                Log.d("ChangePhoneNumActivity", "status:" + status + "  flag:" + flag);
                String toastContent = "";
                if (TextUtils.equals(status, "1")) {
                    if(TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if(!TextUtils.isEmpty(code)) {
                            Log.d("ChangePhoneNumActivity", "code received");
                            // The code and its send time in milliseconds are keyed by phone
                            // number; verifyIdentifyCode uses the time for the 30-minute expiry.
                            msgCodePrefs.edit().putString("MSG_CODE_" + phoneNumber, code).apply();
                            msgCodePrefs.edit().putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("ChangePhoneNumActivity", "code is empty");
                        }
                        // The success toast and countdown run even when the response carried no
                        // code, in which case any older cached code stays in place.
                        toastContent = NotchHelper.getStringByName(context, "user_get_code_has_send");
                        ToastUtil.showToast(context, toastContent);
                        //隐藏获取验证码按钮，显示倒计时
                        if(getCodeButton != null && countdownText != null) {
                            getCodeButton.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            countdownSeconds = 60;
                            String current = NotchHelper.getStringByName(context, "user_get_indentify_code_again");
                            countdownText.setText(countdownSeconds + current);
                            // Clearing queued ticks lets a second successful request restart the
                            // countdown at 60 instead of running two in parallel.
                            countdownHandler.removeMessages(100);
                            countdownHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                    } else if(TextUtils.equals(flag, "1")){
                        //获取验证码已达到上限
                        toastContent = NotchHelper.getStringByName(context, "user_get_code_reach_limit");
                        ToastUtil.showToast(context, toastContent);
                    } else {
                        Log.d("ChangePhoneNumActivity", "暂无处理");
                    }
                }else{
                    toastContent = NotchHelper.getStringByName(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, toastContent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("ChangePhoneNumActivity", "exception = " + e.getMessage());
                ToastUtil.showToast(context, NotchHelper.getStringByName(context, "user_get_indentify_code_failed"));
            }
        } else {
            Log.d("ChangePhoneNumActivity", "data is empty");
            ToastUtil.showToast(context, NotchHelper.getStringByName(context, "user_get_indentify_code_failed"));
        }
    }

    /**
     * 验证输入的验证码
     */
    private void verifyIdentifyCode() {

        AppHelper.init();

        String content = "";
        // A missing network is reported first, before the input is looked at.
        if(!PhoneInfoUser.isNetworkConnected(context)) {
            content = NotchHelper.getStringByName(context, "network_unavailable");
            ToastUtil.showToast(context, content);
            return;
        }

        String identifyCode = identifyCodeInput.getText().toString().trim();
        if(TextUtils.isEmpty(identifyCode)) {
            content = NotchHelper.getStringByName(context, "user_input_indentify_code");
            ToastUtil.showToast(context, content);
            return;
        }

        // Defaults to "" when no code was ever cached; empty input has already returned, so an
        // empty cache can never match.
        String sequence = msgCodePrefs.getString("MSG_CODE_"+phoneNumber, "");
        long cacheTime = msgCodePrefs.getLong("MSG_TIME_"+phoneNumber, 0);
        // Whole minutes since the code was stored, using integer division: 30 min 59 s gives 30
        // and is still valid, 31 min gives 31 and expires.
        int diffTime = (int)((System.currentTimeMillis()-cacheTime)/ 60000);
        Log.d("ChangePhoneNumActivity", "diffTime = "+ diffTime);
        // A cacheTime of 0 means nothing was stored, so the expiry check is skipped and the
        // comparison below reports a wrong code.
        if(diffTime > 30 && cacheTime != 0) {
            //验证码期限
            content = NotchHelper.getStringByName(context, "user_get_code_has_died");
            ToastUtil.showToast(context, content);
            return;
        }
        //判断验证码是否输入正确
        if(TextUtils.equals(identifyCode, sequence)) {
            startActivity(new Intent(context, BoundPhoneNumActivity.class));
            overridePendingTransition(AppResources.AnimRes.slide_left_in, AppResources.AnimRes.slide_left_out);
            // Finishing on success means Back from the next screen does not return to this one.
            finish();
        } else {
            content = NotchHelper.getStringByName(context, "user_get_code_error");
            ToastUtil.showToast(context, content);
        }

    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput(View view) {
        // A null view is a no-op; the keyboard is hidden using the given view's window token.
        if(view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * 发送验证码
     */
    private void sendIdentifyCode() {

        UserAccountUtil userUtil = UserAccountUtil.getInstance();

        // Without a stored phone number the request is skipped with no message to the user.
        if(TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // Both an empty response and a failure callback end in the same failure toast; only a
        // non-empty response is decoded.
        userUtil.verify(phoneNumber, 2, new UserAccountUtil.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("ChangePhoneNumActivity", "response = "+ response);
                if(!TextUtils.isEmpty(response)) {
                    handleSendCodeResponse(response);
                } else {
                    String content = NotchHelper.getStringByName(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, content);
                    Log.d("ChangePhoneNumActivity", "response is null");
                }
            }

            @Override
            public void onFailure(String msg) {
                String content = NotchHelper.getStringByName(context, "user_get_indentify_code_failed");
                Log.d("ChangePhoneNumActivity", "msgFailed = "+ msg);
                ToastUtil.showToast(context, content);
            }
        }, context);

    }

    @Override
    public void onClick(View view) {
        // The tag is parsed as an integer, so only views tagged in initViews belong here.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
            case 0:
                hideSoftInput(backButton);
                finish();
                break;
            case 1:
                sendIdentifyCode();
                break;
            case 2:
                verifyIdentifyCode();
                // The keyboard is hidden after verification whether it matched or not.
                hideSoftInput(bindButton);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Multi-process mode is used from API 11 on and private mode before it; msgCodePrefs below
        // follows the same rule.
        userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT<11?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        msgCodePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT<11?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        rootView = NotchHelper.inflateLayout(context, "activity_modify_phone_num");
        // If the layout cannot be inflated, no content is set and initViews is skipped, leaving
        // every view field null.
        if(rootView != null) {
            setContentView(rootView);
            Log.d("ChangePhoneNumActivity", "!!!!!!!!!!");
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed before teardown so the handler does not keep updating this
        // screen's views after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
