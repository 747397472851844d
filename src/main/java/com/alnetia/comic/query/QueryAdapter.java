package com.alnetia.comic.query;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Holds the rows of a QueryFragment. The fetch methods run on a background thread; reset, append,
 * saveData and the rest run on the main thread.
 */
public abstract class QueryAdapter<T> {
    protected Context mContext;
    protected ArrayList<T> mData = new ArrayList<T>();

    public QueryAdapter(Context context) {
        mContext = context;
    }

    public abstract QueryResult fetchFromNetWork(QueryParam param);

    /**
     * Adapters without a local copy answer with a failed result.
     */
    public QueryResult fetchFromLocal(QueryParam param) {
        return new QueryResult(false, 0, "No local content.", null);
    }

    /**
     * The rows carried by a successful result.
     */
    public abstract java.util.List<T> resultToArrayList(QueryParam param, QueryResult result);

    /**
     * Replaces the rows with the result's rows.
     */
    public void reset(QueryParam param, QueryResult result) {
        mData.clear();
        mData.addAll(resultToArrayList(param, result));
    }

    /**
     * Adds the result's rows after the current ones.
     */
    public void append(QueryParam param, QueryResult result) {
        mData.addAll(resultToArrayList(param, result));
    }

    /**
     * Called after reset or append when isQueryResultShouldSave says so.
     */
    public void saveData(QueryParam param, QueryResult result) {
    }

    public boolean isQueryResultShouldSave(QueryParam param, QueryResult result) {
        return false;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    public int getCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public ArrayList<T> getItems() {
        return mData;
    }

    /**
     * The list adapter that shows the rows, or null when the fragment shows them through its own.
     */
    public BaseAdapter getBaseAdapter() {
        return null;
    }

    public void notifyDataSetChanged() {
        BaseAdapter adapter = getBaseAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
