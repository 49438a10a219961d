/*
 * Shows the VIP FAQ as an expandable list. onCreate loads the items through HelpDataManager and
 * gives its shared list to a QuestionAdapter, and tapping a row flips that item's expanded flag
 * and redraws. The title, back button and feedback entry are looked up by resource name and wired
 * only when found. Leaving by the back button or the back key first sets the ServiceFactory filter
 * flag for this activity, and the feedback entry reports an event and opens the show_feedback
 * screen inside this package.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.HelpItem;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.util.List;

public class VipCommonQuestionAskActivity extends BaseActivity {

    /**显示的常见问题与解答*/
    private List<HelpItem> helpItems;

    private ListView questionList;

    private ImageButton backButton;

    /**
     * Holds the same list object as HelpDataManager.helpItems, not a copy.
     */
    private QuestionAdapter adapter;

    private TextView feedbackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and list are found by name at run time, and getIdentifier returns 0 for a
        // name that does not exist.
        setContentView(getResources().getIdentifier("ly_helpcontent", "layout", getPackageName()));
        questionList = (ListView) findViewById(getResources().getIdentifier("lv_help", "id", getPackageName()));
        //加载内容
        HelpDataManager.getInstance(VipCommonQuestionAskActivity.this).loadItems(this);
        //显示列表
        helpItems = HelpDataManager.getInstance(this).helpItems;
        // Expanded flags are set on the shared items themselves, so they last until the next
        // loadItems refills the list with new items.
        adapter = new QuestionAdapter(this, helpItems);
        questionList.setAdapter(adapter);
        //子项点击功能
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //toggle expand state
                HelpItem oldItem = adapter.getHelpItem(position);
                oldItem.setExpanded(!oldItem.isExpanded());
                //update new data
                adapter.notifyDataSetChanged();
                //adjust position
                View firstChildView = questionList.getChildAt(0);
                // Puts the tapped row at the first visible child's offset: if that child's top is
                // -40 px, the tapped row is placed at -40, which scrolls it to the top edge. With
                // no visible child the offset is 0.
                int top = (firstChildView == null) ? 0 : firstChildView.getTop();
                questionList.setSelectionFromTop(position, top);
            }
        });
        //标题
        int resId = getResources().getIdentifier("title", "id", getPackageName());
        // Each optional view is used only when its id resolves, and the title text is taken from
        // vip_pay_title.
        if(resId > 0) {
            TextView title = (TextView) findViewById(resId);
            resId = getResources().getIdentifier("vip_pay_title", "string", getPackageName());
            title.setText(resId);
        }

        resId = getResources().getIdentifier("ib_back", "id", getPackageName());
        if(resId > 0) {
            backButton = (ImageButton) findViewById(resId);
            resId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if(resId > 0) {
                Drawable left_img = getResources().getDrawable(resId);
                backButton.setImageDrawable(left_img);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the filter flag before finish, the same as the back-key path below.
                    ConfigStore serviceFactory = ServiceFactory.getInstance();
                    serviceFactory.setFilterWithContext(VipCommonQuestionAskActivity.this, true);
                    finish();
                    //收起输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only from CUPCAKE on, using the tapped button's
                    // window token.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }
        int tvFeedbackId = NotchHelper.getId(this, "tv_feedback");
        // A zero id means there is no feedback view, so nothing is wired.
        if(tvFeedbackId != 0) {
            feedbackView = findViewById(tvFeedbackId);
            // The background drawable is applied first, then the colour, both under the
            // tv_feedback style key.
            ViewStyleUtil.applyStyle(feedbackView, ResourceUtil.getDrawable(this, "feedback_bg"), "tv_feedback");
            ViewStyleUtil.applyStyle(feedbackView, ResourceUtil.getColor(this, "home_full_bg_mjb"), "tv_feedback");
            feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is reported before the feedback screen starts.
                    EventReporter.reportEvent(VipCommonQuestionAskActivity.this, "460", null, "set_a000", "1", "2", null);
                    Intent intent = new Intent("show_feedback");
                    // setPackage limits the show_feedback action to this app's own activities, and
                    // FLAG_ACTIVITY_NEW_TASK is set on the intent.
                    if (Build.VERSION.SDK_INT >= 4){
                        intent.setPackage(getPackageName());
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Slide animations are looked up by name, and a missing one gives 0, which
                    // overridePendingTransition takes as no animation.
                    int enter_anim = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
                    int exit_anim = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
                    overridePendingTransition(enter_anim, exit_anim);
                }
            });
        }
    }

    /**
     * listview 适配器
     */
    class QuestionAdapter extends BaseAdapter{

        private Context context;

        private List<HelpItem> items;

        /**
         * Keeps the given list by reference, so changes to it show after notifyDataSetChanged.
         */
        public QuestionAdapter(Context context, List<HelpItem> items) {
            this.context = context;
            this.items = items;
        }


        public HelpItem getHelpItem(int position) {
            // The position must be inside the list, and get throws otherwise.
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getHelpItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates ly_helpcontent_item only when no recycled view is given and stores a
            // ViewHolder in its tag. Recycled views reuse their holder, so every field below is
            // set again for the new position.
            if(convertView == null) {
                int resId = context.getResources().getIdentifier("ly_helpcontent_item", "layout", context.getPackageName());
                convertView = LayoutInflater.from(context).inflate(resId, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HelpItem item = getHelpItem(position);
            holder.questionView.setText(item.getQuestion());
            holder.askView.setText(item.getAnswer());
            // Expanded rows show the answer and the arrow_open icon. Folded rows hide the answer
            // with GONE and show arrow_fold.
            if(item.isExpanded()) {
                holder.askView.setVisibility(View.VISIBLE);
                int arrowId = context.getResources().getIdentifier("arrow_open", "drawable", context.getPackageName());
                holder.foldIcon.setImageDrawable(getResources().getDrawable(arrowId));
            } else {
                holder.askView.setVisibility(View.GONE);
                int arrowId = context.getResources().getIdentifier("arrow_fold", "drawable", context.getPackageName());
                holder.foldIcon.setImageDrawable(getResources().getDrawable(arrowId));
            }
            return convertView;
        }

        private final class ViewHolder{
            TextView questionView;

            TextView askView;

            ImageView foldIcon;

            /**
             * Looks up the three child views by id name once per inflated row.
             */
            public ViewHolder(View view){
                questionView = (TextView) view.findViewById(context.getResources().getIdentifier("tx_question", "id", context.getPackageName()));
                askView = (TextView) view.findViewById(context.getResources().getIdentifier("tx_ask", "id", context.getPackageName()));
                foldIcon = (ImageView) view.findViewById(context.getResources().getIdentifier("iv_fold", "id", context.getPackageName()));
            }
        }
    }

    //定义按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听到返回按钮按下时
        if(keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0){
            // Reached only for the first back-key press, not for auto-repeats, and sets the same
            // filter flag as the back button.
            ConfigStore serviceFactory = ServiceFactory.getInstance();
            serviceFactory.setFilterWithContext(VipCommonQuestionAskActivity.this, true);
        }
        // The key is always passed on, so the default back handling still runs.
        return super.onKeyDown(keyCode, event);
     }
}
