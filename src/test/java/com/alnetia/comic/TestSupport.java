package com.alnetia.comic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnetia.comic.model.User;
import com.alnetia.comic.model.result.login.LoginMessage;

import java.util.concurrent.Callable;

import stubserver.ComicSiteServer;

/** Shared by the tests: the stub comic site in-process, and waiting on the app's threads. */
public final class TestSupport {
    private static ComicSiteServer sServer;

    private TestSupport() {
    }

    /** Starts the stub site once per JVM and points the app's "host" setting at it. */
    public static ComicSiteServer useStubServer() throws Exception {
        if (sServer == null) {
            sServer = ComicSiteServer.start(0);
        }
        App.getConfigManager().setStringSetting("host", "http://127.0.0.1:" + sServer.getPort() + "/");
        return sServer;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the email (a taken one is fine) and signs in as LoginFragment does. */
    public static User signIn(String email, String password) {
        App.getAPIManager().register(email, password);
        LoginMessage message = App.getAPIManager().login(email, password);
        User user = new User(message);
        App.getAccountManager().saveUser(user);
        return user;
    }
}
