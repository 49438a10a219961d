/*
 * Provides a single, lazily created instance of the icon-slot trial dialog. checkAndShowReward
 * reads VIP state, no-ad state and two remote switches, then picks dialog type 1 (no-ad trial) or
 * 3 (VIP trial). showRewardDialog builds the dialog, wires its watch, learn-more and close
 * buttons, and reports show, cancel, watch and learn-more events through the base class. Watching
 * the video leads through the base class's rewarded-ad flow back to rewardNoAdFreeTrial or
 * rewardVipFreeTrial, and a granted no-ad trial can chain into a type 2 VIP dialog. The dialog,
 * the learn-more flag and the two cached switch values are shared fields; dismissDialogIfVip uses
 * them to close the dialog after a trip to the payment screen.
 */
package com.galtenor.kxqp.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.freetrial.FreeTrialService;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.RewardAdUtil;

/**
 * icon位去广告/VIP试用弹窗
 */
public class IconRewardAdImpl extends IconRewardAd {
    /**
     * Holds the dialog currently shown; each showRewardDialog call replaces it, and the dismiss
     * listener resets it to null.
     */
    private Dialog dialog;
    private static IconRewardAdImpl instance;
    /**
     * Set when learn-more opens the payment screen, and consumed by dismissDialogIfVip.
     */
    private boolean learnMoreClicked;
    /**
     * These switch values are cached by checkAndShowReward and read later by dismissDialogIfVip
     * and rewardNoAdFreeTrial, so they reflect the last check rather than current config.
     */
    private boolean iconNoAdReward;
    private boolean iconVipReward;

    protected IconRewardAdImpl() {
    }

    /**
     * Creation happens under the class lock, so concurrent first calls still yield one instance.
     */
    public static synchronized IconRewardAdImpl getInstance() {
        if (instance == null) {
            instance = new IconRewardAdImpl();
        }
        return instance;
    }

