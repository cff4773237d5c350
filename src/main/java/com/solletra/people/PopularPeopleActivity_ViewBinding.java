/*
 * Looks up the required RecyclerView in the source view and assigns it to the activity; unbind
 * clears that field and the stored target.
 */
package com.solletra.people;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PopularPeopleActivity_ViewBinding<T extends PopularPeopleActivity> implements Unbinder {
    protected T target;

    public PopularPeopleActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;

        this.target = null;
    }
}
