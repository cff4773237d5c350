package com.solletra.search;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solletra.core.BaseFragment;

/**
 * A page of search results. The host sends each query with search(); the page keeps the current
 * one in query, which starts empty.
 */
public abstract class SearchBaseFragment extends BaseFragment {

    protected String query = "";

    public abstract void search(String query);

    /**
     * Takes focus from the search box and hides the keyboard, before another screen opens.
     */
    public void clearFocus() {
        View focused = getActivity().getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
