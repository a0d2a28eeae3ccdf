package com.rendavo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.VideoItem;

/**
 * The database "rendavo.db" holds the watch-later table (App.watchLaterTable) and the download
 * table (App.downloadTable) with the same columns. A helper reads and writes the one table it is
 * built with. In a download row, source holds the file name relative to the public Downloads
 * folder.
 */
public class VideoDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rendavo.db";
    private static final int DATABASE_VERSION = 1;

    private final String table;

    public VideoDbHelper(Context context, String table) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String name : new String[]{App.watchLaterTable, App.downloadTable}) {
            db.execSQL("CREATE TABLE " + name + " (id TEXT, title TEXT, localthumb TEXT, time TEXT,"
                    + " category TEXT, episode TEXT, source TEXT, url TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the item to this helper's table. False, and nothing written, when its id is already
     * there.
     */
    public boolean saveVideo(VideoItem item) {
        if (hasVideo(item.getId())) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("title", item.getTitle());
        values.put("localthumb", item.getLocalthumb());
        values.put("time", item.getTime());
        values.put("category", item.getCategory());
        values.put("episode", item.getEpisode());
        values.put("source", item.getSource());
        values.put("url", item.getUrl());
        return getWritableDatabase().insert(table, null, values) != -1;
    }

    public boolean hasVideo(String id) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"id"}, "id=?",
                new String[]{id}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /** Columns: 0 id, 1 category, 2 localthumb, 3 url, 4 source, 5 time, 6 title, 7 episode. */
    public Cursor getVideos() {
        return getReadableDatabase().query(table, new String[]{"id", "category", "localthumb",
                "url", "source", "time", "title", "episode"}, null, null, null, null, null);
    }

    /** Columns: 0 id, 1 title, 2 localthumb, 3 time, 4 category, 5 episode, 6 file name, 7 url. */
    public Cursor getDownloads() {
        return getReadableDatabase().query(table, new String[]{"id", "title", "localthumb",
                "time", "category", "episode", "source", "url"}, null, null, null, null, null);
    }

    public void deleteVideo(String id) {
        getWritableDatabase().delete(table, "id=?", new String[]{id});
    }

    public void deleteDownload(String id, String url) {
        if (url == null) {
            deleteVideo(id);
            return;
        }
        getWritableDatabase().delete(table, "id=? AND url=?", new String[]{id, url});
    }
}
