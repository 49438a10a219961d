/*
 * Shows the app entries for every user id from 0 through PlatSdk.getMaxUid in a vertical
 * RecyclerView, and opens BackupActivity for the row that is tapped. onCreate wires the views and
 * the adapter to the shared appList, then calls loadAppList. loadAppList collects entries on a
 * background thread and hands them to the UI thread, where they are added, sorted by uid and
 * either shown or replaced by the empty hint. While binding rows, the adapter reuses drawables
 * from iconCache, keyed by icon path, or calls loadAppIcon, which tries in-memory, cached and
 * decoded bitmaps before falling back to a Glide file load.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppIconCache;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BackupAppItemListActivity extends BaseFragmentActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    TextView noBackupAppHint;
    ImageView backButton;
    LinearLayout noBackupAppHintContainer;
    BackupAppAdapter adapter;
    /**
     * Owned by the activity and passed by reference to the adapter; it is changed and sorted only
     * inside the UI-thread callback of loadAppList, right before notifyDataSetChanged.
     */
    List<GaltenorAppInfo> appList = new ArrayList<>();
    
    // 缓存已加载的图标，key 是 iconPath
    private HashMap<String, Drawable> iconCache = new HashMap<>();

    /**
     * 创建带角标的 BitmapDrawable
     * @param appInfo 应用信息
     * @param icon 原始图标
     * @return 加了角标的 BitmapDrawable
     */
    private BitmapDrawable createBadgedDrawable(GaltenorAppInfo appInfo, Bitmap icon) {
        // Wraps the raw bitmap so that AppHelper.getAppIconBitmap can take a Drawable together
        // with the entry's package name and uid; the bitmap it returns is wrapped again for the
        // ImageView.
        BitmapDrawable sourceDrawable = new BitmapDrawable(icon);
        Bitmap badgedBitmap = AppHelper.getAppIconBitmap(
                BackupAppItemListActivity.this,
                sourceDrawable,
                appInfo.getAppPackageName(),
                appInfo.getUid());
        return new BitmapDrawable(badgedBitmap);
    }

    /**
     * 加载应用图标，成功生成的图标写入缓存
     */
    private void loadAppIcon(String packageName, int uid, ImageView imageView) {
        // Finds the full entry again by package name among the entries InitialData returns for
        // this uid; the first match wins.
        GaltenorAppInfo appInfo = null;
        ArrayList<GaltenorAppInfo> data = InitialData.getInstance(this).getAppList(-1, uid);
        for (GaltenorAppInfo ea: data) {
            if (TextUtils.equals(ea.getAppPackageName(), packageName)) {
                appInfo = ea;
                break;
            }
        }


        String iconPath = appInfo.getIconPath();
        Bitmap icon = null;
        BitmapDrawable bd = null;
        // Icon sources are tried in order: the bitmap held on the entry, then AppIconCache under
        // the icon path, then a decode by NotchHelper; each bitmap found goes through
        // createBadgedDrawable.
        icon = appInfo.getAppIcon();
        if (icon == null) {
            icon = AppIconCache.getInstance(this).get(appInfo.getIconPath());
        }
        if (icon != null) {
            bd = createBadgedDrawable(appInfo, icon);
        }
        // The decode is tried only for a non-empty icon path that has no path separator, so a file
        // path skips it and goes to the Glide branch; a decode exception is printed and leaves
        // icon null.
        if (bd == null && !TextUtils.isEmpty(iconPath) && !iconPath.contains(File.separator)) {
            try {
                icon = NotchHelper.decodeAppIcon(this, iconPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (icon != null) {
                bd = createBadgedDrawable(appInfo, icon);
            }
        }
        BitmapDrawable tempBd = bd;
        Log.d("BackupAppItemListActivity", "BackupAppItemListActivity appIconPath = " + iconPath
                + ", bd = " + bd + ", appInfo count = " + appInfo.count + ", " + appInfo.getAppName());
        // Only a drawable built in this method is stored in iconCache, under this entry's icon
        // path, so bindAppItem can set it directly on a later bind; bitmaps that Glide loads below
        // are not stored there.
        if (tempBd != null) {
            iconCache.put(iconPath, tempBd);
            imageView.setImageDrawable(tempBd);
        } else {
            if (iconPath != null && iconPath.contains(appInfo.getAppPackageName() + "_" + appInfo.getUid())) {
                ImageLoader inst = ImageLoaderUtil.getImageLoader();
                if (inst != null) {
                    inst.getDiskCache().remove("file://" + iconPath);
                }
            }
            GaltenorAppInfo finalAppInfo = appInfo;
            // Glide shows default_icon while loading; both listener methods return false, so Glide
            // still delivers the result or the failure to the ImageView itself.
            Glide.with(this)
                    .asBitmap()
                    .load(iconPath == null ? null : new File(iconPath))
                    .placeholder(R.drawable.default_icon)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e,
                                                    Object model,
                                                    Target<Bitmap> target,
                                                    boolean isFirstResource) {
                            Log.d("BackupAppItemListActivity", "onLoadFailed: " + e.getMessage());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource,
                                                       Object model,
                                                       Target<Bitmap> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            Log.d("BackupAppItemListActivity", "onResourceReady: " + resource);
                            // Keeps the loaded bitmap on the matched entry through setIcon.
                            finalAppInfo.setIcon(resource);
                            new BitmapDrawable(getResources(), resource);
                            return false;
                        }
                    }).into(imageView);
        }
    }

    // 排序：2 按包名，其余按 uid
    public void sortApps(int sort, List<GaltenorAppInfo> appList) {
        switch (sort) {
            case 1:
                sortByUid(appList);
                break;
            case 2:
                sortByPackageName(appList);
                break;
            default:
                sortByUid(appList);
                break;
        }
    }

    /**
     * 分身次数排序
     */
    public void sortByUid(List<GaltenorAppInfo> appList) {
        // Sorts the list in place by ascending uid; Collections.sort is stable, so entries with
        // equal uids keep their loading order.
        Collections.sort(appList, new Comparator<GaltenorAppInfo>() {
            @Override
            public int compare(GaltenorAppInfo o1, GaltenorAppInfo o2) {
                return Integer.valueOf(o1.getUid()).compareTo(Integer.valueOf(o2.getUid()));
            }
        });
    }

    /**
     * 包名排序
     */
    public void sortByPackageName(List<GaltenorAppInfo> appList) {
        // Sorts in place with String.compareTo, which orders by UTF-16 code units, so upper-case
        // letters sort before lower-case ones.
        Collections.sort(appList, new Comparator<GaltenorAppInfo>() {
            @Override
            public int compare(GaltenorAppInfo o1, GaltenorAppInfo o2) {
                return o1.getAppPackageName().compareTo(o2.getAppPackageName());
            }
        });
    }


    /**
     * 加载app list
     */
    public void loadAppList() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Queries every uid from 0 up to and including the max; for a max of 2 that is
                // uids 0, 1 and 2, and their entries are concatenated in that order.
                int loginUid = PlatSdk.getMaxUid(BackupAppItemListActivity.this);
                List<GaltenorAppInfo> dataList = new ArrayList<>();
                for (int i = 0; i < loginUid + 1; i++) {
                    ArrayList<GaltenorAppInfo> loadApps = InitialData.getInstance(BackupAppItemListActivity.this).getAppList(-1, i);
                    if (loadApps.size() != 0) {
                        dataList.addAll(loadApps);
                    }
                }
                // This appends without clearing, so each call adds another copy of every app.
                // onCreate calls it once on an empty list. The list is filled and the adapter is
                // notified together on the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appList.addAll(dataList);
                        sortApps(1, appList);
                        // An empty result hides the list and shows the hint container; the adapter
                        // is notified only when there are rows to show.
                        if (appList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            noBackupAppHintContainer.setVisibility(View.VISIBLE);
                        }
                        if (adapter != null && appList.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener.
        if (view.getId() == R.id.backup_app_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_app_item_list);
        recyclerView = findViewById(R.id.backup_app_all_rv);
        noBackupAppHint = findViewById(R.id.no_backup_app_hint);
        backButton= findViewById(R.id.backup_app_back);
        noBackupAppHintContainer = findViewById(R.id.no_backup_app_hint_container);
        backButton.setOnClickListener(this);
        // The adapter holds the same appList object, so entries added later in loadAppList appear
        // after notifyDataSetChanged without creating a new adapter.
        adapter = new BackupAppAdapter(this, appList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter is attached, so the UI-thread callback finds it
        // already set.
        loadAppList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached drawables together with the activity.
        if (iconCache != null) {
            iconCache.clear();
        }
    }

    /**
     * 备份应用列表
     */
    class BackupAppAdapter extends RecyclerView.Adapter {
        Context context;
        List<GaltenorAppInfo> items;

        public BackupAppAdapter(Context context, List<GaltenorAppInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemView is the only place this adapter creates
            // holders.
            bindAppItem((AppViewHolder) holder, position);
        }




        /**
         * 绑定应用item数据
         */
        public void bindAppItem(@NonNull AppViewHolder holder, int position) {
            final GaltenorAppInfo appInfo = items.get(position);
            holder.nameView.setText(appInfo.getAppName());
            // The uid is shown one-based: uid 0 is displayed as 1.
            holder.uidView.setText(String.valueOf(appInfo.getUid() + 1));

            // 使用缓存的图标，避免重复加载相同的图标
            String iconPath = appInfo.getIconPath();
            // The key is this entry's icon path; on a miss, loadAppIcon may fill the cache under
            // the same path for later binds.
            Drawable cachedDrawable = iconCache.get(iconPath);
            
            if (cachedDrawable != null) {
                // 命中缓存，直接使用
                holder.iconView.setImageDrawable(cachedDrawable);
            } else {
                // 缓存未命中，需要加载图标
                loadAppIcon(appInfo.getAppPackageName(), appInfo.getUid(), holder.iconView);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到其他activity
                    context.startActivity(new Intent(context, BackupActivity.class).putExtra("PackageName", appInfo.getAppPackageName()).putExtra("Uid", appInfo.getUid()).putExtra("AppName", appInfo.getAppName()));
                    // Called right after startActivity so that the slide-left transition applies
                    // to this launch; the extras pass the package name, uid and app name to
                    // BackupActivity.
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });

        }

        @NonNull
        public AppViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
            // itself.
            View view = LayoutInflater.from(context).inflate(R.layout.backup_app_item, parent, false);
            return new AppViewHolder(view);
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView uidView;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);
                // Looks up the icon, name and uid views once per holder, so bindAppItem does not
                // search the layout on each bind.
                iconView = itemView.findViewById(R.id.backup_app_icon);
                nameView = itemView.findViewById(R.id.backup_app_name);
                uidView = itemView.findViewById(R.id.app_uid);
            }
        }
    }
}
