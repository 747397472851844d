/*
 * Shows a paged category list headed by a three-page image slider. onInitUI builds the list and
 * the slider header. The first onResume loads the slider and page 0 once; later resumes reload
 * both only when the signed-in user id differs from mId, and otherwise just refresh subscribe
 * status. Choosing a category cancels the running query and restarts at page 0, and auto-loading
 * appends further pages. Slider data and subscribe requests both go through the event bus, with
 * the work done on a background thread and the results applied on the main thread.
 */
package com.alnetia.comic.ui.fragment;

import static com.alnetia.comic.util.LogUtils.LOGD;
import static com.alnetia.comic.util.LogUtils.LOGE;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.gson.Gson;
import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.result.slider.List;
import com.alnetia.comic.model.result.slider.SliderList;
import com.alnetia.comic.network.AccountManager;
import com.alnetia.comic.query.QueryFragment;
import com.alnetia.comic.query.QueryParam;
import com.alnetia.comic.query.QueryResult;
import com.alnetia.comic.trd.pullview.PullToRefreshListView;
import com.alnetia.comic.ui.ComicReaderActivity;
import com.alnetia.comic.ui.adapter.CategoryAdapter;
import com.alnetia.comic.ui.adapter.SubscribeHelper;
import com.alnetia.comic.ui.view.CategoryListView;
import com.alnetia.comic.util.UIUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

