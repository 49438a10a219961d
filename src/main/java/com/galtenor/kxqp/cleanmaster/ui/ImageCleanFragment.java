/*
 * Shows the image files of group "0" as a checkable grid, and shows a notice text in place of the
 * grid when the group has no files. bindData relies on gridView and noticeView from initView, and
 * it builds an ImageAdapter over the group's paths. Each cell shows a decoded image from the
 * adapter's soft cache, or shows a default icon and starts an asynchronous load through
 * ImageLoaderUtil. Tapping the checkbox area changes the inherited selection state and calls
 * notifyDataSetChanged, which rebinds the cells and checks the visibility again.
 */
package com.galtenor.kxqp.cleanmaster.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public class ImageCleanFragment extends BaseCleanFragment {
    private GridView gridView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns the rootView built by initView and ignores inflater and container, so initView
        // must have run before the framework asks for the view, or null is returned.
        return rootView;
    }

    @Override
    protected void initView() {
        rootView = ResourceUtil.inflateView(context, "fragment_image_clean");
        gridView = (GridView) rootView.findViewById(ResourceUtil.getViewId(context, "gridView"));
        noticeView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "tv_notice"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Exactly one of the grid and the notice is visible. A count of 0 hides the grid. It runs
     * after binding and after every notifyDataSetChanged, so any change that leaves zero entries
     * switches to the notice.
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
        // Precondition: groupMap holds key "0", because currentGroup.files is read right away.
        currentGroup = groupMap.get("0");
        // The ImageAdapter constructor touches gridView, so it needs gridView from initView.
        adapter = new ImageAdapter();
        adapter.setFiles(currentGroup.files);
        gridView.setAdapter(adapter);
        updateVisibility();
    }

    class ImageAdapter extends SelectableAdapter {
        /**
         * Decoded images by file path, filled only when a load completes. Until then the path
         * shows defaultIcon and each bind starts another load. They are held softly, so memory
         * pressure can drop them; a dropped one is loaded again like one never loaded.
         */
        public LinkedHashMap<String, SoftReference<Drawable>> iconCache = new LinkedHashMap<>();
        private Drawable defaultIcon;

        public ImageAdapter() {
            super();
            // A transparent selector means a tapped cell shows no highlight.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            defaultIcon = ResourceUtil.getDrawable(context, "wx_clean_default_icon");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cv = convertView;

            // A recycled view is reused only if its tag is an ImageViewHolder; any other view is
            // replaced by a fresh inflate.
            if (cv == null || cv.getTag() == null
                    || !(cv.getTag() instanceof ImageViewHolder)) {
                cv = ResourceUtil.inflateView(context, "item_wechat_clean_image");
                ImageViewHolder holder = new ImageViewHolder();
                holder.rootLayout = (RelativeLayout) cv.findViewById(ResourceUtil.getViewId(context, "root_relative"));
                holder.rootLayout.setBackgroundColor(Color.WHITE);
                holder.iconView = (ImageView) cv.findViewById(ResourceUtil.getViewId(context, "iv_app_icon"));
                holder.checkBox = (CheckBox) cv.findViewById(ResourceUtil.getViewId(context, "item_checkbox"));
                holder.checkLayout = (LinearLayout) cv.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
                cv.setTag(holder);
            }

            ImageViewHolder holder = (ImageViewHolder) cv.getTag();
            String path = files.get(position);
            String uriString = "file://" + path;
            SoftReference<Drawable> cached = iconCache.get(path);
            Drawable drawable = cached != null ? cached.get() : null;

            holder.iconView.setImageDrawable(null);
            if (drawable != null) {
                // A recycled view may still have a load pending for a path it showed earlier.
                // Cancelling that load stops it from replacing the cached image shown here.
                ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
                holder.iconView.setImageDrawable(drawable);
            } else {
                // On a cache miss the cell shows defaultIcon at once. Each bind during this state
                // starts a new load.
                holder.iconView.setImageDrawable(defaultIcon);
                Log.d("ImageCleanFragment", "getView: path = " + path);
                ImageLoaderUtil.displayImage(context, uriString, holder.iconView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The listener only stores the result and does not set the view itself. A
                        // failed or cancelled load stores nothing, so the next bind of that path
                        // loads it again.
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                        iconCache.put(path, new SoftReference<Drawable>(bd));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                }, 0, 0, 0);
            }

            // checked is captured at bind time. A tap writes its negation, and
            // notifyDataSetChanged then rebinds, so the next tap sees the refreshed value.
            final boolean checked = isChecked(path);
            holder.checkBox.setChecked(checked);
            // The checkbox ignores taps, so only checkLayout toggles selection. A tap on the rest
            // of the cell opens the file.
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
                    // Every file is opened as image/jpeg, whatever its extension.
                    CleanConfig.openFile(context, path, "image/jpeg");
                }
            });

            return cv;
        }

        @Override
        public void notifyDataSetChanged() {
            // The visibility is checked again after every data change, so a selection change that
            // empties the list also shows the notice.
            super.notifyDataSetChanged();
            updateVisibility();
        }

        /**
         * Holds the child views found once at inflate, so a recycled cell needs no further
         * findViewById.
         */
        class ImageViewHolder {
            RelativeLayout rootLayout;
            ImageView iconView;
            CheckBox checkBox;
            LinearLayout checkLayout;
        }
    }
}
