/*
 * Runs the no-ad membership upgrade flow. requestUpgradeInfo asks the server whether a price
 * difference is owed, and when the data flag is true it shows an upgrade dialog whose button
 * builds an OrderInfo and starts payment. The PayListener built in checkAndShowUpgrade turns each
 * payment result into success, cancel or failure, and success triggers syncVipStatus, which posts
 * user params to the server and writes the returned member type and times into the USERINFO
 * preferences. When a payment type is chosen that sets needCheckResume, the next onResume polls
 * the server unless a result callback was flagged first. The singleton keeps the scene, callback
 * and both flags between calls, so a second flow started before the first ends replaces them.
 */
package com.galtenor.kxqp.pay.ali;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.OrderInfo;
import com.galtenor.kxqp.pay.PayInterfaceUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BadgeHelper;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去广告会员补差价
 *
 * @description: 去广告会员补差价的相关弹窗展示逻辑和会员状态更新
 */
public class NoAdVipUpgradeUtil {
    /**
     * Created lazily by getInstance, and the same instance holds the flow state below across
     * dialogs and resumes.
     */
    private static NoAdVipUpgradeUtil instance = null;
    private static final String TAG = "NoAdVipUpgradeUtil";
    /**
     * Set when payment type 4 is chosen and cleared by the next onResume, which then schedules a
     * delayed server check.
     */
    private boolean needCheckResume;
    /**
     * Reset to false at the start of each checkAndShowUpgrade and set true only when a type 2 or 5
     * result arrives; onResume skips its server query while it is true.
     */
    private boolean hasPayCallback;
    //弹窗场景
    private int payScene;
    //补差价成功/失败通知回调
    private UpgradeCallback callback;
    //请求接口、支付流程等等的loading弹窗
    private LoadingDialogHelper loadingHelper = LoadingDialogHelper.getInstance();

    /**
     * 补差价成功/失败的通知
     */
    public abstract static class UpgradeCallback {
        /**
         * 补差价成功
         */
        protected abstract void onUpgradeSuccess();

        /**
         * 补差价失败
         */
        protected abstract void onUpgradeFailed();
    }

    /**
     * 按照规则高亮展示文案
     *
     * @param content   需要高亮的详情文案
     * @param colorText 高亮文案(会高亮该文案所在的行数)
     * @return 带高亮样式的文案
     */
    private SpannableString highlightColorText(String content, String[] colorText) {
        //            创建一个 SpannableString对象
        content = content.replaceAll("#", "\n");
        // Each '#' in the content has already become a line break, so offsets are searched in the
        // converted text; for example "a#b" becomes the two lines "a" and "b".
        SpannableString sp = new SpannableString(content);
        for (int i = 0; i < colorText.length; i++) {
            Log.d(TAG, "getSpannableRule: colorText=" + colorText[i]);
            //                    设置高亮样式
            ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.RED);
            // indexOf finds only the first occurrence, so a repeated phrase is colored once; for
            // content "price 5, pay 5" and phrase "5", only the character at index 6 turns red.
            int index = content.indexOf(colorText[i]);
            // 文案中找不到时跳过
            if (index < 0) {
                continue;
            }
            // The span covers exactly the matched characters, from index to index plus the phrase
            // length, and INCLUSIVE_INCLUSIVE also extends it over text later inserted at either
            // edge.
            sp.setSpan(highlightSpan, index, index + colorText[i].length()
                    , Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }
        return sp;
    }

