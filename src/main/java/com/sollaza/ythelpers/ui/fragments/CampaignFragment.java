/*
 * Shows the signed-in user's campaigns and lets them start a new one. init binds views, builds the
 * loading dialog and sets click listeners. When the device is online and no "unsub" entry is
 * stored, initView sets up the list and loadCampaignItems fetches campaigns through RxJava,
 * switching between the list and an empty layout. A stored "unsub" entry shows a subscribe prompt
 * instead, and onResume reloads once the entry is gone. onClick checks a per-user campaign limit
 * against the last loaded list, then shows a type dialog whose choice opens CreateCampaignActivity
 * with type 0, 1 or 2.
 */
package com.sollaza.ythelpers.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollaza.ythelpers.Adapter.CampaignAdapter;
import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.CreateCampaignActivity;
import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.R;
import com.sollaza.ythelpers.Retrofit.IMySub4SubAppAPI;
import com.sollaza.ythelpers.UnSubChannelListActivity;

import io.paperdb.Paper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CampaignFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recycler_campaign;
    private LinearLayout layout_create_campaign;
    private LinearLayout layout_campaign_background;
    private FloatingActionButton fab_create_campaign;

    /**
     * Holds the fetch subscription started in loadCampaignItems.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private IMySub4SubAppAPI sub4SubAppAPI;
    /**
     * Last list the server returned; it stays null until the first successful response, and
     * onClick counts its size for the limit.
     */
    private List<CampaignModel> campaignModels;

    /**
     * dialog is the loading dialog shown during a fetch; dialogCreateCampaign is rebuilt on each
     * call to showCreateCampaignLayout.
     */
    private AlertDialog dialog;
    private Context context;
    private AlertDialog dialogCreateCampaign;
    private CardView layout_subscribe_channel;
    private LinearLayout linear_layout_subscribe_channel;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for init and initView, which run from onCreateView after onAttach, and for the
        // response callbacks.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_campaign, container, false);
        // init must come first, because initView and loadCampaignItems use the recycler, layouts
        // and loading dialog it sets.
        init(root);
        initView();
        return root;
    }

    private void init(View v) {
        // Paper must be initialised before the Paper.book reads in initView and onResume.
        Paper.init(context);

        recycler_campaign = v.findViewById(R.id.recycler_campaign);
        layout_create_campaign = v.findViewById(R.id.layout_create_campaign);
        layout_subscribe_channel = v.findViewById(R.id.layout_subscribe_channel);
        layout_campaign_background = v.findViewById(R.id.layout_campaign_background);
        linear_layout_subscribe_channel = v.findViewById(R.id.linear_layout_subscribe_channel);
        fab_create_campaign = v.findViewById(R.id.fab_add_campaign);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The transparent window background leaves only the inflated layout visible.
        builder.setView(getLayoutInflater().inflate(R.layout.layout_dialog, null));
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initListener();

    }

    private void initListener() {
        layout_create_campaign.setOnClickListener(this);
        fab_create_campaign.setOnClickListener(this);
        layout_subscribe_channel.setOnClickListener(this);

    }

    private void initView() {

        // The API client is set before any load, since loadCampaignItems calls it.
        sub4SubAppAPI = Functions.getAPI(context);

        recycler_campaign.setHasFixedSize(true);
        recycler_campaign.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        if (Functions.isInternetAvailable(context)) {

            // A stored "unsub" entry blocks loading: only the subscribe prompt is made visible.
            if (Paper.book().read("unsub") == null)
                loadCampaignItems();
            else {
                linear_layout_subscribe_channel.setVisibility(View.VISIBLE);
            }

        } else {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    private void loadCampaignItems() {
        dialog.show();

        // subscribeOn runs the request on the io scheduler, and observeOn brings results back to
        // the main thread, where the views are changed.
        compositeDisposable.add(
                sub4SubAppAPI.getUserCampaign(Common.userModel.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(campaignModels -> {

                            // campaignModels is assigned for an empty response too, so the limit
                            // check counts what the server holds now.
                            this.campaignModels = campaignModels;
                            // A non-empty list swaps the large create layout for the FAB and shows
                            // the list; an empty one shows only the create layout.
                            if (campaignModels.size() > 0) {
                                fab_create_campaign.setVisibility(View.VISIBLE);
                                layout_create_campaign.setVisibility(View.GONE);

                                layout_campaign_background.setVisibility(View.VISIBLE);
                                recycler_campaign.setVisibility(View.VISIBLE);
                                loadItemInRecyclerView();
                            } else {
                                fab_create_campaign.setVisibility(View.GONE);
                                layout_create_campaign.setVisibility(View.VISIBLE);

                                layout_campaign_background.setVisibility(View.GONE);
                                recycler_campaign.setVisibility(View.GONE);
                            }

                            dismissDialog();

                        }, throwable -> {
                            // On failure the views and campaignModels keep their previous state.
                            dismissDialog();
                            Toast.makeText(context, "There must be some error", Toast.LENGTH_SHORT).show();
                        }));
    }

    private void loadItemInRecyclerView() {
        // A new adapter replaces any earlier one on every load.
        CampaignAdapter adapter = new CampaignAdapter(context, this.campaignModels);
        recycler_campaign.setAdapter(adapter);

        // The adapter calls this listener to switch the screen to the same empty state an empty
        // response gives.
        adapter.setListener(() -> {
            fab_create_campaign.setVisibility(View.GONE);
            layout_create_campaign.setVisibility(View.VISIBLE);
            recycler_campaign.setVisibility(View.GONE);
            layout_campaign_background.setVisibility(View.GONE);
        });
    }


    private void showCreateCampaignLayout() {

        View createCampaignLayout = LayoutInflater.from(context).inflate(R.layout.layout_new_campaign_dialog, null);
        Button btn_cancel_dialog = createCampaignLayout.findViewById(R.id.btn_cancel_dialog);
        LinearLayout layout_subscriber = createCampaignLayout.findViewById(R.id.layout_subscriber);
        LinearLayout layout_views = createCampaignLayout.findViewById(R.id.layout_views);
        LinearLayout layout_likes = createCampaignLayout.findViewById(R.id.layout_likes);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createCampaignLayout);
        dialogCreateCampaign = builder.create();
        // Touches outside do not close the dialog, so a type choice or the cancel button handled
        // in onClick closes it.
        dialogCreateCampaign.setCanceledOnTouchOutside(false);
        if (dialogCreateCampaign.getWindow() != null) {
            dialogCreateCampaign.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialogCreateCampaign.show();


        //Click listeners
        layout_subscriber.setOnClickListener(this);
        layout_likes.setOnClickListener(this);
        layout_views.setOnClickListener(this);
        btn_cancel_dialog.setOnClickListener(this);


    }


    private void goToCreateCampaignActivity(int type) {
        Intent intent = new Intent(context, CreateCampaignActivity.class);
        // The type extra carries 0 for subscribers, 1 for views and 2 for likes, matching onClick.
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * A late response can arrive after the window is gone. dismiss would then throw
     * BadTokenException or IllegalArgumentException, so both are caught.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
            //not attached to window manager
        }
    }

    @Override
    public void onClick(View v) {
        // While campaignModels is null, no limit check applies. The toast texts name 10 and 2
        // independently of the LIMIT_FOR_* resource values.
        if (v.getId() == R.id.layout_create_campaign || v.getId() == R.id.fab_add_campaign) {
            // Example: a premium user with 10 loaded campaigns is blocked if the premium resource
            // parses to 10, since 10 >= 10. parseInt throws if the resource is not a whole number.
            if (Common.userModel.isPremium() && campaignModels != null)  //if premium
            {
                if (campaignModels.size() >= Integer.parseInt(getString(R.string.LIMIT_FOR_PREMIUM_USER))) {
                    Toast.makeText(context, "Your campaign limit expired, You can make upto 10 campaign", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (campaignModels != null) //if is normal user
            {
                if (campaignModels.size() >= Integer.parseInt(getString(R.string.LIMIT_FOR_NORMAL_USER))) {
                    Toast.makeText(context, "Your campaign limit is expired, You can make upto 2 campaign", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Reached when the user is under the limit or no list has loaded yet.
            showCreateCampaignLayout();
        } else if (v.getId() == R.id.layout_subscribe_channel) {
            startActivity(new Intent(context, UnSubChannelListActivity.class));


        } else {
            // Only the dialog's own views reach this branch, so dialogCreateCampaign is set; the
            // cancel button matches none of the three ids below and just closes the dialog.
            dialogCreateCampaign.dismiss();

            if (v.getId() == R.id.layout_subscriber)
                goToCreateCampaignActivity(0);
            if (v.getId() == R.id.layout_views)
                goToCreateCampaignActivity(1);
            if (v.getId() == R.id.layout_likes)
                goToCreateCampaignActivity(2);
        }
    }

    @Override
    public void onResume() {
        // onResume also runs on first display, right after onCreateView, and on each return, such
        // as from UnSubChannelListActivity or CreateCampaignActivity, so the list is fetched
        // again.
        if (Paper.book().read("unsub") == null) {
            // Once the channels are subscribed again, the prompt gives way to the list.
            linear_layout_subscribe_channel.setVisibility(View.GONE);
            loadCampaignItems();
        }
        super.onResume();
    }
}
