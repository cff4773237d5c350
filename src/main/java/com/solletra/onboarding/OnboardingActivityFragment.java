/*
 * Runs the onboarding pager: slides in a ViewPager with tab dots. A four-second timer advances the
 * slides until the last one or the first touch. While scrolling, the background colour is blended
 * between each slide's colour. The page counter is advanced by the timer stream, and
 * userInteracted is set by the touch listener, which ends that stream. The sign-in and sign-up
 * buttons both open MainActivity with an AUTHORIZATION flag and finish the host activity.
 */
package com.solletra.onboarding;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.MainActivity;
import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class OnboardingActivityFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.pager) ViewPager pager;

    @BindView(R.id.tabLayout) TabLayout tabLayout;

    /**
     * Set on the first touch and never cleared, so once the user touches the pager, auto-advance
     * stays stopped.
     */
    private boolean userInteracted;

    /**
     * One colour per slide; onPageScrolled blends each entry with the next one.
     */
    Integer[] colors = {Color.rgb(138, 99, 179), Color.rgb(65, 169, 204), Color.rgb(225, 97, 93), Color.rgb(253, 189, 87)};
    private ArgbEvaluator argbEvaluator;
    private OnboardingFragmentAdapter adapter;
    /**
     * Index that the timer hands to setCurrentItem; map advances it.
     */
    private int page;

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        // This screen uses no view model.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(2130968680, container, false);
        ButterKnife.bind(this, view);
        // Returning false lets the ViewPager still handle the swipe; the listener only records
        // that a touch happened.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userInteracted = true;
                return false;
            }
        });
        adapter = new OnboardingFragmentAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Up to four pages on each side stay created, so swiping back and forth does not rebuild
        // the slide fragments.
        pager.setOffscreenPageLimit(4);
        pager.addOnPageChangeListener(this);
        // The true argument makes the tabs rebuild themselves whenever the adapter's contents
        // change.
        tabLayout.setupWithViewPager(pager, true);
        argbEvaluator = new ArgbEvaluator();
        // Auto-advance the slides until the last one or until the user touches the pager
        Observable.interval(4, TimeUnit.SECONDS)
                .compose(provider.bindToLifecycle())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        // Post-increment emits the old value. Ticks at 4, 8, 12 and 16 seconds
                        // give 0, 1, 2 and 3, so the first tick leaves page 0 in place; the fifth
                        // tick gives 4.
                        return page++;
                    }
                })
                .takeWhile(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer page) throws Exception {
                        // The first false result completes the stream, so the value 4 or any touch
                        // stops the timer for good.
                        return page < 4 && !userInteracted;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer page) throws Exception {
                        // The interval ticks off the main thread, so observeOn above is needed
                        // before the pager can be touched here.
                        pager.setCurrentItem(page, true);
                    }
                });
        return view;
    }

    @OnClick(R.id.signIn)
    public void signIn() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // true marks the sign-in path; signUp sends false through the same extra.
        intent.putExtra("AUTHORIZATION", true);
        startActivity(intent);
        // Finishing removes onboarding from the back stack, so Back from MainActivity does not
        // return here.
        getActivity().finish();
    }

    @OnClick(R.id.signUp)
    public void signUp() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("AUTHORIZATION", false);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Blends toward the next colour by the scroll offset; at position 0 with offset 0.5, the
        // result is halfway between the first two colours.
        if (position < adapter.getCount() - 1 && position < (colors.length - 1)) {
            pager.setBackgroundColor((Integer) argbEvaluator.evaluate(positionOffset, colors[position], colors[position + 1]));
        } else {
            // The last slide, or any position past the end of the colour array, uses the final
            // colour.
            pager.setBackgroundColor(colors[colors.length - 1]);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
