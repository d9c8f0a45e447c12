// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
