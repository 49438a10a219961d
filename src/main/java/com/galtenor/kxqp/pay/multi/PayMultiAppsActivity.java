/*
 * Shows a pager of purchase tabs built from order data that is fetched in the background, lets the
 * user pick a payment method, and reports each payment outcome on the main thread. fetchOrderData
 * and registerPush both decode the server response and post it to the main-looper handler. The
 * first load goes to initViews and later reloads go to updateData, and getTabCount, getFragments
 * and the JSON helpers each parse that same decoded string again. Payment starts in showPayUI,
 * whose MultiPaySelectListener starts a BasePay or AliPayRequest and turns their callbacks into
 * handler messages that show toasts, record events and, on success, call registerPush to refresh
 * the tabs. The shared flags pendingAutoPay, pendingRefresh and payCallbackDone link the dialog,
 * onResume and updateData. A receiver registered in onCreate forwards download progress to the
 * dialog that downloadMultiApk opens.
 */
package com.galtenor.kxqp.pay.multi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.baseinterface.OppoPayCallBack;
import com.galtenor.kxqp.common.OppoManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PaySelectDialogFragment;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayResult;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.jdpay.AliPayRequest;
import com.galtenor.kxqp.pay.jdpay.AliPayResult;
import com.galtenor.kxqp.pay.jdpay.callback.AliPayCallback;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BadgeHelper;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.PushRegister;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Multi-app payment activity.
 * <p>
 *     Displays payment options and allows for payment based on pricing details.
 * </p>
 */
