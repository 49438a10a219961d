/*
 * Dialog that tracks whether its window is currently attached. The two window callbacks set and
 * clear a flag that isAttached reports, and the flag is false before the first attach.
 */
package com.galtenor.kxqp.ui.view;

import android.app.Dialog;
import android.content.Context;

public class InstallDialog extends Dialog {

    /**窗口当前是否已附加**/
    private boolean attached = false;

    public InstallDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
