/*
 * On first creation only, adds an EventCreatorFragment into the container of its layout; after
 * recreation the fragment manager restores the existing fragment, so the savedInstanceState check
 * keeps a second copy from being added.
 */
package com.solletra.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solletra.core.BaseActivity;

public class EventPickVideoActivity extends BaseActivity {

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2130968605);
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      Fragment instance = new EventCreatorFragment();
      transaction.add(R.id.container, instance);
      transaction.commit();
    }
  }
}
