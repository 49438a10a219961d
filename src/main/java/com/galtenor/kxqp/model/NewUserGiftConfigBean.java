/*
 * Response model with an int code, a message and a DataBean payload. The payload holds an int
 * times, a rule text and a list of TicketBean entries. TicketBean keeps its prices, discount and
 * times as Strings, has rid as its only int, and carries an orderIdList. No accessor defaults or
 * checks anything, so each object field stays null until set. The toString methods nest, printing
 * the payload and then each ticket in turn.
 */
package com.galtenor.kxqp.model;

import java.util.List;

public class NewUserGiftConfigBean {

    /**
     * Kept as a raw int; this class assigns it no meaning.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The null check gives the same text as plain concatenation would: a missing payload
        // prints data=null.
        return "NewUserGiftConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + (data != null ? data.toString() : null) +
                '}';
    }

    /**
     * Payload of the response. getTicket returns null, not an empty list, when ticket was never
     * set.
     */
    public static class DataBean {

        /**
         * A plain int, 0 when never set; nothing here limits its range.
         */
        private int times;
        private String ruleText;
        /**
         * Entries keep their list order, and duplicates are not filtered.
         */
        private List<TicketBean> ticket;

        public String getRuleText() {
            return ruleText;
        }

        public List<TicketBean> getTicket() {
            return ticket;
        }

        public int getTimes() {
            return times;
        }

        public void setRuleText(String ruleText) {
            this.ruleText = ruleText;
        }

        public void setTicket(List<TicketBean> ticket) {
            this.ticket = ticket;
        }

        public void setTimes(int times) {
            this.times = times;
        }


        @Override
        public String toString() {
            // Ticket entries print through TicketBean.toString, one after another inside the list
            // brackets.
            return "DataBean{" +
                    "times=" + times +
                    ", ruleText='" + ruleText + '\'' +
                    ", ticket=" + ticket +
                    '}';
        }

        /**
         * One ticket. Prices, discount and both times are Strings, so any arithmetic or date
         * comparison needs parsing outside this class.
         */
        public static class TicketBean {
            /**
             * A String even though the name refers to days, so a count must be parsed before use.
             */
            private String experienceDays;
            private String fixedPrice;
            private String fullPrice;
            private String reducePrice;
            private String ticketDiscount;
            private String ticketEndTime;
            private String ticketStartTime;
            /**
             * The only numeric field of a ticket; 0 when never set.
             */
            private int rid;
            /**
             * ticketId is a String and rid is an int; the two are separate values, each set on its
             * own.
             */
            private String ticketId;
            private String ticketText;
            private String ticketType;
            private String value;
            private String unit;
            private String couponMsg;
            private String couponTitle;
            private String ticketEndTimeMsg;
            /**
             * getOrderIdList returns the stored list itself, so changes made through it show up on
             * this ticket.
             */
            private List<String> orderIdList;

            public String getCouponMsg() {
                return couponMsg;
            }

            public String getCouponTitle() {
                return couponTitle;
            }

            public String getExperienceDays() {
                return experienceDays;
            }

            public String getFixedPrice() {
                return fixedPrice;
            }

            public String getFullPrice() {
                return fullPrice;
            }

            public List<String> getOrderIdList() {
                return orderIdList;
            }

            public String getReducePrice() {
                return reducePrice;
            }

            public int getRid() {
                return rid;
            }

            public String getTicketDiscount() {
                return ticketDiscount;
            }

            public String getTicketEndTime() {
                return ticketEndTime;
            }

            public String getTicketEndTimeMsg() {
                return ticketEndTimeMsg;
            }

            public String getTicketId() {
                return ticketId;
            }

            public String getTicketStartTime() {
                return ticketStartTime;
            }

            public String getTicketText() {
                return ticketText;
            }

            public String getTicketType() {
                return ticketType;
            }

            public String getUnit() {
                return unit;
            }

            public String getValue() {
                return value;
            }

            public void setCouponMsg(String couponMsg) {
                this.couponMsg = couponMsg;
            }

            public void setCouponTitle(String couponTitle) {
                this.couponTitle = couponTitle;
            }

            public void setExperienceDays(String experienceDays) {
                this.experienceDays = experienceDays;
            }

            public void setFixedPrice(String fixedPrice) {
                this.fixedPrice = fixedPrice;
            }

            public void setFullPrice(String fullPrice) {
                this.fullPrice = fullPrice;
            }

            public void setOrderIdList(List<String> orderIdList) {
                this.orderIdList = orderIdList;
            }

            public void setReducePrice(String reducePrice) {
                this.reducePrice = reducePrice;
            }

            public void setRid(int rid) {
                this.rid = rid;
            }

            public void setTicketDiscount(String ticketDiscount) {
                this.ticketDiscount = ticketDiscount;
            }

            public void setTicketEndTime(String ticketEndTime) {
                this.ticketEndTime = ticketEndTime;
            }

            public void setTicketEndTimeMsg(String ticketEndTimeMsg) {
                this.ticketEndTimeMsg = ticketEndTimeMsg;
            }

            public void setTicketId(String ticketId) {
                this.ticketId = ticketId;
            }

            public void setTicketStartTime(String ticketStartTime) {
                this.ticketStartTime = ticketStartTime;
            }

            public void setTicketText(String ticketText) {
                this.ticketText = ticketText;
            }

            public void setTicketType(String ticketType) {
                this.ticketType = ticketType;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public void setValue(String value) {
                this.value = value;
            }

            @Override
            public String toString() {
                // Prints every field; orderIdList goes through the list's own toString and prints
                // null when unset.
                return "TicketBean{" +
                        "experienceDays='" + experienceDays + '\'' +
                        ", fixedPrice='" + fixedPrice + '\'' +
                        ", fullPrice='" + fullPrice + '\'' +
                        ", reducePrice='" + reducePrice + '\'' +
                        ", ticketDiscount='" + ticketDiscount + '\'' +
                        ", ticketEndTime='" + ticketEndTime + '\'' +
                        ", ticketStartTime='" + ticketStartTime + '\'' +
                        ", rid=" + rid +
                        ", ticketId='" + ticketId + '\'' +
                        ", ticketText='" + ticketText + '\'' +
                        ", ticketType='" + ticketType + '\'' +
                        ", value='" + value + '\'' +
                        ", unit='" + unit + '\'' +
                        ", couponMsg='" + couponMsg + '\'' +
                        ", couponTitle='" + couponTitle + '\'' +
                        ", ticketEndTimeMsg='" + ticketEndTimeMsg + '\'' +
                        ", orderIdList=" + orderIdList +
                        '}';
            }
        }
    }
}
