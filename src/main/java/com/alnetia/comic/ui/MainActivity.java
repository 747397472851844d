/*
 * Hosts the app's four main pages in a tab host and keeps a custom action bar in step with the
 * chosen page. onCreate binds the views, then initView loads the page titles and builds the tabs,
 * each tagged with its page number as a string. Every tab tap, and selectSubscribeView, goes
 * through selectPage, which records mCurrentPage and updates the tab images, title and action
 * button. The action button's click reads mCurrentPage to choose between toggling the recent
 * page's menu and opening settings. A back press must be repeated within two seconds to leave.
 */
package com.alnetia.comic.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alnetia.comic.R;
import com.alnetia.comic.network.UmengManager;
import com.alnetia.comic.ui.fragment.CategorytFragment;
import com.alnetia.comic.ui.fragment.LoginFragment;
import com.alnetia.comic.ui.fragment.RecentFragment;
import com.alnetia.comic.ui.fragment.SearchFragment;
import com.alnetia.comic.ui.fragment.SubscriptionFragment;
import com.alnetia.comic.util.LogUtils;
import com.alnetia.comic.util.UIUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Page numbers double as tab tags (through String.valueOf) and as indexes into TITLES. They
     * must stay 0 to 3 and follow the order of the title array.
     */
    public static int PAGE_RECENT = 0;
    public static int PAGE_CATEGORY = 1;
    public static int PAGE_SEARCH = 2;
    public static int PAGE_SUBSCRIPTION = 3;

    /**
     * Starts on the recent page; selectPage is the only method that assigns it.
     */
    private int mCurrentPage = PAGE_RECENT;

    @InjectView(R.id.tab_image_recent)
    ImageView mTabRecent;

    @InjectView(R.id.tab_image_category)
    ImageView mTabCategory;

    @InjectView(R.id.tab_image_search)
    ImageView mTabSearch;

    @InjectView(R.id.tab_image_sub)
    ImageView mTabSubscription;

    @InjectView(R.id.action_bar)
    View mActionBarView;

    @InjectView(R.id.action_bar_title)
    TextView mActionBarTitle;

    @InjectView(R.id.action_bar_expand)
    ImageView mActionBarExpand;

    private FragmentTabHost mTabHost;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt. Starting at 0 makes
     * the first press fall outside the two-second window.
     */
    private long mExitTime = 0;
    private String[] TITLES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // Injection must follow setContentView, because it finds the views in that content. It
        // must also precede initView, which uses the injected fields.
        ButterKnife.inject(this);
        initView();
        UmengManager.init(MainActivity.this);
    }

    private void initView() {
        LogUtils.LOGD(TAG, "initView()");

        TITLES = getResources().getStringArray(R.array.action_bar_titles);
        mActionBarExpand.setOnClickListener(this);
        initTabHost();
    }

    private void initTabHost() {
        FragmentManager fm = getSupportFragmentManager();
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab; the content id is the container each tab's fragment is
        // placed in.
        mTabHost.setup(this, fm, android.R.id.tabcontent);
        // The tag is also the tag FragmentTabHost gives the tab's fragment, which is how onClick
        // later finds RecentFragment with findFragmentByTag("0").
        mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(PAGE_RECENT)).setIndicator(String.valueOf(PAGE_RECENT)),
                RecentFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(PAGE_CATEGORY)).setIndicator(String.valueOf(PAGE_CATEGORY)),
                CategorytFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(PAGE_SEARCH)).setIndicator(String.valueOf(PAGE_SEARCH)),
                SearchFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(PAGE_SUBSCRIPTION)).setIndicator(String.valueOf(PAGE_SUBSCRIPTION)),
                SubscriptionFragment.class, null);

        // layout1 to layout4 are the tab buttons; onClick maps them to pages 0 to 3.
        findViewById(R.id.layout1).setOnClickListener(this);
        findViewById(R.id.layout2).setOnClickListener(this);
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);

        // Adding tabs does not set the title, the tab images or the action button, so the starting
        // page is drawn through selectPage.
        selectPage(mCurrentPage, mTabRecent);
    }

    private void test() {
        int id = getSupportFragmentManager().findFragmentByTag(String.valueOf(PAGE_SUBSCRIPTION)).getId();
        getSupportFragmentManager().beginTransaction().replace(id, new LoginFragment(), String.valueOf(PAGE_SUBSCRIPTION)).commit();
    }

    private void showChangeLogs() {
        UIUtils.showChangeLogs(MainActivity.this);
    }

    public void selectSubscribeView() {
        selectPage(PAGE_SUBSCRIPTION, mTabSubscription);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_expand:
                // The icon is chosen from the menu state before the toggle. An open menu gets
                // ic_recent_expand as it closes; a closed one gets ic_recent_expand2 as it opens.
                // showMenu then receives the opposite of the current state.
                if (mCurrentPage == PAGE_RECENT) {
                    RecentFragment fragment = (RecentFragment)
                            getSupportFragmentManager().findFragmentByTag(String.valueOf(PAGE_RECENT));
                    mActionBarExpand.setImageResource(fragment.isMenuOpen() ?
                            R.drawable.ic_recent_expand : R.drawable.ic_recent_expand2);
                    fragment.showMenu(!fragment.isMenuOpen());
                } else if (mCurrentPage == PAGE_SUBSCRIPTION) {
                    Intent i = new Intent(this, SettingsActivity.class);
                    startActivity(i);
                    UIUtils.transitionEnter(MainActivity.this);
                }
                break;

            case R.id.layout1:
                selectPage(PAGE_RECENT, mTabRecent);
                break;

            case R.id.layout2:
                selectPage(PAGE_CATEGORY, mTabCategory);
                break;

            case R.id.layout3:
                selectPage(PAGE_SEARCH, mTabSearch);
                break;

            case R.id.layout4:
                selectPage(PAGE_SUBSCRIPTION, mTabSubscription);
                break;
        }
    }

    /**
     * Restores the same icon selectPage uses for the recent page, matching a closed menu as in
     * onClick.
     */
    public void onRecentMenuClosed() {
        mActionBarExpand.setImageResource(R.drawable.ic_recent_expand);
    }

    /**
     * page must be a valid index into TITLES, and check should be the image for that page. All
     * four tab images are enabled first and then check is disabled, leaving exactly one disabled
     * image to mark the current tab. Example: selectPage(2, mTabSearch) shows tab "2", sets the
     * title to TITLES[2] and hides the action button.
     */
    public void selectPage(int page, ImageView check) {
        LogUtils.LOGD(TAG, "selectPage() " + page);
        UIUtils.hideInputMethod(MainActivity.this);

        mCurrentPage = page;
        mTabHost.setCurrentTabByTag(String.valueOf(page));

        mTabRecent.setEnabled(true);
        mTabCategory.setEnabled(true);
        mTabSearch.setEnabled(true);
        mTabSubscription.setEnabled(true);
        check.setEnabled(false);

        // action bar
        mActionBarTitle.setText(TITLES[mCurrentPage]);
        // Only the subscription and recent pages use the action button. Other pages set it GONE,
        // so it takes no room in the bar.
        if (mCurrentPage == PAGE_SUBSCRIPTION) {
            mActionBarExpand.setImageResource(R.drawable.ic_settings);
            mActionBarExpand.setVisibility(View.VISIBLE);
        } else if (mCurrentPage == PAGE_RECENT) {
            mActionBarExpand.setImageResource(R.drawable.ic_recent_expand);
            mActionBarExpand.setVisibility(View.VISIBLE);
        } else {
            mActionBarExpand.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: mExitTime is 0 and a press comes at 10000, a gap above 2000, so the toast
            // shows and mExitTime becomes 10000. A press at 11500 has a gap of 1500 and closes the
            // app; a press at 12500 would show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出星光阅读", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Both branches consume the back key-down, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
