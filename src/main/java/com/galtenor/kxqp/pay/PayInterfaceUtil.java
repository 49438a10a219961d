/*
 * Carries a payment from an order's price to a payment object and reports the outcome to one
 * registered PayListener. startPayWithOrder and startPayWithFlag turn the order's current price
 * into a needPayMoney map. startPayWithParams then shows PaySelectDialogFragment, and startPay
 * routes the type code the dialog picks to the 1000 branch, the 1001/1005 branch or payByJdPay.
 * Each branch that gets a pay object calls onPayStart first and later passes results through
 * notifyListener as a map keyed by type and result. The singleton holds the listener, the latest
 * handler and order, and currentPay, which onActivityResult forwards to once.
 */
package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.OrderInfo;
import com.galtenor.kxqp.common.config.CommonConfigHelper;
import com.galtenor.kxqp.pay.ali.PayParams;
import com.galtenor.kxqp.pay.jdpay.AliPayRequest;
import com.galtenor.kxqp.pay.jdpay.AliPayResult;
import com.galtenor.kxqp.pay.jdpay.callback.AliPayCallback;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值方法类
 */
public class PayInterfaceUtil {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PayInterfaceUtil instance;
    /**
     * PaySelectDialogFragment sets this to true when a 1001 or 1005 row is clicked. startPay sets
     * it to false when the app is missing, or to whether a pay object was found.
     */
    public static boolean wechatPaying;

    private PayInterfaceUtil() {
    }

