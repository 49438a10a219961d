/*
 * Shows discovered devices in a list, one row per DeviceSearcher.DeviceInfo. Each row is labelled
 * with the device model and shows a check icon only for devices reported online. Rows are recycled
 * through a DeviceViewHolder kept in each row's tag, and setDevices replaces the whole list.
 */
package com.galtenor.kxqp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.discovery.DeviceSearcher;
import com.galtenor.kxqp.res.AppResources;

import java.util.List;

public class DevicesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null is allowed: getCount then reports zero, getDevice returns null and getView leaves rows
     * unfilled.
     */
    List<DeviceSearcher.DeviceInfo> devices;

    public DevicesAdapter(Context context, List<DeviceSearcher.DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * An out-of-range position still throws from List.get; null comes back only when there is no
     * list.
     */
    public DeviceSearcher.DeviceInfo getDevice(int position){
        if(devices != null){
            return devices.get(position);
        }
        return null;
    }

    public List<DeviceSearcher.DeviceInfo> getDevices() {
        return devices;
    }

    /**
     * Replaces the list without redrawing, so notifyDataSetChanged must follow.
     */
    public void setDevices(List<DeviceSearcher.DeviceInfo> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        if(devices != null){
            return devices.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift whenever the list changes.
        return position;
    }

    class DeviceViewHolder{
        RelativeLayout itemLayout;
        TextView nameText;
        ImageView checkedIcon;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder = null;
        // The three child views are inflated and looked up once per new row; reused rows fetch
        // them back from the tag.
        if(null == convertView){
            Log.d("DevicesAdapter","null position = "+position);
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_device,null);
            viewHolder = new DeviceViewHolder();
            viewHolder.itemLayout = convertView.findViewById(AppResources.IdRes.rl_item);
            viewHolder.nameText = convertView.findViewById(AppResources.IdRes.tv_device_name);
            viewHolder.checkedIcon = convertView.findViewById(AppResources.IdRes.iv_checked);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (DeviceViewHolder) convertView.getTag();
        }
        if(devices != null){
            DeviceSearcher.DeviceInfo device = devices.get(position);
            viewHolder.nameText.setText(device.getModel());
            // Visibility is set in both cases because a recycled row may still show the icon from
            // a previous device.
            if(device.isOnline()){
                viewHolder.checkedIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.checkedIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
