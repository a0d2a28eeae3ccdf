/*
 * Robolectric tests for DeepLinkActivity, the screen a shared watch.php link resolves to. follow
 * opens it on a link and steps the main looper through its splash. It then returns the activity
 * started afterwards. The first test gets a real link from the feed's share button and checks that
 * back from the player opens MainActivity. The others check which player each id or vid query
 * leads to, and that the "deep" extra is set only for players. They also check that a missing id,
 * an unknown id or an unreachable server leads to MainActivity.
 */
package com.rendavo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rendavo.R;
import com.rendavo.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /** What DeepLinkActivity, opened on the link, starts after its 4-second splash. */
    static Intent follow(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Time spent building the activity is subtracted, so the first wait ends 3.9 s after the
        // start: with 100 ms of setup it idles 3800 ms.
        long t0 = SystemClock.uptimeMillis();
        DeepLinkActivity a = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900 - (SystemClock.uptimeMillis() - t0)));
        // Nothing may start before the splash is over.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Another 200 ms passes the 4-second mark; the await then lets the background lookup
        // finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StandIn.await(a::isFinishing);
        assertTrue(a.isFinishing());
        // getNextStartedActivity hands back the intent, or null if the screen finished without
        // starting anything.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sharedLinkOpensPlayerWithDeepAndBackOpensMain() throws Exception {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.shimmer_recycler_view);
        // The feed loads asynchronously; more than one item is needed because the third child is
        // used below.
        StandIn.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        View screen = main.getWindow().getDecorView();
        // Measuring and laying out at 1080x1920 makes the RecyclerView create child views; without
        // it getChildAt(2) is null.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        feed.getChildAt(2).findViewById(R.id.share).performClick();  // a video without comments
        String text = shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The share text ends with the link, so everything after the last space is taken.
        String link = text.substring(text.lastIndexOf(' ') + 1);

        // Checks that the manifest routes an ACTION_VIEW of this link to DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).activityInfo.name);

        Intent player = follow(link);
        assertEquals(DefaultVideoPlayer.class.getName(), player.getComponent().getClassName());
        // The player gets the link's id query value as vid_id.
        assertEquals(Uri.parse(link).getQueryParameter("id"), player.getStringExtra("vid_id"));
        assertTrue(player.getBooleanExtra("deep", false));

        DefaultVideoPlayer p = Robolectric.buildActivity(DefaultVideoPlayer.class, player).setup().get();
        // With deep set, back opens MainActivity, because the player was not started from it.
        p.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerFollowsVideoAndMissingIdOrVideoOpensMain() throws Exception {
        // The server's base URL without "text/" is its root, e.g. root +
        // "episodes/watch.php?id=24".
        String link = StandIn.start().baseUrl().replace("text/", "") + "episodes/watch.php?";
        // Each case pairs a query with the expected screen: vid=25 gives HlsPlayer, id=24
        // YtVideoPlayer, an empty query or the unknown id 999 MainActivity.
        String[][] cases = {{"vid=25", "HlsPlayer"}, {"id=24", "YtVideoPlayer"}, {"", "MainActivity"}, {"id=999", "MainActivity"}};
        for (String[] c : cases) {
            Intent next = follow(link + c[0]);
            // The short class name here is ".activity.HlsPlayer" and the like, reduced to the bare
            // name for comparison.
            assertEquals(c[1], next.getComponent().getShortClassName().replace(".activity.", ""));
            // deep must be true exactly when a player, not MainActivity, was started.
            assertEquals(!c[1].equals("MainActivity"), next.getBooleanExtra("deep", false));
        }
    }

    @Test
    public void unreachableServerOpensMain() throws Exception {
        StandIn.start();
        int port;
        // Binding port 0 and closing the socket leaves a free port that nothing listens on, so
        // requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port + "/";
        // Pointing the base_url setting at that port makes the lookup fail; commit writes it
        // before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("base_url", base + "text/").commit();
        Intent next = follow(base + "episodes/watch.php?id=24");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
