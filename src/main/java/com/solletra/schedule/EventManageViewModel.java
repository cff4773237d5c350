/*
 * Holds the state of an event form screen as observable fields for data binding: the
 * UploadEventItem being edited, a display string for its date, and flags for a bad title or a
 * missing date. The constructor restores the form from an EventVideoState or starts a blank one,
 * and getInstanceState wraps it back for saving. Pressing the editor action merges the typed tag
 * into the video's tags, and updateTime formats a chosen date into the form. publish checks the
 * title and date and, when both pass, emits true on the subject; cancel emits false.
 * setDateProvider has to be called before openDatePicker runs.
 */
package com.solletra.schedule;

import android.content.Context;
import android.databinding.ObservableField;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solletra.R;
import com.solletra.TagsMerger;
import com.solletra.core.ViewModel;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;

public class EventManageViewModel extends ViewModel implements TextView.OnEditorActionListener, TagView.OnTagDeleteListener {
  public final ObservableField<String> titleError = new ObservableField<>(null);
  public final ObservableField<Boolean> emptyDate = new ObservableField<>(false);
  public final ObservableField<UploadEventItem> form = new ObservableField<>(null);
  public final ObservableField<String> time = new ObservableField<>(null);

  /**
   * Carries the user's decision to callers of getSubject: true when publish passes validation,
   * false on cancel. As a PublishSubject it delivers only to observers already subscribed when the
   * value is emitted.
   */
  private final PublishSubject<Boolean> subject = PublishSubject.create();
  private final Context context;
  private DateProvider dateProvider;

  EventManageViewModel(@Nullable ViewModel.State savedInstanceState, Context context) {
    super(savedInstanceState);
    this.context = context;
    if (savedInstanceState != null) {
      // The saved state is cast to EventVideoState, the type getInstanceState produces; any other
      // State subclass would throw ClassCastException here.
      form.set(((EventVideoState) savedInstanceState).eventVideo);
    } else {
      form.set(new UploadEventItem());
    }
    // A restored or fresh form may have no date yet, in which case the placeholder text is shown
    // instead of a formatted date.
    if (form.get().getDate() == null) {
      String placeholder = context.getResources().getString(R.string.tags_field_time_placeholder);
      time.set(placeholder);
    } else {
      updateTime(form.get().getDate());
    }
  }

  void setDateProvider(DateProvider dateProvider) {
    this.dateProvider = dateProvider;
  }

  @Override
  public EventVideoState getInstanceState() {
    return new EventVideoState(this);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Blank or whitespace-only input is ignored and the text box is left as it is; the method
    // returns true in every case, so the action counts as consumed.
    String newTag = v.getText().toString().trim();
    if (!newTag.isEmpty()) {
      String[] newTags = TagsMerger.merge(newTag, form.get().getVideo());
      form.get().getVideo().setTags(newTags);
      form.notifyChange();
      v.setText("");
    }
    return true;
  }

  @Override
  public void onTagDeleted(TagView tagView, Tag tag, int i) {
  }

  Observable<Boolean> getSubject() {
    return subject;
  }

  public void openDatePicker() {
    dateProvider.open(form.get().getDate());
  }

  void updateTime(Calendar date) {
    emptyDate.set(false);
    emptyDate.notifyChange();
    // Relative text at day resolution; per the week transition resolution, dates more than a week
    // away are given as an absolute date instead.
    CharSequence span =
        DateUtils.getRelativeDateTimeString(this.context, date.getTime().getTime(), DateUtils.DAY_IN_MILLIS,
            DateUtils.WEEK_IN_MILLIS, 0);
    SimpleDateFormat format = new SimpleDateFormat("MMMM dd", Locale.getDefault());
    // HTML markup with the month and day in grey on the first line and the relative text smaller
    // below; e.g. a Calendar set to 5 March gives "March 05" on the first line in an English
    // locale.
    String time = "<font color='#cccccc'>" + format.format(date.getTime()) + " <br>" + "<small>" + span + "</small>";
    this.time.set(time);
    this.time.notifyChange();
    // Storing the date in the form is what lets a later publish pass its date check.
    form.get().setDate(date);
    form.notifyChange();
  }

  public void cancel() {
    subject.onNext(false);
  }

  public void setVideo(UploadEventItem video) {
    form.set(video);
    form.notifyChange();
  }

  private boolean isValidTitle(String title) {
    // Null or shorter than 4 characters fails: "Run" (3) fails, "Runs" (4) passes. As a side
    // effect titleError is set or cleared.
    boolean isValid = title != null && title.length() >= 4;
    if (isValid) {
      titleError.set(null);
    } else {
      titleError.set(context.getResources().getString(R.string.error_not_valid_title));
    }
    return isValid;
  }

  public void publish(View view) {
    Timber.i("Publish");
    String title = form.get().getVideo().getTitle();
    boolean validCity = isValidTitle(title);
    if (validCity) {
      // With a valid title but no date, the missing-date flag is raised and the picker opened
      // instead of emitting; publish has to be tapped again after a date is chosen.
      if (form.get().getDate() == null) {
        Timber.i("Event time not set");
        emptyDate.set(true);
        emptyDate.notifyChange();
        openDatePicker();
      } else {
        // Disabling the tapped view keeps a second tap from emitting true again.
        view.setEnabled(false);
        Timber.i("send on complete");
        subject.onNext(true);
      }
    }
  }
}
