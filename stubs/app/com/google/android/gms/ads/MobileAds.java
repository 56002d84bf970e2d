/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here (ads are not rebuilt): the
 * members the app calls. A rewarded ad loads once loadAd is called and, shown, plays straight
 * through to onRewarded and onRewardedVideoAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Returns a new object per call, where the SDK returns one shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
