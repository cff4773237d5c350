/*
 * Connects one feed video row's views to a FeedVideoViewModel. The constructor looks up twenty
 * views from the inflated layout, and executeBindings copies view-model values into text, images,
 * the badge and visibility states. Each change notification from the model sets one bit in
 * mDirtyFlags, and the next binding pass reads only the getters behind set bits and writes only
 * the views that depend on them. Seven click listeners go through _internalCallbackOnClick to
 * view-model actions, using whichever model is set at click time. Until setViewModel is called,
 * every getter read is skipped and views receive null or default values.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannedString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solletra.Bindings;
import com.solletra.FeedVideoViewModel;
import com.solletra.HDImageView;
import com.solletra.core.VideoItem;
import com.facebook.R;

public class FeedVideoItemBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings has none to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views that have an id but no binding expression, each mapped to its slot in the bindings
     * array; slots 17 to 19 follow slots 0 to 16, which are found by binding tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.top, 17);
        sViewsWithIds.put(R.id.imageButton2, 18);
        sViewsWithIds.put(R.id.imageButton3, 19);
    }

    public final ImageButton action;

    public final AppCompatImageView avatar2;

    public final TextView badge;

    public final ImageButton imageButton2;

    public final ImageButton imageButton3;

    public final TextView likeCount;

    public final TextView location;

    private final LinearLayout rootLayout;

    private final RelativeLayout contentLayout;

    private final FrameLayout liveContainer;

    public final HDImageView preview;

    public final FloatingActionButton share;

    public final FloatingActionButton shareWith;

    public final TextView tags;

    public final TextView time;

    public final TextView title;

    public final TableLayout top;

    public final TextView username;

    public final TextView videoTime;

    public final TextView viewCount;

    /**
     * One bit per source of change. It starts at -1, so every bit is set and hasPendingBindings
     * reports true, but the constructor's invalidateAll replaces it with 0x4000.
     */
    private long mDirtyFlags = -1L;

    /**
     * The only bound variable; while it is null, reads are skipped and the click handlers do
     * nothing.
     */
    private FeedVideoViewModel mViewModel;

    /**
     * Each listener carries a source id from 1 to 7, given in the constructor, that
     * _internalCallbackOnClick switches on.
     */
    private final View.OnClickListener avatarClickListener;

    private final View.OnClickListener shareWithClickListener;

    private final View.OnClickListener contentClickListener;

    private final View.OnClickListener shareClickListener;

    private final View.OnClickListener usernameClickListener;

    private final View.OnClickListener actionClickListener;

    private final View.OnClickListener titleClickListener;

    public FeedVideoItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed slots: only slot 0, the view model, receives change
        // notifications.
        super(bindingComponent, root, 1);
        // 20 view slots; each view is placed either by its binding tag (0 to 16) or through
        // sViewsWithIds (17 to 19).
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.action = (ImageButton) bindings[5];
        // The lookup tag is cleared once the view is held, leaving the view's own tag null.
        this.action.setTag(null);
        this.avatar2 = (AppCompatImageView) bindings[1];
        this.avatar2.setTag(null);
        this.badge = (TextView) bindings[8];
        this.badge.setTag(null);
        // imageButton2, imageButton3 and top (slot 17) were found by id, so their tags are left
        // untouched.
        this.imageButton2 = (ImageButton) bindings[18];
        this.imageButton3 = (ImageButton) bindings[19];
        this.likeCount = (TextView) bindings[13];
        this.likeCount.setTag(null);
        this.location = (TextView) bindings[4];
        this.location.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[6];
        this.contentLayout.setTag(null);
        this.liveContainer = (FrameLayout) bindings[9];
        this.liveContainer.setTag(null);
        this.preview = (HDImageView) bindings[7];
        this.preview.setTag(null);
        this.share = (FloatingActionButton) bindings[16];
        this.share.setTag(null);
        this.shareWith = (FloatingActionButton) bindings[15];
        this.shareWith.setTag(null);
        this.tags = (TextView) bindings[12];
        this.tags.setTag(null);
        this.time = (TextView) bindings[3];
        this.time.setTag(null);
        this.title = (TextView) bindings[11];
        this.title.setTag(null);
        this.top = (TableLayout) bindings[17];
        this.username = (TextView) bindings[2];
        this.username.setTag(null);
        this.videoTime = (TextView) bindings[10];
        this.videoTime.setTag(null);
        this.viewCount = (TextView) bindings[14];
        this.viewCount.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // listeners
        avatarClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        usernameClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        actionClickListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        contentClickListener = new android.databinding.generated.callback.OnClickListener(this, 4);
        titleClickListener = new android.databinding.generated.callback.OnClickListener(this, 5);
        shareWithClickListener = new android.databinding.generated.callback.OnClickListener(this, 6);
        shareClickListener = new android.databinding.generated.callback.OnClickListener(this, 7);
        // Queues the first full pass; 0x4000 is also the only bit that attaches the click
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x4000 alone is enough because every mask in
                // executeBindings contains it, so every view is rewritten.
                mDirtyFlags = 0x4000L;
        }
        // Schedules executeBindings through the superclass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a single property bit from onChangeViewModel, means a pass is
            // still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any id other than 17, so a caller that sets variables by id can tell that
     * this layout does not hold that variable.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 17 :
                setViewModel((FeedVideoViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setViewModel(FeedVideoViewModel viewModel) {
        // Moves observation in slot 0 to the new model; with null it only stops observing the old
        // one.
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x1 is in every read mask, so a new model refreshes every view except the click
            // listeners, which read mViewModel at click time anyway.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the variable with id 17 changed.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((FeedVideoViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each view-model property id to one dirty bit; returning true lets the base class
     * schedule a rebind. Example: id 8 sets 0x10, so executeBindings runs only the 0x4011 blocks,
     * which handle the location text and visibility. Id 0 sets 0x1, the same bit as replacing the
     * model, so everything refreshes. Ids 7 and 4 both feed the live-container mask 0x40c1.
     * Unknown ids return false.
     */
    private boolean onChangeViewModel(FeedVideoViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 1: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 16: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 3: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 8: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 13: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 7: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 4: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 2: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 14: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case 12: {
                synchronized(this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case 11: {
                synchronized(this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
            case 6: {
                synchronized(this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
            case 18: {
                synchronized(this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears the flags under the lock, so a change arriving while views are
        // being written sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals keep their defaults (null, false, 0) when the model is null or a branch is
        // skipped, and the views receive those defaults.
        SpannedString viewModelGenerateTagsAndroidContentContext = null;
        int viewModelTagsViewVISIBLEViewGONE = 0;
        boolean viewModelLive = false;
        java.lang.String viewModelGetDuration = null;
        java.lang.String viewModelGetLocation = null;
        java.lang.String viewModelGetElapsedTime = null;
        java.lang.String viewModelGetUsername = null;
        boolean viewModelTags = false;
        java.lang.String viewModelGetViews = null;
        java.lang.String viewModelGetAvatar = null;
        java.lang.String viewModelGetLiked = null;
        java.lang.String viewModelGetThumb = null;
        java.lang.String viewModelTagLink = null;
        VideoItem viewModelVideoItem = null;
        int viewModelLiveOrViewModelEventViewGONEViewVISIBLE = 0;
        int viewModelGetLocationTrimIsEmptyViewGONEViewVISIBLE = 0;
        java.lang.String viewModelGetTitle = null;
        java.lang.String stringTrim = null;
        boolean viewModelLiveOrViewModelEvent = false;
        FeedVideoViewModel viewModel = mViewModel;
        boolean viewModelEvent = false;
        boolean stringTrimIsEmpty = false;

        // 0x7fff covers bits 0 to 14, meaning every model, property and invalidate bit; the higher
        // bits are set only on the local copy below.
        if ((dirtyFlags & 0x7fffL) != 0) {
            // Each mask is 0x4000 (full refresh), plus 0x1 (model replaced), plus the property's
            // own bit; here that bit is 0x200, for the title.
            if ((dirtyFlags & 0x4201L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getTitle()
                    viewModelGetTitle = viewModel.getTitle();
                }
            }
            // With no model or a false getTags, the tags view becomes GONE.
            if ((dirtyFlags & 0x4401L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getTags()
                    viewModelTags = viewModel.getTags();
                }

                    // read viewModel.getTags() ? View.VISIBLE : View.GONE
                    viewModelTagsViewVISIBLEViewGONE = ((viewModelTags) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // This block has no property bit, so videoItem and the generated tags are re-read only
            // on a model change or a full refresh, never on a single property change.
            if ((dirtyFlags & 0x4001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.videoItem
                    viewModelVideoItem = viewModel.videoItem;
                    // read viewModel.generateTags(context)
                    viewModelGenerateTagsAndroidContentContext = viewModel.generateTags(getRoot().getContext());
                }
            }
            // Thumbnail URL, driven by bit 0x20 (property id 13).
            if ((dirtyFlags & 0x4021L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getThumb()
                    viewModelGetThumb = viewModel.getThumb();
                }
            }
            // Two property bits, 0x40 and 0x80, both re-evaluate the live state.
            if ((dirtyFlags & 0x40c1L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getLive()
                    viewModelLive = viewModel.getLive();
                }
                // Records the branch taken in local-only bits: 0x100000 when live, 0x80000 when
                // not. The 0x80000 bit is what causes getEvent to be read below, so the event flag
                // is queried only when live is false.
                if((dirtyFlags & 0x40c1L) != 0) {
                    if(viewModelLive) {
                            dirtyFlags |= 0x100000L;
                    } else {
                            dirtyFlags |= 0x80000L;
                    }
                }
            }

            if ((dirtyFlags & 0x4005L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getUsername()
                    viewModelGetUsername = viewModel.getUsername();
                }
            }
            if ((dirtyFlags & 0x4801L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getTagLink()
                    viewModelTagLink = viewModel.getTagLink();
                }
            }

            if ((dirtyFlags & 0x4009L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getElapsedTime()
                    viewModelGetElapsedTime = viewModel.getElapsedTime();
                }
            }
            if ((dirtyFlags & 0x4003L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getAvatar()
                    viewModelGetAvatar = viewModel.getAvatar();
                }
            }
            // The location text is written raw, but visibility uses the trimmed value: "  " trims
            // to "" and gives GONE, while " Rome " gives VISIBLE. A null location leaves
            // stringTrimIsEmpty false, so the view is VISIBLE with null text.
            if ((dirtyFlags & 0x4011L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getLocation()
                    viewModelGetLocation = viewModel.getLocation();
                }
                if (viewModelGetLocation != null) {
                    // read viewModel.getLocation().trim()
                    stringTrim = viewModelGetLocation.trim();
                }
                if (stringTrim != null) {
                    // read viewModel.getLocation().trim().isEmpty()
                    stringTrimIsEmpty = stringTrim.isEmpty();
                }
                if((dirtyFlags & 0x4011L) != 0) {
                    if(stringTrimIsEmpty) {
                            dirtyFlags |= 0x40000L;
                    } else {
                            dirtyFlags |= 0x20000L;
                    }
                }

                    // read viewModel.getLocation().trim().isEmpty() ? View.GONE : View.VISIBLE
                    viewModelGetLocationTrimIsEmptyViewGONEViewVISIBLE = ((stringTrimIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x4101L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getDuration()
                    viewModelGetDuration = viewModel.getDuration();
                }
            }
            if ((dirtyFlags & 0x5001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getLiked()
                    viewModelGetLiked = viewModel.getLiked();
                }
            }
            if ((dirtyFlags & 0x6001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getViews()
                    viewModelGetViews = viewModel.getViews();
                }
            }
        }

        // Runs only when the live branch recorded "not live"; when live, viewModelEvent stays
        // false, which matches the short-circuit of live || event.
        if ((dirtyFlags & 0x80000L) != 0) {
            if (viewModel != null) {
                // read viewModel.getEvent()
                viewModelEvent = viewModel.getEvent();
            }
        }
        // The container is hidden if either flag is true. Example: live false and event true gives
        // GONE; both false, or no model, gives VISIBLE.
        if ((dirtyFlags & 0x40c1L) != 0) {

                // read viewModel.getLive() || viewModel.getEvent()
                viewModelLiveOrViewModelEvent = viewModelLive || viewModelEvent;
            if((dirtyFlags & 0x40c1L) != 0) {
                if(viewModelLiveOrViewModelEvent) {
                        dirtyFlags |= 0x400000L;
                } else {
                        dirtyFlags |= 0x200000L;
                }
            }


                // read viewModel.getLive() || viewModel.getEvent() ? View.GONE : View.VISIBLE
                viewModelLiveOrViewModelEventViewGONEViewVISIBLE = ((viewModelLiveOrViewModelEvent) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Writes begin here; each view uses the same mask as its read above, so a view is touched
        // only when its inputs were just re-read.
        if ((dirtyFlags & 0x4011L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.location, viewModelGetLocation);
            this.location.setVisibility(viewModelGetLocationTrimIsEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x40c1L) != 0) {

            this.liveContainer.setVisibility(viewModelLiveOrViewModelEventViewGONEViewVISIBLE);
        }
        // Only a full invalidate attaches the listeners; passes triggered by a property change
        // leave them as they are.
        if ((dirtyFlags & 0x4000L) != 0) {

            this.action.setOnClickListener(actionClickListener);
            this.avatar2.setOnClickListener(avatarClickListener);
            this.contentLayout.setOnClickListener(contentClickListener);
            this.share.setOnClickListener(shareClickListener);
            this.shareWith.setOnClickListener(shareWithClickListener);
            this.title.setOnClickListener(titleClickListener);
            this.username.setOnClickListener(usernameClickListener);
        }
        if ((dirtyFlags & 0x4021L) != 0) {

            // Loads the thumbnail into the preview through the Bindings helper; a null URL is
            // passed through when there is no model.
            Bindings.setImageFromUrl(this.preview, viewModelGetThumb);
        }
        if ((dirtyFlags & 0x4201L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelGetTitle);
        }
        // Tags visibility, text and movement method are set under three different masks (0x4401,
        // 0x4001, 0x4801), so each can refresh on its own.
        if ((dirtyFlags & 0x4401L) != 0) {

            this.tags.setVisibility(viewModelTagsViewVISIBLEViewGONE);
        }
        // The badge and the tags text share the model-only mask used when they were read.
        if ((dirtyFlags & 0x4001L) != 0) {

            Bindings.updateBadge(this.badge, viewModelVideoItem);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tags, viewModelGenerateTagsAndroidContentContext);
        }
        if ((dirtyFlags & 0x4003L) != 0) {

            // The avatar is reloaded on bit 0x2 (property id 1) or on a model change.
            Bindings.setCircleImageFromUrl(this.avatar2, viewModelGetAvatar);
        }
        if ((dirtyFlags & 0x4005L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.username, viewModelGetUsername);
        }
        if ((dirtyFlags & 0x4009L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.time, viewModelGetElapsedTime);
        }
        if ((dirtyFlags & 0x4101L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.videoTime, viewModelGetDuration);
        }
        if ((dirtyFlags & 0x4801L) != 0) {

            // Applies the tag link handling to the same tags view whose text comes from
            // generateTags.
            Bindings.setMovementMethod(this.tags, viewModelTagLink);
        }
        if ((dirtyFlags & 0x5001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.likeCount, viewModelGetLiked);
        }
        if ((dirtyFlags & 0x6001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.viewCount, viewModelGetViews);
        }
    }
    // Listener Stub Implementations

    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches on the source id fixed in the constructor. Each case reads mViewModel now, so
        // clicks follow a replaced model and do nothing when it is null. Avatar (1) and username
        // (2) both open the profile; content (4) and title (5) both call openVideo, which takes no
        // view.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FeedVideoViewModel viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openProfile(callbackArg_0);
                }
                break;
            }
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FeedVideoViewModel viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // The action button passes the clicked view on to manageVideo.
                    viewModel.manageVideo(callbackArg_0);
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FeedVideoViewModel viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openProfile(callbackArg_0);
                }
                break;
            }
            case 5: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FeedVideoViewModel viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openVideo();
                }
                break;
            }
            case 6: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FeedVideoViewModel viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // shareWith (6) sends a message, while share (7) below calls share; both pass
                    // the clicked view.
                    viewModel.sendMessage(callbackArg_0);
                }
                break;
            }
            case 7: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FeedVideoViewModel viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.share(callbackArg_0);
                }
                break;
            }
            case 4: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FeedVideoViewModel viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openVideo();
                }
                break;
            }
        }
    }
    /**
     * Uses the default binding component set in DataBindingUtil.
     */
    public static FeedVideoItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FeedVideoItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other tag, including null, throws a
        // RuntimeException that includes the tag found.
        if (!"layout/feed_video_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FeedVideoItemBinding(bindingComponent, view);
    }
}
