package com.galtenor.kxqp.ui.multiple;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The one tag shown over a grid cell's icon (the hint image and the front icon of the cell), and
 * the grid's "an uninstall is being prepared" state.
 */
public class MultiAppManager {
    private static MultiAppManager instance;
    /** Set while an app of the grid is marked for uninstall; a click then only resets it. */
    public boolean prepareUninstall;
    private WeakReference<View> rootRef;
    private WeakReference<ImageView> tagRef;
    private WeakReference<ImageView> frontRef;

    public static synchronized MultiAppManager getInstance() {
        if (instance == null) {
            instance = new MultiAppManager();
        }
        return instance;
    }

    /** Moves the tag to the cell whose root, tag image and front icon are given. */
    public void attach(Context context, View root, ImageView tag, ImageView frontIcon) {
        hideAll();
        rootRef = new WeakReference<>(root);
        tagRef = new WeakReference<>(tag);
        frontRef = new WeakReference<>(frontIcon);
    }

    public void show(Context context) {
        setVisibility(View.VISIBLE);
    }

    /** Hides the tag and forgets the cell. */
    public void dismiss() {
        hideAll();
        rootRef = null;
        tagRef = null;
        frontRef = null;
    }

    /** Hides the tag, keeping the cell it is attached to. */
    public void hideAll() {
        setVisibility(View.GONE);
    }

    private void setVisibility(int visibility) {
        ImageView tag = tagRef != null ? tagRef.get() : null;
        ImageView front = frontRef != null ? frontRef.get() : null;
        if (tag != null) {
            tag.setVisibility(visibility);
        }
        if (front != null) {
            front.setVisibility(visibility);
        }
    }
}
