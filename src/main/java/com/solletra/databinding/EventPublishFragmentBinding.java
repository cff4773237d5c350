/*
 * Binds a publish form layout to a VideoPublishingViewModel. It shows or hides three containers by
 * the model's failed state and sends clicks on the publish button to the model. setViewModel and
 * observed property notifications each OR a bit into mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock and updates only the
 * views the bits cover. The constructor maps every view before invalidateAll schedules the first
 * full pass, and bind checks the root's tag before constructing.
 */
package com.solletra.databinding;

import android.view.View;

import com.solletra.schedule.VideoPublishingViewModel;

/**
 * Acts as the listener behind mCallback22, which forwards button clicks here as
 * _internalCallbackOnClick calls.
 */
public class EventPublishFragmentBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids in the layout to fixed slots in the array that mapBindings returns, so
     * formWrap and progress land at slots 5 and 6, after the tagged views at slots 0 to 4.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // formWrap
        sViewsWithIds.put(2131886384, 5);
        // progress
        sViewsWithIds.put(2131886275, 6);
    }
    // views
    public final android.widget.LinearLayout formWrap;
    private final android.widget.ScrollView mboundView0;
    private final android.widget.LinearLayout mboundView1;
    private final android.widget.LinearLayout mboundView2;
    private final android.widget.LinearLayout mboundView3;
    public final me.zhanghai.android.materialprogressbar.MaterialProgressBar progress;
    public final android.support.v7.widget.AppCompatButton publish;
    // variables
    private VideoPublishingViewModel mViewModel;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback22;
    /**
     * Bits of pending work: 0x1 means the model reference or any of its properties changed, 0x2
     * means its failed property changed, and 0x4 means a full rebind that includes listener setup.
     * The starting value -1 marks everything pending until the constructor's invalidateAll
     * replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public EventPublishFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed-object slots; setViewModel uses slot 0, the only slot
        // onFieldChange handles.
        super(bindingComponent, root, 1);
        // Seven slots: views 0 to 4 are found by their binding tags and views 5 and 6 through
        // sViewsWithIds, and each cast below relies on that slot order.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.formWrap = (android.widget.LinearLayout) bindings[5];
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Only the tag-found views have their tag cleared; formWrap and progress, found by id, are
        // left alone.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.progress = (me.zhanghai.android.materialprogressbar.MaterialProgressBar) bindings[6];
        this.publish = (android.support.v7.widget.AppCompatButton) bindings[4];
        this.publish.setTag(null);
        setRootTag(root);
        // listeners
        mCallback22 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Runs last so the first rebind sees every view field assigned; the 0x4 it sets also
        // attaches the click listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 alone passes every mask in executeBindings
                // and so covers any narrower bits already pending.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings still has work; it resets the field to 0 when
            // it runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any id other than the view model's, telling the caller the variable does
     * not belong to this layout.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // 17 is the binding id of viewModel
            if (17 == variableId) {
                setViewModel((VideoPublishingViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(VideoPublishingViewModel ViewModel) {
        // Registers the model in slot 0 so that its property notifications reach onFieldChange
        // with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 makes the next pass re-read isFailed and reset all three container
            // visibilities, but does not re-attach the click listener, which only 0x4 does.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((VideoPublishingViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 stands for a change to every property and sets the broad 0x1 bit, while the failed
     * property alone sets 0x2; both lead to the same visibility work. Any other id returns false,
     * so the base class schedules no rebind for properties this layout does not show.
     */
    private boolean onChangeViewModel(VideoPublishingViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // any property
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // failed
            case 5: {
                synchronized(this) {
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
        int viewModelFailedViewVISIBLEViewGONE = 0;
        boolean viewModelFailed = false;
        int viewModelFailedViewGONEViewVISIBLE = 0;
        com.solletra.schedule.VideoPublishingViewModel viewModel = mViewModel;

        // Reads and clears the pending bits in one locked step, so a change flagged while the
        // views are being updated stays in mDirtyFlags for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The 0x7 mask covers all three bits, so every change re-reads failed. With no model
        // bound, failed stays false, mboundView1 is shown and mboundView2 and mboundView3 are
        // hidden.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.failed
                    viewModelFailed = viewModel.isFailed();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelFailed) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read viewModel.failed ? View.VISIBLE : View.GONE
                viewModelFailedViewVISIBLEViewGONE = ((viewModelFailed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.failed ? View.GONE : View.VISIBLE
                viewModelFailedViewGONEViewVISIBLE = ((viewModelFailed) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: fieldId 5 sets 0x2, and 0x2 & 0x7 is nonzero. If isFailed() returns true,
            // mboundView1 becomes GONE and mboundView2 and mboundView3 become VISIBLE. Since 0x2 &
            // 0x4 is zero, the listener is left as it is.
            this.mboundView1.setVisibility(viewModelFailedViewGONEViewVISIBLE);
            this.mboundView2.setVisibility(viewModelFailedViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(viewModelFailedViewVISIBLEViewGONE);
        }
        // Only a full invalidation attaches the click listener; it is one fixed object, so later
        // passes need not attach it again.
        if ((dirtyFlags & 0x4L) != 0) {

            this.publish.setOnClickListener(mCallback22);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel

            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.solletra.schedule.VideoPublishingViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // A click while no model is bound does nothing.
                viewModel.publish();
            }
    }
    public static EventPublishFragmentBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static EventPublishFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view without a tag also fails here, because equals with null is false; the exception
        // message carries the tag that was found.
        if (!"layout/event_publish_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new EventPublishFragmentBinding(bindingComponent, view);
    }
}
