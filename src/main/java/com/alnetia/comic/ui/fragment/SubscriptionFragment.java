/*
 * Shows either a login screen or the user's subscriptions in a child container, depending on
 * whether the account manager has a user. mId holds the current user id, or -1 for none.
 * onCreateView and onResume compare it with the current user and swap the child; a successful
 * login switches straight to the subscription list.
 */
package com.alnetia.comic.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnetia.comic.App;
import com.alnetia.comic.R;

public class SubscriptionFragment extends BaseFragment {

    private View mRootView;
    private long mId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations. On reuse it is detached from its old
        // parent first, if it still has one, because a view cannot be added to two parents.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_subscribe, container, false);
            if (App.getAccountManager().getUser() != null) {
                mId = App.getAccountManager().getUser().id;
            }
            // A negative id means no user, so true selects the login screen.
            changeMode(mId < 0);
        } else {
            if (mRootView.getParent() != null)
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            if (App.getAccountManager().getUser() != null) {
                mId = App.getAccountManager().getUser().id;
            }
            changeMode(mId < 0);
        }
        return mRootView;
    }

    public void changeMode(boolean login) {
        // The parameter is true for the login screen; the new child replaces any previous one.
        BaseFragment fragment = login ? new LoginFragment() : new MySubscribeFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.nested_fragment_container, fragment).commit();
        if (fragment instanceof LoginFragment) {
            LoginFragment loginFragment = (LoginFragment) fragment;
            // Only the login child gets a listener; on success it records the new user's id, so
            // onResume sees no change and keeps the list.
            loginFragment.setOnLoginSuccessedListener(new LoginFragment.onLoginSuccessListener() {
                @Override public void onLoginSuccess() {
                    mId = App.getAccountManager().getUser().id;
                    changeMode(false);
                }
            });
        }
    }

    @Override public void onResume() {
        super.onResume();
        long newId = -1;
        if (App.getAccountManager().getUser() != null) {
            newId = App.getAccountManager().getUser().id;
        }
        // Catches a logout (id back to -1) or a different account while the fragment was away.
        if (newId != mId) {
            mId = newId;
            changeMode(mId < 0);
        }
    }

}
