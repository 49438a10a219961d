package com.galtenor.kxqp.bean;

/**
 * 注册请求中的用户信息
 */
public class UserInfo {
    public String userName;
    public String password;
    public String phoneNumber;
}
