package com.galtenor.appmanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies the current style (skin) values to views and finds views by their id name.
 * <p>
 * Views are looked up by the name of their id, since the layouts are shared between styles; a
 * name the layout lacks gives null, and every apply / set call leaves a null view alone. Likewise a
 * null value leaves the view as its layout made it.
 * <p>
 * A style value is what ResourceUtil hands out: a Drawable, a Bitmap, or an int that is either a
 * drawable/color resource id or an ARGB color. As a background it becomes the view's background;
 * as an image it becomes an ImageView's picture (other views take it as their background).
 * The key names the styled element (the name a skin keys its values by); the value is applied as given.
 */
public class ViewStyleUtil {

    // ---- finding views by id name ----

    public static View findView(String idName, Activity activity) {
        int id = getIdByName(activity, idName);
        return id == 0 ? null : activity.findViewById(id);
    }

    public static View findView(String idName, View parent) {
        if (parent == null) {
            return null;
        }
        int id = getIdByName(parent.getContext(), idName);
        return id == 0 ? null : parent.findViewById(id);
    }

    /**
     * Sets the click listener and stores tag under getTagKey(), so the listener can tell the views
     * apart. A null view is skipped.
     */
    public static void bindClick(View view, View.OnClickListener listener, String tag) {
        if (view == null) {
            return;
        }
        view.setTag(getTagKey(), tag);
        view.setOnClickListener(listener);
    }

    /**
     * The view tag key bindClick stores its tag under.
     */
    public static int getTagKey() {
        return com.galtenor.kxqp.R.id.view_click_tag;
    }

    public static View findStyledView(String idName, View parent) {
        return findView(idName, parent);
    }

    public static View findChild(String idName, View parent) {
        return findView(idName, parent);
    }

    public static View findViewByName(String idName, View parent) {
        return findView(idName, parent);
    }

    /**
     * The view called name (by id name, else by tag) inside parent. When the layout has none, a new
     * detached View tagged with the name is returned, so styling it changes nothing on screen.
     */
    public static View findOrCreateTagView(String name, View parent) {
        View view = findView(name, parent);
        if (view == null && parent != null) {
            view = parent.findViewWithTag(name);
            if (view == null) {
                view = new View(parent.getContext());
                view.setTag(name);
            }
        }
        return view;
    }

    // ---- backgrounds ----

    public static void applyBackground(View view, Object value, String key) {
        setBackgroundValue(view, value);
    }

    public static void setBackground(View view, Object value, String key) {
        setBackgroundValue(view, value);
    }

    public static void setSkinBackground(View view, Object value, String key) {
        setBackgroundValue(view, value);
    }

    public static void applyStyle(View view, Object value, String key) {
        setBackgroundValue(view, value);
    }

    public static void setBackgroundColor(View view, int color, String key) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    // ---- images ----

    public static void applyImage(View view, Object value, String key) {
        setImageValue(view, value);
    }

    public static void applyIcon(View view, Object value, String key) {
        setImageValue(view, value);
    }

    public static void setDrawable(View view, Object value, String key) {
        setImageValue(view, value);
    }

    public static void applyDrawable(ImageView view, Drawable drawable, String key) {
        setImageValue(view, drawable);
    }

    public static void setImageResource(ImageView view, int resId, String key) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    // ---- text ----

    public static void setText(TextView view, CharSequence text, String key) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setTextColor(TextView view, int color, String key) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    // ---- layout ----

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void applyVisibility(View view, int visibility) {
        setVisibility(view, visibility);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /** Dimension conversion used with styled layouts. */
    public static class DimenUtil {

        public static float dp2px(Context context, float dp) {
            return dp * context.getResources().getDisplayMetrics().density;
        }
    }

    private static void setBackgroundValue(View view, Object value) {
        if (view == null || value == null) {
            return;
        }
        if (value instanceof Drawable) {
            view.setBackground((Drawable) value);
        } else if (value instanceof Bitmap) {
            view.setBackground(new android.graphics.drawable.BitmapDrawable(view.getResources(), (Bitmap) value));
        } else if (value instanceof Integer) {
            int intValue = (Integer) value;
            if (isResourceId(view.getResources(), intValue)) {
                view.setBackgroundResource(intValue);
            } else {
                view.setBackgroundColor(intValue);
            }
        }
    }

    private static void setImageValue(View view, Object value) {
        if (view == null || value == null) {
            return;
        }
        if (!(view instanceof ImageView)) {
            setBackgroundValue(view, value);
            return;
        }
        ImageView imageView = (ImageView) view;
        if (value instanceof Drawable) {
            imageView.setImageDrawable((Drawable) value);
        } else if (value instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) value);
        } else if (value instanceof Integer) {
            int intValue = (Integer) value;
            if (isResourceId(view.getResources(), intValue)) {
                imageView.setImageResource(intValue);
            } else {
                imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(intValue));
            }
        }
    }

    private static boolean isResourceId(Resources resources, int value) {
        if ((value >>> 24) == 0) {
            return false;
        }
        try {
            resources.getResourceTypeName(value);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    private static int getIdByName(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }
}
