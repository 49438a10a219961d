package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Apps of the shrunk folder, shown in the folder dialog's grid: icon above name.
 */
public class ShrinkFolderAdapter extends BaseAdapter {
    private final Context context;
    private final List<GaltenorAppInfo> appInfos;

    public ShrinkFolderAdapter(Context context, List<GaltenorAppInfo> appInfos) {
        this.context = context;
        this.appInfos = appInfos;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        GaltenorAppInfo info = appInfos.get(position);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setText(info.getAppName());
        Drawable icon = Drawable.createFromPath(info.getIconPath());
        if (icon != null) {
            int size = (int) (context.getResources().getDisplayMetrics().density * 48);
            icon.setBounds(0, 0, size, size);
        }
        view.setCompoundDrawables(null, icon, null, null);
        return view;
    }
}
