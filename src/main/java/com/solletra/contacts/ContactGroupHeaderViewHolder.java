/*
 * Holds the title TextView of a contact section header. It is looked up once when the holder is
 * created, so binding only sets the text.
 */
package com.solletra.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solletra.R;

class ContactGroupHeaderViewHolder extends RecyclerView.ViewHolder {

    final TextView tvTitle;
    public ContactGroupHeaderViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.groupTitle);
    }
}
