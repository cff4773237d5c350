package com.solletra.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.trello.navi2.component.support.NaviFragment;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the app's fragments. It reads the user's hash and the home-tab route it was opened from,
 * creates its view model in onCreate (from the state saved by the previous instance, if any) and
 * saves that view model's state with the fragment.
 */
public abstract class BaseFragment extends NaviFragment {

    private static final String VIEW_MODEL_STATE = "VIEW_MODEL_STATE";

    protected final LifecycleProvider<FragmentEvent> provider = NaviLifecycle.createFragmentLifecycleProvider(this);

    protected String hash;
    protected Route route;
    private ViewModel viewModel;

    /**
     * Creates the fragment's view model; state is the one the previous instance saved, or null.
     * A fragment without a view model returns null.
     */
    protected abstract ViewModel onCreateViewModel(ViewModel.State state);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "hash" and "ROUTE" arguments win; the hash falls back to the one the activity holds.
        Bundle arguments = getArguments();
        if (arguments != null) {
            hash = arguments.getString("hash");
            route = arguments.getParcelable("ROUTE");
        }
        FragmentActivity activity = getActivity();
        if (hash == null && activity instanceof BaseActivity) {
            hash = ((BaseActivity) activity).getHash();
        }
        ViewModel.State state = null;
        if (savedInstanceState != null) {
            state = savedInstanceState.getParcelable(VIEW_MODEL_STATE);
        }
        viewModel = onCreateViewModel(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModel != null) {
            outState.putParcelable(VIEW_MODEL_STATE, viewModel.getInstanceState());
        }
    }

    /**
     * Called when the tab or page holding this fragment is shown or hidden. The base fragment has
     * nothing to start or stop.
     */
    public void setVisible(boolean visible) {
    }

    /**
     * Called when the user taps the tab of this fragment while it is already shown. Returns whether
     * the fragment handled it; if not, its RootFragment goes back to its first screen.
     */
    public boolean onSecondClick() {
        return false;
    }

    /**
     * The RootFragment this fragment is nested in, found through the parent fragments, or null when
     * there is none. A fragment at the top of an activity without one may stand in for it by
     * returning itself.
     */
    public BaseFragment findRootFragment() {
        if (this instanceof RootFragment) {
            return this;
        }
        Fragment parent = getParentFragment();
        return parent instanceof BaseFragment ? ((BaseFragment) parent).findRootFragment() : null;
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Runs the request on the io scheduler, delivers on the main thread and ends with the
     * fragment's lifecycle.
     */
    protected <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(provider.<T>bindToLifecycle());
            }
        };
    }

    /** Closes the activity that shows this fragment. */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
