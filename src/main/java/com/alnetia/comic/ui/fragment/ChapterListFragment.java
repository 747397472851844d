/*
 * Shows one comic book's chapters in a grid, either as full rows (cover, title, date, poster) or
 * as compact chapter buttons, with an optional header holding the book's details, a
 * continue-reading button and a subscribe button. A ComicBookPresenter, built with this fragment
 * as its IComicBookView, is initialised from the fragment arguments and drives the screen back
 * through the view methods: progress, empty and content states, the loading footer, clearing and
 * appending chapters, and header refreshes. With the "list_only" argument set, the action bar and
 * header are left out, and chapter taps go to an OnShowComicListener instead of opening the
 * reader. A database content observer keeps the continue-reading button in step with
 * LastReadChapter rows, and scrolling to the end asks the presenter for more chapters.
 */
package com.alnetia.comic.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.db.Book;
import com.alnetia.comic.model.db.Chapter;
import com.alnetia.comic.model.db.LastReadChapter;
import com.alnetia.comic.presenters.ComicBookPresenter;
import com.alnetia.comic.repository.RepoModel;
import com.alnetia.comic.ui.ComicReaderActivity;
import com.alnetia.comic.ui.IComicBookView;
import com.alnetia.comic.ui.adapter.BaseListAdapter;
import com.alnetia.comic.util.LogUtils;
import com.alnetia.comic.util.UIUtils;
import com.raizlabs.android.dbflow.runtime.FlowContentObserver;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.Model;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.List;

public class ChapterListFragment extends Fragment implements AdapterView.OnItemClickListener, IComicBookView
{

    public static final String TAG = ChapterListFragment.class.getSimpleName();

    private HeaderView mHeader;
    private ChapterAdpater mAdapter;

    private View mFooterView;
    /**
     * True means one full-width column of detailed rows (adapter view type 0); false means an
     * auto-fit grid of buttons (type 1). Outside list-only mode the value comes from the
     * "book_list_mode" setting; in list-only mode it is forced to false.
     */
    private boolean mListMode = false;

    /**
     * Created with this fragment as its view, so presenter callbacks land in the IComicBookView
     * methods below; onDestroy releases it.
     */
    private ComicBookPresenter mPresenter = new ComicBookPresenter(this);
    private FlowContentObserver mLastChapterObserver = new FlowContentObserver();

    @InjectView(R.id.emptyLayout)
    RelativeLayout emptyLayout;
    @InjectView(R.id.progressBar)
    CircularProgressView progressBar;
    @InjectView(R.id.emptyView)
    TextView emptyView;
    @InjectView(R.id.gridView)
    GridViewWithHeaderAndFooter mGridView;

    @InjectView(R.id.buttonMode)
    ImageView buttonMode;

    @InjectView(R.id.action_bar)
    RelativeLayout actionBar;
    @InjectView(R.id.action_bar_back)
    ImageView actionBarBack;
    @InjectView(R.id.action_bar_title)
    TextView actionBarTitle;

