/*
 * Prepares each test: freshState restarts PlatformServer with one known account and clears the
 * SDK's static session, login and pay flags; await pumps the main looper while background threads
 * work; the other helpers find views by resource name and fill in the login dialog.
 */
package com.zentemex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentemex.sdk.util.MResource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Shared steps of the tests: a fresh platform stand-in and SDK state, waiting, the login dialog. */
public class TestSupport {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    public static void freshState() throws Exception {
        // reset after start clears data from earlier tests before the account is added.
        PlatformServer.start();
        PlatformServer.reset();
        PlatformServer.addAccount(USER, PASSWORD);
        // recycle clears the float view a previous test left; the manager is null when none has
        // been created yet.
        if (WancmsSDKManager.getInstance() != null) {
            WancmsSDKManager.getInstance().recycle();
        }
        WancmsSDKAppService.userInfo = null;
        WancmsSDKAppService.loginInProgress = false;
        WancmsSDKAppService.serviceRunning = false;
        WancmsSDKAppService.payStatus = 0;
        WancmsSDKAppService.payPolling = false;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 750 rounds with a 20 ms sleep each, about 15 seconds, before the test fails.
        for (int i = 0; i < 750; i++) {
            // Idling first runs posted main-thread work, such as result callbacks, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // A real sleep, since network and pool threads run in real time while idle does not
            // move the looper clock.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static void idleFor(long millis) {
        // Advances the main looper clock, running delayed posts that fall due within that time,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static int id(String name) {
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    public static void submitLogin(String username, String password) {
        // Relies on the login dialog being the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("et_username"))).setText(username);
        ((EditText) dialog.findViewById(id("et_pwd"))).setText(password);
        dialog.findViewById(id("btn_in")).performClick();
    }

    /** The float button on the given window's decor view, or null. */
    public static View floatView(View decor) {
        ViewGroup group = (ViewGroup) decor;
        View found = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct children of the decor view are scanned; a second match fails the test,
            // so duplicate float views are caught.
            if ("悬浮球".equals(group.getChildAt(i).getContentDescription())) {
                if (found != null) {
                    fail("two float views");
                }
                found = group.getChildAt(i);
            }
        }
        return found;
    }
}
