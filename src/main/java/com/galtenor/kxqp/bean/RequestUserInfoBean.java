package com.galtenor.kxqp.bean;

/**
 * 注册请求的参数：渠道、设备与用户三部分
 */
public class RequestUserInfoBean {
    public ChannelInfo channelInfo;
    public DeviceInfo deviceInfo;
    public UserInfo userInfo;
}
