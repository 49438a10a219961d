package com.galtenor.kxqp.bean;

/**
 * One purchasable plan from the server's order list (PayUtil.parseOrderList), or one built for a
 * single payment (NoAdVipUpgradeUtil). The screens read it under several names, so each value is
 * kept once and reached through each of the names its callers use:
 * id = orderId = productId = pay flag; price = orderCurrentPrice = currentPrice;
 * originPrice = orderOldPrice = originalPrice; key = orderType; subject = orderContent;
 * duration = orderTime (days); name = orderName; itemTitle = badge = orderTitle;
 * title = label = orderSubTitle; titleExtra = extra = orderDsc; pricePerDay = tip = discountMsg,
 * with tColor = icon / bColor = tag as its text and background colours (NewPayVipActivity copies
 * the plan under the second names, OrderRecyclerAdapter shows it under the first);
 * cycleRule = order_rule; cyclePrice = renewPrice = future_price.
 */
public class OrderInfo {
    private String orderId;
    private String orderType;
    private String orderCurrentPrice;
    private String orderOldPrice;
    private String orderContent;
    private String orderName;
    private String orderTime;
    private String orderTitle;
    private String orderSubTitle;
    private String orderDsc;
    private String orderUnit;
    private String isPayTest;
    private String tColor;
    private String bColor;
    private String discountMsg;
    private boolean showDiscount;
    private String orderRule;
    private String futurePrice;
    private String buttonText;
    private boolean checked;
    // Nothing sets it: every plan shown in the list is selectable.
    private boolean enabled = true;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getId() {
        return orderId;
    }

    public void setId(String id) {
        this.orderId = id;
    }

    public void setProductId(String productId) {
        this.orderId = productId;
    }

    public String getPayFlag() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getKey() {
        return orderType;
    }

    public void setOrderCurrentPrice(String orderCurrentPrice) {
        this.orderCurrentPrice = orderCurrentPrice;
    }

    public String getPrice() {
        return orderCurrentPrice;
    }

    public void setPrice(String price) {
        this.orderCurrentPrice = price;
    }

    public String getCurrentPrice() {
        return orderCurrentPrice;
    }

    public void setOrderOldPrice(String orderOldPrice) {
        this.orderOldPrice = orderOldPrice;
    }

    public String getOriginPrice() {
        return orderOldPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.orderOldPrice = originPrice;
    }

    public String getOriginalPrice() {
        return orderOldPrice;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public String getSubject() {
        return orderContent;
    }

    public void setSubject(String subject) {
        this.orderContent = subject;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getName() {
        return orderName;
    }

    public void setName(String name) {
        this.orderName = name;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getDuration() {
        return orderTime;
    }

    public void setDuration(String duration) {
        this.orderTime = duration;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getItemTitle() {
        return orderTitle;
    }

    public void setOrderSubTitle(String orderSubTitle) {
        this.orderSubTitle = orderSubTitle;
    }

    public String getTitle() {
        return orderSubTitle;
    }

    public void setOrderDsc(String orderDsc) {
        this.orderDsc = orderDsc;
    }

    public String getTitleExtra() {
        return orderDsc;
    }

    public void setOrderUnit(String orderUnit) {
        this.orderUnit = orderUnit;
    }

    public void setIsPayTest(String isPayTest) {
        this.isPayTest = isPayTest;
    }

    public void setTColor(String tColor) {
        this.tColor = tColor;
    }

    public String getPricePerDayColor() {
        return tColor;
    }

    public void setBColor(String bColor) {
        this.bColor = bColor;
    }

    public String getPricePerDayBgColor() {
        return bColor;
    }

    public void setDiscountMsg(String discountMsg) {
        this.discountMsg = discountMsg;
    }

    public String getPricePerDay() {
        return discountMsg;
    }

    public void setShowDiscount(boolean showDiscount) {
        this.showDiscount = showDiscount;
    }

    public void setOrderRule(String orderRule) {
        this.orderRule = orderRule;
    }

    public String getCycleRule() {
        return orderRule;
    }

    public void setCycleRule(String cycleRule) {
        this.orderRule = cycleRule;
    }

    public void setFuturePrice(String futurePrice) {
        this.futurePrice = futurePrice;
    }

    public String getCyclePrice() {
        return futurePrice;
    }

    public void setCyclePrice(String cyclePrice) {
        this.futurePrice = cyclePrice;
    }

    public String getRenewPrice() {
        return futurePrice;
    }

    public String getLabel() {
        return orderSubTitle;
    }

    public void setLabel(String label) {
        this.orderSubTitle = label;
    }

    public String getIcon() {
        return tColor;
    }

    public void setIcon(String icon) {
        this.tColor = icon;
    }

    public String getTag() {
        return bColor;
    }

    public void setTag(String tag) {
        this.bColor = tag;
    }

    public String getTip() {
        return discountMsg;
    }

    public void setTip(String tip) {
        this.discountMsg = tip;
    }

    public String getBadge() {
        return orderTitle;
    }

    public void setBadge(String badge) {
        this.orderTitle = badge;
    }

    public String getExtra() {
        return orderDsc;
    }

    public void setExtra(String extra) {
        this.orderDsc = extra;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + ", orderType=" + orderType
                + ", price=" + orderCurrentPrice + ", originPrice=" + orderOldPrice
                + ", content=" + orderContent + ", time=" + orderTime
                + ", checked=" + checked + "}";
    }
}
