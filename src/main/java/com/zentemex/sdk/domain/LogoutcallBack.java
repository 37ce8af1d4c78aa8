/*
 * Holds the username of the user logging out, captured before userInfo is cleared.
 */
package com.zentemex.sdk.domain;

/**
 * 注销成功回调信息
 */
public class LogoutcallBack {
    public String username;

    public LogoutcallBack(String username) {
        this.username = username;
    }
}
