package com.galtenor.kxqp.stream.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.ui.CpuAdDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表：每条显示标题、来源（广告标“广告”）和图片（大图或缩略图）。
 * 点一条打开 CpuAdDetailActivity 显示它的链接，并经 StreamAd 报告点击。
 * 占位条（temp）是一行空白，带 tempFlag 标记 "tempView"，不计曝光。
 */
public class StreamListAdapter extends BaseAdapter {
    private final Context context;
    private List<StreamInfoBean> data;
    private final StreamAd streamAd;

    public StreamListAdapter(Context context, List<StreamInfoBean> data, StreamAd streamAd) {
        this.context = context;
        this.data = data == null ? new ArrayList<StreamInfoBean>() : data;
        this.streamAd = streamAd;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList<StreamInfoBean>() : (List<StreamInfoBean>) data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public StreamInfoBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isTemp() ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StreamInfoBean bean = getItem(position);
        if (bean.isTemp()) {
            if (convertView == null) {
                convertView = new View(context);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                                context.getResources().getDisplayMetrics())));
                convertView.setTag(R.id.tempFlag, "tempView");
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stream_list_item, parent, false);
        }
        TextView titleView = convertView.findViewById(R.id.tv_stream_item_title);
        TextView sourceView = convertView.findViewById(R.id.tv_stream_item_source);
        ImageView imageView = convertView.findViewById(R.id.iv_stream_item_img);

        titleView.setText(bean.getTitle());
        sourceView.setText(bean.isAd() ? context.getString(R.string.stream_item_ad) : bean.getSource());

        String imgUrl = bean.getImgUrl();
        if (TextUtils.isEmpty(imgUrl) && bean.getImages() != null && bean.getImages().size() > 0) {
            imgUrl = bean.getImages().get(0);
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    bean.isBigPic() ? 180 : 72, context.getResources().getDisplayMetrics());
            imageView.setLayoutParams(params);
            Glide.with(context).load(imgUrl).into(imageView);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamInfoBean item = getItem(position);
                if (!TextUtils.isEmpty(item.getUrl())) {
                    Intent intent = new Intent(context, CpuAdDetailActivity.class);
                    intent.putExtra("detail_url", item.getUrl());
                    context.startActivity(intent);
                }
                if (streamAd != null) {
                    streamAd.clickItem(position);
                }
            }
        });
        return convertView;
    }
}
