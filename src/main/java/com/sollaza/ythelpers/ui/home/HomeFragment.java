/*
 * Hosts a bottom navigation bar that swaps tab fragments into the activity's frame_container. Each
 * tab press replaces the shown fragment and pushes that change onto the back stack. Paper storage
 * is initialised when the view is built. Two stored keys steer the tabs: "unsub" blocks the
 * subscribe tab, and "type" picks a tab to open on every resume.
 */
package com.sollaza.ythelpers.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sollaza.ythelpers.R;
import com.sollaza.ythelpers.ui.fragments.CampaignFragment;
import com.sollaza.ythelpers.ui.fragments.LikesFragment;
import com.sollaza.ythelpers.ui.fragments.SubscribeFragment;
import com.sollaza.ythelpers.ui.fragments.ViewsFragment;

import io.paperdb.Paper;

public class HomeFragment extends Fragment {


    private BottomNavigationView bottomNavigationView;

    private View view;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);


        init();

        return view;
    }

    private void init() {

        // Paper.init must run before any Paper.book() call, including the one in onResume, which
        // follows onCreateView.
        Paper.init(getContext());

        bottomNavigationView = view.findViewById(R.id.bottom_navigation);

        // The first tab is not put on the back stack, so Back from it leaves the screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, new CampaignFragment()).commit();


        // Returning true marks the pressed item as selected; this includes the subscribe item when
        // no fragment loads.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {

                case R.id.navigation_home:

                    loadFragment(new CampaignFragment());

                    return true;

                case R.id.navigation_like:

                    loadFragment(new LikesFragment());

                    return true;

                case R.id.navigation_subscribe:

                    // Subscribe tab stays inactive once "unsub" has been stored
                    if (Paper.book().read("unsub") == null)
                        loadFragment(new SubscribeFragment());


                    return true;

                case R.id.navigation_view:

                    loadFragment(new ViewsFragment());

                    return true;
            }
            // Unknown item ids return false, so the selection stays where it was.
            return false;
        });

    }

    private void loadFragment(Fragment fragment) {

        // Uses the activity's manager rather than a child manager, so frame_container is looked up
        // through the activity.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        fragmentTransaction.replace(R.id.frame_container, fragment);
        // A null name lets Back pop one tab change at a time.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }


    @Override
    public void onResume() {
        super.onResume();


        // "type" is not cleared here, so each resume with it stored pushes another back-stack
        // entry.
        if (Paper.book().read("type") != null) {

            // The stored value is unboxed to int, so it must have been written as an Integer.
            int type = Paper.book().read("type");


            // For example, type 0 checks menu item 1 and opens SubscribeFragment without the
            // "unsub" check.
            if (type == 0) {

                bottomNavigationView.getMenu().getItem(1).setChecked(true);

                loadFragment(new SubscribeFragment());

            } else if (type == 1) {


                bottomNavigationView.getMenu().getItem(2).setChecked(true);

                loadFragment(new ViewsFragment());

            } else if (type == 2) {

                bottomNavigationView.getMenu().getItem(3).setChecked(true);

                loadFragment(new LikesFragment());

            }

        }

    }
}
