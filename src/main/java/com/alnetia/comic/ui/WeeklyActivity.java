/*
 * Opens the weekly-update list as a swipe-back screen. It uses the same RecentFragment as the
 * recommend screen, set to the week type.
 */
package com.alnetia.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnetia.comic.ui.adapter.RecentAdapter;
import com.alnetia.comic.ui.fragment.BaseSwipeBackActivity;
import com.alnetia.comic.ui.fragment.RecentFragment;

/**
 * 一周更新: the subscribed books updated in the last 7 days (RecentFragment type 1).
 */
public class WeeklyActivity extends BaseSwipeBackActivity {

    public static final String TAG = WeeklyActivity.class.getSimpleName();

    @Override
    public Fragment createFragment(Intent intent, Bundle savedInstanceState) {
        RecentFragment fragment = new RecentFragment();
        // The type is the only difference from RecommendActivity, and it selects which books the
        // fragment lists.
        fragment.setFragmentType(RecentAdapter.TYPE_WEEK);
        return fragment;
    }
}
