// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
// The waterfall a load went through; the stand-in asks no mediated network.
package com.applovin.mediation;

import java.util.Collections;
import java.util.List;

public final class MaxAdWaterfallInfo {
    private final String name;

    public MaxAdWaterfallInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTestName() {
        return null;
    }

    public long getLatencyMillis() {
        // Zero here; MAX gives the waterfall's time.
        return 0;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return Collections.emptyList();
    }
}
