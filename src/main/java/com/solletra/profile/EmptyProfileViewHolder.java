/*
 * Holds the placeholder row that sits below the profile header while there are no videos, with no
 * binding or view model.
 */
package com.solletra.profile;

import android.view.View;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;

public class EmptyProfileViewHolder extends RecyclerViewAdapter.ItemViewHolder<BaseItem> {

    public EmptyProfileViewHolder(View itemView) {
        super(itemView, null,null);
    }
}
