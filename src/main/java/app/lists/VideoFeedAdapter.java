/*
 * Binds a list of VideoItem records to feed cards in a RecyclerView and turns taps on a card into
 * actions: opening a full-screen player, saving for later, sharing, and downloading. Taps on the
 * thumbnail or inline player first pause the shared inline player handed in through
 * setPlayerViews, then pass its position to the player activity. A download goes through a login
 * check, a check of the download table, a confirm dialog, an optional rewarded ad and a
 * storage-permission check before DownloadService is started. While permission is requested, the
 * download details wait in the pending fields until MainActivity's permission callback uses them.
 */
package app.lists;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.rendavo.R;
import com.rendavo.activity.DefaultVideoPlayer;
import com.rendavo.activity.Dds;
import com.rendavo.activity.HlsPlayer;
import com.rendavo.activity.MainActivity;
import com.rendavo.activity.YtVideoPlayer;
import com.rendavo.service.DownloadService;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;

import com.google.android.exoplayer2.SimpleExoPlayer;

import app.feed.CategoryVideoFeedFragment;
import model.VideoItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Card layout, the category label and the player activity chosen all depend on the row's item and
 * on whether the category feed fragment is showing.
 */
public class VideoFeedAdapter extends RecyclerView.Adapter<VideoFeedAdapter.VideoViewHolder> {
    Context context;
    FragmentActivity activity;
    private List<VideoItem> videos;
    /**
     * Set once in the constructor; onCreateViewHolder and onBindViewHolder both read it.
     */
    private boolean hasCategory=false;
    /**
     * Null until a load succeeds, and set back to null when a load fails. The download dialog
     * shows the ad only while this is non-null.
     */
    RewardedAd rewardedAd;

    /**
     * The inline feed player and its two overlay images, all supplied by setPlayerViews. Until
     * that call they are null, and the tap handlers then skip pausing and pass position 0.
     */
    SimpleExoPlayer playerController;
    ImageView placeholderView, coverView;

