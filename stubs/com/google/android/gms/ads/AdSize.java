/*
 * Stand-in for the ad service's AdSize (com.google.android.gms ads, an ad service that is not
 * rebuilt here): the one size that the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * No width or height is kept, unlike the service's AdSize.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
