/*
 * Feeds a RecyclerView with popup entries, each made of an icon, a text resource id and an integer
 * tag, all inflated from one layout id given at construction. Binding sets the text, the image and
 * the item view's tag. It then wires click and long-click to the PopupItemClickListener, if one is
 * set, and looks up the position at tap time.
 */
package com.galtenor.kxqp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.res.AppResources;

import java.util.ArrayList;
import java.util.List;

public class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupViewHolder> {

    private LayoutInflater inflater;
    protected List<PopupItem> items ;
    private int layoutId;
    private PopupItemClickListener listener;

    public interface PopupItemClickListener {
        void onItemClick(View itemView, int position);
        void onItemLongClick(View itemView, int position);
    }

    public static class PopupItem {
        /**
         * Holds a string resource id, so setText(int) looks the string up rather than showing the
         * number.
         */
        private int text;
        private int imageRes;
        private int tag;

        public PopupItem(int text, int imageRes, int tag) {
            this.text = text;
            this.imageRes = imageRes;
            this.tag = tag;
        }

        public int getText() {
            return text;
        }

        public int getImageRes() {
            return imageRes;
        }

        public int getTag() {
            return tag;
        }
    }

    public PopupAdapter(Context context, int layoutId, ArrayList<PopupItem> items) {
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * The entry's tag goes on the whole item view, so listeners can read it from the view they are
     * given.
     */
    public void bindItem(@NonNull PopupViewHolder holder, int position) {
        holder.textView.setText(items.get(position).getText());
        holder.imageView.setImageResource(items.get(position).getImageRes());
        holder.itemView.setTag(items.get(position).getTag());
        attachListeners(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull PopupViewHolder holder, int position) {
        bindItem(holder, position);
    }

    protected void attachListeners(@NonNull  PopupViewHolder holder) {
        // Listeners are attached only if one is registered at bind time. Rows bound before
        // setOnPopupItemClickListener was called get none until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time instead of capturing the bind position, so
                    // moved rows report their current place. RecyclerView returns NO_POSITION (-1)
                    // when the holder has no position.
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    listener.onItemLongClick(holder.itemView, position);
                    // Returning false leaves the long press unconsumed, so the view can still
                    // deliver a click when the touch is released.
                    return false;
                }
            });
        }
    }

    public void setOnPopupItemClickListener(PopupItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    public PopupViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies layout params suited to the
        // RecyclerView without adding the view, since RecyclerView adds it itself.
        final View mView = inflater.inflate(layoutId, parent, false);
        PopupViewHolder holder = new PopupViewHolder(mView);
        return holder;
    }

    //内部声明一个viewholder
    class PopupViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public PopupViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(AppResources.IdRes.item_text_view);
            imageView = itemView.findViewById(AppResources.IdRes.item_image_view);
        }
    }
}
