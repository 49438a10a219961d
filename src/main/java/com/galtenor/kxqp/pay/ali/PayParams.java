package com.galtenor.kxqp.pay.ali;

/**
 * 发起支付的参数：支付标记、实付金额、原价、订单标题和订单类型
 */
public class PayParams {
    private String flag;
    private String money;
    private String originMoney;
    private String title;
    private String orderType;

    public PayParams(String flag, String money, String originMoney, String title) {
        this.flag = flag;
        this.money = money;
        this.originMoney = originMoney;
        this.title = title;
    }

    public String getFlag() {
        return flag;
    }

    public String getMoney() {
        return money;
    }

    public String getOriginMoney() {
        return originMoney;
    }

    public String getTitle() {
        return title;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
