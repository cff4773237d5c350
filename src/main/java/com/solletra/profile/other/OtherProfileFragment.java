/*
 * Shows another user's profile: a header with their info followed by a paged list of their videos.
 * onCreateViewModel seeds the view model from the "user" argument and prefers cached info and a
 * cached first video page. onCreateView then wires the view model's subjects to follow or unfollow
 * requests, video paging, the followers and following screens, and chat, and finally refreshes the
 * info from the server. Follow changes and fresh info are written into the UserInfo and pushed
 * back through update or set so the header redraws. fromDialog opens the home activity on either
 * the user's own profile or another one.
 */
package com.solletra.profile.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.CardFragment;
import com.solletra.HomeActivity;
import com.solletra.NavigationBinding;
import com.solletra.UserVideoCache;
import com.solletra.core.Pagination;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.Route;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserCache;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.databinding.ProfileOtherFragmentBinding;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.profile.FollowResponse;
import com.solletra.profile.NavigationRoute;
import com.solletra.profile.ProfileNavigation;
import com.solletra.profile.ProfileService;
import com.solletra.profile.followers.FollowersActivity;
import com.solletra.profile.following.FollowingActivity;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class OtherProfileFragment extends CardFragment implements View.OnLongClickListener {

    private ProfileService service;
    private ProfileActionHandler actionHandler;
    private ProfileOtherViewModel viewModel;
    private UserInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(2130968757, container, false);
        actionHandler = new ProfileActionHandler();
        service = ServiceBuilder.build(ProfileService.class);
        ProfileOtherFragmentBinding binding = ProfileOtherFragmentBinding.bind(view);
        binding.setViewModel(viewModel);
        viewModel.bind(binding.wallpaper, binding.header);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The total scroll offset from the top, as computed by the layout manager, is
                // passed on rather than this event's dy.
                int offset = recyclerView.computeVerticalScrollOffset();
                viewModel.onScrolled(offset);
            }
        });
        binding.setNavigation(new NavigationBinding());

        viewModel.follow.subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo user) throws Exception {
                // Same subject toggles the follow state
                if(!user.isFollow()) {
                    follow(user);
                } else {
                    unfollow(user);
                }
            }
        });

        viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) throws Exception {
                loadVideo(pagination);
            }
        });

        viewModel.navigation.subscribe(new Consumer<ProfileNavigation>() {
            @Override
            public void accept(ProfileNavigation navigation) throws Exception {
                navigate(navigation);
            }
        });

        // Opening a chat uses the same pair of animation ids that FollowingActivity uses on entry.
        viewModel.action.subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo user) throws Exception {
                Intent intent = ChatActivity.createIntent(getContext(),
                        user.getIdUser(), user.getAvatar(), user.getUsername());
                startActivity(intent);
                getActivity().overridePendingTransition(2131034132, 2131034126);
            }
        });

        // info here is the one chosen in onCreateViewModel, either the argument or its cached
        // copy. The server reply later replaces it through initProfile.
        loadInfo();
        Timber.e("other id user %s", info.getIdUser());

        return view;
    }

    /**
     * Both screens receive the root fragment's route and the id of the user currently shown. Any
     * route other than FOLLOWERS opens the following list.
     */
    private void navigate(ProfileNavigation navigation) {
        NavigationRoute route = navigation.getNavigationRoute();
        Route parentRoute = findRootFragment().getRoute();
        Long idUser = viewModel.user.get().getIdUser();
        if(route == NavigationRoute.FOLLOWERS) {
            startActivity(FollowersActivity.getIntent(getContext(), parentRoute, hash, idUser));
        } else {
            startActivity(FollowingActivity.getIntent(getContext(), parentRoute, hash, idUser));
        }
    }

    /**
     * Only a response whose error equals "NO_ERRORS" counts as success. The same UserInfo is then
     * marked followed, its friend flag is copied from the response, and it is pushed to the view
     * model. Any other value leaves the state as it was.
     */
    private void follow(final UserInfo user) {
        actionHandler.follow(user, hash).subscribe(new Consumer<com.solletra.profile.FollowResponse>() {
            @Override
            public void accept(FollowResponse error) throws Exception {
                if(error.getError().equals("NO_ERRORS")) {
                    user.setFollow(true);
                    user.setFriend(error.isFriend());
                    viewModel.update(user);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Timber.e(throwable.getMessage(), throwable);
            }
        });
    }

    /**
     * On success both follow and friend are cleared locally, without reading either from the
     * response.
     */
    private void unfollow(final UserInfo user) {
        actionHandler.unfollow(user, hash).subscribe(new Consumer<com.solletra.core.Error>() {
            @Override
            public void accept(com.solletra.core.Error error) throws Exception {
                if(error.getError().equals("NO_ERRORS")) {
                    user.setFollow(false);
                    user.setFriend(false);
                    viewModel.update(user);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Timber.e(throwable.getMessage(), throwable);
            }
        });
    }

    /**
     * On success the header is updated and the cache refreshed, so the next onCreateViewModel for
     * this user starts from this copy. On failure the screen keeps the cached or argument info.
     */
    private void loadInfo() {
        service.info(info.getIdUser(), hash).enqueue(new RetrofitCallback<UserInfo>(UserInfo.class) {
            @Override
            protected void onFailure(String error) {
                Timber.e(error);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                initProfile(userInfo);
                UserCache.put(userInfo);
            }
        });
    }

    /**
     * Requests the page for the shown user's id. Storing offset 0 results lets onCreateViewModel
     * prefill the list next time. A failure also calls viewModel.fail so the view model can stop
     * waiting for the page.
     */
    private void loadVideo(final Pagination pagination) {
        service.listOther(viewModel.user.get().getIdUser(), pagination.getLimit(), pagination.getOffset())
                .compose(this.<VideoItem[]>applySchedulers())
                .subscribe(new Consumer<VideoItem[]>() {
                    @Override
                    public void accept(VideoItem[] responseBody) throws Exception {
                        // Only the first page is cached
                        if(pagination.getOffset() == 0) {
                            UserVideoCache.put(viewModel.user.get(), responseBody);
                        }
                        viewModel.add(responseBody);
                    }
        }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        viewModel.fail();
                        Timber.e(throwable.getMessage(), throwable);
                    }
                });
    }

    /**
     * info is replaced as well, so later reads of it use the refreshed user.
     */
    private void initProfile(UserInfo userInfo) {
        viewModel.set(userInfo);
        info = userInfo;
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State state) {
        // The cache is keyed by the argument UserInfo. If a copy exists, it replaces the argument,
        // and the video cache is looked up with the chosen one. For example, opening the same
        // profile twice shows the header and the first page from cache before the network answers.
        info = getArguments().getParcelable("user");
        UserInfo cachedInfo = UserCache.get(info);
        if(cachedInfo != null) info = cachedInfo;
        VideoItem[] cache = UserVideoCache.get(info);
        viewModel = new ProfileOtherViewModel(getActivity().getApplicationContext(),
                state, info, cache, this);
        return viewModel;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onSecondClick() {
        return false;
    }

    /**
     * Opens the home activity with OPEN_PROFILE when info has the same id as the given user, and
     * OPEN_ANOTHER_PROFILE otherwise. A null info always takes the second action.
     */
    public static void fromDialog(FragmentActivity activity, UserInfo info, Route route, User user) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("user", info);
        intent.putExtra("ROUTE", route);
        if(info != null && info.getIdUser() == user.getIdUser()) {
            intent.setAction("OPEN_PROFILE");
        } else {
            intent.setAction("OPEN_ANOTHER_PROFILE");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
