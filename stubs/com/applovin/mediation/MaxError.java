// Stand-in for AppLovin MAX (an ad service that no machine here reaches; it needs the app's SDK key).
package com.applovin.mediation;

public final class MaxError {
    /** MAX's code for a load that no network filled. */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;
    private final MaxAdWaterfallInfo waterfall;

    public MaxError(int code, String message, MaxAdWaterfallInfo waterfall) {
        this.code = code;
        this.message = message;
        this.waterfall = waterfall;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
