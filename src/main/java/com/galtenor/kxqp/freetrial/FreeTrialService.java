/*
 * Wraps FreeTrialUtil's trial requests with local follow-up. Each public method builds an
 * anonymous adapter that logs, applies side effects such as preference writes, toasts and state
 * refreshes, and forwards to the caller's optional listener. The timeout check undoes the feature
 * of an expired VIP, multi-open or no-ad trial when the user is neither paid nor VIP. The coupon,
 * VIP and two reward methods request a trial and report it. tryFreePay reduces tryFreeTrial's
 * result to a pay code, and startFreeTrialWithListener asks for the trial status only while none
 * is stored.
 */
package com.galtenor.kxqp.freetrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.VipStatusChecker;

/**
 * 试用卡的获取、使用及到期检查
 */

public class FreeTrialService {
    private static FreeTrialService instance;

    private FreeTrialService() {
    }

    public static FreeTrialService getInstance() {
        if (instance == null) {
            synchronized (FreeTrialService.class) {
                if (instance == null) {
                    instance = new FreeTrialService();
                }
            }
        }
        return instance;
    }

    /**
     * 检查试用是否到期
     */
    public void checkFreeTimeout(Context context) {
        // Runs the full check with no caller listener; the local cleanup on expiry still happens.
        checkFreeTimeoutWithCallback(context, null);
    }

