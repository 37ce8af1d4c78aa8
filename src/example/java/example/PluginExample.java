/*
 * Calls the JJYOUSDK plug-in from a plain Activity and reads the outcomes from fields of the
 * JJYXSDK singleton: initResult, loginResult, payResult, activityCallback and debugMessage. It
 * reuses DemoStart's await, id and print helpers. State carries over through those singletons and
 * PlatformServer, so the order matters: init, login, role, pay, lifecycle, exit.
 */
package example;

import static example.DemoStart.await;
import static example.DemoStart.id;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elvaTix.plugins.JJYOUSDK;
import com.jjyou.elvatix.JJYXSDK;
import com.jjyou.elvatix.SDKParams;
import com.jjyou.elvatix.bean.PayParams;
import com.jjyou.elvatix.bean.UserExtraData;
import com.zentemex.sdk.ui.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import platform.PlatformServer;

/**
 * The plug-in's example: it plays the merge-SDK host with the game's activity, calls the plug-in as the
 * host would, forwards the lifecycle to the IActivityCallback that the plug-in registered, and prints
 * what the host stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() throws Exception {
        PlatformServer.start();
        PlatformServer.addAccount("player", "123456");
        // A bare Activity with no SDK layout; every dialog and screen the plug-in opens is created
        // from it.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        JJYXSDK host = JJYXSDK.getInstance();
        JJYOUSDK plugin = JJYOUSDK.getInstance();

        plugin.Init(activity, new SDKParams());
        // Init's result reaches the host later, so the test polls until initResult is set.
        await(() -> host.initResult != null);
        System.out.println("host got init result: " + host.initResult.code + " " + host.initResult.msg);

        plugin.onLogin(activity);
        // The latest dialog is read straight away with no wait, so onLogin must show the dialog
        // synchronously.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(id(activity, "et_username"))).setText("player");
        ((EditText) login.findViewById(id(activity, "et_pwd"))).setText("123456");
        login.findViewById(id(activity, "btn_in")).performClick();
        await(() -> host.loginResult != null);
        System.out.println("host got login result: " + host.loginResult);

        UserExtraData role = new UserExtraData();
        role.dataType = 2;
        role.roleID = "r1";
        role.roleName = "勇者";
        role.roleLevel = "10";
        role.serverID = "s1";
        role.serverName = "一区";
        // The role fields go to the platform from a background thread, so the test polls
        // PlatformServer.roles afterwards.
        plugin.onSubmitExtraData(activity, role, null);
        await(() -> !PlatformServer.roles.isEmpty());
        System.out.println("the platform got the role: " + PlatformServer.roles.get(0));

        PayParams pay = new PayParams();
        pay.cporderID = "cp-1";
        pay.orderID = "o-1";
        pay.price = 600;
        pay.roleId = "r1";
        pay.serverId = "s1";
        pay.productName = "元宝";
        pay.productDesc = "60元宝";
        plugin.onPay(activity, pay);
        // Robolectric only records startActivity, so the charge screen is built from this intent
        // by hand.
        Intent charge = shadowOf(activity).getNextStartedActivity();
        // Reads the money extra that showPay stores as the parsed amount; it prints 0 if the extra
        // is absent.
        System.out.println("charge screen opened for " + charge.getDoubleExtra("money", 0) + " yuan");
        ChargeActivity chargeScreen = Robolectric.buildActivity(ChargeActivity.class, charge).setup().get();
        await(() -> ((ListView) chargeScreen.findViewById(id(activity, "lv_pay"))).getChildCount() > 0);
        // When this closes the screen, ChargeActivity.finish hands paymentError with code 0 to the
        // listener that showPay stored, because onCreate reset payStatus to 0.
        chargeScreen.findViewById(id(activity, "clear")).performClick();
        System.out.println("charge screen closed unpaid; host got pay result: " + host.payResult);

        // The activity itself stays resumed; only the callback the plug-in registered sees the
        // pause, resume and restart.
        host.activityCallback.onPause();
        host.activityCallback.onResume();
        // One second of looper time lets work posted with a delay on resume run before the restart
        // and the print.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        host.activityCallback.onRestart();
        DemoStart.print("game screen after resume", activity.getWindow().getDecorView());

        plugin.onOpenRealName(activity);
        System.out.println("host got debug message: " + host.debugMessage);
        // The first exit call is followed by reading a toast and the second by reading the latest
        // dialog, which matches the two different responses to repeated exits.
        plugin.onExit(activity, null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        plugin.onExit(activity, null);
        DemoStart.print("exit dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        PlatformServer.stop();
    }
}
