// Stand-in for an ad-conversion SDK: it only logs what it is told.
package com.bytedance.ads.convert.event;

import android.util.Log;

public class ConvertReportHelper {
    public static void onEventPurchase(String type, String name, String id, int count, String channel,
                                       String currency, boolean success, int amount) {
        Log.i("ConvertReportHelper", "onEventPurchase " + name + " " + channel + " " + amount);
    }
}
