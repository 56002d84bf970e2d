/*
 * Base class for the app's Robolectric tests. Before each test it starts a stub server and a stub
 * YouTube from JSON files, runs the app's Rx and AsyncTask work on the calling thread, and empties
 * Paper storage; after each test it stops both stubs and clears the static user. Its helpers start
 * HomeActivity with a Google account on the device, switch tabs, and read text. takeTask drives a
 * whole task through LaunchYoutubeServiceActivity and YoutubeLayoutService and back to a new
 * HomeActivity. waitFor is the shared way to wait: it drains the main looper and polls a condition
 * for up to ten seconds. server() and youTubeAs() let a test read or change the stubs' state
 * directly.
 */
package com.sollaza.ythelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.squareup.picasso.PicassoProvider;
import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.Retrofit.IMySub4SubAppAPI;
import com.sollaza.ythelpers.Service.YoutubeLayoutService;

import io.paperdb.Paper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import stubs.StubYouTube;

/**
 * Runs the app on the stubs of its server and of the YouTube Data API, where stubs/res points it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The Robolectric application, shared by Paper, the shadow AccountManager, the API client and
     * string lookups.
     */
    protected final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private StubYouTube youTube;

    @Before
    public void startStubs() throws Exception {
        // New stubs for every test, loaded from the JSON files, so deleted campaigns, new balances
        // and subscriptions from one test never reach the next; stopStubs must stop them so the
        // next test can bind the same ports.
        server = new StubServer(8089, Paths.get("stubs/server-data.json"));
        youTube = new StubYouTube(8090, Paths.get("stubs/youtube-data.json"));
        // Grants the draw-over-apps permission, which the overlay added in takeTask needs.
        ShadowSettings.setCanDrawOverlays(true);
        // The app's background work runs where it is sent, so its answers reach the main looper in the
        // order of the requests, and the idle() of each wait delivers all that were sent before it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // AsyncTasks run at once on the caller, the same way as the Rx io work set up above.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device installs the manifest's providers; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Paper keeps its folder across tests; each test starts on a fresh device.
        Paper.init(context);
        // init points Paper at its folder and destroy then empties the default book, so keys such
        // as "model" and "unsub" read as null at the start of every test.
        Paper.book().destroy();
    }

    @After
    public void stopStubs() {
        server.stop();
        youTube.stop();
        // Common.userModel is static, so without this the previous test's signed-in user would
        // still be set when the next test starts.
        Common.userModel = null;
        // Undoes the io-scheduler override so it does not outlive this test.
        RxJavaPlugins.reset();
    }

    /** Starts the launcher with account on the device and waits for the home screen. */
    protected ActivityController<HomeActivity> startApp(String account) {
        // The account is added with type "com.google"; HomeActivityTest shows that without such an
        // account nothing starts. A null intent starts the launcher as it would be started from
        // the home screen.
        shadowOf(AccountManager.get(context)).addAccount(new Account(account, "com.google"));
        return relaunch(null);
    }

    /** Starts the app as account and opens the bottom tab item. */
    protected ActivityController<HomeActivity> openTab(String account, int item) {
        ActivityController<HomeActivity> app = startApp(account);
        ((BottomNavigationView) app.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // Idles once so the tab's fragment change and its first request run before returning;
        // callers still use waitFor for the loaded content.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /**
     * Gives null rather than throwing when the view is not on screen, so waitFor conditions can
     * call equals on a literal with this result.
     */
    protected static String text(ActivityController<HomeActivity> app, int id) {
        TextView view = app.get().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static ActivityController<HomeActivity> relaunch(Intent intent) {
        // setup runs create, start and resume; waitFor then fails with "timed out" if
        // frame_container never appears.
        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitFor(() -> app.get().findViewById(R.id.frame_container) != null);
        return app;
    }

    /** The server's answers, as the app reads them. */
    protected IMySub4SubAppAPI server() {
        // Uses the app's own API client, so the test reads the server through the same base url
        // and parsing as the app; callers block on each answer with blockingFirst.
        return Functions.getAPI(context);
    }

    protected String balanceOnServer(String account) {
        // The balance comes back as a string, exactly as the server returns it for a login with
        // that account name.
        return server().login(account).blockingFirst().getBalance();
    }

    /** The account's hands on YouTube. */
    protected YouTube youTubeAs(String account) {
        // The account name is sent as the bearer token in place of an OAuth token, and the root
        // url comes from the app's resources, so these calls reach the same stub the app talks to.
        return new YouTube.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer " + account))
                .setApplicationName("test").setRootUrl(context.getString(R.string.youtube_api_url)).build();
    }

    /**
     * Takes the task on screen: LaunchYoutubeServiceActivity starts the overlay and opens the video,
     * the user does onYouTube, the timer runs out and "back to app" starts the launcher again.
     */
    protected ActivityController<HomeActivity> takeTask(ActivityController<HomeActivity> app, int button, Runnable onYouTube) {
        // The click is expected to have saved the chosen campaign in Paper under "model" and to
        // have started LaunchYoutubeServiceActivity; the test reads the model back for its url and
        // timer.
        app.get().findViewById(button).performClick();
        CampaignModel model = Paper.book().read("model");
        LaunchYoutubeServiceActivity launcher = Robolectric.buildActivity(LaunchYoutubeServiceActivity.class,
                shadowOf(app.get()).getNextStartedActivity()).setup().get();
        // The home screen is paused and stopped, as when YouTube comes to the foreground.
        app.pause().stop();
        // The launcher must have started the overlay service and then a view intent on the
        // campaign url.
        assertEquals(YoutubeLayoutService.class.getName(), shadowOf(launcher).getNextStartedService().getComponent().getClassName());
        assertEquals(model.getUrl(), shadowOf(launcher).getNextStartedActivity().getDataString());
        // onYouTube runs while the app is in the background, so any change it makes on the stub is
        // already there when the app checks the task.
        onYouTube.run();
        YoutubeLayoutService service = Robolectric.buildService(YoutubeLayoutService.class).create().get();
        // Moves the main looper's clock past the timer by 10 s plus the campaign's time plus 1 s;
        // a campaign time of 30 gives 41 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10 + model.getTime() + 1));
        List<View> overlay = overlayViews(service);
        // The newest overlay view is the last one in the list; it is the one expected to hold
        // btn_back_to_app.
        overlay.get(overlay.size() - 1).findViewById(R.id.btn_back_to_app).performClick();
        // The old activity is destroyed and a new HomeActivity is built from the intent the
        // service started, as a device would do.
        app.destroy();
        return relaunch(shadowOf(service).getNextStartedActivity());
    }

    protected static List<View> overlayViews(YoutubeLayoutService service) {
        // Reads the views the service added to its window manager, through the Robolectric shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline ten seconds away. Each pass idles the main looper first, so a
        // condition met by work already queued passes at once; waitFor(() -> true) is therefore
        // just one idle. The 20 ms sleep between passes gives work on other threads time to
        // finish.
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
                // An interrupt during the sleep is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
