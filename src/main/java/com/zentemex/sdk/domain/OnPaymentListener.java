/*
 * Receives showPay's result: at once for bad input, or later when ChargeActivity finishes.
 */
package com.zentemex.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo paymentcallbackinfo);

    void paymentError(PaymentErrorMsg paymenterrormsg);
}
