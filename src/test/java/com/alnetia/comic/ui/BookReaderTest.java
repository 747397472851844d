/*
 * Drives the book page (ComicBookActivity with its ChapterListFragment) and the reader
 * (ComicReaderActivity) against the stub server. Screens open the way the app opens them: a plain
 * host activity calls the static show method, and start() builds whichever activity intent
 * Robolectric recorded, checking its class. Helpers find chapter grid cells by label, read the
 * WebView's last loaded URL and fetch chapter pages straight from the host. This lets tests
 * compare what the screens loaded with what the server holds. Reading records, subscriptions, the
 * orientation lock and the mobile-data setting are held by App's managers and carry over between
 * screens within a test.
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
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.TestSupport;
import com.alnetia.comic.model.db.Chapter;
import com.alnetia.comic.model.db.LastReadChapter;
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.repository.RepoModel;
import com.alnetia.comic.ui.fragment.ChapterListFragment;
import com.raizlabs.android.dbflow.runtime.FlowContentObserver;
import com.raizlabs.android.dbflow.structure.BaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** The book page (job 10) and the reader (job 11). */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
    /**
     * Base URL of the stub site, read after useStubServer, used to build the expected chapter page
     * addresses.
     */
    private String mHost;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
        mHost = App.getConfigManager().getStringSetting("host", "");
    }

    /**
     * Runs 300 ms of fake main-looper time so layouts, scroll callbacks and posted UI updates are
     * applied.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Book 1 of the stub site (49 chapters) as the Category tab lists it. */
    static List book() {
        // Searches page 0 of category 3, twenty per page, for id 1; callers need the title,
        // author, state and classify id exactly as the list supplies them.
        for (List b : App.getAPIManager().getServiceInterface().getBookByCategory("3", 20, 0).getReturn().getList()) {
            if (b.getId() == 1) return b;
        }
        throw new AssertionError("no book 1");
    }

    /** Opens the book page the way the lists do, through ComicBookActivity.show. */
    static FragmentActivity openBook(long id, String title, String author, String state, int classify) throws Exception {
        // A throwaway host gives show() a context; the activity it asks for is then built by
        // start().
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ComicBookActivity.show(host, id, title, author, state, classify, null);
        FragmentActivity page = (FragmentActivity) start(ComicBookActivity.class);
        ChapterListFragment f = chapters(page);
        // The page is treated as loaded once the fragment is resumed and its progress bar is no
        // longer visible.
        TestSupport.waitUntil(() -> f.isResumed() && f.getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        settle();
        return page;
    }

    /**
     * Passes the list row's fields in the order the full openBook overload takes them.
     */
    static FragmentActivity openBook(List b) throws Exception {
        return openBook(b.getId(), b.getTitle(), b.getAuthor(), b.getSerializedState(), b.getClassifyId());
    }

    /** Starts the activity the app last asked for, which must be of this class. */
    static Activity start(Class<? extends Activity> type) {
        // getNextStartedActivity removes the recorded intent, so each started activity is built
        // once, and a later call returns null when nothing new was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * First ChapterListFragment among the activity's fragments; this holds for both the book page
     * and the reader after its menu opens the list.
     */
    static ChapterListFragment chapters(FragmentActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChapterListFragment) return (ChapterListFragment) f;
        }
        throw new AssertionError("no chapter list");
    }

    static Chapter chapter(ChapterListFragment f, int i) {
        // Adapter items are database Chapter rows, so their id and title can be compared with
        // reader URLs and row text.
        return (Chapter) f.getAdapter().getItem(i);
    }

    /** The grid cell button of the chapter shown with this label. */
    static Button cell(View root, String label) {
        // Only laid-out grid children are searched, so the cell must be on screen; the label is
        // the button text, for example 44话.
        GridView grid = (GridView) root.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View b = grid.getChildAt(i).findViewById(R.id.item);
            if (b != null && label.equals(((Button) b).getText().toString())) return (Button) b;
        }
        throw new AssertionError("no cell " + label);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String url(Activity reader) {
        // Last URL the reader's WebView loaded, or null before any load.
        return shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static Activity openReader(long chapterId, long bookId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ComicReaderActivity.show(host, "title", chapterId, bookId, 1, 0);
        return start(ComicReaderActivity.class);
    }

    String page(long chapterId) throws Exception {
        // Fetches the chapter page from the stub host without going through the app, to see what
        // the server holds.
        try (InputStream in = new URL(mHost + "ReadComicBooksToIso/" + chapterId).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * The header shows title, author, state and the classify_desc entry at the book's classify id.
     * With no reading record the continue button shows N/A, and the subscribe button shows its
     * unsubscribed label.
     */
    @Test
    public void bookPageShowsHeaderPagesOnScrollAndKeepsMode() throws Exception {
        List b = book();
        FragmentActivity page = openBook(b);
        View root = page.findViewById(R.id.gridView).getRootView();
        assertEquals(b.getTitle(), text(root, R.id.action_bar_title));
        assertEquals(b.getTitle(), text(root, R.id.textName));
        assertEquals("作者：" + b.getAuthor(), text(root, R.id.textAuthor));
        assertEquals("状态：" + b.getSerializedState(), text(root, R.id.textStatus));
        assertEquals("标签：" + page.getResources().getStringArray(R.array.classify_desc)[3], text(root, R.id.textTag));
        assertEquals("继续去看N/A", text(root, R.id.buttonRead));
        assertEquals("订阅", text(root, R.id.buttonSub));

        // 49 chapters, 20 a page: each scroll to the end brings the next page.
        ChapterListFragment f = chapters(page);
        // First page only; with 49 chapters the scrolls below bring 40 and then 49, the last page
        // holding the 9 left over.
        assertEquals(20, f.getChapterCount());
        assertEquals("45话", text(root, R.id.item));
        GridView grid = (GridView) root.findViewById(R.id.gridView);
        for (int expect : new int[]{40, 49}) {
            // Selecting the last cell triggers the next page, and the loop waits for each expected
            // total in turn.
            grid.setSelection(grid.getCount() - 1);
            settle();
            TestSupport.waitUntil(() -> f.getChapterCount() == expect);
            settle();
            assertEquals(expect, f.getChapterCount());
        }

        // List mode is kept for the next book page; its rows open the tapped chapter.
        root.findViewById(R.id.buttonMode).performClick();
        // The reopened page is a new activity, so the list mode must be kept outside the old one.
        page = openBook(b);
        grid = (GridView) page.findViewById(R.id.gridView);
        Chapter first = chapter(chapters(page), 0);
        // In list mode child 0 is not a chapter; the first chapter's title is in child 1.
        assertEquals(first.title, text(grid.getChildAt(1), R.id.textContent));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping position 0 starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Activity reader = start(ComicReaderActivity.class);
        assertEquals(mHost + "ReadComicBooksToIso/" + first.id, url(reader));
    }

    /**
     * Tapping the 44话 cell (chapter index 1, after the newest 45话) opens the reader on that
     * chapter and updates the continue label behind it. Picking 45 in the reader's own chapter
     * list then loads it in the same reader, moves book 1's reading record and updates the book
     * page's label, with no new activity started.
     */
    @Test
    public void chapterOpensReaderWhichRecordsAndSwitchesChapters() throws Exception {
        List b = book();
        FragmentActivity page = openBook(b);
        View root = page.findViewById(R.id.gridView).getRootView();
        Chapter c = chapter(chapters(page), 1);
        cell(root, "44话").performClick();
        Activity reader = start(ComicReaderActivity.class);
        assertEquals(mHost + "ReadComicBooksToIso/" + c.id, url(reader));
        assertEquals(b.getTitle() + " 44话", text(reader.findViewById(R.id.viewTitle), R.id.textTitle));
        // The book page behind shows the chapter to continue with.
        assertEquals("继续去看44话", text(root, R.id.buttonRead));

        // The reader's chapter list switches chapter in place and moves the record.
        reader.findViewById(R.id.buttonMenu).performClick();
        // The menu button shows a ChapterListFragment inside the reader; the wait is for its first
        // page of twenty.
        ChapterListFragment list = chapters((FragmentActivity) reader);
        TestSupport.waitUntil(() -> list.getChapterCount() == 20);
        settle();
        View listRoot = list.getView();
        // The current chapter's cell is orange; reader cells carry the number alone, without the 话
        // suffix.
        assertEquals(page.getResources().getColor(R.color.orange), cell(listRoot, "44").getCurrentTextColor());
        Chapter d = chapter(list, 0);
        cell(listRoot, "45").performClick();
        assertEquals(mHost + "ReadComicBooksToIso/" + d.id, url(reader));
        assertEquals(b.getTitle() + " 45话", text(reader.findViewById(R.id.viewTitle), R.id.textTitle));
        // The stored reading record for book 1 now points at chapter d.
        assertEquals(d.id, RepoModel.get(LastReadChapter.class, 1).chapter_id);
        assertEquals("继续去看45话", text(root, R.id.buttonRead));
        // No activity was started, so the chapter changed inside the same reader.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Continue reading on a fresh book page opens that chapter.
        page = openBook(b);
        page.findViewById(R.id.buttonRead).performClick();
        assertEquals(mHost + "ReadComicBooksToIso/" + d.id, url(start(ComicReaderActivity.class)));

        // The page's view made again keeps one observer of the reading record.
        Uri saved = FlowContentObserver.getNotificationUri(LastReadChapter.class, BaseModel.Action.SAVE);
        int observers = shadowOf(page.getContentResolver()).getContentObservers(saved).size();
        ChapterListFragment f = chapters(page);
        // Detaching and reattaching destroys and recreates the fragment's view; an unchanged
        // observer count shows the old registration was removed rather than duplicated.
        page.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        assertEquals(observers, shadowOf(page.getContentResolver()).getContentObservers(saved).size());
    }

    /**
     * The orientation lock carries across reader instances: locking gives portrait on this reader
     * and on the next one, and unlocking gives unspecified again on a later one. A tap on the page
     * also brings up the menu.
     */
    @Test
    public void readerLockIsKeptAndTapShowsMenuAndBrightness() throws Exception {
        Activity reader = openReader(1001, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reader.getRequestedOrientation());
        reader.findViewById(R.id.buttonLock).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openReader(1002, 1).getRequestedOrientation());

        // A tap on the page fades the menu in; the light button opens the brightness panel.
        View web = reader.findViewById(R.id.webview);
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart form a tap rather than a drag.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // A full second of fake time lets the fade-in finish, so the menu's alpha reaches 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, reader.findViewById(R.id.viewMenu).getAlpha(), 0.01);
        // The comment box takes the rest of the menu bar, wider than each of its buttons.
        View edit = reader.findViewById(R.id.editText);
        for (int id : new int[]{R.id.buttonLight, R.id.buttonMenu, R.id.buttonSend}) {
            // isShown needs the menu to be visible, and the width comparison needs the layout pass
            // run by the idle above.
            assertTrue(edit.isShown() && edit.getWidth() > reader.findViewById(id).getWidth());
        }
        reader.findViewById(R.id.buttonLight).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.comic_read_menu_brightnessControl).getVisibility());

        reader.findViewById(R.id.buttonLock).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, openReader(1003, 1).getRequestedOrientation());
    }

    /**
     * With the 3g setting off, the reader shows the mobile network hint and loads nothing.
     * Accepting loads the chapter page, and declining finishes the reader.
     */
    @Test
    public void mobileDataAsksBeforeLoadingWhen3gSettingIsOff() throws Exception {
        App.getConfigManager().setBooleanSetting("setting_3g_online", false);
        Activity reader = openReader(1001, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reader.getString(R.string.message_mobile_network_hint), shadowOf(d).getMessage().toString());
        assertNull(url(reader));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(mHost + "ReadComicBooksToIso/1001", url(reader));

        Activity other = openReader(1002, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(other.isFinishing());
    }

    /**
     * A blank comment shows neither dialog nor toast. A real comment is posted, the input is
     * cleared, desc() is run, and the server page holds the text. A second send within 30 seconds
     * shows the throttle toast and never reaches the server.
     */
    @Test
    public void commentReachesServerOnceIn30Seconds() throws Exception {
        TestSupport.signIn("book" + System.nanoTime() + "@book.test", "secret");
        Activity reader = openReader(2001, 2);
        TextView edit = (TextView) reader.findViewById(R.id.editText);
        View send = reader.findViewById(R.id.buttonSend);

        // An empty comment is not sent.
        edit.setText("   ");
        send.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        String comment = "好看" + System.nanoTime();
        edit.setText(comment);
        send.performClick();
        // The reader runs javascript:desc() in the WebView after a successful send, so waiting for
        // that URL waits for the server's answer.
        TestSupport.waitUntil(() -> "javascript:desc()".equals(url(reader)));
        assertEquals("", edit.getText().toString());
        assertTrue(page(2001).contains(comment));

        // A second one within 30 s only shows the toast.
        edit.setText("again" + comment);
        send.performClick();
        assertEquals(reader.getString(R.string.error_message_sendcomment), ShadowToast.getTextOfLatestToast());
        // Gives any stray send time to run before the server page is checked for the second text.
        settle();
        assertFalse(page(2001).contains("again" + comment));
    }

    @Test
    public void commentRefusedByServerShowsFailure() throws Exception {
        // Signed out the site refuses the comment.
        Activity reader = openReader(2002, 2);
        ((TextView) reader.findViewById(R.id.editText)).setText("hello");
        reader.findViewById(R.id.buttonSend).performClick();
        // A refusal shows an alert with the send-failed message, and the typed text is kept.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(reader.getString(R.string.error_message_sendfailed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("hello", ((TextView) reader.findViewById(R.id.editText)).getText().toString());
    }

    /**
     * Signed out, the button shows the sign-in alert and keeps its label. Signed in, a tap shows
     * the pending label at once and the subscribed label when the answer arrives. A second tap
     * unsubscribes and empties subscribeList for this new account.
     */
    @Test
    public void subscribeFromHeader() throws Exception {
        FragmentActivity page = openBook(book());
        Button sub = (Button) page.findViewById(R.id.buttonSub);
        sub.performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(page.getString(R.string.subscribe_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("订阅", sub.getText().toString());

        TestSupport.signIn("sub" + System.nanoTime() + "@book.test", "secret");
        sub.performClick();
        assertEquals("订阅中...", sub.getText().toString());
        TestSupport.waitUntil(() -> "已订阅".equals(sub.getText().toString()));
        assertTrue(App.getDataManager().isSubscribe(1));
        // Book 1 heads the new account's subscription list on the server.
        assertEquals(1, (int) App.getAPIManager().subscribeList().getReturn().getList().get(0).getId());
        sub.performClick();
        TestSupport.waitUntil(() -> "订阅".equals(sub.getText().toString()));
        assertTrue(App.getAPIManager().subscribeList().getReturn().getList().isEmpty());
    }

    /**
     * Book 99999 has no chapters on the stub, so the empty text shows; classify 9 lies beyond
     * classify_desc.
     */
    @Test
    public void bookWithoutChaptersShowsEmptyTextAndRetriesOnTap() throws Exception {
        FragmentActivity page = openBook(99999, "无", "无", "无", 9);
        TextView empty = (TextView) page.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(page.getString(R.string.comic_book_empty), empty.getText().toString());
        // an out-of-range category shows the last tag
        String[] tags = page.getResources().getStringArray(R.array.classify_desc);
        assertEquals("标签：" + tags[tags.length - 1], text(page.findViewById(R.id.gridView).getRootView(), R.id.textTag));
        // Tapping the empty text retries: the progress bar shows at once, and the empty text
        // returns when the retry also finds nothing.
        empty.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBar).getVisibility());
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
