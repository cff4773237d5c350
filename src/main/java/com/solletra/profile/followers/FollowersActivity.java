/*
 * Screen that shows a user's followers in a FollowersFragment and passes the search box's text to
 * it. getIntent packs the user id; onCreate reads it back and hands it to
 * FollowersFragment.getInstance, but only on a first launch. Submitting a query calls
 * performSearch, and so does clearing the box. performSearch finds the fragment in the container
 * and calls its search. Text typed but not submitted is ignored until the box is empty. Custom
 * transitions run on entry and again in finish.
 */
package com.solletra.profile.followers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.solletra.core.BaseActivity;
import com.solletra.core.Route;

/**
 * Followers of a user, with a search box that filters them. The twin of FollowingActivity, on the
 * same layout.
 */
public class FollowersActivity extends BaseActivity {

    /**
     * The user's id goes under "ID"; "ROUTE" and "hash" are read by BaseActivity.
     */
    public static Intent getIntent(Context context, Route route, String hash, Long id) {
        Intent intent = new Intent(context, FollowersActivity.class);
        intent.putExtra("ROUTE", route);
        intent.putExtra("hash", hash);
        intent.putExtra("ID", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation plays only on a first launch, not when the activity is rebuilt after
        // a configuration change.
        if (savedInstanceState == null) {
            overridePendingTransition(2131034132, 2131034126);
        }
        super.onCreate(savedInstanceState);
        setContentView(2130968615);

        // The back control goes through the overridden finish, so it plays the same exit
        // transition as any other close.
        findViewById(2131886272).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SearchView searchView = (SearchView) findViewById(2131886306);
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

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // A missing ID extra gives 0, and the fragment then uses 0 as the user id.
            fragmentTransaction.replace(R.id.container, FollowersFragment.getInstance(getIntent().getLongExtra("ID", 0)));
            fragmentTransaction.commit();
            // The commit runs at once instead of later on the main loop, so the fragment is
            // already in the container when performSearch looks it up.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * This activity puts only a FollowersFragment in the container, so the cast holds.
     */
    private void performSearch(String query) {
        FollowersFragment fragment = (FollowersFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        fragment.search(query);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition has to come after super.finish() to replace the default close
        // animation.
        overridePendingTransition(com.solletra.core.R.anim.hold_reverse, 2131034133);
    }
}
