/*
 * Tests the welcome screen's timed hand-off, the four main tabs and their action-bar state, the
 * double-back exit, the settings list and the child screens it opens, all under Robolectric. The
 * main looper is advanced by hand through idle, so posted and delayed work runs only when a test
 * asks for it. The click helper turns a settings row into the intent it started, and
 * assertWebScreen then builds the screen that intent names and checks its title and the page its
 * WebView loaded.
 */
package com.alnetia.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnetia.comic.R;
import com.alnetia.comic.TestSupport;
import com.alnetia.comic.ui.fragment.CategorytFragment;
import com.alnetia.comic.ui.fragment.RecentFragment;
import com.alnetia.comic.ui.fragment.SearchFragment;
import com.alnetia.comic.ui.fragment.SubscriptionFragment;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/** Start, the main tabs, settings, about and the web screen (jobs 1, 12-15). */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test and before any activity is built, so each screen below starts
        // with TestSupport's stub server setup already in place.
        TestSupport.useStubServer();
    }

    private static void idle(long ms) {
        // idleFor runs each message on the paused main looper that falls due within the span, so
        // delayed posts fire at fixed points in a test without any real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void welcomeHandsOverToMainAfterOneSecond() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling 900 ms and then 100 ms more pins the hand-off between those two points: nothing
        // has started by 900 ms, and MainActivity has started by 1000 ms.
        idle(900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tabsShowTheirPageTitleAndExpandButton() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The titles array is indexed by page number, like layouts, images and pages, so the same
        // index names the same tab in all four arrays.
        String[] titles = main.getResources().getStringArray(R.array.action_bar_titles);
        int[] layouts = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4};
        int[] images = {R.id.tab_image_recent, R.id.tab_image_category, R.id.tab_image_search, R.id.tab_image_sub};
        Class<?>[] pages = {RecentFragment.class, CategorytFragment.class, SearchFragment.class,
                SubscriptionFragment.class};
        TextView title = (TextView) main.findViewById(R.id.action_bar_title);
        View expand = main.findViewById(R.id.action_bar_expand);
        // Every tab, then back to tabs already shown.
        for (int page : new int[]{0, 1, 2, 3, 0, 3, 1}) {
            main.findViewById(layouts[page]).performClick();
            idle(300);
            // Each tab's fragment is tagged with its page index as a string, so the first tab is
            // found under "0".
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(page));
            assertTrue(pages[page].isInstance(f));
            assertTrue(f.isVisible());
            assertTrue(f.getView().isShown());
            assertEquals(titles[page], title.getText().toString());
            for (int i = 0; i < 4; i++) {
                // Only the current tab's image is disabled. On page 2, for example, images 0, 1
                // and 3 are enabled and image 2 is not.
                assertEquals(i != page, main.findViewById(images[i]).isEnabled());
            }
            // The expand button is visible only on pages 0 and 3, and hidden on pages 1 and 2.
            assertEquals(page == 0 || page == 3, expand.getVisibility() == View.VISIBLE);
        }

        main.findViewById(R.id.layout1).performClick();
        idle(300);
        RecentFragment recent = (RecentFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        // The expand button acts per tab: on the first tab it opens the recent page's menu, and on
        // the last tab it starts SettingsActivity, checked right after the click.
        expand.performClick();
        idle(500);
        assertTrue(recent.isMenuOpen());

        main.findViewById(R.id.layout4).performClick();
        idle(300);
        expand.performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the hint toast, and the activity stays open.
        assertEquals("再按一次退出星光阅读", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press finishes and then calls System.exit, which must not end the test JVM.
        SecurityManager old = System.getSecurityManager();
        // The replacement manager allows every permission but throws on checkExit, so System.exit
        // becomes a SecurityException the test can catch. The old manager is restored in finally,
        // so later tests run with it again.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(exited);
        // This is checked after the caught exit, so finish had already been called by the time
        // exit was reached.
        assertTrue(main.isFinishing());
    }

    /** Clicks the preference's row in the settings list and returns the activity it started. */
    private static Intent click(SettingsActivity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Walks the adapter rather than the visible children, so a row is found even if it is off
        // screen, and getView builds a fresh row to click. Items that are not Preferences, or that
        // have other keys, are skipped. If nothing matches, the test fails and the message names
        // the key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                // Returns null when the click started no activity, which the review and feedback
                // checks rely on.
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static void assertWebScreen(Intent intent, String title, String url) {
        assertEquals(SettingsChildActivity.class.getName(), intent.getComponent().getClassName());
        // The child activity is built from the very intent the row started, so its extras decide
        // which title and URL it shows.
        Activity web = Robolectric.buildActivity(SettingsChildActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) web.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void settingsOpenEachScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The 100 ms idle lets work posted during setup run before any view is read.
        idle(100);
        assertEquals("设置", ((TextView) settings.findViewById(R.id.action_bar_title)).getText().toString());
        // On this fresh settings screen, the 3G online checkbox starts checked.
        assertTrue(((android.preference.CheckBoxPreference) settings.findPreference("setting_3g_online")).isChecked());

        // While signed out, the user-info row opens LoginActivity. After signIn further down, the
        // same row opens SettingsChildActivity with VIEW_USER_INFO instead.
        assertEquals(LoginActivity.class.getName(), click(settings, "setting_user_info").getComponent().getClassName());

        assertWebScreen(click(settings, "setting_join_us"), "加入我们", "http://www.comicsite.example/Joinus");
        assertWebScreen(click(settings, "setting_about"), "关于", "http://www.comicsite.example/About");

        Intent market = click(settings, "setting_review");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.alnetia.comic", market.getDataString());
        // A device with no app store: nothing opens and the screen stays.
        shadowOf(settings.getApplication()).checkActivities(true);
        assertNull(click(settings, "setting_review"));
        shadowOf(settings.getApplication()).checkActivities(false);

        // Feedback starts no activity. Instead, FeedbackAgent's count of started conversations
        // must rise by exactly one.
        int feedbacks = FeedbackAgent.getConversationsStarted();
        assertNull(click(settings, "setting_feedback"));
        assertEquals(feedbacks + 1, FeedbackAgent.getConversationsStarted());

        // nanoTime in the address makes each run sign in with a new account.
        String email = "start" + System.nanoTime() + "@example.com";
        TestSupport.signIn(email, "secret");
        Intent info = click(settings, "setting_user_info");
        assertEquals(SettingsChildActivity.VIEW_USER_INFO, info.getIntExtra("which", -1));
        Activity user = Robolectric.buildActivity(SettingsChildActivity.class, info).setup().get();
        assertTrue(((TextView) user.findViewById(R.id.textViewAccount)).getText().toString().contains(email));

        // The action-bar back button finishes the settings screen.
        settings.findViewById(R.id.action_bar_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndChecksUpdate() {
        Intent intent = new Intent().putExtra("which", SettingsChildActivity.VIEW_ABOUT_US);
        Activity about = Robolectric.buildActivity(SettingsChildActivity.class, intent).setup().get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
        // With the stub server, the update check ends in the already-latest toast.
        about.findViewById(R.id.buttonCheckUpdate).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
