// Stand-in for Google's User Messaging Platform (a consent service that no machine here reaches; not served).
package com.google.android.ump;

/**
 * Holds what the builder was given, unchecked; a builder left unset yields a false under-age tag
 * and null debug settings.
 */
public final class ConsentRequestParameters {
    private final ConsentDebugSettings consentDebugSettings;
    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(ConsentDebugSettings consentDebugSettings, boolean tagForUnderAgeOfConsent) {
        this.consentDebugSettings = consentDebugSettings;
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    ConsentDebugSettings getConsentDebugSettings() {
        return consentDebugSettings;
    }

    public static final class Builder {
        private ConsentDebugSettings consentDebugSettings;
        private boolean tagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            this.consentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(consentDebugSettings, tagForUnderAgeOfConsent);
        }
    }
}
