/*
 * An ItemTouchHelper callback that lets rows be swiped but not dragged; a swipe passes the row's
 * adapter position to SearchResultsAdapter.removeFromWatchLater. SwipeUndoCallback reuses these
 * movement flags and the adapter field.
 */
package com.rendavo.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.lists.SearchResultsAdapter;

/**
 * Swiping a watch-later row left or right removes it from the list and the watch-later table.
 */
public class SwipeDismissCallback extends ItemTouchHelper.Callback {

    /**
     * Package-private so SwipeUndoCallback can reach it.
     */
    final SearchResultsAdapter adapter;

    public SwipeDismissCallback(SearchResultsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are 0, so rows only swipe; onMove below refuses any move.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // NO_POSITION means the row no longer maps to an item, for example while it is being
        // removed; such swipes are ignored.
        if (position != RecyclerView.NO_POSITION) {
            adapter.removeFromWatchLater(position);
        }
    }
}
