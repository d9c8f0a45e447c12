// Stand-in for Amazon Publisher Services (an ad bidding service that no machine here reaches).
// The registration's settings are kept; a bid needs an app key.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static String appKey;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean useGeoLocation;
    private static boolean loggingEnabled;

    private AdRegistration() {
    }

    /**
     * Only the key is kept; the context is ignored here, while APS starts its SDK with it.
     */
    public static void getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void useGeoLocation(boolean enabled) {
        useGeoLocation = enabled;
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }
}
