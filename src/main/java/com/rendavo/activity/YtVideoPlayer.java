/*
 * Plays a YouTube video whose link and details arrive as Intent extras, and lists its comments and
 * related videos fetched from the app's server with Retrofit. onCreate reads the extras, wires the
 * buttons, player listeners and both lists, then starts loadComments and loadRelatedVideos, whose
 * callbacks fill lists shared with the adapters. AdMob ads run through shared fields:
 * loadInterstitialAd stores a loaded ad in interstitialAd, which is shown at a playback break, on
 * entering or leaving fullscreen, or on back in landscape, and its dismiss callback loads the next
 * ad and resumes play. Signing in through FirebaseUI returns to onActivityResult, which relaunches
 * this screen with the same extras.
 */
package com.rendavo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.rendavo.R;
import com.rendavo.util.App;
import com.rendavo.util.FullscreenHelper;
import com.rendavo.util.VideoDbHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiService;

import app.lists.CommentsAdapter;
import app.lists.RelatedVideosAdapter;

import model.CommentItem;
import model.VideoItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class YtVideoPlayer extends AppCompatActivity {

    /**
     * Registered as a lifecycle observer in onCreate so the player follows this activity's
     * lifecycle; its fullscreen listener drives orientation and ad display.
     */
    private YouTubePlayerView playerView;
    private DefaultPlayerUiController playerUi;
    private ImageView shareButton;
    private TextView titleText;
    private TextView publishTimeText;
    private TextView categoryText;
    private ImageView watchLaterButton;
    /**
     * Raw video link; onReady extracts the id after "watch?v=" from it, and the watch-later entry
     * stores it as the source.
     */
    private String url;
    /**
     * Sent to getRelated to fetch related videos and saved as the item URL in watch-later; also
     * forwarded when relaunching after sign in.
     */
    private String actualUrl;
    private String title;
    private String category;
    private String showImg;
    /**
     * Null until getYouTubePlayerWhenReady delivers the player, which is why every pause and play
     * call checks it first.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Read with a default of -1 and only forwarded in the relaunch Intent after sign in.
     */
    private long position = 0;
    private ShimmerRecyclerView relatedRecycler;
    private ShimmerRecyclerView commentsRecycler;
    private LinearLayoutManager relatedLayoutManager;
    private LinearLayoutManager commentsLayoutManager;
    /**
     * Created once in onCreate and handed to the adapter; callbacks change it in place and notify,
     * so replacing the reference would detach it from the adapter.
     */
    private List<VideoItem> relatedVideos;
    /**
     * Shared with commentsAdapter in the same way; loadComments clears and refills it on each
     * successful response.
     */
    private List<CommentItem> comments;
    private RelatedVideosAdapter relatedAdapter;
    private CommentsAdapter commentsAdapter;

    private String vidId;
    private String time;
    private String thumb;
    /**
     * Assigned only in onCreate when interstitial ads are ON, so it stays null otherwise.
     */
    private AdView adView;
    private AdRequest bannerRequest;
    /**
     * Playback second of the last ad break; 0 means no baseline has been taken yet.
     */
    private float lastCheckedTime = 0;
    private FullscreenHelper fullscreenHelper=new FullscreenHelper(this);
    /**
     * Set from the "deep" extra; when true, finishing the screen through back also opens the main
     * activity.
     */
    private boolean deepLink;
    private FloatingActionButton commentFab;
    private Button sendCommentButton;
    private EditText commentEditText;
    private AdRequest interstitialRequest;
    /**
     * Holds a loaded ad ready to show; it is cleared when an ad shows or fails to load, so each
     * loaded ad is shown once.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Set only by showInterstitialAd, so the dismiss callback can tell a playback break from a
     * fullscreen or back transition.
     */
    private boolean adBreakShowing=false;
    private View sign_in_link;
    private String episode;
    private FloatingActionButton fb;

    /**
     * Fetches the comments for vidId as JSON through Gson and replaces the list contents on
     * success. Retrofit delivers the callback later on the main thread, after onCreate has
     * assigned commentsAdapter, even though this is called before that assignment.
     */
    private void loadComments() {
        // The base URL is read again after a possible re-initialisation
        String youtubeApiUrl = App.baseUrl;
        // An empty base URL makes App.init2 run so the Retrofit builder gets a value instead of an
        // empty one.
        if (youtubeApiUrl.isEmpty()) {
            App.init2(this);
            youtubeApiUrl = App.baseUrl;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(youtubeApiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        Call<List<CommentItem>> commentsCall = apiService.getComments(vidId,App.instanceId);

        commentsCall.enqueue(new Callback<List<CommentItem>>() {
            // Network failures are ignored, leaving whatever comments are already shown.
            @Override
            public void onFailure(Call<List<CommentItem>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<List<CommentItem>> call, Response<List<CommentItem>> response) {
                // A null body, as for a non-success status, leaves the current list untouched
                // rather than emptying it.
                if (response.body() != null) {
                    comments.clear();
                    comments.addAll(response.body());
                    commentsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Loads one interstitial with the ad unit id from resources and the current
     * interstitialRequest; success stores it in interstitialAd and installs a callback that
     * restores the screen afterwards, failure clears the field so callers see no ad.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, (getString(R.string.admob_interstitial_id)), interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("YtVideoPlayer", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("YtVideoPlayer", "onAdLoaded");
                        // Both the playback-break and transition paths end here, so every
                        // dismissal builds a fresh request and starts the next load, and playback
                        // resumes if the player exists.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // True only after an ad break started by showInterstitialAd.
                                // Otherwise the ad came from a fullscreen or back transition, and
                                // the comment button and banner are restored only in portrait.
                                if(adBreakShowing){
                                    // The banner was destroyed and hidden before the break, so it
                                    // is made visible and loaded again with the existing
                                    // bannerRequest.
                                    adView.setVisibility(View.VISIBLE);
                                    adView.loadAd(bannerRequest);
                                    adBreakShowing=false;
                                    // A new request is built for each load rather than reusing the
                                    // previous one.
                                    interstitialRequest = new AdRequest.Builder().build();
                                    loadInterstitialAd();
                                    if (youTubePlayer != null) {
                                        youTubePlayer.play();
                                    }
                                }
                                else {
                                    // Matches onConfigurationChanged: the comment button appears
                                    // only for a signed-in user and only in portrait.
                                    if (App.currentUser != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) commentFab.show();
                                    interstitialRequest = new AdRequest.Builder().build();
                                    loadInterstitialAd();
                                    if (youTubePlayer != null) {
                                        youTubePlayer.play();
                                    }
                                    // The banner is restored only in portrait; in landscape it
                                    // stays hidden while the player is fullscreen.
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        adView.setVisibility(View.VISIBLE);
                                        bannerRequest = new AdRequest.Builder().build();
                                        adView.loadAd(bannerRequest);
                                    }
                                }



                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                // Undo what was set up for the ad, as a dismissal does.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field once the ad is on screen keeps later
                                // transitions from showing the same ad again; until the next load
                                // succeeds they find no ad.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });

    }

    /**
     * Asks Firebase for a forced-refresh ID token, then posts the comment with it, vidId, the
     * user's photo URL and the instance id. The reply is read as plain text through the scalars
     * converter. Only success is listened for, so if no token is obtained nothing is posted and no
     * message appears.
     */
    void postComment(String commentContent) {
        App.auth.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult authData) {
                String idToken = authData.getToken();
                if(App.baseUrl.isEmpty())App.init2(getApplicationContext());
                String youtubeApiUrl = App.baseUrl;
                ApiService apiService = new Retrofit.Builder()
                        .baseUrl(youtubeApiUrl)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build()
                        .create(ApiService.class);

                // Stays empty when there is no signed-in user or the user has no photo, so the
                // request always gets a string.
                String photoUrl="";
                if(App.currentUser != null)
                {
                    if(App.currentUser.getPhotoUrl() != null)
                    photoUrl = App.currentUser.getPhotoUrl().toString();
                }

                apiService.postComment(idToken, commentContent, vidId, photoUrl,App.instanceId).enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        App.showToast(getApplicationContext(), YtVideoPlayer.this, "Comment was not added!", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Success means the trimmed body contains "ok" anywhere, e.g. "ok\n" or
                        // "status: ok" both pass; the comment list is then fetched again so the
                        // new comment shows.
                        if (response.body() != null && response.body().trim().contains("ok")) {
                            App.showToast(getApplicationContext(), YtVideoPlayer.this, "Comment added successfully!", Toast.LENGTH_SHORT);
                            loadComments();
                        } else
                            App.showToast(getApplicationContext(), YtVideoPlayer.this, "Comment was not added!", Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Fetches videos related to actualUrl as JSON and appends them to relatedVideos. The list is
     * appended to, not cleared, and onCreate calls this once. The shimmer placeholder is hidden on
     * both success and failure so it never stays up.
     */
    void loadRelatedVideos() {
        if (App.baseUrl.isEmpty()) {
            App.init2(this);
        }

        String youtubeApiUrl = App.baseUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(youtubeApiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        Call<List<VideoItem>> videosCall = apiService.getRelated(actualUrl, App.instanceId);

        videosCall.enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                relatedRecycler.hideShimmerAdapter();
            }

            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if (response.body() != null) {
                    relatedVideos.addAll(response.body());
                    relatedAdapter.notifyDataSetChanged();
                }
                relatedRecycler.hideShimmerAdapter();
            }
        });
    }

    /**
     * Runs a playback ad break. Breaks are skipped entirely when break ads are OFF and also need
     * interstitial ads ON. With an ad ready, the banner is destroyed and hidden, the break is
     * flagged for the dismiss callback, and playback pauses before the ad shows. With no ad ready,
     * a load starts so a later break can find one.
     */
    void showInterstitialAd() {
        if (App.breakAdState == App.AdState.OFF) return;

        if (App.interstitialAdState == App.AdState.ON) {
            if (interstitialAd != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
                adBreakShowing=true;
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }

                interstitialAd.show(this);
            } else {

                loadInterstitialAd();

            }
        }
    }

    /**
     * Request code 100 is the one the sign-in link launches FirebaseUI with. On RESULT_OK the user
     * is stored and this screen is relaunched with every extra and then finished, so onCreate runs
     * again and shows the signed-in controls. Any other result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            IdpResponse idpResponse = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                App.currentUser = FirebaseAuth.getInstance().getCurrentUser();

                sign_in_link.setVisibility(View.GONE);
                App.showToast(getApplicationContext(), this, "Welcome " + App.currentUser.getDisplayName(), Toast.LENGTH_SHORT);
                Intent intent = new Intent(this, YtVideoPlayer.class);
                intent.putExtra("url", url);
                intent.putExtra("actual_url", actualUrl);
                intent.putExtra("position", position);
                intent.putExtra("vid_id", vidId);
                intent.putExtra("title", title);
                intent.putExtra("category", category);
                intent.putExtra("time", time);
                intent.putExtra("thumb", thumb);
                intent.putExtra("show_img", showImg);
                intent.putExtra("deep", deepLink);
                intent.putExtra("episode",episode);
                startActivity(intent);
                finish();

            }
        }
    }


    /**
     * In landscape, back leaves fullscreen instead of closing: it forces portrait and exits
     * fullscreen in both the helper and the player. It then shows a ready interstitial, or, with
     * ads ON, starts a load and reloads the banner. In portrait the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullscreenHelper.exitFullScreen();
            playerView.exitFullScreen();
            if (interstitialAd != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }

                interstitialAd.show(this);
            }
            else {

                interstitialRequest = new AdRequest.Builder().build();
                if(App.interstitialAdState == App.AdState.ON){
                    loadInterstitialAd();
                    if(adView != null) {

                        adView.setVisibility(View.VISIBLE);
                        bannerRequest = new AdRequest.Builder().build();
                        adView.loadAd(bannerRequest);
                    }

                }
            }
        }
        else super.onBackPressed();
        // A deep-link launch also opens the main activity when the screen closes.
        if(deepLink && isFinishing()){
            App.openMainActivity(this);
        }
    }

    /**
     * Hides the comment button in landscape and shows it in portrait only for a signed-in user;
     * other orientation values leave it as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            commentFab.hide();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (App.currentUser != null) commentFab.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the layout is inflated with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yt_player);

        // Ensures App is set up before any App field is read below.
        if (!App.initialized) App.init2(this);

        // Banner and interstitial are set up only when interstitial ads are ON; otherwise adView
        // stays null.
        if (App.interstitialAdState == App.AdState.ON) {
            adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            bannerRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(bannerRequest);
            interstitialRequest = new AdRequest.Builder().build();//build a request

            loadInterstitialAd();
        }

        sign_in_link = findViewById(R.id.signin_link);
        commentFab = findViewById(R.id.fab_comment);

        // A signed-in user gets the comment button and no sign-in link; otherwise the button is
        // hidden and the link starts sign in.
        if (App.currentUser != null) {
            sign_in_link.setVisibility(View.GONE);
            commentFab.show();
            commentFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap inflates a new bottom sheet, so sendCommentButton and
                    // commentEditText always point at the latest sheet.
                    View addCommentSheetView = null;

                    addCommentSheetView = getLayoutInflater().inflate(R.layout.comment_sheet, null);
                    final BottomSheetDialog sheet = new BottomSheetDialog(YtVideoPlayer.this);
                    sheet.setContentView(addCommentSheetView);
                    sheet.show();
                    sendCommentButton = addCommentSheetView.findViewById(R.id.btn_sendc_comment);
                    commentEditText = addCommentSheetView.findViewById(R.id.comment_content);

                    sendCommentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String commentContent = commentEditText.getText().toString();
                            // Empty text shows a toast and keeps the sheet open; any text is
                            // posted and the sheet closes at once, before the server replies.
                            if (commentContent.length() > 0) {
                                try {
                                    postComment(commentContent);
                                } catch (Exception ignored) {

                                }
                                sheet.hide();
                            } else
                                App.showToast(getApplicationContext(), YtVideoPlayer.this, "Comment too short... Please add more text!", Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        } else {
            commentFab.hide();
            sign_in_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Google is the only sign-in provider offered; the result comes back to
                    // onActivityResult under code 100.
                    List<AuthUI.IdpConfig> providers = Arrays.asList(
                            new AuthUI.IdpConfig.GoogleBuilder().build());
                    // Create and launch sign-in intent
                    startActivityForResult(
                            AuthUI.getInstance().createSignInIntentBuilder()
                                    .setAvailableProviders(providers)
                                    .build(),
                            100);
                }
            });
        }


        Intent intent = getIntent();
        // A missing position becomes -1.
        position = intent.getLongExtra("position", -1);
        url = intent.getStringExtra("url");
        actualUrl = intent.getStringExtra("actual_url");
        vidId = intent.getStringExtra("vid_id");
        title = intent.getStringExtra("title");
        time = intent.getStringExtra("time");
        category = intent.getStringExtra("category");
        deepLink=intent.getBooleanExtra("deep",false);
        showImg=intent.getStringExtra("show_img");
        thumb = intent.getStringExtra("thumb");
        episode = intent.getStringExtra("episode");

        // Reports a view of this video as soon as the screen opens.
        App.reportView(vidId);

        fb = findViewById(R.id.floating_share);
        // Builds the share link by removing "/text" from the base URL and appending
        // "episodes/watch.php?id=" plus vidId, e.g. a base ending in "/text/" becomes one ending
        // in "/episodes/watch.php?id=" and the id. The same link is logged as an analytics "share"
        // event.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Watch " + title + ": " + App.baseUrl.replace("/text", "")+"episodes/watch.php?id=" + vidId);
                startActivity(intent);
                Bundle bundle = new Bundle();
                bundle.putString("share", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + vidId);
                App.analytics.logEvent("share", bundle);
            }
        });

        playerView = findViewById(R.id.yt_player_view);
        getLifecycle().addObserver(playerView);
        playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);
                if (lastCheckedTime == 0) lastCheckedTime = second;
                if ((second - lastCheckedTime) > 600) {
                    lastCheckedTime = second;
                    showInterstitialAd();
                }
            }

            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // Takes the id after "watch?v=" made of letters, digits, '-' and '_', stopping at
                // any other character, e.g. "watch?v=ab_1&t=5" yields "ab_1". Each match calls
                // loadVideo from 0 seconds, so the last match wins, and a URL without a match
                // loads nothing.
                String pattern = ("watch\\?v=([-a-zA-Z0-9_]+)");

                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(url);

                while (matcher.find()) {
                    String videoId = matcher.group(1);
                    youTubePlayer.loadVideo(videoId, 0f);
                }
            }
        });
        // adBreakShowing is not set in either handler, so dismissing an ad shown here takes the
        // non-break branch.
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerExitFullScreen() {
                // Leaving fullscreen returns to portrait and brings back the comment button for a
                // signed-in user. A ready interstitial is shown; otherwise, with ads ON, a load
                // starts and the banner reloads.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullscreenHelper.exitFullScreen();
                if (App.currentUser != null) commentFab.show();

                if (interstitialAd != null) {
                    adView.destroy();
                    adView.setVisibility(View.GONE);

                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                    }
                    interstitialAd.show(YtVideoPlayer.this);
                } else {

                    interstitialRequest = new AdRequest.Builder().build();
                    if (App.interstitialAdState == App.AdState.ON) {
                        loadInterstitialAd();
                        if (adView != null) {

                            adView.setVisibility(View.VISIBLE);
                            bannerRequest = new AdRequest.Builder().build();
                            adView.loadAd(bannerRequest);
                        }

                    }
                }

            }

            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Entering fullscreen forces landscape and hides the comment button; a ready
                // interstitial is shown at once, and with none ready nothing else happens.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullscreenHelper.enterFullScreen();
                commentFab.hide();
                if (interstitialAd != null) {
                    adView.destroy();
                    adView.setVisibility(View.GONE);

                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                    }
                    interstitialAd.show(YtVideoPlayer.this);
                }
            }
        });


        // Stores the player for the pause and play calls, and replaces the default controls with a
        // UI that hides the title, YouTube button and menu button.
        playerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
            @Override
            public void onYouTubePlayer(final YouTubePlayer player) {
                youTubePlayer = player;
                playerUi = new DefaultPlayerUiController(playerView, player);
                playerUi.showVideoTitle(false);
                playerUi.showYouTubeButton(false);
                playerUi.showMenuButton(false);
                playerView.setCustomPlayerUi(playerUi.getRootView());


            }
        });

        shareButton = findViewById(R.id.share_yt);
        watchLaterButton = findViewById(R.id.watch_later_yt);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Watch " + title + ": " + App.baseUrl.replace("/text", "")+"episodes/watch.php?id=" + vidId);
                startActivity(intent);
                Bundle bundle = new Bundle();
                bundle.putString("share", App.baseUrl.replace("/text", "") + "episodes/watch.php?id=" + vidId);
                App.analytics.logEvent("share", bundle);
            }
        });

        // A null thumb means the video cannot be saved. Otherwise a VideoItem is built from the
        // extras and saved to the watch-later table.
        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thumb == null) {
                    App.showToast(getApplicationContext(), YtVideoPlayer.this, "This video cannot be saved!", Toast.LENGTH_SHORT);
                } else {
                    boolean b;
                    VideoDbHelper mDbHelper = new VideoDbHelper(getApplicationContext(), App.watchLaterTable);
                    VideoItem videoItem = new VideoItem();
                    videoItem.setCategory(category);
                    videoItem.setLocalthumb(thumb);
                    videoItem.setTime(time);
                    videoItem.setSource(url);
                    videoItem.setUrl(actualUrl);
                    videoItem.setTitle(title);
                    videoItem.setId(vidId);
                    videoItem.setEpisode(episode);
                    // The result of saveVideo selects which of the two messages below is shown.
                    b = mDbHelper.saveVideo(videoItem);
                    if (b)
                        App.showToast(getApplicationContext(), YtVideoPlayer.this, "\u1208\u1266\u1203\u120b \u1270\u1240\u121d\u1327\u120d! \"\u1208\u1266\u1203\u120b \u12eb\u1235\u1240\u1218\u1325\u12a9\u1275 \u126a\u12f2\u12ce\u127d\" \u12e8\u121a\u1208\u12cd\u1295 \u1260\u1218\u132b\u1295 \u121b\u12e8\u1275 \u12ed\u127d\u120b\u1209\u1362", Toast.LENGTH_SHORT);
                    else
                        App.showToast(getApplicationContext(), YtVideoPlayer.this, "\u12ed\u1205 \u126a\u12f2\u12ce \u120a\u1235\u1271 \u12cd\u1235\u1325 \u12a0\u1208! \"\u1208\u1266\u1203\u120b \u12eb\u1235\u1240\u1218\u1325\u12a9\u1275 \u126a\u12f2\u12ce\u127d\" \u12e8\u121a\u1208\u12cd\u1295 \u1260\u1218\u132b\u1295 \u121b\u12e8\u1275 \u12ed\u127d\u120b\u1209\u1362", Toast.LENGTH_SHORT);
                }
            }
        });

        titleText = findViewById(R.id.yt_video_title);
        titleText.setText(title);

        publishTimeText = findViewById(R.id.yt_publish_time);
        publishTimeText.setText(time);

        categoryText = findViewById(R.id.yt_category);
        categoryText.setText(category);
        // Opens the main activity with this category and show_img so the user sees that category.
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(YtVideoPlayer.this, MainActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("show_img",showImg);
                startActivity(intent);
            }
        });

        // Both lists exist before loadComments runs, and the comments adapter is created before
        // its callback can arrive on the main thread.
        relatedVideos = new ArrayList<>();
        comments = new ArrayList<>();
        relatedAdapter = new RelatedVideosAdapter(this, this, relatedVideos);
        // Exceptions from starting the request are swallowed so the rest of the screen still
        // builds.
        try {
            loadComments();
        } catch (Exception e) {

        }
        commentsAdapter = new CommentsAdapter(this, comments);
        relatedLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        relatedRecycler = (ShimmerRecyclerView) findViewById(R.id.yt_related_recycler_view);
        commentsRecycler = (ShimmerRecyclerView) findViewById(R.id.yt_comments_recycler_view);
        // The related list shows a shimmer placeholder until loadRelatedVideos hides it; the
        // comments list has no placeholder.
        relatedRecycler.setHasFixedSize(true);
        relatedRecycler.setLayoutManager(relatedLayoutManager);
        relatedRecycler.setItemAnimator(new DefaultItemAnimator());
        relatedRecycler.setAdapter(relatedAdapter);
        relatedRecycler.showShimmerAdapter();
        relatedRecycler.setNestedScrollingEnabled(true);

        commentsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        commentsRecycler.setHasFixedSize(true);
        commentsRecycler.setLayoutManager(commentsLayoutManager);
        commentsRecycler.setItemAnimator(new DefaultItemAnimator());
        commentsRecycler.setAdapter(commentsAdapter);
        // Nested scrolling is turned off for comments and on for related videos.
        commentsRecycler.setNestedScrollingEnabled(false);

        // Failures while starting the related-videos request are swallowed so the screen still
        // opens.
        try {
            loadRelatedVideos();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Runs only when ads are ON and an ad is already loaded: a new load starts, which
         // replaces interstitialAd when it succeeds, and the banner is shown and reloaded.
         if (App.interstitialAdState == App.AdState.ON && interstitialAd != null) {
               loadInterstitialAd();
                adView.setVisibility(View.VISIBLE);
                bannerRequest = new AdRequest.Builder().build();
                adView.loadAd(bannerRequest);
            }
    }
}
