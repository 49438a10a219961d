/*
 * Static helpers for resource lookup, bitmap reshaping and notch detection, each working on its
 * own inputs with no shared state beyond the log tag. isRightAndTopNotch reads the window's
 * display cutout through reflection and compares each cutout rectangle with the status bar height
 * and screen width, which it gets from helpers it calls without qualification. hasNotchAtVivo asks
 * a vendor feature class by reflection on one manufacturer only. Failures in either notch check
 * are logged and reported as false.
 */
package com.galtenor.kxqp.swipe.notch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ResourceUtil;

import java.lang.reflect.Method;
import java.util.List;

public class NotchHelper extends ResourceUtil{

    /**
     * Shared log tag for most methods here, though hasNotchAtVivo logs under its own tag.
     */
    private static final String TAG = "ConvertData";

    /** The pixel size of the dimen of that name, 0 when there is none. */
    public static int getDimension(Context context, String name) {
        // The lookup is scoped to the context's own package, so dimens defined only by the
        // framework give id 0 and thus 0.
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** The bitmap scaled to width x height; unchanged when a size is not positive. */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy of the bitmap with its corners rounded by rx and ry pixels. */
    public static Bitmap roundCorners(Bitmap bitmap, int rx, int ry) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the corners cut away below can stay transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rx, ry, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle already painted alpha, so
        // the bitmap is clipped to its shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * 获取资源id对应的字符串
     * @param context
     * @param resId
     * @return context为空或resId为0时返回空串
     */
    public static String getStringOfId(Context context, int resId) {
        if (context == null || resId == 0){
            Log.e(TAG, "getStringOfId: context is null or resId is 0");
            return "";
        }
        // String.valueOf flattens the CharSequence, dropping any styling spans; an unknown
        // non-zero id still throws from getText.
        return String.valueOf(context.getResources().getText(resId));
    }


    /**
     * 是否右上凹槽
     * @return true：右上凹槽 false：没有右上凹槽
     */
    public static boolean isRightAndTopNotch(View view) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return false;
        boolean ret = false;
        try {
            Context context = view.getContext();
            // Before the view is attached this can be null, and the invoke below then throws; the
            // catch turns that into false.
            WindowInsets windowInsets = view.getRootWindowInsets();
            Class WindowInsetsClass = WindowInsets.class;
            // On API levels without getDisplayCutout this throws NoSuchMethodException, which is
            // caught, so the result is false.
            Method displayCutoutMethod = WindowInsetsClass.getDeclaredMethod("getDisplayCutout");
            Object displayCutout = displayCutoutMethod.invoke(windowInsets);

            // When the window has no cutout, displayCutout is null and getClass throws, which also
            // ends in false.
            Class diClass = displayCutout.getClass();
            Method methodBoundingRects = diClass.getDeclaredMethod("getBoundingRects");
            List<Rect> rectList = (List<Rect>) methodBoundingRects.invoke(displayCutout);
            int statusbarH = getStatusBarHeight(context);
            int mWidth = getScreenWidth(context);
            // 右面偏差 px
            int rightCutoutRightMin = mWidth - dip2px(context, 20f);
             if (rectList != null) {
                for (Rect rect : rectList) {
                    LogUtil.d(TAG, "isRightAndTopNotch: "+rect);
                    // 右面凹进去一块 并且最下面小于一定的距离。
                    if (rect.top < statusbarH
                            &&  rect.right > rightCutoutRightMin
                            &&  rect.right <= mWidth   ) {
                        ret = true;
                        Log.d(TAG, "isRightAndTopNotch: true "+rightCutoutRightMin);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isRightAndTopNotch: "+e );
        }

        return ret;
    }

    /**
     * 获取Vivo是否有刘海屏
     * 0x00000020 Vivo
     */
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            String mClassName = "android.util.FtFeature";
            // On any other manufacturer no reflection happens and the result stays false.
            if (TextUtils.equals(com.galtenor.kxqp.info.PhoneInfoUser.getManufacturer(), "vivo")) {
                Class<?> FtFeature = context.getClassLoader().loadClass(mClassName);
                Method method = FtFeature.getMethod("isFeatureSupport", int.class);

                // The receiver is ignored for a static method, and the boxed Boolean is unboxed,
                // so a null result throws and is caught.
                ret = (boolean) method.invoke(FtFeature, 0x00000020);
            }

        } catch (ClassNotFoundException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen Exception");
        } finally {
            // Returning from finally yields ret even after an exception, so callers see false
            // rather than an error.
            return ret;
        }
    }



    /**
     * 默认字体，当前始终返回null
     */
    public static Typeface getDefaultTypeface(Context c) {
        return null;
    }


}
