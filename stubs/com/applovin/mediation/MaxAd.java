// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
// The ad that a load filled for an ad unit.
package com.applovin.mediation;

public class MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;
    private final String placement;

    public MaxAd(MaxAdFormat format, String adUnitId, String placement) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.placement = placement;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        // Fixed here; MAX names the serving network.
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getCreativeId() {
        return adUnitId + "-creative";
    }

    /** Revenue in USD of one impression. */
    public double getRevenue() {
        // Fixed here; MAX reports each ad's own.
        return 0.001;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return new MaxAdWaterfallInfo("Default Waterfall");
    }
}
