/*
 * Builds one ExoPlayer in onCreate, binds it to the styled view and holds it until onDestroy
 * releases it. The exit button and the back key both go through onBackPressed, so either way the
 * same position is handed back in the result.
 */
package com.rendavo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.rendavo.R;
import com.rendavo.util.FullscreenHelper;

/**
 * Plays "url" in landscape from "position". Leaving, by the exit button or back, returns RESULT_OK
 * with the position reached, which DefaultVideoPlayer seeks to.
 */
public class FullScreenVideoPlayer extends AppCompatActivity {
    /**
     * Built before onCreate; the helper only reaches the window in enterFullScreen, which runs
     * after setContentView below.
     */
    private final FullscreenHelper fullscreenHelper = new FullscreenHelper(this);
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the layout inflated afterwards.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_full_screen_video_player);
        fullscreenHelper.enterFullScreen();

        player = new SimpleExoPlayer.Builder(this).build();
        StyledPlayerView playerView = findViewById(R.id.exo_video_view);
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("url")));
        // -1 marks a missing extra; only a positive value seeks, so both a missing extra and 0
        // start from the beginning.
        long position = getIntent().getLongExtra("position", -1);
        if (position > 0) {
            player.seekTo(position);
        }
        // prepare comes after the media item and the seek are set, so loading starts at the wanted
        // position.
        player.prepare();
        player.setPlayWhenReady(true);

        findViewById(R.id.exo_fullscreen_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        // Content position in milliseconds, e.g. 75000 after one and a quarter minutes.
        result.putExtra("position", player.getContentPosition());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
