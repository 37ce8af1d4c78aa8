/*
 * Filled by Gson at login; a non-null userInfo is what showPay and showFloatView treat as logged
 * in.
 */
package com.zentemex.sdk.domain;

/**
 * 当前登录的用户
 */
public class WancmsUserInfo {
    public String username;
    public String trumpetusername;
}
