/*
 * Binds one category's books to swipeable rows, fetched ten per page, each with a subscribe button
 * and a tap that opens the book page. The query base class calls fetchFromNetWork or
 * fetchFromLocal, turns the result into rows with resultToArrayList, then calls reset or append,
 * which record the page index and total count the server reported. A reset result is saved as JSON
 * under the category's id, and fetchFromLocal reads it back for the next reset. Both fetch paths
 * run fillStatus, so each row's subscribed flag comes from local subscription data. A subscribe
 * tap marks the row as pending and asks the listener; updateSubscribeById must be called
 * afterwards to clear that state.
 */
package com.alnetia.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.query.ListQuerySwipeAdapter;
import com.alnetia.comic.query.QueryParam;
import com.alnetia.comic.query.QueryResult;
import com.alnetia.comic.ui.ComicBookActivity;
import com.alnetia.comic.util.LogUtils;
import com.alnetia.comic.util.UIUtils;

import java.util.ArrayList;

public class CategoryAdapter extends ListQuerySwipeAdapter<List, CategoryAdapter.ViewHolder> {
    private Activity mParentActivity;
    private String TAG = CategoryAdapter.class.getSimpleName();
    /**
     * Page index from the last reset or append result; clear sets it back to 0.
     */
    private int mCurrentPage = 0;
    /**
     * Total list count from the last reset or append result, exposed through getMaxItemCount.
     */
    private int mMaxItemCount = 0;
    /**
     * Labels from the sub_status array, picked by getSubscribeText; the array needs at least four
     * entries.
     */
    private String[] status;
    /**
     * Id of the last book opened from a row, or -1 until one is; updateSubscribeStatus reads it.
     */
    private long mClickBookId = -1;

    public interface OnActionListener {
        /**
         * Receives the target state, which is the inverse of the row's current subscribed flag.
         */
        void subscribe(long book_id, boolean subscribe);
    }

