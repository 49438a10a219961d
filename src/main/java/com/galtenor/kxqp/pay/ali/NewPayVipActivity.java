/*
 * Runs the VIP purchase screen: it loads the order list (reusing a price cache for two minutes or
 * fetching it in the background), shows the displayable orders and the enabled pay types, picks a
 * ticket or random coupon for the checked order, and starts payment through PayInterfaceUtil.
 * Every payment result comes back onto the main thread as a mainHandler message (what 1, 3, 10 or
 * 15) or a direct call, which then updates the local VIP type, clears used coupons, refetches
 * tickets and re-registers push. The checked order in orderAdapter, checkedTicketBean and
 * payInProgress are the shared state most methods read and write. onCreate must build the views
 * before requestOrderInfo, because the cached path parses orders at once. onResume waits on
 * syncLock until the order request has finished before asking the server for tickets, so ticket
 * matching always has orders to compare against.
 */
package com.galtenor.kxqp.pay.ali;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushItem;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.OrderInfo;
import com.galtenor.kxqp.bean.TicketListBean;
import com.galtenor.kxqp.common.OppoManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.common.config.CommonConfigHelper;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayInterfaceUtil;
import com.galtenor.kxqp.pay.PaySelectDialogFragment;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.pay.multi.PayMultiAppsActivity;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.share.ShareClientUtil;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.BadgeHelper;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.FeedbackActivity;
import com.galtenor.kxqp.ui.HelpCenterActivity;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.ui.shrink.TicketHttpEngine;
import com.galtenor.kxqp.ui.shrink.CouponDialog;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.UserInfoEditActivity;
import com.galtenor.appmanager.util.ActivityStateHelper;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.NetUtils;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.PushRegister;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.TimeFormatUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.kxqp.widget.adapter.BaseRecyclerAdapter;
import com.galtenor.kxqp.widget.adapter.RecyclerViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: initView registers this activity on every clickable view, and
 * onClick dispatches on the view id.
 */
