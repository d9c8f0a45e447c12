// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
// No consent dialog service is reached, so its state stays UNKNOWN.
package com.applovin.sdk;

import java.util.Locale;

public final class AppLovinSdkConfiguration {
    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }

    /**
     * From the locale here, not from AppLovin's servers.
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }
}
