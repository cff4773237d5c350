/*
 * Connects a TagViewModel to a screen of views: its title, subscribing flag, loading flag and info
 * feed the title text, the uploads count text, the follow and unfollow buttons, the progress bar,
 * the swipe refresh state and the video RecyclerView. Clicks and swipe refreshes go back to the
 * view model through numbered callbacks. All work is tracked in the mDirtyFlags bitmask.
 * setViewModel, invalidateAll and the observable change handlers set bits in it under a lock.
 * executeBindings takes a snapshot of the mask, clears it, and updates only the views whose mask
 * overlaps the snapshot.
 */
package com.solletra.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;

import com.solletra.Bindings;
import com.solletra.tag.HashTagInfo;
import com.solletra.tag.TagViewModel;

/**
 * Implementing both callback interfaces lets the four listener objects below forward into
 * _internalCallbackOnClick and _internalCallbackOnRefresh with a numeric source id.
 */
public class TagVideoListBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener, android.databinding.generated.callback.OnRefreshListener.Listener {

    /**
     * Both are null, so no included layouts and no id-only views are handed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =  null;
    private static final android.util.SparseIntArray sViewsWithIds =  null;

    public final android.widget.ImageButton back;
    public final android.widget.Button follow;
    /**
     * The container is bindings[0], the root view, and is looked up only so its tag can be
     * cleared.
     */
    private final android.widget.LinearLayout container;

    private final android.widget.TextView titleView;

    private final android.widget.TextView uploadsCountView;

    private final android.support.v7.widget.RecyclerView videoList;
    public final me.zhanghai.android.materialprogressbar.MaterialProgressBar progress;
    public final android.support.v4.widget.SwipeRefreshLayout swipeLayout;
    public final android.widget.Button unfollow;
    // holder for the data
    private TagViewModel mViewModel;

    /**
     * Bits: 0x1 title, 0x2 subscribing, 0x4 isLoading, 0x8 info, 0x10 view model replaced, 0x20
     * full invalidate. Starting at -1 keeps hasPendingBindings true until the constructor's
     * invalidateAll narrows the mask to 0x20.
     */
    private long mDirtyFlags = -1L;
    /**
     * Source ids are back 1, unfollow 2, follow 3 and refresh 4, and each id selects a branch in
     * the callback methods.
     */
    private final android.view.View.OnClickListener followCallback;
    private final android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refreshCallback;
    private final android.view.View.OnClickListener backCallback;
    private final android.view.View.OnClickListener unfollowCallback;

