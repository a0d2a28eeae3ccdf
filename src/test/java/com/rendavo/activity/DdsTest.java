/*
 * Robolectric tests for the Dds screen, which lists downloaded videos. One test places a download
 * with DownloadServiceTest.download, then taps the row and checks the player intent. It then
 * swipes the row twice and checks the screen and the download table after each answer. The other
 * test checks that the player's download button opens Dds for a video already in that table. The
 * downloads helper reads the same table the activities write.
 */
package com.rendavo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.rendavo.R;
import com.rendavo.service.DownloadServiceTest;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DdsTest {

    /**
     * Opened over App.downloadTable, the table Dds and DownloadService change, so hasVideo("3")
     * reflects what the screen did to the row with video id "3".
     */
    private final VideoDbHelper downloads = new VideoDbHelper(RuntimeEnvironment.getApplication(), App.downloadTable);

    /**
     * Swipes the first row, then answers the confirmation dialog that the swipe shows.
     */
    private void swipeAndAnswer(RecyclerView list, int button) throws Exception {
        WatchLaterActivityTest.swipe(list);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper lets the delete or the cancel, and the list refresh, run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsDownloadPlaysLocalFileAndSwipeAsksFirst() throws Exception {
        DownloadServiceTest.download("ROOT/media/video.wav");
        Dds dds = WatchLaterActivityTest.open(Dds.class);
        RecyclerView list = dds.findViewById(R.id.dds_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        // The tapped row must start DefaultVideoPlayer on the local file, not on a server URL.
        Intent next = WatchLaterActivityTest.tap(dds, list, 0);
        String file = DownloadServiceTest.downloaded().getAbsolutePath();
        assertEquals(DefaultVideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals(file, next.getStringExtra("url"));
        // Building the player from that same intent proves the extra is played as a file path.
        StyledPlayerView view = Robolectric.buildActivity(DefaultVideoPlayer.class, next).setup().get().findViewById(R.id.exo_video_view);
        assertEquals(file, view.getPlayer().getCurrentMediaItem().playbackProperties.uri.getPath());

        // Cancelling keeps both the row and the table entry, and the empty-state view stays
        // hidden.
        swipeAndAnswer(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(downloads.hasVideo("3"));
        assertEquals(View.GONE, dds.findViewById(R.id.dds_search_notfound).getVisibility());

        // Confirming removes the row and the "3" entry, and the not-found view shows because the
        // list is now empty.
        swipeAndAnswer(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(downloads.hasVideo("3"));
        assertEquals(View.VISIBLE, dds.findViewById(R.id.dds_search_notfound).getVisibility());
    }

    @Test
    public void downloadedVideoOpensDdsInsteadOfDownloadingAgain() throws Exception {
        DownloadServiceTest.download("ROOT/media/video.wav");
        // The url "/x" is never opened: the player looks up vid_id "3" in the download table
        // first.
        Intent play = new Intent(RuntimeEnvironment.getApplication(), DefaultVideoPlayer.class)
                .putExtra("url", "/x").putExtra("vid_id", "3");
        DefaultVideoPlayer player = Robolectric.buildActivity(DefaultVideoPlayer.class, play).setup().get();
        player.findViewById(R.id.download).performClick();
        // Because "3" is already downloaded, the button goes straight to Dds and shows no download
        // dialog.
        assertEquals(Dds.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
