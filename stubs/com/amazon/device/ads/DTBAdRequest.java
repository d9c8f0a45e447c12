// Stand-in for Amazon Publisher Services (an ad bidding service that no machine here reaches).
// A bid request answers on the main thread: it fails until the app has registered an app key.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public final class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Here any key and size succeed; APS asks its servers, which can fail.
            if (AdRegistration.getAppKey() == null || sizes.length == 0) {
                callback.onFailure(new AdError("No app key registered"));
            } else {
                callback.onSuccess(new DTBAdResponse());
            }
        });
    }
}
