package com.galtenor.kxqp.pay.multi;

/**
 * 多开引擎的一个价格选项（服务器 prices 数组的一项）
 */
public class PayOption {
    private String orderId;
    private String price;
    private String title;
    private String types;
    private String label;
    private boolean selected;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "PayOption{orderId=" + orderId + ", price=" + price + ", title=" + title
                + ", types=" + types + ", label=" + label + ", selected=" + selected + "}";
    }
}