    /**
     * Double-checked creation. The unsynchronized read serves every call after the first, and the
     * second null check inside the lock stops two racing first callers from each building an
     * instance.
     */
    public static PayInterfaceUtil getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (PayInterfaceUtil.class) {
                if (instance == null) {
                    instance = new PayInterfaceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The order most recently given to startPayWithParams.
     */
    private OrderInfo orderInfo;

    /**
     * Runs on the caller's Handler with the int that pay() returned at once. Only
     * Activity.RESULT_OK (-1) leads to any action: type 1000 reports action 9, and 1001 or 1005
     * report action 13, both under category 132. Then the pay_over_exception1 string is toasted if
     * it resolves to a non-empty value.
     */
    private void handlePayResult(Context context, int type, int payResult) {
        Log.d("PayInterfaceUtil", "payResult = " + payResult);
        if (payResult == Activity.RESULT_OK) {
            if (type == 1000) {
                EventTracker.getInstance().newEvent().setCategory(132).setAction(9).build().report(context);
            } else if (type == 1001 || type == 1005) {
                EventTracker.getInstance().newEvent().setCategory(132).setAction(13).build().report(context);
            }
            String payException = ResourceUtil.getString(context, "pay_over_exception1");
            if (!TextUtils.isEmpty(payException)) {
                ToastUtil.showToast(context, payException);
            }
        }
    }

    /**
     * onPayTypeSelected receives the dialog's dismiss reason code rather than a pay type.
     * onPayResult receives a map whose type is 1, 2 or 3.
     */
    public interface PayListener {
        void onPayStart();
        void onPayTypeSelected(int typeSelected);
        void onPayResult(Map<String, Object> resultMap);
    }

    /**
     * Treats the app as installed when the package manager returns a launch intent for
     * com.tencent.mm. Any exception from the lookup is printed and counts as not installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (launchIntent != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private PayListener listener;
    private Handler handler;
    /**
     * Set only by payByJdPay and cleared by onActivityResult, so one activity result reaches the
     * most recently created 1003/1004 pay object at most once.
     */
    private BasePay currentPay;

    /**
     * Returns a map holding only needPayMoney, or null for a null order. A price that
     * Float.parseFloat cannot read throws NumberFormatException, and a null price throws
     * NullPointerException.
     */
    public Map<String, String> buildPriceParams(OrderInfo orderInfo) {
        if(orderInfo == null){
            return null;
        }
        Map<String, String> priceParams = new HashMap<>();
        String orderCurrentPrice = orderInfo.getCurrentPrice();
        Log.d("PayInterfaceUtil", "orderCurrentPrice = " + orderCurrentPrice);
        if (orderInfo != null) {
            Log.d("PayInterfaceUtil", "orderCurrentPrice = " + orderCurrentPrice);
            // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale. For
            // example, a current price of "12.5" becomes "12.50".
            priceParams.put("needPayMoney", String.format(Locale.ENGLISH,"%.2f", Float
                    .parseFloat(orderCurrentPrice)));
        }
        return priceParams;
    }

    /**
     * Clearing after forwarding means a second result for the same pay object is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(currentPay != null){
            currentPay.onActivityResult(requestCode, resultCode, data);
            currentPay = null;
        }
    }

    /**
     * Sets the paying flag before dispatch, so a type code the switch does not list, such as 1002,
     * only sets that flag. Posting uses the handler parameter, not the handler field.
     */
    public void startPay(final FragmentActivity activity, final int type, final PayParams params, Handler handler){
        CommonConfigHelper.setPaying(activity, true);
        Log.d("PayInterfaceUtil", "type = " + type);
        String flag = params.getFlag();
        final String money = params.getMoney();
        Runnable runnable;
        switch (type) {
            case 1000://支付宝
                // Type 1000 is served by pay object id 1. The 1001/1005 branch below uses ids 2
                // and 5.
                final BasePay aliPay = PayType.getPayByType(activity, 1);
                if(aliPay != null){
                    if(listener != null){
                        listener.onPayStart();
                    }
                    Map<String ,Object> params2 = new HashMap<>();
                    params2.put("flag", flag);
                    params2.put("payId", "12345");
                    params2.put("money", money);
                    params2.put("originPayMoney",params.getOriginMoney());

                    String orderContent = params.getTitle();
                    Log.d("PayInterfaceUtil","title orderContent = " + orderContent);
                    params2.put("title",orderContent);

                    //支付参数-订单类型
                    String orderType = params.getOrderType();
                    // Only order type "107" sends order_type and ali_params. ali_params is the
                    // JSON that VersionManager builds for this app id, with orderId set to the
                    // flag. Any other order type sends neither key.
                    if(TextUtils.equals(orderType, "107")){
                        params2.put("order_type", orderType);
                        VersionManager versionManager = VersionManager.getInstance();
                        String appId = ConfigManager.getInstance().getAppId(activity);
                        JSONObject jsonObject = versionManager.getAliParams(activity, appId);
                        try {
                            jsonObject.put("orderId",flag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        params2.put("ali_params",jsonObject.toString());
                    }
                    // pay() returns an int at once, which is kept for handlePayResult. The later
                    // outcome arrives through the four-argument onPayFinish, and only a finish of
                    // type 1 is forwarded, as a result map with type 1.
                    final int payResult = aliPay.pay(activity, params2, new PayCallBackImpl() {
                        @Override
                        public void onPayFinish(int type, int payResult, String payId) {

                        }

                        @Override
                        public void onPayFinish(int type, String payResult, Object object, String payId) {
                            Log.d("PayInterfaceUtil", "type = " + type + ", result = " + payResult);
                            if (type == 1) {
                                Map<String, Object> result = new HashMap<>();
                                result.put("type", 1);
                                result.put("result", payResult);
                                result.put("object", object);
                                notifyListener(result);
                            }
                        }
                    });
                    // With no handler, the immediate result is neither tracked nor toasted.
                    // Posting runs it on the handler's thread after startPay returns.
                    if(handler != null){
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                handlePayResult(activity, type, payResult);
                            }
                        };
                        handler.post(runnable);
                    }
                }else{
                    Log.d("PayInterfaceUtil", "aliPay is null");
                }
                break;
            case 1001:
            case 1005:
                // Returns before onPayStart, so in this case the listener gets no start and no
                // result, only the toast.
                if(!isWeChatInstalled(activity)){
                    ToastUtil.showToast(activity, R.string.not_install_wechat);
                    wechatPaying = false;
                    return;
                }
                final BasePay basePay = PayType.getPayByType(activity,
                        type == 1001 ? 2 : 5);
                // Mirrors whether a pay object was found for id 2 or 5.
                wechatPaying = (basePay != null);
                if(basePay != null){
                    Log.d("PayInterfaceUtil", "basePay flag = " + flag);
                    if(listener != null){
                        listener.onPayStart();
                    }
                    Map<String ,Object> params3 = new HashMap<>();
                    params3.put("flag", flag);
                    params3.put("payId", "12345");
                    // This callback is the three-argument form. Every finish, whatever its type,
                    // is reported as type 2 together with its integer result.
                    final int payResult2 = basePay.pay(activity, params3, new PayCallBack() {
                        @Override
                        public void onPayFinish(int type, int payResult, String payId) {
                            Log.d("PayInterfaceUtil", "type = " + type + ", result = " + payResult + ", payId = " + payId);
                            Map<String ,Object> result = new HashMap<>();
                            result.put("type", 2);
                            result.put("result", payResult);
                            notifyListener(result);
                        }
                    });
                    if(handler != null){
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                handlePayResult(activity, type, payResult2);
                            }
                        };
                        handler.post(runnable);
                    }
                }
                break;
            case 1003: {
                // Goes straight to payByJdPay with payType 3 and an installment count of 0.
                payByJdPay(activity, params, 3, 0);
                break;
            }
            case 1004: {
                double floorPrice = PaySelectDialogFragment.floorPrice;
                Log.d("PayInterfaceUtil", "onSelect: floorPrice=" + floorPrice);
                // Installment info is queried only when the dialog has set floorPrice (that is, it
                // is not -1) and the amount is above it. With floorPrice 100, money "150.00"
                // triggers the query, while "80.00" pays at once with count 0. A floorPrice of NaN
                // makes the comparison false and also pays with 0. A null query result starts no
                // payment.
                if(money != null && Double.parseDouble(money) > floorPrice
                        && floorPrice != -1) {
                    AliPayRequest.queryBaiTiaoInfo(activity, money, new AliPayCallback() {
                        @Override
                        public void onResult(AliPayResult pollingResInfo) {
                            if(pollingResInfo != null){
                                //jdBaiTiaoInfo
                                payByJdPay(activity,params,4, pollingResInfo.getStageNum());
                            }
                        }
                    });
                } else{
                    payByJdPay(activity, params, 4, 0);
                }
                break;
            }
        }
    }

