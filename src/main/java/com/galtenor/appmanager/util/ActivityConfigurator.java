package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Holds, for this process, the display configuration the screens have settled on: the display
 * style (style 2 of "global_config"), the main version, the theme id, the switch value and the
 * activity config a screen applies. Each screen hands its value over as it reads it; a later call
 * replaces the earlier value.
 * <p>
 * Also the style-switch entry of the user center: the resource name of a style's label, and
 * whether the user has opened the style settings yet (persisted, so the "new" badge stays gone).
 */
public class ActivityConfigurator {

    private static final String STYLE_FILE = "sundry_config";
    private static final String KEY_STYLE_ENABLED = "style_setting_opened";

    /** Style 7 is the white style; every other style shows as the blue one. */
    private static final int STYLE_WHITE = 7;

    private static volatile int displayStyle = -1;
    private static volatile int mainVersion = -1;
    private static volatile int themeId = -1;
    private static volatile int switchValue = -1;
    private static volatile Object activityConfig;

    /**
     * The display style (defDisplayStyle2) now in force.
     */
    public static void setDisplayStyle(int style) {
        displayStyle = style;
    }

    public static void setMainVersion(int version) {
        mainVersion = version;
    }

    public static void applyTheme(int theme) {
        themeId = theme;
    }

    public static void configure(int value) {
        switchValue = value;
    }

    public static void apply(Object config) {
        activityConfig = config;
    }

    /**
     * Resource name of a style's label, also the key of its preview: "style_white" for style 7,
     * "style_blue" for any other.
     */
    public static String getStyleName(int styleId) {
        return styleId == STYLE_WHITE ? "style_white" : "style_blue";
    }

    /**
     * Whether the user has opened the style settings.
     */
    public static boolean isStyleEnabled(Context context) {
        return PrefsHelper.getBoolean(context, STYLE_FILE, KEY_STYLE_ENABLED, false);
    }

    public static void setStyleEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, STYLE_FILE, KEY_STYLE_ENABLED, enabled);
    }
}
