// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
// What the ad service answers: callbacks come on the main thread, and an ad unit id that begins
// with "fail" is not filled.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

final class AdService {
    private AdService() {
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static boolean fills(String adUnitId) {
        return !adUnitId.startsWith("fail");
    }

    static MaxError noFill() {
        // Every miss is no fill here; MAX also reports network errors.
        return new MaxError(MaxError.NO_FILL, "No fill", new MaxAdWaterfallInfo("Default Waterfall"));
    }
}
