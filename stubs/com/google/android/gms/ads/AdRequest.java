/*
 * Stand-in for the ad service's AdRequest (com.google.android.gms ads, an ad service that is not
 * rebuilt here): a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error that every load reports: no ad is served here. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * This Builder takes no options; build() always gives an empty request.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
