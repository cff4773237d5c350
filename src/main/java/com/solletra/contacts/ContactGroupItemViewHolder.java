/*
 * Holds the username TextView of one contact row. It is found once at creation and filled by
 * ContactListSection on each bind.
 */
package com.solletra.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solletra.R;

class ContactGroupItemViewHolder extends RecyclerView.ViewHolder {

    final TextView username;
    ContactGroupItemViewHolder(View itemView) {
        super(itemView);
        username = (TextView) itemView.findViewById(R.id.username);
    }

}
