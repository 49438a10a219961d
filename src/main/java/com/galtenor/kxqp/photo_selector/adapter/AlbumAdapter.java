/*
 * Backs the photo-picker grid. Position 0 is a camera tile, and positions 1 to n show items 0 to
 * n-1; getCount, getItemAt and getItemViewType all rely on that shift of one. The camera tile asks
 * for the CAMERA permission at runtime on Android 6.0 and later when the app targets it, and sends
 * the result through ImageShowActivity's callback. Image cells are columnWidth tall, load through
 * Universal Image Loader, and pass taps to ItemClickListener.
 */
package com.galtenor.kxqp.photo_selector.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.photo_selector.activity.ImageShowActivity;
import com.galtenor.kxqp.photo_selector.camera.CameraHelper;
import com.galtenor.kxqp.photo_selector.model.ImageItem;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Album module Albums listview adapter
 */
public class AlbumAdapter extends BaseAdapter {

    /**
     * Never null: a null or empty list is replaced with a new empty list, and a non-empty one is
     * held as given.
     */
    private ArrayList<ImageItem> items;       // Store the images data
    /**
     * Computed once in the constructor and used as the height of every cell.
     */
    private int columnWidth;

    private Activity activity;
    private ItemClickListener listener;
    private CameraHelper cameraHelper;

    public AlbumAdapter(Activity activity, ArrayList<ImageItem> items) {
        this.activity = activity;

        if (items == null || items.size() == 0)
            this.items = new ArrayList<>();
        else
            this.items = items;

        columnWidth = getColumnWidth(this.activity);

        cameraHelper = CameraHelper.getInstance();

        BitmapUtil.init(this.activity);
    }

    /**
     * to calculate the width of the image view
     */
    public static int getColumnWidth(Context context) {
        // Removes three 2dp gaps, truncated to whole pixels, and divides by three. For example,
        // 1080 px at density 3.0 gives (1080 - 6 * 3) / 3 = 354.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        return (screenWidth - (int) (2
                * context.getResources().getDisplayMetrics().density) * 3) / 3;
    }

    /**
     * Index 0 is the camera tile and has no item, so every other index is shifted down by one.
     */
    public ImageItem getItemAt(int index) {
        if (index == 0)
            return null;
        else
            return items.get(index - 1);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the same null and empty rule as the constructor, then redraws the grid.
     */
    public void setItems(ArrayList<ImageItem> items) {
        if (items == null || items.size() == 0)
            this.items = new ArrayList<>();
        else
            this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra 1 is the camera tile, so an empty list still shows one cell.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Separate view types keep a recycled camera tile from being handed to an image row, which
     * would have no ViewHolder tag.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        if (type == 0) {
            // The camera tile is inflated anew on every call and ignores the recycled view. A null
            // tag marks it as having no holder.
            view = LayoutInflater.from(activity).inflate(AppResources.layout.item_camera_ly, viewGroup, false);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth);
            view.setLayoutParams(layoutParams);
            view.setTag(null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Android 6.0+ needs the camera permission granted at runtime
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && activity.getApplicationInfo().targetSdkVersion
                            >= Build.VERSION_CODES.M) {
                        // When access is missing, the callback is registered before the request,
                        // so a grant opens the camera with request code 1001 and a denial shows a
                        // toast. If the activity is not an ImageShowActivity, the permission is
                        // still requested but nothing handles the result here.
                        if (activity.checkCallingOrSelfPermission(Manifest
                                .permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (activity instanceof ImageShowActivity) {
                                (  (ImageShowActivity) (activity)).setPermissionCallback(new ImageShowActivity.PermissionCallback() {
                                    @Override
                                    public void onPermissionResult(boolean result) {
                                        if (result) {
                                            cameraHelper.openCamera(activity, 1001);
                                        } else {
                                            ToastUtil.show(activity, activity.getResources()
                                                    .getString(AppResources.string.take_photo_permission));
                                        }
                                    }
                                });
                            }
                            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        } else {
                            cameraHelper.openCamera(activity, 1001);
                        }
                    } else
                        cameraHelper.openCamera(activity, 1001);
                }
            });
        }
        else {
            ViewHolder holder;
            // A recycled image cell already has its holder in the tag, so it is not inflated
            // again.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(AppResources.layout.item_image_self_ly, viewGroup, false);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth);
                view.setLayoutParams(layoutParams);

                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(AppResources.id.iv_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Final copies let the click listener report this row's item, icon and adapter
            // position. The listener is replaced on every bind, so a recycled cell never reports
            // an older row.
            final ImageItem item = getItemAt(position);
            final ViewHolder boundHolder = holder;
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(boundHolder.icon, item, position);
                }
            });
            Log.d("AlbumAdapter", "path = " + item.path);
            // Prefers the content URI and otherwise loads the file path with a "file:/" prefix.
            ImageLoader.getInstance().displayImage(item.uri != null ? item.uri.toString() : "file:/" + item.path, holder.icon, BitmapUtil.displayOptions);
        }
        return view;
    }

    class ViewHolder {
        ImageView icon;
    }

    /**
     * position is the adapter position including the camera tile, so the item's list index is
     * position - 1.
     */
    public interface ItemClickListener {
        public void onItemClick(View view, ImageItem item, int position);
    }

}
