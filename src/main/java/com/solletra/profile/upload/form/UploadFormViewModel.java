/*
 * Holds the upload being edited in an observable field for data binding and checks that the title
 * has at least 4 characters. It merges typed tags into the video and emits on selectRepository
 * when publish passes validation. The form is restored from UploadVideoState when one is given;
 * otherwise the fragment fills it through set. Most methods dereference form.get(), so the form
 * must be set before they run.
 */
package com.solletra.profile.upload.form;

import android.databinding.ObservableField;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solletra.TagsMerger;
import com.solletra.core.ViewModel;
import com.solletra.profile.upload.UploadVideoItem;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import timber.log.Timber;

public class UploadFormViewModel extends ViewModel implements TextView.OnEditorActionListener, TagView.OnTagDeleteListener {
  public final ObservableField<UploadVideoItem> form = new ObservableField<>(null);
  public final ObservableField<String> titleError = new ObservableField<>(null);
  private final PublishSubject<Boolean> selectRepository = PublishSubject.create();

  UploadFormViewModel(State savedInstanceState) {
    super(savedInstanceState);
    // A non-null state is cast to the UploadVideoState that getInstanceState returns, so any other
    // State type fails here.
    if (savedInstanceState != null){
      Timber.i(savedInstanceState.toString());
      form.set(((UploadVideoState) savedInstanceState).uploadInfo);
    }
  }

  public String getTitle() {
    return form.get().getVideo().getTitle();
  }

  /**
   * The text is stored even when too short: a 3-character title is kept and only flagged, and
   * publish rejects it later.
   */
  public void setTitle(String text) {
    if (text == null || text.length() < 4) {
      titleError.set("Min 4 character");
    } else {
      titleError.set(null);
    }
    titleError.notifyChange();

    form.get().getVideo().setTitle(text);
    // Editing inside the held item does not notify the field, so notifyChange is needed to refresh
    // bound views.
    form.notifyChange();
  }

  /**
   * Emits true only for a title of 4 or more characters. On failure titleError is set, nothing is
   * emitted, and the fragment stays on the form.
   */
  public void publish(View view){
    String title = form.get().getVideo().getTitle();
    if (validateTitle(title)){
      selectRepository.onNext(true);
    }
  }

  private boolean validateTitle(String title) {
    boolean valid = false;
    if (title == null || title.length() < 4) {
      titleError.set("Min 4 character");
    } else {
      titleError.set(null);
      valid = true;
    }
    return valid;
  }

  /**
   * Treats the editor action as adding a tag. Blank input is ignored; otherwise TagsMerger
   * combines it with the video's existing tags and the field is cleared. Returning true marks the
   * action handled even for blank input.
   */
  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    String tag = v.getText().toString().trim();
    if (!tag.isEmpty()) {
      String[] tags = TagsMerger.merge(tag, form.get().getVideo());
      form.get().getVideo().setTags(tags);
      form.notifyChange();
      v.setText("");
    }
    return true;
  }

  @Override public void onTagDeleted(TagView tagView, Tag tag, int i) {

  }

  @Override public UploadVideoState getInstanceState() {
    return new UploadVideoState(this);
  }

  public Observable<Boolean> getSelectRepository(){
    return selectRepository;
  }

  public UploadVideoItem getUploadInfo() {
    return form.get();
  }

  /**
   * notifyChange refreshes bound views even when the same item instance is set again, which set
   * alone would not report.
   */
  public void set(UploadVideoItem info) {
    form.set(info);
    form.notifyChange();
  }
}
