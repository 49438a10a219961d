package com.galtenor.kxqp.bean;

/**
 * 注册请求中的渠道信息
 */
public class ChannelInfo {
    public int chid;
    public int subChid;
    public String pkgName;
}
