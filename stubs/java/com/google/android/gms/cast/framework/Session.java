// Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework): Session.
package com.google.android.gms.cast.framework;

public abstract class Session {

    Session() {
    }

    /** No cast device is ever found, so no session is ever connected. */
    public boolean isConnected() {
        return false;
    }
}
