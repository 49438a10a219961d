package com.galtenor.kxqp.ui.shrink;

import com.galtenor.kxqp.bean.ActivityTicketBean;

import java.util.List;

/**
 * 优惠券列表请求的回调类型（CouponDialog.loadTickets 用它交回结果）。
 */
public class TicketHttpEngine {

    public interface TicketResponseListener {
        /**
         * @param list 用户的优惠券
         * @param code 200 表示请求成功
         * @param msg  失败时的说明
         */
        void response(List<ActivityTicketBean> list, int code, String msg);
    }
}
