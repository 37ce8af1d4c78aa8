/*
 * Writes each message to the Android log at info level under the wancms tag.
 */
package com.zentemex.sdk.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {
    public static void msg(String msg) {
        Log.i("wancms", msg);
    }
}
