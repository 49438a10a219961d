/*
 * Runs the phone-registration screen inside LoginActivity: the user sets a password and enters an
 * SMS verification code for the phone number the host activity supplies. Tapping get-code calls
 * requestIdentifyCode, and handleCodeResponse decodes the reply, saves the returned code and
 * request time in the MSG_INDENTIFY_CODE preferences keyed by phone, and starts a 60-second
 * countdown that the handler ticks. The register button or the keyboard Go action runs
 * validateAndRegister, which checks input, code age and the code against the saved one before
 * register builds, encrypts and posts the request. On success the credentials are written to
 * preferences, push registration is sent and LoginActivity switches to fragment 1. The layout is
 * inflated in onCreate, not onCreateView, so it relies on onAttach having set context and
 * codePrefs first.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.bean.ChannelInfo;
import com.galtenor.kxqp.bean.DeviceInfo;
import com.galtenor.kxqp.bean.RequestUserInfoBean;
import com.galtenor.kxqp.bean.UserInfo;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.res.AppResources.AnimRes;
import com.galtenor.kxqp.res.AppResources.DrawableRes2;
import com.galtenor.kxqp.res.AppResources.IdRes;
import com.galtenor.kxqp.res.AppResources.LayoutRes;
import com.galtenor.kxqp.res.AppResources.StyleRes;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.FindViewUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.PushRegister;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clickable views carry numeric tags 0 to 4 set by FindViewUtil.findViewAndTag, and the single
 * onClick dispatches on those tags rather than on view ids.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity set in onAttach; several methods cast it to LoginActivity, so the fragment
     * only works hosted there.
     */
    private Context context;
    /**
     * Built once in onCreate and handed back by onCreateView, so the same view tree and its field
     * references are reused each time the view is created.
     */
    private View rootView;
    private TextView tvAccount;
    private EditText etPassword;
    private ImageView ivSwitch;
    private ImageView ivClear;
    private TextView tvRegister;
    private EditText etIdentifyCode;
    private TextView tvGetIdentifyCode;
    private TextView tvProtocol;
    /**
     * False while the password is masked; flipped by the eye icon (tag 2), and it decides which
     * eye drawable is shown.
     */
    private boolean isPwdVisibility = false; // 输入密码隐藏标识
    private TextView tvTimeDown;
    /**
     * Seconds left before a new code may be requested; set to 60 in handleCodeResponse and lowered
     * by one for each message 100.
     */
    private int countdown;
    /**
     * Message 100 is a one-second tick: while countdown is above zero it is decremented, the label
     * is redrawn and the next tick is queued. Starting from 60, the label shows 59 after the first
     * second and 0 after the sixtieth; the next tick finds 0 and swaps the get-code button back
     * in, about 61 seconds after the request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && tvGetIdentifyCode != null && tvTimeDown != null) {
                if (countdown > 0) {
                    //倒计时中
                    countdown--;
                    String idetify = ResourceUtil.getString(context, "user_get_indentify_code_again");
                    tvTimeDown.setText(countdown + idetify);
                    // Dropping any queued tick before posting keeps at most one pending, so
                    // onResume restarting the loop cannot make it run twice as fast.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    //重新获取验证码
                    tvGetIdentifyCode.setVisibility(View.VISIBLE);
                    tvTimeDown.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so every request
     * builds a fresh dialog.
     */
    private Dialog progressDialog = null;
    /**
     * Only assigned when registration succeeds, right before the account values are stored.
     */
    private SharedPreferences userInfoPrefs;
    /**
     * Holds MSG_CODE_<phone> and MSG_TIME_<phone>, written by handleCodeResponse and read by
     * validateAndRegister.
     */
    private SharedPreferences codePrefs;
    /**
     * Refreshed from the host in onAttach and on every onResume, including the calls made by
     * onHiddenChanged.
     */
    private String phone;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RegisterFragment", "onResume()");
        // Re-read on each resume because the host may have changed the number while this fragment
        // was hidden.
        phone = ((LoginActivity) context).getSwitchType();
        tvAccount.setText(phone);
        // onStop removed every pending tick; a still-visible countdown label means the count is
        // unfinished, so the loop resumes from the saved countdown value.
        if (tvTimeDown != null && tvTimeDown.getVisibility() == View.VISIBLE) {
            //恢复倒计时
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1000);
        }
        // Focuses the password field and asks for the soft keyboard so the user can type at once.
        etPassword.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etPassword, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears all queued messages, which freezes the countdown until onResume posts the next
        // tick.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("RegisterFragment", "onCreateView: ");
        // The inflater and container are not used; the view comes from onCreate.
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Uses MODE_MULTI_PROCESS on API 11 and above and MODE_PRIVATE below it, the same choice
        // made for the other preference files here.
        codePrefs = context.getSharedPreferences(
                "MSG_INDENTIFY_CODE",
                android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        // Throws ClassCastException if the host is not a LoginActivity.
        phone = ((LoginActivity) activity).getSwitchType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("RegisterFragment", "onCreate: ");
        // The fragment lifecycle calls onAttach before onCreate, so context is already set when
        // the layout is inflated here.
        rootView = ResourceUtil.inflateLayout(context, "activity_register");
        initViews();
    }

    /**
     * Looks up every view, wires listeners and tags, and builds the clickable agreement text; the
     * field assignments below must finish before any listener fires.
     */
    private void initViews() {
        FindViewUtil fvu = FindViewUtil.getInstance(context);
        tvAccount = (TextView) fvu.findView(IdRes.tv_account, rootView);

        etPassword = (EditText) fvu.findView(IdRes.et_set_password, rootView);
        // The watcher reads etIdentifyCode, tvRegister and ivClear, which are assigned further
        // down; it only fires on later edits, by which time they are set.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Register is enabled only when both password and code are non-empty; the code
                // field's watcher applies the same rule from its side.
                if (s.length() == 0 || etIdentifyCode.getText().length() == 0) {
                    tvRegister.setEnabled(false);
                } else {
                    tvRegister.setEnabled(true);
                }
                // The clear icon is hidden while the password is empty and shown as soon as it has
                // text.
                ivClear.setVisibility(etPassword.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // Tag 0 makes onClick empty the password field.
        ivClear = (ImageView) fvu.findViewAndTag(rootView, IdRes.iv_clear, 0);
        ivClear.setOnClickListener(this);
        ivClear.setVisibility(etPassword.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        // Tag 2 makes onClick toggle password masking.
        ivSwitch = (ImageView) fvu.findViewAndTag(rootView, IdRes.iv_switch, 2);
        ivSwitch.setOnClickListener(this);

        etIdentifyCode = (EditText) fvu.findView(IdRes.et_input_identify_code, rootView);
        // The keyboard's Go action on the code field hides the keyboard and runs the same
        // validation and request as tapping Register.
        etIdentifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //输入法前往键直接提交注册
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard(v);
                    validateAndRegister();
                    return true;
                }
                return false;
            }
        });

        // Only updates the register button; unlike the password watcher it has no clear icon to
        // maintain.
        etIdentifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 || etPassword.getText().length() == 0) {
                    tvRegister.setEnabled(false);
                } else {
                    tvRegister.setEnabled(true);
                }
            }
        });

        // Tag 1 routes taps to validateAndRegister.
        tvRegister = (TextView) fvu.findViewAndTag(rootView, IdRes.tv_register, 1);
        ViewStyleUtil.applyBackground(tvRegister, ResourceUtil.getDrawableId(context, "user_button_bg_selector"), "tv_register");
        tvRegister.setOnClickListener(this);

        // Starts disabled because both fields are empty when the screen is built.
        tvRegister.setEnabled(false);

        // Tag 3 routes taps to requestIdentifyCode.
        tvGetIdentifyCode = (TextView) fvu.findViewAndTag(rootView, IdRes.tv_get_indentify_code, 3);
        tvGetIdentifyCode.setOnClickListener(this);

        tvTimeDown = (TextView) fvu.findView(IdRes.tv_time_down, rootView);

        // Tag 4 opens the agreement page; taps landing on a span are handled by that span's own
        // onClick.
        tvProtocol = (TextView) fvu.findViewAndTag(rootView, IdRes.tv_protocol, 4);
        tvProtocol.setOnClickListener(this);

        // The agreement sentence comes from a string resource; its bracketed titles become the
        // clickable spans.
        String note = ResourceUtil.getString(context, "protocol_note");
        SpannableString spanableInfo = new SpannableString(note);
        // Opens CommonData.PRIVACY_URL by naming the web view activity through a ComponentName
        // string; FLAG_ACTIVITY_NEW_TASK is added because the start goes through the stored
        // context.
        ClickableSpan service = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(),"com.galtenor.kxqp.ui.AliWebViewActivity"));
                intent.putExtra("click_url", CommonData.PRIVACY_URL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // Sets a transparent highlight so the tapped span is not left tinted by
                // LinkMovementMethod.
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link in the color_4b74c8 resource color and without an underline.
                ds.setColor(ResourceUtil.getColor(context, "color_4b74c8"));
                //设置是否有下划线
                ds.setUnderlineText(false);
            }
        };
        // Mirrors the other span but opens CommonData.APP_SERVICE_PROTOCOL_URL.
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(),"com.galtenor.kxqp.ui.AliWebViewActivity"));
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ResourceUtil.getColor(context, "color_4b74c8"));
                //设置是否有下划线
                ds.setUnderlineText(false);
            }
        };
        // The privacy span covers the first 《…》 and the service span the last. For "同意《A》和《B》",
        // indexOf gives 2 and 4+1=5, covering "《A》", and lastIndexOf covers "《B》". With a single
        // pair both spans cover the same range; with none, indexOf returns -1 and setSpan throws
        // IndexOutOfBoundsException.
        spanableInfo.setSpan(privacy, note.indexOf("《"),
                note.indexOf("》") + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(service, note.lastIndexOf("《"),
                note.lastIndexOf("》") + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would draw but never get taps.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setText(spanableInfo);
    }

    /**
     * Sends the registration request for an already validated phone and password and handles the
     * server's flag in the callbacks.
     */
    private void register(final String phone, final String pwd) {
        // 向服务器发起请求
        Log.d("RegisterFragment", "toserver start");
        // Type 1 is sent as the rsn field; an empty result means building the JSON failed, so
        // nothing is posted.
        String requestParams = buildRequestParams(phone, pwd, 1);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("RegisterFragment", "requestParams is empty");
            String note = ResourceUtil.getString(context, "server_exception");
            ToastUtil.showToast(context, note);
            return;
        }
        // The dialog blocks the back key and outside touches; both onSuccess and onFailure dismiss
        // it.
        showProgress("user_registering");
        // The JSON text is encrypted with EncryptUtil before being posted to
        // CommonData.registerUrl.
        String paramen = EncryptUtil.encrypt(requestParams);
        HttpUtil.getInstance().post(CommonData.registerUrl, paramen,
                new HttpUtil.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        Log.d("RegisterFragment", "onsuccess = " + response);
                        String note;
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                // optInt yields 0 when flag is missing or not numeric, which falls
                                // into the server-exception branch.
                                int flag = responseJson.optInt("flag");
                                Log.d("RegisterFragment", "flag = " + flag); //1 注册成功 2 已注册
                                // Flag 1 is success and flag 2 means the number is already
                                // registered; the comment beside the log line gives the same
                                // mapping.
                                if (flag == 1) {
                                    /*注册成功后注册推送相关信息*/
                                    int uid = Build.VERSION.SDK_INT < 11 ?
                                            Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                                    // The variable named uid holds the open mode, not a user id;
                                    // the stored id is read from the "userInfo" file, a different
                                    // file from "USERINFO" below because preference names are
                                    // case-sensitive.
                                    SharedPreferences preferences = context
                                            .getSharedPreferences("userInfo", uid);
                                    String userId = preferences.getString("uid", null);
                                    // Push parameters are built with the config value and stored
                                    // id, xor-encoded with CommonData.AESKey, and sent; the reply
                                    // is only decoded for the log.
                                    PushRegister.register(getContext(),
                                            PayUtil.xorEncodeBase64(PushRegister.buildParams(context,
                                                    ConfigManager.getInstance().getConfigValue(context), userId),
                                                    CommonData.AESKey),
                                            new PushRegister.RegisterCallback() {
                                                @Override
                                                public void onSuccess(String res) {
                                                    Log.d("RegisterFragment","pushRegist onSuccess: "+PayUtil.xorDecodeBase64(res,CommonData.AESKey,"utf-8"));
                                                }
                                            }
                                    );
                                    // 注册成功，清除支付缓存
                                    PayUtil.clearPayResult(context);
                                    int rid = responseJson.optInt("rid");

                                    // The success toast is shown before the account values are
                                    // saved and the screen switches.
                                    note = ResourceUtil.getString(context, "user_register_success");
                                    ToastUtil.showToast(context, note);

                                    // 注册成功 存sp
                                    userInfoPrefs = context.getSharedPreferences(
                                            "USERINFO",
                                            android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                                                    : Context.MODE_MULTI_PROCESS);
                                    // Saves the account to "USERINFO": status false, the password
                                    // under USER_P002, and the phone as both user name and phone
                                    // number.
                                    ConfigManager configManager = ConfigManager.getInstance();
                                    configManager.putBoolean(userInfoPrefs, CommonData.USER_STATUS, false);
                                    configManager.putString(userInfoPrefs, "USER_P002", pwd);
                                    configManager.putString(userInfoPrefs, "USER_NAME", phone);
                                    configManager.putString(userInfoPrefs, CommonData.USER_PHONENUMBER, phone);
                                    //完成注册数据统计
                                    EventTracker.getInstance().newBuilder().setEventName("完成注册").setEventId(9000)
                                            .build().report(context);
                                    ((LoginActivity) context).setPayPreFlag(true);
                                    ((LoginActivity) context).showFragment(1);
                                } else if (flag == 2) {
                                    // Emptying both fields also disables Register through the text
                                    // watchers.
                                    note = ResourceUtil.getString(context, "has_register");
                                    ToastUtil.showToast(context, note);
                                    etPassword.setText("");
                                    etIdentifyCode.setText("");
                                } else {
                                    // Any flag other than 1 or 2 shows the generic server error.
                                    note = ResourceUtil.getString(context, "server_exception");
                                    ToastUtil.showToast(context, note);
                                }
                            } catch (JSONException e) {
                                // A response that is not valid JSON ends here with the same
                                // generic error.
                                e.printStackTrace();
                                Log.d("RegisterFragment", "json exception");
                                note = ResourceUtil.getString(context, "server_exception");
                                ToastUtil.showToast(context, note);
                            }
                        } else {
                            // An empty body is handled like a server error.
                            Log.d("RegisterFragment", "服务器返回为空");
                            note = ResourceUtil.getString(context, "server_exception");
                            ToastUtil.showToast(context, note);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Network or HTTP failure: the dialog is closed and the generic error is
                        // shown.
                        dismissProgress();
                        Log.d("RegisterFragment", "failed = " + message);
                        String note = ResourceUtil.getString(context, "server_exception");
                        ToastUtil.showToast(context, note);
                    }
                });

    }

    /**
     * Accepts 6 to 20 ASCII letters or digits only; "abc123" passes, "abc12" fails on length and
     * "abc-123" fails on the hyphen.
     */
    private boolean isPasswordValid(String password) {
        String key = "^[0-9A-Za-z]{6,20}$";
        Pattern pattern = Pattern.compile(key);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();

    }

    private boolean isPhoneValid(String phone) {
        return isPhoneNumber(phone);
    }

    /**
     * matches() must consume the whole string, so only exactly 11 digits pass: "12345678901"
     * passes, "1234567890" and "+1234567890" fail.
     */
    private boolean isPhoneNumber(String str) {
        String key = "\\d{11}$";
        Pattern pattern = Pattern.compile(key);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Checks run in a fixed order and the first failure shows its own toast and stops: network,
     * phone present, password present, length, phone format, password characters, code present,
     * code age, code match, then the IMEI requirement.
     */
    private void validateAndRegister() {
        AppHelper.getInstance();
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            String note = ResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, note);
            return;
        }
        // The account is read from the label, not from the phone field, so it reflects what
        // onResume last displayed.
        String account = tvAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            String note = ResourceUtil.getString(context, "user_input_phone_number");
            ToastUtil.showToast(context, note);
            return;
        }
        String psw = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(psw)) {
            String note = ResourceUtil.getString(context, "please_set_password");
            ToastUtil.showToast(context, note);
            return;
        }
        // Length is checked before the character rule so a short or long password gets the length
        // message; trim means surrounding spaces are not counted.
        if (TextUtils.isEmpty(psw) || psw.length() < 6 || psw.length() > 20) {
            String note = ResourceUtil.getString(context, "account_password_length");
            ToastUtil.showToast(context, note);
            return;
        }
        //非手机号码
        if (!isPhoneValid(account)) {
            String note = ResourceUtil.getString(context, "user_input_legal_phone_number");
            ToastUtil.showToast(context, note);
            return;
        }

        //密码不符合规则（数字和字母）
        if (!isPasswordValid(psw)) {
            String note = ResourceUtil.getString(context, "password_group");
            ToastUtil.showToast(context, note);
            return;
        }

        if (TextUtils.isEmpty(etIdentifyCode.getText().toString().trim())) {
            String note = ResourceUtil.getString(context, "user_input_indentify_code");
            ToastUtil.showToast(context, note);
            return;
        }

        // The expected code is the one handleCodeResponse saved under MSG_CODE_<phone>; it
        // defaults to "" when no code was ever received for this number.
        String code = etIdentifyCode.getText().toString().trim();
        //本地存储code，比较
        String storeCode = codePrefs.getString(
                "MSG_CODE_" + tvAccount.getText().toString().trim(), "");
        // A stored time of 0 means no request was recorded, which skips the expiry test; the
        // non-empty input then fails the match against "".
        long requestTime = codePrefs.getLong(
                "MSG_TIME_" + tvAccount.getText().toString().trim(), 0);
        //计算与当前时间差值
        long currentTime = System.currentTimeMillis();
        // Whole minutes since the request, truncated by integer division: 31 min 59 s gives
        // 1,919,000 / 60,000 = 31, which is over 30 and expired, while 30 min 59 s gives 30 and
        // still passes.
        int diffTime = (int) ((currentTime - requestTime) / (60 * 1000));
        Log.d("RegisterFragment", "diffTime = " + diffTime);
        //如果当前时间与存储时间插值>30min，则提示
        if ((diffTime > 30) && (requestTime != 0)) {
            String note = ResourceUtil.getString(context, "user_get_code_has_died");
            ToastUtil.showToast(context, note);
            return;
        }

        //不相等
        if (!TextUtils.equals(code, storeCode)) {
            String note = ResourceUtil.getString(context, "user_get_code_error");
            ToastUtil.showToast(context, note);
            return;
        }

        // When PayUtil requires an IMEI and ShareUtil cannot supply one, the method returns with
        // only a log line and no toast.
        if (PayUtil.needImei(context)) {
            if (!ShareUtil.getInstance().ensureImei(context)) {
                Log.d("RegisterFragment", "没有获取到imei");
                return;
            }
        }
        register(account, psw);
    }

    /**
     * Fills a RequestUserInfoBean and copies its fields into a JSON object; phoneNumber is always
     * sent as "", and "uid" is added only when one is stored. Returns "" if any JSONException
     * occurs.
     */
    private String buildRequestParams(String account, String psw, int type) {
        RequestUserInfoBean requestUserInfoBean = new RequestUserInfoBean();
        requestUserInfoBean.channelInfo = new ChannelInfo();
        requestUserInfoBean.deviceInfo = new DeviceInfo();
        requestUserInfoBean.userInfo = new UserInfo();

        AppHelper appHelper = AppHelper.getInstance();
        requestUserInfoBean.userInfo.userName = account;
        requestUserInfoBean.userInfo.password = psw;
        requestUserInfoBean.userInfo.phoneNumber = "";

        requestUserInfoBean.channelInfo.chid = appHelper.getChannelId();
        requestUserInfoBean.channelInfo.subChid = appHelper.getSubChannelId();
        requestUserInfoBean.channelInfo.pkgName = context.getPackageName();

        // Device fields come from PhoneInfoUser and AppHelper at call time and are not cached.
        requestUserInfoBean.deviceInfo.aid = PhoneInfoUser.getAndroidId(context, true);
        requestUserInfoBean.deviceInfo.androidVersion = PhoneInfoUser.getOsRelease();
        requestUserInfoBean.deviceInfo.sdkVersion = PhoneInfoUser.getSdkIntString();
        requestUserInfoBean.deviceInfo.imei = PhoneInfoUser.getDeviceImei(context);
        requestUserInfoBean.deviceInfo.imsi = PhoneInfoUser.getSubscriberId2(context);
        requestUserInfoBean.deviceInfo.model = PhoneInfoUser.getModel();
        requestUserInfoBean.deviceInfo.screen = PhoneInfoUser.getScreenResolution(context);
        requestUserInfoBean.deviceInfo.netType = PhoneInfoUser.getNetworkTypeName(context);
        requestUserInfoBean.deviceInfo.memInfo = appHelper.getMemInfo();

        int uid = Build.VERSION.SDK_INT < 11 ?
                Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences preferences = context
                .getSharedPreferences("userInfo", uid);
        String userId = preferences.getString("uid", null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", requestUserInfoBean.userInfo.userName);
            jsonObject.put("pwd", requestUserInfoBean.userInfo.password);
            jsonObject.put("phoneNumber", requestUserInfoBean.userInfo.phoneNumber);


            jsonObject.put("chid", requestUserInfoBean.channelInfo.chid);
            jsonObject.put("subchid", requestUserInfoBean.channelInfo.subChid);
            jsonObject.put("pkgName", requestUserInfoBean.channelInfo.pkgName);


            jsonObject.put("aid", requestUserInfoBean.deviceInfo.aid);
            jsonObject.put("andVer", requestUserInfoBean.deviceInfo.androidVersion);
            jsonObject.put("sdkVer", requestUserInfoBean.deviceInfo.sdkVersion);
            jsonObject.put("imei", requestUserInfoBean.deviceInfo.imei);
            jsonObject.put("imsi", requestUserInfoBean.deviceInfo.imsi);
            jsonObject.put("model", requestUserInfoBean.deviceInfo.model);
            jsonObject.put("screen", requestUserInfoBean.deviceInfo.screen);
            jsonObject.put("netType", requestUserInfoBean.deviceInfo.netType);
            jsonObject.put("memInfo", requestUserInfoBean.deviceInfo.memInfo);

            // The object is replaced by whatever appendCommonParams returns, so the puts that
            // follow go into that returned object.
            jsonObject = appHelper.appendCommonParams(context, jsonObject);

            // The type argument goes out as rsn; issl is always the string "0".
            jsonObject.put("rsn", type);
            jsonObject.put("issl", "0");

            jsonObject.put("vercode", ApkInfoUser.getApkVersionCode(context));
            jsonObject.put("vername", ApkInfoUser.getApkVersionName(context));

            // Skipping an empty uid keeps the key out of the request rather than sending an empty
            // value.
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("uid", userId);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "获取参数异常");
        }
        return "";
    }

    /**
     * The argument is a string resource name resolved with getIdentifier; an unknown name resolves
     * to 0 and setText then throws Resources.NotFoundException. The dialog is built only when none
     * exists and shown only if not already showing.
     */
    public void showProgress(String note) {
        if (progressDialog == null) {
            View progressView = LayoutInflater.from(context).inflate(LayoutRes.custom_progress_dialog, null, false);
            ImageView imageView = (ImageView) progressView.findViewById(IdRes.custom_progress_dialog_img);
            imageView.setImageDrawable(getResources().getDrawable(DrawableRes2.spinner));
            Animation loadAnimation = AnimationUtils.loadAnimation(context, AnimRes.progress_animator);
            imageView.startAnimation(loadAnimation);
            TextView progressTextview = (TextView) progressView.findViewById(IdRes.progress_note);
            progressTextview.setText(getResources().getIdentifier(note, "string", context.getPackageName()));

            progressDialog = new Dialog(context, StyleRes.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes2.dialog_transparent_bg));
            progressDialog.setContentView(progressView);
            progressDialog.setCanceledOnTouchOutside(false);
            // Consuming the back key keeps the user from dismissing the dialog while a request is
            // running.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            LinearLayout moreInfoLinearLayout = (LinearLayout) progressView.findViewById(IdRes.ll_more_info);

            ImageView moreInfo = (ImageView) progressView.findViewById(IdRes.iv_more_info);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 关闭加载动画
     */
    private void dismissProgress() {
        // Nulling after cancel forces the next showProgress to build a new dialog with its own
        // text.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * The tag is parsed with Integer.valueOf, so a view without a tag throws NullPointerException
     * and a non-numeric tag throws NumberFormatException. 0 clears the password, 1 registers, 2
     * toggles masking, 3 requests a code and 4 opens the agreement.
     */
    @Override
    public void onClick(View v) {
        int flag = Integer.valueOf(v.getTag().toString());
        switch (flag) {
            case 0:
                etPassword.setText("");
                break;

            case 1:
                hideKeyboard(tvRegister);
                validateAndRegister();
                break;

            case 2:
                if (etPassword != null) {
                    // When masked, HideReturnsTransformationMethod shows plain text; otherwise
                    // PasswordTransformationMethod masks it again.
                    if (isPwdVisibility == false) {
                        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // 给要修改的编辑框修改后都立刻更新
                    isPwdVisibility = !isPwdVisibility;
                    etPassword.postInvalidate();
                    // 切换后将EditText光标置于末尾
                    CharSequence charSequence = etPassword.getText();
                    // Changing the transformation can move the cursor, so it is put back at the
                    // end of the text.
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }

                    etPassword.setSelection(charSequence.length());
                }
                // 设置按钮图片
                int passwordImgId_on = DrawableRes2.eye_open;
                int passwordImgId_off = DrawableRes2.eye_close;
                // The closed eye is shown while the password is masked and the open eye while it
                // is visible.
                ivSwitch.setImageDrawable(isPwdVisibility == false ? context.
                        getResources().getDrawable(passwordImgId_off)
                        : context.getResources().getDrawable(passwordImgId_on));
                break;

            case 3:
                requestIdentifyCode();
                break;

            case 4:
                // Case 4 opens the service-protocol page with from set to "protocol" and a
                // slide-in transition.
                Intent intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.putExtra("from", "protocol");
                startActivity(intent);
                ((Activity) context).overridePendingTransition(AnimRes.slide_left_in, AnimRes.slide_left_out);
                break;

            default:
                break;
        }
    }

    /**
     * Checks the phone label, its 11-digit format and the network before asking
     * UserAccountUtil.verify for a code with type 1; each failure shows its own toast.
     */
    private void requestIdentifyCode() {

        String account = tvAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            String note = ResourceUtil.getString(context, "user_input_phone_number");
            ToastUtil.showToast(context, note);
            return;
        }
        if (!isPhoneValid(account)) {
            String note = ResourceUtil.getString(context, "user_input_legal_phone_number");
            ToastUtil.showToast(context, note);
            return;
        }

        AppHelper.getInstance();
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            String note = ResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, note);
            return;
        }

        // 1：注册
        UserAccountUtil.getInstance().verify(account, 1,
                new UserAccountUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Any non-empty body goes to handleCodeResponse; an empty one shows the
                        // get-code failure toast.
                        String note;
                        Log.d("RegisterFragment", "response = " + response);
                        if (!TextUtils.isEmpty(response)) {
                            //请求成功
                            handleCodeResponse(response);
                        } else {
                            note = ResourceUtil.getString(context, "user_get_indentify_code_failed");
                            ToastUtil.showToast(context, note);
                            Log.d("RegisterFragment", "response is null");
                        }


                    }

                    @Override
                    public void onFailure(String msg) {
                        // Transport failure shows the same toast as an empty response.
                        String note = ResourceUtil.getString(context, "user_get_indentify_code_failed");
                        Log.d("RegisterFragment", "msgFailed = " + msg);
                        ToastUtil.showToast(context, note);
                    }
                }, context);
    }

    /**
     * The response is xor/Base64-decoded with CommonData.AESKey; a decoding exception leaves
     * result null, which falls through to the failure toast.
     */
    private void handleCodeResponse(String response) {
        /*解密*/
        String result = null;
        try {
            result = PayUtil.xorDecodeBase64(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "exception = " + e.getMessage());
        }

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                //status 为 1 表示请求成功
                String status = jsonObject.optString("status", "0");
                Log.d("RegisterFragment", "status = " + status);
                String note;
                if (TextUtils.equals(status, "1")) {
                    //flag 0：获取到验证码 1：已达上限 2：已注册
                    String flag = jsonObject.optString("flag", "0");
                    Log.d("RegisterFragment", "flag = " + flag);

                    // flag defaults to "0", so a successful reply without a flag is treated as a
                    // code having been sent.
                    if (TextUtils.equals(flag, "0")) {
                        //获取短信验证码
                        String code = jsonObject.optString("code");
                        //获取到短信验证码在这判断
                        if (!TextUtils.isEmpty(code)) {
                            //本地记录code和请求时间
                            codePrefs.edit().putString("MSG_CODE_" +
                                    tvAccount.getText().toString().trim(), code)
                                    .apply();
                            // Code and time are saved with two separate apply calls under keys
                            // built from the current label text, the same keys validateAndRegister
                            // reads.
                            codePrefs.edit().putLong("MSG_TIME_" +
                                    tvAccount.getText().toString().trim(), System.currentTimeMillis())
                                    .apply();
                        } else {
                            Log.d("RegisterFragment", "code is empty");
                        }
                        //toast 短信已发送
                        note = ResourceUtil.getString(context, "user_get_code_has_send");
                        ToastUtil.showToast(context, note);

                        if (tvGetIdentifyCode != null && tvTimeDown != null) {
                            tvGetIdentifyCode.setVisibility(View.GONE);
                            tvTimeDown.setVisibility(View.VISIBLE);
                            // Hides the get-code button, shows 60 with the again suffix, and
                            // queues the first tick one second later.
                            countdown = 60;
                            String idetify = ResourceUtil.getString(context, "user_get_indentify_code_again");
                            tvTimeDown.setText(countdown + idetify);
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        //获取验证码已经超过上限
                        note = ResourceUtil.getString(context, "user_get_code_reach_limit");
                        ToastUtil.showToast(context, note);
                    } else if (TextUtils.equals(flag, "2")) {
                        //该号码已注册
                        note = ResourceUtil.getString(context, "has_register");
                        ToastUtil.showToast(context, note);
                    } else {
                        // Flags other than 0, 1 and 2 are only logged; the user sees nothing.
                        Log.d("RegisterFragment", "暂无处理");
                    }
                } else {
                    // Any status other than "1" is reported as a failed request.
                    note = ResourceUtil.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, note);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("RegisterFragment", "exception = " + e.getMessage());
                ToastUtil.showToast(context, ResourceUtil.getString(context, "user_get_indentify_code_failed"));
            }
        } else {
            Log.d("RegisterFragment", "data is empty");
            ToastUtil.showToast(context, ResourceUtil.getString(context, "user_get_indentify_code_failed"));
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isAdded()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    /**
     * Uses the given view's window token; a null view is ignored.
     */
    private void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
