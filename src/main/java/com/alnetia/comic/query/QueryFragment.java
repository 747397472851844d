package com.alnetia.comic.query;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.ButterKnife;

import com.alnetia.comic.ui.fragment.BaseFragment;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import static com.alnetia.comic.util.LogUtils.LOGD;

/**
 * A fragment that loads rows into a QueryAdapter. query() fetches off the main thread and applies
 * the answer on the main thread, calling onQueryStarted, then onQuerySuccessed or onQueryFailed,
 * then onQueryFinished. Several queries may run at once; cancel() drops them all.
 *
 * Each fragment has its own EventBus, registered from onCreate to onDestroy, so the subclass's
 * onEventAsync / onEventMainThread handlers receive only what this fragment posts.
 */
public abstract class QueryFragment extends BaseFragment {
    public static final String TAG = QueryFragment.class.getSimpleName();

    protected View mRootView;
    protected QueryAdapter mQueryAdapter;
    protected EventBus mEventBus = new EventBus();
    /**
     * Queries whose answer is still awaited. A query leaves when its last answer is applied.
     */
    private final ArrayList<QueryEvent> mRunning = new ArrayList<QueryEvent>();

    protected abstract int onLayoutResource();

    /**
     * Called once, with the views of onLayoutResource() injected.
     */
    protected abstract void onInitUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept when the view is recreated (a tab switch detaches the fragment),
        // so the adapter and its rows survive. On reuse it leaves its old parent first.
        if (mRootView == null) {
            mRootView = inflater.inflate(onLayoutResource(), container, false);
            ButterKnife.inject(this, mRootView);
            onInitUI(inflater, container, savedInstanceState);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * listView, when given, is set to show the adapter's list adapter.
     */
    public void setQueryAdapter(QueryAdapter adapter, AbsListView listView) {
        mQueryAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter.getBaseAdapter());
        }
    }

    public QueryAdapter getQueryAdapter() {
        return mQueryAdapter;
    }

    public void post(Object event) {
        mEventBus.post(event);
    }

    public void query(QueryParam param) {
        LOGD(TAG, "query() " + param.name + " mode:" + param.mode + " from:" + param.from);
        QueryEvent event = new QueryEvent(param);
        mRunning.add(event);
        onQueryStarted(param, mQueryAdapter.isEmpty());
        mEventBus.post(event);
    }

    /**
     * Drops the answers of every running query; no callback follows for them.
     */
    public void cancel() {
        for (QueryEvent event : mRunning) {
            event.cancelled = true;
        }
        mRunning.clear();
    }

    public boolean isLoading() {
        return !mRunning.isEmpty();
    }

    public void onQueryStarted(QueryParam param, boolean empty) {
    }

    public void onQuerySuccessed(QueryParam param, QueryResult result, boolean empty) {
    }

    public void onQueryFailed(QueryParam param, QueryResult result, boolean empty) {
    }

    public abstract void onQueryFinished(QueryParam param, QueryResult result);

    public static class QueryEvent {
        final QueryParam param;
        volatile boolean cancelled;

        QueryEvent(QueryParam param) {
            this.param = param;
        }
    }

    public static class QueryPostEvent {
        final QueryEvent query;
        final QueryResult result;
        /** The answer was read from the local store. */
        final boolean local;
        /** No other answer follows for this query. */
        final boolean last;

        QueryPostEvent(QueryEvent query, QueryResult result, boolean local, boolean last) {
            this.query = query;
            this.result = result;
            this.local = local;
            this.last = last;
        }
    }

    /**
     * Background thread. FROM_LOACL_THEN_NETWORK hands on a successful local answer first (a
     * failed one is skipped), then fetches from the network unless the query was cancelled.
     */
    public void onEventAsync(QueryEvent event) {
        QueryParam param = event.param;
        if (param.from == QueryParam.FROM_LOCAL) {
            mEventBus.post(new QueryPostEvent(event, mQueryAdapter.fetchFromLocal(param), true, true));
            return;
        }
        if (param.from == QueryParam.FROM_LOACL_THEN_NETWORK) {
            QueryResult local = mQueryAdapter.fetchFromLocal(param);
            if (local.success) {
                mEventBus.post(new QueryPostEvent(event, local, true, false));
            }
        }
        if (event.cancelled) {
            return;
        }
        mEventBus.post(new QueryPostEvent(event, mQueryAdapter.fetchFromNetWork(param), false, true));
    }

    /**
     * Main thread. A successful answer resets or appends the rows, is saved when the adapter asks
     * for it (answers read from the local store are not saved again) and is shown.
     */
    public void onEventMainThread(QueryPostEvent event) {
        if (!mRunning.contains(event.query)) {
            LOGD(TAG, "query " + event.query.param.name + " cancelled, answer dropped.");
            return;
        }
        if (event.last) {
            mRunning.remove(event.query);
        }
        QueryParam param = event.query.param;
        QueryResult result = event.result;
        if (result.success) {
            if (param.mode == QueryParam.MODE_RESET) {
                mQueryAdapter.reset(param, result);
            } else {
                mQueryAdapter.append(param, result);
            }
            if (!event.local && mQueryAdapter.isQueryResultShouldSave(param, result)) {
                mQueryAdapter.saveData(param, result);
            }
            mQueryAdapter.notifyDataSetChanged();
            onQuerySuccessed(param, result, mQueryAdapter.isEmpty());
        } else {
            onQueryFailed(param, result, mQueryAdapter.isEmpty());
        }
        if (event.last) {
            onQueryFinished(param, result);
        }
    }
}