    /**
     * Calls onPayStart even when flag is null. In that case no pay object is created and
     * currentPay keeps its previous value.
     */
    private void payByJdPay(FragmentActivity activity, PayParams params, int payType, int bttNum) {
        String flag = params.getFlag();
        String money = params.getMoney();
        if(listener != null){
            listener.onPayStart();
        }
        Log.d("PayInterfaceUtil", "onSelect: PAY_TYPE_JDPAY=" + currentPay);
        if(flag != null) {
            // Stored so onActivityResult can hand the returning activity result to this pay
            // object. Only finishes whose payType is 3 are forwarded, as a type 3 map.
            currentPay = AliPayRequest.createPay(activity, flag, money, payType,
                    bttNum, new PayCallBackImpl() {
                        @Override
                        public void onPayFinish(int type, int payResult, String payId) {
                            //不用此接口
                        }

                        @Override
                        public void onPayFinish(int payType, String result, Object object, String payId) {
                            Log.d("PayInterfaceUtil", "onPayFinish: result=" + result);
                            if(payType == 3) {
                                Map<String ,Object> result2 = new HashMap<>();
                                result2.put("type", 3);
                                result2.put("result", result);
                                notifyListener(result2);
                            }
                        }
                    }) ;
        }
        Log.d("PayInterfaceUtil", "toJdPay: flag=" + flag);
    }

    /**
     * Results are dropped when no listener is set.
     */
    private void notifyListener(Map<String ,Object> result) {
        if(listener != null){
            listener.onPayResult(result);
        }
    }

    /**
     * 调用后续支付方法
     * @param orderInfo 订单信息
     */
    public void startPayWithOrder(FragmentActivity activity, OrderInfo orderInfo, Handler handler){
        startPayWithOrderFlag(activity, orderInfo, handler, true);
    }

    /**
     * payParams must be non-null because it is read at once, so a null order passed through
     * buildPriceParams fails here. A non-empty pay_flag in the map wins over the order's pay flag.
     * If both are absent, no dialog is shown and the listener hears nothing.
     */
    public void startPayWithParams(final FragmentActivity activity, final OrderInfo orderInfo,
                                   final Handler handler, String notice, Map<String, String> payParams){
        this.orderInfo = orderInfo;
        this.handler = handler;
        final String needPayMoney = payParams.get("needPayMoney");
        final String favourableMoney = payParams.get("favourableMoney");
        final String originMoney = payParams.get("originMoney");
        final String payFlag = payParams.get("pay_flag");
        Log.d("PayInterfaceUtil", "needPayMoney = " + needPayMoney
                + ", favourableMoney = " + favourableMoney
                + ", originMoney = " + originMoney
                + ",payFlag=" + payFlag);

        final String finalFlag;
        if (TextUtils.isEmpty(payFlag)) {
            finalFlag = orderInfo.getPayFlag();
        }else {
            finalFlag = payFlag;
        }
        if (finalFlag == null) {
            return;
        }
        PaySelectDialogFragment paySelectDialogFragment = new PaySelectDialogFragment();
        paySelectDialogFragment.setPayParams(payParams);
        paySelectDialogFragment.setNotice(notice);
        paySelectDialogFragment.setSelectListener(new PaySelectDialogFragment.PaySelectListener() {
            @Override
            public void onPaySelected(int payType) {
                // Built when the user makes a selection, from the flag and amounts captured above
                // and the order's content as the title.
                PayParams payParams = new PayParams(finalFlag, needPayMoney, originMoney,orderInfo.getOrderContent());
                startPay(activity, payType, payParams, handler);
            }

            @Override
            public void onPayDismissed(int reason) {
                if(listener != null){
                    listener.onPayTypeSelected(reason);
                }
            }
        });
        paySelectDialogFragment.show(activity.getSupportFragmentManager(), "pay_select");
    }

    public void startPayWithOrderFlag(FragmentActivity activity, OrderInfo orderInfo,
                                      Handler handler, boolean isGooglePlay){
        // Forwards with an empty notice.
        startPayWithFlag(activity, orderInfo, handler, true, "");
    }

    public void startPayWithFlag(FragmentActivity activity, OrderInfo orderInfo, Handler handler,
                                 boolean isGooglePlay, String notice) {
        // This map carries no favourableMoney, so the dialog hides its discount line and shows the
        // notice instead, if one is given.
        Map<String, String> priceParams = buildPriceParams(orderInfo);
        startPayWithParams(activity, orderInfo, handler, notice, priceParams);
    }

    /**
     * Keeps a single listener, and a later call replaces the earlier one.
     */
    public void setListener(PayListener listener) {
        this.listener = listener;
    }
}
