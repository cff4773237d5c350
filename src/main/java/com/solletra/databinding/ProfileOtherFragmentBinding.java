/*
 * Connects a profile screen layout to a view model and a navigation object. The screen has a
 * header, a wallpaper image, username and star texts, a swipe-refresh list and a floating button.
 * Setters store a variable, set a dirty bit in mDirtyFlags and request a rebind. Changes in
 * observables registered with updateRegistration arrive through onFieldChange and set bits in the
 * same way. executeBindings takes and clears the bits, then pushes only the affected values to the
 * views. Clicks on the button go to navigation.goBack and pull-to-refresh goes to
 * viewModel.onRefresh. mDirtyFlags is shared between threads and is only touched inside
 * synchronized(this).
 */
package com.solletra.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ProfileOtherFragmentBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener, android.databinding.generated.callback.OnRefreshListener.Listener {

    /**
     * The layout embeds no included layouts, so mapBindings has nothing to resolve for them.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression are found by id and put into fixed slots
        // of the bindings array: header in slot 7 and header_title in slot 8, after the tagged
        // views in slots 0 to 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.solletra.R.id.header, 7);
        sViewsWithIds.put(com.solletra.R.id.header_title, 8);
    }
    // views
    public final android.widget.RelativeLayout header;
    public final android.widget.LinearLayout headerTitle;
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.support.design.widget.FloatingActionButton fab;
    @NonNull
    private final android.widget.TextView stars;
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    @NonNull
    public final android.support.v4.widget.SwipeRefreshLayout swipeLayout;
    @NonNull
    public final android.widget.TextView username;
    @NonNull
    public final com.solletra.ParallaxImageView wallpaper;
    // variables
    private com.solletra.NavigationBinding mNavigation;
    private com.solletra.profile.other.ProfileOtherViewModel mViewModel;
    // dirty flags
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener onClickCallback;
    private final android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener onRefreshCallback;

    public ProfileOtherFragmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observable slots: 0 for user, 1 for isLoading and 2 for the view
        // model, as used by updateRegistration and onFieldChange. mapBindings walks the tree under
        // root and fills 9 slots.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.header = (android.widget.RelativeLayout) bindings[7];
        this.headerTitle = (android.widget.LinearLayout) bindings[8];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Each view's tag was used only to place it in the array, so it is cleared once the view
        // has been looked up.
        this.rootLayout.setTag(null);
        this.fab = (android.support.design.widget.FloatingActionButton) bindings[4];
        this.fab.setTag(null);
        this.stars = (android.widget.TextView) bindings[6];
        this.stars.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[3];
        this.recyclerView.setTag(null);
        this.swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[2];
        this.swipeLayout.setTag(null);
        this.username = (android.widget.TextView) bindings[5];
        this.username.setTag(null);
        this.wallpaper = (com.solletra.ParallaxImageView) bindings[1];
        this.wallpaper.setTag(null);
        setRootTag(root);
        // listeners
        this.onClickCallback = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.onRefreshCallback = new android.databinding.generated.callback.OnRefreshListener(this, 1);
        // Marks everything dirty and schedules the first executeBindings, which attaches the
        // listeners and fills every view.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing the initial -1L. Bit 0x10 alone passes every
                // test in executeBindings, because each mask there (0x17, 0x15, 0x14, 0x16, 0x10)
                // contains it.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Reports only this binding's own flags; 0 means the last executeBindings has consumed every
     * change.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable by id: 9 goes to setNavigation and 17 to setViewModel. Any other id
     * returns false so the caller knows this layout has no such variable. A value of the wrong
     * type for a matched id fails with ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (9 == variableId) {
            setNavigation((com.solletra.NavigationBinding) variable);
        }
        else if (17 == variableId) {
            setViewModel((com.solletra.profile.other.ProfileOtherViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setNavigation(@Nullable com.solletra.NavigationBinding Navigation) {
        this.mNavigation = Navigation;
        synchronized(this) {
            // Bit 0x8 is set, but no branch of executeBindings tests it. The click callback reads
            // mNavigation when the button is clicked, so a new navigation takes effect without any
            // view update.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.solletra.profile.other.ProfileOtherViewModel ViewModel) {
        // Registering in slot 2 moves the listener from the previous view model to the new one, or
        // to none when it is null. The new view model's own changes then reach onFieldChange case
        // 2.
        updateRegistration(2, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration. Returning true tells the caller that a
     * rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelUser((android.databinding.ObservableField<com.solletra.core.UserInfo>) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoading((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModel((com.solletra.profile.other.ProfileOtherViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelUser(android.databinding.ObservableField<com.solletra.core.UserInfo> ViewModelUser, int fieldId) {
        // Only fieldId 0 sets the user bit. Any other property id leaves the flags alone and
        // returns false, so no rebind is requested.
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
    private boolean onChangeViewModelIsLoading(android.databinding.ObservableBoolean ViewModelIsLoading, int fieldId) {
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
    private boolean onChangeViewModel(com.solletra.profile.other.ProfileOtherViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    // A change reported by the view model itself sets 0x4, the same bit as
                    // replacing it, so every branch that depends on the view model runs again.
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
        // The flags are copied and zeroed under one lock. A change that lands while the views are
        // being updated sets a new bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelUserStars = null;
        com.solletra.core.UserInfo viewModelUserGet = null;
        android.databinding.ObservableBoolean viewModelIsLoading = null;
        java.lang.String viewModelUserUsername = null;
        boolean viewModelIsLoadingGet = false;
        java.lang.String viewModelUserWallpaper = null;
        com.solletra.NavigationBinding navigation = mNavigation;
        com.solletra.profile.other.ProfileOtherViewModel viewModel = mViewModel;
        android.databinding.ObservableField<com.solletra.core.UserInfo> viewModelUser = null;

        // 0x17 covers full rebind, view model, isLoading and user, but not navigation. A change
        // that sets only 0x8 therefore skips every read.
        if ((dirtyFlags & 0x17L) != 0) {


            // Example: a new value set in viewModel.user gives flags 0x1. That matches 0x15 but
            // not 0x16, so the texts and the wallpaper refresh while the refresh spinner is left
            // as it is.
            if ((dirtyFlags & 0x15L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.user
                        viewModelUser = viewModel.user;
                    }
                    // Registering again on each pass keeps slot 0 on the current view model's user
                    // field after the view model is replaced, and clears slot 0 when there is no
                    // field.
                    updateRegistration(0, viewModelUser);

                if (viewModelUser != null) {
                    // read viewModel.user.get()
                    viewModelUserGet = viewModelUser.get();
                }


                // A missing view model, field or user leaves stars, username and wallpaper null.
                // Those nulls are still pushed to the views below.
                if (viewModelUserGet != null) {
                    // read viewModel.user.get().stars
                    viewModelUserStars = viewModelUserGet.getStars();
                    // read viewModel.user.get().username
                    viewModelUserUsername = viewModelUserGet.getUsername();
                    // read viewModel.user.get().wallpaper
                    viewModelUserWallpaper = viewModelUserGet.getWallpaper();
                }
            }
            if ((dirtyFlags & 0x16L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading = viewModel.isLoading;
                    }
                    // When isLoading can't be read, viewModelIsLoadingGet stays false and
                    // setRefreshing(false) is applied below.
                    updateRegistration(1, viewModelIsLoading);

                if (viewModelIsLoading != null) {
                    // read viewModel.isLoading.get()
                    viewModelIsLoadingGet = viewModelIsLoading.get();
                }
            }
        }
        // Only a full rebind sets 0x10, and the constructor triggers one, so the listeners are
        // attached on the first pass.
        if ((dirtyFlags & 0x10L) != 0) {

            this.fab.setOnClickListener(this.onClickCallback);
            this.swipeLayout.setOnRefreshListener(this.onRefreshCallback);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.stars, viewModelUserStars);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.username, viewModelUserUsername);
            com.solletra.Bindings.updateWallpaper(this.wallpaper, viewModelUserWallpaper);
        }
        // 0x14 means full rebind or view model. The whole view model, which may be null, is handed
        // to the recycler view through Bindings.setViewModel.
        if ((dirtyFlags & 0x14L) != 0) {

            com.solletra.Bindings.setViewModel(this.recyclerView, viewModel);
        }
        if ((dirtyFlags & 0x16L) != 0) {

            this.swipeLayout.setRefreshing(viewModelIsLoadingGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // navigation
        com.solletra.NavigationBinding navigation = mNavigation;
        // navigation != null
        boolean navigationJavaLangObjectNull = false;



        navigationJavaLangObjectNull = (navigation) != (null);
        // A click with no navigation set does nothing. Otherwise the clicked view is passed on to
        // goBack.
        if (navigationJavaLangObjectNull) {



            navigation.goBack(callbackArg_0);
        }
    }
    public final void _internalCallbackOnRefresh(int sourceId ) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.solletra.profile.other.ProfileOtherViewModel viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A pull-to-refresh with no view model set does nothing. The spinner's state still comes
        // only from viewModel.isLoading, through slot 1.
        if (viewModelJavaLangObjectNull) {




            viewModel.onRefresh();
        }
    }
    @NonNull
    public static ProfileOtherFragmentBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ProfileOtherFragmentBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/profile_other_fragment_0". A view with another tag,
        // or with none, throws a RuntimeException before any cast into the bindings array.
        if (!"layout/profile_other_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileOtherFragmentBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.user
        flag 1 (0x2L): viewModel.isLoading
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): navigation
        flag 4 (0x10L): null
    flag mapping end*/
}