    /**
     * 展示弹窗
     *
     * @param activity Activity
     * @param type     去广告/VIP试用 1-去广告试用，2、3-VIP试用
     */
    protected void showRewardDialog(final Activity activity, final int type) {
        LogUtil.log("IconRewardAdIml", "showRewardDialog: type = " + type);
        // A one-element array lets the anonymous listeners set this flag. It marks a watch click
        // so the dismiss listener doesn't also report a cancel.
        final boolean[] clickedReward = {false};
        dialog = new Dialog(activity, AppResources.style.pop_custom_dialog_theme);
        View select2View = LayoutInflater.from(activity).inflate(AppResources.layout.dialog_icon_reward, null);
        dialog.setContentView(select2View);
        TextView tvTitle = (TextView) select2View.findViewById(AppResources.id.tv_title);
        TextView tvContent = (TextView) select2View.findViewById(AppResources.id.tv_content);
        TextView tvReward = (TextView) select2View.findViewById(AppResources.id.tv_play);
        ImageView ivTitleBg = select2View.findViewById(AppResources.id.iv_title_bg);
        Glide.with(activity).asDrawable()
                .load("https://images.example/app_img/38/1601274547882752.png")
                .into(ivTitleBg);
        // Type 1 keeps the layout's default texts; types 2 and 3 share the VIP button text and
        // differ only in title and body.
        if (type == 2 || type == 3) {
            tvReward.setText(AppResources.string.btn_reward_to_upgrade_vip);
            tvTitle.setText(type == 2 ? AppResources.string.title_reward_to_upgrade_vip1 : AppResources.string.title_reward_to_upgrade_vip2);
            tvContent.setText(type == 2 ? AppResources.string.play_again1 : AppResources.string.play_again2);
        }

        View reward = select2View.findViewById(AppResources.id.rl_btn);
        reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFrequentClick()) {
                    return;
                }
                // The flag is set before dismissing, because dismissing fires the listener that
                // checks it. The report is 20 for type 1 or 24 for the VIP types.
                clickedReward[0] = true;
                dismissDialogSafely(dialog);
                showRewardByType(activity, type, 20);
                if (type == 1) {
                    rewardToNoAd(activity);
                } else if (type == 2 || type == 3) {
                    rewardToVip(activity);
                }
            }
        });

        TextView learnMore = (TextView) select2View.findViewById(AppResources.id.tv_learn_more);
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFrequentClick()) {
                    return;
                }
                // Reports 21 or 25 and leaves the dialog open, so dismissDialogIfVip can close it
                // when the user comes back having gained the benefit.
                showRewardByType(activity, type, 21);
                Intent intent;
                boolean canSmallBuy = GlobalConfigStore.isVipEligible(activity);
                if (canSmallBuy) {
                    intent = new Intent(activity, NewPayVipActivity.class);
                } else {
                    intent = new Intent(activity, NewPayVipActivity.class);
                }
                activity.startActivity(intent);
                learnMoreClicked = true;
            }
        });

        View tvClose = select2View.findViewById(AppResources.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without watching leaves clickedReward false, so the dismiss listener
                // reports the cancel event 19 or 23.
                dismissDialogSafely(dialog);
            }
        });
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background with full width and content height, centred, leaves
                // only the inflated layout visible.
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }

            // Runs on every dismissal, whether it comes from close, watch or dismissDialogIfVip.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    //取消弹窗
                    if (!clickedReward[0]) {
                        showRewardByType(activity, type, 19);
                    }
                    //释放弹窗引用
                    dialog = null;
                }
            });
            showDialogSafely(dialog);
            // The show event 18 or 22 is reported after the show attempt, even if showDialogSafely
            // swallowed an exception.
            showRewardByType(activity, type, 18);
        }
    }

    @Override
    protected void checkAndShowReward(Activity activity) {
        boolean vip = VipManager.isVip(activity);
        boolean freeNoAdVIP = FreeTrialManager.getInstance(activity).consumeNoAdFreeTrialFlag();
        boolean ralNoAdVIP = VipManager.isType5(activity, false);
        boolean noAdVIP = ralNoAdVIP || freeNoAdVIP;
        iconNoAdReward = GlobalConfigStore.isIconNoAdRewardEnabled(activity);
        iconVipReward = GlobalConfigStore.isIconVipRewardEnabled(activity);
        LogUtil.log("IconRewardAdIml", "showRewardDialog: vip = " + vip + " freeNoAdVIP = " + freeNoAdVIP
                + " ralNoAdVIP = " + ralNoAdVIP + " noAdVIP = " + noAdVIP
                + " mIconNoAdReward = " + iconNoAdReward
                + " mIconVipReward = " + iconVipReward);
        // Returns early when the user is already VIP; when the no-ad switch is on and any no-ad
        // benefit, paid or free trial, is present; when the VIP switch is on and the paid no-ad
        // benefit is present; or when both switches are off. Example: a user who isn't VIP has
        // only the free no-ad trial, with the no-ad switch off and the VIP switch on. No clause
        // holds, so type 3 follows.
        if (vip || (iconNoAdReward && noAdVIP) || (iconVipReward && ralNoAdVIP)
                || (!iconNoAdReward && !iconVipReward)) {
            LogUtil.log("IconRewardAdIml", "showRewardDialog: return");
            return;
        }
        // With the no-ad switch on, a user with no-ad benefit has already returned above, so type
        // 3 arises only when that switch is off.
        int type = noAdVIP ? 3 : 1;
        showRewardDialog(activity, type);
    }

    /**
     * 点击“了解更多”后返回时，若已是VIP或已获得对应权益，则关闭icon位的弹窗
     */
    public void dismissDialogIfVip(Context context) {
        // The flag is cleared on the first call after learn-more, so later calls do nothing until
        // learn-more is clicked again.
        if (learnMoreClicked) {
            learnMoreClicked = false;
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            boolean vip = VipManager.isVip(context);
            boolean freeNoAdVIP = FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag();
            boolean ralNoAdVIP = VipManager.isType5(context, false);
            boolean noAdVIP = ralNoAdVIP || freeNoAdVIP;
            LogUtil.log("IconRewardAdIml", "checkVipToDismissDialog: vip = " + vip + " freeNoAdVIP = " + freeNoAdVIP
                    + " ralNoAdVIP = " + ralNoAdVIP + " noAdVIP = " + noAdVIP
                    + " mIconNoAdReward = " + iconNoAdReward
                    + " mIconVipReward = " + iconVipReward);
            // Same conditions as the early return in checkAndShowReward, minus the
            // both-switches-off case. The switch values are the ones cached there, not reread.
            if (vip || (iconNoAdReward && noAdVIP) || (iconVipReward && ralNoAdVIP)) {
                dismissDialogSafely(dialog);
            }
        }
    }

    @Override
    protected void rewardNoAdFreeTrial(Activity activity) {
        LogUtil.log("IconRewardAdIml", "rewardToNoAdFreeTrial: ");
        // On success, the main screen's fragment is told through onStreamAdClose. Then, if the VIP
        // switch was on at the last check, a type 2 dialog offers the VIP trial next. On failure
        // nothing happens.
        FreeTrialService.getInstance().rewardToNoAdFreeTrial(activity, new RewardAdUtil.RewardListener() {
            @Override
            public void onVipResult(boolean success) {
                if (success) {
                    if (activity != null) {
                        if (activity instanceof MainActivity) {
                            Fragment mainFragment = ((MainActivity) activity).getMainFragment();
                            LogUtil.log("IconRewardAdIml", "mainFragment = " + mainFragment);
                            if (mainFragment != null && mainFragment instanceof MainFragment) {
                                ((MainFragment) mainFragment).onStreamAdClose();
                            }
                        }
                        //弹窗推VIP试用
                        if (iconVipReward) {
                            showRewardDialog(activity, 2);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void rewardVipFreeTrial(Activity activity) {
        LogUtil.log("IconRewardAdIml", "rewardToVipFreeTrial: ");
        // On success, only the main fragment is notified, through onStreamAdDismissed, and no
        // further dialog follows; failure does nothing.
        FreeTrialService.getInstance().rewardToVipFreeTrial(activity, new RewardAdUtil.RewardListener() {
            @Override
            public void onVipResult(boolean success) {
                if (success) {
                    if (activity != null && activity instanceof MainActivity) {
                        Fragment mainFragment = ((MainActivity) activity).getMainFragment();
                        LogUtil.log("IconRewardAdIml", "mainFragment = " + mainFragment);
                        if (mainFragment != null && mainFragment instanceof MainFragment) {
                            ((MainFragment) mainFragment).onStreamAdDismissed();
                        }
                    }
                }
            }
        });
    }
}
