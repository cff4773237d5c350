/*
 * Connects a video list-row layout to a view model holding an observable video item, and sends
 * clicks on the row to openVideo. setViewModel and observable changes set bits in mDirtyFlags and
 * request a rebind. executeBindings takes and clears those bits and reads every field of the
 * current VideoItem. It fills the author, duration, location, time, title and viewer texts, loads
 * the thumbnail and badge through Bindings helpers, and hides the location when it is empty. Bit
 * 0x4 marks the full rebind that the constructor starts and that attaches the click listener.
 * mDirtyFlags is touched only inside synchronized(this).
 */
package com.solletra.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class SmallVideoItemBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No views are found by id alone; all nine views come from their layout tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.TextView author;
    @NonNull
    public final android.widget.TextView duration;
    @NonNull
    public final android.widget.TextView location;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.ImageView thumb;
    @NonNull
    private final android.widget.TextView badge;
    @NonNull
    public final com.github.curioustechizen.ago.RelativeTimeTextView time;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView viewers;
    // variables
    private com.solletra.SmallVideoViewModel mViewModel;
    // dirty flags
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener onClickCallback;

    public SmallVideoItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 2 observable slots: 0 for the view model's video field and 1 for the view
        // model. mapBindings fills 9 slots, with the root in slot 0 and the thumbnail in slot 1.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.author = (android.widget.TextView) bindings[3];
        this.author.setTag(null);
        this.duration = (android.widget.TextView) bindings[5];
        this.duration.setTag(null);
        this.location = (android.widget.TextView) bindings[8];
        this.location.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.thumb = (android.widget.ImageView) bindings[1];
        this.thumb.setTag(null);
        this.badge = (android.widget.TextView) bindings[2];
        this.badge.setTag(null);
        this.time = (com.github.curioustechizen.ago.RelativeTimeTextView) bindings[6];
        this.time.setTag(null);
        this.title = (android.widget.TextView) bindings[7];
        this.title.setTag(null);
        this.viewers = (android.widget.TextView) bindings[4];
        this.viewers.setTag(null);
        setRootTag(root);
        // listeners
        this.onClickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns the full-rebind bit, which passes both the 0x7 test and the 0x4 test in
                // executeBindings.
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

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 17 is accepted. Other ids return false, and a value of the wrong type throws
        // ClassCastException on the cast.
        if (17 == variableId) {
            setViewModel((com.solletra.SmallVideoViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.solletra.SmallVideoViewModel ViewModel) {
        // Moves the slot 1 listener to the new view model, or clears it for null, before the view
        // model is stored and marked dirty with 0x2.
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
                return onChangeViewModelVideo((android.databinding.ObservableField<com.solletra.core.VideoItem>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.solletra.SmallVideoViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelVideo(android.databinding.ObservableField<com.solletra.core.VideoItem> ViewModelVideo, int fieldId) {
        // Only fieldId 0 marks the video dirty; other property ids return false and request no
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
    private boolean onChangeViewModel(com.solletra.SmallVideoViewModel ViewModel, int fieldId) {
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
        // The flags are read and cleared under one lock, so an update that arrives during binding
        // sets fresh bits and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelVideoFormattedTime = null;
        java.lang.String viewModelVideoUsername = null;
        android.databinding.ObservableField<com.solletra.core.VideoItem> viewModelVideo = null;
        com.solletra.core.VideoItem viewModelVideoGet = null;
        java.lang.String viewModelVideoRelativeTime = null;
        boolean viewModelVideoLocationIsEmpty = false;
        com.solletra.SmallVideoViewModel viewModel = mViewModel;
        java.lang.String viewModelVideoLocation = null;
        java.lang.String viewModelVideoAmountString = null;
        java.lang.String viewModelVideoTitle = null;
        java.lang.String viewModelVideoThumb = null;
        int viewModelVideoLocationEmptyViewGONEViewVISIBLE = 0;

        // 0x7 means video, view model or full rebind. Every view reads from the same VideoItem, so
        // all of them are recomputed together.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.video
                    viewModelVideo = viewModel.video;
                }
                // Keeps slot 0 registered on the current view model's video field, so a new
                // VideoItem set into it triggers onFieldChange case 0.
                updateRegistration(0, viewModelVideo);

            if (viewModelVideo != null) {
                // read viewModel.video.get()
                viewModelVideoGet = viewModelVideo.get();
            }


            // With no view model, field or item, every string stays null, viewModelVideoGet stays
            // null, and those nulls are all pushed to the views below.
            if (viewModelVideoGet != null) {
                // read viewModel.video.get().formattedTime
                viewModelVideoFormattedTime = viewModelVideoGet.getFormattedTime();
                // read viewModel.video.get().username
                viewModelVideoUsername = viewModelVideoGet.getUsername();
                // read viewModel.video.get().relativeTime
                viewModelVideoRelativeTime = viewModelVideoGet.getRelativeTime();
                // read viewModel.video.get().location
                viewModelVideoLocation = viewModelVideoGet.getLocation();
                // read viewModel.video.get().amountString
                viewModelVideoAmountString = viewModelVideoGet.getAmountString();
                // read viewModel.video.get().title
                viewModelVideoTitle = viewModelVideoGet.getTitle();
                // read viewModel.video.get().thumb
                viewModelVideoThumb = viewModelVideoGet.getThumb();
            }


            // Example: location "" gives isEmpty true and View.GONE, while "Berlin" gives false
            // and View.VISIBLE. A null location skips this check, leaves false and so shows the
            // location view with a null text.
            if (viewModelVideoLocation != null) {
                // read viewModel.video.get().location.isEmpty()
                viewModelVideoLocationIsEmpty = viewModelVideoLocation.isEmpty();
            }
        if((dirtyFlags & 0x7L) != 0) {
            if(viewModelVideoLocationIsEmpty) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }


                // read viewModel.video.get().location.isEmpty() ? View.GONE : View.VISIBLE
                viewModelVideoLocationEmptyViewGONEViewVISIBLE = ((viewModelVideoLocationIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // The location text is set first, and its visibility then follows from the emptiness
        // computed above.
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.author, viewModelVideoUsername);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.duration, viewModelVideoFormattedTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.location, viewModelVideoLocation);
            this.location.setVisibility(viewModelVideoLocationEmptyViewGONEViewVISIBLE);
            // The thumbnail receives only the thumb string, while updateBadge receives the whole
            // VideoItem, which may be null.
            com.solletra.Bindings.setImageFromUrl(this.thumb, viewModelVideoThumb);
            com.solletra.Bindings.updateBadge(this.badge, viewModelVideoGet);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.time, viewModelVideoRelativeTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelVideoTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.viewers, viewModelVideoAmountString);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The whole row is the click target. The listener is set only on a full rebind and the
            // same instance stays attached.
            this.rootLayout.setOnClickListener(this.onClickCallback);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.solletra.SmallVideoViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click with no view model set does nothing. Otherwise openVideo is called without the
        // clicked view.
        if (viewModelJavaLangObjectNull) {




            viewModel.openVideo();
        }
    }
    @NonNull
    public static SmallVideoItemBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SmallVideoItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view must carry the tag "layout/small_video_item_0". Any other tag, or none, throws
        // a RuntimeException before the constructor runs.
        if (!"layout/small_video_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SmallVideoItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.video
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): location not empty
        flag 4 (0x10L): location empty
    flag mapping end*/
}
