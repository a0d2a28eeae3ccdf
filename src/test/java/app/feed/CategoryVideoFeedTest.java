/*
 * Drives one show's video feed and the shows menu through MainActivity under Robolectric, against
 * the API server that StandIn starts and shares across tests. openShow builds the activity with a
 * category intent and waits for the first cards. drag then scrolls the list with raw touch events,
 * so the fragment's paging and inline playback react as they would to a finger. Tests that hold
 * the server's monitor delay its replies, which lets them check what happens when a page arrives
 * after the user has moved on. App.autoplay is static, so each test's changes to it are undone
 * afterwards.
 */
package app.feed;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.rendavo.R;
import com.rendavo.StandIn;
import com.rendavo.activity.MainActivity;
import com.rendavo.util.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.lists.VideoFeedAdapter;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A show's feed and the list of shows, on a phone-sized screen where one card fits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h520dp")
public class CategoryVideoFeedTest {
    /**
     * JUnit creates a new instance for each test, so this field holds the value from before that
     * test changes App.autoplay.
     */
    private final boolean autoplay = App.autoplay;

    @After
    public void restore() {
        // Puts the static flag back; otherwise a test that switches autoplay would change how
        // later tests' cards behave.
        App.autoplay = autoplay;
    }

    /**
     * Builds MainActivity with the category and show_img extras. It returns the fragment
     * registered under main_fragment_category once its list has a VideoFeedAdapter and at least
     * one laid-out row, so callers can read the first rows directly.
     */
    static CategoryVideoFeedFragment openShow(ApiServer server, String show, String slug, boolean autoplay) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("category", show);
        // Thumbnails come from the server root, so the text/ segment is cut from the base URL
        // before show-<slug>.png is appended; slug drama gives thumbs/show-drama.png.
        intent.putExtra("show_img", server.baseUrl().replace("text/", "") + "thumbs/show-" + slug + ".png");
        App.init2(RuntimeEnvironment.getApplication());
        // Assigned after App.init2 and before the activity is built, so this value is in place
        // while the fragment sets up its first cards.
        App.autoplay = autoplay;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        CategoryVideoFeedFragment fragment = (CategoryVideoFeedFragment)
                main.getSupportFragmentManager().findFragmentByTag("main_fragment_category");
        RecyclerView list = fragment.getView().findViewById(R.id.shimmer_recycler_view);
        StandIn.await(() -> list.getAdapter() instanceof app.lists.VideoFeedAdapter && list.getChildCount() > 0);
        return fragment;
    }

    /** A finger drag up the list by distance pixels, let go without a fling. */
    static void drag(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Moves the finger in 40 px steps and clamps the last step, so the gesture ends exactly at
        // distance; for 100 the moves go to y 260, 220 and 200.
        for (int d = 40; d < distance + 40; d += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 - Math.min(d, distance), 0));
        }
        // ACTION_CANCEL ends the gesture without the lift that RecyclerView turns into a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, 300 - distance, 0));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showFeedShowsTheShowPagesOnDragAndRefreshes() throws Exception {
        ApiServer server = StandIn.start();
        CategoryVideoFeedFragment fragment = openShow(server, "Family Drama", "drama", false);
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.shimmer_recycler_view);
        assertEquals("Family Drama", text(root, R.id.category_name));
        assertEquals("Family Drama", fragment.getActivity().getTitle().toString());
        StandIn.await(() -> list.getAdapter() instanceof VideoFeedAdapter && list.getAdapter().getItemCount() > 0);
        // The first page holds ten videos for this show.
        assertEquals(10, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("Family Drama episode 1", text(card, R.id.title));
        assertEquals("#1", text(card, R.id.episode_number));
        assertNull(card.findViewById(R.id.show_image)); // a feed_card_cat card

        // 4000 px is far more than ten rows, so the drag reaches the end and asks for the next
        // page. With ten rows loaded, that request carries off=9, the index of the last row.
        drag(list, 4000);
        StandIn.await(() -> server.requests.toString().contains("cat=Family Drama, off=9"));
        // the empty page past the show's last video leaves the rows without the not-found views
        StandIn.await(() -> root.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, root.findViewById(R.id.txt_search_there).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.image_search_there).getVisibility());
        // The empty page appends nothing, so the count stays at 10.
        assertEquals(10, list.getAdapter().getItemCount());

        // Only requests made after this point are searched below, so the first page's request
        // cannot satisfy the check.
        int before = server.requests.size();
        fragment.onRefresh();
        // Checked straight after onRefresh, before any reply, so a reload must not flash the
        // nothing-found views.
        assertEquals(View.GONE, root.findViewById(R.id.txt_search_there).getVisibility());
        StandIn.await(() -> list.getAdapter() instanceof app.lists.VideoFeedAdapter);
        assertEquals(10, list.getAdapter().getItemCount());
        // Only the text up to bit= is matched, because the test does not fix the value of bit.
        assertTrue(server.requests.stream().skip(before).toList().toString().contains("/text/getcat.php {cat=Family Drama, bit="));
    }

    @Test
    public void liveShowPlaysTheStreamOfThePageInsideTheVisibleCard() throws Exception {
        ApiServer server = StandIn.start();
        CategoryVideoFeedFragment fragment = openShow(server, "Live TV", "live", true);
        RecyclerView list = fragment.getView().findViewById(R.id.shimmer_recycler_view);
        View first = list.getChildAt(0);
        StyledPlayerView firstPlayer = first.findViewById(R.id.exo_video_view_feed);
        // Waits until a player is attached and the HLS playlist has been requested from the
        // server.
        StandIn.await(() -> firstPlayer.getPlayer() != null && server.requests.toString().contains("/hls/live.m3u8"));
        assertTrue(server.requests.toString().contains("/hls/live.m3u8"));
        assertEquals("Live TV channel one", text(first, R.id.title));
        assertEquals(View.VISIBLE, firstPlayer.getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.thumb).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.volume_on_off).getVisibility());
        // The media item's URI is the playlist at the server root, so the card plays the stream
        // its page named.
        assertEquals(server.baseUrl().replace("text/", "") + "hls/live.m3u8",
                firstPlayer.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        // the next card takes over: the first gets its thumbnail back
        int pitch = list.getChildAt(1).getTop() - first.getTop();
        // pitch is the gap between the tops of rows 0 and 1, so dragging by it brings row 1 to
        // where row 0 was. Only one card fits on this 520dp screen, so row 1 becomes the fully
        // visible card.
        drag(list, pitch);
        View second = list.getLayoutManager().findViewByPosition(1);
        StandIn.await(() -> ((StyledPlayerView) second.findViewById(R.id.exo_video_view_feed)).getPlayer() != null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.thumb).getVisibility());
        assertEquals(View.GONE, firstPlayer.getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.volume_on_off).getVisibility());
        // Only the card that is playing shows the volume toggle.
        assertEquals(View.VISIBLE, second.findViewById(R.id.volume_on_off).getVisibility());
    }

    @Test
    public void aRowLeftBeforeItsPageArrivesDoesNotStartPlaying() throws Exception {
        ApiServer server = StandIn.start();
        CategoryVideoFeedFragment fragment = openShow(server, "Live TV", "live", true);
        RecyclerView list = fragment.getView().findViewById(R.id.shimmer_recycler_view);
        View first = list.getChildAt(0);
        StandIn.await(() -> ((StyledPlayerView) first.findViewById(R.id.exo_video_view_feed)).getPlayer() != null);
        int pitch = list.getChildAt(1).getTop() - first.getTop();
        View second;
        // the stand-in answers nothing while it is held
        synchronized (server) {
            // The drag to row 1 makes it ask for its page, and no answer can come while this block
            // holds the server.
            drag(list, pitch);
            second = list.getLayoutManager().findViewByPosition(1);
            App.autoplay = false; // autoplay switched off, as Settings does, before it arrives
            // pitch + 20 carries the list past row 1, so row 1 is no longer the fully visible card
            // when its reply comes.
            drag(list, pitch + 20); // on to the next row
        }
        // Leaving the block lets the server answer; the pause and the idle then deliver the late
        // reply on the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, second.findViewById(R.id.thumb).getVisibility());
        Player player = ((StyledPlayerView) second.findViewById(R.id.exo_video_view_feed)).getPlayer();
        // Either no player was attached, or it was attached paused; both mean the late page did
        // not start playback.
        assertTrue(player == null || !player.getPlayWhenReady());
    }

    @Test
    public void menuListsTheShowsAndPickingOneOpensItsFeed() throws Exception {
        ApiServer server = StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_shows);
        // Runs the main looper until the newest dialog is the AlertDialog that lists the show
        // names.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView shows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, shows.getAdapter().getCount());
        assertEquals("Morning Show", shows.getAdapter().getItem(0));
        assertEquals("Kids Corner", shows.getAdapter().getItem(2));

        // Position 2 with id 2 picks the third entry, Kids Corner, as checked above.
        shows.performItemClick(null, 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Kids Corner", next.getStringExtra("category"));
        // The image extra names the picked show's slug, kids, in the same form openShow builds for
        // other shows.
        assertEquals(server.baseUrl().replace("text/", "") + "thumbs/show-kids.png", next.getStringExtra("show_img"));
        MainActivity show = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Building an activity from the intent that was started shows that it opens that show's
        // feed fragment.
        assertTrue(show.getSupportFragmentManager().findFragmentByTag("main_fragment_category") instanceof CategoryVideoFeedFragment);
    }
}
