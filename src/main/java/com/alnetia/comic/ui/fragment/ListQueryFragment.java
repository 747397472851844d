package com.alnetia.comic.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.alnetia.comic.query.QueryFragment;
import com.alnetia.comic.query.QueryParam;
import com.alnetia.comic.query.QueryResult;

/**
 * A QueryFragment showing one of three views: the empty view (mQueryView[0]), the progress view
 * (mQueryView[1]) or the list (mQueryView[2]). Progress shows while an empty list loads, the list
 * when it has rows, and the empty view when no load is left and the list is empty.
 */
public abstract class ListQueryFragment extends QueryFragment {

    protected View[] mQueryView;

    /**
     * The views in the order {empty view, progress, list}.
     */
    protected abstract View[] onCreateQueryView();

    /**
     * Called when a load starts while the list already has rows, which then stay in view.
     */
    protected void onQueryStartedDataLoading() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mQueryView == null) {
            mQueryView = onCreateQueryView();
            showQueryView(mQueryAdapter.isEmpty());
        }
        return view;
    }

    @Override
    public void onQueryStarted(QueryParam param, boolean empty) {
        super.onQueryStarted(param, empty);
        // The rows may have been cleared just before the query.
        notifyListView();
        if (empty) {
            mQueryView[0].setVisibility(View.GONE);
            mQueryView[1].setVisibility(View.VISIBLE);
            mQueryView[2].setVisibility(View.GONE);
        } else {
            mQueryView[0].setVisibility(View.GONE);
            mQueryView[1].setVisibility(View.GONE);
            mQueryView[2].setVisibility(View.VISIBLE);
            onQueryStartedDataLoading();
        }
    }

    @Override
    public void onQuerySuccessed(QueryParam param, QueryResult result, boolean empty) {
        super.onQuerySuccessed(param, result, empty);
        notifyListView();
        showQueryView(empty);
    }

    @Override
    public void onQueryFailed(QueryParam param, QueryResult result, boolean empty) {
        super.onQueryFailed(param, result, empty);
        showQueryView(empty);
    }

    private void showQueryView(boolean empty) {
        if (empty && isLoading()) {
            return;
        }
        mQueryView[0].setVisibility(empty ? View.VISIBLE : View.GONE);
        mQueryView[1].setVisibility(View.GONE);
        mQueryView[2].setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * The list may show the rows through an adapter of the fragment's own rather than the query
     * adapter's (SearchFragment does), so the adapter set on the list is told of the change too.
     */
    private void notifyListView() {
        ListAdapter adapter = ((AbsListView) mQueryView[2]).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter && adapter != mQueryAdapter.getBaseAdapter()) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
