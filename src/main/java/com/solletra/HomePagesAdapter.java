package com.solletra;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solletra.feed.FeedFragment;
import com.solletra.messenger.core.inbox.InboxFragment;

/**
 * Two pages: position 0 is the feed and any other position is the inbox.
 */
class HomePagesAdapter extends FragmentPagerAdapter {

    HomePagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new FeedFragment() : new InboxFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