    private OnActionListener mOnActionListener;

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public CategoryAdapter(Context context, int resouceId) {
        super(context, resouceId);
        // The context must be an Activity because ComicBookActivity.show takes one; any other
        // context fails this cast.
        mParentActivity = (Activity) context;
        status = context.getResources().getStringArray(R.array.sub_status);
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onUpdateItemVIew(final ViewHolder holder, final List item, final int pos, final View view) {
        final int id = item.getId();
        UIUtils.loadImage(mContext, item.getFrontCover(), holder.image, R.drawable.ic_default_comic_book);
        holder.title.setText("《 " + item.getTitle() + " 》 " + item.getAuthor());
        holder.content.setText(item.getExplain());
        // The chapter number defaults to the book's lastChapterNo with type 0, but a LastChapter
        // object, when present, supplies both number and type.
        int chapter_type = 0, chapter_no = item.getLastChapterNo();
        if (item.getLastChapter() != null) {
            chapter_no = item.getLastChapter().getChapterNo();
            chapter_type = item.getLastChapter().getChapterType();
        }
        holder.status.setText(Html.fromHtml(item.getSerializedState() + " / " + UIUtils.getChapterDesc(chapter_no, chapter_type, true)));
        holder.flag.setVisibility(item.isSubscribed ? View.VISIBLE : View.GONE);
        if (pos == 0) {
            LogUtils.LOGD(TAG, "");
        }
        holder.button.setText(getSubscribeText(item));
        // The background follows only the subscribed flag, while the label above also reflects a
        // pending request.
        holder.button.setBackgroundResource(item.isSubscribed ? R.drawable.button_black_grey : R.drawable.button_red);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a pending row are ignored, so one row never has two requests in flight;
                // only updateSubscribeById clears the flag.
                if (item.isUpdating) {
                    LogUtils.LOGD(TAG, "subscribe " + id + " skip.");
                } else {
                    item.isUpdating = true;
                    holder.button.setText(getSubscribeText(item));
                    if (mOnActionListener != null) {
                        mOnActionListener.subscribe(id, !item.isSubscribed);
                    }
                }
            }
        });
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembered so that updateSubscribeStatus can refresh this row when the book page
                // returns.
                mClickBookId = item.getId();
                ComicBookActivity.show(mParentActivity, item.getId(), item.getTitle(), item.getAuthor(), item.getSerializedState(), item.getClassifyId(), item.getFrontCover());
            }
        });
        ((SwipeLayout) view).setClickToClose(true);
    }

    /**
     * Example: a subscribed row with a pending request reads status[3], and an unsubscribed idle
     * row reads status[0].
     */
    private String getSubscribeText(List item) {
        // index into sub_status: +2 when subscribed, +1 while a request is pending
        int index = 0;
        index += (item.isSubscribed ? 2 : 0);
        index += (item.isUpdating ? 1 : 0);
        return status[index];
    }

    @Override
    public boolean isQueryResultShouldSave(QueryParam param, QueryResult result) {
        // Only reset-mode results are cached, so appended pages never overwrite the saved first
        // page.
        return param.mode == QueryParam.MODE_RESET;
    }

    @Override
    public QueryResult fetchFromNetWork(QueryParam param) {
        // The caller must put PageIndex as an Integer and classifyId as a String.
        Integer page = (Integer) param.params.get("PageIndex");
        String id = (String) param.params.get("classifyId");
        try {
            BookList rr = App.getAPIManager().getServiceInterface().getBookByCategory(id, 10, page);
            // A response with the error flag set becomes a failed result, its code mapped through
            // UIUtils.getErrorCode.
            if (rr.getIsError()) {
                return new QueryResult(false, UIUtils.getErrorCode(rr.getErrCode()), rr.getErrMsg(), null);
            } else {
                LogUtils.LOGD(TAG, "fetchFromNetWork() update.");
                fillStatus(rr);
                return new QueryResult(true, 0, "", rr);
            }
        } catch (Exception e) {
            // Any exception during the request or processing becomes a failed result with code -1
            // and the exception message.
            LogUtils.LOGE(TAG, "fetchFromNetWork() network error");
            return new QueryResult(false, -1, e.getMessage(), null);
        }
    }

    @Override
    public QueryResult fetchFromLocal(QueryParam param) {
        String id = (String) param.params.get("classifyId");
        // The cache is read only for reset queries; any other mode gets a failed result.
        if (param.mode == QueryParam.MODE_RESET) {
            // Reads the JSON that saveData wrote under the same category key.
            String object = App.getConfigManager().getStringSetting("category_" + id, "object", "");
            if (object == null || TextUtils.isEmpty(object)) {
                return new QueryResult(false, 0, "No local content.", null);
            } else {
                BookList rr = new Gson().fromJson(object, BookList.class);
                // Parsed JSON that lacks a return body counts as a parse failure.
                if (rr != null && rr.getReturn() != null) {
                    fillStatus(rr);
                    return new QueryResult(true, 0, "", rr);
                } else {
                    return new QueryResult(false, 0, "Local item parse failed.", null);
                }
            }
        } else {
            return new QueryResult(false, 0, "Don't call me, pls.", null);
        }
    }

    @Override
    public java.util.List<List> resultToArrayList(QueryParam param, QueryResult result) {
        // Null data or a missing return body yields an empty list rather than null.
        if (result.data != null) {
            BookList rr = (BookList) result.data;
            if (rr.getReturn() != null) {
                return rr.getReturn().getList();
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void saveData(QueryParam param, QueryResult result) {
        String id = (String) param.params.get("classifyId");
        // The whole BookList is serialized, so fetchFromLocal can parse it back into the same
        // type.
        String strObject = new Gson().toJson(result.data);
        App.getConfigManager().setStringSetting("category_" + id, "object", strObject);
    }

    @Override
    public void reset(QueryParam param, QueryResult result) {
        super.reset(param, result);
        // Expects a successful result whose data is a BookList with a return body.
        BookList rr = (BookList) result.data;
        mCurrentPage = rr.getReturn().getPageIndex();
        mMaxItemCount = rr.getReturn().getListCount();
        LogUtils.LOGD(TAG, "page:" + mCurrentPage + " max:" + mMaxItemCount);
    }

    @Override
    public void append(QueryParam param, QueryResult result) {
        super.append(param, result);
        BookList rr = (BookList) result.data;
        mCurrentPage = rr.getReturn().getPageIndex();
        mMaxItemCount = rr.getReturn().getListCount();
        LogUtils.LOGD(TAG, "page:" + mCurrentPage + " max:" + mMaxItemCount);
    }

    private boolean compareSource(BookList rr) {
        java.util.List<List> newDatas = rr.getReturn().getList();
        if (newDatas.size() > mData.size()) {
            return true;
        }
        for (int i = 0; i < newDatas.size(); i++) {
            if (!newDatas.get(i).equals(mData.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void fillStatus(BookList rr) {
        // Returns without change if any level of the response is missing.
        if (rr == null || rr.getReturn() == null || rr.getReturn().getList() == null) {
            return;
        }
        // Login is checked once; when logged out every row is marked unsubscribed without
        // consulting the local data.
        boolean isLogin = App.getAccountManager().isLogin();
        for (List item : rr.getReturn().getList()) {
            item.isSubscribed = isLogin ? App.getDataManager().isSubscribe(item.getId()) : false;
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Page and count return to zero along with the rows.
        mCurrentPage = 0;
        mMaxItemCount = 0;
    }

    /**
     * Finds the first row with this id and applies the new state only when the request succeeded;
     * it always clears the pending flag, then closes that row's swipe panel at its position i. An
     * unknown id changes nothing.
     */
    public void updateSubscribeById(long book_id, boolean subscribe, boolean result) {
        ArrayList<List> rr = getItems();
        int i = 0;
        for (List r : rr) {
            if (r.getId() == book_id) {
                LogUtils.LOGD(TAG, "update subscribe button for id:" + book_id + " subscribe:" + subscribe + " result:" + result);
                if (result) {
                    r.isSubscribed = subscribe;
                }
                r.isUpdating = false;
                notifyDataSetChanged();
                ((SwipeAdapter) getBaseAdapter()).closeItem(i);
                break;
            }
            i++;
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getMaxItemCount() {
        return mMaxItemCount;
    }

    /**
     * Refreshes the last opened book when the stored "subscribe" time is later than the given one;
     * for example, a stored 1500 against 1000 re-reads its status, while the default 0 never does.
     */
    public void updateSubscribeStatus(long timestamp) {
        if (mClickBookId != -1) {
            long t = App.getConfigManager().getLongSetting("subscribe", 0);
            if (t > timestamp) {
                LogUtils.LOGD(TAG, "reload() for subscribe changed!");
                updateSubscribeById(mClickBookId, App.getDataManager().isSubscribe(mClickBookId), true);
            }
        }
    }

    /**
     * Row views bound by ButterKnife from the row layout's ids.
     */
    static class ViewHolder {
        @InjectView(R.id.imageView)
        ImageView image;
        @InjectView(R.id.textTitle)
        TextView title;
        @InjectView(R.id.textContent)
        TextView content;
        @InjectView(R.id.textStatus)
        TextView status;
        @InjectView(R.id.imageFlag)
        ImageView flag;
        @InjectView(R.id.buttonSub)
        Button button;
        @InjectView(R.id.linearLayout)
        View linearLayout;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
