/*
 * Checks the JJYOUSDK plugin against the host JJYXSDK under Robolectric. Each test starts from
 * fresh server and SDK state, initializes the plugin on a plain activity and waits for the host to
 * get an init result. The tests then drive login, pay, role reporting, the float view, exit,
 * lifecycle callbacks and the real-name hooks, and assert what reaches the host or PlatformServer.
 */
package com.elvaTix.plugins;

import static com.zentemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.jjyou.elvatix.JJYXSDK;
import com.jjyou.elvatix.SDKParams;
import com.jjyou.elvatix.bean.PayParams;
import com.jjyou.elvatix.bean.UserExtraData;
import com.jjyou.elvatix.interfaces.IRealNameCallback;
import com.jjyou.elvatix.interfaces.IRedPacketCallback;
import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.ui.ChargeActivity;
import com.zentemex.sdk.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JJYOUSDKTest {
    private Activity game;
    private JJYXSDK host;
    private JJYOUSDK plugin;

    @Before
    public void setUp() throws Exception {
        // freshState must come first so that the plugin starts against a reset server with no
        // logged-in user.
        freshState();
        host = JJYXSDK.getInstance();
        // host is a singleton, so results left by an earlier test would satisfy the awaits below
        // unless cleared here.
        host.initResult = null;
        host.loginResult = null;
        host.payResult = null;
        host.logoutCount = 0;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = JJYOUSDK.getInstance();
        plugin.Init(game, new SDKParams());
        // Init reports back asynchronously, so the test waits instead of checking at once.
        await(() -> host.initResult != null);
    }

    private void login() throws Exception {
        plugin.onLogin(game);
        // submitLogin fills the newest dialog, which is the login dialog onLogin just opened.
        submitLogin(USER, PASSWORD);
        await(() -> host.loginResult != null);
    }

    @Test
    public void initReportsSuccessToTheHost() {
        assertEquals(0, host.initResult.code);
        assertEquals("初始化成功", host.initResult.msg);
        assertNotNull(host.activityCallback);
    }

    @Test
    public void loginHandsTheHostTheUserAndShowsTheFloatView() throws Exception {
        plugin.onLogin(game);
        submitLogin(USER, "wrong");
        // A wrong password only shows a toast and leaves loginResult unset, and the same dialog
        // then takes the right password.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(host.loginResult);
        submitLogin(USER, PASSWORD);
        await(() -> host.loginResult != null);
        JSONObject json = new JSONObject(host.loginResult);
        assertEquals(USER, json.getString("uid"));
        assertFalse(json.getString("token").isEmpty());
        assertTrue(json.getLong("logintime") > 0);
        assertNotNull(floatView(game.getWindow().getDecorView()));

        // onSwitchLogin must open a new dialog rather than reshow the old one.
        Dialog first = ShadowDialog.getLatestDialog();
        plugin.onSwitchLogin(game);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payOpensTheChargeScreenAndReportsTheCpOrder() throws Exception {
        login();
        PayParams params = new PayParams();
        params.cporderID = "cp-9";
        params.orderID = "o-9";
        // price is divided by 100 on the way: 650 gives money 6.5, and orderID travels as attach.
        params.price = 650;
        params.productName = "元宝";
        plugin.onPay(game, params);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(6.5, intent.getDoubleExtra("money", 0), 0);
        assertEquals("o-9", intent.getStringExtra("attach"));
        // Finishing the charge screen while payStatus is still 0 reports nothing to the host.
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        charge.finish();
        assertNull(host.payResult);

        plugin.onPay(game, params);
        charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // With payStatus 1 the finish reports code 103 carrying the cp order id in msg.
        WancmsSDKAppService.payStatus = 1;
        charge.finish();
        assertEquals(103, host.payResult.code);
        assertEquals("cp-9", host.payResult.msg);
    }

    @Test
    public void roleDataIsSentExceptType1() throws Exception {
        login();
        UserExtraData data = new UserExtraData();
        // The dataType 1 submission must not be sent; only the dataType 3 one should reach the
        // server.
        data.dataType = 1;
        data.roleID = "r1";
        plugin.onSubmitExtraData(game, data, null);
        data.dataType = 3;
        data.roleID = "r3";
        data.serverName = "一区";
        plugin.onSubmitExtraData(game, data, null);
        // The sleep after the first role arrives gives any further request time to arrive, so the
        // size check can catch a type 1 upload.
        await(() -> !PlatformServer.roles.isEmpty());
        Thread.sleep(200);
        assertEquals(1, PlatformServer.roles.size());
        assertEquals("r3", PlatformServer.roles.get(0).get("roleid"));
        assertEquals("一区", WancmsSDKAppService.roleInfo.serverName);
    }

    @Test
    public void floatViewLogoutReachesTheHostAndExitNeedsTwoPresses() throws Exception {
        login();
        // Item 0 of the float view's menu logs out, which the host sees as exactly one logout
        // call.
        floatView(game.getWindow().getDecorView()).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(1, host.logoutCount);

        // The first exit press only shows a toast; the second follows at once and opens a new
        // dialog.
        plugin.onExit(game, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Dialog before = ShadowDialog.getLatestDialog();
        plugin.onExit(game, null);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lifecycleHooksReachTheManager() throws Exception {
        login();
        View decor = game.getWindow().getDecorView();
        // After recycle removes the float view, pause and resume do not bring it back at once, but
        // it is there after a second of main-looper time.
        plugin.wancmssdkmanager.recycle();
        host.activityCallback.onPause();
        host.activityCallback.onResume();
        assertNull(floatView(decor));
        idleFor(1000);
        assertNotNull(floatView(decor));
        // The hooks leave at least two lines under the TurboAgent log tag.
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").size() >= 2);

        // Clearing the started services first means the service seen after onRestart was started
        // by that call.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        host.activityCallback.onRestart();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // With the phone permission granted and a device id set on the telephony shadow, the
        // permission result makes the SDK read the id into deviceMsg.imeil and save it under imei
        // in preferences.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        host.activityCallback.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("860000000000001", WancmsSDKAppService.deviceMsg.imeil);
        assertEquals("860000000000001", PreferenceHelper.getInstance(game).getString("imei"));
    }

    @Test
    public void realNameAndCallbacks() {
        // onOpenRealName passes a debug message to the host.
        plugin.onOpenRealName(game);
        assertEquals("打开渠道实名认证窗口", host.debugMessage);
        IRealNameCallback realName = new IRealNameCallback() { };
        IRedPacketCallback redPacket = new IRedPacketCallback() { };
        // The callbacks are kept as given, and onLogout sets isCpLogout.
        plugin.onRealName(game, realName);
        plugin.onRedPacket(game, redPacket);
        plugin.onLogout();
        assertSame(realName, plugin.realNameCallback);
        assertSame(redPacket, plugin.redPacketCallback);
        assertTrue(plugin.isCpLogout);
    }
}
