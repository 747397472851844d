/*
 * Shows the recent list in a pull-to-refresh list, either as the main screen or, by mFragmentType,
 * as a weekly or recommend screen with its own action bar. query(type, from) builds a QueryParam,
 * and the query callbacks switch between the empty text, the progress bar and the list. A finished
 * local load is followed by a network refresh that appends. A sliding menu offers delete-all and
 * opens the weekly and recommend activities. Deletions update the adapter at once and post a
 * ClearDataEvent, whose async handler changes the stored data.
 */
package com.alnetia.comic.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.InjectView;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.network.AccountManager;
import com.alnetia.comic.query.QueryParam;
import com.alnetia.comic.query.QueryResult;
import com.alnetia.comic.trd.pullview.PullToRefreshListView;
import com.alnetia.comic.ui.MainActivity;
import com.alnetia.comic.ui.RecommendActivity;
import com.alnetia.comic.ui.WeeklyActivity;
import com.alnetia.comic.ui.adapter.RecentAdapter;
import com.alnetia.comic.ui.adapter.SubscribeHelper;
import com.alnetia.comic.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import static com.alnetia.comic.util.LogUtils.LOGD;

public class RecentFragment extends ListQueryFragment implements PullToRefreshListView.OnRefreshListener,
        AdapterView.OnItemClickListener, View.OnClickListener, RecentAdapter.OnActionListener,
        SubscribeHelper.SubscribeListener, AccountManager.AccountChangedListener {

    @InjectView(R.id.listView)
    PullToRefreshListView mListView;
    @InjectView(R.id.progressBar)
    View mProgressBar;
    @InjectView(R.id.emptyView)
    TextView mEmptyText;
    private View mRecentMenu;
    /**
     * First visible position from the previous scroll callback, used to detect scrolling down.
     */
    private int mLastFirstVisibleItem;
    private SubscribeHelper mSubscribeHelper;

    /**
     * True until the first onResume; later resumes reload only when the user changed.
     */
    private boolean mDoInitLoading = true;

    /**
     * Id of the user the list was loaded for, -1 when no user is logged in.
     */
    private long mId = -1;
    /**
     * One of the RecentAdapter types. It must be set with setFragmentType before onInitUI reads it
     * for the action bar and before the first onResume query.
     */
    private int mFragmentType = 0;
    public void setFragmentType(int type)
    {
        mFragmentType = type;
    }

    @Override
    protected int onLayoutResource() {
        return R.layout.fragment_recent;
    }

    @Override
    protected void onInitUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records the current user so reloadIfNeed can detect a later account switch.
        if(App.getAccountManager().getUser()!=null)
            mId = App.getAccountManager().getUser().id;
        initActionBar();

        initMenu();

        setQueryAdapter(new RecentAdapter(getActivity(), R.layout.list_recent_item), null);
        initListView();
        mEmptyText.setText(R.string.loading_data_empty);
        // Tapping the empty text retries with a network query for this screen's type.
        mEmptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query(mFragmentType, QueryParam.FROM_NETWORK);
            }
        });

        // Registers this fragment for the adapter's action callbacks, such as onDeleteItem and
        // subscribe.
        getQueryAdapter().setOnActionListener(this);

        // The helper reports results back through onSubscribeFinished.
        mSubscribeHelper = new SubscribeHelper();
        mSubscribeHelper.setSubscribeListener(this);
    }

    private void initMenu() {
        mRecentMenu = mRootView.findViewById(R.id.recent_menu);
        mRecentMenu.findViewById(R.id.delButton).setOnClickListener(this);
        mRecentMenu.findViewById(R.id.weekButton).setOnClickListener(this);
        mRecentMenu.findViewById(R.id.recommendButton).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getAccountManager().unRegisterAccountChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the listener lasts for the fragment's whole
        // life, not just its view's.
        App.getAccountManager().registerAccountChangedListener(this);
    }

    private void initActionBar() {
        // The main screen keeps the action bar as the layout has it. Other types show it with the
        // weekly or recommend title and a back button that finishes the activity with the exit
        // transition.
        if(mFragmentType!=RecentAdapter.TYPE_DEFAULT)
        {
            View ab = mRootView.findViewById(R.id.action_bar);
            ((TextView)ab.findViewById(R.id.action_bar_title)).setText(mFragmentType==RecentAdapter.TYPE_WEEK?R.string.recent_menu_week:R.string.recent_menu_recommend);
            ab.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    UIUtils.transitionFinish(RecentFragment.this.getActivity());
                }
            });
            ab.setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        // Only pull-to-refresh is on; load-more and auto-loading are off, which matches
        // hasMoreData returning false.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadingEnable(false);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(getQueryAdapter().getBaseAdapter());
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reads the list's own first visible position. When it grows, the list is
                // scrolling down and an open menu is closed.
                int currentFirstVisibleItem = mListView.getFirstVisiblePosition();
                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    if (isMenuOpen()) {
                        closeMenu();
                    }
                }
                mLastFirstVisibleItem = currentFirstVisibleItem;
            }
        });
    }

    /**
     * Visibility changes only at the animation ends, so a closing menu still counts as open until
     * its collapse finishes.
     */
    public boolean isMenuOpen() {
        return mRecentMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Animates the menu's layout height between 0 and recent_menu_height over 300 ms. The menu
     * becomes visible before it grows and gone only after it shrinks, so it stays on screen for
     * the whole animation.
     */
    public void showMenu(final boolean show) {
        int targetHeight = getResources().getDimensionPixelSize(R.dimen.recent_menu_height);

        ValueAnimator animator = show ?
                ValueAnimator.ofInt(0, targetHeight) :
                ValueAnimator.ofInt(targetHeight, 0);

        if (show)
            mRecentMenu.setVisibility(View.VISIBLE);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mRecentMenu.getLayoutParams();
                layoutParams.height = val;
                mRecentMenu.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show)
                    mRecentMenu.setVisibility(View.GONE);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume, "fetchFirstTime" defaults to true and is set to false here. The
        // main list loads from the network only while the setting was still true; otherwise it
        // loads local data and onQueryFinished then refreshes from the network. Other types always
        // query the network.
        if (mDoInitLoading) {
            mDoInitLoading = false;
            boolean fetchFirstTime = App.getConfigManager().getBooleanSetting("fetchFirstTime", true);
            if (fetchFirstTime) {
                App.getConfigManager().setBooleanSetting("fetchFirstTime", false);
            }
            int from = QueryParam.FROM_NETWORK;
            if(mFragmentType==RecentAdapter.TYPE_DEFAULT && !fetchFirstTime)
                from = QueryParam.FROM_LOCAL;
            query(mFragmentType,from);
        } else {
            reloadIfNeed();
        }
    }

    /**
     * Compares the current user id, -1 when logged out, with mId. For example, with mId 5 and no
     * user, newId is -1, so mId becomes -1 and the list reloads from the network.
     */
    private void reloadIfNeed() {
        long newId = -1 ;
        if(App.getAccountManager().getUser()!=null)
            newId = App.getAccountManager().getUser().id;
        if (newId != mId) {
            mId = newId;
            query(mFragmentType, QueryParam.FROM_NETWORK);
        }
    }

    @Override
    protected View[] onCreateQueryView() {
        // Index order used by onQueryStarted: 0 empty text, 1 progress bar, 2 list.
        return new View[]{mEmptyText, mProgressBar, mListView};
    }

    @Override
    public void onQueryStarted(QueryParam param, boolean doReset) {
        // With an empty adapter only the progress bar shows; with items the list stays and shows
        // its refreshing header instead.
        if (getQueryAdapter().isEmpty()) {
            mQueryView[1].setVisibility(View.VISIBLE);
            mQueryView[2].setVisibility(View.GONE);
            mQueryView[0].setVisibility(View.GONE);
        } else {
            mQueryView[1].setVisibility(View.GONE);
            mQueryView[0].setVisibility(View.GONE);
            LOGD(TAG, "onQueryStartedDataLoading()");
            onQueryStartedDataLoading();
        }
    }

    @Override
    public void onQueryFailed(QueryParam param, QueryResult result, boolean isLoadMore) {
        super.onQueryFailed(param, result, isLoadMore);
        // Load-more failures skip the toast; a null message is shown as "unknown".
        if (!isLoadMore) {
            String msg = (result.message == null) ? "unknown" : result.message;
            UIUtils.showMessage(getActivity(), "Failed for code : " + result.code + ", message:" + msg);
        }

        // Codes -1 and FAILED_SHOULD_LOGIN open the login dialog. -1 selects the recent_login text
        // and FAILED_SHOULD_LOGIN the recent_login_week text.
        if (result.code == -1 ||
                result.code == RecentAdapter.FAILED_SHOULD_LOGIN) {
            showLoginDialog(result.code == -1);
        }
    }

    @Override
    protected void onQueryStartedDataLoading() {
        mListView.setRefreshing();
    }

    @Override
    public void onQuerySuccessed(QueryParam param, QueryResult result, boolean isLoadMore) {
        super.onQuerySuccessed(param, result, isLoadMore);
    }

    @Override
    public void onQueryFinished(QueryParam param, QueryResult result) {
        // Ends the pull-refresh header whatever the result was.
        mListView.onRefreshComplete();
        // after loading local data, query data from network
        if (param.from == QueryParam.FROM_LOCAL) {
            LOGD(TAG, "onQueryFinished() refresh !!!");
            query(RecentAdapter.TYPE_REFRESH,QueryParam.FROM_NETWORK);
        }
    }

    private void showLoginDialog(boolean isLoginError) {
        // The flag only chooses which text the login dialog shows.
        int resId = isLoginError ? R.string.recent_login : R.string.recent_login_week;
        AccountManager.showLoginDialog(getActivity(), resId);
    }

    //Update Recent with type.
    public void query(int type, int from) {
        // Every type except TYPE_REFRESH uses MODE_RESET. TYPE_REFRESH uses MODE_APPEND.
        HashMap<String, Object> param = new HashMap<>();
        // The requested type travels to the query in this map under the key "type".
        param.put("type", type);
        QueryParam qp = new QueryParam("Recent List Query.",
                (type != RecentAdapter.TYPE_REFRESH) ? QueryParam.MODE_RESET : QueryParam.MODE_APPEND,
                from, param);
        query(qp);
    }

    @Override
    public RecentAdapter getQueryAdapter() {
        return (RecentAdapter) super.getQueryAdapter();
    }

    @Override
    public void onRefresh() {
        // Pulling the main list queries TYPE_REFRESH, so it appends. Other screens reload their
        // own type.
        int type = mFragmentType;
        if(mFragmentType==RecentAdapter.TYPE_DEFAULT)
            type = RecentAdapter.TYPE_REFRESH;
        query(type, QueryParam.FROM_NETWORK);
    }

    /**
     * Paging is off (see initListView), so load-more does nothing.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Every menu action closes the menu first. Delete asks for confirmation; the other two
        // open their activity with the enter transition.
        switch (v.getId()) {
            case R.id.delButton:
                closeMenu();
                clearData();
                break;
            case R.id.weekButton:
                LOGD(TAG, "request weekly update.");
                closeMenu();
                Intent intent = new Intent(getActivity(), WeeklyActivity.class);
                UIUtils.transitionEnter(getActivity(), intent);
                break;
            case R.id.recommendButton:
                LOGD(TAG, "request recommend update.");
                closeMenu();
                intent = new Intent(getActivity(), RecommendActivity.class);
                UIUtils.transitionEnter(getActivity(), intent);
                break;
        }
    }

    /**
     * The host activity must be a MainActivity, which is told that the menu closed; the cast fails
     * for any other host.
     */
    private void closeMenu() {
        showMenu(false);
        ((MainActivity) getActivity()).onRecentMenuClosed();
    }

    /**
     * On OK the running query is cancelled, the adapter emptied and the empty text shown.
     * ClearDataEvent(null) then has the async handler delete all stored items off the main thread.
     */
    private void clearData() {
        LOGD(TAG, "clearData().");
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(R.string.recent_delete_hint)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancel();
                        getQueryAdapter().clear();
                        mListView.setVisibility(View.GONE);
                        mEmptyText.setText(R.string.loading_data_empty);
                        mEmptyText.setVisibility(View.VISIBLE);
                        post(new ClearDataEvent(null));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onAccountChanged() {
    }

    @Override
    public void onTokenRefersh() {
    }

    // clear Data operation.
    public class ClearDataEvent {
        public ArrayList<List> delItems; // if null, delete all data.

        public ClearDataEvent(ArrayList<List> delItems) {
            this.delItems = delItems;
        }
    }

    /**
     * Runs on a background thread. For a non-null list only the first element's id is deleted;
     * onDeleteItem always passes exactly one item.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventAsync(ClearDataEvent evt) {
        LOGD(TAG, "ClearDataEvent()! count:" + (evt.delItems == null ? "All" : evt.delItems.size()));
        if (evt.delItems == null) {
            App.getDataManager().clearRecent();
        } else {
            App.getDataManager().deleteRecent(evt.delItems.get(0).getId());
        }
    }

    @Override
    public void onDeleteItem(List item) {
        LOGD(TAG, "onDeleteItem() id:" + item.getId());
        getQueryAdapter().removeItem(item);
        getQueryAdapter().notifyDataSetChanged();
        if (getQueryAdapter().isEmpty() && !isLoading()) {
            mEmptyText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        ArrayList<List> items = new ArrayList<>();
        items.add(item);

        post(new ClearDataEvent(items));
    }

    @Override
    public void onSubscribeFinished(long id, boolean subscribe, boolean result) {
        getQueryAdapter().updateSubscribeById(id, subscribe, result);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventAsync(SubscribeHelper.SubscribeEvent evt) {
        mSubscribeHelper.aync(mEventBus, evt);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(SubscribeHelper.SubscribePostEvent evt) {
        mSubscribeHelper.mainThread(getActivity(), evt);
    }

    @Override
    public void subscribe(long id, boolean subscribe) {
        mSubscribeHelper.subscribe(mEventBus, id, subscribe);
    }
}
