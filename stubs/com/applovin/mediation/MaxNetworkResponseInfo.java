// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
package com.applovin.mediation;

import android.os.Bundle;

public interface MaxNetworkResponseInfo {
    String getMediatedNetwork();

    long getLatencyMillis();

    Bundle getCredentials();

    MaxError getError();
}
