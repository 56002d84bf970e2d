/*
 * Shows one YouTube subscription campaign at a time from a server list, lets the user skip it or
 * open the YouTube flow to subscribe and like, and on return checks both through the YouTube Data
 * API before crediting coins. Control runs from onResume: if a campaign was stored in Paper under
 * "type" and "model", checkSub runs, then checkLikes, then likeComplete, which makes three chained
 * server calls. After that, requestNext waits (rewarded ad or a 10 s countdown for non-premium
 * users) and returns to checkForSubscribeLimit and loadSubscribeCampaign. The head of
 * campaignModels is the shown campaign, the single wait dialog is shared by every step, and the
 * "SUBSCRIBE_LIMIT" preference counts credited campaigns.
 */
package com.sollaza.ythelpers.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.VideoListResponse;
import com.squareup.picasso.Picasso;
import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.Common.Pref;
import com.sollaza.ythelpers.LaunchYoutubeServiceActivity;
import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.R;
import com.sollaza.ythelpers.Retrofit.IMySub4SubAppAPI;

import de.hdodenhof.circleimageview.CircleImageView;

import io.paperdb.Paper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

/**
 * Also listens to its own two cards and to rewarded video events; ads are only set up for
 * non-premium users.
 */
public class SubscribeFragment extends Fragment implements View.OnClickListener, RewardedVideoAdListener {

