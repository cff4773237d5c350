/*
 * Supplies the two pages of the player pager: page 0 is a PlayerInfoFragment and page 1 is a
 * PlayerCommentFragment. It keeps weak references to whichever instance currently serves each
 * page, so callers can reach them through getInfoFragment and getCommentFragment. The references
 * are refreshed in instantiateItem as well as in getItem, because FragmentStatePagerAdapter can
 * return a fragment restored from saved state without calling getItem.
 */
package com.solletra.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.core.BaseFragment;

import java.lang.ref.WeakReference;

class PlayerPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Weak, so the adapter does not keep a fragment alive after the pager drops it.
	 */
	private WeakReference<PlayerInfoFragment> playerInfoFragment;
	private WeakReference<PlayerCommentFragment> playerCommentFragment;

	PlayerPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment baseFragment;

		// Every position other than 0 yields the comment page; with getCount at 2, that is only
		// position 1.
		if (position == 0) {
			baseFragment = new PlayerInfoFragment();
			playerInfoFragment = new WeakReference<>((PlayerInfoFragment) baseFragment);
		}
		else {
			baseFragment = new PlayerCommentFragment();
			playerCommentFragment = new WeakReference<>((PlayerCommentFragment) baseFragment);
		}

		return baseFragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass returns either an existing or restored fragment or a new one from
		// getItem; either way the matching reference is updated.
		Object ret = super.instantiateItem(container, position);

		if (ret instanceof Fragment) {
			if (position == 0) {
				playerInfoFragment = new WeakReference<>((PlayerInfoFragment) ret);
			} else {
				playerCommentFragment = new WeakReference<>((PlayerCommentFragment) ret);
			}
		}

		return ret;
	}

	/**
	 * The View overload repeats the same bookkeeping, so the reference stays current whichever
	 * overload the pager calls.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		Object ret = super.instantiateItem(container, position);

		if (ret instanceof Fragment) {
			if (position == 0) {
				playerInfoFragment = new WeakReference<>((PlayerInfoFragment) ret);
			} else {
				playerCommentFragment = new WeakReference<>((PlayerCommentFragment) ret);
			}
		}

		return ret;
	}

	PlayerInfoFragment getInfoFragment() {
		// Null before page 0 has been instantiated, or after its fragment has been garbage
		// collected.
		return playerInfoFragment != null ? playerInfoFragment.get() : null;
	}

	PlayerCommentFragment getCommentFragment() {
		return playerCommentFragment != null ? playerCommentFragment.get() : null;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
