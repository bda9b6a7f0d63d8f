/*
 * Thin wrappers over android.util.Log; some use the fixed AutoApp tag and some take a tag from the
 * caller.
 */
package com.lorritix.autoapp.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "AutoApp";

    public static String getLogUtilsTag(Class<?> clazz) {
        // For a class named HttpClient this gives AutoApp.HttpClient.
        return TAG + "." + clazz.getSimpleName();
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
