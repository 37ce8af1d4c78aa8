/*
 * Hosts ChargeView and turns the end of the screen into exactly one call to the listener stored by
 * showPay. onCreate resets payStatus to 0. QrPayDialog sets it to 1, and so does an OK result for
 * request 400; onResume or onActivityResult then finishes the screen. finish reads payStatus to
 * choose between success and error.
 */
package com.zentemex.sdk.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.domain.OnChargerListener;
import com.zentemex.sdk.domain.OnPaymentListener;
import com.zentemex.sdk.domain.PaymentCallbackInfo;
import com.zentemex.sdk.domain.PaymentErrorMsg;
import com.zentemex.sdk.view.ChargeView;

/**
 * 充值页面: 显示 ChargeView, 关闭时把结果交给 showPay 传入的 OnPaymentListener
 */
public class ChargeActivity extends FragmentActivity implements OnChargerListener {
    /**
     * Static and single-use: showPay sets it and finish clears it.
     */
    public static OnPaymentListener paymentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so that a success from an earlier order is not reported for this one.
        WancmsSDKAppService.payStatus = 0;
        setContentView(new ChargeView(this, this).getRootView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从支付页面回来时订单已支付
        if (WancmsSDKAppService.payStatus == 1) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && resultCode == RESULT_OK) {
            WancmsSDKAppService.payStatus = 1;
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Taken and cleared before the call, so a second finish reports nothing.
        OnPaymentListener listener = paymentListener;
        paymentListener = null;
        if (listener == null) {
            return;
        }
        // The amount showPay put in the intent, or 0 if the extra is missing.
        double money = getIntent().getDoubleExtra("money", 0);
        if (WancmsSDKAppService.payStatus == 1) {
            listener.paymentSuccess(new PaymentCallbackInfo(money, "支付成功"));
        } else {
            listener.paymentError(new PaymentErrorMsg(0, "支付未完成", money));
        }
    }
}
