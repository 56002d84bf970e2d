package com.sollaza.ythelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaza.ythelpers.Model.CampaignModel;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CampaignFragmentTest extends AppTest {

    @Test
    public void campaignsAreListedAndDeletedUntilTheCreateStateShows() {
        ActivityController<HomeActivity> app = startApp("user@gmail.com");
        RecyclerView list = app.get().findViewById(R.id.recycler_campaign);
        // The adapter may still be null until the server's answer arrives, so the test waits for
        // it and for both rows.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Video C1", ((TextView) list.getChildAt(0).findViewById(R.id.txt_campaign_title)).getText().toString());

        // Each pass deletes whatever is in row 0, and expected is the count left afterwards: 1,
        // then 0. layout() makes the RecyclerView bind the new first row so that
        // findViewHolderForAdapterPosition(0) finds it on the next pass.
        for (int left = 1; left >= 0; left--) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_campaign).performClick();
            int expected = left;
            waitFor(() -> list.getAdapter().getItemCount() == expected);
            list.layout(0, 0, 100, 100);
        }
        // The server agrees that the user has no campaigns left.
        assertEquals(0, server().getUserCampaign(2).blockingFirst().size());
        // An empty list hides the RecyclerView and shows the create layout in its place.
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.layout_create_campaign).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void createDialogOpensUnderTheLimitAndOpensEachCampaignType() {
        ActivityController<HomeActivity> app = startApp("new@gmail.com");
        View create = app.get().findViewById(R.id.layout_create_campaign);
        waitFor(() -> create.getVisibility() == View.VISIBLE);
        // A choice's index is the type extra it must send: subscriber 0, views 1, likes 2.
        int[] choices = {R.id.layout_subscriber, R.id.layout_views, R.id.layout_likes};
        for (int type = 0; type < 3; type++) {
            create.performClick();
            ShadowDialog.getLatestDialog().findViewById(choices[type]).performClick();
            Intent intent = shadowOf(app.get()).getNextStartedActivity();
            assertEquals(CreateCampaignActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra("type", -1));
        }
    }

    @Test
    public void createDialogStaysClosedAtTheLimit() {
        ActivityController<HomeActivity> app = startApp("user@gmail.com");
        View fab = app.get().findViewById(R.id.fab_add_campaign);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // At the limit the fab shows only a toast; the latest dialog, if there is one, is not the
        // create dialog because it has no layout_subscriber.
        assertEquals("Your campaign limit is expired, You can make upto 2 campaign", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.layout_subscriber));
    }

    @Test
    public void campaignsGoneOnTheServerLiftTheLimitOnResume() {
        ActivityController<HomeActivity> app = startApp("user@gmail.com");
        waitFor(() -> app.get().findViewById(R.id.fab_add_campaign).getVisibility() == View.VISIBLE);
        // The campaigns are removed on the server without the app knowing; only the reload in
        // onResume can notice.
        for (CampaignModel campaign : server().getUserCampaign(2).blockingFirst())
            server().deleteCampaign(2, campaign.getId()).blockingFirst();
        // Pause then resume runs onResume, which must fetch the list again and lift the limit.
        app.pause().resume();
        View create = app.get().findViewById(R.id.layout_create_campaign);
        waitFor(() -> create.getVisibility() == View.VISIBLE);
        create.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.layout_subscriber));
    }
}
