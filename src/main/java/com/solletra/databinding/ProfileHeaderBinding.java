/*
 * Binds a profile header layout to an OtherInfoViewModel: the constructor captures the inflated
 * views, and executeBindings copies the view model's user into texts, visibilities, the avatar and
 * two included bindings. Changes arrive through setViewModel or the observed user field. Each sets
 * a bit in mDirtyFlags and requests a rebind; the next executeBindings pass snapshots and clears
 * those bits and refreshes only the groups they select. Button clicks go through three
 * OnClickListener stubs to _internalCallbackOnClick, which calls the view model's delegate.
 * Instances come from bind, which rejects a root whose tag is not the expected layout tag.
 */
package com.solletra.databinding;

import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletra.core.UserInfo;
import com.solletra.profile.other.OtherInfoViewModel;
import com.facebook.R;

public class ProfileHeaderBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * Declares two included layouts under the view at binding index 2, whose bindings land at
     * indices 10 and 11; the size 15 matches the binding array mapped in the constructor.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(2, new String[]{"profile_info_followers", "profile_info_follows"},
                new int[]{10, 11}, new int[]{2130968755, 2130968756});

        // Views found by resource id rather than by binding tag, mapped to binding indices 12 to
        // 14; they carry no binding tag, so the constructor makes no setTag call on them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.percent_frameLayout, 12);
        sViewsWithIds.put(R.id.spacer, 13);
        sViewsWithIds.put(R.id.top, 14);
    }


    public final TextView description;

    public final Button followBtn;

    public final Button followingBtn;

    public final ConstraintLayout percentFrameLayout;

    public final ImageView profileAvatar;

    public final Button sendBtn;

    public final View spacer;

    public final LinearLayout top;

    private final LinearLayout mboundView0;

    private final LinearLayout mboundView2;
    /**
     * Bindings of the two included layouts; this binding forwards the user, the delegate,
     * invalidation and pending-state checks to both.
     */
    private final ProfileInfoFollowersBinding mboundView21;
    private final ProfileInfoFollowsBinding mboundView22;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView5;
    // variables
    private OtherInfoViewModel mViewModel;

    // dirty flags
    private long mDirtyFlags = -1L;

    // listeners
    private final View.OnClickListener mCallback2;

    /**
     * Click stubs keyed by source id: 1 for followBtn, 2 for sendBtn and 3 for followingBtn; each
     * forwards to _internalCallbackOnClick with its id.
     */
    private final View.OnClickListener mCallback1;

    private final View.OnClickListener mCallback3;


    public ProfileHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The third argument reserves two observable slots, matching slot 0 (the user field) and
        // slot 1 (the view model) used by updateRegistration.
        super(bindingComponent, root, 2);
        // Fills a 15-entry array, one per binding index, from tagged views, the included layouts
        // and the id map above.
        final Object[] bindings = mapBindings(bindingComponent, root, 15,
                sIncludes, sViewsWithIds);
        this.description = (TextView) bindings[9];
        // Each tagged view has its binding tag cleared once it has been captured.
        this.description.setTag(null);
        this.followBtn = (Button) bindings[6];
        this.followBtn.setTag(null);
        this.followingBtn = (Button) bindings[8];
        this.followingBtn.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView21 = (ProfileInfoFollowersBinding) bindings[10];
        // Links the included binding to this one as its container.
        setContainedBinding(this.mboundView21);
        this.mboundView22 = (ProfileInfoFollowsBinding) bindings[11];
        setContainedBinding(this.mboundView22);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.percentFrameLayout = (ConstraintLayout) bindings[12];
        this.profileAvatar = (ImageView) bindings[1];
        this.profileAvatar.setTag(null);
        this.sendBtn = (Button) bindings[7];
        this.sendBtn.setTag(null);
        this.spacer = (View) bindings[13];
        this.top = (LinearLayout) bindings[14];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback3 = new OnClickListener(this, 3);
        // Schedules the first full bind; listeners are attached only in a pass that carries bit
        // 0x4, so this call is what wires the buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 marks a user field change, 0x2 a view model change and 0x4 a full refresh.
            // Assigning rather than OR-ing replaces the initial -1, leaving only 0x4, which the
            // 0x7 and 0x6 masks also treat as covering the other two groups.
            mDirtyFlags = 0x4L;
        }
        // Included bindings get their own full refresh, which runs when executeBindings calls
        // executeBindingsOn for them.
        mboundView21.invalidateAll();
        mboundView22.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Work is pending if any own bit is set or if either included binding still has work left.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView21.hasPendingBindings()) {
            return true;
        }
        if (mboundView22.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 17 is accepted; any other id returns false and leaves the binding
        // untouched. A value that is not an OtherInfoViewModel throws ClassCastException at the
        // cast.
        if (17 == variableId) {
            setViewModel((OtherInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(OtherInfoViewModel ViewModel) {
        // Moves the slot-1 observation to the new view model before storing it, so changes on the
        // previous one no longer mark this binding dirty.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x2 makes the next pass re-read both the delegate and the user.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by observation slot: 0 is the user field registered in executeBindings, 1 is
        // the view model from setViewModel. Returning true tells the caller a rebind is needed.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelUser((ObservableField<UserInfo>) object, fieldId);
            case 1:
                return onChangeViewModel((com.solletra.profile.other.OtherInfoViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelUser(ObservableField<UserInfo> ViewModelUser, int fieldId) {
        // Only field id 0 marks the user as changed; any other id returns false and schedules
        // nothing.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    // Bit 0x1 alone re-reads the user but not the delegate, whose read needs 0x2
                    // or 0x4.
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModel(OtherInfoViewModel ViewModel, int fieldId) {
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
        // Snapshot and clear under the lock, so a change arriving during this pass sets fresh bits
        // and gets its own pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String ViewModelUserStars = null;
        com.solletra.profile.ProfileDelegate ViewModelDelegate = null;
        boolean ViewModelUserIsFollow = false;
        int ViewModelUserAboutEmptyViewVISIBLEViewGONE = 0;
        java.lang.String ViewModelUserAvatar = null;
        java.lang.String ViewModelUserLocation = null;
        int ViewModelUserIsFriendViewVISIBLEViewGONE = 0;
        int ViewModelUserIsFollowViewVISIBLEViewGONE = 0;
        boolean ViewModelUserIsFriend = false;
        java.lang.String ViewModelUserUsername = null;
        android.databinding.ObservableField<com.solletra.core.UserInfo> ViewModelUser = null;
        com.solletra.core.UserInfo ViewModelUserGet = null;
        java.lang.String ViewModelUserLocationTrim = null;
        int ViewModelUserLocationTrimEmptyViewVISIBLEViewGONE = 0;
        boolean ViewModelUserLocationTrimEmpty1 = false;
        java.lang.String ViewModelUserAbout = null;
        boolean ViewModelUserAboutEmpty1 = false;
        com.solletra.profile.other.OtherInfoViewModel ViewModel = mViewModel;
        int ViewModelUserIsFollowViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x7L) != 0) {


            // The delegate is re-read only on a view model change or a full refresh.
            if ((dirtyFlags & 0x6L) != 0) {

                    if (ViewModel != null) {
                        // read ViewModel.delegate
                        ViewModelDelegate = ViewModel.delegate;
                    }
            }
            if ((dirtyFlags & 0x7L) != 0) {

                    if (ViewModel != null) {
                        // read ViewModel.user
                        ViewModelUser = ViewModel.user;
                    }
                // Re-registers slot 0 on the current user field each pass, so a view model that
                // holds a different field object is observed from then on.
                updateRegistration(0, ViewModelUser);


                if (ViewModelUser != null) {
                    // read ViewModel.user.get()
                    ViewModelUserGet = ViewModelUser.get();
                }


                // With no view model, no user field or an empty field, every value keeps its
                // default: null texts and false flags.
                if (ViewModelUserGet != null) {
                    // read ViewModel.user.get().stars
                    ViewModelUserStars = ViewModelUserGet.getStars();
                    // read ViewModel.user.get().isFollow
                    ViewModelUserIsFollow = ViewModelUserGet.isFollow();
                    // read ViewModel.user.get().avatar
                    ViewModelUserAvatar = ViewModelUserGet.getAvatar();
                    // read ViewModel.user.get().location
                    ViewModelUserLocation = ViewModelUserGet.getLocation();
                    // read ViewModel.user.get().isFriend
                    ViewModelUserIsFriend = ViewModelUserGet.isFriend();
                    // read ViewModel.user.get().username
                    ViewModelUserUsername = ViewModelUserGet.getUsername();
                    // read ViewModel.user.get().about
                    ViewModelUserAbout = ViewModelUserGet.getAbout();
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if (ViewModelUserIsFollow) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                    }
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if (ViewModelUserIsFriend) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }

                    // followBtn and followingBtn get opposite visibility. Following the user hides
                    // followBtn and shows followingBtn, while sendBtn is shown only for a friend.
                    ViewModelUserIsFollowViewVISIBLEViewGONE = ViewModelUserIsFollow ? View.VISIBLE : View.GONE;

                    ViewModelUserIsFollowViewGONEViewVISIBLE = ViewModelUserIsFollow ? View.GONE : View.VISIBLE;

                    ViewModelUserIsFriendViewVISIBLEViewGONE = ViewModelUserIsFriend ? View.VISIBLE : View.GONE;


                // For a location of "  Oslo " the trimmed text is non-empty, so the view shows the
                // untrimmed string. For "   " the trim is empty and the view becomes GONE. A null
                // location leaves the empty flag false, which makes the view VISIBLE.
                if (ViewModelUserLocation != null) {
                    // read ViewModel.user.get().location.trim()
                    ViewModelUserLocationTrim = ViewModelUserLocation.trim();
                }


                // A null about leaves the empty flag false, so description is VISIBLE with null
                // text; only an empty string hides it.
                if (ViewModelUserAbout != null) {
                    // read ViewModel.user.get().about.isEmpty()
                    ViewModelUserAboutEmpty1 = ViewModelUserAbout.isEmpty();
                }
                if (ViewModelUserLocationTrim != null) {
                    // read ViewModel.user.get().location.trim().isEmpty()
                    ViewModelUserLocationTrimEmpty1 = ViewModelUserLocationTrim.isEmpty();
                }


                // read !ViewModel.user.get().about.isEmpty()
                boolean ViewModelUserAboutEmpty = !ViewModelUserAboutEmpty1;
                if ((dirtyFlags & 0x7L) != 0) {
                    if (ViewModelUserAboutEmpty) {
                        dirtyFlags |= 0x10L;
                    } else {
                        dirtyFlags |= 0x8L;
                    }
                }


                // read !ViewModel.user.get().location.trim().isEmpty()
                boolean ViewModelUserLocationTrimEmpty = !ViewModelUserLocationTrimEmpty1;


                    ViewModelUserAboutEmptyViewVISIBLEViewGONE = ViewModelUserAboutEmpty ? View.VISIBLE : View.GONE;
                if ((dirtyFlags & 0x7L) != 0) {
                    if (ViewModelUserLocationTrimEmpty) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }


                    ViewModelUserLocationTrimEmptyViewVISIBLEViewGONE = ViewModelUserLocationTrimEmpty ? View.VISIBLE : View.GONE;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            // Every user-driven view is written together whenever any of the three bits is set,
            // even if only one value changed.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.description, ViewModelUserAbout);
            this.description.setVisibility(ViewModelUserAboutEmptyViewVISIBLEViewGONE);
            this.followBtn.setVisibility(ViewModelUserIsFollowViewGONEViewVISIBLE);
            this.followingBtn.setVisibility(ViewModelUserIsFollowViewVISIBLEViewGONE);
            // Both included layouts receive the same UserInfo, which may be null.
            this.mboundView21.setUser(ViewModelUserGet);
            this.mboundView22.setUser(ViewModelUserGet);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, ViewModelUserUsername);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, ViewModelUserStars);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, ViewModelUserLocation);
            this.mboundView5.setVisibility(ViewModelUserLocationTrimEmptyViewVISIBLEViewGONE);
            com.solletra.Bindings.setCircleImageFromUrl(this.profileAvatar, ViewModelUserAvatar);
            this.sendBtn.setVisibility(ViewModelUserIsFriendViewVISIBLEViewGONE);
        }

        // Listeners are set only on a full refresh. They read mViewModel at click time, so a later
        // setViewModel does not need to re-attach them.
        if ((dirtyFlags & 0x4L) != 0) {

            this.followBtn.setOnClickListener(mCallback1);
            this.followingBtn.setOnClickListener(mCallback3);
            this.sendBtn.setOnClickListener(mCallback2);
        }
        // Navigation gets the delegate read above. A user-only change (0x1) skips this, so the
        // included bindings keep the previous delegate.
        if ((dirtyFlags & 0x6L) != 0) {

            this.mboundView21.setNavigation(ViewModelDelegate);
            this.mboundView22.setNavigation(ViewModelDelegate);
        }
        // The included bindings run their own pass after receiving the user and the delegate, so
        // that pass sees the values set here.
        executeBindingsOn(mboundView21);
        executeBindingsOn(mboundView22);
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Each case copies mViewModel to a local and checks it and its delegate for null, so a
        // click with either missing does nothing. Id 1 calls follow, 2 calls openChat and 3 calls
        // unfollow.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // ViewModel.delegate
                com.solletra.profile.ProfileDelegate ViewModelDelegate = null;
                // ViewModel
                com.solletra.profile.other.OtherInfoViewModel ViewModel = mViewModel;
                // ViewModel != null
                boolean ViewModelJavaLangObjectNull = false;




                ViewModelJavaLangObjectNull = (ViewModel) != (null);
                if (ViewModelJavaLangObjectNull) {


                    ViewModelDelegate = ViewModel.delegate;

                    ViewModelJavaLangObjectNull = (ViewModelDelegate) != (null);
                    if (ViewModelJavaLangObjectNull) {


                        ViewModelDelegate.follow();
                    }
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // ViewModel != null
                boolean ViewModelJavaLangObjectNull1 = false;
                // ViewModel
                com.solletra.profile.other.OtherInfoViewModel ViewModel = mViewModel;
                // ViewModel.delegate
                com.solletra.profile.ProfileDelegate ViewModelDelegate = null;

                ViewModelJavaLangObjectNull1 = (ViewModel) != (null);
                if (ViewModelJavaLangObjectNull1) {


                    ViewModelDelegate = ViewModel.delegate;

                    ViewModelJavaLangObjectNull1 = (ViewModelDelegate) != (null);
                    if (ViewModelJavaLangObjectNull1) {


                        ViewModelDelegate.openChat();
                    }
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // ViewModel
                com.solletra.profile.other.OtherInfoViewModel ViewModel = mViewModel;
                // ViewModel.delegate
                com.solletra.profile.ProfileDelegate ViewModelDelegate = null;
                // ViewModel != null
                boolean ViewModelJavaLangObjectNull1 = false;


                ViewModelJavaLangObjectNull1 = (ViewModel) != (null);
                if (ViewModelJavaLangObjectNull1) {


                    ViewModelDelegate = ViewModel.delegate;

                    ViewModelJavaLangObjectNull1 = (ViewModelDelegate) != (null);
                    if (ViewModelJavaLangObjectNull1) {


                        ViewModelDelegate.unfollow();
                    }
                }
                break;
            }
        }
    }
    public static ProfileHeaderBinding bind(android.view.View view) {
        // Uses the default binding component held by DataBindingUtil.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ProfileHeaderBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag; any other tag, or none, throws before a
        // binding is built.
        if (!"layout/profile_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileHeaderBinding(bindingComponent, view);
    }
}
