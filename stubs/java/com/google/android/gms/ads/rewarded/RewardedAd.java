// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): RewardedAd.
// load() reports "no fill" unless a test has called setStandInAdAvailable(true) (stand-in only);
// show() grants the reward to the listener (an ad shows once). Callbacks are delivered on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static volatile boolean adAvailable;

    private boolean shown;

    private RewardedAd() {
    }

    /** Stand-in only: whether loads from now on find an ad. */
    public static void setStandInAdAvailable(boolean available) {
        adAvailable = available;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        final boolean fill = adAvailable;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                        "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        if (shown) {
            return;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new RewardItem() {
        }));
    }
}
