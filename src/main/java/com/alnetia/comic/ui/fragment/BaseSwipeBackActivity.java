/*
 * Base for swipe-back screens whose whole content is one fragment. onCreate asks the subclass for
 * that fragment and puts it in place of the activity's content.
 */
package com.alnetia.comic.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnetia.comic.util.UIUtils;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * A swipe-back screen whose whole content is the fragment createFragment gives.
 */
public abstract class BaseSwipeBackActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = createFragment(getIntent(), savedInstanceState);
        // replace runs on every onCreate; after a restore it swaps the fragment the system brought
        // back for the new one that createFragment returns.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    protected abstract Fragment createFragment(Intent intent, Bundle savedInstanceState);

    @Override
    public void onBackPressed() {
        // The parent finishes the activity first, and the exit transition is then applied to that
        // finish.
        super.onBackPressed();
        UIUtils.transitionFinish(this);
    }
}
