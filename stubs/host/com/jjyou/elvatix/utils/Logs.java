// Stand-in for the merge-SDK host's log helper.
package com.jjyou.elvatix.utils;

import android.util.Log;

import java.util.Arrays;

public class Logs {
    public static void e(Object... args) {
        Log.e("JJYX", Arrays.toString(args));
    }

    public static void i(Object... args) {
        Log.i("JJYX", Arrays.toString(args));
    }
}
