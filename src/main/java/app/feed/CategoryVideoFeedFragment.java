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
import com.rendavo.R;
import com.rendavo.util.App;

import d5.a2_2;
import d5.k_2;
import d5.m_2;

import de.hdodenhof.circleimageview.CircleImageView;

import ee.b0_2;
import ee.d_2;
import ee.e_2;
import ee.w_2;
import ee.z_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lists.VideoFeedAdapter;
import app.lists.VideoFeedListener;

import model.VideoItem;

import api.ApiService;

import y6.r_2;
import y6.t_2;

import ze.b_2;
import ze.r_2;
import ze.s_2;

/**
 * Category feed that plays the stream of the fully visible row inside that row, and loads more
 * rows as the user drags near the end of the list.
 */
public class CategoryVideoFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private a2_2 player;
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
    boolean isUserScrolling = false;
    private int playingPosition = -1;
    private String videoUrl;
    private ImageView volumeButton;
    private ImageView thumbView;

    /**
     * Builds a new player on the current playerView and starts the HLS stream at videoUrl.
     * videoUrl must already hold the resolved stream address, because it is parsed as is.
     */
    private void initializePlayer() {
        r_2 bandwidth_meter = new r_2();
        playerView.setPlayer(player = new a2_2.b_2(w(), new m_2(w())).C(new w6.f_2(new w6.a_2.b_2())).A(new k_2()).z());
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS);
        player.z(true);
        // App.bannerAdState is also the shared mute flag: OFF means volume 0, matching the
        // volume-off icon the button shows.
        if (App.bannerAdState == App.AdState.OFF)player.x1(0f);
        t_2 dataSource = new t_2(w(), App.userAgent, bandwidth_meter);

        Log.e("CategoryVideoFeed", "initializePlayer: live " + videoUrl);
        HlsMediaSource hlsSource =
                new HlsMediaSource.Factory(dataSource).d(Uri.parse(videoUrl));
        player.r1(hlsSource);
        player.g0();
    }

    /**
     * Both values are stored in the arguments bundle under "category" and "show_image", the keys
     * L0 reads back.
     */
    public static CategoryVideoFeedFragment newInstance(String category, String showImageUrl) {
        CategoryVideoFeedFragment fragment = new CategoryVideoFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("show_image", showImageUrl);
        fragment.T1(bundle);
        return fragment;
    }

    /**
     * Fetches videoUrl, replaces it with the stream address found in the response, then builds the
     * player on the UI thread. A network failure is ignored and leaves the row as it is.
     */
    public void resolveVideoSource() {
        new w_2().a(new z_2.a_2().i(videoUrl).a()).C1(new e_2() {
            @Override
            public void a(d_2 call, IOException e) {
            }

            @Override
            public void b(d_2 call, b0_2 response) throws IOException {
                String urlResponse = response.b().p();
                // The last src='...' value in the page becomes the stream URL
                Matcher matcher = Pattern.compile(".*src='(.*)';").matcher(urlResponse);
                // Without DOTALL each match stays within one line, and the greedy prefix picks
                // that line's last src. When nothing matches, videoUrl keeps the address it was
                // fetched from.
                while (matcher.find())
                    videoUrl = matcher.group(1);
                // When the value still has no "http", the whole response body is used as the
                // stream address.
                if (videoUrl.contains("http") == false)
                    videoUrl = urlResponse;
                // YouTube addresses are never given to the HLS player; the inline view is hidden
                // instead.
                if (videoUrl.contains("youtube.com/") || videoUrl.contains("youtu.be/")) {
                    // View work is posted with runOnUiThread, and is skipped when w() returns
                    // null.
                    if (w() != null)
                        w().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playerView.setVisibility(View.GONE);
                            }
                        });
                    return;
                }
                if (w() != null)
                    w().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initializePlayer();
                        }
                    });
            }
        });
    }

    /**
     * Page 0 uses the unpaged endpoint, and any other number is sent as the page. Results are
     * appended, so a fresh load needs feedItems cleared first, as k() does.
     */
    void loadVideos(final int page) {
        s_2 retrofit = new s_2.b_2().c(App.baseUrl).a(af.a_2.f()).d();
        ApiService apiService = retrofit.b(ApiService.class);
        b_2<List<VideoItem>> apiCall;
        if (page == 0)
            apiCall = apiService.getCategory(category, App.instanceId);
        else
            apiCall = apiService.getCategoryPage(category, page, App.instanceId);
        apiCall.X(new ze.d_2<List<VideoItem>>() {
            @Override
            public void a(b_2<List<VideoItem>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void b(b_2<List<VideoItem>> call, r_2<List<VideoItem>> response) {
                // feedItems is created in P0, so a response that arrives before then is dropped.
                if (response.a() != null && feedItems != null) {
                    feedItems.addAll(response.a());
                    adapter.j();
                    if (page == 0)
                        recyclerView.C1();

                    progressBar.setVisibility(View.GONE);

                    // Any empty page, including a later one, shows the no-result views.
                    if (response.a().size() == 0) {
                        noResultText.setVisibility(View.VISIBLE);
                        noResultImage.setVisibility(View.VISIBLE);
                        recyclerView.C1();
                    } else if (App.showFeed) {
                        noResultText.setVisibility(View.GONE);
                        noResultImage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Reads the values written by newInstance. Both stay null when there are no arguments.
     */
    public void L0(@Nullable Bundle savedInstanceState) {
        super.L0(savedInstanceState);
        if (D() != null) {
            category = D().getString("category");
            showImageUrl = D().getString("show_image");
        }
    }

    @Override
    public View P0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_video_feed, container, false);
        // This first reference is replaced by the row's own player view once a row becomes fully
        // visible.
        playerView = view.getRootView().findViewById(R.id.exo_video_view_feed);
        noResultImage = view.findViewById(R.id.image_search_there);
        noResultText = view.findViewById(R.id.txt_search_there);
        showImageView = view.findViewById(R.id.show_image_cat);
        categoryNameView = view.findViewById(R.id.category_name);
        // categoryNameView is assumed to exist whenever showImageView does.
        if (showImageView != null) {
            App.loadImageUrl(w(), showImageView, showImageUrl);
            categoryNameView.setText(category);
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = view.findViewById(R.id.progress);

        recyclerView = (ShimmerRecyclerView) view.findViewById(R.id.shimmer_recycler_view);
        feedItems = new ArrayList<VideoItem>();

        adapter = new VideoFeedAdapter(G(), w(), feedItems);
        adapter.setListener(new VideoFeedListener() {
        });

        layoutManager = new LinearLayoutManager(G(), RecyclerView.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.F1();

        recyclerView.l(new RecyclerView.OnScrollListener() {
            @Override
            public void a(RecyclerView recyclerView, int scrollState) {
                super.a(recyclerView, scrollState);
                // Only touch drags arm paging, so scrolling done in code never triggers a load.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isUserScrolling = true;
                }
            }

            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                super.b(recyclerView, dx, dy);
                // Upward scrolls change neither the playing row nor paging.
                if (dy < 0) return;
                int mFirstVisibleItem = layoutManager.U();
                int itemCount = layoutManager.j0();
                int mLastVisibleItem = layoutManager.j2();

                // The completely visible row drives playback. -1 means no such row, and current
                // playback is then left alone.
                int completePosition = layoutManager.f2();

                if (playingPosition != completePosition && completePosition != -1) {
                    // The previous row gets its thumbnail back and the player is released. When
                    // currentView is null, nothing is torn down here.
                    if (playingPosition != -1) {
                        View currentView = layoutManager.N(playingPosition);

                        if (currentView != null) {
                            playerView = currentView.findViewById(R.id.exo_video_view_feed);
                            volumeButton = layoutManager.N(completePosition).findViewById(R.id.volume_on_off);
                            thumbView = currentView.findViewById(R.id.thumb);
                            thumbView.setVisibility(View.VISIBLE);
                            if (player != null) {
                                player.z(false);
                                player.h1();
                            }
                            playerView.setVisibility(View.GONE);
                            volumeButton.setVisibility(View.GONE);
                        }
                    }
                    // Recorded before resolving, so later scroll events on the same row do not
                    // restart it.
                    playingPosition = completePosition;
                    if (completePosition != -1) {
                        videoUrl = feedItems.get(completePosition).getSource();
                        // Rows whose source contains "youtube" are not played inline, and other
                        // rows start only while App.castReady is set.
                        if (videoUrl.contains("youtube") == false) {
                            if (App.castReady) {
                                playerView = layoutManager.N(completePosition).findViewById(R.id.exo_video_view_feed);
                                layoutManager.N(completePosition).findViewById(R.id.title).setVisibility(View.VISIBLE);
                                thumbView = layoutManager.N(completePosition).findViewById(R.id.thumb);
                                thumbView.setVisibility(View.GONE);

                                playerView.setVisibility(View.VISIBLE);
                                resolveVideoSource();
                                volumeButton = layoutManager.N(completePosition).findViewById(R.id.volume_on_off);
                                adapter.setPlayerViews(player, playerView, thumbView, volumeButton);
                                if (App.bannerAdState == App.AdState.OFF) {
                                    App.loadImage(w(), volumeButton, R.drawable.ic_volume_off_black_24dp);
                                } else {
                                    App.loadImage(w(), volumeButton, R.drawable.ic_volume_on_black_24dp);
                                }
                                volumeButton.setVisibility(View.VISIBLE);
                                // Toggling flips the shared App.bannerAdState, so the mute state
                                // carries over to the next row's player. The flag changes only
                                // while a player exists.
                                volumeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (App.bannerAdState == App.AdState.OFF) {
                                            App.loadImage(w(), volumeButton, R.drawable.ic_volume_on_black_24dp);
                                            if (player != null) {
                                                player.x1(1f);
                                                App.bannerAdState = App.AdState.ON;
                                            }
                                        } else {
                                            App.loadImage(w(), volumeButton, R.drawable.ic_volume_off_black_24dp);
                                            if (player != null) {
                                                player.x1(0f);
                                                App.bannerAdState = App.AdState.OFF;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        if (player != null) {
                            player.z(false);
                            player.h1();
                        }
                    }
                    // The flag is cleared before loading, so one drag triggers at most one page
                    // request.
                    if (isUserScrolling) {
                        if (mFirstVisibleItem + mLastVisibleItem == itemCount) {
                            isUserScrolling = false;
                            progressBar.setVisibility(View.VISIBLE);
                            loadVideos(layoutManager.l2());
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Releasing and nulling the player makes the later release points and the resume and pause
     * checks harmless.
     */
    public void S0() {
        super.S0();
        if (player != null) {
            player.h1();
            player = null;
        }
    }

    @Override
    public void T0() {
        super.T0();
        if (player != null) {
            player.h1();
            player = null;
        }
    }

    @Override
    public void b1() {
        super.b1();
        if (player != null) {
            player.z(false);
        }
    }

    @Override
    public void g1() {
        super.g1();
        if (player != null) {
            player.z(true);
        }
    }

    @Override
    public void j1() {
        super.j1();
        if (player != null) {
            player.h1();
            player = null;
        }
    }

    /**
     * Pull-to-refresh: the spinner is dismissed at once, the list is emptied, the no-result views
     * are hidden and page 0 is reloaded.
     */
    @Override
    public void k() {
        swipeRefreshLayout.setRefreshing(false);
        feedItems.clear();
        adapter.j();
        recyclerView.F1();
        noResultText.setVisibility(View.GONE);
        noResultImage.setVisibility(View.GONE);
        loadVideos(0);
    }

    @Override
    public void k1(View view, Bundle savedInstanceState) {
        super.k1(view, savedInstanceState);
        // By now P0 has created feedItems and the adapter that the first response fills.
        loadVideos(0);
    }
}
