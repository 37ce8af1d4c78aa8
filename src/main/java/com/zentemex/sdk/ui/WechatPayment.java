package com.zentemex.sdk.ui;

/**
 * 微信支付: 在微信的支付页面完成, 与 WebPayment 相同
 */
public class WechatPayment extends WebPayment {
}
