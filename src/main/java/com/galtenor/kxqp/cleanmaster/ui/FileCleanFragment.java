/*
 * Fragment that lists the files of the group stored under key "3" in the first CleanData group
 * map, showing each one with a described name, a formatted size and an icon chosen by file suffix.
 * The layout is inflated by name in initView during the base onCreate, so onCreateView only
 * returns that prebuilt rootView. bindData hands the group's paths to FileAdapter, whose setFiles
 * turns each path into a FileItem; tapping a row opens the file, while tapping the checkbox area
 * toggles selection through the base adapter. Every notifyDataSetChanged also reruns
 * updateEmptyState, so the list and the notice swap as soon as the last row goes.
 */
package com.galtenor.kxqp.cleanmaster.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.appmanager.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCleanFragment extends BaseCleanFragment {

    private ListView listView;
    private LinearLayout listContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView was already built by initView inside onCreate, which runs before this method in
        // the fragment lifecycle.
        return rootView;
    }

    @Override
    protected void initView() {
        rootView = ResourceUtil.inflateLayout(context, "fragment_file_clean");
        listView = rootView.findViewById(ResourceUtil.getId(context, "listView"));
        noticeView = rootView.findViewById(ResourceUtil.getId(context, "tv_notice"));

        listContainer = rootView.findViewById(ResourceUtil.getId(context, "ll_listView"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void updateEmptyState() {
        // Reads the adapter's count, so this must only be called after bindData has set adapter.
        if (adapter.getCount() == 0) {
            listContainer.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindData() {
        // currentGroup must exist under this key, since its files are read on the next line
        // without a null check.
        currentGroup = groupMap.get("3");
        adapter = new FileAdapter();
        adapter.setFiles(currentGroup.files);
        listView.setAdapter(adapter);

        updateEmptyState();
    }

    class FileAdapter extends SelectableAdapter {
        private ArrayList<FileItem> items = new ArrayList<>();

        public FileAdapter() {
            // A transparent selector stops the list from drawing its own press highlight over
            // rows.
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected void setFiles(List<String> f) {
            // The base copy runs first so the loop reads the updated files list; each size comes
            // from File.length, which gives 0 for a path that no longer exists.
            super.setFiles(f);
            items.clear();
            for (String file : files) {
                String name = cleaner.describe(file);
                long size = new File(file).length();
                String sizeText = cleaner.formatSize(size);
                FileItem item = new FileItem(file, name, size, sizeText);
                items.add(item);
            }
        }

        @Override
        public int getCount() {
            // Counts built items rather than raw paths; setFiles fills both lists together, so
            // they agree.
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when its tag is a FileViewHolder; otherwise a fresh
            // row is inflated and its child views are cached in a new holder.
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof FileViewHolder)) {
                convertView = ResourceUtil.inflateLayout(context, "item_wechat_clean_file");
                FileViewHolder holder = new FileViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(ResourceUtil.getId(context, "root_relative"));
                holder.root.setBackgroundColor(Color.WHITE);
                holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(context, "item_checkbox"));
                holder.checkContainer = (LinearLayout) convertView.findViewById(ResourceUtil.getId(context, "ll_checkbox"));
                holder.nameView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_file_name"));
                holder.sizeView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_file_size"));
                holder.iconView = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_app_icon"));

                convertView.setTag(holder);
            }

            FileViewHolder holder = (FileViewHolder) convertView.getTag();
            final FileItem item = items.get(position);
            final String path = item.path;
            boolean isChecked = isChecked(path);
            holder.checkBox.setChecked(isChecked);
            // The checkbox itself ignores taps; checkContainer below handles them, so every state
            // change goes through setChecked and updates the host's select-all flag.
            holder.checkBox.setClickable(false);

            holder.checkContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked is the value read when this row was bound; notifyDataSetChanged
                    // rebinds the row at once, so the next tap sees the new state.
                    setChecked(path, !isChecked);
                    notifyDataSetChanged();
                }
            });

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CleanConfig.openFile(context, path);
                }
            });


            holder.nameView.setText(item.name);
            holder.sizeView.setText(item.sizeText);

            // Suffix checks are case-sensitive: "a.docx" gets the word icon, while "A.DOCX" falls
            // through to the generic file icon.
            if (path.endsWith(".ppt") || path.endsWith(".pptx") || path.endsWith(".pptm")) {
                holder.iconView.setImageResource(ResourceUtil.getDrawableId(context, "wx_clean_icon_ppt"));
            } else if (path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(".docm")) {
                holder.iconView.setImageResource(ResourceUtil.getDrawableId(context, "wx_clean_icon_word"));
            } else if (path.endsWith(".xls") || path.endsWith(".xlsx") || path.endsWith(".xlsm")) {
                holder.iconView.setImageResource(ResourceUtil.getDrawableId(context, "wx_clean_icon_excel"));
            } else if (path.endsWith(".txt") || path.endsWith(".text")) {
                holder.iconView.setImageResource(ResourceUtil.getDrawableId(context, "wx_clean_icon_text"));
            } else {
                holder.iconView.setImageResource(ResourceUtil.getDrawableId(context, "wx_clean_icon_file"));
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshing the empty state after each change means that deleting the last remaining
            // file hides the list and shows the notice.
            super.notifyDataSetChanged();
            updateEmptyState();
        }

        class FileViewHolder {
            RelativeLayout root;
            CheckBox checkBox;
            LinearLayout checkContainer;
            TextView nameView, sizeView;
            ImageView iconView;
        }

        class FileItem {
            String path;
            String name;
            long size;
            String sizeText;

            public FileItem(String path, String name, long size, String sizeText) {
                this.path = path;
                this.name = name;
                this.size = size;
                this.sizeText = sizeText;
            }

        }
    }

}
