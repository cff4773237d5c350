/*
 * Base activity giving subclasses an RxLifecycle provider driven by Navi events, plus a user token
 * that survives recreation through the instance-state bundle, with shared preferences as the
 * fallback source.
 */
package com.solletra.core;

import android.os.Bundle;

import com.trello.navi2.component.support.NaviAppCompatActivity;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;

public class UserActivity extends NaviAppCompatActivity {
    @SuppressWarnings("NullableProblems")
    protected final LifecycleProvider<ActivityEvent> provider = NaviLifecycle.createActivityLifecycleProvider(this);

    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) token = savedInstanceState.getString("token");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This can store null; getToken then reloads the token from preferences.
        outState.putString("token",token);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        token = savedInstanceState.getString("token");
    }

    protected String getToken() {
        // Lazy fallback that reads the TOKEN value UserData.validate writes to the USER
        // preferences; it stays null if nothing was saved.
        if(token == null) token = getSharedPreferences("USER", MODE_PRIVATE).getString("TOKEN",null);

        return token;
    }
}
