/*
 * Drives the book page. It fills a Book from the arguments or from the local store, loads the
 * chapter list one server page at a time and toggles the subscription. Work goes through a private
 * EventBus. query posts a QueryEvent, onEventAsync fetches that page off the main thread and posts
 * a QueryPostEvent, and onEventMainThread moves mPageIndex forward and gives the chapters to the
 * view. Subscription changes take the same route through SubscribeHelper and end in
 * onSubscribeFinished. init must run before resume, and destroy unregisters from the bus.
 */
package com.alnetia.comic.presenters;

import android.os.Bundle;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.db.Book;
import com.alnetia.comic.model.db.Chapter;
import com.alnetia.comic.model.db.LastReadChapter;
import com.alnetia.comic.model.result.chapterList.ChapterList;
import com.alnetia.comic.repository.RepoModel;
import com.alnetia.comic.ui.IComicBookView;
import com.alnetia.comic.ui.adapter.SubscribeHelper;
import com.alnetia.comic.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The book page's data: the book, its chapters page by page, its last-read chapter and its
 * subscription.
 */
public class ComicBookPresenter implements SubscribeHelper.SubscribeListener {
    public static final String TAG = ComicBookPresenter.class.getSimpleName();

    private IComicBookView mView;
    /**
     * A private bus, so only this presenter's events reach its handlers.
     */
    private EventBus mEventBus = new EventBus();
    private SubscribeHelper mSubscribeHelper;

    private Book mBook = new Book();
    /**
     * -1 means no last-read chapter is known for this book.
     */
    private long mLastReadChapterId = -1;
    private String mLastReadChapterText;

    // the next page to ask for, and the number of chapters the server says the book has
    private int mPageIndex = 0;
    private int mListCount = 0;
    /**
     * True from query until the answer is applied; loadMore checks it so the same page is not
     * asked for twice.
     */
    private boolean mLoading = false;
    private boolean mFirstResume = true;
    /**
     * Set while a subscription change is in flight, so a second toggle is refused.
     */
    private boolean mSubscribeUpdating = false;

    public ComicBookPresenter(IComicBookView view) {
        mView = view;
    }

    /**
     * The book comes from the arguments, which are kept for later; when they hold only the id
     * (the reader's chapter list), it is the stored one.
     */
    public void init(Bundle args) {
        // -1 when the arguments carry no id.
        long id = args.getLong("id", -1);
        if (args.containsKey("title")) {
            mBook.id = id;
            mBook.title = args.getString("title");
            mBook.author = args.getString("author");
            mBook.serialized_state = args.getString("serialized_state");
            mBook.classify_id = args.getInt("classify_id");
            mBook.cover = args.getString("cover");
            // Stored so that a later open carrying only the id can find the full book.
            App.getRepoManager().saveBook(mBook);
        } else {
            Book book = App.getRepoManager().getBook(id);
            if (book != null) {
                mBook = book;
            } else {
                // Nothing is stored for this book, so only the id is known and the other fields
                // stay null or zero.
                mBook.id = id;
            }
        }
        // Loads this book's last-read chapter from the store; if there is none, the current values
        // stay as they are.
        readLastReadChapter();

        mSubscribeHelper = new SubscribeHelper();
        mSubscribeHelper.setSubscribeListener(this);
        // init runs again each time the fragment's view is made again; destroy unregisters once.
        if (!mEventBus.isRegistered(this)) mEventBus.register(this);
    }

    private void readLastReadChapter() {
        LastReadChapter last = RepoModel.get(LastReadChapter.class, mBook.id);
        if (last != null) {
            mLastReadChapterId = last.chapter_id;
            mLastReadChapterText = last.chapter_text;
        }
    }

    public Book getBook() {
        return mBook;
    }

    /**
     * The first page loads on the first resume, once the views exist; later resumes refresh the
     * header.
     */
    public void resume() {
        if (mFirstResume) {
            mFirstResume = false;
            query(true);
        } else {
            readLastReadChapter();
            // The last-read chapter is read again from the store, since it may have changed while
            // the page was hidden.
            mView.setHeaderContent(mBook);
        }
    }

    public void destroy() {
        mEventBus.unregister(this);
    }

    public void query(boolean reset) {
        if (reset) {
            // A reset starts again at page 0 with an empty list.
            mPageIndex = 0;
            mListCount = 0;
            mView.clearChapters();
        }
        mLoading = true;
        // An empty list shows the full progress view; otherwise the loading-more footer is shown.
        if (mView.getChapterCount() == 0) {
            mView.showProgressView(true);
        } else {
            mView.showLoadingMore(true);
        }
        // Handled by onEventAsync on a background thread.
        mEventBus.post(new QueryEvent(mBook.id, mPageIndex));
    }

