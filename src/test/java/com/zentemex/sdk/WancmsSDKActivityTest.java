/*
 * Drives WancmsSDKActivity under Robolectric against PlatformServer: setup resets state, sets a
 * 0.8 discount, launches the activity and waits until its own login dialog is marked in progress.
 * The tests cover login checks, the charge and role buttons, showing the float view and logging
 * out from it, shaking to bring it back, the double back-press exit dialog and starting the
 * service on restart.
 */
package com.zentemex.sdk;

import static com.zentemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;

import com.zentemex.sdk.ui.ChargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class WancmsSDKActivityTest {
    private ActivityController<WancmsSDKActivity> controller;
    private WancmsSDKActivity activity;

    @Before
    public void setUp() throws Exception {
        freshState();
        // Set before the activity starts so that the init reply carries 0.8, which the charge
        // intent later holds.
        PlatformServer.discount = 0.8;
        controller = Robolectric.buildActivity(WancmsSDKActivity.class).setup();
        activity = controller.get();
        // The activity opens the login dialog by itself after start; waiting for loginInProgress
        // makes sure it is up.
        await(() -> WancmsSDKAppService.loginInProgress);
    }

    private void login() throws Exception {
        submitLogin(USER, PASSWORD);
        await(() -> WancmsSDKAppService.userInfo != null);
    }

    private void click(String name) {
        activity.findViewById(id(name)).performClick();
    }

    @Test
    public void initOpensLoginAndTheRightPasswordLogsIn() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Balances set before login come back in the login reply and end up in the static balance
        // fields.
        PlatformServer.setBalance(USER, 30, 5);
        login();
        assertFalse(dialog.isShowing());
        assertFalse(WancmsSDKAppService.loginInProgress);
        assertEquals(30, WancmsSDKAppService.platformCoinBalance, 0);
        assertEquals(5, WancmsSDKAppService.voucherBalance, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("username:" + USER));
    }

    @Test
    public void loginDialogRefusesEmptyFieldsAndWrongPasswordAndIsNotOpenedTwice() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While a login is in progress the login button does not open a second dialog.
        click("btn_login");
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // An empty password is refused before any request is sent, so the toast is checked at once
        // without waiting.
        submitLogin(USER, "");
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        submitLogin(USER, "wrong");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertNull(WancmsSDKAppService.userInfo);

        // Cancelling the dialog clears loginInProgress, after which the button opens a fresh
        // dialog.
        dialog.cancel();
        await(() -> !WancmsSDKAppService.loginInProgress);
        click("btn_login");
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void chargeButtonOpensTheChargeScreenForOneYuanWhenBlank() throws Exception {
        // Before login the charge button refuses with a code -1 message and starts nothing.
        click("btn_charger");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("充值失败：code:-1"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        login();
        click("btn_charger");
        // With no amount entered the intent asks for 1.0 and carries the 0.8 discount from init
        // along with the activity's product name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1.0, intent.getDoubleExtra("money", 0), 0);
        assertEquals(0.8, intent.getDoubleExtra("discount", 0), 0);
        assertEquals("杀人书", intent.getStringExtra("productname"));
    }

    @Test
    public void roleButtonSendsTheRole() throws Exception {
        login();
        click("btn_role");
        // The button sends a fixed role, roleid caobawang11 at level 100, under the logged-in
        // user's name.
        await(() -> !PlatformServer.roles.isEmpty());
        assertEquals("caobawang11", PlatformServer.roles.get(0).get("roleid"));
        assertEquals("草霸王", PlatformServer.roles.get(0).get("rolename"));
        assertEquals(USER, PlatformServer.roles.get(0).get("username"));
        assertEquals("100", WancmsSDKAppService.roleInfo.roleLevel);
    }

    @Test
    public void resumeShowsOneFloatViewWhoseMenuLogsOut() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Before login no float view appears, even after a second.
        idleFor(1000);
        assertNull(floatView(decor));
        login();
        // Two pause and resume rounds must still leave exactly one float view, since floatView
        // fails on duplicates.
        controller.pause().resume();
        idleFor(1000);
        controller.pause().resume();
        idleFor(1000);
        floatView(decor).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Menu item 0 logs out: the float view goes, userInfo is cleared and the user's name is
        // toasted.
        shadowOf(menu).clickOnItem(0);
        assertNull(floatView(decor));
        assertNull(WancmsSDKAppService.userInfo);
        assertEquals("用户" + USER + "退出登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutButtonRecyclesAndAShakeBringsTheFloatViewBack() throws Exception {
        View decor = activity.getWindow().getDecorView();
        login();
        idleFor(1000);
        assertNotNull(floatView(decor));
        // The logout button recycles: the float view goes and WancmsSDKAppService is stopped.
        click("btn_logout");
        assertNull(floatView(decor));
        assertEquals(WancmsSDKAppService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Every axis here stays under AccelerometerListener's threshold, so nothing changes; 25 on
        // one axis in the next reading brings the float view back.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 2, 9.8f}).build());
        assertNull(floatView(decor));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 2, 9.8f}).build());
        assertNotNull(floatView(decor));
        // The sensor listener stays registered after recycle and is removed only when the activity
        // is destroyed.
        controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void backTwiceWithinTwoSecondsOpensTheExitDialog() throws Exception {
        Dialog login = ShadowDialog.getLatestDialog();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only toasts; after waiting past the two-second window the next press
        // counts as a first press again, so no dialog opens.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertSame(login, ShadowDialog.getLatestDialog());

        // This press comes right after the previous one, inside the window, and opens the exit
        // dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the activity keeps running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void restartStartsTheServiceWhenItIsNotRunning() throws Exception {
        // With serviceRunning true, onRestart starts no service.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        WancmsSDKAppService.serviceRunning = true;
        controller.pause().stop().restart();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // With serviceRunning false, the next restart starts WancmsSDKAppService.
        WancmsSDKAppService.serviceRunning = false;
        controller.stop().restart();
        assertEquals(WancmsSDKAppService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
