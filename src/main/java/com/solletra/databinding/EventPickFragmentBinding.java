/*
 * Attaches to the event video picker layout, exposes seven of its views as fields, and accepts an
 * EventVideoPickerViewModel only to observe it. Views are found once in the constructor, and the
 * view model is registered in slot 0. Its changes set a dirty bit and request a rebind, but
 * executeBindings only clears the flags, so no view is driven from the view model here.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solletra.BR;
import com.solletra.HDImageView;
import com.solletra.R;
import com.solletra.schedule.EventVideoPickerViewModel;

public class EventPickFragmentBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    public final LinearLayout activityCreateEvent;
    public final ImageButton close;
    public final RecyclerView grid;
    public final LinearLayout hint;
    public final ImageButton next;
    public final HDImageView preview;
    public final ConstraintLayout selected;
    /**
     * Bit 0x1 marks a view model change and 0x2 a full invalidation; it starts at -1 until the
     * constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Six views are found by id into slots 1 to 6; the next field comes from the next_button
        // id.
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(R.id.next_button, 2);
        sViewsWithIds.put(R.id.selected, 3);
        sViewsWithIds.put(R.id.preview, 4);
        sViewsWithIds.put(R.id.hint, 5);
        sViewsWithIds.put(R.id.grid, 6);
    }

    public EventPickFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, used only for the view model.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        this.activityCreateEvent = (LinearLayout) bindings[0];
        // Only the root has a binding tag to clear; the other views were found by id.
        this.activityCreateEvent.setTag(null);

        this.close = (ImageButton) bindings[1];
        this.grid = (RecyclerView) bindings[6];
        this.hint = (LinearLayout) bindings[5];
        this.next = (ImageButton) bindings[2];
        this.preview = (HDImageView) bindings[4];
        this.selected = (ConstraintLayout) bindings[3];

        setRootTag(root);
        invalidateAll();
    }

    /**
     * Marks all bindings dirty and schedules a rebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Checks whether the layout has pending data binding requests.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout's one variable is the view model (17), which is only observed.
     */
    public boolean setVariable(int variableId, Object variable) {
        if (17 == variableId) {
            // The view model is registered for change notifications but not kept in a field.
            updateRegistration(0, (EventVideoPickerViewModel) variable);
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            requestRebind();
            return true;
        }
        return false;
    }

    /**
     * Called when an observed field changes; marks the matching bindings dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((EventVideoPickerViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(EventVideoPickerViewModel viewModel, int fieldId) {
        switch (fieldId) {
            // Only whole-object changes mark the bit; any other property id returns false and
            // causes no rebind.
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the dirty flags; this layout has no bound expressions.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags is what makes hasPendingBindings return false again.
            mDirtyFlags = 0;
        }

    }

    public static EventPickFragmentBinding bind(View view, DataBindingComponent component) {
        // The root must carry this layout's own tag; anything else throws instead of binding.
        if (!"layout/event_pick_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new EventPickFragmentBinding(component, view);
    }
}
