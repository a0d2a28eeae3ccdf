/*
 * init2 must run before anything reads these static fields. It fills them from the "settings"
 * preferences, the config resources, the Settings switches and the Firebase and Cast singletons,
 * then sets initialized. The fields are plain statics with no locking, written on whichever thread
 * calls init2. reportView builds its Retrofit from baseUrl at each call, so a changed base_url
 * takes effect only after the next init2.
 */
package com.rendavo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import api.ApiService;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.rendavo.R;
import com.rendavo.activity.MainActivity;

import java.util.UUID;

import model.PlaybackConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The app's shared state, filled by init2. The base URL and the install id live in the
 * SharedPreferences file "settings" (keys "base_url" and "instance_id"), next to the user
 * settings; the feature flags come from the config resources.
 */
public class App {

    /**
     * Also used as a plain on/off switch for feed sound and downloads, not only for ads.
     */
    public enum AdState {ON, OFF}

    public static final String watchLaterTable = "watch_later";
    public static final String downloadTable = "downloads";

    /**
     * Set as the last step of init2, so if an earlier step throws it stays false and the next
     * MainActivity tries again.
     */
    public static boolean initialized;
    /**
     * Empty until init2 runs, so the network helpers depend on init2 having run first.
     */
    public static String baseUrl = "";
    public static String instanceId = "";
    public static String userAgent = "";
    public static String notice = "";
    public static boolean castOk;
    public static boolean autoplay;
    public static boolean showFeed;
    public static AdState interstitialAdState = AdState.OFF;
    public static AdState breakAdState = AdState.OFF;
    /** The feeds' sound flag: OFF plays muted. */
    public static AdState feedSound = AdState.OFF;
    /** ON shows the download buttons. */
    public static AdState downloadsEnabled = AdState.OFF;
    public static VideoSource sourceSetting = VideoSource.LOCAL;
    public static CastContext castContext;
    public static FirebaseAnalytics analytics;
    /**
     * A snapshot taken in init2: null if nobody was signed in then, and not updated by later
     * sign-ins or sign-outs, unlike auth.
     */
    public static FirebaseUser currentUser;
    /** Answers for whoever is signed in at the moment of each call. */
    public static FirebaseUser auth = new SignedInUser();

    public static void init2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Settings.PREFS, Context.MODE_PRIVATE);
        // A stored base_url overrides the built-in resource value.
        baseUrl = prefs.getString("base_url", context.getString(R.string.base_url));
        instanceId = prefs.getString("instance_id", null);
        // The id is generated once and persisted; apply writes in the background, but the field
        // already holds the new value.
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
            prefs.edit().putString("instance_id", instanceId).apply();
        }
        // ExoPlayer's helper builds the agent string from the given app name.
        userAgent = Util.getUserAgent(context, "Rendavo");

        Resources res = context.getResources();
        // The config resources pass through a PlaybackConfig and are copied out into the statics;
        // the object itself is not kept.
        PlaybackConfig config = new PlaybackConfig();
        config.setCastOk(res.getBoolean(R.bool.cast_ok));
        config.setNotice(res.getString(R.string.notice));
        config.setShowAd(res.getBoolean(R.bool.show_ad));
        config.setShowAdBreak(res.getBoolean(R.bool.show_ad_break));
        config.setShowFeed(res.getBoolean(R.bool.show_feed));
        config.setDisableDl(res.getBoolean(R.bool.disable_dl));
        castOk = config.getCastOk();
        notice = config.getNotice();
        interstitialAdState = config.getShowAd() ? AdState.ON : AdState.OFF;
        breakAdState = config.getShowAdBreak() ? AdState.ON : AdState.OFF;
        showFeed = config.getShowFeed();
        // Inverted: disable_dl true gives downloadsEnabled OFF.
        downloadsEnabled = config.getdisableDl() ? AdState.OFF : AdState.ON;

        Settings settings = new Settings(context);
        autoplay = settings.isAutoplay();
        // Muted maps to OFF; since Settings defaults muted to true, a fresh install plays feeds
        // muted.
        feedSound = settings.isMuted() ? AdState.OFF : AdState.ON;

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        analytics = FirebaseAnalytics.getInstance(context);
        castContext = CastContext.getSharedInstance(context);
        // Every init2 resets playback to this device.
        sourceSetting = VideoSource.LOCAL;
        initialized = true;
    }

    public static void showToast(Context context, Activity activity, String text, int length) {
        Toast.makeText(activity, text, length).show();
    }

    public static void loadImage(Activity activity, ImageView view, int resId) {
        Glide.with(activity).load(resId).into(view);
    }

    public static void loadImageUrl(Activity activity, ImageView view, String url) {
        Glide.with(activity).load(url).into(view);
    }

    /**
     * No extras are passed, so the new MainActivity shows the home feed.
     */
    public static void openMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /** Counts one view of the video on the server; the reply is not used. */
    public static void reportView(String id) {
        // Every "text/" in the base URL is removed, so a base ending in "/text/" points one level
        // up for the stats call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.replace("text/", ""))
                .build();
        retrofit.create(ApiService.class).getStats(id, instanceId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is closed unread to release the connection.
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /** The signed-in user as FirebaseAuth knows it when a method is called. */
    private static class SignedInUser extends FirebaseUser {

        /**
         * Looked up on every call and never cached, so the answers follow sign-in changes.
         */
        private static FirebaseUser user() {
            return FirebaseAuth.getInstance().getCurrentUser();
        }

        @Override
        public String getUid() {
            return user().getUid();
        }

        @Override
        public String getDisplayName() {
            return user().getDisplayName();
        }

        @Override
        public Uri getPhotoUrl() {
            return user().getPhotoUrl();
        }

        @Override
        public String getEmail() {
            return user().getEmail();
        }

        @NonNull
        @Override
        public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
            return user().getIdToken(forceRefresh);
        }
    }
}
