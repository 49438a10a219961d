/*
 * Lists push notification entries as InfoBean rows and keeps their read and selected flags in step
 * with PushDbHelper. Selection is stored on the beans themselves. Each row's checkbox carries its
 * position in its tag and writes its state back through onCheckedChanged. The bulk actions then
 * walk the list, update the database for each affected entry, change the beans and call
 * notifyDataSetChanged. The layout, view ids and icons are all resolved by resource name at
 * runtime.
 */
package com.galtenor.kxqp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.kxqp.bean.InfoBean;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
    private final Context context;
    /**
     * Package-visible. The bulk actions below modify this same list in place, including removing
     * entries.
     */
    List<InfoBean> infos;

    public InfoAdapter(Context context, List<InfoBean> infos) {
        this.context = context;
        this.infos = infos;
    }

    public InfoBean getInfo(int position){
        if(infos != null){
            return infos.get(position);
        }
        return null;
    }

    public List<InfoBean> getInfos() {
        return infos;
    }

    /**
     * Stores the read flag for one entry in the database, mirrors it on the bean, and redraws so
     * the red dot and overlay update.
     */
    public void markRead(InfoBean infoBean) {
        PushDbHelper pushDbHelper = PushDbHelper.getInstance(context);
        pushDbHelper.updateShowOrRead(infoBean.getId(), "read", 1);
        infoBean.setRead(true);
        notifyDataSetChanged();
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        // Clears every bean's selected flag, requesting a redraw on each pass of the loop.
        for (int i = 0; i < infos.size(); i++) {
            infos.get(i).setSelected(false);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除选中的通信信息
     */
    public void deleteSelected() {
        List<PushItem> deletes = new ArrayList<>();
        PushDbHelper pushDbHelper = PushDbHelper.getInstance(context);
        // When an entry is removed, the index steps back so the loop re-checks the element that
        // shifted into that slot. For example, with entries 2 and 3 selected, removing 2 moves the
        // old 3 to index 2, and i-- followed by i++ visits it.
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).isSelected()) {
                pushDbHelper.markDeleted(infos.get(i).getId());
                infos.remove(i--);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 将选中项标为已读
     */
    public void markSelectedRead() {
        // Marks each selected entry read in the database and on the bean, and also clears its
        // selection so the checkboxes come back unticked after the redraw.
        PushDbHelper pushDbHelper = PushDbHelper.getInstance(context);
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).isSelected()) {
                pushDbHelper.updateShowOrRead(infos.get(i).getId(), "read", 1);
                infos.get(i).setRead(true);
                infos.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清除所有为已读
     */
    public void markAllRead() {
        // Works like markSelectedRead but covers every entry, selected or not.
        PushDbHelper pushDbHelper = PushDbHelper.getInstance(context);
        for (int i = 0; i < infos.size(); i++) {
            pushDbHelper.updateShowOrRead(infos.get(i).getId(), "read", 1);
            infos.get(i).setRead(true);
            infos.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(infos != null){
            return infos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class InfoViewHolder {
        RelativeLayout itemLayout;
        CheckBox checkBox;
        ImageView iconView;
        ImageView redDot;
        TextView titleText;
        TextView dateText;
        TextView contentText;
        FrameLayout overlayLayer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoViewHolder viewHolder = null;
        if (null == convertView) {
            Log.d("InfoAdapter", "null position = " + position);
            // The row layout is looked up by the name "item_infos" in the app's own package rather
            // than through a generated constant.
            int layoutId = context.getResources().getIdentifier("item_infos", "layout", context.getPackageName());
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            viewHolder = new InfoViewHolder();
            viewHolder.itemLayout =  convertView.findViewById(ResourceUtil.getResourceId(context, "rl_item"));
            viewHolder.checkBox =  convertView.findViewById(ResourceUtil.getResourceId(context, "cb_box"));
            viewHolder.iconView =  convertView.findViewById(ResourceUtil.getResourceId(context, "iv_icon"));
            viewHolder.redDot =  convertView.findViewById(ResourceUtil.getResourceId(context, "iv_red_point"));
            viewHolder.titleText =  convertView.findViewById(ResourceUtil.getResourceId(context, "tv_title"));
            viewHolder.dateText =  convertView.findViewById(ResourceUtil.getResourceId(context, "tv_date"));
            viewHolder.contentText =  convertView.findViewById(ResourceUtil.getResourceId(context, "tv_content"));
            viewHolder.overlayLayer =  convertView.findViewById(ResourceUtil.getResourceId(context, "fl_layer"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InfoViewHolder) convertView.getTag();
        }
        if (infos != null) {
            // 获得是那个通知
            InfoBean item = infos.get(position);
            // The tag must be set before setChecked. When the checked state changes, setChecked
            // fires this adapter's onCheckedChanged, which reads the tag. A stale tag from a
            // recycled row would write the selection onto the wrong entry; with the current
            // position in place, the callback just writes the bean's own value back.
            viewHolder.checkBox.setOnCheckedChangeListener(this);
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setChecked(item.isSelected());
            // 是否覆盖层
            viewHolder.overlayLayer.setVisibility(item.isRead() ? View.VISIBLE : View.GONE);
            // 是否是新消息
            viewHolder.redDot.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
            // 根据type设置图标
            String type = item.getTypeName();
            // Type names that match none of the branches, including null, fall back to the
            // drawable named "icon". The four message types share one icon.
            String iconName = "icon";
            if (TextUtils.equals(type, PushItem.typeVip)) {
                // vip
                iconName = "icon_vip_new";
            } else if (TextUtils.equals(type, PushItem.typeUpdate)) {
                //软件更新
                iconName = "icon_update";
            } else if (TextUtils.equals(type, PushItem.typeNews)) {
                //新闻
                iconName = "icon_info_news";
            } else if (TextUtils.equals(type, PushItem.typeOfficialActivity)) {
                //官网活动
                iconName = "icon_activity";
            } else if (TextUtils.equals(type, PushItem.typeTarget)
                    || TextUtils.equals(type, PushItem.typeBatch)
                    || TextUtils.equals(type, PushItem.typeSkipTarget)
                    || TextUtils.equals(type, PushItem.typeThirdApp)) {
                //消息
                iconName = "icon_message";
            }
            int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name; the image view then keeps
            // whatever the recycled row last showed.
            if (iconId != 0) {
                viewHolder.iconView.setImageResource(iconId);
            }
            viewHolder.titleText.setText(item.getTitle());
            viewHolder.dateText.setText(item.getTimeText());
            viewHolder.contentText.setText(item.getContent());

            //标题跑马灯,已读不跑马灯
            if (!item.isRead()) {
                // A TextView marquee runs only while the view is selected, hence
                // setSelected(true). Read rows undo all four settings because the view may be
                // recycled from an unread row.
                viewHolder.titleText.setMarqueeRepeatLimit(Integer.MAX_VALUE);
                viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                viewHolder.titleText.setHorizontallyScrolling(true);
                viewHolder.titleText.setSelected(true);
            } else {
                viewHolder.titleText.setMarqueeRepeatLimit(0);
                viewHolder.titleText.setEllipsize(null);
                viewHolder.titleText.setHorizontallyScrolling(false);
                viewHolder.titleText.setSelected(false);
            }
        }
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The position comes from the tag set in getView, not from the view's place in the list,
        // and it indexes infos directly.
        int position = Integer.parseInt(buttonView.getTag().toString());
        Log.d("InfoAdapter", "onCheckedChanged position = " + position + ", isChecked = " + isChecked);
        infos.get(position).setSelected(isChecked);
    }
}
