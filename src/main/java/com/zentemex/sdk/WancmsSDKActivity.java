/*
 * Standalone test activity that drives WancmsSDKManager directly. In onCreate it creates the
 * manager, whose instance callback opens login at once. It then inflates the layout and finds its
 * views by resource name, wires four buttons to onClick and registers an accelerometer listener
 * that onDestroy removes. The buttons start login, a payment using the typed amount, a fixed role
 * report, or recycle. The back key needs a double press to open the exit dialog. Each resume shows
 * the float view after one second with logoutListener.
 */
package com.zentemex.sdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kwai.monitor.log.TurboAgent;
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
import com.zentemex.sdk.util.AccelerometerListener;
import com.zentemex.sdk.util.Logger;
import com.zentemex.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class WancmsSDKActivity extends Activity implements View.OnClickListener {

    private Button loginButton;
    private EditText moneyEditText;
    private Button chargeButton;
    private Button logoutButton;
    private Button roleButton;

    public WancmsSDKManager sdkManager;
    private Sensor sensor;
    private SensorManager sensorManager;

    private Handler handler;
    private AccelerometerListener sensorListener;
    @Override
    public void onClick(View v) {
        // Buttons are matched by id. The null checks skip any button whose view was not found.
        if (loginButton != null && loginButton.getId() == v.getId() ) {
        	// Reads the static login flag on WancmsSDKAppService; taps are ignored while it is
        	// true.
        	if(WancmsSDKAppService.loginInProgress){
        		return;
        	} else {
		        sdkManager.showLogin(this,new OnLoginListener() {
		
		            @Override
		            public void loginSuccess(LogincallBack logincallback) {
		                Toast.makeText(getApplication(),
		                        "登录成功\nsign:" + logincallback.sign + " logintime:" + logincallback.logintime
		                                + " username:" + logincallback.username+"RealNameTyPE:"+logincallback.RealNameType,
		                        Toast.LENGTH_LONG
		                ).
		
		                        show();
		
		
		            }
		
		            @Override
		            public void loginError(LoginErrorMsg loginerrormsg) {
		                Toast.makeText(getApplication(), loginerrormsg.msg, Toast.LENGTH_LONG).show();
		
		            }
		
		        });
			}
        } else if (chargeButton != null && chargeButton.getId() == v.getId()) {
            // A blank amount falls back to "1", e.g. "  " trims to "" and becomes "1". Any other
            // text is passed to showPay unchanged.
            String money = moneyEditText.getText().toString().trim();
            if (TextUtils.isEmpty(money) || "".equals(money)) {
                money = "1";
            }
            // Role, server and product values are fixed, and the order id is empty.
            sdkManager.showPay(this,"caobawang158", money, "1", "杀人书", "金币",  "",new OnPaymentListener() {

				@Override
				public void paymentSuccess(PaymentCallbackInfo paymentcallbackinfo) {
					  Toast.makeText(getApplication(), "充值金额数"+paymentcallbackinfo.money+" 消息提示："+paymentcallbackinfo.msg, Toast.LENGTH_LONG).show();
					
				}

				@Override
				public void paymentError(PaymentErrorMsg paymenterrormsg) {
					  Toast.makeText(getApplication(), "充值失败：code:"+paymenterrormsg.code+"  ErrorMsg:"+paymenterrormsg.msg+"  预充值的金额：" +paymenterrormsg.money, Toast.LENGTH_LONG).show();
					
				}
              
            });
        }else if(roleButton != null && roleButton.getId() == v.getId() ){

            try {

                JSONObject extraData = new JSONObject();
                extraData.put("time", "20170417");
                // Sends fixed role data together with the small JSON extra built above.
                sdkManager.setRoleDate(this ,"caobawang11","草霸王","100","1","wancms", extraData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        } else if (logoutButton != null && logoutButton.getId() == v.getId()) {
        	
            // The logout button calls recycle on the manager rather than a logout request.
            sdkManager.recycle();
            
        }
    }

    /**
     * Passed to showFloatView in onResume. Success shows the user name that logged out, and errors
     * are ignored.
     */
    private OnLogoutListener logoutListener = new OnLogoutListener() {

        @Override
        public void logoutSuccess(LogoutcallBack logoutcallback) {
            Toast.makeText(getApplication(), "用户" + logoutcallback.username + "退出登录", Toast.LENGTH_LONG).show();

        }

        @Override
        public void logoutError(LogoutErrorMsg logouterrormsg) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login opens as soon as the manager reports InstanceSuccess, with no tap needed.
        sdkManager = WancmsSDKManager.getInstance(this, new OnInstanceLinstener() {
            @Override
            public void InstanceSuccess() {
                sdkManager.showLogin(WancmsSDKActivity.this, new OnLoginListener() {

                    @Override
                    public void loginSuccess(LogincallBack logincallback) {

                        Toast.makeText(getApplication(),
                                "登录成功\nsign:" + logincallback.sign + " logintime:" + logincallback.logintime
                                        + " username:" + logincallback.username + "RealNameTyPE:" + logincallback.RealNameType,
                                Toast.LENGTH_LONG
                        ).
                                show();


                    }

                    @Override
                    public void loginError(LoginErrorMsg loginerrormsg) {
                        Toast.makeText(getApplication(), loginerrormsg.msg, Toast.LENGTH_LONG).show();

                    }

                });
            }
        });
        handler = new Handler();
        // The layout and every view id are resolved by name at runtime through MResource.
        setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_activity_sdk"));

        loginButton = findViewById(MResource.getIdByName(getApplication(), "id", "btn_login"));
        chargeButton = findViewById(MResource.getIdByName(getApplication(), "id", "btn_charger"));
        logoutButton = findViewById(MResource.getIdByName(getApplication(), "id", "btn_logout"));
        moneyEditText = findViewById(MResource.getIdByName(getApplication(), "id", "et_money"));
        roleButton = findViewById(MResource.getIdByName(getApplication(), "id", "btn_role"));
        // All four buttons share this activity as listener, and onClick tells them apart by id.
        roleButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);


        // Listens to the accelerometer at UI rate. The listener stays registered until onDestroy.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//获取加速度传感器
        sensorListener = new AccelerometerListener();
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);//注册监听函数
       
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the default finish never runs; other keys go
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) {

            // Example: a press at 5000 sets exitTime to 5000. A press at 6500 is within 2000 ms,
            // so the exit dialog opens instead of the toast.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // SDk退出提示
                Logger.msg("两次返回键退出");
                sdkManager.showdialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with TurboAgent.onPageResume in onResume.
        TurboAgent.onPagePause(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks the manager to restart its server side when the activity comes back from stopped.
        sdkManager.ReStartServer();
    }

    @Override
    protected void onResume() {
        Handler handler = new Handler();

        TurboAgent.onPageResume(this);
        // Shows the float view 1000 ms after resume, with logoutListener receiving logout results.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    sdkManager.showFloatView(logoutListener);
            }
        }, 1000);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the sensor listener registered in onCreate before the activity is torn down.
        sensorManager.unregisterListener(sensorListener);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.i("aaa", "onstop");
        super.onStop();
    }

}
