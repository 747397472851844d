/*
 * Reads and writes app settings in SharedPreferences and reports the network state. The typed
 * getters and setters use the default preferences, fetched once in the constructor. The overloads
 * that take a name open that private file on each call. Every setter writes with commit(), so the
 * value is stored before it returns. The network checks ask the system connectivity service on
 * each call, so they give the state at that moment.
 */
package com.alnetia.comic.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Settings kept in SharedPreferences. The keyed methods without a file name use the app's
 * default preferences, where AccountManager listens for its keys.
 */
public class ConfigureManager {
    public static final String TAG = ConfigureManager.class.getSimpleName();

    /**
     * Kept for the named preference files and for reaching the connectivity service.
     */
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public ConfigureManager(Context cx) {
        mContext = cx;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(cx);
    }

    public String getStringSetting(String key, String def) {
        return mSharedPreferences.getString(key, def);
    }

    public void setStringSetting(String key, String value) {
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public boolean getBooleanSetting(String key, boolean def) {
        return mSharedPreferences.getBoolean(key, def);
    }

    public void setBooleanSetting(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public long getLongSetting(String key, long def) {
        return mSharedPreferences.getLong(key, def);
    }

    public void setLongSetting(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).commit();
    }

    /**
     * Reads from the preferences file name instead of the default one.
     */
    public String getStringSetting(String name, String key, String def) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
    }

    public void setStringSetting(String name, String key, String value) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public boolean getNetworkConnected() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public boolean getMobileConnected() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        // True only for a connected mobile network; Wi-Fi or no network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
