/*
 * Connects ExploreFragment's pager and tabLayout fields to views in an inflated layout, and clears
 * them again. The constructor looks both views up by id and fails if either is missing or has the
 * wrong type. unbind nulls both fields and works only once; a second call throws
 * IllegalStateException.
 */
package com.solletra.explore;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;

public class ExploreFragment_ViewBinding<T extends ExploreFragment> implements Unbinder {

    protected T target;


    public ExploreFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.pager = Utils.findRequiredViewAsType(source, R.id.view_explore_pager, "field 'pager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.view_explore_tabs, "field 'tabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.tabLayout = null;
    }
}
