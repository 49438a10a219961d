/*
 * Builds a settings screen whose rows switch private mode, the floating window and two stream-ad
 * preferences, or open further settings screens. initViews binds every row, reads stored values to
 * set each toggle's starting state, and registers this activity as the click listener for most
 * rows. onClick then routes each click by view id, either flipping a toggle and saving it or
 * starting another activity with a slide transition. onResume refreshes the speed-mode label from
 * shared preferences. onStop broadcasts only when private mode differs from the value captured at
 * creation.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.view.MyToggleButton;
import com.galtenor.appmanager.util.AppIconUtil;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.widget.CustomToggleButton;

public class MoreSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Private mode as read when the screen opened, with -1 turned into 1 for VIP users; onStop
     * compares it with the current stored value to decide whether to broadcast.
     */
    private int initialPrivateMode;
    private Context context;
    private MyToggleButton privateToggle;
    private MyToggleButton resultToggle;
    private MyToggleButton assistiveTouchToggle;
    private ImageView backImage;
    private TextView speedModeText;
    /**
     * Cached state of the speed-mode label, starting true: a stored false on the first resume
     * differs and sets the "disable" text, while a stored true leaves the layout's own text in
     * place.
     */
    private boolean speedModeOn = true;
    private RelativeLayout privateLayout;
    private RelativeLayout assistiveTouchLayout;
    private RelativeLayout speedModeLayout;
    private RelativeLayout noticeCenterLayout;
    private int enterAnim;
    private int exitAnim;
    private RelativeLayout dataMoveLayout;
    private CustomToggleButton streamAdSwitch, streamAdImgSwitch;
    private RelativeLayout backupAppLayout;

    /**
     * Stored in the "launch_float_window" preference group; the reader below defaults to true, so
     * a never-written flag counts as enabled.
     */
    private void setFloatWindowEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "launch_float_window", "launch_float_window_switch_boolean", enabled);
    }

    private boolean isFloatWindowEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "launch_float_window", "launch_float_window_switch_boolean", true);
    }

    /**
     * Defaults to false when unset; MODE_MULTI_PROCESS on API 11 and later makes the preferences
     * reload values written by another process.
     */
    private boolean isSpeedModeOn(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        return settings.getBoolean("speed_mode_on", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(AppResources.LayoutRes.activity_more_setting, null);
        this.setContentView(contentView);
        // Must follow setContentView, because initViews looks up every row with findViewById on
        // this layout.
        this.initViews();
        this.initData();
    }

    private void initViews() {
        this.context = this;
        LinearLayout first_manager_layout = (LinearLayout) this.findViewById(AppResources.IdRes.first_manager_layout);
        this.privateLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.set_private);
        this.privateLayout.setOnClickListener(this);
        this.privateToggle = (MyToggleButton) this.findViewById(AppResources.IdRes.private_toggle);
        // The toggle ignores direct taps; only the row click in onClick flips it, so the change
        // and its saving happen in one place.
        this.privateToggle.setClickable(false);
        // A VIP user with a stored -1 sees the toggle on, while a non-VIP user with -1 sees it
        // off; only a stored 1 gets the same result for both.
        this.initialPrivateMode = ConfigManager.getInstance().getPrivateMode(context);
        if (this.initialPrivateMode == -1 && VipManager.isVip(context)) {
            this.initialPrivateMode = 1;
        }

        if (this.initialPrivateMode == 1) {
            this.privateToggle.toggle();
        }

        this.assistiveTouchLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.assistive_touch);
        this.assistiveTouchLayout.setOnClickListener(this);
        this.assistiveTouchToggle = (MyToggleButton) this.findViewById(AppResources.IdRes.assistive_touch_toggle);
        this.assistiveTouchToggle.setSpKey("assistive_touch");
        this.assistiveTouchToggle.setClickable(false);
        // The isToggleOn check keeps an already-on toggle from being flipped back off; a toggle
        // that is on while the stored flag is off is left as it is.
        if (this.isFloatWindowEnabled(this.context) && !this.assistiveTouchToggle.isToggleOn()) {
            this.assistiveTouchToggle.toggle();
        }

        this.speedModeLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.rl_speed_mode);
        this.speedModeLayout.setOnClickListener(this);
        this.noticeCenterLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.rl_notice_center);
        this.noticeCenterLayout.setOnClickListener(this);
        this.enterAnim = AppResources.AnimRes.slide_left_in;
        this.exitAnim = AppResources.AnimRes.slide_left_out;
        this.backImage = this.findViewById(AppResources.IdRes.more_setting_iv_back);
        this.backImage.setOnClickListener(this);
        this.speedModeText = findViewById(AppResources.IdRes.speed_mode_show);
        this.dataMoveLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.rl_data_move);
        this.dataMoveLayout.setVisibility(View.GONE);
        this.dataMoveLayout.setOnClickListener(this);
        backupAppLayout = findViewById(AppResources.IdRes.backup_app_item_setting);
        backupAppLayout.setOnClickListener(this);
        View rl_stream_ad = this.findViewById(AppResources.IdRes.rl_stream_ad);
        View rl_stream_ad_img = this.findViewById(AppResources.IdRes.rl_stream_ad_img);
        View viewSplit = this.findViewById(AppResources.IdRes.view_split);
        // Both stream-ad rows and their divider are shown or hidden together, from a single check.
        if (ShareUtil.getInstance().isStreamAdEnabled(context)) {
            rl_stream_ad.setVisibility(View.VISIBLE);
            rl_stream_ad_img.setVisibility(View.VISIBLE);
            viewSplit.setVisibility(View.VISIBLE);
        } else {
            rl_stream_ad.setVisibility(View.GONE);
            rl_stream_ad_img.setVisibility(View.GONE);
            viewSplit.setVisibility(View.GONE);
        }
        streamAdSwitch = this.findViewById(AppResources.IdRes.stream_ad_switch);
        // Paid, VIP or any-VIP status counts here; the same test is repeated in the click
        // listener.
        boolean isVipOrVipRights = PayUtil.isPaid(context) || VipManager.isVip(context)||VipManager.isAnyVip(context);
        // Non-paying users always start with the switch on, and their stored value is not read.
        // For paying users the stored value defaults to false, so a VIP who never touched the
        // switch sees it off.
        boolean streamAdStatus = true;
        if (isVipOrVipRights) {
            streamAdStatus = PrefsHelper.getBoolean(context, "jrttStream",
                    "stream_ad_status" + ConfigManager.getInstance().getUserId(context), !isVipOrVipRights);
        }
        // Sent once per screen creation, whenever the switch starts in the on state.
        if (streamAdStatus){
            EventTracker.getInstance().newEvent().setSecondaryKey(64000).setIntKey(17).build().send(this);
        }
        streamAdSwitch.setToggleIndrect(streamAdStatus);
        streamAdSwitch.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton toggleButton, boolean isChecked) {
                // Rechecked at click time, so a user who gained VIP rights after the screen opened
                // can change the switch without reopening it.
                boolean isVipOrVipRights = PayUtil.isPaid(context) || VipManager.isVip(context)||VipManager.isAnyVip(context);
                if (isVipOrVipRights) {
                    // The key carries the user id, so each account keeps its own setting; the
                    // broadcast action is prefixed with the package name.
                    PrefsHelper.putBoolean(context, "jrttStream",
                            "stream_ad_status" + ConfigManager.getInstance().getUserId(context), isChecked);
                    Intent intent = new Intent();
                    intent.setAction(context.getPackageName() + ".streamAd");
                    intent.putExtra("streamAdStatus", isChecked);
                    context.sendBroadcast(intent);
                } else {
                    toggleButton.setToggleIndrect(true);//非会员和会员权益不能使用开关
                    String title = NotchHelper.getString(context, "stream_close_for_number");
                    // Runs after the switch has already been forced back on, so the prompt appears
                    // over a reset switch.
                    showVipPrompt(title) ;
                }
            }
        });

        // Row taps are forwarded to the switch's toggle method, so the whole row acts as the
        // switch.
        rl_stream_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                streamAdSwitch.toggle();
            }
        });

        streamAdImgSwitch = this.findViewById(AppResources.IdRes.stream_ad_switch_img);
        // Stored per user id and defaulting to true. Unlike the switch above, it has no VIP check
        // and sends no broadcast.
        Boolean streamAdStatusImg = PrefsHelper.getBoolean(context, "jrttStream",
                        "stream_ad_status_img" + ConfigManager.getInstance().getUserId(context), true);
        streamAdImgSwitch.setToggleIndrect(streamAdStatusImg);
        streamAdImgSwitch.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton toggleButton, boolean isChecked) {
                PrefsHelper.putBoolean(context, "jrttStream",
                        "stream_ad_status_img" + ConfigManager.getInstance().getUserId(context), isChecked);
            }
        });

        View app_active = findViewById(AppResources.IdRes.activie_app_item);
        app_active.setVisibility(GlobalConfigStore.isAutoActiveEnabled(context) ?  View.VISIBLE : View.GONE);
        app_active.setOnClickListener(this);
        final View change_app_icon = findViewById(AppResources.IdRes.change_app_icon);
        if (!GlobalConfigStore.isChangeIconHidden(context)) {
            // Samsung (matched by brand or manufacturer) or Meizu (matched by manufacturer) counts
            // here. Any of these, a disabled icon change, or missing support hides the row, though
            // its listener is still set.
            boolean samsung = "samsung".equalsIgnoreCase(PhoneInfoUser.getBrand())
                    || "samsung".equalsIgnoreCase(PhoneInfoUser.getManufacturer())
                    || "meizu".equalsIgnoreCase(PhoneInfoUser.getManufacturer());
            if (AppIconUtil.isChangeIconDisabled(context) ||
                    !GlobalConfigStore.isChangeIconSupported()|| samsung) {
                change_app_icon.setVisibility(View.GONE);
            }
            change_app_icon.setOnClickListener(this);
            // 后台预加载图片
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.with(GlobalConfigStore.getContext()).load("https://oss.vendor.example/app_img/71/1608605073126530.png").preload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            change_app_icon.setVisibility(View.GONE);
        }


    }

    private void showVipPrompt(String title) {
        // A reward ad takes priority and ends the method. Otherwise a pay screen opens only when
        // payment is enabled, and if neither applies nothing is shown.
        if (GlobalConfigStore.isRewardAdEnabled(context)){
            RewardAdUtil.getInstance(context).checkAndReward(this, 6, null);
            return;
        }
        if (AppHelper.isPayEnabled(context)) {
            Intent intent ;
            if (GlobalConfigStore.isVipEligible(context)) {
                intent = new Intent(context, NewPayVipActivity.class);
            } else {
                intent= new Intent(context, NewPayVipActivity.class);
            }
            startActivity(intent);
        }
    }

    private void initData() {

    }

    /**
     * Updates the label only when the stored value differs from the cached one. A null string
     * leaves the cache unchanged, so the next resume tries again.
     */
    private void updateSpeedModeText() {

        boolean boolean1 = this.isSpeedModeOn(context);
        if (this.speedModeOn ^ boolean1) {
            String s = null;
            if (boolean1) {
                s = NotchHelper.getString(context,"first_enable");
            } else {
                s = NotchHelper.getString(context,"disable");
            }

            if (s != null) {
                this.speedModeText.setText(s);
                this.speedModeOn = boolean1;
            }
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("MoreSettingActivity","requestCode" +requestCode+" resultCode:_"+resultCode);
        // Only request 1001 with RESULT_OK is handled; it turns resultToggle on if it is off and
        // never turns it off.
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (!this.resultToggle.isToggleOn()) {
                this.resultToggle.toggle();
            }
        }
    }

    /**
     * Holds the previous and current click times. Each click shifts the pair and compares them,
     * and this applies across all rows.
     */
    private long[] clickTimes = new long[2];
    public void onClick(View view) {
        int viewId = view.getId();
        // 300 毫秒内的重复点击忽略
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // The first click compares with 0 and always passes. With clicks at 1000 and 1200 ms, the
        // second is dropped because 200 < 300. A dropped click still records its time, so a run of
        // taps less than 300 ms apart is dropped throughout.
        if (clickTimes[1] - clickTimes[0] < 300) return;

        if (viewId == AppResources.IdRes.more_setting_iv_back) {
            this.finish();
        } else {
            Intent intent = null;

            if (viewId == AppResources.IdRes.set_private) {
                // The event is sent before the toggle flips. After a click the stored private mode
                // is always 1 or 0, never -1.
                EventTracker.getInstance().newEvent().setPrimaryKey(105).setSecondaryKey(2).buildSwitch().send(context);
                this.privateToggle.toggle();
                if (this.privateToggle.isToggleOn()) {
                    ConfigManager.getInstance().setPrivateMode(context, 1);
                } else {
                    ConfigManager.getInstance().setPrivateMode(context, 0);
                }
            } else {
                if (viewId == AppResources.IdRes.assistive_touch) {
                    this.assistiveTouchToggle.toggle();
                    // Saved right after the flip, so the stored flag always matches the displayed
                    // state for the next screen creation.
                    setFloatWindowEnabled(this, this.assistiveTouchToggle.isToggleOn());
                } else {
                    if (viewId == AppResources.IdRes.rl_speed_mode) {
                        EventTracker.getInstance().newEvent().setPrimaryKey(105).setSecondaryKey(2).buildEnter().send(context);
                        intent = new Intent(this, SpeedModeActivity.class);
                    }else if ( viewId == AppResources.IdRes.rl_notice_center) {
                        intent = new Intent(context, NoticeficationCenterActivity.class);
                    } else if (viewId == AppResources.IdRes.rl_data_move) {
                        EventTracker.getInstance().newEvent().setPrimaryKey(166).setSecondaryKey(1).buildClick().send(context);
                        intent = new Intent(context, DataMoveActivity.class);
                    } else if(viewId == AppResources.IdRes.activie_app_item) {
                        intent = new Intent(context, AppAutoActiveActivity.class);
                    } else if(viewId == AppResources.IdRes.backup_app_item_setting) {
                        intent = new Intent(context, BackupAppItemListActivity.class);
                    } else if(viewId == AppResources.IdRes.change_app_icon) {
                        intent = new Intent(context, ChangeAppIconActivity.class);
                    }

                }
            }

            // Only the navigation branches set an intent; toggle branches leave it null, so no
            // activity starts and no transition runs.
            if (intent != null) {
                this.startActivity(intent);
                this.overridePendingTransition(this.enterAnim, this.exitAnim);
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Running this on every resume picks up changes made in SpeedModeActivity after returning
        // from it.
        this.updateSpeedModeText();
    }

    protected void onStop() {
        super.onStop();
        // A toggle state of -1 skips the whole check. Switching private mode on and back off
        // before stopping sends nothing, because the stored value matches the initial one again.
        if (this.privateToggle != null && this.privateToggle.getToggleState() != -1) {
            // A VIP user whose stored value is -1 starts with 1 here, so this comparison is true
            // on the first stop even without any click.
            if (this.initialPrivateMode != ConfigManager.getInstance().getPrivateMode(context)) {//打开前后有改变才发送广播

                Intent intent = new Intent(context.getPackageName() + ".action.switch.button");
                // The receiver gets behavior 3 on an action prefixed with the package name; the
                // new mode itself is not put in the intent.
                intent.putExtra("behavior", 3);
                context.sendBroadcast(intent);
            }
        }
    }

}
