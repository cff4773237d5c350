/*
 * One titled block in the sectioned contact list: a header showing the title, one row per string
 * in a fixed three-entry list, and a footer with a view-all button. The adapter calls the
 * get*ViewHolder methods to wrap inflated layouts and the onBind* methods to fill them. Each cast
 * in an onBind method matches the holder type its paired factory returns.
 */
package com.solletra.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

class ContactListSection extends StatelessSection {
    /**
     * Fixed content: its size is the section's row count, and each row position indexes into it.
     */
    private List<String> myList = Arrays.asList("Item1", "Item2", "Item3");
    private final String title;

    ContactListSection(String title) {
        // item, header and footer layouts
        super(2130968640, 2130968639, 2130968641);
        this.title = title;
    }

    @Override
    public int getContentItemsTotal() {
        return myList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ContactGroupItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactGroupItemViewHolder itemHolder = (ContactGroupItemViewHolder) holder;
        // position is relative to this section, from 0 to 2, not the adapter's overall position.
        itemHolder.username.setText(myList.get(position));
    }


    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new ContactGroupHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final ContactGroupHeaderViewHolder headerHolder = (ContactGroupHeaderViewHolder) holder;
        headerHolder.tvTitle.setText(title);
    }



    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new ContactGroupFooterViewHolder(view);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        ContactGroupFooterViewHolder footerHolder = (ContactGroupFooterViewHolder) holder;
        // A new listener is set on every bind; clicking it only writes a debug log entry.
        footerHolder.viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("Nora");
            }
        });
    }
}
