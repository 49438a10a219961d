package com.galtenor.kxqp.pay.ali;

/**
 * VIP 页面上的一个支付方式（id: 1 支付宝, 2/5 微信, 3 JD, 4 JD白条）
 */
public class PayTypeItem {
    private String name;
    private int icon;
    private boolean checked;
    private String tip;
    private int id;

    public PayTypeItem(String name, int icon, boolean checked, String tip, int id) {
        this.name = name;
        this.icon = icon;
        this.checked = checked;
        this.tip = tip;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
