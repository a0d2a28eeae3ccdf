/*
 * Plays one video whose source and details arrive as intent extras, and surrounds it with related
 * videos, comments, sharing, watch-later saving, downloading and ads. onCreate reads the extras,
 * wires the buttons, starts the comment and related-video requests, builds the player in
 * setupPlayer, and schedules adCheckRunnable, which polls the playback position to decide when an
 * interstitial break is due. The interstitialAd field is shared by the periodic break and the
 * fullscreen button, and openFullScreenAfterAd tells the ad's dismissal callback which of the two
 * showed it. Results come back through onActivityResult: a successful sign-in restarts this
 * activity with its saved fields, and the full-screen player returns a position to seek to.
 */
package com.rendavo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.rendavo.R;
import com.rendavo.service.DownloadService;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lists.CommentsAdapter;
import app.lists.RelatedVideosAdapter;

import api.ApiService;

import model.CommentItem;
import model.VideoItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DefaultVideoPlayer extends AppCompatActivity {
    /**
     * The same list instance is handed to relatedAdapter, so loadRelatedVideos fills it in place
     * and only has to notify the adapter.
     */
    private List<VideoItem> relatedVideos;
    private RelatedVideosAdapter relatedAdapter;
    /**
     * Shared with commentsAdapter by reference; loadComments clears and refills this list rather
     * than replacing it, so the adapter keeps seeing the current contents.
     */
    private List<CommentItem> comments;
    private CommentsAdapter commentsAdapter;
    private ShimmerRecyclerView relatedRecyclerView;
    private LinearLayoutManager relatedLayoutManager;
    private ShimmerRecyclerView commentsRecyclerView;
    private LinearLayoutManager commentsLayoutManager;
    private StyledPlayerView playerView;
    private SimpleExoPlayer player;
    private TextView videoTitleView;
    private TextView categoryView;
    private TextView publishTimeView;
    private ImageView shareButton;
    private ImageView watchLaterButton;
    private ImageView downloadButton;
    private LinearLayout downloadLayout;
    private String title;
    private String videoId;
    /**
     * The source that is played and downloaded; setupPlayer treats a value starting with "/" as a
     * local path and anything else as an HTTP stream.
     */
    private String videoUrl;
    /**
     * Sent to getRelated as the key for related videos, stored as the url of a watch-later entry
     * and passed on to the download service.
     */
    private String actualUrl;
    private String category;
    private String time;
    private String thumb;
    private String showImg;
    private String episode;

    /**
     * Overwritten from the "position" extra in onCreate, with 0 when the extra is absent, and by
     * the position the full-screen player returns.
     */
    private long startPosition = 0;
    /**
     * Playback position in milliseconds at the last ad break; 0 means no position has been
     * recorded yet, so the next check adopts the current one.
     */
    private long lastAdCheckPosition = 0;
    /**
     * Read from the "deep" extra; when true, pressing back also opens the main activity.
     */
    private boolean deepLink;
    /**
     * Holds a loaded interstitial until it is shown; it becomes null again once the ad is showing
     * or when a load fails, so a non-null value means an ad is ready.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Set by the fullscreen button just before it shows an ad, so that the dismissal callback
     * opens the full-screen player instead of resuming playback here.
     */
    private boolean openFullScreenAfterAd = false;
    /**
     * Created with the activity on the main thread, so posted runnables run there;
     * removeCallbacksAndMessages(null) drops everything pending on it, which is how ad checks are
     * cancelled.
     */
    private Handler handler = new Handler();

    private Button sendCommentButton;
    private EditText commentEditText;

    private AdView adView;
    private View signInLink;
    /**
     * Assigned only when interstitial ads are on, and reused by every interstitial and rewarded
     * load.
     */
    private AdRequest adRequest;
    /**
     * The three request codes keep the sign-in, full-screen player and storage permission results
     * apart.
     */
    private static final int RC_SIGN_IN = 100;
    private static final int REQUEST_CODE = 101;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set when a rewarded ad has loaded and cleared when a load fails; the download dialog shows
     * it when present.
     */
    private RewardedAd rewardedAd;
    private boolean downloadPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views created from here
        // on.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_video_player);

        // App's static state, read throughout this method, is set up once here if nothing else has
        // done it yet.
        if(!App.initialized){
            App.init2(this);
        }

        // Banner, interstitial and rewarded ads are set up only in this branch; when it is
        // skipped, adView stays unassigned and the adRequest field stays null.
        if(App.interstitialAdState==App.AdState.ON) {

            adView = findViewById(R.id.adView);

            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Kept in the field, separate from the banner's local request, for the interstitial
            // and rewarded loads started here and for later reloads.
            this.adRequest = new AdRequest.Builder().build();
            loadInterstitialAd();
            loadRewardedAd();
        }

        signInLink = findViewById(R.id.signin_link);

        FloatingActionButton commentButton= findViewById(R.id.fab_comment);
        // A signed-in user gets the comment button and no sign-in link; otherwise the button is
        // hidden and the link starts sign-in.
        if(App.currentUser!=null){
            signInLink.setVisibility(View.GONE);
            commentButton.show();
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View addCommentView = getLayoutInflater().inflate
                            (R.layout.comment_sheet, null);
                    final BottomSheetDialog addCommentSheet = new BottomSheetDialog(DefaultVideoPlayer.this);
                    // The sheet's internal frame is only found after the dialog has been laid out,
                    // so its behavior is set in a layout listener; expanding it with a peek height
                    // of 0 opens it fully.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so the sheet is
                            // expanded once for each opening.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            FrameLayout bottomSheet = addCommentSheet.findViewById(R.id.design_bottom_sheet);
                            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            behavior.setPeekHeight(0);
                        }
                    });
                    addCommentSheet.setContentView(addCommentView);
                    addCommentSheet.show();

                    sendCommentButton = addCommentView.findViewById(R.id.btn_sendc_comment);
                    commentEditText = addCommentView.findViewById(R.id.comment_content);

                    sendCommentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String comment = commentEditText.getText().toString();
                            // Only an empty field is rejected; the length is taken without
                            // trimming, so text of spaces alone is sent.
                            if(comment.length()<=0){
                                App.showToast(getApplicationContext(), DefaultVideoPlayer.this, "Comment too short... Please add more text!", Toast.LENGTH_SHORT);
                                return;
                            }else{
                                try{
                                    // postComment works asynchronously, so the sheet is hidden at
                                    // once and the outcome appears later as a toast.
                                    postComment(comment);
                                }catch (Exception e) { }
                                addCommentSheet.hide();
                            }
                        }
                    });
                }
            });
        }else{
            commentButton.hide();
            signInLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Google is the only provider offered; the result arrives in onActivityResult
                    // under RC_SIGN_IN.
                    List<AuthUI.IdpConfig> providers = Arrays.asList(
                            new AuthUI.IdpConfig.GoogleBuilder().build());

                    Intent signInIntent =
                            AuthUI.getInstance().createSignInIntentBuilder()
                                    .setAvailableProviders(providers)
                                    .build();

                    startActivityForResult(signInIntent,
                            RC_SIGN_IN);
                }
            });
        }

        // Every string extra that is absent is read as null; only position and deep have defaults.
        Intent IncommingIntent = getIntent();
        // 0, the start of the video, when the extra is absent.
        startPosition = IncommingIntent.getLongExtra("position", 0);
        videoUrl = IncommingIntent.getStringExtra("url");
        actualUrl = IncommingIntent.getStringExtra("actual_url");
        videoId = IncommingIntent.getStringExtra("vid_id");
        title = IncommingIntent.getStringExtra("title");
        time = IncommingIntent.getStringExtra("time");
        category = IncommingIntent.getStringExtra("category");
        deepLink = IncommingIntent.getBooleanExtra("deep", false);
        showImg = IncommingIntent.getStringExtra("show_img");
        thumb = IncommingIntent.getStringExtra("thumb");
        episode = IncommingIntent.getStringExtra("episode");

        // Reported on every creation, including the one that follows a successful sign-in.
        App.reportView(videoId);

        FloatingActionButton fab_share = findViewById(R.id.floating_share);

        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Removing "/text" from the base gives the share link; a base ending in "X/text/"
                // yields "X/episodes/watch.php?id=" followed by videoId, and the same link is
                // logged to analytics.
                share.putExtra(Intent.EXTRA_TEXT, "Watch " + title + ": " + App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                startActivity(share);
                Bundle bundle2 = new Bundle();
                bundle2.putString("share", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                App.analytics.logEvent("share", bundle2);
            }
        });

        playerView = findViewById(R.id.exo_video_view);

        shareButton = findViewById(R.id.share);
        watchLaterButton = findViewById(R.id.watch_later);
        downloadButton = findViewById(R.id.download);
        // This button shares the same text and logs the same event as the floating share button.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "Watch " + title + ": " + App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                startActivity(share);
                Bundle bundle = new Bundle();
                bundle.putString("share", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                App.analytics.logEvent("share", bundle);
            }
        });

        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A watch-later entry needs the thumb extra, so a video opened without one cannot
                // be saved.
                if(thumb==null){
                    App.showToast(getApplicationContext(), DefaultVideoPlayer.this, "This video cannot be saved!", Toast.LENGTH_SHORT);
                    return;
                }
                // The entry stores the same fields that startDownload passes to the download
                // service.
                VideoDbHelper dbHelper = new VideoDbHelper(getApplicationContext(), App.watchLaterTable);
                VideoItem videoItem = new VideoItem();
                videoItem.setCategory(category);
                videoItem.setLocalthumb(thumb);
                videoItem.setTime(time);
                videoItem.setSource(videoUrl);
                videoItem.setUrl(actualUrl);
                videoItem.setTitle(title);
                videoItem.setId(videoId);
                videoItem.setEpisode(episode);
                // The two toasts differ only by whether saveVideo reported success.
                if(dbHelper.saveVideo(videoItem)){
                    App.showToast(getApplicationContext(), DefaultVideoPlayer.this, "\u1208\u1266\u1203\u120b \u1270\u1240\u121d\u1327\u120d! \"\u1208\u1266\u1203\u120b \u12eb\u1235\u1240\u1218\u1325\u12a9\u1275 \u126a\u12f2\u12ce\u127d\" \u12e8\u121a\u1208\u12cd\u1295 \u1260\u1218\u132b\u1295 \u121b\u12e8\u1275 \u12ed\u127d\u120b\u1209\u1362", Toast.LENGTH_SHORT);
                }else{
                    App.showToast(getApplicationContext(), DefaultVideoPlayer.this, "\u12ed\u1205 \u126a\u12f2\u12ce \u120a\u1235\u1271 \u12cd\u1235\u1325 \u12a0\u1208! \"\u1208\u1266\u1203\u120b \u12eb\u1235\u1240\u1218\u1325\u12a9\u1275 \u126a\u12f2\u12ce\u127d\" \u12e8\u121a\u1208\u12cd\u1295 \u1260\u1218\u132b\u1295 \u121b\u12e8\u1275 \u12ed\u127d\u120b\u1209\u1362", Toast.LENGTH_SHORT);
                }

            }
        });

        downloadLayout = findViewById(R.id.download_layout);
        // Hidden when App.downloadsEnabled is OFF and shown otherwise.
        if(App.downloadsEnabled==App.AdState.OFF){
            downloadLayout.setVisibility(View.GONE);
        }else{
            downloadLayout.setVisibility(View.VISIBLE);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadPending = false;
                // A video already present in the download table opens Dds instead of starting a
                // second download.
                boolean videoAvailable = new VideoDbHelper(getApplicationContext(), App.downloadTable).hasVideo(videoId);
                if(videoAvailable){
                    Intent ddsIntent = new Intent(DefaultVideoPlayer.this, Dds.class);
                    startActivity(ddsIntent);
                }else {
                    // Only the positive button goes on to the download; the negative one just
                    // closes the dialog.
                    new AlertDialog.Builder(DefaultVideoPlayer.this, R.style.AppTheme_Alert)
                            .setTitle(R.string.reward_title)
                            .setMessage(R.string.reward_message)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.rta_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The rewarded ad is shown only when both ad states are ON and
                                    // one has loaded; every other path starts the download flow at
                                    // once, while here it starts only when the user earns the
                                    // reward.
                                    if(App.interstitialAdState==App.AdState.ON && App.breakAdState==App.AdState.ON) {
                                        if (rewardedAd != null) {
                                            rewardedAd.show(DefaultVideoPlayer.this, new OnUserEarnedRewardListener() {
                                                @Override
                                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                                    // Loading the next rewarded ad now has one ready for
                                                    // a later download.
                                                    loadRewardedAd();
                                                    Bundle bundle2 = new Bundle();
                                                    bundle2.putString("add_to_cart", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                                                    App.analytics.logEvent("add_to_cart", bundle2);
                                                    // Without write permission the download waits for
                                                    // onRequestPermissionsResult, which starts it only
                                                    // if the permission is granted.
                                                    if (hasWritePermission()) {
                                                        startDownload();
                                                    } else {
                                                        requestStoragePermission();
                                                    }
                                                }
                                            });
                                        } else {
                                            loadRewardedAd();
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("add_to_cart", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                                            App.analytics.logEvent("add_to_cart", bundle2);
                                            if (hasWritePermission()) {
                                                startDownload();
                                            } else {
                                                requestStoragePermission();
                                            }
                                        }
                                    }else{
                                        loadRewardedAd();
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putString("add_to_cart", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + videoId);
                                        App.analytics.logEvent("add_to_cart", bundle2);
                                        if (hasWritePermission()) {
                                            startDownload();
                                        } else {
                                            requestStoragePermission();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(R.string.dialog_no,
                                    null).show();
                }
            }
        });

        videoTitleView = findViewById(R.id.video_title);
        videoTitleView.setText(title);
        publishTimeView = findViewById(R.id.publish_time);
        publishTimeView.setText(time);
        categoryView = findViewById(R.id.category);
        categoryView.setText(category);
        // Tapping the category opens MainActivity with the category and show_img extras.
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent watchIntent = new Intent(DefaultVideoPlayer.this, MainActivity.class);
                watchIntent.putExtra("category", category);
                watchIntent.putExtra("show_img", showImg);
                startActivity(watchIntent);
            }
        });

        relatedVideos = new ArrayList<>();
        comments = new ArrayList<>();
        relatedAdapter = new RelatedVideosAdapter(this, this, relatedVideos);
        // loadComments runs before commentsAdapter is assigned; its callback arrives on the main
        // thread after onCreate has returned, by which time the adapter exists.
        try {
            loadComments();
        }catch(Exception e) {
        }
        commentsAdapter = new CommentsAdapter(this, comments);

        relatedLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        relatedRecyclerView = findViewById(R.id.related_recycler_view);
        commentsRecyclerView = findViewById(R.id.comments_recycler_view);

        relatedRecyclerView.setHasFixedSize(true);
        relatedRecyclerView.setLayoutManager(relatedLayoutManager);
        relatedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        relatedRecyclerView.setAdapter(relatedAdapter);
        // The shimmer placeholder stays until loadRelatedVideos gets a response or a failure.
        relatedRecyclerView.showShimmerAdapter();
        relatedRecyclerView.setNestedScrollingEnabled(true);

        commentsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        commentsRecyclerView.setHasFixedSize(true);
        commentsRecyclerView.setLayoutManager(commentsLayoutManager);
        commentsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        commentsRecyclerView.setAdapter(commentsAdapter);
        commentsRecyclerView.setNestedScrollingEnabled(false);

        ImageView fullScreen = findViewById(R.id.exo_fullscreen_button);
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an ad ready, the ad is shown first and its dismissal callback opens the
                // full-screen player; otherwise it opens at once from the current position.
                if (interstitialAd != null) {
                    openFullScreenAfterAd = true;
                    interstitialAd.show(DefaultVideoPlayer.this);
                } else {
                    Intent intent = new Intent(DefaultVideoPlayer.this, FullScreenVideoPlayer.class);
                    intent.putExtra("position", player.getContentPosition());
                    intent.putExtra("url", videoUrl);
                    // Playback here is paused while the full-screen player runs; that player
                    // returns its position under REQUEST_CODE.
                    player.setPlayWhenReady(false);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        // Runs after playerView has been found and startPosition read, both of which setupPlayer
        // uses.
        setupPlayer();

        try {
            loadRelatedVideos();
        } catch (Exception e) {
        }

        // The first ad check runs ten seconds after creation.
        handler.postDelayed(adCheckRunnable,10000);

    }

    private void loadComments(){
        // An empty base URL makes App initialize again before the Retrofit client is built from
        // it.
        if(App.baseUrl.isEmpty()){
            App.init2(getApplicationContext());
        }
        String server_url = App.baseUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<List<CommentItem>> call = apiService.getComments(videoId, App.instanceId);
        call.enqueue(new Callback<List<CommentItem>>() {
            @Override
            public void onResponse(Call<List<CommentItem>> call, Response<List<CommentItem>> response) {
                // A null body leaves the current comments as they are; otherwise the list is
                // replaced, so a reload after posting shows no duplicates, and a failure changes
                // nothing.
                if(response.body()!=null) {
                    comments.clear();
                    comments.addAll(response.body());
                    commentsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<CommentItem>> call, Throwable t) {

            }
        });
    }

    private void setupPlayer (){
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSourceFactory(this, "exolocal"))).setTrackSelector(new DefaultTrackSelector())
                .setLoadControl(new DefaultLoadControl())
                .build();

        playerView.setPlayer(player);
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS);

        // The seek comes before the source is prepared, and both branches below keep it: a
        // startPosition of 0 plays from the start, while 90000 starts 90 seconds in.
        player.seekTo(startPosition);

        player.setPlayWhenReady(true);

        // A path starting with "/" is read through the default data source, which handles a URI
        // without a scheme as a local file; other values are streamed as a progressive HTTP
        // source.
        if(videoUrl.startsWith("/")){
            MediaSource mediaSource = new DefaultMediaSourceFactory(new DefaultDataSourceFactory(this, "exolocal")).createMediaSource(Uri.parse(videoUrl));
            // Passing false for resetPosition keeps the earlier seek to startPosition.
            player.prepare(mediaSource, false, false);
        }else {
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUrl));
            // false again keeps the earlier seek instead of starting at the default position.
            player.setMediaSource(mediaSource, false);
            player.prepare();
        }
    }

    private void loadInterstitialAd(){
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
                 new InterstitialAdLoadCallback() {
                             @Override
                             public void onAdLoaded(@NonNull InterstitialAd ad) {
                                 // The callback is attached when the ad arrives, before it can be
                                 // shown by the button or by a break.
                                 interstitialAd = ad;
                                 Log.i("DefaultVideoPlayer", "onAdLoaded");
                                 interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                     @Override
                                     public void onAdDismissedFullScreenContent() {
                                         // Called when fullscreen content is dismissed.
                                         Log.d("TAG", "The ad was dismissed.");
                                         // After an ad from the fullscreen button, pending checks
                                         // are dropped and onActivityResult restarts them; after a
                                         // break ad, playback resumes, the next ad loads and
                                         // checks start again.
                                         if(openFullScreenAfterAd){
                                             handler.removeCallbacksAndMessages(null);
                                             openFullScreenAfterAd=false;
                                             Intent intent = new Intent(DefaultVideoPlayer.this, FullScreenVideoPlayer.class);
                                             intent.putExtra("position", player.getContentPosition());
                                             intent.putExtra("url", videoUrl);
                                             player.setPlayWhenReady(false);
                                             startActivityForResult(intent, REQUEST_CODE);
                                         }else{
                                             player.setPlayWhenReady(true);
                                             loadInterstitialAd();
                                             handler.postDelayed(adCheckRunnable,10000);
                                         }
                                     }

                                     @Override
                                     public void onAdFailedToShowFullScreenContent(AdError adError) {
                                         // Called when fullscreen content failed to show.
                                         Log.d("TAG", "The ad failed to show.");
                                         // Undo what was set up for the ad, as a dismissal does.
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

                             @Override
                             public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                 // Handle the error
                                 Log.i("DefaultVideoPlayer", loadAdError.getMessage());
                                 // A null field makes the fullscreen button skip the ad and makes
                                 // a due break start a new load instead of showing one.
                                 interstitialAd = null;
                             }
                         });
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is currently granted.
     */
    private boolean hasWritePermission(){
        int permissionState = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as given when the request is interrupted, is handled like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                App.showToast(getApplicationContext(), this, "Permission needed to download video!", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Passes the video's fields to DownloadService and returns; the download itself runs in that
     * service.
     */
    void startDownload(){
        Intent intent = new Intent(DefaultVideoPlayer.this, DownloadService.class);
        intent.putExtra("source", videoUrl);
        intent.putExtra("title", title);
        intent.putExtra("id", videoId);
        intent.putExtra("thumb", thumb);
        intent.putExtra("time", time);
        intent.putExtra("category", category);
        intent.putExtra("episode", episode);
        intent.putExtra("actual_url", actualUrl);
        startService(intent);
    }

    /**
     * Public and called from several places: once in onCreate and again on each download
     * confirmation, after a reward or before a direct download.
     */
    public void loadRewardedAd() {
        RewardedAd.load(this, getString(R.string.admob_reward_id), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d("DefaultVideoPlayer", loadAdError.getMessage());
                        // Clearing the field makes the next download confirmation skip the ad.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d("DefaultVideoPlayer", "Ad was loaded.");
                    }
                });
    }

    /**
     * Called once from onCreate; results are appended to relatedVideos and never cleared.
     */
    void loadRelatedVideos() {
        if(App.baseUrl.isEmpty()){
            App.init2(this);
        }
        String server_url = App.baseUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<List<VideoItem>> call = apiService.getRelated(actualUrl, App.instanceId);

        call.enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if(response.body()!=null) {
                    relatedVideos.addAll(response.body());
                    relatedAdapter.notifyDataSetChanged();
                }
                // The placeholder is hidden even when the body is null, leaving the list empty.
                relatedRecyclerView.hideShimmerAdapter();
            }

            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                relatedRecyclerView.hideShimmerAdapter();
            }
        });
    }

    void postComment(String comment){
        // getIdToken(true) asks for a fresh token, which is sent with the comment; the request is
        // only built once a token has been obtained.
        App.auth.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                String idToken = getTokenResult.getToken();
                if(App.baseUrl.isEmpty()){
                    App.init2(getApplicationContext());
                }
                String server_url = App.baseUrl;
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(server_url)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);
                // Without a signed-in user or a profile photo, an empty photo URL is sent.
                String photoUrl = "";
                if(App.currentUser!=null && App.currentUser.getPhotoUrl()!=null){
                    photoUrl = App.currentUser.getPhotoUrl().toString();
                }
                Call<String> call = apiService.postComment(idToken, comment, videoId, photoUrl, App.instanceId);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only a body containing "ok" counts as success, and it triggers a reload
                        // so the new comment shows up.
                        if(response.body()!=null && response.body().trim().contains("ok")){
                            App.showToast(getApplicationContext(), DefaultVideoPlayer.this, "Comment added successfully!", Toast.LENGTH_SHORT);
                            loadComments();
                        }else {
                            App.showToast(getApplicationContext(), DefaultVideoPlayer.this, "Comment was not added!", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        App.showToast(getApplicationContext(), DefaultVideoPlayer.this, "Comment was not added!", Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    // Checks every ten seconds whether ten more minutes of playback have passed since the last ad break.
    final Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Anything already pending is dropped first, so at most one check is queued at a time.
            handler.removeCallbacksAndMessages(null);
            long playbackPosition = player.getCurrentPosition();
            // The first check records the current position; with a first reading of 12000 ms, a
            // break becomes due once playback passes 612000 ms.
            if (lastAdCheckPosition == 0) {
                lastAdCheckPosition = playbackPosition;
            }

            // 600000 ms is ten minutes, and the gap must be strictly larger; a backward seek makes
            // it negative, so no break occurs. A due break does not reschedule here; the next
            // check comes from the ad's dismissal or the load branch of showInterstitialIfDue, and
            // when both ad states are not ON nothing is scheduled again.
            if ((playbackPosition - lastAdCheckPosition) >  600000L) {
                lastAdCheckPosition = playbackPosition;
                showInterstitialIfDue();
            } else {
                handler.postDelayed(adCheckRunnable, 10000);
            }
        }
    };

    void showInterstitialIfDue() {
        if (App.breakAdState == App.AdState.OFF)
            return ;
        if(App.interstitialAdState==App.AdState.ON){
            // With both the player and an ad ready, playback pauses and the dismissal callback
            // resumes it; otherwise a load starts and checking continues, and because
            // lastAdCheckPosition has already moved on, the next break waits another ten minutes.
            if(player!=null && interstitialAd!=null){
                player.setPlayWhenReady(false);
                interstitialAd.show(this);
            }else{
                loadInterstitialAd();
                handler.postDelayed(adCheckRunnable,10000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful sign-in records the user and restarts this activity with the same fields,
        // so onCreate takes the signed-in branch.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                FirebaseUser user = mAuth.getCurrentUser();
                App.currentUser = user;
                signInLink.setVisibility(View.GONE);
                App.showToast(getApplicationContext(), DefaultVideoPlayer.this, "Welcome " + user.getDisplayName(), Toast.LENGTH_SHORT);
                Intent intent = new Intent(DefaultVideoPlayer.this, DefaultVideoPlayer.class);
                intent.putExtra("url", videoUrl);
                intent.putExtra("actual_url", actualUrl);
                // This is startPosition, the incoming or last returned position, not the current
                // playback position.
                intent.putExtra("position", startPosition);
                intent.putExtra("vid_id", videoId);
                intent.putExtra("title", title);
                intent.putExtra("category", category);
                intent.putExtra("time", time);
                intent.putExtra("thumb", thumb);
                intent.putExtra("episode", episode);
                intent.putExtra("show_img", showImg);
                intent.putExtra("deep", deepLink);
                startActivity(intent);
                finish();
            }
        }else if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // -1 marks a missing extra; startPosition then holds -1 and no seek is made.
            long resultPosition = data.getLongExtra("position", -1);
            startPosition = resultPosition;
            if (startPosition != -1) {
                player.seekTo(startPosition);
            }
            // Ad checks were dropped if an ad led to the full-screen player; start them again.
            handler.postDelayed(adCheckRunnable,10000);
        }
    }

    @Override
    public void onBackPressed() {
        // A deep link also opens the main activity, so that back leads there instead of closing
        // the app.
        if(deepLink){
            App.openMainActivity(DefaultVideoPlayer.this);
        }
        if (player != null) {
            player.release();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pending ad checks are dropped so that none runs against the released player.
        handler.removeCallbacksAndMessages(null);
        if(player != null){
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(player != null){
            // Playback stops while the activity is not in the foreground.
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Ads are refreshed only when interstitials are ON, which is also the only case where
        // adView was assigned, and only while an interstitial is still held.
        if(App.interstitialAdState==App.AdState.ON && interstitialAd!=null) {
            loadInterstitialAd();
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        if(player != null){
            // Playback resumes on every return, including after the full-screen player or an ad
            // closes.
            player.setPlayWhenReady(true);
        }
        super.onResume();
    }
}
