/* Stand-in for the Mobile Ads SDK's RewardItem (see MobileAds). */
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the SDK's interface.
 */
public interface RewardItem {
}
