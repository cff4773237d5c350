/*
 * Binds a follow list screen to a UserListViewModel. The recycler view is handed the model, the
 * swipe layout shows the model's isLoading flag, and a pull to refresh calls the model's
 * onRefresh. Two things are observed, the model itself and its isLoading ObservableBoolean, and
 * each sets its own bit in mDirtyFlags, which executeBindings checks.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnRefreshListener;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.solletra.Bindings;
import com.solletra.search.user.UserListViewModel;

public class FollowFragmentBinding extends ViewDataBinding implements OnRefreshListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Null because every view here is found by its binding tag rather than by id.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final CoordinatorLayout coordinatorLayout;

    public final RecyclerView recyclerView;

    public final SwipeRefreshLayout swipe;

    /**
     * Bits: 0x1 isLoading changed, 0x2 model changed, 0x4 full refresh. It starts at -1, so all
     * bits begin set.
     */
    private long mDirtyFlags = -1L;

    private UserListViewModel mViewModel;

    private final SwipeRefreshLayout.OnRefreshListener refreshListener;

    public FollowFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Two observed slots: 0 holds isLoading and 1 holds the model.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[2];
        this.recyclerView.setTag(null);
        this.swipe = (SwipeRefreshLayout) bindings[1];
        this.swipe.setTag(null);
        setRootTag(root);
        // listeners
        refreshListener = new android.databinding.generated.callback.OnRefreshListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the only bit that attaches the refresh listener.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 17 :
                setViewModel((UserListViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setViewModel(UserListViewModel viewModel) {
        // The model is observed in slot 1; passing null only stops observing the old model.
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
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModel((UserListViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(ObservableBoolean ViewModelIsLoading, int fieldId) {
        // Only property id 0 of the boolean counts; any other id returns false and causes no
        // rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModel(UserListViewModel ViewModel, int fieldId) {
        switch (fieldId) {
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelIsLoadingGet = false;
        com.solletra.search.user.UserListViewModel viewModel = mViewModel;
        android.databinding.ObservableBoolean viewModelIsLoading = null;

        // Re-reads isLoading on any bit and re-registers slot 0 on that object, so replacing the
        // model moves observation to the new ObservableBoolean. With no model, loading stays false
        // and slot 0 is unregistered.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelIsLoading = viewModel.isLoading;
                }
                updateRegistration(0, viewModelIsLoading);

                if (viewModelIsLoading != null) {
                    // read viewModel.isLoading.get()
                    viewModelIsLoadingGet = viewModelIsLoading.get();
                }
        }
        // The recycler view gets the model only on a model change or a full refresh, not when
        // loading alone toggles (0x1).
        if ((dirtyFlags & 0x6L) != 0) {

            Bindings.setViewModel(this.recyclerView, viewModel);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.swipe.setOnRefreshListener(refreshListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: isLoading set to true sets 0x1, so only this call, setRefreshing(true),
            // runs.
            this.swipe.setRefreshing(viewModelIsLoadingGet);
        }
    }
    // Listener Stub Implementations

    public final void _internalCallbackOnRefresh(int sourceId ) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        UserListViewModel viewModel = mViewModel;

        // Reads the model at refresh time, so a replaced model receives the call; with no model,
        // the refresh does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onRefresh();
        }
    }
    public static FollowFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FollowFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view without this layout's root tag throws a RuntimeException instead of being bound.
        if (!"layout/follow_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FollowFragmentBinding(bindingComponent, view);
    }
}
