/*
 * Shared static order state: showPay sets money and productName, QrPayDialog sets payChannel and
 * orderNo, and each new order overwrites these.
 */
package com.zentemex.sdk.pay;

/**
 * 进行中的订单
 */
public class PayInfo {
    public static double amount;        // 实际支付的人民币金额
    public static double money;         // 商品金额
    public static String productName;
    public static String productDesc;
    public static String payChannel;
    public static String orderNo;       // 服务器订单号, 查询支付结果时使用
}