    /**
     * 单例模式
     *
     * @return 单例
     */
    public static NoAdVipUpgradeUtil getInstance() {
        // Double-checked locking: the outer test avoids taking the class lock once the instance
        // exists, and the inner test stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized (NoAdVipUpgradeUtil.class) {
                if (instance == null) {
                    instance = new NoAdVipUpgradeUtil();
                }
            }
        }
        return instance;
    }

    //权益不足,需要补差价
    private void showVipUpgradeDialog(Context context, String tips, String button, String tag, String ruleTitle,
                                      String ruleContent, String[] colors, String adPriId, String price, PayInterfaceUtil.PayListener payListener) {
        // Builds and shows the upgrade dialog from the server text. Only the left button is used,
        // and its click dismisses the dialog, records a tracking event and starts payment for
        // adPriId at price with the listener from checkAndShowUpgrade.
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_vip_rights, null);
        dialog.setContentView(view);
        ImageView ivMulti = view.findViewById(R.id.iv_multi);
        ImageView ivNoAd = view.findViewById(R.id.iv_no_ad);
        ImageView ivPrivacySpace = view.findViewById(R.id.iv_privacy_space);
        ImageView ivFfh = view.findViewById(R.id.iv_ffh);
        // The four benefit icons load from fixed paths on the CDN host, and the default icon shows
        // until each one loads.
        Glide.with(context)
                .asBitmap()
                .load(CommonData.cdnServerHostUrlSsl + "app_img/16/1587453622153679.png")
                .placeholder(R.drawable.default_icon)
                .into(ivMulti);
        Glide.with(context)
                .asBitmap()
                .load(CommonData.cdnServerHostUrlSsl + "app_img/17/1587453651638513.png")
                .placeholder(R.drawable.default_icon)
                .into(ivNoAd);
        Glide.with(context)
                .asBitmap()
                .load(CommonData.cdnServerHostUrlSsl + "app_img/18/1587453683284991.png")
                .placeholder(R.drawable.default_icon)
                .into(ivPrivacySpace);
        Glide.with(context)
                .asBitmap()
                .load(CommonData.cdnServerHostUrlSsl + "app_img/19/1587453711673103.png")
                .placeholder(R.drawable.default_icon)
                .into(ivFfh);
        LinearLayout llLeft = view.findViewById(R.id.ll_left);
        View llRight = view.findViewById(R.id.ll_right);
        TextView superscript = view.findViewById(R.id.btn_superscript);
        TextView vipRightsContent = view.findViewById(R.id.vip_rights_content);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        // The right button is hidden and the left one gets the right-button background and white
        // text, making it the only action.
        llRight.setVisibility(View.GONE);
        llLeft.setBackgroundResource(R.drawable.dialog_bt_right_selector);
        tvLeft.setText(button);
        tvLeft.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        // When tips is empty, the layout's own text stays in place.
        if (!TextUtils.isEmpty(tips)) {
            vipRightsContent.setText(tips);
        }
        Drawable drawable = context.getResources().getDrawable(R.drawable.feedback_icon);
        // Compound drawables are only drawn with explicit bounds; here the icon is fixed at 30 by
        // 30 pixels rather than scaled by density.
        drawable.setBounds(0, 0, 30, 30);
        superscript.setCompoundDrawables(drawable, null, null, null);
        superscript.setCompoundDrawablePadding(DensityUtil.dp2px(context, 3f));//设置图片和text之间的间距
        superscript.setText(tag);
        superscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rule text is highlighted again on each tap, from the ruleContent and colors
                // passed into this dialog.
                showRuleDialog(context, ruleTitle, highlightColorText(ruleContent, colors));

            }
        });
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Action 2 under event 89000 counts upgrade-button taps, tagged with the payScene
                // stored by the last requestUpgradeInfo call.
                EventTracker.getInstance().newEvent()
                        .setDesc("去广告会员补差价弹窗,升级按钮的点击次数")
                        .setEventId(89000)
                        .setScene(payScene)
                        .setAction(2)
                        .build()
                        .send(context);
                final OrderInfo orderInfo = new OrderInfo();
                orderInfo.setProductId(adPriId);
                orderInfo.setPrice(price);
                orderInfo.setButtonText(button);

                PayInterfaceUtil payInterfaceUtil = PayInterfaceUtil.getInstance();
                // The context is cast to FragmentActivity, so the dialog must be created from one
                // or this click throws ClassCastException.
                payInterfaceUtil.startPayWithOrder((FragmentActivity) context, orderInfo, null);
                // The listener is attached only when one was supplied, and only after payment has
                // been started.
                if (payListener != null) {
                    payInterfaceUtil.setListener(payListener);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        // Window layout is applied before show, so the dialog opens at full width, content height
        // and centered.
        applyDialogLayout(dialog);
        // Action 1 is sent only when show is actually called, so it counts displays of the upgrade
        // dialog.
        if (!dialog.isShowing()) {
            dialog.show();
            EventTracker.getInstance().newEvent()
                    .setDesc("去广告会员补差价弹窗的展示次数")
                    .setEventId(89000)
                    .setScene(payScene)
                    .setAction(1)
                    .build()
                    .send(context);
        }

    }

    /**
     * Used by both dialogs; a dialog without a window keeps its theme's layout.
     */
    private void applyDialogLayout(Dialog dialog) {
        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
        }
    }

    /**
     * Opens the rule explanation above the upgrade dialog; the close icon or a tap outside
     * dismisses it.
     */
    private void showRuleDialog(Context context, String title, SpannableString detail) {
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rule, null);
        dialog.setContentView(view);

        applyDialogLayout(dialog);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        TextView tvDetail = view.findViewById(R.id.tv_detail);
        // An empty detail keeps the layout's default text.
        if (!TextUtils.isEmpty(detail)) {
            tvDetail.setText(detail);
        }
        ImageView ivDismiss = view.findViewById(R.id.iv_dismiss);
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Queries the server for the current membership and writes the result to the USERINFO
     * preferences. It is called after a successful payment, and from onResume when no result
     * callback arrived.
     */
    private void syncVipStatus(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        final String params = RequestParamsBuilder.getInstance().buildUserParams(sp, context);
        // Without user params no request is made, and a server-error toast is shown instead.
        if (TextUtils.isEmpty(params)) {
            ToastUtil.showToast(context, R.string.server_exception);
            return;
        }
        Log.d(TAG, "  " + params);
        // The params are encrypted before being posted to switchDeviceUrl.
        String encryptParam = EncryptUtil.encrypt(params);
        String url = CommonData.switchDeviceUrl;

        HttpUtil.getInstance().post(url, encryptParam, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "success " + response);
                // An empty body leaves preferences unchanged and fires no callback.
                if (TextUtils.isEmpty(response)) {
                    Log.d(TAG, "server return empty");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    //会员状态 flag  1:更新状态  0:不管
                    final int flag = json.optInt("flag");
                    //会员类型
                    final int vip = json.optInt("vip");
                    Log.d(TAG, "flag = " + flag + "v_p = " + vip);
                    final String endTime = json.optString("endtime");

                    final String current = json.optString("current");

                    // End and current times are stored whenever present, even when flag later says
                    // not to update. A non-numeric value throws into the outer catch and stops
                    // every later step.
                    if (!TextUtils.isEmpty(endTime)) {
                        long timeLong = Long.parseLong(endTime);
                        sp.edit().putLong("vip_close_time", timeLong).commit();
                    }
                    if (!TextUtils.isEmpty(current)) {
                        long currentTime = Long.parseLong(current);
                        sp.edit().putLong("vip_current_time", currentTime).commit();
                    }
                    // Only flag 1 goes on to change the stored member type.
                    if (flag != 1) {
                        Log.d(TAG, "先不管");
                        return;
                    }
                    // When isFreeVersion is true, a type of 0 or less or exactly 4 is not written,
                    // so the stored type keeps its earlier value; otherwise whatever came back is
                    // written. For example vip 4 is written only when isFreeVersion is false.
                    boolean hasFreeVersion = AppHelper.isFreeVersion(context);
                    if (hasFreeVersion) {
                        if (vip > 0 && vip != 4) {
                            //将当前vip的状态写入首选项
                            ConfigManager.getInstance().putInt(sp, "USER_V001", vip);
                        }
                    } else {
                        ConfigManager.getInstance().putInt(sp, "USER_V001", vip);
                    }

                    // Type 4 and anything at or below 1 stop here, so only 2, 3, 5 and higher mark
                    // the user as a member.
                    if (vip == 4 || vip <= 1) {
                        return;
                    }

                    Log.d(TAG, "vip = " + vip);
                    VipManager.updateVipType(context, vip);
                    ConfigManager.getInstance().setVip(context, true);
                    // callback is the one stored by the most recent requestUpgradeInfo call, and
                    // it is skipped for type 5.
                    if (callback != null && vip != 5) {
                        callback.onUpgradeSuccess();
                    }

                    // A separate try, so a missing or non-numeric endtime or current, which makes
                    // parseLong throw here, does not undo the member update already made.
                    try {
                        //获取时间差
                        long diffTime = Math.abs(Long.parseLong(endTime) - Long.parseLong(current));
                        // Dividing by 86400 reads the gap as seconds and gives days. For endtime
                        // 1000000 and current 700000 the gap is 300000, about 3.47 days, so the
                        // expiration key is reset to 0; a gap of exactly 3 days does not reset it.
                        double result = diffTime * 1.0 / (60 * 60 * 24);
                        boolean diffResult = result > 3;
                        Log.d(TAG, "diffTime = " + diffTime + ", result = " + result + ", diffResult = " + diffResult);
                        if (diffResult) {
                            // The key is the user key from ConfigManager followed by
                            // HASEXPIRATION.
                            sp.edit().putInt(ConfigManager.getInstance().getUserKey(context) + "HASEXPIRATION", 0).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                }

            }

            @Override
            public void onFailure(String error) {
                // A failed request is only logged; stored state and callbacks are untouched.
                Log.d(TAG, "failed = " + error);
            }
        });
    }

    /**
     * onResume 时，判断是否需要请求服务器状态
     *
     * @param context 上下文
     */
    public void onResume(final Context context) {
        Log.d(TAG, "resume: needCheckResumePayResult = " + needCheckResume);
        // The flag is cleared before posting, so repeated resumes schedule at most one check per
        // armed payment.
        if (needCheckResume) {
            needCheckResume = false;
            // hasPayCallback is read one second after resume, so a type 2 or 5 result delivered
            // within that second cancels the server query.
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "resume: hasWxPayCallBack: " + hasPayCallback);
                    //若无支付结果回调, 则主动查询服务器状态
                    if (!hasPayCallback) {
                        syncVipStatus(context);
                    }
                }
            }, 1000L);
        }
    }

    /**
     * 校验是否满足获取补差价的条件，满足则弹窗+获取补差价的相关信息
     *
     * @param context  上下文
     * @param payScene 弹窗场景
     * @param callback 补差价结果回调
     */
    public void checkAndShowUpgrade(final Context context, int payScene, final UpgradeCallback callback) {
        Log.d(TAG, "checkNeedShowNoAdUpgradeVipDialog: " + payScene);
        // Cleared for every new flow, so a result from an earlier payment cannot suppress this
        // flow's resume check.
        hasPayCallback = false;
        // The listener is handed down to the dialog and attached to PayInterfaceUtil only when the
        // user taps upgrade.
        final PayInterfaceUtil.PayListener payListener = new PayInterfaceUtil.PayListener() {
            @Override
            public void onPayStart() {
                Log.d(TAG, "payStart: ");
                // The shared loading dialog is shown when payment starts and, if still up,
                // dismissed three seconds after a payment type is chosen.
                if (loadingHelper != null) {
                    loadingHelper.show("loading");
                }
            }

            @Override
            public void onPayTypeSelected(int type) {
                // Choosing type 4 arms the server check in onResume.
                if (type == 4) {
                    needCheckResume = true;
                }
                Log.d(TAG, "onPayDialogDismiss: ");
                //关闭正在加载的loading弹窗
                if (loadingHelper != null && loadingHelper.isShowing()) {
                    //延时关闭
                    ThreadUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingHelper != null) {
                                loadingHelper.dismiss();
                            }
                        }
                    }, 3000L);

                }
            }

            @Override
            public void onPayResult(final Map<String, Object> result) {
                // The result may arrive off the main thread, so all handling, including toasts and
                // syncVipStatus, is posted to the main looper.
                Log.d(TAG, "payFinish: isMainProcess=" + (Looper.myLooper() == Looper.getMainLooper()));

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result == null) {
                                return;
                            }
                            // A missing type makes the int unboxing throw; the outer catch logs it
                            // and no toast is shown.
                            int type = (int) result.get("type");
                            String resultCode = String.valueOf(result.get("result"));
                            Log.d(TAG, "payFinish: type = " + type + ", result = " + resultCode);
                            // 设置默认为0;0为支付失败，1为支付成功，2为用户取消支付
                            int payState = 0;
                            // Each payment type reports its own result format, mapped here to one
                            // payState: type 1 by the codes "9000" and "6001", types 2 and 5 by
                            // "0", "1" and "2", type 4 by a separate result string and type 3 by a
                            // JSON payStatus. An unknown type or code stays at 0, failure.
                            if (type == 1) {
                                if (TextUtils.equals(resultCode, "9000")) {
                                    payState = 1;
                                } else if (TextUtils.equals(resultCode, "6001")) {
                                    payState = 2;
                                } else {
                                    payState = 0;
                                }
                            } else if (type == 2 || type == 5) {
                                // Only types 2 and 5 count as a received callback, which makes a
                                // pending onResume check skip its server query.
                                hasPayCallback = true;
                                if (TextUtils.equals(resultCode, "0")) {
                                    payState = 1;
                                } else if (TextUtils.equals(resultCode, "1")) {
                                    payState = 0;
                                } else if (TextUtils.equals(resultCode, "2")) {
                                    payState = 2;
                                } else {
                                    payState = 0;
                                }
                            } else if (type == 4) {
                                String state = (String) result.get("oppo_result");
                                if (TextUtils.equals("success", state)) {
                                    //支付成功
                                    payState = 1;
                                } else {
                                    //支付失败
                                    payState = 0;
                                }
                            } else if (type == 3) {
                                //京东支付
                                try {
                                    // For type 3 the result value is itself JSON; a payStatus
                                    // outside the four cases, or unparseable JSON, leaves payState
                                    // at 0.
                                    JSONObject obj = new JSONObject(resultCode);
                                    String payStatus = obj.optString("payStatus");
                                    switch (payStatus) {
                                        case "JDP_PAY_NOTHING":
                                        case "JDP_PAY_CANCEL":
                                            payState = 2;
                                            break;
                                        case "JDP_PAY_FAIL":
                                            payState = 0;
                                            break;
                                        case "JDP_PAY_SUCCESS":
                                            payState = 1;
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Success shows no toast but records action 3 and refreshes membership
                            // from the server; cancel and failure each show their own message.
                            int toastResId = 0;
                            if (payState == 1) {//成功
                                EventTracker.getInstance().newEvent()
                                        .setDesc("去广告会员补差价,实际支付成功次数")
                                        .setEventId(89000)
                                        .setScene(NoAdVipUpgradeUtil.this.payScene)
                                        .setAction(3)
                                        .build()
                                        .send(context);

                                syncVipStatus(context);
                            } else if (payState == 2) {//取消支付
                                toastResId = R.string.pay_cancel;
                            } else {//支付失败
                                toastResId = R.string.pay_over_exception1;
                            }

                            if (toastResId > 0) {
                                BadgeHelper.showToastRes(context, toastResId, BadgeHelper.duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "payFinish: e = " + e.getMessage());
                        }
                    }
                });
            }
        };
        // Scene and callback are stored by requestUpgradeInfo, not here, so the pay listener reads
        // payScene from the instance field when a result arrives.
        requestUpgradeInfo(context, payScene, callback, payListener);

    }

    /**
     * 请求升级信息
     *
     * @param context   上下文
     * @param payScene  升级场景
     * @param callback  升级结果回调
     * @param listener  支付结果回调
     */
    public void requestUpgradeInfo(final Context context, int payScene, final UpgradeCallback callback, final PayInterfaceUtil.PayListener listener) {
        Log.d(TAG, "checkNeedShowNoAdUpgradeVipDialog: " + payScene);
        // These fields are overwritten on every call, so syncVipStatus and the tracking events use
        // the latest scene and callback.
        this.payScene = payScene;
        this.callback = callback;
        // The loading dialog is bound to this context and stays up until the server answers.
        loadingHelper.init(context);
        loadingHelper.show("loading");
        VersionManager.getInstance().requestNoAdUpgradeInfo(context, payScene, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onSuccess: response=" + response);
                try {//flag 为 true 说明此时需要补差价
                    JSONObject obj = new JSONObject(response);
                    JSONObject dataObj = obj.optJSONObject("data");
                    // A missing data object or colour array throws inside this try and takes the
                    // failure path.
                    boolean flag = dataObj.optBoolean("flag");
                    if (flag) {
                        final String tips = dataObj.optString("tips");
                        final String button = dataObj.optString("button");
                        final String tag = dataObj.optString("tag");
                        final String ruleTitle = dataObj.optString("rule_title");
                        final String ruleContent = dataObj.optString("rule_content");
                        final JSONArray colourArray = dataObj.optJSONArray("colour");
                        // Colour entries become the phrases that highlightColorText marks red in
                        // the rule text.
                        final String[] colors = new String[colourArray.length()];
                        for (int i = 0; i < colors.length; i++) {
                            colors[i] = colourArray.optString(i);
                        }
                        final String adPriId = dataObj.optString("ad_pri_id");
                        final String price = dataObj.optString("price");
                        // Dismissing the loading dialog and building the upgrade dialog are posted
                        // to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadingHelper.dismiss();
                                showVipUpgradeDialog(context, tips, button, tag, ruleTitle,
                                        ruleContent, colors, adPriId, price, listener);
                            }
                        });
                    } else {//不需要补差价
                        // When no upgrade is due, the caller learns it through onUpgradeFailed.
                        loadingHelper.dismiss();
                        if (NoAdVipUpgradeUtil.this.callback != null) {
                            NoAdVipUpgradeUtil.this.callback.onUpgradeFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // In this path and in onFailure, the loading dialog is dismissed together with
                    // the failed callback.
                    if (NoAdVipUpgradeUtil.this.callback != null) {
                        loadingHelper.dismiss();
                        NoAdVipUpgradeUtil.this.callback.onUpgradeFailed();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                Log.d(TAG, "onFailed: " + error);
                if (NoAdVipUpgradeUtil.this.callback != null) {
                    loadingHelper.dismiss();
                    NoAdVipUpgradeUtil.this.callback.onUpgradeFailed();
                }
            }
        });
    }

}
