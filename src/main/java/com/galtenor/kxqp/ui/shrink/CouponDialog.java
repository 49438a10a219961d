package com.galtenor.kxqp.ui.shrink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.kxqp.adapter.ActivityTicketAdapter;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.TicketListBean;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.MyTicketActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 两种券弹窗：
 * <ul>
 * <li>试用券：{@link #show(Activity, String, RewardAdUtil.RewardListener, RewardAdUtil.KeyCallback)}，
 * 看一段激励视频领取免费试用（添加界面点位 2），结果经 RewardListener 交回；</li>
 * <li>优惠券挽留：{@link #loadTickets} 从支付服务器取用户的优惠券，{@link #show()} 在离开 VIP 页时列出可用的券，
 * 只弹一次（"alipay" 配置里的 ticket_deterrent_dialog_need_show 置为 false）。</li>
 * </ul>
 */
public class CouponDialog {
    private static final String TAG = "CouponDialog";
    /** RewardAdUtil 的点位：添加界面 */
    private static final int REWARD_POSITION = 2;

    private Activity activity;
    private List<ActivityTicketBean> tickets = new ArrayList<>();
    private long currentTime;

    private CouponDialog(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public static CouponDialog create(Context context) {
        return new CouponDialog(context);
    }

    /**
     * 试用券弹窗。右键开始看激励视频，看完后按付费状态回调 listener.onResult(freePay)；广告出错时 onFailure。
     *
     * @param text        弹窗正文，为空时用默认的试用说明
     * @param keyCallback 可为 null；弹出时 onShow，开始领取时 onStart，取消时 onCancel
     */
    public void show(final Activity activity, String text, final RewardAdUtil.RewardListener listener,
                     final RewardAdUtil.KeyCallback keyCallback) {
        final RewardAdUtil rewardAdUtil = RewardAdUtil.getInstance(activity);
        final Dialog dialog = new Dialog(activity, AppResources.StyleRes.pop_custom_dialog_theme);
        View contentView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.dialog_ad_reward_notice, null);
        dialog.setContentView(contentView);
        TextView tvContent = contentView.findViewById(AppResources.IdRes.tv_content);
        tvContent.setText(TextUtils.isEmpty(text) ? activity.getString(AppResources.StringRes.free_trial_vip_dialog2) : text);
        // 只有点了领取才不算取消
        final boolean[] started = {false};
        contentView.findViewById(AppResources.IdRes.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardAdUtil.dismissDialogSafely(dialog);
            }
        });
        contentView.findViewById(AppResources.IdRes.ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                started[0] = true;
                rewardAdUtil.reportEvent(REWARD_POSITION, 4);
                rewardAdUtil.dismissDialogSafely(dialog);
                if (keyCallback != null) {
                    keyCallback.onStart();
                }
                rewardAdUtil.checkAndReward(activity, REWARD_POSITION, listener);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!started[0]) {
                    rewardAdUtil.reportEvent(REWARD_POSITION, 5);
                    if (keyCallback != null) {
                        keyCallback.onCancel();
                    }
                }
            }
        });
        setWindow(dialog);
        rewardAdUtil.showDialogSafely(dialog);
        rewardAdUtil.reportEvent(REWARD_POSITION, 3);
        if (keyCallback != null) {
            keyCallback.onShow();
        }
    }

    /**
     * 向支付服务器（CommonData.MY_TICKET_URL）取当前用户的优惠券，留下未使用且未过期的。
     * listener 在主线程上回调：服务器答复时 code 为 200（列表可能为空），否则 code 为 -1、msg 为原因。
     */
    public void loadTickets(final Activity activity, final TicketHttpEngine.TicketResponseListener listener) {
        this.activity = activity;
        SharedPreferences spf = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String content = RequestParamsBuilder.getInstance().buildUserParams(spf, activity);
        HttpUtil.getInstance().post(CommonData.MY_TICKET_URL, EncryptUtil.encrypt(content), new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                TicketListBean bean = null;
                if (!TextUtils.isEmpty(response)) {
                    bean = MyTicketActivity.parseTicketList(PayUtil.xorDecodeBase64(response, CommonData.AESKey, "utf-8"));
                }
                if (bean == null) {
                    deliver(activity, listener, new ArrayList<ActivityTicketBean>(), -1, "unreadable ticket list");
                    return;
                }
                List<ActivityTicketBean> available = new ArrayList<>();
                if (bean.getTickets() != null) {
                    for (ActivityTicketBean ticket : bean.getTickets()) {
                        if (ticket.isAvailable()) {
                            available.add(ticket);
                        }
                    }
                }
                currentTime = bean.getCurrentTime();
                tickets = available;
                deliver(activity, listener, available, 200, "");
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "loadTickets onFailure: " + error);
                deliver(activity, listener, new ArrayList<ActivityTicketBean>(), -1, error);
            }
        });
    }

    private void deliver(Activity activity, final TicketHttpEngine.TicketResponseListener listener,
                         final List<ActivityTicketBean> list, final int code, final String msg) {
        if (listener == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.response(list, code, msg);
            }
        });
    }

    /**
     * 优惠券挽留弹窗：列出 loadTickets 取到的券。"去使用"或点一张券留在当前页，"残忍离开"关闭当前页。
     */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Activity host = activity;
        final RewardAdUtil rewardAdUtil = RewardAdUtil.getInstance(host);
        final Dialog dialog = new Dialog(host, AppResources.StyleRes.pop_custom_dialog_theme);
        View contentView = LayoutInflater.from(host).inflate(AppResources.LayoutRes.dialog_coupon_deterrent, null);
        dialog.setContentView(contentView);
        ListView listView = contentView.findViewById(AppResources.IdRes.coupon_deterrent_list);
        TextView emptyView = contentView.findViewById(AppResources.IdRes.coupon_deterrent_empty);
        ActivityTicketAdapter adapter = new ActivityTicketAdapter(host, tickets);
        adapter.setCurrentTime(currentTime);
        adapter.setOnTicketClickListener(new ActivityTicketAdapter.OnTicketClickListener() {
            @Override
            public void onTicketClick(int position) {
                rewardAdUtil.dismissDialogSafely(dialog);
            }
        });
        listView.setAdapter(adapter);
        boolean empty = tickets.isEmpty();
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        contentView.findViewById(AppResources.IdRes.coupon_deterrent_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardAdUtil.dismissDialogSafely(dialog);
            }
        });
        contentView.findViewById(AppResources.IdRes.coupon_deterrent_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardAdUtil.dismissDialogSafely(dialog);
                host.finish();
            }
        });
        setWindow(dialog);
        rewardAdUtil.showDialogSafely(dialog);
        PrefsHelper.putBoolean(host, "alipay", "ticket_deterrent_dialog_need_show", false);
    }

    private static void setWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
