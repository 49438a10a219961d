/*
 * Handles the account step of login: the user types an account name or an 11-digit phone number,
 * and Next checks it, posts an encrypted request and, by the server's flag, tells the host which
 * step to show. onAttach stores the host Activity as context and opens the USERINFO preferences.
 * Every later callback casts that context to LoginActivity, so the fragment must be attached to a
 * LoginActivity before its view is created or resumed. The host's switch type is read here (a set
 * value makes onResume skip prefilling) and written here whenever an account is applied or
 * accepted. A missing network, a bad format or empty parameters stop before any request, while
 * server failures and unreadable replies all end in handler message 10.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountInputFragment extends Fragment {
    //输入帐号的控件
    private EditText accountInput;

    //清除控件
    private ImageView clearButton;

    //下一步
    private Button nextButton;

    //用户Preferences
    private SharedPreferences userPrefs;

    //控制下一步按钮的点击间隔
    private long lastClickTime;

    /**
     * Its visibility is decided once, each time the view is created, from the host intent.
     */
    private FrameLayout noteLayout;

    /**
     * Set in onAttach and null before then. It is cast to LoginActivity for navigation and also
     * used for resources, toasts and system services.
     */
    private Context context;

    /**
     * Created on the first checkAccount call that reaches the request and reused by later checks.
     * onSuccess or handler message 10 dismisses it.
     */
    private LoadingDialogHelper loadingDialog = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only while isAdded() is true: hiding runs onPause(), which hides the keyboard, and showing runs onResume(),
        // which refills the account field.
        if (isAdded()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Log.d("AccountInputFragment", "onActivityCreated()");

    }

    /**
     * Prefills the field only while the host has no switch type. A stored USER_NAME is applied
     * first and a stored phone number second, so when both exist the phone number wins: with name
     * abc123 and phone 12345678901, the field ends as 12345678901 with the cursor at 11. Each
     * applied value also becomes the host's switch type, so a later resume leaves the field as the
     * user left it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("AccountInputFragment", "onResume()");
        if (!TextUtils.isEmpty(((LoginActivity) context).getSwitchType())) {
            return;
        }
        String userAccount = ConfigManager.getInstance().getString(userPrefs, "USER_NAME");
        if (!TextUtils.isEmpty(userAccount)) {
            if (accountInput != null) {
                accountInput.setText(userAccount);
                accountInput.setSelection(userAccount.length());
                ((LoginActivity) context).setSwitchType(userAccount);
            }
        }
        String phoneNumber = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (accountInput != null) {
                accountInput.setText(phoneNumber);
                ((LoginActivity) context).setSwitchType(phoneNumber);
                accountInput.setSelection(phoneNumber.length());
            }
        }
    }

    /**
     * accountInput is null until onCreateView has run, and then only the superclass pause happens.
     * The keyboard is hidden using the field's window token.
     */
    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountInput != null) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Inflates through NotchHelper with the stored context rather than the given inflater, so
     * onAttach must already have set context. The field gets focus, and the TextWatcher keeps Next
     * and the clear icon in step with its text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("AccountInputFragment", "onCreateView()");
        View view = NotchHelper.inflateLayout(context, "fragment_account_input");
        //输入帐号
        accountInput = view.findViewById(AppResources.IdRes.et_input_account);
        accountInput.requestFocus();//edt获取焦点
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including setText from onResume and from the clear icon.
            // Empty text disables Next and greys it, any other text enables it and turns it white,
            // and the clear icon shows only while text exists.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(NotchHelper.getColor(context, "image_item_text_color"));

                } else {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(NotchHelper.getColor(context, "app_title_white"));
                }
                clearButton.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });


        //帐号输入框的清除功能
        clearButton = view.findViewById(AppResources.IdRes.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });
        // Sets the first clear-icon state here because the watcher only reacts to later edits.
        clearButton.setVisibility(accountInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        //下一步
        nextButton = view.findViewById(AppResources.IdRes.btn_next_step);
        ViewStyleUtil.applyStyle(nextButton, ResourceUtil.getDrawable(context, "user_button_bg_selector"), "btn_next_step");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores a tap within 500 ms of the last accepted one, so taps at 1000 and 1300
                // ms send one check. Math.abs also treats a clock moved back by less than 500 ms
                // as too soon.
                if (Math.abs(System.currentTimeMillis()
                        - lastClickTime) < 500) {
                    return;
                }
                // Only accepted taps move the timestamp, so a burst of fast taps is measured from
                // its first tap, not the previous one.
                lastClickTime = System.currentTimeMillis();
                //核验帐号
                checkAccount(context, accountInput.getText().toString().trim());
            }
        });

        //注释
        noteLayout = (FrameLayout) view.findViewById(AppResources.IdRes.login_note);
        // The note shows only when the intent from getActivity() carries show_note as true. An absent extra
        // hides it.
        if (getActivity().getIntent().getBooleanExtra("show_note", false)) {
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Runs before onCreateView and onResume, which both need the context and userPrefs set here.
     * Below HONEYCOMB the preferences open in MODE_PRIVATE, and from HONEYCOMB on they open with
     * MODE_MULTI_PROCESS.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("AccountInputFragment", "onAttach()");
        context = activity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        }
    }

    /**
     * 输入正常帐号核验.
     */
    private void checkAccount(final Context context, String account) {
        AppHelper.getInstance();
        // The cheap local checks run first, network and then format, and each failure shows a
        // toast and sends nothing.
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            ToastUtil.show(context, NotchHelper.getString(context, "network_unavailable"));
            return;
        }
        //验证帐号的格式是否正确
        if (!isValidAccountName(account)) {
            ToastUtil.show(context, NotchHelper.getString(context, "user_account_error"));
            return;
        }

        String requestParams = RequestParamsBuilder.getInstance().buildAccountParams(context, account, 1);
        // An empty parameter string ends the check silently: no toast, and the loading dialog has
        // not been opened yet.
        if (TextUtils.isEmpty(requestParams)) {
            return;
        }
        Log.d("AccountInputFragment", "checkAccount: requestParams:" + requestParams);
        // Only the encrypted form is posted, and the plain parameters go no further than the debug
        // log.
        String encryptString = EncryptUtil.encrypt(requestParams);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogHelper.getInstance();
            loadingDialog.init(context);
        }
        loadingDialog.show("checking");
        // The reply comes back later through this callback, and the loading dialog stays up until
        // onSuccess dismisses it or onFailure routes through message 10.
        HttpUtil.getInstance().post(CommonData.switchDeviceUrl, encryptString, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String orginJson) {
                Log.d("AccountInputFragment", "onSuccess: response:" + orginJson);
                try {
                    // The dialog is dismissed before parsing, so if the reply is not valid JSON
                    // the catch still shows the error toast through message 10.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    JSONObject response = new JSONObject(orginJson);
                    // optInt returns 0 for a missing or non-numeric key, so a reply without flag
                    // is handled like flag 0.
                    int flag = response.optInt("flag");
                    int vip = response.optInt("vip");
                    int is_cycle = response.optInt("is_cycle");
                    int cycled = response.optInt("cycled");
                    // The reply's email field is what gets passed to setPhoneNumber, and optString
                    // gives an empty string when it is absent.
                    String phone = response.optString("email");
                    ((LoginActivity) context).setPhoneNumber(phone);
                    // Both cycle values are saved before the switch, so they are stored whatever
                    // flag comes back.
                    PrefsHelper.putInt(context, "USERINFO", "has_cycle_payment", cycled);
                    PrefsHelper.putInt(context, "USERINFO", "cycle_payment_status", is_cycle);

                    Log.d("AccountInputFragment", "flag: " + flag + "  vip:" + vip);

                    // A flag outside 0 to 3 leaves the screen unchanged, with the dialog already
                    // gone and no toast.
                    switch (flag) {
                        case 0://缺少必要的参数
                            Log.d("AccountInputFragment", "缺少必要的参数没有上传");
                            // Removing before sending keeps at most one error message pending, so
                            // quick repeated failures show one toast.
                            handler.removeMessages(10);
                            handler.sendEmptyMessage(10);
                            break;
                        // Flag 1 always clears the pay-pre flag and moves to host step 1, with the
                        // typed account as the switch type.
                        case 1:
                            ((LoginActivity) context).setPayPreSuccess(false);
                            ((LoginActivity) context).setSwitchType(account);
                            ((LoginActivity) context).showFragment(1);
                            break;
                        case 2:
                            // Flag 2 also moves to step 1 but sets the pay-pre flag only for an
                            // 11-digit account: 12345678901 gives true and abc123 gives false.
                            if (isPhoneNumber(account)) {
                                ((LoginActivity) context).setPayPreSuccess(true);
                            } else {
                                ((LoginActivity) context).setPayPreSuccess(false);
                            }
                            ((LoginActivity) context).setSwitchType(account);
                            ((LoginActivity) context).showFragment(1);
                            break;
                        case 3:
                            // Flag 3 accepts only an 11-digit account and moves to step 2. Any
                            // other account stays on this step with a toast.
                            if (!isPhoneNumber(account)) {
                                String str = NotchHelper.getString(context, "user_input_legal_account_phone_number");
                                ToastUtil.show(context, str);
                            } else {
                                ((LoginActivity) context).setSwitchType(account);
                                ((LoginActivity) context).showFragment(2);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading the reply or updating the host uses the same
                    // error path as a network failure.
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailure(String info) {
                Log.d("AccountInputFragment", "onFailed  info = " + info);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });

    }


    /**
     * 验证帐号格式是否正确.
     */
    private boolean isValidAccountName(String accountName) {
        // Accepts 6 to 20 ASCII letters or digits and nothing else: abc123 passes, abc12 and
        // abc_123 fail. An 11-digit phone number also passes, so phone input gets through this
        // check.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        return pattern.matcher(accountName).matches();
    }

    /**
     * 验证是否为手机号
     */
    private boolean isPhoneNumber(String account) {
        return matchesPhoneNumber(account);
    }


    /**
     * 验证手机号是否规范
     **/
    private boolean matchesPhoneNumber(String phone) {
        // matches() needs the whole string to be exactly 11 digits: 12345678901 is true and
        // 1234567890 is false.
        Pattern pattern = Pattern.compile("\\d{11}$");
        return pattern.matcher(phone).matches();
    }

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * fragment. Message 10 is the one failure path: it dismisses the dialog and shows the
     * server_exception toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored.
            if (msg.what == 10) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                String exceptionStr = NotchHelper.getString(context, "server_exception");
                ToastUtil.show(context, exceptionStr);
            }
        }
    };
}
