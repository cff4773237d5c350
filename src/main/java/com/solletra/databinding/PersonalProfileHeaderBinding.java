/*
 * Binds a personal profile header view tree to a PersonalProfileInfoViewModel. The static tables
 * and the constructor resolve the inflated views by index. setViewModel and the observable
 * callbacks record what changed as bits in mDirtyFlags: 0x1 means the user field changed, 0x2 the
 * view model itself, and 0x4 a full invalidation. executeBindings later pushes user text,
 * visibility, avatar and the verified drawable into the views according to those bits. Two
 * included layouts receive the same user and delegate and are rebound at the end of each pass,
 * while upload and event clicks go back to the view model through numbered callbacks.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletra.Bindings;
import com.solletra.core.UserInfo;
import com.solletra.profile.PersonalProfileDelegate;
import com.solletra.profile.PersonalProfileInfoViewModel;
import com.facebook.R;

public class PersonalProfileHeaderBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * Says which slots of the resolved view array hold included layouts; it is filled in the
     * static block.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to array indexes for views that have an id but no bound expression, so
     * mapBindings places them at indexes 11 to 14.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Click listeners are built with source ids 1 and 2, and _internalCallbackOnClick uses that id
     * to choose upload or event.
     */
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback8;
    public final TextView description;
    public final Button event;
    /**
     * Bitmask of pending work. setViewModel, the change handlers and invalidateAll set it, and
     * executeBindings reads and clears it under the instance lock.
     */
    private long mDirtyFlags;
    /**
     * Binding of the included followers layout, registered as a contained binding so it is rebound
     * and checked for pending work together with this one.
     */
    private final ProfileInfoFollowersBinding mboundView21;
    private final ProfileInfoFollowsBinding mboundView22;
    private final LinearLayout mboundView0;
    private final LinearLayout mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView5;
    public final LinearLayout manageContentButton;
    private PersonalProfileInfoViewModel mViewModel;
    public final ConstraintLayout percentFrameLayout;
    public final ImageView profileAvatar;
    public final View spacer;
    public final LinearLayout top;
    public final Button upload;

    public PersonalProfileHeaderBinding(final DataBindingComponent bindingComponent, final View root) {
        // The 2 is the number of observable slots: slot 0 for the user field and slot 1 for the
        // view model, matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        this.mDirtyFlags = -1L;
        // Resolves all 15 views in one walk of the tree: indexes 0 to 8 are bound views, 9 and 10
        // are included bindings, and 11 to 14 are plain id views from sViewsWithIds.
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 15, PersonalProfileHeaderBinding.sIncludes, PersonalProfileHeaderBinding.sViewsWithIds);
        this.description = (TextView) mapBindings[6];
        // Bound views have their lookup tag cleared once they have been resolved.
        this.description.setTag((Object) null);
        this.event = (Button) mapBindings[8];
        this.event.setTag((Object) null);
        this.manageContentButton = (LinearLayout) mapBindings[14];
        this.mboundView0 = (LinearLayout) mapBindings[0];
        this.mboundView0.setTag((Object) null);
        this.mboundView2 = (LinearLayout) mapBindings[2];
        this.mboundView2.setTag((Object) null);
        this.mboundView21 = (ProfileInfoFollowersBinding) mapBindings[9];
        this.setContainedBinding((ViewDataBinding) this.mboundView21);
        this.mboundView22 = (ProfileInfoFollowsBinding) mapBindings[10];
        this.setContainedBinding((ViewDataBinding) this.mboundView22);
        this.mboundView3 = (TextView) mapBindings[3];
        this.mboundView3.setTag((Object) null);
        this.mboundView4 = (TextView) mapBindings[4];
        this.mboundView4.setTag((Object) null);
        this.mboundView5 = (TextView) mapBindings[5];
        this.mboundView5.setTag((Object) null);
        this.percentFrameLayout = (ConstraintLayout) mapBindings[11];
        this.profileAvatar = (ImageView) mapBindings[1];
        this.profileAvatar.setTag((Object) null);
        this.spacer = (View) mapBindings[12];
        this.top = (LinearLayout) mapBindings[13];
        this.upload = (Button) mapBindings[7];
        this.upload.setTag((Object) null);
        // Links this binding to the root view.
        this.setRootTag(root);
        this.mCallback8 = new OnClickListener(this, 2);
        this.mCallback7 = new OnClickListener(this, 1);
        // Schedules the first bind with bit 0x4, which is the only case that attaches the click
        // listeners.
        this.invalidateAll();
    }

    static {
        // The 15 slots match the count passed to mapBindings; only slot 2 holds includes.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        (sViewsWithIds = new SparseIntArray()).put(2131886561, 11);
        PersonalProfileHeaderBinding.sViewsWithIds.put(R.id.spacer, 12);
        PersonalProfileHeaderBinding.sViewsWithIds.put(R.id.top, 13);
        PersonalProfileHeaderBinding.sViewsWithIds.put(2131886563, 14);
        // The linear layout at index 2 hosts the two included layouts, whose bindings land at
        // indexes 9 and 10.
        PersonalProfileHeaderBinding.sIncludes.setIncludes(2, new String[]{"profile_info_followers", "profile_info_follows"}, new int[]{9, 10}, new int[]{2130968755, 2130968756});
    }

    public static PersonalProfileHeaderBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PersonalProfileHeaderBinding bind(final View view, final DataBindingComponent component) {
        // Only a root inflated from personal_profile_header carries this tag; any other view is
        // rejected with a RuntimeException that shows the actual tag.
        if ("layout/personal_profile_header_0".equals(view.getTag())) {
            return new PersonalProfileHeaderBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    private boolean onChangeViewModel(PersonalProfileInfoViewModel viewModel, int fieldID) {
        // Only field id 0 marks the view model dirty; other property ids return false, so no
        // rebind is requested.
        if (fieldID != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    /**
     * Bit 0x1 makes the next pass re-read the user and refresh every user-derived view, but not
     * the listeners (0x4) or the delegate (0x6).
     */
    private boolean onChangeViewModelUser(ObservableField<UserInfo> user, int fieldID) {
        if (fieldID != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    public void _internalCallbackOnClick(final int sourceId, final View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                PersonalProfileInfoViewModel viewModel = mViewModel;
                boolean hasViewModel = false;
                if (viewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    viewModel.upload(callbackArg_0);
                }
                break;
            }
            case 2: {
                PersonalProfileInfoViewModel viewModel = mViewModel;
                boolean hasViewModel = false;
                if (viewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    viewModel.event(callbackArg_0);
                    break;
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock: a change that arrives during the pass sets new bits
        // and requests another rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final PersonalProfileInfoViewModel mViewModel = this.mViewModel;
        UserInfo value = null;
        String about = null;
        String stars = null;
        String avatar = null;
        String location = null;
        String locationTrim = null;
        String username = null;
        boolean verified = false;
        boolean aboutEmpty = false;
        boolean locationEmpty = false;
        PersonalProfileDelegate delegate = null;
        int aboutVisibility = 0;
        int locationVisibility = 0;
        Drawable drawable = null;
        // Any of the bits 0x1, 0x2 or 0x4 re-reads the user. For example, after setViewModel only
        // 0x2 is set: 0x2 & 0x7 is non-zero, so the user is refreshed, 0x2 & 0x6 refreshes the
        // delegate, and the listeners (0x4) are left alone.
        if ((dirtyFlags & 0x7L) != 0x0L) {
            if ((dirtyFlags & 0x6L) != 0x0L && mViewModel != null) {
                delegate = mViewModel.delegate;
            }
            ObservableField<UserInfo> observableField = null;
            if (mViewModel != null) {
                observableField = mViewModel.user;
            }
            // Re-registers slot 0 on the current view model's user field, so that field's changes
            // reach onChangeViewModelUser.
            this.updateRegistration(0, observableField);
            if (observableField != null) {
                value = observableField.get();
            }
            // With no user, all strings stay null and verified stays false, so the text views are
            // cleared and the unverified drawable is shown.
            if (value != null) {
                stars = value.getStars();
                verified = value.isVerified();
                avatar = value.getAvatar();
                location = value.getLocation();
                username = value.getUsername();
                about = value.getAbout();
            }
            if ((dirtyFlags & 0x7L) != 0x0L) {
                if (verified) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
            }
            // Picks one of two drawable resources for the end of the username text, depending on
            // verified.
            if (verified) {
                drawable = this.getDrawableFromResource(this.mboundView3, 2130837678);
            }
            else {
                drawable = this.getDrawableFromResource(this.mboundView3, 2130837662);
            }
            // Location is trimmed only to decide visibility; the untrimmed text is what gets
            // displayed.
            if (location != null) {
                locationTrim = location.trim();
            }
            if (about != null) {
                aboutEmpty = about.isEmpty();
            }
            if ((dirtyFlags & 0x7L) != 0x0L) {
                if (aboutEmpty) {
                    dirtyFlags |= 0x10L;
                }
                else {
                    dirtyFlags |= 0x8L;
                }
            }
            if (locationTrim != null) {
                locationEmpty = locationTrim.isEmpty();
            }
            if ((dirtyFlags & 0x7L) != 0x0L) {
                if (locationEmpty) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }
            // 8 is View.GONE and 0 is View.VISIBLE. An empty about hides description, but a null
            // about leaves aboutEmpty false, so the view stays visible with no text. A location of
            // "  " trims to empty and is hidden, while a null location stays visible.
            aboutVisibility = aboutEmpty ? 8 : 0;
            locationVisibility = locationEmpty ? 8 : 0;
        }
        if ((dirtyFlags & 0x7L) != 0x0L) {
            TextViewBindingAdapter.setText(this.description, about);
            this.description.setVisibility(aboutVisibility);
            // Both included layouts get the same user object and bind it themselves when
            // executeBindingsOn runs below.
            this.mboundView21.setUser(value);
            this.mboundView22.setUser(value);
            TextViewBindingAdapter.setText(this.mboundView3, username);
            TextViewBindingAdapter.setDrawableEnd(this.mboundView3, drawable);
            TextViewBindingAdapter.setText(this.mboundView4, stars);
            TextViewBindingAdapter.setText(this.mboundView5, location);
            this.mboundView5.setVisibility(locationVisibility);
            Bindings.setCircleImageFromUrl(this.profileAvatar, avatar);
        }
        // Listeners are attached only on a full invalidation. They survive view model swaps
        // because they read mViewModel at click time.
        if ((dirtyFlags & 0x4L) != 0x0L) {
            this.event.setOnClickListener(this.mCallback8);
            this.upload.setOnClickListener(this.mCallback7);
        }
        // The delegate is read only when bit 0x2 or 0x4 is set, so a user-only change does not
        // push it again.
        if ((dirtyFlags & 0x6L) != 0x0L) {
            this.mboundView21.setNavigation(delegate);
            this.mboundView22.setNavigation(delegate);
        }
        // Included bindings run after their inputs are set, so they reflect this pass.
        executeBindingsOn((ViewDataBinding)this.mboundView21);
        executeBindingsOn((ViewDataBinding)this.mboundView22);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0x0L) {
                return true;
            }
        }
        return this.mboundView21.hasPendingBindings() || this.mboundView22.hasPendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces every bit with 0x4 alone. Every user-derived update still runs, because
            // mask 0x7 includes 0x4.
            this.mDirtyFlags = 4L;
        }
        this.mboundView21.invalidateAll();
        this.mboundView22.invalidateAll();
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            default: {
                return false;
            }
            case 1: {
                return this.onChangeViewModel((PersonalProfileInfoViewModel)object, fieldId);
            }
            case 0: {
                return this.onChangeViewModelUser((ObservableField<UserInfo>)object, fieldId);
            }
        }
    }

    /**
     * 17 is the id this binding accepts for its view model; any other id returns false and changes
     * nothing.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (17 == variableId) {
            setViewModel((PersonalProfileInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(final PersonalProfileInfoViewModel mViewModel) {
        // Moves slot 1's listener from the old view model to the new one before storing it, so its
        // notifications land in onChangeViewModel.
        this.updateRegistration(1, mViewModel);
        this.mViewModel = mViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that variable 17 changed, then schedules the rebind for
        // bit 0x2.
        this.notifyPropertyChanged(17);
        super.requestRebind();
    }
}
