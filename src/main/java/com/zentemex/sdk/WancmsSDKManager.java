/*
 * Holds the SDK's process-wide state and flows. The two-argument getInstance must run first. It
 * creates the singleton, copies the manifest meta-data and a device id into WancmsSDKAppService's
 * static fields, starts that service, and fetches the game config. It calls InstanceSuccess only
 * when the reply has code 1. showLogin fills userInfo and the balances, which showPay and
 * showFloatView require, and setRoleDate reports the role under that username. Pay results come
 * back through ChargeActivity.paymentListener and logouts through logoutListener. recycle, or the
 * exit dialog, removes the float view and stops the service.
 */
package com.zentemex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zentemex.sdk.domain.DeviceMsg;
import com.zentemex.sdk.domain.LoginErrorMsg;
import com.zentemex.sdk.domain.LogincallBack;
import com.zentemex.sdk.domain.LogoutcallBack;
import com.zentemex.sdk.domain.OnInstanceLinstener;
import com.zentemex.sdk.domain.OnLoginListener;
import com.zentemex.sdk.domain.OnLogoutListener;
import com.zentemex.sdk.domain.OnPaymentListener;
import com.zentemex.sdk.domain.PaymentErrorMsg;
import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.domain.WancmsRoleInfo;
import com.zentemex.sdk.domain.WancmsUserInfo;
import com.zentemex.sdk.pay.PayInfo;
import com.zentemex.sdk.ui.ChargeActivity;
import com.zentemex.sdk.util.ApiClient;
import com.zentemex.sdk.util.Logger;
import com.zentemex.sdk.util.MResource;
import com.zentemex.sdk.util.PreferenceHelper;
import com.zentemex.sdk.util.ThreadPoolManager;

import org.json.JSONObject;

/**
 * SDK 入口, 每个进程一个: 初始化、登录、支付、角色上报、悬浮球、退出
 */
public class WancmsSDKManager {
    /**
     * Null until the two-argument getInstance runs; the no-argument getInstance and
     * onRequestPermissionsResult depend on it.
     */
    private static WancmsSDKManager instance;
    /**
     * The last activity passed to getInstance or showLogin. Dialogs, the float view and
     * start/stopService all use it, so it must still be alive when they run.
     */
    private Activity activity;
    /**
     * A multiplier taken from the init reply. It stays 1 if init fails and is passed to
     * ChargeActivity as the discount extra.
     */
    private double discount = 1;
    /**
     * The ImageView currently attached to the decor view of activity, or null when there is none.
     */
    private ImageView floatView;
    public OnLogoutListener logoutListener;

    private WancmsSDKManager() {
    }

    public static WancmsSDKManager getInstance() {
        // Returns null until the two-argument overload has been called.
        return instance;
    }

