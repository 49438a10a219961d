/*
 * Wraps rewarded-video ads for several numbered placements: it picks an ad platform, requests the
 * ad and merges its completion signals into one. It then hands the user on to a free-pay or
 * free-trial check and reports each stage to analytics. The single instance is built from the
 * application context and holds flags shared across calls. checkJarVersion sets the two SDK
 * capability flags on each request, and the ad callbacks read them later. The two dialogs use
 * rewardClicked to tell a button press from a plain dismissal. The usual path runs from a dialog
 * button to checkAndReward, then rewardThenNotify and loadRewardAd, and back through
 * RewardListener hooks to handlePayStatus or FreeTrialService.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.avds.AvdRewardCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.RewardAvd;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.freetrial.FreeTrialCallbacks;
import com.galtenor.kxqp.freetrial.FreeTrialService;
import com.galtenor.kxqp.intercept.AdInterceptor;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;

/**
 * 激励广告的回调收集、弹框与统计上报工具
 */

public class RewardAdUtil {
    /**
     * Lazily created by getInstance; one instance serves the whole process.
     */
    private static RewardAdUtil instance;
    /**
     * Both dialogs share this flag and reset it to false as they are built. Their action buttons
     * set it before dismissing, so the dismiss listener reports a cancel only when no button
     * started the flow.
     */
    private boolean rewardClicked;
    private final Context appContext;
    /**
     * Set by checkJarVersion. When true, the wrapped ad callback forwards onAdClose and drops
     * onComplete; when false it does the reverse. It is read when the callback fires, so a later
     * request can change it.
     */
    private boolean hasCloseCallback;
    /**
     * Set by checkJarVersion; when true the ad request carries the position id from getPositionId.
     */
    private boolean supportsPositionId;
    /**
     * Gates every toast in handlePayStatus; it starts true.
     */
    private boolean showToast = true;

    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to an
     * Activity.
     */
    private RewardAdUtil(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create just one instance; later calls ignore the
     * context argument.
     */
    public static synchronized RewardAdUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RewardAdUtil(context);
        }
        return instance;
    }

    /**
     * Maps close-ad placements to pay-path ids and sends a matching path event in category 64000.
     * Position 4 gives 7, 5 gives 8 and 6 gives 17; any other position does nothing.
     */
    private void reportRewardState(Context mContext, int position) {
        if (position == 5) {
            PayPathUtil.getInstance().setPayPath(mContext, 8);
            EventTracker.getInstance().builder().setCategory(64000).setAction(8).buildPathEvent().send(mContext);
        }
        if (position == 4) {
            PayPathUtil.getInstance().setPayPath(mContext, 7);
            EventTracker.getInstance().builder().setCategory(64000).setAction(7).buildPathEvent().send(mContext);
        }

        if (position == 6) {
            PayPathUtil.getInstance().setPayPath(mContext, 17);
            EventTracker.getInstance().builder().setCategory(64000).setAction(17).buildPathEvent().send(mContext);
        }
    }

    /**
     * 点位上报 86000
     *
     * @param userType 点位
     * @param stag     统计阶段
     */
    public void reportEvent(int userType, int stag) {
        // Skips the report for paid, VIP or intercepted users, except placement 7, which
        // isRewardAvailable always lets through. Example: (4, 9) sends action 4, label 9 and the
        // description "banner关闭广告广告播放完成数".
        boolean member = isRewardAvailable(userType);
        if (member) {
            EventTracker.getInstance().builder().setDescription(buildStatName(userType, stag)).setCategory(86000).setAction(userType).setLabel(stag).build().sendNow(appContext);
        }
    }

    /**
     * 检查、激励并上报
     */
    public void checkToReward(Activity mActivity, int position, AvdRewardCallBack callBack) {
        Log.d("RewardAdUtil", "checkToReward: ");
        // Stage 7 counts a loaded ad, 8 a shown one and 9 a finished play. loadRewardAd delivers
        // only one of onComplete or onAdClose, so stage 9 is counted once per play.
        loadRewardAd(mActivity, position, new AvdRewardCallBack() {
            @Override
            public void onComplete() {
                LogUtil.d("RewardAdUtil", "onComplete: ");
                reportEvent(position, 9);
                if (callBack != null) {
                    callBack.onComplete();
                }
            }

            @Override
            public void onError(Avds_TongjiData avds_tongjiData, String s, int i) {
                if (callBack != null) {
                    callBack.onError(avds_tongjiData, s, i);
                }
            }

            @Override
            public void onError(String s, int i) {

            }

            @Override
            public void onAdClose() {
                LogUtil.d("RewardAdUtil", "onAdClose: ");
                reportEvent(position, 9);
                if (callBack != null) {
                    callBack.onAdClose();
                }
            }

            @Override
            public void onAdLoaded(ViewGroup adContainer, Avds_TongjiData avds_tongjiData) {
                LogUtil.d("RewardAdUtil", "onAdLoaded: ");
                reportEvent(position, 7);
            }

            @Override
            public void onAdclick(Avds_TongjiData avds_tongjiData) {

            }

            @Override
            public void onAdShow() {
                LogUtil.d("RewardAdUtil", "onAdShow: ");
                reportEvent(position, 8);
            }
        });
        // Stage 6, the request count, is sent after loadRewardAd returns. When setup fails,
        // loadRewardAd has already called onAdClose synchronously, so stage 9 is sent before it.
        reportEvent(position, 6);
    }

    /**
     * 已拦截时直接处理付费状态,否则先看激励广告再按点位继续
     */
    public void checkAndReward(Activity activity, int position, RewardListener listener) {
        // An intercept result skips the ad entirely and goes straight to the free-pay check.
        AdInterceptor adInterceptor = new AdInterceptor(activity);
        boolean intercept = adInterceptor.intercept(null);
        if (intercept) {
            checkFreeOrReward(activity, listener);
        } else {
            // Without interception the user first watches the ad. The wrapper's onComplete2
            // forwards to the caller and then calls the wrapper's own onProceed, so the caller's
            // onProceed is not invoked from here.
            rewardThenNotify(activity, position, new RewardListener() {
                @Override
                public void onComplete2() {
                    if (listener != null) {
                        listener.onComplete2();
                    }
                    onProceed();
                }

                @Override
                public void onDone() {
                    if (listener != null) {
                        listener.onDone();
                    }
                }

                @Override
                public void onProceed() {
                    // Routes by placement after the ad. Positions 1 and 2 run the free-pay check,
                    // 3 just finishes, and 4 to 6 hand off to the no-ad free trial. Any other
                    // position, such as 7, ends with onComplete2 alone.
                    switch (position) {
                        case 1:
                        case 2:
                            checkFreeOrReward(activity, listener);
                            break;
                        case 3:
                            if (listener != null) {
                                listener.onFinish();
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                            FreeTrialService.getInstance().rewardToNoAdFreeTrial(activity, listener);
                            break;
                    }
                }

                @Override
                public void onFailure() {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Same as handlePayStatus with needStart false.
     */
    public void checkFreeOrReward(Activity activity, RewardListener listener) {
        handlePayStatus(activity, false, listener);


    }

    /**
     * 处理付费状态
     * 3：没网
     */
    public void handlePayStatus(Activity activity, boolean needStart, RewardListener listener) {
        // The result comes back through this listener. Status 3 means no network and ends the flow
        // with onFailure only, without onFinish or onResult.
        FreeTrialService.getInstance().tryFreePay(activity, new FreeTrialCallbacks.PayResultListener() {
            @Override
            public void onPayResult(int status) {
                Log.d("RewardAdUtil", "status = " + status);
                if (status == 3) {
                    //没网的时候弹一个toast
                    if (listener != null) {
                        listener.onFailure();
                    }
                    if (showToast) {
                        ToastUtil.showToast(activity, activity.getString(AppResources.StringRes.network_error));
                    }
                    return;
                }
                // For any other status, the outcome is read from PayUtil.checkFreePay rather than
                // taken from the status value.
                boolean result = PayUtil.checkFreePay(activity, true);
                Log.d("RewardAdUtil", "freePay = " + result);
                if (result) {
                    //刷新广告状态
                    AppHelper.refreshAdState(activity);
                    if (showToast) {
                        if (GlobalConfigStore.isVipEligible(activity)) {
                            ToastUtil.showToast(activity, activity.getString(AppResources.StringRes.get_vip_success));
                        } else {
                            ToastUtil.showToast(activity, activity.getString(AppResources.StringRes.free_trial_reward_toast), needStart);
                        }
                    }
                } else {
                    if (showToast) {
                        ToastUtil.showToast(activity, activity.getString(AppResources.StringRes.free_trial_toast_2), needStart);
                    }
                }
                // onFinish always precedes onResult, and both run for success and failure alike.
                if (listener != null) {
                    listener.onFinish();
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Does nothing for a null or already showing dialog, and swallows any exception from show,
     * such as one raised when the Activity window is gone.
     */
    public void showDialogSafely(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkJarVersion(AvdsFactory avdsFactory, int rewardPlatform) {
        // Only platform 31 is version-checked; every other platform is assumed to support both the
        // close callback and position ids.
        if (rewardPlatform == 31 && avdsFactory != null) {
            String jarVersion = avdsFactory.getJarVersion();
            Log.d("RewardAdUtil", "checkJarVersion: jarVersion = " + jarVersion);
            try {
                // The jar version is parsed as a decimal integer. Below 15 clears both flags; "18"
                // gives hasCloseCallback true and supportsPositionId false; 21 or above sets both.
                if (Integer.parseInt(jarVersion) >= 15) {
                    hasCloseCallback = true;
                } else {
                    hasCloseCallback = false;
                }

                if (Integer.parseInt(jarVersion) >= 21) {
                    supportsPositionId = true;
                } else {
                    supportsPositionId = false;
                }
            } catch (NumberFormatException e) {
            }
        } else {
            hasCloseCallback = true;
            supportsPositionId = true;
        }
    }

    /**
     * Reports a button click on the limited-time purchase bar in category 82000: action 12 when
     * actionBar311 is true, else 11.
     */
    public void reportActionBarNotice(boolean actionBar311) {
        if (actionBar311) {
            EventTracker.getInstance().builder().setDescription("(限时购买 看视频,送会员) 看视频,送会员点击").setCategory(82000).setAction(12).build().send(appContext);
        } else {
            EventTracker.getInstance().builder().setDescription("(限时购买 免费试用) 免费试用点击").setCategory(82000).setAction(11).build().send(appContext);
        }
    }

    /**
     * onlyPay is checked before yes311, giving action 10, then 9, else 8, all in category 82000.
     */
    public void reportLimitedBuyClick(boolean onlyPay, boolean yes311) {
        if (onlyPay) {
            EventTracker.getInstance().builder().setDescription("(限时购买) 限时购买点击").setCategory(82000).setAction(10).build().send(appContext);
        } else if (yes311) {
            EventTracker.getInstance().builder().setDescription("(限时购买 看视频,送会员) 限时购买点击").setCategory(82000).setAction(9).build().send(appContext);
        } else {
            EventTracker.getInstance().builder().setDescription("(限时购买 免费试用) 限时购买点击").setCategory(82000).setAction(8).build().send(appContext);
        }
    }

    /**
     * True only when nothing intercepts ads and the user is neither paid nor VIP; this is
     * isRewardAvailable without the placement-7 exception.
     */
    public boolean canShowAds() {
        AdInterceptor adInterceptor = new AdInterceptor(appContext);
        return !(adInterceptor.intercept(null) || PayUtil.isPaid(appContext) || VipManager.checkVipNoLocal(appContext, true));
    }

    public boolean isRewardAvailable(int position) {
        AdInterceptor adInterceptor = new AdInterceptor(appContext);
        // Placement 7 is available regardless of interception, payment or VIP state.
        return (!adInterceptor.intercept(null) && !PayUtil.isPaid(appContext) && !VipManager.checkVipNoLocal(appContext, true)) || position == 7;
    }

    public int getPositionId(int position) {
        // Placement 7 maps to id 2 and every other placement to 1. The id goes with the ad request
        // and also keys the stored platform in getRewardPlatform.
        return Integer.valueOf(position == 7 ? "2" : "1");
    }

    /**
     * 上报自动化统计
     *
     * @param position 点位
     * @param stag     统计阶段
     */
    public void reportEventIfMember(int position, int stag) {
        AdInterceptor adInterceptor = new AdInterceptor(appContext);
        boolean intercept = adInterceptor.intercept(null);
        // Sends the stage event only when the interceptor fires, the opposite gate to reportEvent,
        // and uses send rather than sendNow.
        if (intercept) {
            EventTracker.getInstance().builder().setDescription(buildStatName(position, stag)).setCategory(86000).setAction(position).setLabel(stag).build().send(appContext);
        }
    }

    public void loadRewardAd(Activity mActivity, int position, AvdRewardCallBack callback) {
        Log.d("RewardAdUtil", "getRewardAd: ");
        // Platform 17 is the default. Placement 7 reads its platform from preferences, falling
        // back to 17; other placements switch to 31 when GlobalConfigStore.isAlwaysEnabled is
        // true.
        int rewardPlatform = 17;
        try {
            if (position == 7) {
                rewardPlatform = getRewardPlatform(position, rewardPlatform);
            } else if (GlobalConfigStore.isAlwaysEnabled()) {
                rewardPlatform = 31;
            }
            Log.d("RewardAdUtil", "getRewardAd: rewardPlatform = " + rewardPlatform);
            AvdsFactory avdsFactory = InitFactory.getFactoryByType(mActivity, rewardPlatform);
            Log.d("RewardAdUtil", "getRewardAd: adsFactory = " + avdsFactory);
            // Ad type 8 is requested and cast to RewardAvd. A null factory or a different ad type
            // throws and lands in the catch below.
            RewardAvd avd = (RewardAvd) avdsFactory.getAD(8);
            Log.d("RewardAdUtil", "getRewardAd: awardAd = " + avd);
            // Must run before the wrapper fires, since the wrapper reads the flags this sets.
            checkJarVersion(avdsFactory, rewardPlatform);
            AvdRewardCallBack avdRewardCallBack = new AvdRewardCallBack() {
                @Override
                public void onComplete() {
                    LogUtil.d("RewardAdUtil", "onComplete: mHasCloseCallback=" + hasCloseCallback);
                    // Forwarded only when the SDK lacks close callbacks. Otherwise onAdClose
                    // carries completion, so the caller gets exactly one of the two.
                    if (!hasCloseCallback && callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onError(Avds_TongjiData t, String msg, int requestStep) {
                    LogUtil.d("RewardAdUtil", "onError: ");
                    if (callback != null) {
                        callback.onError(t, msg, requestStep);
                    }
                }

                @Override
                public void onError(String msg, int requestStep) {

                }

                @Override
                public void onAdClose() {
                    LogUtil.d("RewardAdUtil", "onAdClose: ");
                    // Counterpart to onComplete: forwarded only when the SDK has close callbacks.
                    if (hasCloseCallback && callback != null) {
                        callback.onAdClose();
                    }
                }

                @Override
                public void onAdLoaded(ViewGroup adContainer, Avds_TongjiData t) {
                    LogUtil.d("RewardAdUtil", "callback: ");
                    if (callback != null) {
                        callback.onAdLoaded(adContainer, t);
                    }
                }

                @Override
                public void onAdclick(Avds_TongjiData t) {
                    LogUtil.d("RewardAdUtil", "onAdclick: ");
                    if (callback != null) {
                        callback.onAdclick(t);
                    }
                }

                @Override
                public void onAdShow() {
                    LogUtil.d("RewardAdUtil", "onAdShow: ");
                    if (callback != null) {
                        callback.onAdShow();
                    }
                }
            };
            // The position id is sent only when the SDK version supports Prams; otherwise the
            // plain overload is used.
            if (supportsPositionId) {
                avd.applyReward(mActivity, new RewardAvd.Prams().setPositionId(getPositionId(position)), avdRewardCallBack);
            } else {
                avd.applyReward(mActivity, avdRewardCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //出错时直接回调关闭激励,继续后续流程
            if (callback != null) {
                callback.onAdClose();
            }
        }
    }

    /**
     * 检查、激励并上报
     */
    public void rewardThenNotify(Activity mActivity, int position, RewardListener notice) {
        Log.d("RewardAdUtil", "checkToReward: ");
        // Unlike checkToReward, this reports to RewardListener hooks. Either completion path leads
        // to onComplete2, and an error with statistics data shows a toast and calls onFailure.
        loadRewardAd(mActivity, position, new AvdRewardCallBack() {
            @Override
            public void onComplete() {
                LogUtil.d("RewardAdUtil", "onComplete: ");
                reportEvent(position, 9);
                if (notice != null) {
                    notice.onComplete2();
                }
            }

            @Override
            public void onError(Avds_TongjiData avds_tongjiData, String s, int i) {
                // An empty or null message falls back to the network-error string.
                ToastUtil.showToast(mActivity, TextUtils.isEmpty(s) ? mActivity.getString(AppResources.StringRes.network_error) : s);
                if (notice != null) {
                    notice.onFailure();
                }
            }

            @Override
            public void onError(String s, int i) {

            }

            @Override
            public void onAdClose() {
                LogUtil.d("RewardAdUtil", "onAdClose: ");
                reportEvent(position, 9);
                if (notice != null) {
                    notice.onComplete2();
                }

            }

            @Override
            public void onAdLoaded(ViewGroup adContainer, Avds_TongjiData avds_tongjiData) {
                LogUtil.d("RewardAdUtil", "onAdLoaded: ");
                reportEvent(position, 7);
            }

            @Override
            public void onAdclick(Avds_TongjiData avds_tongjiData) {

            }

            @Override
            public void onAdShow() {
                LogUtil.d("RewardAdUtil", "onAdShow: ");
                reportEvent(position, 8);
            }
        });
        // onDone runs right after the request is made, not when the ad ends, so it can come before
        // the ad callbacks.
        reportEvent(position, 6);
        if (notice != null) {
            notice.onDone();
        }
    }

    /**
     * Mirrors showDialogSafely: dismisses only a non-null, showing dialog and swallows any
     * exception.
     */
    public void dismissDialogSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * actionBar311 is checked first and gives action 7, then actionBar31 gives 6, else 5, all in
     * category 82000.
     */
    public void reportShowNotice(boolean actionBar311, boolean actionBar31) {
        if (actionBar311) {
            EventTracker.getInstance().builder().setDescription("(限时购买) 展示").setCategory(82000).setAction(7).build().send(appContext);
        } else if (actionBar31) {
            EventTracker.getInstance().builder().setDescription("(限时购买 看视频,送会员) 展示").setCategory(82000).setAction(6).build().send(appContext);
        } else {
            EventTracker.getInstance().builder().setDescription("(限时购买 免费试用) 展示").setCategory(82000).setAction(5).build().send(appContext);
        }
    }

    public String buildStatName(int position, int stag) {
        // The description is the placement name followed by the stage name. An unknown value adds
        // nothing, so (9, 6) yields just "广告请求数" and (9, 0) an empty string.
        String typeName = "";
        switch (position) {
            case 2:
                typeName += "添加界面";
                break;
            case 1:
                typeName += "支付界面";
                break;
            case 3:
                typeName += "红包签到";
                break;
            case 4:
                typeName += "banner关闭广告";
                break;
            case 5:
                typeName += "信息流关闭广告";
                break;
            case 6:
                typeName += "设置关闭广告";
                break;
            case 7:
                typeName += "icon位";
        }

        StringBuilder statName = new StringBuilder(typeName);
        switch (stag) {
            case 1:
                statName.append("试用按钮展示数");
                break;
            case 2:
                statName.append("试用按钮点击次数");
                break;
            case 3:
                statName.append("试用弹框展示数");
                break;
            case 4:
                statName.append("试用弹框领取按钮点击数");
                break;
            case 5:
                statName.append("试用弹框取消数");
                break;
            case 6:
                statName.append("广告请求数");
                break;
            case 7:
                statName.append("广告请求成功数");
                break;
            case 8:
                statName.append("广告播放数");
                break;
            case 9:
                statName.append("广告播放完成数");
                break;
            case 10:
                statName.append("签到按钮点击数");
                break;
            case 11:
                statName.append("关闭广告按钮点击数");
                break;
            case 12:
                statName.append("ActionBar展示数");
                break;
            case 13:
                statName.append("ActionBar '开通11元会员'按钮的点击数");
                break;
            case 14:
                statName.append("ActionBar '开通8.8去广告'按钮的点击数");
                break;
            case 15:
                statName.append("ActionBar '观看视频领取权益'按钮点击数");
                break;
            case 16:
                statName.append("ActionBar 取消数");
                break;
            case 17:
                statName.append("签到按钮点击数(新用户)");
                break;
        }
        return statName.toString();
    }

    public void showRewardNoticeDialog(Activity mActivity, int
            position, RewardListener callback) {
        Dialog mDialog = new
                Dialog(mActivity, AppResources.StyleRes.pop_custom_dialog_theme);
        View contentView = LayoutInflater.from(mActivity).inflate(
                AppResources.LayoutRes.dialog_ad_reward_notice, null
        );
        mDialog.setContentView(contentView);
        TextView tvContent = contentView.findViewById(
                AppResources.IdRes.tv_content
        );
        // Characters at indices 2 and 3 are coloured green (end index 4 is exclusive). The length
        // check keeps setSpan from throwing on a shorter string.
        SpannableString trialContent = new SpannableString(mActivity.getString(AppResources.StringRes.free_trial_vip_dialog2));
        if (trialContent.length() >= 4) {
            trialContent.setSpan(new ForegroundColorSpan(Color.parseColor("#0F9D58")), 2, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvContent.setText(trialContent);
        // Adds 15 pixels between lines with a multiplier of 1.
        tvContent.setLineSpacing(15, 1);
        View llLeft = contentView.findViewById(
                AppResources.IdRes.ll_left
        );
        View llRight = contentView.findViewById(
                AppResources.IdRes.ll_right
        );
        // For VIP-eligible users, the right button gets the trial background, dark text and a 48
        // by 48 pixel icon 5 dp from the text. Layout weights of 1 and 2 make it twice the width
        // of the left one.
        if (GlobalConfigStore.isVipEligible(mActivity)) {
            llRight.setBackgroundResource(AppResources.DrawableRes2.bg_dialog_trial_btn);
            TextView button = contentView.findViewById(
                    AppResources.IdRes.tv_right
            );
            button.setTextColor(mActivity.getResources().getColor(AppResources.ColorRes.color_333333));
            Drawable drawable = appContext.getResources().getDrawable(AppResources.DrawableRes2.video_logo_coffee);
            drawable.setBounds(0, 0, 48, 48);
            button.setCompoundDrawables(drawable, null, null, null);
            button.setCompoundDrawablePadding(ResourceUtil.dpToPx(appContext, 5));
            LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) llLeft.getLayoutParams();
            paramsLeft.weight = 1f;
            LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) llRight.getLayoutParams();
            paramsRight.weight = 2f;
            llLeft.setLayoutParams(paramsLeft);
            llRight.setLayoutParams(paramsRight);
        }


        // The left button only dismisses, which the dismiss listener counts as a cancel (stage 5).
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void
            onClick(View v) {
                dismissDialogSafely(mDialog);
            }
        });
        llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void
            onClick(View v) {
                // The flag must be set before dismissing, because dismissal triggers the listener
                // that checks it.
                rewardClicked = true;
                reportEvent(position, 4);
                dismissDialogSafely(mDialog);
                checkAndReward(mActivity, position, callback);
            }
        });
        // Reset here so a click in an earlier dialog does not suppress this dialog's cancel
        // report.
        rewardClicked = false;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void
            onDismiss(DialogInterface dialogInterface) {
                if (!rewardClicked) {
                    reportEvent(position, 5);
                }
            }
        });
        // Clears the window background and stretches the dialog to full width with wrap-content
        // height.
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        showDialogSafely(mDialog);
        // Stage 3 (dialog shown) is reported after show is attempted, even if showDialogSafely
        // swallowed a failure.
        reportEvent(position, 3);
    }


    /**
     * onlyPay is checked before yes311, giving 25, then 24, else 23. The pay path is stored first
     * so getPathName returns the name for this id, which becomes the event description.
     */
    public void reportPromoDisplay(boolean onlyPay, boolean yes311) {
        int headerId;
        if (onlyPay) {
            headerId = 25;
        } else if (yes311) {
            headerId = 24;
        } else {
            headerId = 23;
        }
        PayPathUtil.getInstance().setPayPath(appContext, headerId);
        String path = PayPathUtil.getInstance().getPathName(appContext);
        EventTracker.getInstance().builder().setDescription(path).setCategory(64000).setAction(headerId).buildPathEvent().send(appContext);
    }

    public int getRewardPlatform(int position, int
            defaultPlatform) {
        // Reads the key "reward_" plus the position id from the "reward_setting" preferences:
        // "reward_2" for placement 7, otherwise "reward_1".
        int rewardPlatform =
                PrefsHelper.getInt(appContext, "reward_setting", "reward_" + getPositionId(position), defaultPlatform);
        return rewardPlatform;
    }

    public void showCloseRewardDialog(Activity activity, int position, RewardListener listener) {
        // Stage 11 counts the close-ad button that opened this dialog; stage 12 follows once the
        // dialog is shown.
        reportEvent(position, 11);
        Dialog dialog = new Dialog(activity, AppResources.StyleRes.pop_custom_dialog_theme);
        View view = LayoutInflater.from(activity).inflate(
                AppResources.LayoutRes.dialog_ad_close_reward, null
        );
        dialog.setContentView(view);
        TextView tvOpenVip = view.findViewById(
                AppResources.IdRes.tv_open_vip
        );
        TextView tvOpenNoAdVip = view.findViewById(
                AppResources.IdRes.tv_open_no_ad_vip
        );
        View llOpenAd = view.findViewById(
                AppResources.IdRes.ll_open_ad
        );
        String originMonthVip = activity.getString(AppResources.StringRes.pay_month_vip);
        String noticeMonthVip = activity.getString(AppResources.StringRes.month_vip_notice);
        String originNoAdVip = activity.getString(AppResources.StringRes.pay_no_ad_vip);
        String noticeNoAdVip = activity.getString(AppResources.StringRes.no_ad_vip_notice);
        SpannableString monthVip = new SpannableString(originMonthVip + noticeMonthVip);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.75f);
        // The notice text appended after the base text is drawn at 75% size; the span runs from
        // the base length to the end.
        monthVip.setSpan(relativeSizeSpan, originMonthVip.length(), monthVip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvOpenVip.setText(monthVip);
        SpannableString noAdVip = new SpannableString(originNoAdVip + noticeNoAdVip);
        noAdVip.setSpan(relativeSizeSpan, originNoAdVip.length(), noAdVip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvOpenNoAdVip.setText(noAdVip);

        ImageView ivGift = view.findViewById(AppResources.IdRes.iv_red_gift);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivGift.getDrawable();
        Intent intent = new Intent();
        // Both branches target NewPayVipActivity; for VIP-eligible users it is named by a
        // class-name string instead of the class literal.
        if (GlobalConfigStore.isVipEligible(activity)) {
            intent.setComponent(new ComponentName(activity, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(activity, NewPayVipActivity.class);
        }
        tvOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pay button reports its own stage (13 or 14) and opens the same pay screen.
                // It then records the pay path for positions 4 to 6.
                rewardClicked = true;
                dismissDialogSafely(dialog);
                reportEvent(position, 13);
                activity.startActivity(intent);
                reportRewardState(activity, position);
            }
        });
        tvOpenNoAdVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardClicked = true;
                dismissDialogSafely(dialog);
                reportEvent(position, 14);
                activity.startActivity(intent);
                reportRewardState(activity, position);
            }
        });

        llOpenAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad button enters the same checkAndReward flow as the reward-notice dialog.
                rewardClicked = true;
                dismissDialogSafely(dialog);
                reportEvent(position, 15);
                checkAndReward(activity, position, listener);
            }
        });
        // Reset for this dialog, as in showRewardNoticeDialog.
        rewardClicked = false;

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stage 16 counts dismissals without any button press; the gift animation is
                // stopped either way.
                if (!rewardClicked) {
                    reportEvent(position, 16);
                }
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(AppResources.StyleRes.dialogWindowAnim);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
        showDialogSafely(dialog);
        reportEvent(position, 12);
        // The gift animation plays for 1200 ms. It is then stopped and, if the dialog is still up,
        // replaced by the static red_pkg image.
        animationDrawable.start();
        ivGift.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                if (dialog.isShowing()) {
                    ivGift.setImageResource(AppResources.DrawableRes2.red_pkg);
                }
            }
        }, 1200);
    }

    /**
     * Same id choice and path storage as reportPromoDisplay, but the event is built with build
     * instead of buildPathEvent.
     */
    public void reportPromoClick(boolean onlyPay, boolean
            yes311) {
        int headerId;
        if (onlyPay) {
            headerId = 25;
        } else if (yes311) {
            headerId = 24;
        } else {
            headerId = 23;
        }
        PayPathUtil.getInstance().setPayPath(appContext, headerId);
        String path = PayPathUtil.getInstance().getPathName(appContext);
        EventTracker.getInstance().builder().setDescription(path).setCategory(64000).setAction(headerId).build().send(appContext);
    }

    /**
     * No-op hooks; callers override only what they need. Here onComplete2 marks the ad finished
     * and onDone the request made. onFailure signals an ad error or no network, and onFinish and
     * onResult(freePay) end the free-pay check.
     */
    public static class RewardListener {
        public void onComplete2() {

        }

        public void onDone() {

        }

        public void onProceed() {

        }

        public void onFailure() {

        }

        public void onFinish() {

        }

        public void onResult(boolean freePay) {

        }

        public void onVipResult(boolean vipAvailable) {

        }
    }

    /**
     * Empty hooks for key, dialog and lifecycle events; subclasses override the ones they need.
     */
    public static class KeyCallback {
        public void onKeyDown(int keyCode, KeyEvent event) {
        }

        public void onKeyEvent(KeyEvent event) {
        }

        public void onDismiss3() {
        }

        public void onStop() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onStart() {
        }

        public void onShow() {
        }

        public void onCancel() {
        }
    }
}
