/*
 * Lists the album folders, one row per folder with its cover image and its name plus image count.
 * A null or empty list is replaced with an empty one, so getCount returns 0. Row views are
 * recycled through a FolderHolder kept in each view's tag.
 */
package com.galtenor.kxqp.photo_selector.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.photo_selector.model.ImageFolder;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private List<ImageFolder> folders;
    private Activity activity;
    /**
     * Kept as a field and overwritten on every getView call, so it always holds the last bound
     * row's holder.
     */
    private FolderHolder holder;

    public FolderAdapter(Activity activity, List<ImageFolder> folders) {

        this.activity = activity;

        if (folders == null || folders.size() <= 0) {
            this.folders = new ArrayList<ImageFolder>();
        } else {
            this.folders = folders;
        }

        BitmapUtil.init(this.activity);
    }

    public ImageFolder getFolder(int i) {
        // Returns null only when the list is empty. Otherwise an index outside the list throws
        // IndexOutOfBoundsException.
        if (folders != null && folders.size() > 0)
            return folders.get(i);
        else
            return null;
    }

    @Override
    public int getCount() {
        return folders != null ? folders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(AppResources.layout.item_image_folder, viewGroup, false);
            holder = new FolderHolder();
            holder.cover = (ImageView) view.findViewById(AppResources.id.iv_icon);
            holder.name = (TextView) view.findViewById(AppResources.id.tv_item);
            view.setTag(holder);
        } else {
            holder = (FolderHolder) view.getTag();
        }

        ImageFolder folder = folders.get(position);
        // Shows the name and image count, for example "Camera (12)" for a folder with twelve
        // images.
        holder.name.setText(folder.name + " (" + folder.images.size() + ")");

        // Loads the cover's file path with a "file:/" prefix through the shared display options.
        ImageLoader.getInstance().displayImage("file:/" + folder.cover.path, holder.cover, BitmapUtil.displayOptions);

        return view;
    }

    class FolderHolder {
        ImageView cover;
        TextView name;
    }
}
