/*
 * Lists downloaded videos from the local download table in a shimmer-loading list, with swipe
 * handling from SwipeUndoCallback. onCreate wires the adapter to a shared list, then loadVideos
 * reads the database cursor once, appends a VideoItem per row and replaces the shimmer with the
 * rows or with an empty-state image.
 */
package com.rendavo.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.lists.SearchResultsAdapter;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.rendavo.R;
import com.rendavo.util.App;
import com.rendavo.util.SwipeUndoCallback;
import com.rendavo.util.VideoDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.VideoItem;

public class Dds extends AppCompatActivity {

    private ImageView emptyView;

    private VideoDbHelper dbHelper;
    /**
     * The same list instance is given to the adapter, so loadVideos fills it in place and then
     * notifies the adapter.
     */
    private List<VideoItem> videos;
    private SearchResultsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ShimmerRecyclerView recyclerView;

    private void loadVideos() {
        emptyView.setVisibility(View.GONE);
        Cursor cur = dbHelper.getDownloads();
        // When there are no rows, the empty image replaces the shimmer, and the cursor is closed
        // here because the method returns early.
        if (cur.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.hideShimmerAdapter();
            cur.close();
            return;
        }
        while (cur.moveToNext()) {
            VideoItem v = new VideoItem();
            // Column 6 holds a file name, which is resolved under the public Downloads directory
            // to give the playable local path.
            File file = new File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS),
                cur.getString(6)
            );
            // Columns are read by index, so they must follow the order getDownloads returns: id,
            // title, thumb, time, category, episode, file name, url.
            v.setId(cur.getString(0));
            v.setTitle(cur.getString(1));
            v.setLocalthumb(cur.getString(2));
            v.setTime(cur.getString(3));
            v.setCategory(cur.getString(4));
            v.setEpisode(cur.getString(5));
            v.setSource(file.getAbsolutePath());
            v.setUrl(cur.getString(7));

            videos.add(v);
        }
        // loadVideos appends without clearing the list, so calling it again would duplicate rows.
        // It runs once, from onCreate.
        adapter.notifyDataSetChanged();
        recyclerView.hideShimmerAdapter();
        cur.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Others); // loaded before super.onCreate()
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dds);

        // Opens the helper on App.downloadTable, the table that getDownloads reads.
        dbHelper = new VideoDbHelper(Dds.this, App.downloadTable);

        setTitle(R.string.dds_list);
        videos = new ArrayList<>();
        adapter = new SearchResultsAdapter(this, Dds.this, videos);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView = (ShimmerRecyclerView)findViewById(R.id.dds_recycler_view);
        emptyView = (ImageView)findViewById(R.id.dds_search_notfound);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The shimmer placeholder stays up until loadVideos hides it in either branch.
        recyclerView.showShimmerAdapter();

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeUndoCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        loadVideos();
    }

}
