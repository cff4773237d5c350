package com.solletra.messenger.core;

import android.os.Bundle;

import com.solletra.core.BaseActivity;

/**
 * Hosts CreateMessageFragment, which returns the chosen user with result code 2.
 */
public class CreateMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new CreateMessageFragment())
                    .commit();
        }
    }
}
