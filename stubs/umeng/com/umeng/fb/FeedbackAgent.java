/*
 * Stand-in for Umeng's feedback SDK (com.umeng.fb), which cannot be had. Only the members the
 * project's UmengManager calls. There is no feedback server, so sync finds no replies, and
 * starting the conversation screen is recorded instead of shown.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    private static int sConversationsStarted;

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    /**
     * Looks for new replies to the user's feedback: there are none without a server.
     */
    public void sync() {
        Log.d(TAG, "sync() " + mContext.getClass().getSimpleName() + ": no new replies");
    }

    /**
     * Opens the feedback conversation; the stand-in records it.
     */
    public void startFeedbackActivity() {
        sConversationsStarted++;
        Log.d(TAG, "startFeedbackActivity() from " + mContext.getClass().getSimpleName());
    }

    /**
     * How many times the conversation was started in this process.
     */
    public static int getConversationsStarted() {
        return sConversationsStarted;
    }
}
