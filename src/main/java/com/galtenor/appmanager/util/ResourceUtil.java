package com.galtenor.appmanager.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 按资源名取应用自身包里的资源（Resources.getIdentifier），以及当前皮肤信息和沉浸式状态栏设置。
 * 名字找不到时：id 返回 0，字符串返回 ""，颜色返回 0，Drawable/View/Bitmap 返回 null。
 * ResourceUtil2、各包下的 BaseHelper、ResourceHelper、ResourceLoader 都是这一个类。
 */
public class ResourceUtil {

    /**
     * 当前皮肤名。本应用没有加载外部皮肤包的入口，所以始终是默认皮肤 ""。
     */
    private static final String skinName = "";

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    // ---------------------------------------------------------------- 皮肤

    public static String getSkinName() {
        return skinName;
    }

    public static String getThemeName() {
        return skinName;
    }

    public static String getThemePackage() {
        return skinName;
    }

    /**
     * 皮肤资源名的后缀，如 "_purple"；默认皮肤为 ""
     */
    public static String getStyleSuffix() {
        return skinName;
    }

    // ---------------------------------------------------------------- id

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDrawableRes(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getDrawableResId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getDefaultDrawableId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getImage(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getColorRes(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getColorId(Context context, String name) {
        return getColorRes(context, name);
    }

    // ---------------------------------------------------------------- 取值

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    public static String getStringByName(Context context, String name) {
        return getString(context, name);
    }

    public static String getStringValue(Context context, String name) {
        return getString(context, name);
    }

    /**
     * 颜色值（不是资源id），找不到时为 0（透明）
     */
    public static int getColor(Context context, String name) {
        int id = getColorRes(context, name);
        if (id == 0) {
            return Color.TRANSPARENT;
        }
        return context.getResources().getColor(id);
    }

    public static int getColorByName(Context context, String name) {
        return getColor(context, name);
    }

    /**
     * 先按 drawable 找，没有再按 color 找（得到纯色 Drawable）
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        if (id == 0) {
            id = getColorRes(context, name);
        }
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    public static Drawable getSelectorDrawable(Context context, String name) {
        return getDrawable(context, name);
    }

    public static Drawable getDrawableByName(Context context, String name) {
        return getDrawable(context, name);
    }

    public static Drawable getBackground(Context context, String name) {
        return getDrawable(context, name);
    }

    public static Drawable getValue(Context context, String name) {
        return getDrawable(context, name);
    }

    public static Bitmap getBitmap(Context context, String name) {
        int id = getDrawableId(context, name);
        if (id == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * 按图标名（不是文件路径）解码应用内置图标
     */
    public static Bitmap decodeIcon(Context context, String name) {
        return getBitmap(context, name);
    }

    public static Bitmap decodeAppIcon(Context context, String name) {
        return getBitmap(context, name);
    }

    // ---------------------------------------------------------------- 布局

    public static View inflateLayout(Context context, String name) {
        int id = getLayoutId(context, name);
        if (id == 0) {
            return null;
        }
        return LayoutInflater.from(context).inflate(id, null);
    }

    public static View inflateView(Context context, String name) {
        return inflateLayout(context, name);
    }

    public static View getLayout(Context context, String name) {
        return inflateLayout(context, name);
    }

    public static View getLayoutView(Context context, String name) {
        return inflateLayout(context, name);
    }

    // ---------------------------------------------------------------- 尺寸

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }

    /**
     * 顶部被状态栏（含刘海）占去的高度
     */
    public static int getNotchHeight(Activity activity) {
        return getStatusBarHeight(activity);
    }

    /**
     * 内容延伸到状态栏下时，标题栏需要留出的顶部间距
     */
    public static int getTopInset(Activity activity) {
        return getNotchHeight(activity);
    }

    // ---------------------------------------------------------------- 沉浸式状态栏

    /**
     * 内容延伸到状态栏下面，状态栏透明（API 21+）；API 19、20 用半透明状态栏
     */
    public static void applyImmersive(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void prepareWindow(Window window) {
        applyImmersive(window);
    }

    public static void initWindow(Window window) {
        applyImmersive(window);
    }

    public static void apply(Window window) {
        applyImmersive(window);
    }
}
