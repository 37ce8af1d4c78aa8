/*
 * Drives ChargeActivity under Robolectric against the in-memory PlatformServer, covering channel
 * rows, discounted and coupon prices, balance payments, web and QR channels, zero pay and the list
 * height. setUp resets the shared state and fills the static WancmsSDKAppService fields that the
 * screen reads. Each test then opens a screen with build or open, picks a row and presses pay. It
 * checks views, toasts, started intents, server state and the results list that the static
 * paymentListener fills. Because paymentListener and ChargeView.channelList are static, each new
 * screen replaces the listener and can still see the channel list left by the screen before it.
 */
package com.zentemex.sdk.view;

import static com.zentemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.domain.ChannelMessage;
import com.zentemex.sdk.domain.DeviceMsg;
import com.zentemex.sdk.domain.OnPaymentListener;
import com.zentemex.sdk.domain.PaymentCallbackInfo;
import com.zentemex.sdk.domain.PaymentErrorMsg;
import com.zentemex.sdk.domain.WancmsUserInfo;
import com.zentemex.sdk.pay.PayInfo;
import com.zentemex.sdk.pay.QrPayDialog;
import com.zentemex.sdk.ui.ChargeActivity;
import com.zentemex.sdk.ui.DeductionDialog;
import com.zentemex.sdk.ui.ZeroPayActivity;
import com.zentemex.sdk.util.ApiClient;
import com.zentemex.sdk.util.MResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeViewTest {
    /**
     * Holds the callbacks in the order they arrive, as "ok <money>" or "error <msg>". JUnit makes
     * a new instance for each test, so the list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Always refers to the latest screen; opening another one leaves the older screen alive but no
     * longer watched.
     */
    private ActivityController<ChargeActivity> controller;
    private ChargeActivity screen;

    @Before
    public void setUp() throws Exception {
        freshState();
        WancmsUserInfo user = new WancmsUserInfo();
        user.username = USER;
        user.trumpetusername = USER + "_1";
        WancmsSDKAppService.userInfo = user;
        WancmsSDKAppService.gameId = "1001";
        WancmsSDKAppService.appId = "2001";
        WancmsSDKAppService.agent = "default";
        WancmsSDKAppService.deviceMsg = new DeviceMsg();
        // With couponSwitch 1 the coupon row is shown, and tests that want it hidden set 0 before
        // opening the screen.
        WancmsSDKAppService.couponSwitch = 1;
        // Balances start at zero, and the tests that show or spend balances set them before
        // opening the screen.
        WancmsSDKAppService.platformCoinBalance = 0;
        WancmsSDKAppService.voucherBalance = 0;
        // Sends the screen's channel, coupon and order requests to the local PlatformServer.
        ApiClient.baseUrl = "http://127.0.0.1:" + PlatformServer.PORT + "/";
    }

    /** Opens the charge screen with the extras that showPay puts and waits for the channels. */
    private void open(double money, double discount) throws Exception {
        build(money, discount);
        // The channel rows appear only after the channel request has been answered, so tests that
        // pick rows must use open rather than build.
        await(() -> list().getChildCount() > 0);
    }

    private void build(double money, double discount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra("roleid", "r1").putExtra("serverid", "s1").putExtra("money", money)
                .putExtra("productname", "宝石").putExtra("productdesc", "60宝石")
                .putExtra("fcallbackurl", "").putExtra("attach", "a1").putExtra("discount", discount);
        // Setting the listener again on every build means callbacks from any screen, old or new,
        // land in this test's results.
        ChargeActivity.paymentListener = new OnPaymentListener() {
            public void paymentSuccess(PaymentCallbackInfo info) {
                results.add("ok " + info.money);
            }

            public void paymentError(PaymentErrorMsg msg) {
                results.add("error " + msg.msg);
            }
        };
        // setup() runs the activity through create, start and resume, so the screen is shown and
        // its channel request has been sent.
        controller = Robolectric.buildActivity(ChargeActivity.class, intent).setup();
        screen = controller.get();
    }

    private ListView list() {
        return screen.findViewById(id("lv_pay"));
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private String text(String name) {
        return text(screen.getWindow().getDecorView(), name);
    }

    private void pick(int row) {
        // Fires the list's item click with the row as both position and id, the same way a tap
        // does.
        list().performItemClick(list().getChildAt(row), row, row);
    }

    private void pay() {
        screen.findViewById(id("btn_pay")).performClick();
    }

    private int mark(int row) {
        ImageView select = list().getChildAt(row).findViewById(id("select"));
        // The picked row shows wancms_crossout2 and the other rows show wancms_crossout1, as the
        // assertions below read it.
        return shadowOf(select.getDrawable()).getCreatedFromResId();
    }

    private static int drawable(String name) {
        // Looks up the drawable id by name in the same way as the screen, so the ids compare
        // equal.
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "drawable", name);
    }

    /** Opens the coupon dialog from the coupon row and returns the names it lists. */
    private List<String> openCoupons() throws Exception {
        // Tapping the coupon row opens a DeductionDialog, which fills its list only after the
        // coupon request is answered, hence the wait for an adapter.
        screen.findViewById(id("charge_rl_deduction")).performClick();
        await(() -> couponList() != null && couponList().getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < couponList().getAdapter().getCount(); i++) {
            // Each item's string form is the text shown, for example "3.0元抵扣券".
            names.add(String.valueOf(couponList().getAdapter().getItem(i)));
        }
        return names;
    }

    private void chooseCoupon(int row) throws Exception {
        openCoupons();
        couponList().performItemClick(couponList().getChildAt(row), row, row);
        // The dialog closes itself on a pick, and the price views show the new coupon only after
        // the fragment is gone.
        await(() -> couponDialog() == null);
    }

    private DialogFragment couponDialog() {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName());
    }

    private ListView couponList() {
        // The dialog's root view is the ListView of coupons.
        return couponDialog() == null ? null : (ListView) couponDialog().getView();
    }

    @Test
    public void channelRowsShowNamesAndBalancesAndPickingRepricesPerChannel() throws Exception {
        // Turning the coupon switch off hides the coupon row, as the first assertion checks.
        WancmsSDKAppService.couponSwitch = 0;
        WancmsSDKAppService.platformCoinBalance = 123.456;
        WancmsSDKAppService.voucherBalance = 20;
        open(6.5, 0.77);
        assertEquals(View.GONE, screen.findViewById(id("charge_rl_deduction")).getVisibility());
        ListView lv = list();
        // There are nine rows, one for each channel the server lists, in the server's order of ids
        // 3, 11, 22, 30, 32, 41, 42, 1 and 2.
        assertEquals(9, lv.getChildCount());
        String[] names = {"支付宝", "支付宝", "微信", "微信网页", "支付宝网页", "支付宝扫码", "微信扫码", "平台币", "代金券"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(lv.getChildAt(i), "tv_paymethod"));
        }
        // The coin balance is shown to two decimals (123.456 becomes 123.46), while the voucher
        // balance of 20 is shown as 20.0.
        assertEquals("(余额:123.46)", text(lv.getChildAt(7), "tv_balance"));
        assertEquals("(余额:20.0)", text(lv.getChildAt(8), "tv_balance"));
        assertEquals("宝石", text("PropName"));
        // The first channel (Alipay) is picked: discount applies, rounded up to the cent.
        assertEquals(drawable("wancms_crossout2"), mark(0));
        assertEquals("6.5元", text("price"));
        // 6.5 × 0.77 = 5.005, rounded up to 5.01.
        assertEquals("5.01元", text("values"));
        // The discount 0.77 is shown in tenths, as 7.7折.
        assertEquals("(7.7折)", text("discount"));

        pick(7); // coins: 6.5 × 0.77 × 10 = 50.05, up to 51 coins
        assertEquals(drawable("wancms_crossout1"), mark(0));
        assertEquals(drawable("wancms_crossout2"), mark(7));
        // Coin prices are ten times the yuan amount, so 6.5 yuan becomes 65.0 coins.
        assertEquals("65.0平台币", text("price"));
        assertEquals("51.0平台币", text("values"));
        assertEquals("(7.7折)", text("discount"));

        pick(8); // voucher: no discount
        assertEquals(drawable("wancms_crossout1"), mark(7));
        assertEquals("6.5元", text("price"));
        assertEquals("6.5元", text("values"));
        // The voucher row shows no discount text.
        assertEquals("", text("discount"));

        // The web channel in row 3 is discounted just like Alipay.
        pick(3);
        assertEquals("5.01元", text("values"));
        assertEquals("(7.7折)", text("discount"));

        // The first screen is destroyed before the second one opens with other extras.
        controller.destroy();
        open(6, 0.8);
        pick(7); // coins: 6 × 0.8 × 10 is exactly 48, not rounded up to 49
        assertEquals("48.0平台币", text("values"));
    }

    @Test
    public void couponDialogListsTheUsersCouponsAndThePickRepricesEachChannel() throws Exception {
        PlatformServer.addCoupon(USER, 7, 3.0, 0);
        PlatformServer.addCoupon(USER, 8, 2.0, 5);
        PlatformServer.addCoupon(USER, 9, 5.0, 100); // needs an order of 100: not offered
        // An order of 10 admits the coupons whose least order money is 0 or 5. The server leaves
        // out the one that needs 100.
        open(10, 0.77);
        assertEquals(View.VISIBLE, screen.findViewById(id("charge_rl_deduction")).getVisibility());
        assertEquals("请选择抵扣券", text("tv_deduction"));
        // Coupons are listed in the order they were added on the server.
        assertEquals(List.of("3.0元抵扣券", "2.0元抵扣券"), openCoupons());
        couponList().performItemClick(couponList().getChildAt(0), 0, 0);
        await(() -> couponDialog() == null);
        assertEquals("3.0元抵扣券", text("tv_deduction"));
        assertEquals("5.39元", text("values")); // (10 - 3) × 0.77
        assertEquals("(7.7折)", text("discount"));

        pick(7);
        assertEquals("54.0平台币", text("values")); // 53.9 up to 54
        chooseCoupon(1);
        assertEquals("2.0元抵扣券", text("tv_deduction"));
        // The coin price ignores the coupon: 10 yuan × 10 = 100 coins.
        assertEquals("100.0平台币", text("price"));
        assertEquals("62.0平台币", text("values")); // (10 - 2) × 0.77 × 10 = 61.6

        pick(8);
        // The voucher price gets the coupon but no discount: 10 - 2 = 8.
        assertEquals("8.0元", text("values"));
        chooseCoupon(0);
        assertEquals("3.0元抵扣券", text("tv_deduction"));
        // 10 - 3 = 7 yuan, still with no discount.
        assertEquals("7.0元", text("values"));
        assertEquals("", text("discount"));
    }

    @Test
    public void balancePaymentsDebitTheServerAndARefusalKeepsTheScreen() throws Exception {
        // The server keeps its own balances and the screen reads the static copies, so both are
        // set to the same numbers.
        PlatformServer.setBalance(USER, 100, 5);
        WancmsSDKAppService.platformCoinBalance = 100;
        WancmsSDKAppService.voucherBalance = 5;
        open(6.5, 0.5);
        // The coin price is 6.5 × 0.5 × 10 = 32.5, which rounds up to 33 coins.
        pick(7);
        pay();
        await(screen::isFinishing);
        assertEquals(67.0, PlatformServer.balance(USER)[0], 0.001); // 33 coins
        // The client's coin balance follows the server's reply to the order.
        assertEquals(67.0, WancmsSDKAppService.platformCoinBalance, 0.001);
        // The amount is recorded in yuan: 33 coins / 10 = 3.3.
        assertEquals(3.3, PayInfo.amount, 0.001);
        assertTrue(PlatformServer.isPaid(PayInfo.orderNo));
        assertEquals(1, WancmsSDKAppService.payStatus);
        assertEquals(List.of("ok 6.5"), results);

        results.clear();
        open(6.5, 0.5);
        pick(8); // 6.5 yuan of vouchers, 5 on hand
        pay();
        // The server refuses because 6.5 is more than the 5 in vouchers, and its message is shown
        // as a toast while the screen stays open.
        await(() -> "代金券余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(5.0, PlatformServer.balance(USER)[1], 0.001);
        assertEquals(0, WancmsSDKAppService.payStatus);
        // Closing the screen without paying reports the error "支付未完成" to the listener.
        screen.findViewById(id("clear")).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("error 支付未完成"), results);
    }

    @Test
    public void webChannelsOpenThePayPageAndStartTheResultService() throws Exception {
        // These are the channel ids of rows 0 to 4, and the type extra the screen writes on its
        // own intent; only rows 3 and 4 set one.
        int[] channels = {3, 11, 22, 30, 32};
        String[] types = {null, null, null, "wx", "zfb"};
        for (int row = 0; row < channels.length; row++) {
            open(6, 1);
            pick(row);
            pay();
            ShadowActivity shadow = shadowOf(screen);
            await(() -> shadow.peekNextStartedActivity() != null);
            // The pay page opens as an ACTION_VIEW intent whose orderid parameter is the order
            // just placed.
            Intent page = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(PayInfo.orderNo, Uri.parse(page.getDataString()).getQueryParameter("orderid"));
            assertEquals(String.valueOf(channels[row]), PayInfo.payChannel);
            assertEquals(types[row], screen.getIntent().getStringExtra("type"));
            // The screen also starts the pay-result service with the same "payResult" extra that
            // WancmsSDKAppServiceTest uses.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(WancmsSDKAppService.class.getName(), service.getComponent().getClassName());
            assertEquals("payResult", service.getStringExtra("login_success"));
            // An order paid through an outside channel stays unpaid on the server until markPaid
            // is called, so none of these rounds finishes the screen.
            assertFalse(PlatformServer.isPaid(PayInfo.orderNo));
            assertFalse(screen.isFinishing());
        }
        assertTrue(results.isEmpty());
        // Back from the pay page once the service saw the order paid.
        WancmsSDKAppService.payStatus = 1;
        controller.pause().resume();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("ok 6.0"), results);
    }

    @Test
    public void qrChannelsShowTheCodeAndCloseOncePaid() throws Exception {
        String[] titles = {"支付宝扫码", "微信扫码"};
        for (int i = 0; i < 2; i++) {
            // The dialog shown before is remembered, so the wait below accepts only a newly shown
            // dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            open(6.5, 0.77);
            // Rows 5 and 6 are the Alipay and WeChat QR channels.
            pick(5 + i);
            pay();
            await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            Dialog qr = ShadowDialog.getLatestDialog();
            assertTrue(qr instanceof QrPayDialog);
            View root = qr.getWindow().getDecorView();
            assertEquals(titles[i], text(root, "title"));
            // 6.5 × 0.77 = 5.005, rounded up to 5.01 as on the screen.
            assertEquals("支付金额：5.01元", text(root, "tv_price1"));
            BitmapDrawable code = (BitmapDrawable) ((ImageView) root.findViewById(id("iv"))).getDrawable();
            assertEquals(400, code.getBitmap().getWidth());
            assertFalse(PlatformServer.isPaid(PayInfo.orderNo));
            // The first round is closed unpaid; only the WeChat round is paid.
            if (i == 0) {
                qr.dismiss();
                continue;
            }
            // The screen is given time while the order is still unpaid, to show that it does not
            // close before the payment.
            Thread.sleep(2500);
            assertFalse(screen.isFinishing());
            // Once the order is marked paid, the dialog's polling sees it, so the dialog closes
            // and the screen finishes with one "ok".
            PlatformServer.markPaid(PayInfo.orderNo);
            await(screen::isFinishing);
            assertFalse(qr.isShowing());
            assertEquals(Arrays.asList("ok 6.5"), results);
        }
    }

    @Test
    public void aPayThatCannotStartLeavesThePayButtonUsable() throws Exception {
        open(6.5, 0.77);
        ChannelMessage unlisted = new ChannelMessage();
        unlisted.channelId = 12;
        // Replacing the static channel list with a single entry, channel 12, which the server
        // never lists, gives pay a channel it cannot start. The button must stay clickable.
        ChargeView.channelList = List.of(unlisted);
        pay();
        assertTrue(screen.findViewById(id("btn_pay")).isClickable());

        open(6.5, 0.77);
        pick(5);
        WancmsSDKAppService.userInfo.username = "nobody"; // an account the server does not know
        pay();
        // For an unknown user the server refuses the order with "请先登录", and that message becomes
        // the toast.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(id("btn_pay")).isClickable());
        WancmsSDKAppService.userInfo.username = USER;
        // With the known user restored, the same button can place the order, which shows that the
        // refusal left it usable.
        pay();
        await(() -> ShadowDialog.getLatestDialog() instanceof QrPayDialog);
        ShadowDialog.getLatestDialog().dismiss(); // its polling would outlive the test
    }

    @Test
    public void payBeforeTheChannelsArriveOrWhenNoneCameStartsNothing() throws Exception {
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add); // the channel requests wait
        // Clearing the static list first means the first screen has no channels at all when pay is
        // pressed.
        ChargeView.channelList = null;
        build(6, 1);
        pay();
        // Running the queued requests fills the static channel list. The second screen's own
        // request stays queued, so its pay must start nothing even with that list present.
        requests.forEach(Runnable::run);
        build(6, 1); // the list of the screen before is still there
        pay();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Paths under "none/" are unknown to the server, which answers with code 0, so the channel
        // request fails.
        ApiClient.baseUrl += "none/";
        build(6, 1);
        requests.forEach(Runnable::run);
        idleFor(0);
        pay();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // Neither screen reports success or error to the listener.
        assertTrue(results.isEmpty());
    }

    @Test
    public void couponCoveringThePriceGoesThroughZeroPay() throws Exception {
        // The coupon of 10 covers the whole 10-yuan order.
        PlatformServer.addCoupon(USER, 7, 10.0, 0);
        open(10, 0.77);
        chooseCoupon(0);
        assertEquals("0.00元", text("values"));
        pay();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // A zero price starts ZeroPayActivity for result with request code 400, passing the coupon
        // id "7" as cid, and reports nothing yet.
        assertEquals(400, started.requestCode);
        assertEquals(ZeroPayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("7", started.intent.getStringExtra("cid"));
        assertTrue(results.isEmpty());

        // Running ZeroPayActivity with that intent places a 0 order, which the server marks paid
        // and for which it removes the coupon. The activity then finishes with RESULT_OK.
        Activity zero = Robolectric.buildActivity(ZeroPayActivity.class, started.intent).setup().get();
        await(zero::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(zero).getResultCode());
        assertTrue(openCoupons().isEmpty()); // the server used the coupon
        // The screen finishes and reports "ok 10.0" only after it receives that result.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(List.of("ok 10.0"), results);
    }

    @Test
    public void priceRules() throws Exception {
        // In double arithmetic 0.3 - 0.1 is not 0.2, so the zero delta checks that subtractMoney
        // returns the exact decimal result.
        assertEquals(0.2, ChargeView.subtractMoney(0.3, 0.1), 0);
        // Results are kept to two decimals, so 10 - 3.333 = 6.667 comes out as 6.67.
        assertEquals(6.67, ChargeView.subtractMoney(10, 3.333), 0);

        open(6, 1);
        ListView lv = list();
        // The divider is set before measuring, so the height must count it.
        lv.setDividerHeight(7);
        ChargeView.setListViewHeight(lv);
        lv.requestLayout();
        idleFor(100);
        assertEquals(9, lv.getChildCount());
        View last = lv.getChildAt(8);
        assertTrue(last.getHeight() > 0);
        // The height equals the height of all rows plus the dividers between them: 9 rows × h + 8
        // dividers × 7.
        assertEquals(9 * last.getHeight() + 8 * 7, lv.getLayoutParams().height);
        // The last row ends exactly at the list's height, so all nine rows show without scrolling.
        assertEquals(lv.getLayoutParams().height, last.getBottom());
    }
}
