/*
 * Binds a video list screen to a ListVideoViewModel. The model is handed to the RecyclerView
 * through Bindings.setViewModel, the model's isLoading flag is mirrored on a SwipeRefreshLayout,
 * and pull-to-refresh is forwarded to the model. Two objects are watched: the model in slot 1 and
 * its isLoading ObservableBoolean in slot 0. Each change ORs a bit into mDirtyFlags and requests a
 * rebind. executeBindings takes and clears the bits, re-reads isLoading, re-points slot 0 at it
 * and updates only the views those bits cover.
 */
package com.solletra.databinding;

import android.view.View;

import com.solletra.explore.list.ListVideoViewModel;

public class ExploreListVideoFragmentBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnRefreshListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // primaryScroll and pager are found by view id and placed at slots 3 and 4, after the
        // tagged views at slots 0 to 2.
        sViewsWithIds = new android.util.SparseIntArray();
        // primaryScroll
        sViewsWithIds.put(2131886400, 3);
        // pager
        sViewsWithIds.put(2131886298, 4);
    }
    // views
    public final android.support.v7.widget.RecyclerView list;
    public final android.support.design.widget.CoordinatorLayout mainContent;
    private final android.support.v4.widget.SwipeRefreshLayout mboundView1;
    public final com.solletra.FlexibleViewPager pager;
    public final android.support.v4.widget.NestedScrollView primaryScroll;
    // variables
    private com.solletra.explore.list.ListVideoViewModel mViewModel;
    // OnRefreshListener
    private final android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener mCallback24;
    /**
     * 0x1 means isLoading changed, 0x2 means the model reference or any model property changed,
     * and 0x4 means a full rebind with listener setup. All bits stay set until the constructor's
     * invalidateAll replaces them with 0x4.
     */
    private long mDirtyFlags = -1L;

    public ExploreListVideoFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two observed slots: 0 for isLoading and 1 for the model itself, matching the two cases
        // in onFieldChange.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.list = (android.support.v7.widget.RecyclerView) bindings[2];
        this.list.setTag(null);
        this.mainContent = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mainContent.setTag(null);
        this.mboundView1 = (android.support.v4.widget.SwipeRefreshLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.pager = (com.solletra.FlexibleViewPager) bindings[4];
        this.primaryScroll = (android.support.v4.widget.NestedScrollView) bindings[3];
        setRootTag(root);
        // listeners
        mCallback24 = new android.databinding.generated.callback.OnRefreshListener(this, 1);
        // Called after every view field is set, so the first pass can attach the refresh listener
        // under 0x4.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone passes the 0x7, 0x6 and 0x4 masks, so it stands in for every narrower
                // bit.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // 17 is the binding id of viewModel
            if (17 == variableId) {
                setViewModel((ListVideoViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(ListVideoViewModel ViewModel) {
        // The model takes slot 1 right away; its isLoading field gets slot 0 only when
        // executeBindings reads it from this model.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModel((ListVideoViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Any notification from the isLoading flag sets 0x1, which reaches the refresh indicator but
     * not the list.
     */
    private boolean onChangeViewModelIsLoading(android.databinding.ObservableBoolean ViewModelIsLoading, int fieldId) {
        switch (fieldId) {
            // any property
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModel(ListVideoViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // any property
            case 0: {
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
        android.databinding.ObservableBoolean viewModelIsLoading = null;
        com.solletra.explore.list.ListVideoViewModel viewModel = mViewModel;
        boolean viewModelIsLoadingGet = false;

        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All three bits lead here, so isLoading is re-read even when only the model reference
        // changed. With no model, isLoading stays null and refreshing is set to false.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelIsLoading = viewModel.isLoading;
                }
                // Points slot 0 at the current model's flag on each pass, so after a model swap
                // the new model's isLoading is the one observed.
                updateRegistration(0, viewModelIsLoading);


                if (viewModelIsLoading != null) {
                    // read viewModel.isLoading.get()
                    viewModelIsLoadingGet = viewModelIsLoading.get();
                }
        }
        // Example: the flag flips and sets only 0x1. Since 0x1 & 0x6 is zero, the list keeps its
        // model, but 0x1 & 0x7 is nonzero, so setRefreshing runs with the new value. A new model
        // sets 0x2 and passes both checks.
        if ((dirtyFlags & 0x6L) != 0) {

            com.solletra.Bindings.setViewModel(this.list, viewModel);
        }
        // The refresh listener is one fixed object, attached only on a full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView1.setOnRefreshListener(mCallback24);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.mboundView1.setRefreshing(viewModelIsLoadingGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnRefresh(int sourceId) {
        // localize variables for thread safety
        // viewModel

            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.solletra.explore.list.ListVideoViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // A refresh gesture with no model bound is dropped.
                viewModel.onRefresh();
            }
    }
    public static ExploreListVideoFragmentBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ExploreListVideoFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view without a tag fails too, because equals with null is false.
        if (!"layout/explore_list_video_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ExploreListVideoFragmentBinding(bindingComponent, view);
    }
}
