package com.zentemex.sdk.domain;

/**
 * 充值页面的监听, ChargeView 只持有它
 */
public interface OnChargerListener {
}
