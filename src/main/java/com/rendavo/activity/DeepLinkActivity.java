/*
 * Shows an animated logo, then after a delay turns the incoming link into a video request.
 * launchTask reads the link's query, resolveVideo fetches the video from the base URL, and the
 * response picks the YouTube player or the default one, where live categories go to HlsPlayer. The
 * activity finishes on every path that ends in a player or MainActivity, so it never stays on
 * screen.
 */
package com.rendavo.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.converter.gson.GsonConverterFactory;

import api.ApiService;

import com.rendavo.R;
import com.rendavo.util.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import model.VideoItem;

import org.ocpsoft.prettytime.PrettyTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Link entry point. After a 4-second splash it reads id, or vid if id is absent, fetches that
 * video and opens the matching player. It falls back to MainActivity when there is no id, no base
 * URL, no body or when the request fails.
 */
public class DeepLinkActivity extends AppCompatActivity {

    /**
     * Holds the delayed launchTask so onDestroy can cancel it if the user leaves before it runs.
     */
    private Handler handler = new Handler();

    public void openDefaultPlayer(String videoToPlay, String actualUrl, String videoId, String title,
                                   String category, String timeAdded, String imgUrl, String episode)
    {
        // The default player is used unless the category matches one of the two live labels
        // exactly, in which case HlsPlayer gets the same extras. A null category keeps the
        // default.
        Intent openIntent = new Intent(DeepLinkActivity.this, DefaultVideoPlayer.class);
        if (category != null) {
            if (category.equals("ቀጥታ ስርጭት TV") || category.equals("Live TV")) {
                openIntent = new Intent(DeepLinkActivity.this, HlsPlayer.class);
            }
        }
        openIntent.putExtra("url", videoToPlay);
        openIntent.putExtra("actual_url", actualUrl);
        openIntent.putExtra("card_position", 0);
        openIntent.putExtra("vid_id", videoId);
        openIntent.putExtra("title", title);
        openIntent.putExtra("category", category);
        openIntent.putExtra("time", timeAdded);
        // "deep" marks that the player was opened from a link. card_position is always 0 here.
        openIntent.putExtra("deep", true);
        openIntent.putExtra("thumb", imgUrl);
        openIntent.putExtra("episode", episode);
        startActivity(openIntent);
    }

    public void openYoutubePlayer(String videoToPlay, String actualUrl, String videoId, String title,
                                  String category, String timeAdded, String imgUrl)
    {
        // Gets the same extras as openDefaultPlayer apart from card_position and episode.
        Intent openIntent = new Intent(DeepLinkActivity.this, YtVideoPlayer.class);
        openIntent.putExtra("url", videoToPlay);
        openIntent.putExtra("actual_url", actualUrl);
        openIntent.putExtra("vid_id", videoId);
        openIntent.putExtra("title", title);
        openIntent.putExtra("category", category);
        openIntent.putExtra("time", timeAdded);
        openIntent.putExtra("deep", true);
        openIntent.putExtra("thumb", imgUrl);
        startActivity(openIntent);
    }

    void resolveVideo(final String videoId) {


        // Without an id there is nothing to fetch, so MainActivity opens and this screen finishes.
        if (videoId == null)
        {
            App.openMainActivity(this);
            this.finish();
            return;
        }

        // launchTask has already run init2 before calling here, so it runs twice on this path.
        App.init2(DeepLinkActivity.this);

        // Every occurrence of "/text" is removed, so a base path like "/api/text/" becomes "/api/"
        // before getVideo is called.
        String baseUrl = App.baseUrl.replace("/text", "");
        // in case base url was not fetched successfully
        if (baseUrl.isEmpty())
        {
            App.openMainActivity(this);
            this.finish();
            return;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);

        Call<VideoItem> call = service.getVideo(videoId, App.instanceId);

        call.enqueue(new Callback<VideoItem>() {
            @Override
            public void onResponse(Call<VideoItem> call, Response<VideoItem> response) {
                if (response.body() != null) {
                    VideoItem video = response.body();
                    String videoToPlay = video.getSource();
                    // The view is reported as soon as the video arrives, before the player opens.
                    App.reportView(videoId);
                    // The server time is read as UTC in "yyyy-MM-dd HH:mm:ss" and turned into a
                    // relative phrase such as "Added 3 hours ago". If it fails to parse, the raw
                    // string follows "Added ".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String timeAdded;
                    try {
                        Date dateObj = dateFormat.parse(video.getTime());
                        PrettyTime formatter = new PrettyTime();
                        timeAdded = "Added " + formatter.format(dateObj);
                    } catch (Exception e) {
                        timeAdded = "Added " + video.getTime();
                    }
                    // A future time makes PrettyTime write a phrase such as "2 days from now". Any
                    // label containing "from" becomes "Sticky video", including an unparsed raw
                    // time that happens to contain it.
                    if (timeAdded.contains("from")) {
                        timeAdded = "Sticky video";
                    }
                    // Any source containing "youtube" goes to YtVideoPlayer. All other sources use
                    // the default or HLS player.
                    boolean isYoutube = videoToPlay.contains("youtube");
                    if (!isYoutube) {
                        openDefaultPlayer(videoToPlay, video.getUrl(), video.getId(), video.getTitle(), video.getCategory(), timeAdded, video.getLocalthumb(), video.getEpisode());
                    }
                    else {
                        openYoutubePlayer(videoToPlay, video.getUrl(), video.getId(), video.getTitle(), video.getCategory(), timeAdded, video.getLocalthumb());
                    }
                }
                else
                {
                    App.openMainActivity(DeepLinkActivity.this);
                }
                // Runs after both the player and the fallback branches, so this activity never
                // stays behind the player.
                DeepLinkActivity.this.finish();
            }

            @Override
            public void onFailure(Call<VideoItem> call, Throwable t) {
                App.openMainActivity(DeepLinkActivity.this);
                DeepLinkActivity.this.finish();
            }
        });
    }

    /**
     * Runs once, 4000 ms after onCreate. A missing launch intent falls back to MainActivity, and a
     * missing link or query id reaches resolveVideo as null.
     */
    final Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            App.init2(DeepLinkActivity.this);

            Intent intent = getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                String videoId = null;
                if (data != null) {
                    // "id" takes priority. "vid" is read only when "id" is absent.
                    videoId = data.getQueryParameter("id");
                    if (videoId == null) {
                        videoId = data.getQueryParameter("vid");
                    }
                }
                resolveVideo(videoId);
            } else {
                App.openMainActivity(DeepLinkActivity.this);
                DeepLinkActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme); // loaded before super.onCreate()
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deeplink);
        ImageView logo = (ImageView)findViewById(R.id.logo);

        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        logo.setAnimation(myFadeInAnimation);

        // Pulses the logo between its current scale and 1.2. Each half takes 610 ms and repeats in
        // reverse until the activity is destroyed.
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(logo,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        scaleDown.setDuration(610);
        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.start();

        // The 4-second delay keeps the splash visible before the link is handled.
        handler.postDelayed(launchTask, 4000);
    }

    @Override
    protected void onDestroy() {
        // Removing the task stops a launch from starting after the activity is gone.
        handler.removeCallbacks(launchTask);
        super.onDestroy();
    }
}
