/*
 * Overrides only onSwiped and takes the movement flags and the adapter from SwipeDismissCallback.
 * The position is captured before the dialog opens, so both buttons act on the row as it was when
 * swiped.
 */
package com.rendavo.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.rendavo.R;

import app.lists.SearchResultsAdapter;

/**
 * Swiping a downloaded row asks first. Confirming removes it from the list and the download table;
 * cancelling puts the row back.
 */
public class SwipeUndoCallback extends SwipeDismissCallback {

    public SwipeUndoCallback(SearchResultsAdapter adapter) {
        super(adapter);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Not cancelable, so one of the buttons must be picked; otherwise the row could stay
        // swiped off screen without being rebound.
        new AlertDialog.Builder(viewHolder.itemView.getContext(), R.style.AppTheme_Alert)
                .setMessage("Remove this video from the downloaded list?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.removeDownload(position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebinding the row makes ItemTouchHelper draw it back in place, while the
                        // item stays in the list.
                        adapter.notifyItemChanged(position);
                    }
                })
                .show();
    }
}
