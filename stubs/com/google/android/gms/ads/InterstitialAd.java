/*
 * Stand-in for the ad service's InterstitialAd (com.google.android.gms ads, an ad service that is
 * not rebuilt here): it loads as the stand-in AdView does, so it never loads, isLoaded() stays
 * false and the listener hears onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final AdView ad;

    public InterstitialAd(Context context) {
        ad = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    /**
     * Fixed false here; the service reports true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Empty here; the service shows the loaded ad.
     */
    public void show() {
    }
}
