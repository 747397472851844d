package com.alnetia.comic.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alnetia.comic.App;
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.util.LogUtils;

import java.util.ArrayList;

/**
 * Local data kept across restarts in the SharedPreferences file "data": the subscribed book ids
 * (one boolean key a book), the Recent list and the saved word lists, both as Gson JSON. Only the
 * server's (@Expose) fields of a book are kept: isSubscribed and isUpdating are worked out again
 * when the list is read.
 */
public class DataManager {
    public static final String TAG = DataManager.class.getSimpleName();
    private static final String PREFS_NAME = "data";
    private static final String KEY_RECENT = "recent";

    private SharedPreferences mSharedPreferences;
    private Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public DataManager(Context cx) {
        mSharedPreferences = cx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records the subscription state of a book, and the time of the change in the long setting
     * "subscribe" (CategoryAdapter.updateSubscribeStatus compares against it).
     */
    public void subscribe(long id, boolean subscribe) {
        LogUtils.LOGD(TAG, "subscribe() id:" + id + " subscribe:" + subscribe);
        mSharedPreferences.edit().putBoolean("subscribe_" + id, subscribe).commit();
        App.getConfigManager().setLongSetting("subscribe", System.currentTimeMillis());
    }

    public boolean isSubscribe(long id) {
        return mSharedPreferences.getBoolean("subscribe_" + id, false);
    }

    public synchronized ArrayList<List> getRecent() {
        String json = mSharedPreferences.getString(KEY_RECENT, "");
        ArrayList<List> recent = null;
        if (!json.isEmpty()) {
            recent = mGson.fromJson(json, new TypeToken<ArrayList<List>>() {}.getType());
        }
        return recent == null ? new ArrayList<List>() : recent;
    }

    public synchronized void saveRecent(java.util.List<List> rows) {
        mSharedPreferences.edit().putString(KEY_RECENT, mGson.toJson(rows)).commit();
    }

    public synchronized void clearRecent() {
        mSharedPreferences.edit().remove(KEY_RECENT).commit();
    }

    public synchronized void deleteRecent(long id) {
        ArrayList<List> recent = getRecent();
        for (List item : recent) {
            if (item.getId() == id) {
                recent.remove(item);
                break;
            }
        }
        saveRecent(recent);
    }

    /**
     * The saved words under name, oldest first; an empty list when nothing is saved.
     */
    public synchronized ArrayList<String> getQuery(String name) {
        String json = mSharedPreferences.getString("query_" + name, "");
        ArrayList<String> words = null;
        if (!json.isEmpty()) {
            words = mGson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        }
        return words == null ? new ArrayList<String>() : words;
    }

    public synchronized void saveQuery(String name, java.util.List<String> words) {
        mSharedPreferences.edit().putString("query_" + name, mGson.toJson(words)).commit();
    }
}