public class NewPayVipActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "NewPayVipActivity";
    /**
     * Time of the last successful order fetch in milliseconds. It is static, so it is shared by
     * all instances and survives a recreated screen, letting requestOrderInfo reuse the cached
     * price JSON for up to 120000 ms.
     */
    private static long lastOrderFetchTime;
    /**
     * Time of the last ticket request; getTicketToServer drops any call made less than 1000 ms
     * after it.
     */
    private long lastTicketRequestTime;
    /**
     * Activity的跳转来源
     */
    private String fromSource;
    /**
     * Account id captured in onPause; onResume compares it with the current id to detect an
     * account switch and then drops the selected ticket.
     */
    private String lastRid;
    /**
     * Activity ticket remembered by getPayMoneyInfo when an activity ticket other than type 4 is
     * applied, so onPaySuccess can report which activity the purchase used.
     */
    private ActivityTicketBean pendingTicketBean;
    /**
     * The order of type 103 taken out of the server list by buildOrderItems. It never appears in
     * the order row and is bought only through the separate no-ad item and goPay with noAdOrder
     * true.
     */
    private OrderInfo noAdOrderBean;
    /**
     * Last ticket list from the server, already filtered to usable tickets; kept so tickets can be
     * matched again whenever the checked order changes.
     */
    private TicketListBean ticketResponseBean;
    /**
     * Parcel copies of the tickets in ticketResponseBean. Usability flags are changed on these
     * copies only, and MyTicketActivity receives them as JSON when the coupon row is tapped.
     */
    private ArrayList<ActivityTicketBean> ticketList;
    /**
     * Ticket currently applied to the payment, or null. It is set from the intent, from a
     * requested ticket id, or from the first usable copy in ticketList, and cleared after payment,
     * on an account switch, for 107 orders and whenever the checked order cannot use it.
     */
    ActivityTicketBean checkedTicketBean;
    /**
     * 显示指定的ticketId
     */
    private String ticketId;
    /**
     * 从我的优惠券返回的activity的来源
     */
    private String lastResultActivity;
    private CountDownTimer countDownTimer;
    private LinearLayout vipRightsLayout;
    private ImageView userAvatarView;
    private TextView userNameView;
    private TextView vipTimeView;
    private TextView freeTrialView;
    private ImageView sexIconView;
    private ImageView vipSuperscriptView;
    private TextView noAdPriceView;
    private Button payActionButton;
    private Button payActionButtonBottom;
    private TextView randomCouponView;
    private TextView couponContentView;
    private RelativeLayout couponItemLayout;
    private ImageView vipSuperscriptView2;
    private ImageView vipSuperscriptView3;
    private LinearLayout oneYuanBuyLayout;
    private ImageView oneYuanArrowView;
    private TextView timeStartOrRemainingView;
    private TextView timeStampView;
    private TextView jumpToBuyView;
    private LoadingDialogHelper loadingHelper;
    private RelativeLayout noAdItemLayout;
    private RelativeLayout preventAccountLayout;
    private RecyclerView payTypeRecycler;
    RecyclerView orderRecycleView;
    OrderRecyclerAdapter orderAdapter;
    /**
     * Pay channel code handed to PayInterfaceUtil.startPay: 1000 for pay type id 1, and 1001,
     * 1003, 1004, 1005 for ids 2, 3, 4, 5. It stays 0 until the id 1 entry is built or the user
     * taps a pay type.
     */
    private int checkedPayType;
    Dialog dialog;
    private TextView cyclePayRuleView;
    /**
     * Adapter over payTypeList, or over a reduced list holding only id 1 while a type 107 order is
     * checked.
     */
    private BaseRecyclerAdapter<PayTypeItem> payTypeAdapter;
    private List<PayTypeItem> payTypeList;
    /**
     * Tip of pay type id 1 saved while a type 107 order hides it, so selectOrderItem can put it
     * back once another order is checked.
     */
    private String selectedPayTip;
    Context context;
    private SharedPreferences payPrefs;
    private SharedPreferences userInfoPrefs;
    /**
     * Makes the trial entry impression report fire once per screen instance, although onResume
     * runs many times.
     */
    private boolean trialEntryShown;
    /**
     * 权益的icon
     */
    int[] drawableRes = {
            AppResources.DrawableRes2.icon_new_more_multi,
            AppResources.DrawableRes2.icon_new_multi_engine,
            AppResources.DrawableRes2.icon_new_no_ad,
            AppResources.DrawableRes2.icon_new_vip_lock,
            AppResources.DrawableRes2.icon_new_private,
            AppResources.DrawableRes2.icon_new_red_packet,
            AppResources.DrawableRes2.icon_new_vip_consultant,
            AppResources.DrawableRes2.icon_new_forestall
    };
    /**
     * 权益的描述
     */
    int[] vipRightStrs = {
            AppResources.StringRes.pay_page_title1,
            AppResources.StringRes.multi_engin_name,
            AppResources.StringRes.pay_page_title2,
            AppResources.StringRes.pay_page_title5,
            AppResources.StringRes.pay_page_title6,
            AppResources.StringRes.pay_page_title7,
            AppResources.StringRes.pay_page_title8,
            AppResources.StringRes.pay_page_title9
    };
    /**
     * Remaining what-13 retries while waiting for a user id; checkUidAndPay resets it to 10 and
     * uses one right away.
     */
    private int retryCount = 10;
    private boolean isLogin = false;
    /**
     * 用于标记是否需要更新界面数据
     */
    private boolean needRefreshOnReturn = false;
    /**
     * Set by goPay when getPayMoneyInfo priced the order with the stored random coupon; getPayFlag
     * then appends the coupon id and onPaySuccess erases the stored coupon.
     */
    public boolean useRandomCoupon = false;
    /**
     * Set by getPayMoneyInfo when an activity ticket is applied; onPaySuccess then reports the
     * activity purchase event.
     */
    public boolean useCouponForTicket = false;
    HashMap<OrderInfo, View> orderViewMap = new HashMap<>();
    /**
     * Monitor shared by the order request, whose completion notifies it through
     * onOrderRequestFinished, and by the background thread in onResume, which waits on it before
     * tickets are fetched.
     */
    private final Object syncLock = new Object();
    /**
     * 订单请求是否已结束（成功或失败），由syncLock保护
     */
    private boolean orderRequestFinished = false;
    /**
     * 是否正在支付中
     */
    private volatile boolean payInProgress = false;

    /**
     * Main-thread handler for every pay result and for the uid retry loop. what 1 carries a result
     * map, 3 the server query outcome in arg1, 10 a result code in arg1, 13 a retry while waiting
     * for a uid, 14 a return to the main screen, and 15 a JSON string with payStatus. Each pay
     * branch clears payInProgress only after onPaySuccess and afterPayFinished have run, because
     * both use that flag to pick the no-ad order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Clears the global paying flag first, so it is reset whichever result follows.
                CommonConfigHelper.setPaying(context, false);
                showLoading(false);
                // The map in msg.obj comes from the type 1 callback set up in goPay or in the
                // upgrade listener of onPayButtonClick.
                PayResult payResult = new PayResult((Map) msg.obj);
                String resultStatus = payResult.getResultStatus();
                String result = payResult.getResult();
                String memo = payResult.getMemo();
                String timestamp = payResult.getTimestamp();
                String aliTradeNo = payResult.getAliTradeNo();
                String ourTradeNo = payResult.getOurTradeNo();
                payResult.getOutTradeNo();

                LogUtil.debug(TAG, "resultStatus = " + resultStatus);
                // Order id for event reporting; it stays 0 when no order is checked or the id is
                // not a number, so an id such as "12a" reports 0.
                int orderId = 0;
                OrderInfo orderItemNewBean = getCheckedOrderItem();
                if (orderItemNewBean != null) {
                    String orderIdStr = orderItemNewBean.getId();
                    if (orderIdStr != null) {
                        try {
                            orderId = Integer.parseInt(orderIdStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            orderId = 0;
                        }
                    }
                }
                LogUtil.debug(TAG, "handleMessage: orderId=" + orderId);
                // Only status 9000 counts as success. 8000 and 6004 are treated as an unknown
                // outcome and queried on the server; any other status is a failure, with 6001
                // reported as a cancel.
                if (TextUtils.equals(resultStatus, "9000")) {
                    AppEvent.onEvent(context, 19);
                    PayPathUtil.getInstance().reportPaySuccess(context);
                    EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(7).setIntKey(orderId)
                            .asPayEvent().report(context);

                    // Local VIP state is only updated when both result and memo are present;
                    // afterPayFinished still runs for every 9000 result.
                    if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(memo)) {
                        BadgeHelper.showToastRes(context, AppResources.StringRes.pay_over_success, BadgeHelper.duration);
                        onPaySuccess();
                        // Writes 0 under the key built from the account id plus HASEXPIRATION,
                        // which clears the expiry mark for this account.
                        userInfoPrefs.edit()
                                .putInt(ConfigManager.getInstance().getRid(context) + "HASEXPIRATION", 0).apply();
                        // Stores the trade numbers and timestamp of the result in the alipay
                        // preferences, then sets first_pop_dialog, each with its own synchronous
                        // commit.
                        payPrefs.edit().putString("aliTrade", aliTradeNo).commit();
                        payPrefs.edit().putString("ourTrade", ourTradeNo).commit();
                        payPrefs.edit().putString("timestamp", timestamp).commit();
                        payPrefs.edit().putBoolean("first_pop_dialog", true).commit();
                        if (AppHelper.isFreeVersion(context)) {
                            pullVipStatusFromServer();
                        }
                    }
                    afterPayFinished();
                } else if (!TextUtils.equals(resultStatus, "8000") && !TextUtils.equals(resultStatus, "6004")) {
                    // 支付失败，包括用户主动取消支付
                    AppEvent.onEvent(context, 20);
                    int resStrId;
                    int action;
                    // 6001 maps to the pay_cancel toast and event action 8; every other failure
                    // maps to pay_over_exception1 and action 9.
                    if (TextUtils.equals(resultStatus, "6001")) {
                        resStrId = AppResources.StringRes.pay_cancel;
                        action = 8;
                    } else {
                        resStrId = AppResources.StringRes.pay_over_exception1;
                        action = 9;
                    }
                    EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(action).setIntKey(orderId)
                            .asPayEvent().report(context);
                    if (resStrId > 0) {
                        BadgeHelper.showToastRes(context, resStrId, BadgeHelper.duration);
                    }
                } else {
                    // 交易结果未知时查询结果
                    showLoading(true);
                    queryShareResult();
                }
                // For 8000 and 6004 the flag stays set until the what 3 answer, so
                // afterPayFinished on that path still reports the no-ad order when that was the
                // purchase.
                if (payInProgress && !TextUtils.equals(resultStatus, "8000")
                        && !TextUtils.equals(resultStatus, "6004")) {
                    payInProgress = false;
                }
            } else if (msg.what == 3) {
                CommonConfigHelper.setPaying(context, false);
                int type = msg.arg1;
                // arg1 is 3 when the server confirmed a VIP type from 1 to 3, 4 when the query
                // failed or returned another type, and 0 when the server reported no paid amount,
                // which falls to the pay_over_exception3 toast.
                if (type == 3) {
                    AppEvent.onEvent(context, 19);
                    PayPathUtil.getInstance().reportPaySuccess(context);
                    EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(7).asPayEvent().report(context);
                    afterPayFinished();
                    showLoading(false);
                    BadgeHelper.showToastRes(context, AppResources.StringRes.pay_over_success, BadgeHelper.duration);
                    if (AppHelper.isFreeVersion(context)) {
                        pullVipStatusFromServer();
                    }
                } else {
                    EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(9).asPayEvent().report(context);
                    if (type == 4) {
                        BadgeHelper.showToastRes(context, AppResources.StringRes.pay_over_exception1, BadgeHelper.duration);
                    } else {
                        BadgeHelper.showToastRes(context, AppResources.StringRes.pay_over_exception3, BadgeHelper.duration);
                    }
                    showLoading(false);
                }
                if (payInProgress) {
                    payInProgress = false;
                }
            } else if (msg.what == 10) {
                CommonConfigHelper.setPaying(context, false);
                // Resets the static wechatPaying flag, so onResume does not later treat this
                // payment as pending.
                PayInterfaceUtil.wechatPaying = false;
                // arg1 0 is success, 1 cancel and 2 failure; any other value only clears the flags
                // and dismisses loading, showing no toast.
                int type = msg.arg1;
                showLoading(false);

                String toastStr = "";
                if (type == 0) {
                    payPrefs.edit().putBoolean("first_pop_dialog", true).commit();
                    toastStr = context.getString(AppResources.StringRes.pay_over_success);
                    onPaySuccess();
                    PayPathUtil.getInstance().reportPaySuccess(context);
                    EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(11).asPayEvent().report(context);
                    userInfoPrefs.edit()
                            .putInt(ConfigManager.getInstance().getRid(context) + "HASEXPIRATION", 0).apply();
                    afterPayFinished();
                    if (AppHelper.isFreeVersion(context)) {
                        pullVipStatusFromServer();
                    }
                } else if (type == 1) {
                    toastStr = context.getString(AppResources.StringRes.pay_cancel);
                    EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(12).asPayEvent().report(context);
                } else if (type == 2) {
                    toastStr = context.getString(AppResources.StringRes.pay_over_exception1);
                    EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(13).asPayEvent().report(context);
                }

                if (!TextUtils.isEmpty(toastStr)) {
                    ToastUtil.show(context, toastStr);
                }
                if (payInProgress) {
                    payInProgress = false;
                }
            } else if (msg.what == 13 || msg.what == 14) {
                if (msg.what == 13) {
                    // Checks the uid in the userInfo preferences, while checkUidAndPay checked
                    // VersionManager; the loop ends as soon as this stored uid is present.
                    String rid = context.getSharedPreferences("userInfo", MODE_PRIVATE).getString("uid", null);
                    // Trace: checkUidAndPay leaves 9, each message takes one, so after nine more
                    // one-second waits the tenth message finds 0, hides loading and shows the
                    // server error if there is still no uid.
                    if (retryCount > 0) {
                        retryCount--;
                        String obj = (String) msg.obj;
                        if (TextUtils.isEmpty(rid)) {
                            NewPayVipActivity.this.mainHandler.removeMessages(13);
                            Message message = NewPayVipActivity.this.mainHandler.obtainMessage(13);
                            message.obj = obj;
                            NewPayVipActivity.this.mainHandler.sendMessageDelayed(message, 1000L);
                        } else if (PrefsHelper.get(context, "random_coupon", "random_coupon_switch", 0) == 1) {
                            queryRandomCoupon();
                        } else {
                            startPay(obj);
                        }
                    } else {
                        showLoading(false);
                        if (TextUtils.isEmpty(rid)) {
                            ToastUtil.show(context, context.getString(AppResources.StringRes.server_exception));
                        }
                    }
                } else {
                    // Sent by requestVipStatus after a forced diff-login sync: opens the main
                    // screen with payPreToLogin set and closes this one.
                    Map<String, Object> map = new HashMap<>();
                    map.put("payPreToLogin", true);
                    AppHelper.startMainActivity(NewPayVipActivity.this, map);
                    NewPayVipActivity.this.finish();
                }
            } else if (msg.what == 15) {
                showLoading(false);
                String obj = (String) msg.obj;
                int resStrId = 0;
                try {
                    // JSON without payStatus gives an empty string, which hits the default branch
                    // and shows no toast; a parse error also leaves resStrId at 0.
                    String payStatus = new JSONObject(obj).optString("payStatus");
                    switch (payStatus) {
                        case "JDP_PAY_SUCCESS":
                            resStrId = AppResources.StringRes.pay_over_success;
                            onPaySuccess();
                            PayPathUtil.getInstance().reportPaySuccess(context);
                            userInfoPrefs.edit()
                                    .putInt(ConfigManager.getInstance().getRid(context) + "HASEXPIRATION", 0)
                                    .apply();
                            afterPayFinished();
                            // This success path pulls VIP status without an isFreeVersion check of
                            // its own; pullVipStatusFromServer checks the free version again
                            // inside.
                            pullVipStatusFromServer();
                            break;
                        case "JDP_PAY_CANCEL":
                        case "JDP_PAY_NOTHING":
                            resStrId = AppResources.StringRes.pay_cancel;
                            break;
                        case "JDP_PAY_FAIL":
                            resStrId = AppResources.StringRes.pay_over_exception1;
                            break;
                        default:
                            resStrId = 0;
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resStrId > 0) {
                    BadgeHelper.showToastRes(context, resStrId, BadgeHelper.duration);
                }
                if (payInProgress) {
                    payInProgress = false;
                }
            }
        }
    };
    /**
     * True until the one-yuan countdown first reaches its visible range. The first visible tick
     * shows the entry, reports it and sets its click listener; onFinish and onNewIntent set it
     * back to true.
     */
    private boolean oneYuanTickFirst = true;
    private ArrayList<OrderInfo> orderItemList = new ArrayList<>();
    /**
     * Set when the screen is opened from VipRightsOnAppActivity; finish then brings this app's
     * other tasks to the front.
     */
    private boolean fromVipRightsOnApp = false;
    /**
     * Set when opened from the trial overdue dialog; onResume then keeps the selected ticket even
     * after an account change.
     */
    private boolean fromTrialOverdue = false;
    /**
     * 是否是试用过期弹窗进入
     */
    private boolean trialOverdueFlag = false;

    /**
     * Starts payment once a uid exists. Without a VersionManager uid it shows loading and begins
     * the what-13 retry loop one second later; with the random coupon switch at 1 it fetches a
     * coupon first; otherwise it pays the checked order at once.
     */
    private void checkUidAndPay() {
        if (TextUtils.isEmpty(VersionManager.getInstance().getUid())) {
            mainHandler.removeMessages(13);
            Message message = mainHandler.obtainMessage(13);
            // Reset on each new attempt so an earlier exhausted loop cannot block this one; the
            // message queued here counts as the first try.
            retryCount = 10;
            retryCount--;
            showLoading(true);
            mainHandler.sendMessageDelayed(message, 1000L);
        } else if (PrefsHelper.get(context, "random_coupon", "random_coupon_switch", 0) == 1) {
            queryRandomCoupon();
        } else {
            startPay(null);
        }
    }

    /**
     * @return 当前选中的订单
     */
    private OrderInfo getCheckedOrderItem() {
        // Returns the first checked order in the adapter; null when the adapter is not built, the
        // list is empty or nothing is checked.
        if (orderAdapter != null) {
            List<OrderInfo> orderInfoList = orderAdapter.getData();
            for (OrderInfo orderItemNewBean : orderInfoList) {
                if (orderItemNewBean.isChecked()) {
                    LogUtil.debug(TAG, "getCheckedOrderItemNewBean: orderItemNewBean=" + orderItemNewBean);
                    return orderItemNewBean;
                }
            }
        }
        Log.d(TAG, "getCheckedOrderItemNewBean: return null");
        return null;
    }

    /**
     * 支付成功之后，更新会员状态和界面
     */
    private void onPaySuccess() {
        // While payInProgress is set the purchase came from goPay with noAdOrder true, so the
        // no-ad bean is used instead of the checked list order.
        OrderInfo selItem;
        if (payInProgress) {
            selItem = noAdOrderBean;
        } else {
            selItem = getCheckedOrderItem();
        }
        if (selItem != null) {
            String orderType = selItem.getOrderType();
            LogUtil.debug(TAG, "orderType = " + orderType);
            int vipType;
            // Maps order type to VIP type: 102 and 107 give 3, 103 gives 5, 104 gives 6 and
            // anything else 0. For example a bought 107 order stores type 3 and also records
            // cycle_payment_status 1.
            if (!TextUtils.equals(orderType, "102") && !TextUtils.equals(orderType, "107")) {
                if (TextUtils.equals(orderType, "103")) {
                    vipType = 5;
                } else if (TextUtils.equals(orderType, "104")) {
                    vipType = 6;
                } else {
                    vipType = 0;
                }
            } else {
                vipType = 3;
            }
            VipManager.updateVipType(context, vipType);
            if (TextUtils.equals(orderType, "107")) {
                PrefsHelper.put(context, "USERINFO", "cycle_payment_status", 1);
            }
            // statusChanged and refreshNoAdItem read the VIP type just written, so they must come
            // after updateVipType.
            statusChanged();
            refreshNoAdItem();
        }
        // Without login the success is recorded in pay_pre_use_file with a timestamp;
        // pullVipStatusFromServer and requestVipStatus read that flag to sync the paid status to
        // the server later.
        if (!ConfigManager.getInstance().isLogin(context)) {
            PrefsHelper.put(context, "pay_pre_use_file", "user_pay_success", true);
            PrefsHelper.put(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
        } else {
            ShareClientUtil.showDialogForShareClient(context, true);
        }
        // The stored random coupon is erased only for list-order payments that used it, never for
        // the no-ad purchase.
        if (!payInProgress && useRandomCoupon) {
            // 随机优惠券已使用，清除本地记录
            PrefsHelper.put(context, "random_coupon", "coupon_id", 0);
            PrefsHelper.put(context, "random_coupon", "coupon_discount", 0.0F);
            PrefsHelper.put(context, "random_coupon", "coupon_end_time", 0L);
        }
        if (useCouponForTicket && pendingTicketBean != null) {
            EventTracker.getInstance().newEvent().setDescription("一元抢购使用优惠券购买会员").setPriKey1(57000)
                    .setPriKey2(10).setIntKey(pendingTicketBean.getType()).asBiEvent()
                    .setStringKey("" + pendingTicketBean.getActivityId()).reportImmediately(context);
        }
        // After a purchase, the back key no longer triggers the coupon retention dialog in
        // checkCanGoBack.
        trialOverdueFlag = false;
    }

    /**
     * 支付完成后刷新票据并重新注册推送
     */
    private void afterPayFinished() {
        // Reports the completed order through getSelectOrderId, which also depends on
        // payInProgress, so this runs before the handlers clear the flag.
        EventTracker.getInstance().newEvent().setDescription("完成支付").setPriKey1(88000).setPriKey2(7)
                .setIntKey(getSelectOrderId()).asBiEvent().report(context);
        // Drops the used ticket before fetching a fresh ticket list, so the pay button text is
        // recomputed without it.
        checkedTicketBean = null;
        getTicketToServer();
        refreshPayButtonText();
        String uid = context.getSharedPreferences("userInfo", 0).getString("uid", null);
        // Re-registers push with parameters built from the current account id and uid, encoded
        // with PayUtil.xorEncodeBase64; the reply is only decoded for the log.
        PushRegister.register(context,
                PayUtil.xorEncodeBase64(PushRegister.buildParams(context, ConfigManager.getInstance().getRid(context), uid),
                        CommonData.AESKey),
                new PushRegister.RegisterCallback() {
                    @Override
                    public void onSuccess(String json) {
                        LogUtil.debug(TAG, "pushRegist onSuccess: " + PayUtil.xorDecodeBase64(json, CommonData.AESKey, "utf-8"));
                    }
                });
    }

    /**
     * 订单请求结束（成功或失败）时唤醒等待订单的线程
     */
    private void onOrderRequestFinished() {
        // Sets the flag and wakes the waiting thread from onResume under syncLock. The flag is
        // only ever set to true here, so once any order request has finished, later waits return
        // at once.
        synchronized (syncLock) {
            orderRequestFinished = true;
            syncLock.notifyAll();
        }
    }

    /**
     * 拉取当前用户的VIP状态
     */
    private void pullVipStatusFromServer() {
        LogUtil.debug(TAG, "pullVipStatusFromServer: ");
        // Syncs only for the free version, when the user is not logged in but onPaySuccess
        // recorded a payment; the request then uses the diff-login URL without a loading dialog.
        boolean isLogin = ConfigManager.getInstance().isLogin(context);
        boolean b = AppHelper.isFreeVersion(context);
        Boolean paySuccess = PrefsHelper.get(context, "pay_pre_use_file", "user_pay_success", false);
        // 未登录但已支付成功时同步数据
        boolean sync = b && !isLogin && paySuccess.booleanValue();
        LogUtil.debug(TAG, "pullVipStatusFromServer: " + paySuccess + ", " + isLogin + ", " + b + ", " + paySuccess);
        if (sync) {
            requestVipStatus(userInfoPrefs, false, true);
        }
    }

    /**
     * 请求订单
     */
    private void requestOrderInfo() {
        // Offline: shows the network toast and still signals completion, so the ticket thread in
        // onResume is not left waiting.
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            ToastUtil.show(context, context.getString(AppResources.StringRes.umcsdk_network_error));
            onOrderRequestFinished();
            return;
        }

        String orderInfo = PayUtil.getVipPrice(context);
        Log.d(TAG, "orderInfo = " + orderInfo);
        // Uses the cached price JSON when the last fetch was within 120000 ms and the cache is
        // neither empty nor "[]". It parses at once, then calls requestPayInfo in the background
        // and ignores that result. Math.abs also lets a clock that moved backwards reuse the
        // cache.
        if (Math.abs(System.currentTimeMillis() - lastOrderFetchTime) <= 120000L
                && !TextUtils.isEmpty(orderInfo) && !"[]".equalsIgnoreCase(orderInfo)) {
            parseOrderInfo(orderInfo);
            onOrderRequestFinished();
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    VersionManager.getInstance().requestPayInfo(1);
                }
            });
        } else {
            showLoading(true);
            // Otherwise fetches the order JSON off the main thread and parses it back on
            // mainHandler, since parseOrderInfo touches views and adapters.
            final VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(context);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String result = versionManager.requestPayInfo(1);
                    LogUtil.debug(TAG, "result = " + result);
                    // An empty reply or the literal "YWc=" counts as failure; only a usable reply
                    // updates lastOrderFetchTime and is decoded with xorDecodeBase64.
                    if (!TextUtils.isEmpty(result) && !"YWc=".equalsIgnoreCase(result)) {
                        lastOrderFetchTime = System.currentTimeMillis();
                        final String responseBody = PayUtil.xorDecodeBase64(result, CommonData.AESKey, "utf-8");
                        LogUtil.debug(TAG, "run: decrypt = " + responseBody);
                        try {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false);
                                    parseOrderInfo(responseBody);
                                    onOrderRequestFinished();
                                }
                            });
                            // Returns right after posting; the catch only handles a failure of the
                            // post call itself.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false);
                                    ToastUtil.show(context, context.getString(AppResources.StringRes.server_exception));
                                    onOrderRequestFinished();
                                }
                            });
                        }
                    } else {
                        // Every failure path still calls onOrderRequestFinished, so the waiting
                        // ticket thread always wakes.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false);
                                ToastUtil.show(context, context.getString(AppResources.StringRes.server_exception));
                                onOrderRequestFinished();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 刷新支付按钮上的金额
     */
    private void refreshPayButtonText() {
        // Sets the visible pay button to the amount to pay. With no checked order or a null price
        // it leaves the text unchanged.
        OrderInfo orderItem = getCheckedOrderItem();
        String payCount = null;
        String orderCurrentPrice = null;
        if (orderItem != null) {
            orderCurrentPrice = orderItem.getPrice();
        }
        if (orderCurrentPrice == null) {
            return;
        }
        // getPayMoneyInfo also resets useRandomCoupon and useCouponForTicket and may set
        // pendingTicketBean, so calling it here changes that state as a side effect.
        Map<String, String> payMoneyInfo = getPayMoneyInfo();
        if (payMoneyInfo != null) {
            orderCurrentPrice = payMoneyInfo.get("needPayMoney");
            LogUtil.debug(TAG, "parseResponseBean: orderCurrentPrice =" + orderCurrentPrice);
        }
        try {
            String payOrder = orderCurrentPrice;
            // For a 107 order with has_cycle_payment non-zero and a cycle price present, the cycle
            // price is shown instead of the computed amount.
            if (TextUtils.equals(orderItem.getOrderType(), "107")) {
                int hasCycle = PrefsHelper.get(context, "USERINFO", "has_cycle_payment", 0);
                LogUtil.debug(TAG, "getOrderItemNewBeans: hasCyclePay=" + hasCycle);
                String cyclePrice = orderItem.getCyclePrice();
                if (hasCycle != 0 && !TextUtils.isEmpty(cyclePrice)) {
                    payOrder = cyclePrice;
                }
            }

            if (payOrder != null) {
                // Formats with the new_pay_action_str pattern. An empty amount from
                // getPayMoneyInfo or a price that is not a number throws NumberFormatException,
                // caught below, and the button falls back to pay_now.
                payCount = String.format(context.getString(AppResources.StringRes.new_pay_action_str),
                        Float.valueOf(Float.parseFloat(payOrder)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(payCount)) {
            payCount = context.getString(AppResources.StringRes.pay_now);
        }

        Button payActionBtn;
        // Only the button chosen by isPayButtonAtBottom is visible (see initView), so only that
        // one is updated.
        if (GlobalConfigStore.isPayButtonAtBottom(context)) {
            payActionBtn = payActionButtonBottom;
        } else {
            payActionBtn = payActionButton;
        }
        if (payActionBtn == null) {
            return;
        }

        payActionBtn.setText(payCount);
    }

    /**
     * 获取随机优惠券后发起支付
     */
    private void queryRandomCoupon() {
        // onHandle may run on another thread (it logs which), so startPay is posted to mainHandler
        // because it reads adapters and views.
        TicketUtil.queryRandomCoupon(context, new TicketUtil.DateFormatUtil() {
            @Override
            public void onHandle() {
                LogUtil.debug(TAG, "queryRandomCoupon onHandle1: isMainThread="
                        + (Looper.myLooper() == Looper.getMainLooper()));

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPay(null);
                    }
                });
            }
        });
    }

    /**
     * 获取用户的票据
     */
    private void getTicketToServer() {
        LogUtil.debug(TAG, "getTicketToServer: ");
        // Skips calls within 1000 ms of the last one, for example when afterPayFinished and
        // onResume both ask right after a payment.
        if (Math.abs(System.currentTimeMillis() - lastTicketRequestTime) < 1000L) {
            return;
        }
        this.lastTicketRequestTime = System.currentTimeMillis();
        if (!PhoneInfoUser.isNetworkConnected(this.context)) {
            return;
        }
        // The request body is the user parameters built from USERINFO and encrypted with
        // EncryptUtil; the reply is decoded with PayUtil.xorDecodeBase64.
        SharedPreferences spf = getSharedPreferences("USERINFO", MODE_PRIVATE);
        String content = RequestParamsBuilder.getInstance().buildUserParams(spf, context);
        showLoading(true);
        String encryptContent = EncryptUtil.encrypt(content);
        HttpUtil.getInstance().post(CommonData.MY_TICKET_URL, encryptContent, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String result) {
                showLoading(false);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        String content1 = PayUtil.xorDecodeBase64(result, CommonData.AESKey, "utf-8");
                        LogUtil.debug(TAG, "content = " + content1);

                        // Keeps only usable tickets; an empty result becomes an empty list rather
                        // than staying null, so later loops over getTickets can run.
                        ticketResponseBean = MyTicketActivity.parseResponse(content1);
                        LogUtil.debug(TAG, "mResponseBean = " + String.valueOf(ticketResponseBean));
                        if (ticketResponseBean != null) {
                            List<ActivityTicketBean> ticketsTemp = new ArrayList<>();
                            List<ActivityTicketBean> tickets = ticketResponseBean.getTickets();
                            LogUtil.debug(TAG, "tickets = " + tickets);
                            if (tickets != null && tickets.size() != 0) {
                                for (int i = 0; i < tickets.size(); i++) {
                                    // 将可用的票据过滤出来
                                    if (tickets.get(i).isUsable()) {
                                        ticketsTemp.add(tickets.get(i));
                                    }
                                }
                            }
                            LogUtil.debug(TAG, "ticketsTemp size = " + ticketsTemp.size());
                            if (ticketsTemp.size() == 0) {
                                ticketResponseBean.setTickets(new ArrayList<ActivityTicketBean>());
                            } else {
                                ticketResponseBean.setTickets(ticketsTemp);
                            }
                        }
                        LogUtil.debug(TAG, "onSuccess: from = " + fromSource + ", checkedTicketBean = "
                                + String.valueOf(checkedTicketBean));
                        // When the screen came from MyTicketActivity with a ticket already chosen,
                        // the fresh list is stored but not applied, so that choice survives.
                        if (!TextUtils.equals("MyTicketActivity", fromSource)
                                || (TextUtils.equals("MyTicketActivity", fromSource) && checkedTicketBean == null)) {
                            applyTicketResponse(ticketResponseBean);
                            // 按需求指定票据
                            if (!TextUtils.isEmpty(ticketId)) {
                                // A ticketId from the intent is applied once: getTicketFromId
                                // clears the field, and an id that is not found leaves
                                // checkedTicketBean null, which applyCheckedTicket turns into the
                                // cannot-use toast.
                                checkedTicketBean = null;
                                LogUtil.debug(TAG, "checkedTicketBean = " + String.valueOf(checkedTicketBean));
                                ActivityTicketBean ticketBean = getTicketFromId(ticketId);
                                if (ticketBean != null) {
                                    checkedTicketBean = ticketBean;
                                }
                                applyCheckedTicket();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.debug(TAG, "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                showLoading(false);
                LogUtil.debug(TAG, "onfalied = " + result);
            }
        });
    }

    /**
     * Makes the checked ticket's first order id that exists in the list the checked order, then
     * shows its tip. Example: a ticket for orders ["5", "9"] with only "9" displayed checks order
     * 9 and unchecks the rest. When nothing matches, or the ticket lists no orders, the ticket is
     * dropped with a toast.
     */
    private void applyCheckedTicket() {
        boolean isMatch = false;
        if (checkedTicketBean != null && checkedTicketBean.getOrderIds().size() > 0) {
            for (int i = 0; i < checkedTicketBean.getOrderIds().size(); i++) {
                String orderType = checkedTicketBean.getOrderIds().get(i);
                if (!TextUtils.isEmpty(orderType) && getOrderIds().contains(orderType)) {
                    List<OrderInfo> orderInfoItems = orderAdapter.getData();
                    for (OrderInfo o : orderInfoItems) {
                        o.setChecked(false);
                        if (TextUtils.equals(orderType, o.getId())) {
                            o.setChecked(true);
                        }
                    }
                    orderAdapter.refresh();
                    isMatch = true;
                    break;
                }
            }
        }

        if (!isMatch) {
            checkedTicketBean = null;
            if (couponContentView != null) {
                couponContentView.setText(AppResources.StringRes.nothing);
            }
            ToastUtil.show(context, context.getString(AppResources.StringRes.can_not_use_free_multi));
        }
        // showTicketTip(true) also refreshes the button text, and may still drop a type 3 ticket
        // whose minimum price the newly checked order does not reach.
        showTicketTip(true);
    }

    /**
     * @return 订单的id列表
     */
    private List<String> getOrderIds() {
        // Ids of all displayed orders in list order; empty when the adapter is not built.
        List<String> orderCodeList = new ArrayList<>();
        if (orderAdapter != null) {
            List<OrderInfo> orderInfoItems = orderAdapter.getData();
            for (OrderInfo o : orderInfoItems) {
                orderCodeList.add(o.getId());
            }
        }
        return orderCodeList;
    }

    /**
     * 检测票据是否可用
     */
    private boolean isCheckedTicketUsable() {
        // True when any displayed order other than a 107 order is listed by the checked ticket;
        // the checked order itself does not have to be one of them.
        if (checkedTicketBean == null) {
            return false;
        }
        boolean isMatch = false;
        List<String> ticketable = checkedTicketBean.getOrderIds();
        if (orderAdapter != null) {
            List<OrderInfo> orderInfoItems = orderAdapter.getData();
            for (OrderInfo o : orderInfoItems) {
                // 包月订单不能使用票据
                if (ticketable.contains(o.getId()) && !TextUtils.equals(o.getOrderType(), "107")) {
                    isMatch = true;
                    break;
                }
            }
        }
        return isMatch;
    }

    /**
     * 获取可用支付费用信息
     */
    private Map<String, String> getPayMoneyInfo() {
        // Computes the price map for the checked order: needPayMoney always, plus favourableMoney
        // and originMoney when a ticket or random coupon applies. Both coupon flags are cleared
        // first so they describe only this call. Returns null when no order is checked.
        useRandomCoupon = false;
        useCouponForTicket = false;
        OrderInfo orderItem = getCheckedOrderItem();
        if (orderItem == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        String orderCurrentPrice = orderItem.getPrice();
        LogUtil.debug(TAG, "orderCurrentPrice = " + orderCurrentPrice);
        boolean isMatch = isCheckedTicketUsable();
        // Ticket pricing. Type 1 multiplies the price by discount × 0.1: discount 8 on 30.00 gives
        // needPayMoney 24.00 and favourableMoney 6.00. Type 2 puts the fixed price in
        // needPayMoney. Type 3 pays price minus reduce when price ≥ full: 30 with full 20 and
        // reduce 5 gives 25.00 and 5.00; below full it is the whole price. Any other type gives 0.
        if (checkedTicketBean != null && isMatch) {
            float future = Float.parseFloat(orderCurrentPrice);
            float moneyDiscount;
            switch (checkedTicketBean.getType()) {
                case 1: // 折扣
                    moneyDiscount = (float) (checkedTicketBean.getDiscount() * 0.1 * future);
                    break;
                case 2: // 固定金额
                    moneyDiscount = checkedTicketBean.getFixedPrice();
                    break;
                case 3: // 满减
                    float fullPrice = checkedTicketBean.getFullPrice();
                    float reducePrice = checkedTicketBean.getReducePrice();
                    if (future >= fullPrice) {
                        moneyDiscount = future - reducePrice;
                    } else {
                        moneyDiscount = future;
                    }
                    break;
                default:
                    moneyDiscount = 0.0F;
                    break;
            }
            float showAfter = future - moneyDiscount;
            // A zero value becomes an empty string rather than "0.00"; refreshPayButtonText then
            // fails to parse it and shows pay_now.
            String needPayMoneyStr =
                    moneyDiscount != 0.0F ? String.format(Locale.ENGLISH, "%.2f", Float.valueOf(moneyDiscount)) : "";
            String favourableMoneyStr =
                    showAfter != 0.0F ? String.format(Locale.ENGLISH, "%.2f", Float.valueOf(showAfter)) : "";
            result.put("needPayMoney", needPayMoneyStr);
            result.put("favourableMoney", favourableMoneyStr);
            result.put("originMoney", orderCurrentPrice);
            // Activity tickets other than type 4 are marked for the activity purchase report in
            // onPaySuccess.
            if (checkedTicketBean.getType() != 4 && ActivityTicketBean.isActivityTicket(checkedTicketBean.getId())) {
                useCouponForTicket = true;
                pendingTicketBean = checkedTicketBean;
            }
            return result;
        }
        // Random coupon pricing applies only when the switch is 1, the order type is not 103 and a
        // coupon id and discount are stored. Discount 9.5 on 20.00 gives needPayMoney 19.00 and
        // favourableMoney 1.00, and the map is tagged random_coupon 1 so goPay sets
        // useRandomCoupon.
        int couponSwitch = PrefsHelper.get(context, "random_coupon", "random_coupon_switch", 0);
        Log.d(TAG, "getPayMoneyInfo: couponswitch=" + couponSwitch);
        if (!"103".equals(orderItem.getOrderType()) && couponSwitch == 1) {
            int couponId = PrefsHelper.get(context, "random_coupon", "coupon_id", 0);
            float couponDiscount = PrefsHelper.get(context, "random_coupon", "coupon_discount", -1.0F);
            Log.d(TAG, "getPayMoneyInfo: =" + couponId + ", " + couponDiscount);
            if (couponId != 0 && couponDiscount != -1.0F) {
                // The end time is stored in seconds, so the current time is divided by 1000 for
                // the expiry test and the end multiplied by 1000 for the same-day test; a coupon
                // failing either test is scrapped before falling back to the plain price.
                long endTime = PrefsHelper.get(context, "random_coupon", "coupon_end_time", 0L);
                // 存储的是秒级时间戳
                if (endTime > System.currentTimeMillis() / 1000L
                        && PayUtil.isSameDay(endTime * 1000L, System.currentTimeMillis())) {
                    float currentPrice = Float.parseFloat(orderCurrentPrice);
                    float couponPrice = (float) (couponDiscount * 0.1 * currentPrice);
                    float needPay = currentPrice - couponPrice;
                    String needPayStr =
                            couponPrice != 0.0F ? String.format(Locale.ENGLISH, "%.2f", Float.valueOf(couponPrice)) : "";
                    String favourableMoneyStr =
                            needPay != 0.0F ? String.format(Locale.ENGLISH, "%.2f", Float.valueOf(needPay)) : "";
                    result.put("needPayMoney", needPayStr);
                    result.put("favourableMoney", favourableMoneyStr);
                    result.put("originMoney", orderCurrentPrice);
                    result.put("discount", "" + couponDiscount);
                    result.put("random_coupon", "1");
                    return result;
                }
                // 优惠券过期要清除
                PayUtil.scrapRandomCoupon(context);
            }
        }
        // Plain price formatted to two decimals, so "19.9" becomes "19.90"; orderItem is already
        // known to be non-null here.
        if (orderItem != null) {
            LogUtil.debug(TAG, "orderCurrentPrice = " + orderCurrentPrice);
            result.put("needPayMoney",
                    String.format(Locale.ENGLISH, "%.2f", Float.valueOf(Float.parseFloat(orderCurrentPrice))));
        }
        return result;
    }

    /**
     * Builds the pay flag sent with the order: the order id followed by the ticket id, or by the
     * random coupon id when useRandomCoupon is set and the id is positive. Order "12" with ticket
     * "A5" gives "12A5"; with coupon 7 it gives "127". Returns null with a toast when no order id
     * exists.
     */
    private String getPayFlag() {
        LogUtil.debug(TAG, "getPayFlag");
        OrderInfo orderItem = getCheckedOrderItem();
        String orderId = null;
        if (orderItem != null) {
            orderId = orderItem.getId();
        }
        LogUtil.debug(TAG, "orderId = " + orderId + ",useRandomCoupon=" + useRandomCoupon);
        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.show(context, context.getString(AppResources.StringRes.pay_over_exception2));
            return null;
        }
        String payFlag = orderId;
        if (checkedTicketBean != null) {
            String ticketId = checkedTicketBean.getId();
            LogUtil.debug(TAG, "length = " + ticketId.length());
            LogUtil.debug(TAG, "ticketId = " + ticketId);
            payFlag = orderId + ticketId;
        } else if (useRandomCoupon) {
            int couponId = PrefsHelper.get(context, "random_coupon", "coupon_id", 0);
            if (couponId > 0) {
                payFlag = orderId + couponId;
            }
        }
        LogUtil.debug(TAG, "flag = " + payFlag);
        return payFlag;
    }

    /**
     * Handles the type 4 success callback, which has no handler message of its own: reports,
     * updates the VIP state, refetches tickets and pulls server status for the free version.
     */
    private void onOppoPaySuccess() {
        EventTracker.getInstance().newEvent().setDescription("Oppo支付成功").setPriKey1(71000).setPriKey2(2)
                .asPayEvent().reportImmediately(context);
        PayPathUtil.getInstance().reportPayResult(context);
        onPaySuccess();
        afterPayFinished();
        showLoading(false);
        ToastUtil.show(context, context.getString(AppResources.StringRes.pay_over_success));
        boolean b = AppHelper.isFreeVersion(context);
        LogUtil.debug(TAG, "onSuccess: b = " + b);
        if (b) {
            pullVipStatusFromServer();
        }
    }

    /**
     * 将本应用的其他任务移到前台
     */
    private void moveAppToFront() {
        // getRunningTasks lists the most recent task first, so index 0, this task, is dropped and
        // the rest are moved forward from oldest to newest, leaving the newest task of this
        // package on top. Any failure, such as a null service, is only logged.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> recentList = am.getRunningTasks(30);
            Log.d(TAG, "moveAppToFront: recentList=" + recentList.size() + ",mIsFromVipRightsOnApp=" + fromVipRightsOnApp);
            if (recentList.size() > 0) {
                recentList.remove(0);
                for (int i = recentList.size() - 1; i >= 0; i--) {
                    ActivityManager.RunningTaskInfo recent = recentList.get(i);
                    ComponentName componentName = recent.topActivity;
                    Log.d(TAG, "moveAppToFront: topClassName=" + componentName.getClassName());
                    if (componentName.getPackageName().equals(context.getPackageName())) {
                        Log.d(TAG, "moveAppToFront: info.topActivity=" + componentName);
                        am.moveTaskToFront(recent.id, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 是否允许直接返回；否则先弹出优惠券挽留弹窗
     */
    private boolean checkCanGoBack() {
        // The retention dialog appears only when the ticket deterrent is enabled, the screen came
        // from the trial overdue dialog with no purchase since, and
        // ticket_deterrent_dialog_need_show is true (its default). Tickets load first; code 200
        // shows the dialog and any other code finishes the screen.
        boolean isShown = PrefsHelper.get(context, "alipay", "ticket_deterrent_dialog_need_show", true);
        if (GlobalConfigStore.isTicketDeterrentEnabled(context) && trialOverdueFlag && isShown) {
            final CouponDialog couponDialog = CouponDialog.create(context);
            showLoading(true);
            couponDialog.loadTickets(this, new TicketHttpEngine.TicketResponseListener() {
                @Override
                public void response(List<ActivityTicketBean> list, int code, String msg) {
                    showLoading(false);
                    if (code == 200) {
                        couponDialog.show();
                    } else {
                        finish();
                    }
                }
            });
            // Returning false tells onBackPressed and the back icon not to close the screen now;
            // closing then depends on the dialog or on the load result.
            return false;
        }
        return true;
    }

    /**
     * @return 最后一个推荐订单的位置，没有时为-1
     */
    final int getRecommendedIndex() {
        // Scans the whole list, so with badges on items 1 and 3 the result is 3.
        int index = -1;
        if (orderAdapter != null) {
            List<OrderInfo> orderInfoItems = orderAdapter.getData();
            for (int i = 0; i < orderInfoItems.size(); i++) {
                if (!TextUtils.isEmpty(orderInfoItems.get(i).getBadge())) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Fetches the one-yuan purchase activity off the main thread and, when the server answers code
     * 1, runs a one-second countdown that shows the entry before, during and after the activity.
     * Every exception, including a missing data object, is only logged.
     */
    private void queryOneGetVipConfig() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String aid = "&aid=" + PhoneInfoUser.getAndroidId(context, true);
                    String imei = "&imei=" + PhoneInfoUser.getDeviceImei(context);
                    String imsi = "&imsi=" + PhoneInfoUser.getSubscriberId2(context);
                    String pkgName = "&pkgName=" + context.getPackageName();
                    String model = "&model=" + PhoneInfoUser.getModel();
                    String screen = "&screen=" + PhoneInfoUser.getScreenResolution(context);
                    String vercode = "&vercode=" + ApkInfo.getApkVersionCode(context);
                    String compVer = "&compVer=" + ApkInfo.getCompVersion(context);
                    String mainVer = "&mainVer=" + ApkInfo.getMainVersion(context);
                    String otaVer = "&otaVer=" + ApkInfo.getOtaVersion(context);
                    String chid = "&chid=" + ApkInfo.getMainChannel(context);
                    String subchid = "&subchid=" + ApkInfo.getSubChannel(context);
                    String result = NetUtils.post(CommonData.ONE_YUAN_GET_VIP_URL,
                            "type=1" + aid + imei + imsi + pkgName + model + screen + vercode + compVer + mainVer
                                    + otaVer + chid + subchid);
                    LogUtil.debug(TAG, "queryOneGetVipConfig response: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject jsonObj = jsonObject.optJSONObject("data");
                            final String title = jsonObj.optString("title");
                            long time = jsonObj.optLong("time");
                            long startTime = jsonObj.optLong("start_time");
                            long endTime = jsonObj.optLong("end_time");
                            final String url = jsonObj.optString("url");
                            int timeRange = jsonObj.optInt("time_range");
                            final int acitivityId = jsonObj.optInt("acitivity_id");
                            long showTimeEnd = jsonObj.optLong("show_time_end");
                            // show_time_end is raised to end_time when earlier, so the span after
                            // the end is never negative.
                            if (showTimeEnd <= endTime) {
                                showTimeEnd = endTime;
                            }

                            // 开始前展示的秒数
                            final long beforeStartSeconds = timeRange > 0 ? timeRange * 60 : 0L;
                            // 活动进行的秒数
                            final long activitySeconds = endTime > startTime ? endTime - startTime : 0L;
                            // 活动结束后仍展示的秒数
                            final long afterEndSeconds = showTimeEnd - endTime;
                            // All spans are in seconds, and time_range is in minutes. Example:
                            // time 1000, start 1600, end 2200, show_time_end 2500 and time_range
                            // 10 give before 600, activity 600, after 300 and total 1500.
                            final long totalSeconds = showTimeEnd - time;

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing is shown unless the display end lies after the
                                    // server time; any older timer is cancelled before the new one
                                    // replaces it.
                                    if (totalSeconds > 0L) {
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        countDownTimer = new CountDownTimer(1000L * totalSeconds, 1000L) {
                                            @Override
                                            public void onFinish() {
                                                LogUtil.debug(TAG, "onFinish: ");
                                                oneYuanBuyLayout.setVisibility(View.GONE);
                                                oneYuanArrowView.setVisibility(View.GONE);
                                                oneYuanTickFirst = true;
                                            }

                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                // Ticks count down the remaining display time. With
                                                // the example above, seconds below 300 hide the
                                                // label (after the end), 300 to 899 show the time
                                                // until the end as seconds − 300, and 900 to 1499
                                                // show the time until the start as seconds − 900;
                                                // earlier ticks return without showing anything.
                                                long seconds = millisUntilFinished / 1000L;
                                                if (seconds < afterEndSeconds) {
                                                    timeStartOrRemainingView.setVisibility(View.GONE);
                                                    timeStampView.setText("");
                                                } else if (seconds < afterEndSeconds + activitySeconds) {
                                                    timeStartOrRemainingView.setText(AppResources.StringRes.time_remaining);
                                                    timeStampView.setText(
                                                            TimeFormatUtil.formatSeconds(seconds - afterEndSeconds));
                                                } else if (seconds < afterEndSeconds + activitySeconds + beforeStartSeconds) {
                                                    timeStartOrRemainingView.setText(AppResources.StringRes.time_start);
                                                    timeStampView.setText(TimeFormatUtil.formatSeconds(
                                                            seconds - afterEndSeconds - activitySeconds));
                                                } else {
                                                    return;
                                                }
                                                // First visible tick only: shows the entry and
                                                // arrow, reports the impression and sets the click
                                                // handler that opens the activity URL in
                                                // PayWebViewActivity.
                                                if (oneYuanTickFirst) {
                                                    oneYuanTickFirst = false;
                                                    oneYuanBuyLayout.setVisibility(View.VISIBLE);
                                                    oneYuanArrowView.setVisibility(View.VISIBLE);
                                                    EventTracker.getInstance().newEvent().setDescription("一元抢购入口展示")
                                                            .setPriKey1(57000).setPriKey2(1).setIntKey(acitivityId)
                                                            .asBiEvent().reportImmediately(context);
                                                    oneYuanBuyLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            EventTracker.getInstance().newEvent()
                                                                    .setDescription("一元抢购入口点击").setPriKey1(57000)
                                                                    .setPriKey2(2).setIntKey(acitivityId).asBiEvent()
                                                                    .reportImmediately(context);
                                                            Intent intent = new Intent(context, PayWebViewActivity.class);
                                                            intent.putExtra("click_url", url);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                }
                                            }
                                        };
                                        // The title is set once when the timer starts, not on each
                                        // tick.
                                        jumpToBuyView.setText(title);
                                        countDownTimer.start();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deep-copies a Parcelable by writing it into a Parcel and reading it back with the object's
     * class loader; the result is a new object, so changes to it leave the source untouched. The
     * parcel is recycled in finally even when reading throws.
     */
    public static <T> T copyParcelable(Parcelable obj) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(obj, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(obj.getClass().getClassLoader());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * 构造展示用的订单集合，同时记录无广告订单
     *
     * @param orderItems
     */
    private ArrayList<OrderInfo> buildOrderItems(List<OrderInfo> orderItems) {
        // Builds the list shown in the order row. Only types 102 and 107 are shown, with prices
        // reformatted by "#.##" ("30.00" becomes "30", "19.90" becomes "19.9"); a 103 entry
        // becomes noAdOrderBean and updates the no-ad price text, and any other type is dropped.
        ArrayList<OrderInfo> orderItemNewBeans = new ArrayList<>();
        int checkedIndex = 0;
        for (int i = 0; i < orderItems.size(); i++) {
            OrderInfo orderItemNewBean = new OrderInfo();
            OrderInfo orderItem = orderItems.get(i);
            String orderType = orderItem.getOrderType();
            String price = orderItem.getPrice();
            if (TextUtils.equals(orderType, "103")) {
                if (noAdPriceView != null) {
                    String payForStr = String.format(
                            context.getString(AppResources.StringRes.new_no_ad_order_describe), Float.valueOf(price));
                    noAdPriceView.setText(payForStr);
                }
                refreshNoAdItem();
                noAdOrderBean = orderItem;
                LogUtil.debug(TAG, "initOrderInfoData: mNoAdOrderBean=" + noAdOrderBean);
                // When the no-ad order is first, checking moves to index 1, so the first shown
                // entry is still checked. The check compares source indexes, so when index 0 holds
                // another dropped type no entry starts checked.
                if (i == 0) {
                    checkedIndex++;
                }
            } else if (orderItem != null && (TextUtils.equals(orderType, "102") || TextUtils.equals(orderType, "107"))) {
                // price and originPrice must parse as floats; a bad value throws here and aborts
                // the whole build.
                NumberFormat numberFormat = new DecimalFormat("#.##");
                String price1 = numberFormat.format(Float.parseFloat(price));
                String price2 = numberFormat.format(Float.parseFloat(orderItem.getOriginPrice()));

                if (i == checkedIndex) {
                    orderItemNewBean.setChecked(true);
                } else {
                    orderItemNewBean.setChecked(false);
                }
                orderItemNewBean.setLabel(orderItem.getLabel());
                orderItemNewBean.setOrderType(orderType);
                orderItemNewBean.setName(orderItem.getName());
                orderItemNewBean.setDuration(orderItem.getDuration());
                orderItemNewBean.setPrice(price1);
                orderItemNewBean.setOriginPrice(price2);
                orderItemNewBean.setSubject(orderItem.getSubject());
                orderItemNewBean.setId(orderItem.getId());
                orderItemNewBean.setIcon(orderItem.getIcon());
                orderItemNewBean.setTag(orderItem.getTag());
                orderItemNewBean.setTip(orderItem.getTip());
                orderItemNewBean.setBadge(orderItem.getBadge());
                orderItemNewBean.setExtra(orderItem.getExtra());
                orderItemNewBean.setCycleRule(orderItem.getCycleRule());
                orderItemNewBean.setCyclePrice(orderItem.getCyclePrice());
                Log.d(TAG, "getOrderItemNewBeans: " + orderItemNewBean);
                orderItemNewBeans.add(orderItemNewBean);
            }
        }
        return orderItemNewBeans;
    }

    /**
     * Shows the string resource named free_trial_toast_0 to free_trial_toast_3, looked up by name;
     * indexes outside 0..3 or a missing resource show nothing. Loading is dismissed in every case.
     */
    private void showFreeTrialToast(int index) {
        try {
            showLoading(false);
            if (index < 0 || index > 3) {
                return;
            }
            String idName = "free_trial_toast_" + index;
            int id = ResourceUtil.getStringId(context, idName);
            if (id > 0) {
                BadgeHelper.showToastRes(context, id, BadgeHelper.duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param intent
     * @param refreshTickets 是否需要重新解析票据列表
     */
    private void applyTicketFromIntent(Intent intent, boolean refreshTickets) {
        // Applies a ticket chosen elsewhere: the ticketBean extra, replaced by the ticket matching
        // ticketId when one is found. When no displayed non-107 order accepts it, the coupon text
        // is reset with a toast and the method returns; otherwise applyCheckedTicket selects its
        // order. refreshTickets re-picks from ticketResponseBean afterwards.
        try {
            if (intent != null) {
                // Any earlier selection is dropped before the extra is read.
                checkedTicketBean = null;
                Parcelable ticketObj = intent.getParcelableExtra("ticketBean");
                if (ticketObj instanceof ActivityTicketBean) {
                    checkedTicketBean = (ActivityTicketBean) ticketObj;
                }
                LogUtil.debug(TAG, "checkedTicketBean = " + checkedTicketBean);
                // getTicketFromId also clears ticketId, so an id passed in the intent is only
                // tried once.
                ActivityTicketBean ticketBean = getTicketFromId(ticketId);
                if (ticketBean != null) {
                    checkedTicketBean = ticketBean;
                }
                if (checkedTicketBean == null) {
                    return;
                }

                if (!isCheckedTicketUsable()) {
                    if (couponContentView != null) {
                        couponContentView.setText(AppResources.StringRes.nothing);
                    }
                    ToastUtil.show(context, context.getString(AppResources.StringRes.can_not_use_free_multi));
                    return;
                }
                applyCheckedTicket();
            }
            if (refreshTickets && ticketResponseBean != null) {
                applyTicketResponse(ticketResponseBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据选中的订单，设置优惠券和支付方式界面
     *
     * @param orderItem
     */
    private void selectOrderItem(OrderInfo orderItem) {
        // Updates coupon and pay type views for the newly checked order. A 107 order hides the
        // coupon row, drops the ticket, shows the cycle rule and limits pay types to id 1 with
        // code 1000; any other order rechecks the ticket and restores the full pay type list.
        if (orderItem == null) {
            return;
        }
        if (!TextUtils.equals(orderItem.getOrderType(), "107")) {
            checkTicketForOrder(orderItem.getId());
            cyclePayRuleView.setVisibility(View.GONE);
            couponItemLayout.setVisibility(View.VISIBLE);
            // Puts back the id 1 tip saved by an earlier 107 selection before the full list is
            // shown again.
            for (PayTypeItem payTypeItem : payTypeList) {
                // 恢复之前保存的支付宝提示
                if (selectedPayTip != null && payTypeItem.getId() == 1) {
                    payTypeItem.setTip(selectedPayTip);
                    break;
                }
            }
            payTypeAdapter.setData(payTypeList);
            return;
        }
        couponItemLayout.setVisibility(View.GONE);
        checkedTicketBean = null;
        cyclePayRuleView.setVisibility(View.VISIBLE);
        cyclePayRuleView.setText(orderItem.getCycleRule());
        // This branch is skipped while payTypeAdapter has not been built.
        if (payTypeAdapter != null) {
            // 自动续费仅支持支付宝
            List<PayTypeItem> cycProdTypeList = new ArrayList<>();
            for (PayTypeItem payTypeItem : payTypeList) {
                payTypeItem.setChecked(false);
                if (payTypeItem.getId() == 1) {
                    // The tip is hidden while the 107 order is checked and kept in selectedPayTip;
                    // a null tip does not overwrite one saved earlier.
                    if (payTypeItem.getTip() != null) {
                        selectedPayTip = payTypeItem.getTip();
                    }
                    payTypeItem.setChecked(true);
                    payTypeItem.setTip(null);
                    cycProdTypeList.add(payTypeItem);
                }
            }
            payTypeAdapter.setData(cycProdTypeList);
            // 1000 is the code for pay type id 1, matching the only entry left in the list.
            checkedPayType = 1000;
        }
    }

    private void applyTicketResponse(TicketListBean responseBean) {
        applyTicketResponseWithCode(responseBean, -1);
    }

    /**
     * Rebuilds ticketList from Parcel copies and marks which copies fit the checked order: a copy
     * stays usable only if it is not type 4, lists the order id and, for type 3, the price reaches
     * the full price. A negative clickRequestCode also updates the coupon text; the coupon click
     * passes 1000 to skip that.
     */
    private void applyTicketResponseWithCode(TicketListBean responseBean, int clickRequestCode) {
        LogUtil.debug(TAG, "parseResponseBean = " + responseBean);
        if (responseBean == null) {
            return;
        }
        List<ActivityTicketBean> list = responseBean.getTickets();
        ticketList = new ArrayList<>();
        try {
            for (int i = 0; i < list.size(); i++) {
                // Copies are needed because setUsable(false) below must not alter the tickets in
                // ticketResponseBean, which are matched again for the next order. A copy failure
                // ends the loop and keeps the copies made so far.
                ticketList.add((ActivityTicketBean) copyParcelable(list.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.debug(TAG, "add all = " + ticketList.size());
        OrderInfo orderItem = getCheckedOrderItem();
        boolean hasUsableTicket;
        if (orderItem != null) {
            boolean matched = false;
            for (int i = 0; i < ticketList.size(); i++) {
                ActivityTicketBean ticketBeanTemp = ticketList.get(i);
                if (ticketBeanTemp.getType() != 4) {
                    List<String> ticketOrderTypes = ticketBeanTemp.getOrderIds();
                    if (ticketOrderTypes != null && ticketBeanTemp.getOrderIds().size() != 0
                            && ticketOrderTypes.contains(orderItem.getId())) {
                        // Example: a type 3 ticket with full price 50 on an order priced 30 is
                        // marked unusable and skipped.
                        if (ticketBeanTemp.getType() == 3) {
                            String currentPriceStr = orderItem.getPrice();
                            if (!TextUtils.isEmpty(currentPriceStr)
                                    && Float.parseFloat(currentPriceStr) < ticketBeanTemp.getFullPrice()) {
                                ticketBeanTemp.setUsable(false);
                                matched = false;
                                continue;
                            }
                        }
                        matched = true;
                        continue;
                    }
                }
                // 设置不可用
                ticketBeanTemp.setUsable(false);
            }
            hasUsableTicket = matched;
            // The first copy still marked usable becomes checkedTicketBean; since copies that do
            // not fit were marked unusable above, this is the first ticket that fits the checked
            // order.
            for (int i = 0; i < ticketList.size(); i++) {
                ActivityTicketBean ticketBeanTemp = ticketList.get(i);
                if (ticketBeanTemp.isUsable()) {
                    LogUtil.debug(TAG, "..... " + ticketBeanTemp.toString());
                    checkedTicketBean = ticketBeanTemp;
                    hasUsableTicket = true;
                    break;
                }
            }
        } else {
            hasUsableTicket = false;
        }
        LogUtil.debug(TAG, "clickRequestCode = " + clickRequestCode);
        // The coupon text shows the tip when a ticket fits and reads nothing otherwise.
        if (clickRequestCode < 0) {
            LogUtil.debug(TAG, "hasUsableTicket = " + hasUsableTicket);
            if (hasUsableTicket) {
                showTicketTip(false);
            } else if (couponContentView != null) {
                couponContentView.setText(AppResources.StringRes.nothing);
            }
        }
    }

    /**
     * 显示体验过期时的有效期
     */
    private void showTrialValidity(String validity) {
        // Shows the trial end time from trial_endTime in the alipay preferences after the validity
        // label and removes the gray from all three VIP badges.
        AppHelper.setIconGray(vipSuperscriptView, false);
        AppHelper.setIconGray(vipSuperscriptView2, false);
        AppHelper.setIconGray(vipSuperscriptView3, false);
        String time = TicketUtil.formatTime(String.valueOf(payPrefs.getLong("trial_endTime", 0L)));
        vipTimeView.setText(validity.concat(time));
    }

    /**
     * @param goodsId
     * @param noAdOrder 是否购买无广告订单
     */
    private void goPay(String goodsId, boolean noAdOrder) {
        // Starts a payment. With noAdOrder it buys noAdOrderBean directly and sets payInProgress
        // so result handlers and onPaySuccess use that order. Otherwise it prices the checked
        // order, builds the pay flag and starts payment with checkedPayType, but only when
        // isAliPaySupported is true.
        PayInterfaceUtil mPayInterfaceUtil = PayInterfaceUtil.getInstance();
        if (noAdOrder) {
            if (noAdOrderBean == null) {
                return;
            }
            PayPathUtil.getInstance().setPayPath(context, 2);
            payInProgress = true;
            mPayInterfaceUtil.startPayWithOrder(this, noAdOrderBean, mainHandler);

            String orderId = noAdOrderBean.getId();
            try {
                // Integer.valueOf throws for a non-numeric id; the event is then skipped, but the
                // payment has already started.
                EventTracker.getInstance().newEvent().setDescription("支付弹窗展示").setPriKey1(88000).setPriKey2(6)
                        .setIntKey(Integer.valueOf(orderId).intValue()).asBiEvent().report(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            OrderInfo orderItem = getCheckedOrderItem();
            Map<String, String> result = getPayMoneyInfo();
            if (orderItem == null || result == null) {
                return;
            }
            String random_coupon = result.get("random_coupon");
            LogUtil.debug(TAG, "goPay: random_coupon =" + random_coupon);
            // getPayMoneyInfo just cleared useRandomCoupon, so it is set again here from the
            // random_coupon tag before getPayFlag reads it.
            if (TextUtils.equals(random_coupon, "1")) {
                useRandomCoupon = true;
            }
            String flag = getPayFlag();
            if (flag == null) {
                flag = orderItem.getId();
            }
            result.put("pay_flag", flag);
            if (GlobalConfigStore.isAliPaySupported(context)) {
                String needPayMoney = result.get("needPayMoney");
                String currentPrice = result.get("originMoney");
                // PayParams receives the flag, needPayMoney as the amount and originMoney as the
                // list price; plain pricing has no originMoney, so the list price is then null.
                PayParams param = new PayParams(flag, needPayMoney, currentPrice, orderItem.getSubject());
                param.setOrderType(orderItem.getOrderType());
                Log.d(TAG, "goPay: mCheckedPayType = " + checkedPayType);
                mPayInterfaceUtil.startPay(this, checkedPayType, param, mainHandler);
            }
        }
        // The listener is set on the shared PayInterfaceUtil after each start and turns results
        // into mainHandler messages: type 1 to what 1, types 2 and 5 to what 10, type 3 to what
        // 15, while type 4 is handled here directly.
        mPayInterfaceUtil.setListener(new PayInterfaceUtil.PayListener() {

            @Override
            public void onPayStart() {
            }

            @Override
            public void onPayTypeSelected(int payType) {
                // Choosing pay type 0 or 1 in the selection step resets payInProgress and
                // useRandomCoupon.
                if (payType == 0 || payType == 1) {
                    payInProgress = false;
                    useRandomCoupon = false;
                }
            }

            @Override
            public void onPayResult(Map<String, Object> payResult) {
                LogUtil.debug(TAG, "payFinish: " + payResult);
                int type = (Integer) payResult.get("type");
                Object result = payResult.get("result");
                Object object = payResult.get("object");
                Message message;
                if (type == 1) {
                    message = mainHandler.obtainMessage(1);
                    message.obj = object;
                    mainHandler.sendMessage(message);
                } else if (type == 2 || type == 5) {
                    message = mainHandler.obtainMessage(10);
                    message.arg1 = (Integer) result;
                    mainHandler.sendMessage(message);
                } else if (type == 4) {
                    if (TextUtils.equals("success", (String) payResult.get("oppo_result"))) {
                        LogUtil.debug(TAG, "onSuccess: ");
                        onOppoPaySuccess();
                    }
                    if (payInProgress) {
                        payInProgress = false;
                    }
                } else if (type == 3) {
                    message = mainHandler.obtainMessage(15);
                    message.obj = result;
                    mainHandler.sendMessage(message);
                }
                LogUtil.debug(TAG, "payFinish: type = " + type + ", result = " + result);
            }
        });
    }

    /**
     * @param showToast
     * @return true 可以使用ticket, false不能使用ticket
     */
    private boolean showTicketTip(boolean showToast) {
        // Writes the coupon text for the checked ticket and reports whether it can be used: type 1
        // shows the discount, type 2 the fixed amount, type 3 the full and reduce rule if the
        // order price reaches the full price, type 4 returns false and other types return true
        // without text. It also refreshes the pay button first.
        OrderInfo orderItem = getCheckedOrderItem();
        if (orderItem != null && checkedTicketBean != null) {
            refreshPayButtonText();
            String tipStr;
            switch (checkedTicketBean.getType()) {
                case 1:
                    int ticketDiscount = checkedTicketBean.getDiscount();
                    tipStr = "使用" + ticketDiscount + "折优惠券";
                    LogUtil.debug(TAG, "ticketDiscount = " + ticketDiscount);
                    if (couponContentView == null) {
                        return true;
                    }
                    break;
                case 2:
                    float fixdPrice = checkedTicketBean.getFixedPrice();
                    tipStr = "使用￥" + fixdPrice + "定额优惠券";
                    LogUtil.debug(TAG, "fixdPrice = " + fixdPrice);
                    if (couponContentView == null) {
                        return true;
                    }
                    break;
                case 3:
                    float fullPrice = checkedTicketBean.getFullPrice();
                    float reducePrice = checkedTicketBean.getReducePrice();
                    String currentPriceStr = orderItem.getPrice();
                    LogUtil.debug(TAG, "fullPrice = " + fullPrice + ", reducePrice = " + reducePrice
                            + ", currentPrice = " + currentPriceStr);
                    // A full price of 0 means no minimum. Example: full 50 on a 30 order drops the
                    // ticket and returns false; full 20 with reduce 5 shows 使用满20减5优惠券, both
                    // values cut to whole numbers.
                    if (fullPrice > 0.0F && fullPrice > Float.parseFloat(currentPriceStr)) {
                        // 当前价格达不到满减的要求
                        checkedTicketBean = null;
                        if (showToast) {
                            ToastUtil.show(context, context.getString(AppResources.StringRes.can_not_use_free_multi));
                        }
                        return false;
                    }
                    String tipString = "使用满" + (int) fullPrice + "减" + (int) reducePrice + "优惠券";
                    if (couponContentView != null) {
                        couponContentView.setVisibility(View.VISIBLE);
                        couponContentView.setText(tipString);
                    }
                    return true;
                case 4:
                    return false;
                default:
                    return true;
            }
            // Reached only from types 1 and 2, which returned early when couponContentView is
            // null.
            couponContentView.setVisibility(View.VISIBLE);
            couponContentView.setText(tipStr);
            return true;
        }
        return false;
    }

    private void parseOrderInfo(String info) {
        // Pay types are built from the same JSON before orders, since selectOrderItem below uses
        // payTypeList and payTypeAdapter.
        if (GlobalConfigStore.isAliPaySupported(context)) {
            initPayTypeView(info);
        }
        // A null list from PayUtil.parseOrderList shows the server error and leaves the previous
        // orders in place.
        List<OrderInfo> orderItems = PayUtil.parseOrderList(info);
        if (orderItems == null) {
            showLoading(false);
            ToastUtil.show(context, context.getString(AppResources.StringRes.server_exception));
            return;
        }
        orderItemList = buildOrderItems(orderItems);
        orderAdapter.setData(orderItemList);
        // Tapping an order checks only that order, then updates coupon, pay types and the button
        // for it.
        orderAdapter.setOnItemClickListener(new OrderRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<OrderInfo> orderInfoItems = orderAdapter.getData();
                for (OrderInfo orderInfo : orderInfoItems) {
                    orderInfo.setChecked(false);
                }
                Log.d(TAG, "onClick: position=" + position);
                OrderInfo orderItem = orderInfoItems.get(position);
                orderItem.setChecked(true);
                orderAdapter.refresh();
                selectOrderItem(orderItem);
                refreshPayButtonText();
            }
        });
        // Applies the initially checked order so the coupon and pay type views match it.
        selectOrderItem(getCheckedOrderItem());
        refreshPayButtonText();
        // A ticket from the intent is applied here only when no ticketId is pending; a ticketId is
        // resolved later in getTicketToServer once the ticket list has loaded.
        if (TextUtils.isEmpty(ticketId)) {
            applyTicketFromIntent(getIntent(), true);
        }
    }

    private void initPayTypeView(String info) {
        Log.d(TAG, "initAbTestPayTypeView: orderInfo=" + info);

        // Builds the enabled pay types from the paySwitch array; empty or "[]" info yields the id
        // 1 entry alone, pre-checked. Entries with status 0, ids 2 and 5 failing
        // checkWeChatPayStatus and ids 3 and 4 failing checkJdPayStatus are skipped.
        payTypeList = new ArrayList<>();
        if (!TextUtils.isEmpty(info) && !info.equalsIgnoreCase("[]")) {
            try {
                JSONArray jsonArray = new JSONObject(info).optJSONArray("paySwitch");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        int status = itemObject.optInt("status");
                        int id = itemObject.optInt("id");
                        if (status == 0) {
                            continue;
                        }
                        if ((id == 2 || id == 5) && !PayHandleUtil.checkWeChatPayStatus(context)) {
                            Log.d(TAG, "initAbTestPayTypeView: ");
                            continue;
                        }
                        if ((id == 3 || id == 4) && !PayHandleUtil.checkJdPayStatus(context)) {
                            Log.d(TAG, "initJdData: checkJdPayStatus is null");
                            continue;
                        }
                        String describe = itemObject.optString("tip");
                        // Only id 1 starts checked and sets code 1000; when the server omits it,
                        // checkedPayType keeps its previous value until the user taps a type.
                        if (id == 1) {
                            payTypeList.add(new PayTypeItem(context.getString(AppResources.StringRes.pay_type_alipay_1001),
                                    AppResources.DrawableRes2.item_alipay, true, describe, id));
                            checkedPayType = 1000;
                        } else if (id == 2 || id == 5) {
                            payTypeList.add(new PayTypeItem(context.getString(AppResources.StringRes.wx),
                                    AppResources.DrawableRes2.item_wechat_pay, false, describe, id));
                        } else if (id == 3) {
                            payTypeList.add(new PayTypeItem(context.getString(AppResources.StringRes.jd),
                                    AppResources.DrawableRes2.item_jd_pay, false, describe, id));
                        } else if (id == 4) {
                            payTypeList.add(new PayTypeItem(context.getString(AppResources.StringRes.pay_select_jd_baitiao),
                                    AppResources.DrawableRes2.item_jd_baitiao, false, describe, id));
                            // For id 4 the server's money value is stored in the static
                            // PaySelectDialogFragment.floorPrice.
                            PaySelectDialogFragment.floorPrice = itemObject.optDouble("money");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            payTypeList.add(new PayTypeItem(context.getString(AppResources.StringRes.pay_type_alipay_1001),
                    AppResources.DrawableRes2.item_alipay, true, null, 1));
            checkedPayType = 1000;
        }
        // Shows two pay types per row.
        payTypeRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        payTypeAdapter = new BaseRecyclerAdapter<PayTypeItem>(context,
                AppResources.LayoutRes.layout_vip_order_pay_type, payTypeList) {
            @Override
            public void convert(RecyclerViewHolder holder, final PayTypeItem item) {
                ImageView payTypeIcon = (ImageView) holder.getView(AppResources.IdRes.pay_type_icon);
                TextView payTypeText = (TextView) holder.getView(AppResources.IdRes.pay_type_text);
                TextView describeText = (TextView) holder.getView(AppResources.IdRes.pay_item_tips);
                CheckBox checkBox = (CheckBox) holder.getView(AppResources.IdRes.check_pay_type_box);
                // The checkbox only displays state; taps go to the row, which checks this item
                // alone and maps its id to the pay code.
                checkBox.setClickable(false);
                checkBox.setChecked(item.isChecked());
                payTypeIcon.setImageResource(item.getIcon());
                payTypeText.setText(item.getName());
                String describe = item.getTip();
                if (TextUtils.isEmpty(describe)) {
                    describeText.setVisibility(View.GONE);
                } else {
                    describeText.setText(describe);
                    describeText.setVisibility(View.VISIBLE);
                }

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (PayTypeItem payTypeItem : payTypeList) {
                            payTypeItem.setChecked(false);
                        }
                        item.setChecked(true);
                        refresh();

                        int id = item.getId();
                        // Ids 1 to 5 map to codes 1000, 1001, 1003, 1004 and 1005; any other id
                        // keeps the previous code.
                        if (id == 1) {
                            checkedPayType = 1000;
                        } else if (id == 2) {
                            checkedPayType = 1001;
                        } else if (id == 3) {
                            checkedPayType = 1003;
                        } else if (id == 4) {
                            checkedPayType = 1004;
                        } else if (id == 5) {
                            checkedPayType = 1005;
                        }
                        Log.d(TAG, "onClick: id = " + id + ", checkPayType = " + checkedPayType);
                    }
                });
            }
        };
        payTypeRecycler.setAdapter(payTypeAdapter);
    }

    /**
     * @param ticketIdTemp
     * @return 对应id的票据，没有时为null
     */
    private ActivityTicketBean getTicketFromId(String ticketIdTemp) {
        // Searches ticketList for the id and clears the ticketId field whenever a non-empty id is
        // given, found or not, so a requested id is tried once. Returns null for an empty id, a
        // missing list or no match.
        LogUtil.debug(TAG, "getTicketFromId: ticketId = " + ticketIdTemp);
        if (!TextUtils.isEmpty(ticketIdTemp)) {
            ActivityTicketBean ticketBean = null;
            if (ticketList != null) {
                for (ActivityTicketBean ticketBeanTemp : ticketList) {
                    LogUtil.debug(TAG, "getTicketFromId id = " + ticketBeanTemp.getId());
                    if (ticketIdTemp.equals(ticketBeanTemp.getId())) {
                        ticketBean = ticketBeanTemp;
                        break;
                    }
                }
            }
            ticketId = null;
            return ticketBean;
        }
        return null;
    }

    /**
     * Uses the LoadingDialogHelper instance initialised in onCreate, so it must not be called
     * before onCreate has run.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingHelper.show("loading");
        } else {
            loadingHelper.dismiss();
        }
    }

    /**
     * 检查选中的票据是否适用于订单
     */
    private void checkTicketForOrder(String orderId) {
        // With no ticket the text is reset. A ticket that lists this order and passes
        // showTicketTip is kept; otherwise it is dropped, and in both remaining cases
        // applyTicketResponse picks the first fitting ticket for this order.
        if (checkedTicketBean == null) {
            if (couponContentView != null) {
                couponContentView.setText(AppResources.StringRes.nothing);
            }
        } else {
            boolean currentCanUse = checkedTicketBean.getOrderIds().contains(orderId);
            LogUtil.debug(TAG, "contains = " + currentCanUse);
            if (currentCanUse && showTicketTip(false)) {
                return;
            }
            checkedTicketBean = null;
        }
        applyTicketResponse(ticketResponseBean);
    }

    /**
     * @param goodsId
     */
    private void startPay(String goodsId) {
        // Always pays the checked list order, never the no-ad order.
        goPay(goodsId, false);
    }

    /**
     * Finds views and wires clicks. Must run before requestOrderInfo, because its cached path
     * calls parseOrderInfo at once and needs orderAdapter and payTypeRecycler.
     */
    private void initView() {
        ((ImageView) findViewById(AppResources.IdRes.iv_back)).setOnClickListener(this);
        ((LinearLayout) findViewById(AppResources.IdRes.user_info_layout)).setOnClickListener(this);
        payActionButton = (Button) findViewById(AppResources.IdRes.pay_action_btn);
        payActionButtonBottom = (Button) findViewById(AppResources.IdRes.pay_action_btn_bottom);
        payActionButton.setOnClickListener(this);
        payActionButtonBottom.setOnClickListener(this);
        Button hiddenButton;
        // Shows only one of the two pay buttons, chosen by isPayButtonAtBottom;
        // refreshPayButtonText writes to the same one.
        if (GlobalConfigStore.isPayButtonAtBottom(context)) {
            payActionButtonBottom.setVisibility(View.VISIBLE);
            hiddenButton = payActionButton;
        } else {
            payActionButton.setVisibility(View.VISIBLE);
            hiddenButton = payActionButtonBottom;
        }
        hiddenButton.setVisibility(View.GONE);
        // The optimized style is applied to the bottom button even when the top one is shown; the
        // margins are converted from dp to pixels.
        if (GlobalConfigStore.isPayButtonOptimized(context)) {
            payActionButtonBottom.setBackgroundResource(AppResources.DrawableRes2.bg_pay_order_btn_optimized);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) payActionButtonBottom.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dp2px(context, 10.0F);
            layoutParams.leftMargin = DensityUtil.dp2px(context, 25.0F);
            layoutParams.rightMargin = DensityUtil.dp2px(context, 25.0F);
            payActionButtonBottom.setLayoutParams(layoutParams);
        }
        userAvatarView = (ImageView) findViewById(AppResources.IdRes.user_avatar_icon);
        sexIconView = (ImageView) findViewById(AppResources.IdRes.pay_iv_sex);
        userNameView = (TextView) findViewById(AppResources.IdRes.user_name);
        vipTimeView = (TextView) findViewById(AppResources.IdRes.tv_vip_time);
        vipTimeView.setText(context.getString(AppResources.StringRes.validity_time).concat("-"));
        vipSuperscriptView = (ImageView) findViewById(AppResources.IdRes.icon_vip_superscript);
        vipSuperscriptView2 = (ImageView) findViewById(AppResources.IdRes.icon_vip_superscript_2);
        vipSuperscriptView3 = (ImageView) findViewById(AppResources.IdRes.icon_vip_superscript_3);
        AppHelper.setIconGray(vipSuperscriptView, true);
        AppHelper.setIconGray(vipSuperscriptView2, true);
        AppHelper.setIconGray(vipSuperscriptView3, true);
        freeTrialView = (TextView) findViewById(AppResources.IdRes.tv_free_trial);
        freeTrialView.setOnClickListener(this);
        noAdItemLayout = (RelativeLayout) findViewById(AppResources.IdRes.item_no_ad);
        noAdItemLayout.setOnClickListener(this);
        noAdPriceView = (TextView) findViewById(AppResources.IdRes.new_no_ad_price);
        ((RelativeLayout) findViewById(AppResources.IdRes.item_invite_friends)).setOnClickListener(this);
        preventAccountLayout = (RelativeLayout) findViewById(AppResources.IdRes.to_prevent_account);
        preventAccountLayout.setOnClickListener(this);
        randomCouponView = (TextView) findViewById(AppResources.IdRes.tv_random_coupon);
        randomCouponView.setOnClickListener(this);
        randomCouponView.setVisibility(View.GONE);
        couponItemLayout = (RelativeLayout) findViewById(AppResources.IdRes.coupon_item);
        couponContentView = (TextView) findViewById(AppResources.IdRes.coupon_content);
        couponContentView.setOnClickListener(this);
        oneYuanBuyLayout = (LinearLayout) findViewById(AppResources.IdRes.rl_one_yuan_buy);
        oneYuanBuyLayout.setVisibility(View.GONE);
        oneYuanArrowView = (ImageView) findViewById(AppResources.IdRes.one_yuan_arrow);
        oneYuanArrowView.setVisibility(View.GONE);
        timeStartOrRemainingView = (TextView) findViewById(AppResources.IdRes.time_start_or_remaining);
        timeStampView = (TextView) findViewById(AppResources.IdRes.time_stamp);
        jumpToBuyView = (TextView) findViewById(AppResources.IdRes.tv_jump_to_buy);
        ((TextView) findViewById(AppResources.IdRes.user_protocol)).setOnClickListener(this);
        ((TextView) findViewById(AppResources.IdRes.faq)).setOnClickListener(this);
        ((TextView) findViewById(AppResources.IdRes.user_feedback)).setOnClickListener(this);
        vipRightsLayout = (LinearLayout) findViewById(AppResources.IdRes.vip_rights);
        // 权益图标和文案
        for (int i = 0; i < drawableRes.length; i++) {
            // drawableRes and vipRightStrs are parallel arrays; the loop runs over drawableRes, so
            // both must keep the same length and order.
            View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_new_vip_rights, null);
            ImageView equityIcon = (ImageView) view.findViewById(AppResources.IdRes.item_img);
            TextView equityStr = (TextView) view.findViewById(AppResources.IdRes.item_describe);
            equityIcon.setBackgroundResource(drawableRes[i]);
            equityStr.setText(vipRightStrs[i]);
            vipRightsLayout.addView(view);
        }
        payTypeRecycler = (RecyclerView) findViewById(AppResources.IdRes.pay_type_recycler);
        orderRecycleView = (RecyclerView) findViewById(AppResources.IdRes.order_recycle_view);
        // Orders scroll horizontally; the adapter starts with the empty orderItemList until
        // parseOrderInfo sets the data.
        orderRecycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        orderAdapter = new OrderRecyclerAdapter(context, AppResources.LayoutRes.item_new_vip_order, orderItemList);
        orderRecycleView.setAdapter(orderAdapter);
        cyclePayRuleView = (TextView) findViewById(AppResources.IdRes.cycle_pay_rule);
    }

    /**
     * The prevent-account entry is shown only when MultiPayUtil reports the multi engine as shown.
     */
    private void refreshPreventAccountEntry() {
        if (MultiPayUtil.isMultiEngineShow(context)) {
            preventAccountLayout.setVisibility(View.VISIBLE);
        } else {
            preventAccountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据登录和会员状态刷新用户信息
     */
    private void statusChanged() {
        // Refreshes the header for the current login and VIP state. A logged-out user without VIP,
        // or any logged-out user outside the free version, sees trial validity when a trial runs,
        // else the logged-out look; otherwise the avatar, name and sex are loaded, server VIP
        // status is requested, and trial or gray badges follow when the local VIP value is 0.
        isLogin = ConfigManager.getInstance().isLogin(context);
        boolean isUserMode = AppHelper.isFreeVersion(context);
        boolean isVip = VipManager.hasVipValue(context, true);
        LogUtil.debug(TAG, "statusChanged: isUserM = " + isUserMode + " , isVip = " + isVip);
        String validity = context.getString(AppResources.StringRes.validity_time);
        if (!isLogin) {
            userNameView.setText(context.getString(AppResources.StringRes.no_login));
        }
        if (orderAdapter != null) {
            orderAdapter.refresh();
        }
        // The else branch also covers a logged-out free-version user who holds VIP, whose status
        // is then synced from the server.
        if (!isLogin && (!isUserMode || !isVip)) {
            if (PayUtil.isFreePayNow(context)) {
                showTrialValidity(validity);
                return;
            }
            if (FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                showNoAdTrialValidity();
                return;
            }
            // The logged-out look forgets the ticket list, so tickets of another account are not
            // matched later.
            ticketResponseBean = null;
            userAvatarView.setImageResource(AppResources.DrawableRes2.icon_unlogin);
            AppHelper.setIconGray(vipSuperscriptView, true);
            AppHelper.setIconGray(vipSuperscriptView2, true);
            AppHelper.setIconGray(vipSuperscriptView3, true);
            sexIconView.setVisibility(View.GONE);
        } else {
            // The avatar file is usericon plus the account id in the image directory, decoded at
            // up to 400 × 400; without a file the default login icon is used.
            Bitmap bitmap = BitmapUtil.decodeBitmap(BitmapUtil.getImageDir(context)
                    + "usericon" + ConfigManager.getInstance().getRid(context), 400, 400);
            if (bitmap != null) {
                userAvatarView.setImageBitmap(BitmapUtil.cropBitmap(bitmap, 400, 400, 0, 0));
            } else {
                userAvatarView.setImageResource(AppResources.DrawableRes2.icon_login);
            }
            String nickName = ConfigManager.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME);
            if (TextUtils.isEmpty(nickName)) {
                String phoneNumber = ConfigManager.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
                if (isLogin) {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        userNameView.setText(AppResources.StringRes.has_login);
                    } else {
                        // Masks the middle of the phone number: "13812345678" becomes
                        // "138****5678"; a number shorter than 7 characters throws
                        // StringIndexOutOfBoundsException.
                        userNameView.setText(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7));
                    }
                }
            } else {
                userNameView.setText(nickName);
            }
            int sex = ConfigManager.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX);
            sexIconView.setVisibility(View.VISIBLE);
            // Sex 1 shows the man badge, 2 the woman badge, any other value hides it.
            if (sex == 1) {
                sexIconView.setImageResource(AppResources.DrawableRes2.man_superscript);
            } else if (sex != 2) {
                sexIconView.setVisibility(View.GONE);
            } else {
                sexIconView.setImageResource(AppResources.DrawableRes2.woman_superscript);
            }
            int vipValue = VipManager.getVipValue(context, true);
            LogUtil.debug(TAG, "statusChanged: vipValue = " + vipValue);
            // Asks the server with a loading dialog; its reply may later overwrite the validity
            // text and badges set below.
            requestVipStatus(userInfoPrefs, true);
            // A positive VIP value keeps the validity line visible; the date itself comes from
            // requestVipStatus.
            if (vipValue > 0) {
                vipTimeView.setVisibility(View.VISIBLE);
                if (freeTrialView != null && VipManager.isFullVip(context)) {
                    freeTrialView.setVisibility(View.GONE);
                }
                return;
            }
            if (PayUtil.isFreePayNow(context)) {
                showTrialValidity(validity);
                return;
            }
            if (FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                showNoAdTrialValidity();
                return;
            }
            AppHelper.setIconGray(vipSuperscriptView, true);
            AppHelper.setIconGray(vipSuperscriptView2, true);
            AppHelper.setIconGray(vipSuperscriptView3, true);
        }
        // Reached by the logged-out path and by a logged-in user with no VIP and no trial; shows
        // the label followed by a dash.
        vipTimeView.setText(validity.concat("-"));
    }

    /**
     * 根据会员类型刷新权益角标
     */
    private void refreshVipSuperscript() {
        // Colours the badges by VIP type: full VIP all three, type 5 only the second, type 6 the
        // first with the multi-only icon; otherwise trial validity when a trial runs, else all
        // gray.
        String validity = context.getString(AppResources.StringRes.validity_time);
        if (VipManager.isFullVip(context)) {
            AppHelper.setIconGray(vipSuperscriptView, false);
            AppHelper.setIconGray(vipSuperscriptView2, false);
            AppHelper.setIconGray(vipSuperscriptView3, false);
        } else {
            if (VipManager.isType5(context, false)) {
                AppHelper.setIconGray(vipSuperscriptView, true);
                AppHelper.setIconGray(vipSuperscriptView2, false);
            } else {
                if (VipManager.isType6(context, false)) {
                    vipSuperscriptView.setImageResource(AppResources.DrawableRes2.vip_only_multi_icon);
                    AppHelper.setIconGray(vipSuperscriptView, false);
                } else {
                    if (PayUtil.isFreePayNow(context)) {
                        showTrialValidity(validity);
                        return;
                    }
                    if (FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                        showNoAdTrialValidity();
                        return;
                    }
                    AppHelper.setIconGray(vipSuperscriptView, true);
                }
                AppHelper.setIconGray(vipSuperscriptView2, true);
            }
            AppHelper.setIconGray(vipSuperscriptView3, true);
        }
    }

    /**
     * 无广告体验文案显示
     */
    private void showNoAdTrialValidity() {
        // Shows the no-ad trial end from no_ad_trial_endTime with only the second badge coloured.
        AppHelper.setIconGray(vipSuperscriptView, true);
        AppHelper.setIconGray(vipSuperscriptView2, false);
        AppHelper.setIconGray(vipSuperscriptView3, true);
        long endtime = payPrefs.getLong("no_ad_trial_endTime", 0L);
        String validity = context.getString(AppResources.StringRes.no_ad_validity_time);
        String time = TicketUtil.formatTime(String.valueOf(endtime));
        vipTimeView.setText(validity.concat(time));
    }

    /**
     * Handles the pay button, in order: needs network and a checked order; stops when a cycle
     * payment is active; needs login to use a ticket; channel 52 requires login for any purchase
     * and 107 orders require it for result; fetches a uid when logged in without one; offers an
     * upgrade for type-5 users buying a 102 order; otherwise pays through checkUidAndPay.
     */
    final void onPayButtonClick() {
        if (!PhoneInfoUser.isNetworkConnected(this)) {
            ToastUtil.show(context, context.getString(AppResources.StringRes.umcsdk_network_error));
            return;
        }
        OrderInfo orderItemNewBean = getCheckedOrderItem();
        if (orderItemNewBean == null) {
            return;
        }
        boolean isCycle = TextUtils.equals(orderItemNewBean.getOrderType(), "107");
        int mCycleType = PrefsHelper.get(context, "USERINFO", "cycle_payment_status", 0);
        LogUtil.debug(TAG, "PayBtnClick: mCycleType=" + mCycleType);
        // cycle_payment_status 1 means a cycle subscription is active (set by onPaySuccess for 107
        // and by requestVipStatus from is_cycle), so a further purchase is stopped with a notice.
        if (mCycleType == 1) {
            Dialog dialog = new DialogUtil.DialogBuilder()
                    .setContent((CharSequence) context.getString(AppResources.StringRes.has_got_cycle_pay_vip))
                    .setSingleButton(true).setRightText(context.getString(AppResources.StringRes.i_got_it))
                    .setListener(new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).build(context);
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            return;
        }

        boolean isMatch = isCheckedTicketUsable();
        boolean loggedIn = ConfigManager.getInstance().isLogin(context);
        if (!loggedIn && checkedTicketBean != null && isMatch) {
            showLoginForTicketDialog();
            return;
        }

        // Main channel 52 always sends a logged-out user to plain login; other channels require
        // login only for 107 orders, through request 1001 so onActivityResult retries the
        // purchase.
        boolean loginPay = ApkInfo.getMainChannel(context) == 52;
        if (!loggedIn) {
            if (loginPay) {
                startLogin();
                return;
            }
            if (isCycle) {
                startLoginForResult();
                return;
            }
        }
        PayPathUtil.getInstance().setPayPath(context, 2);
        String uid = ConfigManager.getInstance().getRid(context);
        // A logged-in user whose account id is empty or "0" first fetches user info; payment
        // continues only when saveUserInfo returns true.
        if (loggedIn && (TextUtils.isEmpty(uid) || TextUtils.equals(uid, "0"))) {
            TicketUtil.requestUid(context, userInfoPrefs, new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    showLoading(false);
                    String decrypt;
                    try {
                        decrypt = EncryptUtil.decrypt(result, CommonData.AESKey);
                        if (TextUtils.isEmpty(decrypt)) {
                            LogUtil.debug(TAG, "content is empty");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.debug(TAG, "AES exception = " + e.getMessage());
                        return;
                    }
                    try {
                        if (TicketUtil.saveUserInfo(new JSONObject(decrypt), userInfoPrefs)) {
                            checkUidAndPay();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.debug(TAG, "json exception");
                    }
                }

                @Override
                public void onFailure(String result) {
                    showLoading(false);
                    LogUtil.debug(TAG, "onFailed info = " + result);
                }
            });
        } else if (VipManager.isType5(context, false) && orderItemNewBean != null
                && TextUtils.equals(orderItemNewBean.getOrderType(), "102")) {
            // Type-5 VIPs buying a 102 order first request upgrade info. On failure the normal
            // payment starts on the main thread; results of an upgrade payment reach the listener
            // below, which uses the same message mapping as goPay and reports each success.
            NoAdVipUpgradeUtil.getInstance().requestUpgradeInfo(context, 5,
                    new NoAdVipUpgradeUtil.UpgradeCallback() {
                        @Override
                        protected void onUpgradeSuccess() {
                        }

                        @Override
                        protected void onUpgradeFailed() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkUidAndPay();
                                }
                            });
                        }
                    }, new PayInterfaceUtil.PayListener() {
                        @Override
                        public void onPayStart() {
                            showLoading(true);
                        }

                        @Override
                        public void onPayTypeSelected(int payType) {
                        }

                        @Override
                        public void onPayResult(Map<String, Object> payResult) {
                            try {
                                LogUtil.debug(TAG, "payFinish: map=" + payResult);
                                if (payResult == null) {
                                    return;
                                }
                                int type = (Integer) payResult.get("type");
                                Object result = payResult.get("result");
                                Object object = payResult.get("object");
                                LogUtil.debug(TAG, "payFinish: type = " + type + ", result = " + result);

                                boolean isSuccess = false;
                                if (type == 1) {
                                    Message message = mainHandler.obtainMessage(1);
                                    message.obj = object;
                                    mainHandler.sendMessage(message);
                                    // For type 1, result holds the status string, and only 9000
                                    // counts as success for the report.
                                    isSuccess = TextUtils.equals((String) result, "9000");
                                } else if (type == 2 || type == 5) {
                                    Message message = mainHandler.obtainMessage(10);
                                    message.arg1 = (Integer) result;
                                    mainHandler.sendMessage(message);
                                    if (((Integer) result).intValue() == 0) {
                                        isSuccess = true;
                                    }
                                } else if (type == 4) {
                                    if (TextUtils.equals("success", (String) payResult.get("oppo_result"))) {
                                        onOppoPaySuccess();
                                        isSuccess = true;
                                    }
                                } else if (type == 3) {
                                    Message message = mainHandler.obtainMessage(15);
                                    message.obj = result;
                                    mainHandler.sendMessage(message);
                                }
                                if (isSuccess) {
                                    EventTracker.getInstance().newEvent()
                                            .setDescription("去广告会员补差价,实际支付成功次数").setPriKey1(89000)
                                            .setPriKey2(5).setIntKey(3).asBiEvent().report(context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            checkUidAndPay();
        }
    }

    /**
     * 跳转到登录界面
     */
    private void startLogin() {
        // Plain login with no result; the purchase is not resumed afterwards.
        startActivity(new Intent(context, LoginActivity.class));
        overridePendingTransition(AppResources.AnimRes.slide_left_in, AppResources.AnimRes.slide_left_out);
    }

    /**
     * Login with request code 1001; a RESULT_OK return calls onPayButtonClick again.
     */
    private void startLoginForResult() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "ticket_login");
        startActivityForResult(intent, 1001);
        overridePendingTransition(AppResources.AnimRes.slide_left_in, AppResources.AnimRes.slide_left_out);
    }

    /**
     * 控制无广告选项的显示和隐藏
     */
    private void refreshNoAdItem() {
        // The no-ad item shows only when the ad switch is on, the user has no VIP value, and
        // either is not type 5 or FreeTrialManager reports the no-ad trial flag; it is hidden in
        // all other cases.
        if (PayUtil.isAdSwitchOn()) {
            if (!VipManager.hasVipValue(context, false)
                    && (!VipManager.isType5(context, false) || FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag())) {
                if (noAdItemLayout != null) {
                    noAdItemLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        if (noAdItemLayout == null) {
            return;
        }
        noAdItemLayout.setVisibility(View.GONE);
    }

    /**
     * Asks a logged-out user holding a usable ticket to log in; confirming starts login for
     * result, so the purchase resumes afterwards.
     */
    private void showLoginForTicketDialog() {
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setContent((CharSequence) context.getString(AppResources.StringRes.login_for_use_ticket))
                .setLeftText(context.getString(AppResources.StringRes.dialog_cancel))
                .setRightText(context.getString(AppResources.StringRes.user_login))
                .setListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        startLoginForResult();
                    }
                }).build(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void showNoAdNoticeDialog() {
        // Without a no-ad order from the last order list, only the server error is shown.
        if (noAdOrderBean == null) {
            String message = context.getString(AppResources.StringRes.server_exception);
            ToastUtil.show(context, message);
            return;
        }
        String content = String.format(context.getString(AppResources.StringRes.no_ad_notice_dialog_content_new),
                Float.valueOf(noAdOrderBean.getPrice()));
        // Finds the phrase in the formatted text, colours its first three characters #ff6a69 and
        // makes the whole phrase bold. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE and style 1 is
        // Typeface.BOLD.
        int start = content.indexOf("不支持应用多开和防封号");
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6a69")), start, start + 3, 33);
        spannableString.setSpan(new StyleSpan(1), start, "不支持应用多开和防封号".length() + start, 33);
        String leftBtnStr = context.getString(AppResources.StringRes.thinking_again);
        String rightBtnStr = context.getString(AppResources.StringRes.no_ad_notice_dialog_btn);
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setContent(spannableString)
                .setTitle((CharSequence) context.getString(AppResources.StringRes.pay_for_hint))
                .setTitleVisible(true)
                .setLeftText(leftBtnStr)
                .setRightText(rightBtnStr)
                .setRightButtonBackground(AppResources.DrawableRes2.new_pay_order_btn)
                .setContentTextColor(AppResources.ColorRes.color_333333)
                .setListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        EventTracker.getInstance().newEvent().setCategory(170).setPriKey1(2).asBiEvent().report(context);
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        EventTracker.getInstance().newEvent().setCategory(170).setPriKey1(3).asBiEvent().report(context);
                        dialog.dismiss();
                        // Channel 52 requires login before the no-ad purchase as well.
                        boolean loginPaySt = ApkInfo.getMainChannel(context) == 52;
                        boolean loggedIn = ConfigManager.getInstance().isLogin(context);
                        if (loginPaySt && !loggedIn) {
                            startLogin();
                            return;
                        }
                        goPay((String) null, true);
                    }
                }).build(context);
        if (dialog != null) {
            dialog.show();
            EventTracker.getInstance().newEvent().setCategory(170).setPriKey1(1).asBiEvent().report(context);
        }
    }

    /**
     * Id of the order being bought: the no-ad order while payInProgress is set, else the checked
     * order; -1 when there is none or the id is not numeric.
     */
    private int getSelectOrderId() {
        try {
            OrderInfo orderItem;
            if (payInProgress) {
                orderItem = noAdOrderBean;
            } else {
                orderItem = getCheckedOrderItem();
            }
            if (orderItem != null) {
                int orderId = Integer.parseInt(orderItem.getId());
                LogUtil.debug(TAG, "getSelectOrderType: orderId=" + orderId);
                return orderId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Shows the trial explanation after a rewarded trial, with a separate text when isHuaweiPhone
     * is true, and reports both the impression and the button tap.
     */
    private void showFreeTrialDialog() {
        String content = context.getString(AppResources.StringRes.free_trial_dialog_new);
        String freeTrial = PhoneInfoUser.isHuaweiPhone()
                ? context.getString(AppResources.StringRes.free_trial_dialog_huawei) : content;
        String buttonName = context.getString(AppResources.StringRes.i_got_it);
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setTitle((CharSequence) context.getString(AppResources.StringRes.down_multi_title))
                .setContent((CharSequence) freeTrial)
                .setSingleButton(true).setRightText(buttonName)
                .setRightButtonBackground(AppResources.DrawableRes2.bg_dialog_trial_btn)
                .setContentTextColor(AppResources.ColorRes.color_333333)
                .setListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(15).asPayEvent().report(context);
                        if (GlobalConfigStore.isAdTraceEnabled(context)) {
                            EventTracker.getInstance().newEvent().setCategory(169).setPriKey2(1).asAdEvent()
                                    .report(context);
                        }
                    }
                }).build(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.show();
            EventTracker.getInstance().newEvent().setDescription("试用弹窗展示").setPriKey1(88000).setPriKey2(2)
                    .asBiEvent().report(context);
        }
    }

    /**
     * 支付结果未知时，延迟查询服务器上的支付结果
     */
    private void queryShareResult() {
        // Runs for status 8000 or 6004: waits five seconds on a background thread, asks the server
        // for the pay status and sends what 3. A status above 0 with type 1 to 3 stores that VIP
        // type and sends arg1 3; above 0 with another type sends 4; 0 or less sends 0; any
        // exception sends 4.
        final Message message = mainHandler.obtainMessage();
        message.what = 3;
        try {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000L);
                        PayResult payResult = ShareUtil.getInstance().requestPayStatus(context);
                        int type = payResult.getType();
                        int amount = payResult.getStatus();
                        LogUtil.debug(TAG, "type:" + type);
                        if (amount > 0) {
                            if (type != 0 && type < 4) {
                                VipManager.updateVipType(context, type);
                                message.arg1 = 3;
                            } else {
                                message.arg1 = 4;
                            }
                        }
                        mainHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg1 = 4;
                        mainHandler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            mainHandler.sendMessage(message);
        }
    }

    /**
     * Reads the entry source, sets the pay path (15 from multi, 14 from banner, 1 otherwise and
     * for notifications), refreshes the header when there is something to show, and starts the
     * random coupon and one-yuan queries. Runs from onCreate and again from onNewIntent.
     */
    public void initFromIntent(Intent intent) {
        fromSource = intent.getStringExtra("from");
        LogUtil.debug(TAG, "from = " + fromSource);
        if (TextUtils.equals(fromSource, "multi")) {
            PayPathUtil.getInstance().setPayPath(context, 15);
        } else if (TextUtils.equals(fromSource, "banner")) {
            PayPathUtil.getInstance().setPayPath(context, 14);
        } else if (TextUtils.equals(fromSource, "VipRightsOnAppActivity")) {
            fromVipRightsOnApp = true;
        } else if (TextUtils.equals(fromSource, "trialOverdueDialog")) {
            fromTrialOverdue = true;
            trialOverdueFlag = true;
        }
        isLogin = ConfigManager.getInstance().isLogin(context);
        // 从通知进入
        String from = getIntent().getStringExtra("notification");
        // Notification extras are read from getIntent(), which onNewIntent fills with the new
        // extras first; only typeVip or typeOfficialActivity with a positive index count.
        int msgId = getIntent().getIntExtra("index", 0);
        LogUtil.debug(TAG, "notification = " + from + ", index = " + msgId);
        if ((TextUtils.equals(from, PushItem.typeVip) || TextUtils.equals(from, PushItem.typeOfficialActivity))
                && msgId > 0) {
            AppHelper.onNotificationOpened(context, from, msgId);
            PayPathUtil.getInstance().setPayPath(context, 1);
            EventTracker.getInstance().newEvent().setPriKey1(64000).setPriKey2(1).asPayEvent().report(context);
        }
        // Any source other than multi or banner ends with path 1, including VipRightsOnAppActivity
        // and the trial overdue dialog.
        if (!TextUtils.equals(fromSource, "multi") && !TextUtils.equals(fromSource, "banner")) {
            PayPathUtil.getInstance().setPayPath(context, 1);
        }

        boolean checkIsVip = AppHelper.isFreeVersion(context) && VipManager.hasVipValue(context, true);
        LogUtil.debug(TAG, "enterNeedRefresh: checkIsVip=" + checkIsVip);
        // Logged-out users without VIP and without the no-ad trial flag keep the header set up in
        // initView.
        if (isLogin || checkIsVip || FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
            statusChanged();
        }
        refreshRandomCouponEntry();
        queryOneGetVipConfig();
        EventTracker.getInstance().newEvent().setDescription("支付界面展示统计").setPriKey1(56000).asBiEvent()
                .reportImmediately(context);
    }

    /**
     * Same request with forceDiffLoginUid false.
     */
    public void requestVipStatus(SharedPreferences preferences, boolean isTip) {
        requestVipStatus(preferences, isTip, false);
    }

    /**
     * Requests VIP status and updates local VIP data and the validity line. The diff-login URL is
     * used when forced for a logged-out user, or when a free-version user is logged out after a
     * recorded payment; then only the status is shown. Otherwise flag 1 updates the stored VIP
     * level and expiry mark.
     */
    public void requestVipStatus(SharedPreferences preferences, boolean isTip, final boolean forceDiffLoginUid) {
        String toService = RequestParamsBuilder.getInstance().buildUserParams(preferences, context);
        // Empty user parameters stop here with a server error toast before any request.
        if (TextUtils.isEmpty(toService)) {
            String str2 = context.getString(AppResources.StringRes.server_exception);
            ToastUtil.show(context, str2);
            return;
        }
        LogUtil.debug(TAG, "  " + toService);
        String encryptContent = EncryptUtil.encrypt(toService);
        boolean useDiffLoginUrl = true;
        if (isTip) {
            showLoading(true);
        }
        String url = CommonData.switchDeviceUrl;
        boolean b = AppHelper.isFreeVersion(context);
        // c is the stored USER_STATUS flag, used here instead of isLogin.
        final boolean c = ConfigManager.getInstance().getBoolean(preferences, CommonData.USER_STATUS);
        Boolean successHasNotLogin = PrefsHelper.get(context, "pay_pre_use_file", "user_pay_success", false);
        // 未登录但已支付成功时同步数据
        boolean sync = b && !c && successHasNotLogin.booleanValue();
        if ((forceDiffLoginUid && !c) || sync) {
            url = CommonData.diffloginUidUrl;
        } else {
            useDiffLoginUrl = false;
        }
        LogUtil.debug(TAG, "toServer url : " + url);
        final boolean finalUseDiffLoginUrl = useDiffLoginUrl;
        HttpUtil.getInstance().post(url, encryptContent, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug(TAG, "success " + result);
                if (TextUtils.isEmpty(result)) {
                    LogUtil.debug(TAG, "server return empty");
                    showLoading(false);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int flag = jsonObject.optInt("flag");
                    int v_p = jsonObject.optInt("vip");
                    LogUtil.debug(TAG, "flag = " + flag + "v_p = " + v_p);
                    String endtime = jsonObject.optString("endtime");
                    String current = jsonObject.optString("current");
                    int isCycleServer = jsonObject.optInt("is_cycle"); // 当前是否为包月
                    int isCycledServer = jsonObject.optInt("cycled"); // 曾经是否为包月
                    int cycleStatus = PrefsHelper.get(context, "USERINFO", "cycle_payment_status", 0);
                    int hasCyclePayment = PrefsHelper.get(context, "USERINFO", "has_cycle_payment", 0);
                    LogUtil.debug(TAG, "onSuccess: cycleStatus=" + cycleStatus + ", " + hasCyclePayment);
                    // Server values win: is_cycle and cycled overwrite cycle_payment_status and
                    // has_cycle_payment when they differ, and a changed cycled value redraws the
                    // order list.
                    if (isCycleServer != cycleStatus) { // 不相等以服务器为准
                        PrefsHelper.put(context, "USERINFO", "cycle_payment_status", isCycleServer);
                    }
                    if (isCycledServer != hasCyclePayment) {
                        PrefsHelper.put(context, "USERINFO", "has_cycle_payment", isCycledServer);
                        if (orderAdapter != null) {
                            orderAdapter.refresh();
                        }
                    }

                    // A stored mipay_time within 60 seconds of the server time counts as a recent
                    // payment of that kind, and an older mark is removed. While it holds, the
                    // stored close and current times are not overwritten.
                    long oldMiTime = PrefsHelper.get(context, "hf_pay_switch", "mipay_time", 0L);
                    boolean isMiPay;
                    if (oldMiTime != 0L) {
                        if (Math.abs(Long.parseLong(current) - oldMiTime) < 60L) {
                            isMiPay = true;
                        } else {
                            PrefsHelper.remove(context, "hf_pay_switch", "mipay_time");
                            isMiPay = false;
                        }
                    } else {
                        isMiPay = false;
                    }
                    if (!TextUtils.isEmpty(endtime) && !isMiPay) {
                        userInfoPrefs.edit().putLong("vip_close_time", Long.parseLong(endtime)).apply();
                    }
                    // For such a payment the end is extended locally to max(stored close time,
                    // current) plus getDays(current) days in seconds. Example: current 1000, close
                    // 500 and 30 days give 1000 + 2592000 = 2593000.
                    if (isMiPay) {
                        long closeTime = userInfoPrefs.getLong("vip_close_time", 0L);
                        endtime = "" + ((closeTime <= Long.parseLong(current) ? Long.parseLong(current) : closeTime)
                                + TicketUtil.getDays(current) * 24 * 60 * 60);
                    }
                    if (!TextUtils.isEmpty(current) && !isMiPay) {
                        userInfoPrefs.edit().putLong("vip_current_time", Long.parseLong(current)).apply();
                    }
                    // vip到期时间
                    String time = TicketUtil.formatTime(endtime);
                    String validity = context.getString(AppResources.StringRes.validity_time);
                    String end = context.getString(AppResources.StringRes.has_due_time);
                    LogUtil.debug(TAG, "onSuccess: lastTime=" + time);

                    // Diff-login replies only update the display: v_p 4 shows the expired line,
                    // v_p above 1 records the payment, stores the VIP type and, when forced,
                    // returns to the main screen through what 14.
                    if (finalUseDiffLoginUrl) {
                        if (v_p == 4) {
                            if (PayUtil.isFreePayNow(context)) {
                                showTrialValidity(validity);
                            } else if (FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                                showNoAdTrialValidity();
                            } else {
                                vipTimeView.setVisibility(View.VISIBLE);
                                // The last three characters of the line are coloured red.
                                String str = validity.concat(time).concat(" ").concat(end);
                                SpannableString spannableString = new SpannableString(str);
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
                                        str.length() - 3, str.length(), 33);
                                vipTimeView.setText(spannableString);
                            }
                        } else if (v_p > 1) {
                            PrefsHelper.put(context, "pay_pre_use_file", "user_pay_success_time",
                                    System.currentTimeMillis());
                            PrefsHelper.put(context, "pay_pre_use_file", "user_pay_success", true);
                            LogUtil.debug(TAG, "endtime = " + endtime);
                            if (!TextUtils.isEmpty(endtime)) {
                                String title = VipManager.isType6(context, false)
                                        ? context.getString(AppResources.StringRes.try_use_endtime_title) : validity;
                                vipTimeView.setVisibility(View.VISIBLE);
                                vipTimeView.setText(title.concat(time));
                            }
                            VipManager.updateVipType(context, v_p);
                            ConfigManager.getInstance().setVipRefreshed(context, true);
                            if (forceDiffLoginUid) {
                                mainHandler.removeMessages(14);
                                mainHandler.sendEmptyMessage(14);
                            }
                            if (PayInterfaceUtil.wechatPaying) {
                                PayPathUtil.getInstance().reportPaySuccess(context);
                            }
                        }
                        showLoading(false);
                        return;
                    }

                    // A flag other than 1 leaves local VIP data untouched.
                    if (flag != 1) {
                        LogUtil.debug(TAG, "先不管");
                        showLoading(false);
                    } else {
                        // The free version stores the level only when positive and not 4; other
                        // builds store it as given. During a recent mipay payment the local level
                        // replaces the server's.
                        if (!isMiPay) {
                            if (AppHelper.isFreeVersion(context)) {
                                if (v_p > 0 && v_p != 4) {
                                    ConfigManager.getInstance().putInt(userInfoPrefs, "USER_V001", v_p);
                                }
                            } else {
                                ConfigManager.getInstance().putInt(userInfoPrefs, "USER_V001", v_p);
                            }
                        } else {
                            v_p = ConfigManager.getInstance().getVipLevel(context);
                        }
                        LogUtil.debug(TAG, "无其他设备登录该账号");
                        // Level 4 shows the expired line, 1 or less hides the validity line, and
                        // above 1 shows the end date and stores the VIP type.
                        if (v_p == 4) {
                            if (PayUtil.isFreePayNow(context)) {
                                showTrialValidity(validity);
                            } else if (FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                                showNoAdTrialValidity();
                            } else {
                                vipTimeView.setVisibility(View.VISIBLE);
                                String str = validity.concat(time).concat(" ").concat(end);
                                SpannableString spannableString = new SpannableString(str);
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
                                        str.length() - 3, str.length(), 33);
                                vipTimeView.setText(spannableString);
                            }
                        } else if (v_p <= 1) {
                            vipTimeView.setVisibility(View.GONE);
                        } else {
                            LogUtil.debug(TAG, "endtime = " + endtime);
                            if (!TextUtils.isEmpty(endtime)) {
                                String title = VipManager.isType6(context, false)
                                        ? context.getString(AppResources.StringRes.try_use_endtime_title) : validity;
                                vipTimeView.setVisibility(View.VISIBLE);
                                vipTimeView.setText(title.concat(time));
                            }
                            VipManager.updateVipType(context, v_p);
                            ConfigManager.getInstance().setVipRefreshed(context, true);
                            try {
                                long diff = Math.abs(Long.parseLong(endtime) - Long.parseLong(current));
                                // Clears the expiry mark when end and current are more than three
                                // days apart: 345600 seconds is 4 days and clears, 172800 is 2 and
                                // does not. A non-numeric endtime skips this step.
                                double days = diff * 1.0 / 86400.0;
                                // 剩余超过3天时清除过期标记
                                boolean clear = days > 3.0;
                                LogUtil.debug(TAG, "diffTime = " + diff + ", result = " + days
                                        + ", diffResult = " + clear);
                                if (clear) {
                                    userInfoPrefs.edit()
                                            .putInt(ConfigManager.getInstance().getRid(context) + "HASEXPIRATION", 0)
                                            .apply();
                                }
                                if (PayInterfaceUtil.wechatPaying) {
                                    PayPathUtil.getInstance().reportPaySuccess(context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        refreshVipSuperscript();
                        showLoading(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug(TAG, "json exception");
                    showLoading(false);
                }
                // With forceDiffLoginUid and c false the request always took the diff-login
                // branch, which returns earlier, so this is reached only when parsing threw; the
                // main screen is then opened anyway.
                if (forceDiffLoginUid && !c) {
                    mainHandler.removeMessages(14);
                    mainHandler.sendEmptyMessage(14);
                }
            }

            @Override
            public void onFailure(String result) {
                LogUtil.debug(TAG, "failed = " + result);
                showLoading(false);
            }
        });
    }

    /**
     * 根据配置显示随机优惠券入口
     */
    public void refreshRandomCouponEntry() {
        // Fetches the random coupon config and, on the main thread, shows the floating entry with
        // its words when the switch is 1, hiding it otherwise.
        TicketUtil.queryConfig(context, new TicketUtil.DateFormatUtil() {
            @Override
            public void onHandle() {
                LogUtil.debug(TAG, "onHandle1: isMainThread=" + (Looper.myLooper() == Looper.getMainLooper()));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int switchSt = PrefsHelper.get(context, "random_coupon", "random_coupon_switch", -1);
                        String words = PrefsHelper.get(context, "random_coupon", "random_coupon_float_words", "");
                        if (switchSt == 1) {
                            randomCouponView.setVisibility(View.VISIBLE);
                            randomCouponView.setText(words);
                        } else {
                            randomCouponView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        // Brings other tasks of this app forward before closing when the screen was opened from
        // VipRightsOnAppActivity.
        if (fromVipRightsOnApp) {
            moveAppToFront();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Any return from the ticket list (1000), even a cancelled one, marks lastResultActivity
        // so onResume skips the ticket refetch once.
        if (requestCode == 1000) {
            lastResultActivity = "MyTicketActivity";
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    applyTicketFromIntent(data, false);
                    break;
                // 1001 is the login started by startLoginForResult; a successful login retries the
                // purchase.
                case 1001:
                    onPayButtonClick();
                    break;
                default:
                    break;
            }
        }
        // Results are also forwarded to PayInterfaceUtil for pay flows that return through
        // activity results.
        PayInterfaceUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        // The default back action runs only when no retention dialog is needed.
        if (checkCanGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int in = AppResources.AnimRes.slide_left_in;
        int out = AppResources.AnimRes.slide_left_out;

        // Login state read once for the clicks below that depend on it.
        boolean loggedIn = ConfigManager.getInstance().isLogin(context);
        if (id == AppResources.IdRes.iv_back) {
            if (checkCanGoBack()) {
                finish();
            }
        } else if (id == AppResources.IdRes.pay_action_btn || id == AppResources.IdRes.pay_action_btn_bottom) {
            EventTracker.getInstance().newEvent().setDescription("购买按钮点击").setPriKey1(88000).setPriKey2(5)
                    .setIntKey(getSelectOrderId()).asBiEvent().report(context);
            onPayButtonClick();
        } else if (id == AppResources.IdRes.user_info_layout) {
            // Logged in opens profile editing and marks the screen for a refresh on return; logged
            // out opens login.
            if (PhoneInfoUser.isNetworkConnected(this)) {
                if (loggedIn) {
                    Intent intent = new Intent(context, UserInfoEditActivity.class);
                    context.startActivity(intent);
                    needRefreshOnReturn = true;
                    overridePendingTransition(in, out);
                } else {
                    startLogin();
                }
                return;
            }
            ToastUtil.show(context, context.getString(AppResources.StringRes.umcsdk_network_error));
        } else if (id == AppResources.IdRes.tv_free_trial) {
            EventTracker.getInstance().newEvent().setDescription("免费试用点击").setPriKey1(88000).setPriKey2(1)
                    .asBiEvent().report(context);
            RewardAdUtil.getInstance(context).reportEvent(1, 2);
            EventTracker.getInstance().newEvent().setCategory(132).setPriKey2(14).asPayEvent().report(context);
            if (PhoneInfoUser.isNetworkConnected(this)) {
                AppEvent.onEvent(context, 13);
                SharedPreferences alipay = context.getSharedPreferences("alipay", MODE_PRIVATE);
                // A positive free_time in the alipay preferences means trial minutes were granted:
                // toast 1 when a trial runs and 2 otherwise, the entry hides and the trial starts.
                // When isHuaweiPhone is true those values are removed right after reading.
                int freeMinute = alipay.getInt("free_time", 0);
                if (PhoneInfoUser.isHuaweiPhone()) {
                    alipay.edit().remove("free_time").remove("free_time_change").apply();
                }
                if (freeMinute > 0) {
                    if (PayUtil.isFreePayNow(context)) {
                        showFreeTrialToast(1);
                    } else {
                        showFreeTrialToast(2);
                    }
                    if (freeTrialView != null) {
                        freeTrialView.setVisibility(View.GONE);
                    }
                    AppHelper.onFreeTrialStarted(context);
                    return;
                }
                // Without granted minutes, a rewarded ad grants the trial; any result hides the
                // entry, and a reward refreshes the header and shows the trial dialog.
                RewardAdUtil.RewardListener listener = new RewardAdUtil.RewardListener() {
                    @Override
                    public void onFailure() {
                        EventTracker.getInstance().newEvent().setDescription("试用领取失败-会员界面").setPriKey1(106000)
                                .setPriKey2(2).asBiEvent().report(context);
                    }

                    @Override
                    public void onResult(boolean isRewarded) {
                        ShareUtil.getInstance().setFreeTrialHidden(context, true);
                        freeTrialView.setVisibility(View.GONE);
                        if (isRewarded) {
                            EventTracker.getInstance().newEvent().setDescription("试用领取成功").setPriKey1(88000)
                                    .setPriKey2(3).asBiEvent().report(context);
                            statusChanged();
                            showFreeTrialDialog();
                        } else {
                            EventTracker.getInstance().newEvent().setDescription("试用领取失败-会员界面")
                                    .setPriKey1(106000).setPriKey2(2).setIntKey(2).asBiEvent().report(context);
                        }
                    }
                };
                // When ads can show, a notice dialog comes first; otherwise the reward flow runs
                // only if reward video is enabled.
                if (RewardAdUtil.getInstance(context).canShowAds()) {
                    EventTracker.getInstance().newEvent().setDescription("试用弹窗展示").setPriKey1(88000).setPriKey2(2)
                            .asBiEvent().report(context);
                    RewardAdUtil.getInstance(context).showRewardNoticeDialog(this, 1, listener);
                    return;
                }
                if (GlobalConfigStore.isRewardVideoEnabled(context)) {
                    RewardAdUtil.getInstance(context).rewardThenNotify(this, 1, listener);
                }
                return;
            }
            ToastUtil.show(context, context.getString(AppResources.StringRes.umcsdk_network_error));
        } else if (id == AppResources.IdRes.item_invite_friends) {
            Intent intent = new Intent(context, ShareForPay.class);
            startActivity(intent);
        } else if (id == AppResources.IdRes.item_no_ad) {
            // Reports the purchase click with the no-ad order id before the notice dialog, which
            // offers the purchase.
            if (noAdOrderBean != null) {
                EventTracker.getInstance().newEvent().setDescription("购买按钮点击").setPriKey1(88000).setPriKey2(5)
                        .setIntKey(Integer.parseInt(noAdOrderBean.getId())).asBiEvent().report(context);
            }
            if (PhoneInfoUser.isNetworkConnected(this)) {
                showNoAdNoticeDialog();
                return;
            }
            ToastUtil.show(context, context.getString(AppResources.StringRes.umcsdk_network_error));
        } else if (id == AppResources.IdRes.coupon_content) {
            if (PhoneInfoUser.isNetworkConnected(this)) {
                // Rebuilds ticketList for the checked order without touching the coupon text, then
                // hands it as JSON to MyTicketActivity through a static setter; the choice returns
                // with request 1000.
                applyTicketResponseWithCode(ticketResponseBean, 1000);
                if (ticketList == null) {
                    return;
                }
                Intent intent = new Intent(context, MyTicketActivity.class);
                JSONArray jsonArray = TicketUtil.toJsonArray(ticketList);
                LogUtil.debug(TAG, "jsonArray = " + jsonArray.toString());
                intent.putExtra("from", "PayMoreCountsActivity");
                MyTicketActivity.setTicketJson(jsonArray.toString());
                startActivityForResult(intent, 1000);
                overridePendingTransition(in, out);
                return;
            }
            ToastUtil.show(context, context.getString(AppResources.StringRes.umcsdk_network_error));
        } else if (id == AppResources.IdRes.to_prevent_account) {
            LogUtil.print("TO_PREVENT_TAG.....isLogin=" + isLogin + ", getVipValue=" + VipManager.getVipType(context));
            EventTracker.getInstance().newEvent().setDescription("开通VIP会员，防封号引擎入口的点击数").setPriKey1(54000)
                    .setPriKey2(9).asBiEvent().report(context);
            // Users without a VIP value, or not logged in, get the overdue dialog instead of the
            // prevent-account page.
            if (!VipManager.hasVipValue(context, false) || !isLogin) {
                MultiPayUtil.showOverdueDialog(context);
                return;
            }
            Intent intent = new Intent(context, PayMultiAppsActivity.class);
            intent.putExtra("pkg", "com.tencent.mm");
            startActivity(intent);
            overridePendingTransition(AppResources.AnimRes.slide_left_in, AppResources.AnimRes.slide_left_out);
        } else if (id == AppResources.IdRes.tv_random_coupon) {
            // 随机折扣优惠券规则
            String title = PrefsHelper.get(context, "random_coupon", "random_coupon_rule_title", "");
            // The rule text uses # as a line break and always ends with a newline, so an empty
            // rule still opens a dialog holding one blank line.
            String msg = PrefsHelper.get(context, "random_coupon", "random_coupon_rule", "").replaceAll("#", "\n");
            if (!msg.endsWith("\n")) {
                msg = msg + "\n";
            }
            if (!TextUtils.isEmpty(msg)) {
                TicketUtil.showRuleDialog(context, title, msg);
            }
            EventTracker.getInstance().newEvent().setDescription("随机折扣的浮层点击数").setPriKey1(44000).asBiEvent()
                    .report(context);
        } else if (id == AppResources.IdRes.user_protocol) {
            // The protocol page opens in a new task; an empty protocol URL does nothing.
            Intent intent = new Intent(context, AliWebViewActivity.class);
            String url = CommonData.APP_SERVICE_PROTOCOL_URL;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            intent.putExtra("click_url", url);
            intent.putExtra("from", "protocol");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(AppResources.AnimRes.slide_left_in, AppResources.AnimRes.slide_left_out);
        } else if (id == AppResources.IdRes.faq) {
            Intent intent = new Intent(context, HelpCenterActivity.class);
            startActivity(intent);
        } else if (id == AppResources.IdRes.user_feedback) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set first, since nearly every method reads it.
        context = this;
        OppoManager.getInstance().init(context.getApplicationContext());
        userInfoPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        payPrefs = getSharedPreferences("alipay", MODE_PRIVATE);
        loadingHelper = LoadingDialogHelper.getInstance();
        loadingHelper.init(context);
        // fromSource and ticketId are read before initView and requestOrderInfo, because the
        // cached order path parses at once and its ticket steps read them.
        fromSource = getIntent().getStringExtra("from");
        ticketId = getIntent().getStringExtra("ticketId");
        setContentView(AppResources.LayoutRes.activity_new_pay_vip);
        initView();
        // Starts loading orders before initFromIntent, so the ticket thread in onResume can wait
        // for them.
        requestOrderInfo();
        initFromIntent(getIntent());
        PayPathUtil.getInstance().reportPayPathStatistic(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Resets the static pay type, pay mode and pay path so they do not carry over to the next
        // screen; the one-yuan timer is cancelled so no tick touches views afterwards.
        PayUtil.setPayType("");
        PayUtil.setPayMode(0);
        PayPathUtil.getInstance().clearPayPath(context);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.debug(TAG, "onNewIntent");
        // Lets the one-yuan entry show again on the next timer run.
        oneYuanTickFirst = true;
        ticketId = intent.getStringExtra("ticketId");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Copies the new extras into getIntent(), since initFromIntent reads notification
            // extras and parseOrderInfo reads the ticket from getIntent().
            getIntent().putExtras(extras);
        }
        initFromIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause: ");
        // Remembers the account id so onResume can tell whether the account changed while away.
        lastRid = ConfigManager.getInstance().getRid(context);
        ActivityStateHelper.onPause(this, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume: ");
        ActivityStateHelper.onResume(2);
        // The trial entry shows only if no trial was claimed here, the user is not full VIP or the
        // VIP trial is active, the trial is not hidden, and either ad tracing is off or
        // free_select_dialog_click_no is true (its default).
        boolean hasClaimedTrial = ShareUtil.getInstance().isFreeTrialHidden(context);
        if (freeTrialView != null) {
            Boolean noMore = PrefsHelper.get(context, "free_tip", "free_select_dialog_click_no", true);
            if (!hasClaimedTrial && (!VipManager.isFullVip(context) || FreeTrialManager.getInstance(context).isVipFreeTrialActive())
                    && !AppHelper.isTrialHidden(context)
                    && (!GlobalConfigStore.isAdTraceEnabled(context) || noMore.booleanValue())) {
                if (GlobalConfigStore.isAdTraceEnabled(context)) {
                    EventTracker.getInstance().newEvent().setCategory(169).setPriKey2(1).asBiEvent().report(context);
                } else if (RewardAdUtil.getInstance(context).canShowAds()) {
                    // With ads available, a 48 × 48 pixel icon is drawn before the entry text.
                    Drawable image = context.getResources().getDrawable(AppResources.DrawableRes2.video_logo_coffee);
                    image.setBounds(0, 0, 48, 48);
                    freeTrialView.setCompoundDrawables(image, null, null, null);
                    freeTrialView.setCompoundDrawablePadding(ResourceUtil.dpToPx(context, 2.0F));
                }
                if (!trialEntryShown) {
                    trialEntryShown = true;
                    RewardAdUtil.getInstance(context).reportEvent(1, 1);
                }
                freeTrialView.setVisibility(View.VISIBLE);
            } else {
                freeTrialView.setVisibility(View.GONE);
            }
        }

        // A change in login state, a return from profile editing or the no-ad trial flag refreshes
        // the no-ad item and the header.
        boolean isNoAdTrial = FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag();
        if (isLogin != ConfigManager.getInstance().isLogin(context) || needRefreshOnReturn || isNoAdTrial) {
            refreshNoAdItem();
            statusChanged();
            needRefreshOnReturn = false;
        }
        refreshPreventAccountEntry();
        // 切换账号后清除之前选中的优惠券
        String rid = ConfigManager.getInstance().getRid(context);
        // Same account means a real id, no pending ticketId, and a previous id that is empty, "0"
        // or equal. Otherwise, unless opened from the trial overdue dialog, the source and
        // selected ticket are dropped.
        boolean sameAccount = !TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0") && TextUtils.isEmpty(ticketId)
                && (TextUtils.isEmpty(lastRid) || TextUtils.equals(lastRid, "0") || TextUtils.equals(lastRid, rid));
        if (!sameAccount && !fromTrialOverdue) {
            if (couponContentView != null) {
                couponContentView.setText(AppResources.StringRes.nothing);
            }
            fromSource = null;
            checkedTicketBean = null;
            refreshPayButtonText();
        }
        LogUtil.debug(TAG, "onResume " + lastResultActivity + ", from = " + fromSource
                + ", checkedTicketBean = " + checkedTicketBean + ", rid == currentRid = "
                + TextUtils.equals(lastRid, rid));
        boolean skipTicketRequest;
        // Tickets are refetched unless the user just returned from the ticket list, and then only
        // when no ticket is held or the screen came from MyTicketActivity.
        if (!TextUtils.equals("MyTicketActivity", lastResultActivity)
                && (checkedTicketBean == null || TextUtils.equals(fromSource, "MyTicketActivity"))) {
            // 等订单加载完成后再请求票据
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Waits off the main thread until the order request has finished or the
                    // adapter has orders, so ticket matching has orders to compare; a null data
                    // list ends the wait at once. getTicketToServer is then posted back to the
                    // main thread.
                    if (orderAdapter != null) {
                        synchronized (syncLock) {
                            while (!orderRequestFinished && orderAdapter.getData() != null
                                    && orderAdapter.getData().isEmpty()) {
                                try {
                                    syncLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getTicketToServer();
                                }
                            });
                        }
                    }
                }
            });
            skipTicketRequest = false;
        } else {
            lastResultActivity = "";
            showLoading(false);
            skipTicketRequest = true;
        }
        // pay_aciton_with_no_login together with wechatPaying marks a payment left open while
        // away: status is synced through the diff-login URL, tickets are refetched if not already
        // queued, and both paying flags are cleared.
        boolean payAction = PrefsHelper.get(context, "alipay", "pay_aciton_with_no_login", false);
        Log.d(TAG, "onResume: payAction=" + payAction);
        if (payAction && PayInterfaceUtil.wechatPaying) {
            requestVipStatus(userInfoPrefs, false, true);
            if (skipTicketRequest) {
                getTicketToServer();
            }
            CommonConfigHelper.setPaying(context, false);
            PayInterfaceUtil.wechatPaying = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug(TAG, "onStart: ");
        // Reports the screen impression on every start, including returns from other screens.
        EventTracker.getInstance().newEvent().setDescription("新会员界面展示").setPriKey1(88000).setPriKey2(4)
                .asBiEvent().report(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop: ");
    }
}
