/*
 * Header view model for the own profile. Its upload and event click handlers forward to the
 * delegate that the adapter sets right after construction.
 */
package com.solletra.profile;

import android.view.View;

import com.solletra.profile.other.ProfileInfoViewModel;

public class PersonalProfileInfoViewModel extends ProfileInfoViewModel  {

    public PersonalProfileDelegate delegate;

    public void upload(View view) {
        assert delegate != null;
        delegate.upload();
    }

    public void event(View view) {
        assert delegate != null;
        delegate.event();
    }
}
