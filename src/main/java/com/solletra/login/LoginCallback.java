/*
 * Outcome listener for the login helpers; the hash is null after sign-in-only logins.
 */
package com.solletra.login;

public interface LoginCallback {
    void onSuccess(String hash);
    void onFail();
}
