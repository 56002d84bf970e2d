package com.sollaza.ythelpers.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.util.List;

/**
 * View campaigns (type 1). A view can't be checked on YouTube: the overlay's Back gives the task up
 * and deletes "model", so a model still stored on return is a watch whose timer ended.
 */
public class ViewsFragment extends Fragment implements View.OnClickListener, RewardedVideoAdListener {

    private LinearLayout seeNextCardView, viewCardView;

    private IMySub4SubAppAPI sub4SubAppAPI;
    private List<CampaignModel> campaignModels;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private AlertDialog dialog;
    private ProgressDialog progressDialog;
    private RewardedVideoAd mRewardedVideoAd;
    private Pref pref;
    private TextView txt_menu_balance, txt_campaign_name, txt_campaign_points, txt_campaign_time, txt_error;
    private ImageView img_campaign;
    private RelativeLayout layout_container;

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
        View view = inflater.inflate(R.layout.fragment_views, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        pref = new Pref(context);

        txt_error = view.findViewById(R.id.txt_no_campaign_to_views);
        txt_campaign_name = view.findViewById(R.id.txt_campaign_name);
        txt_campaign_points = view.findViewById(R.id.txt_campaign_points);
        txt_campaign_time = view.findViewById(R.id.txt_campaign_time);
        img_campaign = view.findViewById(R.id.img_view_campaign);
        layout_container = view.findViewById(R.id.layout_container);
        seeNextCardView = view.findViewById(R.id.layout_see_next);
        viewCardView = view.findViewById(R.id.layout_view);

        sub4SubAppAPI = Functions.getAPI(context);

        seeNextCardView.setOnClickListener(this);
        viewCardView.setOnClickListener(this);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View itemView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        itemView.findViewById(R.id.txt_wait_dialog_details).setVisibility(View.GONE);
        alertDialog.setView(itemView);
        dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (!Common.userModel.isPremium()) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            mRewardedVideoAd.loadAd(getString(R.string.rewarded_video_id), new AdRequest.Builder().build());

            AdView mAdView = view.findViewById(R.id.adView);
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    private void checkForViewLimit() {
        if (Common.userModel.isPremium()) {
            if (pref.getIntValue("VIEW_LIMIT") < Integer.parseInt(getString(R.string.WATCH_LIMIT_FOR_PREMIUM_USER)))
                loadViewCampaign();
            else
                Toast.makeText(context, "Your daily limit(40) for video view is finished", Toast.LENGTH_SHORT).show();
        } else {
            if (pref.getIntValue("VIEW_LIMIT") < Integer.parseInt(getString(R.string.WATCH_LIMIT_FOR_NORMAL_USER)))
                loadViewCampaign();
            else
                Toast.makeText(context, "Your daily limit(30) for video view is finished", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadViewCampaign() {
        try {
            dialog.show();
            compositeDisposable.add(sub4SubAppAPI.getCampaign(Common.userModel.getId(), 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(campaignModel -> {
                        if (campaignModel.size() > 0) {
                            campaignModels = campaignModel;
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
                        Toast.makeText(context, "There must be some error", Toast.LENGTH_SHORT).show();
                    }));
        } catch (WindowManager.BadTokenException e) {
        }
    }

    private void loadCampaign() {
        Picasso.get().load(campaignModels.get(0).getImage()).into(img_campaign);
        txt_campaign_name.setText(campaignModels.get(0).getTitle());
        txt_campaign_time.setText(String.valueOf(campaignModels.get(0).getTime()));
        txt_campaign_points.setText(Functions.getCampaignPoints(campaignModels.get(0).getCount(), campaignModels.get(0).getTime(), campaignModels.get(0).getType()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_see_next) {
            campaignModels.remove(0);
            if (campaignModels.size() > 0) {
                loadCampaign();
            } else {
                layout_container.setVisibility(View.GONE);
                txt_error.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.layout_view) {
            Paper.book().write("type", campaignModels.get(0).getType());
            Paper.book().write("model", campaignModels.get(0));
            startActivity(new Intent(context, LaunchYoutubeServiceActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Paper.book().read("type") != null && Paper.book().read("model") != null)
            viewComplete(Paper.book().read("model"));
        else if (Functions.isInternetAvailable(context))
            checkForViewLimit();
        else
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.menu_balance);
        MenuItemCompat.setActionView(menuItem, R.layout.layout_menu);
        RelativeLayout rootView = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        txt_menu_balance = rootView.findViewById(R.id.txt_menu_balance);
        txt_menu_balance.setText(String.valueOf(Common.userModel.getBalance()));
    }

    private void viewComplete(CampaignModel campaignModel) {
        int points = Integer.parseInt(Functions.getCampaignPoints(campaignModel.getCount(), campaignModel.getTime(), campaignModel.getType()));
        try {
            dialog.show();
            compositeDisposable.add(sub4SubAppAPI.updateCampaign(Common.userModel.getId(), points, campaignModel.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(messageModel -> {
                        if (messageModel.isSuccess()) {
                            compositeDisposable.add(sub4SubAppAPI.updateUserLog(Common.userModel.getId(),
                                    campaignModel.getId(), campaignModel.getType(), points)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(resultModel -> {
                                        if (resultModel.isSuccess()) {
                                            Common.userModel.setBalance(String.valueOf(Integer.parseInt(Common.userModel.getBalance()) + points));
                                            Paper.book().delete("model");
                                            Paper.book().delete("type");
                                            Toast.makeText(context, "Balance updated successfully", Toast.LENGTH_SHORT).show();
                                            txt_menu_balance.setText(String.valueOf(Common.userModel.getBalance()));

                                            pref.saveValue("VIEW_LIMIT", pref.getIntValue("VIEW_LIMIT") + 1);
                                            pref.saveValue("VIEW_TIMESTAMP", String.valueOf(System.currentTimeMillis()));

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

    private void requestNext() {
        if (Common.userModel.isPremium())
            checkForViewLimit();
        else if (mRewardedVideoAd.isLoaded())
            mRewardedVideoAd.show();
        else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Wait for 10s");
            progressDialog.show();
            new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    progressDialog.setMessage("Wait for " + millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    checkForViewLimit();
                }
            }.start();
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
        checkForViewLimit();
    }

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
                    } else
                        Toast.makeText(context, messageModel.getMessage(), Toast.LENGTH_SHORT).show();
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
