// Stand-in for Google's User Messaging Platform (a consent service that no machine here reaches; not served).
// One per app. An update takes the status from the debug geography asked for: in the EEA consent
// is required until a form is shown (then obtained), elsewhere or with none it is not required.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    private int consentStatus = ConsentStatus.UNKNOWN;
    private boolean formAvailable;
    private PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus =
            PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(
            Activity activity,
            ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure) {
        ConsentDebugSettings debugSettings = params.getConsentDebugSettings();
        boolean eea = debugSettings != null
                && debugSettings.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        if (!eea) {
            consentStatus = ConsentStatus.NOT_REQUIRED;
        } else if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = ConsentStatus.REQUIRED;
        }
        // Set on every update here, even outside the EEA, while in Google's UMP availability
        // depends on whether a form is configured for the app.
        formAvailable = true;
        privacyOptionsRequirementStatus = eea
                ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        // Never reports failure, so onFailure is ignored, where Google's UMP calls it when the
        // update request fails, as with no network.
        UserMessagingPlatform.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public boolean canRequestAds() {
        return consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        formAvailable = false;
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    void recordConsent() {
        consentStatus = ConsentStatus.OBTAINED;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
