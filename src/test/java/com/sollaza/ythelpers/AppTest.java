package com.sollaza.ythelpers;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;


import com.sollaza.ythelpers.Common.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import stubs.StubYouTube;

/**
 * Runs the app on the stubs of its server and of the YouTube Data API, as stubs/res points it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected StubYouTube youTube;

    @Before
    public void startStubs() throws Exception {
        server = new StubServer(8089, Paths.get("stubs/server-data.json"));
        youTube = new StubYouTube(8090, Paths.get("stubs/youtube-data.json"));
    }

    @After
    public void stopStubs() {
        server.stop();
        youTube.stop();
        Common.userModel = null;
    }

    protected static void addAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** Starts the launcher signed in as account and waits for the home screen. */
    protected ActivityController<HomeActivity> startApp(String account) {
        addAccount(account);
        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> app.get().findViewById(R.id.bottom_navigation) != null);
        return app;
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
