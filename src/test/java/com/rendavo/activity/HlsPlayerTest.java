/*
 * Robolectric tests for HlsPlayer and FullScreenHlsPlayer, the live TV screens, against the
 * StandIn server, whose request log they read. live builds the extras of a Live TV card. playing
 * polls until a player exists, and assertPlays moves the main looper's clock until that player is
 * READY. settle waits for a request and for OkHttp threads to end. Tests cover stream lookup
 * (direct, relay, channel lookup, hand-off to YouTube) and full screen with break and exit
 * interstitials. They also cover a stream that arrives after the screen stopped, watch later, and
 * the sign-in restart with a comment post.
 */
package com.rendavo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.rendavo.R;
import com.rendavo.StandIn;
import com.rendavo.util.App;
import com.rendavo.util.VideoSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HlsPlayerTest {
    /**
     * View ids of the embedded player and the related list, which most helpers and assertions
     * take.
     */
    private static final int VIDEO = R.id.hls_exo_video_view, RELATED = R.id.hls_related_recycler_view;
    /**
     * Kept so tests can read its request log and lock it to hold back its answers.
     */
    private ApiServer server;
    private String root;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        root = server.baseUrl().replace("text/", "");
        // setUp has no sign-out, so each test relies on signOut from the previous one.
        App.init2(RuntimeEnvironment.getApplication());
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        App.currentUser = null;
        InterstitialAd.setStandInAdAvailable(false);
    }

    private HlsPlayer open(String ch, String id) {
        return Robolectric.buildActivity(HlsPlayer.class, live(ch, id)).setup().get();
    }

    /** A Live TV card's thumbnail tap: the extras VideoFeedAdapter.startVideoPlayer puts. */
    private Intent live(String ch, String id) {
        // url is the live page the screen turns into a stream, e.g. ch=one becomes hls/live.m3u8.
        // actual_url is what share, watch later and related lookups use.
        return new Intent(RuntimeEnvironment.getApplication(), HlsPlayer.class)
                .putExtra("url", root + "episodes/live.php?ch=" + ch)
                .putExtra("actual_url", root + "episodes/watch.php?id=" + id).putExtra("position", 0L)
                .putExtra("vid_id", id).putExtra("title", "Live " + ch).putExtra("category", "Live TV")
                .putExtra("time", "2026-12-03 18:00:00").putExtra("show_img", root + "thumbs/show-live.png")
                .putExtra("thumb", root + "thumbs/" + id + ".png").putExtra("episode", "");
    }

    private static Player player(Activity a, int id) {
        return ((StyledPlayerView) a.findViewById(id)).getPlayer();
    }

    /** The stream the screen's player was prepared with, once it has one. */
    private static String playing(Activity a, int id) throws InterruptedException {
        // The player is built only once the stream is found in the background, so it can be null
        // right after setup.
        StandIn.await(() -> player(a, id) != null);
        return player(a, id).getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The screen's player reaches READY on the stand-in's live stream, with no error. */
    private static void assertPlays(Activity a, int id) throws InterruptedException {
        Player player = player(a, id);
        // the player's loop runs on the one fake clock: let it move as the time goes by
        for (int i = 0; i < 500 && player.getPlaybackState() != Player.STATE_READY && player.getPlayerError() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The error is checked first, so a failed load reports its error rather than a wrong
        // state.
        assertNull(player.getPlayerError());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
    }

    private static int count(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    /** Waits until path was asked for after request number from and no OkHttp call still runs. */
    private void settle(int from, String path) throws InterruptedException {
        // skip(from) ignores requests made before the action under test. Waiting until no thread
        // named "OkHttp http..." is left means no late response can still reach the screen after
        // this returns.
        StandIn.await(() -> server.requests.stream().skip(from).anyMatch(r -> r.startsWith(path))
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    @Test
    public void playsTheLivePagesStreamWithDetailsRelatedAndShare() throws Exception {
        // The log size before opening, so settle only sees this screen's requests.
        int from = server.requests.size();
        HlsPlayer hls = open("one", "25");
        // Channel "one" resolves to the server's hls/live.m3u8.
        assertEquals(root + "hls/live.m3u8", playing(hls, VIDEO));
        settle(from, "/hls/live.m3u8");
        // Playback is requested as soon as the stream request has finished.
        assertTrue(player(hls, VIDEO).getPlayWhenReady());
        assertPlays(hls, VIDEO);
        assertEquals("Live one", ((TextView) hls.findViewById(R.id.hls_video_title)).getText().toString());
        // Three related items are expected for this live page.
        assertEquals(3, count(hls, RELATED));
        // no cast device: the cast play button changes nothing, playback stays local
        hls.findViewById(R.id.cast_play).performClick();
        assertEquals(VideoSource.LOCAL, App.sourceSetting);
        assertEquals(View.VISIBLE, hls.findViewById(VIDEO).getVisibility());
        hls.findViewById(R.id.share_hls).performClick();
        // Share uses actual_url, the watch page, not the stream URL.
        assertEquals("Watch Live one: " + root + "episodes/watch.php?id=25",
                shadowOf(hls).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullScreenPlaysLandscapeAndCrossOrBackLeave() throws Exception {
        HlsPlayer hls = open("one", "25");
        String stream = playing(hls, VIDEO);
        // ads are on, but the ad stand-in has none: full screen opens at once
        assertEquals(App.AdState.ON, App.interstitialAdState);
        hls.findViewById(R.id.exo_fullscreen_button_hls).performClick();
        // The embedded player is paused before full screen starts, so two players are not playing
        // at once.
        assertFalse(player(hls, VIDEO).getPlayWhenReady());
        Intent full = shadowOf(hls).getNextStartedActivity();
        FullScreenHlsPlayer fs = Robolectric.buildActivity(FullScreenHlsPlayer.class, full).setup().get();
        // Plain landscape here, unlike the sensor landscape of FullScreenVideoPlayer.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, fs.getRequestedOrientation());
        // Full screen gets the same stream URL and must play it too.
        assertEquals(stream, playing(fs, R.id.exo_video_view));
        assertPlays(fs, R.id.exo_video_view);
        // The same button id in full screen leaves it.
        fs.findViewById(R.id.exo_fullscreen_button_hls).performClick();
        assertTrue(fs.isFinishing());
        // A second instance from the same intent checks that back also finishes.
        FullScreenHlsPlayer back = Robolectric.buildActivity(FullScreenHlsPlayer.class, full).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void fullScreenTriesAgainForABreakAdAndBackWaitsForTheExitAd() throws Exception {
        // The full screen screen needs only the stream URL.
        Intent full = new Intent(RuntimeEnvironment.getApplication(), FullScreenHlsPlayer.class)
                .putExtra("url", root + "hls/live.m3u8");
        FullScreenHlsPlayer fs = Robolectric.buildActivity(FullScreenHlsPlayer.class, full).setup().get();
        List<Boolean> plays = new ArrayList<>();
        player(fs, R.id.exo_video_view).addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                plays.add(playWhenReady);
            }
        });
        // the first load found no ad; by the ten-minute mark there is one
        InterstitialAd.setStandInAdAvailable(true);
        // 125 rounds of 10 s make 1250 s, past the 600 s and 1200 s marks.
        for (int i = 0; i < 125; i++) { // two ten-minute marks of the 10 s timer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(List.of(false, true), plays); // a break ad paused playback while it showed
        fs.onBackPressed();
        assertFalse(fs.isFinishing()); // the exit ad is on screen
        // Idling lets the exit ad close, after which the screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fs.isFinishing());
    }

    @Test
    public void fullScreenWaitsForTheStreamAndReturningReleasesTheReplacedPlayer() throws Exception {
        ActivityController<HlsPlayer> screen;
        synchronized (server) { // the stand-in answers only after the tap
            screen = Robolectric.buildActivity(HlsPlayer.class, live("one", "25")).setup();
            // The tap comes while the stream is unresolved; it must be ignored, not acted on
            // later.
            screen.get().findViewById(R.id.exo_fullscreen_button_hls).performClick();
        }
        HlsPlayer hls = screen.get();
        assertNull(shadowOf(hls).getNextStartedActivity()); // no stream yet, no full screen
        // Waiting for the stream confirms the screen recovered from the held-back answer.
        playing(hls, VIDEO);
        assertPlays(hls, VIDEO);
        Player first = player(hls, VIDEO);
        // Coming back builds a new player, and the one it replaced must be released, which leaves
        // it IDLE.
        screen.pause().stop().restart().resume(); // the user leaves the screen and comes back
        assertNotSame(first, player(hls, VIDEO));
        assertEquals(Player.STATE_IDLE, first.getPlaybackState()); // released
        // The new player must reach READY as well.
        assertPlays(hls, VIDEO);
    }

    @Test
    public void relayAndChannelLookupResolveTheirStreamsAndYouTubeGoesToYtVideoPlayer() throws Exception {
        // Relay and lookup channels resolve through further requests; the lookup channel ends on
        // its own playlist, hls/lookup.m3u8.
        assertEquals(root + "hls/live.m3u8", playing(open("relay", "26"), VIDEO));
        assertEquals(root + "hls/lookup.m3u8", playing(open("lookup", "27"), VIDEO));
        int from = server.requests.size();
        HlsPlayer hls = open("yt", "28");
        // Waits for the live.php answer and all OkHttp calls before reading what the screen
        // started.
        settle(from, "/episodes/live.php");
        Intent yt = shadowOf(hls).getNextStartedActivity();
        assertEquals(YtVideoPlayer.class.getName(), yt.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", yt.getStringExtra("url"));
        assertEquals(root + "episodes/watch.php?id=28", yt.getStringExtra("actual_url"));
        // For a YouTube channel the screen hands url and actual_url to YtVideoPlayer, finishes,
        // and never builds a player.
        assertTrue(hls.isFinishing());
        assertNull(player(hls, VIDEO));
    }

    @Test
    public void noPlayerIsBuiltWhenTheStreamArrivesAfterTheScreenStopped() throws Exception {
        int from = server.requests.size();
        ActivityController<HlsPlayer> screen;
        synchronized (server) { // the stand-in answers only after the screen has stopped
            // The whole create-to-stop sequence runs while the server is held, so the answer comes
            // only after stop.
            screen = Robolectric.buildActivity(HlsPlayer.class, live("one", "25")).setup().pause().stop();
        }
        // Waits for that late answer; the stopped screen must drop it, leaving no player.
        settle(from, "/episodes/live.php");
        assertNull(player(screen.get(), VIDEO));
    }

    @Test
    public void savedLiveVideoReopensFromWatchLaterOnTheSameStream() throws Exception {
        HlsPlayer hls = open("one", "25");
        String stream = playing(hls, VIDEO);
        // Two taps: the first saves, the second finds the entry. Only the opening words of each
        // toast are compared.
        hls.findViewById(R.id.watch_later_hls).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ለቦሃላ ተቀምጧል"));
        hls.findViewById(R.id.watch_later_hls).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ይህ ቪዲዎ ሊስቱ ውስጥ አለ"));

        WatchLaterActivity later = Robolectric.buildActivity(WatchLaterActivity.class).setup().get();
        RecyclerView rows = later.findViewById(R.id.watch_later_recycler_view);
        // The saved row keeps the live page URL, so tapping its image reopens HlsPlayer, which
        // resolves the same stream again.
        rows.getChildAt(0).findViewById(R.id.search_result_image).performClick();
        Intent again = shadowOf(later).getNextStartedActivity();
        assertEquals(HlsPlayer.class.getName(), again.getComponent().getClassName());
        HlsPlayer reopened = Robolectric.buildActivity(HlsPlayer.class, again).setup().get();
        assertEquals(stream, playing(reopened, VIDEO));
        StandIn.await(() -> count(reopened, RELATED) == 3); // found by actual_url
        assertEquals(3, count(reopened, RELATED));
    }

    @Test
    public void signInRestartsTheScreenAndANonEmptyCommentReachesTheStandIn() throws Exception {
        Intent start = live("one", "25");
        HlsPlayer hls = Robolectric.buildActivity(HlsPlayer.class, start).setup().get();
        String stream = playing(hls, VIDEO);
        hls.findViewById(R.id.hls_signin_link).performClick();
        var signIn = shadowOf(hls).getNextStartedActivityForResult();
        // The sign-in request code this screen uses is 100.
        assertEquals(100, signIn.requestCode);
        Activity auth = Robolectric.buildActivity(StandInSignInActivity.class, signIn.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        shadowOf(hls).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        assertTrue(hls.isFinishing());
        Intent restart = shadowOf(hls).getNextStartedActivity();
        // The restarted screen must carry these extras over unchanged.
        for (String key : new String[]{"actual_url", "vid_id", "title", "category", "time", "thumb"}) {
            assertEquals(key, start.getStringExtra(key), restart.getStringExtra(key));
        }

        HlsPlayer signed = Robolectric.buildActivity(HlsPlayer.class, restart).setup().get();
        assertEquals(stream, playing(signed, VIDEO));
        // Once signed in, the sign-in link is hidden.
        assertEquals(View.GONE, signed.findViewById(R.id.hls_signin_link).getVisibility());
        int before = count(signed, R.id.hls_comments_recycler_view);
        signed.findViewById(R.id.hls_fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // An empty comment is refused with a toast before any request.
        sheet.findViewById(R.id.btn_sendc_comment).performClick();
        assertEquals("Comment too short... Please add more text!", ShadowToast.getTextOfLatestToast());
        // The log size before the valid post, so only requests after it are searched.
        int from = server.requests.size();
        ((EditText) sheet.findViewById(R.id.comment_content)).setText("Live and clear");
        sheet.findViewById(R.id.btn_sendc_comment).performClick();
        StandIn.await(() -> count(signed, R.id.hls_comments_recycler_view) == before + 1);
        assertEquals(before + 1, count(signed, R.id.hls_comments_recycler_view));
        // The post must reach addcomment.php with a token made from the signed-in user, the text,
        // vid_id 25, an empty ppu and bit set to App.instanceId, matched as one exact log entry.
        assertTrue(server.requests.stream().skip(from).toList().contains("/text/addcomment.php {token=standin:"
                + "local-user:Local User, comment=Live and clear, vid_id=25, ppu=, bit=" + App.instanceId + "}"));
    }
}
