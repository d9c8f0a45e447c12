// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
// One rewarded ad per ad unit; a show also starts the video, rewards the user and completes it.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onShown(MaxAd ad) {
        if (listener instanceof MaxRewardedAdListener) {
            MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
            rewarded.onRewardedVideoStarted(ad);
            // The reward is fixed here; AppLovin MAX takes its label and amount from the ad unit's
            // settings.
            rewarded.onUserRewarded(ad, new MaxReward("coins", 10));
            rewarded.onRewardedVideoCompleted(ad);
        }
    }
}
