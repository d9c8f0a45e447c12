// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
// A banner: a real View that a load fills (or not); a filled banner's impression pays its revenue.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private String placement;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The bid that travels with a load; no ad service here reads it. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        AdService.post(() -> {
            // With no listener set this stub skips the load entirely, where AppLovin MAX still
            // loads the banner.
            if (listener == null) {
                return;
            }
            if (AdService.fills(adUnitId)) {
                MaxAd ad = new MaxAd(MaxAdFormat.BANNER, adUnitId, placement);
                listener.onAdLoaded(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, AdService.noFill());
            }
        });
    }

    /** A banner is loaded once here; there is no refresh to start or stop. */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
