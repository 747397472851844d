package com.alnetia.comic.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnetia.comic.R;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

/**
 * A QueryAdapter shown through a swipe list. Each row is inflated from the layout given to the
 * constructor, which holds a SwipeLayout with the id "swipe". The holder is made once per row
 * and kept in the row's tag.
 */
public abstract class ListQuerySwipeAdapter<T, VH> extends QueryAdapter<T> {
    protected int mLayoutId;
    private SwipeAdapter mSwipeAdapter;

    public ListQuerySwipeAdapter(Context context, int layoutId) {
        super(context);
        mLayoutId = layoutId;
        mSwipeAdapter = new SwipeAdapter();
    }

    public abstract VH onCreateViewHolder(View view);

    /**
     * Binds one row. view is the row's SwipeLayout.
     */
    public abstract void onUpdateItemVIew(VH holder, T item, int pos, View view);

    @Override
    public BaseAdapter getBaseAdapter() {
        return mSwipeAdapter;
    }

    public class SwipeAdapter extends BaseSwipeAdapter {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            view.setTag(onCreateViewHolder(view));
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void fillValues(int position, View convertView) {
            VH holder = (VH) convertView.getTag();
            onUpdateItemVIew(holder, ListQuerySwipeAdapter.this.getItem(position), position,
                    convertView.findViewById(R.id.swipe));
        }

        @Override
        public int getCount() {
            return ListQuerySwipeAdapter.this.getCount();
        }

        @Override
        public Object getItem(int position) {
            return ListQuerySwipeAdapter.this.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
