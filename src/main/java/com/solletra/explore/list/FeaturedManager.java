/*
 * Drives the featured video slider at the top of the list page. It installs a
 * ListVideoSliderAdapter on the pager, turns each loaded VideoItem into a slider page bundle, and
 * plays the page at currentPosition while the playing flag is set. A fetch is requested by
 * emitting on load, which the owning fragment subscribes to. The playing flag, position and loaded
 * items are written by save and read back in the constructor. Visibility and scroll changes reach
 * it through hide, show and pause.
 */
package com.solletra.explore.list;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.solletra.FlexibleViewPager;
import com.solletra.core.BaseFragment;
import com.solletra.core.BaseItem;
import com.solletra.core.VideoItem;
import com.solletra.databinding.ExploreListVideoFragmentBinding;

import io.reactivex.subjects.BehaviorSubject;

class FeaturedManager implements ViewPager.OnPageChangeListener {

    private BaseItem[] video;

    private final ListVideoSliderAdapter sliderAdapter;

    private boolean playing;

    private int currentPosition;

    /**
     * A BehaviorSubject replays its latest value, so a request emitted in the constructor still
     * reaches a subscriber added later.
     */
    public BehaviorSubject<Boolean> load = BehaviorSubject.create();


    FeaturedManager(BaseFragment fragment, ExploreListVideoFragmentBinding binding, Bundle savedInstanceState) {
        final FlexibleViewPager pager = binding.pager;
        sliderAdapter = new ListVideoSliderAdapter(fragment.getChildFragmentManager());
        pager.setAdapter(sliderAdapter);
        pager.addOnPageChangeListener(this);
        // Keeps up to four pages on each side alive, so neighbouring slides are not torn down
        // while swiping.
        pager.setOffscreenPageLimit(4);
        // A fresh start always requests a fetch and starts playing page 0.
        if (savedInstanceState == null) {
            load.onNext(true);
            playing = true;
            sliderAdapter.play(currentPosition);
        } else {
            FeaturedVideoState videoState = savedInstanceState.getParcelable("video");
            playing = savedInstanceState.getBoolean("playing");
            currentPosition = savedInstanceState.getInt("position");
            if (playing) {
                sliderAdapter.play(currentPosition);
            }
            if (videoState != null) {
                this.video = videoState.videos;
            }
            // Items saved earlier are re-added without a network call; when none were saved, a
            // fetch is requested.
            if (this.video != null) {
                add(this.video);
            } else {
                load.onNext(true);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        if (playing) {
            sliderAdapter.play(position);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public void add(BaseItem[] result) {
        // Clearing first makes each call replace the slides rather than append to them; for
        // example, three items yield exactly three pages.
        sliderAdapter.clear();
        video = result;
        for (BaseItem base : result) {
            // Every element is cast to VideoItem, so the array must hold only VideoItem instances.
            VideoItem item = (VideoItem) base;
            addFragment(item.getIdMedia(), item.getThumb());
        }
        sliderAdapter.notifyDataSetChanged();
    }


    private void addFragment(long idMedia, String preview) {
        Bundle bundle = new Bundle();
        // The media id is stored as text under "ID" and the thumbnail under "preview" for the
        // slide page to read.
        bundle.putString("ID", String.valueOf(idMedia));
        bundle.putString("preview", String.valueOf(preview));
        sliderAdapter.addFragment(bundle);
    }


    void hide() {
        // Also clears playing, so a later show() does nothing until pause(false) sets it again.
        playing = false;
        sliderAdapter.pause();
    }


    public void show() {
        if (playing) {
            sliderAdapter.play(currentPosition);
        }
    }


    public void save(Bundle outState) {
        outState.putBoolean("playing", playing);
        outState.putInt("position", currentPosition);
        outState.putParcelable("video", new FeaturedVideoState(video));
    }


    public void pause(boolean shouldPause) {
        // pause(true) stops the slider; pause(false) resumes it at the current page.
        playing = !shouldPause;
        if (playing) {
            sliderAdapter.play(currentPosition);
        } else {
            sliderAdapter.pause();
        }
    }
}
