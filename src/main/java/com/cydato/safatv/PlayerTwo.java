/*
 * Delays leaving a player screen until an interstitial ad has been shown or given up on. Each back
 * press builds and loads a fresh ad, and every listener outcome other than a successful load calls
 * PlayerD's back, which follows GetBack.
 */
package com.cydato.safatv;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Built-in player of the live channels: PlayerD that, when left, shows the "InterstitialAd" unit
 * as the channel screens show theirs before moving on.
 */
public class PlayerTwo extends PlayerD {

    private InterstitialAd mInterstitialAd;

    @Override
    public void onBackPressed() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getIntent().getExtras().getString("InterstitialAd"));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The ad is shown once loaded; on close, failure or leaving the app, back moves on.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only a loaded ad is shown; the screen then waits for onAdClosed or
                // onAdLeftApplication before leaving.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // PlayerTwo.super reaches PlayerD's back from inside the anonymous listener,
                // skipping this override so no second ad is requested.
                PlayerTwo.super.onBackPressed();
            }

            @Override
            public void onAdLeftApplication() {
                PlayerTwo.super.onBackPressed();
            }

            @Override
            public void onAdClosed() {
                PlayerTwo.super.onBackPressed();
            }
        });
    }
}
