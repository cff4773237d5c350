/*
 * Binds a feed screen to a FeedViewModel. The RecyclerView receives the model through
 * Bindings.setViewModel, and the SwipeRefreshLayout follows the model's isLoading flag. An unread
 * marker shows only when unreadCount is above zero, and the inbox button and pull-to-refresh call
 * back into the model. Three objects are observed, unreadCount in slot 0, isLoading in slot 1 and
 * the model in slot 2, each with its own bit in mDirtyFlags. executeBindings takes and clears the
 * bits under the lock and updates each view only when a bit it depends on is set, so a change to
 * one field leaves the other views untouched.
 */
package com.solletra.databinding;

import android.view.View;

import com.solletra.feed.FeedViewModel;

/**
 * Implements both listener interfaces, so inbox clicks arrive at _internalCallbackOnClick and
 * refresh gestures at _internalCallbackOnRefresh.
 */
public class FeedFragmentBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener, android.databinding.generated.callback.OnRefreshListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // toolbar is found by view id and placed at slot 5, after the tagged views at slots 0 to
        // 4.
        sViewsWithIds = new android.util.SparseIntArray();
        // toolbar
        sViewsWithIds.put(2131886271, 5);
    }
    // views
    public final android.support.v7.widget.RecyclerView feedList;
    public final android.widget.ImageButton inbox;
    private final android.support.design.widget.CoordinatorLayout mboundView0;
    public final android.support.v4.widget.SwipeRefreshLayout swipeLayout;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.view.View unreadMark;
    // variables
    private com.solletra.feed.FeedViewModel mViewModel;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback11;
    // OnRefreshListener
    private final android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener mCallback10;
    /**
     * 0x1 means unreadCount changed, 0x2 means isLoading changed, 0x4 means the model reference or
     * any model property changed, and 0x8 means a full rebind with listener setup.
     */
    private long mDirtyFlags = -1L;

    public FeedFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Three observed slots, matching the three cases in onFieldChange.
        super(bindingComponent, root, 3);
        // Six slots; the casts below rely on the layout's tag order for slots 0 to 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.feedList = (android.support.v7.widget.RecyclerView) bindings[2];
        this.feedList.setTag(null);
        this.inbox = (android.widget.ImageButton) bindings[3];
        this.inbox.setTag(null);
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[1];
        this.swipeLayout.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[5];
        this.unreadMark = (android.view.View) bindings[4];
        this.unreadMark.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback10 = new android.databinding.generated.callback.OnRefreshListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone passes the 0xf, 0xd, 0xe, 0xc and 0x8 masks, so it forces every view
                // update.
                mDirtyFlags = 0x8L;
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
                setViewModel((FeedViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(FeedViewModel ViewModel) {
        // The model takes slot 2; unreadCount and isLoading get slots 0 and 1 only when
        // executeBindings reads them from this model.
        updateRegistration(2, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies within 0xd, 0xe and 0xc, so a new model re-reads both fields and hands the
            // list its model again, but does not re-attach the listeners.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is unreadCount, 1 is isLoading
        // and 2 is the model. An unknown slot returns false, so no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelUnreadCount((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoading((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModel((FeedViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelUnreadCount(android.databinding.ObservableField<java.lang.Integer> ViewModelUnreadCount, int fieldId) {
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
    private boolean onChangeViewModelIsLoading(android.databinding.ObservableBoolean ViewModelIsLoading, int fieldId) {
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
    private boolean onChangeViewModel(FeedViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // any property
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        boolean viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGetInt0 = false;
        android.databinding.ObservableField<java.lang.Integer> viewModelUnreadCount = null;
        java.lang.Integer viewModelUnreadCountGet = null;
        android.databinding.ObservableBoolean viewModelIsLoading = null;
        boolean viewModelIsLoadingGet = false;
        com.solletra.feed.FeedViewModel viewModel = mViewModel;
        int viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGetInt0ViewVISIBLEViewGONE = 0;
        int viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGet = 0;

        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0xfL) != 0) {



                // 0xd is 0x8, 0x4 and 0x1 combined: this block runs for a full pass, a model
                // change or an unreadCount change, and an isLoading change alone skips it.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.unreadCount
                            viewModelUnreadCount = viewModel.unreadCount;
                        }
                        // Points slot 0 at the current model's unreadCount, so the field of the
                        // model now bound is the one observed.
                        updateRegistration(0, viewModelUnreadCount);


                        // A null field and a null Integer both become 0 after safeUnbox below,
                        // which hides the marker. Example: a count of 3 gives 3 > 0 and VISIBLE,
                        // while 0 gives GONE.
                        if (viewModelUnreadCount != null) {
                            // read viewModel.unreadCount.get()
                            viewModelUnreadCountGet = viewModelUnreadCount.get();
                        }


                        // read DynamicUtil.safeUnbox(viewModel.unreadCount.get())
                        viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGet = android.databinding.DynamicUtil.safeUnbox(viewModelUnreadCountGet);
                    // read DynamicUtil.safeUnbox(viewModel.unreadCount.get()) > 0
                    viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGetInt0 = (viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGet) > (0);
                    if((dirtyFlags & 0xdL) != 0) {
                        if(viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGetInt0) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }


                        // read DynamicUtil.safeUnbox(viewModel.unreadCount.get()) > 0 ? View.VISIBLE : View.GONE
                        viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGetInt0ViewVISIBLEViewGONE = ((viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGetInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0xe is 0x8, 0x4 and 0x2 combined: isLoading is read only for a full pass, a
                // model change or its own change.
                if ((dirtyFlags & 0xeL) != 0) {



                        if (viewModel != null) {
                            // read viewModel.isLoading
                            viewModelIsLoading = viewModel.isLoading;
                        }
                        // Points slot 1 at the current model's isLoading each time this block
                        // runs; with no model it stays null, so refreshing is set to false.
                        updateRegistration(1, viewModelIsLoading);


                        if (viewModelIsLoading != null) {
                            // read viewModel.isLoading.get()
                            viewModelIsLoadingGet = viewModelIsLoading.get();
                        }
                }
        }
        // 0xc is 0x8 or 0x4: the list gets the model again only when the reference changes or on a
        // full pass, not when unreadCount or isLoading changes alone.
        if ((dirtyFlags & 0xcL) != 0) {

            com.solletra.Bindings.setViewModel(this.feedList, viewModel);
        }
        // Both listeners are fixed objects, attached only on a full invalidation.
        if ((dirtyFlags & 0x8L) != 0) {

            this.inbox.setOnClickListener(mCallback11);
            this.swipeLayout.setOnRefreshListener(mCallback10);
        }
        // Guarded by the same 0xe mask as the read, so the false default of viewModelIsLoadingGet
        // is never written when the read was skipped. Example: an unreadCount notification sets
        // 0x1. Since 0x1 & 0xe is zero, the indicator keeps its state, while 0x1 & 0xd updates the
        // marker.
        if ((dirtyFlags & 0xeL) != 0) {

            this.swipeLayout.setRefreshing(viewModelIsLoadingGet);
        }
        // Uses the same 0xd mask as the unreadCount read, so the GONE default is never applied on
        // a pass that skipped that read.
        if ((dirtyFlags & 0xdL) != 0) {

            this.unreadMark.setVisibility(viewModelUnreadCountDynamicUtilSafeUnboxViewModelUnreadCountGetInt0ViewVISIBLEViewGONE);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel

            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.solletra.feed.FeedViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // The clicked view is passed to the model's inbox method; with no model bound, the
                // click is ignored.
                viewModel.inbox(callbackArg_0);
            }
    }
    public final void _internalCallbackOnRefresh(int sourceId) {
        // localize variables for thread safety
        // viewModel

            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.solletra.feed.FeedViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // A refresh gesture with no model bound is dropped.
                viewModel.onRefresh();
            }
    }
    public static FeedFragmentBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FeedFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view without a tag fails as well, because equals with null is false.
        if (!"layout/feed_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FeedFragmentBinding(bindingComponent, view);
    }
}
