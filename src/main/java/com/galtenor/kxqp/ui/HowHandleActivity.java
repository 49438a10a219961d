/*
 * Shows a help screen whose second text block lists device names after a full-width colon, and
 * turns each name into a tappable link. onCreate inflates the layout by name. initViews then finds
 * the finish button and the text view, and passes that view's own text to showContent, which
 * replaces it with the spans built by buildHighlightedText. Tapping a name maps it to a lookup key
 * and asks Guideline to show the guide for that key. The shared selectedModel field then decides
 * which link is drawn in the darker color.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.guideline.Guideline;
import com.galtenor.kxqp.guideline.device.DeviceModel;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

public class HowHandleActivity extends BaseFragmentActivity implements View.OnClickListener{
    private Context context;
    private TextView finishBtn;
    private TextView tvHowHandle02;

    /**
     * LinkMovementMethod is what passes taps on the text to the ClickableSpan objects. Each call
     * replaces the whole text with a newly built builder, which drops any spans set earlier.
     */
    private void showContent(String content){
        tvHowHandle02.setMovementMethod(LinkMovementMethod.getInstance());
        tvHowHandle02.setText(buildHighlightedText(content),TextView
                .BufferType.SPANNABLE);
    }
    /**
     * Name of the last entry for which Guideline showed a guide. It is null before any tap and
     * empty after a tap whose guide was not shown. Every link span reads it when it draws.
     */
    private String selectedModel;
    private SpannableStringBuilder buildHighlightedText(final String content){
        final SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // Greys the bracketed note and sets it to 12dp. The range runs from the full-width opening
        // bracket through the closing one, because the +1 makes the exclusive end include that
        // bracket.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),content.indexOf("（"),content.indexOf("）")+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context,12)),content.indexOf("（"),content.indexOf("）")+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int index = content.indexOf("：");
        // The list runs from just after the first full-width colon to the end, minus the last
        // character. For text ending in '：A、B、C。', contentTmp is 'A、B、C' and the split below gives
        // three names. With no colon, index is -1, so the list starts at position 0.
        String contentTmp = content.substring(index+1,content.length()-1);
        Log.d("HowHandleActivity","contentTmp = "+contentTmp);
        //11、12、13
        final String[] strings = contentTmp.split("、");
        // Starts past the colon, so a name that also appears earlier in the heading is not linked
        // there.
        int searchFrom = index+1;
        if(strings.length>0){
            for(int i=0;i<strings.length;i++){
                final String model = strings[i];
                // Searches from the end of the previous entry, so each name is linked at its own
                // place in the list.
                int start = content.indexOf(model, searchFrom);
                searchFrom = start + model.length();
                Log.d("HowHandleActivity","model = "+model+", start = "+start);
                //分割后的content，确定高亮的范围
                ssb.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        // Clears the selection and re-renders the text before the new selection is
                        // decided, so every link is first drawn in the normal color again.
                        selectedModel = "";
                        showContent(content);
                        String tmpModel = DeviceModel.getModelName(context);
                        // Maps the shown name to the key passed to Guideline. '华为' and '荣耀5C'
                        // share one key, and a name with no matching branch sends an empty key.
                        // tmpModel is only logged.
                        String realModel = "";
                        if(model.equalsIgnoreCase("OPPO R9")){
                            realModel = "oppo r9";
                        } else if(model.equalsIgnoreCase("红米Note3")){
                            realModel = "redmi note 3";
                        } else if(model.equalsIgnoreCase("荣耀5C")){
                            realModel = "hi6250";
                        } else if(model.equalsIgnoreCase("华为P10")){
                            realModel = "vtr-al00";
                        }else if(model.equalsIgnoreCase("VIVO X6A")){
                            realModel = "vivo x6a";
                        } else if(model.equalsIgnoreCase("魅蓝M1 Metal")){
                            realModel = "m1 metal";
                        } else if(model.equalsIgnoreCase("魅族MX5")){
                            realModel = "mx5";
                        } else if(model.equalsIgnoreCase("华为")){
                            realModel = "hi6250";
                        }
                        Log.d("HowHandleActivity", "onCLick model = "+model+", tmpModel = "+tmpModel+
                                ", realModel = "+realModel);
                        // The tapped name becomes the selection only when Guideline reports that
                        // it showed a guide.
                        boolean b = Guideline.showLaunchGuidelineForModel(HowHandleActivity.this,false,realModel);
                        Log.d("HowHandleActivity", "b = "+b);
                        if(b){
                            selectedModel = model;
                            ssb.setSpan(new BackgroundColorSpan(
                                            Color.TRANSPARENT),
                                    content.indexOf(model),
                                    content.indexOf(model) + model.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The color is chosen at each draw from selectedModel, so only the link
                        // whose text equals it gets the darker shade. Underlines are turned off
                        // for all links.
                        ds.setColor(Color.parseColor(TextUtils.equals(model,selectedModel)?"#364e7f":"#618ff5"));
                        ds.setUnderlineText(false);
                    }
                },start,start+model.length(),0);
            }
        }
        return ssb;
    }

    /**
     * Views are looked up by resource name. An id of 0 or less means the layout lacks that view,
     * and the field is then left unset.
     */
    private void initViews(){
        int id = NotchHelper.getViewId(context,"tv_finish");
        if(id>0){
            finishBtn = (TextView)findViewById(id);
            finishBtn.setOnClickListener(this);
            // Tag 1 is the value onClick tests before finishing the screen.
            finishBtn.setTag(Integer.valueOf(1));
        }

        id = NotchHelper.getViewId(context,"tv_how_handle_02");
        if(id>0){
            tvHowHandle02 = (TextView)findViewById(id);
            // The text written in the layout is what buildHighlightedText splits into links.
            showContent(tvHowHandle02.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        int tag = Integer.parseInt(v.getTag().toString());
        if(tag == 1 ){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        if(intent!=null){
            // A missing extra keeps the default of true.
            slideRightAnim = intent.getBooleanExtra("needFinishAnim",true);
        }


        setContentView(NotchHelper.inflateLayout(context,"activity_how_handle"));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the finish button's background selector is applied again each
        // time the screen comes back to the front.
        ViewStyleUtil.setBackground(finishBtn, ResourceUtil.getDrawable(context,"dialog_bt_right_selector"), "tv_finish");
    }
}
