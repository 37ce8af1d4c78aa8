package com.zentemex.sdk.ui;

/**
 * 支付宝支付: 在支付宝的支付页面完成, 与 WebPayment 相同
 */
public class AlipayDirectPayment extends WebPayment {
}
