/*
 * Shows the files of group "1" as a checkable list. Each row shows a text from
 * cleaner.getMp3Duration and a formatted size. VoiceAdapter turns the paths into a parallel list
 * of VoiceItem rows inside setFiles, and getCount and getView read that list. Tapping anywhere on
 * a row toggles its selection. The wrapper listLayout, not the list itself, swaps with the notice
 * text.
 */
package com.galtenor.kxqp.cleanmaster.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.appmanager.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceCleanFragment extends BaseCleanFragment {
    private ListView listView;
    private LinearLayout listLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns the rootView from initView and ignores the arguments, so initView must run
        // first.
        return rootView;
    }

    @Override
    protected void initView() {
        rootView = ResourceUtil.inflateView(context, "fragment_voice_clean");
        listView = (ListView) rootView.findViewById(ResourceUtil.getViewId(context, "listView"));
        noticeView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "tv_notice"));
        listLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context, "ll_listView"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The wrapper layout is hidden, not listView, so whatever the wrapper holds around the list
     * hides with it.
     */
    public void updateVisibility() {
        if (adapter.getCount() == 0) {
            listLayout.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindData() {
        // Precondition: groupMap holds key "1", because currentGroup.files is read right away.
        currentGroup = groupMap.get("1");
        // The VoiceAdapter constructor touches listView, so it needs listView from initView.
        adapter = new VoiceAdapter();
        adapter.setFiles(currentGroup.files);
        listView.setAdapter(adapter);
        updateVisibility();
    }

    class VoiceAdapter extends SelectableAdapter {
        /**
         * Holds one entry per path, in the order of files. getCount returns its size, so
         * visibility and positions follow this list.
         */
        private ArrayList<VoiceItem> items = new ArrayList<>();

        public VoiceAdapter() {
            super();
            // 设置listview的选择器
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected void setFiles(List<String> files) {
            // The loop reads this.files after the super call, so the rows match the list the base
            // adapter stores. Clearing first keeps repeated calls from adding duplicate rows.
            super.setFiles(files);
            items.clear();

            for (String file: this.files) {
                // The duration text goes into VoiceItem's name field, which is what nameView
                // shows. Every file's duration and length are read at once, during setFiles.
                String time = cleaner.getMp3Duration(file);
                File f = new File(file);
                // File.length returns 0 for a missing file, so such a row shows a formatted size
                // of zero.
                long size = f.length();
                String str = cleaner.formatSize(size);
                VoiceItem item = new VoiceItem(file, time, size, str);
                items.add(item);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cv = convertView;

            // A recycled view is reused only if its tag is a VoiceViewHolder.
            if (cv == null || cv.getTag() == null
                    || !(cv.getTag() instanceof VoiceViewHolder)) {
                cv = ResourceUtil.inflateView(context, "item_wechat_clean_voice");
                final VoiceViewHolder holder = new VoiceViewHolder();
                holder.rootLayout = (RelativeLayout) cv.findViewById(ResourceUtil.getViewId(context, "root_relative"));
                holder.rootLayout.setBackgroundColor(Color.WHITE);
                holder.checkBox = (CheckBox) cv.findViewById(ResourceUtil.getViewId(context, "item_checkbox"));
                holder.checkLayout = (LinearLayout) cv.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
                holder.nameView = (TextView) cv.findViewById(ResourceUtil.getViewId(context, "tv_file_name"));
                holder.sizeView = (TextView) cv.findViewById(ResourceUtil.getViewId(context, "tv_file_size"));
                cv.setTag(holder);
            }

            final VoiceViewHolder holder = (VoiceViewHolder) cv.getTag();
            final VoiceItem item = items.get(position);
            final String path = item.path;

            final boolean checked = isChecked(path);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setClickable(false);

            // The click reads the checkbox's current state instead of a value captured at bind
            // time. It flips the checkbox and the selection together, then rebinds. checkLayout
            // gets no listener here.
            cv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isChecked = holder.checkBox.isChecked();
                    holder.checkBox.setChecked(!isChecked);
                    setChecked(path, !isChecked);
                    notifyDataSetChanged();
                }
            });
            holder.nameView.setText(item.name);
            holder.sizeView.setText(item.sizeText);

            return cv;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateVisibility();
        }

        /**
         * One row's data, built once in setFiles. The raw size sits alongside sizeText, but only
         * name and sizeText are shown.
         */
        class VoiceItem {
            String path;
            String name;
            long size;
            String sizeText;
            public VoiceItem(String path, String name, long size, String sizeText) {
                this.path = path;
                this.name = name;
                this.size = size;
                this.sizeText = sizeText;
            }
        }

        /**
         * Holds the child views found once at inflate, for reuse by recycled rows.
         */
        class VoiceViewHolder {
            RelativeLayout rootLayout;
            CheckBox checkBox;
            LinearLayout checkLayout;
            TextView nameView;
            TextView sizeView;
        }
    }
}
