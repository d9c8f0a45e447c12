// Stand-in for Google's User Messaging Platform (a consent service that no machine here reaches; not served).
package com.google.android.ump;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public final class ConsentDebugSettings {
    private final int debugGeography;
    private final Set<String> testDeviceHashedIds;

    private ConsentDebugSettings(int debugGeography, Set<String> testDeviceHashedIds) {
        this.debugGeography = debugGeography;
        this.testDeviceHashedIds = testDeviceHashedIds;
    }

    int getDebugGeography() {
        return debugGeography;
    }

    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;

        private DebugGeography() {
        }
    }

    public static final class Builder {
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final Set<String> testDeviceHashedIds = new HashSet<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, testDeviceHashedIds);
        }
    }
}
