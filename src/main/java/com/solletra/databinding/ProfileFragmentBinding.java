/*
 * Binds the profile fragment's views to a ProfileViewModel: user name, stars and wallpaper, the
 * loading state, a wallpaper-processing indicator and the recycler view. Each of four observable
 * slots sets its own bit in mDirtyFlags: user is slot 0, isLoading slot 1, processWallpaper slot 2
 * and the view model slot 3, while bit 0x10 means full invalidation. executeBindings tests
 * combined masks, so only views that depend on what changed are updated, and only the observables
 * those views need are re-registered. Clicks on the two floating buttons and the swipe-refresh
 * gesture reach the view model through numbered callbacks.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.databinding.generated.callback.OnRefreshListener;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solletra.Bindings;
import com.solletra.ParallaxImageView;
import com.solletra.core.UserInfo;
import com.solletra.profile.ProfileViewModel;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProfileFragmentBinding extends ViewDataBinding implements OnClickListener.Listener, OnRefreshListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps two view ids to array indexes 10 and 11, which fill header and headerTitle; those views
     * have ids but no bound expressions.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Source ids: 2 goes to changeWallpaper and 3 to settings, handled in
     * _internalCallbackOnClick, while mCallback34 uses id 1 for refresh.
     */
    private final View.OnClickListener mCallback35;
    private final View.OnClickListener mCallback36;
    private final SwipeRefreshLayout.OnRefreshListener mCallback34;
    public final FloatingActionButton changeWallpaper;
    public final RelativeLayout header;
    public final LinearLayout headerTitle;
    /**
     * Bits: 0x1 user, 0x2 isLoading, 0x4 processWallpaper, 0x8 view model, 0x10 full invalidation.
     */
    private long mDirtyFlags;
    private final RelativeLayout mboundView0;
    private final TextView mboundView8;
    public final MaterialProgressBar progress;
    public final RecyclerView recyclerView;
    public final FloatingActionButton settings;
    public final SwipeRefreshLayout swipeLayout;
    private ProfileViewModel mViewModel;
    public final TextView username;
    public final ParallaxImageView wallpaper;
    public final View wallpaperOverlay;

    public ProfileFragmentBinding(final DataBindingComponent bindingComponent, final View view) {
        // Four observable slots, matching cases 0 to 3 in onFieldChange.
        super(bindingComponent, view, 4);
        this.mDirtyFlags = -1L;
        // Resolves 12 views: indexes 0 to 9 are bound views, and 10 and 11 come from
        // sViewsWithIds.
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, view, 12, ProfileFragmentBinding.sIncludes, ProfileFragmentBinding.sViewsWithIds);
        this.changeWallpaper = (FloatingActionButton) mapBindings[6];
        this.changeWallpaper.setTag((Object) null);
        this.header = (RelativeLayout) mapBindings[10];
        this.headerTitle = (LinearLayout) mapBindings[11];
        this.mboundView0 = (RelativeLayout) mapBindings[0];
        this.mboundView0.setTag((Object) null);
        this.mboundView8 = (TextView) mapBindings[8];
        this.mboundView8.setTag((Object) null);
        this.progress = (MaterialProgressBar) mapBindings[3];
        this.progress.setTag((Object) null);
        this.recyclerView = (RecyclerView) mapBindings[5];
        this.recyclerView.setTag((Object) null);
        this.settings = (FloatingActionButton) mapBindings[9];
        this.settings.setTag((Object) null);
        this.swipeLayout = (SwipeRefreshLayout) mapBindings[4];
        this.swipeLayout.setTag((Object) null);
        this.username = (TextView) mapBindings[7];
        this.username.setTag((Object) null);
        this.wallpaper = (ParallaxImageView) mapBindings[1];
        this.wallpaper.setTag((Object) null);
        this.wallpaperOverlay = (View) mapBindings[2];
        this.wallpaperOverlay.setTag((Object) null);
        this.setRootTag(view);
        this.mCallback35 = new OnClickListener(this, 2);
        this.mCallback36 = new OnClickListener(this, 3);
        this.mCallback34 = new OnRefreshListener(this, 1);
        // The first bind runs with bit 0x10, which attaches the click and refresh listeners.
        this.invalidateAll();
    }

    static {
        // This layout has no included layouts.
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(2131886439, 10);
        ProfileFragmentBinding.sViewsWithIds.put(2131886606, 11);
    }

    private boolean onChangeViewModel(ProfileViewModel viewModel, int fieldID) {
        if (fieldID != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        return true;
    }

    /**
     * Bit 0x2 is tested only in mask 0x1A, so a loading change re-reads isLoading and calls
     * setRefreshing, leaving the user views untouched.
     */
    private boolean onChangeViewModelIsLoading(ObservableBoolean isLoading, int fieldID) {
        if (fieldID != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        return true;
    }

    /**
     * Bit 0x4 falls only in mask 0x1C, so it updates just the progress and overlay visibility.
     */
    private boolean onChangeViewModelProcessWallpaper(ObservableField<Boolean> processWallpaper, int fieldID) {
        if (fieldID != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        return true;
    }

    private boolean onChangeViewModelUser(ObservableField<UserInfo> user, int fieldID) {
        if (fieldID != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    public void _internalCallbackOnClick(final int sourceId, final View callbackArg_0) {
        switch (sourceId) {
            case 2: {
                ProfileViewModel viewModel = mViewModel;
                boolean hasViewModel = false;
                if (viewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    viewModel.changeWallpaper();
                }
                break;
            }
            case 3: {
                ProfileViewModel viewModel = mViewModel;
                boolean hasViewModel = false;
                if (viewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    viewModel.openSettings();
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void _internalCallbackOnRefresh(final int sourceId) {
        final ProfileViewModel mViewModel = this.mViewModel;
        boolean hasViewModel = false;
        if (mViewModel != null) {
            hasViewModel = true;
        }
        if (hasViewModel) {
            mViewModel.onRefresh();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so changes that arrive mid-pass set new bits and
        // cause another rebind.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final ProfileViewModel mViewModel = this.mViewModel;
        UserInfo value = null;
        String stars = null;
        Boolean valueOf = null;
        int n = 0;
        boolean b = false;
        String username = null;
        String wallpaper = null;
        // 0x1F covers all five bits, so any pending work enters this block.
        if ((dirtyFlags & 0x1FL) != 0x0L) {
            // 0x19 is user, view model and full. If only isLoading changed (0x2), 0x2 & 0x19 is 0,
            // so the user is neither re-read nor re-registered.
            if ((dirtyFlags & 0x19L) != 0x0L) {
                ObservableField<UserInfo> observableField;
                if (mViewModel != null) {
                    observableField = mViewModel.user;
                } else {
                    observableField = null;
                }
                this.updateRegistration(0, observableField);
                if (observableField != null) {
                    value = observableField.get();
                }
                if (value != null) {
                    stars = value.getStars();
                    username = value.getUsername();
                    wallpaper = value.getWallpaper();
                }
            }
            // 0x1A is isLoading, view model and full.
            if ((dirtyFlags & 0x1AL) != 0x0L) {
                ObservableBoolean observableBoolean;
                if (mViewModel != null) {
                    observableBoolean = mViewModel.isLoading;
                } else {
                    observableBoolean = null;
                }
                this.updateRegistration(1, observableBoolean);
                if (observableBoolean != null) {
                    b = observableBoolean.get();
                }
            }
            // 0x1C is processWallpaper, view model and full.
            if ((dirtyFlags & 0x1CL) != 0x0L) {
                ObservableField<Boolean> observableField2;
                if (mViewModel != null) {
                    observableField2 = mViewModel.processWallpaper;
                } else {
                    observableField2 = null;
                }
                this.updateRegistration(2, observableField2);
                if (observableField2 != null) {
                    valueOf = observableField2.get();
                }
                // safeUnbox turns null into false, so an unset processWallpaper counts as not
                // processing.
                final boolean safeUnbox = DynamicUtil.safeUnbox(valueOf);
                if ((dirtyFlags & 0x1CL) != 0x0L) {
                    if (safeUnbox) {
                        dirtyFlags |= 64;
                    }
                    else {
                        dirtyFlags |= 32;
                    }
                }
                // 0 (View.VISIBLE) while processing, otherwise 8 (View.GONE).
                if (safeUnbox) {
                    n = 0;
                }
                else {
                    n = 8;
                }
            }
        }
        // Listeners are attached only on a full invalidation; they keep working after view model
        // swaps because they read mViewModel when fired.
        if ((dirtyFlags & 0x10L) != 0x0L) {
            this.changeWallpaper.setOnClickListener(this.mCallback35);
            this.settings.setOnClickListener(this.mCallback36);
            this.swipeLayout.setOnRefreshListener(this.mCallback34);
        }
        if ((dirtyFlags & 0x19L) != 0x0L) {
            TextViewBindingAdapter.setText(this.mboundView8, stars);
            TextViewBindingAdapter.setText(this.username, username);
            // With no user, wallpaper stays null and is passed through as null.
            Bindings.updateWallpaper(this.wallpaper, wallpaper);
        }
        if ((dirtyFlags & 0x1CL) != 0x0L) {
            this.progress.setVisibility(n);
            this.wallpaperOverlay.setVisibility(n);
        }
        // The recycler view is handed the view model only when the view model is replaced or on a
        // full invalidation.
        if ((dirtyFlags & 0x18L) != 0x0L) {
            Bindings.setViewModel(this.recyclerView, mViewModel);
        }
        // For example, isLoading set to true yields setRefreshing(true); with no view model, b
        // stays false.
        if ((dirtyFlags & 0x1AL) != 0x0L) {
            this.swipeLayout.setRefreshing(b);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // There are no included bindings, so only this binding's own flags count.
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Only 0x10 is set, and every mask includes 0x10, so a full invalidation refreshes
            // every view and listener.
            this.mDirtyFlags = 16L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 3: {
                // Only field id 0 marks the view model dirty.
                return this.onChangeViewModel((ProfileViewModel)object, fieldId);
            }
            case 2: {
                return this.onChangeViewModelProcessWallpaper((ObservableField<Boolean>)object, fieldId);
            }
            case 1: {
                return this.onChangeViewModelIsLoading((ObservableBoolean)object, fieldId);
            }
            case 0: {
                return this.onChangeViewModelUser((ObservableField<UserInfo>)object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * 17 is the id this binding accepts for its view model; other ids return false.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (17 == variableId) {
            setViewModel((ProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(final ProfileViewModel mViewModel) {
        // Moves slot 3's listener to the new view model before storing it, so its notifications
        // reach onChangeViewModel.
        this.updateRegistration(3, mViewModel);
        this.mViewModel = mViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x8L;
        }
        // Tells observers of this binding that variable 17 changed, then schedules the rebind for
        // bit 0x8.
        this.notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Uses the default binding component.
     */
    public static ProfileFragmentBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProfileFragmentBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Only a root inflated from profile_fragment carries this tag; any other view throws.
        if (!"layout/profile_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileFragmentBinding(bindingComponent, view);
    }
}
