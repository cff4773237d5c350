/*
 * Acts as a launch screen: shortly after start it checks whether a user is stored, then opens
 * either the home screen (also starting the Google ID service) or onboarding, and closes itself.
 */
package com.solletra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solletra.core.UserData;
import com.solletra.onboarding.OnboardingActivity;
import com.solletra.sync.GoogleIdService;

public class TempMainActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_temp_main);

    View v = findViewById(R.id.fl);

    // The route is decided on the UI thread 300 ms after posting, not during onCreate itself.
    v.postDelayed(new Runnable() {
      @Override
      public void run() {
        Context applicationContext = getApplicationContext();
        UserData data = new UserData(applicationContext);
        // A non-null stored user picks the home route; the hash read from the same UserData is
        // passed on under the key "hash".
        if (data.getUser() != null) {
          Intent googleIntent = new Intent(applicationContext, GoogleIdService.class);
          TempMainActivity.this.startService(googleIntent);
          Intent intent = new Intent(applicationContext, HomeActivity.class);
          intent.putExtra("hash", data.getHash());
          TempMainActivity.this.startActivity(intent);

          // Called right after startActivity so the home screen fades in; 0 gives this screen no
          // exit animation.
          TempMainActivity.this.overridePendingTransition(R.anim.main_fade_in, 0);
          // Both branches finish, so pressing back on the next screen does not return here.
          TempMainActivity.this.finish();
        } else {
          Intent intent = new Intent(applicationContext, OnboardingActivity.class);
          TempMainActivity.this.startActivity(intent);
          TempMainActivity.this.finish();
        }
      }
    }, 300);
  }
}
