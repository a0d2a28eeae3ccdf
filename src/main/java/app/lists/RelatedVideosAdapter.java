/*
 * Lists related videos as related_vids_card rows with a title, a thumbnail and an optional episode
 * badge, and launches a player when the thumbnail is tapped. Each bind builds an Added label the
 * same way as the other video adapters and captures it for the click handler. The handler checks
 * the login flag, then picks the YouTube, HLS or default player and fills the intent inline rather
 * than through helper methods.
 */
package app.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;
import model.VideoItem;

public class RelatedVideosAdapter extends RecyclerView.Adapter<RelatedVideosAdapter.RelatedViewHolder> {

    private Context context;

    private Activity activity;

    private List<VideoItem> videos;

    public RelatedVideosAdapter(Context context, Activity activity, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RelatedViewHolder holder, int position) {
        final VideoItem videoModel = videos.get(position);
        final String source = videoModel.getSource();
        final String episode = videoModel.getEpisode();
        // This is the label prefix; the relative time or the raw time string is appended below.
        String time = "Added ";

        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = SDF.parse(videoModel.getTime());
            String timeAgo = new PrettyTime().format(date);
            time = time + timeAgo;

        }catch(Exception e) {

            time = time + videoModel.getTime();
        }

        // A future time reads like 2 hours from now in PrettyTime output, so any label containing
        // from is shown as Sticky video instead.
        if(time.contains("from")) {
            time = "Sticky video";
        }

        final String added = time;

        // The badge must be hidden explicitly in the else branch, because a recycled holder may
        // still show a previous item's episode.
        if (episode != null && episode.length() > 0) {

            holder.episodeNumber.setVisibility(View.VISIBLE);
            holder.episodeNumber.setText("#" + episode);

        }
        else{
            holder.episodeNumber.setVisibility(View.GONE);
        }

        holder.title.setText(videoModel.getTitle());
        App.loadImageUrl(activity, holder.image, videoModel.getLocalthumb());

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same login gate as the now-playing rows: a nonzero login flag with no
                // current user only shows a toast.
                if(videoModel.getLogin() != 0 && App.currentUser == null) {
                    App.showToast(activity.getApplicationContext(), activity, "You need to login to watch this video!", Toast.LENGTH_SHORT);
                    return;
                }

                Intent intent;
                // Any source containing youtube goes to the YouTube player, and its intent gets no
                // card_position.
                if(source.contains("youtube")) {
                    intent = new Intent(activity, YtVideoPlayer.class);
                    intent.putExtra("url", source);
                    intent.putExtra("actual_url", videoModel.getUrl());
                }
                else{
                    intent = new Intent(activity, DefaultVideoPlayer.class);

                    // The HLS player replaces the default only for the two exact live TV category
                    // names; a null category keeps the default.
                    if(videoModel.getCategory() != null && (videoModel.getCategory().equals("ቀጥታ ስርጭት TV") || videoModel.getCategory().equals("Live TV"))) {
                        intent.setClass(activity, HlsPlayer.class);
                    }

                    intent.putExtra("url", source);
                    intent.putExtra("actual_url", videoModel.getUrl());
                    // The bind-time position is sent as an int here, whereas the now-playing
                    // launcher sends a long under a different key.
                    intent.putExtra("card_position", position);
                }
                // These extras are shared by both branches; unlike the other video adapters, no
                // show_img extra is sent.
                intent.putExtra("vid_id", videoModel.getId());
                intent.putExtra("title", videoModel.getTitle());
                intent.putExtra("time", added);
                intent.putExtra("category", videoModel.getCategory());
                intent.putExtra("thumb", videoModel.getLocalthumb());
                intent.putExtra("episode", videoModel.getEpisode());

                context.startActivity(intent);
            }

        });

    }

    @Override
    public RelatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.related_vids_card, parent, false);

        return new RelatedViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class RelatedViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView episodeNumber;
        public ImageView image;

        public RelatedViewHolder(View view) {
            super(view);


            title = (TextView) view.findViewById(R.id.related_title);
            image = (ImageView) view.findViewById(R.id.related_image);
            CardView card = (CardView) view.findViewById(R.id.related_card);
            episodeNumber = (TextView) view.findViewById(R.id.episode_number);

        }
    }

}
