package com.solletra.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.solletra.PagingListener;
import com.solletra.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Sign-up in pages: the form, the success page, then customising the new profile. Each page moves
 * on through {@link PagingListener#next()}.
 */
public class RegistrationActivity extends AppCompatActivity implements PagingListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.pager)
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new RegistrationFormFragment();
                    case 1:
                        return new RegistrationSuccessFragment();
                    default:
                        return new RegistrationCustomizeFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    /**
     * The form's sign-in helpers start the providers' screens with this activity: their results go
     * on to the pages (a page's own requests come back to it through super).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >> 16 == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void next() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }
}
