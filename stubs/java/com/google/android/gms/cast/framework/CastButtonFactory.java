// Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework):
// CastButtonFactory. There are no cast devices to route to, so the button gets nothing to offer.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
    }
}
