/*
 * Shows the list tab of the explore screen: a scroll view with a featured video slider above a
 * list of latest videos. onCreateView builds the service, binds the layout to the view model,
 * creates the FeaturedManager and routes taps from viewModel.opener to the player. initLoaders
 * wires up network loading lazily: the first time the page becomes visible, or on recreation if it
 * had already been wired. The initialized flag records this across state saves. Scroll position
 * decides whether the slider plays; it pauses once the scroll offset passes the view's measured
 * width.
 */
package com.solletra.explore.list;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.Pagination;
import com.solletra.core.PlayerManager;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.databinding.ExploreListVideoFragmentBinding;
import com.solletra.explore.ExploreService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class ListVideoFragment extends BaseFragment implements NestedScrollView.OnScrollChangeListener {

    private ListVideoViewModel viewModel;

    private ExploreService service;
    private FeaturedManager featuredViewModel;

    /**
     * True once initLoaders has run; saved so that a recreated fragment rewires loading without
     * waiting to become visible.
     */
    private boolean initialized;
    private Disposable openerDisposable;

    ViewPager pager;
    NestedScrollView scrollView;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.explore_list_video_fragment, container, false);
        service = ServiceBuilder.build(ExploreService.class);
        final ExploreListVideoFragmentBinding binding = ExploreListVideoFragmentBinding.bind(view);
        pager = binding.pager;
        scrollView = binding.primaryScroll;
        // viewModel is read here, so onCreateViewModel must already have run.
        binding.setViewModel(viewModel);
        scrollView.setOnScrollChangeListener(this);
        // Built after the binding is set, because it attaches its adapter to binding.pager and may
        // request a featured fetch at once.
        featuredViewModel = new FeaturedManager(this, binding, savedInstanceState);
        // The subscription is kept so onDestroyView can dispose it, and taps stop opening the
        // player once the view is gone.
        openerDisposable = viewModel.opener.subscribe(new Consumer<VideoItem>() {
            @Override
            public void accept(VideoItem video) throws Exception {
                PlayerManager.open(ListVideoFragment.this, video.getIdMedia());
            }
        });
        if (savedInstanceState != null) {
            initialized = savedInstanceState.getBoolean("initialized");
            if (initialized) {
                initLoaders();
            }
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        openerDisposable.dispose();
        super.onDestroyView();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("initialized", initialized);
        featuredViewModel.save(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            initialized = savedInstanceState.getBoolean("initialized");
        }
    }


    private void initLatest() {
        // Requests run on a new thread and deliver on the main thread, and the lifecycle binding
        // ends them with the fragment. Failures are only logged, so the list stays as it was.
        service
                .list()
                .compose(provider.<VideoItem[]>bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoItem[]>() {
                    @Override
                    public void accept(VideoItem[] responseBody) throws Exception {
                        viewModel.add(responseBody);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable.getMessage(), throwable);
                    }
                });
    }


    private void initFeatured() {
        // Same pipeline as initLatest, but the results replace the featured slides.
        service
                .featured()
                .compose(provider.<VideoItem[]>bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoItem[]>() {
                    @Override
                    public void accept(VideoItem[] responseBody) throws Exception {
                        featuredViewModel.add(responseBody);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable.getMessage(), throwable);
                    }
                });
    }


    private void initLoaders() {
        // Each call adds new subscriptions, which is why callers check initialized first. A load
        // fetches only the latest list; a refresh fetches both the list and the featured items.
        viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) throws Exception {
                initLatest();
            }
        });
        viewModel.refresh.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) throws Exception {
                initLatest();
                initFeatured();
            }
        });
        // Because load is a BehaviorSubject, a fetch requested when FeaturedManager was built
        // fires here as soon as this subscribes.
        featuredViewModel.load.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                initFeatured();
            }
        });
    }


    @Override
    public void setVisible(boolean isVisibleToUser) {
        super.setVisible(isVisibleToUser);
        // Nothing happens before onCreateViewModel has set viewModel.
        if (viewModel != null) {
            if (!isVisibleToUser) {
                featuredViewModel.hide();
            } else {
                if (!initialized) {
                    initLoaders();
                    initialized = true;
                }
                // Example: with a 1080 px wide view, an offset of 300 keeps the slider playing,
                // while an offset of 1500 pauses it.
                boolean toScroll = scrollView.computeVerticalScrollOffset() <= scrollView.getMeasuredWidth();
                featuredViewModel.pause(!toScroll);
                // pause(false) already plays the current page; show() plays it again only while
                // playing is still set.
                featuredViewModel.show();
            }
        }
    }


    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        viewModel = new ListVideoViewModel(getActivity().getApplicationContext(), savedViewModelState);
        return viewModel;
    }


    @Override
    public boolean onSecondClick() {
        // Returns true only when the view was scrolled; at the top nothing happens.
        boolean needToClear = scrollView.computeVerticalScrollOffset() > 0;
        if (needToClear) {
            // Jumping to y=200 first means the smooth scroll covers at most 200 px, whatever the
            // previous offset.
            scrollView.scrollTo(0, 200);
            scrollView.smoothScrollTo(0, 0);
        }
        return needToClear;
    }


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Same threshold as in setVisible, inverted: an offset equal to the width still counts as
        // in view and keeps the slider playing.
        boolean toScroll = scrollView.computeVerticalScrollOffset() > scrollView.getMeasuredWidth();
        featuredViewModel.pause(toScroll);
    }

}
