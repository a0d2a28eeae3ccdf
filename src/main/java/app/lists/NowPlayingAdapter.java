/*
 * Shows video items as animated now_playing_card rows with a thumbnail, a category and an optional
 * episode badge, and opens a player when the thumbnail is tapped. onBindViewHolder builds an Added
 * label that the click handler captures. The handler checks the login flag and then routes the
 * item: sources containing youtube go to startYouTubePlayer, and all others go to
 * startDefaultPlayer, which swaps in the HLS player for live TV categories. Both launchers build
 * the intent from the fragment activity, pass the item's fields as extras, and start it through
 * the separately supplied context.
 */
package app.lists;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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

public class NowPlayingAdapter extends RecyclerView.Adapter<NowPlayingAdapter.NowPlayingViewHolder> {

    private List<VideoItem> items;
    private Context context;
    /**
     * This activity is used for image loading, toasts and as the intent's component context, while
     * the context field is what actually starts the player.
     */
    private androidx.fragment.app.FragmentActivity fragment;

    public NowPlayingAdapter(Context context, FragmentActivity fragment, List<VideoItem> items) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(NowPlayingViewHolder holder, int position) {
        final VideoItem item = items.get(position);
        final String source = item.getSource();
        final String episode = item.getEpisode();

        App.loadImageUrl(fragment, holder.thumb, item.getLocalthumb());

        // A null or empty episode hides the badge with GONE so it takes no space. The else branch
        // matters for recycled holders, because an earlier item may have left the badge visible.
        if (episode != null && episode.length() > 0) {

            holder.episode.setVisibility(View.VISIBLE);
            holder.episode.setText("#" + episode);

        } else {
            holder.episode.setVisibility(View.GONE);
        }

        holder.category.setText(item.getCategory());

        // The bounce-in animation runs on every bind, so rows animate again each time they scroll
        // back into view.
        YoYo.with(Techniques.BounceInRight).playOn(holder.card);

        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The label starts as Added and then gets either the relative time or, if parsing throws,
        // the raw time string appended.
        String time = "Added ";
        try {
            Date date = SDF.parse(item.getTime());
            String timeAgo = new PrettyTime().format(date);
            time = time + timeAgo;

        }catch(Exception e) {
            time = time + item.getTime();
        }

        // PrettyTime phrases future instants with from now. A time one day ahead therefore gives
        // Added 1 day from now, and the label becomes Sticky video. A raw fallback string that
        // contains from is replaced the same way.
        if(time.contains("from")) {
            time = "Sticky video";
        }

        // This final copy is needed so the click listener below can capture the label.
        final String added = time;

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Items with a nonzero login flag need a signed-in user; without one, a toast is
                // shown and no player starts.
                if(item.getLogin() != 0 && App.currentUser == null) {
                    App.showToast(fragment.getApplicationContext(), fragment, "You need to login to watch this video!", Toast.LENGTH_SHORT);
                    return;
                }

                // This is a plain substring test, so a source with youtube anywhere in it goes to
                // the YouTube player.
                if (!source.contains("youtube")) {

                    // The position captured at bind time is widened to long and sent as the
                    // position extra.
                    startDefaultPlayer(source, item.getUrl(), (long) position, item.getId(), item.getTitle(),
                            item.getCategory(), added, item.getShow_img(), item.getLocalthumb(), item.getEpisode());

                } else {

                    startYouTubePlayer(source, item.getUrl(), item.getId(), item.getTitle(),
                            item.getCategory(), added, item.getShow_img(), item.getLocalthumb(), item.getEpisode());
                }
            }
        });

    }

    @Override
    public NowPlayingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.now_playing_card, parent, false);

        return new NowPlayingViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NowPlayingViewHolder extends RecyclerView.ViewHolder {
        public TextView category;
        public ImageView thumb;
        public TextView episode;
        public CardView card;

        public NowPlayingViewHolder(View view) {
            super(view);

            category = (TextView) view.findViewById(R.id.now_playing_category);
            thumb = (ImageView) view.findViewById(R.id.being_watched_thumb);
            episode = (TextView) view.findViewById(R.id.episode_number);
            card = (CardView) view.findViewById(R.id.now_playing_card);

        }
    }

    //launch default video player
    public void startDefaultPlayer(String url, String actual_url, long group_position, String vid_id,
                                   String title, String category, String time, String img, String thumb, String episode) {
        // The intent starts with the default player and switches to HLS only for the two live TV
        // category names. The match is exact and case-sensitive, and a null category keeps the
        // default player.
        Intent intent = new Intent(fragment, DefaultVideoPlayer.class);

        //live TV categories play in the HLS player
        if(category != null && (category.equals("ቀጥታ ስርጭት TV") || category.equals("Live TV"))) {
            intent.setClass(fragment, HlsPlayer.class);
        }

        // Receivers look extras up by these exact key names, so renaming a key here breaks that
        // lookup; position travels as a long.
        intent.putExtra("url", url);
        intent.putExtra("actual_url", actual_url);
        intent.putExtra("position", group_position);
        intent.putExtra("vid_id", vid_id);
        intent.putExtra("title", title);
        intent.putExtra("category", category);
        intent.putExtra("time", time);
        intent.putExtra("show_img", img);
        intent.putExtra("thumb", thumb);
        intent.putExtra("episode", episode);

        context.startActivity(intent);
    }

    //YouTube
    public void startYouTubePlayer(String url, String actual_url, String vid_id, String title, String category,
                                   String time, String img, String thumb, String episode) {
        // Sends the same extras as the default launcher except position, and makes no live TV
        // check.
        Intent intent = new Intent(fragment, YtVideoPlayer.class);

        intent.putExtra("url", url);
        intent.putExtra("actual_url", actual_url);
        intent.putExtra("vid_id", vid_id);
        intent.putExtra("title", title);
        intent.putExtra("category", category);
        intent.putExtra("time", time);
        intent.putExtra("show_img", img);
        intent.putExtra("thumb", thumb);
        intent.putExtra("episode", episode);

        context.startActivity(intent);
    }


}
