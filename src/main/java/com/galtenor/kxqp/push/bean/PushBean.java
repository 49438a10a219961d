package com.galtenor.kxqp.push.bean;

import java.io.Serializable;

/**
 * 推送信息上报的载体，随 report_push_info 意图的 pushInfo 附加项传入
 */
public class PushBean implements Serializable {
}
