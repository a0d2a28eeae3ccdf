/*
 * Plays one video, passed in through Intent extras, as an HLS stream, and shows related videos,
 * comments, share and watch-later actions, AdMob banner and interstitial ads, and Google Cast
 * controls around it. onCreate copies the extras into fields, wires the views, starts the Retrofit
 * requests for comments and related videos, and calls resolveVideoSource. That method fetches
 * videoUrl with OkHttp and may rewrite it, hand it to resolveRedirectSource or
 * fetchSourceByChannel, or pass it to YtVideoPlayer before startPlayback builds the ExoPlayer on
 * the UI thread. Network callbacks, lifecycle methods and the cast session listener all share
 * videoUrl, exoPlayer, remoteMediaClient and App.sourceSetting. A 10-second Handler tick counts
 * watch time and leads to an interstitial after about ten minutes.
 */
package com.rendavo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.firebase.ui.auth.AuthUI;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.rendavo.R;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;
import com.rendavo.util.VideoSource;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import com.google.android.gms.cast.framework.SessionManagerListener;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import model.CommentItem;
import model.VideoItem;

import api.ApiService;

import app.lists.CommentsAdapter;
import app.lists.RelatedVideosAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Retrofit;

import com.firebase.ui.auth.IdpResponse;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.tasks.OnSuccessListener;

