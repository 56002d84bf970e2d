/*
 * Shows like campaigns fetched from the backend one at a time and verifies a like before crediting
 * coins. loadLikeCampaign fills campaignModels, and loadCampaign always shows entry 0. The like
 * button hands that entry to LaunchYoutubeServiceActivity through the Paper keys "type" and
 * "model". When the fragment resumes with both keys present, checkLikes asks the YouTube Data API
 * for the user's liked videos. A matching channel goes through likeComplete, then requestNext,
 * which waits or shows an ad before loading more. The shared wait dialog, balance view and daily
 * counter tie these steps together.
 */
package com.sollaza.ythelpers.ui.fragments;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoListResponse;
import com.squareup.picasso.Picasso;
import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.Common.Pref;
import com.sollaza.ythelpers.LaunchYoutubeServiceActivity;
import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.R;
import com.sollaza.ythelpers.Retrofit.IMySub4SubAppAPI;

import io.paperdb.Paper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

/**
 * The fragment is its own click listener for the two campaign buttons and its own rewarded-ad
 * listener, so ad callbacks can credit coins and load the next campaign.
 */
public class LikesFragment extends Fragment implements View.OnClickListener, RewardedVideoAdListener {

    //view
    private LinearLayout seeNextCardView, likeCardView;

    /**
     * Backend client set in init; every network call below is added to compositeDisposable.
     */
    private IMySub4SubAppAPI sub4SubAppAPI;
    /**
     * Queue of campaigns still to show; the head, index 0, is always the one on screen.
     */
    private List<CampaignModel> campaignModels;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * One wait dialog is shared by the campaign load, the like check and the crediting calls, and
     * each of them dismisses it when it ends.
     */
    private AlertDialog dialog;
    private TextView txt_dialog_detail;
    private ProgressDialog progressDialog;
    /**
     * Only created for non-premium users, and only read on paths that non-premium users reach.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private Pref pref;

    /**
     * Kept from onAttach because init builds Pref and the API client with it before any view
     * exists.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_likes, container, false);

        init(view);

        return view;
    }

    /**
     * Finds the views, creates Pref and the API client, then wires listeners and ads. All of this
     * must run before onResume, which uses pref and sub4SubAppAPI.
     */
    private void init(View view) {

        pref = new Pref(context);

        txt_error = view.findViewById(R.id.txt_no_campaign_to_likes);

        txt_campaign_name = view.findViewById(R.id.txt_campaign_name);
        txt_campaign_points = view.findViewById(R.id.txt_campaign_points);
        txt_campaign_time = view.findViewById(R.id.txt_campaign_time);

        img_campaign = view.findViewById(R.id.img_like_campaign);

        layout_container = view.findViewById(R.id.layout_container);

        seeNextCardView = view.findViewById(R.id.layout_see_next);
        likeCardView = view.findViewById(R.id.layout_like);

        sub4SubAppAPI = Functions.getAPI(context);

        initView(view);
    }

    private void initView(View view) {

        seeNextCardView.setOnClickListener(this);
        likeCardView.setOnClickListener(this);

        // Builds the reusable wait dialog. Its detail text starts hidden and is only shown by
        // checkLikes while it checks a like.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View itemView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        txt_dialog_detail = itemView.findViewById(R.id.txt_wait_dialog_details);
        txt_dialog_detail.setVisibility(View.GONE);
        alertDialog.setView(itemView);

        dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Premium users get no ads, so mRewardedVideoAd stays null for them.
        if (!Common.userModel.isPremium()) {
            initRewardedAD();
            initBannerAd(view);
        }
    }

    private void initRewardedAD() {

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

        mRewardedVideoAd.setRewardedVideoAdListener(this);

        mRewardedVideoAd.loadAd(getString(R.string.rewarded_video_id),
                new AdRequest.Builder().build());
    }

