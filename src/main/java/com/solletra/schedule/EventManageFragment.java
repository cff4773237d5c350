/*
 * Edits one event through an EventManageViewModel bound to the layout. The view model is created
 * in onCreateViewModel and must exist before onCreateView uses it. On first creation it is given
 * the item from the arguments, while a recreated fragment gets its chosen eventDate back from the
 * saved state. Picking a date chains two dialogs: open shows a date picker, onDateSet builds
 * eventDate and shows a time picker, and onTimeSet completes it, with each step pushing the date
 * to the view model. A true value from the view model's subject saves the item and moves on; false
 * finishes the activity.
 */
package com.solletra.schedule;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;
import com.solletra.databinding.EventManageFragmentBinding;
import com.solletra.profile.upload.MediaUploadData;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

public class EventManageFragment extends BaseFragment
    implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DateProvider {

  private EventManageViewModel viewModel;
  private Calendar eventDate;

  public static Fragment getInstance(UploadEventItem video) {
    EventManageFragment fragment = new EventManageFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("video", video);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_event_manage, container, false);
    EventManageFragmentBinding binding = EventManageFragmentBinding.bind(view);
    binding.setViewModel(viewModel);
    if (savedInstanceState == null) {
      // The item is handed to the view model only on first creation; after recreation it is not
      // passed again.
      UploadEventItem video = getArguments().getParcelable("video");
      viewModel.setVideo(video);
    } else {
      // onTimeSet writes into eventDate, so it is restored here; it is null if no date had been
      // picked.
      eventDate = (Calendar) savedInstanceState.getSerializable("eventDate");
    }

    viewModel.setDateProvider(this);

    viewModel.getSubject()
        .compose(provider.bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .subscribe(new Consumer<Boolean>() {
          @Override public void accept(@NonNull Boolean next) {
            if (next) {
              openNextFragment();
            } else {
              getActivity().finish();
            }
          }
        });

    return view;
  }

  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("eventDate", eventDate);
  }

  @Override protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
    viewModel = new EventManageViewModel(savedViewModelState, getContext());
    return viewModel;
  }

  @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    // getInstance starts at the current moment, so seconds and milliseconds stay from now. month
    // comes zero-based from DatePicker, as Calendar.MONTH expects, e.g. 0 for January.
    eventDate = Calendar.getInstance();
    eventDate.set(Calendar.YEAR, year);
    eventDate.set(Calendar.MONTH, month);
    eventDate.set(Calendar.DATE, dayOfMonth);

    viewModel.updateTime(eventDate);

    TimePickerFragment newFragment = new TimePickerFragment();
    // The time picker opens only after a date is set, so eventDate exists when onTimeSet runs.
    newFragment.show(getChildFragmentManager(), "timePicker");
  }

  @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // HOUR_OF_DAY takes 0 to 23, so picking 14:30 sets 14 and 30 on the date already chosen.
    eventDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
    eventDate.set(Calendar.MINUTE, minute);
    viewModel.updateTime(eventDate);
  }

  @Override public void open(Calendar date) {
    DatePickerFragment newFragment = DatePickerFragment.getInstance(date);
    newFragment.show(getChildFragmentManager(), "datePicker");
  }

  private void openNextFragment() {
    Fragment fragment;
    // Local items go to the progress screen and others to publishing. In both cases the form is
    // saved before the screen is replaced. The publish service starts here unless a local video is
    // still uploading: then EventUploadService starts it when the upload ends.
    if (viewModel.form.get().isLocal()) {
      fragment = EventProgressFragment.getInstance(viewModel.form.get());
    } else {
      fragment = UploadPublishFragment.getInstance(viewModel.form.get());
    }

    MediaUploadData uploadData = new MediaUploadData(getContext());
    uploadData.save(viewModel.form.get());

    // A local item starts the publish service only when getMedia returns a nonzero media id for
    // its local id; a non-local item always starts it.
    if (!viewModel.form.get().isLocal() || uploadData.getMedia(viewModel.form.get().getIdLocal()) != 0) {
      Intent uploadIntent = PublishEventService.getIntent(getContext(), viewModel.form.get());
      getActivity().startService(uploadIntent);
    }

    // The activity's manager is used, not the child one, because the next screen replaces this
    // fragment in R.id.anim.
    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

    fragmentTransaction.replace(R.id.anim, fragment);
    fragmentTransaction.commit();
  }
}
