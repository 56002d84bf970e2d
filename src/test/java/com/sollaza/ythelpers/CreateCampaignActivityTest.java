/*
 * Tests the create-campaign screen. A pasted YouTube url is reduced to a video id, looked up on
 * the stub YouTube, priced by campaign type, item count and account, and paid from the balance on
 * the server. The type extra follows the create dialog: 0 subscribers, 1 views, 2 likes, plus 3,
 * the type the review test uses.
 */
package com.sollaza.ythelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Model.CampaignModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CreateCampaignActivityTest extends AppTest {

    /**
     * startApp comes first so that Common.userModel holds the signed-in user the activity prices
     * and pays with.
     */
    private CreateCampaignActivity open(String account, int type) {
        startApp(account);
        return Robolectric.buildActivity(CreateCampaignActivity.class,
                new Intent(context, CreateCampaignActivity.class).putExtra("type", type)).setup().get();
    }

    private static void search(CreateCampaignActivity activity, String url) {
        ((EditText) activity.findViewById(R.id.edt_video_url)).setText(url);
        activity.findViewById(R.id.btn_search).performClick();
    }

    private static String text(CreateCampaignActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void videoIsLookedUpPricedAndCreatedFromTheBalance() {
        CreateCampaignActivity activity = open("premium@gmail.com", 0);
        search(activity, "https://www.youtube.com/watch?v=video_a1");
        waitFor(() -> activity.findViewById(R.id.layout_campaign_details).getVisibility() == View.VISIBLE);
        assertEquals("Channel A", text(activity, R.id.txt_campaign_name));
        assertEquals("UC_channel_a", text(activity, R.id.txt_campaign_item_channel_id));
        // 10 subscribers for 30 s: 1350, less the premium 10% per full 100.
        assertEquals("1220", text(activity, R.id.txt_total_amount));

        ((Spinner) activity.findViewById(R.id.spinner_item_count)).setSelection(1);
        // With position 1 the count is 20 (see the stored count below): 2700, less the premium
        // 270, gives 2430. Per item that is 2430 / 20 = 121.5, shown as 121.
        waitFor(() -> "2430".equals(text(activity, R.id.txt_total_amount)));
        assertEquals("121", text(activity, R.id.txt_per_item_charges));

        activity.findViewById(R.id.btn_create_campaign).performClick();
        // The activity finishes once the campaign is created.
        waitFor(activity::isFinishing);
        List<CampaignModel> campaigns = server().getUserCampaign(Common.userModel.getId()).blockingFirst();
        assertEquals(1, campaigns.size());
        // The campaign is stored with the short youtu.be url, whatever form of url was typed.
        assertEquals("https://youtu.be/video_a1", campaigns.get(0).getUrl());
        assertEquals(20, campaigns.get(0).getCount());
        // The premium account started with 3000; 3000 − 2430 leaves 570, on the server and in the
        // local user alike.
        assertEquals("570", balanceOnServer("premium@gmail.com"));
        assertEquals("570", Common.userModel.getBalance());
    }

    @Test
    public void refusedUrlShowsItsErrorAndLooksNothingUp() {
        CreateCampaignActivity activity = open("premium@gmail.com", 2);
        // A url without a scheme is refused. waitFor(() -> true) idles once, and the search button
        // is still enabled with the details hidden, so no lookup ran.
        search(activity, "www.youtube.com/watch?v=video_b1");
        waitFor(() -> true);
        assertEquals("Please fill in the field correctly", ((EditText) activity.findViewById(R.id.edt_video_url)).getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_campaign_details).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_search).isEnabled());
    }

    @Test
    public void idIsTakenFromAnyParameterOrShortLinkAndShortTextIsRefused() {
        CreateCampaignActivity activity = open("new@gmail.com", 1);
        // The id is taken from the v parameter wherever it sits in the query, and from the path of
        // a short link with its query dropped.
        search(activity, "https://www.youtube.com/watch?feature=share&v=video_b1&t=5");
        waitFor(() -> "Video B1".equals(text(activity, R.id.txt_campaign_name)));
        search(activity, "https://youtu.be/video_c1?si=abc");
        waitFor(() -> "Video C1".equals(text(activity, R.id.txt_campaign_name)));

        ((EditText) activity.findViewById(R.id.edt_video_url)).setText("abc");
        // Text this short is refused as an id when creating, with a toast rather than a field
        // error.
        activity.findViewById(R.id.btn_create_campaign).performClick();
        assertEquals("Please enter a valid ID in Search bar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownVideoGivesTheSearchBack() {
        CreateCampaignActivity activity = open("new@gmail.com", 0);
        search(activity, "https://youtu.be/no_such_video");
        // The search button becomes enabled again once the failed lookup has ended, which is the
        // signal to wait for.
        waitFor(() -> activity.findViewById(R.id.btn_search).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Please add a correct video url", ((EditText) activity.findViewById(R.id.edt_video_url)).getError().toString());
    }

    @Test
    public void reviewCampaignIsPriced() {
        CreateCampaignActivity activity = open("new@gmail.com", 3);
        search(activity, "https://youtu.be/video_b1");
        // Review type 3 costs 750 in total at 15 per item, which is 50 items.
        waitFor(() -> "750".equals(text(activity, R.id.txt_total_amount)));
        assertEquals("15", text(activity, R.id.txt_per_item_charges));
    }

    @Test
    public void tooSmallBalanceCreatesNothing() {
        CreateCampaignActivity activity = open("new@gmail.com", 1);
        search(activity, "https://youtu.be/video_b1");
        waitFor(() -> "750".equals(text(activity, R.id.txt_total_amount)));
        assertEquals("Video B1", text(activity, R.id.txt_campaign_name));
        activity.findViewById(R.id.btn_create_campaign).performClick();
        assertEquals("You don't have required amount in your wallet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().getUserCampaign(Common.userModel.getId()).blockingFirst().size());
        assertEquals("500", balanceOnServer("new@gmail.com"));
    }
}
