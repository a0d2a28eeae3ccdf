// Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework):
// CastSession. No cast device is ever found, so none is ever created.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    private CastSession() {
    }

    /** Null: a session that is not connected has no media client. */
    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }
}
