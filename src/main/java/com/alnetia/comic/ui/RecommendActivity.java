/*
 * Opens the recommended-books list as a swipe-back screen. It uses the same RecentFragment as the
 * weekly screen, set to the recommend type.
 */
package com.alnetia.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnetia.comic.ui.adapter.RecentAdapter;
import com.alnetia.comic.ui.fragment.BaseSwipeBackActivity;
import com.alnetia.comic.ui.fragment.RecentFragment;

/**
 * 推荐: the recommended books (RecentFragment type 2).
 */
public class RecommendActivity extends BaseSwipeBackActivity {

    public static final String TAG = RecommendActivity.class.getSimpleName();

    @Override
    public Fragment createFragment(Intent intent, Bundle savedInstanceState) {
        RecentFragment fragment = new RecentFragment();
        // Set before the fragment is added, so the fragment already knows its list type when it
        // builds its view.
        fragment.setFragmentType(RecentAdapter.TYPE_RECOMMEND);
        return fragment;
    }
}
