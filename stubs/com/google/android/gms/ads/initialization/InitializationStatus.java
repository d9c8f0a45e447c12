// Stand-in for Google Mobile Ads (an ad service that no machine here reaches).
package com.google.android.gms.ads.initialization;

/**
 * Empty here; Google's interface declares getAdapterStatusMap().
 */
public interface InitializationStatus {
}