import okhttp3.RequestBody;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HlsPlayer extends AppCompatActivity {
    /**
     * Content type of the body that fetchSourceByChannel posts.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private StyledPlayerView playerView;
    /**
     * Stays null until startPlayback first runs, which happens only after a resolve callback; each
     * later startPlayback call releases it and assigns a new player.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * videoUrl starts as the "url" extra and is overwritten by the resolve methods on OkHttp
     * background threads before startPlayback reads it; the other fields hold extras unchanged.
     */
    private String videoUrl, videoTitle, videoId, publishTime, showImage, thumbnail, category;
    private TextView titleView;
    private TextView publishTimeView;
    private TextView categoryView;
    private ImageView shareButton, watchLaterButton;
    private ImageView castPlayButton, castPauseButton;
    /**
     * Offset from the "position" extra, or -1 when the extra is absent; it is handed to seekTo and
     * forwarded unchanged when the activity relaunches after sign-in.
     */
    private long startPosition = 0;

    private RelatedVideosAdapter relatedAdapter;
    private CommentsAdapter commentsAdapter;
    private LinearLayoutManager relatedLayoutManager, commentsLayoutManager;
    private ShimmerRecyclerView relatedRecycler, commentsRecycler;
    private List<VideoItem> relatedVideos;
    private List<CommentItem> comments;

    private AdRequest adRequest;
    /**
     * Holds a loaded ad until it is shown. onAdShowedFullScreenContent clears it, and callers test
     * it for null to decide between showing an ad and loading one.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Set only by the full-screen button; the ad's dismiss callback reads it and clears it.
     */
    private boolean openFullScreenAfterAd = false ;


    private View signInLink;

    private  Button sendCommentButton;
    private EditText commentEditText;

    //for cast
    private MediaRouteButton castButton;
    private CastSession castSession;
    private SessionManagerListener<CastSession> castSessionListener;
    private MediaInfo mediaInfo;
    private RemoteMediaClient remoteMediaClient;

    /**
     * From the "deep" extra; onBackPressed reads it to open the main activity before the default
     * back handling.
     */
    private boolean fromDeepLink ;

    /**
     * Created while the activity is constructed on the main thread, so progressTicker runs there;
     * removeCallbacksAndMessages(null) on it drops every pending tick at once.
     */
    private Handler handler = new Handler();

    /**
     * Advanced by progressTicker in 10000 ms steps and reset to 0 in onResume and after it passes
     * 600000.
     */
    private long elapsedMillis = 0;

    /**
     * The "actual_url" extra. It is never rewritten, unlike videoUrl, and keys the related-videos
     * query and the watch-later entry.
     */
    private String actualUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hls_player);
        // App.init2 runs only while App.initialized is false, before any App field below is read.
        if(!App.initialized) {
            App.init2(this);
        }
        
        // The banner and the interstitial are both gated by interstitialAdState. The adRequest
        // field is built only here, and every caller of loadInterstitialAd checks the same state
        // first.
        if(App.interstitialAdState == App.AdState.ON) {
            // Load AdMob banner.
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            this.adRequest = new AdRequest.Builder().build();
            loadInterstitialAd();
        }

        // App.castOk decides whether the cast button is shown; a layout without the button skips
        // this.
        castButton =  findViewById(R.id.cast);
        if(castButton!=null) {
            if(App.castOk) {
                castButton.setVisibility(View.VISIBLE);
            }else{
                castButton.setVisibility(View.GONE);
            }
        }

        castPlayButton = (ImageView) findViewById(R.id.cast_play);
        castPauseButton = (ImageView) findViewById(R.id.cast_pause);

        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);

        // The listener is created here but is registered only in onResume and removed in onPause.
        createCastListener();
        // Picks up a session that already exists, so the cast buttons and startPlayback can use
        // its remote client straight away.
        castSession = App.castContext.getSessionManager().getCurrentCastSession();
        if (castSession != null) {
            remoteMediaClient = castSession.getRemoteMediaClient();
        }

        if (castPlayButton != null) {

            // Sends the current video to the cast device through loadCastMedia, which does nothing
            // without a session and client, then swaps the play button for pause.
            castPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCastMedia();
                    castPlayButton.setVisibility(View.GONE);
                    castPauseButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            Log.e("HlsPlayer", "onCreate: castPlayButton null" );
        }

        if (castPauseButton != null) {
            castPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remoteMediaClient stays null when no cast session existed at creation and
                    // none has connected since.
                    if (null != remoteMediaClient) {
                        remoteMediaClient.pause();
                    }
                    castPlayButton.setVisibility(View.VISIBLE);
                    castPauseButton.setVisibility(View.GONE);
                }
            });
        }

        signInLink = findViewById(R.id.hls_signin_link);
        final FloatingActionButton commentFab = findViewById(R.id.hls_fab);
        // Signed-in users get the comment button. Others get a sign-in link that starts FirebaseUI
        // with the Google provider, and onActivityResult handles request code 100.
        if( App.currentUser != null) {
            //show fab but not sign in link
            signInLink.setVisibility(View.GONE);
            commentFab.show();
            commentFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap inflates a new sheet and rebinds sendCommentButton and
                    // commentEditText to its views.
                    View view = getLayoutInflater().inflate(R.layout.comment_sheet, null);
                    final BottomSheetDialog sheet =  new BottomSheetDialog(HlsPlayer.this);
                    sheet.setContentView(view);
                    sheet.show();

                    sendCommentButton = view.findViewById(R.id.btn_sendc_comment);
                    commentEditText = view.findViewById(R.id.comment_content);
                    sendCommentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String c = commentEditText.getText().toString();
                            // Empty text shows a toast and keeps the sheet open. Any non-empty
                            // text is posted and the sheet is hidden, even if postComment throws.
                            if(c.length() > 0) {
                                try {
                                    postComment(c);
                                }catch (Exception e){
                                }
                                sheet.hide();
                            }else{
                                App.showToast(getApplicationContext(), HlsPlayer.this ,"Comment too short... Please add more text!", Toast.LENGTH_SHORT);
                            }

                        }
                    });
                }
            });
        }else{
            //show link but not fab
            commentFab.hide();
            signInLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<AuthUI.IdpConfig> providers = Arrays.asList(
                            new AuthUI.IdpConfig.GoogleBuilder().build());

                    // The request code 100 must match the check in onActivityResult.
                    startActivityForResult(
                            AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build(), 100);
                }
            });
        }

        Intent intent = getIntent();
        // Missing string extras become null; publishTime, category and videoTitle go straight into
        // TextViews and the share text.
        startPosition = intent.getLongExtra("position", -1);
        videoUrl = intent.getStringExtra("url");
        actualUrl = intent.getStringExtra("actual_url");
        videoId = intent.getStringExtra("vid_id");
        videoTitle = intent.getStringExtra("title");
        publishTime = intent.getStringExtra("time");
        category = intent.getStringExtra("category");
        fromDeepLink = intent.getBooleanExtra("deep", false);
        
        showImage = intent.getStringExtra("show_img");
        thumbnail = intent.getStringExtra("thumb");

        // Reported on every creation, including the relaunch after a successful sign-in.
        App.reportView(videoId);

        //setup floating action button
        FloatingActionButton shareFab = findViewById(R.id.hls_share);

        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the Sharing Dialog
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The link drops the first "/text" from App.baseUrl. For a base ending in
                // "/text/", id 42 gives the same base without that segment followed by
                // "episodes/watch.php?id=42".
                intent.putExtra(Intent.EXTRA_TEXT,
                        "Watch " + videoTitle + ": " + App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                startActivity(intent);
                //log to firebase analytics
                Bundle analBundle = new Bundle();
                analBundle.putString("share", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                // The shared link is logged as a "share" analytics event.
                App.analytics.logEvent("share", analBundle);
            }
        });

        playerView = (StyledPlayerView) findViewById(R.id.hls_exo_video_view);
        titleView = (TextView) findViewById(R.id.hls_video_title);
        shareButton = (ImageView) findViewById(R.id.share_hls);
        watchLaterButton = (ImageView) findViewById(R.id.watch_later_hls);


        // The cast button follows the player controls. Only GONE hides it; any other visibility
        // value, INVISIBLE included, shows it.
        playerView.setControllerVisibilityListener(new StyledPlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                castButton.setVisibility(visibility == View.GONE? View.GONE : View.VISIBLE);
            }
        });

        // Same share text and analytics event as the floating share button.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the Sharing Dialog
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "Watch " + videoTitle + ": " + App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                startActivity(intent);
                //log to firebase analytics
                Bundle analBundle = new Bundle();
                analBundle.putString("share", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                App.analytics.logEvent("share", analBundle);
            }
        });

        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a "thumb" extra nothing is stored and a toast explains it.
                if(thumbnail == null){
                    App.showToast(getApplicationContext(), HlsPlayer.this ,"This video cannot be saved!", Toast.LENGTH_SHORT );
                    return ;
                }

                // The helper is opened on App.watchLaterTable. The boolean from saveVideo picks
                // which of the two messages below is shown.
                VideoDbHelper helper = new VideoDbHelper(getApplicationContext(), App.watchLaterTable);
                VideoItem video = new VideoItem();
                video.setCategory(category);
                video.setLocalthumb(thumbnail);
                video.setTime(publishTime);
                // videoUrl may already have been rewritten by resolveVideoSource when this runs,
                // so the saved source is whatever it holds at tap time.
                video.setSource(videoUrl);
                video.setUrl(actualUrl);
                video.setTitle(videoTitle);
                video.setId(videoId);
                video.setEpisode("");
                if(helper.saveVideo(video)){
                    App.showToast(getApplicationContext(), HlsPlayer.this ,"ለቦሃላ ተቀምጧል! \"ለቦሃላ ያስቀመጥኩት ቪዲዎች\" የሚለውን በመጫን ማየት ይችላሉ።", Toast.LENGTH_SHORT);
                }else{
                    App.showToast(getApplicationContext(), HlsPlayer.this ,"ይህ ቪዲዎ ሊስቱ ውስጥ አለ! \"ለቦሃላ ያስቀመጥኩት ቪዲዎች\" የሚለውን በመጫን ማየት ይችላሉ።", Toast.LENGTH_SHORT);
                }
            }
        });

        titleView.setText(videoTitle);
        publishTimeView = (TextView) findViewById(R.id.hls_publish_time);
        publishTimeView.setText(publishTime);
        categoryView = (TextView) findViewById(R.id.hls_category);
        categoryView.setText(category);
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with the category and show image, so the list shown there is
                // driven by these two extras.
                Intent intent = new Intent(HlsPlayer.this, MainActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("show_img", showImage);
                startActivity(intent);
            }
        });

        //setup recycler views
        relatedVideos = new ArrayList<>();
        comments = new ArrayList<>();
        // The adapter keeps this list; loadRelatedVideos later clears and refills it in place
        // rather than swapping it out.
        relatedAdapter = new RelatedVideosAdapter(HlsPlayer.this, HlsPlayer.this, relatedVideos);
        try{
            // Retrofit delivers the response later on the main thread, by which time
            // commentsAdapter below is assigned; only the synchronous setup can throw here.
            loadComments();
        }catch (Exception e){}
        commentsAdapter = new CommentsAdapter(HlsPlayer.this, comments);
        relatedLayoutManager = new LinearLayoutManager(HlsPlayer.this, LinearLayoutManager.VERTICAL, false);
        relatedRecycler = findViewById(R.id.hls_related_recycler_view);
        commentsRecycler = findViewById(R.id.hls_comments_recycler_view);

        relatedRecycler.setHasFixedSize(true);

        relatedRecycler.setLayoutManager(relatedLayoutManager);
        relatedRecycler.setItemAnimator(new DefaultItemAnimator());
        relatedRecycler.setAdapter(relatedAdapter);
        // Placeholder rows stay until loadRelatedVideos gets a response and hides them.
        relatedRecycler.showShimmerAdapter();
        relatedRecycler.setNestedScrollingEnabled(true);

        //comments layout manager
        commentsLayoutManager = new LinearLayoutManager(HlsPlayer.this, LinearLayoutManager.VERTICAL, false);
        commentsRecycler.setHasFixedSize(true);

        commentsRecycler.setLayoutManager(commentsLayoutManager);
        commentsRecycler.setItemAnimator(new DefaultItemAnimator());
        commentsRecycler.setAdapter(commentsAdapter);
        commentsRecycler.setNestedScrollingEnabled(false);


        ImageView fullScreenButton = findViewById(R.id.exo_fullscreen_button_hls);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an interstitial is loaded, the ad is shown first and the flag tells the
                // ad's dismiss callback to open the full-screen player. Otherwise the full-screen
                // player opens right away. Until the stream is resolved there is no player, and
                // the button does nothing.
                if(exoPlayer == null) {
                    return;
                }
                if(interstitialAd != null) {
                    openFullScreenAfterAd = true;
                    interstitialAd.show(HlsPlayer.this) ;
                }else{
                    Intent fullscreen = new Intent(HlsPlayer.this, FullScreenHlsPlayer.class);
                    fullscreen.putExtra("url", videoUrl);
                    // The local player pauses while full screen is open; only the URL goes along,
                    // so the full-screen player gets no position.
                    exoPlayer.setPlayWhenReady(false);
                    startActivity(fullscreen);
                }
            }
        });

        try {
            // Any synchronous error while setting up the request is swallowed, leaving the shimmer
            // rows in place.
            loadRelatedVideos();
        }catch (Exception e){}

        // Called last, after every view that startPlayback touches has been bound.
        resolveVideoSource();
    }

    @Override
    public void onBackPressed() {
        // The main activity is started first, and the default handling then finishes this one.
        if(fromDeepLink){
            App.openMainActivity(this);
        }
        super.onBackPressed();
    }

    private void startPlayback(){

        // Resolve callbacks can post this while the activity is stopped; in that case nothing is
        // built.
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return ;

        // A player built before is released before it is replaced.
        if(exoPlayer != null) {
            exoPlayer.release();
        }
        // A new builder and player each call; the old player has already been released above.
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this));

        // The meter goes to the data source factory, not to the player builder.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        builder.setTrackSelector(trackSelector);
        builder.setLoadControl(new DefaultLoadControl());
        exoPlayer = builder.build();
        playerView.setPlayer(exoPlayer);
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS);
        // The seek is queued before any media is set and takes effect once the source is prepared.
        exoPlayer.seekTo(startPosition);
        exoPlayer.setPlayWhenReady(true);

        // Every HTTP request for the playlist and its segments carries App.userAgent.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, App.userAgent, bandwidthMeter);
        final HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoUrl));

        // In LOCAL mode the stream plays on the device; in REMOTE mode the cast buttons take over.
        if(exoPlayer != null && App.sourceSetting == VideoSource.LOCAL) {
            playerView.setVisibility(View.VISIBLE);
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();
        }else {
            // With a client that is not playing, the pause button shows, the media is loaded on
            // the cast device, and the local player is released and hidden. With no client, or one
            // already playing, the play button shows and the local player stays built without
            // media.
            final View tmpView =( remoteMediaClient != null && !remoteMediaClient.isPlaying() ) ? castPauseButton : castPlayButton;
            tmpView.setVisibility(View.VISIBLE);
            if( remoteMediaClient == null || remoteMediaClient.isPlaying() ){
                //do nothing
            }else{
                loadCastMedia();
                exoPlayer.stop();
                exoPlayer.release();
                playerView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100, from the sign-in link, is handled; other codes and non-OK results
        // do nothing.
        if(requestCode == 100){
            IdpResponse.fromResultIntent(data);
            // On success the activity relaunches itself with the same extras, so onCreate builds
            // the signed-in layout with the comment button, and this instance finishes.
            if(resultCode == RESULT_OK){
                App.currentUser = FirebaseAuth.getInstance().getCurrentUser();
                signInLink.setVisibility(View.GONE);

                App.showToast(getApplicationContext(), this, "Welcome "+ App.currentUser.getDisplayName() ,Toast.LENGTH_SHORT);
                Intent intent = new Intent(this, com.rendavo.activity.HlsPlayer.class);
                intent.putExtra("url", videoUrl);
                intent.putExtra("actual_url", actualUrl);
                // startPosition still holds the original extra, so the new instance starts from
                // that offset, not from where playback had got to.
                intent.putExtra("position", startPosition);
                intent.putExtra("vid_id", videoId);
                intent.putExtra("title", videoTitle);
                intent.putExtra("category", category);
                intent.putExtra("time", publishTime);
                intent.putExtra("thumb", thumbnail);
                intent.putExtra("show_img", showImage);
                intent.putExtra("deep", fromDeepLink);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Each run first clears every pending handler message, so two queued posts, from onStart and
     * from onResume, collapse into one chain. From 0, run n leaves elapsedMillis at 10000·n, and
     * run 61 (610000 > 600000) resets it and calls onAdTick instead of posting again, about 610
     * seconds after the chain starts.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(null);

            elapsedMillis +=  10000;
            if (elapsedMillis > 600000) {
                elapsedMillis = 0;
                onAdTick();

            } else {
                handler.postDelayed(progressTicker, 10000);

            }
        }
    };


    /**
     * Called only from progressTicker after the count wraps; the timer chain continues only if
     * this method or the ad callbacks post progressTicker again.
     */
    void onAdTick(){
        // With break ads off, or while an ad shows, the timer chain stops until onStart, onResume
        // or the ad's dismiss callback posts it again.
        if(App.breakAdState == App.AdState.OFF) {
            return;
        }
        // With breakAdState not OFF but interstitialAdState not ON, nothing happens here and the
        // chain also stops.
        if(App.interstitialAdState == App.AdState.ON) {
            // With no ad loaded, or while the player still doesn't exist, the ad is reloaded and
            // the timer restarts instead of showing the ad.
            if ( interstitialAd != null && exoPlayer != null) {
                // Local playback pauses before the ad; the dismiss callback resumes it and posts
                // the tick again.
                exoPlayer.setPlayWhenReady(false);
                interstitialAd.show(this);
            } else {
                loadInterstitialAd();
                handler.postDelayed(progressTicker, 10000);
            }
        }
    }

    /**
     * Loads an interstitial into interstitialAd. A load failure leaves the field null, which makes
     * the full-screen button skip the ad and onAdTick load another.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Gets the error details.
                        Log.i("HlsPlayer", loadAdError.getMessage());

                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The callback is attached to each newly loaded ad, so whichever ad is
                        // shown reports back into this activity.
                        interstitialAd = ad;
                        Log.i("HlsPlayer", "onAdLoaded");

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // The full-screen branch drops all pending ticks and releases the
                                // local player before leaving for FullScreenHlsPlayer. The other
                                // branch resumes playback, preloads the next ad and restarts the
                                // tick; elapsedMillis was already reset, so the next break comes
                                // after another full count.
                                if(openFullScreenAfterAd){
                                    handler.removeCallbacksAndMessages(null);
                                    openFullScreenAfterAd = false;
                                    Intent fullscreen = new Intent(HlsPlayer.this, FullScreenHlsPlayer.class);
                                    fullscreen.putExtra("url", videoUrl);
                                    exoPlayer.setPlayWhenReady(false);
                                    exoPlayer.release();
                                    startActivity(fullscreen);
                                }else {
                                    exoPlayer.setPlayWhenReady(true);
                                    loadInterstitialAd();
                                    handler.postDelayed(progressTicker, 10000);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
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
     * Cast metadata is built from the current fields. The stream is sent as live, with zero
     * duration and the HLS content type, so the receiver treats it as a playlist.
     */
    private MediaInfo buildMediaInfo() {

        MediaMetadata movieMetadata =
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, category);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoTitle);
        movieMetadata.addImage(new WebImage(Uri.parse(thumbnail)));

        // The content ID is videoUrl as it stands at call time, which is normally the resolved
        // stream URL.
        return new MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .setStreamDuration(0L)
                .build();
    }

    /**
     * Both a session and its remote client are required; without either, the call returns without
     * loading anything.
     */
    private void loadCastMedia() {
        if (castSession == null) {
            return;
        }
        if (remoteMediaClient == null) {
            return;
        }

        mediaInfo = buildMediaInfo();
        remoteMediaClient.load(mediaInfo);
    }

    /**
     * A new Retrofit instance with the Gson converter is built on every call, including the reload
     * after a posted comment.
     */
    private void loadComments() {
        String baseUrl = App.baseUrl;
        // An empty base URL triggers App.init2 first, since Retrofit needs a base URL to build.
        if(baseUrl.isEmpty()){
            App.init2(getApplicationContext());
            baseUrl = App.baseUrl;
        }
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        ApiService webService = retrofit.create(ApiService.class);
        // Comments are keyed by videoId and sent with App.instanceId.
        Call<List<CommentItem>> call = webService.getComments(videoId, App.instanceId);
        call.enqueue(new Callback<List<CommentItem>>() {

            @Override
            public void onFailure(Call<List<CommentItem>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<List<CommentItem>> call, retrofit2.Response<List<CommentItem>> response) {
                // A null body, as Retrofit gives for an error status, leaves the list unchanged.
                // Otherwise the list is replaced in place and the adapter is told to redraw.
                if(response.body() != null ) {
                    comments.clear();
                    comments.addAll(response.body());
                    commentsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches a fresh Firebase ID token, then posts the comment with it. Only the success listener
     * is attached, so the comment is sent only once the token is obtained.
     */
    void postComment(final String text){
        // Passing true forces a token refresh instead of reusing a cached one.
        App.auth.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                String idToken = result.getToken();
                // Send the ID token along with the comment
                if(App.baseUrl.isEmpty()){
                    App.init2(getApplicationContext());
                }
                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(App.baseUrl)
                        .addConverterFactory(ScalarsConverterFactory.create());

                Retrofit retrofit = builder.build();

                ApiService webService = retrofit.create(ApiService.class);
                // An empty string is sent when there is no signed-in user or the user has no
                // photo.
                String photoUrl = "";
                if( App.currentUser != null && App.currentUser.getPhotoUrl() != null ) {
                    photoUrl = App.currentUser.getPhotoUrl().toString();
                }

                Call<String> call = webService.postComment(idToken, text, videoId, photoUrl,App.instanceId);
                call.enqueue(new Callback<String>() {

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        // The scalars converter returns the raw reply text. Any trimmed reply
                        // containing "ok" counts as success and reloads the comments; every other
                        // reply, or a null body, shows the failure toast.
                        if(response.body() != null && response.body().trim().contains("ok")) {
                            App.showToast(getApplicationContext(), HlsPlayer.this, "Comment added successfully!", Toast.LENGTH_SHORT);
                            loadComments();

                        }else{
                            App.showToast(getApplicationContext(), HlsPlayer.this, "Comment was not added!", Toast.LENGTH_SHORT);
                        }
                    }
                });

            }

        });
    }


    /**
     * Related videos are keyed by actualUrl, not by the resolved videoUrl.
     */
    void loadRelatedVideos(){
        if(App.baseUrl.isEmpty()){
            App.init2(this);
        }
        String baseUrl = App.baseUrl;

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        ApiService webService = retrofit.create(ApiService.class);
        // App.instanceId goes along with the URL, as in the comment requests.
        Call<List<VideoItem>> call = webService.getRelated(actualUrl, App.instanceId);
        call.enqueue(new Callback<List<VideoItem>>() {

            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<List<VideoItem>> call, retrofit2.Response<List<VideoItem>> response) {
                if (response.body() != null) {
                    relatedVideos.clear();
                    relatedVideos.addAll(response.body());
                    relatedAdapter.notifyDataSetChanged();
                }
                // The shimmer is hidden on any response, even one with a null body, leaving the
                // list as it was.
                relatedRecycler.hideShimmerAdapter();
            }
        });
    }

    /**
     * Second step for the "bspliqqr3" case: fetches videoUrl, already stripped of that pair, and
     * applies the given expression to the reply. The expression must have at least one capturing
     * group, since group 1 is read from every match.
     */
    public void resolveRedirectSource(final String expression){
        OkHttpClient client = new OkHttpClient();
        final Request req = new Request.Builder()
                .url(videoUrl)
                .build();

        okhttp3.Call call = client.newCall(req);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread; only startPlayback is moved to the UI
                // thread.
                String body = response.body().string();
                Pattern p = Pattern.compile(expression);
                Matcher m = p.matcher(body);
                // Each match overwrites videoUrl, so the last match wins; with no match, videoUrl
                // keeps the stripped URL.
                while (m.find()) {
                    videoUrl = m.group(1);
                    Log.e("HlsPlayer", "onResponse Teluix: " + videoUrl);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                });
            }
        });

    }

    /**
     * Splits the query on "&" and each pair at its first "=", decoding both sides as UTF-8. For
     * "a=1&b=x%20y" it returns a→"1" and b→"x y" in that order; a repeated key keeps its first
     * position but takes the later value. A URL with no query, or a pair without "=", makes this
     * throw.
     */
    public Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        final Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        final String query = url.getQuery();
        // getQuery returns the raw, still-encoded query, which is why each half is decoded below.
        final String[] pairs = query.split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                    URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * Second step for the "bspliqqr4" case: the value is reversed, so "abc" posts {"chan":"cba"}
     * as JSON to videoUrl. The "url" field of the JSON reply becomes the new videoUrl.
     */
    public void fetchSourceByChannel(String id){
        String reverse = new StringBuilder(id).reverse().toString(); //reverse chan
        // The id is placed between quotes as it is, with no JSON escaping.
        final String json = "{\"chan\":\""+ reverse +"\"}";

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = new Request.Builder()
                .url(videoUrl)
                .post(body)
                .build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException ex) {

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                try{
                    // On any parse error, or a missing "url" field, playback does not start and a
                    // toast says so.
                    JSONObject res = new JSONObject(response.body().string());
                    videoUrl = res.getString("url");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    });

                }catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.showToast(getApplicationContext(), HlsPlayer.this, "Something is wrong, please try again!", Toast.LENGTH_SHORT);
                        }
                    });
                }

            }
        });

    }

    /**
     * First fetch of the "url" extra. The reply is reduced to a stream URL, then one of four
     * things happens: a second-step fetch, a hand-off to the YouTube player, playback here, or, on
     * network failure, a toast.
     */
    public void resolveVideoSource() {

        OkHttpClient client = new OkHttpClient();
        Request req = new Request.Builder()
                .url(videoUrl)
                .build();

        okhttp3.Call call = client.newCall(req);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.showToast(getApplicationContext(), HlsPlayer.this, "Something is wrong, please try again!", Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                String body = response.body().string();
                Matcher m = null;
                // "." does not cross line breaks, so each matching line yields the text between
                // src=' and the last "';" on it. A line ending in src='abc'; gives "abc", and the
                // last such line wins.
                Pattern p = Pattern.compile(".*src='(.*)';");

                m = p.matcher(body);
                while (m.find()) {
                    videoUrl = m.group(1);
                }

                // When the result has no "http" in it, the whole response body is taken as the URL
                // instead.
                if (!videoUrl.contains("http")) {
                    videoUrl = body;
                }
                try{
                    // A string that is not a valid URL, or that has no query, throws here and is
                    // caught below, so videoUrl is used as it is.
                    URL tmp = new URL(videoUrl);
                    Map<String, String> mapQuery = parseQuery(tmp);
                    // The pair as it stands in the URL is removed from videoUrl, and its value is
                    // used as the pattern for a second fetch. Both of these branches return,
                    // because they start playback themselves.
                    if(mapQuery.containsKey("bspliqqr3")){
                        // The regex drops the key and its value but keeps the surrounding
                        // separators, so "?a=1&bspliqqr3=x&b=2" becomes "?a=1&&b=2".
                        videoUrl = videoUrl.replaceAll("bspliqqr3=[^&]*", "");
                        resolveRedirectSource(mapQuery.get("bspliqqr3"));
                        return;
                    }else if(mapQuery.containsKey("bspliqqr4")){
                        // A literal text replace of key and value, so "?bspliqqr4=abc" becomes "?"
                        // and fetchSourceByChannel gets "abc".
                        videoUrl = videoUrl.replace("bspliqqr4=" + mapQuery.get("bspliqqr4"), "");
                        fetchSourceByChannel(mapQuery.get("bspliqqr4"));
                        return;
                    }
                }catch (Exception e){

                }

                // Links containing youtube.com/ or youtu.be/ go to YtVideoPlayer with the same
                // extras and an empty episode, and this activity finishes without playing
                // anything.
                if (videoUrl.contains("youtube.com/") || videoUrl.contains("youtu.be/")) {
                    Intent yt = new Intent(HlsPlayer.this, com.rendavo.activity.YtVideoPlayer.class);
                    yt.putExtra("url", videoUrl);
                    yt.putExtra("actual_url", actualUrl);
                    yt.putExtra("vid_id", videoId);
                    yt.putExtra("title", videoTitle);
                    yt.putExtra("category", category);
                    yt.putExtra("time", publishTime);
                    yt.putExtra("show_img", showImage);
                    yt.putExtra("thumb", thumbnail);
                    yt.putExtra("episode", "");
                    startActivity(yt);
                    finish();
                    return;
                }


                // startPlayback touches views and builds the player, so it is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                });
            }
        });

    }


    @Override
    protected void onPause() {
        // Stops the tick and pauses local playback; onResume resets the count and restarts both.
        handler.removeCallbacks(progressTicker);
        if(exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        // onResume registers the session listener again.
        App.castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Each resume restarts the ad count from zero, starts loading an ad if none is held, and
        // posts the tick, which onStart may also have posted.
        if(App.interstitialAdState == App.AdState.ON) {
            elapsedMillis = 0;
            if(interstitialAd == null ) {
                loadInterstitialAd();
            }
            handler.postDelayed(progressTicker, 10000);
        }

        // A connected session switches to REMOTE and hides the local view; anything else means
        // LOCAL.
        if(castSession != null && castSession.isConnected() ){
            App.sourceSetting = VideoSource.REMOTE;
            playerView.setVisibility(View.GONE);

        }else{
            App.sourceSetting = VideoSource.LOCAL;
            playerView.setVisibility(View.VISIBLE);
        }

        // Only a player that already exists is rebuilt here. The new one seeks to startPosition
        // again, and the cast buttons are hidden.
        if(exoPlayer != null && App.sourceSetting == VideoSource.LOCAL) {
            startPlayback();
            castPlayButton.setVisibility(View.GONE);
            castPauseButton.setVisibility(View.GONE);
        }

        // Registered on every resume and removed on every pause, so session events arrive only
        // while the activity is in the foreground.
        App.castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the handler does not keep running after the activity is gone.
        handler.removeCallbacks(progressTicker);
        if(exoPlayer != null) {
            exoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the tick chain; progressTicker's own clearing stops this post and onResume's from
        // doubling the count.
        handler.postDelayed(progressTicker, 10000);
    }

    /**
     * One listener object maps session start and resume to onConnected, and end, start failure and
     * resume failure to onDisconnected; the other callbacks do nothing.
     */
    public void createCastListener() {
        castSessionListener = new SessionManagerListener<CastSession>() {

            // Records the session, switches to REMOTE and releases the local player before taking
            // the client from the new session.
            private void onConnected(CastSession session) {
                castSession = session;
                App.sourceSetting = VideoSource.REMOTE;

                if(exoPlayer != null) {
                    exoPlayer.release();
                    playerView.setVisibility(View.GONE);
                    castPauseButton.setVisibility(View.VISIBLE);
                }

                // The client is taken from the new session; one kept from an ended session is dead.
                remoteMediaClient = castSession.getRemoteMediaClient();
                // An idle client gets the current video loaded; otherwise only the options menu is
                // refreshed.
                if( remoteMediaClient != null && !remoteMediaClient.isPlaying() ){
                    loadCastMedia();
                }else {
                    supportInvalidateOptionsMenu();
                }
            }

            // Switches back to LOCAL and rebuilds the local player through startPlayback, which
            // does nothing while the activity is stopped, then hides both cast buttons.
            private void onDisconnected() {
                App.sourceSetting = VideoSource.LOCAL;
                startPlayback();
                supportInvalidateOptionsMenu();
                castPauseButton.setVisibility(View.GONE);
                castPlayButton.setVisibility(View.GONE);
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onDisconnected();
            }

            @Override
            public void onSessionEnding(CastSession session) {

            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onConnected(session);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {

            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onConnected(session);
            }

            @Override
            public void onSessionStarting(CastSession session) {

            }

            @Override
            public void onSessionSuspended(CastSession session, int error) {

            }
        };

    }

}
