package com.galtenor.kxqp.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.swipe.GlobalConfigStore;

/**
 * State of the signed-in account and of the device's display that screens ask about without a
 * context at hand. Everything is read on each call, through the process context the Application
 * hands to GlobalConfig (GlobalConfigStore.getContext()); before that context is set every check
 * answers false.
 * <p>
 * The account state is the one the login code stores: the "USERINFO" preferences written by
 * LoginFragment (login flag CommonData.USER_STATUS, phone number and email), and the VIP type
 * kept there, read through VipManager. A user with no stored VIP type is no member.
 */
public class AccountState {

    /** Secure setting behind Android's "high contrast text" accessibility switch. */
    private static final String HIGH_TEXT_CONTRAST = "high_text_contrast_enabled";

    private static Context context() {
        return GlobalConfigStore.getContext();
    }

    private static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /**
     * Whether a user is signed in (the login flag the login screen sets, cleared on logout).
     */
    public static boolean isLoggedIn() {
        Context context = context();
        return context != null && ConfigManager.getInstance().isLoggedIn(context);
    }

    /**
     * Whether the stored account holds a VIP membership (VipManager: a VIP type above 0 that is
     * not 4). False with no stored type.
     */
    public static boolean isMember() {
        Context context = context();
        return context != null && VipManager.isVip(context);
    }

    /**
     * Whether a phone number or an email is bound to the stored account.
     */
    public static boolean isBound() {
        Context context = context();
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = userPrefs(context);
        ConfigManager configManager = ConfigManager.getInstance();
        return !TextUtils.isEmpty(configManager.getString(prefs, CommonData.USER_PHONENUMBER))
                || !TextUtils.isEmpty(configManager.getString(prefs, CommonData.USER_EMAIL));
    }

    /**
     * Whether the device shows the night (dark) theme.
     */
    public static boolean isNightMode() {
        Context context = context();
        if (context == null) {
            return false;
        }
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Whether the user turned on the system's high contrast text.
     */
    public static boolean isHighContrast() {
        Context context = context();
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        return Settings.Secure.getInt(resolver, HIGH_TEXT_CONTRAST, 0) == 1;
    }

    /**
     * Whether the message center's edit switch follows its list (hidden while the list is
     * empty). Always on.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Whether the account may see the news channels: a VIP member.
     */
    public static boolean hasAccess() {
        return isMember();
    }

    /**
     * Whether the account holds a full VIP type (1 to 3, 6 or 7, as VipManager.checkVip counts
     * them, without the pay-result check).
     */
    public static boolean hasFullAccess() {
        Context context = context();
        return context != null && VipManager.checkVip(context, false, true);
    }

    /**
     * Whether a web page that sent the user to the login screen closes itself. It stays open: it
     * has asked to be refreshed on return, so it shows the signed-in state afterwards.
     */
    public static boolean shouldFinishWebPage() {
        return false;
    }
}
