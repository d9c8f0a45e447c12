// Stand-in for Amazon Publisher Services (an ad bidding service that no machine here reaches).
package com.amazon.device.ads;

public final class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
