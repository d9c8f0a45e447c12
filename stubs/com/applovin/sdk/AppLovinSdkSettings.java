// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private boolean muted;
    private boolean verboseLogging;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
