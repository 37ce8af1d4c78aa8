package com.zentemex.sdk;

import static com.zentemex.sdk.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WancmsSDKActivityTest {
    private ActivityController<WancmsSDKActivity> controller;
    private WancmsSDKActivity activity;

    @Before
    public void setUp() throws Exception {
        freshState();
        controller = Robolectric.buildActivity(WancmsSDKActivity.class).setup();
        activity = controller.get();
        await(() -> WancmsSDKAppService.loginInProgress);
    }

    @Test
    public void initOpensLoginAndTheRightPasswordLogsIn() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        submitLogin(USER, PASSWORD);
        await(() -> WancmsSDKAppService.userInfo != null);
        assertFalse(dialog.isShowing());
        assertFalse(WancmsSDKAppService.loginInProgress);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("username:" + USER));
    }
}
