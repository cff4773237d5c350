/*
 * Supplies a pager with a new OnboardingSlideFragment for each page. The page index goes in the
 * arguments, so it survives the fragment being recreated.
 */
package com.solletra.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The four onboarding slides; each slide fragment gets its index as the "position" argument.
 */
public class OnboardingFragmentAdapter extends FragmentPagerAdapter {

    private static final int SLIDES = 4;

    public OnboardingFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for that page yet.
        OnboardingSlideFragment fragment = new OnboardingSlideFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        // The pager then asks getItem only for positions 0 to 3.
        return SLIDES;
    }
}