    /**
     * Set in onAttach, so it is available in init and every later callback.
     */
    private Context context;
    private IMySub4SubAppAPI sub4SubAppAPI;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Index 0 is always the campaign on screen; a successful load replaces the whole list and
     * see-next removes the head.
     */
    private List<CampaignModel> campaignModels;
    private CircleImageView img_campaign;
    private TextView txt_campaign_time, txt_campaign_name, txt_campaign_points;
    private LinearLayout subscribeCardView, seeNextCardView;
    /**
     * Shared wait dialog, shown by campaign loading, both check tasks and the crediting chain;
     * subscriberErrorDialog uses its own local dialog instead.
     */
    private AlertDialog dialog;
    /**
     * txt_menu_balance is only bound in onPrepareOptionsMenu, so balance updates need the menu to
     * have been prepared first.
     */
    private TextView txt_dialog_detail,txt_menu_balance,txt_error;
    private ProgressDialog progressDialog;
    /**
     * Created only when the user is not premium; requestNext only reaches showWaitDialog for
     * non-premium users, so it is set whenever it is used.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Holds the "SUBSCRIBE_LIMIT" counter and "SUBSCRIBE_TIMESTAMP" written after each credited
     * campaign.
     */
    private Pref pref;
    private RelativeLayout layout_container;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu runs and binds the balance view in the action bar.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_subscribe,container,false);
        init(view);
        return view;
    }

    private void init(View view) {
        // Paper must be initialised here, before onResume reads the book for a pending campaign.
        Paper.init(context);
        pref=new Pref(context);
        txt_error=view.findViewById(R.id.txt_no_campaign_to_subscribe);
        txt_campaign_name=view.findViewById(R.id.txt_campaign_name);
        txt_campaign_points=view.findViewById(R.id.txt_campaign_points);
        txt_campaign_time=view.findViewById(R.id.txt_campaign_time);
        img_campaign=view.findViewById(R.id.img_sub_campaign);
        layout_container=view.findViewById(R.id.layout_container);
        seeNextCardView=view.findViewById(R.id.layout_see_next);
        subscribeCardView=view.findViewById(R.id.layout_subscribe);

        // API client used for loading campaigns, crediting and the rewarded balance update.
        sub4SubAppAPI=Functions.getAPI(context);

        initView(view);

    }

    /**
     * The wait dialog is built once and reused; its detail text stays hidden until a check task
     * sets and shows it.
     */
    private void initView(View view) {
        seeNextCardView.setOnClickListener(this);
        subscribeCardView.setOnClickListener(this);

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        View view1=getLayoutInflater().inflate(R.layout.layout_dialog,null);
        txt_dialog_detail=view1.findViewById(R.id.txt_wait_dialog_details);
        txt_dialog_detail.setVisibility(View.GONE);
        builder.setView(view1);

        dialog=builder.create();
        // A transparent window background lets the inflated layout supply its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Premium users get neither banner nor rewarded ad, which is why the rewarded ad field
        // stays unset for them.
        if (!Common.userModel.isPremium()){
            initRewardedAD();
            initBannerAd(view);
        }
    }

    private void initRewardedAD() {
        mRewardedVideoAd=MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_video_id),new AdRequest.Builder().build());
    }

    private void initBannerAd(View view) {
        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the stored counter with a limit read from a string resource and parsed as an int,
     * choosing the resource by premium status. For example, a counter of 5 under a limit of 6
     * loads a campaign; at 6 only the toast shows. The counter rises in likeComplete.
     */
    private void checkForSubscribeLimit() {
        if (Common.userModel.isPremium()){
            if (pref.getIntValue("SUBSCRIBE_LIMIT")<Integer.parseInt(getString(R.string.WATCH_LIMIT_FOR_PREMIUM_USER)))
                loadSubscribeCampaign();
            else
                Toast.makeText(context, "Your daily limit(40) for channel subscribe is finished", Toast.LENGTH_SHORT).show();
        }
        else{
            if(pref.getIntValue("SUBSCRIBE_LIMIT")<Integer.parseInt(getString(R.string.WATCH_LIMIT_FOR_NORMAL_USER)))
                loadSubscribeCampaign();
            else
                Toast.makeText(context, "Your daily limit(30) for channel subscribe is finished", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches campaigns for the current user id, with the request on the io scheduler and results
     * handled on the main thread. The wait dialog stays up until either callback dismisses it.
     */
    private void loadSubscribeCampaign() {
        try {
            dialog.show();
            // The catch below only covers the synchronous dialog.show() and subscribe call, for
            // the case where the window token is no longer valid.
            compositeDisposable.add(sub4SubAppAPI.getCampaign(Common.userModel.getId(), 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(campaignModels -> {

                        // A non-empty result replaces the list and shows its head; an empty one
                        // hides the campaign card and shows the no-campaign text.
                        if (campaignModels.size()>0){
                            this.campaignModels=campaignModels;
                            loadCampaign();
                            layout_container.setVisibility(View.VISIBLE);
                        }
                        else{
                            layout_container.setVisibility(View.GONE);
                            txt_error.setVisibility(View.VISIBLE);
                        }

                        dialog.dismiss();
                    },throwable -> {
                        dialog.dismiss();
                        Toast.makeText(context, "There must be some error", Toast.LENGTH_SHORT).show();
                    }));
        }
        catch (WindowManager.BadTokenException e){

        }

    }

    /**
     * Fills the card from index 0. The points text comes from Functions.getCampaignPoints(count,
     * time, type), the same call likeComplete parses to credit coins, so the shown points match
     * what is credited.
     */
    private void loadCampaign() {
        if (campaignModels.size()>0){
            Picasso.get().load(campaignModels.get(0).getImage())
                    .into(img_campaign);
            txt_campaign_name.setText(campaignModels.get(0).getTitle());
            txt_campaign_time.setText(String.valueOf(campaignModels.get(0).getTime()));
            txt_campaign_points.setText(Functions.getCampaignPoints(campaignModels.get(0).getCount(),
                    campaignModels.get(0).getTime(),campaignModels.get(0).getType()));
        }
        else {
            layout_container.setVisibility(View.GONE);
            txt_error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * See-next drops the head and shows the new one. For example, with 3 campaigns two taps leave
     * the last one shown, and a third tap empties the list so loadCampaign shows the error text.
     */
    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.layout_see_next){
            if (campaignModels.size()>0){
                campaignModels.remove(0);
                loadCampaign();
            }
            else{
                layout_container.setVisibility(View.GONE);
                txt_error.setVisibility(View.VISIBLE);
            }
        }
        else if (v.getId()==R.id.layout_subscribe){
            // Increments the "subQouta" value, with 0 read when it is absent.
            Paper.book().write("subQouta",Paper.book().read("subQouta",0)+1);
            // Storing type and model marks a pending check, and onResume acts on it when the user
            // returns from the launched activity.
            Paper.book().write("type",campaignModels.get(0).getType());
            Paper.book().write("model",campaignModels.get(0));

            startActivity(new Intent(context, LaunchYoutubeServiceActivity.class));
        }

    }

    /**
     * Runs on first display and again on return from LaunchYoutubeServiceActivity. A pending model
     * triggers verification of its channel; otherwise a new campaign is loaded only when the
     * internet is available.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Paper.book().read("type")!=null && Paper.book().read("model")!=null)
        {
            CampaignModel model=Paper.book().read("model");
            new checkSub(Functions.getAccountCredential(context),model.getChannelId(),context).execute();
        }
        else{
            if (Functions.isInternetAvailable(context))
                checkForSubscribeLimit();
            else
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the action view each time the menu is prepared, so txt_menu_balance always points
     * at the current view and shows the current balance.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem=menu.findItem(R.id.menu_balance);
        MenuItemCompat.setActionView(menuItem,R.layout.layout_menu);
        RelativeLayout relativeLayout=(RelativeLayout)MenuItemCompat.getActionView(menuItem);
        txt_menu_balance=relativeLayout.findViewById(R.id.txt_menu_balance);
        txt_menu_balance.setText(String.valueOf(Common.userModel.getBalance()));
    }

    /**
     * Checks whether the signed-in account subscribes to the campaign channel: subscriptions.list
     * with forChannelId and mine=true returns a non-empty list only in that case.
     */
    public class checkSub extends AsyncTask<Void, Void, Boolean> {

        private GoogleAccountCredential accountCredential;
        private String channelId;
        private YouTube mService;
        private Exception mLastError = null;

        public checkSub(GoogleAccountCredential accountCredential, String channelId, Context context) {
            this.accountCredential = accountCredential;
            this.channelId = channelId;
            // The client uses the account credential from Functions and a root URL from a string
            // resource, and checkLikes builds the same kind of client.
            mService = new YouTube.Builder(
                    AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), accountCredential)
                    .setApplicationName(context.getString(R.string.app_name))
                    .setRootUrl(context.getString(R.string.youtube_api_url))
                    .build();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Any exception is kept and the task cancelled, so onCancelled runs instead of
            // onPostExecute and picks a reaction from the kind of exception.
            try {
                return getDataFromApi();
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                return null;
            }
        }

        private Boolean getDataFromApi() throws IOException {
            List<Subscription> subscriptions = mService.subscriptions().list("snippet")
                    .setForChannelId(channelId).setMine(true).execute().getItems();
            // A null or empty item list both count as not subscribed.
            if (subscriptions != null && subscriptions.size() > 0)
                return true;
            else
                return false;
        }

        /**
         * Reuses the shared wait dialog with its detail line made visible; it may already be
         * showing from an earlier step.
         */
        @Override
        public void onPreExecute() {
            txt_dialog_detail.setText("Checking subscription");
            txt_dialog_detail.setVisibility(View.VISIBLE);
            if (!dialog.isShowing())
                dialog.show();
        }

        /**
         * A false result asks the user to subscribe again. A true result chains into checkLikes
         * with the same credential and channel, leaving the wait dialog open for it.
         */
        @Override
        public void onPostExecute(Boolean isSubscribed) {
            if (!isSubscribed)
                subscriberErrorDialog("CHANNEL SUBSCRIBED");
            else
                    new checkLikes(accountCredential,channelId).execute();
        }

        /**
         * With no stored error, or an error of another kind, the subscribe-again dialog appears. A
         * Play services error shows the availability dialog, and a recoverable auth error starts
         * the consent intent with request code 1001.
         */
        @Override
        public void onCancelled() {
            try {
                if (mLastError == null) {
                    subscriberErrorDialog("CHANNEL SUBSCRIBED");
                } else if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            1001);
                } else {
                    subscriberErrorDialog("CHANNEL SUBSCRIBED");
                }
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * The section text picks the wording: anything containing "SUBSCRIBED" gives action SUBSCRIBE
     * and adds " subscribe and" to the detail, and anything else, such as "VIDEO LIKED", gives
     * LIKE. For example, "CHANNEL SUBSCRIBED" yields the button "SUBSCRIBE AGAIN" and the detail
     * "You have to subscribe and like this video ...".
     */
    public void subscriberErrorDialog(String section) {
        String action = "",subscribeText="";
        if (section.contains("SUBSCRIBED")) {
            action = "SUBSCRIBE";
            subscribeText=" subscribe and";
        }
        else {
            action = "LIKE";
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_info_dialog, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        TextView txt_header = view.findViewById(R.id.txt_dialog_header);
        TextView txt_detail = view.findViewById(R.id.txt_dialog_detail);
        TextView txt_positive_btn = view.findViewById(R.id.txt_dialog_positive_btn);
        TextView txt_negative_btn = view.findViewById(R.id.txt_dialog_negative_btn);
        LinearLayout layout_positive_btn = view.findViewById(R.id.layout_dialog_positive_btn);
        LinearLayout layout_negative_btn = view.findViewById(R.id.layout_dialog_negative_btn);

        txt_header.setText(section);

        String detail = "You have to"  +subscribeText+ " like this video to get coin if you "+
                "subscribed and liked but can not get coin, " +
                        "please check if your account logged in this app and YT app is same or not. " +
                "If there are more than 1 channel in same google account, " +
                        "please use 1st channel, " +
                "we do not support brand channel";


        builder.setView(view);

        // This local dialog shadows the shared wait dialog field, so dismissing it leaves the wait
        // dialog untouched.
        android.app.AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        txt_positive_btn.setText(action + " AGAIN");
        txt_negative_btn.setText("CANCEL");

        txt_detail.setText(detail);

        // Retry keeps "type" and "model" in Paper, so the next onResume verifies the same campaign
        // again, and it sets "recheck" before relaunching the YouTube activity.
        layout_positive_btn.setOnClickListener(v -> {
            dialog.dismiss();
            Paper.book().write("recheck", true);
            startActivity(new Intent(context, LaunchYoutubeServiceActivity.class));
        });

        // Cancel deletes the pending campaign so onResume will not re-verify it, then loads a
        // fresh campaign list.
        layout_negative_btn.setOnClickListener(v -> {
            Paper.book().delete("type");
            Paper.book().delete("model");
            loadSubscribeCampaign();
            dialog.dismiss();
        });

        // Not cancelable, so the user must pick one of the two buttons, and each one decides what
        // happens to the pending campaign.
        dialog.setCancelable(false);
        try {
            dialog.show();
        }
        catch (WindowManager.BadTokenException e){

        }
    }

    /**
     * Uses request code 1002, distinct from the 1001 used for the auth consent intent.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
        GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionStatusCode, 1002).show();
    }

    /**
     * Checks the like through videos.list with myRating=like, which lists videos the signed-in
     * account has liked. Only the channel of the first returned video is compared with the
     * campaign channel.
     */
    private class checkLikes extends AsyncTask<Void, Void, VideoListResponse> {
        private String channelID;
        private YouTube mService;
        private Exception mLastError = null;
        public checkLikes(GoogleAccountCredential credential, String channelId) {
            this.channelID=channelId;
            mService = new YouTube.Builder(
                    AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                    .setApplicationName(getString(R.string.app_name))
                    .setRootUrl(getString(R.string.youtube_api_url))
                    .build();
        }

        @Override
        public VideoListResponse doInBackground(Void... voids) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                return null;
            }        }

        /**
         * Returns null when the account has no liked items, which onPostExecute treats the same as
         * a channel mismatch.
         */
        private VideoListResponse getDataFromApi() throws IOException {
            VideoListResponse response=mService.videos().list("snippet")
                    .setMyRating("like")
                    .execute();
            if (response.getItems()!=null && response.getItems().size()>0){
                return response;
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            txt_dialog_detail.setText("Checking video liked");
            if (!dialog.isShowing())
                dialog.show();
        }

        /**
         * Closes the wait dialog before branching, because both the error dialog and likeComplete
         * follow; likeComplete shows the wait dialog again for its server calls.
         */
        @Override
        public void onPostExecute(VideoListResponse response) {
            try{
                if (dialog!=null && dialog.isShowing())
                    dialog.dismiss();
            }catch (WindowManager.BadTokenException e){

            }
            if (response==null)
            {
                subscriberErrorDialog("VIDEO LIKED");
            }
            else {
                // A match means the first liked video belongs to the campaign channel, and only
                // then is the campaign credited.
                if (channelID.equals(response.getItems().get(0).getSnippet().getChannelId())){
                    // The campaign comes back from Paper, where onClick stored it before the
                    // YouTube activity was launched.
                    likeComplete(Paper.book().read("model"));
                }
                else{
                    subscriberErrorDialog("VIDEO LIKED");                }
            }
        }

        /**
         * Same error branching as checkSub, with the like-again wording.
         */
        @Override
        public void onCancelled() {
            if (mLastError==null){
                subscriberErrorDialog("VIDEO LIKED");
            }
            else if (mLastError instanceof GooglePlayServicesAvailabilityIOException){
                showGooglePlayServicesAvailabilityErrorDialog(
                        ((GooglePlayServicesAvailabilityIOException) mLastError)
                                .getConnectionStatusCode()
                );
            }
            else if (mLastError instanceof UserRecoverableAuthIOException) {
                startActivityForResult(
                        ((UserRecoverableAuthIOException) mLastError).getIntent(),
                        1001);
            }
            else {
                subscriberErrorDialog("VIDEO LIKED");
            }
        }
    }

    /**
     * Credits a verified campaign through three server calls, each started only after the previous
     * one reports success: updateCampaign with the points, updateUserLog, then updateSubscriberLog
     * using the id returned by the user log. A failure at any step shows the message and leaves
     * "type" and "model" in Paper, so the next onResume verifies the campaign again. A null model
     * does nothing.
     */
    private void likeComplete(CampaignModel campaignModel) {
        if (campaignModel!=null){
            dialog.show();
            // The points string from getCampaignPoints is parsed to an int here and again at each
            // later step, so the server and the local balance receive the same amount.
            compositeDisposable.add(sub4SubAppAPI.updateCampaign(Common.userModel.getId(),
                    Integer.parseInt(Functions.getCampaignPoints(campaignModel.getCount(), campaignModel.getTime(), campaignModel.getType())),
                    campaignModel.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(campaignResponse -> {

                        if (campaignResponse.isSuccess()){
                            compositeDisposable.add(sub4SubAppAPI.updateUserLog(
                                    Common.userModel.getId(),
                                    campaignModel.getId(),
                                    campaignModel.getType(),
                                    Integer.parseInt(Functions.getCampaignPoints(campaignModel.getCount(), campaignModel.getTime(), campaignModel.getType()))
                            ).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(userLogResponse -> {
                                        if (userLogResponse.isSuccess())
                                        {
                                            compositeDisposable.add(sub4SubAppAPI.updateSubscriberLog(
                                                    userLogResponse.getId(),
                                                    campaignModel.getChannelId()
                                            ).subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(subscriberLogResponse -> {
                                                        if (subscriberLogResponse.isSuccess())
                                                        {
                                                            // The balance is kept as a string and parsed for the
                                                            // sum; for example, a balance of "100" plus 12
                                                            // points becomes "112".
                                                            Common.userModel.setBalance(
                                                                    String.valueOf(Integer.parseInt(Common.userModel.getBalance())
                                                                    +Integer.parseInt(Functions.getCampaignPoints(campaignModel.getCount(), campaignModel.getTime(), campaignModel.getType())))
                                                            );
                                                            // The pending campaign is cleared only after all
                                                            // three calls succeed, so onResume next loads a new
                                                            // campaign instead of re-verifying.
                                                            Paper.book().delete("model");
                                                            Paper.book().delete("type");
                                                            Toast.makeText(context, "Balance updated successfully", Toast.LENGTH_SHORT).show();
                                                            txt_menu_balance.setText(String.valueOf(Common.userModel.getBalance()));

                                                            // This increment is what checkForSubscribeLimit
                                                            // compares with the limit, so only fully credited
                                                            // campaigns count toward it.
                                                            pref.saveValue("SUBSCRIBE_LIMIT", pref.getIntValue("SUBSCRIBE_LIMIT") + 1);
                                                            pref.saveValue("SUBSCRIBE_TIMESTAMP",String.valueOf(System.currentTimeMillis()));

                                                            // Moves on only after full success; each failure
                                                            // path above stops the flow with a toast.
                                                            requestNext();
                                                        }
                                                        else
                                                            Toast.makeText(context, subscriberLogResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                                        dialog.dismiss();

                                                    },throwable -> {
                                                        dialog.dismiss();
                                                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();

                                                    }));
                                        }
                                        else
                                            Toast.makeText(context, userLogResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    },throwable -> {
                                        dialog.dismiss();
                                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }));
                        }
                        else{
                            dialog.dismiss();
                            Toast.makeText(context, campaignResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    },throwable -> {
                        dialog.dismiss();
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }));
        }
    }

    /**
     * Non-premium users must pass through a wait before the next campaign, while premium users go
     * straight to the limit check.
     */
    private void requestNext() {
        if (!Common.userModel.isPremium())
            showWaitDialog();
        else
            checkForSubscribeLimit();
    }

    /**
     * A loaded rewarded ad is shown and the flow continues from onRewardedVideoAdClosed. Otherwise
     * a 10 s countdown dialog is shown and the timer's onFinish continues the flow.
     */
    private void showWaitDialog() {
        if (mRewardedVideoAd.isLoaded())
            mRewardedVideoAd.show();
        else{
            progressDialog=new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Wait for 10s");
            progressDialog.show();
            // 10000 ms in total with 1000 ms ticks, so the message counts down about once per
            // second.
            MyCountDownTimer timer=new MyCountDownTimer(10000,1000);
            timer.start();

        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A shown ad is used up; the next one is loaded for the next wait.
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_video_id),new AdRequest.Builder().build());
        // Continues to the next campaign whether or not a reward was earned, since the reward is
        // handled separately in onRewarded.
        checkForSubscribeLimit();
    }

    /**
     * Credits the amount from the REWARDED_VIDEO_AD string resource on the server, then adds the
     * same parsed amount to the local balance. For example, "100" plus 5 becomes "105", and the
     * menu text is refreshed.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        dialog.show();
        compositeDisposable.add(sub4SubAppAPI.updateBalance(Common.userModel.getId(),Integer.parseInt(getString(R.string.REWARDED_VIDEO_AD)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balanceResponse -> {
                    if (balanceResponse.isSuccess())
                    {
                        Common.userModel.setBalance(
                                String.valueOf(Integer.parseInt(Common.userModel.getBalance())+Integer.parseInt(getString(R.string.REWARDED_VIDEO_AD)))
                        );
                        Toast.makeText(context, "Balance updated successfully", Toast.LENGTH_SHORT).show();
                        txt_menu_balance.setText(String.valueOf(Common.userModel.getBalance()));

                    }
                    else
                        Toast.makeText(context, balanceResponse.getMessage(), Toast.LENGTH_SHORT).show();

                    dialog.dismiss();
                },throwable -> {
                    dialog.dismiss();
                    Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();

                }));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Drives the fallback wait in showWaitDialog by updating progressDialog each tick and resuming
     * the campaign flow at the end.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the seconds, so 9400 ms remaining shows "Wait for 9s".
            progressDialog.setMessage("Wait for "+millisUntilFinished/1000+"s");
        }

        @Override
        public void onFinish() {
            // The null and showing check covers a dialog already dismissed before the timer ends;
            // the flow then continues to the next campaign.
            if (progressDialog!=null && progressDialog.isShowing())
                progressDialog.dismiss();
            checkForSubscribeLimit();
        }
    }
}
