/*
 * Adds the coupon chosen through setCoupon to the order: attach puts cid and paymoney on the
 * activity intent that VoucherPayment.pay later hands to ApiClient.order.
 */
package com.zentemex.sdk.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * 平台币支付: 服务器按抵扣券和平台币数 (payMoney) 扣除平台币
 */
public class PlatformCoinPayment extends VoucherPayment {
    private String couponId;
    private double payMoney;

    public void setCoupon(String couponId, double payMoney) {
        this.couponId = couponId;
        this.payMoney = payMoney;
    }

    @Override
    public void attach(FragmentActivity activity) {
        super.attach(activity);
        // Call setCoupon first: without it cid stays null, which post leaves out of the request,
        // and paymoney goes as 0.
        activity.getIntent().putExtra("cid", couponId).putExtra("paymoney", payMoney);
    }
}
