package com.sollaza.ythelpers.Retrofit;

import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.Model.ResponseModel;
import com.sollaza.ythelpers.Model.UserModel;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.List;

/**
 * The app's server. Types: 0 subscribe, 1 view, 2 like.
 */
public interface IMySub4SubAppAPI {

    // Signs the Google account in, making its user on first use.
    @FormUrlEncoded
    @POST("login")
    Observable<UserModel> login(@Field("name") String name);

    @FormUrlEncoded
    @POST("addNewCampaign")
    Observable<ResponseModel> addNewCampaign(@Field("user_id") int userId,
                                             @Field("channel_id") String channelId,
                                             @Field("title") String title,
                                             @Field("url") String url,
                                             @Field("image") String image,
                                             @Field("count") int count,
                                             @Field("time") int time,
                                             @Field("type") int type,
                                             @Field("amount") int amount);

    @FormUrlEncoded
    @POST("getUserCampaign")
    Observable<List<CampaignModel>> getUserCampaign(@Field("user_id") int userId);

    @FormUrlEncoded
    @POST("deleteCampaign")
    Observable<ResponseModel> deleteCampaign(@Field("user_id") int userId, @Field("campaign_id") int campaignId);

    // The campaigns of a type that the user may still take.
    @FormUrlEncoded
    @POST("getCampaign")
    Observable<List<CampaignModel>> getCampaign(@Field("user_id") int userId, @Field("type") int type);

    // Counts the user's task on the campaign and pays the points.
    @FormUrlEncoded
    @POST("updateCampaign")
    Observable<ResponseModel> updateCampaign(@Field("user_id") int userId, @Field("points") int points,
                                             @Field("campaign_id") int campaignId);

    @FormUrlEncoded
    @POST("updateUserLog")
    Observable<ResponseModel> updateUserLog(@Field("user_id") int userId, @Field("campaign_id") int campaignId,
                                            @Field("type") int type, @Field("points") int points);

    @FormUrlEncoded
    @POST("updateSubscriberLog")
    Observable<ResponseModel> updateSubscriberLog(@Field("log_id") int logId, @Field("channel_id") String channelId);

    // The subscribe campaigns whose channels the user was paid to subscribe to.
    @FormUrlEncoded
    @POST("getSubscribedChannel")
    Observable<List<CampaignModel>> getSubscribedChannel(@Field("user_id") int userId);

    @FormUrlEncoded
    @POST("updateBalance")
    Observable<ResponseModel> updateBalance(@Field("user_id") int userId, @Field("amount") int amount);
}
