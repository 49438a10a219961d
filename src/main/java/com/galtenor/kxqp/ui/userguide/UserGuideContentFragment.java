/*
 * Shows one page of a user-guide pager, with a layout chosen by the page type read from the guide
 * item at attach: types 1 and 3 share a quick-start/tips layout and type 2 uses a VIP-rights
 * layout. onCreateView inflates the layout and looks up views through stopLoading, then loads the
 * function-name array. Each onResume sets the arrow visibility, binds the item's data, starts a
 * bouncing hint on an arrow and adjusts the action button text; onPause stops the animation.
 * Clicks either step pageIndex and ask the host UserGuideContentActivity's ViewPager to move, or
 * launch another screen or the free-trial flow, whose success makes the host rebuild its data.
 */
package com.galtenor.kxqp.ui.userguide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.galtenor.kxqp.cleanmaster.ui.SelectActivity;
import com.galtenor.kxqp.freetrial.FreeTrialCallbacks;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.platforms.AddGameActivity;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.BaseFragment;
import com.galtenor.kxqp.ui.feature.FeatureLauncher;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigLoader;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.freetrial.FreeTrialService;
import com.galtenor.appmanager.util.ToastUtil;

public class UserGuideContentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced in onAttach by the item's type: 1 and 3 use the quick-start views, 2 uses the VIP
     * views, and any other value looks up no type-specific views and loads no function names.
     */
    private int pageType = 1;
    /**
     * Position of this page in the pager; arrow clicks change it and then pass it to
     * setCurrentItem, so it is not fixed after construction.
     */
    private int pageIndex = 0;
    /**
     * The two most recent click timestamps, used by onClick to drop rapid repeats; both start at
     * 0, so the first click is never dropped.
     */
    private long[] clickTimes = new long[2];
    private ImageView functionPictureView;
    private TextView functionNameText;
    private TextView functionUseInstructionText;
    private Button useImmediatelyButton;
    private ImageView slideToPreviousView;
    private ImageView slideToNextView;
    private TextView functionDescriptionText;
    private UserGuideItem guideData;
    private View rootView;
    private String[] functionNames;
    private LinearLayout vipUseImmediatelyContainer;
    private TextView vipUseImmediatelyText;
    private ImageView antiBlockingView;
    private TextView vipPriceSuperscriptText;
    private ImageView userAvatarView;
    private LinearLayout userInfoContainer;
    private TextView userNameText;
    private TextView userCareerText;
    private TextView userCommentsText;
    /**
     * Total number of pages, used for arrow visibility and as the length the function-name array
     * must have before action buttons respond.
     */
    private int pageCount;
    private View vipRightsDescView;
    private View quickStartTipsView;
    /**
     * Kept so onPause can cancel the infinitely repeating animation started in onResume.
     */
    private ObjectAnimator bounceAnimator;

    /**
     * Only stores the values; pageType is read from guideData later in onAttach, not here.
     */
    public UserGuideContentFragment(int pageIndex, UserGuideItem guideData, int pageCount) {
        this.pageIndex = pageIndex;
        this.guideData = guideData;
        this.pageCount = pageCount;
    }

    /**
     * Glide loads the URL as a bitmap and shows the default icon until the load completes.
     */
    private void loadIcon(Context ctx, String iconUrl, ImageView iconView) {
        ((RequestBuilder) Glide.with(ctx).asBitmap().load(iconUrl).placeholder(AppResources.DrawableRes2.default_icon)).into(iconView);
    }

    private void startAddGame() {
        Intent intent = new Intent(context, AddGameActivity.class);
        startActivity(intent);
        applySlideAnimation();
    }

    /**
     * Casts the context to an Activity and must run right after startActivity so the transition
     * applies to that launch.
     */
    private void applySlideAnimation() {
        int slideLeftIn = AppResources.AnimRes.slide_left_in;
        int slideLeftOut = AppResources.AnimRes.slide_left_out;
        ((Activity) getContext()).overridePendingTransition(slideLeftIn, slideLeftOut);
    }


    /**
     * For type 1, when the user is logged in and this page's button label equals entry 3 of the
     * quick-start array, the login variant array is passed on and its entry 3 replaces the button
     * text. For type 2, the VIP label is free trial if a trial is usable, otherwise pay-again when
     * a VIP state is cached, otherwise time-limited pay.
     */
    private void refreshUseImmediatelyText() {
        Resources resources = context.getResources();
        if (pageType == 1) {
            UserGuideItem.InstructionInfo instructionInfo = guideData.getInstruction();
            CharSequence instructionText = instructionInfo.useImmediately;
            String[] stringArray = resources.getStringArray(AppResources.ArrayRes.start_quickly_use_immediately_array);
            // Entry 3 is read below, so arrays with fewer than four entries leave the label as
            // bound.
            if (stringArray.length < 4) {
                return;
            }

            if (ConfigManager.getInstance().isLoggedIn(context)) {
                boolean isTheLastUserGuideItem = instructionText.toString().equals(stringArray[3]);
                if (isTheLastUserGuideItem) {
                    stringArray = resources.getStringArray(AppResources.ArrayRes.start_quickly_use_immediately_login_array);
                    showQuickStartTips(stringArray);
                }
            }
        }

        if (pageType == 2) {
            // for free trial
            boolean isFreeTrialUsable = FreeTrialManager.getInstance(context).isCanFreeTrialUsable();
            String payString = getResources().getString(AppResources.StringRes.free_trial);
            String text = null;
            if (isFreeTrialUsable) {
                text = getResources().getString(AppResources.StringRes.free_trial);
            } else {
                if (VipManager.isVipCached(context)) {
                    text = getResources().getString(AppResources.StringRes.vip_pay_again);
                } else {
                    text = getResources().getString(AppResources.StringRes.time_limit_to_pay);
                }
            }
            vipUseImmediatelyText.setText(text);

            FragmentActivity activity = getActivity();
            // Lets the host activity update its own trial texts at the same time as this page's
            // label.
            if (activity instanceof UserGuideContentActivity) {
                UserGuideContentActivity guideActivity = (UserGuideContentActivity) activity;
                guideActivity.refreshTrialTexts();
            }

        }
    }

    /**
     * Returns when both arrows are missing, or both exist and neither is visible. Otherwise it
     * animates the previous arrow when the next arrow is GONE, and the next arrow in every other
     * case, so the hint points toward the direction the user can still move.
     */
    private void startBounceAnimation() {
        if (slideToPreviousView == null && slideToNextView == null) {
            return;
        }

        if (slideToPreviousView != null && slideToNextView != null && slideToPreviousView.getVisibility() != View.VISIBLE && slideToNextView.getVisibility() != View.VISIBLE) {
            return;
        }

        // Default target for the case where only the previous arrow exists.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slideToPreviousView, "translationX", 0f, 20f, 0f, 0f);
        boolean isFirstPage = (slideToNextView != null && slideToPreviousView != null && slideToNextView.getVisibility() == View.GONE);
        if (isFirstPage) {
            objectAnimator = ObjectAnimator.ofFloat(slideToPreviousView, "translationX", 0f, 20f, 0f, 0f);
        } else if (slideToNextView != null) {
            objectAnimator = ObjectAnimator.ofFloat(slideToNextView, "translationX", 0f, 20f, 0f, 0f);
        }

        // Keyframes 0, 20, 0, 0 px make the arrow nudge 20 px and come back, and the final 0-to-0
        // segment gives a pause before each repeat; the cycle lasts 1500 ms, repeats forever and
        // starts after 700 ms.
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setStartDelay(700);
        objectAnimator.start();
        // A new animator is made on every resume, so this field must be cleared in onPause to
        // avoid cancelling a stale one.
        bounceAnimator = objectAnimator;
    }

    /**
     * Starts a free payment through FreeTrialService. In the callback, status 3 shows a network
     * error; otherwise PayUtil.checkFreePay decides the result. On success it reports action 9,
     * shows the reward toast and calls notifyPagerChanged(true), so the host rebuilds its items
     * and the pager stays on this page.
     */
    private void handleFreeTrial() {
        // Captured as final so the asynchronous callback can still show toasts.
        final Context ctx = getContext();
        FreeTrialCallbacks.PayResultListener payResultListener = new FreeTrialCallbacks.PayResultListener() {
            @Override
            public void onPayResult(int status) {
                Log.d("UserGuideContent", "status = " + status);
                if (status == 3) {
                    ToastUtil.show(ctx, AppResources.StringRes.network_error);
                    return;
                }

                boolean isPayed = PayUtil.checkFreePay(ctx, true);
                Log.d("UserGuideContent", "freePay = " + isPayed);
                if (!isPayed) {
                    ToastUtil.show(ctx, AppResources.StringRes.free_trial_toast_2);
                    return;
                }

                // 支付成功
                EventTracker.getInstance().builder()
                        .setName("双开秘籍")
                        .setCode(113000)
                        .setAction(9)
                        .build()
                        .report(context);

                ToastUtil.show(ctx, AppResources.StringRes.free_trial_reward_toast);
                notifyPagerChanged(true);
            }
        };
        FreeTrialService.getInstance().tryFreePay(ctx, payResultListener);
    }

    /**
     * Starts the VIP payment screen in a new task and animates only the outgoing side with
     * slide_right_out. The component is set either by class-name string or by class literal,
     * depending on GlobalConfigStore.isVipEligible.
     */
    private void openPayActivity() {
        Intent intent = new Intent();
        if (GlobalConfigStore.isVipEligible(context)) {
            intent.setComponent(new ComponentName(context,
                    "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, NewPayVipActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(0, AppResources.AnimRes.slide_right_out);
    }

    private void openStrategyPage() {
        Intent intent = new Intent(context, AliWebViewActivity.class);
        intent.putExtra("click_url", CommonData.STRATEGY_URL);
        context.startActivity(intent);
        applySlideAnimation();
    }

    private void openFeatureScreen() {
        FeatureLauncher.start(context);
        applySlideAnimation();
    }

    /**
     * Any exception from starting the activity is printed and the slide animation is skipped.
     */
    private void openSelectActivity() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, SelectActivity.class));
        try {
            startActivity(intent);
            applySlideAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the passed context, which shadows the fragment's context field.
     */
    private void openLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        int slideLeftIn = AppResources.AnimRes.slide_left_in;
        int slideLeftOut = AppResources.AnimRes.slide_left_out;
        ((Activity) context).overridePendingTransition(slideLeftIn, slideLeftOut);
    }

    /**
     * The "from" extra tells the web page that it was opened for signing.
     */
    private void openLazySignPage(Context context) {
        Intent intent = new Intent(context, AliWebViewActivity.class);
        intent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
        intent.putExtra("from", "sign");
        context.startActivity(intent);
        applySlideAnimation();
    }

    /**
     * With refresh set, the host first rebuilds its data through prepareData. The adapter is then
     * told the data changed, and the pager scrolls smoothly to pageIndex. After an arrow click
     * pageIndex has already moved; for example, 1 becomes 2 on next and the pager shows item 2. It
     * does nothing when the host is not UserGuideContentActivity.
     */
    private void notifyPagerChanged(boolean refresh) {
        FragmentActivity activity = getActivity();
        if (activity instanceof UserGuideContentActivity) {
            UserGuideContentActivity guideActivity = (UserGuideContentActivity) activity;
            if (refresh) {
                guideActivity.prepareData();
            }

            ViewPager viewPager = guideActivity.getViewPager();
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            }
            viewPager.setCurrentItem(pageIndex, true);
        }
    }

    /**
     * Arrows are set first so startBounceAnimation sees this page's visibility, and the label
     * refresh runs after binding so bindInstruction and bindVipRights do not overwrite its text.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSlideArrows();
        startLoading();
        startBounceAnimation();
        refreshUseImmediatelyText();
    }

    /**
     * Cancels the infinite animation so it does not keep running while the page is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;
        }
    }

    /**
     * stopLoading must follow inflation because it looks views up in rootView, and it depends on
     * pageType already being set in onAttach, which runs before onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_user_guide, container, false);
        stopLoading();
        loadFunctionNames();
        return rootView;
    }

    /**
     * guideData must be non-null here, because its type is read directly.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pageType = this.guideData.getType();
    }

    /**
     * A null content object leaves the shared views unchanged.
     */
    public void bindContent(UserGuideItem.ContentInfo contentInfo) {
        if (contentInfo == null) {
            return;
        }

        loadIcon(context, contentInfo.imageUrl, functionPictureView);
        functionDescriptionText.setText(contentInfo.description);
        functionNameText.setText(contentInfo.functionName);
    }

    public void bindInstruction(UserGuideItem.InstructionInfo instructionInfo) {
        if (instructionInfo == null) {
            return;
        }
        functionUseInstructionText.setText(instructionInfo.instruction);
        // The item's color is a color resource id and is resolved through the fragment's
        // resources.
        useImmediatelyButton.setBackgroundColor(getResources().getColor(instructionInfo.color));
        useImmediatelyButton.setText(instructionInfo.useImmediately);
    }

    /**
     * For the avatar, a positive iconRes is used as the background; otherwise a non-empty imageUrl
     * is loaded; with neither, the avatar is left untouched. The flags switch the price
     * superscript and the anti-blocking view between VISIBLE and GONE.
     */
    public void bindVipRights(UserGuideItem.VipRightsInfo vipRightsInfo) {
        if (vipRightsInfo == null) {
            return;
        }

        if (vipRightsInfo.iconRes > 0) {
            userAvatarView.setBackgroundResource(vipRightsInfo.iconRes);
        } else if (!TextUtils.isEmpty(vipRightsInfo.imageUrl)) {
            loadIcon(context, vipRightsInfo.imageUrl, userAvatarView);
        }

        if (vipRightsInfo.needsPayment) {
            vipPriceSuperscriptText.setVisibility(View.VISIBLE);
        } else {
            vipPriceSuperscriptText.setVisibility(View.GONE);
        }

        if (vipRightsInfo.highlighted) {
            antiBlockingView.setVisibility(View.VISIBLE);
        } else {
            antiBlockingView.setVisibility(View.GONE);
        }

        // onResume's refreshUseImmediatelyText runs afterwards and replaces this label.
        vipUseImmediatelyText.setText(vipRightsInfo.buttonText);
        userNameText.setText(vipRightsInfo.userName);
        userCareerText.setText(vipRightsInfo.userCareer);
        userCommentsText.setText(vipRightsInfo.userComments);
    }

    /**
     * Only acts when hosted by UserGuideContentActivity. It sets the button to entry 3 when the
     * array has at least four entries; otherwise the button keeps its text.
     */
    public void showQuickStartTips(String[] useImmediatelyArray) {
        FragmentActivity activity = getActivity();
        if (activity instanceof UserGuideContentActivity) {
            UserGuideContentActivity guideActivity = (UserGuideContentActivity) activity;
            guideActivity.refreshTrialTexts();

            if (useImmediatelyArray.length >= 4) {
                String loginString = useImmediatelyArray[3];
                useImmediatelyButton.setText(loginString);
            }
        }
    }

    /**
     * Chooses the name array by page type; an unknown type returns and leaves functionNames as it
     * was. onClick matches the page's function name against these entries by position to pick an
     * action.
     */
    public void loadFunctionNames() {
        Resources resources = null;
        int functionNameArrayRes = -1;
        if (pageType == 1) {
            resources = getResources();
            functionNameArrayRes = AppResources.ArrayRes.start_quickly_function_name_array;
        } else if (pageType == 2) {
            resources = getResources();
            functionNameArrayRes = AppResources.ArrayRes.vip_rights_function_name_array;
        } else if (pageType == 3) {
            resources = getResources();
            functionNameArrayRes = AppResources.ArrayRes.user_tips_function_name_array;
        } else {
            return;
        }
        functionNames = resources.getStringArray(functionNameArrayRes);
    }

    /**
     * With pageCount 3, index 0 shows only next, 1 shows both, and 2 shows only previous; with
     * pageCount 1, index 0 shows neither. A negative index or one past the last leaves the arrows
     * unchanged.
     */
    public void updateSlideArrows() {
        int lastPosition = pageCount - 1;
        if (pageIndex > 0) {
            if (pageIndex < lastPosition) {
                slideToPreviousView.setVisibility(View.VISIBLE);
                slideToNextView.setVisibility(View.VISIBLE);
            } else if (pageIndex == lastPosition) {
                slideToPreviousView.setVisibility(View.VISIBLE);
                slideToNextView.setVisibility(View.GONE);
            }
            return;
        }

        if (pageIndex == 0) {
            if (pageIndex == lastPosition) {
                slideToPreviousView.setVisibility(View.GONE);
                slideToNextView.setVisibility(View.GONE);
            } else if (pageIndex < lastPosition) {
                slideToPreviousView.setVisibility(View.GONE);
                slideToNextView.setVisibility(View.VISIBLE);
            }
            return;
        }
    }

    /**
     * Fetches only when the superscript exists and is visible, and shows the fallback superscript
     * string when the returned price is empty.
     */
    public void fetchVipDailyPrice(final Context context) {
        if (vipPriceSuperscriptText != null
                && vipPriceSuperscriptText.getVisibility() == View.VISIBLE) {
            ConfigLoader.fetchVipDailyPrice(context, new ConfigLoader.ConfigCallback() {
                @Override
                public void onFetchVipDailyPrice(String dailyPrice) {
                    Log.d("UserGuideContent", "onFetchVipDailyPrice: dailyPrice = " + dailyPrice);
                    if (TextUtils.isEmpty(dailyPrice)) {
                        vipPriceSuperscriptText.setText(
                                context.getString(AppResources.StringRes.vip_rights_description_superscript));
                    } else {
                        vipPriceSuperscriptText.setText(dailyPrice);
                    }
                }
            });
        }
    }

    /**
     * Looks up the views; the arrows and the anti-blocking view always get this click listener.
     * Views for the other page type stay null, so later code touches them only for the type that
     * looked them up.
     */
    public void stopLoading() {
        functionPictureView = rootView.findViewById(AppResources.IdRes.function_picture);
        functionNameText = rootView.findViewById(AppResources.IdRes.function_name);
        slideToPreviousView = rootView.findViewById(AppResources.IdRes.slide_to_previous);
        slideToPreviousView.setOnClickListener(this);
        slideToNextView = rootView.findViewById(AppResources.IdRes.slide_to_next);
        slideToNextView.setOnClickListener(this);
        functionDescriptionText = rootView.findViewById(AppResources.IdRes.function_description);
        vipRightsDescView = rootView.findViewById(AppResources.IdRes.user_guide_vip_rights_desc);
        quickStartTipsView = rootView.findViewById(AppResources.IdRes.user_guide_quickly_start_and_user_tips);
        antiBlockingView = rootView.findViewById(AppResources.IdRes.anti_blocking_introduction);
        antiBlockingView.setOnClickListener(this);
        // For type 2 the anti-blocking view's visibility is left to bindVipRights.
        if (pageType == 1 || pageType == 3) {
            quickStartTipsView.setVisibility(View.VISIBLE);
            antiBlockingView.setVisibility(View.GONE);
            vipRightsDescView.setVisibility(View.GONE);
            functionUseInstructionText = rootView.findViewById(AppResources.IdRes.function_use_instruction);
            useImmediatelyButton = rootView.findViewById(AppResources.IdRes.function_use_immediately);
            useImmediatelyButton.setOnClickListener(this);
        } else if (pageType == 2) {
            quickStartTipsView.setVisibility(View.GONE);
            vipRightsDescView.setVisibility(View.VISIBLE);
            vipUseImmediatelyContainer = rootView.findViewById(AppResources.IdRes.user_guide_vip_use_immediately_container);
            vipUseImmediatelyContainer.setOnClickListener(this);
            vipUseImmediatelyText = rootView.findViewById(AppResources.IdRes.user_guide_vip_use_immediately);
            vipPriceSuperscriptText = rootView.findViewById(AppResources.IdRes.user_guide_vip_price_superscript);
            userAvatarView = rootView.findViewById(AppResources.IdRes.user_guide_vip_user_avatar);
            userInfoContainer = rootView.findViewById(AppResources.IdRes.user_info_container);
            userNameText = rootView.findViewById(AppResources.IdRes.user_name);
            userCareerText = rootView.findViewById(AppResources.IdRes.user_career);
            userCommentsText = rootView.findViewById(AppResources.IdRes.user_guide_vip_user_comments);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("UserGuideContent", "onActivityCreated: ");
        // The price is fetched only for VIP pages, the only type that looks up the superscript.
        if (pageType == 2) {
            fetchVipDailyPrice(context);
        }
    }

    /**
     * Skips binding when the index is out of range or there is no data, and uses the item's type,
     * which matches the pageType set in onAttach.
     */
    public void startLoading() {
        if (pageIndex >= pageCount) {
            return;
        }
        if (this.guideData == null) {
            return;
        }
        int type = this.guideData.getType();
        bindContent(guideData.getContent());

        Log.d("UserGuideContent", "filledDataToView: type = " + type);

        if (type == 1 || type == 3) {
            bindInstruction(guideData.getInstruction());
        } else if (type == 2) {
            bindVipRights(guideData.getTrial());
        }
    }

    /**
     * Each click shifts the timestamps before checking, so clicks at 1000, 1200 and 1400 ms are
     * all dropped: each is under 300 ms after the one before.
     */
    @Override
    public void onClick(View clickView) {
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        boolean twoClickTooFast = clickTimes[1] - clickTimes[0] < 300;
        if (twoClickTooFast) {
            return;
        }

        if (guideData == null) {
            return;
        }

        final int type = guideData.getType();
        int id = clickView.getId();
        // The arrow branches fall through to notifyPagerChanged(false) below, unless the new index
        // is negative or greater than pageCount.
        if (id == AppResources.IdRes.slide_to_previous) {
            Log.d("UserGuideContent", "onClick: slide_to_previous: currentIndex = " + pageIndex);
            pageIndex--;
            updateSlideArrows();
            if (pageIndex < 0 || pageIndex > pageCount) {
                return;
            }
        } else if (id == AppResources.IdRes.slide_to_next) {
            Log.d("UserGuideContent", "onClick: slide_to_next: currentIndex = " + pageIndex);
            pageIndex++;
            updateSlideArrows();
            if (pageIndex < 0 || pageIndex > pageCount) {
                return;
            }
        } else if (id == AppResources.IdRes.function_use_immediately) {
            // Names map to actions by position, so they are used only when there is exactly one
            // name per page.
            boolean canHandle = functionNames.length == pageCount;
            if (!canHandle) {
                return;
            }

            String functionName = guideData.getContent().functionName;
            // For type 1, entries 0 to 3 open add-game, the feature screen, the lazy-sign page and
            // login (only when logged out); for type 3, only entry 0 has an action, which opens
            // the select screen.
            if (type == 1) {
                if (functionNames.length >= 1 && functionName.equals(functionNames[0])) {
                    startAddGame();
                } else if (functionNames.length >= 2 && functionName.equals(functionNames[1])) {
                    openFeatureScreen();
                } else if (functionNames.length >= 3 && functionName.equals(functionNames[2])) {
                    openLazySignPage(context);
                } else if (functionNames.length >= 4 && functionName.equals(functionNames[3])) {
                    boolean isLogined = ConfigManager.getInstance().isLoggedIn(context);
                    if (!isLogined) {
                        openLoginActivity(context);
                    }
                }
            } else if (type == 3) {
                if (functionNames.length >= 1 && functionName.equals(functionNames[0])) {
                    openSelectActivity();
                }
            }
            // Action buttons return here so the pager is not notified or moved.
            return;
        } else if (id == AppResources.IdRes.user_guide_vip_use_immediately_container) {
            boolean canHandle = functionNames.length == pageCount;
            if (!canHandle) {
                return;
            }

            // A usable free trial reports action 8 and starts the trial flow; otherwise the
            // payment screen opens.
            boolean isCanFreeTrial = FreeTrialManager.getInstance(context).isCanFreeTrialUsable();
            Log.d("UserGuideContent", "onClick: isCanFreeTrial = " + isCanFreeTrial);
            if (isCanFreeTrial) {
                EventTracker.getInstance().builder()
                        .setName("双开秘籍")
                        .setCode(113000)
                        .setAction(8)
                        .build()
                        .report(context);
                handleFreeTrial();
            } else {
                openPayActivity();
            }
            return;
        } else if (id == AppResources.IdRes.anti_blocking_introduction) {
            openStrategyPage();
            return;
        }
        notifyPagerChanged(false);
    }
}
