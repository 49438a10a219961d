/*
 * Binds each OrderInfo in dataList to a purchase option card: optional texts are shown or hidden
 * by whether they are empty, prices and colors come from the bean, and a tap reports the bound
 * position to the listener from setOnItemClickListener. Views are recycled, so each field is set
 * again on every bind, and the original per-day text color is cached in a view tag so items
 * without a custom color get it back. Card width depends on isTwoColumn: half the screen minus
 * margins, or a fixed 100dp.
 */
package com.galtenor.kxqp.pay.ali;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.bean.OrderInfo;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.R;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.widget.adapter.BaseRecyclerAdapter;
import com.galtenor.kxqp.widget.adapter.RecyclerViewHolder;

import java.util.List;

/**
 * 购买列表的adapter
 */
public class OrderRecyclerAdapter extends BaseRecyclerAdapter<OrderInfo> {

    /**
     * Optional; taps are ignored while it is null.
     */
    private ItemClickListener itemClickListener;

    /**
     * Chooses between the half-screen width and the fixed card width in onBindViewHolder; starts
     * false.
     */
    private boolean isTwoColumn = false;


    public OrderRecyclerAdapter(Context context, int layoutId, List<OrderInfo> data) {
        super(context, layoutId, data);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {
        LinearLayout mOrderRoot = (LinearLayout) holder.getView(R.id.order_root_layout);
        TextView itemTitle = (TextView) holder.getView(R.id.order_item_title);
        TextView priceNew = (TextView) holder.getView(R.id.tv_new_order_price);
        TextView priceOld = (TextView) holder.getView(R.id.tv_new_order_old_price);
        TextView titleTv = (TextView) holder.getView(R.id.new_order_title);
        TextView titleMsgTv = (TextView) holder.getView(R.id.new_order_title_extra);
        TextView pricePerDay = (TextView) holder.getView(R.id.price_per_day);
        // Hidden up front; it becomes visible below only when the item has a per-day price.
        pricePerDay.setVisibility(View.INVISIBLE);
        final Context context = holder.itemView.getContext();

        Log.d("OrderRecyclerAdapter", "onBindViewHolder: position=" + position + ", mOrderRoot=" + mOrderRoot.getHeight() + ", " + context);

        Log.d("OrderRecyclerAdapter", "onBindViewHolder: mOrderRoot=" + mOrderRoot.getHeight());

        final OrderInfo bean = dataList.get(position);
        //item title
        if (!TextUtils.isEmpty(bean.getItemTitle())) {
            itemTitle.setText(bean.getItemTitle());
            itemTitle.setVisibility(View.VISIBLE);
        } else {
            itemTitle.setVisibility(View.GONE);
        }

        //item 子标题
        if (!TextUtils.isEmpty(bean.getTitle())) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(bean.getTitle());
        } else {
            // INVISIBLE keeps the space the title occupies, unlike the item title above, which is
            // removed with GONE.
            titleTv.setVisibility(View.INVISIBLE);
        }
        //标题下方的描述文字
        if (!TextUtils.isEmpty(bean.getTitleExtra())) {
            titleMsgTv.setVisibility(View.VISIBLE);
            titleMsgTv.setText(bean.getTitleExtra());
        } else {
            titleMsgTv.setVisibility(View.INVISIBLE);
            // The text is cleared too, so a recycled view keeps no extra text from a previous
            // item.
            titleMsgTv.setText(null);
        }

        //每天的价格
        Log.d("OrderRecyclerAdapter", "onBindViewHolder: " + bean.getPricePerDay());
        if (!TextUtils.isEmpty(bean.getPricePerDay())) {
            pricePerDay.setVisibility(View.VISIBLE);
            pricePerDay.setText(bean.getPricePerDay());
            if (!TextUtils.isEmpty(bean.getPricePerDayColor())) {
                // The view's original text colors are saved in a tag once, before the first custom
                // color replaces them, and restored for items without a color, so a recycled view
                // does not carry another item's color.
                if (pricePerDay.getTag(R.id.price_per_day) == null) {
                    pricePerDay.setTag(R.id.price_per_day, pricePerDay.getTextColors());
                }
                // Colors arrive as hex without '#', for example "FF5500" becomes #FF5500; a value
                // Color.parseColor cannot read throws IllegalArgumentException.
                pricePerDay.setTextColor(Color.parseColor("#" + bean.getPricePerDayColor()));
            } else if (pricePerDay.getTag(R.id.price_per_day) instanceof ColorStateList) {
                pricePerDay.setTextColor((ColorStateList) pricePerDay.getTag(R.id.price_per_day));
            }
            if (!TextUtils.isEmpty(bean.getPricePerDayBgColor())) {
                Drawable priceBgDrawable = pricePerDay.getBackground();
                Log.d("OrderRecyclerAdapter", "initOrderInfoData: background = " + priceBgDrawable);
                if (priceBgDrawable instanceof GradientDrawable) {
                    // mutate gives this view its own drawable state, so recoloring does not change
                    // other views that share the same background resource.
                    priceBgDrawable = priceBgDrawable.mutate();
                    ((GradientDrawable) priceBgDrawable).setColor(Color.parseColor("#" + bean.getPricePerDayBgColor()));
                    ViewStyleUtil.applyBackground(pricePerDay, priceBgDrawable, "price_per_day");
                }
            }
        } else {
            pricePerDay.setVisibility(View.INVISIBLE);
        }

        //价格
        String price = bean.getPrice();
        //key 为 107 的购买项
        if (TextUtils.equals(bean.getKey(), "107")) {
            // For key "107", a non-zero has_cycle_payment in USERINFO together with a non-empty
            // renew price replaces the shown price; otherwise the normal price is kept.
            int hasCycle = PrefsHelper.getInt(context, "USERINFO", "has_cycle_payment", 0);
            Log.d("OrderRecyclerAdapter", "getOrderItemNewBeans: hasCyclePay=" + hasCycle);
            String cyclePrice = bean.getRenewPrice();
            //如果用户开通个周期连续,就使用续费价格
            if (hasCycle != 0 && !TextUtils.isEmpty(cyclePrice)) {
                price = cyclePrice;
            }
        }
        if (!TextUtils.isEmpty(price)) {
            priceNew.setVisibility(View.VISIBLE);
            priceNew.setText(price);
        } else {
            priceNew.setVisibility(View.GONE);
        }

        //原价
        String oldPrice = bean.getOriginalPrice();
        if (!TextUtils.isEmpty(oldPrice)) {
            // Strike-through is added to the existing paint flags.
            priceOld.setVisibility(View.VISIBLE);
            priceOld.setPaintFlags(priceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The yuan sign is prefixed only to the original price, while the new price is shown
            // exactly as given.
            priceOld.setText("￥" + oldPrice);
        } else {
            priceOld.setVisibility(View.GONE);
        }

        //设置背景
        mOrderRoot.setBackgroundResource(R.drawable.new_order_item_root);
        //设置item是否可用
        mOrderRoot.setEnabled(bean.isEnabled());
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position is the one captured at bind time, and that is what the listener
                    // receives.
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

        int screenWidth = DensityUtil.getScreenWidth(context);
        ViewGroup.LayoutParams params = mOrderRoot.getLayoutParams();
        // Example: a 1080 px screen at density 3 gives (1080 - 96) / 2 = 492 px per card in two
        // columns, or 300 px for the fixed 100dp width.
        params.width = isTwoColumn
                ? (screenWidth - DensityUtil.dp2px(context, 32f)) / 2
                : DensityUtil.dp2px(context, 100f);
        // The params object is changed in place, and the height always wraps content.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    /**
     * All binding is done in onBindViewHolder, so this hook stays empty.
     */
    @Override
    public void convert(RecyclerViewHolder holder, OrderInfo item) {

    }

    /**
     * item的点击回调
     */
    interface ItemClickListener {
        /**
         * position is the index into dataList at bind time.
         */
        void onItemClick(View view, int position);
    }
}
