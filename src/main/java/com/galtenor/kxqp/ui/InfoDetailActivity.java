/*
 * Displays a single message whose title, body and footer arrive as intent extras, and reports the
 * open through AppHelper when the screen is launched from a notification. onCreate inflates the
 * layout by name. Only when that yields a view does it find the views in initViews and then fill
 * them in bindMessage, which needs the views found first. Clicks are routed by numeric tag: 1
 * closes the screen with a slide-out animation, the same path the back key takes, and 2 opens the
 * feedback screen.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushItem;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.FindViewUtil;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView messageTitleView;
    private TextView messageContentView;
    private TextView messageTailView;
    private Context context;
    private ImageView backImage;
    private View feedButton;
    private View rootView;
    private Handler handler = new Handler();
    /**
     * Each of the three extras is shown only when it is non-empty. A null or empty value hides its
     * view with GONE, so the view takes no space, and a view that was not found is skipped.
     */
    private void bindMessage(){
        Intent intent = getIntent();
        String title = intent.getStringExtra("message_title");
        String content = intent.getStringExtra("message_content");
        String tail = intent.getStringExtra("message_tail");

        if(messageTitleView!=null){
            if(!TextUtils.isEmpty(title)){
                messageTitleView.setText(title);
                messageTitleView.setVisibility(View.VISIBLE);
            }else{
                messageTitleView.setVisibility(View.GONE);
            }
        }

        if(messageContentView!=null){
            if(!TextUtils.isEmpty(content)){
                messageContentView.setText(content);
                messageContentView.setVisibility(View.VISIBLE);
            }else{
                messageContentView.setVisibility(View.GONE);
            }
        }

        if(messageTailView!=null){
            if(!TextUtils.isEmpty(tail)){
                messageTailView.setVisibility(View.VISIBLE);
                messageTailView.setText(tail);
            }else{
                messageTailView.setVisibility(View.GONE);
            }
        }
    }
    private void initViews(){
        FindViewUtil findViewUtil = FindViewUtil.getInstance(context);
        // The tags 1 and 2 given here are the values onClick switches on.
        backImage = (ImageView) findViewUtil.findViewAndTag(rootView,AppResources.IdRes.iv_back,1);
        backImage.setOnClickListener(this);

        TextView mTitle = (TextView) findViewById(AppResources.IdRes.title);
        feedButton = findViewUtil.findViewAndTag(rootView,AppResources.IdRes.iv_go_feed,2);
        feedButton.setOnClickListener(this);

        messageTitleView = (TextView)findViewById(AppResources.IdRes.tv_message_title);
        messageContentView = (TextView)findViewById(AppResources.IdRes.tv_message_content);
        messageTailView = (TextView)findViewById(AppResources.IdRes.tv_message_tail);
    }

    /**
     * overridePendingTransition is called after finish so the slide-out applies to this close. The
     * 0 means the screen underneath gets no entering animation, and the exit animation is looked
     * up by name at run time.
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(0,getResources().getIdentifier("slide_right_out","anim",getPackageName()));
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    @Override
    public void onClick(View v) {
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag){
            case 1:
                exitWithAnimation();
                break;
            case 2:
                // An implicit action is used. setPackage, available from API 4, limits its
                // resolution to components of this app's own package.
                Intent intent = new Intent("show_feedback");
                if(Build.VERSION.SDK_INT>=4){
                    intent.setPackage(getPackageName());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Slide-in and slide-out animations are resolved by name, as in exitWithAnimation.
                overridePendingTransition(getResources().getIdentifier("slide_left_in","anim",getPackageName()),
                        getResources().getIdentifier("slide_left_out","anim",getPackageName()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rootView = NotchHelper.inflateLayout(context,"activity_info_detail");
        setContentView(rootView);
        if(rootView!=null){
            initViews();
            bindMessage();
        }

        // Only launches that carry the batch or target notification type with a positive index are
        // reported. The index defaults to 0, so an intent without it reports nothing; the intent
        // built by InformationCenterActivity.openInfoDetail is one such intent.
        String notification = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index",0);
        Log.d("InfoDetailActivity","notification = "+notification+", index = "+index);

        if (TextUtils.equals(notification, PushItem.typeTarget) && index>0){
            AppHelper.onNotificationOpened(context, PushItem.typeTarget, index);
        }else if (TextUtils.equals(notification, PushItem.typeBatch) && index>0){
            AppHelper.onNotificationOpened(context, PushItem.typeBatch, index);
        }
    }
}
