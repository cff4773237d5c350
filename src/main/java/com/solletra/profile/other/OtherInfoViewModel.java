/*
 * Profile header view model with the ProfileDelegate that the adapter assigns for header actions.
 */
package com.solletra.profile.other;

import com.solletra.profile.ProfileDelegate;

public class OtherInfoViewModel extends ProfileInfoViewModel {

    public ProfileDelegate delegate;
}
