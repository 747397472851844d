/*
 * Keeps the login token in memory and mirrors it into the ConfigureManager setting KEY_TOKEN. The
 * user profile is saved as Gson JSON under KEY_USER and the email under its own key. The
 * constructor loads the saved token and registers this object with the default SharedPreferences.
 * Later changes to the token or user key then reach the registered AccountChangedListeners. Static
 * helpers open the login screen directly or through a confirmation dialog.
 */
package com.alnetia.comic.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.User;
import com.alnetia.comic.ui.LoginActivity;
import com.alnetia.comic.util.LogUtils;
import com.alnetia.comic.util.UIUtils;

import java.util.ArrayList;

public class AccountManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = AccountManager.class.getSimpleName();
    public static final String KEY_TOKEN = "NEKOT";
    public static final String KEY_USER = "RESU";

    /**
     * In-memory copy of the token, returned by getToken without touching settings again.
     */
    private String mToken = "";
    /**
     * Guarded by this object's lock in register, unregister and dispatch.
     */
    private ArrayList<AccountChangedListener> mListener;

    /**
     * Must be built after ConfigureManager is usable, since it reads the saved token straight
     * away.
     */
    public AccountManager() {
        mListener = new ArrayList<>();
        mToken = App.getConfigManager().getStringSetting(KEY_TOKEN, "");
        LogUtils.LOGD(TAG, "read token from settings");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Any non-empty token counts as logged in; its content is not checked.
     */
    public boolean isLogin() {
        String token = getToken();
        if (TextUtils.isEmpty(token))
            return false;
        else
            return true;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Updates memory first and then settings, so listeners notified of the preference change read
     * the new value from getToken.
     */
    public void setToken(String token) {
        LogUtils.LOGD(TAG, "update token !");
        mToken = token;
        App.getConfigManager().setStringSetting(KEY_TOKEN, mToken);
    }

    /**
     * Returns null when nothing is stored, including after logout, which writes an empty string.
     */
    public User getUser() {
        String sUser = App.getConfigManager().getStringSetting(KEY_USER, "");
        User user = null;
        if (sUser != null && !sUser.isEmpty()) {
            user = new Gson().fromJson(sUser, User.class);
        }
        return user;
    }

    /**
     * A null user is ignored, so the previous profile and email stay in place.
     */
    public void saveUser(User user) {
        if (user != null) {
            App.getConfigManager().setStringSetting("email", user.email);
            App.getConfigManager().setStringSetting(KEY_USER, new Gson().toJson(user));
        }
    }

    public String getEmail() {
        return App.getConfigManager().getStringSetting("email", "");
    }

    public static void login(final Activity a) {
        Intent intent = new Intent(a, LoginActivity.class);
        UIUtils.transitionEnter(a, intent);
    }

    /**
     * Clears the token and the profile but leaves the saved email, so getEmail still returns it.
     */
    public void logout() {
        LogUtils.LOGD(TAG, "logout()");
        setToken("");
        App.getConfigManager().setStringSetting(KEY_USER, "");
    }

    /**
     * OK opens the login screen; Cancel clears the token, so isLogin then returns false.
     */
    public static void showLoginDialog(final Activity a, int resMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a)
                .setTitle(R.string.hint)
                .setMessage(resMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        login(a);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        App.getAccountManager().setToken("");
                    }
                });

        builder.show();
    }

    public interface AccountChangedListener {
        void onAccountChanged();

        void onTokenRefersh();
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is called at most once
     * per change.
     */
    public synchronized void registerAccountChangedListener(AccountChangedListener l) {
        if (l != null) {
            if (!mListener.contains(l))
                mListener.add(l);
        }
    }

    public synchronized void unRegisterAccountChangedListener(AccountChangedListener l) {
        mListener.remove(l);
    }

    /**
     * Dispatches only for the token and user keys. The lock keeps register and unregister from
     * changing the list while it is being walked.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals(KEY_TOKEN)) {
            synchronized (this) {
                for (AccountChangedListener l : mListener) {
                    l.onTokenRefersh();
                }
            }
        } else if (key.equals(KEY_USER)) {
            // user data changed, notify listeners
            synchronized (this) {
                for (AccountChangedListener l : mListener) {
                    l.onAccountChanged();
                }
            }
        }

    }
}
