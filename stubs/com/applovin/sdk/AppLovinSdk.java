// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
// One SDK per process: its settings, configuration, targeting data and user id are kept.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private String userIdentifier;
    private String mediationProvider;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /** Reports the configuration on the main thread, as the SDK does once it has started. */
    public void initializeSdk(SdkInitializationListener listener) {
        // Posted at once with no network call or SDK key check, where AppLovin MAX reports only
        // after contacting its servers.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    /** The debugger is the SDK's own screen; the stand-in shows nothing. */
    public void showMediationDebugger() {
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
