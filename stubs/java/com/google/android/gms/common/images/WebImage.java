// Stand-in for Google Play services' WebImage (com.google.android.gms.common.images; not in the served
// play-services-basement 17.6.0): an image address for cast metadata.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "WebImage " + url;
    }
}
