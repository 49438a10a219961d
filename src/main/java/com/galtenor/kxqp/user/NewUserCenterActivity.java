/*
 * Runs the user-center screen. onCreate opens the two preference files, sets the layout, wires the
 * views through initViews and counts unread push items for the red dot. Each onResume redraws the
 * login block (refreshUserState) and the VIP button and validity text (refreshVipState), then
 * starts the coupon and banner requests, whose callbacks later fill the coupon row and the slide
 * pager. A main-looper handler receives the update-check result (what 0 and 1) and drives banner
 * auto-advance (what 2). Page clicks go through onClick and slide taps through openSlide; these
 * two share one 300 ms double-tap guard, and the tool grid keeps its own.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.spush.DbLock;
import com.android.spush.PushItem;
import com.android.spush.model.PushData;
import com.bumptech.glide.Glide;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.TicketListBean;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.ali.TicketUtil;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.CustomGridViewExt;
import com.galtenor.kxqp.ui.DataMoveActivity;
import com.galtenor.kxqp.ui.HelpCenterActivity;
import com.galtenor.kxqp.ui.InformationCenterActivity;
import com.galtenor.kxqp.ui.MoreSettingActivity;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.ui.SpeedModeActivity;
import com.galtenor.kxqp.ui.StyleSettingActivity;
import com.galtenor.kxqp.ui.TaskManagerActivity;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.ApkInstallChecker;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.ApkXmlReadUtil;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.SettingsStore;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.UpdateInfo;
import com.galtenor.appmanager.util.ConfigManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate and used by every helper and inner class, so nothing here
     * may run before onCreate assigns it.
     */
    Context context;

    //用户头像
    private ImageView userAvatar;
    //用户角色性别
    private ImageView userSexIcon;
    //用户昵称
    private TextView userName;

    //有新通知的小红点
    private ImageView notificationIcon;

    private  TextView vipActionBtn;
    /**
     * The three VIP badges are never hidden. The checks below only show each one in full colour or
     * in grayscale through setGrayscale.
     */
    private ImageView vipIcon;
    private ImageView vipIcon2;
    private ImageView vipIcon3;
    private TextView couponActionBtn;
    private TextView vipTimeText;
    private TextView couponDescribe;

    /**
     * The "USERINFO" file: login status, sex, nickname, phone number and the per-user DUE_321_TIME
     * and HASEXPIRATION counters. requestUserInfo and requestCoupons open the same file by name
     * again.
     */
    private SharedPreferences userPrefs;
    /**
     * Holds the trial_endTime and no_ad_trial_endTime longs that refreshVipState formats into the
     * validity line.
     */
    private SharedPreferences alipayPrefs;

    private ViewPager slidePager;
    private SlideAdapter slideAdapter;

    /**
     * Shared helper taken in onCreate and attached to this activity. It shows progress for repair
     * and update checks, and onDestroy detaches it with attach(null).
     */
    private LoadingDialogHelper loadingManager;
    /**
     * The first available ticket from the latest coupon response, or null. applyCouponInfo resets
     * it on every call, and the coupon button clears it after opening the pay page.
     */
    private ActivityTicketBean selectedTicket;

    /**
     * Bound to the main looper, so messages from the update-check thread and the delayed slide
     * ticks run where views may be touched. what 0 means the update check failed, 1 carries parsed
     * update data, and 2 advances the banner.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean isNewVersion = false;
            // Sent from checkAppUpdate's catch block when the connection, the read or the parsing
            // throws.
            if (msg.what == 0) {
                //无法连接服务器
                Intent intentError = new Intent();
                intentError.setClass(context, VersionUpdateErrorActivity.class);
                startActivity(intentError);
                overridePendingTransition(
                        AppResources.AnimRes.slide_left_in,
                        AppResources.AnimRes.slide_left_out);
            } else if (msg.what == 1) {
                Intent intent = new Intent();
                // Comes from the Bundle built in checkAppUpdate. When it is empty, isNewVersion
                // stays false and the version page below still opens, with check_version false.
                String serverVersionCode = (String) msg.getData().get("serverVersionCode");
                if (!TextUtils.isEmpty(serverVersionCode)) {
                    int currentVercode = ApkUpdateChecker.getInstance(context).getVersionCode();
                    // The server code must be a plain decimal integer string for parseInt.
                    int serverVersionInt = Integer.parseInt(serverVersionCode);
                    // The comparison result is saved under "isNewVersion". When true, it is also
                    // announced with a HaveNewVersion broadcast tagged from=usercenter.
                    isNewVersion = ApkUpdateChecker.getInstance(context).isGreater(currentVercode, serverVersionInt);
                    SettingsStore.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                    if (isNewVersion) {
                        intent.setAction("HaveNewVersion");
                        intent.putExtra("msg", "msg");
                        intent.putExtra("from", "usercenter");
                        context.sendBroadcast(intent);
                    }
                }
                Log.d("NewUserCenterActivity", "isNewVersion = " + isNewVersion);
                // The intent is replaced here, so the version web page opens whether or not an
                // update exists; the check_version extra tells it which case applies.
                intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
                intent.putExtra("check_version", isNewVersion);
                intent.putExtra("from", "new_version");
                startActivity(intent);
                overridePendingTransition(
                        AppResources.AnimRes.slide_left_in,
                        AppResources.AnimRes.slide_left_out);
            } else if (msg.what == 2) {
                // Wraps from the last page back to the first. For example, with count 3, item 2
                // goes to 0 and item 1 goes to 2. Each change fires onPageSelected, which queues
                // the next tick, so the rotation keeps itself running.
                int count = slideAdapter.getCount();
                int item = slidePager.getCurrentItem();
                if (item == count - 1) {
                    slidePager.setCurrentItem(0);
                } else {
                    slidePager.setCurrentItem(item + 1);
                }
            }
            if (msg.what != 0) {
                int what = msg.what;
            }
        }
    };

    /**
     * A saturation-0 colour matrix renders the image in grayscale. Passing false clears any
     * filter, which restores the drawable's own colours.
     */
    private void setGrayscale(ImageView imageView, boolean setGray) {
        if (setGray) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter colorFiler = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(colorFiler);
        } else {
            imageView.clearColorFilter();
        }
    }

    /**
     * Seconds between slide advances. It defaults to 2 and is replaced by the banner config's
     * "time" value; it is multiplied by 1000 for the handler delay.
     */
    private int slideIntervalSeconds = 2;

    /**
     * Holds the last two click timestamps. A click within 300 ms of the previous one is ignored.
     * onClick and SlideAdapter.openSlide both write it, so a slide tap right after a button tap is
     * also dropped.
     */
    private long[] clickTimes = new long[2];

    /**
     * Must run after setContentView. It finds the header, VIP, coupon, pager and tool-grid views,
     * and registers this activity as click listener for the back, avatar, user-info, VIP-action
     * and coupon buttons.
     */
    private void initViews() {
        ImageView backImg = findViewById(AppResources.IdRes.iv_back);
        backImg.setOnClickListener(this);
        //消息有小红点
        notificationIcon = findViewById(AppResources.IdRes.iv_has_notification);
        //用户头像
        userAvatar = findViewById(AppResources.IdRes.user_avatar_iv);
        userAvatar.setOnClickListener(this);
        //用户角色性别
        userSexIcon = findViewById(AppResources.IdRes.user_sex_iv);
        //用户昵称
        userName = findViewById(AppResources.IdRes.tv_user_name);
        //vip角标
        vipIcon = findViewById(AppResources.IdRes.icon_vip_superscript);
        vipIcon2 = findViewById(AppResources.IdRes.icon_vip_superscript_2);
        vipIcon3 = findViewById(AppResources.IdRes.icon_vip_superscript_3);
        //用户时效,登陆后点击头像进入用户信息编辑页面
        LinearLayout userInfo = findViewById(AppResources.IdRes.user_info_layout);
        userInfo.setOnClickListener(this);
        //立即购买、立即开通按钮
        vipActionBtn = findViewById(AppResources.IdRes.vip_action_btn);
        vipActionBtn.setOnClickListener(this);
        vipTimeText = findViewById(AppResources.IdRes.tv_vip_time);
        //优惠券立即使用按钮
        couponActionBtn = findViewById(AppResources.IdRes.coupon_action_btn);
        // Stays hidden until applyCouponInfo finds an available ticket.
        couponActionBtn.setVisibility(View.GONE);
        couponActionBtn.setOnClickListener(this);
        //可用优惠券描述
        couponDescribe = findViewById(AppResources.IdRes.coupon_can_use_describe);
        slidePager = findViewById(AppResources.IdRes.slideshow_view);

        slideAdapter = new SlideAdapter();
        slidePager.setAdapter(slideAdapter);
        slidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Any page change, automatic or by swipe, cancels the pending tick and restarts
                // the countdown. A manual swipe therefore gets a full interval before the next
                // automatic move.
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, slideIntervalSeconds * 1000);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });

        //工具栏
        CustomGridViewExt customGridViewExt = findViewById(AppResources.IdRes.tool_setting_gv);
        // The adapter picks its eight- or six-item list once, in its constructor. Config that
        // arrives later does not change a grid that already exists.
        ToolAdapter toolAdapter = new ToolAdapter();
        customGridViewExt.setAdapter(toolAdapter);
    }

    private void refreshUserState() {
        // The stored login flag chooses the branch. Logged in: cached avatar, sex badge, display
        // name, then badge tint from VIP state. Logged out: default images and a "-" validity
        // line.
        boolean isLogin = ConfigManager.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        String previousTime = context.getString(AppResources.StringRes.validity_time);
        if (isLogin) {
            String userId = ConfigManager.getInstance().getUserId(context);
            // The avatar is read from "usericon" plus the user id in the image directory, decoded
            // and cropped to 400x400. If no file decodes, the default login icon is used.
            Bitmap userHeadIcon = BitmapUtil.decodeBitmap(BitmapUtil.getImageDir(context) + File.separator + "usericon" + userId, 400, 400);
            if (userHeadIcon != null) {
                Log.d("NewUserCenterActivity", "头像已存在，直接设置");
                final Bitmap bitmap = BitmapUtil.cropBitmap(userHeadIcon, 400, 400, 0, 0);
                userAvatar.setImageBitmap(bitmap);
            } else {
                userAvatar.setImageResource(AppResources.DrawableRes2.icon_login);
            }
            if (userSexIcon != null) {
                int sex = ConfigManager.getInstance().getInt(userPrefs, CommonData.USER_SEX);
                // Sex 1 shows the male badge and 2 the female badge. Any other value, including an
                // unset 0, hides the badge.
                if (sex == 1) {
                    userSexIcon.setVisibility(View.VISIBLE);
                    userSexIcon.setImageResource(AppResources.DrawableRes2.man_superscript);
                } else if (sex == 2) {
                    userSexIcon.setVisibility(View.VISIBLE);
                    userSexIcon.setImageResource(AppResources.DrawableRes2.woman_superscript);
                } else {
                    userSexIcon.setVisibility(View.GONE);
                }
            }
            String nickName = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_NICKNAME);
            //用户名称：如果用户名称为空,用户手机号码替代,手机号码替代中间四位用*代替
            if (TextUtils.isEmpty(nickName)) {
                String phoneNumberTemp = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(phoneNumberTemp)) {
                    userName.setText(AppResources.StringRes.has_login);
                } else {
                    // Keeps the first three digits and everything from index 7. For example,
                    // "13812345678" becomes "138****5678". The stored number needs at least seven
                    // characters.
                    nickName = phoneNumberTemp.substring(0, 3) + "****" + phoneNumberTemp.substring(7);
                    userName.setText(nickName);
                }
            } else {
                userName.setText(nickName);
            }
            int vipValue = VipManager.getVipValue(context, true);
            LogUtil.log("NewUserCenterActivity", "statusChanged: vipValue = " + vipValue);
            // With no VIP value: free pay now colours all three badges; if
            // consumeNoAdFreeTrialFlag is false, all three go gray and the validity line shows
            // "-"; otherwise only the middle badge is coloured.
            if (vipValue <= 0) {
                if (PayUtil.isFreePayNow(context)) {
                    hideVipIcons();
                    return;
                }
                if (!FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                    setGrayscale(vipIcon, true);
                    setGrayscale(vipIcon2, true);
                    setGrayscale(vipIcon3, true);
                    vipTimeText.setText(previousTime.concat("-"));
                    return;
                }
                setVipIconsPartial();
            } else {
                // For a VIP user this starts the async user-info request, whose callback later
                // rewrites the validity line. The badge tint is chosen by the first check that
                // matches, in the order written.
                requestUserInfo();
                if (VipManager.isVipCached(context)) {
                    setGrayscale(vipIcon, false);
                    setGrayscale(vipIcon2, false);
                    setGrayscale(vipIcon3, false);
                } else if (VipManager.isType5Any(context)) {
                    setGrayscale(vipIcon, true);
                    setGrayscale(vipIcon2, false);
                    setGrayscale(vipIcon3, true);
                } else if (VipManager.isType6Any(context)) {
                    // Type 6 also swaps the first badge's drawable before colouring it. No branch
                    // here swaps it back.
                    vipIcon.setImageResource(AppResources.DrawableRes2.vip_only_multi_icon);
                    setGrayscale(vipIcon, false);
                    setGrayscale(vipIcon2, true);
                    setGrayscale(vipIcon3, true);
                } else if (PayUtil.isFreePayNow(context)) {
                    hideVipIcons();
                } else if (FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                    setVipIconsPartial();
                } else {
                    setGrayscale(vipIcon, true);
                    setGrayscale(vipIcon2, true);
                    setGrayscale(vipIcon3, true);
                }
            }
        } else {
            userAvatar.setImageResource(AppResources.DrawableRes2.icon_unlogin);
            userName.setText(AppResources.StringRes.user_unlogin);
            userSexIcon.setVisibility(View.GONE);
            vipTimeText.setText(previousTime.concat("-"));
            if (PayUtil.isFreePayNow(context)) {
                hideVipIcons();
            } else {
                if (FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                    setVipIconsPartial();
                } else {
                    setGrayscale(vipIcon, true);
                    setGrayscale(vipIcon2, true);
                }
                // When logged out, the third badge is gray in every case except free pay now.
                setGrayscale(vipIcon3, true);
            }
        }
    }

    /**
     * 刷新Vip状态
     *
     * @return 是否是试用
     */
    private boolean refreshVipState() {
        // Returns true only when there is no VIP value, free pay is not active,
        // consumeNoAdFreeTrialFlag is false and the trial prompt is not hidden. onClick treats
        // exactly that case as the free-trial flow.
        boolean freeTrialHidden = ShareUtil.getInstance().isFreeTrialHidden(context);
        int vipValue = VipManager.getVipValue(context, true);
        // Per-user keys written by requestUserInfo. DUE_321_TIME holds 4 for VIP level 4, the
        // remaining days when 1 to 3, and 0 otherwise. HASEXPIRATION is only logged here.
        int vipScore = userPrefs.getInt(ConfigManager.getInstance().getUserId(context) + "DUE_321_TIME", 0);
        int dueTime1 = userPrefs.getInt(ConfigManager.getInstance().getUserId(context) + "HASEXPIRATION", 0);
        Log.d("NewUserCenterActivity", "dueTime = " + vipScore + ", hasExpiration = " + dueTime1);

        // The default red-text style is restored on every call, so an overdue style set earlier
        // does not stay after the state changes.
        vipActionBtn.setBackgroundResource(AppResources.DrawableRes2.vip_action_btn_bg);
        vipActionBtn.setTextColor(Color.parseColor("#ff4c4c"));
        if (vipValue > 0) {
            // Level 4 or any positive day counter switches to the overdue background with white
            // text. For example, a stored 2, meaning two days left, gives the overdue style with
            // the "pay again" label.
            if (vipValue == 4 || vipScore > 0) {
                vipActionBtn.setBackgroundResource(AppResources.DrawableRes2.vip_btn_overdue);
                vipActionBtn.setTextColor(context.getResources().getColor(AppResources.ColorRes.color_ffffff));
            }
            vipActionBtn.setText(AppResources.StringRes.pay_again);
            return false;
        } else if (PayUtil.isFreePayNow(context)) {
            String previousTime = context.getString(AppResources.StringRes.validity_time);
            // The stored long is turned into a string for TicketUtil.formatTime. When the key is
            // absent, the value 0 is what gets formatted.
            String endtime = alipayPrefs.getLong("trial_endTime", 0) + "";
            String tryEndDate = TicketUtil.formatTime(endtime);
            vipTimeText.setText(previousTime.concat(tryEndDate));
            vipActionBtn.setText(AppResources.StringRes.open_up);
            return false;
        } else {
            if (!FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) { //无会员
                if (!freeTrialHidden) {
                    vipActionBtn.setText(AppResources.StringRes.free_trial);
                    vipTimeText.setText(AppResources.StringRes.free_trial_for_new_user);
                    return true;
                } else {
                    vipActionBtn.setText(AppResources.StringRes.open_up);
                    vipTimeText.setText(AppResources.StringRes.open_vip_for_new_user);
                }
            } else { //处于免广时间中
                // The ad-free period uses its own end-time key and its own title string, kept
                // apart from the paid-trial end time above.
                String endtime = alipayPrefs.getLong("no_ad_trial_endTime", 0) + "";
                String previousTime = context.getString(AppResources.StringRes.no_ad_validity_time);
                String tryEndDate = TicketUtil.formatTime(endtime);
                vipTimeText.setText(previousTime.concat(tryEndDate));
                vipActionBtn.setText(AppResources.StringRes.open_up);
                return false;
            }
        }
        return false;
    }


    /**
     * Fills the coupon row from a parsed ticket list. A null list shows "-" and hides the button.
     * Otherwise the first non-null ticket whose isAvailable is true, in list order, becomes
     * selectedTicket, and its type decides the description text.
     */
    private void applyCouponInfo(TicketListBean couponContainer) {
        String previousText = context.getString(AppResources.StringRes.coupon_can_use);
        selectedTicket = null;
        if (couponContainer == null) {
            couponDescribe.setText(previousText.concat("-"));
            couponActionBtn.setVisibility(View.GONE);
            return;
        }
        // The list's redirect URL is only written to the log here.
        String redirectTicketUrl = couponContainer.getUrl();
        List<ActivityTicketBean> tickets = couponContainer.getTickets();
        if (tickets != null) {
            Log.d("NewUserCenterActivity", "ticketsList size = " + tickets.size());
            for (int index = 0; index < tickets.size(); index++) {
                ActivityTicketBean ticket = tickets.get(index);
                if (ticket != null && ticket.isAvailable()) {
                    selectedTicket = ticket;
                    break;
                }
            }
        }
        Log.d("NewUserCenterActivity", "url = " + redirectTicketUrl);
        if (selectedTicket != null) {
            couponActionBtn.setText(AppResources.StringRes.go_to_use);
            couponActionBtn.setVisibility(View.VISIBLE);
            //用户中心优惠券模块立即使用的展示次数
            EventTracker.getInstance().newEvent()
                    .setName("优惠券模块,立即使用的展示次数")
                    .setAppId(92000)
                    .setPosition(20)
                    .build().report(context);
            StringBuilder couponText;
            // Type 1 shows the discount number, type 2 the fixed price, and type 3 the threshold
            // and reduction. Any other type, such as 4, shows the button but leaves the
            // description text as it was.
            switch (selectedTicket.getType()) {
                case 1: {
                    int discount = selectedTicket.getDiscount();
                    couponText = new StringBuilder(previousText + discount + "折优惠券");
                    LogUtil.log("NewUserCenterActivity", "ticketDiscount = " + discount);
                    if (couponDescribe != null) {
                        couponDescribe.setText(couponText.toString());
                    }
                    break;
                }
                case 2: {
                    float fixedPrice = selectedTicket.getFixedPrice();
                    couponText = new StringBuilder(previousText + "￥¥" + fixedPrice + "定额优惠券");
                    LogUtil.log("NewUserCenterActivity", "fixdPrice = " + fixedPrice);
                    if (couponDescribe != null) {
                        couponDescribe.setText(couponText.toString());
                    }
                    break;
                }
                case 3:
                    float fullPrice = selectedTicket.getFullPrice();
                    float reducePrice = selectedTicket.getReducePrice();
                    LogUtil.log("NewUserCenterActivity", "fullPrice = " + fullPrice + ", reducePrice = " + reducePrice);
                    // Both amounts are truncated by the int casts. For example, full 100.0 and
                    // reduce 20.5 give "满100减20优惠券".
                    String fullReduceText = previousText + "满" + (int) fullPrice + "减" + (int) reducePrice + "优惠券";
                    if (couponDescribe != null) {
                        couponDescribe.setText(fullReduceText);
                    }
                    break;
            }
        } else {
            couponDescribe.setText(previousText.concat("-"));
            couponActionBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 请求用户信息
     * <p>
     * 发送http post请求
     */
    private void requestUserInfo() {
        // Builds the user parameters from "USERINFO", encrypts them and posts them to the
        // device-switch URL. If the parameters are empty, a server_exception toast is shown and no
        // request is sent.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String s = RequestParamsBuilder.getInstance().buildUserParams(sharedPreferences, context);
        if (TextUtils.isEmpty(s)) {
            String msg = ResourceUtil.getString(context, "server_exception");
            ToastUtil.show(context, msg);
        } else {
            Log.d("NewUserCenterActivity", "  " + s);
            String encrypt = EncryptUtil.encrypt(s);
            String url = CommonData.switchDeviceUrl;
            HttpUtil.getInstance().post(url, encrypt, new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("NewUserCenterActivity", "success " + result);
                    if (TextUtils.isEmpty(result)) {
                        Log.d("NewUserCenterActivity", "server return empty");
                        return;
                    }
                    try {
                        final JSONObject resultObj = new JSONObject(result);
                        // optInt and optString default to 0 and "", so a missing field reads as
                        // flag 0 (no update) or an empty time (nothing stored).
                        int flag = resultObj.optInt("flag");
                        int vipLevel = resultObj.optInt("vip");
                        Log.d("NewUserCenterActivity", "flag = " + flag + "v_p = " + vipLevel);
                        String endTime = resultObj.optString("endtime");
                        String current = resultObj.optString("current");
                        // The end and current times are stored as longs under vip_close_time and
                        // vip_current_time. A non-numeric value throws, and the outer catch only
                        // logs it.
                        if (!TextUtils.isEmpty(endTime)) {
                            sharedPreferences.edit().putLong("vip_close_time", Long.parseLong(endTime)).commit();
                        }
                        if (!TextUtils.isEmpty(current)) {
                            sharedPreferences.edit().putLong("vip_current_time", Long.parseLong(current)).commit();
                        }
                        String validityEndTime = TicketUtil.formatTime(endTime);
                        String previousTime = context.getString(AppResources.StringRes.validity_time);
                        String dueTimeStr = context.getString(AppResources.StringRes.has_due_time);
                        if (flag == 1) {
                            // In the free version, a server level of 0 or 4 leaves the stored
                            // USER_V001 unchanged. Other builds always overwrite it with the
                            // server level.
                            if (AppHelper.isFreeVersion(context)) {
                                if (vipLevel > 0 && vipLevel != 4) {
                                    ConfigManager.getInstance().saveInt(sharedPreferences, "USER_V001", vipLevel);
                                }
                            } else {
                                ConfigManager.getInstance().saveInt(sharedPreferences, "USER_V001", vipLevel);
                            }
                            String userId = ConfigManager.getInstance().getUserId(context);
                            // A default of -1 marks the old key as absent. When present, its value
                            // moves under the user-id-prefixed key and the old key is removed, so
                            // each account keeps its own counter.
                            int vipScore = sharedPreferences.getInt("DUE_321_TIME", -1);
                            if (vipScore != -1) {
                                //把未区分用户的旧值迁移到当前用户下
                                sharedPreferences.edit().putInt(userId + "DUE_321_TIME", vipScore).apply();
                                sharedPreferences.edit().remove("DUE_321_TIME").apply();
                            }
                            // Level 4 stores 4 as the counter and returns before the badge update.
                            // Free pay colours all badges; the ad-free flag gives the partial
                            // tint; otherwise the whole has_due_time text shows in red.
                            if (vipLevel == 4) {
                                sharedPreferences.edit().putInt(userId + "DUE_321_TIME", vipLevel).apply();
                                if (PayUtil.isFreePayNow(context)) {
                                    hideVipIcons();
                                } else {
                                    if (FreeTrialManager.getInstance(context).consumeNoAdFreeTrialFlag()) {
                                        setVipIconsPartial();
                                    } else {
                                        vipTimeText.setVisibility(View.VISIBLE);
                                        SpannableString spannableString = new SpannableString(dueTimeStr);
                                        ForegroundColorSpan foregroundColor = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                                        spannableString.setSpan(foregroundColor, 0, dueTimeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        vipTimeText.setText(spannableString);
                                    }
                                }
                                return;
                            } else if (vipLevel <= 1) {
                                return;
                            }
                            Log.d("NewUserCenterActivity", "vip = " + vipLevel);
                            int remainDays = AppHelper.calcRemainDays(current, endTime);
                            Log.d("NewUserCenterActivity", "lastTime = " + remainDays);

                            // Only 1 to 3 remaining days are kept; anything else stores 0. For
                            // example, 2 days stores 2, so the refreshVipState call below switches
                            // the button to the overdue style.
                            if (remainDays > 0 && remainDays <= 3) {
                                Log.d("NewUserCenterActivity", "----最后几天----");
                                sharedPreferences.edit().putInt(userId + "DUE_321_TIME", remainDays).apply();
                            } else {
                                sharedPreferences.edit().putInt(userId + "DUE_321_TIME", 0).apply();
                            }
                            // Runs before the text below, so when endTime is present the end-date
                            // line written next replaces any validity text that refreshVipState
                            // wrote.
                            refreshVipState();
                            if (!TextUtils.isEmpty(endTime)) {
                                // Type-6 accounts get the trial end-time title; all others get the
                                // regular validity title. The formatted end time is appended to
                                // either one.
                                String titleText = VipManager.isType6Any(context)
                                        ? context.getString(AppResources.StringRes.try_use_endtime_title)
                                        : previousTime;
                                vipTimeText.setVisibility(View.VISIBLE);
                                vipTimeText.setText(titleText.concat(validityEndTime));
                            }
                            //缓存vip类型
                            VipManager.updateVipType(context, vipLevel);

                            ConfigManager.getInstance().setUserFlag(context, true);

                            try {
                                long diffTime = Math.abs(Long.parseLong(endTime) - Long.parseLong(current));
                                // Dividing by 24*3600 treats both times as seconds. For example, a
                                // difference of 345600 gives 4.0 days, which is more than 3, so
                                // the user's HASEXPIRATION counter is reset to 0.
                                double result2 = diffTime * 1.0 / (24 * 3600);
                                boolean diffResult = result2 > 3; //超过3天
                                Log.d("NewUserCenterActivity", "diffTime = " + diffTime + ", result = " + result2 + ", diffResult = " + diffResult);
                                if (diffResult) {
                                    sharedPreferences.edit().putInt(ConfigManager.getInstance().getUserId(context) + "HASEXPIRATION", 0).commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("NewUserCenterActivity", "json exception");
                    }
                }

                @Override
                public void onFailure(String result) {
                    Log.d("NewUserCenterActivity", "failed = " + result);
                }
            });
        }
    }

    /**
     * Only the middle badge is shown in colour; the first and third stay gray.
     */
    private void setVipIconsPartial() {
        setGrayscale(vipIcon, true);
        setGrayscale(vipIcon2, false);
        setGrayscale(vipIcon3, true);
    }

    /**
     * Clears the filter on all three badges, so each shows in full colour; none is hidden.
     */
    private void hideVipIcons() {
        setGrayscale(vipIcon, false);
        setGrayscale(vipIcon2, false);
        setGrayscale(vipIcon3, false);
    }

    private void openVipPage() {
        Intent intent = new Intent();
        Class targetClass = GlobalConfigStore.isVipEligible(context) ? NewPayVipActivity.class : NewPayVipActivity.class;
        intent.setClass(context, targetClass);
        // The page title reads "my VIP" when the stored VIP level is above 0 and "open VIP"
        // otherwise.
        int titleRes = ConfigManager.getInstance().getVipLevel(context) > 0
                ? AppResources.StringRes.my_vip
                : AppResources.StringRes.open_vip;
        intent.putExtra("title", context.getString(titleRes));
        startActivity(intent);
        overridePendingTransition(
                AppResources.AnimRes.slide_left_in,
                AppResources.AnimRes.slide_left_out);
    }

    /**
     * Shows the single-button free-trial dialog. A positive free-trial type selects the alternate
     * message text. Confirming dismisses the dialog, reports the click and hands over to
     * RewardAdUtil.checkFreeOrReward.
     */
    private void showFreeTrialDialog() {
        String defaultMessage = context.getString(AppResources.StringRes.free_trial_dialog_new);
        String message = PayUtil.getFreeTrialType(context) > 0
                ? context.getString(AppResources.StringRes.free_trial_dialog_huawei)
                : defaultMessage;
        String sureText = context.getString(AppResources.StringRes.free_trial_dialog_sure_new);
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setTitle((CharSequence) context.getString(AppResources.StringRes.down_multi_title))
                .setMessage((CharSequence) message)
                .setSingleButton(true)
                .setRightText(sureText)
                .setRightButtonBackground(AppResources.DrawableRes2.new_pay_order_btn)
                .setRightTextColor(AppResources.ColorRes.color_333333)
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
                        EventTracker.getInstance().newEvent().setEventId(132)
                                .setPosition(15).buildDefault().report(context);
                        RewardAdUtil.getInstance(context).checkFreeOrReward(NewUserCenterActivity.this, new RewardAdUtil.RewardListener() {
                            @Override
                            public void onFinish() {
                                // On success the trial prompt is marked hidden, all badges get
                                // full colour and the button is redrawn. After that,
                                // refreshVipState no longer returns true through the trial branch.
                                EventTracker.getInstance().newEvent().setName("VIP会员模块,试用领取成功")
                                        .setAppId(92000).setPosition(17).build().report(context);
                                ShareUtil.getInstance().setFreeTrialHidden(context, true);
                                hideVipIcons();
                                refreshVipState();
                            }
                        });
                    }
                })
                .build(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.show();
            EventTracker.getInstance().newEvent().setName("VIP会员模块,试用弹窗展示")
                    .setAppId(92000).setPosition(16).build().report(context);
        }
    }

    /**
     * Caches an item's icon and label in the row view's tag, so recycled rows skip findViewById.
     */
    class ToolViewHolder {
        ImageView icon;
        TextView describe;
    }

    class ToolAdapter extends BaseAdapter {

        /**
         * Parallel to titleIds and indexed by grid position. The order of the full list matches
         * the click switch cases 0 to 7.
         */
        int[] iconIds = {
                AppResources.DrawableRes2.icon_new_user_wechat_clean,
                AppResources.DrawableRes2.icon_new_user_repair,
                AppResources.DrawableRes2.icon_new_user_data_move,
                AppResources.DrawableRes2.icon_new_user_speed_mode,
                AppResources.DrawableRes2.icon_new_user_task_manager,
                AppResources.DrawableRes2.icon_new_user_faq,
                AppResources.DrawableRes2.icon_new_user_update,
                AppResources.DrawableRes2.icon_new_user_more
        };

        int[] titleIds = {
                AppResources.StringRes.wechat_clean_title,
                AppResources.StringRes.pop_repair_app,
                AppResources.StringRes.data_move_title_2,
                AppResources.StringRes.speed_mode,
                AppResources.StringRes.task_manager_name,
                AppResources.StringRes.f_a_q,
                AppResources.StringRes.new_version_publish,
                AppResources.StringRes.more_management
        };

        /**
         * The reduced lists drop the data-move and task-manager entries, which are indexes 2 and 4
         * of the full list.
         */
        private final int[] reducedIconIds = {
                AppResources.DrawableRes2.icon_new_user_wechat_clean,
                AppResources.DrawableRes2.icon_new_user_repair, //一键修复
                AppResources.DrawableRes2.icon_new_user_speed_mode,
                AppResources.DrawableRes2.icon_new_user_faq,
                AppResources.DrawableRes2.icon_new_user_update,
                AppResources.DrawableRes2.icon_new_user_more
        };

        private final int[] reducedTitleIds = {
                AppResources.StringRes.wechat_clean_title,
                AppResources.StringRes.pop_repair_app,
                AppResources.StringRes.speed_mode,
                AppResources.StringRes.f_a_q,
                AppResources.StringRes.new_version_publish,
                AppResources.StringRes.more_management
        };

        /**
         * The grid's own double-tap guard, kept separately from the activity's clickTimes.
         */
        private long[] clickTimes = new long[2];

        public ToolAdapter() {
            // Only sub-channel 8 reads the server config. For that channel, a missing config, a
            // parse error or any showDataAndMemory value other than 1 selects the reduced lists;
            // every other channel keeps the full eight items.
            if (ApkInfoUser.getSubChId(context) == 8) {
                boolean showDataAndMemory = false;
                String value = PrefsHelper.getString(context, "global_config_from_server", "config_value", "");
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject configObj = new JSONObject(value);
                        showDataAndMemory = configObj.optInt("showDataAndMemory") == 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!showDataAndMemory) { //隐藏数据迁移和内存管理
                    iconIds = reducedIconIds;
                    titleIds = reducedTitleIds;
                }
            }
        }

        @Override
        public int getCount() {
            // Gives 8 entries for the full list and 6 for the reduced one.
            return iconIds.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ToolViewHolder toolViewHolder;

            // The first use inflates the row and stores a holder in its tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_tool_setting_in_new_user, null);
                toolViewHolder = new ToolViewHolder();
                toolViewHolder.icon = convertView.findViewById(AppResources.IdRes.item_img);
                toolViewHolder.describe = convertView.findViewById(AppResources.IdRes.item_describe);
                convertView.setTag(toolViewHolder);
            } else {
                toolViewHolder = (ToolViewHolder) convertView.getTag();
            }

            toolViewHolder.icon.setBackgroundResource(iconIds[position]);
            toolViewHolder.describe.setText(titleIds[position]);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTimes[0] = clickTimes[1];
                    clickTimes[1] = System.currentTimeMillis();
                    // Same 300 ms rule as the activity guard: a second tap that soon after the
                    // first is dropped.
                    if (clickTimes[1] - clickTimes[0] < 300) {
                        return;
                    }
                    Intent intent;
                    String packageName;
                    int action = position;
                    // The reference comparison works because the constructor assigns the reduced
                    // array object itself. For example, reduced position 3 (FAQ) maps to action 5,
                    // and position 2 (speed mode) maps to 3.
                    if (iconIds == reducedIconIds) {
                        //精简列表没有数据迁移和内存管理，换成完整列表中的位置
                        action = new int[]{0, 1, 3, 5, 6, 7}[position];
                    }
                    switch (action) {
                        case 0: //微信专清
                            intent = new Intent();
                            // The cleaning screen is started by class-name string inside this
                            // package, through a ComponentName, not through a class reference.
                            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.cleanmaster.ui.SelectActivity"));
                            EventTracker.getInstance().newEvent().setName("微信专清")
                                    .setAppId(92000).setPosition(5).build().report(context);
                            startActivity(intent);
                            break;
                        case 1: //一键修复
                            EventTracker.getInstance().newEvent().setName("一键修复")
                                    .setAppId(92000).setPosition(6).build().report(context);
                            // Asks for confirmation. onClickLeft shows the "repairing" progress
                            // and starts repairAll; its callback posts the dismiss with
                            // runOnUiThread, so the progress closes on the main thread whatever
                            // thread reports back.
                            Dialog confirmDialog = DialogUtil.createDialog(
                                    context,
                                    true,
                                    context.getString(AppResources.StringRes.onekeyrepair_prop),
                                    false,
                                    context.getString(AppResources.StringRes.reset_sure),
                                    context.getString(AppResources.StringRes.wont),
                                    new DialogUtil.DialogClickListener() {
                                        @Override
                                        public void onClickLeft(Dialog dialog) {
                                            loadingManager.show("repairing");
                                            ApkInstallChecker.getInstance(context).repairAll(context, new Handler.Callback() {
                                                @Override
                                                public boolean handleMessage(Message msg) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (loadingManager != null) {
                                                                loadingManager.dismiss();
                                                            }
                                                        }
                                                    });
                                                    return false;
                                                }
                                            });
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onClickRight(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    },
                                    false,
                                    null
                            );
                            if (confirmDialog != null) {
                                confirmDialog.show();
                            }
                            // Returns early, so only a dialog appears here and the slide
                            // transition at the end is skipped.
                            return;
                        case 2:
                            EventTracker.getInstance().newEvent().setName("数据迁移")
                                    .setAppId(92000).setPosition(7).build().report(context);
                            intent = new Intent(context, DataMoveActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            EventTracker.getInstance().newEvent().setName("极速模式")
                                    .setAppId(92000).setPosition(8).build().report(context);
                            intent = new Intent(context, SpeedModeActivity.class);
                            startActivity(intent);
                            break;
                        case 4:
                            EventTracker.getInstance().newEvent().setName("内存管理")
                                    .setAppId(92000).setPosition(9).build().report(context);
                            intent = new Intent(context, TaskManagerActivity.class);
                            startActivity(intent);
                            break;
                        case 5:
                            EventTracker.getInstance().newEvent().setName("常见问题")
                                    .setAppId(92000).setPosition(10).build().report(context);
                            intent = new Intent();
                            intent.setClass(context, HelpCenterActivity.class);
                            packageName = getPackageName();
                            intent.setPackage(packageName);
                            startActivity(intent);
                            break;
                        case 6:
                            EventTracker.getInstance().newEvent().setName("版本更新")
                                    .setAppId(92000).setPosition(11).build().report(context);
                            // The update result comes back through the handler, which starts its
                            // own page and transition, so this returns early.
                            checkAppUpdate();
                            return;
                        case 7:
                            EventTracker.getInstance().newEvent()
                                    .setName("更多管理")
                                    .setAppId(92000)
                                    .setPosition(12)
                                    .build()
                                    .report(context);
                            intent = new Intent(context, MoreSettingActivity.class);
                            packageName = context.getPackageName();
                            intent.setPackage(packageName);
                            startActivity(intent);
                            break;
                        default:
                            return;
                    }
                    // Reached only by the cases that started an activity with break. Each of those
                    // gets the same slide-in animation.
                    NewUserCenterActivity.this.overridePendingTransition(
                            AppResources.AnimRes.slide_left_in,
                            AppResources.AnimRes.slide_left_out);
                }
            });

            return convertView;
        }

    }

    /**
     * Any VIP state sends the implicit "show_lock_app" intent, limited to this package, with a
     * targetActivity extra, from=1 and NEW_TASK. Without VIP, the pay page opens.
     */
    public void openPrivateSpace() {
        if (VipManager.isAnyVip(context)) {
            Intent intent = new Intent("show_lock_app");
            String packageName = context.getPackageName();
            intent.setPackage(packageName);
            Bundle bundle = new Bundle();
            bundle.putString("targetActivity", "com.galtenor.kxqp.ui.PrivActivity");
            intent.putExtras(bundle);
            intent.putExtra("from", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            openVipPage();
        }
    }

    /**
     * Shows "now_check" progress, then fetches the update XML on a background thread with 5-second
     * connect and read timeouts. HTTPS requests use VersionManager's socket factory. Parsed values
     * are saved and sent as what 1; any exception sends what 0.
     */
    public void checkAppUpdate() {
        loadingManager.show("now_check");
        try {
            SSLSocketFactory sslSocketFactory = VersionManager.getInstance().getSslSocketFactory();
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    String url = ApkUpdateChecker.getInstance(context).getPlaceholderUrl();
                    HttpsURLConnection httpsConnection = null;
                    HttpURLConnection httpConnection = null;
                    try {
                        // A null URL leaves isHttps false and makes new URL fail, which ends in
                        // the what-0 branch.
                        boolean isHttps = url != null && url.startsWith("https");
                        URL httpRequestUrl = new URL(url);
                        if (isHttps) {
                            httpsConnection = (HttpsURLConnection) httpRequestUrl.openConnection();
                            httpsConnection.setSSLSocketFactory(sslSocketFactory);
                            httpsConnection.setConnectTimeout(5000);
                            httpsConnection.setReadTimeout(5000);
                            httpsConnection.setRequestMethod("GET");
                            httpsConnection.connect();
                        } else {
                            httpConnection = (HttpURLConnection) httpRequestUrl.openConnection();
                            httpConnection.setConnectTimeout(5000);
                            httpConnection.setReadTimeout(5000);
                            httpConnection.setRequestMethod("GET");
                            httpConnection.connect();
                        }
                        InputStream inputStream = isHttps ? httpsConnection.getInputStream() : httpConnection.getInputStream();
                        UpdateInfo update = ApkXmlReadUtil.getInstance().parseUpdateXml(inputStream);
                        // When parsing returns null, no message is sent; the finally block only
                        // closes the progress and the connection.
                        if (update != null) {
                            String serverVersionCode = update.getVersionCode();
                            String verName = update.getVersionName();
                            String md5 = update.getMd5();
                            String content = update.getContent();
                            SettingsStore.getInstance(context).putString("MD5", md5);
                            Bundle data = new Bundle();
                            data.putString("serverVersionCode", serverVersionCode);
                            if (!TextUtils.isEmpty(verName)) {
                                data.putString("verName", verName);
                            }
                            if (!TextUtils.isEmpty(content)) {
                                data.putString("content", content);
                            }
                            final String size = update.getSize();
                            if (size != null && size.length() > 0) {
                                // The size text is parsed as an int and stored as a float. A
                                // non-numeric size throws and sends what 0, even though the XML
                                // was read.
                                data.putFloat("size", Integer.parseInt(size));
                            }
                            SettingsStore.getInstance(context).putString("mVerName", verName);
                            SettingsStore.getInstance(context).putString("mVerCose", serverVersionCode);
                            msg.setData(data);
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } finally {
                        // Runs on success and on failure alike, so the progress never stays open
                        // after the request ends.
                        loadingManager.dismiss();
                        if (httpConnection != null) {
                            httpConnection.disconnect();
                        }
                        if (httpsConnection != null) {
                            httpsConnection.disconnect();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Double-tap guard: a click within 300 ms of the previous click (this one or a slide tap)
        // is ignored.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        // Branches that end in return skip the shared transition at the bottom. Branches that fall
        // through get the slide-in animation once their activity has started.
        int id = v.getId();
        if (id == AppResources.IdRes.iv_back) {
            finish();
            return;
        } else if (id == AppResources.IdRes.rl_notification_center) { //消息中心
            EventTracker.getInstance().newEvent().setName("消息中心入口点击")
                    .setAppId(92000).setPosition(25).build().report(context);
            Intent intent = new Intent(context, InformationCenterActivity.class);
            startActivity(intent);
            overridePendingTransition(
                    AppResources.AnimRes.slide_left_in,
                    AppResources.AnimRes.slide_left_out);
            // The red dot is hidden as soon as the message center opens. It is set again only by
            // the push-list count in onCreate.
            if (notificationIcon != null) {
                notificationIcon.setVisibility(View.GONE);
            }
            return;
        } else if (id == AppResources.IdRes.sign_in_for_red_packet) { //签到领红包
            EventTracker.getInstance().newEvent().setName("签到领红包")
                    .setAppId(92000).setPosition(23).build().report(context);
            Intent intent = new Intent(context, PayWebViewActivity.class);
            intent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
            intent.putExtra("from", "sign");
            context.startActivity(intent);
            return;
        } else if ((id == AppResources.IdRes.user_avatar_iv) || (id == AppResources.IdRes.user_info_layout)) {
            // Both the avatar and the info block lead to the profile editor when logged in, and to
            // login otherwise. Each path reports its own event.
            boolean isLogin = ConfigManager.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
            Intent intent = new Intent();
            if (isLogin) {
                EventTracker.getInstance().newEvent()
                        .setEventId(105)
                        .setAppId(1)
                        .buildLogin().report(context);
                intent.setClass(context, UserInfoEditActivity.class);
            } else {
                EventTracker.getInstance().newEvent().setName("登录入口点击")
                        .setAppId(92000).setPosition(24).build().report(context);
                intent.setClass(context, LoginActivity.class);
            }
            startActivity(intent);
        } else if (id == AppResources.IdRes.vip_action_btn) {
            // refreshVipState both redraws the button and reports its state. False means renew or
            // open: report the matching event and go to the pay page. True means free trial:
            // showFreeTrialDialog when ads cannot be shown, otherwise the reward notice dialog.
            if (!refreshVipState()) {
                if (VipManager.getVipValue(context, true) > 0) { //续费状态
                    //用户中心vip会员模块 续费状态点击次数
                    EventTracker.getInstance().newEvent().setName("VIP会员模块,按钮是续费状态")
                            .setAppId(92000).setPosition(19).build().report(context);
                } else { //开通状态
                    //用户中心vip会员模块 开通状态点击次数
                    EventTracker.getInstance().newEvent().setName("VIP会员模块,按钮是开通状态")
                            .setAppId(92000).setPosition(18).build().report(context);
                }
                openVipPage();
                return;
            }
            EventTracker.getInstance().newEvent().setName("VIP会员模块,按钮是免费试用状态")
                    .setAppId(92000).setPosition(15).build().report(context);
            if (!RewardAdUtil.getInstance(context).canShowAds()) {
                showFreeTrialDialog();
                return;
            }
            RewardAdUtil.getInstance(context).showRewardNoticeDialog(this, 1, new RewardAdUtil.RewardListener() {
                @Override
                public void onFinish() {
                    //用户中心vip会员模块 试用领取成功
                    EventTracker.getInstance().newEvent().setName("VIP会员模块,试用领取成功")
                            .setAppId(92000).setPosition(17).build().report(context);
                    ShareUtil.getInstance().setFreeTrialHidden(context, true);
                    hideVipIcons();
                    refreshVipState();
                }
            });
            //用户中心vip会员模块 试用弹窗展示
            EventTracker.getInstance().newEvent().setName("VIP会员模块,试用弹窗展示")
                    .setAppId(92000).setPosition(16).build().report(context);
            return;
        } else if (id == AppResources.IdRes.vip_info_layout) {
            // Reports path 2 for a stored VIP level above 0 and path 1 otherwise. It then resets
            // the pay state before opening the pay page.
            if (ConfigManager.getInstance().getVipLevel(context) > 0) {
                PayPathUtil.getInstance().reportUseCenterClick(context, 2);
            } else {
                PayPathUtil.getInstance().reportUseCenterClick(context, 1);
            }
            PayUtil.resetPayState();
            openVipPage();
            return;
        } else if (id == AppResources.IdRes.coupon_info_layout) { //我的优惠卷
            Intent intent = new Intent();
            intent.setClass(context, MyTicketActivity.class);
            startActivity(intent);
            return;
        } else if (id == AppResources.IdRes.coupon_action_btn) { // 立即使用
            if (selectedTicket != null) {
                EventTracker.getInstance().newEvent().setName("优惠券模块,立即使用的点击次数")
                        .setAppId(92000).setPosition(21).build().report(context);
                Class targetClass = null;
                Intent intent = new Intent();
                intent.putExtra("ticketBean", selectedTicket);
                // A type-4 ticket does nothing on this button and stays selected. Other types open
                // the pay page with the ticket and then clear selectedTicket, so a later tap opens
                // the ticket list until the next coupon refresh.
                if (selectedTicket.getType() != 4) {
                    PayPathUtil.getInstance().reportMyTicketStatistic(context, 2);
                    targetClass = GlobalConfigStore.isVipEligible(context) ? NewPayVipActivity.class : NewPayVipActivity.class;
                    intent.setClass(context, targetClass);
                    intent.putExtra("from", "MyTicketActivity");
                    startActivity(intent);
                    selectedTicket = null;
                }
            } else {
                Intent intent = new Intent(context, MyTicketActivity.class);
                startActivity(intent);
            }
        } else if (id == AppResources.IdRes.new_user_lock_app) { //应用加锁
            EventTracker.getInstance().newEvent().setName("应用加锁")
                    .setAppId(92000).setPosition(1).build().report(context);
            // This extra event is sent only when the first installed version is 423 or later.
            // hasFlag decides which event id variant is built.
            if (ApkInfoUser.getFirstApkVersion(context) >= 423) {
                (ConfigManager.getInstance().hasFlag(context) ?
                        EventTracker.getInstance().newEvent().setEventId(119).setAppId(2).buildDefault() :
                        EventTracker.getInstance().newEvent().setEventId(119).setAppId(1).build())
                        .report(context);
            }

            // Paid, cached VIP, type 6 or free pay now each unlocks the lock screen. Otherwise
            // path 3 is reported and the pay page opens.
            if (PayUtil.isPaid(context)
                    || VipManager.isVipCached(context)
                    || VipManager.isType6Any(context)
                    || PayUtil.isFreePayNow(context)) {
                Intent intentLock = new Intent("show_lock_app");
                String packageName = context.getPackageName();
                intentLock.setPackage(packageName);
                Bundle bundle = new Bundle();
                bundle.putString("targetActivity", "com.galtenor.kxqp.ui.LockActivity");
                intentLock.putExtras(bundle);
                startActivity(intentLock);
            } else {
                PayPathUtil.getInstance().reportUseCenterClick(context, 3);
                openVipPage();
                return;
            }
        } else if (id == AppResources.IdRes.new_user_private_space) {
            EventTracker.getInstance().newEvent().setName("私密空间")
                    .setAppId(92000).setPosition(2).build().report(context);
            openPrivateSpace();
            return;
        } else if (id == AppResources.IdRes.new_user_red_packet_mall) {
            Intent intentRed = new Intent(context, AliWebViewActivity.class);
            intentRed.putExtra("click_url", CommonData.LAZY_SIGN_MALL_URL);
            intentRed.putExtra("from", "mall");
            startActivity(intentRed);
            EventTracker.getInstance().newEvent().setName("红包商城")
                    .setAppId(92000).setPosition(3).build().report(context);
            return;
        } else if (id == AppResources.IdRes.new_user_update_skin) { //更换皮肤
            EventTracker.getInstance().newEvent().setName("主题换肤")
                    .setAppId(92000).setPosition(4).build().report(context);
            // The style flag is set before the style settings page starts.
            ActivityConfigurator.setStyleEnabled(context, true);
            Intent intentUpdate = new Intent(context, StyleSettingActivity.class);
            startActivity(intentUpdate);
        } else if (id == AppResources.IdRes.new_user_question_feedback) {
            EventTracker.getInstance().newEvent().setName("问题反馈")
                    .setAppId(92000).setPosition(13).build().report(context);
            Intent intentQuestion = new Intent("show_feedback");
            String packageName = getPackageName();
            intentQuestion.setPackage(packageName);
            intentQuestion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentQuestion);
        } else if (id == AppResources.IdRes.new_user_about_us) { //关于我们
            EventTracker.getInstance().newEvent().setName("关于我们")
                    .setAppId(92000).setPosition(14).build().report(context);
            // A second report of the same click goes through EventReporter, alongside the
            // EventTracker event.
            EventReporter.report(context, "460", null, "set_a000", "1", "4", null);
            Intent intentAbout = new Intent("show_about");
            String packageName = context.getPackageName();
            intentAbout.setPackage(packageName);
            intentAbout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentAbout);
        } else {
            return;
        }
        overridePendingTransition(
                AppResources.AnimRes.slide_left_in,
                AppResources.AnimRes.slide_left_out
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: context first, since the preference lookups use it; setContentView
        // before initViews finds the views; the loading helper is attached before anything can
        // show it.
        super.onCreate(savedInstanceState);
        context = this;
        userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        alipayPrefs = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        setContentView(AppResources.LayoutRes.activity_new_user_center);
        loadingManager = LoadingDialogHelper.getInstance();
        loadingManager.attach(context);

        initViews();

        // Counts push items whose show count is 0 and whose title is not typeThirdApp. The red dot
        // shows when that count is above 0. A null list leaves the dot as the layout set it.
        DbLock.getInstance().loadPushList(context, new DbLock.Callback() {
            @Override
            public void onLoaded(List<PushData> list) {
                if (list != null) {
                    int count = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getShowCount() == 0) {
                            if (!TextUtils.equals(list.get(i).getTitle(), PushItem.typeThirdApp)) {
                                count++;
                            }
                        }
                    }
                    if (notificationIcon != null) {
                        notificationIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
        // Two payment-status checks run off the main thread. Their results are only written to the
        // log here.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                Log.d("NewUserCenterActivity", "wechatPayStatus start");
                boolean wechatPayStatus = PayHandleUtil.checkWeChatPayStatus(context);
                boolean jdPayStatus = PayHandleUtil.checkJdPayStatus(context);
                Log.d("NewUserCenterActivity", "wechatPayStatus = " + wechatPayStatus + ", jdPayStatus=" + jdPayStatus);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending slide tick so it cannot advance the pager after the activity is gone.
        // The loading helper is then dismissed and detached.
        handler.removeMessages(2);
        if (loadingManager != null) {
            loadingManager.dismiss();
            loadingManager.attach(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Local state is drawn first, from preferences. The coupon and banner requests then update
        // their parts when their callbacks arrive.
        super.onResume();
        Log.d("NewUserCenterActivity", "onResume: ");
        EventTracker.getInstance().newEvent().setName("个人中心页面展示")
                .setAppId(92000).setPosition(26).build().report(context);
        refreshUserState();
        refreshVipState();
        requestCoupons();
        requestSlideshow();
    }

    private void requestCoupons() {
        // With no network nothing is sent, and the coupon row keeps whatever it last showed.
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            return;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String requestParams = RequestParamsBuilder.getInstance().buildUserParams(sharedPreferences, context);
        Log.d("NewUserCenterActivity", "requestParams = " + requestParams);
        if (TextUtils.isEmpty(requestParams)) {
            String msg = ResourceUtil.getString(context, "server_exception");
            ToastUtil.show(context, msg);
            return;
        }
        String content = EncryptUtil.encrypt(requestParams);
        Log.d("NewUserCenterActivity", "content = " + content);
        String requestUrl = CommonData.MY_TICKET_URL;
        HttpUtil.getInstance().post(requestUrl, content, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("NewUserCenterActivity", "response = " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // The response is decoded with xorDecodeBase64 and CommonData.AESKey, then
                        // parsed by MyTicketActivity.parseTicketList. An empty response leaves the
                        // row unchanged, and a decode or parse error is only logged.
                        String content = PayUtil.xorDecodeBase64(result, CommonData.AESKey, "utf-8");
                        Log.d("NewUserCenterActivity", "content = " + content);
                        TicketListBean ticketList = MyTicketActivity.parseTicketList(content);
                        applyCouponInfo(ticketList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("NewUserCenterActivity", "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                // A failed request resets the row to the "-" text and hides the button, the same
                // as a null ticket list.
                couponDescribe.setText(context.getString(AppResources.StringRes.coupon_can_use).concat("-"));
                couponActionBtn.setVisibility(View.GONE);
                Log.d("NewUserCenterActivity", "onfalied = " + result);
            }
        });
    }

    private void requestSlideshow() {
        // Posts the config JSON built by VersionManager. A response without a "data" object, or
        // one that is not JSON, changes nothing.
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        JSONObject jsonObject = versionManager.buildConfigJson((String) null);

        HttpUtil.getInstance().post(CommonData.SLIDESHOW_CONFIG_URL, jsonObject.toString(), new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("NewUserCenterActivity", "onSuccess: response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONArray bannerArr = dataObject.optJSONArray("banner");
                        List<SlideBean> slideList = new ArrayList<>();
                        if (bannerArr != null) {
                            for (int index = 0; index < bannerArr.length(); index++) {
                                JSONObject banner = bannerArr.getJSONObject(index);
                                SlideBean slide = new SlideBean();
                                if (banner != null) {
                                    slide.imageUrl = banner.optString("img");
                                    slide.jumpUrl = banner.optString("url");
                                    // A missing id reads as -1, the same id the built-in default
                                    // slide reports.
                                    slide.id = banner.optInt("id", -1);

                                    slide.jumpStyle = banner.optInt("jump_style");
                                    slide.jumpUi = banner.optString("jump_ui");

                                    slideList.add(slide);
                                }
                            }
                        }
                        // A "time" of 5 gives a 5000 ms delay between slides; a missing value
                        // keeps 2 seconds.
                        slideIntervalSeconds = dataObject.optInt("time", 2);
                        slideAdapter.setSlides(slideList);
                        int slidesCount = slideList.size();
                        // Auto-advance starts only with two or more slides. With one slide there
                        // is nothing to rotate.
                        if (slidesCount > 1) {
                            handler.removeMessages(2);
                            handler.sendEmptyMessageDelayed(2, slideIntervalSeconds * 1000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String info) {
                Log.d("NewUserCenterActivity", "onFailed: info=" + info);
            }
        });
    }

    /**
     * Describes one banner. jumpStyle 2 with a non-empty jumpUi opens that class by name; any
     * other combination opens jumpUrl in the web view.
     */
    class SlideBean {
        String imageUrl;
        String jumpUrl;
        int id;

        int jumpStyle;
        String jumpUi;
    }

    /**
     * Keeps one ImageView per slide. It starts with a single built-in slide whose tap opens the
     * share-for-pay screen by class name, so the pager has content before the banner config
     * arrives.
     */
    class SlideAdapter extends PagerAdapter {

        List<View> views = new ArrayList<>();

        public SlideAdapter() {
            ImageView imageView = new ImageView(context);
            // The default slide image is loaded with Glide straight into the view.
            Glide.with(context).asDrawable().load("https://images.example/app_img/20/1587457128404759.png").into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlideBean slideBean = new SlideBean();
                    slideBean.id = -1;
                    slideBean.jumpStyle = 2;
                    slideBean.jumpUi = "com.galtenor.kxqp.pay.share.ShareForPay";
                    openSlide(slideBean);
                }
            });
            views.add(imageView);
        }

        private void openSlide(SlideBean slideBean) {
            // Shares the activity's clickTimes, so the 300 ms guard counts page clicks and slide
            // taps together.
            clickTimes[0] = clickTimes[1];
            clickTimes[1] = System.currentTimeMillis();
            if (clickTimes[1] - clickTimes[0] < 300) {
                return;
            }

            Log.d("NewUserCenterActivity", "onClick: slideShowBean=" + slideBean.id);
            EventTracker.getInstance().newEvent().setName("轮播图的点击次数")
                    .setAppId(92000)
                    .setPosition(22)
                    .setValue(slideBean.id)
                    .build()
                    .report(context);
            // The slide id goes into the click event. If startActivity throws, for example for an
            // unknown class name from the config, the exception is caught and printed.
            try {
                Intent intent = new Intent();
                if (slideBean.jumpStyle == 2 && !TextUtils.isEmpty(slideBean.jumpUi)) {
                    intent.setClassName(context, slideBean.jumpUi);
                } else {
                    intent.setClass(context, AliWebViewActivity.class);
                    intent.putExtra("click_url", slideBean.jumpUrl);
                }
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the view itself as the page key, so the identity check is
            // enough.
            return view == obj;
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a
            // replaced views list actually shows.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("NewUserCenterActivity", "instantiateItem: position=" + position);
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void setSlides(List<SlideBean> slides) {
            // An empty list keeps the current slides, including the built-in default. A non-empty
            // list replaces every existing view.
            if (slides.isEmpty()) {
                return;
            }

            views.clear();
            for (final SlideBean slide : slides) {
                ImageView imageView = new ImageView(context);
                // -1 for both sides is MATCH_PARENT, so each image fills the pager.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                ImageLoaderUtil.displayImage(context, slide.imageUrl, imageView, null, 0, 0, 0);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSlide(slide);
                    }
                });
                views.add(imageView);
            }
            notifyDataSetChanged();
        }
    }
}
