package com.alnetia.comic.util;

import android.util.Log;

/**
 * Log helpers used across the app.
 */
public class LogUtils {

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
