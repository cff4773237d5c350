/*
 * Builds by hand a view tree shaped like the upload_publish_fragment layout and binds it with the
 * generated UploadPublishFragmentBinding. It checks that the view model's inProcess field switches
 * between the processing block and the form. The checks also show that the rebinding after a
 * change waits for the main looper and that the publish button sets the view model's publish
 * value. The last step replaces the view model and checks that changes to the old one no longer
 * reach the views.
 */
package com.solletra.profile.upload.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solletra.databinding.UploadPublishFragmentBinding;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The publish step: the upload_publish_fragment binding shows the processing block while the view
 * model's inProcess field is true and the form once it turns false, and its button publishes.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPublishBindingTest {

    /**
     * Only a context for building views; no activity is needed.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anObservedFieldChangeRerunsTheBindingOnTheMainLooper() {
        ScrollView root = new ScrollView(context);
        // The generated bind method checks the root's tag against the layout name, so without this
        // exact tag it would refuse the tree.
        root.setTag("layout/upload_publish_fragment_0");
        LinearLayout content = new LinearLayout(context);
        root.addView(content);
        // The "binding_N" tags mark the views the binding drives by index; 1 is the processing
        // block, 2 to 4 sit inside the form.
        View processing = tagged(content, new LinearLayout(context), "binding_1");
        MaterialProgressBar progress = new MaterialProgressBar(context);
        // The binding finds its progress and formWrap fields by these ids, which the assertions on
        // binding.progress and binding.formWrap confirm.
        progress.setId(2131886275);
        ((ViewGroup) processing).addView(progress);
        LinearLayout form = new LinearLayout(context);
        form.setId(2131886384);
        content.addView(form);
        View secondary = tagged(form, new LinearLayout(context), "binding_2");
        View tertiary = tagged(form, new LinearLayout(context), "binding_3");
        View publish = tagged(form, new AppCompatButton(context), "binding_4");

        UploadPublishFragmentBinding binding = UploadPublishFragmentBinding.bind(root);
        // A fresh view model is in process: after the first looper pass the processing block is
        // visible and the form's parts are gone.
        VideoPublishingViewModel viewModel = new VideoPublishingViewModel(null);
        binding.setViewModel(viewModel);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, processing.getVisibility());
        assertEquals(View.GONE, secondary.getVisibility());
        assertEquals(form, binding.formWrap);
        assertEquals(progress, binding.progress);

        viewModel.update(false);
        // Right after update(false) nothing has changed yet, because the binding reruns only when
        // the main looper is drained.
        assertEquals("the rebind waits for the main looper", View.VISIBLE, processing.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, processing.getVisibility());
        assertEquals(View.VISIBLE, secondary.getVisibility());
        assertEquals(View.VISIBLE, tertiary.getVisibility());

        publish.performClick();
        // The publish button's click sets publish to true on the view model.
        assertTrue(viewModel.publish.getValue());

        // a replaced view model is no longer watched
        binding.setViewModel(new VideoPublishingViewModel(null));
        shadowOf(Looper.getMainLooper()).idle();
        viewModel.update(false);
        // Both the update and an explicit change notice on the old view model must leave the
        // processing block visible, since the binding now watches the new model only.
        viewModel.inProcess.notifyChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, processing.getVisibility());
    }

    private static View tagged(ViewGroup parent, View child, String tag) {
        child.setTag(tag);
        parent.addView(child);
        return child;
    }
}
