/*
 * Opens one of a few fragments inside a swipe-back activity. The choice comes from the integer
 * "which" extra that show puts in the launching intent, along with an optional title and url.
 */
package com.alnetia.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnetia.comic.ui.fragment.AboutFragment;
import com.alnetia.comic.ui.fragment.BaseSwipeBackActivity;
import com.alnetia.comic.ui.fragment.UserInfoFragment;
import com.alnetia.comic.ui.fragment.WebFragment;
import com.alnetia.comic.util.UIUtils;

public class SettingsChildActivity extends BaseSwipeBackActivity {

    public static final String TAG = SettingsChildActivity.class.getSimpleName();
    public static final int VIEW_USER_INFO = 0;
    public static final int VIEW_ABOUT_US = 1;
    public static final int VIEW_WEBVIEW = 3;

    @Override
    public Fragment createFragment(Intent intent, Bundle savedInstanceState) {
        Fragment newFragment;
        // A missing extra means the web view. A value of 2, or any other unknown value, yields an
        // empty plain Fragment.
        int which = intent.getIntExtra("which", VIEW_WEBVIEW);

        switch (which) {
            case VIEW_USER_INFO:
                newFragment = new UserInfoFragment();
                break;
            case VIEW_ABOUT_US:
                newFragment = new AboutFragment();
                break;
            case VIEW_WEBVIEW:
                newFragment = new WebFragment();
                break;
            default:
                newFragment = new Fragment();
        }
        return newFragment;
    }

    /**
     * A null title or url is left out of the intent rather than stored. Example: show(this,
     * VIEW_USER_INFO, null, null) puts only which=0, so createFragment builds a UserInfoFragment
     * and the intent carries no title or url.
     */
    public static void show(Activity activity, int which, String title, String url) {
        Intent i = new Intent(activity, SettingsChildActivity.class);
        i.putExtra("which", which);
        if (url != null)
            i.putExtra("url", url);
        if (title != null)
            i.putExtra("title", title);
        UIUtils.transitionEnter(activity, i);
    }
}
