/*
 * Fragment that pages through a user's followers, or only those matching the current query, and
 * shows them in a list backed by a UserListViewModel. Each Pagination from the view model's load
 * stream asks for one page. load picks the plain or the search endpoint from the inherited query,
 * adds the results to the view model and shows or hides the divider. The subscriptions made in
 * onCreateView sit in viewDisposables and are cleared in onDestroyView, so a rebuilt view
 * subscribes afresh. Tapping a user opens that profile through Profile.init.
 */
package com.solletra.profile.followers;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.core.BaseFragment;
import com.solletra.core.Pagination;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserInfo;
import com.solletra.core.ViewModel;
import com.solletra.databinding.FollowFragmentBinding;
import com.solletra.profile.Profile;
import com.solletra.profile.ProfileService;
import com.solletra.search.SearchBaseFragment;
import com.solletra.search.user.UserListViewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import timber.log.Timber;

/**
 * Paged list of a user's followers, filtered by the search query when one is set. The twin of
 * FollowingFragment, on the same layout.
 */
public class FollowersFragment extends SearchBaseFragment {

    private FollowFragmentBinding binding;
    private UserListViewModel viewModel;
    private ProfileService profileService;
    private DividerItemDecoration decoration;
    /**
     * True while decoration is attached to the list, so a page that arrives later does not add it
     * a second time.
     */
    private boolean decorationAdded;
    /**
     * clear(), not dispose(), is used in onDestroyView, so the same container can take new
     * subscriptions when the view is rebuilt.
     */
    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    /**
     * Id of the user whose followers are listed, read from the "ID" argument.
     */
    private long idUser;

    public static FollowersFragment getInstance(long id) {
        FollowersFragment fragment = new FollowersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(2130968675, container, false);
        binding = FollowFragmentBinding.bind(view);
        // viewModel must already be set by onCreateViewModel before this point, or the binding
        // gets null.
        binding.setViewModel(viewModel);

        idUser = getArguments().getLong("ID");

        profileService = ServiceBuilder.build(ProfileService.class);

        decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getActivity(), 2130837660));
        // A new view comes with a new decoration that is not yet on the list, so the flag starts
        // false.
        decorationAdded = false;
        // The divider goes on at once, before any data; the first page that leaves the adapter
        // empty takes it off again.
        updateDecoration(true);

        viewDisposables.add(viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) throws Exception {
                load(pagination);
            }
        }));

        viewDisposables.add(viewModel.opener.subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo user) {
                Profile.init(FollowersFragment.this, user);
            }
        }));

        return view;
    }

    @Override
    public void onDestroyView() {
        viewDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public BaseFragment findRootFragment() {
        return this;
    }

    /**
     * An empty query lists every follower; any other text goes to the search endpoint with the
     * same paging. Failures are only logged.
     */
    private void load(Pagination pagination) {
        Observable<UserInfo[]> request;
        // query comes from SearchBaseFragment and starts empty, so the first load lists every
        // follower.
        if (query.isEmpty()) {
            request = profileService.followers(hash, idUser, pagination.getLimit(), pagination.getOffset());
        } else {
            request = profileService.searchFollowers(hash, query, idUser, pagination.getLimit(), pagination.getOffset());
        }
        request.compose(this.<UserInfo[]>applySchedulers())
                .subscribe(new Consumer<UserInfo[]>() {
                    @Override
                    public void accept(UserInfo[] userInfos) {
                        viewModel.add(userInfos);
                        // The divider is shown only while the list has items.
                        updateDecoration(!viewModel.getAdapter().isEmpty());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Timber.e(throwable, throwable.getMessage());
                    }
                });
    }

    /**
     * decorationAdded keeps the same decoration from stacking up each time a page arrives.
     */
    private void updateDecoration(boolean visible) {
        if (visible) {
            if (!decorationAdded) {
                decorationAdded = true;
                binding.recyclerView.addItemDecoration(decoration);
            }
        } else {
            // The divider is removed even if it is not attached; clearing the flag lets the next
            // page with items add it back.
            decorationAdded = false;
            binding.recyclerView.removeItemDecoration(decoration);
        }
    }

    @Override
    public void search(String query) {
        // A query equal to the current one is ignored. Otherwise it is stored first, so load reads
        // the new text, and only then passed on to viewModel.search.
        if (!this.query.equals(query)) {
            this.query = query;
            viewModel.search(query);
        }
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        // Built on the application context rather than the activity; savedViewModelState carries
        // the earlier state, if there is one.
        viewModel = new UserListViewModel(getActivity().getApplicationContext(),
                savedViewModelState);
        return viewModel;
    }
}
