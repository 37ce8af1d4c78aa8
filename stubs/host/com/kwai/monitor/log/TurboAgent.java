// Stand-in for an ad-monitoring SDK: it only logs what it is told.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public class TurboAgent {
    public static void onPagePause(Activity activity) {
        Log.i("TurboAgent", "onPagePause " + activity.getClass().getSimpleName());
    }

    public static void onPageResume(Activity activity) {
        Log.i("TurboAgent", "onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onPay(double money) {
        Log.i("TurboAgent", "onPay " + money);
    }
}
