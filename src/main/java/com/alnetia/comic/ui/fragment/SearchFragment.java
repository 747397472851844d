/*
 * Runs a comic title search with paged results. While no results are listed, it shows hot search
 * words fetched once from the server and a capped recent-search history. A search starts in
 * execute, which records the word in history and calls query(title, 0);
 * SearchAdapter.fetchFromNetWork then returns the server's page index and total count, which drive
 * hasMoreData and onLoadMore for auto-loading later pages. ListAdapter draws rows from the query
 * adapter's items: the first as a full card with read and subscribe buttons, the rest as plain
 * text. Saving history, fetching hot words and subscribing are posted as events and handled by the
 * onEventAsync and onEventMainThread methods.
 */
package com.alnetia.comic.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.model.result.search.SearchResult;
import com.alnetia.comic.query.QueryAdapter;
import com.alnetia.comic.query.QueryParam;
import com.alnetia.comic.query.QueryResult;
import com.alnetia.comic.trd.pullview.PullToRefreshListView;
import com.alnetia.comic.ui.ComicBookActivity;
import com.alnetia.comic.ui.ComicReaderActivity;
import com.alnetia.comic.ui.adapter.SubscribeHelper;
import com.alnetia.comic.ui.view.FlowLayout;
import com.alnetia.comic.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import static com.alnetia.comic.util.LogUtils.LOGD;
import static com.alnetia.comic.util.LogUtils.LOGE;

