package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One coupon of the user, as the ticket server lists it (see MyTicketActivity.parseTicketList).
 * Types: 1 discount (discount is the percentage paid), 2 full-reduce (fullPrice/reducePrice),
 * 3 fixed price, 4 VIP experience days. Times are in seconds.
 */
public class ActivityTicketBean implements Parcelable {
    /** Ids of activity coupons start with this prefix; plain coupons have numeric ids. */
    private static final String ACTIVITY_ID_PREFIX = "A";
    /** Payment name of the one-yuan flash sale. */
    private static final String FLASH_SALE_PAYMENT = "flash_sale";

    private String id;
    private int ticketId;
    private int activityId;
    private int type;
    private int discount;
    private float fixedPrice;
    private float fullPrice;
    private float reducePrice;
    private float faceValue;
    private int experienceDays;
    private String description;
    /** Payment the coupon belongs to, e.g. FLASH_SALE_PAYMENT; empty for none. */
    private String payment;
    private long endTime;
    private int status;
    private boolean usable = true;
    private List<String> orderIds = new ArrayList<>();

    public ActivityTicketBean() {
    }

    public static ActivityTicketBean fromJson(JSONObject obj, long currentTime) {
        ActivityTicketBean bean = new ActivityTicketBean();
        bean.id = obj.optString("id");
        bean.ticketId = obj.optInt("ticketId");
        bean.activityId = obj.optInt("activityId");
        bean.type = obj.optInt("type");
        bean.discount = obj.optInt("discount");
        bean.fixedPrice = (float) obj.optDouble("fixedPrice", 0);
        bean.fullPrice = (float) obj.optDouble("fullPrice", 0);
        bean.reducePrice = (float) obj.optDouble("reducePrice", 0);
        bean.faceValue = (float) obj.optDouble("faceValue", 0);
        bean.experienceDays = obj.optInt("experienceDays");
        bean.description = obj.optString("description");
        bean.payment = obj.optString("payment");
        bean.endTime = obj.optLong("endTime");
        bean.status = obj.optInt("status");
        bean.currentTime = currentTime;
        bean.usable = bean.isAvailable();
        JSONArray orders = obj.optJSONArray("orderIds");
        if (orders != null) {
            for (int i = 0; i < orders.length(); i++) {
                bean.orderIds.add(orders.optString(i));
            }
        }
        return bean;
    }

    /** Server time of the list this coupon came in, to judge expiry against. */
    private long currentTime;

    public static boolean isActivityTicket(String id) {
        return id != null && id.startsWith(ACTIVITY_ID_PREFIX);
    }

    public static boolean isFlashSalePayment(String payment) {
        return FLASH_SALE_PAYMENT.equals(payment);
    }

    /** Unused (status 0) and not yet past its end time. */
    public boolean isAvailable() {
        return status == 0 && endTime > currentTime;
    }

    /** Available and ending within three days. */
    public boolean isAboutToExpire() {
        return isAvailable() && endTime - currentTime <= 3 * 24 * 60 * 60;
    }

    public String getId() { return id; }
    public int getTicketId() { return ticketId; }
    public int getActivityId() { return activityId; }
    public int getType() { return type; }
    public int getDiscount() { return discount; }
    public float getFixedPrice() { return fixedPrice; }
    public float getFullPrice() { return fullPrice; }
    public float getReducePrice() { return reducePrice; }
    public float getReduceAmount() { return reducePrice; }
    public float getFaceValue() { return faceValue; }
    public int getExperienceDays() { return experienceDays; }
    public String getDescription() { return description; }
    public String getPayment() { return payment; }
    public long getEndTime() { return endTime; }
    public List<String> getOrderIds() { return orderIds; }
    public boolean isUsable() { return usable; }
    public void setUsable(boolean usable) { this.usable = usable; }

    protected ActivityTicketBean(Parcel in) {
        id = in.readString();
        ticketId = in.readInt();
        activityId = in.readInt();
        type = in.readInt();
        discount = in.readInt();
        fixedPrice = in.readFloat();
        fullPrice = in.readFloat();
        reducePrice = in.readFloat();
        faceValue = in.readFloat();
        experienceDays = in.readInt();
        description = in.readString();
        payment = in.readString();
        endTime = in.readLong();
        status = in.readInt();
        usable = in.readInt() == 1;
        currentTime = in.readLong();
        orderIds = new ArrayList<>();
        in.readStringList(orderIds);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(ticketId);
        dest.writeInt(activityId);
        dest.writeInt(type);
        dest.writeInt(discount);
        dest.writeFloat(fixedPrice);
        dest.writeFloat(fullPrice);
        dest.writeFloat(reducePrice);
        dest.writeFloat(faceValue);
        dest.writeInt(experienceDays);
        dest.writeString(description);
        dest.writeString(payment);
        dest.writeLong(endTime);
        dest.writeInt(status);
        dest.writeInt(usable ? 1 : 0);
        dest.writeLong(currentTime);
        dest.writeStringList(orderIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivityTicketBean> CREATOR = new Creator<ActivityTicketBean>() {
        @Override
        public ActivityTicketBean createFromParcel(Parcel in) {
            return new ActivityTicketBean(in);
        }

        @Override
        public ActivityTicketBean[] newArray(int size) {
            return new ActivityTicketBean[size];
        }
    };
}
