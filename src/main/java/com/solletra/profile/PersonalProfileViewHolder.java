/*
 * Holds the own-profile header row, pairing its view with the data binding and the
 * PersonalProfileInfoViewModel that the adapter created.
 */
package com.solletra.profile;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;

public class PersonalProfileViewHolder extends RecyclerViewAdapter.ItemViewHolder<BaseItem> {

    PersonalProfileViewHolder(View itemView, ViewDataBinding binder, PersonalProfileInfoViewModel viewModel) {
        super(itemView, binder,viewModel);
    }
}
