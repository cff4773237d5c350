/*
 * Binds the upload form layout to an UploadFormViewModel and keeps them in sync in both
 * directions. The view model, its form field and its titleError field are watched through three
 * registration slots; each change sets a bit in mDirtyFlags and asks for a rebind. executeBindings
 * later reads and clears those bits and updates only the views that depend on them. Text typed
 * into the title and tag fields goes back to the model through two InverseBindingListener
 * instances. A click on publish goes through publishCallback to _internalCallbackOnClick, which
 * calls the model's publish method.
 */
package com.solletra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solletra.Bindings;
import com.solletra.MultilineTagView;
import com.solletra.R;
import com.solletra.profile.upload.form.UploadFormViewModel;

/**
 * Implements the callback Listener so that publishCallback can send clicks back into this binding.
 */
public class UploadFormFragmentBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression, keyed by id and mapped to their slot in the
     * array built by mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // formWrap
        sViewsWithIds.put(2131886384, 6);
        sViewsWithIds.put(R.id.cancel, 7);
    }

    public final ImageButton cancel;

    public final LinearLayout formWrap;

    private final ScrollView scrollRoot;

    private final TextInputLayout titleLayout;

    public final AppCompatButton publish;

    public final AppCompatAutoCompleteTextView tagEdit;
    /**
     * Runs when the text in tagEdit changes and writes it into the current form item. If the view
     * model, its form field or the field's value is null, the typed text is dropped and nothing is
     * stored.
     */
    private InverseBindingListener tagEditTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.form.tagText
            //         is viewModel.form.setTagText((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(tagEdit);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            UploadFormViewModel viewModel = mViewModel;
            // viewModel.form.get()
            com.solletra.profile.upload.UploadVideoItem viewModelFormGet = null;
            // viewModel.form
            android.databinding.ObservableField<com.solletra.profile.upload.UploadVideoItem> viewModelForm = null;
            // viewModel.form != null
            boolean viewModelFormJavaLangObjectNull = false;
            // viewModel.form.get() != null
            boolean viewModelFormGetJavaLangObjectNull = false;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelForm = viewModel.form;

                viewModelFormJavaLangObjectNull = (viewModelForm) != (null);
                if (viewModelFormJavaLangObjectNull) {




                    viewModelFormGet = viewModelForm.get();

                    viewModelFormGetJavaLangObjectNull = (viewModelFormGet) != (null);
                    if (viewModelFormGetJavaLangObjectNull) {


                        viewModelFormGet.setTagText(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Copies the text typed into uploadTitle back to the view model; it does nothing while no view
     * model is set.
     */
    private InverseBindingListener uploadTitleTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.title
            //         is viewModel.setTitle((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(uploadTitle);
            // localize variables for thread safety
            // viewModel
            UploadFormViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setTitle(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    public final MultilineTagView tagGroup;
    public final AppCompatEditText uploadTitle;
    private UploadFormViewModel mViewModel;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces the value with
     * 0x10.
     */
    private long mDirtyFlags = -1L;

    public UploadFormFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 is the number of observable registration slots: 0 for form, 1 for titleError and 2
        // for the view model.
        super(bindingComponent, root, 3);
        // Slots 0 to 5 hold views found by their binding tags, and slots 6 and 7 hold views found
        // by id through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.cancel = (ImageButton) bindings[7];
        this.formWrap = (LinearLayout) bindings[6];
        this.scrollRoot = (ScrollView) bindings[0];
        // Clears each bound view's binding tag once that view has been captured in its field.
        this.scrollRoot.setTag(null);
        this.titleLayout = (TextInputLayout) bindings[1];
        this.titleLayout.setTag(null);
        this.publish = (AppCompatButton) bindings[5];
        this.publish.setTag(null);
        this.tagEdit = (AppCompatAutoCompleteTextView) bindings[4];
        this.tagEdit.setTag(null);
        this.tagGroup = (MultilineTagView) bindings[3];
        this.tagGroup.setTag(null);
        this.uploadTitle = (AppCompatEditText) bindings[2];
        this.uploadTitle.setTag(null);
        setRootTag(root);
        // listeners
        publishCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Forces the first executeBindings pass to run every branch, because each mask tested
        // there includes bit 0x10.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces, rather than ORs, the flags, because 0x10 on its own already selects every
            // update in executeBindings.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any id other than the view model's id 17, so the caller can tell that
        // the variable does not belong to this layout.
        boolean variableSet = true;
        // 17: viewModel variable id
        if (17 == variableId) {
            setViewModel((com.solletra.profile.upload.form.UploadFormViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(com.solletra.profile.upload.form.UploadFormViewModel viewModel) {
        // Moves the slot-2 listener from the old view model to the new one, so changes from the
        // replaced model no longer mark this binding dirty.
        updateRegistration(2, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by registration slot; a true result means a bit was set and a rebind is
        // needed.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelForm((android.databinding.ObservableField<com.solletra.profile.upload.UploadVideoItem>) object, fieldId);
            case 1:
                return onChangeViewModelTitleError((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2:
                return onChangeViewModel((com.solletra.profile.upload.form.UploadFormViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelForm(android.databinding.ObservableField<com.solletra.profile.upload.UploadVideoItem> ViewModelForm, int fieldId) {
        switch (fieldId) {
            // Field id 0 means the whole observable changed, so the form bit is set.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelTitleError(android.databinding.ObservableField<java.lang.String> ViewModelTitleError, int fieldId) {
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

    private boolean onChangeViewModel(UploadFormViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // A whole-object change to the view model sets the same bit as setViewModel, which
            // makes every dependent branch re-read the model.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            // viewModel.title
            case 14: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the flags and clears them under the lock, so changes that arrive during this pass
        // set fresh bits and lead to another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String stringFormTagText = null;
        com.solletra.profile.upload.UploadVideoItem viewModelFormGet = null;
        android.databinding.ObservableField<com.solletra.profile.upload.UploadVideoItem> viewModelForm = null;
        java.lang.String viewModelTitleErrorGet = null;
        java.lang.String viewModelGetTitle = null;
        com.solletra.profile.upload.form.UploadFormViewModel viewModel = mViewModel;
        java.lang.String[] intrinsicsTagsCount = null;
        com.solletra.core.video.VideoInfo viewModelFormGetVideo = null;
        android.databinding.ObservableField<java.lang.String> viewModelTitleError = null;

        // 0x1f covers every flag. Each inner mask combines one source flag with 0x4 (new view
        // model) and 0x10 (full refresh). For example, a change that sets only 0x8 for title
        // passes 0x1c but fails 0x15 and 0x16, so only uploadTitle is rewritten.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x15L) != 0) {

                if (viewModel != null) {
                    // read viewModel.form
                    viewModelForm = viewModel.form;
                }
                // Runs even when viewModelForm is null, so the listener on a previous form field
                // is removed when the view model changes.
                updateRegistration(0, viewModelForm);

                if (viewModelForm != null) {
                    // read viewModel.form.get()
                    viewModelFormGet = viewModelForm.get();
                }

                if ((viewModelFormGet) != (null)) {
                    // read viewModel.form.get().tagText
                    stringFormTagText = viewModelFormGet.getTagText();

                    // read viewModel.form.get().getVideo()
                    viewModelFormGetVideo = viewModelFormGet.getVideo();
                }
                // The tags stay null when the form item or its video is missing, and that null is
                // passed to tagGroup.
                if (viewModelFormGetVideo != null) {
                    // read viewModel.form.get().getVideo().getTags()
                    intrinsicsTagsCount = viewModelFormGetVideo.getTags();
                }
            }
            if ((dirtyFlags & 0x16L) != 0) {

                if (viewModel != null) {
                    // read viewModel.titleError
                    viewModelTitleError = viewModel.titleError;
                }
                // Re-registers slot 1 on the current titleError field, or on none when the view
                // model is null.
                updateRegistration(1, viewModelTitleError);

                if (viewModelTitleError != null) {
                    // read viewModel.titleError.get()
                    viewModelTitleErrorGet = viewModelTitleError.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {


                if (viewModel != null) {
                    // read viewModel.title
                    viewModelGetTitle = viewModel.getTitle();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x16L) != 0) {

            // The error text may be null when there is no view model or no error value.
            Bindings.setErrorMessage(this.titleLayout, viewModelTitleErrorGet);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // These listeners are attached only on a full refresh (bit 0x10), so they are not
            // added again on later partial rebinds.
            this.publish.setOnClickListener(publishCallback);
            TextViewBindingAdapter.setTextWatcher(this.tagEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, tagEditTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.uploadTitle, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, uploadTitleTextAttrChanged);
        }
        // The view model itself is given as the editor-action and tag-delete listener; a null
        // model clears both listeners.
        if ((dirtyFlags & 0x14L) != 0) {

            this.tagEdit.setOnEditorActionListener(viewModel);
            this.tagGroup.setOnTagDeleteListener(viewModel);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // TextViewBindingAdapter.setText leaves the view alone when its text is already equal,
            // so echoing the typed value back does not reset the cursor or fire the inverse
            // listener again.
            TextViewBindingAdapter.setText(this.tagEdit, stringFormTagText);
            this.tagGroup.setTags(intrinsicsTagsCount);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.uploadTitle, viewModelGetTitle);
        }
    }
    // callback impls
    private final android.view.View.OnClickListener publishCallback;

    /**
     * There is only one click callback, so sourceId is not checked; without a view model, a click
     * does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        UploadFormViewModel viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.publish(view);
        }
    }

    public static UploadFormFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static UploadFormFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root view tagged for this layout, so a view inflated from any other
        // layout fails at once.
        if (!"layout/upload_form_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UploadFormFragmentBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.form
        flag 1 (0x2L): viewModel.titleError
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): viewModel.title
        flag 4 (0x10L): null
    flag mapping end*/
}
