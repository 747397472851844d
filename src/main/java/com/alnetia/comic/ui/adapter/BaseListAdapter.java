/*
 * Base adapter that holds the items in one list and recycles rows with the view-holder pattern.
 * getView builds a row and its holder only when there is no recycled view, keeps the holder in the
 * row's tag, and always calls updateView to bind the item.
 */
package com.alnetia.comic.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items whose rows are made by createView, given a holder by createHolder (kept in the
 * row's tag) and filled by updateView.
 */
public abstract class BaseListAdapter<T, VH> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Owned by the adapter; clear and append change it, but the list redraws only after
     * notifyDataSetChanged is called.
     */
    protected ArrayList<T> mData = new ArrayList<>();

    public BaseListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public abstract View createView(int type, LayoutInflater inflater);

    public abstract VH createHolder(int index, View view, ViewGroup parent);

    public abstract void updateView(VH holder, T item, int index, View view);

    public void clear() {
        mData.clear();
    }

    public void append(List<T> list) {
        // A null list is ignored, so the adapter can be given a failed result without a check.
        if (list != null) {
            mData.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Null for a position outside the list (a header or footer row).
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VH holder;
        // The holder is built once per new row and stored in its tag; a recycled row skips both
        // steps.
        if (view == null) {
            view = createView(getItemViewType(position), mInflater);
            holder = createHolder(position, view, parent);
            view.setTag(holder);
        } else {
            // The cast assumes every recycled row came from this adapter's getView, so its tag is
            // a holder of this adapter's type.
            holder = (VH) view.getTag();
        }
        updateView(holder, getItem(position), position, view);
        return view;
    }
}
