/*
 * Codes used: -1 not logged in, -2 bad amount, 0 unfinished; money is the parsed amount, or 0.
 */
package com.zentemex.sdk.domain;

/**
 * 支付失败信息
 */
public class PaymentErrorMsg {
    public int code;
    public String msg;
    public double money;

    public PaymentErrorMsg(int code, String msg, double money) {
        this.code = code;
        this.msg = msg;
        this.money = money;
    }
}
