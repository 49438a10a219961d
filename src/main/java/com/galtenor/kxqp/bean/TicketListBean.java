package com.galtenor.kxqp.bean;

import java.util.List;

/**
 * The ticket server's answer: the user's coupons, the server time, the end time of the running
 * coupon activity and the page that hands out coupons.
 */
public class TicketListBean {
    private String url;
    private long currentTime;
    private long endTime;
    private List<ActivityTicketBean> tickets;

    public TicketListBean(String url, long currentTime, long endTime, List<ActivityTicketBean> tickets) {
        this.url = url;
        this.currentTime = currentTime;
        this.endTime = endTime;
        this.tickets = tickets;
    }

    public String getUrl() { return url; }
    public long getCurrentTime() { return currentTime; }
    public long getEndTime() { return endTime; }
    public List<ActivityTicketBean> getTickets() { return tickets; }
    public void setTickets(List<ActivityTicketBean> tickets) { this.tickets = tickets; }
}
