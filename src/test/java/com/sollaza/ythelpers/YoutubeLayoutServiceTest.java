/*
 * Drives YoutubeLayoutService under Robolectric against the server reached through AppTest's
 * server(). store fetches a campaign of the given type for a fixed login and writes its type and
 * the model to Paper. take does that before creating the service, because the service shows the
 * campaign on its overlay right after create. The tests then move the main looper's clock, press
 * views and keys, and check three things: the overlay views, the activities started, and whether
 * Paper still holds the task.
 */
package com.sollaza.ythelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.Service.YoutubeLayoutService;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class YoutubeLayoutServiceTest extends AppTest {

    /** Stores a campaign of type as the task tabs do. */
    private void store(int type) {
        // Takes the first campaign the server offers this login for the type, so the seed data
        // must offer one of each type these tests use, or get(0) throws.
        CampaignModel model = server().getCampaign(server().login("new@gmail.com").blockingFirst().getId(), type).blockingFirst().get(0);
        Paper.book().write("type", model.getType());
        Paper.book().write("model", model);
    }

    private YoutubeLayoutService take(int type) {
        store(type);
        return Robolectric.buildService(YoutubeLayoutService.class).create().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void overlayCountsDownThenItsStripReturnsToTheApp() {
        YoutubeLayoutService service = take(0);
        View overlay = overlayViews(service).get(0);
        assertEquals("30", text(overlay, R.id.txt_yt_timer));
        assertEquals("135", text(overlay, R.id.txt_yt_points));

        // Twenty seconds of looper time take the timer from 30 to 20, one step a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("20", text(overlay, R.id.txt_yt_timer));
        // Another 21 s (41 in all) run the countdown out, and the overlay is replaced by a single
        // strip view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(1, overlayViews(service).size());
        View strip = overlayViews(service).get(0);
        assertEquals(context.getString(R.string.subscribe_campaign_info), text(strip, R.id.txt_float_touch));

        // Going back to the app this way leaves the model in Paper, unlike giving the task up in
        // the next test.
        strip.findViewById(R.id.btn_back_to_app).performClick();
        Intent home = shadowOf(service).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(overlayViews(service).isEmpty());
        assertNotNull(Paper.book().read("model"));
    }

    @Test
    public void backTwiceOnTheOverlayGivesTheTaskUp() {
        YoutubeLayoutService service = take(1);
        int time = Paper.book().<CampaignModel>read("model").getTime();
        View overlay = overlayViews(service).get(0);
        // The first back press only warns by toast, and the task survives it.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("If you return you will not be rewarded", ShadowToast.getTextOfLatestToast());
        assertNotNull(Paper.book().read("model"));

        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(Paper.book().read("model"));
        assertNull(Paper.book().read("type"));
        assertEquals(HomeActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertTrue(overlayViews(service).isEmpty());

        // Waiting past the campaign's time checks that no countdown outlives the given-up task and
        // brings a view back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11 + time));
        assertTrue(overlayViews(service).isEmpty());
    }

    @Test
    public void overlayPermissionIsAskedForFirstAndItsRefusalGivesTheTaskUp() {
        // With overlay drawing refused, the launcher must ask for the permission before it starts
        // anything.
        ShadowSettings.setCanDrawOverlays(false);
        store(2);
        LaunchYoutubeServiceActivity launcher = Robolectric.buildActivity(LaunchYoutubeServiceActivity.class).setup().get();
        Intent ask = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());

        shadowOf(launcher).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedService());
        assertNull(Paper.book().read("model"));
    }
}
