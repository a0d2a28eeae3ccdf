/*
 * Exercises the home feed, search results and pull-to-refresh of MainActivity on a tall phone
 * screen, against the shared server that StandIn starts. setUp clears the server's request log and
 * App.initialized before each test. Each test then opens the activity with open or a query intent
 * and moves the lists with drag, or with card, which scrolls to a position and runs the main
 * looper so the row is laid out. requests reads back the calls made to one path with the bit
 * parameter removed, so tests can compare whole request sequences and prove a page was asked for
 * only once. Blocks that hold the server delay replies, to show that late pages change nothing.
 */
package app.feed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.rendavo.R;
import com.rendavo.StandIn;
import com.rendavo.activity.MainActivity;
import com.rendavo.util.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.lists.SearchResultsAdapter;
import app.lists.VideoFeedAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VideoFeedTest {
    /**
     * Views of the activity built by open; tests that build their own activity leave these unset.
     */
    MainActivity main;
    RecyclerView feed, nowPlaying;
    /**
     * The server root, which is the base URL without its text/ segment; media, episode and HLS
     * paths sit under it.
     */
    String root;

    @Before
    public void setUp() throws Exception {
        root = StandIn.start().baseUrl().replace("text/", "");
        // StandIn reuses one server across tests, so its log is cleared here to make request
        // counts start at zero.
        StandIn.server.requests.clear();
        // Reset before and after each test, so no test starts with App already marked initialized
        // by an earlier one.
        App.initialized = false;
    }

    @After
    public void tearDown() {
        App.initialized = false;
        // notice is static; pullToRefresh sets it, and if left set it would show the notice view
        // in later tests.
        App.notice = "";
    }

    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent()).setup().get();
        feed = main.findViewById(R.id.shimmer_recycler_view);
        nowPlaying = main.findViewById(R.id.now_playing_recycler);
        // Waits for the feed's VideoFeedAdapter and at least one now-playing item, the two lists
        // the activity loads at start.
        StandIn.await(() -> feed.getAdapter() instanceof VideoFeedAdapter && nowPlaying.getAdapter().getItemCount() > 0);
    }

    /** One touch gesture moving by each dy in turn, resting before lifting. */
    static void drag(View v, float... moves) {
        long down = SystemClock.uptimeMillis(), t = down;
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float dy : moves) {
            // Each dy is split into 20 px moves 10 ms apart, rounding up: dy 150 gives 8 moves, or
            // 160 px, and -320 gives 16 moves. A negative dy moves the finger up, which scrolls
            // toward the end of the list.
            for (int i = 0; i < Math.abs(dy) / 20; i++) {
                y += Math.signum(dy) * 20;
                v.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // A final move 500 ms later at the same spot lets the finger rest, so the lift that
        // follows carries no fling velocity.
        v.dispatchTouchEvent(MotionEvent.obtain(down, t += 500, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by 100 ms so the scroll and any layout it triggers take effect.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    View card(int position) {
        // Scrolling first lays the row out; otherwise findViewByPosition returns null for a
        // position that is off screen.
        feed.scrollToPosition(position);
        idle();
        return feed.getLayoutManager().findViewByPosition(position);
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    static List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        for (String r : new ArrayList<>(StandIn.server.requests)) {
            // Loops over a copy because requests arrive from the server's threads while the test
            // runs. Removing bit together with an optional leading comma and space turns
            // "/text/getnew.php {off=9, bit=42}" into "/text/getnew.php {off=9}".
            if (r.startsWith(path)) found.add(r.replaceAll(",? ?bit=[^,}]*", ""));
        }
        return found;
    }

    @Test
    public void homeFeedShowsNewestVideosInOrder() throws Exception {
        open();
        // No notice is set, so the notice view stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.webview_content).getVisibility());
        for (int i = 1; i < 10; i++) {
            assertEquals("Family Drama episode " + i, text(card(i), R.id.title));
        }
        // Position 0 is the sticky item above the episodes, and it shows its own label in the time
        // field.
        View sticky = card(0);
        assertEquals("Sticky announcement: new season soon", text(sticky, R.id.title));
        assertEquals("Sticky video", text(sticky, R.id.time));
        assertEquals("12 views", text(sticky, R.id.view_count));
        View first = card(1);
        assertEquals("#1", text(first, R.id.episode_number));
        // The time is relative, so only its shape is checked.
        assertTrue(text(first, R.id.time).matches("Added \\d+ \\w+ ago"));
        assertEquals("2 comments", text(first, R.id.comments_count));
        // Counts of a thousand or more are shortened, as in 1.8k.
        assertEquals("1.8k views", text(card(3), R.id.view_count));
        assertEquals(3, nowPlaying.getChildCount());
        assertEquals("Kids Corner", text(nowPlaying.getChildAt(0), R.id.now_playing_category));
    }

    @Test
    public void cardButtonsPlaySaveShareAndDownloadOncePermitted() throws Exception {
        open();
        View first = card(1);
        // Tapping the thumbnail starts DefaultVideoPlayer with the media URL, video id 2 and the
        // card's time text.
        first.findViewById(R.id.thumb).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("com.rendavo.activity.DefaultVideoPlayer", play.getComponent().getClassName());
        assertEquals(root + "media/video.wav", play.getStringExtra("url"));
        assertEquals("2", play.getStringExtra("vid_id"));
        assertEquals(text(first, R.id.time), play.getStringExtra("time"));
        first.findViewById(R.id.watch_later).performClick();
        assertEquals("Video saved for later!", getTextOfLatestToast());
        // A second save of the same video is refused with its own message.
        first.findViewById(R.id.watch_later).performClick();
        assertEquals("This video is already saved for later!", getTextOfLatestToast());
        first.findViewById(R.id.share).performClick();
        assertEquals("Watch Family Drama episode 1: " + root + "episodes/watch.php?id=2",
                shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        first.findViewById(R.id.download).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // A denial starts no service.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedService());
        // The shadow grants the permission before the callback runs, so any check made inside the
        // callback sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals("com.rendavo.service.DownloadService", download.getComponent().getClassName());
        assertEquals("2", download.getStringExtra("id"));
    }

    @Test
    public void queryExtraShowsPagedSearchResultsAndBlankQuerySendsNothing() throws Exception {
        RecyclerView list = Robolectric.buildActivity(MainActivity.class, intent().putExtra("query", "a")).setup().get()
                .findViewById(R.id.search_results_recycler_view);
        StandIn.await(() -> list.getAdapter() instanceof SearchResultsAdapter);
        assertEquals(10, list.getAdapter().getItemCount());
        // Dragging 3000 px up reaches the end of the first ten results and asks for the next page.
        drag(list, -3000);
        StandIn.await(() -> list.getAdapter().getItemCount() > 10);
        // Exactly one follow-up request was made, with offset=9, the index of the last loaded
        // result.
        assertEquals("[/text/search.php {query=a}, /text/search.php {query=a, offset=9}]", requests("/text/search.php").toString());
        // 14 rows in all, so the second page adds four.
        assertEquals(14, list.getAdapter().getItemCount());

        Robolectric.buildActivity(MainActivity.class, intent().putExtra("query", "  ")).setup();
        // The pause gives any request time to reach the server, so a count still at 2 shows the
        // blank query sent none.
        Thread.sleep(300);
        assertEquals(2, requests("/text/search.php").size());
    }

    @Test
    public void draggingToTheEndLoadsTheFollowingPageOnce() throws Exception {
        open();
        // to the end, back a little and to the end again, all before the reply arrives
        drag(feed, -5000, 150, -150);
        // Waits until there are ten rows for each request made. With the two expected requests
        // that is 20; a duplicate third request would demand 30, so the wait would run out and the
        // assertions below would fail.
        StandIn.await(() -> feed.getAdapter().getItemCount() >= 10 * requests("/text/getnew.php").size());
        assertEquals(20, feed.getAdapter().getItemCount());
        drag(feed, -5000);
        StandIn.await(() -> feed.getAdapter().getItemCount() > 20);
        assertEquals("[/text/getnew.php {}, /text/getnew.php {off=9}, /text/getnew.php {off=19}]",
                requests("/text/getnew.php").toString());
        // 28 rows in all, so the third page holds eight.
        assertEquals(28, feed.getAdapter().getItemCount());
        // Row 10 is the first of the second page, and row 20 the first of the third.
        assertEquals("Morning Show with guest 1", text(card(10), R.id.title));
        assertEquals("Kids Corner song 4", text(card(20), R.id.title));

        // Row 22 needs a signed-in user, so only a toast appears and no player starts.
        card(22).findViewById(R.id.thumb).performClick();
        assertEquals("You need to login to watch this video!", getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        View youTube = card(23);
        // The YouTube row hides its download controls and opens YtVideoPlayer; row 24 opens
        // HlsPlayer.
        assertEquals(View.GONE, youTube.findViewById(R.id.download_layout).getVisibility());
        youTube.findViewById(R.id.thumb).performClick();
        assertEquals("com.rendavo.activity.YtVideoPlayer", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        card(24).findViewById(R.id.thumb).performClick();
        assertEquals("com.rendavo.activity.HlsPlayer", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a Live TV page leading to YouTube hides the inline player without crashing its thread
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from every thread, so a crash on the player's thread shows
        // up in the list checked below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            View player = card(27).findViewById(R.id.exo_video_view_feed);
            StandIn.await(() -> player.getVisibility() == View.GONE);
            // Checking again after a pause catches the player being shown again later.
            Thread.sleep(200);
            assertEquals(View.GONE, player.getVisibility());
            assertEquals("[]", crashes.toString());
        } finally {
            // Restores the process-wide handler even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void pagesAndLivePagesStillOnTheirWayChangeNothingWhenAnswered() throws Exception {
        open();
        LinearLayoutManager lm = (LinearLayoutManager) feed.getLayoutManager();
        // the stand-in answers nothing while it is held: two drags to the end before the reply
        synchronized (StandIn.server) {
            drag(feed, -5000);
            // A second trip to the end while the first page is still unanswered; the log checked
            // below shows it sent nothing new.
            drag(feed, 400, -400);
        }
        StandIn.await(() -> feed.getAdapter().getItemCount() > 10);
        // The pause and the idle let any extra request or late reply land before the log is read.
        Thread.sleep(300);
        idle();
        assertEquals("[/text/getnew.php {}, /text/getnew.php {off=9}]", requests("/text/getnew.php").toString());
        drag(feed, -5000);
        StandIn.await(() -> feed.getAdapter().getItemCount() > 20);
        // past the last video: an empty page, but the list is not empty
        drag(feed, -5000);
        // The fourth request returns an empty page, and the wait also needs the progress view
        // hidden before the rows are counted.
        StandIn.await(() -> requests("/text/getnew.php").size() == 4 && main.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(28, feed.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.txt_search_there).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.image_search_there).getVisibility());

        // a Live TV card left for a plain video before its page arrives
        synchronized (StandIn.server) {
            // Row 24 is a Live TV card. Leaving it for row 22 inside the held block means its page
            // answers after row 22 has become the visible card.
            lm.scrollToPositionWithOffset(24, 0);
            idle();
            lm.scrollToPositionWithOffset(22, 0);
            idle();
        }
        Thread.sleep(300);
        idle();
        StyledPlayerView plain = lm.findViewByPosition(22).findViewById(R.id.exo_video_view_feed);
        // Row 22 still plays its own file, so the late live page did not replace its media.
        assertEquals(root + "media/video.wav", plain.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void fullyVisibleCardPlaysInlineAndItsVolumeIconTogglesMute() throws Exception {
        open();
        // Sixteen moves of 20 px up bring row 1 fully into view, which starts its inline player.
        drag(feed, -320);
        View card = feed.getLayoutManager().findViewByPosition(1);
        StyledPlayerView playerView = card.findViewById(R.id.exo_video_view_feed);
        assertEquals(View.VISIBLE, playerView.getVisibility());
        View volume = card.findViewById(R.id.volume_on_off);
        assertEquals(View.VISIBLE, volume.getVisibility());
        SimpleExoPlayer player = (SimpleExoPlayer) playerView.getPlayer();
        // Inline playback starts at volume 0, and each tap on the icon flips it between 0 and 1.
        assertEquals(0f, player.getVolume(), 0f);
        volume.performClick();
        assertEquals(1f, player.getVolume(), 0f);
        volume.performClick();
        assertEquals(0f, player.getVolume(), 0f);

        // Read just before the tap; the player activity must receive this same position.
        long at = player.getCurrentPosition();
        playerView.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("2", play.getStringExtra("vid_id"));
        assertEquals(at, play.getLongExtra("position", -1));
    }

    @Test
    public void pullToRefreshReloadsBothListsOnceAndNoticeShows() throws Exception {
        // notice is set after init2 and before open, so the activity built by open finds it set.
        App.init2(RuntimeEnvironment.getApplication());
        App.notice = "<b>News</b>";
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.webview_content).getVisibility());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // A 600 px drag down on the refresh layout puts it into the refreshing state.
        drag(swipe, 600);
        assertTrue(swipe.isRefreshing());
        // called when the layout's animation ends, which Robolectric does not run
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StandIn.await(() -> nowPlaying.getAdapter().getItemCount() > 0 && feed.getAdapter() instanceof VideoFeedAdapter);
        idle();
        // Two of each: the first load plus exactly one reload from the refresh.
        assertEquals(2, requests("/text/getnew.php").size());
        assertEquals(2, requests("/episodes/np.php").size());
        // After the refresh the feed holds only the first page again, ten rows.
        assertEquals(10, feed.getAdapter().getItemCount());
    }
}
