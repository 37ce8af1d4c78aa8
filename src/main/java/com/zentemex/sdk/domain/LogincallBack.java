/*
 * Parsed by Gson from the login reply's data text and passed to loginSuccess.
 */
package com.zentemex.sdk.domain;

/**
 * 登录成功回调信息
 */
public class LogincallBack {
    public String username;
    public String sign;
    public long logintime;
    public int RealNameType;
}
