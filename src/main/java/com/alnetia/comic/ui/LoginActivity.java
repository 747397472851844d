/*
 * Hosts the login fragment in a swipe-back screen. createFragment builds it with its header shown
 * and closes the screen through the back action once login succeeds.
 */
package com.alnetia.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnetia.comic.ui.fragment.BaseSwipeBackActivity;
import com.alnetia.comic.ui.fragment.LoginFragment;

/**
 * 登录页
 */
public class LoginActivity extends BaseSwipeBackActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    public Fragment createFragment(Intent intent, Bundle savedInstanceState) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setHeaderEnable(true);
        loginFragment.setOnLoginSuccessedListener(new LoginFragment.onLoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                // Going through onBackPressed closes the screen by the same path as a back press.
                onBackPressed();
            }
        });
        return loginFragment;
    }
}
