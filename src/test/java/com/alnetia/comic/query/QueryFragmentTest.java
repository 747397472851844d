/*
 * Tests two pieces of paging behavior. The first is the pull-to-refresh list's auto-load trigger
 * at its last row. The second is a CategorytFragment driven through a CategoryAdapter subclass
 * whose network fetch blocks on a latch chosen by category. The static latch map and counters are
 * shared between the test thread and the fetch threads, which is why they are concurrent types.
 * The test opens latches in a fixed order, so a cached first page shows before its network answer
 * and a cancelled query's answer arrives only after the switch to another category.
 */
package com.alnetia.comic.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.TestSupport;
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.trd.pullview.PullToRefreshListView;
import com.alnetia.comic.ui.MainActivity;
import com.alnetia.comic.ui.adapter.CategoryAdapter;
import com.alnetia.comic.ui.fragment.CategorytFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class QueryFragmentTest {

    /**
     * Moves the selection, then runs 100 ms of fake main-looper time so scroll callbacks and
     * posted work finish before the next assertion.
     */
    private static void scrollTo(PullToRefreshListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Auto-loading fires once at the last row until onRefreshComplete, never without more data,
     *  and an outside scroll listener neither stops it nor goes unheard. */
    @Test
    public void autoLoadingAtLastRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        // One-element arrays let the anonymous listeners change the counters and the more-data
        // flag, since captured locals must be effectively final.
        final int[] loads = {0};
        final int[] scrolls = {0};
        final boolean[] more = {true};
        list.setAutoLoadingEnable(true);
        list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads[0]++;
            }

            public boolean hasMoreData() {
                return more[0];
            }
        });
        // An outside scroll listener set after the refresh listener; the scrolls counter shows it
        // still gets onScroll calls while auto-loading keeps working.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                scrolls[0]++;
            }
        });
        // Enough rows that selecting position 1 does not count as reaching the end, as the first
        // assertion below requires.
        String[] rows = new String[40];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        // Position of the last data row: the count includes footer views, so 40 rows with one
        // footer give 41 - 1 - 1 = 39.
        int last = list.getCount() - 1 - list.getFooterViewsCount();

        scrollTo(list, 1);
        assertEquals(0, loads[0]);
        // Reaching the end, leaving and reaching it again yields a single load, because the
        // trigger stays off until onRefreshComplete.
        scrollTo(list, last);
        scrollTo(list, 1);
        scrollTo(list, last);
        assertEquals(1, loads[0]);
        // Completing the load re-arms the trigger, so the next arrival at the end loads a second
        // time.
        list.onRefreshComplete();
        scrollTo(list, last);
        assertEquals(2, loads[0]);
        list.onRefreshComplete();
        // With hasMoreData false, even after a completed load, arriving at the end starts nothing.
        more[0] = false;
        scrollTo(list, 1);
        scrollTo(list, last);
        assertEquals(2, loads[0]);
        assertTrue(scrolls[0] > 0);
    }

    /**
     * One latch per classifyId string; a fetch for a category with no entry runs straight through.
     */
    static final Map<String, CountDownLatch> sGates = new ConcurrentHashMap<>();
    /**
     * Counts fetches that have started, counted before any wait on a latch.
     */
    static final AtomicInteger sEntered = new AtomicInteger();
    /**
     * Counts fetches whose real network call has returned.
     */
    static final AtomicInteger sFetched = new AtomicInteger();

    /**
     * True when any adapter row carries exactly this title.
     */
    private static boolean titled(CategoryAdapter adapter, String title) {
        for (List item : adapter.getItems()) {
            if (title.equals(item.getTitle())) return true;
        }
        return false;
    }

    /** Through CategorytFragment: the cached first page shows while the network answer is awaited,
     *  which then replaces it (reset) and is saved; a next page appends; a cancelled query's late
     *  answer is dropped. */
    @Test
    public void localThenNetworkResetAppendAndCancel() throws Exception {
        TestSupport.useStubServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking layout2 brings up the category fragment, found under tag "1" once it is added.
        activity.findViewById(R.id.layout2).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("1") != null);
        final CategorytFragment f = (CategorytFragment) activity.getSupportFragmentManager().findFragmentByTag("1");
        // Waits for the default first page of ten before swapping adapters, so no earlier query is
        // still running.
        TestSupport.waitUntil(() -> f.getQueryAdapter().getCount() == 10 && !f.isLoading());

        // The real adapter, with the network fetch held until its category's gate opens.
        final CategoryAdapter adapter = new CategoryAdapter(activity, R.layout.list_category_swipe_layout) {
            @Override
            public QueryResult fetchFromNetWork(QueryParam param) {
                sEntered.incrementAndGet();
                // The query's classifyId parameter, such as "3", picks the latch to wait on.
                CountDownLatch gate = sGates.get(param.params.get("classifyId"));
                try {
                    if (gate != null) gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                QueryResult result = super.fetchFromNetWork(param);
                sFetched.incrementAndGet();
                return result;
            }
        };
        // Installs the gated adapter on the fragment's own list view so every further query goes
        // through it.
        f.setQueryAdapter(adapter, (AbsListView) f.getView().findViewById(R.id.listView));

        // Seeds the stored category-3 answer with a single book titled 缓存, which should appear
        // before the network answer.
        App.getConfigManager().setStringSetting("category_3", "object",
                "{\"IsError\":false,\"ErrCode\":\"\",\"ErrMsg\":\"\",\"Return\":{\"List\":"
                        + "[{\"Id\":9001,\"Title\":\"缓存\",\"LastChapterNo\":1}],\"PageIndex\":0,\"ListCount\":1}}");
        sGates.put("3", new CountDownLatch(1));
        // Starts page 0; the stored copy is shown while the gated fetch for category 3 is held.
        f.query(0, true);
        TestSupport.waitUntil(() -> adapter.getCount() == 1);
        assertTrue(titled(adapter, "缓存"));
        assertTrue(f.isLoading());
        // Opening the gate lets the fetch finish; its ten books replace the cached row, and the
        // saved copy no longer holds the seed.
        sGates.get("3").countDown();
        TestSupport.waitUntil(() -> !f.isLoading());
        assertEquals(10, adapter.getCount());
        assertTrue(!titled(adapter, "缓存"));
        assertTrue(!App.getConfigManager().getStringSetting("category_3", "object", "").contains("缓存"));

        // The next page of category 3 is held; switching to category 0 cancels it, and its late
        // answer is dropped.
        sGates.put("3", new CountDownLatch(1));
        sGates.put("0", new CountDownLatch(1));
        // Counter snapshots, so the waits below count only the page-1 fetch and the category-0
        // fetch.
        int entered = sEntered.get();
        int fetched = sFetched.get();
        f.onLoadMore();
        // Waiting for entry makes sure the page-1 fetch is already blocked before the category
        // changes.
        TestSupport.waitUntil(() -> sEntered.get() == entered + 1);
        // Switching to category 0 while page 1 of category 3 is blocked; category 0's own fetch is
        // gated separately and released next.
        f.onCategoryClick("0");
        sGates.get("0").countDown();
        TestSupport.waitUntil(() -> !f.isLoading());
        assertEquals(2, adapter.getCount());
        sGates.get("3").countDown();
        // Both fetches have now returned, including the stale category-3 answer.
        TestSupport.waitUntil(() -> sFetched.get() == fetched + 2);
        // The sleep and an immediately satisfied waitUntil leave time for any posted delivery of
        // the late answer before the count is checked again.
        Thread.sleep(200);
        TestSupport.waitUntil(() -> true);
        assertEquals(2, adapter.getCount());
        for (List item : adapter.getItems()) {
            assertEquals(0, (int) item.getClassifyId());
        }

        // Back on category 3, the next page is appended after the first.
        sGates.clear();
        f.onCategoryClick("3");
        TestSupport.waitUntil(() -> !f.isLoading());
        String first = adapter.getItem(0).getTitle();
        f.onLoadMore();
        TestSupport.waitUntil(() -> !f.isLoading());
        // Ten rows from page 0 plus the one remaining category-3 book on page 1, with the first
        // row unchanged, shows the page was appended rather than replacing the list.
        assertEquals(11, adapter.getCount());
        assertEquals(first, adapter.getItem(0).getTitle());
    }
}
