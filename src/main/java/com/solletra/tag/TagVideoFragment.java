/*
 * Shows the videos of one hashtag and answers the user's actions on that screen. The fragment
 * builds a TagViewModel and binds it to the layout. It then subscribes to the model's load, follow
 * and back streams and turns them into TagService requests or a back press. Responses flow back
 * into the model through parse, fail and updateFollow. Static helpers open the screen, either
 * inside HomeActivity or by starting it.
 */
package com.solletra.tag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.CardFragment;
import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.core.BaseActivity;
import com.solletra.core.BaseFragment;
import com.solletra.core.Error;
import com.solletra.core.Pagination;
import com.solletra.core.RootFragment;
import com.solletra.core.Route;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.TagItem;
import com.solletra.core.ViewModel;
import com.solletra.databinding.TagVideoListBinding;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class TagVideoFragment extends CardFragment {

    private TagViewModel viewModel;
    private TagService service;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The binding below uses viewModel, so it must already be set by onCreateViewModel at this
        // point.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.tag_video_list, container, false);
        TagVideoListBinding binding = TagVideoListBinding.bind(view);
        binding.setViewModel(viewModel);

        service = ServiceBuilder.build(TagService.class);
        // Only a fresh screen reads the tag from the "TAG" argument. A restored model rebuilds the
        // tag from its saved title instead.
        if (savedInstanceState == null) {
            viewModel.setTag((TagItem) getArguments()
                    .getParcelable("TAG"));
        }

        viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) throws Exception {

                loadUploads(pagination);
            }
        });

        // The current follow flag picks the request. A followed tag is unfollowed, and any other
        // tag is followed.
        viewModel.follow.subscribe(new Consumer<HashTagInfo>() {
            @Override
            public void accept(HashTagInfo hashTagInfo) throws Exception {

                if (hashTagInfo.isFollow()) {
                    unfollow();
                } else {
                    follow();
                }
            }
        });

        viewModel.back.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

                getActivity().onBackPressed();
            }
        });

        return view;
    }
    
    /**
     * On success the model marks the tag as followed. A failure is only logged, so subscribing
     * stays true as toggleFollow left it.
     */
    public void follow(){

        service
            .follow(hash, viewModel.tag)
            .compose(applySchedulers())
            .subscribe(
                    new Consumer<Error>() {
                        @Override
                        public void accept(Error error) throws Exception {

                            viewModel.updateFollow(true);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                            Timber.e(throwable, throwable.getMessage());
                        }
                    });
    }

    /**
     * Mirrors follow: a successful response clears the follow flag, and a failure is only logged.
     */
    public void unfollow(){

        service
            .unfollow(hash, viewModel.tag)
            .compose(applySchedulers())
            .subscribe(
                    new Consumer<Error>() {
                        @Override
                        public void accept(Error error) throws Exception {

                            viewModel.updateFollow(false);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                            Timber.e(throwable, throwable.getMessage());
                        }
                    });
    }

    /**
     * Requests the page described by pagination. A result goes to parse, which adds the items and
     * moves the offset forward. A failure is logged and the model's fail is called.
     */
    private void loadUploads(Pagination pagination) {

        service.list(hash, viewModel.tag, pagination.getLimit(), pagination.getOffset())
                .compose(applySchedulers())
                .subscribe(new Consumer<HashTagInfo>() {
                    @Override
                    public void accept(HashTagInfo result) {

                        viewModel.parse(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                        Timber.e(throwable, throwable.getMessage());
                        viewModel.fail();
                    }
                });
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {

        viewModel = new TagViewModel(getActivity()
                .getApplicationContext(), savedViewModelState, this);
        return viewModel;
    }

    /**
     * Uses the route of the calling fragment's root fragment.
     */
    public static void getInstance(BaseFragment fragment, TagItem tagItem) {

        getInstance(fragment, tagItem, fragment.findRootFragment()
                .getRoute());
    }

    /**
     * Trims the name and removes one leading '#', so " #cats " becomes "cats". The cleaned name is
     * written back into the caller's TagItem. Inside HomeActivity the new fragment is opened from
     * the root fragment. Any other activity starts HomeActivity in a new task with the "OPEN_TAG"
     * action and the tag, route and hash as extras. If the fragment has no activity, nothing
     * happens.
     */
    public static void getInstance(BaseFragment fragment, TagItem tagItem,Route route) {

        String tag = tagItem.getName()
                .trim();
        // The empty check stops charAt(0) from failing when the name is blank.
        if (!tag.isEmpty() && tag.charAt(0) == '#') {
            tag = tag.substring(1, tag.length());
        }
        tagItem.setName(tag);
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof HomeActivity) {
            TagVideoFragment tagFragment = new TagVideoFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TAG", tagItem);
            tagFragment.setArguments(bundle);
            ((RootFragment) fragment.findRootFragment()).openFragmentWithAnimation(tagFragment);
        } else if (fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), HomeActivity.class);
            intent.putExtra("TAG", tagItem);
            intent.putExtra("ROUTE",route);
            // This cast requires the host activity to be a BaseActivity.
            intent.putExtra("hash",(((BaseActivity)fragment.getActivity()).getHash()));
            intent.setAction("OPEN_TAG");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.post_slide_up);
        }
    }
}