    /**
     * The activity must be a MainActivity, because the permission callback is registered through a
     * cast to it. Loading the first rewarded ad here means one may be ready by the time a download
     * is tapped.
     */
    public VideoFeedAdapter(Context context, FragmentActivity activity, List<VideoItem> videos) {
        this.context=context;
        this.videos=videos;
        this.activity=activity;

        loadRewardedAd();

        // The category layout is used only when a fragment with this tag is already attached when
        // the adapter is built. A later change to the fragments does not update hasCategory.
        CategoryVideoFeedFragment fragment= (CategoryVideoFeedFragment) activity.getSupportFragmentManager().findFragmentByTag("main_fragment_category");
        if (fragment != null) {
            hasCategory=true;
        }
        ((MainActivity) this.activity).setPermissionCallback(new StateListener() {
            @Override
            public void onResult(boolean granted) {
                startDownloadService(pendingSource, pendingTitle, pendingId,
                        pendingThumb, pendingTime, pendingCategory, pendingUrl);
            }
        });
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; the download paths test this before starting the
     * service.
     */
    final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request goes through the activity with request code 1. MainActivity's handling of the
     * result is what reaches the callback registered in the constructor.
     */
    final void requestStoragePermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    // Download details kept while the storage permission is requested
    String pendingSource;
    String pendingTitle;
    String pendingId;
    String pendingThumb;
    String pendingTime;
    String pendingCategory;
    String pendingUrl;

    public void loadRewardedAd(){
        // The ad unit id comes from string resources. Each call replaces rewardedAd when the load
        // finishes, so it is called again after every use.
        RewardedAd.load(context, activity.getString(R.string.admob_reward_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("VideoFeedAdapter", loadAdError.getMessage());
                rewardedAd = null;
            }
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                Log.d("VideoFeedAdapter", "Ad was loaded.");
            }
        });
    }

    /**
     * Opens DefaultVideoPlayer, or HlsPlayer for the two Live TV category labels. Every argument
     * becomes an intent extra under a fixed key that the player activities read; pos is the resume
     * position taken from the inline player.
     */
    public void startVideoPlayer(@NonNull String source, String source_raw, long pos, String id, String title, String category, String time, String show_img, String thumb, String episode){
        Intent i = new Intent(activity, DefaultVideoPlayer.class);
        // Without this null check a null category would throw on equals; a null category simply
        // keeps DefaultVideoPlayer.
        if(category!=null) {
            if (category.equals("ቀጥታ ስርጭት TV") || category.equals("Live TV"))
                i.setClass(activity, HlsPlayer.class);
        }
        i.putExtra("url", source);
        i.putExtra("actual_url", source_raw);
        i.putExtra("position", pos);
        i.putExtra("vid_id", id);
        i.putExtra("title", title);
        i.putExtra("category", category);
        i.putExtra("time", time);
        i.putExtra("show_img", show_img);
        i.putExtra("thumb", thumb);
        i.putExtra("episode", episode);
        context.startActivity(i);
    }

    /**
     * Same extras as startVideoPlayer minus "position", because YouTube sources never resume from
     * the inline player.
     */
    public void startYoutubePlayer(@NonNull String source, String source_raw, String id, String title, String category, String time, String show_img, String thumb, String episode){
        Intent i = new Intent(activity, YtVideoPlayer.class);
        i.putExtra("url", source);
        i.putExtra("actual_url", source_raw);
        i.putExtra("vid_id", id);
        i.putExtra("title", title );
        i.putExtra("category", category );
        i.putExtra("time", time );
        i.putExtra("show_img", show_img);
        i.putExtra("thumb", thumb);
        i.putExtra("episode", episode);
        context.startActivity(i);
    }

    /**
     * Fills one card from videos[position] and attaches click handlers that capture this item and
     * its source. A recycled holder therefore gets new listeners on every bind. Text for time,
     * comments and views is derived here rather than stored on the item.
     */
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final VideoItem item = videos.get(position);
        String source=item.getSource();
        String episode=item.getEpisode();

        StyledPlayerView playerView=holder.playerView;

        int comments = item.getCommentsCount();
        int views = item.getViews();

        // Same two labels as startVideoPlayer. Live TV rows also lose the download button further
        // down.
        boolean isLiveTv = false;
        if(item.getCategory()!=null)
            isLiveTv=(item.getCategory().equals("ቀጥታ ስርጭት TV") || item.getCategory().equals("Live TV"));

        // Item times are parsed as UTC "yyyy-MM-dd HH:mm:ss". PrettyTime then turns them into
        // relative text, so "Added 3 hours ago" for a time three hours back.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = simpleDateFormat.parse(item.getTime());
            holder.timeText.setText("Added "+new PrettyTime().format(date));
        } catch (Exception e) {
            // An unparsable time is shown as raw text after "Added".
            holder.timeText.setText("Added "+item.getTime());
        }

        // PrettyTime phrases a future date with "from", as in "2 days from now". Items dated in
        // the future are therefore labeled "Sticky video".
        if(holder.timeText.getText().toString().contains("from"))
            holder.timeText.setText("Sticky video");

        if(comments>0)
            holder.commentsCount.setText(comments==1?comments+" comment":comments+" comments");
        else
            holder.commentsCount.setText("No comments");

        // Captured after the sticky replacement, so the player activities receive the display
        // label, such as "Added 3 hours ago" or "Sticky video", not the raw timestamp.
        final String time = holder.timeText.getText().toString();

        if(views>0) {
            if(views>1000) {
                // Counts above 1000 are shown in thousands with one decimal, and ".0" is dropped.
                // For example 1530 gives "1.5k views" and 2000 gives "2k views"; exactly 1000
                // falls through to "1000 views".
                String result = String.format(Locale.ENGLISH, "%.1f", views/1000f).replace(".0", "");
                holder.viewCount.setText(result + "k views");
            }else
            holder.viewCount.setText(views==1?views+" view":views+" views");
        }else
            holder.viewCount.setText("No views");

        // An episode badge such as "#12" appears only for a non-empty episode. The title is shown
        // in both branches.
        if(episode!=null && episode.length()>0) {
            holder.episodeNumber.setVisibility(View.VISIBLE);
            holder.episodeNumber.setText("#" + episode);
            holder.title.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }else {
            holder.episodeNumber.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }

        // In the category layout every row shares the category, so the label is only filled in the
        // general feed.
        if(!hasCategory) {
            holder.categoryText.setText(item.getCategory());
        }

        // showImage is absent from one of the two layouts. Both the avatar and its label open
        // MainActivity filtered to this item's category and show image.
        if (holder.showImage != null) {
            App.loadImageUrl(activity, holder.showImage, item.getShow_img());
            holder.showCategory.setText(item.getCategory());
            holder.showImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, MainActivity.class);
                    i.putExtra("category", item.getCategory());
                    i.putExtra("show_img", item.getShow_img());
                    activity.startActivity(i);
                }
            });
            holder.showCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, MainActivity.class);
                    i.putExtra("category", item.getCategory());
                    i.putExtra("show_img", item.getShow_img());
                    activity.startActivity(i);
                }
            });
        }
        // The card uses the item's local thumbnail; the same value is passed as "thumb" to the
        // players and to the download.
        App.loadImageUrl(activity, holder.thumb, item.getLocalthumb());

        YoYo.with(Techniques.FadeInLeft)
                .playOn(holder.card);

        // These return the thumbnail's last laid-out size, which is 0 before its first layout. The
        // inline player is sized to at least the thumbnail.
        int width=holder.thumb.getWidth();
        int height=holder.thumb.getHeight();

        holder.playerView.setMinimumWidth(width);
        holder.playerView.setMinimumHeight(height);

        // Tapping the inline player leaves the feed for a full-screen player. Items with a
        // non-zero login flag are blocked until App.currentUser is set.
        holder.playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("VideoFeedAdapter", "onClick: playerView clicked" );
                if(item.getLogin()!=0 && App.currentUser==null)
                    App.showToast(activity.getApplicationContext(), activity,"You need to login to watch this video!", Toast.LENGTH_SHORT);
                else{
                    // Sources containing "youtube" go to YtVideoPlayer; all others go to
                    // startVideoPlayer.
                    if(!source.contains("youtube")) {
                        // Restores the placeholder, hides the cover and this row's player view,
                        // and stops the shared inline player so it does not keep playing behind
                        // the new activity.
                        if(playerController!=null) {
                            placeholderView.setVisibility(View.VISIBLE);
                            coverView.setVisibility(View.GONE);
                            playerController.setPlayWhenReady(false);
                            playerController.stop();
                            playerView.setVisibility(View.GONE);
                        }
                        // The position is read from the controller after it has been stopped.
                        startVideoPlayer(source, item.getUrl(), playerController!=null?playerController.getCurrentPosition():0, item.getId(), item.getTitle(), item.getCategory(), time, item.getShow_img(), item.getLocalthumb(), item.getEpisode());
                    }
                    else
                        startYoutubePlayer(source, item.getUrl(), item.getId(), item.getTitle(), item.getCategory(), time, item.getShow_img(), item.getLocalthumb(), item.getEpisode());
                }
            }
        });

        // Same routing as the player-view tap, but the inline player is only paused, not stopped.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(item.getLogin()!=0 && App.currentUser==null)
                    App.showToast(activity.getApplicationContext(), activity,"You need to login to watch this video!", Toast.LENGTH_SHORT);
                else{
                    if(!source.contains("youtube")) {
                        // Stays 0 when no inline player is attached, so the full player starts
                        // from the beginning.
                        long mPosition = 0;
                        if(playerController!=null) {
                            placeholderView.setVisibility(View.VISIBLE);
                            coverView.setVisibility(View.GONE);
                            playerController.setPlayWhenReady(false);
                            playerView.setVisibility(View.GONE);
                            mPosition=playerController.getCurrentPosition();
                        }
                        startVideoPlayer(source, item.getUrl(), mPosition, item.getId(), item.getTitle(), item.getCategory(), time, item.getShow_img(), item.getLocalthumb(), item.getEpisode());
                    }
                    else
                        startYoutubePlayer(source, item.getUrl(), item.getId(), item.getTitle(), item.getCategory(), time, item.getShow_img(), item.getLocalthumb(), item.getEpisode());
                }
            }
        });

        // Each tap opens the watch-later table. saveVideo returning false is reported as a
        // duplicate, so a second save of the same item shows the "already saved" toast.
        holder.watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoDbHelper db=new VideoDbHelper(context,App.watchLaterTable);
                if(db.saveVideo(item))
                    App.showToast(activity.getApplicationContext(), activity,"Video saved for later!", Toast.LENGTH_SHORT);
                else
                    App.showToast(activity.getApplicationContext(), activity,"This video is already saved for later!", Toast.LENGTH_SHORT);
            }
        });
        // Shares a watch link built by removing "/text" from App.baseUrl and appending
        // "episodes/watch.php?id=" plus the item id. The same link is logged as a "share"
        // analytics event.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Watch "+item.getTitle()+": "+ App.baseUrl.replace("/text","")+"episodes/watch.php?id="+item.getId());
                activity.startActivity(sendIntent);

                Bundle bundle = new Bundle();
                bundle.putString("share",App.baseUrl.replace("/text","")+ "episodes/watch.php?id="+item.getId());
                App.analytics.logEvent("share", bundle);
            }
        });
        // The download row is hidden for YouTube sources, for Live TV, and whenever
        // App.downloadsEnabled is not ON. Otherwise it gets a fresh listener bound to this item.
        if(source.contains("youtube") || isLiveTv || App.downloadsEnabled != App.AdState.ON){
            holder.downloadLayout.setVisibility(View.GONE);
        }
        else{
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.downloadButton.setOnClickListener(new DownloadClickListener(this, item, source));
        }
    }

    /**
     * Holds the adapter, item and source so the dialog and reward callbacks nested inside it can
     * reach them after the bind has returned.
     */
    class DownloadClickListener implements View.OnClickListener {
        final VideoFeedAdapter adapter;
        final VideoItem item;
        final String source;

        DownloadClickListener(VideoFeedAdapter adapter, VideoItem item, String source) {
            this.adapter = adapter;
            this.item = item;
            this.source = source;
        }

        /**
         * The login gate comes first. An item already in the download table opens the Dds screen
         * instead of downloading again. Only new items reach the confirm dialog.
         */
        @Override
        public void onClick(View view) {
            if (item.getLogin() != 0 && App.currentUser == null) {
                App.showToast(adapter.activity.getApplicationContext(), adapter.activity,
                        "You need to login to watch this video!", Toast.LENGTH_SHORT);
                return;
            }

            VideoDbHelper db = new VideoDbHelper(adapter.context, App.downloadTable);
            if (db.hasVideo(item.getId())) {
                Intent i = new Intent(adapter.activity, Dds.class);
                adapter.activity.startActivity(i);
                return;
            }

            // The negative button has no listener and just closes the dialog; the positive button
            // continues the download through DownloadDialogListener.
            new AlertDialog.Builder(adapter.context, R.style.AppTheme_Alert)
                    .setTitle(R.string.reward_title)
                    .setMessage(R.string.reward_message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.rta_dialog_ok, new DownloadDialogListener(this))
                    .setNegativeButton(R.string.dialog_no, null)
                    .show();
        }

        /**
         * Handles the confirm button. It either shows the rewarded ad and defers the download to
         * RewardAdCallback, or starts the download path straight away.
         */
        class DownloadDialogListener implements DialogInterface.OnClickListener {
            final DownloadClickListener listener;

            DownloadDialogListener(DownloadClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The ad is shown only when both ad states are ON and an ad has finished loading.
                // In every other case the download proceeds without an ad.
                if (App.interstitialAdState == App.AdState.ON &&
                        App.breakAdState == App.AdState.ON && listener.adapter.rewardedAd != null) {
                    listener.adapter.rewardedAd.show(listener.adapter.activity,
                            new RewardAdCallback(this));
                } else {
                    // Starts loading an ad for the next download even though none was shown for
                    // this one.
                    listener.adapter.loadRewardedAd();

                    // The download is logged as an "add_to_cart" event carrying the same watch
                    // link used for sharing.
                    Bundle bundle = new Bundle();
                    bundle.putString("add_to_cart", App.baseUrl.replace("/text", "")
                            + "episodes/watch.php?id=" + listener.item.getId());
                    App.analytics.logEvent("add_to_cart", bundle);

                    // With permission the service starts at once. Without it the details are
                    // parked in the adapter's pending fields for the permission callback
                    // registered in the constructor.
                    if (listener.adapter.hasStoragePermission()) {
                        listener.adapter.startDownloadService(listener.source, listener.item.getTitle(),
                                listener.item.getId(), listener.item.getLocalthumb(), listener.item.getTime(),
                                listener.item.getCategory(), listener.item.getUrl());
                    } else {
                        listener.adapter.pendingSource = listener.source;
                        listener.adapter.pendingTitle = listener.item.getTitle();
                        listener.adapter.pendingId = listener.item.getId();
                        listener.adapter.pendingThumb = listener.item.getLocalthumb();
                        listener.adapter.pendingTime = listener.item.getTime();
                        listener.adapter.pendingCategory = listener.item.getCategory();
                        listener.adapter.pendingUrl = listener.item.getUrl();
                        listener.adapter.requestStoragePermission();
                    }
                }
            }

            /**
             * Runs only once the user earns the reward, so with an ad the download waits on the
             * reward. Its steps repeat the no-ad branch of DownloadDialogListener.
             */
            class RewardAdCallback implements OnUserEarnedRewardListener {
                final DownloadDialogListener dialog;

                RewardAdCallback(DownloadDialogListener dialog) {
                    this.dialog = dialog;
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // A rewarded ad that has been shown cannot be shown again, so the next one is
                    // loaded here.
                    dialog.listener.adapter.loadRewardedAd();

                    Bundle bundle = new Bundle();
                    bundle.putString("add_to_cart", App.baseUrl.replace("/text", "")
                            + "episodes/watch.php?id=" + dialog.listener.item.getId());
                    App.analytics.logEvent("add_to_cart", bundle);

                    if (dialog.listener.adapter.hasStoragePermission()) {
                        dialog.listener.adapter.startDownloadService(dialog.listener.source,
                                dialog.listener.item.getTitle(), dialog.listener.item.getId(),
                                dialog.listener.item.getLocalthumb(), dialog.listener.item.getTime(),
                                dialog.listener.item.getCategory(), dialog.listener.item.getUrl());
                    } else {
                        dialog.listener.adapter.pendingSource = dialog.listener.source;
                        dialog.listener.adapter.pendingTitle = dialog.listener.item.getTitle();
                        dialog.listener.adapter.pendingId = dialog.listener.item.getId();
                        dialog.listener.adapter.pendingThumb = dialog.listener.item.getLocalthumb();
                        dialog.listener.adapter.pendingTime = dialog.listener.item.getTime();
                        dialog.listener.adapter.pendingCategory = dialog.listener.item.getCategory();
                        dialog.listener.adapter.pendingUrl = dialog.listener.item.getUrl();
                        dialog.listener.adapter.requestStoragePermission();
                    }
                }
            }
        }
    }

    /**
     * hasCategory picks between the two card layouts for every row; viewType is not used.
     */
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(hasCategory)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_cat, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card2, parent, false);

        return new VideoViewHolder(view);
    }

    /**
     * Counts the list passed to the constructor. The adapter keeps that list by reference, so the
     * caller's changes show after a notify call.
     */
    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Looks up every child view once per inflated card. Fields missing from the inflated layout
     * are null, which is why onBindViewHolder checks showImage.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title, categoryText, episodeNumber, timeText, commentsCount, viewCount;
        public ImageView thumb, watchLaterButton, shareButton, downloadButton;
        public StyledPlayerView playerView;
        public CardView card;
        public LinearLayout downloadLayout;
        public CircleImageView showImage;
        public TextView showCategory;

        public VideoViewHolder(View view) {
            super(view);
            rootView=view;
            title = view.findViewById(R.id.title);
            categoryText = view.findViewById(R.id.category);
            thumb = view.findViewById(R.id.thumb);
            card = view.findViewById(R.id.card);
            episodeNumber = view.findViewById(R.id.episode_number);
            playerView = view.findViewById(R.id.exo_video_view_feed);
            ImageView volumeView = view.findViewById(R.id.volume_on_off);
            timeText = view.findViewById(R.id.time);
            shareButton = view.findViewById(R.id.share);
            downloadButton = view.findViewById(R.id.download);
            commentsCount = view.findViewById(R.id.comments_count);
            viewCount = view.findViewById(R.id.view_count);
            watchLaterButton = view.findViewById(R.id.watch_later);
            downloadLayout = view.findViewById(R.id.download_layout);
            LinearLayout layoutAvatar = view.findViewById(R.id.layout_avatar);
            showImage = view.findViewById(R.id.show_image);
            // Uses the same id as categoryText, so both fields refer to one view.
            showCategory = view.findViewById(R.id.category);
        }
    }

    public void setListener(FeedListener listener) {

    }

    /**
     * Stores the shared inline player and its placeholder and cover images that the tap handlers
     * pause and toggle; the playerView argument is not stored.
     */
    public void setPlayerViews(SimpleExoPlayer playerController, StyledPlayerView playerView, ImageView placeholderView, ImageView coverView){
        this.playerController=playerController;
        this.placeholderView=placeholderView;
        this.coverView=coverView;
    }

    /**
     * Every argument becomes a DownloadService extra; the id is the value later checked against
     * the download table by DownloadClickListener.
     */
    void startDownloadService(String source, String title, String id, String thumb, String time, String category, String actualUrl) {
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra("source", source);
        i.putExtra("title", title);
        i.putExtra("id", id);
        i.putExtra("thumb", thumb);
        i.putExtra("time", time);
        i.putExtra("category", category);
        i.putExtra("actual_url", actualUrl);
        // Started with startService from the context given to the constructor, either right after
        // the dialog or reward, or later from the permission callback.
        context.startService(i);
    }
}
