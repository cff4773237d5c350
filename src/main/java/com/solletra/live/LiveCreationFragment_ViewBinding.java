/*
 * Wires the views of a LiveCreationFragment layout into the target's fields and routes their
 * clicks and checked changes to the target's methods. The constructor looks up each required view
 * by id under source, casts it into the target field, and keeps its own reference to each view
 * that got a listener so unbind can detach it later. unbind clears the target's fields, removes
 * every listener, and drops the target; a second unbind throws IllegalStateException.
 */
package com.solletra.live;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.core.BetterToggleButton;
import com.cunoraz.tagview.TagView;
import com.facebook.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LiveCreationFragment_ViewBinding<T extends LiveCreationFragment> implements Unbinder {
  /**
   * Fragment whose fields are filled in; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Views kept only so unbind can remove the listeners set on them; views bound without a listener
   * are not stored.
   */
  private View btnPublishView;

  private View btnEventView;

  private View switchCameraView;

  private View locationToggleView;

  private View pickEventView;

  private View closeView;

  private View tuneStreamingView;

  /**
   * Each lookup throws if the id is missing under source, and the quoted description names the
   * field or method that needed it.
   */
  public LiveCreationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.tagGroup = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tagGroup'", TagView.class);
    target.tagTextView = Utils.findRequiredViewAsType(source, R.id.tagText, "field 'tagTextView'", AutoCompleteTextView.class);
    // This view backs both a field and a click method, so it is looked up once as a plain View and
    // then cast; castView throws if it is not a Button.
    View view = Utils.findRequiredView(source, R.id.btnPublish, "field 'btnPublish' and method 'startStreaming'");
    target.btnPublish = Utils.castView(view, R.id.btnPublish, "field 'btnPublish'", Button.class);
    btnPublishView = view;
    // The debouncing listener drops a click that arrives before the previous one has been
    // released, so a double tap calls startStreaming only once.
    btnPublishView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startStreaming();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEvent, "field 'btnEvent' and method 'startEvent'");
    target.btnEvent = Utils.castView(view, R.id.btnEvent, "field 'btnEvent'", Button.class);
    btnEventView = view;
    btnEventView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startEvent();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", EditText.class);
    target.eventTitleText = Utils.findRequiredViewAsType(source, R.id.eventTitle, "field 'eventTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switch_camera, "field 'switchCameraButton' and method 'switchCamera'");
    target.switchCameraButton = Utils.castView(view, R.id.switch_camera, "field 'switchCameraButton'", ImageButton.class);
    switchCameraView = view;
    switchCameraView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera();
      }
    });
    target.actionCameraButton = Utils.findRequiredViewAsType(source, R.id.actionCamera, "field 'actionCameraButton'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", MaterialProgressBar.class);
    view = Utils.findRequiredView(source, R.id.location, "field 'locationToggleButton' and method 'toggleLocation'");
    target.locationToggleButton = Utils.castView(view, R.id.location, "field 'locationToggleButton'", BetterToggleButton.class);
    locationToggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.toggleLocation();
      }
    });
    // pickEvent, close and tuneStreaming are bound only for their clicks and have no field on the
    // target.
    view = Utils.findRequiredView(source, R.id.pickEvent, "method 'pickEvent'");
    pickEventView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.tuneStreaming, "method 'tuneStreaming'");
    tuneStreamingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tuneStreaming();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading the field once lets the null check double as the already-unbound check.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.tagGroup = null;
    target.tagTextView = null;
    target.btnPublish = null;
    target.btnEvent = null;
    target.titleText = null;
    target.eventTitleText = null;
    target.switchCameraButton = null;
    target.actionCameraButton = null;
    target.progressBar = null;
    target.locationToggleButton = null;

    // Each listener is removed before the reference is dropped, so the views no longer hold
    // callbacks into the target.
    btnPublishView.setOnClickListener(null);
    btnPublishView = null;
    btnEventView.setOnClickListener(null);
    btnEventView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    ((CompoundButton) locationToggleView).setOnCheckedChangeListener(null);
    locationToggleView = null;
    pickEventView.setOnClickListener(null);
    pickEventView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    tuneStreamingView.setOnClickListener(null);
    tuneStreamingView = null;

    // Clearing target last makes any later unbind fail the check above.
    this.target = null;
  }
}
