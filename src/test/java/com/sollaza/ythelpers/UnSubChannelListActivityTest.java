/*
 * Tests that leaving a channel the user was paid to subscribe to blocks the task tabs. The home
 * tab then shows a prompt, selecting the subscribe tab leaves CampaignFragment in place, and
 * UnSubChannelListActivity lists the channel. Once the stub YouTube shows the subscription again,
 * the list finishes, Paper's "unsub" entry is cleared, and the campaigns and the subscribe tab
 * come back on resume.
 */
package com.sollaza.ythelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.sollaza.ythelpers.ui.fragments.CampaignFragment;
import com.sollaza.ythelpers.ui.fragments.SubscribeFragment;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UnSubChannelListActivityTest extends AppTest {

    /**
     * Selects the subscribe item and returns the class of the fragment in frame_container;
     * CampaignFragment means the switch was refused.
     */
    private static Class<?> subscribeTab(ActivityController<HomeActivity> app) {
        ((BottomNavigationView) app.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_subscribe);
        waitFor(() -> true);
        return app.get().getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass();
    }

    @Test
    public void leftChannelHidesTheCampaignsUntilSubscribedAgain() throws Exception {
        // user@gmail.com was paid to subscribe to Channel A, and leaves it.
        youTubeAs("user@gmail.com").subscriptions().delete("user@gmail.com/UC_channel_a").execute();
        // The subscription is deleted before the app starts, so its first check already finds the
        // channel missing.
        ActivityController<HomeActivity> app = startApp("user@gmail.com");
        View prompt = app.get().findViewById(R.id.linear_layout_subscribe_channel);
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(CampaignFragment.class, subscribeTab(app));

        prompt.findViewById(R.id.layout_subscribe_channel).performClick();
        // The list activity is built from the intent the prompt's click started.
        ActivityController<UnSubChannelListActivity> list = Robolectric.buildActivity(UnSubChannelListActivity.class,
                shadowOf(app.get()).getNextStartedActivity()).setup();
        // The home screen is paused while the list is in front, so that resume below runs its
        // check again.
        app.pause();
        RecyclerView channels = list.get().findViewById(R.id.recycler_unsub_channel);
        waitFor(() -> channels.getChildCount() == 1);
        assertEquals("Channel A", ((TextView) channels.getChildAt(0).findViewById(R.id.txt_channel_title)).getText().toString());
        // Clicking the row opens the channel's page on YouTube.
        channels.getChildAt(0).performClick();
        assertEquals("https://www.youtube.com/channel/UC_channel_a", shadowOf(list.get()).getNextStartedActivity().getDataString());

        youTubeAs("user@gmail.com").subscriptions().insert("snippet", new Subscription().setSnippet(
                new SubscriptionSnippet().setResourceId(new ResourceId().setChannelId("UC_channel_a")))).execute();
        // Resuming makes the list check subscriptions again; with none missing it finishes and
        // removes "unsub" from Paper.
        list.pause().resume();
        waitFor(() -> list.get().isFinishing());
        assertNull(Paper.book().read("unsub"));

        // Back on the home screen, onResume finds the user subscribed again, hides the prompt and
        // shows the campaigns.
        app.resume();
        waitFor(() -> app.get().findViewById(R.id.recycler_campaign).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(SubscribeFragment.class, subscribeTab(app));
    }
}
