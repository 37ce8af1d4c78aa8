/*
 * Asks the server, through ApiClient's post, whether the order whose number is in PayInfo.orderNo
 * has been paid; an order must have been placed first so that orderNo is set, since post drops a
 * null orderid from the request.
 */
package com.zentemex.sdk.util;

import android.content.Context;

import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.pay.PayInfo;

/**
 * 查询进行中订单 (PayInfo.orderNo) 的支付结果, code 1 为已支付
 */
public class ServerApi {
    private static ServerApi instance;
    private Context context;

    private ServerApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ServerApi getInstance(Context context) {
        if (instance == null) {
            instance = new ServerApi(context);
        }
        return instance;
    }

    public ResultCode queryPayResult() {
        return ApiClient.getInstance(context).post("payresult", "orderid", PayInfo.orderNo);
    }
}
