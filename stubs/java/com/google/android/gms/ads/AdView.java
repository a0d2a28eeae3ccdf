// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): AdView, the banner.
// The stand-in ad service never fills a banner and no caller sets an AdListener, so a load leaves the
// view empty and there is nothing to release on destroy.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
