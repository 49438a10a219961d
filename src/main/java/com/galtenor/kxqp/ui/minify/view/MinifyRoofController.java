/*
 * Shows and hides a bar that slides down over the top of an Activity's window, and uses it as a
 * three-slot target during a drag. The single shared controller holds the bar view and a bit set
 * of modes. setMode merges mode bits into that set, and updateState then shows the bar, shows it
 * with its items disabled for dragging, or slides it away and clears every field. While dragging,
 * onDragMove maps the pointer to one of three equal-width slots and enables only that item.
 * dispatchSelection reports the slot's centre to a callback, and performAction runs delete, rename
 * or add-shortcut for an app, forwarding progress to onStateChanged.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.minify.callback.ActionListener;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.AppUninstaller;
import com.galtenor.appmanager.util.ViewStyleUtil;

public class MinifyRoofController {

    private static MinifyRoofController instance;
    private View roofView;
    /**
     * Bit set of modes: 0x10 shows the bar with only the "useless" text, 2 shows it for dragging,
     * 4 hides it and clears all state, and 8 is set while the pointer is over the bar. setMode can
     * change only 0x10, 4 and 2; onDragMove sets and clears 8, and a hide zeroes everything.
     */
    private int viewFlags;
    /**
     * Slot under the pointer, computed by onDragMove; -1 means none.
     */
    private int selectedIndex = -1;
    private ViewGroup childContainer;
    private CustomPopupWindow appActions;

    /**
     * Receives the forwarded action state from performAction, and from dispatchSelection the slot
     * centre in the bar's own coordinates plus the slot index.
     */
    public interface RoofCallback {
        /**
         * 当操作状态发生改变时
         * @param state 状态
         */
        void onStateChanged(int state);

        /**
         * 当有item被选中时
         * @param x 中心点横坐标
         * @param y 中心点纵坐标
         * @param selectedItem 第几个item
         */
        void onItemSelected(int x, int y, int selectedItem);
    }

    /**
     * Slides the view vertically by its layout-param height over 200 ms. With a height of 150 px,
     * showing animates translationY from -150 to 0 and hiding from 0 to -150. The height is read
     * from the layout params, so they must be set before this runs.
     */
    private Animator createSlideAnimator(View terget, final boolean hide) {
        AnimatorSet animators = new AnimatorSet();
        int height = terget.getLayoutParams().height;
        Log.d("lyl", "height:" + height);
        int start = -height;
        int end = 0;
        if (hide) {
            end = start;
            start = 0;
        }
        ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(terget, "translationY", start, end);
        animators.play(bgAnimator);
        animators.setDuration(200);
        return animators;
    }

    /**
     * Inflates the bar once and reuses it until a hide clears roofView. Bit 0x10 is read only
     * here: with it set, the item row stays hidden and the "useless" text shows; otherwise the
     * three items get icons. Changing 0x10 later does not rebuild an existing view.
     */
    private View getRoofView(Context context) {
        if (roofView == null) {
            roofView = NotchHelper.inflateView(context, "minify_roof_view");
            Log.d("createRoof", "" + GlobalConfigStore.getStatus(context));
            ViewStyleUtil.setBackground(roofView, ResourceUtil.getDrawable(context, "add_title_bg"), "roofView");
            roofView.setTag("RoofView");
            int uselessTxt = NotchHelper.getId(context, "useless");
            View uselessText = roofView.findViewById(uselessTxt);
            uselessText.setVisibility(View.GONE);
            int useful = NotchHelper.getId(context, "useful");
            childContainer = roofView.findViewById(useful);
            childContainer.setVisibility(View.GONE);
            if ((viewFlags & 0x10) == 0) {
                childContainer.setVisibility(View.VISIBLE);
                int delete = NotchHelper.getId(context, "deleteApp");
                TextView deleteApp = roofView.findViewById(delete);
                int modify = NotchHelper.getId(context, "modifyName");
                TextView modifyName = roofView.findViewById(modify);
                int addSc = NotchHelper.getId(context, "shortcut");
                TextView addShortcut = roofView.findViewById(addSc);

                setCompoundIcon(context, "minify_modify_selector", modifyName);
                setCompoundIcon(context, "minify_del_selector", deleteApp);
                setCompoundIcon(context, "minify_add_selector", addShortcut);
            } else {
                uselessText.setVisibility(View.VISIBLE);
            }
        }
        return roofView;
    }

    /**
     * Lazily creates the one shared controller; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static MinifyRoofController getInstance() {
        if (instance == null) {
            synchronized (MinifyRoofController.class) {
                if (instance == null) {
                    instance = new MinifyRoofController();
                }
            }
        }
        return instance;
    }

    /**
     * Bits inside mask come from action and bits outside keep their old value: with old 8, action
     * 2 and mask 22, the result is 2 | 8 = 10. A null context only records the flags.
     */
    private void updateState(Context context, int action, int mask) {
        int old = viewFlags;
        int result = 0;

        result = action & mask;
        result |= old & ~mask;
        viewFlags = result;
        if (context == null) {
            return;
        }

        // Bit 0x10 takes priority over 2, and 2 over 4, so 4 hides only when neither of the others
        // is set.
        if ((viewFlags & 0x10) != 0) {
            showRoof(context);
        } else if ((viewFlags & 2) != 0) {
            showRoof(context);
            // Drag mode starts with every item disabled, so none looks chosen until onDragMove
            // picks one.
            setChildrenEnabled(false);
        } else if ((viewFlags & 4) != 0) {
            try {
                hideRoof(context);
            } catch (Exception e) {
                Log.d("RootView", "remove view error:" + e);
            }
            // Fields are cleared even if hiding threw, so the next show inflates a fresh view.
            roofView = null;
            viewFlags = 0;
            childContainer = null;
            selectedIndex = -1;
        }
    }

    /**
     * Looks up a drawable by name in the app's package and puts it above the text at 43 dp square.
     * setCompoundDrawables uses the drawable's existing bounds, which is why setBounds comes
     * first.
     */
    private void setCompoundIcon(Context context, String name, TextView target) {
        int iconSrc = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(iconSrc);
        int size = DensityUtil.dp2px(context, 43.0F);
        drawable.setBounds(0, 0, size, size);
        target.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Non-Activity contexts are ignored. Enabling lets the window lay out without limits and hides
     * the status bar unless NotchHelper.hasNotchAtVivo is true. Disabling clears both flags
     * regardless of that check.
     */
    private void setFullScreen(Context context, boolean enabled) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (enabled) {
            android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (!NotchHelper.hasNotchAtVivo(activity)) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    /**
     * Each child's enabled state serves as the highlight: onDragMove disables all of them and then
     * enables only the hovered one.
     */
    private void setChildrenEnabled(boolean enabled) {
        if (childContainer != null) {
            for (int i = 0; i < childContainer.getChildCount(); i++) {
                setChildEnabled(enabled, i);
            }
        }
    }

    /**
     * An index with no child makes getChildAt return null. The resulting exception is caught and
     * logged, so a pointer past the last slot does not crash.
     */
    private void setChildEnabled(boolean enabled, int index) {
        try {
            childContainer.getChildAt(index).setEnabled(enabled);
        } catch (Exception e) {
            Log.d("RoofView", "find view error:" + e);
        }
    }

    private void showRoof(Context context) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        setFullScreen(context, true);
        Activity activity = (Activity) context;
        Window window = activity.getWindow();

        //设置透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup decorView = (ViewGroup) window.getDecorView();

        ResourceUtil.prepareWindow(window);

        int titileResourceId = context.getResources().getIdentifier(
                "add_title_height", "dimen", context.getPackageName());
        // The bar's height is this dimension plus the status-bar height, so in full screen it also
        // covers the status-bar area.
        int addTitleHeight = (int) context.getResources().getDimension(titileResourceId);
        int statusH = DensityUtil.getStatusBarHeight(context);
        //最终添加的Title的高度=之前的Title的高度+状态栏的高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, addTitleHeight + statusH);
        View roof = getRoofView(context);
        ViewStyleUtil.setBackground(roofView, ResourceUtil.getDrawable(context, "add_title_bg"), "roofView");
        roof.setLayoutParams(layoutParams);
        // Removing before adding lets showRoof run again while the bar is still attached, since
        // adding a view that already has a parent throws.
        decorView.removeView(roof);
        decorView.addView(roof);
        ViewGroup mContentChild = (ViewGroup)((ViewGroup)
                activity.findViewById(android.R.id.content)).getChildAt(0);
        mContentChild.setFitsSystemWindows(false);
        // hideRoof sets clipToPadding back to false.
        mContentChild.setClipToPadding(true);
        // Starts only after setLayoutParams, because createSlideAnimator reads the height from the
        // layout params.
        createSlideAnimator(roofView, false).start();
    }

    /**
     * Returns quietly if there is no bar or the context is not an Activity. The bar leaves the
     * decor view only when the slide-up ends.
     */
    private void hideRoof(Context context) {
        if (roofView == null || context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        Window window = activity.getWindow();

        //设置透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        final ViewGroup decorView = (ViewGroup) window.getDecorView();

        ViewGroup mContentChild = (ViewGroup)((ViewGroup)
                activity.findViewById(android.R.id.content)).getChildAt(0);
        mContentChild.setFitsSystemWindows(false);
        mContentChild.setClipToPadding(false);

        setFullScreen(context, false);

        // 字段在动画结束前会被清空，这里保留引用以便移除
        final View roof = roofView;
        Animator itemAnimator = createSlideAnimator(roofView, true);
        itemAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                decorView.removeView(roof);
            }
        });
        itemAnimator.start();
    }

    public void setMode(Context context, int action) {
        // Mask 20 | 2 = 22 covers bits 16, 4 and 2, so the hover bit 8 survives a mode change.
        updateState(context, action, 20 | 2);
    }

    /**
     * Reacts only in drag mode while the bar exists. Returns true when the pointer is on the bar
     * over a slot, and that slot is then the only enabled item.
     */
    public boolean onDragMove(int moveRawX, int moveRawY) {
        if (roofView != null && (viewFlags & 2) != 0) {
            int top = roofView.getHeight();
            int right = roofView.getWidth();
            int lenPerItem = right / 3;
            selectedIndex = -1;
            Log.d("lyl", "moveRawY:" + moveRawY + "  moveRawX:" + moveRawX + "  height:" + top + " width:" + right);
            // The bar is added at the top of the decor view, so a raw Y up to its height counts as
            // over it.
            if (moveRawY <= top) {
                viewFlags = ((viewFlags) | 8);
                // With width 1080, each slot is 360 px wide. For x = 500, ceil(1.39) = 2, so the
                // index is 1. For x = 360 the index is 0, and for x = 0 it is -1, so nothing is
                // picked.
                selectedIndex = (int) Math.ceil((float) moveRawX / lenPerItem) - 1;
                Log.d("lyl", "viewFlag:" + viewFlags + "  childAt:" + selectedIndex);
                if ((viewFlags & 8) != 0 && selectedIndex >= 0) {
                    setChildrenEnabled(false);
                    setChildEnabled(true, selectedIndex);
                    return true;
                } else {
                    setChildrenEnabled(false);
                }
            } else if ((viewFlags & 8) != 0) {
                viewFlags = ((viewFlags) & ~8);
                setChildrenEnabled(false);
            }
        }
        return false;
    }

    /**
     * Types 0, 1 and 2 start uninstall, rename and add-shortcut for appInfo. A null callback or
     * appInfo, or any other type, returns false without starting anything. True only means an
     * action started; its progress arrives through onStateChanged.
     */
    public boolean performAction(final Context context, final RoofCallback callback, GaltenorAppInfo appInfo, int type) {
        if (callback == null || appInfo == null || type < 0) {
            return false;
        }
        // Makes sure appActions exists before types 1 and 2 use it.
        getAppActions();
        ActionListener listener = new ActionListener() {
            @Override
            public void onAction(int state) {
                // 0 started, 1 failed or cancelled, 2 done: handed on as the roof's state.
                callback.onStateChanged(state);
            }
        };
        if (type == 0) {
            new AppUninstaller().deleteAppWithContext(appInfo, context, listener);
        } else if (type == 1) {
            appActions.modifyName(appInfo, context, listener);
        } else if (type == 2) {
            appActions.addShortcut(appInfo, context, listener);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reports the hovered slot's centre only while the pointer is on the bar with a slot chosen.
     * For width 1080 and index 2, x = 360 * 2 + 180 = 900, and y is half the bar's height. Integer
     * division shifts centres slightly left when the width is not a multiple of 3.
     */
    public boolean dispatchSelection(RoofCallback callback) {
        boolean needTransmit = callback != null && (viewFlags & 8) != 0 && roofView != null
                && selectedIndex >= 0;
        if (needTransmit) {
            int width = roofView.getWidth();
            int aim =  width / 3 * selectedIndex + width / 3 / 2;
            int h = roofView.getHeight();
            callback.onItemSelected(aim, h / 2, selectedIndex);
        }
        return needTransmit;
    }

    /**
     * Created on first use and kept for the controller's lifetime; hiding the bar does not clear
     * it.
     */
    public CustomPopupWindow getAppActions() {
        if (appActions == null) {
            appActions = new CustomPopupWindow();
        }
        return appActions;
    }
}