    /**
     * 检查试用是否到期
     *
     * @param freeTrialTimeoutAdapter 回调，可为null
     */
    public void checkFreeTimeoutWithCallback(final Context context, final FreeTrialCallbacks.PartialFreeTrialStateAdapter freeTrialTimeoutAdapter) {
        LogUtil.debug("FreeTrialImpl", "checkFreeTimeout: ");
        // A null context ends the call without any callback, so a caller waiting on its adapter
        // hears nothing.
        if (context == null) {
            return;
        }
        final FreeTrialUtil freeTrialUtil = FreeTrialUtil.getInstance(context);
        // FreeTrialUtil.tryAllFreeTrial reports to this wrapper. Its onSuccessWithState keeps the
        // empty inherited body and is never forwarded; every other method forwards to the caller's
        // adapter when that is non-null.
        FreeTrialCallbacks.PartialFreeTrialStateAdapter timeoutListener = new FreeTrialCallbacks.PartialFreeTrialStateAdapter() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onError: ");
                if (freeTrialTimeoutAdapter != null) {
                    freeTrialTimeoutAdapter.onError();
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccess: ");
                if (freeTrialTimeoutAdapter != null) {
                    freeTrialTimeoutAdapter.onSuccess();
                }
            }

            @Override
            public void onSuccessWithVIPFreeStatus(boolean hasVip, boolean hasFreeVip) {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccessWithVIPFreeStatus: freeB = " + hasVip + " freeA = " + hasFreeVip);
                if (freeTrialTimeoutAdapter != null) {
                    freeTrialTimeoutAdapter.onSuccessWithVIPFreeStatus(hasVip, hasFreeVip);
                }
            }

            @Override
            public void onSuccessWithMultiFreeStatus(boolean hasMulti, boolean hasFreeMulti) {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccessWithMultiFreeStatus: freeB = " + hasMulti + " freeA = " + hasFreeMulti);
                if (freeTrialTimeoutAdapter != null) {
                    freeTrialTimeoutAdapter.onSuccessWithMultiFreeStatus(hasMulti, hasFreeMulti);
                }
            }

            /** VIP试用到期，非会员时清除锁定的应用 */
            @Override
            public void onVIPFreeTimeOut() {
                // Written on every VIP expiry, before the payment check, so even a paying user has
                // isFirstStart cleared.
                PrefsHelper.putBoolean(context, "firstStart", "isFirstStart",  false);
                // 处理超时
                boolean isVip = PayUtil.isPaid(context) || VipManager.hasVipValue(context, true);
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onVIPFreeTimeOut: isVip = " + isVip);
                if (!isVip) {
                    //清除上次锁定app
                    SharedPreferences sp = context.getSharedPreferences("lock_app", 0);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("lock_app_package", "");
                    edit.commit();
                    if (freeTrialTimeoutAdapter != null) {
                        freeTrialTimeoutAdapter.onVIPFreeTimeOut();
                    }
                }
            }

            /** 多开试用到期，非会员时隐藏收缩文件夹图标 */
            @Override
            public void onMultiFreeTimeOut() {
                boolean isVip = PayUtil.isPaid(context) || VipManager.hasVipValue(context, true);
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onMultiFreeTimeOut: isVip = " + isVip);
                if (!isVip) {
                    // 处理超时
                    PrefsHelper.putBoolean(context, "sundry_config", "show_shrink_folder_icon", false);
                    if (freeTrialTimeoutAdapter != null) {
                        freeTrialTimeoutAdapter.onMultiFreeTimeOut();
                    }
                }
            }

            @Override
            public void onSuccessWithNoAdFreeStatus(boolean hasNoAd, boolean hasFreeNoAd) {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccessWithNoAdFreeStatus: freeB = " + hasNoAd + " freeA = " + hasFreeNoAd);
                if (freeTrialTimeoutAdapter != null) {
                    freeTrialTimeoutAdapter.onSuccessWithNoAdFreeStatus(hasNoAd, hasFreeNoAd);
                }
            }

            /** 免广告试用到期，非会员时弹出提示 */
            @Override
            public void onNoAdFreeTimeOut() {
                boolean isVip = PayUtil.isPaid(context) || VipManager.hasVipValue(context, true);
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onNoAdFreeTimeOut: isVip = " + isVip);
                if (!isVip) {
                    // 处理超时
                    ToastUtil.show(context, AppResources.StringRes.no_ad_free_trial_time_out_toast);
                    if (freeTrialTimeoutAdapter != null) {
                        freeTrialTimeoutAdapter.onNoAdFreeTimeOut();
                    }
                }
            }

            @Override
            public void onSuccessWithStatusChange() {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccessWithStatusChange: ");
                if (freeTrialTimeoutAdapter != null) {
                    freeTrialTimeoutAdapter.onSuccessWithStatusChange();
                }
            }
        };
        freeTrialUtil.tryAllFreeTrial(timeoutListener);
    }

    /**
     * 使用优惠券试用
     */
    public void tryCouponFreeTrial(final Context context, ActivityTicketBean bean, FreeTrialCallbacks.FreeTrialStateAdapter callback) {
        // A null context stops the call without any callback, while a null bean is only logged and
        // is still handed to FreeTrialUtil.
        if (context == null) {
            LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial: context is null");
            return;
        }
        if (bean == null) {
            LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial: ticketBean is null");
        }
        final FreeTrialUtil freeTrialUtil = FreeTrialUtil.getInstance(context);
        freeTrialUtil.tryCouponFreeTrial(bean, new FreeTrialCallbacks.FreeTrialStateAdapter() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial onError: ");
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccessWithState(boolean hasVip, boolean hasFreeVip) {
                LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial onSuccessWithState: freeB = " + hasVip + " freeA = " + hasFreeVip);
                if (callback != null) {
                    // The caller hears the result first. Every local follow-up below, including
                    // the success toast, VIP marking and status check, runs only when callback is
                    // non-null.
                    callback.onSuccessWithState(hasVip, hasFreeVip);
                    if (hasFreeVip) {
                        ToastUtil.show(context, AppResources.StringRes.get_vip_success);
                        AppHelper.onVipObtained(context);
                        ConfigManager.getInstance().refreshState(context, true);
                    }
                    // Reading the payment needs bean. A non-empty payment triggers a fresh VIP
                    // status check reported to callback.
                    String payment = bean.getPayment();
                    if (!TextUtils.isEmpty(payment)) {
                        VipStatusChecker vipStatusChecker = new VipStatusChecker();
                        vipStatusChecker.checkVipStatus(context, callback);
                        // Flash-sale payments also send a tracking event with the ticket id as its
                        // extra string.
                        if (ActivityTicketBean.isFlashSalePayment(payment)) {
                            EventTracker.getInstance().newEvent().setDescription("一元抢购使用试用优惠券成功").setEventId(57000).setSubId(10).setType(4).build().setExtra("" + bean.getTicketId()).send(context);
                        }
                    }
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial onSuccess: ");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void startFreeTrial(Context context) {
        startFreeTrialWithListener(context, null);
    }

    public void startFreeTrialWithListener(Context context, FreeTrialCallbacks.FreeTrialStateListener freeTrialListener) {
        FreeTrialUtil freeTrialUtil = FreeTrialUtil.getInstance(context);
        FreeTrialManager freeTrialManager = FreeTrialManager.getInstance(context);
        // 试用状态仍为初始值0时才去检查
        boolean canFreeTrialUsable = freeTrialManager.getCanFreeTrialStatus() == 0;
        // Once any nonzero status is stored, no request is made and freeTrialListener gets no
        // callback; status 1, usable by isCanFreeTrialUsable, is skipped here too.
        if (canFreeTrialUsable) {
            freeTrialUtil.checkTrialStatus(freeTrialListener);
        }
    }

    /**
     * 尝试免费支付
     */
    public void tryFreePay(Context context, final FreeTrialCallbacks.PayResultListener freeTrialListener) {
        // onError gives 3, and onSuccessWithState gives 1 when the trial was granted and 2 when
        // not; onSuccess yields no pay result. The VIP side effects already ran in tryFreeTrial's
        // wrapper before these are reached.
        FreeTrialCallbacks.FreeTrialStateAdapter stateListener = new FreeTrialCallbacks.FreeTrialStateAdapter() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onError: ");
                if (freeTrialListener != null) {
                    freeTrialListener.onPayResult(3);
                }
            }

            @Override
            public void onSuccessWithState(boolean hasVip, boolean hasFreeVip) {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onSuccessWithState: freeB = " + hasVip + " freeA = " + hasFreeVip);
                if (hasFreeVip) {
                    if (freeTrialListener == null) {
                        return;
                    }
                    freeTrialListener.onPayResult(1);
                } else {
                    if (freeTrialListener == null) {
                        return;
                    }
                    freeTrialListener.onPayResult(2);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onSuccess: ");
            }
        };
        // With a null context tryFreeTrial returns at once, and no pay result is ever delivered.
        tryFreeTrial(context, stateListener);
    }

    /**
     * 尝试VIP试用
     */
    public void tryFreeTrial(Context context, final FreeTrialCallbacks.FreeTrialStateAdapter stateListener) {
        if (context == null) {
            LogUtil.debug("FreeTrialImpl", "tryFreeTrial: context is null");
            return;
        }
        LogUtil.debug("FreeTrialImpl", "tryFreeTrial");
        final FreeTrialUtil freeTrialUtil = FreeTrialUtil.getInstance(context);
        FreeTrialCallbacks.FreeTrialStateAdapter vipTrialListener = new FreeTrialCallbacks.FreeTrialStateAdapter() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onError: ");
                if (stateListener != null) {
                    stateListener.onError();
                }
            }

            @Override
            public void onSuccessWithState(boolean hasVip, boolean hasFreeVip) {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onSuccessWithState: freeB = " + hasVip + " freeA = " + hasFreeVip);
                // The two preference writes and hiding the trial entry happen whether or not the
                // trial was granted; only VIP marking and the refresh depend on hasFreeVip. All of
                // it runs before stateListener is called, so the listener sees the updated state.
                if (hasFreeVip) {
                    AppHelper.onVipObtained(context);
                    ConfigManager.getInstance().refreshState(context, true);
                }
                PrefsHelper.putBoolean(context, "open_freePay", "hasOpenFreePay", true);
                PrefsHelper.putBoolean(context, "firstStart", "isFirstStart",  false);
                ShareUtil.getInstance().setFreeTrialHidden(context, true);
                if (stateListener != null) {
                    stateListener.onSuccessWithState(hasVip, hasFreeVip);
                }
            }

            @Override
            public void onSuccess() {
                if (stateListener != null) {
                    stateListener.onSuccess();
                }
            }
        };
        // Results come back through vipTrialListener; tryFreePay's adapter is reached through it
        // as stateListener.
        freeTrialUtil.tryVipFreeTrial(vipTrialListener);
    }

    /**
     * 领取VIP试用
     */
    public void rewardToVipFreeTrial(final Context context, final RewardAdUtil.RewardListener rewardListener) {
        // Requests the combined no-ad VIP trial through tryNoAdVipFreeTrial. Errors only show a
        // network toast and never reach rewardListener.
        if (context == null) {
            LogUtil.debug("FreeTrialImpl", "rewardToNoAdVIPFreeTrial: context is null");
            return;
        }
        LogUtil.debug("FreeTrialImpl", "rewardToNoAdVIPFreeTrial: ");
        final FreeTrialUtil freeTrialUtil = FreeTrialUtil.getInstance(context);
        freeTrialUtil.tryNoAdVipFreeTrial(new FreeTrialCallbacks.FreeTrialStateAdapter() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "rewardToNoAdVIPFreeTrial onError: ");
                ToastUtil.show(context, AppResources.StringRes.network_error);
            }

            @Override
            public void onSuccessWithState(boolean hasNoAd, boolean hasFreeNoAd) {
                LogUtil.debug("FreeTrialImpl", "rewardToNoAdVIPFreeTrial onSuccessWithState: freeB = " + hasNoAd + " freeA = " + hasFreeNoAd);
                // With a null rewardListener, a granted trial is neither refreshed nor announced.
                // When granted, onFinish comes before onVipResult(true); otherwise only
                // onVipResult(false) is called.
                if (rewardListener != null) {
                    if (hasFreeNoAd) {
                        ConfigManager.getInstance().refreshState(context, true);
                        AppHelper.onVipObtained(context);
                        ToastUtil.show(context, AppResources.StringRes.free_trial_dialog_sure);
                        rewardListener.onFinish();
                    }
                    rewardListener.onVipResult(hasFreeNoAd);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "rewardToVIPFreeTrial onSuccess: ");
            }
        });
    }

    /**
     * 领取免广告试用
     */
    public void rewardToNoAdFreeTrial(final Context context, final RewardAdUtil.RewardListener rewardListener) {
        if (context == null) {
            LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial: context is null");
            return;
        }
        LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial: ");
        // Same flow as rewardToVipFreeTrial but through tryNoAdFreeTrial. It does not mark VIP
        // obtained and shows the no-ad toast instead.
        final FreeTrialUtil freeTrialUtil = FreeTrialUtil.getInstance(context);

        freeTrialUtil.tryNoAdFreeTrial(new FreeTrialCallbacks.FreeTrialStateAdapter() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial onError: ");
                ToastUtil.show(context, AppResources.StringRes.network_error);
            }

            @Override
            public void onSuccessWithState(boolean hasNoAd, boolean hasFreeNoAd) {
                LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccessWithState: freeB = " + hasNoAd + " freeA = " + hasFreeNoAd);
                if (rewardListener != null) {
                    if (hasFreeNoAd) {
                        ConfigManager.getInstance().refreshState(context, true);
                        ToastUtil.show(context, AppResources.StringRes.no_ad_free_trial_toast);
                        rewardListener.onFinish();
                    }
                    rewardListener.onVipResult(hasFreeNoAd);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccess: ");
            }
        });
    }
}