    /**
     * 读取 AndroidManifest 中的设置, 启动服务, 向服务器取游戏配置 (抵扣券开关, 折扣), 成功后回调 InstanceSuccess
     */
    public static WancmsSDKManager getInstance(Activity activity, final OnInstanceLinstener listener) {
        // Later calls reuse the singleton, so a second call only rebinds the activity and repeats
        // the setup and the config request.
        if (instance == null) {
            instance = new WancmsSDKManager();
        }
        final WancmsSDKManager manager = instance;
        manager.activity = activity;
        try {
            // A missing WANCMS_* key is stored as the text "null" by String.valueOf, and getString
            // returns null for a missing WANCMS_URL.
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            WancmsSDKAppService.gameId = String.valueOf(meta.get("WANCMS_GAMEID"));
            WancmsSDKAppService.appId = String.valueOf(meta.get("WANCMS_APPID"));
            WancmsSDKAppService.agent = String.valueOf(meta.get("WANCMS_AGENT"));
            ApiClient.baseUrl = meta.getString("WANCMS_URL");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg("读取设置失败: " + e);
        }
        WancmsSDKAppService.appContext = activity;
        WancmsSDKAppService.deviceMsg = new DeviceMsg();
        // A non-empty saved imei, written by onRequestPermissionsResult, is used first; otherwise
        // the ANDROID_ID is used.
        String imei = PreferenceHelper.getInstance(activity).getString("imei");
        WancmsSDKAppService.deviceMsg.imeil = !imei.equals("") ? imei
                : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The service is started whatever the config request returns.
        activity.startService(new Intent(activity, WancmsSDKAppService.class));
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // Runs the network request off the main thread; onPostExecute then runs on the
                // main thread.
                return ApiClient.getInstance(manager.activity).init();
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                try {
                    // Success needs code 1 and a data object holding couponswitch and discount. A
                    // parse error or any other code falls through to the failure toast, and
                    // InstanceSuccess is not called.
                    if (result.code == 1) {
                        JSONObject data = new JSONObject(result.data);
                        WancmsSDKAppService.couponSwitch = data.getInt("couponswitch");
                        manager.discount = data.getDouble("discount");
                        listener.InstanceSuccess();
                        return;
                    }
                } catch (Exception e) {
                    Logger.msg("初始化数据错误: " + e);
                }
                Toast.makeText(manager.activity, "初始化失败：" + result.msg, Toast.LENGTH_LONG).show();
            }
        }.execute();
        return manager;
    }

    /**
     * 登录对话框: 账号和密码交给服务器验证, 对话框打开期间 loginInProgress 为 true
     */
    public void showLogin(final Activity activity, final OnLoginListener listener) {
        this.activity = activity;
        // Set before the dialog opens and cleared only by the dismiss listener, so it stays true
        // exactly while the dialog is open.
        WancmsSDKAppService.loginInProgress = true;
        View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "login_ordinary"), null);
        final EditText usernameText = view.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        final EditText passwordText = view.findViewById(MResource.getIdByName(activity, "id", "et_pwd"));
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("账号登录").setView(view).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                WancmsSDKAppService.loginInProgress = false;
            }
        });
        view.findViewById(MResource.getIdByName(activity, "id", "btn_in")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed, but the password is sent exactly as typed.
                final String username = usernameText.getText().toString().trim();
                final String password = passwordText.getText().toString();
                // Empty fields are refused locally with a toast, and no request is sent.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast.makeText(activity, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... params) {
                        return ApiClient.getInstance(activity).login(username, password);
                    }

                    @Override
                    protected void onPostExecute(ResultCode result) {
                        // On failure the dialog stays open for another try, and the listener gets
                        // the server's code and message.
                        if (result.code != 1) {
                            listener.loginError(new LoginErrorMsg(result.code, result.msg));
                            return;
                        }
                        // A balance that fails to parse is logged and keeps its previous value;
                        // login still succeeds.
                        try {
                            JSONObject data = new JSONObject(result.data);
                            WancmsSDKAppService.platformCoinBalance = data.getDouble("ptb");
                            WancmsSDKAppService.voucherBalance = data.getDouble("djq");
                        } catch (Exception e) {
                            Logger.msg("余额数据错误: " + e);
                        }
                        // userInfo is set before dismiss and loginSuccess, so code that reacts to
                        // either already sees a logged-in user. userInfo and LogincallBack are
                        // both parsed from the same data text.
                        WancmsSDKAppService.userInfo = new Gson().fromJson(result.data, WancmsUserInfo.class);
                        dialog.dismiss();
                        listener.loginSuccess(new Gson().fromJson(result.data, LogincallBack.class));
                    }
                }.execute();
            }
        });
        dialog.show();
    }

    /**
     * 打开充值页面; 未登录或金额不是大于 0 的数字时回调 paymentError
     */
    public void showPay(Activity activity, String roleId, String money, String serverId, String productName,
                        String productDesc, String attach, OnPaymentListener listener) {
        // An unparsable string leaves amount at 0. For example, "abc" gives 0 and is rejected with
        // code -2, but only if a user is logged in, because the -1 check comes first.
        double amount = 0;
        try {
            amount = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            Logger.msg("金额错误: " + money);
        }
        if (WancmsSDKAppService.userInfo == null) {
            listener.paymentError(new PaymentErrorMsg(-1, "请先登录", amount));
            return;
        }
        // The negated comparison also rejects NaN, which Double.parseDouble("NaN") returns, along
        // with 0 and negative amounts. For example, "6" becomes 6.0 and passes.
        if (!(amount > 0)) {
            listener.paymentError(new PaymentErrorMsg(-2, "金额错误", amount));
            return;
        }
        // PayInfo and the static paymentListener hold one order at a time, so a second showPay
        // before the charge screen finishes replaces both.
        PayInfo.money = amount;
        PayInfo.productName = productName;
        ChargeActivity.paymentListener = listener;
        Intent intent = new Intent(activity, ChargeActivity.class);
        intent.putExtra("roleid", roleId);
        intent.putExtra("serverid", serverId);
        intent.putExtra("money", amount);
        intent.putExtra("productname", productName);
        intent.putExtra("productdesc", productDesc);
        intent.putExtra("fcallbackurl", "");
        intent.putExtra("attach", attach);
        // The discount from init, or 1 if init never set it, travels with the intent.
        intent.putExtra("discount", discount);
        activity.startActivity(intent);
    }

    /**
     * 保存并上报角色
     */
    public void setRoleDate(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                            String serverName, JSONObject extraData) {
        final WancmsRoleInfo role = new WancmsRoleInfo();
        role.roleId = roleId;
        role.roleName = roleName;
        role.roleLevel = roleLevel;
        role.serverId = serverId;
        role.serverName = serverName;
        role.extraData = extraData;
        // Stored before the upload, so the latest role is kept whatever the report returns.
        WancmsSDKAppService.roleInfo = role;
        // The username is captured now; with no one logged in, the role is reported with an empty
        // username.
        final String username = WancmsSDKAppService.userInfo != null ? WancmsSDKAppService.userInfo.username : "";
        // The worker holds the application context instead of the activity.
        final Context context = activity.getApplicationContext();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only the server's message is logged; the caller gets no result.
                Logger.msg("角色上报: " + ApiClient.getInstance(context).setRole(username, role).msg);
            }
        });
    }

    /**
     * 用户登录时在当前页面显示一个悬浮球, 菜单中可退出登录
     */
    public void showFloatView(OnLogoutListener listener) {
        // The listener is replaced on every call, even when no view is added.
        logoutListener = listener;
        // Nothing is added while logged out, or when the float view already sits in the current
        // activity. && binds tighter than ||, so the second half is the whole existing-view test.
        if (WancmsSDKAppService.userInfo == null || floatView != null && floatView.getContext() == activity) {
            return;
        }
        // Removes a float view left in an earlier activity before a new one is made for the
        // current activity.
        removeFloatView();
        floatView = new ImageView(activity);
        floatView.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_fload"));
        // The content description lets text-based walkers, such as the example's tree printer,
        // report the view.
        floatView.setContentDescription("悬浮球");
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity).setItems(new String[]{"退出登录"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Captures the username before clearing userInfo, then removes the view
                        // and reports the logout; the server is not contacted.
                        LogoutcallBack logoutcallBack = new LogoutcallBack(WancmsSDKAppService.userInfo.username);
                        WancmsSDKAppService.userInfo = null;
                        removeFloatView();
                        logoutListener.logoutSuccess(logoutcallBack);
                    }
                }).show();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    private void removeFloatView() {
        // Detaches the view from its current parent and forgets it; does nothing when there is no
        // float view.
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            floatView = null;
        }
    }

    /**
     * 退出对话框: 确认后回收并关闭页面
     */
    public void showdialog() {
        // Uses the stored activity, so getInstance or showLogin must have run first.
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // recycle runs before finish, so the float view and the service are gone
                        // before the activity closes.
                        recycle();
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 收起悬浮球并停止服务
     */
    public void recycle() {
        removeFloatView();
        activity.stopService(new Intent(activity, WancmsSDKAppService.class));
    }

    public void ReStartServer() {
        // The start is skipped whenever WancmsSDKAppService reports the service as running.
        if (!WancmsSDKAppService.serviceRunning) {
            activity.startService(new Intent(activity, WancmsSDKAppService.class));
        }
    }

    /**
     * 获得 READ_PHONE_STATE 权限后记录设备号, 保存为 "imei"
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at once if getInstance never ran, and a non-null instance means deviceMsg exists.
        // Each granted READ_PHONE_STATE entry reads the device id, sets it in deviceMsg and saves
        // it as imei, which the next getInstance prefers over ANDROID_ID. requestCode is not
        // checked.
        for (int i = 0; i < permissions.length && instance != null; i++) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                try {
                    String deviceId = ((TelephonyManager) instance.activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    WancmsSDKAppService.deviceMsg.imeil = deviceId;
                    PreferenceHelper.getInstance(instance.activity).putString("imei", deviceId);
                } catch (SecurityException e) {
                    // When getDeviceId throws, the exception is logged and the saved value is left
                    // unchanged.
                    Logger.msg("无法读取设备号: " + e);
                }
            }
        }
    }
}
