// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): InterstitialAd.
// load() reports "no fill" unless a test has called setStandInAdAvailable(true) (stand-in only);
// show() runs the FullScreenContentCallback (shown, then dismissed; an ad shows once). Callbacks are
// delivered on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private static volatile boolean adAvailable;

    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    /** Stand-in only: whether loads from now on find an ad. */
    public static void setStandInAdAvailable(boolean available) {
        adAvailable = available;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        final boolean fill = adAvailable;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                        "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        callback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback cb = callback;
        final boolean reused = shown;
        shown = true;
        if (cb == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (reused) {
            main.post(() -> cb.onAdFailedToShowFullScreenContent(new AdError(
                    FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.",
                    "com.google.android.gms.ads")));
            return;
        }
        main.post(cb::onAdShowedFullScreenContent);
        main.post(cb::onAdDismissedFullScreenContent);
    }
}
