/*
 * Builds a non-cancelable dialog with a message and five dots in which one enlarged active dot
 * steps along the row. createDialog inflates the layout and stores the dot sizes, drawables and
 * the five ImageViews in instance fields that animHandler later reads. DotsDialog.show starts the
 * loop by posting message 1000 to the main-thread handler, each step reschedules the next one 200
 * ms later, and dismiss removes the pending message to stop it. createDialog must therefore run
 * before show, and one OdexDialogUtil drives one dialog at a time, since the fields are
 * overwritten on each createDialog call.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.res.AppResources;

public class OdexDialogUtil {
    /**
     * Pixel sizes of the normal and active dot, set from 6 dp and 9 dp in createDialog.
     */
    private int dotSize;
    private int activeDotSize;
    private int dotDrawable;
    private int activeDotDrawable;

    /**
     * Dot views found in the inflated layout; null when the layout lacks an id, which disables the
     * animation.
     */
    private TextView messageView;
    private ImageView firstDot;
    private ImageView secondDot;
    private ImageView thirdDot;
    private ImageView fourthDot;
    private ImageView fifthDot;

    /**
     * Inner, non-static class so it can reach this instance's animHandler and dot fields.
     */
    public class DotsDialog extends Dialog{
        public DotsDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void dismiss() {
            // Removing message 1000 stops the loop, because each step only continues by posting
            // the next message.
            super.dismiss();
            animHandler.removeMessages(1000);
        }

        @Override
        public void show() {
            super.show();
            // Starts only when all five dots exist, since each animation step dereferences every
            // one of them.
            if(firstDot != null && secondDot != null &&
                    thirdDot != null && fourthDot != null && fifthDot != null){
                Message message = animHandler.obtainMessage(1000);
                // The first highlighted index is 1, the second dot; removing pending messages
                // first keeps a repeated show from running two loops at once.
                message.arg1 = 1;
                animHandler.removeMessages(1000);
                animHandler.sendMessageDelayed(message ,200);
            }
        }
    }

    /**
     * Bound to the main looper, so the layout changes run on the UI thread wherever this object
     * was created.
     */
    private Handler animHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1000:{
                    //normal
                    Log.d("OdexDialogUtil","msg.arg1 = " +msg.arg1 );
                    int  i = msg.arg1;
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) firstDot.getLayoutParams();
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) secondDot.getLayoutParams();
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) thirdDot.getLayoutParams();
                    LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) fourthDot.getLayoutParams();
                    LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) fifthDot.getLayoutParams();

                    // All dots are first reset to the small size and drawable so that the
                    // previously active dot shrinks back.
                    lp1.width = dotSize;
                    lp1.height = dotSize;
                    lp2.width = dotSize;
                    lp2.height = dotSize;
                    lp3.width = dotSize;
                    lp3.height = dotSize;
                    lp4.width = dotSize;
                    lp4.height = dotSize;
                    lp5.width = dotSize;
                    lp5.height = dotSize;
                    firstDot.setLayoutParams(lp1);
                    secondDot.setLayoutParams(lp2);
                    thirdDot.setLayoutParams(lp3);
                    fourthDot.setLayoutParams(lp4);
                    fifthDot.setLayoutParams(lp5);
                    firstDot.setBackgroundResource(dotDrawable);
                    secondDot.setBackgroundResource(dotDrawable);
                    thirdDot.setBackgroundResource(dotDrawable);
                    fourthDot.setBackgroundResource(dotDrawable);
                    fifthDot.setBackgroundResource(dotDrawable);

                    Log.d("OdexDialogUtil","i = " +i );
                    // Index 0 to 4 maps to the first to fifth dot; any other value leaves every
                    // dot small.
                    if(i == 0){
                        lp1.width = activeDotSize;
                        lp1.height = activeDotSize;
                        firstDot.setLayoutParams(lp1);
                        firstDot.setBackgroundResource(activeDotDrawable);
                    }else if(i == 1){
                        lp2.width = activeDotSize;
                        lp2.height = activeDotSize;
                        secondDot.setLayoutParams(lp2);
                        secondDot.setBackgroundResource(activeDotDrawable);
                    }else if(i == 2){
                        lp3.width = activeDotSize;
                        lp3.height = activeDotSize;
                        thirdDot.setLayoutParams(lp3);
                        thirdDot.setBackgroundResource(activeDotDrawable);
                    }else if(i == 3){
                        lp4.width = activeDotSize;
                        lp4.height = activeDotSize;
                        fourthDot.setLayoutParams(lp4);
                        fourthDot.setBackgroundResource(activeDotDrawable);
                    }else if(i == 4){
                        lp5.width = activeDotSize;
                        lp5.height = activeDotSize;
                        fifthDot.setLayoutParams(lp5);
                        fifthDot.setBackgroundResource(activeDotDrawable);
                    }
                    // Clears any stray message so that only one chain of steps is ever pending.
                    animHandler.removeMessages(1000);
                    Message messageNext = animHandler.obtainMessage(1000);
                    // Wraps after the fifth dot: arg1 4 becomes 5 and then 0, giving the sequence
                    // 1, 2, 3, 4, 0, 1 and so on.
                    messageNext.arg1 = (msg.arg1+1);
                    if(messageNext.arg1 == 5){
                        messageNext.arg1 = 0;
                    }
                    animHandler.sendMessageDelayed(messageNext,200);
                    break;
                }
            }
        }
    };


    /**
     * Returns null for a null context, a failed inflation or a finishing Activity; type is not
     * used.
     */
    public DotsDialog createDialog(Context context, int type) {
        if (context == null) {
            return null;
        }

        dotSize = DensityUtil.dip2px(context, 6);
        activeDotSize = DensityUtil.dip2px(context, 9);
        dotDrawable = AppResources.DrawableRes2.round_small_dot_for_odex;
        activeDotDrawable = AppResources.DrawableRes2.round_big_dot_for_odex;

        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.dialog_for_odex_ly, null);
        if(view == null){
            return null;
        } else {
            DotsDialog dialog =
                    new DotsDialog(context, AppResources.StyleRes.pop_custom_dialog_theme);
            // The context must be an Activity here, because it is cast to check isFinishing before
            // the dialog is set up.
            if(((Activity)context).isFinishing()){
                Log.d("OdexDialogUtil", "activity is finish");
                return null;
            }
            dialog.setContentView(view);
            // Not cancelable, so back presses do not close it and only a dismiss call does.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(AppResources.ColorRes.dialog_bg_color);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width, height fitted to the content, centered.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);


            int tvContentId = AppResources.IdRes.tv_content;
            // The message is set only when the id is valid and the text non-empty; otherwise the
            // layout's own text stays.
            if(tvContentId > 0) {
                messageView = (TextView) view.findViewById(tvContentId);
                String message = context.getString(AppResources.StringRes.app_list_fixing);
                if (!TextUtils.isEmpty(message)) {
                    messageView.setText(message);
                }
            }

            int iv_dot_01 = AppResources.IdRes.iv_dot_01;
            int iv_dot_02 = AppResources.IdRes.iv_dot_02;
            int iv_dot_03 = AppResources.IdRes.iv_dot_03;
            int iv_dot_04 = AppResources.IdRes.iv_dot_04;
            int iv_dot_05 = AppResources.IdRes.iv_dot_05;

            // Cleared first so that views from an earlier createDialog on this object are not kept
            // when an id here is 0.
            firstDot = null;
            secondDot = null;
            thirdDot = null;
            fourthDot = null;
            fifthDot = null;

            if (iv_dot_01 != 0) {
                firstDot = (ImageView) view.findViewById(iv_dot_01);
            }
            if (iv_dot_02 != 0) {
                secondDot = (ImageView) view.findViewById(iv_dot_02);
            }
            if (iv_dot_03 != 0) {
                thirdDot = (ImageView) view.findViewById(iv_dot_03);
            }
            if (iv_dot_04!= 0) {
                fourthDot = (ImageView) view.findViewById(iv_dot_04);
            }
            if (iv_dot_05 != 0) {
                fifthDot = (ImageView) view.findViewById(iv_dot_05);
            }
            return dialog;
        }
    }
}
