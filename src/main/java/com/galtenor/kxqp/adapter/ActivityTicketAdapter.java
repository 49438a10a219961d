/*
 * Binds a list of ticket beans to reusable list rows and gives each row an active or a greyed
 * look, based on the ticket's end time, its availability flag and the bound-ticket setting read
 * from ConfigManager. All times are whole seconds. The reference time comes from setCurrentTime;
 * if it is still zero at the first bind, it is taken from the system clock and then kept in the
 * field for every later row. getView builds or reuses a TicketViewHolder, picks colours and badges
 * for the ticket's state and the theme, and fills the value texts by ticket type. Taps on the use
 * button go to the registered listener with the row position.
 */
package com.galtenor.kxqp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.AccountState;

import java.text.SimpleDateFormat;
import java.util.List;

public class ActivityTicketAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Package-visible and replaced wholesale by setTickets. A null list makes getCount report zero
     * rows and makes getView leave the row unfilled.
     */
    List<ActivityTicketBean> tickets;

    private OnTicketClickListener listener;

    /**
     * Reference time in seconds since the epoch, compared with getEndTime. Zero means unset, and
     * getView then fills it from the clock on first use.
     */
    private long currentTime;

    public interface OnTicketClickListener {
        void onTicketClick(int position);
    }

    public ActivityTicketAdapter(Context context, List<ActivityTicketBean> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    /**
     * Returns null only when there is no list; an out-of-range position still throws from
     * List.get.
     */
    public ActivityTicketBean getTicket(int position){
        if(tickets != null){
            return tickets.get(position);
        }
        return null;
    }

    public List<ActivityTicketBean> getTickets() {
        return tickets;
    }

    /**
     * Takes seconds, not milliseconds, because getView subtracts it directly from the ticket end
     * time. Rows already drawn keep their old state until the list is redrawn.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setOnTicketClickListener(OnTicketClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the backing list without notifying the list view, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setTickets(List<ActivityTicketBean> tickets) {
        this.tickets = tickets;
    }

    /**
     * Converts epoch seconds to a "yyyy.MM.dd" string in the default time zone. It multiplies by
     * 1000 because SimpleDateFormat formats milliseconds, and it returns null if formatting
     * throws.
     */
    public static String formatDate(long time) {
        long millionDate = time * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        String date = null;
        try {
            date = sdf.format(millionDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public int getCount() {
        if(tickets != null){
            return tickets.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getTicket(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across list changes.
        return position;
    }

    /**
     * Holds the row's child views in the row's tag, so recycled rows skip repeated findViewById
     * lookups.
     */
    class TicketViewHolder {
        RelativeLayout rootLayout;
        ImageView statusImage;
        TextView numberText;
        TextView unitText;
        TextView titleText;
        TextView detailText;
        TextView contentText;
        TextView timeTitleText;
        TextView dueTimeText;
        TextView goToUseText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TicketViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // holder built once; otherwise the holder stored in the tag is reused.
        if (null == convertView) {
            Log.d("ActivityTicketAdapter", "null position = " + position);
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_ticket, null);
            viewHolder = new TicketViewHolder();
            viewHolder.rootLayout = convertView.findViewById(AppResources.IdRes.rl_root);
            viewHolder.statusImage = convertView.findViewById(AppResources.IdRes.iv_ticket_status);
            viewHolder.numberText = convertView.findViewById(AppResources.IdRes.tv_number);
            viewHolder.unitText = convertView.findViewById(AppResources.IdRes.tv_unit);
            viewHolder.titleText = convertView.findViewById(AppResources.IdRes.tv_title);
            viewHolder.detailText = convertView.findViewById(AppResources.IdRes.tv_ticket_detial);
            viewHolder.contentText = convertView.findViewById(AppResources.IdRes.tv_content);
            viewHolder.timeTitleText = convertView.findViewById(AppResources.IdRes.tv_time_title);
            viewHolder.dueTimeText = convertView.findViewById(AppResources.IdRes.tv_due_time);
            viewHolder.goToUseText = convertView.findViewById(AppResources.IdRes.tv_go_to_use);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TicketViewHolder) convertView.getTag();
        }
        if(tickets != null){
            final ActivityTicketBean ticket = tickets.get(position);
            // Fixes the reference time lazily on the first bound row. Because it is stored in the
            // field, every later row and later bind compares against that same moment until
            // setCurrentTime changes it.
            if (currentTime == 0) {
                currentTime = System.currentTimeMillis() / 1000;
            }
            long remainingSeconds = ticket.getEndTime() - currentTime;

            // A ticket whose end time equals the reference time already counts as overdue.
            boolean overdue = remainingSeconds <= 0;
            // Hidden up front because rows are recycled; the branches below show the badge again
            // only when it applies.
            viewHolder.statusImage.setVisibility(View.GONE);
            Log.d("ActivityTicketAdapter", "getView: overdue=" + overdue + ", " + ticket.isAvailable());
            int white66Color = (context.getResources().getColor(AppResources.ColorRes.color_666666));
            int white99Color = (context.getResources().getColor(AppResources.ColorRes.color_999999));
            // The active state needs both conditions: not overdue and flagged available. Anything
            // else, whether expired or merely unavailable, takes the greyed branch.
            if (overdue == false && ticket.isAvailable()) {
                viewHolder.goToUseText.setVisibility(View.VISIBLE);

                String boundTicketId = ConfigManager.getInstance().getBoundTicketId(context);
                int id = ticket.getTicketId();
                Log.d("ActivityTicketAdapter", "getView: " + boundTicketId + ", " + id);
                // The button shows the ready-to-use text only when a ticket is bound and the
                // stored bound id equals this ticket's id in decimal string form. Every other
                // usable ticket shows the not-bound text.
                if (ConfigManager.getInstance().isTicketBound(context)
                    && boundTicketId.equals("" + id)) {
                    viewHolder.goToUseText.setText(AppResources.StringRes.go_to_use);
                } else {
                    viewHolder.goToUseText.setText(AppResources.StringRes.not_bind_ticket);
                }

                // Whole days left, rounded up. For example, 90000 seconds is 1.04 days, which
                // becomes 2 and selects the resource name "ticket_duetime_02"; exactly 86400
                // seconds gives 1.
                int lastTime = (int) Math.ceil((ticket.getEndTime() - currentTime) * 1.0d / (24 * 60 * 60));
                Log.d("ActivityTicketAdapter", "lastTime = " + lastTime + ", difftime = " + remainingSeconds);
                // Only 1 to 3 remaining days get a countdown badge. lastTime is at least 1 here,
                // since this branch requires a positive remainder.
                if (lastTime <= 3 && lastTime > 0) {
                    viewHolder.statusImage.setImageResource(NotchHelper.getDrawableResId(context, ("ticket_duetime_0" + lastTime)));
                    viewHolder.statusImage.setVisibility(View.VISIBLE);
                }
                // Active colours are set first so the night and high-contrast blocks below can
                // override some of them.
                viewHolder.numberText.setTextColor(context.getResources().getColor(AppResources.ColorRes.ticket_number_life_color));
                viewHolder.unitText.setTextColor(context.getResources().getColor(AppResources.ColorRes.ticket_number_life_color));
                viewHolder.titleText.setTextColor(context.getResources().getColor(AppResources.ColorRes.ticket_title_life_color));
                viewHolder.contentText.setTextColor(context.getResources().getColor(AppResources.ColorRes.ticket_content_life_color));
                viewHolder.timeTitleText.setTextColor(context.getResources().getColor(AppResources.ColorRes.ticket_time_space_life_color));
                viewHolder.dueTimeText.setTextColor(context.getResources().getColor(AppResources.ColorRes.ticket_time_space_life_color));

                // Night mode swaps the card and button backgrounds to the ticket drawables and
                // replaces the text colours. High contrast is checked only outside night mode.
                if (AccountState.isNightMode()) {
                    ViewStyleUtil.applyBackground(viewHolder.rootLayout,
                            context.getResources().getDrawable(AppResources.DrawableRes2.ticket_bg),
                            "rl_root");

                    viewHolder.titleText.setTextColor(context.getResources().getColor(AppResources.ColorRes.color_222222));
                    viewHolder.contentText.setTextColor(white66Color);
                    viewHolder.timeTitleText.setTextColor(white66Color);
                    viewHolder.dueTimeText.setTextColor(white66Color);

                    viewHolder.goToUseText.setBackgroundResource(AppResources.DrawableRes2.ticket_to_use);
                } else {
                    if (AccountState.isHighContrast()) {
                        int blackcolor = context.getResources().getColor(AppResources.ColorRes.color_222222);
                        viewHolder.titleText.setTextColor(blackcolor);
                        viewHolder.contentText.setTextColor(blackcolor);
                        viewHolder.timeTitleText.setTextColor(blackcolor);
                        viewHolder.dueTimeText.setTextColor(blackcolor);
                    }
                }
            } else {
                // The greyed state hides the use button and paints all six texts in the gone
                // colour. Only a ticket that is actually past its end time gets the expired badge.
                viewHolder.goToUseText.setVisibility(View.GONE);
                if (overdue) {
                    viewHolder.statusImage.setImageResource(AppResources.DrawableRes2.ticket_duetime);
                    viewHolder.statusImage.setVisibility(View.VISIBLE);
                }
                int ticketGoneColor = context.getResources().getColor(AppResources.ColorRes.ticket_gone_color);
                viewHolder.numberText.setTextColor(ticketGoneColor);
                viewHolder.unitText.setTextColor(ticketGoneColor);
                viewHolder.titleText.setTextColor(ticketGoneColor);
                viewHolder.contentText.setTextColor(ticketGoneColor);
                viewHolder.timeTitleText.setTextColor(ticketGoneColor);
                viewHolder.dueTimeText.setTextColor(ticketGoneColor);

                if (AccountState.isNightMode()) {
                    ViewStyleUtil.applyBackground(viewHolder.rootLayout,
                            context.getResources().getDrawable(AppResources.DrawableRes2.ticket_overdue_bg),
                            "rl_root");
                    viewHolder.titleText.setTextColor(white66Color);
                    viewHolder.contentText.setTextColor(white99Color);
                    viewHolder.timeTitleText.setTextColor(white99Color);
                    viewHolder.dueTimeText.setTextColor(white99Color);

                    // In night mode an expired ticket shows the button again, with the expired
                    // text and its own background; the click listener set below is still attached
                    // to it.
                    if (overdue) {
                        viewHolder.goToUseText.setVisibility(View.VISIBLE);
                        viewHolder.goToUseText.setText(AppResources.StringRes.has_due_time);
                        viewHolder.goToUseText.setBackgroundResource(AppResources.DrawableRes2.overdue_ticket_btn);
                    }
                }
            }

            // Runs after both branches, so in night mode the value and unit texts end up white and
            // the status image is hidden, overriding any badge set above.
            if (AccountState.isNightMode()) {
                viewHolder.numberText.setTextColor(context.getResources().getColor(AppResources.ColorRes.color_ffffff));
                viewHolder.unitText.setTextColor(context.getResources().getColor(AppResources.ColorRes.color_ffffff));
                viewHolder.statusImage.setVisibility(View.GONE);
            }

            int type = ticket.getType();
            String endTime = formatDate(ticket.getEndTime());
            // The description is hidden when empty or null, but its text is still set so a
            // recycled row doesn't keep an old description.
            viewHolder.contentText.setVisibility(TextUtils.isEmpty(ticket.getDescription()) ? View.GONE: View.VISIBLE);
            viewHolder.contentText.setText(ticket.getDescription());
            viewHolder.dueTimeText.setText(endTime);
            // The type decides the big number, its unit and the title: 1 is a discount, 2 a fixed
            // face value, 3 a spend-threshold reduction with a "(满X减Y)" detail, and 4 is
            // experience days with the detail hidden. Types 2 and 3 cast their amounts to int, so
            // fractions are dropped.
            switch (type) {
                case 1:
                    viewHolder.numberText.setText(""+ticket.getDiscount());
                    viewHolder.unitText.setText("折");
                    viewHolder.titleText.setText("折扣券");
                    viewHolder.detailText.setText("");
                    viewHolder.detailText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.numberText.setText(""+(int)ticket.getFaceValue());
                    viewHolder.unitText.setText("元");
                    viewHolder.titleText.setText("定额券");
                    viewHolder.detailText.setText("");
                    viewHolder.detailText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.numberText.setText(""+(int)ticket.getReduceAmount());
                    viewHolder.unitText.setText("元");
                    viewHolder.titleText.setText("满减券");
                    // The threshold detail is built inside a try, so a failure there affects only
                    // the detail text; the number, unit and title set above remain.
                    try {
                        Log.d("ActivityTicketAdapter", "fullPrice = " + ticket.getFullPrice());
                        viewHolder.detailText.setText("(满" + (int) ticket.getFullPrice() + "减" + (int) ticket.getReduceAmount() + ")");
                        viewHolder.detailText.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    viewHolder.numberText.setText(""+ticket.getExperienceDays());
                    viewHolder.unitText.setText("天");
                    viewHolder.titleText.setText("体验券");
                    viewHolder.detailText.setText("");
                    viewHolder.detailText.setVisibility(View.GONE);
                    break;
            }
        }
        // A new listener is attached on every bind, so a recycled button reports the position it
        // currently shows. Taps are ignored while no listener is registered.
        viewHolder.goToUseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTicketClick(position);
                }
            }
        });
        return convertView;
    }
}
