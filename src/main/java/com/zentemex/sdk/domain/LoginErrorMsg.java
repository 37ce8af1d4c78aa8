/*
 * Carries the server code and message of a failed login to loginError.
 */
package com.zentemex.sdk.domain;

/**
 * 登录失败信息
 */
public class LoginErrorMsg {
    public int code;
    public String msg;

    public LoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
