/*
 * Feeds a two-page settings pager. Page 0 is a LiveCreationFragment that receives the isGoPro flag
 * in its arguments, and the other page is a LiveTuneFragment. Both fragments are created once in
 * the constructor, and every getItem call returns those same instances.
 */
package com.solletra.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class LiveSettingsFragmentAdapter extends FragmentPagerAdapter {

    private final LiveCreationFragment liveCreationFragment;
    private final LiveTuneFragment liveTuneFragment;

    public LiveSettingsFragmentAdapter(FragmentManager fm, Boolean isGoPro) {
        super(fm);
        liveCreationFragment = new LiveCreationFragment();
        Bundle bundle = new Bundle();
        // putBoolean takes a primitive, so a null isGoPro throws while unboxing here.
        bundle.putBoolean("isGoPro", isGoPro);
        liveCreationFragment.setArguments(bundle);
        liveTuneFragment = new LiveTuneFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, not only 1, returns the tune page.
        return position == 0 ? liveCreationFragment : liveTuneFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
