// Stand-in for Google's User Messaging Platform (a consent service that no machine here reaches; not served).
// Showing the form records the user's consent and reports it dismissed.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentForm {
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        consentInformation.recordConsent();
        UserMessagingPlatform.post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
