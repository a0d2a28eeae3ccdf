/*
 * Shows a category's videos in a vertical shimmer list, loads them from the API with Retrofit, and
 * plays the first fully visible row inline. loadVideos appends each reply to feedItems, the list
 * the adapter was given. The scroll listener tracks which row owns playback: it tears down the
 * previous row's views and player, then resolveVideoSource fetches the row's source page, pulls a
 * stream address from it and calls initializePlayer on the UI thread. videoUrl doubles as the
 * current-row marker that every asynchronous reply checks before touching views. onCreate reads
 * the arguments, onCreateView builds the list and listener, and onViewCreated starts the first
 * load.
 */
package app.feed;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.rendavo.R;
import com.rendavo.util.App;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lists.VideoFeedAdapter;
import app.lists.FeedListener;

import model.VideoItem;

import api.ApiService;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategoryVideoFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The single player used for whichever row is playing; the scroll listener releases it without
     * clearing the field, while onStop, onDestroyView and onDestroy release it and set it to null.
     */
    private SimpleExoPlayer player;
    /**
     * Starts as the view found in onCreateView and is then repointed to the player view inside the
     * row that becomes current.
     */
    private StyledPlayerView playerView;
    private VideoFeedAdapter adapter;
    private List<VideoItem> feedItems;
    private ShimmerRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String category;
    private ProgressBar progressBar;
    private TextView noResultText;
    private ImageView noResultImage;
    private CircleImageView showImageView;
    private TextView categoryNameView;
    private String showImageUrl;
    /**
     * Set when a touch drag starts and cleared when a next-page load is triggered, so paging
     * follows only scrolls the user began.
     */
    boolean isUserScrolling = false;
    /**
     * Adapter position of the row that owns playback, or -1 before any row has been chosen.
     */
    private int playingPosition = -1;
    /**
     * Holds the current row's source address, then the resolved stream address; the network
     * callbacks compare their captured copy against it to learn whether their row is still
     * current.
     */
    private String videoUrl;
    private ImageView volumeButton;
    private ImageView thumbView;

    /**
     * Builds a new player with adaptive track selection, attaches it to the current playerView,
     * applies the shared mute flag and prepares an HLS source from videoUrl; because
     * play-when-ready is set, playback begins as soon as enough is buffered.
     */
    private void initializePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        playerView.setPlayer(player = new SimpleExoPlayer.Builder(getActivity(), new DefaultRenderersFactory(getActivity())).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).setLoadControl(new DefaultLoadControl()).build());
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS);
        player.setPlayWhenReady(true);
        // App.feedSound is the shared mute flag: OFF means volume 0, matching the
        // volume-off icon the button shows.
        if (App.feedSound == App.AdState.OFF)player.setVolume(0f);
        // The bandwidth meter is passed to the data source factory as its transfer listener, and
        // requests carry App.userAgent.
        DefaultDataSourceFactory dataSource = new DefaultDataSourceFactory(getActivity(), App.userAgent, bandwidthMeter);

        Log.e("CategoryVideoFeed", "initializePlayer: live " + videoUrl);
        HlsMediaSource hlsSource =
                new HlsMediaSource.Factory(dataSource).createMediaSource(Uri.parse(videoUrl));
        // The source must be set before prepare(), which starts loading it.
        player.setMediaSource(hlsSource);
        player.prepare();
    }

    /**
     * Both values are stored in the arguments bundle under "category" and "show_image", the keys
     * onCreate reads back.
     */
    public static CategoryVideoFeedFragment newInstance(String category, String showImageUrl) {
        CategoryVideoFeedFragment fragment = new CategoryVideoFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("show_image", showImageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fetches videoUrl, replaces it with the stream address found in the response, then builds the
     * player on the UI thread. A network failure gives the row its thumbnail back. A reply is
     * dropped once the user has moved to another row.
     */
    public void resolveVideoSource() {
        // Captured so each callback can check, by comparing with videoUrl, that the scroll
        // listener has not moved on to another row in the meantime.
        final String pageUrl = videoUrl;
        // OkHttp runs these callbacks on a background thread, so every view change below is posted
        // to the UI thread.
        new OkHttpClient().newCall(new Request.Builder().url(videoUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pageUrl.equals(videoUrl)) {
                                thumbView.setVisibility(View.VISIBLE);
                                playerView.setVisibility(View.GONE);
                            }
                        }
                    });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The whole body is read as one string before matching.
                String urlResponse = response.body().string();
                // The last src='...' value in the page becomes the stream URL
                Matcher matcher = Pattern.compile(".*src='(.*)';").matcher(urlResponse);
                // Without DOTALL each match stays within one line, and the greedy prefix picks
                // that line's last src. When nothing matches, the address stays the one it was
                // fetched from.
                String url = pageUrl;
                while (matcher.find())
                    url = matcher.group(1);
                // A src value without "http" is replaced by the whole body. Example: a line
                // src='/live.m3u8'; yields "/live.m3u8", which lacks "http", so the full response
                // text becomes the stream address.
                if (url.contains("http") == false)
                    url = urlResponse;
                final String streamUrl = url;
                // YouTube addresses are not handed to the player; only the player view is hidden,
                // and the thumbnail the scroll listener hid stays hidden on this path.
                if (streamUrl.contains("youtube.com/") || streamUrl.contains("youtu.be/")) {
                    // View work is posted with runOnUiThread, and is skipped when getActivity()
                    // returns null.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pageUrl.equals(videoUrl))
                                    playerView.setVisibility(View.GONE);
                            }
                        });
                    return;
                }
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // videoUrl is overwritten with the stream address before
                            // initializePlayer, which reads it, and only while the row that asked
                            // is still current.
                            if (pageUrl.equals(videoUrl)) {
                                videoUrl = streamUrl;
                                initializePlayer();
                            }
                        }
                    });
            }
        });
    }

    /**
     * Page 0 uses the unpaged endpoint, and any other number is sent as the page. Results are
     * appended, so a fresh load needs feedItems cleared first, as onRefresh() does.
     */
    void loadVideos(final int page) {
        // A Retrofit instance and API proxy are built on every call.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(App.baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<List<VideoItem>> apiCall;
        if (page == 0)
            apiCall = apiService.getCategory(category, App.instanceId);
        else
            apiCall = apiService.getCategoryPage(category, page, App.instanceId);
        apiCall.enqueue(new retrofit2.Callback<List<VideoItem>>() {
            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                // On failure only the spinner is hidden; a first load keeps its shimmer
                // placeholders.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                // feedItems is created in onCreateView, so a response that arrives before then is dropped.
                if (response.body() != null && feedItems != null) {
                    feedItems.addAll(response.body());
                    // Redraws every row, since any number of items may have been appended.
                    adapter.notifyDataSetChanged();
                    if (page == 0)
                        recyclerView.hideShimmerAdapter();

                    progressBar.setVisibility(View.GONE);

                    // The no-result views show only while the list has no rows at all.
                    if (feedItems.isEmpty()) {
                        noResultText.setVisibility(View.VISIBLE);
                        noResultImage.setVisibility(View.VISIBLE);
                        recyclerView.hideShimmerAdapter();
                    } else if (App.showFeed) {
                        noResultText.setVisibility(View.GONE);
                        noResultImage.setVisibility(View.GONE);
                    }
                } else {
                    // A reply without a body leaves feedItems unchanged and only clears the
                    // loading indicators.
                    if (page == 0)
                        recyclerView.hideShimmerAdapter();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Without an arguments bundle, category and showImageUrl stay null.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString("category");
            showImageUrl = getArguments().getString("show_image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_video_feed, container, false);
        // Gives playerView a value before any row is selected; the scroll listener later replaces
        // it with a row's own view.
        playerView = view.getRootView().findViewById(R.id.exo_video_view_feed);
        noResultImage = view.findViewById(R.id.image_search_there);
        noResultText = view.findViewById(R.id.txt_search_there);
        showImageView = view.findViewById(R.id.show_image_cat);
        categoryNameView = view.findViewById(R.id.category_name);
        // The category header is filled only when the inflated layout contains show_image_cat.
        if (showImageView != null) {
            App.loadImageUrl(getActivity(), showImageView, showImageUrl);
            categoryNameView.setText(category);
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = view.findViewById(R.id.progress);

        recyclerView = (ShimmerRecyclerView) view.findViewById(R.id.shimmer_recycler_view);
        // The same list goes to the adapter; loadVideos and onRefresh change it in place and then
        // notify the adapter.
        feedItems = new ArrayList<VideoItem>();

        adapter = new VideoFeedAdapter(getContext(), getActivity(), feedItems);
        adapter.setListener(new FeedListener() {
        });

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Placeholders stay until the first page's reply, which hides them in loadVideos.
        recyclerView.showShimmerAdapter();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                // Only touch drags set the flag; flings that follow a drag do not clear it.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Upward scrolls neither switch the playing row nor page. A dy of 0, which
                // RecyclerView reports after a layout pass, continues, so the first row can start
                // without any scroll.
                if (dy < 0) return;
                int visibleItemCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // RecyclerView returns -1 here when no row is fully on screen, for instance when a
                // single row is taller than the list.
                int completePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Work happens only when the fully visible row changes. Example: row 2 playing,
                // row 3 now fully visible, so row 2 is torn down and row 3 selected.
                if (playingPosition != completePosition && completePosition != -1) {
                    if (playingPosition != -1) {
                        // This is null once the old row has left the layout, and then its views
                        // are not reset.
                        View currentView = layoutManager.findViewByPosition(playingPosition);

                        if (currentView != null) {
                            playerView = currentView.findViewById(R.id.exo_video_view_feed);
                            volumeButton = currentView.findViewById(R.id.volume_on_off);
                            thumbView = currentView.findViewById(R.id.thumb);
                            thumbView.setVisibility(View.VISIBLE);
                            if (player != null) {
                                player.setPlayWhenReady(false);
                                player.release();
                            }
                            playerView.setVisibility(View.GONE);
                            volumeButton.setVisibility(View.GONE);
                        }
                    }
                    playingPosition = completePosition;
                    if (completePosition != -1) {
                        // The row's source address becomes the page that resolveVideoSource
                        // fetches.
                        videoUrl = feedItems.get(completePosition).getSource();
                        // Rows whose source contains "youtube" are not played inline, and other
                        // rows start only while App.autoplay is set.
                        if (videoUrl.contains("youtube") == false) {
                            if (App.autoplay) {
                                // The row is fully visible, so its view exists; its thumbnail is
                                // hidden and its player view shown before the stream is known.
                                playerView = layoutManager.findViewByPosition(completePosition).findViewById(R.id.exo_video_view_feed);
                                layoutManager.findViewByPosition(completePosition).findViewById(R.id.title).setVisibility(View.VISIBLE);
                                thumbView = layoutManager.findViewByPosition(completePosition).findViewById(R.id.thumb);
                                thumbView.setVisibility(View.GONE);

                                playerView.setVisibility(View.VISIBLE);
                                // Returns at once; the new player is built only when the reply
                                // arrives.
                                resolveVideoSource();
                                volumeButton = layoutManager.findViewByPosition(completePosition).findViewById(R.id.volume_on_off);
                                // The adapter receives player as it is at this moment, which is
                                // the previous row's instance or null, because initializePlayer
                                // runs only later.
                                adapter.setPlayerViews(player, playerView, thumbView, volumeButton);
                                if (App.feedSound == App.AdState.OFF) {
                                    // The icon follows the shared mute flag so it matches the
                                    // volume initializePlayer will apply.
                                    App.loadImage(getActivity(), volumeButton, R.drawable.ic_volume_off_black_24dp);
                                } else {
                                    App.loadImage(getActivity(), volumeButton, R.drawable.ic_volume_on_black_24dp);
                                }
                                volumeButton.setVisibility(View.VISIBLE);
                                // Toggling flips the shared App.feedSound, so the mute state
                                // carries over to the next row's player, also when tapped before
                                // the row's player exists.
                                volumeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (App.feedSound == App.AdState.OFF) {
                                            App.loadImage(getActivity(), volumeButton, R.drawable.ic_volume_on_black_24dp);
                                            App.feedSound = App.AdState.ON;
                                            if (player != null) {
                                                player.setVolume(1f);
                                            }
                                        } else {
                                            App.loadImage(getActivity(), volumeButton, R.drawable.ic_volume_off_black_24dp);
                                            App.feedSound = App.AdState.OFF;
                                            if (player != null) {
                                                player.setVolume(0f);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        if (player != null) {
                            player.setPlayWhenReady(false);
                            player.release();
                        }
                    }
                    // The flag is cleared before loading, so one drag triggers at most one page
                    // request, and none while the progress bar shows that a page is on its way.
                    if (isUserScrolling && progressBar.getVisibility() != View.VISIBLE) {
                        // Checks that the last row is on screen. Example: 20 items, first visible
                        // 17, 3 children, so 17 + 3 equals 20 and a load starts.
                        if (visibleItemCount + firstVisiblePosition == itemCount) {
                            isUserScrolling = false;
                            progressBar.setVisibility(View.VISIBLE);
                            // The position of the last visible row is sent as the page number; in
                            // the example above that is 19.
                            loadVideos(layoutManager.findLastVisibleItemPosition());
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Usually a no-op, as onStop has already released and cleared the player.
     */
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player along with the view it was attached to.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without releasing, so onResume can continue the same stream.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onStop the field is null, so nothing resumes here; playback restarts only when
        // another row is selected.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onRefresh() {
        // The pull-to-refresh spinner is stopped at once; the shimmer placeholders mark the reload
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        // feedItems is cleared because loadVideos only appends. playingPosition keeps its value,
        // so the row at that index is not selected again until a different row becomes fully
        // visible.
        feedItems.clear();
        adapter.notifyDataSetChanged();
        recyclerView.showShimmerAdapter();
        noResultText.setVisibility(View.GONE);
        noResultImage.setVisibility(View.GONE);
        loadVideos(0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now onCreateView has created feedItems and the adapter that the first response fills.
        loadVideos(0);
    }
}
