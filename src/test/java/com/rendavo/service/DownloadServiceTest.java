/*
 * Robolectric tests that start DownloadService for video 3 against the local StandIn server, wait
 * until the service stops itself, and then check the Downloads folder and the download table.
 * download() builds the start Intent and runs the service, and downloaded() names the file a
 * finished download should leave. One test expects a WAV file and exactly one recorded row. The
 * other runs two failing downloads and expects no row and no file.
 */
package com.rendavo.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.rendavo.StandIn;
import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    public static File downloaded() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "3_video.wav");
    }

    /** Runs the download DefaultVideoPlayer.startDownload starts for video 3 until the service stops. */
    public static void download(String source) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String root = StandIn.start().baseUrl().replace("text/", "");
        App.init2(context);
        // Deleting first means the failure test's existence check cannot pass or fail on a file
        // that an earlier test left behind.
        downloaded().delete(); // the folder outlives a test
        Intent intent = new Intent(context, DownloadService.class).putExtra("source", source.replace("ROOT/", root))
                .putExtra("title", "Family Drama episode 2").putExtra("id", "3").putExtra("thumb", root + "thumbs/3.png")
                .putExtra("actual_url", root + "episodes/watch.php?id=3");
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // The test waits until the service calls stopSelf, so the file and the database row are
        // final before any assertion reads them.
        StandIn.await(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void streamsSourceIntoDownloadsAndRecordsTheFileName() throws Exception {
        download("ROOT/media/video.wav");
        // A WAV file starts with the four bytes "RIFF", so these bytes show the source was
        // streamed into the file.
        assertEquals("RIFF", new String(Files.readAllBytes(downloaded().toPath()), 0, 4));
        Cursor c = new VideoDbHelper(RuntimeEnvironment.getApplication(), App.downloadTable).getDownloads();
        assertTrue(c.moveToFirst());
        // Column 1 is the title and column 6 is the file name, following the order of the download
        // cursor.
        assertEquals("Family Drama episode 2 3_video.wav", c.getString(1) + " " + c.getString(6));
        // Column 7 holds the actual_url extra, and only its ending is checked because the server
        // root varies.
        assertTrue(c.getString(7).endsWith("episodes/watch.php?id=3"));
        assertFalse(c.moveToNext());
    }

    @Test
    public void failedDownloadsRecordNothing() throws Exception {
        download("ROOT/media/missing.wav");            // 404
        // Port 1 on the loopback address has no server, so this covers a connection failure as
        // well as the 404 above.
        download("http://127.0.0.1:1/media/video.wav"); // no server
        assertFalse(new VideoDbHelper(RuntimeEnvironment.getApplication(), App.downloadTable).hasVideo("3"));
        assertFalse(downloaded().exists());
    }
}