    private OnShowComicListener mListener;
    /**
     * Read from the "list_only" argument in onCreateView before initView, which branches on it; a
     * missing key reads as false.
     */
    private boolean mShowChapterListOnly = false;
    /**
     * Screen width in pixels, used as the column width in list mode so that the single column
     * spans the screen.
     */
    private int mScreenWidth = 0;
    /**
     * Chapter id whose button is drawn orange in list-only mode; compared with Chapter.id on each
     * bind.
     */
    private long mHighlightChapterId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Changes to LastReadChapter rows refresh the "continue reading" button in the header. The
        // observer is registered once, here, and unregistered in onDestroy, however often the
        // view is made again.
        mLastChapterObserver.registerForContentChanges(getActivity(), LastReadChapter.class);
        mLastChapterObserver.addModelChangeListener(mLastReadChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before initView, because initActionBar reads mPresenter.getBook().title and
        // initHeaderView fills the header from getBook().
        mPresenter.init(getArguments());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;

        mShowChapterListOnly = getArguments().getBoolean("list_only");

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.activity_comic_book, container, false);
        ButterKnife.inject(this, root);
        initView(root, inflater, savedInstanceState);
        return root;
    }

    @Override
    public void onDestroy()
    {
        mLastChapterObserver.unregisterForContentChanges(getActivity());
        mPresenter.destroy();
        super.onDestroy();
    }

    public ComicBookPresenter getPresenter()
    {
        return mPresenter;
    }

    protected void initView(View root, LayoutInflater inflater, Bundle savedInstanceState)
    {
        // Full mode restores the saved row or grid choice and sets column count, stretch and width
        // to match it, the same three settings changeMode applies.
        if (!mShowChapterListOnly)
        {
            mListMode = App.getConfigManager().getBooleanSetting("book_list_mode", false);
            mGridView.setNumColumns(mListMode ? 1 : GridView.AUTO_FIT);
            mGridView.setStretchMode(mListMode ? GridView.NO_STRETCH : GridView.STRETCH_SPACING_UNIFORM);
            mGridView.setColumnWidth(mListMode ? mScreenWidth : (int) App.getDimensionRes(R.dimen.comic_book_chapter_width));
        }
        else
        {
            mListMode = false;
            // The empty/progress area gets a 16dp top margin, built from a copy of its current
            // layout params and set back as RelativeLayout params.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(emptyLayout.getLayoutParams());
            lp.setMargins(0, (int) UIUtils.dp2px(getActivity(), 16), 0, 0);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lp);
            emptyLayout.setLayoutParams(rlp);

            root.setBackgroundColor(getResources().getColor(R.color.white));
            mGridView.setNumColumns(GridView.AUTO_FIT);
            mGridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
            // Compact mode uses narrow 60dp columns, so many chapter-number buttons fit on each
            // row.
            mGridView.setColumnWidth((int) UIUtils.dp2px(getActivity(), 60));

            // Gives the grid a 4dp margin on the left, top and right, and none at the bottom.
            int padding = (int) UIUtils.dp2px(getActivity(), 4);
            lp = new ViewGroup.MarginLayoutParams(mGridView.getLayoutParams());
            lp.setMargins(padding, padding, padding, 0);
            rlp = new RelativeLayout.LayoutParams(lp);
            mGridView.setLayoutParams(rlp);
        }

        initActionBar(root);

        // The footer is always added but stays hidden until the presenter calls
        // showLoadingMore(true).
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.pullview_footer, null);
        if(!mShowChapterListOnly)
        {
            // Only full mode has a header; initHeaderView sets mHeaderView, which the next line
            // adds to the grid.
            initHeaderView();
            mGridView.addHeaderView(mHeaderView);
        }
        mGridView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        mAdapter = new ChapterAdpater(getActivity());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setVisibility(View.VISIBLE);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True once the last visible item reaches the end, e.g. first 20 + visible 10 >=
                // total 30. It fires on every scroll callback while at the end, and also for an
                // empty grid (0 + 0 >= 0), so loadMore receives repeated calls.
                if (firstVisibleItem + visibleItemCount >= totalItemCount)
                {
                    mPresenter.loadMore();
                }
            }
        });

        // Tapping the empty-state text retries the query through the presenter.
        emptyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPresenter.query(true);
            }
        });
    }

    /**
     * In full mode wires the back button, the book title and the row/grid toggle; in list-only
     * mode hides the whole action bar.
     */
    private void initActionBar(View root)
    {
        if(!mShowChapterListOnly)
        {
            View back = root.findViewById(R.id.action_bar_back);
            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().onBackPressed();
                }
            });

            TextView title = (TextView) root.findViewById(R.id.action_bar_title);
            title.setText(mPresenter.getBook().title);
            buttonMode.setImageResource(mListMode ? R.drawable.ic_comic_book_mode : R.drawable.ic_comic_book_mode2);
            buttonMode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    changeMode();
                }
            });
        }
        else
        {
            root.findViewById(R.id.action_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Flips between rows and grid, saves the choice so the next full-mode initView starts with it,
     * and reapplies the grid settings. notifyDataSetChanged matters: getItemViewType now returns
     * the other type, so items are rebuilt with the other layout.
     */
    private void changeMode()
    {
        mListMode = !mListMode;
        buttonMode.setImageResource(mListMode ? R.drawable.ic_comic_book_mode : R.drawable.ic_comic_book_mode2);
        App.getConfigManager().setBooleanSetting("book_list_mode", mListMode);

        mGridView.setNumColumns(mListMode ? 1 : GridView.AUTO_FIT);
        mGridView.setStretchMode(mListMode ? GridView.NO_STRETCH : GridView.STRETCH_SPACING_UNIFORM);
        mGridView.setColumnWidth(mListMode ? mScreenWidth : (int) App.getDimensionRes(R.dimen.comic_book_chapter_width));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when LastReadChapter rows change. It reloads this book's row, then on the UI thread
     * updates the continue-reading text and the presenter's last-read chapter id that
     * HeaderView.onClick opens.
     */
    FlowContentObserver.OnModelStateChangedListener mLastReadChangeListener = new FlowContentObserver.OnModelStateChangedListener()
    {
        @Override
        public void onModelStateChanged(Class<? extends Model> table, BaseModel.Action action)
        {
            LogUtils.LOGD(TAG, "onModelStateChanged() => " + action.name());
            if (mPresenter != null &&
                    mPresenter.getBook() != null)
            {
                // LastReadChapter rows are fetched by the book's id.
                final LastReadChapter last = RepoModel.get(LastReadChapter.class, mPresenter.getBook().id);
                // mHeader is null in list-only mode and before the view exists, so the change is
                // then ignored.
                if (last != null && mHeader != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Uses the same prefix that HeaderView.onClick strips to get back the
                            // chapter text; an empty chapter text shows "N/A".
                            mHeader.read.setText("继续去看" + (TextUtils.isEmpty(last.chapter_text) ? "N/A" : last.chapter_text));
                            mPresenter.setLastReadChapter(last.chapter_id);
                        }
                    });
                }
            }
        }
    };

    /**
     * Inflates the header layout, binds it into a HeaderView and fills it from the presenter's
     * current book.
     */
    private void initHeaderView()
    {
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_comic_book, null);
        mHeader = new HeaderView(mHeaderView);
        mHeader.update(mPresenter.getBook());
    }

    /**
     * Set only by initHeaderView, so it stays null in list-only mode.
     */
    private View mHeaderView;

    /**
     * Binds the header widgets and handles the read and subscribe buttons; update and
     * updateSubscribeButton are also reached through setHeaderContent and updateSubscribeState.
     */
    class HeaderView implements View.OnClickListener
    {
        @InjectView(R.id.imageCover)
        ImageView cover;
        @InjectView(R.id.textName)
        TextView name;
        @InjectView(R.id.textAuthor)
        TextView author;
        @InjectView(R.id.textStatus)
        TextView status;
        @InjectView(R.id.textTag)
        TextView tag;
        @InjectView(R.id.buttonRead)
        Button read;
        @InjectView(R.id.buttonSub)
        Button subscribe;

        /**
         * The "loading" string shown in place of any null or empty book field.
         */
        String default_text;

        public HeaderView(View view)
        {
            ButterKnife.inject(this, view);
            read.setOnClickListener(this);
            subscribe.setOnClickListener(this);
            default_text = App.getContext().getResources().getString(R.string.comic_book_loading);
        }

        public void update(Book book)
        {
            name.setText(getText(book.title));
            author.setText("作者：" + getText(book.author));
            status.setText("状态：" + getText(book.serialized_state));

            String[] tags = App.getContext().getResources().getStringArray(R.array.classify_desc);
            int id = book.classify_id;
            // An out-of-range category falls back to the last tag, e.g. classify_id -1 or 12 with
            // 10 tags both show tags[9].
            if (id < 0 || id >= tags.length)
            {
                id = tags.length - 1;
            }
            tag.setText("标签：" + tags[id]);

            // Reads the last-read chapter text from the presenter; the observer above updates it
            // later when the database row changes.
            read.setText("继续去看" + (TextUtils.isEmpty(mPresenter.getLastReadChapterText()) ? "N/A" : mPresenter.getLastReadChapterText()));

            updateSubscribeButton();

            UIUtils.loadImage(App.getContext(), book.cover, cover, R.drawable.ic_default_comic_book);
        }

        /**
         * Checks in order, so "subscribing" wins over "subscribed", and "subscribe" shows only
         * when neither holds.
         */
        public void updateSubscribeButton()
        {
            String desc;
            if (mPresenter.isSubscribUpdating())
            {
                desc = "订阅中...";
            }
            else if (mPresenter.isSubscribe())
            {
                desc = "已订阅";
            }
            else
            {
                desc = "订阅";
            }

            subscribe.setText(desc);
        }

        public String getText(String text)
        {
            if (text == null || text.isEmpty())
            {
                return default_text;
            }

            return text;
        }

        @Override
        public void onClick(View v)
        {
            // The chapter text is recovered from the button's current label by removing the
            // prefix, so "N/A" is passed on when nothing has been read yet.
            if (v.getId() == R.id.buttonRead)
            {
                long chapterId = mPresenter.getLastReadChapter();
                String chapterText = read.getText().toString().replace("继续去看", "");
                String title = mPresenter.getBook().title + " " + chapterText;
                ComicReaderActivity.show(getActivity(), title, chapterId, mPresenter.getBook().id, chapterText);
            }
            else if (v.getId() == R.id.buttonSub)
            {
                mPresenter.subscribe();
            }
        }
    }

    public void setListener(OnShowComicListener listener)
    {
        this.mListener = listener;
    }

    /**
     * May be called before the view exists; the id is then kept and applied when buttons are next
     * bound.
     */
    public void setHighlightItem(long id)
    {
        mHighlightChapterId = id;
        if(mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Showing reveals the overlay with only the spinner. Hiding just hides the spinner and leaves
     * the overlay for showContentView or showEmptyView to settle.
     */
    @Override
    public void showProgressView(boolean show)
    {
        if (show)
        {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showContentView(boolean show)
    {
        // The overlay covers the grid, so showing content means hiding it.
        emptyLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showEmptyView(boolean show)
    {
        // Showing swaps the spinner for the tappable empty text; hiding removes the whole overlay.
        if (show)
        {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingMore(boolean show)
    {
        mFooterView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmptyText(String text)
    {
        emptyView.setText(text);
    }

    /**
     * Has no effect in list-only mode, where no header exists.
     */
    @Override
    public void setHeaderContent(Book book)
    {
        if (mHeader != null)
        {
            mHeader.update(book);
        }
    }

    @Override
    public void updateSubscribeState()
    {
        if (mHeader != null)
        {
            mHeader.updateSubscribeButton();
        }
    }

    @Override
    public BaseListAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Notifying after the change lets the grid redraw from the adapter's new contents.
     */
    @Override
    public void clearChapters()
    {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendChapters(List<Chapter> chapters)
    {
        mAdapter.append(chapters);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts only chapters; header and footer are not part of the adapter.
     */
    @Override
    public int getChapterCount()
    {
        return mAdapter.getCount();
    }

    /**
     * Returns the hosting activity, which is null while the fragment is not attached.
     */
    @Override
    public Activity getContext()
    {
        return getActivity();
    }

    /**
     * Every item has the same view type at any moment, chosen by mListMode; changeMode swaps it
     * for all items at once.
     */
    class ChapterAdpater extends BaseListAdapter<Chapter, ViewHolder>
    {
        public ChapterAdpater(Context context)
        {
            super(context);
        }

        @Override
        public ViewHolder createHolder(int index, View view, ViewGroup parent)
        {
            // Only row items (type 0) get a holder; button items get null, and updateView finds
            // their button itself.
            final int type = getItemViewType(index);

            if (type == 0)
            {
                return new ViewHolder(view);
            }

            return null;
        }

        @Override
        public View createView(int type, LayoutInflater inflater)
        {
            // Type 0 inflates the detailed row layout and type 1 the button layout.
            return inflater.inflate(type == 0 ? R.layout.list_comic_book_chapter_item2 : R.layout.list_comic_book_chapter_item, null);
        }

        @Override
        public void updateView(ViewHolder holder, final Chapter item, int index, View view)
        {
            final int type = getItemViewType(index);

            if (type == 1)
            {
                Button button = (Button) view.findViewById(R.id.item);
                String text;

                if(mShowChapterListOnly)
                {
                    // Compact labels: type 0 with a non-negative number shows the number (12 gives
                    // "12"); type 1 shows a volume prefix before the number; anything else shows
                    // "SP" with the absolute number, e.g. type 0 with -3 gives "SP3".
                    if (item.chapter_type == 0 && item.chapter_no >= 0)
                    {
                        text = String.valueOf(item.chapter_no);
                    }
                    else if (item.chapter_type == 1)
                    {
                        text = "卷" + item.chapter_no;
                    }
                    else
                    {
                        text = "SP" + Math.abs(item.chapter_no);
                    }

                    // The text colour is set in both branches, so a reused button never keeps an
                    // old highlight.
                    if(item.id == mHighlightChapterId)
                    {
                        button.setTextColor(getResources().getColor(R.color.orange));
                    }
                    else
                    {
                        button.setTextColor(getResources().getColor(R.color.text));
                    }
                }
                else
                {
                    // In full grid mode the short chapter description from UIUtils is used
                    // instead.
                    text = UIUtils.getChapterDesc(item.chapter_no, item.chapter_type, false);
                }

                button.setText(text);
                // Button items open the reader through this listener rather than through
                // onItemClick.
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showComicReader(getActivity(), item, mPresenter.getBook().title);
                    }
                });
            }
            else
            {
                // Row title is the book title plus the detailed chapter description, parsed as
                // HTML.
                holder.textTitle.setText(Html.fromHtml(mPresenter.getBook().title + " " + UIUtils.getChapterDesc(item.chapter_no, item.chapter_type, true)));
                holder.textContent.setText(item.title);
                holder.textDate.setText(UIUtils.date2string(item.refresh_time));
                holder.textAuthor.setText(item.post_user);
                Glide.with(getActivity())
                        .load(item.cover)
                        .error(R.drawable.ic_default_recent_image)
                        .placeholder(R.drawable.ic_default_recent_image)
                        .into(holder.imageView);
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            return mListMode ? 0 : 1;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }
    }

    /**
     * Holds the widgets of the detailed row layout only; the no-argument constructor leaves every
     * field null.
     */
    static class ViewHolder
    {
        @InjectView(R.id.imageView)
        ImageView imageView;
        @InjectView(R.id.textTitle)
        TextView textTitle;
        @InjectView(R.id.textContent)
        TextView textContent;
        @InjectView(R.id.textDate)
        TextView textDate;
        @InjectView(R.id.textAuthor)
        TextView textAuthor;

        public ViewHolder(View view)
        {
            ButterKnife.inject(this, view);
        }

        public ViewHolder()
        {
        }
    }

    /**
     * Opens the tapped chapter; a null item from the adapter is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        LogUtils.LOGD(TAG, "onItemClick() " + position);

        // GridViewWithHeaderAndFooter already leaves out the header row: position is the adapter
        // index.
        final Chapter item = mAdapter.getItem(position);
        if (item != null)
        {
            showComicReader(getActivity(), item, mPresenter.getBook().title);
        }
    }

    /**
     * Builds the title as book title, a space and the short chapter description. In list-only mode
     * it only notifies the listener, doing nothing if none is set; otherwise it opens
     * ComicReaderActivity for the chapter.
     */
    public void showComicReader(Activity activity, Chapter item, String bookTitle)
    {
        String title = bookTitle + " " + UIUtils.getChapterDesc(item.chapter_no, item.chapter_type, false);
        if(mShowChapterListOnly)
        {
            if(mListener != null)
            {
                mListener.onShowComicListener(item, title);
            }
        }
        else
        {
            ComicReaderActivity.show(activity, title, item.id, item.book_id, item.chapter_no, item.chapter_type);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mPresenter.resume();
    }

    /**
     * Receives chapter taps in list-only mode, with the chapter and its built title.
     */
    public interface OnShowComicListener
    {
        public void onShowComicListener(Chapter chapter, String title);
    }
}
