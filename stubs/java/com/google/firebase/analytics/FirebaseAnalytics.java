// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): FirebaseAnalytics.
// logEvent only records the event in memory; tests read FirebaseAnalytics.loggedEvents (stand-in only).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    /** Stand-in only: every event logged so far, oldest first, as (name, params). */
    public static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }
}
