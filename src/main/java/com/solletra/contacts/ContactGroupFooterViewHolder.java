package com.solletra.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.solletra.R;

/**
 * Footer row of a contact section; viewAllButton is the view-all Button.
 */
public class ContactGroupFooterViewHolder extends RecyclerView.ViewHolder {

    final Button viewAllButton;
    public ContactGroupFooterViewHolder(View itemView) {
        super(itemView);
        viewAllButton = (Button) itemView.findViewById(R.id.viewAll);
    }
}
