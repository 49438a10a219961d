/*
 * Base class for the icon-slot dialog that offers a no-ad or VIP trial in exchange for a rewarded
 * video. It forwards a show request to the subclass's checkAndShowReward and supplies show and
 * dismiss helpers that tolerate null and exceptions, a click throttle, event reporting and the
 * rewarded-ad run. Event indices follow one scheme: 18–21 are the no-ad dialog's show, cancel,
 * watch and learn-more events, and showRewardByType shifts them by 4 onto 22–25 for the VIP
 * dialog. The rewardToNoAd and rewardToVip paths end by calling the subclass's rewardNoAdFreeTrial
 * or rewardVipFreeTrial, which grant the trial. lastClickTime is the only state, and every caller
 * of isClickWithin shares it.
 */
package com.galtenor.kxqp.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdRewardCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.RewardAdUtil;

/**
 * icon位去广告/VIP试用弹窗
 */
public abstract class IconRewardAd {
    /**
     * 点击时间
     */
    private double lastClickTime;

    /**
     * 检查并展示去广告/VIP试用弹窗
     */
    public void checkShowRewardDialog(Activity activity) {
        LogUtil.log("IconReward", "checkShowRewardDialog: ");
        // Subclasses decide in checkAndShowReward whether anything is shown; this wrapper only
        // logs and forwards.
        checkAndShowReward(activity);
    }

    /**
     * Implementations read the user's state and either return with no effect or build and show the
     * dialog for the chosen type.
     */
    protected abstract void checkAndShowReward(Activity activity);

