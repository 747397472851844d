/*
 * Exercises APIManager and the raw service interface it exposes against the stub server chosen in
 * setUp. It covers registration and login with their error codes, subscribing with and without a
 * session, paged category listing and title search, chapter paging order, and comment posting.
 * Each test takes the shared APIManager from App after TestSupport.useStubServer. Account state
 * lives in App's account manager, so a sign-in made here is what later subscribe and comment calls
 * rely on. Addresses are made unique with System.nanoTime because registering the same address
 * twice is expected to fail.
 */
package com.alnetia.comic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnetia.comic.App;
import com.alnetia.comic.TestSupport;
import com.alnetia.comic.model.User;
import com.alnetia.comic.model.result.book.BookList;
import com.alnetia.comic.model.result.book.List;
import com.alnetia.comic.model.result.chapterList.ChapterList;
import com.alnetia.comic.model.result.login.LoginMessage;
import com.alnetia.comic.model.result.search.SearchResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/** The app's APIManager against the stub comic site: accounts, subscriptions and the list rules. */
@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {
    /**
     * Shared APIManager taken from App in setUp; tests use both its high-level calls (register,
     * login, subscribe, lists) and its raw service interface.
     */
    private APIManager mApi;

    @Before
    public void setUp() throws Exception {
        // Points the app at the stub comic site before any call below reaches the network.
        TestSupport.useStubServer();
        mApi = App.getAPIManager();
    }

    private static String uniqueEmail() {
        return "u" + System.nanoTime() + "@test.com";
    }

    /**
     * Flattens a book-list answer into its ids in answer order, so comparing with Arrays.asList
     * checks both which books came back and in what order.
     */
    private static java.util.List<Integer> ids(BookList list) {
        java.util.List<Integer> ids = new ArrayList<>();
        for (List book : list.getReturn().getList()) {
            ids.add(book.getId());
        }
        return ids;
    }

    /**
     * Register answers an empty ErrCode on success, -2 for an address already taken and -3 for a
     * malformed one, and registering alone leaves the account signed out. Login answers 0, stores
     * a session token and signs in; a wrong password gives -2 and an unknown address gives -3.
     */
    @Test
    public void registerAndLoginStoreUserAndToken() {
        String email = uniqueEmail();
        assertEquals("", mApi.register(email, "secret").getErrCode());
        assertEquals("-2", mApi.register(email, "other").getErrCode());
        assertEquals("-3", mApi.register("not-an-email", "secret").getErrCode());
        assertFalse(App.getAccountManager().isLogin());

        LoginMessage message = mApi.login(email, "secret");
        assertEquals("0", message.getErrCode());
        // This build is not debuggable: no inspector sees the traffic.
        assertTrue(mApi.getOkClient().networkInterceptors().isEmpty());
        // The stored token is the whole cookie pair, name included, not only the session value.
        assertTrue(App.getAccountManager().getToken().startsWith("PHPSESSID="));
        assertTrue(App.getAccountManager().isLogin());
        // as LoginFragment does with a successful answer
        App.getAccountManager().saveUser(new User(message));
        User user = App.getAccountManager().getUser();
        assertEquals(email, user.email);
        // Only a non-negative id is required; the stub's exact user id is not pinned.
        assertTrue(user.id >= 0);
        assertEquals(email, App.getAccountManager().getEmail());

        assertEquals("-2", mApi.login(email, "wrong").getErrCode());
        assertEquals("-3", mApi.login(uniqueEmail(), "secret").getErrCode());
    }

    /**
     * With a session, subscribe answers OP_SUCCESS and records the book in the data manager;
     * subscribeList then lists 4 before 10, while recent keeps only the book with a fresh chapter.
     * Unsubscribing removes both entries, an unknown book fails without recording, and after
     * logout the answer is the distinct should-login result.
     */
    @Test
    public void subscribeNeedsSessionAndShowsInLists() {
        TestSupport.signIn(uniqueEmail(), "secret");
        // book 4 has a chapter from today, book 10 none in the last 40 days (site-data.json)
        assertEquals(APIManager.OP_SUCCESS, mApi.subscribe(4, true));
        assertEquals(APIManager.OP_SUCCESS, mApi.subscribe(10, true));
        assertTrue(App.getDataManager().isSubscribe(4));
        assertEquals(java.util.Arrays.asList(4, 10), ids(mApi.subscribeList()));
        // Book 10's last chapter is outside the recent window, so only book 4 remains.
        assertEquals(java.util.Arrays.asList(4), ids(mApi.recent()));

        assertEquals(APIManager.OP_SUCCESS, mApi.subscribe(10, false));
        assertFalse(App.getDataManager().isSubscribe(10));
        assertEquals(java.util.Arrays.asList(4), ids(mApi.subscribeList()));

        // an error answer other than 未登录 (no such book) is a failure and records nothing
        assertEquals(APIManager.OP_FAILED, mApi.subscribe(999, true));
        assertFalse(App.getDataManager().isSubscribe(999));

        App.getAccountManager().logout();
        // After logout the call reports OP_FAILED_SHOULD_LOGIN rather than plain OP_FAILED, and
        // book 5 stays unrecorded.
        assertEquals(APIManager.OP_FAILED_SHOULD_LOGIN, mApi.subscribe(5, true));
        assertFalse(App.getDataManager().isSubscribe(5));
    }

    /**
     * Category 3 is paged ten at a time with zero-based page indices: page 0 is full and page 1
     * holds the remainder, so 11 books in total give 10 then 1, and no id repeats across pages. A
     * two-character slice of a page-1 title must find that book, every hit must contain the slice,
     * ListCount must equal the hits returned, and a query that matches nothing reports zero.
     */
    @Test
    public void categoryPagesAndTitleSearch() {
        APIManager.ServiceInterface site = mApi.getServiceInterface();
        BookList first = site.getBookByCategory("3", 10, 0);
        BookList second = site.getBookByCategory("3", 10, 1);
        int total = first.getReturn().getListCount();
        assertTrue(total > 10);
        assertEquals(Integer.valueOf(0), first.getReturn().getPageIndex());
        assertEquals(Integer.valueOf(1), second.getReturn().getPageIndex());
        assertEquals(10, first.getReturn().getList().size());
        assertEquals(total - 10, second.getReturn().getList().size());
        for (List book : second.getReturn().getList()) {
            assertEquals(Integer.valueOf(3), book.getClassifyId());
            assertFalse(ids(first).contains(book.getId()));
        }

        String title = second.getReturn().getList().get(0).getTitle();
        // substring(1, 3) takes characters 1 and 2, so the chosen title must be at least three
        // characters long.
        SearchResult found = site.search(title.substring(1, 3), 0);
        assertFalse(found.getIsError());
        // List.contains compares with equals, so the search hit must equal the book object from
        // the category page even though it was parsed separately.
        assertTrue(found.getReturn().getList().contains(second.getReturn().getList().get(0)));
        for (List book : found.getReturn().getList()) {
            assertTrue(book.getTitle().contains(title.substring(1, 3)));
        }
        assertEquals(Integer.valueOf(found.getReturn().getList().size()), found.getReturn().getListCount());
        assertEquals(Integer.valueOf(0), site.search("没有这种漫画", 0).getReturn().getListCount());
    }

    /**
     * Book 1's chapters come twenty per page; across pages 0 and 1 every chapter belongs to book 1
     * and refresh-time strings never increase. refreshList for book 1 must then name the same
     * chapter as the first entry of page 0.
     */
    @Test
    public void chaptersPageNewestFirstAndLatestMatches() {
        APIManager.ServiceInterface site = mApi.getServiceInterface();
        ChapterList page0 = site.chapterList(1, 0);
        ChapterList page1 = site.chapterList(1, 1);
        assertEquals(20, page0.getReturn().getList().size());
        assertEquals(Integer.valueOf(1), page1.getReturn().getPageIndex());
        assertTrue(page0.getReturn().getListCount() > 40);
        // Ceiling for the first string comparison; later iterations compare each chapter with the
        // one before it.
        String previous = "9999";
        java.util.List<com.alnetia.comic.model.result.chapterList.List> both = new ArrayList<>(page0.getReturn().getList());
        both.addAll(page1.getReturn().getList());
        for (com.alnetia.comic.model.result.chapterList.List chapter : both) {
            assertEquals(Integer.valueOf(1), chapter.getBookId());
            // Times are compared as strings, so their format must sort lexically for newest-first
            // order to hold.
            assertTrue(chapter.getRefreshTimeStr().compareTo(previous) <= 0);
            previous = chapter.getRefreshTimeStr();
        }
        com.alnetia.comic.model.result.refresh.List latest =
                site.refreshList("[1]").getReturn().getList().get(0);
        assertEquals(page0.getReturn().getList().get(0).getId(), latest.getId());
    }

    /**
     * With an empty token the site refuses the comment with ErrMsg 未登录. With a signed-in token it
     * accepts it, and the unique text then appears in the chapter page fetched from getComicUrl.
     * That page must also carry the desc() function the reader calls after sending.
     */
    @Test
    public void commentShowsOnChapterPage() throws Exception {
        APIManager.ServiceInterface site = mApi.getServiceInterface();
        String text = "评论" + System.nanoTime();
        JSONObject signedOut = new JSONObject(APIManager.responeToString(site.addComment("", 1001, text)));
        assertEquals("未登录", signedOut.getString("ErrMsg"));

        TestSupport.signIn(uniqueEmail(), "secret");
        String token = App.getAccountManager().getToken();
        JSONObject sent = new JSONObject(APIManager.responeToString(site.addComment(token, 1001, text)));
        assertFalse(sent.getBoolean("IsError"));
        try (InputStream in = new URL(APIManager.getComicUrl(1001)).openStream()) {
            // The \A delimiter (start of input) makes next() return the whole stream as one
            // string.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains(text));
            assertTrue(page.contains("function desc()"));
        }
    }
}
