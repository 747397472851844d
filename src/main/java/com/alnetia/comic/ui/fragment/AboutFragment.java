/*
 * Shows the about screen: the layout is inflated and bound with ButterKnife, the action bar gets
 * its back handler and title, the version label is filled in, and the check-update button hands
 * off to UmengManager.upgrade.
 */
package com.alnetia.comic.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alnetia.comic.R;
import com.alnetia.comic.network.UmengManager;

/**
 * 关于页的fragment。
 *
 */
public class AboutFragment extends BaseFragment {

    @InjectView(R.id.textViewVersion)
    TextView mTextViewVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Injection must run before mTextViewVersion is used below; until then the field is null.
        ButterKnife.inject(this, view);
        initActionBar(view);
        // The version resource is a format string, and "1.0" is substituted into its placeholder.
        mTextViewVersion.setText(String.format(getString(R.string.setting_about_us_version), "1.0"));
        return view;
    }

    private void initActionBar(View rootView) {
        View actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the host activity, so leaving this screen follows the
                // activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        TextView title = (TextView) actionBar.findViewById(R.id.action_bar_title);
        title.setText(R.string.setting_about);
    }

    /**
     * 检查更新。
     */
    @OnClick(R.id.buttonCheckUpdate)
    public void checkUpdate() {
        UmengManager.upgrade(getActivity(), 1);
    }
}
