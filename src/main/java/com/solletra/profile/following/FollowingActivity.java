/*
 * Hosts a searchable list of the accounts one user follows. The static getIntent packs route, hash
 * and user id into an Intent, and onCreate reads the id back and puts a FollowingFragment in the
 * container on first creation only. Submitting a query, or clearing it, goes through performSearch
 * to whichever fragment is in the container at that moment. Entry and exit use custom transition
 * animations, and the exit one is applied inside finish so the back button and any other finish
 * call share it.
 */
package com.solletra.profile.following;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.BaseActivity;
import com.solletra.core.Route;

public class FollowingActivity extends BaseActivity {

    @BindView(2131886272)
    ImageButton back;

    @BindView(2131886306)
    SearchView searchView;

    /**
     * The id goes in as a boxed Long and onCreate reads it back with getLongExtra, which uses a
     * default of 0 when the extra is absent.
     */
    public static Intent getIntent(Context context, Route route, String hash, Long id) {
        Intent intent = new Intent(context, FollowingActivity.class);
        intent.putExtra("ROUTE", route);
        intent.putExtra("hash", hash);
        intent.putExtra("ID", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation runs only on a fresh launch, so recreation after a configuration
        // change does not replay it.
        if (savedInstanceState == null) {
            overridePendingTransition(2131034132, 2131034126);
        }
        super.onCreate(savedInstanceState);
        setContentView(2130968615);
        // ButterKnife looks the views up in the inflated layout, so it must run after
        // setContentView. Until then back and searchView stay null.
        ButterKnife.bind(this);

        // Typing alone does not search. Only a submit, or clearing the text to empty, reaches the
        // fragment, and returning true marks each event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query restores the full list
                if (newText.isEmpty()) performSearch(newText);
                return true;
            }
        });

        // On recreation the FragmentManager restores the existing fragment. Replacing it again
        // would swap in a new instance and discard the restored one and its state.
        if(savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, FollowingFragment.getInstance(getIntent().getLongExtra("ID", 0)));
            fragmentTransaction.commit();
            // Running the commit at once puts the fragment in the container before any search
            // event makes performSearch look it up.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The fragment is looked up by container id on every call rather than held in a field, so the
     * restored instance is found after recreation. The cast assumes the container holds a
     * FollowingFragment.
     */
    private void performSearch(String query) {
        FollowingFragment fragment = (FollowingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        fragment.search(query);
    }

    @OnClick(2131886272)
    public void onBack(View view) {
        finish();
    }

    @Override
    public void finish() {
        // The close animation is set right after super.finish, which is where the platform expects
        // overridePendingTransition for a finishing activity.
        super.finish();
        overridePendingTransition(com.solletra.core.R.anim.hold_reverse, 2131034133);
    }

    @Override
    public Route getRoute() {
        return route;
    }
}
