/*
 * Places the order from the attached activity's intent in the background, then opens the returned
 * url in a browser and starts WancmsSDKAppService with a payResult extra under the login_success
 * key so the payment can be checked later. The order number goes into PayInfo first, which is
 * where ServerApi.queryPayResult reads it. attach must run before pay.
 */
package com.zentemex.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.pay.PayInfo;
import com.zentemex.sdk.util.ApiClient;

import org.json.JSONObject;

/**
 * 网页支付: 服务器按 intent 中的订单下单并给出支付页面, 用浏览器打开, 再启动 WancmsSDKAppService 查询支付结果
 */
public class WebPayment {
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
                // A failed order stops here with the server's message; unlike VoucherPayment,
                // success shows no toast and the activity is left open.
                if (result.code != 1) {
                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject data = new JSONObject(result.data);
                    PayInfo.orderNo = data.getString("orderid");
                    // The channel id is kept as text; a missing id extra gives "0".
                    PayInfo.payChannel = String.valueOf(activity.getIntent().getIntExtra("id", 0));
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url"))));
                    Intent service = new Intent(activity, WancmsSDKAppService.class);
                    service.putExtra("login_success", "payResult");
                    activity.startService(service);
                } catch (Exception e) {
                    // A reply without orderid or url, or no app able to open the url, lands here;
                    // orderNo may already have been overwritten by then.
                    Toast.makeText(activity, "支付页面打开失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
