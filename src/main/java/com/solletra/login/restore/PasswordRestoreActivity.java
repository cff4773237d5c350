/*
 * Hosts a ViewPager with exactly two pages, where position 0 builds the form fragment and any
 * other position builds the success fragment. next moves the pager one page forward.
 */
package com.solletra.login.restore;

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
 * Password restore in two pages: the e-mail form, then the page telling that the mail is on its
 * way. The form moves on through {@link PagingListener#next()}.
 */
public class PasswordRestoreActivity extends AppCompatActivity implements PagingListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.pager)
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_restore);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager and calls
        // getItem only for a position with no fragment yet, so getItem must return a new instance.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new RestorePasswordFormFragment() : new RestorePasswordSuccessFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    public void next() {
        // From page 1 this asks for item 2, which is past getCount; ViewPager clamps it to the
        // last page, so extra calls stay on the success page.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }
}
