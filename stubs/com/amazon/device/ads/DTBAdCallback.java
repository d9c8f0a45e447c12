// Stand-in for Amazon Publisher Services (an ad bidding service that no machine here reaches).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
