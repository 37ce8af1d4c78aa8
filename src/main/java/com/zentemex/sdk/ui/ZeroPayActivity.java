/*
 * Runs the order from its own launch intent in the background as soon as it is created, shows the
 * server's message, and returns RESULT_OK to the caller only when the code is 1, finishing in
 * every case.
 */
package com.zentemex.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.util.ApiClient;

/**
 * 应付金额为 0 时下单: 服务器按 0 元记录订单, 成功返回 RESULT_OK
 */
public class ZeroPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return ApiClient.getInstance(ZeroPayActivity.this).order(getIntent());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                Toast.makeText(ZeroPayActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                // A network failure gives code -1 and so RESULT_CANCELED.
                setResult(result.code == 1 ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }.execute();
    }
}
