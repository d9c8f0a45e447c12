// Stand-in for Amazon Publisher Services (an ad bidding service that no machine here reaches).
package com.amazon.device.ads;

/**
 * No bid data here, unlike APS's response.
 */
public final class DTBAdResponse {
}
