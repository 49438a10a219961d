package com.galtenor.kxqp.points.bean;

import java.util.List;

/**
 * The coin mall's catalogue from the points server (Gson bean): VIP offers and coupon offers.
 */
public class CoinsMallBean {
    private List<ExchangeBean> vip;
    private List<ExchangeBean> ticket;

    public List<ExchangeBean> getVip() {
        return vip;
    }

    public List<ExchangeBean> getTicket() {
        return ticket;
    }

    /**
     * One offer: its id, name, price in coins, how many coupons it gives and for how many days
     * they hold.
     */
    public static class ExchangeBean {
        private String id;
        private String name;
        private String coins;
        private String times;
        private String eday;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoins() {
            return coins;
        }

        public String getTimes() {
            return times;
        }

        public String getEday() {
            return eday;
        }

        @Override
        public String toString() {
            return "ExchangeBean{id=" + id + ", name=" + name + ", coins=" + coins
                    + ", times=" + times + ", eday=" + eday + "}";
        }
    }
}
