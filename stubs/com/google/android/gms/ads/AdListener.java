/*
 * Stand-in for the ad service's AdListener (com.google.android.gms ads, an ad service that is not
 * rebuilt here): the callbacks that the app overrides.
 */
package com.google.android.gms.ads;

/**
 * This stub lacks the service's other callbacks, such as onAdClicked and onAdImpression.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
