// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }
}
