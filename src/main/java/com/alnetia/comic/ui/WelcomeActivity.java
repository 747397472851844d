/*
 * Shows a welcome layout for one second and then replaces itself with MainActivity. The delayed
 * hand-over is posted on a Handler owned by this activity and cancelled in onDestroy. Two helpers
 * log the release channel, the version and a device description built as JSON.
 */
package com.alnetia.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnetia.comic.R;
import com.alnetia.comic.util.LogUtils;

import org.json.JSONObject;

public class WelcomeActivity extends ActionBarActivity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Created on the main thread, so the posted runnable runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        init();
    }

    void init() {
        final Context me = this;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing first keeps the welcome screen out of the back stack.
                // overridePendingTransition(0, 0) then switches to MainActivity with no animation.
                finish();
                Intent intent = new Intent(me, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay cancels the hand-over to MainActivity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Logs the value stored under the UMENG_CHANNEL manifest meta-data key, the version name and
     * code, and getDeviceInfo's JSON. A failed package lookup only prints the stack trace.
     */
    void printCurrentChannelAndVersion() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            LogUtils.LOGD(TAG, "channel: " + bundle.get("UMENG_CHANNEL").toString());
            LogUtils.LOGD(TAG, "version name: " + pi.versionName + " " + pi.versionCode);
            LogUtils.LOGD(TAG, getDeviceInfo(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a JSON string with "mac" and "device_id". The device id is the telephony id, else
     * the MAC, else Settings.Secure.ANDROID_ID, each fallback taken only when the previous value
     * is null or empty. Example: an empty telephony id with a MAC present gives device_id equal to
     * mac. Any exception makes the method return null.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            WifiManager wm = (WifiManager)
                    context.getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            // TextUtils.isEmpty is true for both null and "", so either one moves on to the next
            // source.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = mac;
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", deviceId);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
