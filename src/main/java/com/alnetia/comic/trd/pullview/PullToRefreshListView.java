/*
 * Adds pull-to-refresh and load-more to a ListView. A header row, kept at zero height, is
 * stretched by the finger in onTouchEvent; releasing it past mHeaderHeight calls onRefresh. A
 * footer row shows a "more" prompt or a loading state; load-more starts from a footer tap or, with
 * auto-loading on, from onScroll. The mRefreshing and mLoadingMore flags are the state shared by
 * these paths. They stay set until the owner calls onRefreshComplete, so each refresh or load-more
 * must be followed by that call. The list registers itself as its own scroll listener and forwards
 * every scroll callback to the caller's listener.
 */
package com.alnetia.comic.trd.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnetia.comic.R;

/**
 * A ListView with a pull-down refresh header and a load-more footer.
 *
 * Pulling down at the top past the header's height calls onRefresh(). With auto-loading on,
 * reaching the last row while hasMoreData() is true calls onLoadMore() once; the next call can
 * come only after onRefreshComplete(). With pull-load on, the footer offers a tap to load more.
 * The list keeps its own scroll listener; one set with setOnScrollListener is called from it.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Implemented by the list's owner. hasMoreData is asked on every scroll that reaches the last
     * row, so it should answer quickly.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();

        boolean hasMoreData();
    }

    /** The header grows by half the distance the finger moves. */
    private static final float PULL_RATIO = 2.0f;

    /**
     * May be null: refresh and load-more then still change the header and footer, but nothing is
     * fetched.
     */
    private OnRefreshListener mListener;
    /**
     * The caller's listener; the list keeps its own registration, so this one only receives
     * forwarded calls.
     */
    private OnScrollListener mScrollListener;

    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mAutoLoadingEnable = false;
    /**
     * Set by setRefreshing; while true, onTouchEvent ignores pulls, so a second refresh cannot
     * start before onRefreshComplete.
     */
    private boolean mRefreshing = false;
    /**
     * Set when load-more starts and cleared only by onRefreshComplete; it stops onScroll and the
     * footer tap from starting load-more twice.
     */
    private boolean mLoadingMore = false;

    private View mHeaderContent;
    private View mHeaderProgress;
    private TextView mHeaderText;
    /**
     * Full header height in pixels, from the dimension resource; a pull must reach it for release
     * to refresh.
     */
    private int mHeaderHeight;
    /**
     * Raw Y of the last touch event, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;
    /**
     * Current pulled header height in pixels, kept as a float so half-pixel steps from PULL_RATIO
     * add up.
     */
    private float mPullHeight = 0;

    private View mFooterContent;
    private View mFooterProgress;
    private TextView mFooterText;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.pullview_header, this, false);
        mHeaderContent = header.findViewById(R.id.pullview_header_content);
        mHeaderProgress = header.findViewById(R.id.pullview_header_progress);
        mHeaderText = (TextView) header.findViewById(R.id.pullview_header_text);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pullview_header_height);
        setHeaderHeight(0);
        // Added as not selectable, so the header is adapter position 0 and is counted by
        // getHeaderViewsCount.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.pullview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.pullview_footer_content);
        mFooterProgress = footer.findViewById(R.id.pullview_footer_progress);
        mFooterText = (TextView) footer.findViewById(R.id.pullview_footer_text);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while a load is running or while pull-load is off, even
                // though the footer view stays attached.
                if (mPullLoadEnable && !mLoadingMore) {
                    startLoadMore();
                }
            }
        });
        addFooterView(footer, null, false);
        // Pull-load is off by default, so the footer starts hidden.
        updateFooter();

        // Must go through super: the overridden setOnScrollListener only stores a listener and
        // would never register this list with ListView.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoLoadingEnable(boolean enable) {
        mAutoLoadingEnable = enable;
    }

    /**
     * Shows the header in its refreshing state. It does not call onRefresh().
     */
    public void setRefreshing() {
        mRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText(R.string.pullview_refreshing);
        setHeaderHeight(mHeaderHeight);
    }

    /**
     * Ends a refresh or a load-more: the header hides and load-more may fire again.
     */
    public void onRefreshComplete() {
        // One call ends both a refresh and a load-more, since both flags are cleared here.
        mRefreshing = false;
        mLoadingMore = false;
        setHeaderHeight(0);
        updateFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only stored; the list stays registered with the parent class through the super call in
        // init.
        mScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The last adapter row is in view; headers and footers alone are no list to page on.
        int rowsEnd = totalItemCount - getFooterViewsCount();
        // Example: 1 header, 1 footer and 20 rows give totalItemCount 22 and rowsEnd 21, so this
        // fires once first plus visible reaches 21. With no rows, rowsEnd is 1, which is not above
        // 1, so nothing fires.
        if (mAutoLoadingEnable && !mLoadingMore && mListener != null
                && rowsEnd > getHeaderViewsCount()
                && firstVisibleItem + visibleItemCount >= rowsEnd
                && mListener.hasMoreData()) {
            startLoadMore();
        }
    }

    /**
     * The flag is set before the listener is called, so the scroll events that follow do not start
     * a second load.
     */
    private void startLoadMore() {
        mLoadingMore = true;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    /**
     * Loading wins over the tap prompt; with auto-loading on and pull-load off, the footer still
     * shows during a load and hides again afterwards.
     */
    private void updateFooter() {
        if (mLoadingMore) {
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterText.setText(R.string.pullview_loading);
        } else if (mPullLoadEnable) {
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterProgress.setVisibility(View.GONE);
            mFooterText.setText(R.string.pullview_more);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the content view's layout height; 0 collapses the header row without removing it
     * from the list.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No DOWN was seen for this gesture (mLastY is still -1 after the last UP), so the
                // first MOVE only sets the start point and gives dy 0.
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulling happens only with the first row (the header) in view.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mPullHeight > 0 || dy > 0)) {
                    // Example: the finger moves 30 px down, so the header grows by 15. With
                    // mHeaderHeight 100, about 200 px of drag shows the release text. Moving up
                    // shrinks the header, but never below 0.
                    mPullHeight = Math.max(0, mPullHeight + dy / PULL_RATIO);
                    mHeaderProgress.setVisibility(View.GONE);
                    mHeaderText.setText(mPullHeight >= mHeaderHeight ?
                            R.string.pullview_release : R.string.pullview_pull);
                    setHeaderHeight((int) mPullHeight);
                    // Keeps the list at its top while the header grows, so the pull shows as the
                    // header stretching and not as a scroll.
                    setSelection(0);
                    // The move is consumed, so ListView does not scroll the rows under the pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPullHeight > 0) {
                    // Only a finished lift past the threshold refreshes; a cancelled gesture just
                    // collapses the header.
                    boolean refresh = mPullHeight >= mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    mPullHeight = 0;
                    if (refresh) {
                        // Leaves the header at full height and blocks further pulls until
                        // onRefreshComplete.
                        setRefreshing();
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    // The list itself sees a cancel, so the pull does not end in an item click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // Every event still reaches ListView, apart from consumed pull moves; the release arrives
        // as a cancel when a pull was active.
        return super.onTouchEvent(ev);
    }
}
