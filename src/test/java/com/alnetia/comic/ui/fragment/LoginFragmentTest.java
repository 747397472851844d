/*
 * Tests sign-in and registration as shown both inside MainActivity's Subscription tab and in
 * LoginActivity, against TestSupport's stub server. The Sent subscriber on EventBus records every
 * login and register request the fragment posts, plus the last finished result, so a test can
 * prove that a refused form posted nothing. An OkHttp interceptor added in setUp can hold a site
 * request on two latches; this lets a test stop or destroy the screen while the answer is still
 * pending. Helpers find the fragment nested in the Subscription tab, fill fields and click, and
 * tearDown destroys any MainActivity a test started.
 */
package com.alnetia.comic.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.TestSupport;
import com.alnetia.comic.ui.ComicReaderActivity;
import com.alnetia.comic.ui.LoginActivity;
import com.alnetia.comic.ui.MainActivity;
import com.alnetia.comic.ui.SettingsChildActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /** Records the requests LoginFragment posts. */
    public static class Sent {
        /**
         * Holds login and register requests in the order they were posted. Finished results go to
         * result instead, so events stays empty when a form is refused before anything is sent.
         */
        public final ArrayList<Object> events = new ArrayList<>();

        public void onEvent(LoginFragment.LoginEvent e) {
            events.add(e);
        }

        public void onEvent(LoginFragment.RegisterEvent e) {
            events.add(e);
        }

        /** The result a request posted, on the request's thread. */
        public volatile LoginFragment.PostFinishedEvent result;

        /**
         * Overwrites result with each finished event. The field is volatile because the event is
         * delivered on the request's thread while the test thread polls it.
         */
        public void onEvent(LoginFragment.PostFinishedEvent e) {
            result = e;
        }
    }

    private final Sent mSent = new Sent();
    /**
     * Appended to each generated email so that two calls in the same nanosecond still give
     * different addresses.
     */
    private static int sCount = 0;
    /** While set, each request to the site waits for mRelease after counting down mReached. */
    private volatile CountDownLatch mReached, mRelease;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
        // Registered before any screen is built so that no posted request is missed, and
        // unregistered in tearDown.
        EventBus.getDefault().register(mSent);
        App.getAPIManager().getServiceInterface();
        // While mRelease is null, requests pass straight through. Once a test sets both latches, a
        // request counts down mReached, so the test knows it reached the network, and then blocks
        // until mRelease is counted down. An interrupt is rethrown as IOException, which fails
        // that call. After a release the latches stay at zero, so later requests pass through
        // without blocking.
        App.getAPIManager().getOkClient().interceptors().add(chain -> {
            if (mRelease != null) {
                mReached.countDown();
                try {
                    mRelease.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        });
    }

    @After
    public void tearDown() {
        // Unregistered so that this instance's Sent does not keep receiving events in later tests.
        EventBus.getDefault().unregister(mSent);
        // A started LoginFragment left behind would take the next test's requests too.
        if (mMain != null) mMain.pause().stop().destroy();
    }

    private static String newEmail() {
        return "acc" + System.nanoTime() + "-" + (sCount++) + "@test.example";
    }

    /**
     * The last MainActivity built by startMain, kept so tearDown can destroy it. It is null in
     * tests that use only LoginActivity.
     */
    private ActivityController<MainActivity> mMain;

    private ActivityController<MainActivity> startMain() throws Exception {
        // Taps the fourth tab and waits until its nested fragment is either LoginFragment (signed
        // out) or MySubscribeFragment (signed in).
        ActivityController<MainActivity> main = mMain = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.layout4).performClick();
        TestSupport.waitUntil(() -> child(main.get()) instanceof LoginFragment
                || child(main.get()) instanceof MySubscribeFragment);
        return main;
    }

    /** The fragment the Subscription tab shows. */
    private static Fragment child(FragmentActivity a) {
        // Finds the Subscription tab by its page index as a string tag, then looks in its nested
        // container. Returns null while the tab is missing or detached, for example after
        // switching to another tab.
        Fragment tab = a.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.PAGE_SUBSCRIPTION));
        if (tab == null || !tab.isAdded()) return null;
        return tab.getChildFragmentManager().findFragmentById(R.id.nested_fragment_container);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // The always-true condition makes waitUntil return at its first check.
        TestSupport.waitUntil(() -> true);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int id) {
        return App.getStringRes(id);
    }

    /** The tab shows exactly the user's subscriptions (book 17 is not in the signed-out list). */
    private static boolean showsBook17(MainActivity main) {
        Fragment f = child(main);
        // All three must hold: loading has finished, there is exactly one row, and that row is
        // book 17. A list that is still loading, or that holds other books, gives false.
        return f instanceof MySubscribeFragment && !((MySubscribeFragment) f).isLoading()
                && ((MySubscribeFragment) f).getQueryAdapter().getCount() == 1
                && ((MySubscribeFragment) f).getQueryAdapter().getItemById(17) != null;
    }

    @Test
    public void signInShowsMySubscriptions() throws Exception {
        String email = newEmail();
        TestSupport.signIn(email, "secret");
        // Subscribes to book 17 while signed in, then logs out, so the account holds exactly that
        // subscription and the tab starts signed out.
        App.getAPIManager().subscribe(17, true);
        App.getAccountManager().logout();

        MainActivity main = startMain().get();
        assertTrue(child(main) instanceof LoginFragment);
        // After logout, the email field is prefilled with the last account's email.
        assertEquals(email, ((EditText) main.findViewById(R.id.login_edit_email)).getText().toString());
        type(main, R.id.login_edit_password2, "secret");
        click(main, R.id.login_button_login);

        // Waits for the whole chain: the login answer, the switch to MySubscribeFragment, and the
        // list loading with book 17.
        TestSupport.waitUntil(() -> showsBook17(main));
        assertEquals(str(R.string.login_success), toast());
        assertEquals(email, App.getAccountManager().getUser().email);

        // a tap on the row opens its latest chapter in the reader
        MySubscribeFragment mine = (MySubscribeFragment) child(main);
        ListView list = (ListView) mine.getView().findViewById(R.id.listView);
        View row = mine.getQueryAdapter().getBaseAdapter().getView(0, null, list);
        // The click goes to the row's inner linearLayout, and the reader intent carries book_id
        // 17.
        row.findViewById(R.id.linearLayout).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ComicReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(17, reader.getLongExtra("book_id", -1));

        // the tab keeps showing them after a visit to another tab
        main.findViewById(R.id.layout1).performClick();
        // Leaving the tab detaches it, so child returns null. Coming back must show the list again
        // without a new sign-in.
        TestSupport.waitUntil(() -> child(main) == null);
        main.findViewById(R.id.layout4).performClick();
        TestSupport.waitUntil(() -> showsBook17(main));
    }

    @Test
    public void badEmailShowsMessageAndSendsNothing() throws Exception {
        MainActivity main = startMain().get();
        type(main, R.id.login_edit_email, "not-an-email");
        type(main, R.id.login_edit_password2, "secret");
        click(main, R.id.login_button_login);

        assertEquals(str(R.string.login_msg_email_error), toast());
        assertTrue(mSent.events.isEmpty());
        assertFalse(App.getAccountManager().isLogin());
    }

    @Test
    public void registerSignsInAndUserInfoLogsOut() throws Exception {
        String email = newEmail();
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        type(main, R.id.login_edit_email, email);
        type(main, R.id.login_edit_password2, "pw123");
        // The first register press only switches mode and clears the repeat field, as
        // passwordRules shows, so the password is typed again before the second press sends.
        click(main, R.id.login_button_register);
        type(main, R.id.login_edit_password2, "pw123");
        click(main, R.id.login_button_register);

        TestSupport.waitUntil(() -> child(main) instanceof MySubscribeFragment);
        assertEquals(email, App.getAccountManager().getUser().email);
        assertTrue(App.getAccountManager().isLogin());

        // MainActivity is stopped while the user-info screen is on top. After the logout it is
        // restarted, so the test can see the tab return to LoginFragment.
        controller.pause().stop();
        Intent intent = new Intent(main, SettingsChildActivity.class).putExtra("which", SettingsChildActivity.VIEW_USER_INFO);
        Activity info = Robolectric.buildActivity(SettingsChildActivity.class, intent).setup().get();
        assertEquals(email, ((TextView) info.findViewById(R.id.textViewAccount)).getText().toString());
        click(info, R.id.buttonLogOut);
        assertFalse(App.getAccountManager().isLogin());
        assertNull(App.getAccountManager().getUser());
        assertTrue(info.isFinishing());

        controller.restart().resume();
        TestSupport.waitUntil(() -> child(main) instanceof LoginFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_button_login).getVisibility());
    }

    @Test
    public void serverCodesInLoginActivity() throws Exception {
        String known = newEmail();
        // The known account exists on the server, but the app starts signed out.
        TestSupport.signIn(known, "right");
        App.getAccountManager().logout();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until the login form's views exist before typing.
        TestSupport.waitUntil(() -> login.findViewById(R.id.login_edit_email) != null);

        // wrong password
        type(login, R.id.login_edit_email, known);
        type(login, R.id.login_edit_password2, "wrong");
        click(login, R.id.login_button_login);
        TestSupport.waitUntil(() -> str(R.string.login_failed_for_pwd).equals(toast()));
        assertFalse(App.getAccountManager().isLogin());

        // unknown user: the register offer switches to register mode
        String unknown = newEmail();
        type(login, R.id.login_edit_email, unknown);
        type(login, R.id.login_edit_password2, "fresh");
        click(login, R.id.login_button_login);
        // ProgressDialog is itself an AlertDialog, so the wait skips the progress dialog shown
        // during the request and stops at the register offer.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.register_new_user), shadowOf(offer).getMessage().toString());
        // Accepting the offer switches to register mode: the first password field appears and the
        // login button is gone.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_edit_password).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_button_login).getVisibility());

        // a taken email is refused
        type(login, R.id.login_edit_email, known);
        type(login, R.id.login_edit_password2, "fresh");
        click(login, R.id.login_button_register);
        // Registering an email that is already taken shows register_error_for_mail, and the app
        // stays signed out.
        TestSupport.waitUntil(() -> str(R.string.register_error_for_mail).equals(toast()));
        assertFalse(App.getAccountManager().isLogin());

        // the new email registers, signs in and closes the screen
        type(login, R.id.login_edit_email, unknown);
        // Only the email changes from the refused attempt, so registration goes ahead with the
        // same passwords and closes the screen.
        click(login, R.id.login_button_register);
        TestSupport.waitUntil(login::isFinishing);
        assertEquals(unknown, App.getAccountManager().getUser().email);
        assertTrue(App.getAccountManager().isLogin());
    }

    /** Taps login and returns once the request has reached the network, where it is held. */
    private void loginHeld(Activity a, String email) throws Exception {
        type(a, R.id.login_edit_email, email);
        type(a, R.id.login_edit_password2, "pw");
        // mReached is set before mRelease because the interceptor tests mRelease and then uses
        // mReached. result is cleared so that the later wait sees only this request's answer.
        mReached = new CountDownLatch(1);
        mRelease = new CountDownLatch(1);
        mSent.result = null;
        a.findViewById(R.id.login_button_login).performClick();
        // Fails the test if the request does not reach the interceptor within 10 seconds.
        assertTrue(mReached.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void loginAnswerOutlivesStopAndDetach() throws Exception {
        String email = newEmail();
        TestSupport.signIn(email, "pw");
        App.getAccountManager().logout();

        // The answer comes while the screen is stopped: it is handled on return, which closes it.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.waitUntil(() -> c.get().findViewById(R.id.login_edit_email) != null);
        loginHeld(c.get(), email);
        c.pause().stop();
        // Released only after the stop, so the answer arrives while the screen is stopped.
        mRelease.countDown();
        TestSupport.waitUntil(() -> mSent.result != null);
        // While the screen is stopped, the answer is not acted on. The screen closes, with the
        // success toast, only after restart and resume.
        assertFalse(c.get().isFinishing());
        c.restart().resume();
        TestSupport.waitUntil(c.get()::isFinishing);
        assertEquals(str(R.string.login_success), toast());
        c.pause().stop().destroy();

        // The screen is gone when the answer comes: the answer is still made and posted.
        App.getAccountManager().logout();
        ActivityController<LoginActivity> d = Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.waitUntil(() -> d.get().findViewById(R.id.login_edit_email) != null);
        loginHeld(d.get(), email);
        // Destroyed before the release. The result is still posted, and it carries the success
        // message.
        d.pause().stop().destroy();
        mRelease.countDown();
        TestSupport.waitUntil(() -> mSent.result != null);
        assertEquals(str(R.string.login_success), mSent.result.msg);
    }

    @Test
    public void passwordRules() throws Exception {
        MainActivity main = startMain().get();
        String email = newEmail();
        type(main, R.id.login_edit_email, email);

        // login with an empty password
        type(main, R.id.login_edit_password2, "");
        // An empty password is refused with login_msg_pwd_empty.
        click(main, R.id.login_button_login);
        assertEquals(str(R.string.login_msg_pwd_empty), toast());

        // register: the first press only switches mode and keeps the typed password
        type(main, R.id.login_edit_password2, "one");
        // The first register press moves "one" into login_edit_password and empties the repeat
        // field.
        click(main, R.id.login_button_register);
        EditText pwd = (EditText) main.findViewById(R.id.login_edit_password);
        assertEquals(View.VISIBLE, pwd.getVisibility());
        assertEquals("one", pwd.getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.login_edit_password2)).getText().toString());

        // empty repeat, then a mismatched one
        click(main, R.id.login_button_register);
        assertEquals(str(R.string.login_msg_pwd_empty), toast());
        type(main, R.id.login_edit_password2, "two");
        click(main, R.id.login_button_register);
        assertEquals(str(R.string.register_pwd_error), toast());

        // None of the refused presses posted a LoginEvent or a RegisterEvent.
        assertTrue(mSent.events.isEmpty());
    }
}