    /**
     * The next page, only while the server holds more chapters than the list and none is loading.
     */
    public void loadMore() {
        // For example, with 20 chapters shown and mListCount 45 the next page is asked for. At 45
        // of 45, or after a failure set mListCount to the shown count, nothing happens.
        if (!mLoading && mView.getChapterCount() < mListCount) {
            query(false);
        }
    }

    public void onEventAsync(QueryEvent event) {
        QueryPostEvent post = new QueryPostEvent();
        try {
            // Runs off the main thread; a network or parse error lands in the catch and leaves
            // post marked as failed.
            ChapterList result = App.getAPIManager().getServiceInterface().chapterList(event.bookId, event.pageIndex);
            // Only an answer that is not an error counts as success; otherwise post keeps success
            // false and no chapters.
            if (result != null && !result.getIsError()) {
                post.success = true;
                // The server's total chapter count, which loadMore compares against the shown
                // count.
                post.listCount = result.getReturn().getListCount();
                for (com.alnetia.comic.model.result.chapterList.List item : result.getReturn().getList()) {
                    post.chapters.add(toChapter(item));
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "chapterList() exception : " + e.getMessage());
        }
        // Posted after the try, so the main thread always clears mLoading, even when the fetch
        // threw.
        mEventBus.post(post);
    }

    public void onEventMainThread(QueryPostEvent event) {
        mLoading = false;
        mView.showProgressView(false);
        mView.showLoadingMore(false);
        if (event.success) {
            // The next query asks for the following page; for example, after page 0 succeeds
            // mPageIndex becomes 1.
            mPageIndex++;
            mListCount = event.listCount;
            mView.appendChapters(event.chapters);
        } else {
            // a failed page ends paging until the list is queried again
            mListCount = mView.getChapterCount();
        }

        // With no rows, the empty view shows either the book-empty text or the network error,
        // depending on success.
        if (mView.getChapterCount() == 0) {
            mView.setEmptyText(App.getStringRes(event.success ? R.string.comic_book_empty : R.string.network_error));
            mView.showEmptyView(true);
        } else {
            mView.showContentView(true);
        }
    }

    /**
     * Copies a server chapter entry into a DB Chapter row; the row is not saved here.
     */
    private static Chapter toChapter(com.alnetia.comic.model.result.chapterList.List item) {
        Chapter chapter = new Chapter();
        chapter.id = item.getId();
        chapter.book_id = item.getBookId();
        chapter.chapter_no = item.getChapterNo();
        chapter.chapter_type = item.getChapterType();
        chapter.title = item.getTitle();
        chapter.refresh_time = item.getRefreshTimeStr();
        chapter.post_user = item.getPostUser();
        chapter.cover = item.getFrontCover();
        return chapter;
    }

    public long getLastReadChapter() {
        return mLastReadChapterId;
    }

    public String getLastReadChapterText() {
        return mLastReadChapterText;
    }

    /**
     * Changes only the in-memory id; the stored row is not touched.
     */
    public void setLastReadChapter(long id) {
        mLastReadChapterId = id;
    }

    public boolean isSubscribe() {
        // Read from DataManager on each call, so it follows the stored state rather than a cached
        // flag.
        return App.getDataManager().isSubscribe(mBook.id);
    }

    public boolean isSubscribUpdating() {
        return mSubscribeUpdating;
    }

    /**
     * Toggles the subscription; signed out, SubscribeHelper shows the login dialog.
     */
    public void subscribe() {
        // Taps are ignored while a change is still running.
        if (mSubscribeUpdating) {
            return;
        }
        mSubscribeUpdating = true;
        // Lets the view show the busy state before the request goes out.
        mView.updateSubscribeState();
        // Asks for the opposite of the currently stored state.
        mSubscribeHelper.subscribe(mEventBus, mBook.id, !isSubscribe());
    }

    public void onEventAsync(SubscribeHelper.SubscribeEvent event) {
        mSubscribeHelper.aync(mEventBus, event);
    }

    public void onEventMainThread(SubscribeHelper.SubscribePostEvent event) {
        // The main-thread half of the request, handed to SubscribeHelper with the view's context.
        mSubscribeHelper.mainThread(mView.getContext(), event);
    }

    @Override
    public void onSubscribeFinished(long id, boolean subscribe, boolean success) {
        // Clears the busy flag whatever success is, so the user can toggle again.
        mSubscribeUpdating = false;
        mView.updateSubscribeState();
    }

    /**
     * A request for one chapter page, posted to the bus and read on the background thread.
     */
    public static class QueryEvent {
        public long bookId;
        public int pageIndex;

        public QueryEvent(long bookId, int pageIndex) {
            this.bookId = bookId;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * The answer for one page; when success is false, listCount stays 0 and chapters stays empty.
     */
    public static class QueryPostEvent {
        public boolean success;
        public int listCount;
        public List<Chapter> chapters = new ArrayList<>();
    }
}
