/*
 * Tests HomeActivity's start: sign-in with the device's Google account, the bottom navigation
 * putting each item's fragment in frame_container, back on the first tab leaving the app, and the
 * refusal to start without an account.
 */
package com.sollaza.ythelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.ui.fragments.CampaignFragment;
import com.sollaza.ythelpers.ui.fragments.LikesFragment;
import com.sollaza.ythelpers.ui.fragments.SubscribeFragment;
import com.sollaza.ythelpers.ui.fragments.ViewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

    /**
     * The fragment currently in frame_container, that is, the open tab.
     */
    private static Fragment tab(ActivityController<HomeActivity> app) {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void newAccountSignsInAndEachTabOpensItsFragment() {
        ActivityController<HomeActivity> app = startApp("new@gmail.com");
        // The server answers a new account's login with a balance of 500, and the menu shows it.
        assertEquals("new@gmail.com", Common.userModel.getName());
        assertEquals("500", text(app, R.id.txt_menu_balance));
        // No campaign yet: the campaign tab offers to create one.
        waitFor(() -> app.get().findViewById(R.id.layout_create_campaign).getVisibility() == View.VISIBLE);
        assertTrue(tab(app) instanceof CampaignFragment);

        BottomNavigationView navigation = app.get().findViewById(R.id.bottom_navigation);
        Menu menu = navigation.getMenu();
        int[] items = {R.id.navigation_home, R.id.navigation_subscribe, R.id.navigation_view, R.id.navigation_like};
        Class<?>[] tabs = {CampaignFragment.class, SubscribeFragment.class, ViewsFragment.class, LikesFragment.class};
        // Walking from the last item down makes every selection a change, since home is already
        // selected when the app starts, and it ends back on CampaignFragment.
        for (int i = 3; i >= 0; i--) {
            assertEquals(items[i], menu.getItem(i).getItemId());
            navigation.setSelectedItemId(items[i]);
            // A single idle lets the fragment change run.
            waitFor(() -> true);
            assertEquals(tabs[i], tab(app).getClass());
        }
    }

    @Test
    public void backOnTheFirstTabLeavesTheApp() {
        ActivityController<HomeActivity> app = startApp("new@gmail.com");
        // Back goes through the dispatcher, as a device press would.
        app.get().getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> true);
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void withoutGoogleAccountNothingStarts() {
        // No account is added and startApp is not used, so the activity meets a device without a
        // Google account.
        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Please add a Google account to this device", ShadowToast.getTextOfLatestToast());
        assertNull(app.get().findViewById(R.id.bottom_navigation));
    }
}
