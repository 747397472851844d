/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics), which cannot be had. Only the members
 * the project's UmengManager calls. It keeps the session in memory and logs it; nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static long sResumeTime;

    /**
     * The real SDK fetches its online parameters; the stand-in has no server and keeps none.
     */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig() " + context.getClass().getSimpleName() + ": no online config");
    }

    public static void onResume(Context context) {
        sResumeTime = System.currentTimeMillis();
        Log.d(TAG, "onResume() " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause() " + context.getClass().getSimpleName() + " after "
                + (System.currentTimeMillis() - sResumeTime) + " ms");
    }
}
