// Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework):
// RemoteMediaClient, the media control of a cast session (none is ever created: no device is found).
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {

    private MediaInfo mediaInfo;
    private boolean playing;

    private RemoteMediaClient() {
    }

    public void load(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing && mediaInfo != null;
    }
}
