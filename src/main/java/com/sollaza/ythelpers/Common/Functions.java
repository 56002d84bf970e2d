package com.sollaza.ythelpers.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTubeScopes;
import com.sollaza.ythelpers.R;
import com.sollaza.ythelpers.Retrofit.IMySub4SubAppAPI;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Collections;

public class Functions {

    public static IMySub4SubAppAPI getAPI(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IMySub4SubAppAPI.class);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * What one task of a campaign pays: CreateCampaignActivity's price for count items of time
     * seconds, without the premium discount, divided by count.
     */
    public static String getCampaignPoints(int count, int time, int type) {
        int amount = 0;
        if (type == 0)
            amount = ((count * 240) + ((count / 10) * time) * 10) / 2;
        else if (type == 1)
            amount = (count * time) / 2;
        else if (type == 2)
            amount = ((count * 100) + ((count / 10) * time) * 10) / 2;
        return String.valueOf(amount / count);
    }

    /**
     * The signed-in user's Google account, for reading their subscriptions and likes on YouTube.
     */
    public static GoogleAccountCredential getAccountCredential(Context context) {
        return GoogleAccountCredential.usingOAuth2(context, Collections.singletonList(YouTubeScopes.YOUTUBE_READONLY))
                .setSelectedAccountName(Common.userModel.getName());
    }
}
