/*
 * Holds one ava string value, exposed only through a getter.
 */
package com.solletra.settings;

public class UploadProfileImageResult {

    private String ava;

    public String getAva() {
        return ava;
    }
}
