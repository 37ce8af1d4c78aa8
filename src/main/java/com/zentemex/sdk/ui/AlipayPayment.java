/*
 * Binds the activity with attach and then starts the pay flow inherited from WebPayment.
 */
package com.zentemex.sdk.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * 支付宝支付: 在支付宝的支付页面完成, 与 WebPayment 相同
 */
public class AlipayPayment extends WebPayment {
    public void pay(FragmentActivity activity) {
        attach(activity);
        pay();
    }
}
