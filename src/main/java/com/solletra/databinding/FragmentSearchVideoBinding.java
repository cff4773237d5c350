/*
 * Binds a swipe-to-refresh layout and its RecyclerView to a SearchVideoViewModel. Setting the
 * model, or a change in it or its isLoading flag, only sets a bit in mDirtyFlags and requests a
 * rebind; executeBindings later applies the collected bits in one pass. The loading flag drives
 * setRefreshing, the model is passed to the list through Bindings.setViewModel, and the refresh
 * listener is attached on a full rebind. A user swipe calls back into _internalCallbackOnRefresh,
 * which forwards to the current model's onRefresh.
 */
package com.solletra.databinding;

import android.databinding.generated.callback.OnRefreshListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FragmentSearchVideoBinding extends android.databinding.ViewDataBinding implements OnRefreshListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    private final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Private here, so callers cannot reach the list through the binding.
     */
    private final RecyclerView recyclerView;
    // variables
    private SwipeRefreshLayout.OnRefreshListener refreshCallback;
    private com.solletra.search.video.SearchVideoViewModel mViewModel;
    // bit 0: viewModel.isLoading, bit 1: viewModel, bit 2: full rebind
    private long mDirtyFlags = -1L;

    public FragmentSearchVideoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // The number of bindings, 2, must match the super call; index 0 is the refresh layout and
        // index 1 the list.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[0];
        this.swipeRefreshLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        setRootTag(root);
        // listeners
        refreshCallback = new OnRefreshListener(this, 1);
        // Queues the first full rebind, which is where refreshCallback gets attached to the
        // layout.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bits with bit 2, which every mask below includes.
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
        boolean variableSet = true;
        // Only id 17 is handled, and notifyPropertyChanged below reports the same id.
        if (17 == variableId) {
            setViewModel((com.solletra.search.video.SearchVideoViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(com.solletra.search.video.SearchVideoViewModel ViewModel) {
        // Registering before storing the model means its later changes reach onChangeViewModel
        // through local field id 1.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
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
                return onChangeViewModelIsLoading((android.databinding.ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModel((com.solletra.search.video.SearchVideoViewModel) object, fieldId);
        }
        return false;
    }

    /**
     * A change with field id 0 on the flag marks bit 0; other ids are reported as unhandled.
     */
    private boolean onChangeViewModelIsLoading(android.databinding.ObservableBoolean ViewModelIsLoading, int fieldId) {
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

    private boolean onChangeViewModel(com.solletra.search.video.SearchVideoViewModel ViewModel, int fieldId) {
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
            // The snapshot lets bits set during this pass survive for the next rebind.
            mDirtyFlags = 0;
        }
        boolean viewModelIsLoading_get = false;
        android.databinding.ObservableBoolean viewModelIsLoading = null;
        com.solletra.search.video.SearchVideoViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {

            if (viewModel != null) {
                // read viewModel.isLoading
                viewModelIsLoading = viewModel.isLoading;
            }
            // Re-registers on the current model's flag each pass so a swapped-in model's isLoading
            // is the one observed.
            updateRegistration(0, viewModelIsLoading);


            if (viewModelIsLoading != null) {
                // read viewModel.isLoading.get()
                viewModelIsLoading_get = viewModelIsLoading.get();
            }
        }
        // The listener is set only on a full rebind, since the callback object itself never
        // changes.
        if ((dirtyFlags & 0x4L) != 0) {

            this.swipeRefreshLayout.setOnRefreshListener(this.refreshCallback);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.swipeRefreshLayout.setRefreshing(viewModelIsLoading_get);
        }
        // Example: setting a new model gives 0x2, and 0x2 & 0x6 is nonzero, so the list receives
        // it; a loading toggle (0x1) does not.
        if ((dirtyFlags & 0x6L) != 0) {

            com.solletra.Bindings.setViewModel(this.recyclerView, viewModel);
        }
    }

    /**
     * Reads mViewModel at swipe time; with no model set, the swipe does nothing.
     */
    public final void _internalCallbackOnRefresh(int sourceId) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        com.solletra.search.video.SearchVideoViewModel viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onRefresh();
        }
    }

    public static FragmentSearchVideoBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSearchVideoBinding bind(View view,
                                                  android.databinding.DataBindingComponent bindingComponent) {
        // A mismatched root tag throws a RuntimeException that includes the tag actually found.
        if (!"layout/fragment_search_video_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSearchVideoBinding(bindingComponent, view);
    }
}
