package com.solletra.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the messenger and comment fragments: reads the signed-in user's token, id and inbox id
 * from the "USER" preferences that UserData.validate writes. These fragments have no view model.
 */
public class UserFragment extends BaseFragment {

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State state) {
        return null;
    }

    protected String getToken() {
        return preferences().getString("TOKEN", null);
    }

    protected long getIdUser() {
        return preferences().getLong("ID", -1);
    }

    protected String getIdInbox() {
        return preferences().getString("INBOX", null);
    }

    /** Whether the fragment's view exists, i.e. onCreateView has run and the view is not destroyed. */
    protected boolean isCreated() {
        return getView() != null;
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
    }
}