    public TagVideoListBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 5 is the number of observable slots; indices 0 to 4 are the ones used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 5);
        // Nine views are found, and each array index must match the cast applied to it below.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.back = (android.widget.ImageButton) bindings[1];
        // Each tag is only used to find its view, so it is cleared once the view is cast.
        this.back.setTag(null);
        this.follow = (android.widget.Button) bindings[6];
        this.follow.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.titleView = (android.widget.TextView) bindings[2];
        this.titleView.setTag(null);
        this.uploadsCountView = (android.widget.TextView) bindings[3];
        this.uploadsCountView.setTag(null);
        this.videoList = (android.support.v7.widget.RecyclerView) bindings[8];
        this.videoList.setTag(null);
        this.progress = (me.zhanghai.android.materialprogressbar.MaterialProgressBar) bindings[5];
        this.progress.setTag(null);
        this.swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[7];
        this.swipeLayout.setTag(null);
        this.unfollow = (android.widget.Button) bindings[4];
        this.unfollow.setTag(null);
        // Stores this binding on the root view so it can later be fetched from it.
        setRootTag(root);
        // listeners
        this.followCallback = new android.databinding.generated.callback.OnClickListener(this, 3);
        this.refreshCallback = new android.databinding.generated.callback.OnRefreshListener(this, 4);
        this.backCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.unfollowCallback = new android.databinding.generated.callback.OnClickListener(this, 2);
        // This must run after the listeners exist, because its 0x20 bit is what makes the first
        // executeBindings attach them.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // The value is assigned, not ORed. 0x20 appears in every mask tested in
                // executeBindings, so every view is rebound.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit is still waiting for executeBindings to clear it.
     */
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
        // Only id 17 is handled, the same id that setViewModel passes to notifyPropertyChanged.
        // Any other id returns false, so the caller knows this binding does not hold that
        // variable.
        if (17 == variableId) {
            setViewModel((TagViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(TagViewModel ViewModel) {
        // Slot 4 observes the view model object itself, so its change events reach
        // onChangeViewModel.
        updateRegistration(4, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is part of every mask, so a new view model makes executeBindings reread all
            // four observables and rebind the list.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration. Each known slot sets one
        // dirty bit and returns true so a rebind is scheduled; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitle((android.databinding.ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelSubscribing((android.databinding.ObservableField<Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelIsLoading((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelInfo((android.databinding.ObservableField<com.solletra.tag.HashTagInfo>) object, fieldId);
            case 4 :
                return onChangeViewModel((TagViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTitle(android.databinding.ObservableField<String> ViewModelTitle, int fieldId) {
        // Only fieldId 0, a change to the whole object, sets the dirty bit; any other property id
        // returns false and triggers nothing.
        switch (fieldId) {
            case 0 :
                if (true) {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
        }
        return false;
    }
    private boolean onChangeViewModelSubscribing(android.databinding.ObservableField<Boolean> ViewModelSubscribing, int fieldId) {
        switch (fieldId) {
            case 0 :
                if (true) {
                    synchronized(this) {
                        mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(android.databinding.ObservableBoolean ViewModelIsLoading, int fieldId) {
        switch (fieldId) {
            case 0 :
                if (true) {
                    synchronized(this) {
                        mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
        }
        return false;
    }
    private boolean onChangeViewModelInfo(android.databinding.ObservableField<com.solletra.tag.HashTagInfo> ViewModelInfo, int fieldId) {
        switch (fieldId) {
            case 0 :
                if (true) {
                    synchronized(this) {
                        mDirtyFlags |= 0x8L;
                    }
                    return true;
                }
        }
        return false;
    }
    /**
     * fieldId 0 on the view model sets 0x10, the same bit setViewModel sets, which forces a full
     * reread.
     */
    private boolean onChangeViewModel(TagViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0 :
                if (true) {
                    synchronized(this) {
                        mDirtyFlags |= 0x10L;
                    }
                    return true;
                }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the mask under the lock means a change that arrives during binding
        // sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelIsLoadingGet = false;
        ObservableField<String> viewModelTitle = null;
        int viewModelInfoMcount = 0;
        int unfollowVisibility = 0;
        String viewModelTitleGet = null;
        int followVisibility = 0;
        HashTagInfo viewModelInfoGet = null;
        ObservableField<Boolean> viewModelSubscribing = null;
        boolean viewModelNotFollow = false;
        ObservableBoolean viewModelIsLoading = null;
        boolean subscribingUnboxed = false;
        boolean viewModelInfoFollow = false;
        Boolean viewModelSubscribingGet = null;
        String uploadsCountText = null;
        ObservableField<HashTagInfo> viewModelInfo = null;
        int progressVisibility = 0;
        // mViewModel is read once, so every view in this pass uses the same view model even if
        // setViewModel runs meanwhile.
        TagViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3fL) != 0) {
            // 0x31 means the title, the view model or a full invalidate changed.
            if ((dirtyFlags & 0x31L) != 0) {
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.title;
                }
                // Re-registering slot 0 moves the listener to the current title field. With no
                // view model, null is registered and the title text is cleared.
                updateRegistration(0, viewModelTitle);
                if (viewModelTitle != null) {
                    // read viewModel.title.get()
                    viewModelTitleGet = viewModelTitle.get();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                if (viewModel != null) {
                    // read viewModel.subscribing
                    viewModelSubscribing = viewModel.subscribing;
                }
                updateRegistration(1, viewModelSubscribing);
                if (viewModelSubscribing != null) {
                    // read viewModel.subscribing.get()
                    viewModelSubscribingGet = viewModelSubscribing.get();
                }
                // safeUnbox turns a null Boolean into false, so a missing view model or an unset
                // field counts as not subscribing.
                subscribingUnboxed = DynamicUtil.safeUnbox(viewModelSubscribingGet);
                if ((dirtyFlags & 0x32L) != 0) {
                    if (subscribingUnboxed) {
                        // Bits from 0x100 upward exist only in this local copy; they record which
                        // branch was taken during this pass.
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                // progress is shown while subscribing
                progressVisibility = subscribingUnboxed ? View.VISIBLE : View.GONE;
            }
            // 0x34 means isLoading, the view model or a full invalidate changed.
            if ((dirtyFlags & 0x34L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelIsLoading = viewModel.isLoading;
                }
                updateRegistration(2, viewModelIsLoading);
                if (viewModelIsLoading != null) {
                    // read viewModel.isLoading.get()
                    viewModelIsLoadingGet = viewModelIsLoading.get();
                }
            }
            // 0x3a covers both subscribing and info, because the visibility of the follow buttons
            // depends on both.
            if ((dirtyFlags & 0x3aL) != 0) {
                if (viewModel != null) {
                    // read viewModel.info
                    viewModelInfo = viewModel.info;
                }
                updateRegistration(3, viewModelInfo);
                if (viewModelInfo != null) {
                    // read viewModel.info.get()
                    viewModelInfoGet = viewModelInfo.get();
                }
                // The narrower 0x38 mask skips formatting the uploads text when only subscribing
                // changed.
                if ((dirtyFlags & 0x38L) != 0) {
                    if (viewModelInfoGet != null) {
                        // read viewModel.info.get().mcount
                        viewModelInfoMcount = viewModelInfoGet.getMcount();
                    }
                    // string resource uploads_with_count
                    uploadsCountText = uploadsCountView.getResources().getString(2131362413, Integer.valueOf(viewModelInfoMcount));
                }
                // Null info leaves follow false, so the tag is treated as not followed.
                if (viewModelInfoGet != null) {
                    // read viewModel.info.get().follow
                    viewModelInfoFollow = viewModelInfoGet.isFollow();
                }
                if ((dirtyFlags & 0x3aL) != 0) {
                    if (viewModelInfoFollow) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                viewModelNotFollow = !viewModelInfoFollow;
                if ((dirtyFlags & 0x3aL) != 0) {
                    if (viewModelNotFollow) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
            }
        }
        // Whenever the 0x3a block ran, it set either 0x100 or 0x1000, so this block runs then too.
        // For example, if only info changed (0x8), the 0x32 block was skipped and
        // subscribingUnboxed would be false; this block rereads the real value before visibility
        // is decided.
        if ((dirtyFlags & 0x1100L) != 0) {
            if (viewModel != null) {
                // read viewModel.subscribing
                viewModelSubscribing = viewModel.subscribing;
            }
            updateRegistration(1, viewModelSubscribing);
            if (viewModelSubscribing != null) {
                // read viewModel.subscribing.get()
                viewModelSubscribingGet = viewModelSubscribing.get();
            }
            subscribingUnboxed = DynamicUtil.safeUnbox(viewModelSubscribingGet);
            if ((dirtyFlags & 0x32L) != 0) {
                if (subscribingUnboxed) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
        }

        if ((dirtyFlags & 0x3aL) != 0) {
            // unfollow is hidden when not following or while subscribing
            boolean hideUnfollow = viewModelNotFollow ? true : subscribingUnboxed;
            // follow is hidden when already following or while subscribing
            boolean hideFollow = viewModelInfoFollow ? true : subscribingUnboxed;
            if ((dirtyFlags & 0x3aL) != 0) {
                if (hideUnfollow) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3aL) != 0) {
                if (hideFollow) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            unfollowVisibility = hideUnfollow ? View.GONE : View.VISIBLE;
            followVisibility = hideFollow ? View.GONE : View.VISIBLE;
        }
        // Listeners are attached only on a full invalidate, which the constructor triggers.
        // setViewModel does not reattach them, because the callbacks read mViewModel when they
        // fire.
        if ((dirtyFlags & 0x20L) != 0) {
            this.back.setOnClickListener(backCallback);
            this.follow.setOnClickListener(followCallback);
            this.swipeLayout.setOnRefreshListener(refreshCallback);
            this.unfollow.setOnClickListener(unfollowCallback);
        }
        // Both buttons are updated together because each visibility depends on the same follow and
        // subscribing values.
        if ((dirtyFlags & 0x3aL) != 0) {
            this.follow.setVisibility(followVisibility);
            this.unfollow.setVisibility(unfollowVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, viewModelTitleGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            TextViewBindingAdapter.setText(this.uploadsCountView, uploadsCountText);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // 0x30 means the list is rebound only when the view model is replaced or on a full
            // invalidate, not on changes to its fields.
            Bindings.setViewModel(this.videoList, viewModel);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            this.progress.setVisibility(progressVisibility);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // The spinner of the swipe layout follows isLoading, which is false when there is no
            // view model.
            this.swipeLayout.setRefreshing(viewModelIsLoadingGet);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Case 1 calls back(). Cases 2 and 3 both call toggleFollow, so the follow and unfollow
        // buttons differ only in which one is visible.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                TagViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.back();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                TagViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleFollow();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                TagViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleFollow();
                }
                break;
            }
        }
    }
    @Override
    public final void _internalCallbackOnRefresh(int sourceId ) {
        // localize variables for thread safety
        // viewModel
        TagViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The refresh listener is the only user of this method, so sourceId is not checked; a null
        // view model makes a refresh do nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.onRefresh();
        }
    }
    public static TagVideoListBinding bind(android.view.View view) {
        // Uses the default DataBindingComponent, which is set through DataBindingUtil.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static TagVideoListBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry this layout tag; any other tag, including null, throws before
        // any view is cast.
        if (!"layout/tag_video_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TagVideoListBinding(bindingComponent, view);
    }
}
