/*
 * Shows a vertical feed of videos and a horizontal "now playing" strip, both filled from a REST
 * API through Retrofit. As the user scrolls, the feed autoplays the row that becomes fully
 * visible. The scroll listener records that row in currentPosition and hides the previous row's
 * player view. It then points the shared player, playerView, thumbnailView and volumeIcon fields
 * at the new row and calls setupPlayer, or resolveEmbeddedVideo for live-TV rows, which fetches a
 * page over OkHttp and pulls a stream URL out of it. Dragging to the end of the list requests
 * another page, and swipe-to-refresh clears both lists and reloads.
 */
package app.feed;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.rendavo.R;
import com.rendavo.util.App;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import retrofit2.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.lists.FeedListener;
import app.lists.NowPlayingAdapter;
import app.lists.VideoFeedAdapter;
import model.VideoItem;
import api.ApiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The one player shared by all rows; it is null until setupPlayer first runs and again after
     * any lifecycle method releases it.
     */
    private SimpleExoPlayer player;
    private VideoFeedAdapter videoAdapter;
    private RecyclerView nowPlayingRecycler;
    private NowPlayingAdapter nowPlayingAdapter;
    private List<VideoItem> videoList;
    private List<VideoItem> nowPlayingList;
    private ShimmerRecyclerView shimmerRecycler;
    /**
     * playerView, thumbnailView and volumeIcon point at views inside the row the scroll listener
     * last handled; the asynchronous callbacks in resolveEmbeddedVideo use them after the fetch
     * returns.
     */
    private StyledPlayerView playerView;
    private ImageView thumbnailView;
    private ImageView volumeIcon;
    /**
     * Source of the row last chosen for playback; resolveEmbeddedVideo compares against it to drop
     * stale replies and replaces it with the resolved stream URL before calling setupPlayer.
     */
    private String videoUrl;
    private LinearLayoutManager videoLayoutManager;
    private LinearLayoutManager nowPlayingLayoutManager;
    /**
     * Adapter position of the row last chosen for playback. Because it starts at 0, a scroll that
     * leaves row 0 as the first fully visible row returns early and starts nothing.
     */
    private int currentPosition = 0;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private TextView nowPlayingTitle;
    private TextView noResultText;
    private ImageView noResultImage;
    /**
     * Set when a drag begins and cleared when a new page is requested, so only a user drag that
     * reaches the end of the list triggers paging; scroll callbacks from layout changes alone do
     * not.
     */
    boolean userScrolled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the views are looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_video_feed, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after release() makes every later null check skip the old instance and lets
        // setupPlayer build a fresh one.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the player when the view hierarchy goes away, since the row views it renders
        // into belong to that hierarchy.
        super.onDestroyView();
        if(player!=null){
            player.release();
            player = null;
        }
    }
    @Override
    public void onPause() {
        // Pauses without releasing, so onResume can continue the same instance if onStop has not
        // run in between.
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        // Because the player is nulled here, returning from the background leaves no playback
        // until a later scroll reaches setupPlayer and builds a new instance.
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        // The notice HTML in App.notice is base64-encoded before loadData, so characters such as
        // '#' or '%' in it are not read as URL syntax. An empty notice hides the WebView instead.
        WebView webView = view.findViewById(R.id.webview_content);
        WebSettings settings = webView.getSettings();
        if (App.notice.length() > 0) {
            byte[] bytes = App.notice.getBytes();
            String encoded = Base64.encodeToString(bytes, Base64.NO_PADDING);

            settings.setJavaScriptEnabled(true);
            webView.loadData(encoded, "text/html", "base64");
        } else {
            webView.setVisibility(View.GONE);
        }

        noResultImage = view.findViewById(R.id.image_search_there);
        noResultText = view.findViewById(R.id.txt_search_there);
        nowPlayingRecycler = view.findViewById(R.id.now_playing_recycler);
        nowPlayingTitle = view.findViewById(R.id.now_playing_title);
        progressBar = view.findViewById(R.id.progress);
        shimmerRecycler = view.findViewById(R.id.shimmer_recycler_view);

        // Both lists are created once here and handed to the adapters. The API callbacks and
        // onRefresh change these same instances in place and then notify the adapters.
        videoList = new ArrayList<>();
        videoAdapter = new VideoFeedAdapter(getContext(), getActivity(), videoList);
        nowPlayingList = new ArrayList<>();
        nowPlayingAdapter = new NowPlayingAdapter(getContext(), getActivity(), nowPlayingList);

        videoAdapter.setListener(new FeedListener() {
        });

        nowPlayingLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        nowPlayingRecycler.setHasFixedSize(true);
        nowPlayingRecycler.setLayoutManager(nowPlayingLayoutManager);
        nowPlayingRecycler.setItemAnimator(new DefaultItemAnimator());
        nowPlayingRecycler.setAdapter(nowPlayingAdapter);

        videoLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        shimmerRecycler.setHasFixedSize(true);
        shimmerRecycler.setLayoutManager(videoLayoutManager);
        shimmerRecycler.setItemAnimator(new DefaultItemAnimator());
        shimmerRecycler.setAdapter(videoAdapter);
        // Placeholder rows stay visible until the page-0 reply of loadVideos hides them.
        shimmerRecycler.showShimmerAdapter();

        shimmerRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }

            @Override
            public void onChildViewAttachedToWindow(View view) {
            }
        });

        shimmerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a drag sets the flag; settling or idle states leave it
                // unchanged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first completely visible position picks the row to play. The paging check
                // uses visible child count plus first visible position: with 10 rows loaded, 3 on
                // screen and the first visible at 7, 3 + 7 = 10 matches the total and a new page
                // is requested.
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = videoLayoutManager.getChildCount();
                int totalItemCount = videoLayoutManager.getItemCount();
                int firstVisiblePosition = videoLayoutManager.findFirstVisibleItemPosition();
                int visibleItem = videoLayoutManager.findFirstCompletelyVisibleItemPosition();

                Log.e("VideoFeed", "onScrolled: oldVisible " + currentPosition);
                Log.e("VideoFeed", "onScrolled: firstVisiblePosition " + firstVisiblePosition);
                Log.e("VideoFeed", "onScrolled: visibleItem " + visibleItem);
                Log.e("VideoFeed", "onScrolled: ---------------------------");

                try {
                    // While the same row stays fully visible, repeated onScrolled calls stop here,
                    // which also skips the paging check below.
                    if (currentPosition == visibleItem)
                        return;

                    // When no row is fully visible, findFirstCompletelyVisibleItemPosition returns
                    // NO_POSITION (-1), and row 0 is used instead so videoList.get stays in range;
                    // an empty list still throws, and the catch ends the call.
                    if (visibleItem == RecyclerView.NO_POSITION) {
                        visibleItem = 0;
                    }

                    //-- STOP VIDEO AT PREVIOUS POSITION --//
                    View oldVisibleItemView = videoLayoutManager.findViewByPosition(currentPosition);

                    // an item tagged 110110 leaves the current playback untouched
                    if (oldVisibleItemView != null) {
                        if (oldVisibleItemView.getTag() != null && ((Integer) oldVisibleItemView.getTag()).intValue() == 110110) {
                            return;
                        }
                    }

                    // The old row gets its thumbnail back and loses its volume icon, and the
                    // shared player is only paused, not released, so it can be reused for the next
                    // row. A row already scrolled off gives a null view and is skipped.
                    if (oldVisibleItemView != null) {
                        playerView = oldVisibleItemView.findViewById(R.id.exo_video_view_feed);
                        volumeIcon = oldVisibleItemView.findViewById(R.id.volume_on_off);
                        thumbnailView = oldVisibleItemView.findViewById(R.id.thumb);
                        thumbnailView.setVisibility(View.VISIBLE);
                        volumeIcon.setVisibility(View.GONE);
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        playerView.setVisibility(View.GONE);
                    }

                    //-- PLAY VIDEO AT CURRENT POSITION --//
                    currentPosition = visibleItem;
                    // currentPosition is updated before the source is read, so if anything below
                    // throws, the new row still counts as handled and the next scroll will not
                    // retry it.
                    videoUrl = videoList.get(visibleItem).getSource();

                    // Only sources without "youtube" play in the feed, and only while
                    // App.autoplay is set; otherwise the item keeps its thumbnail. A null view
                    // for the new item throws and is caught below.
                    if (!videoUrl.contains("youtube") && App.autoplay) {
                        View currentVisibleItem = videoLayoutManager.findViewByPosition(visibleItem);
                        playerView = currentVisibleItem.findViewById(R.id.exo_video_view_feed);
                        // The controller is hidden because the feed starts and pauses playback
                        // itself.
                        playerView.setUseController(false);
                        playerView.requestFocus();
                        playerView.setVisibility(View.VISIBLE);
                        playerView.setAlpha(1f);
                        thumbnailView = currentVisibleItem.findViewById(R.id.thumb);
                        thumbnailView.setVisibility(View.GONE);

                        TextView category = currentVisibleItem.findViewById(R.id.category);
                        // A row whose category text equals either of the two live-TV labels goes
                        // to resolveEmbeddedVideo, which fetches its page asynchronously; every
                        // other row plays videoUrl directly as progressive media. On the live-TV
                        // path the player is set up only when the fetch returns.
                        if (category != null && (category.getText().equals("ቀጥታ ስርጭት TV") || category.getText().equals("Live TV"))) {   // treat it differently
                            resolveEmbeddedVideo();
                        } else
                            setupPlayer(false);

                        volumeIcon = currentVisibleItem.findViewById(R.id.volume_on_off);
                        // Passes the adapter whatever player instance the field holds at this
                        // moment, together with this row's views.
                        videoAdapter.setPlayerViews(player, playerView, thumbnailView, volumeIcon);

                        //-- SHOW THE CURRENT VOLUME STATE --
                        if (App.feedSound == App.AdState.OFF) {
                            // The icon shows the global App.feedSound state, so a mute chosen on
                            // one row carries over to the next.
                            App.loadImage(getActivity(), volumeIcon, R.drawable.ic_volume_off_black_24dp);
                        } else {
                            App.loadImage(getActivity(), volumeIcon, R.drawable.ic_volume_on_black_24dp);
                        }
                        volumeIcon.setVisibility(View.VISIBLE);
                        volumeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each click toggles App.feedSound and sets the current player's
                                // volume to 1 or 0. The next setupPlayer reads the same global
                                // state.
                                if (App.feedSound == App.AdState.OFF) {
                                    App.loadImage(getActivity(), volumeIcon, R.drawable.ic_volume_on_black_24dp);
                                    App.feedSound = App.AdState.ON;
                                    if (player != null) {
                                        player.setVolume(1f);
                                    }
                                } else {
                                    App.loadImage(getActivity(), volumeIcon, R.drawable.ic_volume_off_black_24dp);
                                    App.feedSound = App.AdState.OFF;
                                    if (player != null) {
                                        player.setVolume(0f);
                                    }
                                }
                            }
                        });
                    }

                    //-- CHECK SCROLLING --
                    if (!userScrolled || progressBar.getVisibility() == View.VISIBLE
                            || (visibleItemCount + firstVisiblePosition) != totalItemCount)
                        return;
                    // The progress bar acts as a lock: while it is visible, the check above
                    // returns early, so only one page request is in flight. loadVideos hides it on
                    // success or failure.
                    userScrolled = false;
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Any null view, failed cast or index error lands here and ends this call
                    // without paging.
                    Log.e("VideoFeed", "onScrolled: " + e.getMessage());
                    return;
                }

                //-- GET NEW PAGE OF VIDEOS --//
                try {
                    // The last visible adapter position is passed as currentPage. For example,
                    // with 15 rows loaded and row 14 last visible, getNewPage(14, ...) is called.
                    // A value of 0 would call getNew instead.
                    loadVideos(videoLayoutManager.findLastVisibleItemPosition());
                } catch (Exception e) {
                }
            }
        });

        try {
            // Both lists load at once; the two requests are independent and may complete in either
            // order.
            loadVideos(0);
            loadNowPlaying();
        } catch (Exception e) {
        }
    }

    /**
     * Page 0 calls getNew, later pages getNewPage. Results are appended and the adapter
     * is notified from the old size, so earlier rows stay in place. A failed call or an empty
     * reply hides the progress bar (and the shimmer of page 0).
     */
    void loadVideos(final int currentPage) {
        // Call API and show data in list
        String baseUrl = App.baseUrl;

        // A new Retrofit instance and service are built on every call, from App.baseUrl as it
        // stands at that moment.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        Retrofit retrofit = retrofitBuilder
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call<List<VideoItem>> call;

        if (currentPage == 0) {
            call = apiService.getNew(App.instanceId);
        } else {
            call = apiService.getNewPage(currentPage, App.instanceId);
        }

        call.enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                // A null body, or a list not yet created, ends the callback once the loading views
                // are hidden.
                if (response.body() == null || videoList == null) {
                    if (currentPage == 0) {
                        shimmerRecycler.hideShimmerAdapter();
                    }
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                // The old size is taken before appending. With 10 rows held and 5 received,
                // position is 10 and the list grows to 15.
                int position = videoList.size();
                videoList.addAll(response.body());
                videoAdapter.notifyItemInserted(position);

                if (currentPage == 0) {
                    shimmerRecycler.hideShimmerAdapter();
                }
                progressBar.setVisibility(View.GONE);
                //-- IF NO RESULTS -- SHOW NO RESULTS IMAGE --
                if (videoList.isEmpty()) {
                    noResultText.setVisibility(View.VISIBLE);
                    noResultImage.setVisibility(View.VISIBLE);
                    shimmerRecycler.hideShimmerAdapter();
                } else if (App.showFeed) {
                    noResultText.setVisibility(View.GONE);
                    noResultImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                // Hiding the progress bar also re-opens paging. On a failed page 0 the shimmer
                // placeholder stays shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    void loadNowPlaying() {
        // Call API and show data in list
        String baseUrl = App.baseUrl.replace("text/","");

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        Retrofit retrofit = retrofitBuilder
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call<List<VideoItem>> call = apiService.getNowPlaying(App.instanceId);

        call.enqueue(new Callback<List<VideoItem>>() {

            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if (response.body() == null || nowPlayingList == null) {
                    return;
                }

                // Items are appended rather than replacing the list; onRefresh clears it first so
                // a reload does not duplicate entries.
                nowPlayingList.addAll(response.body());
                nowPlayingAdapter.notifyDataSetChanged();

                // The strip's title is shown only when at least one item has arrived.
                if(nowPlayingList.size()>0)
                nowPlayingTitle.setVisibility(View.VISIBLE);
                else
                    nowPlayingTitle.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                nowPlayingTitle.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Reuses the existing player when there is one, otherwise builds a new one. Muting is applied
     * only when feedSound is OFF, so an ON state keeps the current volume. The bandwidth meter
     * is used only by the HLS branch.
     */
    private void setupPlayer(boolean hlsType) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        if (player != null) {
            // An existing player is stopped so its previous media ends before the new source is
            // prepared on the same instance.
            player.stop();
        } else {
            // Basic Exo player instance
            player = new SimpleExoPlayer.Builder(getContext(), new DefaultRenderersFactory(getContext()))
                    .setTrackSelector(new DefaultTrackSelector())
                    .setLoadControl(new DefaultLoadControl())
                    .build();
        }

        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS);
        if (App.feedSound == App.AdState.OFF) {
            player.setVolume(0f);
        }

        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        // Play-when-ready is set before preparing, so playback starts as soon as enough media is
        // buffered.
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);

        // HLS sources use a data source factory built with the context, App.userAgent and the
        // bandwidth meter. Progressive sources use a plain HTTP factory with only the user agent.
        if (hlsType) {
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), App.userAgent, bandwidthMeter);

            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
            player.setMediaSource(hlsMediaSource);
            player.prepare();
        } else {
            ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(App.userAgent))
                    .createMediaSource(Uri.parse(videoUrl));
            // The two false arguments are the resetPosition and resetState flags of this prepare
            // overload.
            player.prepare(source, false, false);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This has an effect only if a player survived to this point; otherwise nothing resumes
        // until a scroll builds one.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onRefresh() {
        // The pull-to-refresh spinner is dismissed at once; the shimmer placeholder shown below
        // serves as the loading indicator instead.
        swipeRefresh.setRefreshing(false);
        // Both lists are cleared and their adapters notified before reloading, because the loaders
        // append to whatever the lists already hold.
        videoList.clear();
        videoAdapter.notifyDataSetChanged();
        nowPlayingList.clear();
        nowPlayingAdapter.notifyDataSetChanged();

        nowPlayingTitle.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        noResultImage.setVisibility(View.GONE);

        shimmerRecycler.showShimmerAdapter();

        try {
            loadVideos(0);
            loadNowPlaying();
        } catch (Exception e) {
        }
    }

    public void resolveEmbeddedVideo() {
        // A reply counts only while its page is still the current item's source.
        final String pageUrl = videoUrl;
        // A new client is created on each call. Both callbacks run off the main thread, so every
        // view change is posted back to the UI thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(videoUrl)
                .build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // On a network error, the thumbnail returns and the player view hides, but only if
                // the user has not moved on to another source meanwhile.
                playerView.post(() -> {
                    if (pageUrl.equals(videoUrl)) {
                        thumbnailView.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body is read on the OkHttp worker thread; this can only be done once per
                // response.
                String pageBody = response.body().string();
                // the stream URL is taken from the page's src='...'; assignment
                Pattern pattern = Pattern.compile(".*src='(.*)';");

                Matcher matcher = pattern.matcher(pageBody);
                // Without a match the URL stays as pageUrl. Because '.' does not cross line breaks
                // and the loop keeps overwriting, the last matching line wins.
                String url = pageUrl;
                while (matcher.find()) {
                    url = matcher.group(1);
                }

                // If the chosen value contains no "http", the whole response body is used as the
                // stream URL.
                if (!url.contains("http")) {
                    url = pageBody;
                }
                final String streamUrl = url;

                // YouTube links are not played in this player, so only the player view is hidden
                // and nothing is prepared.
                if (streamUrl.contains("youtube.com/") || streamUrl.contains("youtu.be/")) {
                    playerView.post(() -> {
                        if (pageUrl.equals(videoUrl)) playerView.setVisibility(View.GONE);
                    });
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pageUrl.equals(videoUrl)) {
                                // videoUrl is replaced before setupPlayer(true) because
                                // setupPlayer reads the field to build the HLS source.
                                videoUrl = streamUrl;
                                setupPlayer(true);
                            }
                        }
                    });
                }
            }
        });
    }
}
