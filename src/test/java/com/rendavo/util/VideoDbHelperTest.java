/*
 * Robolectric tests of VideoDbHelper on the watch-later and download tables. saveVideo must return
 * true only for an id the table lacks, and the two tables must stay independent. Each cursor's
 * column order must match what its screen reads. Values holding quotes must round-trip, and
 * deleteDownload must remove a row only when both the id and the url match.
 */
package com.rendavo.util;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.VideoItem;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VideoDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every field gets a distinct fixed word, so the joined row text shows which field lands in
     * which column. The method is public and static so other tests can build items the same way.
     */
    public static VideoItem item(String id, String url) {
        VideoItem v = new VideoItem();
        v.setId(id);
        v.setTitle("title");
        v.setLocalthumb("thumb");
        v.setTime("time");
        v.setCategory("category");
        v.setEpisode("episode");
        v.setSource("source");
        v.setUrl(url);
        return v;
    }

    /**
     * Joins every column of every row with single spaces and closes the cursor. For example, one
     * row holding "7" and "title" gives "7 title".
     */
    private static String row(Cursor c) {
        StringBuilder out = new StringBuilder();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(c.getString(i)).append(' ');
        }
        c.close();
        return out.toString().trim();
    }

    @Test
    public void savingTwiceKeepsOneRowAndCursorsFollowTheScreensColumnOrders() {
        VideoDbHelper later = new VideoDbHelper(context, App.watchLaterTable);
        VideoDbHelper downloads = new VideoDbHelper(context, App.downloadTable);
        assertTrue(later.saveVideo(item("7", "url")));
        // A second save of id 7 returns false, and the row check below shows one row only.
        assertFalse(later.saveVideo(item("7", "url")));
        // Saving to the watch-later table leaves the download table without id 7.
        assertFalse(downloads.hasVideo("7"));
        assertTrue(downloads.saveVideo(item("7", "url")));
        // WatchLaterActivity: id, category, localthumb, url, source, time, title, episode
        assertEquals("7 category thumb url source time title episode", row(later.getVideos()));
        // Dds: id, title, localthumb, time, category, episode, file name, url
        assertEquals("7 title thumb time category episode source url", row(downloads.getDownloads()));
    }

    @Test
    public void quotedValuesAreParametersAndDeleteDownloadMatchesIdAndUrl() {
        VideoDbHelper downloads = new VideoDbHelper(context, App.downloadTable);
        // This id holds both quote kinds. Saving, finding and deleting it can only succeed if the
        // quotes reach SQLite as values, not as part of the SQL text.
        String id = "it's \"9\"";
        assertTrue(downloads.saveVideo(item(id, "a'b")));
        // A matching id with a different url must leave the row in place.
        downloads.deleteDownload(id, "other");
        assertTrue(downloads.hasVideo(id));
        downloads.deleteDownload(id, "a'b");
        assertFalse(downloads.hasVideo(id));
    }
}
