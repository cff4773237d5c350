/*
 * Hosts the onboarding screen by setting a layout, given as a numeric resource ID, when the
 * activity is created.
 */
package com.solletra.onboarding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class OnboardingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968611);
    }
}
