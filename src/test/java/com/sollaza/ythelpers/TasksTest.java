/*
 * Each test opens a task tab with openTab, checks the campaign offered, and uses takeTask to play
 * the trip to YouTube and back. What the stub YouTube holds when the app checks the task decides
 * whether the reward is paid on the server. Daily limits live in Pref under keys such as
 * VIEW_LIMIT and VIEW_TIMESTAMP, and tests set them directly to put the app at or near its limit.
 */
package com.sollaza.ythelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.sollaza.ythelpers.Common.Pref;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The subscribe, like and view tabs: a campaign of another user is taken and, once done, paid.
 */
public class TasksTest extends AppTest {

    /**
     * One hour in milliseconds, used to set the VIEW_TIMESTAMP values.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Subscribes to the channel and likes the video through the API as that account; the
     * IOException is wrapped because a Runnable for takeTask cannot throw it.
     */
    private void subscribeAndLike(String account, String channelId, String videoId) {
        try {
            youTubeAs(account).subscriptions().insert("snippet", new Subscription().setSnippet(
                    new SubscriptionSnippet().setResourceId(new ResourceId().setChannelId(channelId)))).execute();
            youTubeAs(account).videos().rate(videoId, "like").execute();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void subscribeTaskIsCheckedOnYouTubeThenPaid() {
        ActivityController<HomeActivity> app = openTab("premium@gmail.com", R.id.navigation_subscribe);
        waitFor(() -> "Channel A".equals(text(app, R.id.txt_campaign_name)));
        // The points the task pays, shown before it is taken.
        assertEquals("135", text(app, R.id.txt_campaign_points));

        ActivityController<HomeActivity> back = takeTask(app, R.id.layout_subscribe,
                () -> subscribeAndLike("premium@gmail.com", "UC_channel_a", "video_a1"));
        // The premium account's 3000 plus the 135 points gives 3135.
        waitFor(() -> "3135".equals(text(back, R.id.txt_menu_balance)));
        assertEquals("3135", balanceOnServer("premium@gmail.com"));
        // Done once, the campaign is not offered again.
        waitFor(() -> back.get().findViewById(R.id.txt_no_campaign_to_subscribe).getVisibility() == View.VISIBLE);
    }

    @Test
    public void subscribeTaskNotDoneAsksToSubscribeAgain() {
        ActivityController<HomeActivity> app = openTab("new@gmail.com", R.id.navigation_subscribe);
        waitFor(() -> "Channel A".equals(text(app, R.id.txt_campaign_name)));

        // An empty onYouTube means nothing was done on YouTube, so the check fails, a dialog
        // offers to subscribe again and the balance stays at 500.
        takeTask(app, R.id.layout_subscribe, () -> {
        });
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView again = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_dialog_positive_btn);
        assertEquals("SUBSCRIBE AGAIN", again.getText().toString());
        assertEquals("500", balanceOnServer("new@gmail.com"));
    }

    @Test
    public void likeTaskIsPaidAndTheRewardedAdAddsItsCoins() {
        // 29 likes are already counted for the day, so this like reaches the limit of 30.
        new Pref(context).saveValue("LIKE_LIMIT", 29);
        ActivityController<HomeActivity> app = openTab("new@gmail.com", R.id.navigation_like);
        waitFor(() -> "Video B1".equals(text(app, R.id.txt_campaign_name)));
        assertEquals("65", text(app, R.id.txt_campaign_points));

        ActivityController<HomeActivity> back = takeTask(app, R.id.layout_like, () -> {
            try {
                youTubeAs("new@gmail.com").videos().rate("video_b1", "like").execute();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // 500 + 65 for the like + 20 for the rewarded ad that follows.
        waitFor(() -> "585".equals(text(back, R.id.txt_menu_balance)));
        assertEquals("585", balanceOnServer("new@gmail.com"));
        // That like was the day's last: the next campaign is not loaded.
        assertTrue(ShadowToast.showedToast("Your daily limit(30) for channel like is finished"));
    }

    @Test
    public void viewTaskIsPaidOnceTheTimerEnded() {
        ActivityController<HomeActivity> app = openTab("new@gmail.com", R.id.navigation_view);
        waitFor(() -> "Video B1".equals(text(app, R.id.txt_campaign_name)));
        // See next skips to the next video campaign.
        app.get().findViewById(R.id.layout_see_next).performClick();
        assertEquals("Video C1", text(app, R.id.txt_campaign_name));
        assertEquals("15", text(app, R.id.txt_campaign_points));

        ActivityController<HomeActivity> back = takeTask(app, R.id.layout_view, () -> {
        });
        // The new balance is checked both in the menu and on the server.
        waitFor(() -> "535".equals(text(back, R.id.txt_menu_balance)));
        assertEquals("535", balanceOnServer("new@gmail.com"));
        // The paid view took the VIEW_LIMIT counter from 0 to 1.
        assertEquals(1, new Pref(context).getIntValue("VIEW_LIMIT"));
    }

    @Test
    public void dailyLimitHoldsForADay() {
        Pref pref = new Pref(context);
        // The limit was reached 23 hours ago, still within the day, so the tab refuses to load.
        pref.saveValue("VIEW_LIMIT", 30);
        pref.saveValue("VIEW_TIMESTAMP", String.valueOf(System.currentTimeMillis() - 23 * HOUR));
        ActivityController<HomeActivity> app = openTab("new@gmail.com", R.id.navigation_view);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your daily limit(30) for video view is finished", ShadowToast.getTextOfLatestToast());
        // With the limit reached the campaign layout is not shown.
        assertNotEquals(View.VISIBLE, app.get().findViewById(R.id.layout_container).getVisibility());

        // A day after the last paid view, the counter is back at 0.
        pref.saveValue("VIEW_TIMESTAMP", String.valueOf(System.currentTimeMillis() - 24 * HOUR));
        BottomNavigationView navigation = app.get().findViewById(R.id.bottom_navigation);
        // Switching away and back reloads the view tab, which checks the limit again with the
        // older timestamp.
        navigation.setSelectedItemId(R.id.navigation_home);
        navigation.setSelectedItemId(R.id.navigation_view);
        waitFor(() -> "Video B1".equals(text(app, R.id.txt_campaign_name)));
    }
}
