/*
 * Builds the FAQ list from numbered string resources into one process-wide list. loadItems picks a
 * key prefix, then walks question 1, 2 and so on until a number is missing, adding each question
 * whose answer text is non-empty. Callers read helpItems directly, and each loadItems call clears
 * and refills that same list object.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.guideline.device.ChannelHelper;
import com.galtenor.kxqp.guideline.device.DeviceModel;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题解答
 */
class HelpDataManager{
    public List<HelpItem> helpItems;

    private static HelpDataManager instance;

    private String logTag;

    private HelpDataManager(Context context) {
        helpItems = new ArrayList<>();
        logTag = "HelpData";
    }

    /**
     * The context argument is not kept, and only the first call creates the instance.
     */
    public static synchronized HelpDataManager getInstance(Context context){
        if(instance == null){
            instance = new HelpDataManager(context);
        }
        return instance;
    }

    /**从资源中读取信息*/
    public void loadItems(Context context){
        helpItems.clear();
        //分辨是否需要区分渠道就行加载
        String key = "about_vip_question_";
        String ask = "about_vip_ask_";
        // Picks the prefix. If <channel>_about_vip_question_1 has text, channel keys are used;
        // otherwise the device model is tried, lower-cased with spaces turned to underscores
        // (model Ab Cd gives ab_cd_about_vip_question_1). If neither has text, the plain keys are
        // used.
        String channelName = ChannelHelper.getChannelName(context) + "_";
        String temp = NotchHelper.getString(context, channelName + "about_vip_question_1");
        Log.v(logTag, channelName + " string:" + temp);
        if(!TextUtils.isEmpty(temp)){//加载对应渠道资源
            key = channelName + key;
            ask = channelName + ask;
        } else {//加载对应机型资源
            channelName = DeviceModel.getModelName(context).toLowerCase().replace(" ", "_") + "_";
            temp = NotchHelper.getString(context, channelName + "about_vip_question_1");
            if(!TextUtils.isEmpty(temp)){
                key = channelName + key;
                ask = channelName + ask;
            }
        }

        int isStart = com.galtenor.kxqp.swipe.SwipeState.getStartState(context);
        int isUsed = com.galtenor.kxqp.swipe.SwipeState.getUsedState(context);

        //匹配帮助的条目
        for(int i = 1; i > 0; i++){
            // The loop stops at the first missing question number, so resources for questions 1, 2
            // and 4 load only the first two.
            int resId = context.getResources().getIdentifier(key + i, "string", context.getPackageName());
            if(resId > 0){
                //保存问题信息
                HelpItem item = new HelpItem();
                String title = context.getString(resId);
                item.setQuestion(title);

                // From GINGERBREAD on, a question with an empty title is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || !title.isEmpty()) {

                    //读取问题解答信息
                    resId = context.getResources().getIdentifier(ask + i, "string", context.getPackageName());
                    if(resId > 0){

                        //第3条在此条件下优先使用替换的解答资源
                        if ((i == 3) && !(isStart != 0 && isUsed == -1)) {
                            // For item 3, unless the start state is non-zero and the used state is
                            // -1, an answer named with the number written three times (prefix plus
                            // about_vip_ask_333) replaces the normal one when that resource
                            // exists.
                            int digui_ask_id = context.getResources().getIdentifier(ask + i + i + i, "string", context.getPackageName());
                            resId = digui_ask_id == 0 ? resId : digui_ask_id;
                        }

                        item.setAnswer(context.getString(resId));
                    }
                    // Only items whose answer text has a length above zero are added.
                    if (item.getAnswer().toString().length() > 0 && !"".equals(item.getAnswer().toString()) && item.getAnswer().toString() != null) {
                        helpItems.add(item);
                    }
                }

            } else {
                break;
            }
        }
    }
}
