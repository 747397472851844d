/*
 * Static calls passed straight to the Umeng SDK: online config at start, session timing on resume
 * and pause, feedback sync and screen, and update checks. None of them keeps state, and each
 * feedback call builds a new FeedbackAgent for the activity it is given.
 */
package com.alnetia.comic.network;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * Hands the app's analytics, feedback and update calls on to Umeng's SDK.
 */
public class UmengManager {

    public static void init(Activity activity) {
        MobclickAgent.updateOnlineConfig(activity);
    }

    public static void resumeEvent(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void pauseEvent(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * Fetches replies to the user's earlier feedback.
     */
    public static void checkFeedBack(Activity activity) {
        new FeedbackAgent(activity).sync();
    }

    public static void feedBack(Activity activity) {
        new FeedbackAgent(activity).startFeedbackActivity();
    }

    /**
     * type goes to UmengUpdateAgent.update unchanged.
     */
    public static void upgrade(Activity activity, int type) {
        UmengUpdateAgent.update(activity, type);
    }
}
