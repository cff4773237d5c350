/*
 * Shows the progress of an upload from an UploadProgressViewModel: a progress bar, a speed text,
 * and a failure panel that replaces the text. The view model and its form field are watched in two
 * registration slots. Any change sets a bit in mDirtyFlags and asks for a rebind. executeBindings
 * reads the current UploadItem and derives the visibility, text and progress values from it, then
 * applies all of them together.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletra.R;
import com.solletra.profile.upload.DgProgressBar;
import com.solletra.profile.upload.progress.UploadProgressViewModel;

public class UploadProgressFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // These four views carry ids but no binding expressions, so they are located by id into
        // slots 4 to 7.
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.cancel, 5);
        sViewsWithIds.put(R.id.body, 6);
        sViewsWithIds.put(R.id.retry, 7);
    }

    public final LinearLayout body;

    public final ImageButton cancel;

    private final LinearLayout failedWrap;

    public final TextView percentage;

    public final DgProgressBar progress;

    public final Button retry;

    public final LinearLayout toolbar;

    public final LinearLayout wrap;

    private UploadProgressViewModel mViewModel;
    private long mDirtyFlags = -1L;

    public UploadProgressFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 2 registration slots: 0 for the form field and 1 for the view model.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.body = (LinearLayout) bindings[6];
        // Views found by id keep their tags; only the views from the tagged slots 0 to 3 are
        // cleared below.
        this.cancel = (ImageButton) bindings[5];
        this.failedWrap = (LinearLayout) bindings[3];
        this.failedWrap.setTag(null);
        this.percentage = (TextView) bindings[2];
        this.percentage.setTag(null);
        this.progress = (DgProgressBar) bindings[1];
        this.progress.setTag(null);
        this.retry = (Button) bindings[7];
        this.toolbar = (LinearLayout) bindings[4];
        this.wrap = (LinearLayout) bindings[0];
        this.wrap.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 marks a full refresh, and it passes the 0x7 mask that guards every update.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // Only id 17 is accepted; any other id returns false and leaves the binding unchanged.
        boolean variableSet = true;
        // 17: viewModel variable id
        if (17 == variableId) {
            setViewModel((com.solletra.profile.upload.progress.UploadProgressViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(com.solletra.profile.upload.progress.UploadProgressViewModel viewModel) {
        // Moves the slot-1 listener to the new view model.
        updateRegistration(1, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelForm((android.databinding.ObservableField<com.solletra.profile.upload.UploadItem>) object, fieldId);
            case 1:
                return onChangeViewModel((com.solletra.profile.upload.progress.UploadProgressViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelForm(android.databinding.ObservableField<com.solletra.profile.upload.UploadItem> ViewModelForm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModel(UploadProgressViewModel ViewModel, int fieldId) {
        // Only a whole-object change (field id 0) marks the view model dirty; other property ids
        // return false and cause no rebind.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean formFailed = false;
        android.databinding.ObservableField<com.solletra.profile.upload.UploadItem> viewModelForm = null;
        java.lang.String viewModelGetSpeedString = null;
        int viewModelFormGetProgressViewVISIBLEViewGONE = 0;
        int formFailedViewGONEViewVISIBLE = 0;
        com.solletra.profile.upload.UploadItem viewModelFormGet = null;
        int formProgress = 0;
        com.solletra.profile.upload.progress.UploadProgressViewModel viewModel = mViewModel;
        int formSpeed = 0;

        // Every flag leads to the same full recompute, because the form, the view model and a full
        // refresh all feed the same four views.
        if ((dirtyFlags & 0x7L) != 0) {


            if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.form
                    viewModelForm = viewModel.form;
                }
                // Registers on the current form field, or removes the old registration when it is
                // null.
                updateRegistration(0, viewModelForm);

                if (viewModelForm != null) {
                    // read viewModel.form.get()
                    viewModelFormGet = viewModelForm.get();
                }

                // With no item, the values keep their defaults: failed is false, and progress and
                // speed are 0.
                if ((viewModelFormGet) != (null)) {
                    // read viewModel.form.get().failed
                    formFailed = viewModelFormGet.getFailed();

                    // read viewModel.form.get().progress
                    formProgress = viewModelFormGet.getProgress();

                    // read viewModel.form.get().speed
                    formSpeed = viewModelFormGet.getSpeed();
                }
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (formFailed) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                } else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

            // The two visibilities are opposites. For example, failed = true makes failedWrap
            // VISIBLE and percentage GONE, and failed = false gives the reverse.
            viewModelFormGetProgressViewVISIBLEViewGONE = formFailed ? android.view.View.VISIBLE : android.view.View.GONE;
            formFailedViewGONEViewVISIBLE = formFailed ? android.view.View.GONE : android.view.View.VISIBLE;
            // The speed is formatted with the upload_start_speed string resource; with no item
            // this shows the format filled with 0.
            viewModelGetSpeedString = this.percentage.getResources().getString(R.string.upload_start_speed, formSpeed);
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            // These four updates run as a single group, so the failure panel, the text and the bar
            // always come from the same UploadItem read.
            this.failedWrap.setVisibility(viewModelFormGetProgressViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.percentage, viewModelGetSpeedString);
            this.percentage.setVisibility(formFailedViewGONEViewVISIBLE);
            this.progress.setProgress(formProgress);
        }
    }

    public static UploadProgressFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static UploadProgressFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root view whose tag does not name this layout.
        if (!"layout/upload_progress_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UploadProgressFragmentBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.form
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): android.view.View.VISIBLE
        flag 4 (0x10L): android.view.View.GONE
        flag 5 (0x20L): android.view.View.GONE
        flag 6 (0x40L): android.view.View.VISIBLE
    flag mapping end*/
}
