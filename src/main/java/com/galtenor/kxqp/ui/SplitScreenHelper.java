package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Split mode of the home screen on large screens: in landscape on a screen at least 600dp wide
 * the grid takes the left part (getMainPageWidth) and the user page the rest.
 */
public class SplitScreenHelper {
    /** Width of the main page as a share of the screen width in split mode. */
    private static final float MAIN_PAGE_SHARE = 0.4f;
    private static int screenWidth;

    public static void init(Activity activity) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** 1 = full screen, 2 = split. */
    public static int getDisplayMode(Configuration config) {
        if (config.smallestScreenWidthDp >= 600 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 2;
        }
        return 1;
    }

    public static int getMainPageWidth(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (width <= 0) {
            width = screenWidth;
        }
        return (int) (width * MAIN_PAGE_SHARE);
    }
}
