// Stand-in for Amazon Publisher Services (an ad bidding service that no machine here reaches).
package com.amazon.device.ads;

public class DTBAdSize {
    /**
     * Sizes and slot are dropped, unlike APS.
     */
    public DTBAdSize(int width, int height, String slotUUID) {
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }
    }
}
