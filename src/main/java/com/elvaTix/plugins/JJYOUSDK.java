/*
 * Bridges the JJYXSDK plugin calls onto WancmsSDKManager and reports results back through JJYXSDK.
 * Init must run first: it stores the activity and params, registers the lifecycle callback and
 * creates the manager that every other method calls. Its instance callback reports init success.
 * Login success is repacked into a JSON string for JJYXSDK.onLoginResult. After that the float
 * view is shown with the shared logout listener, which forwards logout to JJYXSDK.sdkLogout.
 * Payments hand the price divided by 100 to the manager and report back the CP order id kept in
 * mOrderID.
 */
package com.elvaTix.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jjyou.elvatix.JJYXSDK;
import com.jjyou.elvatix.SDKParams;
import com.jjyou.elvatix.bean.InitResult;
import com.jjyou.elvatix.bean.PayParams;
import com.jjyou.elvatix.bean.PayResult;
import com.jjyou.elvatix.bean.RoleData;
import com.jjyou.elvatix.bean.UserExtraData;
import com.jjyou.elvatix.interfaces.IActivityCallback;
import com.jjyou.elvatix.interfaces.IRealNameCallback;
import com.jjyou.elvatix.interfaces.IRedPacketCallback;
import com.jjyou.elvatix.interfaces.IUserExtraCallback;
import com.jjyou.elvatix.interfaces.IexitCallback;
import com.jjyou.elvatix.utils.Logs;
import com.kwai.monitor.log.TurboAgent;
import com.zentemex.sdk.WancmsSDKManager;
import com.zentemex.sdk.domain.LoginErrorMsg;
import com.zentemex.sdk.domain.LogincallBack;
import com.zentemex.sdk.domain.LogoutErrorMsg;
import com.zentemex.sdk.domain.LogoutcallBack;
import com.zentemex.sdk.domain.OnInstanceLinstener;
import com.zentemex.sdk.domain.OnLoginListener;
import com.zentemex.sdk.domain.OnLogoutListener;
import com.zentemex.sdk.domain.OnPaymentListener;
import com.zentemex.sdk.domain.PaymentCallbackInfo;
import com.zentemex.sdk.domain.PaymentErrorMsg;
import com.zentemex.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JJYOUSDK {
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static JJYOUSDK sdk;
    private Activity mActivity;
    private SDKParams mSDKParams;
    /**
     * Order id of the most recent onPay call. The payment success callback reads it when it fires,
     * so a later onPay replaces the value that callback will report.
     */
    private String mOrderID;
    private boolean initOK = false;
    boolean isCpLogout;

    /**
     * Null until Init assigns it; login, pay, exit, role data and the lifecycle callbacks all
     * dereference it.
     */
    public WancmsSDKManager wancmssdkmanager;
    /**
     * Time in milliseconds of the last back press that showed the toast. Starting at 0 means the
     * first press always shows the toast.
     */
    private long exitTime = 0;
    public static String TAG = "JJYX";
    /**
     * Looks up a resource id by type and name in the app's own package via getIdentifier, which
     * returns 0 when nothing matches, and logs the result.
     */
    public static int getIdByName(Context context, String className, String name) {
        int id = context.getResources().getIdentifier(name, className, context.getPackageName());
        Logs.e("getIdByName", className, name, id);
        return id;
    }

    private JJYOUSDK() {
    }

    public static JJYOUSDK getInstance() {
        if (sdk == null) {
            sdk = new JJYOUSDK();
        }
        return sdk;
    }

    /**
     * Builds the lifecycle callback that JJYXSDK forwards activity events to. Only pause,
     * permission result, restart and resume do any work. They read mActivity and wancmssdkmanager,
     * so those fields must be set by Init before the events arrive.
     */
    private void initActivityCallback(Activity activity) {
        IActivityCallback mActivityCallback = new IActivityCallback() {
            @Override
            public void attachBaseContext(Context newBase) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onCreate(Bundle savedInstanceState) {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onPause() {
                // Pairs with TurboAgent.onPageResume in onResume so page time is tracked.
                TurboAgent.onPagePause(mActivity);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Permission results go to the manager's static handler, not to the instance.
                WancmsSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            @Override
            public void onRestart() {
                wancmssdkmanager.ReStartServer();
            }

            @Override
            public void onResume() {
                // onResume runs on the main thread, so this Handler posts to the main looper. The
                // float view appears 1000 ms later with onlogoutlistener, so logouts started from
                // it reach JJYXSDK.
                Handler handler = new Handler();
                TurboAgent.onPageResume(mActivity);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                         wancmssdkmanager.showFloatView(onlogoutlistener);
                    }
                }, 1000);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onTouchEvent(MotionEvent event) {

            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }
        };
        // Registers the callback; without this none of the lifecycle forwarding above happens.
        JJYXSDK.getInstance().setActivityCallback(mActivityCallback);
    }

    public void Init(Activity activity, SDKParams params) {
        // mActivity is set before initActivityCallback and getInstance because both the callbacks
        // and the manager use it.
        this.mActivity = activity;
        this.mSDKParams = params;
        initActivityCallback(mActivity);
        wancmssdkmanager = WancmsSDKManager.getInstance(mActivity, new OnInstanceLinstener() {
            @Override
            public void InstanceSuccess() {
                // Init success (code 0) is reported only when the manager signals InstanceSuccess,
                // not when Init returns.
                JJYXSDK.getInstance().onInitResult(new InitResult(0, "初始化成功"));
            }
        });
    }

    /**
     * 退出游戏
     *
     * @param iExitCallback
     */
    public void onExit(Activity activity, IexitCallback iExitCallback) {
        // Two presses within 2000 ms open the exit dialog. Example: with exitTime 0, a press at
        // 10000 shows the toast and sets exitTime to 10000. A press at 11500 gives a difference of
        // 1500, so showdialog runs. A press at 13000 instead gives 3000, so the toast shows again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // SDk退出提示
            Logger.msg("两次返回键退出");
            wancmssdkmanager.showdialog();
        }
    }

    /**
     * 登录
     */
    public void onLogin(Activity activity) {
        // Uses the stored mActivity, not the activity argument. A login error is only shown as a
        // toast and is not reported to JJYXSDK.
        wancmssdkmanager.showLogin(mActivity, new OnLoginListener() {
            @Override
            public void loginError(LoginErrorMsg loginerrormsg) {
                Toast.makeText(mActivity, loginerrormsg.msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void loginSuccess(LogincallBack logincallback) {
                try {
                    // The whole callback is serialised with Gson only for the log line.
                    String json = new Gson().toJson(logincallback);
                    Logs.i(TAG, "SDK登陆成功", json);
                    // Maps the manager's fields to the keys JJYXSDK expects: username becomes uid,
                    // sign becomes token, and logintime is kept as is.
                    JSONObject object = new JSONObject();
                    object.put("uid", logincallback.username);
                    object.put("token", logincallback.sign);
                    object.put("logintime", logincallback.logintime);
                    JJYXSDK.getInstance().onLoginResult(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even if building the JSON threw, because it sits outside the try.
                wancmssdkmanager.showFloatView(onlogoutlistener);
            }
        });
    }

    /**
     * 退出
     */
    public void onLogout() {
        // Only records that the game itself asked to log out; no request goes to the manager here.
        isCpLogout = true;
    }

    /**
     * Shared by the float view calls in onResume and after login. Success tells JJYXSDK the SDK
     * logged out, and an error only shows a toast.
     */
    private OnLogoutListener onlogoutlistener = new OnLogoutListener() {
        @Override
        public void logoutSuccess(LogoutcallBack logoutcallback) {
            JJYXSDK.getInstance().sdkLogout();

        }

        @Override
        public void logoutError(LogoutErrorMsg logouterrormsg) {
            Toast.makeText(mActivity, logouterrormsg.msg, Toast.LENGTH_LONG).show();

        }

    };

    /**
     * 支付
     */
    public void onPay(Activity activity, PayParams params) {
        mOrderID = params.getCporderID();

        Log.e(TAG, "CP支付:" + new Gson().toJson(params));
        if (TextUtils.isEmpty(params.getVip())) {
        }
        // Price is divided by 100.0 and passed as text, e.g. 600 becomes "6.0". The manager
        // receives params.getOrderID(), while success reports the CP order id stored in mOrderID.
        wancmssdkmanager.showPay(mActivity, params.getRoleId(), String.valueOf((params.getPrice() / 100.0)), params.getServerId(), params.getProductName(), params.getProductDesc(), params.getOrderID(), new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo paymentcallbackinfo) {
                // Success reports status 103 with the stored CP order id.
                JJYXSDK.getInstance().onPayResult(new PayResult(103, mOrderID));
                // 预充值成功
            }

            @Override
            public void paymentError(PaymentErrorMsg paymenterrormsg) {

            }

        });
    }

    /**
     * 打开渠道实名认证窗口（当前仅输出调试信息）
     */
    public void onOpenRealName(Activity activity) {
        // Only emits a debug message through JJYXSDK; no window is opened by this code.
        JJYXSDK.getInstance().debugMothod("打开渠道实名认证窗口");
    }

    IRealNameCallback realNameCallback;

    /**
     * 保存实名认证回调
     */
    public void onRealName(Activity activity, IRealNameCallback userCallback) {
        // Keeps the callback and replaces any earlier one.
        this.realNameCallback = userCallback;
    }

    IRedPacketCallback redPacketCallback;

    /**
     * 保存红包回调
     */
    public void onRedPacket(Activity activity, IRedPacketCallback userCallback) {
        // Keeps the callback and replaces any earlier one.
        this.redPacketCallback = userCallback;
    }

    public void onRedShare(Activity activity) {
    }

    public void openWelfareCentre() {
    }

    public void openService(RoleData roleData){
    }


    public void onSwitchLogin(Activity activity) {
        // Switching accounts reruns the normal login flow with a fresh listener.
        onLogin(activity);
    }

    IUserExtraCallback userCallback;

    /**
     * The callback is stored before any check. Data type 1 returns without sending anything; every
     * other type sends role id, name, level, server id and server name to setRoleDate.
     */
    public void onSubmitExtraData(Activity activity, UserExtraData data, IUserExtraCallback userCallback) {
        this.userCallback = userCallback;
        if (data.getDataType() == 1) {
            return;
        } else if (data.getDataType() == 2) {
        } else if (data.getDataType() == 3) {
        } else if (data.getDataType() == 4) {
        }


        try {
            JSONObject extraData = new JSONObject();
            extraData.put("time", "20170417");
            wancmssdkmanager.setRoleDate(mActivity, data.getRoleID(), data.getRoleName(), data.getRoleLevel(), data.getServerID(), data.getServerName(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