public class SearchFragment extends ListQueryFragment implements PullToRefreshListView.OnRefreshListener,
        AdapterView.OnItemClickListener, SubscribeHelper.SubscribeListener {

    @InjectView(R.id.editTextSearch) EditText mEditText;
    @InjectView(R.id.listView) PullToRefreshListView mListView;
    @InjectView(R.id.progressBar) View mProgressBar;
    @InjectView(R.id.emptyView) View mEmptyView;
    ListAdapter mListAdapter;
    /**
     * Cap on stored recent searches; saveQuery drops the oldest entry once ten are held.
     */
    private final int MAX_COUNT = 10;
    /**
     * Page index the server reported for the last loaded page; onLoadMore asks for the one after
     * it.
     */
    private int mCurrentPage = 0;
    /**
     * Total result count reported by the server. It is -1 until the first search and is set to 0
     * when a new search starts, so hasMoreData is false until a page arrives.
     */
    private int mMaxItemCount = -1;
    /**
     * Last searched title, reused by onLoadMore to fetch further pages of the same search.
     */
    private String mQuery = "";
    /**
     * Kept oldest first: saveQuery appends at the end and updateHistoryView walks it backwards.
     */
    private ArrayList<String> mRecentQuery;
    private ArrayList<String> mHotQuery;
    /**
     * Set on the first onResume so hot words are requested only once per fragment instance.
     */
    private boolean mFetchHotwords = false;
    FlowLayout mHotFlowLayout, mRecentFlowLayout;
    TextView mRecentTextView;
    private SubscribeHelper mSubscribeHelper;

    public class SaveRecentQueryEvent {    }

    @Override protected int onLayoutResource() {
        return R.layout.fragment_search;
    }

    @Override protected void onInitUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initListView();
        initEmptyView();
        initOther();
    }

    private void initListView() {
        // The query adapter holds the result items and does the fetching; ListAdapter only renders
        // them.
        setQueryAdapter(new SearchAdapter(getActivity()), null);
        mListAdapter = new ListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        // Pull-to-refresh and pull-to-load are off, so further pages come only through
        // auto-loading, which calls onLoadMore.
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadingEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setOnRefreshListener(this);
        mListView.addFooterView(new View(getActivity()));
        mListView.setOnItemClickListener(this);
    }

    private void initEmptyView() {
        mHotFlowLayout = (FlowLayout) mEmptyView.findViewById(R.id.flowLayout1);
        mRecentFlowLayout = (FlowLayout) mEmptyView.findViewById(R.id.flowLayout2);
        mRecentTextView = (TextView) mEmptyView.findViewById(R.id.textViewSearchHistory);
        // Both lists come from stored data, so history and the last known hot words show before
        // the fetch started in onResume completes.
        mRecentQuery = App.getDataManager().getQuery("recent_query");
        mHotQuery = App.getDataManager().getQuery("hot_query");
        updateEmptyView();
    }

    private void initOther() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Handles both the keyboard's search action and a hardware Enter key; keyEvent can
                // be null for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent
                        .KEYCODE_ENTER)) {
                    execute();
                    result = true;
                }
                return result;
            }
        });
        mSubscribeHelper = new SubscribeHelper();
        mSubscribeHelper.setSubscribeListener(this);
    }

    private void updateEmptyView() {
        // Padding is converted from dp so the chips keep the same size across screen densities.
        int padding_horz = (int) UIUtils.dp2px(getActivity(), 10.0f);
        int padding_vert = (int) UIUtils.dp2px(getActivity(), 8.0f);
        // Cleared first because this runs again whenever new hot words arrive.
        mHotFlowLayout.removeAllViews();
        for (final String word : mHotQuery) {
            mHotFlowLayout.addView(createEmptyButton(word, padding_vert, padding_horz, false));
        }
        updateHistoryView();
    }

    private void updateHistoryView() {
        int padding_horz = (int) UIUtils.dp2px(getActivity(), 10.0f);
        int padding_vert = (int) UIUtils.dp2px(getActivity(), 8.0f);
        // With no history, both the heading and the chip area are hidden rather than showing an
        // empty section.
        if (mRecentQuery.size() == 0) {
            mRecentFlowLayout.setVisibility(View.GONE);
            mRecentTextView.setVisibility(View.GONE);
        } else {
            mRecentFlowLayout.removeAllViews();
            mRecentFlowLayout.setVisibility(View.VISIBLE);
            mRecentTextView.setVisibility(View.VISIBLE);
            // A new listener is set on each refresh and replaces the previous one.
            mRecentTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean result = false;
                    // Index 2 of getCompoundDrawables is the right-hand drawable; touches are
                    // intercepted only when one is set.
                    if(mRecentTextView.getCompoundDrawables()[2] != null) {
                        // A touch hits the drawable when x lies within its width inside the right
                        // padding. For example, width 300, right padding 10 and a 40 px drawable
                        // give x > 250. Such touches are consumed, and only the lift (ACTION_UP)
                        // opens the clear-all dialog.
                        result = motionEvent.getX() > mRecentTextView.getWidth()
                                - mRecentTextView.getPaddingRight()
                                - mRecentTextView.getCompoundDrawables()[2].getIntrinsicWidth();
                        if (result) {
                            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                onDeleteAllWords();
                            }
                        }
                    }
                    return result;
                }
            });
            // Walks from the end so the most recently saved word appears first.
            for(int i = mRecentQuery.size() - 1; i >= 0; --i) {
                final String word = mRecentQuery.get(i);
                mRecentFlowLayout.addView(createEmptyButton(word, padding_vert, padding_horz, true));
            }
        }
    }

    private void onDeleteAllWords() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(R.string.search_delete_all)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The history is cleared in memory and redrawn at once; storing it happens
                        // through the posted event.
                        mRecentQuery.clear();
                        updateHistoryView();
                        // save to dataManager in another thread
                        post(new SaveRecentQueryEvent());
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * longclick is true only for history chips, which a long press can remove; hot-word chips only
     * start a search.
     */
    private TextView createEmptyButton(final String word, int padding_vert, int padding_horz, boolean longclick) {
        TextView tv = new TextView(getActivity());
        tv.setText(word);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setBackgroundResource(R.drawable.button_search_empty);
        tv.setMaxLines(1);
        tv.setClickable(true);
        tv.setPadding(padding_horz, padding_vert, padding_horz, padding_vert);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The box is filled first because execute reads the query from the edit text.
                mEditText.setText(word);
                execute();
            }
        });
        if(longclick) {
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    onDeleteWord((TextView) view);
                    // Returning true consumes the long press so the click listener does not also
                    // start a search.
                    return true;
                }
            });
        }
        return tv;
    }

    private void onDeleteWord(final TextView view) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(R.string.search_delete_item)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Removes the history entry equal to the chip's text.
                        mRecentQuery.remove(view.getText());
                        updateHistoryView();
                        // save to dataManager in another thread
                        post(new SaveRecentQueryEvent());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @OnClick(R.id.imageViewSearch)
    public void execute() {
        String title = mEditText.getText().toString();
        // Empty input does nothing; input over 255 characters shows an error and is neither
        // searched nor saved.
        if(!TextUtils.isEmpty(title)) {
            if(title.length() > 255) {
                UIUtils.showMessage(getActivity(), R.string.error_message_search_words);
                return;
            }
            // Focus is cleared and the soft keyboard hidden so the results are visible.
            mEditText.clearFocus();
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            saveQuery(title);
            // cancel() is called before query(title, 0), which resets paging and clears the old
            // results.
            cancel();
            query(title, 0);
        }
    }

    private void saveQuery(String query) {
        LOGD(TAG, "saveQuery():" + query);
        // Removing first turns a repeated search into a move to the end instead of a duplicate.
        // With ten entries, re-searching an existing word removes and re-adds it without dropping
        // anything, while a new word drops index 0, the oldest.
        mRecentQuery.remove(query);
        if(mRecentQuery.size() >= MAX_COUNT) {
            mRecentQuery.remove(0);
        }
        mRecentQuery.add(query);
        // save to dataManager in another thread
        post(new SaveRecentQueryEvent());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position counts header rows, so they are subtracted to index into the query adapter's
        // items.
        List result = (List) mQueryAdapter.getItem(position - mListView.getHeaderViewsCount());
        ComicBookActivity.show(getActivity(), result.getId().intValue(), result.getTitle(), result.getAuthor(),
                result.getSerializedState(), result.getClassifyId(), result.getFrontCover());
    }

    /**
     * Runs on a background thread and writes the whole current history list under the
     * "recent_query" key.
     */
    public void onEventAsync(SaveRecentQueryEvent event) {
        App.getDataManager().saveQuery("recent_query", mRecentQuery);
    }

    public void onEventAsync(FetchHotWordsEvent event) {
        // Network call on a background thread; a null or empty reply leaves the current hot words
        // untouched.
        java.util.List<String> words = App.getAPIManager().getServiceInterface().hotwords();
        if(words != null && words.size() != 0) {
            post(new FetchHotWordsPostEvent(words));
        }
    }

    /**
     * Applied on the main thread because it rebuilds views; the new list is also stored so it
     * shows on the next start.
     */
    public void onEventMainThread(FetchHotWordsPostEvent event) {
        mHotQuery.clear();
        mHotQuery.addAll(event.words);
        App.getDataManager().saveQuery("hot_query", mHotQuery);
        updateEmptyView();
    }

    private void query(String title, int page) {
        LOGD(TAG, "query() for "  + title + " at page:" + page);
        // Page 0 means a new search: the counters reset, old items are cleared and the query runs
        // in reset mode. Any other page appends.
        if(page == 0) {
            mCurrentPage = 0;
            mMaxItemCount = 0;
            getQueryAdapter().clear();
        }
        mQuery = title;
        HashMap<String, Object> params = new HashMap<>();
        // These keys are read back by SearchAdapter.fetchFromNetWork.
        params.put("Title", title);
        params.put("PageIndex", page);
        QueryParam qp = new QueryParam("Search List Query.", page == 0 ? QueryParam.MODE_RESET : QueryParam.MODE_APPEND,
                QueryParam.FROM_NETWORK, params);
        query(qp);
    }

    @Override
    protected View[] onCreateQueryView() {
        return new View[]{mEmptyView, mProgressBar, mListView};
    }

    @Override public void onQueryStarted(QueryParam param, boolean isEmpty) {
        super.onQueryStarted(param, isEmpty);
    }

    @Override public void onQuerySuccessed(QueryParam param, QueryResult result, boolean isEmpty) {
        super.onQuerySuccessed(param, result, isEmpty);
    }

    @Override public void onQueryFailed(QueryParam param, QueryResult result, boolean isEmpty) {
        super.onQueryFailed(param, result, isEmpty);
        // A failure message is shown only when isEmpty is false.
        if(!isEmpty) {
            String err = result.message == null ? "unknown" : result.message;
            UIUtils.showMessage(getActivity(), "Failed for code : " + result.code + ", message:" + err);
        }
    }

    @Override public void onQueryFinished(QueryParam param, QueryResult result) {
        mListView.onRefreshComplete();
        // With no results, a message is shown and the history area refreshed, since saveQuery has
        // just changed it.
        if(mQueryAdapter.isEmpty()) {
            UIUtils.showMessage(getActivity(), R.string.error_message_search_nocontent);
            updateHistoryView();
        }
    }

    /**
     * Pull-to-refresh is disabled in initListView, so this has no work.
     */
    public void onRefresh() {
        // nothing to do
    }

    public void onLoadMore() {
        LOGD(TAG, "onLoadMore() page:" + (mCurrentPage + 1));
        // Requests the page after the server's last reported index, for the same title.
        query(mQuery, mCurrentPage + 1);
    }

    public boolean hasMoreData() {
        // Compares items loaded with the server's total. For example, 10 of 25 gives true and
        // auto-loading asks for the next page; once 25 are loaded, it stops.
        return mQueryAdapter.getCount() < mMaxItemCount;
    }

    @Override public void onResume() {
        super.onResume();
        // The flag stops later resumes from fetching again.
        if(!mFetchHotwords) {
            mFetchHotwords = true;
            post(new FetchHotWordsEvent());
        }
    }

    //////////////////////////////////////////////////////////////////////////
    ///  for sub
    @Override public void onSubscribeFinished(long id, boolean bSub, boolean success) {
        // Called when a subscribe request ends; updates the matching result item.
        updateSubscribeById(id, bSub, success);
    }

    public class FetchHotWordsEvent {

    }

    public class FetchHotWordsPostEvent {
        /**
         * Hot words carried from the background fetch to the main-thread handler.
         */
        public java.util.List<String> words;
        public FetchHotWordsPostEvent(java.util.List<String> words) {
            this.words = words;
        }
    }

    public void onEventAsync(SubscribeHelper.SubscribeEvent event) {
        // Background half of a subscribe request; the helper gets the event bus to post its result
        // back.
        mSubscribeHelper.aync(mEventBus, event);
    }

    public void onEventMainThread(SubscribeHelper.SubscribePostEvent event) {
        mSubscribeHelper.mainThread(getActivity(), event);
    }

    //////////////////////////////////////////////////////////////////////////
    public void subscribe(long id, boolean bSub) {
        // Hands the request to the helper via the event bus; the outcome comes back through
        // onSubscribeFinished.
        mSubscribeHelper.subscribe(mEventBus, id, bSub);
    }

    public void updateSubscribeById(long id, boolean bSub, boolean ret) {
        ArrayList<List> list = getQueryAdapter().getItems();
        for(List comic : list) {
            // Ids are compared as ints, and only the first matching item is updated.
            if(comic.getId().intValue() == id) {
                LOGD(TAG, "update subscribe button for id:" + id + " subscribe:" + bSub + " result:" + ret);
                // The subscribed flag changes only on success, but isUpdating is cleared in every
                // case so the button works again.
                if(ret) {
                    comic.isSubscribed = bSub;
                }
                comic.isUpdating = false;
                mListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Fetches one page per call and keeps the fragment's paging counters in step with each
     * response.
     */
    public class SearchAdapter extends QueryAdapter<List> {

        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        public QueryResult fetchFromNetWork(QueryParam queryParam) {
            QueryResult result;
            String title = (String) queryParam.params.get("Title");
            Integer page = (Integer) queryParam.params.get("PageIndex");
            try {
                SearchResult ret = App.getAPIManager().getServiceInterface().search(title, page);
                // A server-side error becomes a failed result with the mapped code and the
                // server's message.
                if(ret.getIsError()) {
                    int code = UIUtils.getErrorCode(ret.getErrCode());
                    result = new QueryResult(false, code, ret.getErrMsg(), null);
                } else {
                    // Only the first item gets its subscribed flag from local data, matching
                    // ListAdapter, which shows a subscribe button only on the first row. An empty
                    // list throws here and is caught below.
                    List list = ret.getReturn().getList().get(0);
                    list.isSubscribed = App.getDataManager().isSubscribe(list.getId().intValue());
                    mCurrentPage = ret.getReturn().getPageIndex();
                    mMaxItemCount = ret.getReturn().getListCount();
                    LOGD(TAG, "fetchFromNetWork(): page:"  + mCurrentPage + " max:" + mMaxItemCount);
                    result = new QueryResult(true, 0, "", ret);
                }
            } catch (Exception e) {
                LOGE(TAG, "fetchFromNetWork() network error");
                result = new QueryResult(false, -1, e.getMessage(), null);
            }
            return result;
        }

        @Override
        public java.util.List<List> resultToArrayList(QueryParam queryParam, QueryResult queryResult) {
            // A result without data or without a return section yields an empty list rather than
            // null.
            if(queryResult.data != null) {
                SearchResult searchResult = (SearchResult) queryResult.data;
                if(searchResult.getReturn() != null) {
                    return searchResult.getReturn().getList();
                }
            }
            return new ArrayList<List>();
        }

        @Override
        public void reset(QueryParam queryParam, QueryResult queryResult) {
            super.reset(queryParam, queryResult);
            SearchResult searchResult = (SearchResult) queryResult.data;
            // The paging counters are set again from the response after the base class stores the
            // items.
            mCurrentPage = searchResult.getReturn().getPageIndex();
            mMaxItemCount = searchResult.getReturn().getListCount();
            LOGD(TAG, "page:"  + mCurrentPage + " max:" + mMaxItemCount);
        }

        @Override
        public void append(QueryParam queryParam, QueryResult queryResult) {
            super.append(queryParam, queryResult);
            SearchResult searchResult = (SearchResult) queryResult.data;
            // Same counter update as reset, for appended pages.
            mCurrentPage = searchResult.getReturn().getPageIndex();
            mMaxItemCount = searchResult.getReturn().getListCount();
            LOGD(TAG, "page:"  + mCurrentPage + " max:" + mMaxItemCount);
        }
    }



    public class ListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        /**
         * Labels are indexed by subscribed*2 + updating, so the array needs four entries.
         */
        private final String[] status;

        public ListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            status = context.getResources().getStringArray(R.array.sub_status);
        }

        private String getSubscribeText(List item) {
            // For example, subscribed and waiting for a reply gives 2 + 1 = 3; not subscribed and
            // idle gives 0.
            int idx = item.isSubscribed ? 2 : 0;
            idx += item.isUpdating ? 1 : 0;
            return status[idx];
        }

        @Override
        public int getItemViewType(int position) {
            // The first row is a full card and every later row a one-line title and author; two
            // view types keep recycled views of each layout apart.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // Count and items come straight from the query adapter, so changes there must be
            // followed by notifyDataSetChanged here.
            return getQueryAdapter().getCount();
        }

        @Override
        public Object getItem(int position) {
            return getQueryAdapter().getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final List item = (List) getItem(position);
            if(getItemViewType(position) != 0) {
                // A recycled view already has this type's layout; for the simple row, the view
                // itself is the TextView.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.list_search_result_simple_item, null);
                }
                ((TextView)convertView).setText("《 " + item.getTitle() + " 》 " + item.getAuthor());
            } else {
                ViewHolder holder;
                // The holder is stored as the tag so recycled card views skip the view lookups.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.list_search_result_item, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.update(item);
            }
            return convertView;
        }

        class ViewHolder {
            @InjectView(R.id.imageCover) ImageView mImageCover;
            @InjectView(R.id.textViewTitle) TextView mTextViewTitle;
            @InjectView(R.id.textViewStatus) TextView mTextViewStatus;
            @InjectView(R.id.buttonRead) Button mButtonRead;
            @InjectView(R.id.buttonSub) Button mButtonSub;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }

            void update(final List item) {
                UIUtils.loadImage(getActivity(), item.getFrontCover(), mImageCover, R.drawable.ic_default_comic_book);
                mTextViewTitle.setText("《 " + item.getTitle() + " 》 " + item.getAuthor());
                // The chapter number starts from getLastChapterNo with type 0; a last-chapter
                // object, when present, overrides both.
                int chapterType = 0;
                int chapterNo = item.getLastChapterNo();
                if(item.getLastChapter() != null) {
                    chapterNo = item.getLastChapter().getChapterNo();
                    chapterType = item.getLastChapter().getChapterType();
                }
                mTextViewStatus.setText(
                        Html.fromHtml(item.getSerializedState() + " / " +
                                UIUtils.getChapterDesc(chapterNo, chapterType, true)));
                mButtonRead.setText(UIUtils.getChapterDesc(chapterNo, chapterType, false));
                mButtonRead.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        read(item);
                    }
                });
                final long id = item.getId().intValue();
                mButtonSub.setText(getSubscribeText(item));
                mButtonSub.setBackgroundResource(item.isSubscribed ? R.drawable.button_black_grey : R.drawable.button_red);
                mButtonSub.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // While a reply is pending, further taps are ignored, so each item has at
                        // most one request outstanding.
                        if(item.isUpdating) {
                            LOGD(TAG, "subscribe " + id + " skip.");
                            return;
                        }
                        // Marks the item pending and shows the in-progress label before sending
                        // the toggle; updateSubscribeById clears the flag when the reply comes.
                        item.isUpdating = true;
                        mButtonSub.setText(getSubscribeText(item));
                        subscribe(id, !item.isSubscribed);
                    }
                });
            }
        }
    }

    /**
     * Opens the last chapter; a book without one has nothing to open.
     */
    private void read(List item) {
        if (item.getLastChapter() == null) return;
        int type = item.getLastChapter().getChapterType();
        int no = item.getLastChapter().getChapterNo();
        // The reader title is the book title followed by the chapter description.
        String title = item.getTitle() + " " + UIUtils.getChapterDesc(no, type, false);
        ComicReaderActivity.show(getActivity(), title, item.getLastChapter().getId(), item.getId().intValue(), no, type);
    }
}
