/*
 * Binds the upload progress layout to an EventProgressViewModel and switches between the progress
 * readout and the failure controls. setVariable stores the view model and observes it in slot 1.
 * executeBindings then reads viewModel.form, observes it in slot 0, and uses the item's failed
 * flag to choose which of statusWrap and percentage is visible. A change to either observable, or
 * a full invalidation, sets a dirty bit, and both visibilities are recomputed together.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solletra.BR;
import com.solletra.R;
import com.solletra.profile.upload.DgProgressBar;
import com.solletra.schedule.EventProgressViewModel;
import com.solletra.schedule.UploadEventItem;

public class EventProgressFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * cancel, progress and retry are found by id and exposed as they are; only statusWrap and
     * percentage get bound values.
     */
    public final ImageButton cancel;
    private final LinearLayout statusWrap;
    public final TextView percentage;
    public final DgProgressBar progress;
    public final Button retry;
    public final RelativeLayout wrapper;
    private EventProgressViewModel mViewModel;
    /**
     * Bit 0x1 is a form change, 0x2 a view model change and 0x4 a full invalidation; any of them
     * reruns the whole binding.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();

        sViewsWithIds.put(R.id.cancel, 3);
        sViewsWithIds.put(R.id.progress, 4);
        sViewsWithIds.put(R.id.retry, 5);
    }

    public EventProgressFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for the form field, 1 for the view model.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);

        this.cancel = (ImageButton) bindings[3];
        this.statusWrap = (LinearLayout) bindings[2];
        this.statusWrap.setTag(null);

        this.percentage = (TextView) bindings[1];
        this.percentage.setTag(null);

        this.progress = (DgProgressBar) bindings[4];
        this.retry = (Button) bindings[5];
        this.wrapper = (RelativeLayout) bindings[0];
        this.wrapper.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    /**
     * Marks all bindings dirty and schedules a rebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
     * The layout's one variable is the view model (17), observed in slot 1.
     */
    public boolean setVariable(int variableId, Object variable) {
        if (17 == variableId) {
            // Registering in slot 1 makes later view model changes reach onChangeViewModel.
            updateRegistration(1, (EventProgressViewModel) variable);
            mViewModel = (EventProgressViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 0x2L;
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
        // Slot 0 is the form field registered in executeBindings, slot 1 the view model registered
        // in setVariable.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelForm((ObservableField<UploadEventItem>) object, fieldId);
            case 1:
                return onChangeViewModel((EventProgressViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelForm(ObservableField<UploadEventItem> form, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModel(EventProgressViewModel viewModel, int fieldId) {
        switch (fieldId) {
            // Only whole-object changes mark the bit; any other property id returns false.
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the dirty bindings to the views.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<UploadEventItem> form = null;
        int statusWrapViewVISIBLEViewGONE = 0;
        int percentageViewGONEViewVISIBLE = 0;
        UploadEventItem formGet = null;
        EventProgressViewModel viewModel = mViewModel;
        boolean formGetFailed = false;

        // 0x7 covers all three bits, so any change rereads the form and resets both visibilities.
        if ((dirtyFlags & 0x7L) != 0) {

            // read viewModel.form
            form = viewModel != null ? viewModel.form : null;
            // The form object is registered again on each pass, so slot 0 follows the form of the
            // current view model.
            updateRegistration(0, form);


            // read viewModel.form.get()
            formGet = form != null ? form.get() : null;


            // read viewModel.form.get().getFailed()
            formGetFailed = formGet != null ? formGet.getFailed() : false;

            if ((dirtyFlags & 0x7L) != 0) {
                if (formGetFailed) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                }
            }
            // read viewModel.form.get().getFailed() ? View.VISIBLE : View.GONE
            statusWrapViewVISIBLEViewGONE = formGetFailed ? View.VISIBLE : View.GONE;
            // read viewModel.form.get().getFailed() ? View.GONE : View.VISIBLE
            percentageViewGONEViewVISIBLE = formGetFailed ? View.GONE : View.VISIBLE;
        }
        // With failed true, statusWrap shows and percentage is gone. With false, or when the view
        // model, form or item is null, percentage shows and statusWrap is gone, so exactly one of
        // the two is visible.
        if ((dirtyFlags & 0x7L) != 0) {

            this.statusWrap.setVisibility(statusWrapViewVISIBLEViewGONE);
            this.percentage.setVisibility(percentageViewGONEViewVISIBLE);
        }
    }

    public static EventProgressFragmentBinding bind(View view, DataBindingComponent component) {
        // The root must carry this layout's own tag; anything else throws instead of binding.
        if (!"layout/event_progress_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new EventProgressFragmentBinding(component, view);
    }
}