    /**
     * 安全地展示弹窗
     */
    public void showDialogSafely(Dialog dialog) {
        try {
            // The isShowing check stops a second show of a dialog that is already visible; any
            // exception thrown by show is printed and swallowed, so the caller never sees it.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查并展示去广告/VIP试用弹窗（仅当context为Activity时）
     */
    public void checkShowRewardDialogForContext(Context context) {
        // A non-Activity context is ignored, because a dialog needs an Activity to attach to.
        if (context instanceof Activity) {
            checkShowRewardDialog((Activity) context);
        }
    }

    /**
     * 上报icon位弹窗的统计事件
     *
     * @param context
     * @param scoreNumber 事件序号
     */
    public void showRewardTask(Context context, int scoreNumber) {
        // An index outside 18–25 gets an empty description but is still sent.
        String text = getRewardText(scoreNumber);
        // The event id and event type are fixed; only the description and the index change between
        // reports.
        EventTracker.getInstance().builder().setDescription(text).setEventId(86000).setEventType(7).setEventIndex(scoreNumber).build().send(context);
    }

    /**
     * 根据弹窗类型上报对应的统计事件，VIP试用弹窗的事件序号在去广告试用的基础上加4
     *
     * @param context context
     * @param type    去广告/VIP试用 1-去广告试用，2、3-VIP试用
     * @param action  去广告试用弹窗的事件序号
     */
    public void showRewardByType(Context context, int type, int action) {
        int scoreNumber = action;
        // Example: action 20 with type 2 or 3 becomes 24, the VIP watch event; type 1 keeps 20;
        // any other type returns before anything is reported.
        switch (type) {
            case 1:
                break;
            case 2:
            case 3:
                scoreNumber += 4;
                break;
            default:
                return;
        }
        showRewardTask(context, scoreNumber);
    }

    /**
     * 排除点击频率过高的数据
     */
    public boolean isFrequentClick() {
        // The window is 300 ms, and all throttled buttons share lastClickTime, so a click on one
        // button blocks a click on another within that time.
        return isClickWithin(300);
    }

    /**
     * 是否在间隔的频率内点击
     *
     * @param interval
     * @return true为过快
     */
    public boolean isClickWithin(int interval) {
        boolean fastclick = false;
        // lastClickTime starts at 0, so the first call sees an elapsed time equal to the epoch
        // milliseconds and is never fast.
        double currentTime = System.currentTimeMillis();
        double l = currentTime - lastClickTime;
        // The assignment sits inside the condition. With interval 300, a click 200 ms after the
        // last accepted one returns true and leaves lastClickTime unchanged, so rejected clicks
        // don't extend the window. A click at 350 ms, or an elapsed time of 0 or less, is accepted
        // and recorded.
        if (fastclick = (0 < l && l < interval)) {
            return fastclick;
        }
        lastClickTime = currentTime;
        return fastclick;
    }

    /**
     * 获取统计事件的描述文本
     *
     * @param scoreNumber 事件序号
     */
    public String getRewardText(int scoreNumber) {
        String iconTips = "";
        // Only indices 18–25 have text; every other index falls to default and yields an empty
        // string.
        switch (scoreNumber) {
            case 18:
                iconTips += "icon位去广告试用弹窗-展示";
                break;
            case 19:
                iconTips += "icon位去广告试用弹窗-取消";
                break;
            case 20:
                iconTips += "icon位去广告试用弹窗-点击观看激励视频";
                break;
            case 21:
                iconTips += "icon位去广告试用弹窗-跳转支付(了解更多)";
                break;
            case 22:
                iconTips += "icon位VIP试用弹窗-展示";
                break;
            case 23:
                iconTips += "icon位VIP试用弹窗-取消";
                break;
            case 24:
                iconTips += "icon位VIP试用弹窗-点击观看激励视频";
                break;
            case 25:
                iconTips += "icon位VIP试用弹窗-跳转支付(了解更多)";
                break;
            default:
                break;
        }
        return iconTips;
    }

    public void dismissDialogSafely(Dialog dialog) {
        try {
            // Mirrors showDialogSafely: only a showing dialog is dismissed, and any exception is
            // printed and swallowed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去广告试用奖励发放
     */
    protected abstract void rewardNoAdFreeTrial(Activity activity);

    /**
     * VIP试用奖励发放
     */
    protected abstract void rewardVipFreeTrial(Activity activity);

    /**
     * 奖励去广告试用
     */
    protected void rewardToNoAd(Activity activity) {
        LogUtil.log("IconReward", "rewardToNoAd: ");
        // The rewarded video is requested with the fixed argument 7. The trial is granted on
        // onComplete, on the three-argument onError and on onAdClose, so a failed or closed ad
        // still leads to rewardNoAdFreeTrial. The click, load and two-argument error callbacks
        // only log or do nothing.
        RewardAdUtil.getInstance(activity).checkToReward(activity,
                7, new AvdRewardCallBack() {
                    @Override
                    public void onComplete() {
                        LogUtil.log("IconReward", "rewardToNoAd onComplete: ");
                        rewardNoAdFreeTrial(activity);
                    }

                    @Override
                    public void onError(Avds_TongjiData tongjiData, String nodeid, int code) {
                        LogUtil.log("IconReward", "onError: ");
                        rewardNoAdFreeTrial(activity);
                    }

                    @Override
                    public void onAdclick(Avds_TongjiData tongjiData) {
                        LogUtil.log("IconReward", "onAdclick: ");
                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.log("IconReward", "rewardToNoAd onAdClose: ");
                        rewardNoAdFreeTrial(activity);
                    }

                    @Override
                    public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData) {
                        LogUtil.log("IconReward", "rewardToNoAd onAdLoaded: ");
                    }

                    @Override
                    public void onError(String nodeid, int code) {

                    }
                });
    }

    /**
     * 奖励VIP试用
     */
    protected void rewardToVip(Activity activity){
        LogUtil.log("IconReward", "rewardToVip: ");
        // Same flow as rewardToNoAd: completion, the three-argument error or close all end in
        // rewardVipFreeTrial.
        RewardAdUtil.getInstance(activity).checkToReward(activity,
                7, new AvdRewardCallBack() {
                    @Override
                    public void onComplete() {
                        LogUtil.log("IconReward", "rewardToNoAd onComplete: ");
                        rewardVipFreeTrial(activity);
                    }

                    @Override
                    public void onError(Avds_TongjiData tongjiData, String nodeid, int code) {
                        LogUtil.log("IconReward", "rewardToNoAd onError: ");
                        rewardVipFreeTrial(activity);
                    }

                    @Override
                    public void onAdclick(Avds_TongjiData tongjiData) {

                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.log("IconReward", "rewardToNoAd onAdClose: ");
                        rewardVipFreeTrial(activity);
                    }

                    @Override
                    public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData) {

                    }

                    @Override
                    public void onError(String nodeid, int code) {

                    }
                });
    }
}
