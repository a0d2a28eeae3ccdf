/*
 * Drives YtVideoPlayer under Robolectric with the intent extras built by open: the related list,
 * handing the video id to the YouTube player library through its JavaScript bridge, sharing, watch
 * later, full screen, sign-in and commenting, and back navigation for deep links. Each test starts
 * the StandIn server and begins signed out. Teardown signs out again, restores portrait
 * qualifiers, clears the interstitial availability flag and calls App.init2 to reload ad settings,
 * since all of these are shared static state. Results from the server are awaited with
 * StandIn.await before views are read.
 */
package com.rendavo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.rendavo.R;
import com.rendavo.StandIn;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YtVideoPlayerTest {

    /**
     * Server root without the trailing text/, set in signedOut and used both in extras and in
     * expected strings.
     */
    private String root;

    @Before
    public void signedOut() throws Exception {
        root = StandIn.start().baseUrl().replace("text/", "");
        // FirebaseAuth and the cached App.currentUser are both cleared so the screen starts with
        // the comment button hidden and the sign-in link shown.
        FirebaseAuth.getInstance().signOut();
        App.currentUser = null;
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        App.currentUser = null;
        // Qualifiers switched to landscape by a test are returned to portrait.
        RuntimeEnvironment.setQualifiers("+port");
        InterstitialAd.setStandInAdAvailable(false);
        App.init2(RuntimeEnvironment.getApplication()); // the ad settings as configured
    }

    /** The extras VideoFeedAdapter.startYoutubePlayer puts for the stand-in's video 24. */
    private Intent open(String thumb) {
        // thumb varies per test: null leaves the video unsavable, as the third test checks.
        return new Intent(RuntimeEnvironment.getApplication(), YtVideoPlayer.class)
                .putExtra("url", "https://www.youtube.com/watch?v=dQw4w9WgXcQ")
                .putExtra("actual_url", root + "episodes/watch.php?id=24")
                .putExtra("vid_id", "24").putExtra("title", "Morning Show on YouTube")
                .putExtra("category", "Morning Show").putExtra("time", "Added 6 days ago")
                .putExtra("show_img", root + "thumbs/show-morning.png")
                .putExtra("thumb", thumb).putExtra("episode", "");
    }

    /**
     * Every laid-out child must contain a TextView with that id, or the cast or getText fails;
     * only rows currently laid out are read.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Depth-first search returning the first WebView under v, or null; the player view holds its
     * WebView somewhere inside.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void handsTheVideoIdToThePlayerAndOffersRelatedShareWatchLaterAndFullScreen() throws Exception {
        ActivityController<YtVideoPlayer> c = Robolectric.buildActivity(YtVideoPlayer.class, open(root + "thumbs/24.png")).setup();
        YtVideoPlayer a = c.get();
        RecyclerView related = a.findViewById(R.id.yt_related_recycler_view);
        // Related rows appear once the server's response is handled.
        StandIn.await(() -> related.getChildCount() > 0);
        assertTrue(texts(related, R.id.related_title).contains("Morning Show with guest 1"));
        // The related list leaves out the video being played, whose title appears only in the
        // header.
        assertFalse(texts(related, R.id.related_title).contains("Morning Show on YouTube"));
        assertEquals("Morning Show on YouTube", ((TextView) a.findViewById(R.id.yt_video_title)).getText().toString());

        // The system announces the network (the player waits for it), then the player page's
        // script reports through the library's JavaScript bridge that YouTube is ready.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition never holds, so this wait only gives the broadcast's queued work time to
        // run before the WebView is searched for.
        StandIn.await(() -> false);
        WebView web = webView(a.findViewById(R.id.yt_player_view));
        // This is the object the library registered on the WebView under the name
        // YouTubePlayerBridge; calling its methods does what the page's script would do.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        // The IFrame API ready signal is sent before the player ready signal, the order the page
        // reports them.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        StandIn.await(() -> false);
        // The id is the v parameter of the url extra, and playback starts at 0.0 seconds.
        assertEquals("javascript:loadVideo('dQw4w9WgXcQ', 0.0)", shadowOf(web).getLastLoadedUrl());

        a.findViewById(R.id.share_yt).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share text is "Watch ", the title, ": " and the actual_url extra.
        assertEquals("Watch Morning Show on YouTube: " + root + "episodes/watch.php?id=24", share.getStringExtra(Intent.EXTRA_TEXT));

        // The first click saves video 24, whose thumb extra is set in this test, and shows one
        // toast; the second click, with it already saved, shows a different one.
        a.findViewById(R.id.watch_later_yt).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u1208\u1266\u1203\u120b \u1270\u1240\u121d\u1327\u120d!"));
        assertTrue(new VideoDbHelper(a, App.watchLaterTable).hasVideo("24"));
        a.findViewById(R.id.watch_later_yt).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u12ed\u1205 \u126a\u12f2\u12ce \u120a\u1235\u1271"));

        // The player's own full-screen button asks for landscape; back there leaves full screen.
        YouTubePlayerView player = a.findViewById(R.id.yt_player_view);
        // This is the library's own full-screen button, so the activity's response to the
        // library's full-screen change is what is checked.
        a.findViewById(com.pierfrancescosoffritti.androidyoutubeplayer.R.id.fullscreen_button).performClick();
        assertTrue(player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Robolectric does not rotate by itself, so the landscape qualifier and
        // configurationChange carry out the rotation the request would cause.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        // Back in full screen only leaves full screen: the activity keeps running, asks for
        // portrait again and shows the banner.
        a.onBackPressed();
        StandIn.await(() -> false);
        assertFalse(player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void signsInThroughTheStandInAndPostsACommentThatTheListReloadsWith() throws Exception {
        YtVideoPlayer a = Robolectric.buildActivity(YtVideoPlayer.class, open(null)).setup().get();
        // Signed out, the comment button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.fab_comment).getVisibility());
        a.findViewById(R.id.signin_link).performClick();
        // The sign-in link starts StandInSignInActivity for a result; Robolectric does not pass
        // results between activities, so that activity is built and its result fed back by hand.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(StandInSignInActivity.class.getName(), signIn.getComponent().getClassName());
        Activity standIn = Robolectric.buildActivity(StandInSignInActivity.class, signIn).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(standIn).getResultCode());
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, shadowOf(standIn).getResultIntent());
        assertEquals("Welcome Local User", ShadowToast.getTextOfLatestToast());
        // After sign-in the screen finishes and starts itself again, carrying over each checked
        // extra.
        assertTrue(a.isFinishing());
        Intent again = shadowOf(a).getNextStartedActivity();
        for (String key : new String[]{"url", "actual_url", "vid_id", "title", "category", "time"}) {
            assertEquals(a.getIntent().getStringExtra(key), again.getStringExtra(key));
        }

        YtVideoPlayer b = Robolectric.buildActivity(YtVideoPlayer.class, again).setup().get();
        RecyclerView comments = b.findViewById(R.id.yt_comments_recycler_view);
        StandIn.await(() -> false);
        // Read after the wait so it counts the comments already loaded.
        int before = comments.getAdapter().getItemCount();
        assertEquals(View.VISIBLE, b.findViewById(R.id.fab_comment).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.signin_link).getVisibility());
        b.findViewById(R.id.fab_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btn_sendc_comment).performClick();
        // An empty comment is refused with a toast.
        assertEquals("Comment too short... Please add more text!", ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.comment_content)).setText("Loved this one");
        sheet.findViewById(R.id.btn_sendc_comment).performClick();
        // The list reloads after the post, so a larger count marks the post done; the new comment
        // is last, under the signed-in user's name.
        StandIn.await(() -> comments.getAdapter().getItemCount() > before);
        assertEquals("Comment added successfully!", ShadowToast.getTextOfLatestToast());
        List<String> shown = texts(comments, R.id.comment);
        assertEquals("Loved this one", shown.get(shown.size() - 1));
        assertEquals("Local User", texts(comments, R.id.comment_username).get(shown.size() - 1));
    }

    @Test
    public void refusesToSaveWithoutThumbAndADeepLinkBackOpensMain() throws Exception {
        // open(null) leaves no thumb, and deep true marks the screen as opened from a link.
        YtVideoPlayer a = Robolectric.buildActivity(YtVideoPlayer.class, open(null).putExtra("deep", true)).setup().get();
        a.findViewById(R.id.watch_later_yt).performClick();
        assertEquals("This video cannot be saved!", ShadowToast.getTextOfLatestToast());
        assertFalse(new VideoDbHelper(a, App.watchLaterTable).hasVideo("24"));
        // Back from a deep-linked screen finishes it and opens MainActivity in its place.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withInterstitialsOffADeepLinkedVideoGoesInAndOutOfFullScreenAndStays() throws Exception {
        // init2 runs first, then interstitials are set OFF while an ad is made available, so only
        // the OFF state keeps one from being shown.
        App.init2(RuntimeEnvironment.getApplication());
        App.interstitialAdState = App.AdState.OFF;
        InterstitialAd.setStandInAdAvailable(true);
        ActivityController<YtVideoPlayer> c = Robolectric.buildActivity(YtVideoPlayer.class, open(null).putExtra("deep", true)).setup();
        YtVideoPlayer a = c.get();
        YouTubePlayerView player = a.findViewById(R.id.yt_player_view);
        // Two rounds check that a second full-screen exit behaves like the first.
        for (int i = 0; i < 2; i++) {
            player.enterFullScreen(); // as the player's full-screen button does
            assertTrue(player.isFullScreen());
            RuntimeEnvironment.setQualifiers("+land");
            c.configurationChange();
            a.onBackPressed(); // leaves full screen only
            StandIn.await(() -> false);
            assertFalse(player.isFullScreen());
            assertFalse(a.isFinishing());
            // No started activity and no finishing: back only left full screen and did not go to
            // MainActivity despite the deep link.
            assertNull(shadowOf(a).getNextStartedActivity());
            // Returned to portrait so the next round starts as the first did.
            RuntimeEnvironment.setQualifiers("+port");
            c.configurationChange();
        }
    }
}
