/*
 * Resolves a resource id from its type and name in the app's own package at run time, returning 0
 * when no such resource exists.
 */
package com.zentemex.sdk.util;

import android.content.Context;

/**
 * 按名字查找资源 id, 与 JJYOUSDK.getIdByName 相同
 */
public class MResource {
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
