/*
 * Started service that also holds process-wide static state used across the SDK, such as login,
 * role, user, device and payment status. It counts live instances in serviceCount and flags
 * serviceRunning. When a start intent carries "payResult" under the "login_success" extra, a pool
 * thread polls the server for the pay result every 2 seconds until a result with code 1 arrives.
 * That result sets payStatus, stops polling and reports the purchase from PayInfo to TurboAgent
 * and ConvertReportHelper. A static handler shows a dialog that cannot be dismissed when it gets
 * message 2.
 */
package com.zentemex.sdk;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.zentemex.sdk.pay.PayInfo;
import com.zentemex.sdk.domain.DeviceMsg;
import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.domain.WancmsRoleInfo;
import com.zentemex.sdk.domain.WancmsUserInfo;
import com.zentemex.sdk.ui.ServiceDialog;
import com.zentemex.sdk.util.Logger;
import com.zentemex.sdk.util.ServerApi;
import com.zentemex.sdk.util.ThreadPoolManager;

public class WancmsSDKAppService extends Service {
	public static String gameId;
	public static int couponSwitch = 0;
	public static String appId;
	public static int secondInt = 0;
	public static String emptyString = "";
	public static double platformCoinBalance = 0.0D;
	public static boolean firstFlag = true;
	public static boolean secondFlag = true;
	public static boolean serviceRunning = false;
	/**
	 * Checked by WancmsSDKActivity's login button, which ignores taps while it is true.
	 */
	public static boolean loginInProgress = false;
	public static int thirdInt = 1;
	public static int serviceCount = 0;
	public static int fourthInt = 0;
	public static int fifthInt = 0;
	public static double voucherBalance = 0.0D;
	public static boolean thirdFlag = false;
	
	public static String agent;
	public static String fourthString;
	public static String fifthString;
	public static String sixthString;
	public static Bitmap firstBitmap = null;
	public static Bitmap secondBitmap = null;
	public static Bitmap thirdBitmap = null;
	public static Bitmap fourthBitmap = null;
	public static String seventhString = "";
	public static String eighthString = "";
	public static String ninthString = "";
	public static String tenthString = "";
	public static String eleventhString = "";
	public static String twelfthString;
	public static String thirteenthString;
	public static String fourteenthString;
	public static int sixthInt = 0;
	public static String fifteenthString;
	public static String sixteenthString;
	public static String seventeenthString;
	public static String eighteenthString;
	public static String nineteenthString;
	/**
	 * Keeps the polling loop in onStartCommand running; set to false once a paid result is seen.
	 */
	public static boolean payPolling = false;
	/**
	 * Set to 1 when the server confirms a payment.
	 */
	public static int payStatus = 0;
	public static boolean fourthFlag;
	public static boolean fifthFlag;
	public static boolean sixthFlag;
	public static Context appContext;
	public static WancmsRoleInfo roleInfo;
	public static WancmsUserInfo userInfo = null;
	public static DeviceMsg deviceMsg;

	/**
	 * Created when the class loads. Only messages with what == 2 do anything: they show a
	 * ServiceDialog on appContext, so appContext must already be set.
	 */
	private static Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 2) {
				AlertDialog dialog = new ServiceDialog(WancmsSDKAppService.appContext);
				dialog.setCanceledOnTouchOutside(false);
				// Clearing FLAG_ALT_FOCUSABLE_IM lets the input method interact with the dialog's
				// window.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				// Together with the outside-touch setting, neither touch nor back can close the
				// dialog.
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	};

	private boolean pendingFlag = false;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// serviceCount counts live instances, while serviceRunning only shows whether the latest
		// lifecycle event was a create.
		serviceCount += 1;
		serviceRunning = true;
	}

	@Override
	public void onDestroy() {
		serviceCount -= 1;
		serviceRunning = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.msg("wancms服务：：：：：：onStartCommand");
		String loginSuccessFlag = "";
		try {
			// The catch covers a null intent, which START_STICKY restarts deliver, and leaves the
			// flag at "". A missing extra gives null; both fail the equals check below.
			loginSuccessFlag = intent.getStringExtra("login_success");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("payResult".equals(loginSuccessFlag)) {
			// Polling runs on a ThreadPoolManager thread, so the 2-second sleeps never block the
			// caller. It waits 2 s, then starts one query and sleeps 2 s, repeating until
			// payPolling becomes false.
			ThreadPoolManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					payPolling = true;
					try {
						Thread.sleep(2000);
						while (payPolling) {
							Log.i("aaapay", "123");
							// Each pass starts a new AsyncTask. A slow query does not delay the
							// next one, so several queries can be in flight at once.
							new AsyncTask<Void, Void, ResultCode>() {
								@Override
								protected ResultCode doInBackground(Void... params) {
									try {
										return ServerApi.getInstance(WancmsSDKAppService.this).queryPayResult();
									} catch (Exception e) {
										e.printStackTrace();
										// A failed query yields null, which onPostExecute treats
										// as not paid, so polling continues.
										return null;
									}
								}

								@Override
								protected void onPostExecute(ResultCode result) {
									if (result != null && result.code == 1) { // 回复状态结果对，扣款了
										payStatus = 1;
										payPolling = false;
										// The purchase is reported to TurboAgent and
										// ConvertReportHelper from the static PayInfo values.
										TurboAgent.onPay(PayInfo.money);

										Logger.msg("money:" + PayInfo.money + "name:" + PayInfo.productName);
										ConvertReportHelper.onEventPurchase("类型", PayInfo.productName, "123", 1, PayInfo.payChannel, "¥", true,
												(int) PayInfo.money);
									}
								}
							}.execute();
							Thread.sleep(2000);
						}
					} catch (InterruptedException e) {
						// If the thread is interrupted while sleeping, it keeps polling in this
						// second loop. Later interrupts there are only logged.
						e.printStackTrace();
						while (payPolling) {
							Log.i("aaapay", "123");
							new AsyncTask<Void, Void, ResultCode>() {
								@Override
								protected ResultCode doInBackground(Void... params) {
									try {
										return ServerApi.getInstance(WancmsSDKAppService.this).queryPayResult();
									} catch (Exception e) {
										e.printStackTrace();
										return null;
									}
								}

								@Override
								protected void onPostExecute(ResultCode result) {
									if (result != null && result.code == 1) { // 回复状态结果对，扣款了
										payStatus = 1;
										payPolling = false;
										TurboAgent.onPay(PayInfo.money);

										Logger.msg("money:" + PayInfo.money + "name:" + PayInfo.productName);
										ConvertReportHelper.onEventPurchase("类型", PayInfo.productName, "123", 1, PayInfo.payChannel, "¥", true,
												(int) PayInfo.money);
									}
								}
							}.execute();
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}

					}
				}
			});

		}
		// START_STICKY asks Android to recreate the service after it is killed. The recreated
		// start passes a null intent, which the catch above handles.
		return Service.START_STICKY;
	}

}
