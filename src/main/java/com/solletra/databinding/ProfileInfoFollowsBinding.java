/*
 * Fills a Button with how many users this user follows and up to three badge images of those
 * users, then sends Button clicks to a navigation delegate's openFollowing. The setters record a
 * dirty bit under the object lock and request a rebind. executeBindings consumes the bits and
 * touches only the views that depend on them. The 0x1 bit, for the navigation, affects no view;
 * 0x2, for the user, refreshes the text and images; 0x4, the full refresh, also attaches the click
 * listener.
 */
package com.solletra.databinding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;

import com.solletra.Bindings;
import com.solletra.core.UserInfo;
import com.solletra.profile.ProfileBaseDelegate;

public class ProfileInfoFollowsBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts and no id-only views are passed to mapBindings.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    public final android.widget.Button following;
    public final android.widget.ImageView following1;
    public final android.widget.ImageView following2;
    public final android.widget.ImageView following3;
    private final android.widget.RelativeLayout mboundView0;
    // variables
    private com.solletra.profile.ProfileBaseDelegate mNavigation;
    /**
     * A null user is shown as a count of 0 with every image hidden.
     */
    private com.solletra.core.UserInfo mUser;
    // listeners
    private final android.view.View.OnClickListener mCallback9;

    public ProfileInfoFollowsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Here index 0 is the root, 1 to 3 are the images and 4 is the Button.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.following = (android.widget.Button) bindings[4];
        // Each bound view's tag is cleared after lookup.
        this.following.setTag(null);
        this.following1 = (android.widget.ImageView) bindings[1];
        this.following1.setTag(null);
        this.following2 = (android.widget.ImageView) bindings[2];
        this.following2.setTag(null);
        this.following3 = (android.widget.ImageView) bindings[3];
        this.following3.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Marks a full refresh so the first pass binds every view and the listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment is enough, because 0x4 alone makes executeBindings refresh
                // every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first executeBindings clears the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 9 and 15 are the ones the two setters report to notifyPropertyChanged. Other ids
        // return false, and a mistyped value throws on the cast.
        if (9 == variableId) {
            setNavigation((com.solletra.profile.ProfileBaseDelegate) variable);
        }
        else if (15 == variableId) {
            setUser((com.solletra.core.UserInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setNavigation(com.solletra.profile.ProfileBaseDelegate Navigation) {
        // The stored delegate is read at click time; bit 0x1 triggers no view changes.
        this.mNavigation = Navigation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setUser(com.solletra.core.UserInfo User) {
        // Bit 0x2 makes the next pass recompute the text, visibilities and URLs.
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no observed field ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the bits in one locked step means a setter that runs mid-pass
            // schedules a new pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String userFollowingBadges2 = null;
        boolean userFollowingBadgesLengthInt1 = false;
        int userFollowingBadgesLengthInt0ViewVISIBLEViewGONE = 0;
        int userFollowingBadgesLengthInt2ViewVISIBLEViewGONE = 0;
        String[] userFollowingBadges = null;
        String userFollowingBadges1 = null;
        ProfileBaseDelegate mNavigation = this.mNavigation;
        String userFollowingBadgesLengthInt1UserFollowingBadges1JavaLangObjectNull = null;
        String userFollowingBadgesLengthInt0UserFollowingBadges0JavaLangObjectNull = null;
        String userFollowingBadgesLengthInt2UserFollowingBadges2JavaLangObjectNull = null;
        int userFollowsCount = 0;
        UserInfo user = mUser;
        String followingAndroidStringFollowingWithCountUserFollowsCount = null;
        boolean userFollowingBadgesLengthInt0 = false;
        int userFollowingBadgesLengthInt1ViewVISIBLEViewGONE = 0;
        int userFollowingBadgesLength = 0;
        String userFollowingBadges0 = null;
        boolean userFollowingBadgesLengthInt2 = false;
        // Runs when the user changed (0x2) or on a full refresh (0x4).
        if ((dirtyFlags & 0x6L) != 0) {
            if (user != null) {
                userFollowingBadges = user.getFollowingBadges();
                userFollowsCount = user.getFollowsCount();
            }
            // The length stays 0 for a null array, so all three images are hidden.
            if (userFollowingBadges != null) {
                userFollowingBadgesLength = userFollowingBadges.length;
            }
            // The follows count is the format argument of this string resource.
            followingAndroidStringFollowingWithCountUserFollowsCount = following.getResources()
                    .getString(2131362149, Integer.valueOf(userFollowsCount));
            // For example, with 4 badges all three checks are true. Only indexes 0 to 2 are used,
            // so the fourth badge is never shown.
            userFollowingBadgesLengthInt1 = userFollowingBadgesLength > 1;
            userFollowingBadgesLengthInt0 = userFollowingBadgesLength > 0;
            userFollowingBadgesLengthInt2 = userFollowingBadgesLength > 2;
            // Only 0x400, 0x100 and 0x1000 among these local bits are read later; they gate the
            // reads of indexes 0, 1 and 2.
            if ((dirtyFlags & 0x6L) != 0) {
                if (userFollowingBadgesLengthInt1) {
                    dirtyFlags |= 0x100L | 0x4000L;
                } else {
                    dirtyFlags |= 0x80L | 0x2000L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (userFollowingBadgesLengthInt0) {
                    dirtyFlags |= 0x10L | 0x400L;
                } else {
                    dirtyFlags |= 0x8L | 0x200L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (userFollowingBadgesLengthInt2) {
                    dirtyFlags |= 0x40L | 0x1000L;
                } else {
                    dirtyFlags |= 0x20L | 0x800L;
                }
            }
            // 0 is View.VISIBLE, 8 is View.GONE
            userFollowingBadgesLengthInt1ViewVISIBLEViewGONE = userFollowingBadgesLengthInt1 ? 0 : 8;
            userFollowingBadgesLengthInt0ViewVISIBLEViewGONE = userFollowingBadgesLengthInt0 ? 0 : 8;
            userFollowingBadgesLengthInt2ViewVISIBLEViewGONE = userFollowingBadgesLengthInt2 ? 0 : 8;
        }
        // Each array read is reached only when the length exceeds that index, so it stays in
        // bounds.
        if ((dirtyFlags & 0x1000L) != 0 && userFollowingBadges != null) {
            userFollowingBadges2 = getFromArray(userFollowingBadges, 2);
        }
        if ((dirtyFlags & 0x100L) != 0 && userFollowingBadges != null) {
            userFollowingBadges1 = getFromArray(userFollowingBadges, 1);
        }
        if ((dirtyFlags & 0x400L) != 0 && userFollowingBadges != null) {
            userFollowingBadges0 = getFromArray(userFollowingBadges, 0);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A hidden image gets a null URL instead of a badge.
            userFollowingBadgesLengthInt1UserFollowingBadges1JavaLangObjectNull = userFollowingBadgesLengthInt1 ? userFollowingBadges1 : null;
            userFollowingBadgesLengthInt0UserFollowingBadges0JavaLangObjectNull = userFollowingBadgesLengthInt0 ? userFollowingBadges0 : null;
            userFollowingBadgesLengthInt2UserFollowingBadges2JavaLangObjectNull = userFollowingBadgesLengthInt2 ? userFollowingBadges2 : null;
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listener is attached once per full refresh, not when only the user or navigation
            // changes.
            this.following.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.following, followingAndroidStringFollowingWithCountUserFollowsCount);
            // following1 shows badge 0, following2 badge 1 and following3 badge 2.
            this.following1.setVisibility(userFollowingBadgesLengthInt0ViewVISIBLEViewGONE);
            Bindings.setCircleImageFromUrl(this.following1,
                    userFollowingBadgesLengthInt0UserFollowingBadges0JavaLangObjectNull);
            this.following2.setVisibility(userFollowingBadgesLengthInt1ViewVISIBLEViewGONE);
            Bindings.setCircleImageFromUrl(this.following2,
                    userFollowingBadgesLengthInt1UserFollowingBadges1JavaLangObjectNull);
            this.following3.setVisibility(userFollowingBadgesLengthInt2ViewVISIBLEViewGONE);
            Bindings.setCircleImageFromUrl(this.following3,
                    userFollowingBadgesLengthInt2UserFollowingBadges2JavaLangObjectNull);
        }
    }

    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // navigationOpenFollowing
        com.solletra.profile.ProfileBaseDelegate navigation = mNavigation;
        // navigation != null
        boolean navigationJavaLangObjectNull = false;
        // Using a local copy, the null check and the call see the same delegate. A null delegate
        // ignores the click.
        navigationJavaLangObjectNull = (navigation) != (null);
        if (navigationJavaLangObjectNull) {
            navigation.openFollowing();

        }
    }
    public static ProfileInfoFollowsBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        java.lang.Object tag = view.getTag();
        // A null or mismatched tag fails the check and throws RuntimeException.
        if (!"layout/profile_info_follows_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ProfileInfoFollowsBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