    private void initBannerAd(View view) {

        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Gates loading on a daily counter kept in Pref under "LIKE_LIMIT", against a limit read from
     * a string resource that depends on the user type. For example, with a limit of 30, a count of
     * 29 still loads campaigns, and a count of 30 shows the toast instead.
     */
    private void checkForLikeLimit() {

        //check limit if user is premium or normal
        if (Common.userModel.isPremium()) {
            if (pref.getIntValue("LIKE_LIMIT") < Integer.parseInt(getString(R.string.WATCH_LIMIT_FOR_PREMIUM_USER))) {
                loadLikeCampaign();
            } else
                Toast.makeText(context, "Your daily limit(40) for channel like is finished", Toast.LENGTH_SHORT).show();
        } else {
            if (pref.getIntValue("LIKE_LIMIT") < Integer.parseInt(getString(R.string.WATCH_LIMIT_FOR_NORMAL_USER))) {
                loadLikeCampaign();
            } else
                Toast.makeText(context, "Your daily limit(30) for channel like is finished", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadLikeCampaign() {

        // dialog.show() runs before the request is built, so if its window cannot be shown the
        // BadTokenException skips the request entirely.
        try {
            dialog.show();

            compositeDisposable.add(sub4SubAppAPI.getCampaign(Common.userModel.getId(), 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(campaignModels -> {
                        // Only a non-empty list is kept, so campaignModels.get(0) in loadCampaign
                        // and onClick always has an entry while the campaign layout is visible.
                        if (campaignModels.size() > 0) {
                            this.campaignModels = campaignModels;
                            loadCampaign();
                            layout_container.setVisibility(View.VISIBLE);
                            txt_error.setVisibility(View.GONE);
                        } else {
                            txt_error.setVisibility(View.VISIBLE);
                            layout_container.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }, throwable -> {
                        dialog.dismiss();
                        Toast.makeText(context, "[LOAD LIKE CAMPAIGN] : " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }));

        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Renders the head campaign. The points label comes from Functions.getCampaignPoints using
     * count, time and type, the same values likeComplete later parses to credit the user.
     */
    private void loadCampaign() {

        Picasso.get().load(campaignModels.get(0).getImage())
                .into(img_campaign);

        txt_campaign_name.setText(campaignModels.get(0).getTitle());
        txt_campaign_time.setText(String.valueOf(campaignModels.get(0).getTime()));
        txt_campaign_points.setText(Functions.getCampaignPoints(campaignModels.get(0).getCount(), campaignModels.get(0).getTime(), campaignModels.get(0).getType()));
    }

    @Override
    public void onClick(View view) {

        // "See next" drops the head. If the queue is empty afterwards, the campaign layout is
        // hidden and the empty message is shown, with no new request.
        if (view.getId() == R.id.layout_see_next) {

            campaignModels.remove(0);

            if (campaignModels.size() > 0) {

                loadCampaign();
            } else {
                layout_container.setVisibility(View.GONE);
                txt_error.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.layout_like) {

            // These two keys are the handoff to the next onResume, which treats their presence as
            // "a like is pending verification".
            Paper.book().write("type", campaignModels.get(0).getType());
            Paper.book().write("model", campaignModels.get(0));
            startActivity(new Intent(context, LaunchYoutubeServiceActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending like takes priority over loading campaigns. The keys are only cleared on
        // successful crediting or by the dialog's cancel button, so every resume re-runs the check
        // until then.
        if (Paper.book().read("type") != null && Paper.book().read("model") != null) {

            CampaignModel campaignModel = Paper.book().read("model");
            new checkLikes(Functions.getAccountCredential(context), campaignModel.getChannelId()).execute();

        } else if (Functions.isInternetAvailable(context)) {
            checkForLikeLimit();

        } else Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * txt_menu_balance is only set in onPrepareOptionsMenu, and the balance updates in
     * likeComplete and onRewarded write to it.
     */
    private TextView txt_menu_balance, txt_campaign_name, txt_campaign_points, txt_campaign_time, txt_error;
    private ImageView img_campaign;
    private RelativeLayout layout_container;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.menu_balance);
        MenuItemCompat.setActionView(menuItem, R.layout.layout_menu);

        // Caches the balance text view from the inflated action view so later balance changes can
        // update the menu directly.
        RelativeLayout rootView = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        txt_menu_balance = rootView.findViewById(R.id.txt_menu_balance);
        txt_menu_balance.setText(String.valueOf(Common.userModel.getBalance()));
    }

    /**
     * Modal error dialog offering a retry or a cancel. Only "VIDEO LIKED" is passed in this class,
     * so the header lacks "subscribed" and the button reads "LIKE AGAIN". The detail then starts
     * "You have to like this video…".
     */
    public void subscriberErrorDialog(String header) {

        String buttonText, detailText = "You have to", subscribeText = "";

        if (header.contains("subscribed")) {
            subscribeText = "subscribe and";
            buttonText = "SUBSCRIBE";
        } else {
            buttonText = "LIKE";
        }

        detailText += subscribeText + " like this video to get coin if you subscribed and liked but can not get coin, " +
                "please check if your account logged in this app and YT app is same or not. If there are more than 1 channel in same google account, " +
                "please use 1st channel, we do not support brand channel";

        View view = LayoutInflater.from(context).inflate(R.layout.layout_info_dialog, null);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        TextView txt_header = view.findViewById(R.id.txt_dialog_header);
        TextView txt_detail = view.findViewById(R.id.txt_dialog_detail);
        TextView txt_positive_btn = view.findViewById(R.id.txt_dialog_positive_btn);
        TextView txt_negative_btn = view.findViewById(R.id.txt_dialog_negative_btn);
        LinearLayout layout_positive_btn = view.findViewById(R.id.layout_dialog_positive_btn);
        LinearLayout layout_negative_btn = view.findViewById(R.id.layout_dialog_negative_btn);
        txt_header.setText(header);
        alertDialog.setView(view);
        android.app.AlertDialog dialog = alertDialog.create();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        txt_positive_btn.setText(buttonText + " AGAIN");
        txt_negative_btn.setText("CANCEL");

        txt_detail.setText(detailText);

        // Retry leaves "type" and "model" in place and also sets "recheck", so returning from the
        // relaunched activity triggers the like check again.
        layout_positive_btn.setOnClickListener(view1 -> {
            dialog.dismiss();
            Paper.book().write("recheck", true);
            startActivity(new Intent(context, LaunchYoutubeServiceActivity.class));
        });

        // Cancel drops the pending campaign keys so the next resume no longer verifies it, then
        // reloads the campaign list directly.
        layout_negative_btn.setOnClickListener(view1 -> {
            Paper.book().delete("type");
            Paper.book().delete("model");
            loadLikeCampaign();
            dialog.dismiss();
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    public void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(getActivity(),
                connectionStatusCode,
                1002);
        dialog.show();
    }

    /**
     * Runs the like check off the main thread. Success goes to onPostExecute, while any exception
     * cancels the task so onCancelled handles it instead.
     */
    private class checkLikes extends AsyncTask<Void, Void, VideoListResponse> {

        private YouTube mService = null;
        private Exception mLastError = null;

        private String channelID;

        public checkLikes(GoogleAccountCredential credential, String channelID) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The client is authorised with the account credential and uses an application name
            // and root URL taken from resources.
            mService = new YouTube.Builder(transport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .setRootUrl(getString(R.string.youtube_api_url))
                    .build();

            this.channelID = channelID;
        }

        /**
         * Background task to call YouTube Data API.
         *
         * @param params no parameters needed for this task.
         */
        @Override
        protected VideoListResponse doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                // The error is stored before cancel(true), because onCancelled only sees
                // mLastError to decide which dialog to show.
                mLastError = e;
                cancel(true);
                return null;
            }
        }

        /**
         * Fetch a list of the liked videos for the authenticated user.
         *
         * @return the response with the liked videos, or null if there are none.
         * @throws IOException
         */
        private VideoListResponse getDataFromApi() throws IOException {

            // Requests the authenticated user's videos rated "like", with only the snippet part,
            // which carries the channel id compared later.
            YouTube.Videos.List videos = mService.videos()
                    .list("snippet")
                    .setMyRating("like");

            VideoListResponse likesVideos = videos.execute();

            // An empty result is turned into null, so "no likes" and "no response items" reach the
            // same error dialog in onPostExecute.
            if (likesVideos.getItems() != null && likesVideos.getItems().size() > 0)
                return likesVideos;
            else return null;
        }

        @Override
        protected void onPreExecute() {

            // Reuses the shared wait dialog and reveals its detail line for this check.
            txt_dialog_detail.setText("Checking video liked");
            txt_dialog_detail.setVisibility(View.VISIBLE);
            if (!dialog.isShowing()) dialog.show();
        }

        @Override
        protected void onPostExecute(VideoListResponse likes) {

            if (dialog != null)
                dialog.dismiss();

            if (likes == null) {

                subscriberErrorDialog("VIDEO LIKED");

            } else {
                // Only the first liked video in the response is compared with the campaign's
                // channel id; any other channel counts as not liked.
                if (channelID.equals(likes.getItems().get(0).getSnippet().getChannelId())) {
                    likeComplete(Paper.book().read("model"));
                } else
                    subscriberErrorDialog("VIDEO LIKED");
            }
        }

        @Override
        protected void onCancelled() {
            if (mLastError != null) {
                // Play Services problems open the platform's resolution dialog, and auth problems
                // start the recovery intent, with request codes 1002 and 1001 respectively. Every
                // other failure shows the retry dialog.
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            1001);
                } else {
                    subscriberErrorDialog("VIDEO LIKED");
                }
            } else {
                subscriberErrorDialog("VIDEO LIKED");
            }
        }
    }

    /**
     * Credits a verified like in two chained calls, updateCampaign and then updateUserLog, each
     * sent only if the previous one reports success. Every failing branch dismisses the dialog and
     * toasts the server or error message.
     */
    private void likeComplete(CampaignModel campaignModel) {

        try {
            dialog.show();

            compositeDisposable.add(sub4SubAppAPI.updateCampaign(
                    Common.userModel.getId(),
                    Integer.parseInt(Functions.getCampaignPoints(campaignModel.getCount(), campaignModel.getTime(), campaignModel.getType()))
                    , campaignModel.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(messageModel -> {
                        if (messageModel.isSuccess()) {

                            compositeDisposable.add(sub4SubAppAPI.updateUserLog(
                                    Common.userModel.getId(),
                                    campaignModel.getId(),
                                    campaignModel.getType(),
                                    Integer.parseInt(Functions.getCampaignPoints(campaignModel.getCount(), campaignModel.getTime(), campaignModel.getType())))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(resultModel -> {
                                        if (resultModel.isSuccess()) {

                                            // Balance is stored as a string, so it is parsed,
                                            // added to and written back. For example, "120" with
                                            // 15 points becomes "135".
                                            Common.userModel.setBalance(String.valueOf(Integer.parseInt(Common.userModel.getBalance())
                                                    + Integer.parseInt(Functions.getCampaignPoints(campaignModel.getCount(), campaignModel.getTime(), campaignModel.getType()))));

                                            // Clearing the handoff keys here ends the pending
                                            // state, so the next onResume loads campaigns instead
                                            // of re-checking.
                                            Paper.book().delete("model");
                                            Paper.book().delete("type");
                                            Toast.makeText(context, "Balance updated successfully", Toast.LENGTH_SHORT).show();

                                            txt_menu_balance.setText(String.valueOf(Common.userModel.getBalance()));

                                            // Bumps the daily counter that checkForLikeLimit
                                            // compares against and records when it happened.
                                            pref.saveValue("LIKE_LIMIT", pref.getIntValue("LIKE_LIMIT") + 1);
                                            pref.saveValue("LIKE_TIMESTAMP", String.valueOf(System.currentTimeMillis()));

                                            requestNext();

                                        } else
                                            Toast.makeText(context, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }, throwable -> {
                                        dialog.dismiss();
                                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }));

                        } else {
                            dialog.dismiss();
                            Toast.makeText(context, messageModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dialog.dismiss();
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }));

        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Premium users go straight to the next campaign. Everyone else first waits or watches an ad,
     * which is why mRewardedVideoAd is set on this path.
     */
    private void requestNext() {

        if (Common.userModel.isPremium())
            checkForLikeLimit();
        else
            showWaitDialog();
    }

    private void showWaitDialog() {

        // A loaded ad replaces the wait, and its close callback continues with checkForLikeLimit.
        // Otherwise a 10 second countdown does the same on finish.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();

        } else {

            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Wait for 10s");
            progressDialog.show();
            MyCountDownTimer myCountDownTimer = new MyCountDownTimer(10000, 1000);
            myCountDownTimer.start();
        }
    }

    /**
     * Counts down the wait dialog and, when the time runs out, loads the next campaign.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time. For example, a tick at 8700 ms shows
            // "Wait for 8s".
            progressDialog.setMessage("Wait for " + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            checkForLikeLimit();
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
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_video_id), new AdRequest.Builder().build());
        // Loading continues after any close, whether or not onRewarded fired.
        checkForLikeLimit();
    }

    /**
     * Credits the fixed reward from the REWARDED_VIDEO_AD string resource on the server first, and
     * only mirrors it into the local balance and menu after the server reports success.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        dialog.show();
        compositeDisposable.add(sub4SubAppAPI.updateBalance(Common.userModel.getId(), Integer.parseInt(getString(R.string.REWARDED_VIDEO_AD)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messageModel -> {
                    if (messageModel.isSuccess()) {

                        Common.userModel.setBalance(String.valueOf(Integer.parseInt(Common.userModel.getBalance()) + Integer.parseInt(getString(R.string.REWARDED_VIDEO_AD))));

                        Toast.makeText(context, "Balance updated successfully", Toast.LENGTH_SHORT).show();

                        txt_menu_balance.setText(String.valueOf(Common.userModel.getBalance()));

                    } else {
                        Toast.makeText(context, messageModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();

                }, throwable -> {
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
}
