// Stand-in for the merge-SDK host that loads the plug-in: it keeps what the plug-in hands it.
package com.jjyou.elvatix;

import com.jjyou.elvatix.bean.InitResult;
import com.jjyou.elvatix.bean.PayResult;
import com.jjyou.elvatix.interfaces.IActivityCallback;
import com.jjyou.elvatix.utils.Logs;

public class JJYXSDK {
    private static JJYXSDK instance;
    public IActivityCallback activityCallback;
    public InitResult initResult;
    public String loginResult;
    public PayResult payResult;
    public int logoutCount;
    public String debugMessage;

    public static JJYXSDK getInstance() {
        if (instance == null) {
            instance = new JJYXSDK();
        }
        return instance;
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallback = callback;
    }

    public void onInitResult(InitResult result) {
        Logs.i("onInitResult", result.code, result.msg);
        initResult = result;
    }

    public void onLoginResult(String result) {
        Logs.i("onLoginResult", result);
        loginResult = result;
    }

    public void sdkLogout() {
        Logs.i("sdkLogout");
        logoutCount++;
    }

    public void onPayResult(PayResult result) {
        Logs.i("onPayResult", result.code, result.msg);
        payResult = result;
    }

    public void debugMothod(String message) {
        Logs.i("debugMothod", message);
        debugMessage = message;
    }
}
