/*
 * Shows a paged list of the users one user follows, with optional filtering. The view model emits
 * a Pagination on its load subject, and load picks the plain or search endpoint from the current
 * query and appends the returned users. search keeps a changed query and hands it to the view
 * model. updateDecoration keeps the divider attached only while the adapter holds items. A user
 * emitted on the opener subject opens that user's profile.
 */
package com.solletra.profile.following;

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

import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class FollowingFragment extends SearchBaseFragment {

    private FollowFragmentBinding binding;
    private UserListViewModel viewModel;
    private ProfileService profileService;
    private DividerItemDecoration decoration;
    /**
     * Tracks whether the divider is attached, because RecyclerView draws every decoration it is
     * given and adding the same one twice would draw the dividers twice.
     */
    private boolean decorationAdded;

    private long idUser;

    /**
     * A null id fails with a NullPointerException when it is unboxed for putLong.
     */
    public static FollowingFragment getInstance(Long id) {
        FollowingFragment fragment = new FollowingFragment();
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
        // viewModel is assigned only in onCreateViewModel, so that must already have run before
        // this method binds it and subscribes to its subjects.
        binding.setViewModel(viewModel);

        // The id comes from the arguments written by getInstance. If the key is missing,
        // Bundle.getLong yields 0.
        idUser = getArguments().getLong("ID");

        profileService = ServiceBuilder.build(ProfileService.class);

        decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getActivity(), 2130837660));
        binding.recyclerView.addItemDecoration(decoration);
        // Marked as attached from the start so that the first updateDecoration(true) does not add
        // a second copy.
        decorationAdded = true;

        // Each Pagination the view model emits triggers exactly one request for that page.
        viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) throws Exception {
                load(pagination);
            }
        });

        viewModel.opener.subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo user) {
                Profile.init(FollowingFragment.this, user);
            }
        });

        return view;
    }

    @Override
    public BaseFragment findRootFragment() {
        return this;
    }

    /**
     * An empty query lists all followed users, and any other query uses the search endpoint. Both
     * pass the page's limit and offset, so a limit of 20 with offset 40 fetches the third page of
     * 20. A failure is logged.
     */
    private void load(Pagination pagination) {
        if(query.isEmpty()) {
            profileService.following(hash, idUser, pagination.getLimit(), pagination.getOffset())
                    .compose(this.<UserInfo[]>applySchedulers())
                    .subscribe(new Consumer<UserInfo[]>() {
                        @Override
                        public void accept(UserInfo[] userInfos) {
                            viewModel.add(userInfos);
                            // After every page, the divider follows whether the adapter holds any
                            // user, so an empty first page removes it.
                            updateDecoration(!viewModel.getAdapter().isEmpty());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Timber.e(throwable, throwable.getMessage());
                        }
                    });
        } else {
            profileService.searchFollowing(hash, query, idUser, pagination.getLimit(), pagination.getOffset())
                    .compose(this.<UserInfo[]>applySchedulers())
                    .subscribe(new Consumer<UserInfo[]>() {
                        @Override
                        public void accept(UserInfo[] userInfos) {
                            viewModel.add(userInfos);
                            updateDecoration(!viewModel.getAdapter().isEmpty());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Timber.e(throwable, throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Adding is guarded by the flag so it happens at most once. Hiding removes the decoration and
     * clears the flag, so a later true adds it back.
     */
    private void updateDecoration(boolean visible) {
        if(visible) {
            if(!decorationAdded) {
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
        // Repeating the same text, such as a second submit of an identical query, is ignored, so
        // the list is not reloaded.
        if(!this.query.equals(query)) {
            this.query = query;
            viewModel.search(query);
        }
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        // The application context keeps the view model from holding the activity. The saved state
        // lets it rebuild its list after recreation.
        viewModel = new UserListViewModel(getActivity().getApplicationContext(),
                savedViewModelState);
        return viewModel;
    }
}
