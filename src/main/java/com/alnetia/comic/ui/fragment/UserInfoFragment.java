/*
 * Shows the signed-in user's email and offers back and log-out actions. onCreateView inflates the
 * layout, has ButterKnife bind the label and button, sets up the action bar, then reads the
 * current user from the app's account manager. Both the back arrow and logout leave the screen
 * through the activity's back press.
 */
package com.alnetia.comic.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.User;
import com.alnetia.comic.util.LogUtils;

public class UserInfoFragment extends BaseFragment {

    @InjectView(R.id.textViewAccount)
    TextView mTextViewAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_userinfo, container, false);
        // Must run before the label is used below, or mTextViewAccount is still null.
        ButterKnife.inject(this, rootView);
        initActionBar(rootView);

        User currentUser = App.getAccountManager().getUser();
        String showTxt = "";
        // With no user, a null email or an empty one, the label is set to empty text and a debug
        // hint is logged.
        if (currentUser != null && currentUser.email != null && !TextUtils.isEmpty(currentUser.email)) {
            showTxt = currentUser.email;
        } else {
            LogUtils.LOGD(UserInfoFragment.class.getSimpleName(), "You should login");
        }
        mTextViewAccount.setText(showTxt);
        return rootView;
    }

    /**
     * The layout must contain an action_bar view with back and title children, or these lookups
     * fail.
     */
    private void initActionBar(View rootView) {
        final View actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView)actionBar.findViewById(R.id.action_bar_title)).setText(R.string.setting_user_info);
    }

    @OnClick(R.id.buttonLogOut)
    public void logout() {
        // The account is cleared before the screen is popped.
        App.getAccountManager().logout();
        getActivity().onBackPressed();
    }
}
