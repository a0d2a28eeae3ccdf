/*
 * Tests the watch-later screen: videos saved through the player or written straight into the
 * App.watchLaterTable table appear as rows, tapping a row's image opens a player picked by the
 * video's source, and swiping removes the video from both list and table. The static helpers
 * swipe, tap and open are package-visible; open idles the main looper after setup so the list is
 * filled before a test reads it. The second test checks that the table starts empty.
 */
package com.rendavo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.rendavo.R;
import com.rendavo.StandIn;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;
import com.rendavo.util.VideoDbHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import model.VideoItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchLaterActivityTest {

    /** Swipes row 0 through the ItemTouchHelper callback the activity attached to its list. */
    static void swipe(RecyclerView list) throws Exception {
        // ItemTouchHelper keeps its callback in the private field mCallback, read by reflection;
        // attachToRecyclerView registers the helper as an item decoration, so it must be
        // decoration 0 here. onSwiped is called directly with LEFT, skipping the gesture and
        // animation.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
    }

    /**
     * Clicks the row's image view, not the row itself, and returns the intent the activity
     * started, or null if it started none.
     */
    static Intent tap(Activity activity, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.search_result_image).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        // Runs tasks posted during creation so the list is populated before a test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playerSavesVideoThenListedTappedAndSwipedAway() throws Exception {
        // The server's base URL ends in text/; removing that gives the root that the media,
        // episodes and thumbs paths hang off.
        String root = StandIn.start().baseUrl().replace("text/", "");
        App.init2(RuntimeEnvironment.getApplication());
        Intent play = new Intent(RuntimeEnvironment.getApplication(), DefaultVideoPlayer.class)
                .putExtra("url", root + "media/video.wav").putExtra("actual_url", root + "episodes/watch.php?id=3")
                .putExtra("vid_id", "3").putExtra("title", "Family Drama episode 2").putExtra("thumb", root + "thumbs/3.png");
        // Clicking the player's watch-later button is what writes video 3 into the table.
        Robolectric.buildActivity(DefaultVideoPlayer.class, play).setup().get().findViewById(R.id.watch_later).performClick();

        WatchLaterActivity later = open(WatchLaterActivity.class);
        RecyclerView list = later.findViewById(R.id.watch_later_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_result_title);
        assertEquals("Family Drama episode 2", title.getText().toString());
        assertEquals(View.GONE, later.findViewById(R.id.search_notfound).getVisibility());

        // The stored url, actual_url and vid_id must reach DefaultVideoPlayer unchanged; they are
        // joined with spaces to compare in one assertion.
        Intent next = tap(later, list, 0);
        assertEquals(DefaultVideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals(root + "media/video.wav " + root + "episodes/watch.php?id=3 3",
                next.getStringExtra("url") + " " + next.getStringExtra("actual_url") + " " + next.getStringExtra("vid_id"));

        // The swipe removes the row, deletes id 3 from the table and, with the list now empty,
        // shows the not-found image.
        swipe(list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(new VideoDbHelper(later, App.watchLaterTable).hasVideo("3"));
        assertEquals(View.VISIBLE, later.findViewById(R.id.search_notfound).getVisibility());
    }

    @Test
    public void emptyTableShowsTheImageAndTapsPickThePlayerBySourceKind() {
        assertEquals(View.VISIBLE, open(WatchLaterActivity.class).findViewById(R.id.search_notfound).getVisibility());

        VideoDbHelper db = new VideoDbHelper(RuntimeEnvironment.getApplication(), App.watchLaterTable);
        // Rows follow save order here: the Live TV item at position 0 and the YouTube-sourced one
        // at 1.
        VideoItem live = VideoDbHelperTest.item("11", null), youTube = VideoDbHelperTest.item("12", null);
        live.setCategory("Live TV");
        youTube.setSource("https://www.youtube.com/watch?v=abc");
        db.saveVideo(live);
        db.saveVideo(youTube);
        WatchLaterActivity later = open(WatchLaterActivity.class);
        RecyclerView list = later.findViewById(R.id.watch_later_recycler_view);
        // A Live TV category picks HlsPlayer; a youtube.com source picks YtVideoPlayer.
        assertEquals(HlsPlayer.class.getName(), tap(later, list, 0).getComponent().getClassName());
        assertEquals(YtVideoPlayer.class.getName(), tap(later, list, 1).getComponent().getClassName());
    }
}
