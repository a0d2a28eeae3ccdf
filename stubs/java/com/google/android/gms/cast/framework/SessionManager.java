// Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework):
// SessionManager. Listeners register, but as no cast device is ever found no session starts, so
// there is no current session and no listener is ever called.
package com.google.android.gms.cast.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class SessionManager {

    private final Map<SessionManagerListener<?>, Class<?>> listeners = new LinkedHashMap<>();

    SessionManager() {
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener,
                                                              Class<T> sessionClass) {
        if (listener == null || sessionClass == null) {
            throw new NullPointerException("listener and sessionClass must not be null");
        }
        listeners.put(listener, sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener,
                                                                 Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return null;
    }
}
