/*
 * Lists user search results or suggested users, connecting UserListViewModel to the network
 * service. Page requests from the view model's load subject become calls to the user search
 * endpoint when a query exists, or to the suggestion endpoint otherwise. Results are fed back
 * through add and errors through fail. Tapped users arrive on the opener subject and open a
 * profile, and the divider is added or removed to match whether the adapter holds items.
 */
package com.solletra.search.user;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.Pagination;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserInfo;
import com.solletra.core.ViewModel;
import com.solletra.databinding.FragmentSearchUserBinding;
import com.solletra.profile.Profile;
import com.solletra.search.SearchBaseFragment;
import com.solletra.search.SearchService;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class SearchUserFragment extends SearchBaseFragment {

    private SearchService searchService;

    private UserListViewModel viewModel;
    private FragmentSearchUserBinding binding;
    private DividerItemDecoration decoration;
    private boolean decorationAdded;
    /**
     * Tied to the lifetime of the view; it is cleared in onDestroyView so it can be refilled when
     * the view is recreated.
     */
    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        viewModel = new UserListViewModel(getActivity().getApplicationContext(), savedViewModelState);
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_user, container, false);
        binding = FragmentSearchUserBinding.bind(view);
        binding.setViewModel(viewModel);

        // The route is read from the root fragment each time a view is created.
        route = findRootFragment().getRoute();
        decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.middle_divider));
        // A new view has no decoration yet, so the flag is reset before the divider is added.
        decorationAdded = false;
        updateDecoration(true);

        searchService = ServiceBuilder.build(SearchService.class);
        // A PublishSubject does not replay, so only page requests emitted from this point on
        // trigger loadUsers.
        viewDisposables.add(viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) {
                loadUsers(pagination);
            }
        }));
        viewDisposables.add(viewModel.opener.subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) {
                Profile.init(SearchUserFragment.this, userInfo);
            }
        }));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing first keeps load and opener from reaching this fragment once its view and
        // binding are gone, and avoids duplicate handlers on the next onCreateView.
        viewDisposables.clear();
        super.onDestroyView();
    }

    private void loadUsers(Pagination pagination) {
        // With no query, suggested users keyed by the inherited hash are paged instead; both paths
        // feed results and failures back the same way.
        if (!query.equals("")) {
            searchService.searchUsers(query, pagination.getLimit(), pagination.getOffset())
                    .compose(applySchedulers())
                    .subscribe(new Consumer<UserInfo[]>() {
                        @Override
                        public void accept(UserInfo[] responseBody) throws Exception {
                            viewModel.add(responseBody);
                            // The divider tracks the adapter after each page: it is removed when
                            // the adapter is empty and added back when rows exist.
                            updateDecoration(!viewModel.getAdapter().isEmpty());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            viewModel.fail();
                        }
                    });
        } else {
            searchService.suggestedUsers(hash, pagination.getLimit(), pagination.getOffset())
                    .compose(applySchedulers())
                    .subscribe(new Consumer<UserInfo[]>() {
                        @Override
                        public void accept(UserInfo[] responseBody) throws Exception {
                            viewModel.add(responseBody);
                            updateDecoration(!viewModel.getAdapter().isEmpty());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            viewModel.fail();
                        }
                    });
        }
    }

    /**
     * Adds the divider at most once while the flag is set; passing false removes it and resets the
     * flag so a later true can add it again.
     */
    private void updateDecoration(boolean tagsPresent) {
        if (tagsPresent) {
            if (!decorationAdded) {
                decorationAdded = true;
                binding.recyclerView.addItemDecoration(decoration);
            }
        } else {
            decorationAdded = false;
            binding.recyclerView.removeItemDecoration(decoration);
        }
    }

    @Override
    public void search(String query) {
        // An unchanged query is ignored, so the list is not cleared and fetched again.
        if (!this.query.equals(query)) {
            this.query = query;
            viewModel.search(query);
        }
    }
}
