/*
 * Drives the SDK's own activity from start to finish in one Robolectric test and prints the
 * visible texts of each screen. The steps share static state: WancmsSDKAppService.loginInProgress
 * and userInfo, PlatformServer.roles, and the latest dialog and toast that Robolectric records.
 * The steps must therefore run in the order shown. Background work is waited for with await, which
 * runs the main looper between polls. id resolves every view name through MResource, the same
 * lookup the SDK's views use.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentemex.sdk.WancmsSDKActivity;
import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.ui.ChargeActivity;
import com.zentemex.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * The demo's start: the platform stand-in, then WancmsSDKActivity under Robolectric. Init opens the
 * login dialog by itself; the start signs in, sends a role, opens the charge screen and tries to pay
 * with platform coins (a new account has none), printing what the screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {
    @Test
    public void run() throws Exception {
        PlatformServer.start();
        PlatformServer.addAccount("demo", "123456");
        // setup() takes the activity through create, start and resume, so any work the activity
        // queues at start is already pending when this returns.
        WancmsSDKActivity activity = Robolectric.buildActivity(WancmsSDKActivity.class).setup().get();
        print("demo screen", activity.getWindow().getDecorView());
        // The login dialog appears only after init's background task posts back, so the test waits
        // on the flag that showLogin sets before it reads the latest dialog.
        await(() -> WancmsSDKAppService.loginInProgress);
        Dialog login = ShadowDialog.getLatestDialog();
        print("login dialog", login.getWindow().getDecorView());
        ((EditText) login.findViewById(id(activity, "et_username"))).setText("demo");
        ((EditText) login.findViewById(id(activity, "et_pwd"))).setText("123456");
        // The click starts an AsyncTask, and its result is delivered on the main looper, which
        // await runs.
        login.findViewById(id(activity, "btn_in")).performClick();
        await(() -> WancmsSDKAppService.userInfo != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Advances the main looper clock by one second so that delayed posts run before the tree
        // is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        print("demo screen, float view on it", activity.getWindow().getDecorView());

        activity.findViewById(id(activity, "btn_role")).performClick();
        // The role report runs on a thread pool, not on the looper, so the test polls until
        // PlatformServer has recorded it.
        await(() -> !PlatformServer.roles.isEmpty());
        System.out.println("the platform got the role: " + PlatformServer.roles.get(0));

        ((EditText) activity.findViewById(id(activity, "et_money"))).setText("6");
        activity.findViewById(id(activity, "btn_charger")).performClick();
        // Robolectric only records started activities and does not launch them, so the intent is
        // taken from the shadow and the screen is built by hand with its extras, such as money.
        Intent charge = shadowOf(activity).getNextStartedActivity();
        ChargeActivity chargeScreen = Robolectric.buildActivity(ChargeActivity.class, charge).setup().get();
        // The channel list is filled from a server reply, so the test waits until the list has
        // laid-out child views.
        await(() -> ((ViewGroup) chargeScreen.findViewById(id(activity, "lv_pay"))).getChildCount() > 0);
        print("charge screen", chargeScreen.getWindow().getDecorView());
        ListView channels = chargeScreen.findViewById(id(activity, "lv_pay"));
        // Position 7 is the eighth row; its view is passed too, so click listeners receive a real
        // row.
        channels.performItemClick(channels.getChildAt(7), 7, 7);
        print("charge screen, platform coins picked", chargeScreen.getWindow().getDecorView());
        chargeScreen.findViewById(id(activity, "btn_pay")).performClick();
        // Waits for the toast containing 余额 that the pay attempt shows.
        await(() -> ShadowToast.getTextOfLatestToast().contains("余额"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        chargeScreen.findViewById(id(activity, "clear")).performClick();
        // Prints the latest toast after clear is clicked; this may still be the earlier toast if
        // clear shows none.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        PlatformServer.stop();
    }

    static int id(Activity activity, String name) {
        // Looks up a resource of type "id" by name for the activity, the same way the SDK's views
        // do.
        return MResource.getIdByName(activity, "id", name);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times. Each round runs the main looper and then sleeps 20 ms, so the
        // wait is about 10 seconds plus idle time. On timeout it returns without a signal, and the
        // caller's next step shows the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Prints the texts and pictures that the view tree shows. */
    static void print(String title, View root) {
        System.out.println("== " + title);
        printTree(root, "  ");
    }

    /**
     * Walks the tree depth first. An invisible view is skipped together with its whole subtree. A
     * TextView, which includes EditText and Button, prints its text and its hint. Any other view
     * prints only when it has a content description, such as the float ImageView.
     */
    private static void printTree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() != null ? " (" + text.getHint() + ")" : "";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
