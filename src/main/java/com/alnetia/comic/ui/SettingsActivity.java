/*
 * Shows a settings list loaded from a preference resource under a custom action bar. Taps on
 * preference keys become actions: the user info screen or login, web pages in
 * SettingsChildActivity, the store listing, or feedback. While in the foreground it listens for
 * shared preference changes, registering in onResume and unregistering in onPause, and only logs
 * each changed key.
 */
package com.alnetia.comic.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.network.AccountManager;
import com.alnetia.comic.network.UmengManager;
import com.alnetia.comic.util.LogUtils;
import com.alnetia.comic.util.UIUtils;

public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = SettingsActivity.class.getSimpleName();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate, the preference list and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences); // load ui
        // initPreference looks up the action bar inside this layout, so it must run after
        // setContentView.
        setContentView(R.layout.activity_settings);
        initPreference();
    }

    private void initPreference() {
        // action bar
        View ab = findViewById(R.id.action_bar);
        TextView actionBarTitle = (TextView) ab.findViewById(R.id.action_bar_title);
        actionBarTitle.setText(R.string.setting_title);
        // The back arrow closes the screen with the same exit transition as onBackPressed.
        ab.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                UIUtils.transitionFinish(SettingsActivity.this);
            }
        });

        String debugVersion = "";
        Preference aboutPref = findPreference("setting_about");
        aboutPref.setSummary(debugVersion);

        UmengManager.checkFeedBack(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Every path, handled key or not, returns the superclass result. A key not listed here
        // gets no action of its own.
        String key = preference.getKey(); // get key
        if (TextUtils.isEmpty(key)) {
            LogUtils.LOGD(TAG, "onPreferenceTreeClick() Empty key.");
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        } else if (key.equals("setting_user_info")) {
            // Both checks must pass: a logged-in state with no user object also goes to login
            // instead of the user info view.
            if (App.getAccountManager().isLogin() && App.getAccountManager().getUser() != null) {
                SettingsChildActivity.show(this, SettingsChildActivity.VIEW_USER_INFO, null, null);
            } else {
                AccountManager.login(this);
            }
        } else if (key.equals("setting_clear_all")) {
        } else if (key.equals("setting_join_us")) {
            String title = getResources().getString(R.string.setting_join_us);
            // Title and URL travel as intent extras; VIEW_WEBVIEW makes SettingsChildActivity
            // build a WebFragment.
            SettingsChildActivity.show(this, SettingsChildActivity.VIEW_WEBVIEW, title,
                    "http://www.comicsite.example/Joinus");
        } else if (key.equals("setting_about")) {
            String title = getResources().getString(R.string.setting_about);
            SettingsChildActivity.show(this, SettingsChildActivity.VIEW_WEBVIEW, title,
                    "http://www.comicsite.example/About");
        } else if (key.equals("setting_review")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market: scheme is resolved by whatever store app is installed.
            intent.setData(Uri.parse("market://details?id=com.alnetia.comic"));
            // A device without an app store has nothing to open the link with.
            try {
                startActivity(intent);
                UIUtils.transitionEnter(this);
            } catch (ActivityNotFoundException e) {
                LogUtils.LOGD(TAG, "onPreferenceTreeClick() no market app : " + e.getMessage());
            }
        } else if (key.equals("setting_feedback")) {
            UmengManager.feedBack(this);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so changes are only logged while this screen is
        // resumed.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        UmengManager.checkFeedBack(this);
        UmengManager.resumeEvent(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        UmengManager.pauseEvent(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit transition is applied after super has finished the activity.
        UIUtils.transitionFinish(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogUtils.LOGD(TAG, "onSharedPreferenceChanged() " + key);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key stops the default options menu from opening here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
