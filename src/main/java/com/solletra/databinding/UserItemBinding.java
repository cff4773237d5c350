/*
 * Binds a user list item to a UserViewModel. The model's observed user field supplies the avatar,
 * username and follower-count text, and a click on the item root calls openProfile. Changes to the
 * model or its user field set bits in mDirtyFlags and request a rebind. executeBindings then reads
 * the user once, fills the three views and, on a full refresh only, attaches the click listener.
 * bind checks the root tag before constructing.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class UserItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Fills slot 4, which the constructor reads as usernameLayout, the one view whose tag it
        // leaves alone.
        sViewsWithIds.put(2131886691, 4);
    }
    // views
    public final android.widget.TextView followers;
    private final android.support.constraint.ConstraintLayout itemRoot;
    public final android.widget.ImageView preview;
    public final android.widget.TextView username;
    public final android.widget.LinearLayout usernameLayout;
    // variables
    private com.solletra.UserViewModel mViewModel;
    /**
     * Bit 0x1 marks a user-field change, 0x2 a new or notified view model, and 0x4 a full refresh.
     * invalidateAll overwrites the initial -1.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener profileClickListener;

    public UserItemBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 observes the user field and slot 1 the view model.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.followers = (android.widget.TextView) bindings[3];
        this.followers.setTag(null);
        this.itemRoot = (android.support.constraint.ConstraintLayout) bindings[0];
        this.itemRoot.setTag(null);
        this.preview = (android.widget.ImageView) bindings[1];
        this.preview.setTag(null);
        this.username = (android.widget.TextView) bindings[2];
        this.username.setTag(null);
        this.usernameLayout = (android.widget.LinearLayout) bindings[4];
        setRootTag(root);
        // listeners
        profileClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies within the 0x7 mask, so it alone refreshes all text and the image and
                // also sets the listener.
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
            // Only id 17 is accepted. Other ids report false.
            if (17 == variableId) {
                setViewModel((com.solletra.UserViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setViewModel(com.solletra.UserViewModel viewModel) {
        // Switches the slot 1 observation to the new model so its events reach onChangeViewModel.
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
                return onChangeViewModelUser((android.databinding.ObservableField<com.solletra.core.UserInfo>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.solletra.UserViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelUser(android.databinding.ObservableField<com.solletra.core.UserInfo> ViewModelUser, int fieldId) {
        // Only whole-field change events (fieldId 0) dirty the binding. Other ids return false.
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
    private boolean onChangeViewModel(com.solletra.UserViewModel ViewModel, int fieldId) {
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
            // Taking and clearing the bits under the lock keeps changes made during the pass for a
            // later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelUserGetAvatar = null;
        android.databinding.ObservableField<com.solletra.core.UserInfo> viewModelUser = null;
        java.lang.String followersResourcesGetStringViewModelUserGetFollowersCount = null;
        java.lang.String viewModelUserGetUsername = null;
        com.solletra.core.UserInfo viewModelUserGet = null;
        com.solletra.UserViewModel viewModel = mViewModel;
        int viewModelUserGetFollowersCount = 0;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.user
                    viewModelUser = viewModel.user;
                }
                // Follows the current model's user field, or stops observing when there is none.
                updateRegistration(0, viewModelUser);

                if (viewModelUser != null) {
                    // read viewModel.user.get()
                    viewModelUserGet = viewModelUser.get();
                }

                // With no user, avatar and username stay null and the count stays 0.
                if (viewModelUserGet != null) {
                    // read viewModel.user.get().avatar
                    viewModelUserGetAvatar = viewModelUserGet.getAvatar();
                    // read viewModel.user.get().followersCount
                    viewModelUserGetFollowersCount = viewModelUserGet.getFollowersCount();
                    // read viewModel.user.get().username
                    viewModelUserGetUsername = viewModelUserGet.getUsername();
                }

                // followers text formatted with the follower count
                followersResourcesGetStringViewModelUserGetFollowersCount = this.followers.getResources().getString(2131362147, java.lang.Integer.valueOf(viewModelUserGetFollowersCount));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.followers, followersResourcesGetStringViewModelUserGetFollowersCount);
            com.solletra.Bindings.setCircleImageFromUrl(this.preview, viewModelUserGetAvatar);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.username, viewModelUserGetUsername);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Set only on a full refresh because the listener object is fixed.
            this.itemRoot.setOnClickListener(this.profileClickListener);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.solletra.UserViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // A click with no view model set is ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

                viewModel.openProfile();
        }
    }

    public static UserItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static UserItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any other tag, including null, throws before a binding is built.
        if (!"layout/user_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UserItemBinding(bindingComponent, view);
    }
}
