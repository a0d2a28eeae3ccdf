/*
 * Plays an HLS stream from the "url" intent extra full screen in landscape, and shows ads when
 * App.interstitialAdState is ON. watchTimer ticks every 10 seconds from onStart and adds to
 * elapsedMillis. Past 10 minutes it pauses playback to show a loaded interstitial, and dismissing
 * that ad resumes playback, preloads the next ad and restarts the timer. Leaving through the exit
 * button or back shows a loaded ad first. In that case finishAfterAd makes the dismissal finish
 * the activity. onPause and onDestroy cancel the timer, and onPause also pauses playback.
 */
package com.rendavo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rendavo.R;
import com.rendavo.util.App;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import com.google.android.gms.ads.FullScreenContentCallback;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class FullScreenHlsPlayer extends AppCompatActivity {

    private String videoUrl;

    private StyledPlayerView playerView;
    private SimpleExoPlayer player;
    private AdRequest adRequest;
    /**
     * Null while no ad is loaded, and set back to null as soon as an ad is shown, so each loaded
     * ad is shown once.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * True while an exit ad is pending. It decides whether a dismissed ad finishes the activity or
     * resumes playback.
     */
    private boolean finishAfterAd = false;
    private Handler handler = new Handler();
    /**
     * Counts timer ticks in 10-second steps. It is not reset on pause, so time from before a pause
     * still counts after resume.
     */
    private long elapsedMillis = 0;

    private void initializePlayer() {
        // The same bandwidthMeter instance is passed to DefaultDataSourceFactory below.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // Adaptive track selection lets the player change HLS variants as bandwidth changes.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()))
                .setLoadControl(new DefaultLoadControl())
                .build();
        playerView.setPlayer(player);
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS);
        // Set before the source is prepared, so playback starts as soon as enough is buffered.
        player.setPlayWhenReady(true);

        // Segments are requested with App.userAgent.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, App.userAgent, bandwidthMeter);

        HlsMediaSource hlsMediaSource =
                new HlsMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(videoUrl));

        player.setMediaSource(hlsMediaSource);
        // prepare must follow setMediaSource. Before it the player has nothing to load.
        player.prepare();
    }

    private void loadInterstitialAd()
    {
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("FullScreenVideoPlayer", loadAdError.getMessage());
                        // A failed load leaves no ad. The next showInterstitialAd call tries
                        // loading again.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("FullScreenVideoPlayer", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // finishAfterAd is set by the exit button and by back. After
                                // that exit ad the activity finishes. After a mid-play ad,
                                // playback resumes, the next ad is preloaded and the 10 s timer
                                // restarts.
                                if (finishAfterAd) {
                                    finishAfterAd = false;
                                    player.release();
                                    FullScreenHlsPlayer.this.finish();
                                }
                                else {
                                    player.setPlayWhenReady(true);
                                    loadInterstitialAd();
                                    handler.postDelayed(watchTimer, 10000);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                // Goes on as if the ad had been dismissed.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    /**
     * The player is released before any exit ad, so audio stops while the ad shows. With no ad
     * loaded the activity finishes at once.
     */
    private void exitPlayer() {
        player.release();
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
        else {
            FullScreenHlsPlayer.this.finish();
        }
    }

    // counts playback time and shows an interstitial after 10 minutes
    final Runnable watchTimer = new Runnable() {
        @Override
        public void run() {
            // Clears every pending post on this handler, not just this runnable, so overlapping
            // timer chains from onStart and from ad dismissal merge into one.
            handler.removeCallbacksAndMessages(null);
            // The ad is due only once the total exceeds 600000 ms. Tick 60 reaches exactly 600000
            // and reposts. Tick 61 reaches 610000, so the first ad comes about 610 s after
            // onStart.
            elapsedMillis += (10 * 1000);
            if (elapsedMillis > (10 * 60 * 1000))
            {
                elapsedMillis = 0;
                // The count restarts at zero. The timer is not reposted here, and
                // showInterstitialAd or the ad's dismissal decides when it runs again.
                showInterstitialAd();
            }
            else
            {
                handler.postDelayed(this, 10 * 1000);
            }
        }
    };

    void showInterstitialAd() {
        // With ads on, unless an ad is shown here, this method loads one and reposts the timer.
        // After a shown ad the timer restarts from onStart or when the ad is dismissed.
        if (App.breakAdState == App.AdState.OFF)
        {
            // Returning without reposting ends the tick chain until the next onStart.
            return;
        }
        // When interstitials are not ON the method does nothing, so the timer chain also ends
        // here.
        if (App.interstitialAdState == App.AdState.ON)
        {
            // Showing needs both a loaded ad and a player. Playback is paused first, and dismissal
            // resumes it.
            if (interstitialAd != null && player != null) {
                player.setPlayWhenReady(false);
                interstitialAd.show(this);
            }
            else
            {
                // With no ad ready, a load starts and the check repeats on the next 10-second
                // tick. elapsedMillis is already 0, so the next tick only counts.
                loadInterstitialAd();
                handler.postDelayed(watchTimer, 10 * 1000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With an exit ad shown, its dismissal finishes the activity.
        finishAfterAd = interstitialAd != null;
        exitPlayer();
        // Stops the timer so no mid-play ad is attempted after the exit starts.
        handler.removeCallbacks(watchTimer);
        // Default back handling runs only when no exit ad is showing. Otherwise the ad's dismissal
        // finishes the activity.
        if (!finishAfterAd) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which comes below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_full_screen_hls_player);

        Intent intent = getIntent();

        // adRequest is assigned only here. Every later loadInterstitialAd call also runs only
        // with interstitials on, so after this block.
        if (App.interstitialAdState == App.AdState.ON)
        {
            // The banner and the interstitial are both set up only when interstitials are ON.
            // Otherwise no ad loads and the exit paths always finish immediately.
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
            adRequest = new AdRequest.Builder().build();
            loadInterstitialAd();
        }

        // videoUrl and playerView must be set before initializePlayer, which reads both.
        videoUrl = intent.getStringExtra("url");
        playerView = (StyledPlayerView)findViewById(R.id.exo_video_view);
        ImageButton exitFullScreenButton = findViewById(R.id.exo_fullscreen_button_hls);
        exitFullScreenButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit_black_24dp));
        exitFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set even when no ad is loaded. exitPlayer then finishes directly, so the flag
                // has no effect.
                finishAfterAd = true;
                exitPlayer();
            }
        });
        initializePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so it cannot run after the activity is destroyed.
        handler.removeCallbacks(watchTimer);
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer stops while the activity is paused, and onStart posts it again.
        handler.removeCallbacks(watchTimer);
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first tick comes 10 s after each start. A duplicate post from an ad dismissal is
        // cleared by the tick's removeCallbacksAndMessages.
        handler.postDelayed(watchTimer, 10 * 1000);
    }
}
