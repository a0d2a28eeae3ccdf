/*
 * Lists the videos stored in the watch-later table of the local database and allows swipe gestures
 * on the rows. onCreate builds the VideoDbHelper for App.watchLaterTable, wires a shimmer list to
 * a SearchResultsAdapter over the items list, and attaches a SwipeDismissCallback built from that
 * adapter. It then calls loadItems once, which reads every row from the cursor into items and
 * hides the shimmer. An empty table shows the empty image instead of rows.
 */
package com.rendavo.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.rendavo.R;
import com.rendavo.util.App;
import com.rendavo.util.SwipeDismissCallback;
import com.rendavo.util.VideoDbHelper;

import java.util.ArrayList;
import java.util.List;

import app.lists.SearchResultsAdapter;

import model.VideoItem;

public class WatchLaterActivity extends AppCompatActivity {

    private SearchResultsAdapter adapter;
    private List<VideoItem> items;

    private ShimmerRecyclerView listView;
    private LinearLayoutManager layoutManager;

    private VideoDbHelper database;

    private ImageView emptyImage;

    /**
     * Appends to items without clearing, which works because onCreate is its only caller and
     * starts with an empty list.
     */
    private void loadItems() {
        emptyImage.setVisibility(View.GONE);
        Cursor cursor = database.getVideos();
        // With no rows it shows the empty image, hides the shimmer and closes the cursor before
        // returning, so the adapter is not notified.
        if (cursor.getCount() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            listView.hideShimmerAdapter();
            cursor.close();
            return;
        }
        while (cursor.moveToNext()) {
            VideoItem item = new VideoItem();
            // Reads columns by index, so the order from getVideos must be: id, category, local
            // thumbnail, url, source, time, title, episode.
            item.setId(cursor.getString(0));
            item.setCategory(cursor.getString(1));
            item.setLocalthumb(cursor.getString(2));
            item.setUrl(cursor.getString(3));
            item.setSource(cursor.getString(4));
            item.setTime(cursor.getString(5));
            item.setTitle(cursor.getString(6));
            item.setEpisode(cursor.getString(7));
            items.add(item);
        }
        adapter.notifyDataSetChanged();
        listView.hideShimmerAdapter();
        // The cursor is closed on both paths, after all rows have been copied into VideoItem
        // objects.
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Others);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watch_later);
        // The table name passed here decides which stored list this screen reads.
        database = new VideoDbHelper(this, App.watchLaterTable);

        setTitle(R.string.watch_later_list);

        items = new ArrayList<>();
        adapter = new SearchResultsAdapter(this, this, items);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        listView = (ShimmerRecyclerView) findViewById(R.id.watch_later_recycler_view);
        // Reuses the search_notfound id from the search screen's layout as the empty-list image.
        emptyImage = (ImageView) findViewById(R.id.search_notfound);

        listView.setHasFixedSize(true);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
        listView.showShimmerAdapter();
        // Swipe gestures are handed to SwipeDismissCallback, which gets the same adapter that
        // wraps items.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeDismissCallback(adapter));
        itemTouchHelper.attachToRecyclerView(listView);

        // Runs after setAdapter and showShimmerAdapter, because loadItems notifies the adapter and
        // hides the shimmer.
        loadItems();
    }
}
