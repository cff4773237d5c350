// Stand-in for SectionedRecyclerViewAdapter's StatelessSection (io.github.luizgrp, not served): a
// section of a header, its items and a footer, each row from its own layout.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class StatelessSection {

    final int itemResourceId;
    final int headerResourceId;
    final int footerResourceId;

    public StatelessSection(int itemResourceId, int headerResourceId, int footerResourceId) {
        this.itemResourceId = itemResourceId;
        this.headerResourceId = headerResourceId;
        this.footerResourceId = footerResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getFooterViewHolder(View view);

    public abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder);

    /** Rows of the section: the header, the items and the footer. */
    final int getSectionItemsTotal() {
        return getContentItemsTotal() + 2;
    }
}
