/*
 * Connects a list-row layout with three texts to a view model holding an observable tag item, and
 * sends clicks on the row to openTag. setViewModel and observable changes set bits in mDirtyFlags
 * and request a rebind. executeBindings takes and clears those bits, reads the current TagItem and
 * writes its name, followers and amount as text. Bit 0x4 marks a full rebind. It is set by the
 * constructor through invalidateAll, and the click listener is attached only when that bit is
 * present. mDirtyFlags is touched only inside synchronized(this).
 */
package com.solletra.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class SearchTagItemBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The layout has no views that are found only by id; all four views come from their layout
        // tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.TextView followers;
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.TextView mcount;
    @NonNull
    public final android.widget.TextView name;
    // variables
    private com.solletra.search.tag.SearchTagItemViewModel mViewModel;
    // dirty flags
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener onClickCallback;

    public SearchTagItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 2 observable slots: 0 for the view model's tag field and 1 for the view model.
        // mapBindings fills 4 slots, with the root in slot 0.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.followers = (android.widget.TextView) bindings[2];
        this.followers.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mcount = (android.widget.TextView) bindings[3];
        this.mcount.setTag(null);
        this.name = (android.widget.TextView) bindings[1];
        this.name.setTag(null);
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

    /**
     * Only id 17 is accepted. Any other id returns false, and a value of the wrong type throws
     * ClassCastException on the cast.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (17 == variableId) {
            setViewModel((com.solletra.search.tag.SearchTagItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.solletra.search.tag.SearchTagItemViewModel ViewModel) {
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
                return onChangeViewModelTag((android.databinding.ObservableField<com.solletra.core.TagItem>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.solletra.search.tag.SearchTagItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTag(android.databinding.ObservableField<com.solletra.core.TagItem> ViewModelTag, int fieldId) {
        // Only fieldId 0 marks the tag dirty; other property ids are ignored and no rebind is
        // requested.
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
    private boolean onChangeViewModel(com.solletra.search.tag.SearchTagItemViewModel ViewModel, int fieldId) {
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
        // The flags are read and cleared under one lock, so changes made during binding set fresh
        // bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.solletra.core.TagItem viewModelTagGet = null;
        java.lang.String viewModelTagNameJavaLangString = null;
        int viewModelTagAmount = 0;
        java.lang.String viewModelTagFollowersJavaLangString = null;
        int viewModelTagFollowers = 0;
        java.lang.String viewModelTagAmountJavaLangString = null;
        com.solletra.search.tag.SearchTagItemViewModel viewModel = mViewModel;
        android.databinding.ObservableField<com.solletra.core.TagItem> viewModelTag = null;
        java.lang.String viewModelTagName = null;

        // 0x7 means tag, view model or full rebind. All three texts come from the same TagItem, so
        // they are always recomputed together.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.tag
                    viewModelTag = viewModel.tag;
                }
                // Keeps slot 0 registered on the current view model's tag field, so replacing the
                // TagItem inside it later triggers onFieldChange case 0.
                updateRegistration(0, viewModelTag);

            if (viewModelTag != null) {
                // read viewModel.tag.get()
                viewModelTagGet = viewModelTag.get();
            }


            // Example: name "travel", followers 120 and amount 8 become "#travel", "120" and "8".
            // With no tag item the name stays null and Java concatenation gives "#null", while
            // both counts stay 0 and show "0".
            if (viewModelTagGet != null) {
                // read viewModel.tag.get().name
                viewModelTagName = viewModelTagGet.getName();
                // read viewModel.tag.get().followers
                viewModelTagFollowers = viewModelTagGet.getFollowers();
                // read viewModel.tag.get().amount
                viewModelTagAmount = viewModelTagGet.getAmount();
            }

                // read ("#") + (viewModel.tag.get().name)
                viewModelTagNameJavaLangString = ("#") + (viewModelTagName);


                // read String.valueOf(viewModel.tag.get().followers)
                viewModelTagFollowersJavaLangString = java.lang.String.valueOf(viewModelTagFollowers);


                // read String.valueOf(viewModel.tag.get().amount)
                viewModelTagAmountJavaLangString = java.lang.String.valueOf(viewModelTagAmount);
        }
        // Set under the same mask as the reads, so the texts are never updated from values left
        // over from an earlier pass.
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.followers, viewModelTagFollowersJavaLangString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mcount, viewModelTagAmountJavaLangString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, viewModelTagNameJavaLangString);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The root view is the click target. The listener is set only on a full rebind, and
            // the same instance stays attached afterwards.
            this.rootLayout.setOnClickListener(this.onClickCallback);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.solletra.search.tag.SearchTagItemViewModel viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click with no view model set does nothing. Otherwise openTag is called with no
        // arguments, and the clicked view is not used.
        if (viewModelJavaLangObjectNull) {




            viewModel.openTag();
        }
    }
    @NonNull
    public static SearchTagItemBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SearchTagItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view must carry the tag "layout/search_tag_item_0". Any other tag, or none, throws a
        // RuntimeException before the constructor runs.
        if (!"layout/search_tag_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SearchTagItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.tag
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