public class CategorytFragment extends QueryFragment
                implements ViewPager.OnPageChangeListener,
                        PullToRefreshListView.OnRefreshListener,
                        CategoryListView.onCategoryClickListener,
                        AdapterView.OnItemClickListener,
                        SubscribeHelper.SubscribeListener,
                        CategoryAdapter.OnActionListener,
                        AccountManager.AccountChangedListener {

    @InjectView(R.id.listView)
    CategoryListView    mListView;
    @InjectView(R.id.emptyLayout)
    View                mEmptyLayout;
    @InjectView(R.id.emptyView)
    TextView            mEmptyText;
    @InjectView(R.id.progressBar)
    View                mProgressBar;

    private CirclePageIndicator  mIndicator;
    private PicturePagerAdapter  mPicturePagerAdapter;
    private ViewPager            mPager;
    /**
     * True until the first onResume does the initial load; after that, resumes go through
     * reloadIfNeed.
     */
    private boolean             mDoInitLoading = true;
    private SubscribeHelper     mSubscribeHelper;

    /**
     * Category being queried, sent as classifyId; onCategoryClick replaces it.
     */
    private String              mClassifyId = "3";
    private boolean             mSwipeItemShow = false;
    /**
     * User id at the last load, or -1 when nobody is signed in; reloadIfNeed compares against it
     * to detect an account switch.
     */
    private long                mId = -1;
    /**
     * Time in milliseconds of the last finished query, handed to the adapter when only subscribe
     * status needs refreshing.
     */
    private long                mUpdateTimestamp = 0;

    @Override
    protected int onLayoutResource() {
        return R.layout.fragment_category;
    }

    @Override
    protected void onInitUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remembering the current user here means later resumes reload only if the user changes
        // after this point.
        if (App.getAccountManager().getUser() != null) {
            mId = App.getAccountManager().getUser().id;
        }
        mListView.addHeaderView(initSliderView());
        mListView.initListView(getActivity());
        // getQueryAdapter casts the base's adapter to CategoryAdapter, so the adapter registered
        // here must be of that type.
        setQueryAdapter(new CategoryAdapter(getActivity(), R.layout.list_category_swipe_layout), null);
        mListView.setAdapter(getQueryAdapter().getBaseAdapter());
        // pull to refresh
        mListView.setPullLoadEnable(false);
        // With pull refresh and pull-to-load off, auto-loading is the only way further pages are
        // requested.
        mListView.setPullRefreshEnable(false);
        mListView.setAutoLoadingEnable(true);
        mListView.setOnRefreshListener(this);
        mListView.setCategoryClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the list's own handling.
                return false;
            }
        });
        // build empty view
        mEmptyText.setText(R.string.loading_data_failed);
        mEmptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the failure text reloads page 0 from the network only, because
                // initLoading is false.
                query(0, false);
            }
        });
        // regist
        mSubscribeHelper = new SubscribeHelper();
        mSubscribeHelper.setSubscribeListener(this);
        getQueryAdapter().setOnActionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the listener spans the fragment's lifetime
        // rather than only its view's.
        App.getAccountManager().unRegisterAccountChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getAccountManager().registerAccountChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the slider and the list, reading local data before the network;
        // every later resume goes through reloadIfNeed.
        if(mDoInitLoading) {
            mDoInitLoading = false;
            reloadSlider();
            query(0, true);
        } else {
            reloadIfNeed();
        }
    }

    /**
     * Uses -1 for a signed-out user. Example: mId is 7 and the user has since signed out, so -1 !=
     * 7, mId becomes -1, and the slider and page 0 reload. If both are 7, only subscribe status is
     * refreshed, using the stamp from the last finished query.
     */
    private void reloadIfNeed() {
        long newId = -1;
        if (App.getAccountManager().getUser() != null) {
            newId = App.getAccountManager().getUser().id;
        }
        if (newId != mId) {
            mId = newId;
            reloadSlider();
            query(0, true);
        } else {
            getQueryAdapter().updateSubscribeStatus(mUpdateTimestamp);
        }
    }

    /**
     * Page 0 clears the adapter and uses reset mode; any other page appends. initLoading chooses
     * local-then-network over network only. Example: query(2, false) sends PageIndex 2 with the
     * current classifyId, in append mode, from the network.
     */
    public void query(int page, boolean initLoading) {
        HashMap<String, Object> queryArgs = new HashMap<String, Object>();
        queryArgs.put("PageIndex", page);
        queryArgs.put("classifyId", mClassifyId);
        // Page 0 starts from an empty adapter so reset results do not follow stale rows.
        if (page == 0) getQueryAdapter().clear();
        QueryParam param = new QueryParam("Category List Query.",
                page == 0 ? QueryParam.MODE_RESET : QueryParam.MODE_APPEND,
                initLoading ? QueryParam.FROM_LOACL_THEN_NETWORK : QueryParam.FROM_NETWORK,
                queryArgs);
        query(param);
    }

    @Override
    public void onQueryFailed(QueryParam param, QueryResult result, boolean empty) {
        super.onQueryFailed(param, result, empty);
        // With rows already shown, a failure only raises a message with the code and the message,
        // or "unknown" when the message is null. With nothing shown, the progress view gives way
        // to the tappable failure text.
        if(!empty) {
            String s = (result.message == null ? "unknown" : result.message);
            UIUtils.showMessage(getActivity(), "Failed for code : " + result.code + ", message:" + s);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyText.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQueryStarted(QueryParam param, boolean empty) {
        super.onQueryStarted(param, empty);
        // Only an empty list gets the full progress view; when rows exist, the list stays visible.
        if(empty) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQuerySuccessed(QueryParam param, QueryResult result, boolean reset) {
        super.onQuerySuccessed(param, result, reset);
        if(mEmptyLayout != null) {
            // Any successful result hides the empty or progress layout.
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQueryFinished(QueryParam param, QueryResult result) {
        mListView.onRefreshComplete();
        // Stamp read by reloadIfNeed when it passes subscribe state to the adapter.
        mUpdateTimestamp = System.currentTimeMillis();
    }

    @Override
    public CategoryAdapter getQueryAdapter() {
        return (CategoryAdapter)mQueryAdapter;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        LOGD(TAG, "onLoadMore() page:" + (getQueryAdapter().getCurrentPage() + 1));
        // The next page is the adapter's current page plus one; for example, current page 1
        // requests page 2, which is appended.
        query((getQueryAdapter().getCurrentPage() + 1), false);
    }

    @Override
    public boolean hasMoreData() {
        // More data is offered only while the network is connected and fewer rows are loaded than
        // the adapter's maximum item count.
        return (App.getConfigManager().getNetworkConnected() && mQueryAdapter.getCount() < getQueryAdapter().getMaxItemCount());
    }

    @Override
    public void onCategoryClick(String category_id) {
        LOGD(TAG, "onCategoryClick() !");
        // Tapping the selected category does nothing. Otherwise the running query is cancelled
        // before switching, and page 0 loads local-then-network.
        if (mClassifyId.equals(category_id)) {
            LOGD(TAG, "No change for category_id.");
            return;
        }
        cancel();
        mClassifyId = category_id;
        query(0, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onSubscribeFinished(long id, boolean subscribe, boolean success) {
        // Passes the outcome, with its success flag, to the adapter for the row with this id.
        getQueryAdapter().updateSubscribeById(id, subscribe, success);
    }

    public void onEventAsync(SubscribeHelper.SubscribeEvent event) {
        // Runs on the bus's background thread; the helper is given the bus so it can post the
        // follow-up event that onEventMainThread handles.
        mSubscribeHelper.aync(mEventBus, event);
    }

    public void onEventMainThread(SubscribeHelper.SubscribePostEvent event) {
        mSubscribeHelper.mainThread(getActivity(), event);
    }

    @Override
    public void subscribe(long id, boolean subscribe) {
        // Starts a subscribe or unsubscribe for one comic id through the helper, which leads to
        // the two handlers above.
        mSubscribeHelper.subscribe(mEventBus, id, subscribe);
    }

    @Override
    public void onAccountChanged() {
    }

    @Override
    public void onTokenRefersh() {
        // 不需要处理.
    }

    /**
     * Supplies a fixed three slider pages. Each page is a PictureFragment filled from the loaded
     * slider list, or from the default JSON in resources while that list is missing or too short.
     */
    class PicturePagerAdapter extends FragmentPagerAdapter {
        private SliderList mSliderList;

        public PicturePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            PictureFragment fragment = new PictureFragment();
            SliderList sliderList = null;
            // The loaded list is used only if it has an entry at index i; otherwise the bundled
            // default is parsed. Example: with two loaded entries, page 2 comes from the default
            // list.
            if (mSliderList != null &&
                    mSliderList.getList() != null &&
                    mSliderList.getList().size() > i) {
                sliderList = mSliderList;
            } else {
                // fall back to the bundled default slider list
                String defaultSliderJson = getResources().getString(R.string.default_category_slider);
                Gson gson = new Gson();
                sliderList = gson.fromJson(defaultSliderJson, SliderList.class);
            }

            List slider = sliderList.getList().get(i);
            fragment.setSlider(slider.getId().intValue(), slider.getTitle(), slider.getImg());
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Stores the list for pages created later, then updates the PictureFragments that already
         * exist, in child-fragment order. A null list, or one without items, leaves the existing
         * pages untouched. Example: a two-item list refreshes the first two picture pages, then
         * stops at the third.
         */
        public void reload(SliderList sliderList) {
            mSliderList = sliderList;
            if (mSliderList == null ||
                mSliderList.getList() == null) {
                return;
            }

            int i = 0;
            java.util.List<Fragment> fragments = getChildFragmentManager().getFragments();
            for(Fragment fragment : fragments) {
                // Child fragments that are not PictureFragments are skipped without using up an
                // index.
                if (fragment instanceof PictureFragment) {
                    if (i < mSliderList.getList().size()) {
                        List slider = sliderList.getList().get(i);
                        ((PictureFragment) fragment).setSlider(slider.getId().intValue(), slider.getTitle(), slider.getImg());
                        ((PictureFragment) fragment).reload();
                        i ++;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * One slider page shows a title and image, and tapping it opens the reader for its comic.
     * setSlider has to run before the view is created, because onCreateView calls reload with the
     * stored values.
     */
    public static class PictureFragment extends Fragment implements View.OnClickListener {
        private long mComicId = -1;
        private String mTitle;
        private String mImage;
        private ImageView imageView;
        private TextView textView;

        public void setSlider(long id, String title, String image) {
            mComicId = id;
            mTitle = title;
            mImage = image;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_category_silder_image, container, false);
            imageView = (ImageView)view.findViewById(R.id.imageView1);
            textView = (TextView)view.findViewById(R.id.textView1);
            view.setOnClickListener(this);
            reload();
            return view;
        }

        public void reload() {
            // A null title shows as empty text, and the image load is given the default slider
            // drawable.
            textView.setText(mTitle == null ? "" : mTitle);
            UIUtils.loadImage(getActivity(),mImage,imageView,R.drawable.ic_default_category_slider);
        }

        @Override
        public void onClick(View view) {
            // Pages with no comic id, still -1, ignore taps.
            if (mComicId >= 0) {
                LOGD(QueryFragment.TAG, "onPageClick() title => " + mTitle + " id => " + mComicId);
                ComicReaderActivity.show(getActivity(),mTitle,mComicId,0,0,0);
            }
        }
    }

    /**
     * Posted by reloadSlider to request a slider fetch, which is handled on a background thread.
     */
    public class ReloadSliderEvent {
    }

    /**
     * Carries a fetched, non-empty slider list back to the main thread.
     */
    public class ReloadSliderPostEvent {
        public SliderList list;

        public ReloadSliderPostEvent(SliderList list) {
            this.list = list;
        }
    }

    public void reloadSlider() {
        mEventBus.post(new ReloadSliderEvent());
    }

    /**
     * Only a non-null, non-empty list is posted on, and any exception is just logged, so a failed
     * fetch leaves the current pages in place.
     */
    public void onEventAsync(ReloadSliderEvent event) {
        LOGD(TAG, "ReloadSliderEvent: execute !");
        try{
            SliderList sliderList = App.getAPIManager().getServiceInterface().getSilderList();
            if (sliderList != null
                && sliderList.getList() != null
                && sliderList.getList().size() != 0) {
                mEventBus.post(new ReloadSliderPostEvent(sliderList));
            } else {
                LOGD(TAG, "ReloadSliderEvent: No items.");
            }
        } catch (Exception e) {
            LOGE(TAG, "ReloadSliderEvent: exception ! " + e.getMessage());
        }
    }

    public void onEventMainThread(ReloadSliderPostEvent event) {
        LOGD(TAG, "ReloadSliderPostEvent: execute !");
        // The adapter exists only after onInitUI has built the header.
        if (mPicturePagerAdapter != null) {
            mPicturePagerAdapter.reload(event.list);
        }
    }

    /**
     * Builds the list header: a pager with the picture adapter and a circle indicator bound to it,
     * with page-change callbacks routed to this fragment.
     */
    private View initSliderView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_category_header, null);
        mPicturePagerAdapter = new PicturePagerAdapter(getChildFragmentManager());
        mPager = (ViewPager)v.findViewById(R.id.view_page_main);
        mIndicator = (CirclePageIndicator)v.findViewById(R.id.indicator_main);

        mPager.setAdapter(mPicturePagerAdapter);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(this);
        mIndicator.setCurrentItem(0);
        // A limit of 3 keeps all three pages alive, so reload can find them among the child
        // fragments.
        mPager.setOffscreenPageLimit(3);
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                // On down, move and up, the pager asks its parents not to intercept, so swipes
                // stay with the slider instead of the list; returning false still lets the pager
                // handle the event.
                if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP) {
                    ViewGroup vg= (ViewGroup)v;
                    //当按下view时，调用此方法后，View及以上的父View不会干预该View的onTouch事件
                    vg.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        return v;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
