/*
 * Shows search hits as search_results_card rows with a title, a category, a thumbnail and an
 * optional episode badge, and can also delete rows. removeDownload and removeFromWatchLater each
 * delete an item from their database table, drop it from the shared list, notify the RecyclerView,
 * and reveal a not-found image on the host activity once the list is empty. Binding builds an
 * Added label by trying UTC first and then the device zone. A thumbnail tap picks the YouTube, HLS
 * or default player, and unlike the other video adapters it does not check the login flag.
 */
package app.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rendavo.R;
import com.rendavo.activity.DefaultVideoPlayer;
import com.rendavo.activity.HlsPlayer;
import com.rendavo.activity.YtVideoPlayer;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;
import model.VideoItem;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultViewHolder> {

    private android.content.Context context;
    private Activity activity;
    private List<VideoItem> videos;

    public SearchResultsAdapter(Context context, Activity activity, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        this.activity = activity;
    }

    /**
     * The position must be a valid index into the list. The order of steps matters: the item is
     * read before it is removed, and notifyItemRemoved comes after the list change so the
     * RecyclerView sees the new size. The download row is deleted by both id and URL.
     */
    public void removeDownload(int position) {
        VideoDbHelper dbDownloaded = new VideoDbHelper(context, App.downloadTable);
        VideoItem videoModel = videos.get(position);
        dbDownloaded.deleteDownload(videoModel.getId(), videoModel.getUrl());
        videos.remove(position);
        notifyItemRemoved(position);

        if(videos.size() == 0) {
            // The host activity must contain this view; otherwise the empty-list branch
            // dereferences null.
            ImageView not_found = activity.findViewById(R.id.dds_search_notfound);
            not_found.setVisibility(View.VISIBLE);
        }

        App.showToast(activity.getApplicationContext(), activity, "Video removed from downloaded list!", Toast.LENGTH_SHORT);
    }

    /**
     * Works like removeDownload but deletes from the watch-later table by id only, and reveals a
     * different not-found view.
     */
    public void removeFromWatchLater(int position) {
        VideoDbHelper dbWatchLater = new VideoDbHelper(context, App.watchLaterTable);
        VideoItem videoModel = videos.get(position);
        dbWatchLater.deleteVideo(videoModel.getId());
        videos.remove(position);
        notifyItemRemoved(position);

        if(videos.size() == 0) {
            ImageView not_found = activity.findViewById(R.id.search_notfound);
            not_found.setVisibility(View.VISIBLE);
        }

        App.showToast(activity.getApplicationContext(), activity, "Video removed from your watch later list!", Toast.LENGTH_SHORT);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        final VideoItem videoModel = videos.get(position);
        final String source = videoModel.getSource();
        final String episode = videoModel.getEpisode();
        String time = "Added ";
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = SDF.parse(videoModel.getTime());
            String timeAgo = new PrettyTime().format(date);
            time = time + timeAgo;

        }catch(Exception e) {
            // retry in the device's local time zone
            try {
                // The second attempt reads the same text without an explicit zone, so the device
                // default applies; if it also throws, the raw text is appended.
                SimpleDateFormat SDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = SDF2.parse(videoModel.getTime());
                String timeAgo = new PrettyTime().format(date);
                time = time + timeAgo;

            }catch(Exception ee) {
                time = time + videoModel.getTime();
            }
        }

        // A future instant, phrased with from now by PrettyTime, or any raw text containing from
        // becomes Sticky video.
        if(time.contains("from")) {
            time = "Sticky video";
        }

        final String added = time;

        // When there is an episode, the write below goes to the episode-number view as "#episode",
        // else that view is hidden. The title is still set from getTitle() right after.
        TextView titleView = holder.title;
        String titleText = videoModel.getTitle();

        if (episode != null && episode.length() > 0) {

            holder.episodeNumber.setVisibility(View.VISIBLE);

            // For example, episode 12 sends #12 to the badge, and the title view then gets its
            // text only from the later setText.
            titleView = holder.episodeNumber;
            titleText = "#" + episode;

        }
        else {
            holder.episodeNumber.setVisibility(View.GONE);
        }

        titleView.setText(titleText);
        holder.category.setText(videoModel.getCategory());
        // The title is set unconditionally here, so it is right whether or not the episode branch
        // redirected the earlier write.
        holder.title.setText(videoModel.getTitle());
        App.loadImageUrl(activity, holder.image, videoModel.getLocalthumb());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // A substring test decides the route: youtube anywhere in the source picks the
                // YouTube player.
                if(source.contains("youtube")) {
                    intent = new Intent(activity, YtVideoPlayer.class);
                    intent.putExtra("url", source);
                    intent.putExtra("actual_url", videoModel.getUrl());
                }
                else {
                    intent = new Intent(activity, DefaultVideoPlayer.class);

                    // The HLS player replaces the default only for the two exact live TV names,
                    // compared case-sensitively.
                    if(videoModel.getCategory() != null && (videoModel.getCategory().equals("ቀጥታ ስርጭት TV") || videoModel.getCategory().equals("Live TV"))) {
                        intent.setClass(activity, HlsPlayer.class);
                    }

                    intent.putExtra("url", source);
                    Log.e("SearchResultsAdapter","onClick: url "+source);
                    intent.putExtra("actual_url", videoModel.getUrl());
                    Log.e("SearchResultsAdapter","onClick: actual_url "+videoModel.getUrl());
                    // The card's position at tap time, put as an int under "card_position".
                    intent.putExtra("card_position", holder.getBindingAdapterPosition());
                }
                intent.putExtra("vid_id", videoModel.getId());
                intent.putExtra("title", videoModel.getTitle());
                intent.putExtra("time", added);
                intent.putExtra("category", videoModel.getCategory());
                // Like the now-playing launchers, this adapter sends show_img, which the
                // related-videos adapter omits.
                intent.putExtra("show_img", videoModel.getShow_img());
                intent.putExtra("thumb", videoModel.getLocalthumb());
                intent.putExtra("episode", videoModel.getEpisode());

                context.startActivity(intent);
            }

        });

    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_results_card, parent, false);

        return new SearchResultViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Holds the row views found once per inflated card so each bind reuses them.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public TextView title, category, episodeNumber;
        public ImageView image;

        public SearchResultViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.search_result_title);
            image = (ImageView) view.findViewById(R.id.search_result_image);
            CardView card = (CardView) view.findViewById(R.id.search_result_card);
            category = (TextView) view.findViewById(R.id.search_result_category);
            episodeNumber = view.findViewById(R.id.search_result_episode_number);

        }
    }


}
