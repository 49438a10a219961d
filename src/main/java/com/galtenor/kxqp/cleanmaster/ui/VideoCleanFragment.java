/*
 * Shows the video files of group "2" as a checkable grid, with a notice text in place of the grid
 * when the group has no files. bindData relies on the views from initView. For each cell whose
 * path is not cached, a new thread makes a MINI_KIND thumbnail with ThumbnailUtils. The thread
 * posts the result through handler, which stores it in thumbnailCache and shows it only if the
 * view still holds that path. Selection and visibility work the same way as in the image grid.
 */
package com.galtenor.kxqp.cleanmaster.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.appmanager.util.ResourceUtil;

import java.util.LinkedHashMap;

public class VideoCleanFragment extends BaseCleanFragment {
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns the rootView from initView and ignores the arguments, so initView must run
        // first.
        return rootView;
    }

    @Override
    protected void initView() {
        rootView = ResourceUtil.inflateView(context, "fragment_video_clean");
        gridView = (GridView) rootView.findViewById(ResourceUtil.getViewId(context, "gridView"));
        noticeView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "tv_notice"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A count of 0 hides the grid and shows the notice; any other count does the reverse.
     */
    public void updateVisibility() {
        if (adapter.getCount() == 0) {
            gridView.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindData() {
        // Precondition: groupMap holds key "2", because currentGroup.files is read right away.
        currentGroup = groupMap.get("2");
        adapter = new VideoAdapter();
        adapter.setFiles(currentGroup.files);
        gridView.setAdapter(adapter);
        updateVisibility();
    }

    class VideoAdapter extends SelectableAdapter {
        public LinkedHashMap<String, Drawable> thumbnailCache = new LinkedHashMap<>();

        public VideoAdapter() {
            super();
            // A transparent selector means a tapped cell shows no highlight.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cv = convertView;

            // A recycled view is reused only if its tag is a VideoViewHolder.
            if (cv == null || cv.getTag() == null
                    || !(cv.getTag() instanceof VideoViewHolder)) {
                cv = ResourceUtil.inflateView(context, "item_wechat_clean_video");
                VideoViewHolder holder = new VideoViewHolder();
                holder.rootLayout = (RelativeLayout) cv.findViewById(ResourceUtil.getViewId(context, "root_relative"));
                holder.rootLayout.setBackgroundColor(Color.WHITE);
                holder.iconView = (ImageView) cv.findViewById(ResourceUtil.getViewId(context, "iv_app_icon"));
                holder.checkBox = (CheckBox) cv.findViewById(ResourceUtil.getViewId(context, "item_checkbox"));
                holder.checkLayout = (LinearLayout) cv.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
                cv.setTag(holder);
            }

            final VideoViewHolder holder = (VideoViewHolder) cv.getTag();
            final String path = files.get(position);
            // The tag records which path the view shows right now. The posted result reads it to
            // detect recycling.
            holder.iconView.setTag(path);
            Drawable drawable = thumbnailCache.get(path);
            if (drawable == null) {
                // While its thumbnail is built, the cell stays blank, with no placeholder.
                holder.iconView.setImageDrawable(null);
                // Each bind of an uncached path starts its own thread. Binding the same path again
                // before its result is posted starts another thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                        final Drawable thumb = new BitmapDrawable(context.getResources(), bitmap);
                        // The cache write and the view update both run in the posted runnable, not
                        // on the worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                thumbnailCache.put(path, thumb);
                                // For example, a view bound to a.mp4 is recycled for b.mp4 before
                                // a's thumbnail arrives. The tag is now b.mp4, so a's thumbnail is
                                // cached but not shown in that view.
                                if (path.equals(holder.iconView.getTag())) {
                                    holder.iconView.setImageDrawable(thumb);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // On a cache hit the thumbnail is shown at once and no thread starts.
                holder.iconView.setImageDrawable(thumbnailCache.get(path));
            }

            // checked is captured at bind time. The toggle writes its negation and then rebinds,
            // so the next tap sees the refreshed value.
            final boolean checked = isChecked(path);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setClickable(false);
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setChecked(path, !checked);
                    notifyDataSetChanged();
                }
            });
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every file is opened as video/mp4, whatever its extension.
                    CleanConfig.openFile(context, path, "video/mp4");
                }
            });

            return cv;
        }

        @Override
        public void notifyDataSetChanged() {
            // The visibility is checked again after every data change.
            super.notifyDataSetChanged();
            updateVisibility();
        }

        /**
         * Holds the child views found once at inflate, for reuse by recycled cells.
         */
        class VideoViewHolder {
            RelativeLayout rootLayout;
            ImageView iconView;
            CheckBox checkBox;
            LinearLayout checkLayout;
        }
    }
}
