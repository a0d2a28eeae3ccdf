/*
 * Binds a list of comment items into comments_card rows of a RecyclerView; each row shows the
 * username, the comment text, a relative time and an avatar. onCreateViewHolder inflates the card,
 * and the holder looks up its views once. onBindViewHolder fills those views for each position
 * from the list given at construction. Because the adapter reads that list directly, any change to
 * it must be reported to the RecyclerView through the notify methods.
 */
package app.lists;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rendavo.R;
import com.rendavo.util.App;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;
import model.CommentItem;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    private Activity activity;
    private List<CommentItem> comments;
    public CommentsAdapter(Activity activity, List<CommentItem> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        final CommentItem commentItem = comments.get(position);

        holder.username.setText(commentItem.getUsername());
        holder.comment.setText(commentItem.getComment());

        // The raw date string goes in first; a successful parse below replaces it with the
        // relative text.
        holder.date.setText(commentItem.getDate());

        // Reading the text as UTC turns it into an absolute instant, which PrettyTime then phrases
        // relative to now, such as 5 minutes ago.
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = SDF.parse(commentItem.getDate());
            String timeAgo = new PrettyTime().format(date);

            holder.date.setText(timeAgo);
        }catch(Exception e) {
            // Any exception from parsing, such as text that does not match the yyyy-MM-dd HH:mm:ss
            // pattern, leaves the raw date string on screen.
            e.printStackTrace();
            holder.date.setText(commentItem.getDate());
        }


        // getProfile_pic() must not return null. An empty string shows the default avatar.
        if(!commentItem.getProfile_pic().isEmpty()) {
            App.loadImageUrl(activity, holder.avatar, commentItem.getProfile_pic());
        } else {
            App.loadImage(activity, holder.avatar, R.drawable.ic_avatar);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comments_card, parent, false);

        return new CommentViewHolder(itemView);
    }

    /**
     * Holds the four row views found once per inflated card, so each bind reuses them without
     * searching the view tree again.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView username, comment, date;
        public CircleImageView avatar;
        public CommentViewHolder(View view) {
            super(view);

            username = (TextView) view.findViewById(R.id.comment_username);
            comment = (TextView) view.findViewById(R.id.comment);
            avatar = (CircleImageView) view.findViewById(R.id.comment_avatar);
            date = view.findViewById(R.id.comment_date);

        }
    }

}
