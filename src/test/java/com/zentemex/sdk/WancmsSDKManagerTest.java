/*
 * Covers two guard paths of WancmsSDKManager: initialisation when the platform server cannot be
 * reached, and showPay's check of the amount string. Both tests run in a Robolectric activity
 * after freshState() resets the shared state. The first test stops PlatformServer and restarts it
 * in finally, so the tests after it still find the server on its port. The second test collects
 * the listener's error messages and confirms that no activity was started.
 */
package com.zentemex.sdk;

import static com.zentemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zentemex.sdk.domain.OnPaymentListener;
import com.zentemex.sdk.domain.PaymentCallbackInfo;
import com.zentemex.sdk.domain.PaymentErrorMsg;
import com.zentemex.sdk.domain.WancmsUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class WancmsSDKManagerTest {
    @Test
    public void initWithTheServerDownToastsAndNeverSucceeds() throws Exception {
        freshState();
        PlatformServer.stop();
        try {
            // The flag is kept in a one-element array so the lambda can set it; it must stay false
            // because the ready callback never runs when init fails.
            boolean[] ready = {false};
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WancmsSDKManager.getInstance(activity, () -> ready[0] = true);
            // The failure shows up only as a toast, so the test waits for any toast before
            // checking the text.
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化失败"));
            assertFalse(ready[0]);
        } finally {
            PlatformServer.start();
        }
    }

    @Test
    public void showPayRefusesAnAmountThatIsNotAPositiveNumber() throws Exception {
        freshState();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WancmsSDKManager manager = WancmsSDKManager.getInstance(activity, () -> { });
        WancmsSDKAppService.userInfo = new WancmsUserInfo();
        List<String> errors = new ArrayList<>();
        OnPaymentListener listener = new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
                fail();
            }

            @Override
            public void paymentError(PaymentErrorMsg msg) {
                errors.add(msg.msg);
            }
        };
        // Each amount fails for a different reason: not a number, zero, negative, and NaN, which
        // parses but is not a positive number.
        for (String money : new String[]{"abc", "0", "-3", "NaN"}) {
            manager.showPay(activity, "r", money, "s", "p", "d", "", listener);
        }
        // Each refused amount calls paymentError exactly once, and the anonymous listener calls
        // fail() if any of them succeeds.
        assertEquals(4, errors.size());
        // A refused amount must not open the charge screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
