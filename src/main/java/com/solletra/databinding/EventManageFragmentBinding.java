/*
 * Connects the event-editing layout to an EventManageViewModel. It finds nine views once and
 * watches five observables: the view model and its emptyDate, form, titleError and time fields. It
 * redraws only the views whose inputs changed. Change notifications set bits in mDirtyFlags and
 * request a rebind; executeBindings later takes those bits under the lock and runs just the
 * matching blocks. Data also flows back: typed title text is written into the form's VideoInfo,
 * and clicks on cancel, pickDate and publish reach the view model through numbered callbacks, so
 * edits and clicks do nothing until a view model is set.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solletra.BR;
import com.solletra.Bindings;
import com.solletra.MultilineTagView;
import com.solletra.R;
import com.solletra.core.video.VideoInfo;
import com.solletra.schedule.EventManageViewModel;
import com.solletra.schedule.UploadEventItem;

/**
 * Implements OnClickListener.Listener so each OnClickListener built with this binding and a source
 * id hands its click to _internalCallbackOnClick with that id.
 */
public class EventManageFragmentBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views found by id rather than by binding
     * tag; only form_wrap is found this way, at slot 8.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageButton cancel;
    public final LinearLayout formWrap;
    // Writes the edited title back into viewModel.form.get().getVideo()
    private InverseBindingListener titleTextChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String titleEditTextString = TextViewBindingAdapter.getTextString(titleEdit);
            EventManageViewModel viewModel = mViewModel;
            // The chain viewModel, form, form.get() and getVideo() is checked link by link; if any
            // link is null the typed title is dropped, not stored.
            if (viewModel != null) {
                ObservableField<UploadEventItem> form = viewModel.form;
                if (form != null) {
                    UploadEventItem formGet = form.get();
                    if (formGet != null) {
                        VideoInfo formGetVideo = formGet.getVideo();
                        if (formGetVideo != null) {
                            formGetVideo.setTitle(titleEditTextString);
                        }
                    }
                }
            }
        }
    };
    private final RelativeLayout container;
    private final TextInputLayout titleLayout;
    private final AppCompatEditText titleEdit;
    private final Button publish;
    public final TextView pickDate;
    public final AppCompatAutoCompleteTextView tagEdit;
    public final MultilineTagView tagGroup;
    /**
     * Kept in a field so the click and title callbacks can reach the view model outside
     * executeBindings; null until setViewModel runs.
     */
    private EventManageViewModel mViewModel;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback1;
    /**
     * Bit 0x1 is emptyDate, 0x2 form, 0x4 titleError, 0x8 time, 0x10 the view model and 0x20 a
     * full rebind; it starts at -1 until the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();

        sViewsWithIds.put(R.id.form_wrap, 8);
    }

    public EventManageFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 5 is the number of observable slots, 0 to 4, shared by updateRegistration and
        // onFieldChange.
        super(bindingComponent, root, 5);
        // Collects the 9 views into one array: slots 0 to 7 come from the layout's binding tags,
        // slot 8 from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);

        this.cancel = (ImageButton) bindings[1];
        // Views found by binding tag have that tag cleared once mapped; formWrap, found by id, is
        // left as is.
        this.cancel.setTag(null);

        this.formWrap = (LinearLayout) bindings[8];
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);

        this.titleLayout = (TextInputLayout) bindings[3];
        this.titleLayout.setTag(null);

        this.titleEdit = (AppCompatEditText) bindings[4];
        this.titleEdit.setTag(null);

        this.publish = (Button) bindings[7];
        this.publish.setTag(null);

        this.pickDate = (TextView) bindings[2];
        this.pickDate.setTag(null);

        this.tagEdit = (AppCompatAutoCompleteTextView) bindings[6];
        this.tagEdit.setTag(null);

        this.tagGroup = (MultilineTagView) bindings[5];
        this.tagGroup.setTag(null);

        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 3);
        // The numbers are the source ids seen in _internalCallbackOnClick. mCallback3 (id 1) goes
        // to cancel, mCallback1 (id 2) to the date picker and mCallback2 (id 3) to publish.
        mCallback3 = new OnClickListener(this, 1);
        mCallback1 = new OnClickListener(this, 2);
        // Marks everything dirty so the first executeBindings installs the listeners and reads
        // every field.
        invalidateAll();
    }

    /**
     * Marks all bindings dirty and schedules a rebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x20 replaces any pending bits rather than adding to them. Every mask in
            // executeBindings includes 0x20, so the next pass still rebinds all views and
            // reinstalls the click and text listeners.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Checks whether the layout has pending data binding requests.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, whether a single field bit or the full-rebind bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 17, the view model, is accepted; any other id is ignored and false tells
     * the caller it was not applied.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (17 == variableId) {
            setViewModel((EventManageViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(EventManageViewModel viewModel) {
        // Slot 4 routes to onChangeViewModel; registering here replaces whatever was observed in
        // slot 4 before.
        updateRegistration(4, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        // Tells observers of this binding that property 17 changed, then schedules the rebind.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Called when an observed field changes; marks the matching bindings dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 to 3 are the view model's fields
        // and 4 the view model itself. Returning true means the change needs a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelEmptyDate((ObservableField<Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelForm((ObservableField<UploadEventItem>) object, fieldId);
            case 2:
                return onChangeViewModelTitleError((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeViewModelTime((ObservableField<String>) object, fieldId);
            case 4:
                return onChangeViewModel((EventManageViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelEmptyDate(ObservableField<Boolean> emptyDate, int fieldId) {
        // Only whole-object changes (BR._all), which ObservableField.set reports, mark the bit;
        // any other property id returns false and causes no rebind.
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelForm(ObservableField<UploadEventItem> form, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelTitleError(ObservableField<String> titleError, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelTime(ObservableField<String> time, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModel(EventManageViewModel viewModel, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Bit 0x10 is part of every field mask in executeBindings, so a view model
                    // change makes all four fields be read again.
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the dirty bindings to the views.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are taken and cleared under the lock, so a change that lands while views
            // are being updated sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<Boolean> emptyDate = null;
        ObservableField<UploadEventItem> form = null;
        Drawable pickDateDrawableStart = null;
        String titleErrorGet = null;
        UploadEventItem formGet = null;
        Boolean emptyDateGet = null;
        String[] formGetVideoGetTags = null;
        String formGetVideoGetTitle = null;
        ObservableField<String> titleError = null;
        VideoInfo formGetVideo = null;
        ObservableField<String> time = null;
        String timeGet = null;
        boolean emptyDateDbandroidDatabindingSafeUnbox = false;
        Spanned pickDateAndroidTextHtmlFromHtmlTimeGet = null;
        EventManageViewModel viewModel = mViewModel;

        // 0x3f covers every bit, so all reads are skipped when nothing is dirty. Each inner mask
        // pairs one field bit with 0x10 and 0x20. For example, a time change sets only 0x8, so
        // only the 0x38 block runs and only pickDate's text is updated.
        if ((dirtyFlags & 0x3fL) != 0) {

            if ((dirtyFlags & 0x31L) != 0) {
                // read viewModel.emptyDate.get()
                emptyDate = viewModel != null ? viewModel.emptyDate : null;
                // Registering on each pass keeps slot 0 watching the current emptyDate object,
                // even after the view model is swapped.
                updateRegistration(0, emptyDate);

                // safeUnbox turns a null Boolean into false, so a missing view model, field or
                // value means no start drawable is shown.
                emptyDateGet = emptyDate != null ? emptyDate.get() : null;
                // read DynamicUtil.safeUnbox(viewModel.emptyDate.get())
                emptyDateDbandroidDatabindingSafeUnbox = DynamicUtil.safeUnbox(emptyDateGet);
                if ((dirtyFlags & 0x31L) != 0) {
                    if (emptyDateDbandroidDatabindingSafeUnbox) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                // the date field only shows a start drawable while no date is set
                pickDateDrawableStart = emptyDateDbandroidDatabindingSafeUnbox ? getDrawableFromResource(pickDate, 2130838014) : null;
            }
            if ((dirtyFlags & 0x32L) != 0) {
                // read viewModel.form
                form = viewModel != null ? viewModel.form : null;
                updateRegistration(1, form);

                // read viewModel.form.get()
                formGet = form != null ? form.get() : null;

                // read viewModel.form.get().getVideo()
                formGetVideo = formGet != null ? formGet.getVideo() : null;

                // With no video, the title and tags stay null and are passed to the views as null.
                if (formGetVideo != null) {
                    // read viewModel.form.get().getVideo().getTags()
                    formGetVideoGetTags = formGetVideo.getTags();
                    // read viewModel.form.get().getVideo().getTitle()
                    formGetVideoGetTitle = formGetVideo.getTitle();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                // read viewModel.titleError
                titleError = viewModel != null ? viewModel.titleError : null;
                updateRegistration(2, titleError);

                if ((dirtyFlags & 0x34L) != 0) {
                    // read viewModel.titleError.get()
                    titleErrorGet = titleError != null ? titleError.get() : null;
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                // read viewModel.time
                time = viewModel != null ? viewModel.time : null;
                updateRegistration(3, time);

                // read viewModel.time.get()
                timeGet = time != null ? time.get() : null;
                // The time string is parsed as HTML, so any markup in it is shown as styled text
                // in pickDate.
                pickDateAndroidTextHtmlFromHtmlTimeGet = Html.fromHtml(timeGet);
            }
        }

        // Bit 0x20 is set only by invalidateAll, so listeners are installed on the first pass and
        // after each full invalidation, not on every field change.
        if ((dirtyFlags & 0x20L) != 0) {

            this.cancel.setOnClickListener(mCallback3);
            // titleTextChanged is the only text hook installed; it pushes edits back into the
            // form, while the 0x32 block fills the same field from the form.
            TextViewBindingAdapter.setTextWatcher(this.titleEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, titleTextChanged);
            this.publish.setOnClickListener(mCallback2);
            this.pickDate.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            Bindings.setErrorMessage(this.titleLayout, titleErrorGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            TextViewBindingAdapter.setText(this.titleEdit, formGetVideoGetTitle);
            this.tagGroup.setTags(formGetVideoGetTags);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            TextViewBindingAdapter.setDrawableStart(this.pickDate, pickDateDrawableStart);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            TextViewBindingAdapter.setText(this.pickDate, pickDateAndroidTextHtmlFromHtmlTimeGet);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            // The view model itself is the editor-action listener for tagEdit and the tag-delete
            // listener for tagGroup. Both are reset whenever it changes and get null when it is
            // null.
            this.tagEdit.setOnEditorActionListener(viewModel);
            this.tagGroup.setOnTagDeleteListener(viewModel);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;


        // sourceId is the id given to each OnClickListener in the constructor; with no view model
        // set, every click does nothing.
        switch (sourceId) {
            case 1: {
                // viewModel
                EventManageViewModel viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.cancel()
                if (viewModelJavaLangObjectNull) {


                    viewModel.cancel();
                }
                break;
            }
            case 2: {
                // viewModel
                EventManageViewModel viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.openDatePicker()
                if (viewModelJavaLangObjectNull) {


                    viewModel.openDatePicker();
                }
                break;
            }
            case 3: {
                // viewModel
                EventManageViewModel viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.publish(callbackArg_0)
                if (viewModelJavaLangObjectNull) {


                    // Only publish is handed the clicked view.
                    viewModel.publish(callbackArg_0);
                }
                break;
            }
        }
    }

    public static EventManageFragmentBinding bind(View view) {
        // Uses the app-wide default binding component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static EventManageFragmentBinding bind(View view, DataBindingComponent component) {
        // The root must carry this layout's own tag; any other tag, or none, throws rather than
        // mapping the wrong views.
        if (!"layout/event_manage_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new EventManageFragmentBinding(component, view);
    }
}
