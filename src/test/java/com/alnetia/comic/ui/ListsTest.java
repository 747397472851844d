/*
 * Drives the list screens of MainActivity and of the Weekly and Recommend activities against the
 * stub server. The tests check what each list loads signed out and signed in, what is kept in
 * local storage across activity restarts, and how rows, menus, dialogs and search history respond
 * to taps. Static helpers wrap the common steps: settle runs fake main-looper time, loaded waits
 * for a QueryFragment's queries, row maps an adapter position to its on-screen child, and dialog,
 * confirm and text read alert dialogs and string resources. The test class also registers itself
 * as an EventBus subscriber so the subscribe helper's posted result can be inspected.
 */
package com.alnetia.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.TestSupport;
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.model.result.search.SearchResult;
import com.alnetia.comic.network.APIManager;
import com.alnetia.comic.query.QueryFragment;
import com.alnetia.comic.query.QueryResult;
import com.alnetia.comic.ui.adapter.SubscribeHelper;
import com.alnetia.comic.ui.fragment.CategorytFragment;
import com.alnetia.comic.ui.fragment.RecentFragment;
import com.alnetia.comic.ui.fragment.SearchFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

/** The list screens (jobs 2-7): Recent, Weekly, Recommend, Category, Search and row subscribing. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts against the stub site; tests that need another host set it themselves
        // afterwards.
        TestSupport.useStubServer();
    }

    /** Runs the main looper for a while of fake time: layouts, animations, posted work. */
    static void settle() {
        // Half a second of fake time, enough for the list animations and posted updates these
        // tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Builds MainActivity through its full start-up; the controller is kept so a test can pause,
     * resume or destroy it.
     */
    static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void restart(ActivityController<?> c) {
        // Tears the activity down so the next startMain builds a fresh one that must restore its
        // lists from storage.
        c.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        // First fragment of the requested type among the activity's support fragments, or null
        // when none is added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<List> rows(QueryFragment f) {
        // Unchecked cast: every QueryFragment used here holds book rows.
        return f.getQueryAdapter().getItems();
    }

    /** Waits until the fragment's queries are done, then lets the list lay out. */
    static void loaded(final QueryFragment f) throws Exception {
        // Waits for the fragment's queries to end, then settles so rows are laid out before row()
        // reads them.
        TestSupport.waitUntil(() -> !f.isLoading());
        settle();
    }

    static Set<Integer> ids(java.util.List<List> books) {
        Set<Integer> ids = new HashSet<>();
        // A set, so id checks ignore row order.
        for (List b : books) ids.add(b.getId());
        return ids;
    }

    /** The row view showing adapter position pos (it must be on screen). */
    static View row(ListView lv, int pos) {
        settle();
        // The child index is the adapter position plus header rows minus the first visible
        // position: position 1 with one header and first visible 0 is child 2. An off-screen
        // position gives null.
        return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void confirm() {
        // Presses the positive button of the latest alert dialog, then settles so its effect is
        // applied.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String text(int resId) {
        return App.getContext().getString(resId);
    }

    static String email(String name) {
        // Unique per call, so each signIn creates a new account with no subscriptions.
        return name + System.nanoTime() + "@lists.test";
    }

    /** Pulls the list down, which refreshes it. */
    static void pull(ListView lv) {
        // A down near the top, a move far downward and an up, fed straight to onTouchEvent, make a
        // pull long enough to refresh.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 1000, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 1000, 0));
    }

    /**
     * Signed out, Recent lists category 3's eleven books. A pull refreshes the latest chapter
     * titles, a deleted row stays deleted in storage and after a restart. Signed in, the list
     * becomes the user's subscriptions, and clear-all after confirmation empties it on screen and
     * in storage.
     */
    @Test
    public void recentListKeptRefreshedDeletedAndCleared() throws Exception {
        ActivityController<MainActivity> c = startMain();
        RecentFragment f = fragment(c.get(), RecentFragment.class);
        loaded(f);
        // Signed out: category 3's books.
        assertEquals(11, rows(f).size());
        for (List b : rows(f)) assertEquals(3, (int) b.getClassifyId());

        // Pulling the list down refreshes the latest chapters.
        ListView lv = (ListView) f.getView().findViewById(R.id.listView);
        List first = rows(f).get(0);
        String latest = first.getLastChapter().getTitle();
        // The title is overwritten locally, so seeing the saved title again proves the pull
        // fetched fresh data.
        first.getLastChapter().setTitle("old");
        pull(lv);
        loaded(f);
        assertEquals(latest, ((TextView) row(lv, 0).findViewById(R.id.textContent)).getText().toString());

        // Swipe and delete a row.
        List gone = rows(f).get(1);
        row(lv, 1).findViewById(R.id.buttonDel).performClick();
        assertEquals(10, rows(f).size());
        assertFalse(rows(f).contains(gone));
        // Deletion reaches storage asynchronously, hence the wait.
        TestSupport.waitUntil(() -> App.getDataManager().getRecent().size() == 10);

        // A later start shows the kept rows (a fresh network load would bring the deleted one back).
        restart(c);
        c = startMain();
        f = fragment(c.get(), RecentFragment.class);
        loaded(f);
        assertEquals(10, rows(f).size());
        assertFalse(rows(f).contains(gone));

        // Signed in, the list becomes the user's subscriptions.
        TestSupport.signIn(email("recent"), "secret");
        App.getAPIManager().subscribe(4, true);
        App.getAPIManager().subscribe(14, true);
        // A pause and resume is what brings the signed-in list in here.
        c.pause().resume();
        loaded(f);
        assertEquals(new HashSet<>(Arrays.asList(4, 14)), ids(rows(f)));
        // Rows taken from the subscription list arrive marked as subscribed.
        assertTrue(rows(f).get(0).isSubscribed);

        // The action bar's expand button opens the menu; clear all asks first.
        c.get().mActionBarExpand.performClick();
        settle();
        assertTrue(f.isMenuOpen());
        f.getView().findViewById(R.id.delButton).performClick();
        assertEquals(text(R.string.recent_delete_hint), dialogMessage());
        confirm();
        assertTrue(rows(f).isEmpty());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.emptyView).getVisibility());
        TestSupport.waitUntil(() -> App.getDataManager().getRecent().isEmpty());
        restart(c);
        c = startMain();
        f = fragment(c.get(), RecentFragment.class);
        loaded(f);
        assertTrue(rows(f).isEmpty());
    }

    /**
     * Signed out, Weekly asks to sign in. Signed in, it keeps only subscriptions with a recent
     * chapter: book 1 stays and book 10 drops, and the new activity shows no dialog.
     */
    @Test
    public void weeklyAsksToSignInThenListsRecentSubscriptions() throws Exception {
        WeeklyActivity a = Robolectric.buildActivity(WeeklyActivity.class).setup().get();
        loaded(fragment(a, RecentFragment.class));
        assertEquals(text(R.string.recent_menu_week),
                ((TextView) a.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(text(R.string.recent_login_week), dialogMessage());

        TestSupport.signIn(email("weekly"), "secret");
        App.getAPIManager().subscribe(1, true);  // a chapter 1 day ago
        App.getAPIManager().subscribe(10, true); // last chapter 40 days ago
        // Clears the earlier dialog so the null check below sees only dialogs from the new
        // activity.
        ShadowAlertDialog.reset();
        a = Robolectric.buildActivity(WeeklyActivity.class).setup().get();
        RecentFragment f = fragment(a, RecentFragment.class);
        loaded(f);
        assertEquals(Collections.singleton(1), ids(rows(f)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The Recent tab first stores its eleven signed-out books. Recommend then lists the site's
     * recommended set, and after it and a signed-in Weekly, a new main activity still shows the
     * stored set.
     */
    @Test
    public void recommendListsRecommendedBooksAndLeavesRecentKept() throws Exception {
        ActivityController<MainActivity> c = startMain();
        loaded(fragment(c.get(), RecentFragment.class));
        Set<Integer> recent = ids(App.getDataManager().getRecent());
        assertEquals(11, recent.size());
        restart(c);

        RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        RecentFragment f = fragment(a, RecentFragment.class);
        loaded(f);
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 4, 8, 12, 14, 17)), ids(rows(f)));
        assertEquals(text(R.string.recent_menu_recommend),
                ((TextView) a.findViewById(R.id.action_bar_title)).getText().toString());
        // The back arrow closes the screen.
        a.findViewById(R.id.action_bar_back).performClick();
        assertTrue(a.isFinishing());

        // Neither Recommend nor Weekly (signed in) replaces the Recent tab's kept list.
        TestSupport.signIn(email("kept"), "secret");
        App.getAPIManager().subscribe(1, true);
        loaded(fragment(Robolectric.buildActivity(WeeklyActivity.class).setup().get(), RecentFragment.class));
        f = fragment(startMain().get(), RecentFragment.class);
        loaded(f);
        assertEquals(recent, ids(rows(f)));
    }

    /**
     * A book whose JSON has no chapter sorts after dated rows, and its row opens nothing. It takes
     * the last chapter a later refresh brings. As a search result, its Read button opens nothing
     * either.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void bookWithoutLastChapterSortsLastOpensNothingAndTakesRefreshedOne() throws Exception {
        ActivityController<MainActivity> c = startMain();
        RecentFragment f = fragment(c.get(), RecentFragment.class);
        loaded(f);
        ListView lv = (ListView) f.getView().findViewById(R.id.listView);
        // Book 5 as the site sends a book with no chapter yet, between the newest and oldest rows.
        String bare = "{\"Id\":5,\"Title\":\"新书\",\"LastChapterNo\":0}";
        List book = new Gson().fromJson(bare, List.class);
        List newest = rows(f).get(0), oldest = rows(f).get(rows(f).size() - 1);
        // Resets the adapter with a null param and these three rows in a deliberately wrong order.
        f.getQueryAdapter().reset(null, new QueryResult(true, 0, "", new ArrayList<>(Arrays.asList(oldest, book, newest))));
        f.getQueryAdapter().notifyDataSetChanged();
        // The adapter reorders them to newest, oldest, then the book without a chapter.
        assertEquals(Arrays.asList(newest, oldest, book), rows(f));
        row(lv, 2).findViewById(R.id.linearLayout).performClick();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        pull(lv);
        loaded(f);
        // The same object now holds a last chapter of book 5, so the refresh updated the row in
        // place.
        assertEquals(5, (int) book.getLastChapter().getBookId());

        // The same book as the first search result: Read opens nothing.
        SearchFragment s = openTab(c, R.id.layout3, SearchFragment.class);
        lv = (ListView) s.getView().findViewById(R.id.listView);
        search((EditText) s.getView().findViewById(R.id.editTextSearch), "之");
        loaded(s);
        s.getQueryAdapter().reset(null, new QueryResult(true, 0, "", new Gson().fromJson(
                "{\"Return\":{\"List\":[" + bare + "],\"PageIndex\":0,\"ListCount\":1}}", SearchResult.class)));
        ((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        row(lv, 0).findViewById(R.id.buttonRead).performClick();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /**
     * Clicks a bottom tab, lets it lay out and waits until its fragment's first query is done.
     */
    static <F extends QueryFragment> F openTab(ActivityController<MainActivity> c, int layoutId, Class<F> type)
            throws Exception {
        c.get().findViewById(layoutId).performClick();
        settle();
        F f = fragment(c.get(), type);
        loaded(f);
        return f;
    }

    static Set<String> sliderTitles(CategorytFragment f) {
        Set<String> titles = new HashSet<>();
        for (Fragment p : f.getChildFragmentManager().getFragments()) {
            // Only slider pages whose views exist are read; pages not created yet have no view.
            if (p instanceof CategorytFragment.PictureFragment && p.getView() != null) {
                titles.add(((TextView) p.getView().findViewById(R.id.textView1)).getText().toString());
            }
        }
        return titles;
    }

    static Intent started(Activity a, Class<?> type) {
        // Takes the activity this one last started and checks its class.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Category opens on category 3, first page of ten, with the server's three slider pictures. A
     * slide opens the reader on chapter 1049, and a row opens its book. Scrolling to the tenth row
     * loads the eleventh book, and a bar button switches to another category.
     */
    @Test
    public void categoryShowsSliderSwitchesPagesAndOpensBooks() throws Exception {
        ActivityController<MainActivity> c = startMain();
        final CategorytFragment f = openTab(c, R.id.layout2, CategorytFragment.class);
        ListView lv = (ListView) f.getView().findViewById(R.id.listView);
        // Category 3, first page of ten.
        assertEquals(10, rows(f).size());
        for (List b : rows(f)) assertEquals(3, (int) b.getClassifyId());

        // The slider shows the server's three pictures; a tap opens the reader.
        final Set<String> slides = new HashSet<>(Arrays.asList("星火少年 最新一话", "樱花约定 恋爱季", "古城传说 完结纪念"));
        TestSupport.waitUntil(() -> sliderTitles(f).equals(slides));
        // The first child fragment is taken to be a slide; its view handles the tap.
        f.getChildFragmentManager().getFragments().get(0).getView().performClick();
        assertEquals(1049, started(c.get(), ComicReaderActivity.class).getLongExtra("id", -1));

        // A row opens its book.
        List book = rows(f).get(0);
        row(lv, 0).findViewById(R.id.linearLayout).performClick();
        assertEquals((long) book.getId(), started(c.get(), ComicBookActivity.class).getLongExtra("id", -1));

        // Scrolling to the end loads the second page.
        lv.setSelection(lv.getHeaderViewsCount() + 9);
        settle();
        loaded(f);
        assertEquals(11, rows(f).size());

        // Another category from the bar.
        lv.setSelection(0);
        settle();
        // View id 1 inside the list is the category bar button used here; that category holds
        // books 14 and 15.
        lv.findViewById(1).performClick();
        loaded(f);
        assertEquals(new HashSet<>(Arrays.asList(14, 15)), ids(rows(f)));
    }

    static void search(EditText edit, String words) {
        edit.setText(words);
        // Fires the keyboard's search action, the way a user starts a search from the field.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static java.util.List<String> chips(View root, int id) {
        ViewGroup group = (ViewGroup) root.findViewById(id);
        java.util.List<String> words = new ArrayList<>();
        // A hidden group gives an empty list even while it still holds children.
        for (int i = 0; group.getVisibility() == View.VISIBLE && i < group.getChildCount(); i++) {
            words.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return words;
    }

    /**
     * Hot words arrive as eight chips. Empty input and input over 255 characters start no query,
     * the latter with a toast. Results, hot words and history chips each search. History keeps ten
     * words newest first across a restart, and allows single and full deletion after confirmation.
     */
    @Test
    public void searchFindsTitlesKeepsHistoryAndHotWords() throws Exception {
        ActivityController<MainActivity> c = startMain();
        SearchFragment f = openTab(c, R.id.layout3, SearchFragment.class);
        final View v = f.getView();
        TestSupport.waitUntil(() -> chips(v, R.id.flowLayout1).size() == 8);
        EditText edit = (EditText) v.findViewById(R.id.editTextSearch);
        ListView lv = (ListView) v.findViewById(R.id.listView);

        // Empty input is ignored; over 255 characters gets a message.
        v.findViewById(R.id.imageViewSearch).performClick();
        assertFalse(f.isLoading());
        // 256 copies of 'a', one over the 255 limit, made by replacing the NUL characters of a new
        // char[256].
        search(edit, new String(new char[256]).replace('\0', 'a'));
        assertFalse(f.isLoading());
        assertEquals(text(R.string.error_message_search_words), ShadowToast.getTextOfLatestToast());

        // Results: the first row detailed, the rest one line; a tap opens the book.
        search(edit, "之");
        loaded(f);
        assertEquals(new HashSet<>(Arrays.asList(2, 12)), ids(rows(f)));
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.buttonSub).getVisibility());
        View second = row(lv, 1);
        assertTrue(((TextView) second).getText().toString().contains(rows(f).get(1).getTitle()));
        // performItemClick takes the list position, which counts header rows.
        lv.performItemClick(second, 1 + lv.getHeaderViewsCount(), 1);
        assertEquals((long) rows(f).get(1).getId(), started(c.get(), ComicBookActivity.class).getLongExtra("id", -1));

        // A hot word searches on tap; no result gets a message.
        ((ViewGroup) v.findViewById(R.id.flowLayout1)).getChildAt(1).performClick();
        loaded(f);
        assertEquals(Collections.singleton(3), ids(rows(f)));
        // Ten searches with no hits fill the history with 无0 to 无9, the last searched first.
        for (int i = 0; i < 10; i++) {
            search(edit, "无" + i);
            loaded(f);
        }
        assertEquals(text(R.string.error_message_search_nocontent), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, v.findViewById(R.id.emptyView).getVisibility());

        // History: ten words, newest first, kept across a restart with the hot words.
        restart(c);
        c = startMain();
        f = openTab(c, R.id.layout3, SearchFragment.class);
        View w = f.getView();
        assertEquals(8, chips(w, R.id.flowLayout1).size());
        java.util.List<String> history = chips(w, R.id.flowLayout2);
        assertEquals(Arrays.asList("无9", "无8", "无7", "无6", "无5", "无4", "无3", "无2", "无1", "无0"), history);

        // A history chip searches on tap; a long press deletes it, the clear icon all (confirmed).
        ViewGroup chipRow = (ViewGroup) w.findViewById(R.id.flowLayout2);
        // Child 9 is the oldest word, 无0; searching it again moves it to the front.
        chipRow.getChildAt(9).performClick();
        loaded(f);
        assertEquals("无0", chips(w, R.id.flowLayout2).get(0));
        // After that move the history starts 无0, 无9, so child 1 is 无9, which the long press
        // deletes.
        chipRow.getChildAt(1).performLongClick();
        assertEquals(text(R.string.search_delete_item), dialogMessage());
        confirm();
        assertEquals(9, chips(w, R.id.flowLayout2).size());
        assertFalse(chips(w, R.id.flowLayout2).contains("无9"));
        TextView clear = (TextView) w.findViewById(R.id.textViewSearchHistory);
        // An up event 2 px from the heading's right edge, where the clear icon is expected to sit.
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, clear.getWidth() - 2, 5, 0));
        assertEquals(text(R.string.search_delete_all), dialogMessage());
        confirm();
        assertTrue(chips(w, R.id.flowLayout2).isEmpty());
        TestSupport.waitUntil(() -> App.getDataManager().getQuery("recent_query").isEmpty());
    }

    /**
     * Signed out or with a stale token, the row button shows the sign-in dialog and keeps
     * status[0]. Signed in, it subscribes on the server and locally, flags the row and shows
     * status[2]. Unsubscribing while the book page is open clears the flag once the list resumes.
     */
    @Test
    public void rowSubscribeAsksToSignInThenSubscribes() throws Exception {
        ActivityController<MainActivity> c = startMain();
        final CategorytFragment f = openTab(c, R.id.layout2, CategorytFragment.class);
        ListView lv = (ListView) f.getView().findViewById(R.id.listView);
        String[] status = App.getContext().getResources().getStringArray(R.array.sub_status);

        // Signed out, and with an expired session: the login dialog, the row unchanged.
        for (String token : Arrays.asList("", "PHPSESSID=expired")) {
            App.getAccountManager().setToken(token);
            ShadowAlertDialog.reset();
            row(lv, 0).findViewById(R.id.buttonSub).performClick();
            TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(text(R.string.subscribe_login), dialogMessage());
            assertEquals(status[0], ((Button) row(lv, 0).findViewById(R.id.buttonSub)).getText().toString());
        }

        // Signed in: subscribed on the server and locally, the row flagged.
        TestSupport.signIn(email("row"), "secret");
        c.pause().resume();
        loaded(f);
        final List book = rows(f).get(0);
        row(lv, 0).findViewById(R.id.buttonSub).performClick();
        TestSupport.waitUntil(() -> book.isSubscribed);
        assertTrue(App.getDataManager().isSubscribe(book.getId()));
        assertTrue(ids(App.getAPIManager().subscribeList().getReturn().getList()).contains(book.getId()));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.imageFlag).getVisibility());
        assertEquals(status[2], ((Button) row(lv, 0).findViewById(R.id.buttonSub)).getText().toString());

        // Unsubscribed on the book page: back on the list the row follows.
        row(lv, 0).findViewById(R.id.linearLayout).performClick();
        settle();
        App.getAPIManager().subscribe(book.getId(), false);
        c.pause().resume();
        settle();
        assertFalse(book.isSubscribed);
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.imageFlag).getVisibility());
    }

    /**
     * Set by onEvent when the helper posts its result on the bus this test registers with.
     */
    public SubscribeHelper.SubscribePostEvent mPosted;

    /**
     * EventBus finds this handler on the registered object by its onEvent name and event type.
     */
    public void onEvent(SubscribeHelper.SubscribePostEvent event) {
        mPosted = event;
    }

    /**
     * Pointing the host at port 1 makes the request fail. The helper posts OP_FAILED_NETWORK, the
     * listener gets false, no dialog shows and nothing is recorded locally.
     */
    @Test
    public void failedSubscribeRequestCountsAsNetworkFailure() throws Exception {
        // Nothing listens on port 1.
        App.getConfigManager().setStringSetting("host", "http://127.0.0.1:1/");
        App.getAccountManager().setToken("PHPSESSID=any");
        final boolean[] success = {true};
        SubscribeHelper helper = new SubscribeHelper();
        helper.setSubscribeListener((id, subscribe, ok) -> success[0] = ok);
        EventBus bus = new EventBus();
        bus.register(this);
        // The assertion right after depends on aync having posted its result before it returns.
        helper.aync(bus, new SubscribeHelper.SubscribeEvent(3, true));
        assertEquals(APIManager.OP_FAILED_NETWORK, mPosted.result);
        // The main-thread half is called directly with the posted event to deliver the result to
        // the listener.
        helper.mainThread(null, mPosted);
        assertFalse(success[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(App.getDataManager().isSubscribe(3));
    }
}
