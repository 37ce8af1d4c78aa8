/*
 * Shows a QR code for data along with the price and the title, then polls the server for the order
 * while the dialog is started. The constructor records orderNo and title in PayInfo before any
 * polling. onStart launches one pool task that sleeps, queries, and on code 1 sets payStatus to 1,
 * dismisses the dialog and finishes the activity on the UI thread. onStop clears polling, so the
 * loop ends after its current sleep and query.
 */
package com.zentemex.sdk.pay;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.util.Logger;
import com.zentemex.sdk.util.MResource;
import com.zentemex.sdk.util.ServerApi;
import com.zentemex.sdk.util.ThreadPoolManager;

/**
 * 扫码支付: 显示 data 的二维码、金额和标题, 每 2 秒查询订单, 支付后关闭充值页面
 */
public class QrPayDialog extends Dialog {
    private FragmentActivity activity;
    private String data;
    private double payMoney;
    private String title;
    /**
     * Volatile because the UI thread writes it and the pool thread reads it on every loop.
     */
    private volatile boolean polling;

    public QrPayDialog(FragmentActivity activity, String data, String orderNo, double payMoney, String title) {
        super(activity);
        this.activity = activity;
        this.data = data;
        this.payMoney = payMoney;
        this.title = title;
        // Written at construction, so creating a new dialog replaces any earlier order number.
        PayInfo.orderNo = orderNo;
        PayInfo.payChannel = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "photo_pay_dialog"));
        ((TextView) findViewById(MResource.getIdByName(getContext(), "id", "title"))).setText(title);
        ((TextView) findViewById(MResource.getIdByName(getContext(), "id", "tv_price1"))).setText("支付金额：" + payMoney + "元");
        ((ImageView) findViewById(MResource.getIdByName(getContext(), "id", "iv"))).setImageBitmap(createQrCode(data, 400));
    }

    @Override
    protected void onStart() {
        super.onStart();
        polling = true;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first query runs two seconds after start, not immediately.
                    while (polling) {
                        Thread.sleep(2000);
                        ResultCode result = ServerApi.getInstance(activity).queryPayResult();
                        if (result.code == 1) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // payStatus 1, set before finish, makes ChargeActivity.finish
                                    // report success.
                                    WancmsSDKAppService.payStatus = 1;
                                    dismiss();
                                    activity.finish();
                                }
                            });
                            // Returns after the first success, so this task finishes the activity
                            // only once.
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.msg("扫码支付查询中断");
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop; the worker notices at its next loop check, at most one
        // sleep and one query later.
        polling = false;
        super.onStop();
    }

    /**
     * Maps each matrix cell to a black or white ARGB pixel in row-major order at index y*size+x;
     * with size 400, cell (3,2) lands at 803.
     */
    private static Bitmap createQrCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Logger.msg("二维码生成失败: " + e);
            return null;
        }
    }
}
