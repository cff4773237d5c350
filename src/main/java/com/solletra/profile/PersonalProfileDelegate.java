/*
 * Adds the upload and event actions of the own-profile header to the list navigation.
 */
package com.solletra.profile;

public interface PersonalProfileDelegate extends ProfileBaseDelegate {
    void upload();

    void event();
}
