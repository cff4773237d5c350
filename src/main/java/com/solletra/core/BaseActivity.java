/*
 * Base for activities that carry a hash string and an optional Route taken from the launching
 * intent. The hash survives recreation through the saved-state bundle. Subclasses and their
 * fragments read both values through getHash and getRoute.
 */
package com.solletra.core;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    protected String hash;
    protected Route route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which creates the restored fragments that read them.
        // A saved hash wins; the launching intent's extra is read only when none was saved.
        if (savedInstanceState != null) {
            hash = savedInstanceState.getString("hash");
        }
        if (hash == null)
            hash = getIntent().getStringExtra("hash");

        if (getIntent().hasExtra("ROUTE")) {
            // route is not saved in the bundle; on recreation it is read again from the same
            // intent.
            route = getIntent().getParcelableExtra("ROUTE");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Android calls this overload only for activities declared persistable; here it just logs.
        Timber.i("persistent ssss");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("hash", hash);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the saved hash after onStart; it equals the value onCreate already read from
        // the same bundle.
        this.hash = savedInstanceState.getString("hash");
    }

    public Route getRoute() {
        return route;
    }

    public String getHash() {
        return hash;
    }
}
