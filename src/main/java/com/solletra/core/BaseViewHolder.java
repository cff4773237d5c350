package com.solletra.core;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Row holder of the cursor and list adapters. Its @BindView fields are bound when it is made, and
 * the adapter passes each row's cursor to bind.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected OnItemClickListener onItemClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Shows the row the cursor is on. A row without data, such as an empty-list placeholder, shows
     * nothing from it.
     */
    public void bind(Context context, Cursor cursor) {
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
