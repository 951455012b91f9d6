// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads): the banner
// callbacks. No ad is ever served here, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
