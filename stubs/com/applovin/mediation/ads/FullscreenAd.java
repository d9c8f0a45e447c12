// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
// A full-screen ad: a load fills it (or not), it is ready until shown, and a show reports
// displayed, the revenue, what the format adds (a reward), then hidden.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The bid that travels with a load; no ad service here reads it. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        AdService.post(() -> {
            if (AdService.fills(adUnitId)) {
                loadedAd = new MaxAd(format, adUnitId, null);
                if (listener != null) listener.onAdLoaded(loadedAd);
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, AdService.noFill());
            }
        });
    }

    public void showAd(String placement) {
        if (loadedAd == null) {
            return;
        }
        MaxAd ad = new MaxAd(format, adUnitId, placement);
        loadedAd = null;
        // Display, revenue and hide come in one main-thread task here; MAX reports hidden only
        // when the user closes the ad.
        AdService.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onShown(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    void onShown(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loadedAd = null;
    }
}
