// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which cannot be had here.
// The callbacks the app overrides; the stand-in AdView never fetches an ad, so none is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
