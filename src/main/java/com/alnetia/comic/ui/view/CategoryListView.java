package com.alnetia.comic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alnetia.comic.R;
import com.alnetia.comic.trd.pullview.PullToRefreshListView;

/**
 * The category list: a PullToRefreshListView whose header row is a bar of category buttons, one
 * per R.array.classify_desc entry. A button's id is its index, which is also the category id
 * handed to onCategoryClick. The selected button is drawn selected.
 */
public class CategoryListView extends PullToRefreshListView implements View.OnClickListener {

    public interface onCategoryClickListener {
        void onCategoryClick(String category_id);
    }

    /** Matches the category CategorytFragment loads first. */
    private static final int DEFAULT_CATEGORY = 3;

    private onCategoryClickListener mCategoryClickListener;
    private ViewGroup mCategoryBar;

    public CategoryListView(Context context) {
        super(context);
    }

    public CategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds the category bar as a header row; call it before setAdapter.
     */
    public void initListView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.view_category_bar, this, false);
        mCategoryBar = (ViewGroup) header.findViewById(R.id.category_bar);
        String[] names = getResources().getStringArray(R.array.classify_desc);
        for (int i = 0; i < names.length; i++) {
            Button button = (Button) inflater.inflate(R.layout.view_category_button, mCategoryBar, false);
            button.setId(i);
            button.setText(names[i]);
            button.setSelected(i == DEFAULT_CATEGORY);
            button.setOnClickListener(this);
            mCategoryBar.addView(button);
        }
        addHeaderView(header, null, false);
    }

    public void setCategoryClickListener(onCategoryClickListener listener) {
        mCategoryClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mCategoryBar.getChildCount(); i++) {
            View child = mCategoryBar.getChildAt(i);
            child.setSelected(child == v);
        }
        if (mCategoryClickListener != null) {
            mCategoryClickListener.onCategoryClick(String.valueOf(v.getId()));
        }
    }
}
