/*
 * Binds the upload-publish layout to a VideoPublishingViewModel. It shows the processing container
 * and hides the other two while the model's inProcess flag is true, and sends publish-button
 * clicks to the model. Setting the view model, or a change in it or its inProcess field, sets bits
 * in mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under
 * the object lock, reads inProcess and applies visibilities. Bit 0x4, set by invalidateAll, also
 * attaches the click listener, which forwards through _internalCallbackOnClick to publish().
 * Instances come from bind, which checks the root view's tag first.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class UploadPublishFragmentBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The two keys are handed to mapBindings, which fills slots 5 and 6. The constructor reads
        // formWrap and progress from those slots, and they are the only views whose tag it does
        // not clear.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131886384, 5);
        sViewsWithIds.put(2131886275, 6);
    }
    // views
    public final android.widget.LinearLayout formWrap;
    private final android.widget.ScrollView scrollRoot;
    private final android.widget.LinearLayout processingWrap;
    private final android.widget.LinearLayout secondaryWrap;
    private final android.widget.LinearLayout tertiaryWrap;
    public final me.zhanghai.android.materialprogressbar.MaterialProgressBar progress;
    public final android.support.v7.widget.AppCompatButton publish;
    // variables
    private com.solletra.profile.upload.publish.VideoPublishingViewModel mViewModel;
    /**
     * Bit 0x1 marks an inProcess change, 0x2 a new or notified view model, and 0x4 a full refresh.
     * The initial -1 is replaced by invalidateAll at the end of the constructor.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener publishClickListener;

    public UploadPublishFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Two observed local slots: slot 0 holds the inProcess field and slot 1 the view model,
        // matching the indices given to updateRegistration and switched on in onFieldChange.
        super(bindingComponent, root, 2);
        // Seven slots: indices 0 to 4 come from the layout's own tagged views, and 5 and 6 from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.formWrap = (android.widget.LinearLayout) bindings[5];
        this.scrollRoot = (android.widget.ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.processingWrap = (android.widget.LinearLayout) bindings[1];
        this.processingWrap.setTag(null);
        this.secondaryWrap = (android.widget.LinearLayout) bindings[2];
        this.secondaryWrap.setTag(null);
        this.tertiaryWrap = (android.widget.LinearLayout) bindings[3];
        this.tertiaryWrap.setTag(null);
        this.progress = (me.zhanghai.android.materialprogressbar.MaterialProgressBar) bindings[6];
        this.publish = (android.support.v7.widget.AppCompatButton) bindings[4];
        this.publish.setTag(null);
        setRootTag(root);
        // listeners
        publishClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Guarantees the first executeBindings pass sets visibilities and attaches the listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x4 alone falls inside the 0x7 mask and so
                // selects every branch of executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including bits added by field changes after the last
            // pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // 17 is the same id sent to notifyPropertyChanged. Any other id returns false so the
            // caller knows the variable was not taken.
            if (17 == variableId) {
                setViewModel((com.solletra.profile.upload.publish.VideoPublishingViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setViewModel(com.solletra.profile.upload.publish.VideoPublishingViewModel viewModel) {
        // Observes the new model in slot 1 so its change events reach onChangeViewModel, and stops
        // observing whatever slot 1 held before.
        updateRegistration(1, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot index used in updateRegistration.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelInProcess((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.solletra.profile.upload.publish.VideoPublishingViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelInProcess(android.databinding.ObservableField<java.lang.Boolean> ViewModelInProcess, int fieldId) {
        // Only fieldId 0 marks the binding dirty. Any other property id returns false and causes
        // no rebind.
        switch (fieldId) {
            case 0 :
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
        }
        return false;
    }
    private boolean onChangeViewModel(com.solletra.profile.upload.publish.VideoPublishingViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0 :
                {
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
        synchronized(this) {
            // Copying and zeroing under the lock means changes that arrive during this pass set
            // fresh bits and trigger another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableField<java.lang.Boolean> viewModelInProcess = null;
        boolean viewModelInProcessGet = false;
        java.lang.Boolean viewModelInProcessGetBoxed = null;
        int viewModelProcessingWrapVISIBLEViewModelInProcessViewGONE = 0;
        int viewModelFormWrapGONEViewModelInProcessViewVISIBLE = 0;
        com.solletra.profile.upload.publish.VideoPublishingViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.inProcess
                    viewModelInProcess = viewModel.inProcess;
                }
                // Re-registering on every pass moves the slot 0 observation to the current model's
                // inProcess, or drops it when the model or field is null.
                updateRegistration(0, viewModelInProcess);

                if (viewModelInProcess != null) {
                    // read viewModel.inProcess.get()
                    viewModelInProcessGetBoxed = viewModelInProcess.get();
                }
                // unbox viewModel.inProcess.get(), null counts as false
                viewModelInProcessGet = DynamicUtil.safeUnbox(viewModelInProcessGetBoxed);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelInProcessGet) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

                // viewModel.inProcess.get() ? View.VISIBLE : View.GONE
                viewModelProcessingWrapVISIBLEViewModelInProcessViewGONE = ((viewModelInProcessGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // viewModel.inProcess.get() ? View.GONE : View.VISIBLE
                viewModelFormWrapGONEViewModelInProcessViewVISIBLE = ((viewModelInProcessGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: inProcess true gives processingWrap VISIBLE and secondaryWrap and
            // tertiaryWrap GONE; false, null or no model gives the reverse.
            this.processingWrap.setVisibility(viewModelProcessingWrapVISIBLEViewModelInProcessViewGONE);
            this.secondaryWrap.setVisibility(viewModelFormWrapGONEViewModelInProcessViewVISIBLE);
            this.tertiaryWrap.setVisibility(viewModelFormWrapGONEViewModelInProcessViewVISIBLE);
        }
        // The listener never changes, so it is attached only on a full refresh.
        if ((dirtyFlags & 0x4L) != 0) {

            this.publish.setOnClickListener(this.publishClickListener);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.solletra.profile.upload.publish.VideoPublishingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // Clicks before a view model is set do nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

                viewModel.publish();
        }
    }

    public static UploadPublishFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static UploadPublishFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // A null tag also fails the equals check and throws.
        if (!"layout/upload_publish_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UploadPublishFragmentBinding(bindingComponent, view);
    }
}
