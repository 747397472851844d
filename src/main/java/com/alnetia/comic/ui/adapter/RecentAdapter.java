/*
 * Binds a list of books to swipeable rows, and the query's "type" parameter picks the source:
 * default, week, recommend, or a refresh of the rows already shown. For the list types, a network
 * fetch loads books, sets their subscribed flags through fillStatus, and returns the plain book
 * list as result data. A refresh instead sends the ids of the current rows and copies the returned
 * chapter data into them in place. reset and append keep mData sorted newest first with
 * ListCompare, and append replaces rows equal to incoming ones. Only default-type network results
 * trigger saving the current rows, and only default-type local loads read them back.
 */
package com.alnetia.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.result.book.BookList;
import com.alnetia.comic.model.result.book.LastChapter;
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.model.result.refresh.ChapterList;
import com.alnetia.comic.query.ListQuerySwipeAdapter;
import com.alnetia.comic.query.QueryParam;
import com.alnetia.comic.query.QueryResult;
import com.alnetia.comic.ui.ComicReaderActivity;
import com.alnetia.comic.util.LogUtils;
import com.alnetia.comic.util.UIUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RecentAdapter extends ListQuerySwipeAdapter<List, RecentAdapter.ViewHolder> {
    public static final String TAG = RecentAdapter.class.getSimpleName();
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_RECOMMEND = 2;
    public static final int TYPE_REFRESH = 3;
    /**
     * Error code returned when the week list is requested while logged out, so the caller can tell
     * it apart from network failures.
     */
    public static final int FAILED_SHOULD_LOGIN = 9999;
    /**
     * fillStatus modes: read each flag from local data, force it true and record it locally, or
     * force it false.
     */
    private static final int FETCH_FROM_DB = 0;
    private static final int SET_SUBSCRIBED = 1;
    private static final int SET_UNSBSCRIBED = 2;
    private Context mContext;
    private String[] status;

    public interface OnActionListener {
        void subscribe(long book_id, boolean subscribe);

        /**
         * Called after the row's swipe panel closes; the adapter does not drop the row itself, and
         * removeItem exists for that.
         */
        void onDeleteItem(List item);
    }

    private OnActionListener mOnActionListener;

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public RecentAdapter(Context context, int resouceId) {
        super(context, resouceId);
        mContext = context;
        status = mContext.getResources().getStringArray(R.array.sub_status);
    }

    @Override
    public QueryResult fetchFromNetWork(QueryParam param) {
        // Every query must carry an integer type.
        int type = (int) param.params.get("type");

        try {
            BookList rr = null;
            boolean isLogin = App.getAccountManager().isLogin();
            if (type == TYPE_DEFAULT) {
                if (!isLogin) {
                    LogUtils.LOGD(TAG, "fetchFromNetWork() get default from shuihui.");
                    // When logged out, the default list is thirty books from category "3", page 0,
                    // all marked unsubscribed.
                    rr = App.getAPIManager().getServiceInterface().getBookByCategory("3", 30, 0);
                    fillStatus(rr.getReturn().getList(), SET_UNSBSCRIBED);
                } else {
                    LogUtils.LOGD(TAG, "fetchFromNetWork() get default from user subscribe list.");
                    // When logged in, the default list is the user's subscription list, and
                    // fillStatus also records each book as subscribed locally.
                    rr = App.getAPIManager().subscribeList();
                    fillStatus(rr.getReturn().getList(), SET_SUBSCRIBED);
                }
            } else if (type == TYPE_WEEK) {
                LogUtils.LOGD(TAG, "fetchFromNetWork() get list from week list.");
                if (!isLogin) {
                    // Fails before any request with FAILED_SHOULD_LOGIN.
                    return new QueryResult(false, FAILED_SHOULD_LOGIN, "You should login", null);
                }
                rr = App.getAPIManager().recent();
                fillStatus(rr.getReturn().getList(), SET_SUBSCRIBED);
            } else if (type == TYPE_RECOMMEND) {
                LogUtils.LOGD(TAG, "fetchFromNetWork() get list from recommend list.");
                rr = App.getAPIManager().recommend();
                fillStatus(rr.getReturn().getList(), FETCH_FROM_DB);
            } else if (type == TYPE_REFRESH) {
                // JSON array of every current row's id, for example [12,40].
                String ids = getJSONIds();
                LogUtils.LOGD(TAG, "fetchFromNetWork() refresh ids : " + ids);
                ChapterList list = App.getAPIManager().getServiceInterface().refreshList(ids);
                if (list != null && !list.getIsError() && list.getReturn() != null) {
                    // Rows are updated in place; the result carries null data, which
                    // resultToArrayList turns into an empty list.
                    updateLastChapters(list);
                }
                // Success means the server answered without the error flag, even when the return
                // body is absent.
                boolean result = !(list == null || list.getIsError());
                return new QueryResult(result, 0, "", null);
            }
            // Shared tail for the list types: an error-flagged response maps its code through
            // getErrorCode, otherwise the book list itself becomes the result data.
            if (rr.getIsError()) {
                return new QueryResult(false, UIUtils.getErrorCode(rr.getErrCode()), rr.getErrMsg(), null);
            } else {
                return new QueryResult(true, 0, "", rr.getReturn().getList());
            }
        } catch (Exception e) {
            // Any exception becomes a failed result with code -1 and the exception message.
            LogUtils.LOGE(TAG, "fetchFromNetWork() network error");
            return new QueryResult(false, -1, e.getMessage(), null);
        }
    }

    private String getJSONIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (List item : mData) {
            ids.add(item.getId());
        }
        return new Gson().toJson(ids);
    }

    /**
     * Copies each refreshed chapter onto the matching book's LastChapter object, which a book
     * without one gets first. Ids not in the list are skipped.
     */
    private void updateLastChapters(ChapterList list) {
        for (com.alnetia.comic.model.result.refresh.List object : list.getReturn().getList()) {
            List item = findBookById(object.getBookId());
            if (item != null) {
                if (item.getLastChapter() == null) item.setLastChapter(new LastChapter());
                LastChapter ch = item.getLastChapter();
                ch.setId(object.getId());
                ch.setTitle(object.getTitle());
                ch.setSort(object.getSort());
                ch.setFrontCover(object.getFrontCover());
                ch.setRefreshTimeStr(object.getRefreshTimeStr());
                ch.setPostUser(object.getPostUser());
                ch.setChapterNo(object.getChapterNo());
                ch.setReel(object.getReel());
                ch.setBookId(object.getBookId());
                ch.setChapterType(object.getChapterType());
            }
        }
    }

    /**
     * Linear scan of mData that returns the first match, or null.
     */
    private List findBookById(long book_id) {
        for (List list : mData) {
            if (list.getId() == book_id) return list;
        }
        return null;
    }

    @Override
    public void append(QueryParam param, QueryResult result) {
        // Incoming rows equal to existing ones, by List.equals, are removed and re-added, so a
        // book is replaced rather than duplicated; the whole list is then re-sorted. An empty
        // result leaves mData untouched.
        java.util.List<List> rr = resultToArrayList(param, result);
        if (rr.size() == 0) return;
        mData.removeAll(rr);
        mData.addAll(rr);
        Collections.sort(mData, new ListCompare());
    }

    @Override
    public void reset(QueryParam param, QueryResult result) {
        super.reset(param, result);
        // The base reset fills mData, and the sort then imposes the same order as append.
        Collections.sort(mData, new ListCompare());
    }

    @Override
    public QueryResult fetchFromLocal(QueryParam param) {
        // Only the default type has stored rows; every other type gets a successful empty result.
        int type = (int) param.params.get("type");
        ArrayList<List> recent;
        if (type == TYPE_DEFAULT) {
            recent = App.getDataManager().getRecent();
        } else {
            recent = new ArrayList<>();
        }
        QueryResult result = new QueryResult(true, 0, "Query From Local.", recent);
        // Subscribed flags for the stored rows come from local subscription data.
        fillStatus(recent, FETCH_FROM_DB);
        return result;
    }

    @Override
    public java.util.List<List> resultToArrayList(QueryParam param, QueryResult result) {
        // Expects the data to be a book list, which every fetch here returns or leaves null.
        return result.data == null ? new ArrayList<List>() : (java.util.List<List>) result.data;
    }

    @Override
    public void saveData(QueryParam param, QueryResult result) {
        java.util.List<List> rr = resultToArrayList(param, result);
        // The adapter's whole mData is saved, not just the fetched rows, and nothing is saved when
        // either is empty, so an empty fetch never clears the stored list.
        if (rr.size() == 0 || mData.size() == 0) return;
        App.getDataManager().saveRecent(mData);
    }

    @Override
    public boolean isQueryResultShouldSave(QueryParam param, QueryResult result) {
        // Only the Recent tab's own list is kept; Weekly and Recommend share this adapter.
        return param.from == QueryParam.FROM_NETWORK && (int) param.params.get("type") == TYPE_DEFAULT;
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onUpdateItemVIew(final ViewHolder holder, final List item, int pos, View view) {
        // The cover prefers the last chapter's image and falls back to the book's.
        String image;
        if (item.getLastChapter() != null) {
            image = item.getLastChapter().getFrontCover();
        } else {
            image = item.getFrontCover();
        }
        UIUtils.loadImage(mContext, image, holder.imageView, R.drawable.ic_default_recent_image);
        // The chapter number defaults to lastChapterNo with type 0 unless a LastChapter object
        // supplies both.
        int chapter_type = 0, chapter_no = item.getLastChapterNo();
        if (item.getLastChapter() != null) {
            chapter_type = item.getLastChapter().getChapterType();
            chapter_no = item.getLastChapter().getChapterNo();
        }
        holder.textTitle.setText(Html.fromHtml(item.getTitle() + " " + UIUtils.getChapterDesc(chapter_no, chapter_type, true)));
        holder.textContent.setText(item.getLastChapter() == null ? "" : item.getLastChapter().getTitle());
        String tm = item.getLastChapter() == null ? "" : item.getLastChapter().getRefreshTimeStr();
        holder.textDate.setText(UIUtils.date2string(tm));
        // A null author shows the default author string.
        holder.textAuthor.setText(item.getAuthor() == null ? mContext.getResources().getString(R.string.default_author_name) : item.getAuthor());
        final SwipeLayout swipeLayout = (SwipeLayout) view;
        final int id = item.getId();

        // Unsubscribed rows show the subscribe button and hide date and author (INVISIBLE keeps
        // their space); subscribed rows remove the button (GONE) and show both.
        if (!item.isSubscribed) {
            holder.buttonSub.setText(getSubscribeText(item));
            holder.buttonSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on a pending row are ignored until updateSubscribeById clears the flag.
                    if (item.isUpdating) {
                        LogUtils.LOGD(TAG, "subscribe " + id + " skip.");
                    } else {
                        item.isUpdating = true;
                        holder.buttonSub.setText(getSubscribeText(item));
                        if (mOnActionListener != null) {
                            mOnActionListener.subscribe(id, !item.isSubscribed);
                        }
                    }
                }
            });
            holder.buttonSub.setVisibility(View.VISIBLE);
            holder.textDate.setVisibility(View.INVISIBLE);
            holder.textAuthor.setVisibility(View.INVISIBLE);
        } else {
            holder.buttonSub.setVisibility(View.GONE);
            holder.textDate.setVisibility(View.VISIBLE);
            holder.textAuthor.setVisibility(View.VISIBLE);
        }
        holder.buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is closed before the listener is told, so a row removed by the
                // listener is not left open.
                swipeLayout.close();
                if (mOnActionListener != null) {
                    mOnActionListener.onDeleteItem(item);
                }
            }
        });
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A book without a LastChapter has no chapter to open.
                if (item.getLastChapter() == null) return;
                int chapter_type = item.getLastChapter().getChapterType();
                int chapter_no = item.getLastChapter().getChapterNo();
                // The reader title uses getChapterDesc with false, while the row title above uses
                // true.
                String title = item.getTitle() + " " + UIUtils.getChapterDesc(chapter_no, chapter_type, false);
                ComicReaderActivity.show((Activity) mContext, title, item.getLastChapter().getId(), item.getLastChapter().getBookId(), chapter_no, chapter_type);
            }
        });
        swipeLayout.setClickToClose(true);
    }

    /**
     * Example: FETCH_FROM_DB sets each flag from local data, SET_UNSBSCRIBED sets all false, and
     * SET_SUBSCRIBED sets all true and records each id as subscribed, so later FETCH_FROM_DB reads
     * agree.
     */
    private void fillStatus(java.util.List<List> rr, int value) {
        if (rr == null) {
            return;
        }
        for (List item : rr) {
            if (value == FETCH_FROM_DB) {
                item.isSubscribed = App.getDataManager().isSubscribe(item.getId());
            } else {
                item.isSubscribed = value == SET_SUBSCRIBED;
                if (item.isSubscribed) {
                    App.getDataManager().subscribe(item.getId(), true);
                }
            }
        }
    }

    /**
     * Returns null for an empty list or an unmatched id.
     */
    public List getItemById(long book_id) {
        if (mData == null || mData.size() == 0) {
            return null;
        }
        for (List item : mData) {
            if (item.getId() == book_id) {
                return item;
            }
        }
        return null;
    }


    /**
     * Expects the id to be in the list; it applies the new state only when the request succeeded,
     * always clears the pending flag, and redraws all rows.
     */
    public void updateSubscribeById(long book_id, boolean subscribe, boolean result) {
        List r = getItemById(book_id);
        LogUtils.LOGD(TAG, "update subscribe button for id:" + book_id + " subscribe:" + subscribe + " result:" + result);
        if (result) {
            r.isSubscribed = subscribe;
        }
        r.isUpdating = false;
        notifyDataSetChanged();
    }

    /**
     * Example: an unsubscribed row with a pending request reads status[1].
     */
    private String getSubscribeText(List item) {
        // index into sub_status: +2 when subscribed, +1 while a request is pending
        int index = 0;
        index += (item.isSubscribed ? 2 : 0);
        index += (item.isUpdating ? 1 : 0);
        return status[index];
    }

    /**
     * Removal uses List.equals; the caller must refresh the view afterwards.
     */
    public void removeItem(List item) {
        mData.remove(item);
    }

    /**
     * Orders books newest first by the day of their last chapter's refresh time. A string that
     * fails to parse as yyyy-MM-dd, including the empty one used when there is no chapter, counts
     * as the oldest day, so such books come last.
     */
    class ListCompare implements Comparator<List> {
        @Override
        public int compare(List lhs, List rhs) {
            int ret = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String tm1 = lhs.getLastChapter() == null ? "" : lhs.getLastChapter().getRefreshTimeStr();
            String tm2 = rhs.getLastChapter() == null ? "" : rhs.getLastChapter().getRefreshTimeStr();
            try {
                // Parsing with a ParsePosition returns null on bad input instead of throwing, and
                // a null date is replaced by the epoch.
                Date d1 = sdf.parse(tm1, new ParsePosition(0));
                Date d2 = sdf.parse(tm2, new ParsePosition(0));
                // Comparing d2 to d1 gives descending order; only the day is read, so books
                // refreshed on the same day compare equal.
                ret = (d2 == null ? new Date(0) : d2).compareTo(d1 == null ? new Date(0) : d1);
            } catch (Exception e) {
                LogUtils.LOGD(TAG, "compare() exception : " + e.getMessage());
            }
            return ret;
        }
    }


    /**
     * Row views bound by ButterKnife, including the swipe container and the delete and subscribe
     * buttons.
     */
    static class ViewHolder {

        @InjectView(R.id.swipe)
        SwipeLayout swipe;
        @InjectView(R.id.imageView)
        ImageView imageView;
        @InjectView(R.id.textDate)
        TextView textDate;
        @InjectView(R.id.textTitle)
        TextView textTitle;
        @InjectView(R.id.textAuthor)
        TextView textAuthor;
        @InjectView(R.id.textContent)
        TextView textContent;
        @InjectView(R.id.buttonDel)
        Button buttonDel;
        @InjectView(R.id.buttonSub)
        Button buttonSub;
        @InjectView(R.id.linearLayout)
        View linearLayout;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
