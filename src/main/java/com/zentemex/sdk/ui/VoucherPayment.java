/*
 * Places an order from the attached activity's intent on a background AsyncTask and, back on the
 * main thread, toasts the server's message. A code of 1 stores the returned order number and both
 * balances in static fields, sets payStatus to 1 and finishes the activity. attach must run before
 * pay, because both the request and the result handling use the stored activity.
 */
package com.zentemex.sdk.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.pay.PayInfo;
import com.zentemex.sdk.util.ApiClient;

import org.json.JSONObject;

/**
 * 代金券支付: 服务器从用户余额中扣款 (渠道 id 取自 intent, 平台币为 1, 代金券为 2), 余额不足时拒绝
 */
public class VoucherPayment {
    protected FragmentActivity activity;

    public void attach(FragmentActivity activity) {
        this.activity = activity;
    }

    public void pay() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return ApiClient.getInstance(activity).order(activity.getIntent());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
                // Only code 1 counts as success; any other code, including -1 from a network
                // failure, leaves the activity open after the message.
                if (result.code == 1) {
                    try {
                        JSONObject data = new JSONObject(result.data);
                        PayInfo.orderNo = data.getString("orderid");
                        WancmsSDKAppService.platformCoinBalance = data.getDouble("ptb");
                        WancmsSDKAppService.voucherBalance = data.getDouble("djq");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // payStatus is set even when the reply data cannot be parsed, so a successful
                    // order still closes the screen, with the old balances kept.
                    WancmsSDKAppService.payStatus = 1;
                    activity.finish();
                }
            }
        }.execute();
    }
}
