/*
 * Container fragment that holds a stack of child fragments in R.id.container and forwards
 * visibility, second-click and activity-result events to them. On first creation it builds the
 * first child by reflection from the class name in the "OPEN" argument and passes its own
 * arguments down. Later children are pushed with openFragment or openFragmentWithAnimation.
 * currentFragment weakly tracks the most recently pushed child, and setVisible rebuilds it from
 * the container when the reference is empty.
 */
package com.solletra.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

public class RootFragment extends BaseFragment {

    /**
     * A weak reference, so forwarding never keeps a removed child alive; it is null until the
     * first push.
     */
    private WeakReference<BaseFragment> currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.root_fragment, container, false);

        // Only on first creation; after a restore the child fragment manager brings its children
        // back itself, and building again would add a duplicate.
        if (savedInstanceState == null) {
            String open = getArguments().getString("OPEN");

            assert open != null;

            BaseFragment fragment = null;
            try {
                // Needs a BaseFragment subclass with a public no-argument constructor; any failure
                // is printed and leaves the container empty.
                fragment = (BaseFragment) Class.forName(open).newInstance();
            } catch (Exception e) {

                e.printStackTrace();
            }

            if (fragment != null) {
                fragment.setArguments(getArguments());
                openFragment(fragment);
            }
        }

        return root;
    }

    public void openFragment(BaseFragment fragment) {
        currentFragment = new WeakReference<>(fragment);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment);
        // The back stack entry is named after the fragment's simple class name.
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    public void openFragmentWithAnimation(BaseFragment fragment) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction tr = fragmentManager.beginTransaction();

        // Enter slides in from the left, exit holds, pop-enter has no animation and pop-exit
        // slides out to the right.
        tr.setCustomAnimations(
                R.anim.slide_in_left, R.anim.hold, 0, R.anim.slide_out_right
        );

        tr.add(R.id.container, fragment);
        tr.setAllowOptimization(true);
        tr.addToBackStack(null);

        // Unlike openFragment, this commits even after the state has been saved, accepting that
        // the transaction may be lost on restore.
        tr.commitAllowingStateLoss();

        currentFragment = new WeakReference<>(fragment);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (currentFragment != null && currentFragment.get() != null) {
            currentFragment.get().setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void setVisible(boolean visible) {

        if (currentFragment != null && currentFragment.get() != null) {
            currentFragment.get().setVisible(visible);
        } else if (isAdded()) {
            // Recovers the child when the weak reference is unset or was cleared; the cast assumes
            // the child is a BaseFragment.
            BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                currentFragment = new WeakReference<>(fragment);
                fragment.setVisible(visible);
            }
        }
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State state) {
        return null;
    }

    @Override
    public boolean onSecondClick() {

        // If the current child does not handle the second click, the stack collapses to its first
        // child; the method returns false in every case.
        if (currentFragment != null && currentFragment.get() != null) {

            boolean handled = currentFragment.get().onSecondClick();
            if (!handled) {

                removeActiveCenterFragments();
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every child receives the result, including those lower in the stack.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void removeActiveCenterFragments() {
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> list = fm.getFragments();
        // Treats the first fragment in the manager's list as the base child and removes all the
        // others, each in its own commit.
        currentFragment = new WeakReference<>((BaseFragment) list.get(0));

        for (int i = 1; i < list.size(); i++) {
            Fragment fragment = list.get(i);
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commit();
            }
        }
    }
}