public class PayMultiAppsActivity extends BaseFragmentActivity {
    private static final String TAG = "PayMultiAppsActivity";
    /**
     * Set from the autoPay argument of showPayUI. updateData reads it once, clears it, and starts
     * the engine download if the matching package is not installed.
     */
    private boolean pendingAutoPay = false;
    private TabHorizontalScrollView tabScroll;
    private ViewPager pager;
    private PageFragmentAdapter pagerAdapter;
    /**
     * Natural width of the back button, measured in bindViews and passed to tabScroll.setTabs each
     * time the tab strip is rebuilt.
     */
    private int measuredWidth;
    /**
     * Page last selected by the user, written in onPageSelected. updateData reapplies it to the
     * pager and the tab strip after a reload, so a rebuild does not send the user back to the
     * first page.
     */
    private int currentIndex;
    /** Handler for processing pay progress messages. */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Payment results arrive here on the main looper. Message 1 carries the result map of
            // option 1000, 3 comes from checkPayStatus, 10 from the 1001/1005 callback, 13 retries
            // toOppoPay, and 16 carries the JSON string from AliPayRequest.
            switch (msg.what) {
                case 1: {
                    // msg.obj is cast to a string map without a check, so senders of message 1
                    // must put such a map in obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    final String resultStatus = payResult.getResultStatus();
                    String resultInfo = payResult.getMemo();
                    String result = payResult.getResult();
                    final String timestamp = payResult.getTimestamp();
                    final String aliTrade = payResult.getAliTradeNo();
                    final String ourTrade = payResult.getOurTradeNo();
                    String extraInfo = payResult.getExtraInfo();
                    Log.d(TAG, "resultStatus = " + resultStatus);
                    int tip = 0;
                    // Status 9000 takes the success path, 8000 and 6004 hand off to a server check
                    // through checkPayStatus, and any other value, including null, records event
                    // 20 with a cancel or failure tip.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The success events are sent before the memo and result check below, so
                        // they are recorded even when the toast and preference writes are skipped.
                        AppEvent.recordEvent(context, 19);
                        PayPathUtil.getInstance().reportPayPathDefault(context);
                        EventTracker.getInstance().createEvent().setType(132)
                                .setStatus(7).setPersistent()
                                .send(context);
                        // The toast, preference writes and data reload run only when both memo and
                        // result are non-empty.
                        if (!TextUtils.isEmpty(resultInfo) && !TextUtils.isEmpty(result)) {
                            PayUtil.verifySignature(result, resultInfo,
                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB",
                                    "UTF-8");
                            tip = AppResources.StringRes.pay_over_success;
                            if (tip > 0) {
                                BadgeHelper.showToastRes(context, tip, BadgeHelper.duration);
                            }
                            SharedPreferences.Editor userEdit = userPrefs.edit();
                            String prefix = ConfigManager.getInstance().getPrefix(context);
                            // Resets the prefixed HASEXPIRATION value to 0 with the same key
                            // format as the toOppoPay success path. commit writes synchronously on
                            // the main thread.
                            userEdit.putInt(prefix + "HASEXPIRATION", 0).commit();
                            // Trade numbers and timestamp from the result go into the alipay
                            // preferences through the editor opened once in onCreate.
                            aliEditor.putString("aliTrade", aliTrade).commit();
                            aliEditor.putString("ourTrade", ourTrade).commit();
                            aliEditor.putString("timestamp", timestamp).commit();
                            // Besides registering, registerPush fetches the order data again and
                            // rebuilds the tabs through updateData.
                            registerPush();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")
                            || TextUtils.equals(resultStatus, "6004")) {
                        // No toast here. checkPayStatus waits five seconds, asks the server and
                        // answers with message 3.
                        checkPayStatus();
                    } else {
                        AppEvent.recordEvent(context, 20);
                        // Only 6001 gets the cancel tip and event status 8. Every other unmatched
                        // status gets exception tip 1 and status 9.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            tip = AppResources.StringRes.pay_cancel;
                            EventTracker.getInstance().createEvent().setType(132)
                                    .setStatus(8).setPersistent()
                                    .send(context);
                        } else {
                            tip = AppResources.StringRes.pay_over_exception1;
                            EventTracker.getInstance().createEvent().setType(132)
                                    .setStatus(9).setPersistent()
                                    .send(context);
                        }
                        if (tip > 0) {
                            BadgeHelper.showToastRes(context, tip, BadgeHelper.duration);
                        }
                    }
                    break;
                }
                case 3: {
                    // arg1 is 3 after a confirmed VIP type update and 4 for an unusable type or an
                    // exception. It stays at 0 when the server reports a non-positive status, and
                    // 0 falls to the exception-3 branch.
                    int arg1 = msg.arg1;
                    if (arg1 == 3) {
                        AppEvent.recordEvent(context, 19);
                        PayPathUtil.getInstance().reportPayPathDefault(context);
                        EventTracker.getInstance().createEvent().setType(132)
                                .setStatus(7).setPersistent()
                                .send(context);
                        // Only this success branch hides the progress layout. The failure branches
                        // leave its visibility unchanged.
                        setProgressVisible(false);
                        int success = AppResources.StringRes.pay_over_success;
                        if (success > 0) {
                            BadgeHelper.showToastRes(context, success, BadgeHelper.duration);
                        }
                        registerPush();
                    } else {
                        int exception = 0;
                        // Example: a server type of 5 gives arg1 4 and exception tip 1, while a
                        // zero status count leaves arg1 at 0 and shows exception tip 3.
                        if (arg1 == 4) {
                            exception = AppResources.StringRes.pay_over_exception1;
                            if (exception > 0) {
                                BadgeHelper.showToastRes(context, exception, BadgeHelper.duration);
                            }
                        } else {
                            exception = AppResources.StringRes.pay_over_exception3;
                            if (exception > 0) {
                                BadgeHelper.showToastRes(context, exception, BadgeHelper.duration);
                            }
                        }
                        EventTracker.getInstance().createEvent().setType(132)
                                .setStatus(9).setPersistent()
                                .send(context);
                    }
                    break;
                }
                case 10: {
                    String desc = "";
                    // arg1 is the result from the 1001/1005 PayCallBack: 0 is success, 1 cancel, 2
                    // failure. Any other value leaves desc empty and no toast is shown.
                    int result = msg.arg1;
                    if (result == 0) {
                        // These texts are looked up by resource name through ResourceUtil rather
                        // than through AppResources IDs as in the other cases.
                        desc = ResourceUtil.getString(context, "pay_over_success");
                        PayPathUtil.getInstance().reportPayPathDefault(context);
                        registerPush();
                    } else if (result == 1) {
                        desc = ResourceUtil.getString(context, "pay_cancel");
                    } else if (result == 2) {
                        desc = ResourceUtil.getString(context, "pay_over_exception1");
                    }
                    if (!TextUtils.isEmpty(desc)) {
                        ToastUtil.showToast(context, desc);
                    }
                    break;
                }
                case 13: {
                    // Retries toOppoPay with the fields price, payOption and flag. Removing queued
                    // 13 messages before resending keeps at most one retry pending, one second
                    // apart, until the call reports started.
                    boolean paySuccess = toOppoPay(price, payOption, flag);
                    if (!paySuccess) {
                        handler.removeMessages(13);
                        handler.sendEmptyMessageDelayed(13, 1000);
                    } else {
                        setProgressVisible(false);
                    }
                    break;
                }
                case 16: {
                    // Progress is hidden first because startSelectedPay left it visible after it
                    // created the pay request.
                    setProgressVisible(false);
                    String body = (String) msg.obj;
                    int tip = 0;
                    try {
                        JSONObject json = new JSONObject(body);
                        // optString gives an empty string for a missing key, so the string switch
                        // below never receives null.
                        String payStatus = json.optString("payStatus");
                        int choose = -1;
                        // An unknown payStatus leaves choose at -1, which matches no case, so tip
                        // stays 0 and no toast appears. A JSON parse error ends the same way.
                        switch (payStatus) {
                            case "JDP_PAY_SUCCESS":
                                choose = 0;
                                break;
                            case "JDP_PAY_CANCEL":
                                choose = 1;
                                break;
                            case "JDP_PAY_NOTHING":
                                choose = 2;
                                break;
                            case "JDP_PAY_FAIL":
                                choose = 3;
                                break;
                        }
                        switch (choose) {
                            case 0:
                                tip = AppResources.StringRes.pay_over_success;
                                // This success path reports through reportPaySuccess, while the
                                // other success paths call reportPayPathDefault. It also reloads
                                // the data through registerPush.
                                registerPush();
                                PayPathUtil.getInstance().reportPaySuccess(context);
                                break;
                            case 1:
                                tip = AppResources.StringRes.pay_cancel;
                                break;
                            case 2:
                                // JDP_PAY_NOTHING shows the same cancel tip as JDP_PAY_CANCEL.
                                tip = AppResources.StringRes.pay_cancel;
                                break;
                            case 3:
                                tip = AppResources.StringRes.pay_over_exception1;
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A tip of 0, from an unknown status, a parse error or an unresolved string
                    // resource, skips the toast.
                    if (tip <= 0) {
                        break;
                    }
                    BadgeHelper.showToastRes(context, tip, BadgeHelper.duration);
                    break;
                }
            }
        }
    };
    /**
     * Holds the pixel offset from the previous onPageScrolled call, not a page index. It is
     * compared with the next offset to find the swipe direction.
     */
    private int lastPosition = -1;
    /**
     * 0 until the first non-zero scroll offset, then -1 or 1. It is passed to
     * tabScroll.scrollToPosition when a page is selected.
     */
    private int scrollDirection = 0;
    /**
     * Editor on the alipay preferences, opened once in onCreate and reused by the message-1
     * success path.
     */
    private SharedPreferences.Editor aliEditor;
    /**
     * Created lazily by downloadMultiApk and reused for progress updates and for downloads
     * restarted after a permission grant.
     */
    private DownProgressDialogUtil downloadHelper;
    /**
     * Set when a download starts. onResume then removes the multi_first_pkg preference that
     * downloadMultiApk wrote.
     */
    private boolean downloadStarted = false;
    /**
     * Pay object from startSelectedPay. onActivityResult forwards one result to it and then clears
     * it.
     */
    BasePay currentPay;
    /**
     * Set only for option 1005. onResume clears it and schedules a one-second check of
     * payCallbackDone.
     */
    boolean pendingRefresh;
    /**
     * Set by the 1001/1005 callback. If it is still false when the onResume check runs,
     * registerPush reloads the order data.
     */
    boolean payCallbackDone;
    private ImageView backButton;
    /**
     * Refers to this activity. It is assigned first in onCreate, and the helpers and anonymous
     * classes below read it.
     */
    Context context;
    private RelativeLayout progressLayout;
    private ImageView progressImage;
    private String price;
    private PayOption payOption;
    private String flag;
    private int payType;
    private String packageName;
    private String multiPkg;
    private String addPkg;
    private SharedPreferences aliPrefs;
    private SharedPreferences userPrefs;
    private VersionManager versionManager;
    /**
     * Last map given to showPayUI. It is kept so the onUseOhterPay callback in toOppoPay can
     * reopen the selection dialog with the same data.
     */
    Map<String, String> payParams = null;

    /**
     * Handles payment result based on request code and result code.
     * @param requestCode Request code for payment
     * @param resultCode Result code from payment
     */
    void handlePayResult(int requestCode, int resultCode) {
        // Acts only when BasePay.pay returns -1. Request 1000 records event status 9 and 1001
        // records status 13; any request, 1005 included, then shows the exception-1 text. Other
        // result codes do nothing.
        Log.d(TAG, "payResult = " + resultCode);
        if (resultCode == -1) {
            if (requestCode == 1000) {
                EventTracker.getInstance().createEvent().setType(132)
                        .setStatus(9).setPersistent()
                        .send(context);
            } else if (requestCode == 1001) {
                EventTracker.getInstance().createEvent().setType(132)
                        .setStatus(13).setPersistent()
                        .send(context);
            }
            String desc = ResourceUtil.getString(context, "pay_over_exception1");
            if (!TextUtils.isEmpty(desc)) {
                ToastUtil.showToast(context, desc);
            }
        }
    }

    /**
     * Reads intent extras and updates local variables.
     * @param intent Intent containing extras
     */
    private void readIntentExtras(Intent intent) {
        // A null intent keeps the earlier values. A missing type extra gives payType -1, which
        // initViews treats like any unmatched type and stays on page 0.
        if (intent != null ) {
            //读取要添加的包名
            addPkg = intent.getStringExtra("add_pkg");
            //取出消息来源页面
            String fromString = intent.getStringExtra("from");
            //取出支付类型
            payType = intent.getIntExtra("type", -1);
            //如果是续费，需要获取要续费的包名
            multiPkg = intent.getStringExtra("multi_pkg");
        }
    }

    /**
     * Sets visibility of the progress layout.
     * @param visible True to show, false to hide
     */
    void setProgressVisible(boolean visible) {
        // Does nothing until bindViews has found both views. The image's drawable must be an
        // AnimationDrawable, or the cast throws.
        if (progressLayout == null || progressImage == null) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImage.getDrawable();
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setFocusable(true);
            animationDrawable.start();
        } else {
            progressLayout.setVisibility(View.GONE);
            progressLayout.setFocusable(false);
            animationDrawable.stop();
        }
    }

    /** Updates data UI with decrypted content. */
    private void updateData(String decrypt) {
        // Rebuilds tabs and fragments after a reload by reusing pagerAdapter, so initViews must
        // already have created the adapter.
        Log.d(TAG, "updateData: decrypt=" + decrypt);
        if (TextUtils.isEmpty(decrypt)) {
            // An empty response falls back to PayUtil.getVipPreventPrice. Only a null result from
            // that fallback leads to the server-error toast.
            decrypt = PayUtil.getVipPreventPrice(context);
        }
        if (decrypt == null) {
            ToastUtil.showToast(context, AppResources.StringRes.server_exception);
        } else {
            //重新设置并展示
            //顶部滑动栏
            int tabCount = getTabCount(decrypt);
            tabScroll.setTabs(tabCount, measuredWidth);
            List<Fragment> fragmentList = getFragments(decrypt);
            pagerAdapter.setFragments(fragmentList);

            // The saved currentIndex is applied to both the pager and the tab strip so the user
            // stays on the same page after the rebuild.
            pager.setCurrentItem(currentIndex);
            tabScroll.setCurrentIndex(currentIndex);
            JSONArray engineArray = getEngineArray(decrypt);
            if (engineArray != null && engineArray.length() > 0) {
                // Only the last engine entry is checked. Its posId selects a package from the
                // multi package map, and that package is tested for installation.
                EngineInfo info = MultiPayUtil.parseMultiInfo(engineArray.optJSONObject(engineArray.length() - 1).toString());
                SparseArray<String> pkgs = AppHelper.getMultiPkgs(context, false);
                String pkg = pkgs.get(info.getPosId());
                Log.d(TAG, "updateData: multiPkg=" + pkg);
                // pendingAutoPay is cleared before the install check, so each showPayUI call can
                // start at most one download, however many reloads follow.
                if (pendingAutoPay) {
                    pendingAutoPay = false;
                    if (!AppHelper.isInstalled(context, pkg)) {
                        downloadMultiApk(info.getUrl(), info.getMultiPkg(), info.getFileSize());
                    }
                }
            }
        }
    }

    /** Initiates OPPO payment flow
     * @param need Payment amount
     * @param option Payment option
     * @param payFlag Payment flag
     * @return True if payment started, else false
     */
    private boolean toOppoPay(String need, PayOption option, String payFlag) {
        Log.d(TAG, "toOppoPay: " + payFlag);
        // An empty flag returns false, which makes message 13 retry one second later.
        if (TextUtils.isEmpty(payFlag)) {
            Log.d(TAG, "toOppoPay: flag is empty");
            return false;
        }
        // The decimal amount is turned into whole hundredths by truncating the product, for
        // example "12.5" becomes 1250. A non-numeric or null string throws here.
        int result = (int) (Double.parseDouble(need) * 100);
        // The order id comes from PayHandleUtil.getOutTradeNo for this flag and is sent with the
        // amount and the option title.
        String outTradeNo = PayHandleUtil.getOutTradeNo(context, payFlag);
        Map<String, String> payParams = new HashMap<>();
        payParams.put("order_id", outTradeNo);
        payParams.put("amount", String.valueOf(result));
        payParams.put("productName", option.getTitle());
        boolean pay = OppoManager.getInstance().pay(context, payParams, new OppoPayCallBack() {
            @Override
            public void onFailure(String error, int code) {
                // Failure only sends an event with the error code and message. No toast is shown
                // and progress is left as it is.
                Log.d(TAG, "onFailure: " + code + ", " + error);
                String extra = ParamsBuilder.getInstance().createParams()
                        .put("errorCode", code)
                        .put("errorMsg", error)
                        .build();
                EventTracker.getInstance().createEvent().setMessage("Oppo支付失败")
                        .setCode(71000).setStatus(3)
                        .setExtra(extra)
                        .sendNow(context);
            }

            @Override
            public void onSuccess(String orderId) {
                Log.d(TAG, "onSuccess: " + orderId);
                EventTracker.getInstance().createEvent().setMessage("Oppo支付成功")
                        .setCode(71000).setStatus(2)
                        .setPersistent()
                        .sendNow(context);
                // Success follows the message-1 success path: toast, default pay-path report,
                // event status 11, HASEXPIRATION reset, then a data reload.
                int tip = AppResources.StringRes.pay_over_success;
                if (tip > 0) {
                    BadgeHelper.showToastRes(context, tip, BadgeHelper.duration);
                }
                PayPathUtil.getInstance().reportPayPathDefault(context);

                EventTracker.getInstance().createEvent().setType(132)
                        .setStatus(11).setPersistent()
                        .send(context);

                SharedPreferences.Editor userEdit = userPrefs.edit();
                String prefix = ConfigManager.getInstance().getPrefix(context);
                userEdit.putInt(prefix + "HASEXPIRATION", 0).commit();
                registerPush();
            }

            @Override
            public void onUseOhterPay() {
                // Falls back to the regular selection dialog with the stored payParams and the
                // current pendingAutoPay. Passing false for ticketUiCheck only changes the log
                // line.
                showPayUI(PayMultiAppsActivity.this.payParams, option, payFlag, pendingAutoPay, false);
                EventTracker.getInstance().createEvent().setMessage("Oppo支付发生未知错误调起自有支付")
                        .setCode(71000).setStatus(4).setNotify()
                        .sendNow(context);
            }
        });
        // Returns OppoManager.pay's own result, which decides whether message 13 retries.
        return pay;
    }

    /** Initializes the UI with the decrypted data.
     * @param decrypt Decrypted data
     */
    private void initViews(String decrypt) {
        // Builds the adapter and pager on first load and picks the start page from payType. A null
        // response only shows the server-error toast.
        if (decrypt == null) {
            ToastUtil.showToast(context, AppResources.StringRes.server_exception);
        } else {
            List<Fragment> fragmentList = getFragments(decrypt);
            // This local shadows the field of the same name. The field changes only in
            // onPageSelected.
            int currentIndex = 0;
            Log.d(TAG, "initViews: measuredWidth=" + measuredWidth);
            //顶部滑动栏
            int tabCount = getTabCount(decrypt);
            tabScroll.setTabs(tabCount, measuredWidth);

            pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager(), fragmentList);
            pager.setAdapter(pagerAdapter);

            Context ctx = context;
            SparseArray<String> multiPkgs = AppHelper.getMultiPkgs(ctx, false);
            // The multi package map is read with keys 1 to size, so tab order assumes consecutive
            // keys starting at 1.
            int size = multiPkgs.size();

            //处理一下购买页码
            Log.d(TAG, "initData: mType=" + payType);
            // payType 0 opens the last tab, 1 opens the tab of the package named by multi_pkg, and
            // 2 opens the first tab whose package is not installed. -1 and other values stay on
            // page 0.
            switch (payType) {
                case 0: {
                    // Example: three engines plus a positive remaining number give four tabs, so
                    // page 3 is chosen, which is the tab without engine data.
                    currentIndex = tabCount - 1;
                    break;
                }
                case 1: {
                    Log.d(TAG, "initData: multiPkg=" + multiPkg);
                    if (!TextUtils.isEmpty(multiPkg)) {
                        // Example: with packages {1: a, 2: b, 3: c} and multi_pkg b, the match at
                        // key 2 selects page 1. No match keeps page 0.
                        for (int i = 1; i <= size; i++) {
                            String pkg = multiPkgs.get(i);
                            if (TextUtils.equals(multiPkg, pkg)) {
                                currentIndex = i - 1;
                                Log.d(TAG, "TYPE_TO_RENEW: currentIndex=" + currentIndex);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // If every package is installed, the loop breaks nowhere and page 0 stays
                    // selected.
                    for (int i = 1; i <= size; i++) {
                        String pkg = multiPkgs.get(i);
                        boolean pkgInstalled = AppHelper.isInstalled(context, pkg);
                        if (!pkgInstalled) {
                            currentIndex = i - 1;
                            break;
                        }
                    }
                    break;
                }
            }
            Log.d(TAG, "initData: currentIndex=" + currentIndex);
            // Each fragment was given its own tab argument, so only the pager position is set
            // here. The tab strip is updated through onPageSelected when the page changes.
            pager.setCurrentItem(currentIndex);
        }
    }

    /** Creates fragment list based on provided data.
     * @param decrypt Decrypted data
     * @return List of fragments
     */
    private List<Fragment> getFragments(String decrypt) {
        // Creates one MultiOrderFragment per tab. Every fragment gets the full price JSON, and
        // those within the engine count also get their engine JSON.
        int tabCount = getTabCount(decrypt);
        List<Fragment> fragmentList = new ArrayList<>();
        JSONArray priceArray = getPriceArray(decrypt);
        JSONArray engineArray = getEngineArray(decrypt);
        int size;
        SparseArray<String> engineJsons = new SparseArray<>();
        if (engineArray != null) {
            size = engineArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject engine = engineArray.optJSONObject(i);
                String engineJson = engine.toString();
                EngineInfo engineInfo = MultiPayUtil.parseMultiInfo(engineJson);
                // Engine JSON is stored under posId minus one, so posId 1 lands on tab 0.
                // Duplicate posIds keep the last entry.
                engineJsons.put(engineInfo.getPosId() - 1, engineJson);
            }
        } else {
            size = 0;
        }
        Log.d(TAG, "getFragments: engineJsons=" + engineJsons);
        // Without a price array no fragments are built, even when getTabCount is positive, and the
        // show_pay_multi flag is not written.
        if (priceArray != null) {
            PrefsHelper.putBoolean(context, "ext_pay_app_info", "show_pay_multi", true);
            Log.d(TAG, "getFragments mPricesArray = " + priceArray.toString());
            for (int i = 0; i < tabCount; i++) {
                MultiOrderFragment fragment = new MultiOrderFragment();
                Bundle bundle = new Bundle();
                // Only tabs below the engine count receive engine_json. The extra tab added for a
                // positive remaining number gets only the price JSON.
                if (engineArray != null && size > 0 && i < size) {
                    bundle.putString("engine_json", engineJsons.get(i));
                }
                bundle.putString("price_json", priceArray.toString());
                // Tab numbers handed to fragments start at 2, so four tabs get 2, 3, 4 and 5.
                bundle.putInt("tab", i + 2);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        }
        return fragmentList;
    }

    /** Determines the number of tabs based on provided data.
     * @param decrypt Decrypted data
     * @return Number of tabs
     */
    private int getTabCount(String decrypt) {
        // Example: an engine list of three with num 2 gives 4 tabs. With num 0, or -1 from a
        // failed parse, the count stays at 3.
        int tabCount = 0; //标签栏数量
        JSONArray engineArray = getEngineArray(decrypt);
        Log.d(TAG, "initData: engineArray1=" + engineArray);
        if (engineArray != null) {
            Log.d(TAG, "initData: engineArray2=" + engineArray.toString());
            tabCount = engineArray.length();
        }
        if (getRemainingNum(decrypt) > 0) {
            tabCount += 1;
        }
        return tabCount;
    }

    /** Extracts price array from JSON data.
     * @param orderData Order data in JSON format
     * @return Price array
     */
    private JSONArray getPriceArray(String orderData) {
        JSONArray priceArray;
        try {
            JSONObject json = new JSONObject(orderData);
            Log.d(TAG, "json =" + json.toString());
            // Any code other than 1 means no prices. A missing data object makes getJSONObject
            // throw, which is caught and also gives null.
            int code = json.optInt("code");
            if (code != 1) {
                return null;
            }
            priceArray = json.getJSONObject("data").
                    optJSONArray("prices");
        } catch (JSONException e) {
            e.printStackTrace();
            priceArray = null;
        }
        Log.d(TAG, "getPriceJSONArray: orderData=" + priceArray);
        return priceArray;
    }

    /** Extracts engine array from JSON data.
     * @param orderData Order data in JSON format
     * @return Engine array
     */
    private JSONArray getEngineArray(String orderData) {
        JSONArray engineArray;
        try {
            JSONObject json = new JSONObject(orderData);
            // Applies the same code-1 check as getPriceArray, then reads data.engine.list, giving
            // null when the list is absent or parsing fails.
            int code = json.optInt("code");
            if (code != 1) {
                return null;
            }
            engineArray = json.getJSONObject("data")
                    .optJSONObject("engine").optJSONArray("list");
        } catch (JSONException e) {
            e.printStackTrace();
            engineArray = null;
        }
        Log.d(TAG, "getPriceJSONArray: orderData=" + engineArray);
        return engineArray;
    }

    /** Registers push notifications and reloads the order data. */
    private void registerPush() {
        // Pre-API-11 devices open the preferences with MODE_PRIVATE, later ones with
        // MODE_MULTI_PROCESS. The uid may be null if none is stored.
        SharedPreferences sf = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        String uid = sf.getString("uid", null);
        String paramsStr = PushRegister.buildParams(context,
                ConfigManager.getInstance().getPrefix(context), uid);
        // Registration parameters are encoded with CommonData.AESKey before sending, and the reply
        // is decoded with the same key.
        paramsStr = PayUtil.xorEncodeBase64(paramsStr, CommonData.AESKey);
        PushRegister.register(context, paramsStr,
                new PushRegister.RegisterCallback() {

                    @Override
                    public void onSuccess(final String body) {
                        // The decoded reply is only logged. Registration success does not change
                        // any state here.
                        Log.d(TAG, "pushRegist onSuccess: "
                                + PayUtil.xorDecodeBase64(body, CommonData.AESKey, "utf-8"));
                    }

                });
        // The order data reload runs on a background thread. Its decoded result is handed to
        // updateData on the main looper through the handler.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String result = versionManager.getOrderData(true);
                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, AppResources.StringRes.server_exception);
                    }
                };
                // An empty response, or one equal to this fixed string ignoring case, counts as a
                // server error and shows the toast without touching the tabs.
                if (!TextUtils.isEmpty(result) &&
                        !result.equalsIgnoreCase("YWc=")) {
                    final String decrypt = PayUtil.xorDecodeBase64(result, CommonData.AESKey, "utf-8");
                    Log.d(TAG, "result = " + result + "\ndecrypt =" + decrypt);
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateData(decrypt);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(show);
                    }
                } else {
                    handler.post(show);
                }
            }
        });
    }

    /** Retrieves the remaining engine number from the order data. */
    private int getRemainingNum(String orderData) {
        // Returns -1 when the code is not 1 or the JSON cannot be parsed, and engine.num
        // otherwise. optInt reads a missing num as 0, which adds no extra tab.
        int remainingNum = -1;
        try {
            JSONObject json = new JSONObject(orderData);
            int code = json.optInt("code");
            if (code != 1) {
                return -1;
            }
            JSONObject data = json.getJSONObject("data");
            remainingNum = data.optJSONObject("engine").optInt("num");
        } catch (JSONException e) {
            remainingNum = -1;
            e.printStackTrace();
        }
        Log.d(TAG, "getPriceJSONArray: remainingNum=" + remainingNum);
        return remainingNum;
    }

    /** Binds UI components for interactivity. */
    private void bindViews() {
        // An IdRes of 0 means the back view cannot be looked up by ID.
        int id = AppResources.IdRes.back;
        if (id != 0) {
            backButton = (ImageView) findViewById(id);
        }
        // The back button is measured with unspecified specs before any layout pass, so its
        // natural width is available to size the tabs.
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        backButton.measure(childWidthSpec, childHeightSpec);
        measuredWidth = backButton.getMeasuredWidth();
        Log.e(TAG, measuredWidth + "," + backButton.getMeasuredHeight());
        tabScroll = (TabHorizontalScrollView) findViewById(AppResources.IdRes.horizontal_view);
        progressLayout = (RelativeLayout) findViewById(AppResources.IdRes.progress_layout);
        progressImage = (ImageView) findViewById(AppResources.IdRes.progerss_img);
        pager = (ViewPager) findViewById(AppResources.IdRes.multi_view_pager);
        // Listeners are attached last because setListeners dereferences every view found above.
        setListeners();
    }

    /** Fetches order data, displays progress, and updates the UI. */
    private void fetchOrderData() {
        // With no network it shows a toast and returns before any fetch, so the pager stays empty
        // and progress is never shown.
        if (PhoneInfoUser.isNetworkConnected(this)) {
            setProgressVisible(true);
        } else {
            ToastUtil.showToast(context, ResourceUtil.getString(context, "umcsdk_network_error"));
            return;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String result = versionManager.getOrderData(true);
                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        setProgressVisible(false);
                        ToastUtil.showToast(context, AppResources.StringRes.server_exception);
                    }
                };
                // An empty or fixed-string response hides progress and shows the server-error
                // toast. A usable response hides progress and builds the pager through initViews
                // on the main thread.
                if (!TextUtils.isEmpty(result) &&
                        !result.equalsIgnoreCase("YWc=")) {
                    final String decrypt = PayUtil.xorDecodeBase64(result, CommonData.AESKey, "utf-8");
                    Log.d(TAG, "qikaixuanresult = " + result + "\ndecrypt =" + decrypt);
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setProgressVisible(false);
                                initViews(decrypt);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(show);
                    }
                } else {
                    handler.post(show);
                }
            }
        });
    }

    /** Sets click listeners for interactive components. */
    private void setListeners() {
        // The back button and the system back key both go through closeActivity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                closeActivity();
            }
        });
        tabScroll.setOnItemClickListener(new TabHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                pager.setCurrentItem(position);
            }
        });

        // Setting a listener makes the overlay clickable, so taps are consumed by it while it is
        // visible instead of reaching the views below.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.d(TAG, "progress click");
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Direction changes only while the offset is non-zero. Equal offsets keep the
                // previous direction.
                if (positionOffset != 0) {
                    if (lastPosition > positionOffsetPixels) {
                        scrollDirection = -1;
                    } else if (lastPosition < positionOffsetPixels) {
                        scrollDirection = 1;
                    }
                }
                lastPosition = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: position=" + position);
                // The selected page is saved in currentIndex so updateData can restore it after a
                // reload.
                tabScroll.scrollToPosition(position, scrollDirection);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /** Checks the payment status. */
    private void checkPayStatus() {
        // One Message with what 3 is obtained up front. Each path below sets arg1 and sends it
        // exactly once.
        final Message message = handler.obtainMessage();
        message.what = 3;

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The five-second wait runs on a new thread before the server is asked for
                        // the pay status.
                        Thread.sleep(5000);
                        PayResult payResult = ShareUtil.getInstance()
                                .requestPayStatus(context);
                        int type = payResult.getType();
                        Log.d(TAG, "type:" + type);
                        int remainCount = payResult.getStatus();
                        // A non-positive status sends the message with arg1 still 0, which the
                        // handler shows as exception tip 3.
                        if (remainCount <= 0) {
                            handler.sendMessage(message);
                            return;
                        }
                        // Any nonzero type below 4 updates the VIP type and reports arg1 3. A type
                        // of 0, or 4 and above, reports arg1 4. Example: type 2 with status 1
                        // gives arg1 3.
                        if (type != 0 && type < 4) {
                            VipManager.updateVipType(context, type);
                            message.arg1 = 3;
                        } else {
                            message.arg1 = 4;
                        }
                        handler.sendMessage(message);

                    } catch (Exception e) {
                        e.printStackTrace();

                        // A query or VIP update exception is reported as arg1 4, the same as an
                        // unusable type.
                        message.arg1 = 4;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to start the thread is reported the same way as a failed query.
            message.arg1 = 4;
            handler.sendMessage(message);
        }
    }

    /** Checks if WeChat is installed on the device.
     * @return True if WeChat is installed, else false
     */
    final boolean isWeChatInstalled() {
        try {
            // The package counts as installed when the package manager returns a launch intent for
            // it. An exception counts as not installed.
            Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (localIntent != null) {
                return true;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }

    /** Closes the current activity with a custom animation. */
    private void closeActivity() {
        // Writes isFilter to the statistics preferences before finishing, then replaces the exit
        // animation with zoom_out.
        SharedPreferences sP = getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        sP.edit().putBoolean("isFilter", true).commit();
        finish();
        overridePendingTransition(0, AppResources.AnimRes.zoom_out);
    }

    /** Registers download receiver to monitor apk download. */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        // Both actions are prefixed with this app's package name. The receiver treats them the
        // same way and is unregistered in onDestroy.
        filter.addAction(context.getPackageName() + ".download.progress");
        filter.addAction(context.getPackageName() + ".download.finished");
        context.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Filename prefix of the current download. Broadcasts whose filename does not start with it
     * are ignored.
     */
    private String extPkg = "";

    /** Downloads APK for multi use.
     * @param durl Download URL
     * @param pkgName Package name
     * @param fileSize The engine's byte count (its info's fsize), which the progress dialog shows
     */
    public void downloadMultiApk(String durl, String pkgName, String fileSize) {
        Log.d(TAG, "downloaMultiApk: durl=" + durl);
        // An empty add_pkg extra falls back to the package checked by isWeChatInstalled before it
        // is saved as multi_first_pkg.
        if (addPkg == null || TextUtils.isEmpty(addPkg)) {
            addPkg = "com.tencent.mm";
        }
        PrefsHelper.putString(context, "about_fake_device", "multi_first_pkg", addPkg);
        downloadStarted = true;
        extPkg = pkgName;
        if (downloadHelper == null) {
            downloadHelper = new DownProgressDialogUtil();
        }
        downloadHelper.setFileSize(fileSize);
        DownProgressDialogUtil.isDownloadActive = true;
        downloadHelper.toDownload(context, durl);
    }

    /** BroadcastReceiver for download progress updates. */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are dropped. A missing progress extra reads as 0, which
            // is then shown in the dialog.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            String filename = intent.getStringExtra("filename");
            String pkg = intent.getStringExtra("pkg");
            String urlpath = intent.getStringExtra("urlpath");
            int progress = intent.getIntExtra("progress", 0);
            Log.d(TAG, "onReceive: progress=" + progress + ", extPkg=" + extPkg + ", downFilename=" + filename);
            // Progress is forwarded only after downloadMultiApk has set extPkg and created
            // downloadHelper.
            if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(extPkg) && filename.startsWith(extPkg)) {
                if (downloadHelper == null) {
                    return;
                }
                downloadHelper.setDialogProgress(context, progress);
            }
        }
    };

    /** Displays payment options in a fragment dialog.
     * @param data Payment details
     * @param option Payment option
     * @param flag Payment flag
     * @param autoPay Automatic payment status
     */
    public void showPay(Map<String, String> data, final PayOption option,
                        final String flag, boolean autoPay) {
        showPayUI(data, option, flag, autoPay, true);
    }

    /** Displays UI for payment options.
     * @param data Payment details
     * @param option Payment option
     * @param flag Payment flag
     * @param autoPay Automatic payment status
     * @param ticketUiCheck Flag that is only logged
     */
    public void showPayUI(Map<String, String> data, final PayOption option, final String flag,
                           boolean autoPay, boolean ticketUiCheck) {
        // data must be non-null. It is stored in payParams for the toOppoPay fallback, and its
        // three money keys are read, with needPayMoney and originMoney passed to the listener.
        payParams = data;
        final String needPayMoney = data.get("needPayMoney");
        final String sum = data.get("favourableMoney");
        final String originMoney = data.get("originMoney");  //原价
        pendingAutoPay = autoPay;
        Log.d(TAG, "needPayMoney = " + needPayMoney + ", favourableMoney = " + sum + ", originMoney = " + originMoney);
        Log.d(TAG, "showPayUI: " + ticketUiCheck + ", " + PayUtil.isOppoPaySwitchOn() + ", " + AppHelper.getAppStatus());
        PaySelectDialogFragment payDialog = new PaySelectDialogFragment();
        payDialog.setPayParams(data);
        payDialog.setSelectListener(new MultiPaySelectListener(this, option, flag, needPayMoney, originMoney));
        // Each call shows a new dialog tagged pay_select. Its listener keeps the option, flag and
        // both amounts for onPaySelected.
        payDialog.show(getSupportFragmentManager(), "pay_select");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is forwarded to the active pay at most once, and currentPay is cleared
        // afterwards.
        if (currentPay != null) {
            currentPay.onActivityResult(requestCode, resultCode, data);
            currentPay = null;
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // context is set first because every later step and helper reads it.
        context = this;
        packageName = getPackageName();
        // Pre-API-11 devices open these preferences with MODE_PRIVATE, later ones with
        // MODE_MULTI_PROCESS. userPrefs later stores the HASEXPIRATION reset.
        userPrefs = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        aliPrefs = getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        aliEditor = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE :
                Context.MODE_MULTI_PROCESS).edit();
        // The layout is resolved by name at runtime, and bindViews depends on it being in place.
        setContentView(ResourceUtil.getLayoutId(context, "activity_pay_multi_apps"));
        Intent intent = getIntent();
        OppoManager.getInstance().init(context.getApplicationContext());
        versionManager = VersionManager.getInstance();
        versionManager.init(context);
        // Extras are read before fetchOrderData so that initViews can use payType and multi_pkg
        // when the fetch returns.
        readIntentExtras(intent);
        bindViews();
        registerDownloadReceiver();
        EventTracker.getInstance().createEvent().setMessage("防封号引擎购买页面的展示数")
                .setCode(54000).setStatus(7).build().send(context);
        // The fetch runs in the background, so the calls after it run before initViews.
        fetchOrderData();
        AppHelper.getInstance().init(context);
        PayPathUtil.reportPassBackParams(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // downloadReceiver is assigned when the activity is constructed and never cleared here, so
        // it is unregistered to match the registration in onCreate.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: " + intent);
        if (intent != null) {
            // The new intent replaces getIntent and its extras overwrite the fields. The pager is
            // not rebuilt here.
            setIntent(intent);
            readIntentExtras(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == BannerDataInit.PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                // Each permission judged granted restarts the download of the stored APK URL. This
                // relies on downloadMultiApk having created downloadHelper.
                boolean goDownload = BannerDataInit.isPermissionGranted(context, requestCode, permission, grantResult);
                if (goDownload) {
                    downloadHelper.toDownload(context, downloadHelper.getApkUrl());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Once a download has started, the multi_first_pkg preference is removed on each resume.
        if (downloadStarted) {
            PrefsHelper.remove(context, "about_fake_device", "multi_first_pkg");
        }
        if (pendingRefresh) {
            // Cleared before scheduling, so one return from the 1005 flow schedules one check. If
            // no callback has set payCallbackDone after a second, registerPush reloads the data.
            pendingRefresh = false;
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!payCallbackDone) {
                        registerPush();
                    }
                }
            }, 1000);
        }
    }

    /** The pay-method listener of showPayUI: starts the payment the user picked. */
    final class MultiPaySelectListener implements PaySelectDialogFragment.PaySelectListener {
        /**
         * Activity whose handler, flags, context and currentPay this listener reads and writes.
         */
        final PayMultiAppsActivity host;
        final PayOption payOption;
        final String flag;
        final String needPayMoney;
        final String originMoney;

        MultiPaySelectListener(PayMultiAppsActivity activity, PayOption option, String flag, String needPayMoney, String originMoney) {
            this.host = activity;
            this.payOption = option;
            this.flag = flag;
            this.needPayMoney = needPayMoney;
            this.originMoney = originMoney;
        }

        final void startSelectedPay(int floorPriceType, final int price) {
            // Progress is shown before the request is created. It is hidden below if no pay object
            // results, or later by message 16.
            this.host.setProgressVisible(true);
            Log.d("PayMultiAppsActivity", "onSelect: PAY_TYPE_JDPAY=" + String.valueOf(this.host.currentPay));
            if (this.flag != null) {
                // createPay receives floorPriceType and price: 3 and 0 for option 1003, and 4 with
                // a stage number or 0 for 1004. Its callback forwards type 3 results as message
                // 16.
                this.host.currentPay = AliPayRequest.createPay(this.host, this.flag, this.needPayMoney, floorPriceType, price, new PayCallBackImpl() {
                    @Override
                    public void onPayFinish(int type, int result, String payId) {
                    }

                    @Override
                    public void onPayFinish(int type, String result, Object msg, String payId) {
                        Log.d("PayMultiAppsActivity", "onPayFinish: result=" + result);
                        if (type == 3) {
                            Message message = host.handler.obtainMessage(16);
                            message.obj = result;
                            host.handler.sendMessage(message);
                        }

                    }
                });
                // A created pay object leaves progress visible until message 16 hides it. A null
                // flag or null result hides it below.
                if (this.host.currentPay != null) {
                    return;
                }
            }

            Log.d("PayMultiAppsActivity", "toJdPay: flag=" + this.flag);
            this.host.setProgressVisible(false);
        }

        @Override
        public void onPaySelected(int payType) {
            Log.d("PayMultiAppsActivity", "type = " + payType + ", =" + this.payOption.getTitle());
            BasePay basePay = null;
            PayCallBack callback = null;
            Map<String, Object> params = null;
            // Both refresh flags are reset on every selection so an earlier attempt cannot affect
            // the next onResume check.
            this.host.pendingRefresh = false;
            this.host.payCallbackDone = false;
            switch (payType) {
                case 1000: {
                    // Option 1000 maps to pay type 1 and needs a non-empty flag. Its callback
                    // forwards type 1 results as message 1 with the result object.
                    basePay = PayType.getPayByType(this.host.context, 1);
                    if (basePay != null) {
                        if (TextUtils.isEmpty(this.flag)) {
                            return;
                        }

                        params = new HashMap<>();
                        params.put("flag", this.flag);
                        params.put("payId", "12345");
                        params.put("money", this.needPayMoney);
                        params.put("originPayMoney", this.originMoney);
                        params.put("title", this.payOption.getTitle());
                        Log.d("PayMultiAppsActivity", "flag = " + this.flag);
                        callback = new PayCallBackImpl() {
                            @Override
                            public void onPayFinish(int type, int result, String payId) {
                            }

                            @Override
                            public void onPayFinish(int type, String result, Object msg, String payId) {
                                Log.d("PayMultiAppsActivity", "type = " + type + ", result = " + result);
                                if (type == 1) {
                                    Message message = host.handler.obtainMessage(1);
                                    message.obj = msg;
                                    host.handler.sendMessage(message);
                                }

                            }
                        };
                    } else {
                        Log.d("PayMultiAppsActivity", "aliPay is null");
                        return;
                    }
                    break;
                }
                case 1001:
                case 1005: {
                    // Options 1001 and 1005 both need the package checked by isWeChatInstalled.
                    // 1001 uses pay type 2, and 1005 uses pay type 5 and sets pendingRefresh for
                    // the onResume check.
                    if (!this.host.isWeChatInstalled()) {
                        ToastUtil.showToast(this.host.context, AppResources.StringRes.not_install_wechat);
                        return;
                    }

                    int paytype = 5;
                    if (payType == 1001) {
                        paytype = 2;
                    } else if (payType == 1005) {
                        this.host.pendingRefresh = true;
                    }

                    basePay = PayType.getPayByType(this.host.context, paytype);
                    if (basePay != null) {
                        Log.d("PayMultiAppsActivity", "basePay flag = " + this.flag);
                        if (this.flag == null) {
                            return;
                        }

                        params = new HashMap<>();
                        params.put("flag", this.flag);
                        params.put("payId", "12345");
                        callback = new PayCallBack() {
                            @Override
                            public void onPayFinish(int type, int result, String payId) {
                                Log.d("PayMultiAppsActivity", "type = " + type + ", result = " + result + ", payId = " + payId);
                                // payCallbackDone is set before the type check, so any callback
                                // stops the delayed reload in onResume.
                                host.payCallbackDone = true;
                                if (type == 2) {
                                    Message message = host.handler.obtainMessage(10);
                                    message.arg1 = result;
                                    host.handler.sendMessage(message);
                                }

                            }
                        };
                    } else {
                        return;
                    }
                    break;
                }
                case 1002: {
                    // Option 1002 skips BasePay. It requests data type 2, decodes it with a fixed
                    // key, and opens data.desc as a VIEW intent if the queried package is
                    // installed.
                    VersionManager.getInstance().requestData(2, new HttpUtil.StringCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("PayMultiAppsActivity", "response = " + result);
                            if (!TextUtils.isEmpty(result)) {
                                String content = PayUtil.xorDecodeBase64(result, "YOUR_PAY_DESC_KEY", "utf-8");
                                Log.d("PayMultiAppsActivity", "content = " + content);

                                try {
                                    JSONObject json = new JSONObject(content);
                                    JSONObject data = json.optJSONObject("data");
                                    String desc = data.optString("desc");
                                    if (!TextUtils.isEmpty(desc)) {
                                        try {
                                            // getPackageInfo throws NameNotFoundException for a
                                            // missing package, so the catch shows the same
                                            // not-installed toast.
                                            PackageInfo packageInfo = host.context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
                                            if (packageInfo == null) {
                                                ToastUtil.showToast(host.context, ResourceUtil.getString(host.context, "not_install_aliapy"));
                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showToast(host.context, ResourceUtil.getString(host.context, "not_install_aliapy"));
                                            return;
                                        }

                                        Uri uri = Uri.parse(desc);
                                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                                        host.startActivity(intent);
                                    }

                                    // Returning here skips the server-error toast. Only parse or
                                    // launch exceptions reach it.
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(host.context, AppResources.StringRes.server_exception);
                                }
                            }

                        }

                        @Override
                        public void onFailure(String message) {
                            // A failed request is only logged. No toast is shown.
                            Log.d("PayMultiAppsActivity", "onFailed = " + message);
                        }
                    }, host.context);
                    return;
                }
                case 1003: {
                    startSelectedPay(3, 0);
                    return;
                }
                case 1004: {
                    double floorPrice = PaySelectDialogFragment.floorPrice;
                    Log.d("PayMultiAppsActivity", "onSelect: floorPrice=" + floorPrice);
                    // The installment query runs only when needPayMoney is above floorPrice and
                    // floorPrice is not -1. With floor 100, "150" queries first, while "80" or a
                    // floor of -1 pays at once with price 0.
                    if (this.needPayMoney != null && Double.parseDouble(this.needPayMoney) > floorPrice && floorPrice != -1.0D) {
                        AliPayRequest.queryBaiTiaoInfo(this.host, this.needPayMoney, new AliPayCallback() {
                            @Override
                            public void onResult(AliPayResult result) {
                                if (result != null) {
                                    // A null query result starts no payment.
                                    startSelectedPay(4, result.getStageNum());
                                }
                            }
                        });
                        return;
                    }
                    startSelectedPay(4, 0);
                    return;
                }
                default:
                    return;
            }

            // Reached only for options 1000, 1001 and 1005. The int from pay goes to
            // handlePayResult with the option code as the request code.
            int result = basePay.pay(this.host, params, callback);
            this.host.handlePayResult(payType, result);
        }

        @Override
        public void onPayDismissed(int reason) {
        }
    }
}
