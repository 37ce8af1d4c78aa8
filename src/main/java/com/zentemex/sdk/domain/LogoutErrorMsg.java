/*
 * Holder for the code and message of a failed logout.
 */
package com.zentemex.sdk.domain;

/**
 * 注销失败信息
 */
public class LogoutErrorMsg {
    public int code;
    public String msg;
}
