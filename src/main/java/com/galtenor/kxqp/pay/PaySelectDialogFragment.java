/*
 * Bottom-anchored dialog that shows the amount due and the available payment methods, then reports
 * the user's choice to a PaySelectListener as a pay type code. onCreateDialog sets the layout,
 * wires the close and 1000 rows, fills the price lines from payParams and appends a row for each
 * enabled paySwitch entry from PayUtil.getVipPrice. Each row is tagged with an integer that
 * onClick maps to a type code and a dismissReason. onDismiss then passes that reason to the
 * listener and reports tracking for reasons 0 and 2. setPayParams, setNotice and setSelectListener
 * must be called before show, because the dialog reads them when it is built.
 */
package com.galtenor.kxqp.pay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.common.config.CommonConfigHelper;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.appmanager.util.PayPathUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新UI支付方式选择对话框
 */

public class PaySelectDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * 显示对话框时传入
     */
    private Map<String, String> payParams;
    private TextView discountView;
    private TextView priceView;
    private View closeView;
    private View alipayView;
    /**
     * Holds the static rows, and initPayTypes appends one inflated row to it for each paySwitch
     * entry that passes its checks.
     */
    private LinearLayout payContainer;
    /**
     * Cleared in onDestroyView. Without it, selection clicks return without dismissing, and only
     * the close row still closes the dialog.
     */
    private PaySelectListener selectListener;
    /**
     * 对话框消失的方式
     * 0 默认，不是主动消失
     * 1 点击关闭按钮消失
     * 2 点返回按钮消失
     * 3 开始支付宝支付
     * 4 开始微信支付
     * 5 选择1002支付
     * 6 开始JD支付
     * 7 开始JD白条支付
     */
    private int dismissReason = 0;
    /**
     * Created in onCreateDialog, and every view lookup in initViews goes through it.
     */
    private Dialog dialog;
    private TextView noticeView;
    /**
     * Shown only when the discount line is hidden.
     */
    private String noticeText;
    //JD白条最低的金额
    public static double floorPrice = -1;

    /**
     * 初始化返回键监听
     */
    private void initKeyListener() {
        // Nothing is attached when getDialog() returns null. Returning true consumes Back, and reason 2
        // makes onDismiss report action 5.
        Log.d("PaySelectDialogFragment", "initListener " + getDialog());
        if(getDialog() == null){
            return;
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                Log.d("PaySelectDialogFragment", "onKey " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    dismissReason = 2;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 绑定优惠和订单的原价
     */
    private void bindPriceViews() {
        // Without payParams, the price views keep their layout defaults. The discount line uses
        // pay_random_discount, filled with discount and then favourableMoney, only when
        // random_coupon is "1" and discount is non-empty. Otherwise it uses pay_favorable_money,
        // filled with favourableMoney alone.
        if(payParams != null){
            String needPayMoney = payParams.get("needPayMoney");
            String favourableMoney = payParams.get("favourableMoney");
            if(discountView != null){
                if(!TextUtils.isEmpty(favourableMoney)){
                    boolean isRandom = TextUtils.equals(payParams.get("random_coupon"), "1");
                    String discount = payParams.get("discount");
                    if(isRandom && !TextUtils.isEmpty(discount)){
                        String format = requireContext().getResources().getString(R.string.pay_random_discount);
                        discountView.setText(String.format(format, discount, favourableMoney));
                    }else{
                        discountView.setText(String.format(requireContext().getResources().getString(R.string
                                .pay_favorable_money), favourableMoney));
                    }
                    discountView.setVisibility(View.VISIBLE);
                }else{
                    discountView.setVisibility(View.GONE);
                }
            }
            if(priceView != null){
                // The amount is shown exactly as given, so "12.50" displays as ￥12.50.
                priceView.setText("￥" + needPayMoney);
            }
            Log.d("PaySelectDialogFragment", "tips = " + payParams.get("tips"));
        }
        // The notice can appear only when no discount is shown, so this method never shows both at
        // once.
        if(discountView.getVisibility() == View.GONE &&
                !TextUtils.isEmpty(noticeText) && noticeView != null){
            noticeView.setText(noticeText);
            noticeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses dialog.findViewById, so it must run after setContentView in onCreateDialog().
     */
    private void initViews(){
        closeView = dialog.findViewById(R.id.iv_close);
        // Tags 1 and 2 are the codes onClick switches on for closing and for type 1000.
        closeView.setTag(1);
        closeView.setOnClickListener(this);
        discountView = dialog.findViewById(R.id.tv_order_preferential_price);
        priceView = dialog.findViewById(R.id.tv_order_price);
        alipayView = dialog.findViewById(R.id.ll_pay_alipay);
        alipayView.setTag(2);
        alipayView.setOnClickListener(this);
        noticeView = dialog.findViewById(R.id.tv_notice_text);
        payContainer = dialog.findViewById(R.id.pay_select_dialog);
    }

    /**
     * Only a JSON object string yields rows; an empty string or "[]" adds none. A JSONException
     * partway through keeps the rows already added and stops there. For example,
     * {"paySwitch":[{"id":4,"status":1,"money":100,"name":"X"}]} adds one row tagged 7 with its
     * tip hidden, and sets floorPrice to 100.
     */
    private void initPayTypes(){
        String payPrice = PayUtil.getVipPrice(requireContext());
        Log.d("PaySelectDialogFragment", "initJdData: orderInfo=" + payPrice);
        if(!TextUtils.isEmpty(payPrice) && !payPrice.equalsIgnoreCase("[]")){
            try {
                JSONObject json = new JSONObject(payPrice);
                JSONArray paySwitch = json.optJSONArray("paySwitch");
                if(paySwitch != null) {
                    for (int i = 0; i < paySwitch.length(); i++) {
                        JSONObject bean = paySwitch.getJSONObject(i);
                        int status = bean.optInt("status");
                        int id = bean.optInt("id");

                        /**
                         * id为1或状态未开启 跳过
                         */
                        if (id == 1 || status == 0) {
                            continue;
                        }

                        /**
                         * 微信类支付 微信支付状态不可用 跳过
                         */
                        if ((id == 2 || id == 5) &&
                                !PayHandleUtil.checkWeChatPayStatus(requireContext())) {
                            continue;
                        }
                        /**
                         * 非微信类支付 JD支付状态不可用 跳过
                         */
                        if (id == 2 || id == 5) {
                        } else if (!PayHandleUtil.checkJdPayStatus(requireContext())) {
                            Log.d("PaySelectDialogFragment", "initJdData: checkJdPayStatus is null");
                            continue;
                        }
                        View payItem = LayoutInflater.from(requireContext())
                                .inflate(R.layout.item_pay_type_select, null);
                        RelativeLayout payItemLayout =  payItem.findViewById(R.id.rl_pay_jd);
                        ImageView payImg =  payItem.findViewById(R.id.pay_item_img);
                        TextView payTitle = payItem.findViewById(R.id.pay_item_title);
                        TextView payTips = payItem.findViewById(R.id.pay_item_tips);
                        payItemLayout.setOnClickListener(this);
                        Log.d("PaySelectDialogFragment", "initJdData: id = " + id);
                        // The row tags map ids 2, 3, 4 and 5 to 3, 6, 7 and 8. A row for any other
                        // id gets no tag, and onClick ignores rows without a tag.
                        if (id == 2) {
                            payItemLayout.setTag(3);
                            payImg.setImageResource(R.drawable.item_wechat_pay);
                        } else if (id == 3) {
                            payItemLayout.setTag(6);
                            payImg.setImageResource(R.drawable.item_jd_pay);
                        } else if (id == 4) {
                            payItemLayout.setTag(7);
                            payImg.setImageResource(R.drawable.item_jd_baitiao);
                            // optDouble gives NaN when money is missing. floorPrice is static, so
                            // it keeps its last value across dialogs and changes only when an id 4
                            // row is built.
                            floorPrice = bean.optDouble("money");
                        } else if(id == 5){
                            payItemLayout.setTag(8);
                            payImg.setImageResource(R.drawable.item_wechat_pay);
                        }
                        payTitle.setText(bean.optString("name"));
                        String tip = bean.optString("tip");
                        if(TextUtils.isEmpty(tip)){
                            payTips.setVisibility(View.GONE);
                        }else{
                            payTips.setText(tip);
                            payTips.setVisibility(View.VISIBLE);
                        }
                        payContainer.addView(payItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // androidx DialogFragment creates the dialog before onCreateView, which lets the key
        // listener attach here.
        initKeyListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setSelectListener(PaySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setPayParams(Map<String, String> map) {
        this.payParams = map;
    }

    public void setNotice(String notice) {
        this.noticeText = notice;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order below matters. The content view must exist before initViews, bindPriceViews
        // needs those views, and initPayTypes needs payContainer.
        dialog = new Dialog(requireContext(), R.style.remove_ad_dialog_theme);
        dialog.setContentView(R.layout.dialog_fragment_for_pay_select);
        // Touching outside dismisses with dismissReason still 0, so onDismiss reports action 4.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if(window != null){
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width, content height and bottom gravity make the dialog sit as a sheet along
            // the bottom edge.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        initViews();
        bindPriceViews();
        initPayTypes();
        // Reported every time the dialog is built.
        PayPathUtil.getInstance().reportPayPathDefault(requireContext().getApplicationContext());
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the map and listener with the view, so callbacks do not keep them once the view is
        // gone.
        payParams = null;
        selectListener = null;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(tag == null){
            return;
        }
        // Tags are read back with String.valueOf and parsed as an int. Only the Integer tags set
        // in this class are expected here.
        int type = Integer.parseInt(String.valueOf(tag));
        Log.d("PaySelectDialogFragment", "onClick: tag = " + type + ", " + selectListener);
        switch (type){
            case 1: /** close button**/
                // Closing needs no listener and always dismisses.
                dismissReason = 1;
                EventTracker.getInstance().newEvent().setCategory(132).setAction(3).build().report(requireContext());
                break;
            case 2: /** alipay**/
                if(selectListener != null){
                    EventTracker.getInstance().newEvent().setCategory(132).setAction(6).build().report(requireContext());
                    CommonConfigHelper.setPaying(requireContext().getApplicationContext(), true);
                    // onPaySelected runs before dismiss(), so the payment starts while the dialog
                    // is still showing, and onPayDismissed follows with reason 3.
                    selectListener.onPaySelected(1000);
                    dismissReason = 3;
                }else{
                    return;
                }
                break;
            case 6:
                if(selectListener != null){
                    CommonConfigHelper.setPaying(requireContext().getApplicationContext(), true);
                    selectListener.onPaySelected(1003);
                    dismissReason = 6;
                }else {
                    return;
                }
                break;
            case 7:
                if(selectListener != null){
                    CommonConfigHelper.setPaying(requireContext().getApplicationContext(), true);
                    selectListener.onPaySelected(1004);
                    dismissReason = 7;
                }else {
                    return;
                }
                break;
            case 3:
            case 8:
                if(selectListener != null){
                    EventTracker.getInstance().newEvent().setCategory(132).setAction(10).build().report(requireContext());
                    CommonConfigHelper.setPaying(requireContext().getApplicationContext(), true);
                    // Tag 3 selects 1001 and tag 8 selects 1005, and both report dismissReason 4.
                    type = type == 3 ? 1001 : 1005;
                    selectListener.onPaySelected(type);
                    PayInterfaceUtil.wechatPaying = true;
                    dismissReason = 4;
                }else{
                    return;
                }
                break;
            case 4:
                if(selectListener != null){
                    CommonConfigHelper.setPaying(requireContext().getApplicationContext(), true);
                    // Tag 4 selects 1002, which startPay has no case for.
                    selectListener.onPaySelected(1002);
                    dismissReason = 5;
                }else{
                    return;
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal. The listener gets the reason first, then tracking reports
        // action 4 for reason 0 and action 5 for reason 2.
        super.onDismiss(dialog);
        Log.d("PaySelectDialogFragment", "onDismiss = " + dismissReason);
        if(selectListener != null){
            selectListener.onPayDismissed(dismissReason);
        }
        switch (dismissReason){
            case 0:
                EventTracker.getInstance().newEvent().setCategory(132).setAction(4).build().report(requireContext());
                break;
            case 2:
                EventTracker.getInstance().newEvent().setCategory(132).setAction(5).build().report(requireContext());
                break;
            default:break;
        }

    }

    /**
     * Codes passed to onPaySelected also include 1002, which comes from tag 4.
     */
    public interface PaySelectListener{
        /**
         * 支付方式选择
         * @param payType 支付ID
         *                1000 支付宝
         *                1001 微信
         *                1003 JD
         *                1004 JD白条
         *                1005 微扫
         */
        void onPaySelected(int payType);

        /**
         * 对话框消失回调
         * @param reason 对话框消失的方式
         */
        void onPayDismissed(int reason);
    }
}
