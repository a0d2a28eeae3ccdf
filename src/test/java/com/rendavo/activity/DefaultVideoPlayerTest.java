/*
 * Robolectric tests for DefaultVideoPlayer and FullScreenVideoPlayer against the server
 * StandIn.start runs locally. They cover playback from a start position, details, related videos,
 * the view count, share, watch later and the show link. They also cover the sign-in restart and
 * comments, and downloads through dialog, rewarded ad, storage permission and DownloadService.
 * Full-screen round trips and interstitial ad breaks are tested too. setUp starts the server and
 * signs out before each test; tearDown signs out again, clears App.currentUser and turns both ad
 * flags off, so no test sees another's user or ads. intent builds the extras a feed tap passes,
 * and the static helpers open screens, reach the player and read views and toasts.
 */
package com.rendavo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.auth.FirebaseAuth;
import com.rendavo.R;
import com.rendavo.StandIn;
import com.rendavo.service.DownloadService;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.VideoItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultVideoPlayerTest {
    /**
     * The one permission the download path requests, in the array form that grantPermissions and
     * onRequestPermissionsResult take.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Server root without "text/", so media/video.wav, thumbs/ and episodes/watch.php resolve
     * against the same server.
     */
    String root;

    @Before
    public void setUp() throws Exception {
        root = StandIn.start().baseUrl().replace("text/", "");
        FirebaseAuth.getInstance().signOut();
        App.init2(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        // signOut alone leaves App.currentUser set; clearing it keeps a signed-in user out of the
        // next test.
        App.currentUser = null;
        RewardedAd.setStandInAdAvailable(false);
        InterstitialAd.setStandInAdAvailable(false);
    }

    /** As VideoFeedAdapter.startVideoPlayer puts them. */
    Intent intent(String id, long position) {
        // url is the playable file and actual_url the page that share and DownloadService use,
        // e.g. id "4" gives root + "episodes/watch.php?id=4".
        return new Intent(RuntimeEnvironment.getApplication(), DefaultVideoPlayer.class)
                .putExtra("url", root + "media/video.wav").putExtra("actual_url", root + "episodes/watch.php?id=" + id)
                .putExtra("position", position).putExtra("vid_id", id).putExtra("title", "Family Drama episode " + id)
                .putExtra("category", "Family Drama").putExtra("time", "2 days ago")
                .putExtra("show_img", root + "thumbs/show-drama.png").putExtra("thumb", root + "thumbs/" + id + ".png")
                .putExtra("episode", id);
    }

    static DefaultVideoPlayer open(Intent intent) {
        // setup runs create through resume and visible, so views are ready for clicks.
        return Robolectric.buildActivity(DefaultVideoPlayer.class, intent).setup().get();
    }

    static Player player(Activity activity) {
        return ((StyledPlayerView) activity.findViewById(R.id.exo_video_view)).getPlayer();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View last(RecyclerView list) {
        // The last laid-out child, which after the comment list reloads holds the newest comment.
        return list.getChildAt(list.getChildCount() - 1);
    }

    static String clickForToast(View view) {
        // Idling runs work posted by the click, so its toast is there; the result is the latest
        // toast text, or null if none was shown.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void playsFromPositionWithInfoRelatedShareWatchLaterAndShow() throws Exception {
        // Read first, so the test can check the screen raises the count by exactly one.
        int views = StandIn.server.views("4");
        ActivityController<DefaultVideoPlayer> controller = Robolectric.buildActivity(DefaultVideoPlayer.class, intent("4", 500));
        // After create alone the player already holds position 500 and the media URI, before any
        // start or resume.
        Player player = player(controller.create().get());
        assertEquals(500, player.getCurrentPosition());
        assertEquals(root + "media/video.wav", player.getCurrentMediaItem().playbackProperties.uri.toString());
        DefaultVideoPlayer activity = controller.start().postCreate(null).resume().visible().get();
        View screen = activity.getWindow().getDecorView();
        RecyclerView related = activity.findViewById(R.id.related_recycler_view);
        // Waits for both background loads: nine related videos and the view count update.
        StandIn.await(() -> related.getAdapter().getItemCount() == 9 && StandIn.server.views("4") > views);
        assertEquals("Family Drama episode 4", text(screen, R.id.video_title));
        assertEquals("2 days ago", text(screen, R.id.publish_time));
        assertEquals("Family Drama", text(screen, R.id.category));
        assertEquals("Family Drama episode 1", text(related.getChildAt(0), R.id.related_title));
        assertEquals(views + 1, StandIn.server.views("4"));

        // Both share buttons must build the same ACTION_SEND text, "Watch <title>: <actual_url>".
        for (int id : new int[]{R.id.share, R.id.floating_share}) {
            activity.findViewById(id).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("Watch Family Drama episode 4: " + root + "episodes/watch.php?id=4",
                    share.getStringExtra(Intent.EXTRA_TEXT));
        }

        // The first click saves id 4, and the table row confirms it; the second click finds it.
        // Only the toast's opening words are compared.
        assertTrue(clickForToast(activity.findViewById(R.id.watch_later)).startsWith("\u1208\u1266\u1203\u120b \u1270")); // saved
        assertTrue(new VideoDbHelper(activity, App.watchLaterTable).hasVideo("4"));
        assertTrue(clickForToast(activity.findViewById(R.id.watch_later)).startsWith("\u12ed\u1205 \u126a")); // already there

        // Tapping the category opens MainActivity on that show, carrying its category and show
        // image.
        activity.findViewById(R.id.category).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("Family Drama", show.getStringExtra("category"));
        assertEquals(root + "thumbs/show-drama.png", show.getStringExtra("show_img"));
    }

    @Test
    public void watchLaterRefusesVideoWithoutThumb() {
        Intent intent = intent("7", 0);
        // Without a thumb extra the screen refuses to save to watch later.
        intent.removeExtra("thumb");
        View button = open(intent).findViewById(R.id.watch_later);
        assertEquals("This video cannot be saved!", clickForToast(button));
    }

    @Test
    public void signsInThenRefusesEmptyAndPostsCommentAndListReloads() throws Exception {
        Intent start = intent("3", 0).putExtra("deep", true);
        DefaultVideoPlayer activity = open(start);
        // The comment button stays hidden while nobody is signed in.
        assertFalse(activity.findViewById(R.id.fab_comment).isShown());
        activity.findViewById(R.id.signin_link).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity signInScreen = Robolectric.buildActivity(StandInSignInActivity.class, signIn).setup().get();
        // Feeding the sign-in result back makes the screen finish and restart itself. The loop
        // checks that every original extra, deep included, is copied.
        shadowOf(activity).receiveResult(signIn, shadowOf(signInScreen).getResultCode(), shadowOf(signInScreen).getResultIntent());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        for (String key : start.getExtras().keySet()) {
            assertEquals(key, start.getExtras().get(key), restart.getExtras().get(key));
        }

        DefaultVideoPlayer signedIn = open(restart);
        signedIn.findViewById(R.id.fab_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // A comment shorter than allowed is refused with a toast before anything is sent.
        assertEquals("Comment too short... Please add more text!", clickForToast(sheet.findViewById(R.id.btn_sendc_comment)));
        ((EditText) sheet.findViewById(R.id.comment_content)).setText("Loved it");
        sheet.findViewById(R.id.btn_sendc_comment).performClick();
        RecyclerView comments = signedIn.findViewById(R.id.comments_recycler_view);
        // Waits for the reloaded list to show the new comment as its last row, posted under the
        // signed-in user's name.
        StandIn.await(() -> comments.getChildCount() > 0 && text(last(comments), R.id.comment).equals("Loved it"));
        assertEquals("Comment added successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("Local User", text(last(comments), R.id.comment_username));
    }

    @Test
    public void downloadsThroughDialogAdAndPermissionOrOpensDds() {
        DefaultVideoPlayer activity = open(intent("5", 0));
        // no ad: OK asks for the storage permission, whose grant starts the service
        RewardedAd.setStandInAdAvailable(true);
        // The ad loaded at open found none, so this OK goes straight to the permission request.
        // Turning availability on beforehand lets the reload after that tap find an ad.
        activity.findViewById(R.id.download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Granting in the shadow and calling the callback by hand, with request code 1, replaces
        // the system permission dialog.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(root + "media/video.wav", service.getStringExtra("source"));
        assertEquals("5", service.getStringExtra("id"));
        // Each metadata extra reaches the service unchanged, so the download row matches what the
        // player showed.
        for (String key : new String[]{"title", "thumb", "time", "category", "episode", "actual_url"}) {
            assertEquals(intent("5", 0).getStringExtra(key), service.getStringExtra(key));
        }

        // the reload after it found an ad: the download follows the reward
        activity.findViewById(R.id.download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The permission is already granted, so the reward alone starts the service again for id
        // "5".
        assertEquals("5", shadowOf(activity).getNextStartedService().getStringExtra("id"));

        VideoItem item = new VideoItem();
        item.setId("5");
        // Once id "5" is in the download table, the button opens Dds instead of the dialog.
        new VideoDbHelper(activity, App.downloadTable).saveVideo(item);
        activity.findViewById(R.id.download).performClick();
        assertEquals(Dds.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullScreenPlaysLandscapeFromPositionAndReturnsWhereItWas() {
        DefaultVideoPlayer activity = open(intent("6", 300));
        // The position at the tap is what the full screen player is sent.
        player(activity).seekTo(300);
        activity.findViewById(R.id.exo_fullscreen_button).performClick();
        Intent full = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenVideoPlayer.class.getName(), full.getComponent().getClassName());

        // Two round trips: 700 leaves by the exit button, 800 by back. Each must return RESULT_OK
        // with its position, and the embedded player then seeks there.
        for (long at : new long[]{700, 800}) {
            ActivityController<FullScreenVideoPlayer> controller = Robolectric.buildActivity(FullScreenVideoPlayer.class, full);
            FullScreenVideoPlayer screen = controller.create().get();
            // Checked right after create: landscape by sensor, starting at the 300 passed in the
            // intent.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
            assertEquals(300, player(screen).getCurrentPosition());
            controller.start().postCreate(null).resume().visible();
            player(screen).seekTo(at);
            if (at == 700) {
                screen.findViewById(R.id.exo_fullscreen_button).performClick(); // exit button
            } else {
                screen.onBackPressed();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The result is passed back by hand, as Robolectric does not return it between
            // separate activities.
            shadowOf(activity).receiveResult(full, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
            assertEquals(at, player(activity).getCurrentPosition());
        }
    }

    @Test
    public void adBreaksGoOnAfterFullScreenAndAMissedAdAndEndWithTheScreen() throws Exception {
        // A local video (silent WAV, 4 kHz 8-bit mono) of 22 minutes, long enough for two breaks
        int size = 4000 * 1320;
        // 44 bytes of WAV header come before the samples, little-endian as the format requires.
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + data size; the 16-byte fmt chunk holds PCM format 1, 1 channel,
        // 4000 Hz, 4000 bytes/s, 1-byte blocks and 8 bits per sample.
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(4000).putInt(4000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        while (wav.hasRemaining()) wav.put((byte) 128);
        File file = File.createTempFile("long", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), wav.array());

        // With ads available from the start, the interstitial loaded at open is there for the full
        // screen tap.
        InterstitialAd.setStandInAdAvailable(true);
        ActivityController<DefaultVideoPlayer> controller = Robolectric.buildActivity(
                DefaultVideoPlayer.class, intent("8", 0).putExtra("url", file.getPath())).setup();
        DefaultVideoPlayer activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // full screen goes through the loaded interstitial; then back
        activity.findViewById(R.id.exo_fullscreen_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent full = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The full screen returns at 5000 ms, after spending the loaded interstitial.
        shadowOf(activity).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra("position", 5000L));
        controller.pause().resume();
        Player player = player(activity);
        List<Boolean> playing = new ArrayList<>();
        // A break that shows an ad pauses then resumes playback, which records false then true.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                playing.add(playWhenReady);
            }
        });
        // ten minutes on, a break finds no ad (full screen used it) and loads one; the next shows it
        for (int i = 0; i < 3; i++) {
            // The first pass only lets the 10 s timer run; each later pass jumps 610 s, past ten
            // minutes, then idles so the timer sees it. The second break finds no ad and loads
            // one, and the third shows it: one pause and resume in all.
            if (i > 0) player.seekTo(player.getCurrentPosition() + 610_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(Arrays.asList(false, true), playing);

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing left, the main looper reports Duration.ZERO, so destroying the screen must
        // cancel the break timer and any other posted work.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
