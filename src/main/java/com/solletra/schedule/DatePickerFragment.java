package com.solletra.schedule;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date dialog preset to the given date, or to today without one. The chosen date goes to the
 * parent fragment, which must be a DatePickerDialog.OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

    public static DatePickerFragment getInstance(Calendar date) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("date", date);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar date = (Calendar) getArguments().getSerializable("date");
        if (date == null) {
            date = Calendar.getInstance();
        }
        return new DatePickerDialog(getActivity(),
                (DatePickerDialog.OnDateSetListener) getParentFragment(),
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }
}
