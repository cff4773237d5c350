package com.solletra.core;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * Adapter over the rows of a cursor: the holder at a position is bound with the cursor moved to
 * that row. An adapter that gives view type -1 to an empty cursor (its placeholder row) shows that
 * one row while the cursor has none.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    protected CursorRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        return count == 0 && getItemViewType(0) == -1 ? 1 : count;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Shows the new cursor and returns the old one, unclosed. */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    /** Shows the new cursor and closes the old one. */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null && old != newCursor) {
            old.close();
        }
    }
}
