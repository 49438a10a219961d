package com.galtenor.kxqp.ui.minify.util;

import android.content.Context;

import com.galtenor.kxqp.res.AppResources;

/**
 * Default names of the minify grid's groups: "分组1", "分组2", ... (number is 1-based).
 */
public class PreviewNames {
    public static String getPreviewName(Context context, int number) {
        return context.getString(AppResources.StringRes.minify_group_name, number);
    }
}
