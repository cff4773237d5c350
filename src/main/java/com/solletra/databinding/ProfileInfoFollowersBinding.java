/*
 * Shows a user's follower count on a Button and up to three follower badge images in a
 * RelativeLayout, and sends Button clicks to a navigation delegate. setUser and setNavigation
 * store a variable, set a bit in mDirtyFlags under the object lock and request a rebind.
 * executeBindings later takes and clears those bits and writes only the affected values into the
 * views. Bit 0x1 marks the navigation, 0x2 the user, and 0x4 a full refresh; only the full refresh
 * attaches the click listener. The click handler reads the navigation field when the click
 * happens, so a new navigation needs no view update.
 */
package com.solletra.databinding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;

import com.solletra.Bindings;
import com.solletra.core.UserInfo;
import com.solletra.profile.ProfileBaseDelegate;

public class ProfileInfoFollowersBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Both stay null, so mapBindings looks up no included layouts and no views that have an id but
     * no binding.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    public final android.widget.ImageView follower1;
    public final android.widget.ImageView follower2;
    public final android.widget.ImageView follower3;
    public final android.widget.Button followers;
    private final android.widget.RelativeLayout mboundView0;
    // variables
    private com.solletra.profile.ProfileBaseDelegate mNavigation;
    /**
     * May be null; executeBindings then shows a count of 0 and hides all three images.
     */
    private com.solletra.core.UserInfo mUser;
    // listeners
    private final android.view.View.OnClickListener mCallback33;

    public ProfileInfoFollowersBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Looks up the 5 bound views of this layout: index 0 is the root, 1 the Button, and 2 to 4
        // the three images.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.follower1 = (android.widget.ImageView) bindings[2];
        // Each view's tag is cleared once it has been looked up, so only the root keeps a tag.
        this.follower1.setTag(null);
        this.follower2 = (android.widget.ImageView) bindings[3];
        this.follower2.setTag(null);
        this.follower3 = (android.widget.ImageView) bindings[4];
        this.follower3.setTag(null);
        this.followers = (android.widget.Button) bindings[1];
        this.followers.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view.
        setRootTag(root);
        // listeners
        mCallback33 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Requests the first full pass, which fills every view and attaches the click listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 0x4 alone already means refresh everything;
                // it also replaces the all-ones starting value.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means a setter or invalidateAll has not yet been applied by
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // These ids are the same ones setNavigation and setUser pass to notifyPropertyChanged. Any
        // other id returns false and changes nothing. A value of the wrong type makes the cast
        // throw ClassCastException.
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
        // Bit 0x1 gates no view update in executeBindings, so this setter only makes the new
        // delegate available to the next click.
        this.mNavigation = Navigation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setUser(com.solletra.core.UserInfo User) {
        // Bit 0x2 makes the next pass recompute the count text, the three visibilities and the
        // three image URLs.
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, because the constructor passes 0 to the superclass,
        // so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared together under the lock. A setter that runs during
            // this pass therefore sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int userFollowersCount = 0;
        String userFollowersBadges2 = null;
        boolean userFollowersBadgesLengthInt1 = false;
        String userFollowersBadges1 = null;
        int userFollowersBadgesLengthInt1ViewVISIBLEViewGONE = 0;
        ProfileBaseDelegate mNavigation = this.mNavigation;
        boolean userFollowersBadgesLengthInt0 = false;
        String[] userFollowersBadges = null;
        UserInfo user = mUser;
        int userFollowersBadgesLengthInt0ViewVISIBLEViewGONE = 0;
        String userFollowersBadgesLengthInt1UserFollowersBadges1JavaLangObjectNull = null;
        String followersAndroidStringFollowersWithCountUserFollowersCount = null;
        boolean userFollowersBadgesLengthInt2 = false;
        int userFollowersBadgesLengthInt2ViewVISIBLEViewGONE = 0;
        String userFollowersBadgesLengthInt0UserFollowersBadges0JavaLangObjectNull = null;
        int userFollowersBadgesLength = 0;
        String userFollowersBadges0 = null;
        String userFollowersBadgesLengthInt2UserFollowersBadges2JavaLangObjectNull = null;
        // Mask 0x6 means the user changed or a full refresh was requested.
        if ((dirtyFlags & 0x6L) != 0) {
            // With a null user the count stays 0 and the badges stay null.
            if (user != null) {
                userFollowersCount = user.getFollowersCount();
                userFollowersBadges = user.getFollowersBadges();
            }
            // Formats the count into a string resource, passing it as the format argument.
            followersAndroidStringFollowersWithCountUserFollowersCount = followers.getResources()
                    .getString(2131362147, Integer.valueOf(userFollowersCount));
            // A null badge array leaves the length at 0, so all three checks below are false.
            if (userFollowersBadges != null) {
                userFollowersBadgesLength = userFollowersBadges.length;
            }
            // For example, with 2 badges: >1 is true, >0 is true, >2 is false. follower1 and
            // follower2 are shown and follower3 is gone.
            userFollowersBadgesLengthInt1 = userFollowersBadgesLength > 1;
            userFollowersBadgesLengthInt0 = userFollowersBadgesLength > 0;
            userFollowersBadgesLengthInt2 = userFollowersBadgesLength > 2;
            // These local bits record which branch was taken. Only 0x1000, 0x100 and 0x4000 are
            // read later, each gating the read of one array index.
            if ((dirtyFlags & 0x6L) != 0) {
                if (userFollowersBadgesLengthInt1) {
                    dirtyFlags |= 0x10L | 0x100L;
                } else {
                    dirtyFlags |= 0x8L | 0x80L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (userFollowersBadgesLengthInt0) {
                    dirtyFlags |= 0x40L | 0x1000L;
                } else {
                    dirtyFlags |= 0x20L | 0x800L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (userFollowersBadgesLengthInt2) {
                    dirtyFlags |= 0x400L | 0x4000L;
                } else {
                    dirtyFlags |= 0x200L | 0x2000L;
                }
            }
            // 0 is View.VISIBLE, 8 is View.GONE
            userFollowersBadgesLengthInt1ViewVISIBLEViewGONE = userFollowersBadgesLengthInt1 ? 0 : 8;
            userFollowersBadgesLengthInt0ViewVISIBLEViewGONE = userFollowersBadgesLengthInt0 ? 0 : 8;
            userFollowersBadgesLengthInt2ViewVISIBLEViewGONE = userFollowersBadgesLengthInt2 ? 0 : 8;
        }
        // Index 2 is read only when the length is above 2, so the read stays within the array.
        if ((dirtyFlags & 0x4000L) != 0 && userFollowersBadges != null) {
            userFollowersBadges2 = getFromArray(userFollowersBadges, 2);
        }
        if ((dirtyFlags & 0x100L) != 0 && userFollowersBadges != null) {
            userFollowersBadges1 = getFromArray(userFollowersBadges, 1);
        }
        if ((dirtyFlags & 0x1000L) != 0 && userFollowersBadges != null) {
            userFollowersBadges0 = getFromArray(userFollowersBadges, 0);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A hidden image gets a null URL rather than a badge string.
            userFollowersBadgesLengthInt1UserFollowersBadges1JavaLangObjectNull = userFollowersBadgesLengthInt1 ? userFollowersBadges1 : null;
            userFollowersBadgesLengthInt0UserFollowersBadges0JavaLangObjectNull = userFollowersBadgesLengthInt0 ? userFollowersBadges0 : null;
            userFollowersBadgesLengthInt2UserFollowersBadges2JavaLangObjectNull = userFollowersBadgesLengthInt2 ? userFollowersBadges2 : null;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // follower1 shows badge 0, follower2 badge 1 and follower3 badge 2. Each image's
            // visibility and URL come from the same length check.
            this.follower1.setVisibility(userFollowersBadgesLengthInt0ViewVISIBLEViewGONE);
            Bindings.setCircleImageFromUrl(this.follower1,
                    userFollowersBadgesLengthInt0UserFollowersBadges0JavaLangObjectNull);
            this.follower2.setVisibility(userFollowersBadgesLengthInt1ViewVISIBLEViewGONE);
            Bindings.setCircleImageFromUrl(this.follower2,
                    userFollowersBadgesLengthInt1UserFollowersBadges1JavaLangObjectNull);
            this.follower3.setVisibility(userFollowersBadgesLengthInt2ViewVISIBLEViewGONE);
            Bindings.setCircleImageFromUrl(this.follower3,
                    userFollowersBadgesLengthInt2UserFollowersBadges2JavaLangObjectNull);
            TextViewBindingAdapter.setText(this.followers, followersAndroidStringFollowersWithCountUserFollowersCount);
        }
        // The listener is attached only on a full refresh. Later setUser or setNavigation calls
        // keep the same listener.
        if ((dirtyFlags & 0x4L) != 0) {
            this.followers.setOnClickListener(mCallback33);
        }
    }

    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // navigationOpenFollowers
        com.solletra.profile.ProfileBaseDelegate navigation = mNavigation;
        // navigation != null
        boolean navigationJavaLangObjectNull = false;
        // The field is copied into a local before the check. A null navigation makes the click do
        // nothing.
        navigationJavaLangObjectNull = (navigation) != (null);
        if (navigationJavaLangObjectNull) {
            navigation.openFollowers();

        }
    }
    public static ProfileInfoFollowersBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        java.lang.Object tag = view.getTag();
        // Calling equals on the literal means a null tag also fails the check and throws.
        if (!"layout/profile_info_followers_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ProfileInfoFollowersBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
