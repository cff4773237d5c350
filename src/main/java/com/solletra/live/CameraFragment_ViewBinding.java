/*
 * ButterKnife binding for CameraFragment: the constructor looks up the required pager and preview
 * views in the inflated layout and assigns them to the fragment's fields; unbind nulls those
 * fields and drops the target.
 */
package com.solletra.live;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CameraFragment_ViewBinding<T extends CameraFragment> implements Unbinder {
    protected T target;

    public CameraFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'pager'", ViewPager.class);
        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.preview = null;
    }
}
