/*
 * Sent to paymentSuccess when the charge screen finishes paid; money is the amount from the
 * intent.
 */
package com.zentemex.sdk.domain;

/**
 * 支付成功回调信息
 */
public class PaymentCallbackInfo {
    public double money;
    public String msg;

    public PaymentCallbackInfo(double money, String msg) {
        this.money = money;
        this.msg = msg;
    }
}
