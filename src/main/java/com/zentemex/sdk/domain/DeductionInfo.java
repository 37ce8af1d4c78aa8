/*
 * Coupon holder with getters only; DeductionDialog labels rows by coupon_money and returns the
 * chosen object.
 */
package com.zentemex.sdk.domain;

/**
 * 抵扣券
 */
public class DeductionInfo {
    private String id;
    private String coupon_money;

    public String getId() {
        return id;
    }

    public String getCoupon_money() {
        return coupon_money;
    }
}
