/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which cannot be had. Only the member the
 * project's UmengManager calls. There is no update server, so every check answers "no update"
 * with a toast.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UmengUpdateAgent {

    public static final String NO_UPDATE = "当前已是最新版本";

    /**
     * Checks for a newer version; type is the caller's check type, which the stand-in only logs.
     */
    public static void update(Context context, int type) {
        Log.d("UmengUpdateAgent", "update() type " + type + ": no update");
        Toast.makeText(context, NO_UPDATE, Toast.LENGTH_SHORT).show();
    }
}
