// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): FullScreenContentCallback.
package com.google.android.gms.ads;

/**
 * Lacks the library's onAdImpression and onAdClicked callbacks.
 */
public abstract class FullScreenContentCallback {

    public static final int ERROR_CODE_AD_REUSED = 1;

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
