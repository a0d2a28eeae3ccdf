package com.rendavo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored user settings, in the SharedPreferences file "settings": the feed's autoplay and mute
 * switches, and the ids of contact-us replies already shown. App keeps its base URL and install id
 * in the same file.
 */
public class Settings {

    static final String PREFS = "settings";

    private final SharedPreferences prefs;

    public Settings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isAutoplay() {
        return prefs.getBoolean("autoplay", true);
    }

    public void setAutoplay(boolean autoplay) {
        prefs.edit().putBoolean("autoplay", autoplay).apply();
    }

    public boolean isMuted() {
        return prefs.getBoolean("muted", true);
    }

    public void setMuted(boolean muted) {
        prefs.edit().putBoolean("muted", muted).apply();
    }

    public boolean isWatched(int id) {
        return prefs.getBoolean("watched_" + id, false);
    }

    public void markWatched(int id) {
        prefs.edit().putBoolean("watched_" + id, true).apply();
    }
}
