/*
 * Keeps trial entitlements as integer statuses in the alipay preferences file through PrefsHelper,
 * with a missing value read as 0. The VIP, multi-open and no-ad trials count as active only at
 * status 1. The can-free-trial status allows a trial unless it is 2 and counts as usable only at 0
 * or 1. The no-ad status is filled once from a separate flag when first consumed, and
 * hasAnyFreeAccess combines payment with all three trials.
 */
package com.galtenor.kxqp.freetrial;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.ali.PayUtil;

public class FreeTrialManager {
    /**
     * Only the application context is kept, so the singleton does not hold on to an Activity
     * passed to getInstance.
     */
    private final Context appContext;
    private static FreeTrialManager instance;

    private FreeTrialManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static FreeTrialManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FreeTrialManager.class) {
                if (instance == null) {
                    instance = new FreeTrialManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 是否正在使用vip的试用权力
     */
    public boolean isVipFreeTrialActive(){
        int status = getVipFreeTrialStatus();
        return isVipFreeTrialStatusOk(status);
    }

    public boolean isVipFreeTrialStatusOk(int vipFreeTrialStatus) {
        return vipFreeTrialStatus == 1;
    }

    public int getVipFreeTrialStatus(){
        return PrefsHelper.getInt(appContext, "alipay", "vip_free_trial_status", 0);
    }

    public void setVipFreeTrialStatus(int status) {
        PrefsHelper.putInt(appContext, "alipay", "vip_free_trial_status", status);
    }

    /**
     * 是否正在使用多开的试用权力
     */
    public boolean isMultiNoAdFreeTrialActive(){
        int status = getMultiNoAdFreeTrialStatus();
        return isMultiNoAdStatusOk(status);
    }

    public boolean isMultiNoAdStatusOk(int multiNoAdFreeTrialStatus) {
        return multiNoAdFreeTrialStatus == 1;
    }

    public int getMultiNoAdFreeTrialStatus(){
        return PrefsHelper.getInt(appContext, "alipay", "multi_no_ad_free_trial_status", 0);
    }

    public void setMultiNoAdFreeTrialStatus(int status) {
        PrefsHelper.putInt(appContext, "alipay", "multi_no_ad_free_trial_status", status);
    }

    /**
     * 消耗无广告试用权力
     */
    public boolean consumeNoAdFreeTrialFlag() {
        // While the status is still 0, the one-shot flag is turned into a stored status and
        // deleted; later calls skip the flag until the status is set back to 0. Example: flag 3
        // stores 1 and returns true. Flag 0 or no flag stores 2, and later calls return false even
        // if the flag is written again.
        int status = getNoAdFreeTrialStatus();
        if (status == 0) {
            int noAdFreeTrialFlag = PrefsHelper.getInt(appContext, "alipay", "no_ad_free_trial_flag", 0);
            PrefsHelper.remove(appContext, "alipay", "no_ad_free_trial_flag");
            boolean noAdFreeTrialStatusFlag = noAdFreeTrialFlag == 1 || noAdFreeTrialFlag == 3;
            if (noAdFreeTrialStatusFlag) {
                setNoAdFreeTrialStatus(1);
            } else {
                setNoAdFreeTrialStatus(2);
            }
            return noAdFreeTrialStatusFlag;
        } else {
            return isNoAdFreeTrialStatusOk(status);
        }
    }

    public boolean isNoAdFreeTrialStatusOk(int noAdFreeTrialStatus) {
        return noAdFreeTrialStatus == 1;
    }

    public int getNoAdFreeTrialStatus(){
        return PrefsHelper.getInt(appContext, "alipay", "no_ad_free_trial_status", 0);
    }

    public void setNoAdFreeTrialStatus(int status) {
        PrefsHelper.putInt(appContext, "alipay", "no_ad_free_trial_status", status);
    }

    public boolean isCanFreeTrialAllowed() {
        return canFreeTrialAllowed(getCanFreeTrialStatus());
    }

    public boolean canFreeTrialAllowed(int canFreeTrialStatus) {
        // Every value but 2 counts as allowed, including an unset 0.
        return canFreeTrialStatus != 2;
    }

    public void setCanFreeTrialStatus(int canFreeTrialStatus) {
        PrefsHelper.putInt(appContext, "alipay", "can_free_trial_status", canFreeTrialStatus);
    }

    public boolean isCanFreeTrialUsable() {
        // Stricter than isCanFreeTrialAllowed: a stored value above 2 or below 0 is allowed there
        // but not usable here.
        return getCanFreeTrialStatus() == 0 || getCanFreeTrialStatus() == 1;
    }

    public int getCanFreeTrialStatus() {
        return PrefsHelper.getInt(appContext, "alipay", "can_free_trial_status", 0);
    }

    /**
     * 是否有任何免费的权益
     */
    public boolean hasAnyFreeAccess() {
        // Evaluation stops at the first true. The no-ad flag is therefore consumed, possibly
        // writing preferences, only when the user is neither paid nor in an active VIP or
        // multi-open trial.
        return PayUtil.isPaid(appContext, true)
                || isVipFreeTrialActive()
                || isMultiNoAdFreeTrialActive()
                || consumeNoAdFreeTrialFlag();
    }
}
