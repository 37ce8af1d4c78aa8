package com.zentemex.sdk;

import static com.zentemex.sdk.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.zentemex.sdk.domain.WancmsUserInfo;
import com.zentemex.sdk.pay.PayInfo;
import com.zentemex.sdk.util.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class WancmsSDKAppServiceTest {
    @Test
    public void payResultPollingEndsOnceTheOrderIsPaid() throws Exception {
        freshState();
        // Points ApiClient at the local PlatformServer, so every request the service makes during
        // the test is answered by that server.
        ApiClient.baseUrl = "http://127.0.0.1:" + PlatformServer.PORT + "/";
        WancmsSDKAppService.userInfo = new WancmsUserInfo();
        WancmsSDKAppService.userInfo.username = USER;
        Intent order = new Intent().putExtra("id", 3).putExtra("money", 6.5).putExtra("paymoney", 6.5);
        // Channel 3 is neither 1 nor 2, so the server leaves this order unpaid until markPaid is
        // called, and the service must keep polling.
        PayInfo.orderNo = new JSONObject(ApiClient.getInstance(RuntimeEnvironment.getApplication()).order(order).data).getString("orderid");
        PayInfo.money = 6.5;

        ServiceController<WancmsSDKAppService> service = Robolectric.buildService(WancmsSDKAppService.class,
                new Intent().putExtra("login_success", "payResult")).create().startCommand(0, 1);
        assertTrue(WancmsSDKAppService.serviceRunning);
        Thread.sleep(2500);
        await(() -> !ShadowLog.getLogsForTag("aaapay").isEmpty());
        // While the order is unpaid, the service has logged under "aaapay" but still reports
        // status 0 and is still polling.
        assertEquals(0, WancmsSDKAppService.payStatus);
        assertTrue(WancmsSDKAppService.payPolling);

        PlatformServer.markPaid(PayInfo.orderNo);
        await(() -> WancmsSDKAppService.payStatus == 1);
        assertFalse(WancmsSDKAppService.payPolling);
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").get(0).msg.contains("6.5"));
        // The conversion report takes an int amount, so the 6.5 paid arrives there as 6.
        assertTrue(ShadowLog.getLogsForTag("ConvertReportHelper").get(0).msg.endsWith(" 6"));
        // Destroying the service must clear serviceRunning, which is a static flag that later
        // tests also read.
        service.destroy();
        assertFalse(WancmsSDKAppService.serviceRunning);
    }
}
